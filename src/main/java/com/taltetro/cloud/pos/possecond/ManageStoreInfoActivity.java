/*
 * Loads one branch's details into four edit fields, then saves edits to it or deletes it. The
 * branch id arrives as the OperatorId intent extra, which initView reads before getData uses it.
 * Each network call runs on its own worker thread and reports back through myMessageHandler, so
 * view updates, toasts and finishing happen on the main thread. The fetch stores four values in
 * fields that the handler copies into the views on code 1000. A successful save or delete sets
 * result code 2 and finishes, which tells the list screen to reload.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageStoreInfoActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private EditText etStoreName;
    private EditText etAdress;
    private EditText etPhone;
    private EditText etName;
    private CloudUtil mUtil;
    /**
     * Branch id from the list screen. It is sent as BranchId to BranchInfo and DeleteBranch, and
     * as Id to AddOrEditBranch.
     */
    private String operatorid;
    /**
     * These four are written on the worker thread in getData before message 1000 is sent, and only
     * the handler reads them, after that message arrives.
     */
    private String storeName;
    private String adress;
    private String phone;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managestoreinfo);
        setcolor(this, R.color.blue_color);
        initView();
        getData();
    }

    private void initView() {
        mContext = this;
        mUtil = new CloudUtil(mContext);
        operatorid = getIntent().getStringExtra("OperatorId");
        etStoreName = (EditText) findViewById(R.id.tvStoreName);
        etAdress = (EditText) findViewById(R.id.tvAdress);
        etPhone = (EditText) findViewById(R.id.tvPhone);
        etName = (EditText) findViewById(R.id.tvUserName);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
    }


    /**
     * Sends the same session fields as the list screen; each call here adds its branch keys on
     * top.
     */
    private JSONObject putProtocol() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("AppName", mUtil.AppName());
        result.put("PKV", mUtil.PKV());
        result.put("TenantCode", mUtil.RequestTenantCode());
        result.put("SessionKey", mUtil.RequestSessionKey());
        return result;
    }

    private void getData() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    param.put("BranchId", operatorid);
                    JSONObject result = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/BranchInfo", param, myMessageHandler);
                    // A null result sends no message from this thread, so the fields stay empty.
                    if (result != null) {
                        storeName = optmyString(result, "BranchName");
                        adress = optmyString(result, "Address");
                        name = optmyString(result, "Contacts");
                        phone = optmyString(result, "Phone");
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * optString returns "" for a missing key and the text "null" for a JSON null value; both come
     * out as "". A response with "Phone": null therefore shows an empty field, not the word null.
     * A stored value that is literally the string "null" is blanked too.
     */
    private String optmyString(JSONObject result, String item) {
        String value = result.optString(item);
        if (value == null || value.equals("null")) {
            value = "";
        }
        return value;
    }

    /**
     * A private final int with a constant initialiser is a compile-time constant, so it can be a
     * case label. These values lie outside 1000 to 1002, so the handler can tell the outcomes
     * apart.
     */
    private final int SAVE_INFO_SUCCESS = 7876;
    private final int GET_DELETE_SUCCESS = 7878;

    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    etStoreName.setText(storeName);
                    etName.setText(name);
                    etAdress.setText(adress);
                    etPhone.setText(phone);
                    break;
                case SAVE_INFO_SUCCESS:
                    ProgressBarUtil.dismissBar(mContext);
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                    // Result code 2 is the value ManageStoreActivity checks before it refetches
                    // its list.
                    setResult(2);
                    finish();
                    break;
                case GET_DELETE_SUCCESS:
                    ProgressBarUtil.dismissBar(mContext);
                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                    setResult(2);
                    finish();
                    break;
                // Codes 1001 and 1002 show msg.obj as text, so any sender of them must attach a
                // message object.
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {

        // The guard runs before the switch, so it applies to the back button as well as to save
        // and delete.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSave:
                saveUserInfo();
                break;
            case R.id.llDelete:
                deleteUserInfo();
                break;
        }
    }

    private void saveUserInfo() {
        // Only the store name is required; address, phone and contacts may be sent empty.
        if (TextUtils.isEmpty(etStoreName.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext, "门店名称不能为空");
        } else {
            ProgressBarUtil.showBar(mContext, "请稍等");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject param = putProtocol();
                        // Values are read from the fields as they are now, so edits made after
                        // getData filled them are what gets saved.
                        param.put("BranchName", etStoreName.getText().toString());
                        param.put("Address", etAdress.getText().toString());
                        param.put("Phone", etPhone.getText().toString());
                        param.put("Contacts", etName.getText().toString());
                        param.put("Id", operatorid);
                        JSONObject result = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/AddOrEditBranch", param, myMessageHandler);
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

    private void deleteUserInfo() {
        // The delete request starts on the tap itself, with no confirmation dialog.
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    param.put("BranchId", operatorid);
                    JSONObject result = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/DeleteBranch", param, myMessageHandler);
                    if (result != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(GET_DELETE_SUCCESS));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }
}
