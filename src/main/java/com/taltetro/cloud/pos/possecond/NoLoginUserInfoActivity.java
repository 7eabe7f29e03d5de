/*
 * Collects a tenant's supplementary details and submits them, then returns to LoginActivity. The
 * industry name and tenant code shown at the top come from SysParm. The region field is filled
 * from ChoosePlaceActivity through onActivityResult. Saving first validates the required fields on
 * the UI thread, then builds and posts the request on a worker thread, which reports back by
 * sending codes to myMessageHandler. The back icon, the back key and a successful save all open
 * LoginActivity and finish this screen.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补充信息
 */
public class NoLoginUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private CloudUtil mUtil;
    private EditText etMc, etQy, etLx, etJj, etYx, etDz, etCz, etYb ,etPhone;
    private TextView tvId, tvHy;
    /**
     * Shared by every navigation path, so it only ever holds the most recently built intent.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setcolor(this, R.color.bg_register);
        initView();
    }


    /**
     * Sets mContext before any listener is registered, because click handling and the background
     * request both use it.
     */
    private void initView() {
        mContext = this;
        mUtil = new CloudUtil(mContext);
        findViewById(R.id.llSave).setOnClickListener(this);
        findViewById(R.id.ivImg).setOnClickListener(this);
        tvId = findViewById(R.id.tvId);
        tvHy = findViewById(R.id.tvHy);
        etMc = findViewById(R.id.etMc);
        etQy = findViewById(R.id.etQy);
        etLx = findViewById(R.id.etLx);
        etJj = findViewById(R.id.etJj);
        etYx = findViewById(R.id.etYx);
        etCz = findViewById(R.id.etCz);
        etYb = findViewById(R.id.etYb);
        etDz = findViewById(R.id.etDz);
        etPhone = findViewById(R.id.etPhone);
        findViewById(R.id.ivBack).setOnClickListener(this);

        // Both values default to an empty string, so the labels stay blank when SysParm has
        // nothing stored.
        tvHy.setText(SysParm.getSystem("IndustryName",""));
        tvId.setText(SysParm.getSystem("TenantCode",""));
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastDoubleClick reports as repeats are ignored, so a quick double tap cannot
        // start two requests or open two screens.
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    intent = new Intent(mContext,LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.llSave:
                    saveInfo();
                    break;
                case R.id.ivImg:
                    intent = new Intent(mContext,ChoosePlaceActivity.class);
                    // onActivityResult does not check this request code; any returned intent is
                    // read as a place.
                    startActivityForResult(intent,25);
                    break;
            }
        }
    }

    /**
     * The progress bar is shown before the worker starts, and only myMessageHandler dismisses it.
     * That happens when the worker posts a code.
     */
    private void saveInfo() {
        if (check()) {
            ProgressBarUtil.showBar(mContext,"请稍等");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject param = new JSONObject();
                        param.put("AppName", mUtil.AppName());
                        param.put("PKV", mUtil.PKV());
                        // The stored tenant code is joined with a tab and "1001" before
                        // encryption. For example, a stored "A1" is sent as Encrypt("A1\t1001").
                        String str = SysParm.getSystem("TenantCode","");
                        param.put("TenantCode", mUtil.Encrypt(str + "\t1001"));
                        param.put("TenantRegion", etQy.getText().toString());
                        param.put("Name",etMc.getText().toString());
                        param.put("ShortName",etJj.getText().toString());
                        param.put("PostCode",etYb.getText().toString());
                        // The literal defaults apply only when SysParm has no stored industry.
                        param.put("IndustryName",SysParm.getSystem("IndustryName","便利店"));
                        param.put("IndustryId",SysParm.getSystem("IndustryId","37"));
                        param.put("Address",etDz.getText().toString());
                        param.put("Contacts",etLx.getText().toString());
                        param.put("Phone",etPhone.getText().toString());
                        param.put("Email",etYx.getText().toString());

                        // myMessageHandler is also passed to the helper. From this method, only a
                        // non-null response posts code 1000; a null response posts nothing here.
                        JSONObject jsonResponse = HttpHelper.RequestToPlatform(mContext,"platform/api/clientsystem/tenantmodify", param,myMessageHandler);
                        if (null != jsonResponse) {
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = 1000;
                            myMessageHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1002;
                        msg.obj = e.toString();
                        myMessageHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Checks the fields in the order name, phone, region, contact and alerts only for the first
     * empty one. For example, with the name filled and the phone empty, the phone prompt shows and
     * the region is not checked. The remaining fields may be left empty.
     */
    private boolean check() {
        boolean flag = false;
        if (TextUtils.isEmpty(etMc.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext,"请输入商户名称");
        } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext,"请输入手机号");
        } else if (TextUtils.isEmpty(etQy.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext,"请选择所在区域");
        } else if (TextUtils.isEmpty(etLx.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext,"请输入联系人");
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the chooser closes without setting a result intent, so the region
        // keeps its previous text.
        if (data != null) {
            String place = data.getStringExtra("place");
            etQy.setText(place);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity, and LoginActivity is then started, so the
        // back key lands on the login screen.
        super.onBackPressed();
        intent = new Intent(mContext,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. Every code dismisses the progress bar first.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressBarUtil.dismissBar(mContext);
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    ShowAlertMessage.ShowAlertDialog(mContext, "数据完善成功");
                    intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // Both error codes show msg.obj as the alert text.
                case 1001:
                case 1002:
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
        }
    };
}
