/*
 * Staff form that loads its choices, validates input and posts the operator to the server, with
 * all network work on background threads reporting to one Handler. onCreate binds the views and
 * calls getLists, which fetches roles, then stores, and fills the id and name lists in matching
 * order. The handler's LISTS_LOADED case then sets the spinner adapters and calls onListsLoaded.
 * save maps the selected positions back through the id lists and sends AddOrEditOperator with
 * operatorId as the Id. onListsLoaded, onInfoLoaded, onClick and the protected fields are the
 * hooks a subclass uses to make this an edit screen.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a staff member: code, name, password, role and store. A successful save finishes with
 * result code 1 so the staff list reloads.
 */
public class NewUserFirstActivity extends BaseActivity implements View.OnClickListener {
    protected Context mContext;
    protected CloudUtil mUtil;
    protected EditText etCode, etName, etPassword;
    protected Spinner spRole, spStore;
    /**
     * Parallel lists: position i of roleNames is shown in the spinner and position i of roleIds is
     * sent, so the two are always appended together.
     */
    protected final List<String> roleIds = new ArrayList<String>(), roleNames = new ArrayList<String>();
    protected final List<String> storeIds = new ArrayList<String>(), storeNames = new ArrayList<String>();
    /** The operator being edited; null while adding. */
    protected String operatorId;

    /**
     * Message codes for the handler; 1000, 1001, 1002 and 1007 are handled too, the last three as
     * error text in msg.obj.
     */
    protected static final int LISTS_LOADED = 7880;
    protected static final int SAVE_INFO_SUCCESS = 7876;
    protected static final int GET_DELETE_SUCCESS = 7878;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser);
        setcolor(this, R.color.blue_color);
        mContext = this;
        mUtil = new CloudUtil(mContext);
        etCode = (EditText) findViewById(R.id.etCode);
        etName = (EditText) findViewById(R.id.etName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        spRole = (Spinner) findViewById(R.id.spRole);
        spStore = (Spinner) findViewById(R.id.spStore);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        getLists();
    }

    /**
     * Builds a new object with the four session fields on each call, so every request starts from
     * its own copy that the caller then adds to.
     */
    protected JSONObject putProtocol() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("AppName", mUtil.AppName());
        result.put("PKV", mUtil.PKV());
        result.put("TenantCode", mUtil.RequestTenantCode());
        result.put("SessionKey", mUtil.RequestSessionKey());
        return result;
    }

    /** Loads the roles and stores to choose from. */
    private void getLists() {
        // The bar stays up until the handler's LISTS_LOADED path reaches onListsLoaded or an error
        // case dismisses it.
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The two requests run one after the other, and the lists are filled only when
                    // both replies are non-null.
                    JSONObject roles = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/RoleList", putProtocol(), myMessageHandler);
                    JSONObject stores = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/BranchList", putProtocol(), myMessageHandler);
                    if (roles != null && stores != null) {
                        // getJSONArray throws when the key is missing, which lands in the 1001
                        // case below; an entry lacking Id or Name becomes an empty string through
                        // optString.
                        JSONArray r = roles.getJSONArray("Role");
                        for (int i = 0; i < r.length(); i++) {
                            roleIds.add(r.getJSONObject(i).optString("Id"));
                            roleNames.add(r.getJSONObject(i).optString("Name"));
                        }
                        JSONArray b = stores.getJSONArray("Branchs");
                        for (int i = 0; i < b.length(); i++) {
                            storeIds.add(b.getJSONObject(i).optString("Id"));
                            storeNames.add(b.getJSONObject(i).optString("Name"));
                        }
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(LISTS_LOADED));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    /** Called once the roles and stores are on screen. */
    protected void onListsLoaded() {
        ProgressBarUtil.dismissBar(mContext);
    }

    protected Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LISTS_LOADED:
                    // Adapters are set on the main thread once the worker has filled the lists,
                    // and they wrap those same lists.
                    spRole.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, roleNames));
                    spStore.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, storeNames));
                    onListsLoaded();
                    break;
                // Not sent by this class; the edit screen sends it with the operator's JSON in
                // msg.obj.
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    onInfoLoaded((JSONObject) msg.obj);
                    break;
                case SAVE_INFO_SUCCESS:
                case GET_DELETE_SUCCESS:
                    ProgressBarUtil.dismissBar(mContext);
                    Toast.makeText(mContext, msg.what == SAVE_INFO_SUCCESS ? "保存成功" : "删除成功", Toast.LENGTH_SHORT).show();
                    // Result 1 with no data tells the caller to reload its list.
                    setResult(1);
                    finish();
                    break;
                case 1001:
                case 1002:
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, String.valueOf(msg.obj));
                    break;
            }
        }
    };

    /** Shows a loaded operator (edit screen only). */
    protected void onInfoLoaded(JSONObject info) {
    }

    @Override
    public void onClick(View view) {
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSave:
                save();
                break;
        }
    }

    private void save() {
        // Code and name are required when adding and when editing alike.
        if (TextUtils.isEmpty(etCode.getText().toString()) || TextUtils.isEmpty(etName.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext, "员工编号和姓名不能为空");
            return;
        }
        // A password is required only when adding; when editing, a blank one is left out of the
        // request below.
        if (operatorId == null && TextUtils.isEmpty(etPassword.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext, "密码不能为空");
            return;
        }
        // getSelectedItemPosition is -1 when a spinner has no items, for example when the lists
        // never loaded; this check stops roleIds.get from being called with -1.
        if (spRole.getSelectedItemPosition() < 0 || spStore.getSelectedItemPosition() < 0) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请选择角色和门店");
            return;
        }
        // Ids are resolved on the main thread before the worker starts.
        final String roleId = roleIds.get(spRole.getSelectedItemPosition());
        final String storeId = storeIds.get(spStore.getSelectedItemPosition());
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    // Null while adding, in which case put drops the Id key from the request.
                    param.put("Id", operatorId);
                    param.put("Code", etCode.getText().toString());
                    param.put("Name", etName.getText().toString());
                    param.put("RoleId", roleId);
                    param.put("BranchId", storeId);
                    if (!TextUtils.isEmpty(etPassword.getText().toString())) {
                        // The password is passed through UsrEncrypt before it is sent, not sent as
                        // typed.
                        param.put("Password", mUtil.UsrEncrypt(etPassword.getText().toString()));
                    }
                    JSONObject result = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/AddOrEditOperator", param, myMessageHandler);
                    if (result != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(SAVE_INFO_SUCCESS));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }
}
