/*
 * Shows one client passed in by the list screen and offers save, status change and delete through
 * a drop-down menu. A separate button opens the client's log screen. Each server action runs on a
 * worker thread with a body from putProtocol and reports through myMessageHandler. Any success
 * sets result 0x0004 and finishes, which tells the list screen to reload.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.PosMainMoreFuncMenu;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.Client;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageClientInfoActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private CloudUtil mUtil;
    private EditText etName, etStoreName, etMemo, etGuid, etNum;
    /**
     * Message codes for the success paths; 1001 and 1002 share the error branch.
     */
    private final int SAVE_INFO_SUCCESS = 7876;
    private final int GET_DELETE_SUCCESS = 7878;
    /**
     * Read from the "client" extra in initView and dereferenced right away, so the starting intent
     * must carry it.
     */
    private Client role;
    private String operatorid;
    PosMainMoreFuncMenu pWndMoreFunc;

    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Used by both save and status change, so both show the same toast and return
                // 0x0004 to the list screen.
                case SAVE_INFO_SUCCESS:
                    ProgressBarUtil.dismissBar(mContext);
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                    setResult(0x0004);
                    finish();
                    break;
                case GET_DELETE_SUCCESS:
                    ProgressBarUtil.dismissBar(mContext);
                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                    setResult(0x0004);
                    finish();
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manageclientinfo);
        setcolor(this, R.color.blue_color);
        initView();
    }

    private void initView() {
        mContext = this;
        mUtil = new CloudUtil(mContext);
        etStoreName = (EditText) findViewById(R.id.tvStoreName);
        etMemo = (EditText) findViewById(R.id.tvMemo);
        etName = (EditText) findViewById(R.id.tvName);
        etGuid = (EditText) findViewById(R.id.tvGuid);
        etNum = (EditText) findViewById(R.id.tvNum);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        findViewById(R.id.llMenu).setOnClickListener(this);

        role = (Client) getIntent().getSerializableExtra("client");
        // Only these five fields are shown; id, branchId and status stay in role for requests and
        // the menu.
        etNum.setText(role.code);
        etMemo.setText(role.memo);
        etName.setText(role.name);
        etStoreName.setText(role.StoreName);
        etGuid.setText(role.guid);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while ButtonUtil reports a fast double click.
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finish();
                    break;
                // The save button opens the log screen and passes id and branchId as the "id" and
                // "branch" extras; actual saving is menu item 0.
                case R.id.tvSave:
                    Intent intent = new Intent(mContext, ManageClientLogActivity.class);
                    intent.putExtra("id", role.id);
                    intent.putExtra("branch", role.branchId);
                    startActivity(intent);
                    break;
                case R.id.llMenu:
                    showMoreFunc(v);
                    break;
            }
        }
    }

    /**
     * Menu type is 3 when the client's status is 2, otherwise 2. The listener dismisses the menu
     * and nulls the field before dispatching, and its null check drops any further selection from
     * the same menu.
     */
    private void showMoreFunc(View v) {
        int type = 2;
        if (role.status == 2) {
            type = 3;
        }
        pWndMoreFunc = new PosMainMoreFuncMenu(ManageClientInfoActivity.this, new PosMainMoreFuncMenu.OnSelectItemListener() {

            @Override
            public void onSelectItem(int nFunc) {
                if (pWndMoreFunc != null) {
                    pWndMoreFunc.dismiss();
                    pWndMoreFunc = null;
                    onClickedMoreFunc(nFunc);
                }
            }
        }, type);
        // 显示窗口
        pWndMoreFunc.setBackgroundDrawable(new ColorDrawable(0));
        pWndMoreFunc.showAsDropDown(v, 0, ExtFunc.dip2px(mContext, 0.0f));
    }

    /**
     * Menu index 0 saves, 1 changes status and 2 deletes; other values do nothing.
     */
    private void onClickedMoreFunc(int funcName) {
        switch (funcName) {
            case 0:
                saveUserInfo();
                break;
            case 1:
                changeStatus();
                break;
            case 2:
                delete();
                break;
        }
    }

    /**
     * Sends Id, BranchId and PosCode unchanged from the passed client, with Name and Memo taken
     * from the edit fields. Edits to store name and guid are not included. A null response sends
     * nothing from here.
     */
    private void saveUserInfo() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject putArg = putProtocol();
                    putArg.put("Id", role.id);
                    putArg.put("BranchId", role.branchId);
                    putArg.put("PosCode", role.code);
                    putArg.put("Name", etName.getText().toString());
                    putArg.put("Memo", etMemo.getText().toString());
                    JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/EditPosClients", putArg, myMessageHandler);
                    if (jsonObject != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(SAVE_INFO_SUCCESS));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    private JSONObject putProtocol() throws JSONException {
        JSONObject put = new JSONObject();
        put.put("AppName", mUtil.AppName());
        put.put("PKV", mUtil.PKV());
        put.put("TenantCode", mUtil.RequestTenantCode());
        put.put("SessionKey", mUtil.RequestSessionKey());
        return put;
    }

    /**
     * Deletes only this client. It uses the same endpoint and ids array shape as the list screen's
     * bulk delete.
     */
    private void delete() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject putArg = putProtocol();
                    JSONArray ids = new JSONArray();
                    ids.put(role.id);
                    putArg.put("ids", ids);
                    JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/DeletePosClients", putArg, myMessageHandler);
                    if (jsonObject != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(GET_DELETE_SUCCESS));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Sends only Id and BranchId, so the new status comes from the server. Success reuses
     * SAVE_INFO_SUCCESS.
     */
    private void changeStatus() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject putArg = putProtocol();
                    putArg.put("Id", role.id);
                    putArg.put("BranchId", role.branchId);
                    JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/PosClientsStatus", putArg, myMessageHandler);
                    if (jsonObject != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(SAVE_INFO_SUCCESS));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }
}
