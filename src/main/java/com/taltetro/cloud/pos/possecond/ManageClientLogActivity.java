/*
 * Shows who created, last approved and last logged in to a client, and when, fetched by client id
 * and branch. getData fills six string fields on a worker thread. Message 1000 then copies them
 * into the text views on the main thread, and tvRefresh repeats the fetch.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageClientLogActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private CloudUtil mUtil;
    private TextView tvOperator, tvSignTime, tvLastEdit, tvLastEditTime, tvLastLogin, tvLastLoginTime;
    private String OperName, ApproveName, LastLoginName, OperDate, ApproveDate, LastLoginDate;
    /**
     * Come from the intent extras "id" and "branch" and are 0 when absent; both are sent with each
     * log request.
     */
    private long id,branchId;

    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The strings were written on the worker thread before this message was sent.
                // Views keep their previous text until it arrives.
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    tvOperator.setText(OperName);
                    tvSignTime.setText(OperDate);
                    tvLastEdit.setText(ApproveName);
                    tvLastEditTime.setText(ApproveDate);
                    tvLastLogin.setText(LastLoginName);
                    tvLastLoginTime.setText(LastLoginDate);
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
        setContentView(R.layout.activity_clientlog);
        initView();
        getData();
    }

    private void initView() {
        mContext=this;
        mUtil=new CloudUtil(mContext);
        id=getIntent().getLongExtra("id",0);
        branchId=getIntent().getLongExtra("branch",0);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvRefresh).setOnClickListener(this);
        tvOperator = (TextView) findViewById(R.id.tvOperator);
        tvSignTime = (TextView) findViewById(R.id.tvSignTime);
        tvLastEdit = (TextView) findViewById(R.id.tvLastEdit);
        tvLastEditTime = (TextView) findViewById(R.id.tvLastEditTime);
        tvLastLogin = (TextView) findViewById(R.id.tvLastLogin);
        tvLastLoginTime = (TextView) findViewById(R.id.tvLastLoginTime);
    }

    /**
     * Shows the progress bar and requests the log on a worker thread. A null response leaves the
     * fields and views unchanged and sends no message from here. A JSON error sends 1001 with the
     * exception text.
     */
    private void getData() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject putArg = putProtocol();
                    putArg.put("Id",id);
                    putArg.put("BranchId",branchId);
                    JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/PosClientsLog", putArg, myMessageHandler);
                    if (jsonObject != null) {
                        OperName=jsonObject.optString("OperName");
                        // Replaces every "T" with two spaces, so a timestamp of the form
                        // date-T-time displays as date and time apart. A missing key gives an
                        // empty string.
                        OperDate=jsonObject.optString("OperDate").replace("T","  ");
                        ApproveName=jsonObject.optString("ApproveName");
                        ApproveDate=jsonObject.optString("ApproveDate").replace("T","  ");
                        LastLoginName=jsonObject.optString("LastLoginName");
                        LastLoginDate=jsonObject.optString("LastLoginDate").replace("T","  ");
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Same shared app and session fields as the other client screens, built fresh per request.
     */
    private JSONObject putProtocol() throws JSONException {
        JSONObject put = new JSONObject();
        put.put("AppName", mUtil.AppName());
        put.put("PKV", mUtil.PKV());
        put.put("TenantCode", mUtil.RequestTenantCode());
        put.put("SessionKey", mUtil.RequestSessionKey());
        return put;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            // Refresh refetches without clearing the views, so old values stay until the new
            // response is applied.
            case R.id.tvRefresh:
                getData();
                break;
        }
    }
}
