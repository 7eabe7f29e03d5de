/*
 * Shows a service agreement in a WebView and, when the user taps confirm, runs a four-step login
 * on a background thread: platform handshake, operator login, client info, then server settings.
 * Each step returns a boolean, and the next step runs only if the previous one succeeded. Steps
 * report progress and errors by posting to myMessageHandler, which updates the dialog, button and
 * navigation on the main thread. The steps share state through mUtil, the static fields of
 * Constant and the SysParm store. The handshake must come first, because it fills Constant.HTTPURL
 * and the session values that the later requests rely on.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.DbHelper;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Agreement screen that also drives login; it is opened with the extras "protocolUrl",
 * "shakehands" and optionally "isView".
 */
public class ProtocolActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ProtocolActivity";
    private WebView webView;
    private String isRead = "1";
    private int resultCode = 2481;
    private TextView tvBack;
    String urlOnAuth;
    private ApplicationExt mAppcts = null;
    /**
     * Filled by ShankeHands from the server's HexOperatorId and then sent, in encrypted form, by
     * LoginRequest.
     */
    private long mOperatorId = 0;
    /**
     * Stays empty here, so LoginRequest always receives true as its first argument.
     */
    private String mTenantCode = "";
    private String mOperatorCode = "";
    private String mPassword = "";
    /**
     * Handshake code taken from the launching intent and sent as the tenant part of the platform
     * handshake.
     */
    private String shakehands;
    private boolean isExist;
    private String clientName = "";
    private TextView tv_right;//	确认
    private CloudUtil mUtil = null;
    private String szImei;
    /**
     * Message code posted by checkDateAndTimeZone; myMessageHandler treats it like an error (codes
     * 1001 and 1002).
     */
    private static final int UPDATE_DATE_ACTION = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initData();
    }

    /**
     * Reads the intent extras, sets up the WebView and wires the confirm button that starts the
     * login chain.
     */
    private void initData() {
        mUtil = new CloudUtil(this);
        mAppcts = (ApplicationExt) getApplicationContext();
        tv_right = (TextView) findViewById(R.id.tv_right);
        // In view-only mode the confirm button is hidden, so the page can be read but the login
        // chain cannot start.
        if (getIntent().getBooleanExtra("isView", false)) {
            tv_right.setVisibility(View.GONE);
        }
        String url = getIntent().getStringExtra("protocolUrl");
        shakehands = getIntent().getStringExtra("shakehands");
        findViewById(R.id.ivBack).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);

        // Only http or https addresses from the intent are loaded; a missing URL or any other
        // scheme falls back to the built-in agreement page.
        if (url != null && isWebUrl(url)) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("http://agreement.example/account/agreementalilstauth");
        }
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips rapid repeated taps, so a second login chain does not start while one is
                // running.
                if (!ButtonUtil.isFastDoubleClick()) { // 连续操作检查
                    tv_right.setText("正在确认....");

                    try {
                        Log.e(TAG, "isRead值:" + isRead);
                        ProgressBarUtil.showBar(ProtocolActivity.this, getString(R.string.CheckLoginInfo));
                        // Network requests may not run on the Android main thread, so the chain
                        // runs on a new thread and reports back through myMessageHandler.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                operatorLogin(shakehands, isExist);
                            }
                        };
                        thread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * 显示网页传来的内容
     */
    class Handler {
        /**
         * Logs the current page URL and shows the given text in a plain dialog; this inner class
         * is unrelated to android.os.Handler.
         */
        public void show(String data) {
            Log.e(TAG, "url信息:" + webView.getUrl());
            Log.i(TAG, "打印body信息:" + data.toString() + "url信息:" + webView.getUrl());
            new AlertDialog.Builder(ProtocolActivity.this)
                    .setMessage(data)
                    .create()
                    .show();
        }
    }

    /**
     * Runs on the worker thread; it first posts 1003 so that the progress dialog shows the
     * checking text.
     */
    private void operatorLogin(String shakehands, boolean isExist) {
        Message msg = new Message();
        msg.what = 1003;
        msg.obj = getString(R.string.CheckLoginInfo);
        myMessageHandler.sendMessage(msg);

        // Step 1. 请求第二次握手
        if (ShankeHands(mTenantCode, mOperatorCode, shakehands, isExist))
        // Step 2. 请求登录数据
        if (LoginRequest(mTenantCode.equalsIgnoreCase(""), mTenantCode, mOperatorId, mOperatorCode, mPassword))
        // Step 3. 请求客户端数据
        if (GetClientInfo())
        // Step 4. 请求服务端设置
        if (GetSystemParm()) {
            // Reached only when all four steps returned true; a failing step has already posted
            // its own error, so nothing more is sent here.
            Message msg1 = new Message();
            msg1.what = 1000;
            Log.e(TAG, "登录流程走完");
            myMessageHandler.sendMessage(msg1);
        }
    }

    //检查时间和时区
    public static boolean checkDateAndTimeZone(Context context, android.os.Handler daHandler, String serverTime, String serverTimeZone) {
        // Passes only when the server date string equals the client date as yyyy-MM-dd and the
        // hours differ by at most one; for example, client hour 14 against server "15…" passes,
        // while server "17…" fails by 3.
        SimpleDateFormat f = new SimpleDateFormat("HH");
        String clientTime = f.format(new Date()).toString();
        int clientinit = Integer.valueOf(clientTime);
        // Reads the hour from the first two characters of the server time; a shorter string
        // throws, and GetClientInfo's catch turns that into a 1002 error.
        int serverinit = Integer.valueOf(serverTimeZone.substring(0, 2));
        boolean backState = true;
        String clientDate;
        clientDate = DateFormat.format("yyyy-MM-dd", DateUtil.getClientCalendar()).toString();
        if (!serverTime.equals(clientDate)) {
            // 日期检测
            backState = false;
        } else if (Math.abs(clientinit - serverinit) > 1) {
            // 时区检测
            backState = false;
        }
        if (!backState) {
            // On a mismatch, the alert shows the server date followed by the first five characters
            // of the server time, so that string must be at least five long here.
            daHandler.sendMessage(daHandler.obtainMessage(UPDATE_DATE_ACTION, context.getResources().getString(R.string.tips_time_is_not_right, serverTime + " " + serverTimeZone.substring(0, 5))));
        }
        return backState;
    }

    /**
     * 请求服务端分配的客户端信息
     */
    private boolean GetClientInfo() {
        // Requests the client record the server assigns to this device, checks the device clock
        // against it and stores the billing values.
        try {
            JSONObject json = new JSONObject();
            String guid = SysParm.getSystem("GUID", "");
            // The GUID is created once and kept in SysParm, so later calls send the same
            // identifier.
            if (guid.isEmpty()) {
                guid = ExtFunc.createGuid(this);
                SysParm.setSystem("GUID", guid);
            }
            json.put("AppName", mUtil.AppName());
            json.put("PKV", mUtil.PKV());
            json.put("TenantCode", mUtil.RequestTenantCode());
            json.put("SessionKey", mUtil.RequestSessionKey());
            json.put("GUID", guid);

            // Brand and model are joined with no separator.
            json.put("ClientName", Build.BRAND + Build.MODEL);

            JSONObject response = HttpHelper.RequestWithReturn(ApplicationExt.mContext, "client/clientsystem/clientinfo", json, myMessageHandler);
            // 请求失败
            if (response == null) {
                return false;
            } else {
                // getString throws when a field is absent, which ends in the catch below; the two
                // optString fields fall back to an empty string instead.
                String billDate = response.getString("BillDate");
                String billTime = response.getString("Time");
                Constant.isRecharge = response.optString("HasMemberSavingGrant");
                Constant.HasInPriceCreateGrant = response.optString("HasInPriceCreateGrant");

                // When the clock check fails, it has already posted UPDATE_DATE_ACTION, and
                // nothing from this response is stored.
                if (!checkDateAndTimeZone(ApplicationExt.mContext, myMessageHandler, billDate, billTime)) {
                    return false;
                }

                // 更新基础信息
                SysParm.setSystem("ClientCode", response.getString("ClientCode"));
                SysParm.setSystem("BillDate", billDate);
                SysParm.setSystem("BillMaxNo", response.getString("BillMaxNo"));
                SysParm.setSystem("BillTime", billTime);
                // Clears the last bill number whenever new client info is stored.
                SysParm.setSystem("LastBillNo", "");

                return true;
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            myMessageHandler.sendMessage(msg);

            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开始登录
     */
    private boolean LoginRequest(boolean ChangeWitch, String TenantCode, long operatorId, String operatorCode, String Password) {
        // Sends the encrypted operator credentials along with the handshake session key, then
        // applies the returned session, tenant and permission data.
        try {
            JSONObject json = new JSONObject();

            mUtil.SetOperatorCode(operatorCode);

            json.put("AppName", mUtil.AppName());
            json.put("PKV", mUtil.PKV());
            json.put("SessionKey", mUtil.RequestShakehands());
            json.put("TenantCode", mUtil.RequestTenantCode());

            // The operator id goes out as "A" plus lowercase hex before encryption; for example,
            // mOperatorId 255 becomes "Aff".
            json.put("OperatorCode", mUtil.Encrypt("A" + Long.toHexString(operatorId)));
            json.put("Password", mUtil.Encrypt(Password));

            json.put("HardwareIdentification", szImei);

            JSONObject response = HttpHelper.RequestWithReturn(ApplicationExt.mContext, "client/clientsystem/login", json, myMessageHandler);
            // 请求失败
            if (response == null) {
                return false;
            } else {
                String TenantId, TenantName, LoginCode, SheetGrant;
                int PosGrant, DiscountLimit;

                TenantId = response.getString("TenantId");
                TenantName = response.getString("TenantName");
                if (TenantName == null) {
                    TenantName = "";
                }
                // Overwrites the parameter with the server's tenant code, and that value drives
                // the tenant-switch check and all later storage.
                TenantCode = response.getString("TenantCode");

                LoginCode = response.getString("LoginCode");
                String TenantKey = response.getString("TenantKey");
                String BranchId = response.getString("BranchId");
                String BranchCode = response.getString("BranchCode");
                String BranchName = response.getString("BranchName");
                // Falls back to the default zone when TimeZone is absent or JSON null.
                String timeZone = DateUtil.DEFAULT_TIMEZONE;
                if (response.has("TimeZone")) {
                    if (!response.isNull("TimeZone")) {
                        timeZone = response.getString("TimeZone");
                    }
                }
                String ValidDate = response.getString("ValidDate");
                String OperatorId = response.getString("OperatorId");
                String OperatorCode = response.getString("OperatorCode");
                String OperatorName = response.getString("OperatorName");
                String IsCashier = response.getString("IsCashier");
                PosGrant = response.getInt("PosGrant");
                DiscountLimit = response.getInt("DiscountLimit");
                SheetGrant = response.getInt("SheetGrant") + "";
                // 设置会话验证
                mUtil.SetOperatorCode(OperatorCode);
                // If either session value is rejected, a specific error is posted and the method
                // returns before any value from this response is stored.
                if (!mUtil.SetUserKey(TenantKey)) {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = getString(R.string.SetUserKeyError);
                    myMessageHandler.sendMessage(msg);
                    return false;
                }
                if (!mUtil.SetCheckCode(LoginCode)) {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = getString(R.string.SetCheckCodeError);
                    myMessageHandler.sendMessage(msg);
                    return false;
                }

                {
                    mUtil.SetBranchCode(BranchCode);
                    mUtil.SetOperatorCode(OperatorCode);
                    // 如果切换了租户，清除原有本地数据
                    String chgTenantCode = SysParm.getSystem("ChangeTenantCode", "");
                    if (!TenantCode.equalsIgnoreCase(chgTenantCode)) {
                        DbHelper.clearDbwithMsg();
                    }
                    // 保存切换的租户数据
                    SysParm.setSystem("ChangeTenantCode", TenantCode);
                }
                SysParm.setSystem("TenantCode", TenantCode);
                SysParm.setSystem("OperatorCode", OperatorCode);
                // 保存本地登录根据返回的值
                Constant.TenantId = Long.valueOf(TenantId);
                Constant.BranchId = Long.valueOf(BranchId);
                Constant.OperatorCode = OperatorCode;
                Constant.IsCashier = IsCashier.equalsIgnoreCase("Y");
                Constant.PosGrant = PosGrant;
                Constant.RoleGrant = response.optInt("RoleGrant");
                // Runs after RoleGrant and PosGrant are assigned in Constant.
                LstLoginActivity.setRoleFlags();
                Constant.DiscountLimit = (short) DiscountLimit;
                Constant.SheetGrant = Integer.valueOf(SheetGrant);

                // Read before BranchCode is overwritten further down; switching branch clears the
                // last bill number.
                String tempBranchCode = SysParm.getSystem("BranchCode", "");
                if (!BranchCode.equalsIgnoreCase(tempBranchCode))
                    SysParm.setSystem("LastBillNo", "");

                SysParm.setSystem("OfflineCertificate", response.optString("OfflineCertificate"));

                // 保存本次登录方便下次使用
                SharedPreferences preferences = ApplicationExt.mContext.getSharedPreferences(
                        "cloudPos", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("LastLoginTenant", Constant.TenantId);
                // commit writes synchronously, so the tenant id is saved before the method
                // continues.
                editor.commit();

                SysParm.setSystem("LastLoginTenant", TenantCode);
                // Stores the method's operatorCode argument, which is the empty field from this
                // screen, while the server's OperatorCode is stored separately.
                SysParm.setSystem("LastLoginCode", operatorCode);
                SysParm.setSystem("OperatorPwd", Password);
                SysParm.setSystem("HTTPURL", Constant.HTTPURL);
                SysParm.setSystem("TenantCode", TenantCode);
                SysParm.setSystem("TenantName", TenantName);
                SysParm.setSystem("BranchId", BranchId);
                SysParm.setSystem("BranchCode", BranchCode);
                SysParm.setSystem("BranchName", BranchName);
                SysParm.setSystem("ValidDate", ValidDate);
                SysParm.setSystem("DiscountLimit", DiscountLimit + "");
                SysParm.setSystem("PosGrant", PosGrant + "");
                SysParm.setSystem("OperatorId", OperatorId);
                SysParm.setSystem("OperatorCode", OperatorCode);
                SysParm.setSystem("OperatorName", OperatorName);
                SysParm.setSystem("TimeZone", timeZone);
                return true;
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Platform handshake; it sets the host address, product flag, session handshake and operator
     * id, or routes the user to a new agreement.
     */
    private boolean ShankeHands(String TenantCode, String OperatorCode, String code, boolean isExist) {
        TextUtils.isEmpty(TenantCode);
        try {
            JSONObject json = new JSONObject();
            json.put("AppName", mUtil.AppName());
            json.put("PKV", mUtil.PKV());
            json.put("AutoActivateTenant", true);
            // The tenant value is a fixed prefix, a tab and the handshake code, encrypted by
            // mUtil.
            json.put("TenantCode", mUtil.Encrypt("ALILST\t" + code));
            JSONObject response = HttpHelper.RequestToPlatform(this, "platform/api/clientsystem/shakehands", json, myMessageHandler, true);
            Log.e(TAG, "第二次握手param传参:" + json.toString());
            // 请求失败
            if (response == null) {
                return false;
            } else {
                String _shakehands;
                String tmpURL;
                // 获取到Shakehands及HTTPURL
                _shakehands = response.getString("Shakehands");
                Log.i(TAG, "握手返回Shakehands");
                // Stored before the empty check and normalised only after it, so Constant.HTTPURL
                // holds the raw value even when this step fails.
                Constant.HTTPURL = response.getString("HostName");
                String productType = response.optString("ProductType");
                // True only when ProductType is exactly "10"; a missing field gives an empty
                // string and so false.
                Constant.isLsPro = "10".equals(productType);
                //未获取到主机信息
                if (TextUtils.isEmpty(Constant.HTTPURL)) {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = "获取主机信息失败!";
                    myMessageHandler.sendMessage(msg);
                    return false;
                }

                tmpURL = Constant.HTTPURL.trim().toLowerCase();
                Constant.HTTPURL = tmpURL;

                Log.d("Http Url:", Constant.HTTPURL);

                // When the handshake is rejected, the alert shows the server's own Message field.
                if (!mUtil.SetShakehands(_shakehands)) {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = response.getString("Message");
                    myMessageHandler.sendMessage(msg);

                    return false;
                }
                //未绑定账号且需要激活时，打开协议界面
                if (!response.getBoolean("IsBindAccountExists") && response.getBoolean("IsNeedActivated")) {
                    String url = response.getString("AgreementUrl");
                    String shakehands = response.getString("Shakehands");
                    Intent intent = new Intent(this, ProtocolActivity.class);
                    intent.putExtra("shakehands", shakehands);
                    intent.putExtra("protocolUrl",url);
                    startActivity(intent);
                    myMessageHandler.sendEmptyMessage(1002);
                    finish();
                    return false;
                }
                // 操作员ID为十六进制字符串
                String HexOperatorId = response.getString("HexOperatorId");
                // The id arrives as hex; for example, "1A" gives 26 and an empty value gives 0,
                // while non-hex text throws and ends in the catch.
                mOperatorId = TextUtils.isEmpty(HexOperatorId) ? 0L : Long.parseLong(HexOperatorId, 16);
                return true;
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * worker thread are handled on the main looper.
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler myMessageHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {// 登录成功
                    ProgressBarUtil.dismissBar();
                    Intent intent = null;
                    // Edition 1 opens PosMainActivity and edition 2 opens MainActivity; any other
                    // edition dismisses progress but leaves this screen open.
                    if (mUtil.GetEdition() == 1) {
                        Log.e(TAG, "跳转PosMainActivity");
                        ProtocolActivity.this.finish();
                        intent = new Intent(ProtocolActivity.this, PosMainActivity.class);
                    } else if (mUtil.GetEdition() == 2) {
                        ProtocolActivity.this.finish();
                        Log.e(TAG, "跳转NavigationActivity");
                        intent = new Intent(ProtocolActivity.this, MainActivity.class);
                    }

                    if (intent != null) {
                        Log.e(TAG, "跳转intent");
                        ProtocolActivity.this.startActivity(intent);
                    }

                    break;
                }
                case UPDATE_DATE_ACTION:
                case 1001:
                case 1002:// 提示错误信息
                    // Restores the confirm label that the click handler replaced, so the user can
                    // try again.
                    tv_right.setText("阅读并同意该协议");
                    ProgressBarUtil.dismissBar();
                    // A message with no obj only resets the UI; this is how the agreement redirect
                    // closes progress quietly.
                    if (null != msg.obj) {
                        ShowAlertMessage.ShowAlertDialog(ProtocolActivity.this, msg.obj.toString());
                    }
                    break;

                case 1003:
                    // Code 1003 must carry its text in obj, because toString is called on it
                    // directly.
                    ProgressBarUtil.setMessage(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 获取?后面的参数
     */
    private static String TruncateUrlPage(String strURL) {
        // Splits on "?" and keeps the last piece; for example, "a?b=1?c=2" gives "c=2", and text
        // with no "?" gives null.
        String strAllParam = null;
        String[] arrSplit = null;
        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1 && arrSplit.length > 1) {
            for (int i = 1; i < arrSplit.length; i++) {
                strAllParam = arrSplit[i];
            }
        }
        return strAllParam;
    }

    /**
     * 请求服务端系统参数
     */
    private boolean GetSystemParm() {
        // Fetches the server's setting list and stores each trimmed Code/Value pair.
        try {
            JSONObject json = new JSONObject();

            json.put("AppName", mUtil.AppName());
            json.put("PKV", mUtil.PKV());
            json.put("SessionKey", mUtil.RequestSessionKey());
            json.put("TenantCode", mUtil.RequestTenantCode());

            JSONObject response = HttpHelper.RequestWithReturn(this, "client/clientsystem/clientsetting", json, myMessageHandler);
            if (response != null) {
                // 服务端系统参数
                JSONArray jsonArray = response.getJSONArray("Settings");
                int jRows = jsonArray.length();

                for (int ji = 0; ji < jRows; ji++) {
                    JSONObject jb = jsonArray.getJSONObject(ji);
                    String key = jb.getString("Code").trim();
                    String val = jb.getString("Value").trim();

                    // These two codes, compared without regard to case, go to mUtil.SetUserData
                    // instead of the shared SysParm store.
                    if (key.equalsIgnoreCase("AliPayMd5Key") || key.equalsIgnoreCase("RFRWPASS")) {
                        mUtil.SetUserData(key, val);
                        ExtFunc.d(key, val);
                    } else {
                        SysParm.setSystem(key, val);
                    }
                }
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
        }

        return  false;
    }


    // 获取设备的序列号
    private String getSerialNumber() {
        // Reads the hidden system property ro.serialno through reflection; the receiver passed to
        // invoke is ignored because the method is static.
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
            if (serial.equals("")) {
                String guid = SysParm.getSystem("GUID", "");
                if (guid.isEmpty()) {
                    guid = ExtFunc.createGuid((Activity) ApplicationExt.mContext);
                    SysParm.getSystem("GUID", guid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the property value, which may be empty, or null when the reflection call throws.
        return serial;
    }

    /**
     * Only the back icon is handled here; the confirm button has its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
