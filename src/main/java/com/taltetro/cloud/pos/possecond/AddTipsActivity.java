/*
 * Sends a suggestion to the server from a worker thread and reports back through a Handler on the
 * main thread. onCreate reads suggestType and id from the intent and hides the title field unless
 * the type is 0. The save button validates the fields, shows a progress bar and starts send's
 * thread, which posts the request with the session fields from CloudUtil. The handler dismisses
 * the bar on each message it receives. It then either closes the screen with result 885 or shows
 * the error text carried in msg.obj.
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

/**
 * Writes a suggestion. With the extra suggestType 0 it starts a new one (title and content); with 1
 * it adds to the suggestion named by the extra "id" (content only). A sent suggestion finishes with
 * result code 885 so the list or the detail reloads.
 */
public class AddTipsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code for a request that came back non-null; it is separate from the 885 later given
     * to setResult.
     */
    private static final int SEND_SUCCESS = 886;
    private Context mContext;
    private CloudUtil mUtil;
    private EditText etTitle, etContent;
    private int suggestType;
    private String tipsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtips);
        setcolor(this, R.color.blue_color);
        mContext = this;
        mUtil = new CloudUtil(mContext);
        suggestType = getIntent().getIntExtra("suggestType", 0);
        // Null when the intent carries no "id", as when a new suggestion is started.
        tipsId = getIntent().getStringExtra("id");
        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        etTitle.setVisibility(suggestType == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Uses the app-wide 500 ms guard, so a second tap on back or save right after the first is
        // dropped.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSave:
                send();
                break;
        }
    }

    private void send() {
        // The title is checked only for type 0, since type 1 hides that field; content is required
        // for both types.
        if ((suggestType == 0 && TextUtils.isEmpty(etTitle.getText().toString()))
                || TextUtils.isEmpty(etContent.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext, suggestType == 0 ? "标题和内容不能为空" : "内容不能为空");
            return;
        }
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("AppName", mUtil.AppName());
                    param.put("PKV", mUtil.PKV());
                    param.put("TenantCode", mUtil.RequestTenantCode());
                    param.put("SessionKey", mUtil.RequestSessionKey());
                    param.put("SuggestType", suggestType);
                    param.put("Id", tipsId);
                    param.put("Title", etTitle.getText().toString());
                    param.put("Content", etContent.getText().toString());
                    // A null reply sends no message from this thread; only a non-null reply is
                    // treated as success here.
                    JSONObject recv = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/addsuggest", param, myMessageHandler);
                    if (recv != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(SEND_SUCCESS));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before the switch, so every message that arrives, success or error, closes
            // the bar.
            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                case SEND_SUCCESS:
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    // No data Intent is attached; the caller only needs the code to know it should
                    // reload.
                    setResult(885);
                    finish();
                    break;
                case 1001:
                case 1002:
                case 1007:
                    ShowAlertMessage.ShowAlertDialog(mContext, String.valueOf(msg.obj));
                    break;
            }
        }
    };
}
