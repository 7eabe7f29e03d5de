/*
 * Lets a merchant review and complete the tenant's registration details and send them back to the
 * server. On creation two worker threads start at once. One loads the industry list and, on
 * success, fetches the stored tenant record, whose fields then fill the form. The other asks
 * whether the tenant name may be edited and locks or unlocks that field. Worker threads never
 * touch views: they post numbered messages to myMessageHandler, which runs on the main thread and
 * drives the next step, the progress bar and the alert dialogs.
 */
package com.taltetro.cloud.pos.possecond;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.tdhelper.Insdustry;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户注册信息补全
 */
public class LoginUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private EditText etQy, etMc, etLx, etJj, etYx, etCz, etYb, etDz, etPhone;
    private TextView tvId, tvHy;
    private Intent intent;
    private SpinnerMoreFuncMenu menu;
    /**
     * Industry display names, filled in the same index order as list, so a position picked from
     * the dropdown indexes both arrays alike.
     */
    private String[] strInsdustry;
    /**
     * Tenant values read by getTenantInfo on a worker thread and copied into the form only later
     * by showTenantInfo on the main thread.
     */
    private String strCz, strDz, strJj, strLx, strMc, strPhone, strQy, strYb, strYx, chooseIndustryName;
    /**
     * zPos is the last dropdown position picked; chooseIndustryId is the industry value sent on
     * save, taken from the server record or from the picked entry.
     */
    private int zPos, chooseIndustryId;
    private List<Insdustry> list = new ArrayList<>();
    private CloudUtil mUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setcolor(this, R.color.bg_register);
        initView();
        initData();
    }

    /**
     * The progress bar shown here is dismissed by message 2 on the success path or by 1001 on
     * failure; the permission request runs alongside and never touches the bar.
     */
    private void initData() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        tenantRegister();
        getModifyTenantNamePermissionInfo();
    }

    /**
     * 获取当前租户名称是否可以修改
     */
    private void getModifyTenantNamePermissionInfo() {
        // Only a non-empty reply is posted as message 3; otherwise the name field keeps its
        // layout-defined focus state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject paramJson = new JSONObject();
                String tenantId = SysParm.getSystem("TenantId", "");
                String json = HttpHelper.HttpGetTenantCanEditInfo("platform/api/Tenant/TenantCanEditInfo?tenantId=" + tenantId);
                if (!TextUtils.isEmpty(json)) {
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = 3;
                    msg.obj = json;
                    myMessageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void tenantRegister() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = HttpHelper.HttpGetRequest("platform/api/clientsystem/Register", 0);
                    // An empty reply is reported as message 1001, so the tenant lookup is never started.
                    if (TextUtils.isEmpty(json)) {
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = "获取行业信息失败";
                        myMessageHandler.sendMessage(msg);
                    } else {
                        // Each IndustryList entry gives its Text as the name and its Value as the
                        // id, so strInsdustry[i] and list.get(i) describe the same industry.
                        JSONObject jo = new JSONObject(json);
                        JSONArray ja = new JSONArray(jo.getString("IndustryList"));
                        strInsdustry = new String[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject o = ja.getJSONObject(i);
                            Insdustry insdustry = new Insdustry();
                            insdustry.name = o.optString("Text");
                            insdustry.value = o.optInt("Value");
                            strInsdustry[i] = insdustry.name;
                            list.add(insdustry);
                        }
                        // Message 1 makes the handler start getTenantInfo, so the tenant record is
                        // only requested once both industry arrays are filled.
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1;
                        myMessageHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = 1001;
                    msg.obj = e.toString();
                    myMessageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void getTenantInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The protocol fields (app name, PKV, tenant code, session key) identify the
                    // caller; the handler is passed along so the request helper can post to it.
                    JSONObject paramJson = putProtocol();
                    JSONObject jo = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/gettenantinfo", paramJson, myMessageHandler);
                    // A null reply sends nothing, so the progress bar stays up unless the helper
                    // has posted to the handler itself.
                    if (jo != null) {
                        strCz = jo.optString("");
                        strDz = jo.optString("Address");
                        strYx = jo.optString("Email");
                        strJj = jo.optString("ShortName");
                        chooseIndustryName = jo.optString("IndustryName");
                        chooseIndustryId = jo.optInt("IndustryId");
                        strLx = jo.optString("Contacts");
                        strMc = jo.optString("Name");
                        strPhone = jo.optString("Phone");
                        strQy = jo.optString("TenantRegion");
                        strYb = jo.optString("PostCode");

                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 2;
                        myMessageHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = 1001;
                    msg.obj = e.toString();
                    myMessageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void initView() {
        // mContext and mUtil are set before initData runs, because the request threads and
        // putProtocol read them.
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

        // Stored values are shown at once and later replaced by the server's values in
        // showTenantInfo.
        tvHy.setText(SysParm.getSystem("IndustryName", ""));
        tvId.setText(SysParm.getSystem("TenantCode", ""));
        tvHy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView t = findViewById(R.id.tvHy);
                int width = t.getWidth();
                // The dropdown is built from strInsdustry, the names filled by tenantRegister.
                menu = new SpinnerMoreFuncMenu(mContext, strInsdustry, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        zPos = pos;
                        menu.dismiss();
                        menu = null;
                        tvHy.setText(funcName);
                        // The picked position maps straight to list, so the id sent on save
                        // matches the name shown.
                        chooseIndustryId = list.get(zPos).value;
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(0x0000));
                // The menu's left edge is placed at the anchor width minus 145dp; for example, a
                // 400px-wide field at density 2 gives 400 − 290 = 110px to the right of the
                // field's left edge.
                menu.showAsDropDown(view, width - ExtFunc.dip2px(mContext, 145), 0);
            }
        });
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * update views for the worker threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://注册
                    getTenantInfo();
                    break;
                case 2://获取数据库商户信息
                    ProgressBarUtil.dismissBar(mContext);
                    showTenantInfo();
                    break;
                case 3://判断是否可以修改
                    String json = (String) msg.obj;
                    // Boolean.parseBoolean yields true only for the text "true" in any letter
                    // case; true locks the name field and greys it, and any other reply makes it
                    // editable.
                    boolean bool = Boolean.parseBoolean(json);
                    if (bool) {
                        etMc.setFocusable(false);//设置输入框不可聚焦，即失去焦点
                        etMc.setFocusableInTouchMode(false);//设置输入框不可聚焦，即失去焦点
                        etMc.setTextColor(getResources().getColor(R.color.divider_color));
                    } else {
                        etMc.setFocusable(true);//设置输入框聚焦
                        etMc.setFocusableInTouchMode(true);//设置输入框聚焦
                        etMc.setTextColor(getResources().getColor(R.color.black_color));
                    }
                    break;
                case 1000://成功
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, "上传商户资料成功");
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    // msg.obj is either a fixed error text or the exception's toString from a
                    // worker thread.
                    String json1 = msg.obj.toString();
                    ShowAlertMessage.ShowAlertDialog(mContext, json1);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    String json2 = msg.obj.toString();
                    ShowAlertMessage.ShowAlertDialog(mContext, json2);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are dropped, so save cannot start two uploads at once.
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finish();
                    break;
                case R.id.llSave:
                    saveInfo();
                    break;
                case R.id.ivImg:
                    intent = new Intent(mContext, ChoosePlaceActivity.class);
                    // Request code 25 opens the place picker; its result fills the region field in
                    // onActivityResult.
                    startActivityForResult(intent, 25);
                    break;
            }
        }
    }

    private JSONObject putProtocol() throws JSONException {//路由协议
        JSONObject paramJson = new JSONObject();
        paramJson.put("AppName", mUtil.AppName());
        paramJson.put("PKV", mUtil.PKV());
        paramJson.put("TenantCode", mUtil.RequestTenantCode());
        paramJson.put("SessionKey", mUtil.RequestSessionKey());
        return paramJson;
    }

    private void saveInfo() {
        // Validation runs on the main thread before the thread starts, so an incomplete form never
        // shows the progress bar.
        if (check()) {
            ProgressBarUtil.showBar(mContext, "请稍等");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The form text is read on the worker thread when it runs, not at the
                        // moment of the tap.
                        JSONObject paramJson = putProtocol();
                        paramJson.put("TenantRegion", etQy.getText().toString());
                        paramJson.put("Name", etMc.getText().toString());
                        paramJson.put("ShortName", etJj.getText().toString());
                        paramJson.put("PostCode", etYb.getText().toString());
                        paramJson.put("IndustryName", tvHy.getText().toString());
                        // The industry id is sent as a string, for example 7 becomes "7".
                        paramJson.put("IndustryId", chooseIndustryId + "");
                        paramJson.put("Address", etDz.getText().toString());
                        paramJson.put("Contacts", etLx.getText().toString());
                        paramJson.put("Phone", etPhone.getText().toString());
                        paramJson.put("Email", etYx.getText().toString());
                        JSONObject jo = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/tenantmodify", paramJson, myMessageHandler);
                        // Only a non-null reply reports success through message 1000.
                        if (jo != null) {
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
     * Runs only after message 2, which follows message 1, so the industry arrays are already
     * filled.
     */
    private void showTenantInfo() {
        etCz.setText(strCz);
        etDz.setText(strDz);
        etJj.setText(strJj);
        etLx.setText(strLx);
        etMc.setText(strMc);
        etPhone.setText(strPhone);
        etYb.setText(strYb);
        etYx.setText(strYx);
        etQy.setText(strQy);
        // With no stored industry the first loaded entry becomes the default, so the list from
        // registration must hold at least one entry.
        if (TextUtils.isEmpty(chooseIndustryName)) {
            chooseIndustryName = strInsdustry[0];
            chooseIndustryId = list.get(0).value;
        }
        tvHy.setText(chooseIndustryName);
    }

    private boolean check() {
        // The fields are checked in a fixed order and only the first empty one is reported; for
        // example, with name and phone both blank, only the name prompt appears.
        boolean b = false;
        if (TextUtils.isEmpty(etMc.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请输入商户名称");
        } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请输入手机号");
        } else if (TextUtils.isEmpty(etQy.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请选择所在区域");
        } else if (TextUtils.isEmpty(etLx.getText().toString())) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请输入联系人");
        } else {
            b = true;
        }
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The place is applied whenever data is returned, whatever the request or result code.
        if (data != null) {
            String place = data.getStringExtra("place");
            etQy.setText(place);
        }
    }
    /**
     * Keeps the default back behaviour, which finishes the activity just as the ivBack button
     * does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
