/*
 * Runs a web authorization page and, once the page redirects to a URL carrying a code= parameter,
 * takes that code and logs the device in with it. A worker thread makes four requests in a fixed
 * order: handshake, login, client info, then settings. Each request leaves results in SysParm,
 * Constant and the CloudUtil instance, and the later requests depend on those results. The worker
 * never touches the UI. It posts integer-coded messages to myMessageHandler, which runs on the
 * main thread and shows progress, shows errors, hands off to ProtocolActivity, or opens the main
 * screen chosen by the edition.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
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

public class AuthorizeActivity extends Activity implements View.OnClickListener{
    /**
     * Message code that checkDateAndTimeZone posts when the date or hour disagrees with the
     * server; the handler treats it exactly like an error code (value 21).
     */
    private static final int UPDATE_DATE_ACTION = 0x15;

    private ApplicationExt mAppcts = null;
    AuthorizeActivity activity;
    String cookie;
    private Context mContext;
    /**
     * Filled by ShankeHands from the hex HexOperatorId in the response, then sent by LoginRequest
     * as the encrypted operator code.
     */
    private long mOperatorId = 0 ;
    private String mTenantCode = "";
    private String mOperatorCode = "";
    private String mPassword = "";
    private String clientName = "";
    private String szImei;
    private CloudUtil mUtil = null;
    private boolean isRead=false;
    private boolean isExist=false;
    private static final String TAG = "AuthorizeActivity";
    private WebView webView;
    private TextView tvBack;
    /**
     * Created during activity construction on the main thread, so it is bound to the main looper
     * and its handleMessage may update views even though the messages come from the login worker
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler myMessageHandler = new android.os.Handler() {


        @Override
        public void handleMessage(Message msg) {

            Intent intent = null;

            switch (msg.what) {

                // Posted by ShankeHands after it has started ProtocolActivity for an account that
                // still needs activation; this screen just closes behind it.
                case 55:
                    ProgressBarUtil.dismissBar();
                    finish();
                    break;

                // These codes have no break, so all three fall through into the 1002 branch and
                // show msg.obj in an alert when it is non-null.
                case UPDATE_DATE_ACTION:
                case 1001:

                case 1002:
                    //请求时出错，或获取请求数据出错
                    ProgressBarUtil.dismissBar();
                    if (msg.obj != null) {

                        ShowAlertMessage.ShowAlertDialog(AuthorizeActivity.this,
                                msg.obj.toString());
                    }

                    break;
                case 1003:
                    // Only changes the progress text; the sender must supply a non-null obj,
                    // because toString() is called on it unchecked.
                    ProgressBarUtil.setMessage(msg.obj.toString());
                    break;

                case 1000:            //登录成功

                    ProgressBarUtil.dismissBar();
                    // Edition 1 opens PosMainActivity and edition 2 opens MainActivity; for any
                    // other edition no intent is built, and the progress bar is dismissed but this
                    // screen stays open.
                    if (mUtil.GetEdition() == 1) {
                        Log.e(TAG,"跳转PosMainActivity");
                        AuthorizeActivity.this.finish();
                        intent = new Intent(AuthorizeActivity.this, PosMainActivity.class);

                    } else if (mUtil.GetEdition() == 2) {
                        AuthorizeActivity.this.finish();
                       //强制跳转首页
                        Log.e(TAG,"跳转NavigationActivity");
                        SysParm.getSystem("isRead","0");
                        intent = new Intent(AuthorizeActivity.this, MainActivity.class);
                    }
                    if (intent != null) {
                        AuthorizeActivity.this.startActivity(intent);
                    }

                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };
    String urlTaobao = "https://oauth.taobao.com/token";
    /**
     * The page URL actually loaded, derived in initData from the webUrl extra.
     */
    String urlOnAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        initData();

    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        mUtil = new CloudUtil(this);
        mAppcts = (ApplicationExt) getApplicationContext();
        Intent intent = getIntent();
        String webUrl = intent.getStringExtra("webUrl");
        mContext = this;
        webView = (WebView) findViewById(R.id.webview);
        LinearLayout.LayoutParams mWebView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(mWebView);
        findViewById(R.id.ivBack).setOnClickListener(this);
        // Drops the first and last character of the extra, so a 12-character webUrl keeps
        // characters 1 to 10. The extra must be non-null and at least 2 characters long, or this
        // line throws and onCreate fails.
        urlOnAuth = webUrl.substring(1,webUrl.length()-1);
        Log.e(TAG,"拿到urlOnAuth值:" + urlOnAuth);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //启用js
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Only logs when this one URL is requested; every request, this one included, is
                // still served by the default implementation.
                if(url.equals("https://login.m.taobao.com/login.htm?_input_charset=utf-8")){
                    Log.e(TAG,"跳转子地址");
                }
                return super.shouldInterceptRequest(view, url);
            }

            // 在webview中而不是默认浏览器中显示页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                cookie = CookieManager.getInstance().getCookie(url);
                Log.e(TAG,"cookie值:" + (cookie != null ? "***" : "null"));
                // Only a non-empty cookie overwrites the stored one; commit() writes it
                // synchronously under the key cookie in the TEST preferences.
                if(cookie != null && !"".equals(cookie)){
                    //将cookie保存到本地
                    SharedPreferences sp = getApplicationContext().getSharedPreferences("TEST",
                            MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = sp.edit();
                    mEditor.putString("cookie", cookie).commit();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String cookie1 = CookieManager.getInstance().getCookie(url);
                Log.e(TAG,"cookie值1" + (cookie1 != null ? "***" : "null"));
                Log.e(TAG,"当前url值:" + url);
                // Runs on the main thread for every finished page, so any URL containing code=
                // starts the login chain.
                if(url.indexOf("code=") != -1) {
                    //商家点击授权后跳转之后的地址栏url，提取url中的code
                    String strSub = TruncateUrlPage(url);
                    // Strips the 5-character "code=" prefix and the last 8 characters. For
                    // example, "code=ABC&state=1" gives substring(5, 8) = "ABC". A query shorter
                    // than 13 characters, or a null one, makes this line throw on the UI thread.
                    String code = strSub.substring(5,strSub.length() - 8);
                    Log.e(TAG,"code值:" + (code.isEmpty() ? "" : "***"));
                    String cookie = CookieManager.getInstance().getCookie(url);
                    Log.e(TAG,"cookie值2" + (cookie != null ? "***" : "null"));
                    // Called with the activity's isExist field, which is the same value the worker
                    // thread reads later.
                    doGetCodeThenLogin(code,isExist);
                }
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(urlOnAuth);

    }


    /**
     * Shows the progress bar on the calling UI thread, then runs the network requests on a new
     * thread, because Android does not allow network I/O on the main thread.
     */
    private void doGetCodeThenLogin(final String code, final boolean isEXist) {
        ProgressBarUtil.showBar(this, this.getString(R.string.score));
        Thread thread = new Thread() {
            @Override
            public void run() {
                operatorLogin(code,isExist);
            }
        };

        thread.start();
    }

    /**
     * The steps must run in this order. The handshake sets Constant.HTTPURL and stores the
     * shakehands value in mUtil, and LoginRequest reads that value back through RequestShakehands.
     * Each failing step reports on its own through the handler, so this method just returns
     * without a message of its own.
     */
    private void operatorLogin(String code, boolean isExist) {
        Message msg = new Message();
        msg.what = 1003;
        msg.obj = getString(R.string.CheckLoginInfo);
        myMessageHandler.sendMessage(msg);

            Log.e("111","aaaa");
        if (ShankeHands(mTenantCode, mOperatorCode,code,isExist) == false) {
            Log.e("111","a");
            return;

        }

        if (LoginRequest(mTenantCode.equalsIgnoreCase(""), mTenantCode, mOperatorId, mOperatorCode, mPassword) == false) {
            Log.e("111","b");
            return;
        }

        if (GetClientInfo() == false) {
            Log.e("111","c");
            return;
        }

        if (GetSystemParm() == false) {
            return;
        }
        Log.e("111","e");
        // A new Message is needed because the first one has already been handed to the handler
        // queue and must not be reused.
        msg = new Message();
        msg.what = 1000;
        myMessageHandler.sendMessage(msg);
    }
    /**
     * 获取客户端配置信息(获取系统日期)
     *
     * @return true成功，false失败
     */
    private boolean GetClientInfo() {
        // Sends device and app identity, then checks that the server's bill date and hour match
        // the device before storing the bill numbering values. A missing BillDate, Time,
        // ClientCode or BillMaxNo makes getString throw, which the catch turns into a 1002 alert.
        try {
            JSONObject param = new JSONObject();
            // 创建设备ID，
            String devId = SysParm.getSystem("GUID", "");
            // The device GUID is created only once; afterwards the stored value from SysParm is
            // reused on every login.
            if (devId.isEmpty()) {
                devId = ExtFunc.createGuid((Activity) mContext);
                SysParm.setSystem("GUID", devId);
            }
            param.put("AppName", mUtil.AppName());
            param.put("PKV", mUtil.PKV());
            param.put("TenantCode", mUtil.RequestTenantCode());


            param.put("SessionKey", mUtil.RequestSessionKey());
            param.put("GUID", devId);
            param.put("ClientName", Build.BRAND + Build.MODEL);

            JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,
                    "client/clientsystem/clientinfo", param, myMessageHandler);
            if (jsonResponse == null) {
                return false;
            }
            String serviceDate = jsonResponse.getString("BillDate");
            String serviceTime = jsonResponse.getString("Time");
            // Both grant flags are stored in Constant before the date check, so they are set even
            // when the check below fails.
            Constant.isRecharge = jsonResponse.optString("HasMemberSavingGrant");
            Constant.HasInPriceCreateGrant = jsonResponse.optString("HasInPriceCreateGrant");
            if (!checkDateAndTimeZone(mContext, myMessageHandler, serviceDate, serviceTime)) {
                return false;
            }

            SysParm.setSystem("ClientCode", jsonResponse.getString("ClientCode"));
            SysParm.setSystem("BillDate", serviceDate);
            SysParm.setSystem("BillMaxNo", jsonResponse.getString("BillMaxNo"));
            SysParm.setSystem("BillTime", serviceTime);
            // Clearing LastBillNo forces bill numbering to restart from the BillMaxNo the server
            // just returned.
            SysParm.setSystem("LastBillNo", "");

        } catch (Exception e) {

            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 获取登录Key
     *
     * @return true成功，false失败
     */

    private boolean ShankeHands(String TenantCode, String operatorCode, String code,boolean isExist) {

            // The only parameter the request uses is code, which is sent encrypted through mUtil.
            // Any missing response key makes getBoolean or getString throw, and the catch turns
            // that into a 1002 alert.
            try {
                JSONObject param = new JSONObject();
                param.put("AppName", mUtil.AppName());
                param.put("PKV", mUtil.PKV());

                param.put("TenantCode", mUtil.Encrypt( "ALILST\t"+code));

                // 发送HTTP请求
                JSONObject jsonResponse = HttpHelper.RequestToPlatform(this, "platform/api/clientsystem/shakehands",
                        param, myMessageHandler,true);
           Log.e(TAG,"握手param传参:" + param.toString());
                if (jsonResponse == null) {
                    return false;
                }
                //查看是否绑定，或者是否开通
                    if(!jsonResponse.getBoolean("IsBindAccountExists") && jsonResponse.getBoolean("IsNeedActivated")){
                        String protocolUrl = jsonResponse.getString("AgreementUrl");
                        String shakehands = jsonResponse.getString("Shakehands");
                        Intent intent = new Intent(this, ProtocolActivity.class);
                        intent.putExtra("shakehands",shakehands);
                        intent.putExtra("protocolUrl", protocolUrl);
                        startActivity(intent);
                        Message msg = new Message();
                        msg.what = 55;
                        myMessageHandler.sendMessage(msg);
                        return false;
                    } else {
                        Log.e(TAG,"存tenantcode值");
                        String HexOperatorId = jsonResponse.getString("HexOperatorId");
                        // HexOperatorId is parsed as base 16, so "1A" gives 26; an empty string
                        // gives 0, and non-hex text throws a NumberFormatException into the catch.
                        mOperatorId = TextUtils.isEmpty(HexOperatorId) ? 0L : Long.parseLong(HexOperatorId, 16);

                      //若绑定直接走以下流程
                        Log.i(TAG,"握手返回Shakehands值:" + jsonResponse.getString("Shakehands"));
                    HexOperatorId = jsonResponse.getString("HexOperatorId");
                    mOperatorId = TextUtils.isEmpty(HexOperatorId) ? 0L : Long.parseLong(HexOperatorId, 16);
                    String httpurl = jsonResponse.getString("HostName");
                    // The host name and product type go into static Constant fields, which the
                    // later requests and other screens read; product type "10" sets isLsPro.
                    Constant.HTTPURL=httpurl;
                        String productType = jsonResponse.optString("ProductType");
                        Constant.isLsPro = "10".equals(productType);
                    if (TextUtils.isEmpty(Constant.HTTPURL)) {
                        Message msg = new Message();
                        msg.what = 1002;
                        msg.obj = "获取主机信息失败!";
                        myMessageHandler.sendMessage(msg);
                        return false;
                    }

                    //-------链接所有都改为小写-------
                    String tmpURL = Constant.HTTPURL.trim().toLowerCase();

                    Constant.HTTPURL = tmpURL;

                    Log.d("Http Url:", Constant.HTTPURL);
                    String Shakehands = jsonResponse.getString("Shakehands");
                    // A false result means the handshake key could not be stored, and every later
                    // request needs that key, so the chain stops here.
                    if (!mUtil.SetShakehands(Shakehands)) {

                        Message msg = new Message();
                        msg.what = 1002;
                        msg.obj = "SetShakehands失败!";
                        myMessageHandler.sendMessage(msg);

                        return false;
                    }
                }


            } catch (Exception e) {

                Message msg = new Message();
                msg.what = 1002;
                msg.obj = e.getMessage();
                myMessageHandler.sendMessage(msg);

                e.printStackTrace();

                return false;
            }

        return true;
    }

    /**
     * 登录请求
     *
     * @param isShort      是否短登
     * @param tenantCode   租户代号
     * @param operatorId   操作员买家编号
     * @param operatorCode 操作员账号
     * @param password     操作员密码
     * @return 是否登录成功:true成功,false失败
     */
    private boolean LoginRequest(boolean isShort, String tenantCode, long operatorId,
                                 String operatorCode, String password) {


        // The operator is identified by "A" plus the lowercase hex form of operatorId; for example
        // 26 becomes "A1a" before encryption. Any missing response field or numeric text that
        // fails to parse throws, and the catch reports it as a 1002 alert.
        try {
            JSONObject param = new JSONObject();
            mUtil.SetOperatorCode(operatorCode);

            param.put("AppName", mUtil.AppName());
            param.put("PKV", mUtil.PKV());

            param.put("SessionKey", mUtil.RequestShakehands());
            param.put("TenantCode", mUtil.RequestTenantCode());
            param.put("OperatorCode", mUtil.Encrypt("A" + Long.toHexString(operatorId)));
            param.put("Password", mUtil.Encrypt(password));


            param.put("HardwareIdentification", szImei);
            JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,

                    "client/clientsystem/login", param, myMessageHandler);

            if (jsonResponse == null) {

                return false;
            }

            String TenantId = jsonResponse.getString("TenantId");
            String TenantName = jsonResponse.getString("TenantName");
            if (TenantName == null) TenantName = "";
            String tenantCodeResp = jsonResponse.getString("TenantCode");
            String LoginCode = jsonResponse.getString("LoginCode");
            String TenantKey = jsonResponse.getString("TenantKey");
            String BranchId = jsonResponse.getString("BranchId");
            String BranchCode = jsonResponse.getString("BranchCode");
            String BranchName = jsonResponse.getString("BranchName");
            String timeZone = DateUtil.DEFAULT_TIMEZONE;
            // A TimeZone key that is absent or JSON null keeps DateUtil.DEFAULT_TIMEZONE instead
            // of throwing.
            if (jsonResponse.has("TimeZone") && !jsonResponse.isNull("TimeZone")) {
                timeZone = jsonResponse.getString("TimeZone");
            }
            SysParm.setSystem("shortLogin", "N");

            String ValidDate = jsonResponse.getString("ValidDate");
            String OperatorId = jsonResponse.getString("OperatorId");
            String OperatorCode = jsonResponse.getString("OperatorCode");
            String OperatorName = jsonResponse.getString("OperatorName");
            String IsCashier = jsonResponse.getString("IsCashier");
            int intPosGant = jsonResponse.getInt("PosGrant");
            int DiscountLimit = jsonResponse.getInt("DiscountLimit");
            int intSheetGant = jsonResponse.getInt("SheetGrant");

            mUtil.SetOperatorCode(OperatorCode);

            // The tenant key and the check code must both be stored in mUtil; if either is
            // rejected, the login counts as failed and nothing below is saved.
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

            mUtil.SetBranchCode(BranchCode);

            mUtil.SetOperatorCode(OperatorCode);

            String chgTenantCode = SysParm.getSystem("ChangeTenantCode", "");
            // A tenant code that differs from the one saved by the last login clears the local
            // database first. This includes the first login, when the saved value is still empty.
            if (!tenantCodeResp.equalsIgnoreCase(chgTenantCode)) {
                DbHelper.clearDbwithMsg();
            }
            SysParm.setSystem("ChangeTenantCode", tenantCodeResp);
            SysParm.setSystem("TenantCode", tenantCodeResp);
            SysParm.setSystem("OperatorCode", OperatorCode);
            // TenantId and BranchId must be decimal numbers; Long.valueOf throws on anything else.
            Constant.TenantId = Long.valueOf(TenantId);
            Constant.BranchId = Long.valueOf(BranchId);
            Constant.OperatorCode = OperatorCode;
            Constant.IsCashier = IsCashier.equalsIgnoreCase("Y");

            Constant.PosGrant = intPosGant;
            Constant.RoleGrant = jsonResponse.optInt("RoleGrant");
            LstLoginActivity.setRoleFlags();
            // The cast keeps only the low 16 bits, so for example 40000 becomes -25536.
            Constant.DiscountLimit = (short) DiscountLimit;
            Constant.SheetGrant = intSheetGant;
            // The saved BranchCode must be read here, before it is overwritten further down, so
            // that a branch change is detected and LastBillNo is reset.
            String tempBranchCode = SysParm.getSystem("BranchCode", "");
            if (!BranchCode.equalsIgnoreCase(tempBranchCode)) {
                // 门店代码有变化,重置单据号
                SysParm.setSystem("LastBillNo", "");
            }
            SysParm.setSystem("OfflineCertificate", jsonResponse.optString("OfflineCertificate"));

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("cloudPos",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The numeric tenant id goes into the cloudPos preferences as a long, while SysParm's
            // LastLoginTenant holds the tenant code string.
            editor.putLong("LastLoginTenant", Constant.TenantId);
            editor.commit();
            SysParm.setSystem("LastLoginTenant", tenantCodeResp);
            SysParm.setSystem("LastLoginCode", operatorCode);
            SysParm.setSystem("OperatorPwd", password);
            SysParm.setSystem("HTTPURL", Constant.HTTPURL);
            SysParm.setSystem("TenantCode", tenantCodeResp);
            SysParm.setSystem("TenantName", TenantName);
            SysParm.setSystem("BranchId", BranchId);
            SysParm.setSystem("BranchCode", BranchCode);
            SysParm.setSystem("BranchName", BranchName);
            SysParm.setSystem("ValidDate", ValidDate);
            SysParm.setSystem("DiscountLimit", DiscountLimit + "");
            SysParm.setSystem("PosGrant", intPosGant + "");
            SysParm.setSystem("OperatorId", OperatorId);
            SysParm.setSystem("OperatorCode", OperatorCode);
            SysParm.setSystem("OperatorName", OperatorName);
            SysParm.setSystem("TimeZone", timeZone);
            return true;
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen; it does not step back through the web page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    class Handler {

        public void show(String data) {
            Log.e("AuthorizeActivity", "url信息:" + webView.getUrl());
            Log.i("AuthorizeActivity", "打印body信息:" + data.toString() + "url信息:" + webView.getUrl());
            new AlertDialog.Builder(AuthorizeActivity.this).setMessage(data).create().show();
        }
    }

    /**
     * 截取地址url中的值
     */
    private static String TruncateUrlPage(String strURL) {
        // Splits on '?' and keeps the last piece, so "a?code=X&s=1" gives "code=X&s=1". A URL with
        // no '?' gives null.
        String strAllParam = null;
        String s = strURL.trim();
        String[] arrSplit = s.split("[?]");
        if (s.length() > 1 && arrSplit.length > 1) {

            for (int i = 1; i < arrSplit.length; i++) {
                strAllParam = arrSplit[i];
            }
        }
        return strAllParam;
    }


    /**
     * 校验 日期 及时区
     *
     * @param context
     * @param myMessageHandler
     * @return 日期与系统日期不一致，显示提示 返回false，时间不一致，显示提示，反馈false
     */

    public static boolean checkDateAndTimeZone(Context context, android.os.Handler myMessageHandler, String serviceDate, String serviceTime) {

        // The device hour comes from new Date() in the default time zone, while the device date
        // comes from DateUtil.getClientCalendar.
        SimpleDateFormat f = new SimpleDateFormat("HH");
        String clientTime = f.format(new Date()).toString();
        int clientTimeInt = Integer.valueOf(clientTime);

        // serviceTime must start with a two-digit hour, and it needs at least 5 characters for the
        // HH:mm shown in the message.
        String serveicHour = serviceTime.substring(0, 2);
        int serveicInt = Integer.valueOf(serveicHour);

        String clientDate = DateFormat.format("yyyy-MM-dd", DateUtil.getClientCalendar()).toString();
        // The dates are compared as exact yyyy-MM-dd strings, so any difference fails before the
        // hour is checked.
        if (!serviceDate.equals(clientDate)) {

            myMessageHandler.sendMessage(myMessageHandler.obtainMessage(UPDATE_DATE_ACTION,
                    context.getResources().getString(R.string.tips_time_is_not_right, serviceDate + " " + serviceTime.substring(0, 5))));
            return false;
        }

        // A difference of up to one hour is allowed: server 11 with device 10 passes, while server
        // 12 with device 10 fails. The hours are compared without wrapping, so 23 and 0 differ by
        // 23.
        if (Math.abs(clientTimeInt - serveicInt) > 1) {

            myMessageHandler.sendMessage(myMessageHandler.obtainMessage(UPDATE_DATE_ACTION,
                    context.getResources().getString(R.string.tips_time_is_not_right, serviceDate + " " + serviceTime.substring(0, 5))));
            return false;
        }


        return true;
    }

    /**
     * Downloads the client settings array and saves each Code/Value pair after trimming both. An
     * empty array returns true with nothing stored, and any exception posts a 1002 alert and falls
     * through to return false.
     */
    private boolean GetSystemParm() {
        try {

            JSONObject param = new JSONObject();
            param.put("AppName", mUtil.AppName());
            param.put("PKV", mUtil.PKV());
            param.put("SessionKey", mUtil.RequestSessionKey());
            param.put("TenantCode", mUtil.RequestTenantCode());

            JSONObject jsonResponse = HttpHelper.RequestWithReturn(this, "client/clientsystem/clientsetting", param, myMessageHandler);
            if (jsonResponse == null) {
                return false;
            }
            JSONArray setArray = jsonResponse.getJSONArray("Settings");
            JSONObject obj;
            int length = setArray.length();
            for (int index = 0; index < length; index++) {

                obj = setArray.getJSONObject(index);
                String settingCode = obj.getString("Code").trim();
                String settingValue = obj.getString("Value").trim();
                // These two codes, matched case-insensitively, are kept in mUtil's user data
                // instead of SysParm.
                if (settingCode.equalsIgnoreCase("AliPayMd5Key") || settingCode.equalsIgnoreCase("RFRWPASS")) {
                    mUtil.SetUserData(settingCode, settingValue);
                    ExtFunc.d(settingCode, settingValue);
                } else {
                    SysParm.setSystem(settingCode, settingValue);
                }
            }

            return true;

        } catch (Exception e) {

            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads the ro.serialno system property by reflection on android.os.SystemProperties; any
     * failure is printed and null is returned.
     */
    private String getSerialNumber() {
        String serial = null;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            serial = (String) get.invoke(clazz, "ro.serialno");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }
}
