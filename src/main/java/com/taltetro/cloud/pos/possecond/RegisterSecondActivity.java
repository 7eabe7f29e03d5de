/*
 * Runs phone-number registration in two steps. The send button checks the number and asks the
 * server to send a code; on success the button turns grey and a one-second countdown starts. The
 * confirm button checks the form, verifies the entered code and then submits the registration.
 * Each network call runs on its own worker thread and reports back by posting a message code to
 * stockQueryHandler, which does all UI work on the main thread. After a phone registration
 * succeeds, the handler saves the returned tenant and operator codes and opens
 * RegisterSuccessActivity with the account details.
 */
package com.taltetro.cloud.pos.possecond;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */

public class RegisterSecondActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for stockQueryHandler: the worker threads set msg.what to one of these and the
     * handler switches on it, so each value must stay distinct and must not clash with 1001 or
     * 1002, which the handler also matches.
     */
    private static final int CheckSuccessed = 1;
    private static final int RegisterSuccessed = 2;
    private static final int InfoSuccessed = 0;      // 验证码发送
    private static final int InfoException = -1;
    /**
     * Code for a countdown tick posted by StratCount's thread once per second.
     */
    private static final int TIMECOUNT = 3;
    /**
     * 注册类型：0：手机注册，1：邮箱注册
     */
    private int RegisterType = 0;
    private Context mContext;

    private RelativeLayout rlCode;
    private EditText etAccount, etPwd, etValite, etConfirm,etpwdConfirm;
    private CloudUtil mCloudUtil;   //联网类
    private TextView tvSend, tvSure;
    /**
     * IndustryId comes from the intent extra "id" and is sent unchanged in the registration
     * request.
     */
    private String  IndustryId = "", place = "";
    /**
     * Registration variant from the intent extra "type" (0 when absent); the value 10 selects a
     * different edition name for the success screen.
     */
    private int type=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registersecond);
        setcolor(this, R.color.blue_color);
        // getStringExtra returns null when the extra is missing; org.json's put then drops the
        // IndustryId key from the registration request.
        IndustryId = getIntent().getStringExtra("id");
        //行业id
        place = getIntent().getStringExtra("place"); //场所
        type=getIntent().getIntExtra("type",0);
        initView();

    }



    /**
     * Binds views and listeners; mContext is set first because CloudUtil and every later dialog
     * and progress call use it.
     */
    private void initView() {
        mContext = this;

        mCloudUtil = new CloudUtil(mContext);
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etpwdConfirm= (EditText) findViewById(R.id.etConfirmPwd);
        etValite = (EditText) findViewById(R.id.etInvite);
        etConfirm = (EditText) findViewById(R.id.etConfirm);
        rlCode = (RelativeLayout) findViewById(R.id.rlCode);

        main = (ScrollView) findViewById(R.id.main);

        tvSure = (TextView) findViewById(R.id.tvSure);
        tvSend = (TextView) findViewById(R.id.tvSend);
        findViewById(R.id.tvSend).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);

        tvSure.setOnClickListener(this);
    }

    /**
     * Created during field initialisation with no Looper argument, so it binds to the main thread
     * that builds the activity; this is what lets the cases below touch views while the messages
     * come from worker threads.
     */
    private final Handler stockQueryHandler = new Handler() {
        @Override
        @SuppressLint("ResourceAsColor")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the value count drops to after the tick was sent. The button is
                // re-enabled on the last tick, whose arg1 is 1.
                case TIMECOUNT:
                    tvSend.setText("重新发送(" + msg.arg1 + ")");
                    if (msg.arg1 == 1) {
                        tvSend.setText("发送");
                        tvSend.setBackgroundResource(R.drawable.bg_blue);
                        tvSend.setEnabled(true);
                    }
                    break;
                // The server accepted the send request: the button stays disabled and grey until
                // the countdown's last tick re-enables it.
                case InfoSuccessed:
                    ProgressBarUtil.dismissBar(mContext);
                    tvSend.setText("重新发送");
                    tvSend.setEnabled(false);
                    tvSend.setBackgroundResource(R.drawable.bg_gray);
                    StratCount();
                    break;
                case InfoException:
                // These codes show msg.obj in an alert the same way as InfoException, so any
                // sender of them must set a non-null obj, or toString throws.
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                // Code verification passed; the progress bar shown by chenckCode stays up through
                // Register and is dismissed only at RegisterSuccessed or an error case.
                case CheckSuccessed:
                    Register();
                    break;
                case RegisterSuccessed:
                    ProgressBarUtil.dismissBar(mContext);
                    // Phone registration: the codes are saved in SysParm before the success screen
                    // opens, and the same values plus the typed account and password go along as
                    // extras.
                    if (RegisterType == 0) {
                        SysParm.setSystem("TenantCode", TeanCode);
                        SysParm.setSystem("OperatorCode", OperatorCode);
                        Intent intent = new Intent(mContext, RegisterSuccessActivity.class);
                        intent.putExtra("teanCode", TeanCode);
                        intent.putExtra("operatorCode", OperatorCode);
                        intent.putExtra("pwd", etPwd.getText().toString());
                        intent.putExtra("account", etAccount.getText().toString());

                        if(type==10){
                            intent.putExtra("EditionName","天店星耀版(试用)");
                            Log.d("RegisterSecondActivity","EditionName:"+"天店星耀版(试用)");
                        }
                        else{
                            intent.putExtra("EditionName","天店标准版(试用)");
                            Log.d("RegisterSecondActivity","EditionName:"+"天店标准版(试用)");
                        }
                        mContext.startActivity(intent);
                    } else {
                        // Email registration path: the dialog's sure() sends the user to login and
                        // closes this screen.
                        MessageDialog dialog = new MessageDialog(mContext, "我们已经给您的注册邮箱发送了邮件,请点击邮件中的链接完成账号激活,谢谢！");
                        dialog.listenner = new MessageDialog.DialogLiatenner() {
                            @Override
                            public void sure() {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void cancel() {
                            }
                        };
                    }
                    break;
            }
        }
    };
    private ScrollView main;
    /**
     * Seconds left in the resend countdown; only StratCount and its thread change it.
     */
    private int count = 60;

    /**
     * Posts 59 ticks one second apart. For example, count starts at 60, so the first tick carries
     * arg1 59; when count is 2 the tick carries 1, count drops to 1, and the loop stops. Calling
     * it again resets count to 60.
     */
    private void StratCount() {
        count = 60;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    Message msg = stockQueryHandler.obtainMessage();
                    msg.what = count;
                    msg.what = TIMECOUNT;
                    // arg1 is read before the decrement, so it equals the value count is about to
                    // become.
                    msg.arg1 = count - 1;
                    stockQueryHandler.sendMessage(msg);
                    count--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (count > 1);
            }
        });
        thread.start();

    }

    /**
     * Asks the server to send a code to the typed phone number; the progress bar shown here is
     * dismissed by the handler on success or error.
     */
    private void Send() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject param = new JSONObject();
                    param.put("AppName", mCloudUtil.AppName());
                    param.put("PKV", mCloudUtil.PKV());
                    param.put("TenantCode", mCloudUtil.RequestTenantCode());
                    param.put("SessionKey", mCloudUtil.RequestSessionKey());
                    // The phone number is encrypted with CloudUtil before sending, as in the other
                    // two requests.
                    param.put("Phone", mCloudUtil.Encrypt(etAccount.getText().toString()));
                    // The handler is passed along with the request, so the call has a way to post
                    // its own messages to the same switch.
                    JSONObject infoResponse = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/GetMobilePhone", param, stockQueryHandler);
                    // A null response posts nothing from this method.
                    if (infoResponse != null) {
                        Message msg = new Message();
                        msg.what = InfoSuccessed;
                        stockQueryHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = InfoException;
                    msg.obj = e.getMessage();
                    stockQueryHandler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the last one are ignored, so one tap cannot start two
        // request threads.
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tvSure:
                    // check() only passes for a valid mobile number and sets RegisterType to 0 on
                    // that path, so a passing check leads to chenckCode.
                    if (check()) {
                        if (RegisterType == 1) {
                            ProgressBarUtil.showBar(mContext, "请稍等");
                            Register();
                        } else {
                            chenckCode();
                        }
                    }
                    break;
                case R.id.tvSend:
                    // The number is checked locally before any request, using the same pattern as
                    // check().
                    if (TextUtils.isEmpty(etAccount.getText().toString()) || !isMobileNO(etAccount.getText().toString()))
                    {
                        ShowAlertMessage.ShowAlertDialog(mContext, "请输入正确的手机号");
                    } else {
                        Send();
                    }
                    break;
                case R.id.tvLogin:
                    Intent intent=new Intent(mContext,LoginActivity.class);
                    startActivity(intent);
                    finish();
                    // The progress bar is dismissed in case a request was still showing it when
                    // the user left.
                    ProgressBarUtil.dismissBar(mContext);
                    break;

            }
        }
    }

    /**
     * Verifies the typed code against the phone number; on success the handler calls Register(),
     * so registration only follows a verified code.
     */
    private void chenckCode() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject param = new JSONObject();
                    param.put("AppName", mCloudUtil.AppName());
                    param.put("PKV", mCloudUtil.PKV());
                    param.put("TenantCode", mCloudUtil.RequestTenantCode());
                    param.put("SessionKey", mCloudUtil.RequestSessionKey());
                    // Both the code and the phone number are encrypted before they are sent.
                    param.put("ValidateCode", mCloudUtil.Encrypt(etConfirm.getText().toString()));
                    param.put("Phone", mCloudUtil.Encrypt(etAccount.getText().toString()));
                    JSONObject infoResponse = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/VerifyMobileCode", param, stockQueryHandler);
                    if (infoResponse != null) {
                        Log.i("HttpHelperjsonResponse", infoResponse.toString());
                        Message msg = new Message();
                        msg.what = CheckSuccessed;
                        stockQueryHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = InfoException;
                    msg.obj = e.getMessage();
                    stockQueryHandler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * Submits the registration; it shows no progress bar itself and relies on the caller or
     * chenckCode having shown one.
     */
    private void Register() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("AppName", mCloudUtil.AppName());
                    param.put("PKV", mCloudUtil.PKV());
                    param.put("TenantCode", mCloudUtil.RequestTenantCode());
                    param.put("SessionKey", mCloudUtil.RequestSessionKey());
                    // RegisterType decides which key carries the account: Phone for 0, Email for
                    // 1.
                    param.put("RegisterType", RegisterType);
                    if (RegisterType == 0) {
                        param.put("Phone", mCloudUtil.Encrypt(etAccount.getText().toString()));
                    }
                    if (RegisterType == 1) {
                        param.put("Email", mCloudUtil.Encrypt(etAccount.getText().toString()));
                    }
                    param.put("Password", mCloudUtil.Encrypt(etPwd.getText().toString()));
                    param.put("IndustryId", IndustryId);
                    // The invite code is sent as typed, without encryption.
                    param.put("InvitCode", etValite.getText().toString());

                    JSONObject infoResponse = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/Register", param, stockQueryHandler);
                    // A null response is reported as an InfoException with a fixed failure text,
                    // so the handler dismisses the bar and alerts the user.
                    if (infoResponse == null) {
                        Message msg = new Message();
                        msg.what = InfoException;
                        msg.obj = "注册失败";
                        stockQueryHandler.sendMessage(msg);
                        Log.i("RegisterSecondActivity", "HttpHelperjsonResponse:null");
                    } else {
                        Log.i("RegisterSecondActivity", "HttpHelperjsonResponse:" + infoResponse.toString());
                        // Codes are copied into fields before RegisterSuccessed is posted, because
                        // the handler reads TeanCode and OperatorCode when it builds the success
                        // intent.
                        if (RegisterType == 0) {
                            getRegisterData(infoResponse);
                        }
                        Log.d("infoResponse=", infoResponse.toString());
                        Message msg = new Message();
                        msg.what = RegisterSuccessed;
                        stockQueryHandler.sendMessage(msg);

                    }

                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = InfoException;
                    msg.obj = e.getMessage();
                    stockQueryHandler.sendMessage(msg);
                }
            }
        };
        thread.start();

    }

    /**
     * Tenant and operator codes from the last successful phone registration, empty until then.
     */
    private String TeanCode = "", OperatorCode = "";

    private void getRegisterData(JSONObject infoResponse) {
        // optString yields an empty string when a key is missing, so a response without the codes
        // still reaches the success screen, with blank values.
        TeanCode = infoResponse.optString("TenantCode");
        OperatorCode = infoResponse.optString("OperatorCode");
    }

    /**
     * Checks run in order, and only the first failure is shown: number format, then password and
     * confirmation must match, then the code must not be empty.
     */
    private Boolean check() {
        Boolean b;
        String num = etAccount.getText().toString();
        if (isMobileNO(num)) {
            RegisterType = 0;
            // Two empty password fields count as equal here.
            if(!etpwdConfirm.getText().toString().equals(etPwd.getText().toString())){
                ShowAlertMessage.ShowAlertDialog(mContext, "密码跟确认密码不相符");
                b=false;
            }else if (TextUtils.isEmpty(etConfirm.getText().toString()) && isMobileNO(num)) {
                ShowAlertMessage.ShowAlertDialog(mContext, "请先输入验证码");
                b = false;
            } else {
                b = true;
            }
        }
        else {
            ShowAlertMessage.ShowAlertDialog(mContext, "手机号码格式不正确");
            b = false;
        }
        return b;
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits starting with 13, 15, 17 or 18. After 15 the third digit may
        // be any digit except 4. For example, 13812345678 passes, while 15412345678 and 1381234567
        // fail.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]|17[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * When the visible window is more than 100 px shorter than the root view, main is scrolled so
     * that the bottom of scroll sits at the visible bottom; otherwise it is scrolled back to the
     * top.
     */
    public void addLayoutListener(final View main, final View scroll) {
        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                main.getWindowVisibleDisplayFrame(rect);
                int mainInvisibleHeight = main.getRootView().getHeight() - rect.bottom;
                if (mainInvisibleHeight > 100) {
                    int[] location = new int[2];
                    scroll.getLocationInWindow(location);
                    // For example, with rect.bottom 1200, scroll at y 1000 and height 300, main
                    // scrolls by 1300 - 1200 = 100.
                    int srollHeight = (location[1]+scroll.getHeight()) - rect.bottom;
                    main.scrollTo(0, srollHeight);
                } else {
                    main.scrollTo(0, 0);
                }
            }
        });
    }
}
