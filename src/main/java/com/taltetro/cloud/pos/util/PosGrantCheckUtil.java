/*
 * A modal dialog that asks a second operator for a code and password, then asks the server whether
 * that operator may grant one POS operation at a given discount rate. A confirm tap runs
 * checkGrant. It shows the shared progress bar, sends the request on a worker thread and posts the
 * outcome to myMessageHandler. The handler hides the progress bar. On success (what 1000) it calls
 * the listenner's sure() and closes the dialog; on errors 1001 or 1002 it shows a MessageDialog
 * with the error text. Both initView and the handler's dismissBar call cast mContext to Activity.
 */
package com.taltetro.cloud.pos.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.PosEnumOperatorGrant;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONObject;

/**
 * The grant type, discount rate and title are fixed when the dialog is built. The worker thread
 * later reads the grant type and rate from the instance.
 */
public class PosGrantCheckUtil extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView tvCancel;
    private TextView tvMessage;
    private TextView tvSure;
    private EditText etOperatorCode = null;
    private EditText etOperPassword = null;
    private String mTitle = "";
    private PosEnumOperatorGrant mEnumGrant = PosEnumOperatorGrant.NONE;
    /**
     * Sent unchanged as DiscountRate and is 0 unless the four-argument constructor sets it.
     */
    private int mDiscountRate = 0;

    /**
     * sure() runs on the handler's thread, and only after the server call has returned a non-null
     * result.
     */
    public interface DialogLiatenner {
        public abstract void sure();
    }

    /**
     * When this is null, a successful check simply closes the dialog.
     */
    public DialogLiatenner listenner;

    /**
     * Leaves mContext unset and uses the default dialog theme. The grant, rate and title keep
     * their field defaults: NONE, 0 and an empty string.
     */
    public PosGrantCheckUtil(Context context) {
        super(context);
    }

    /**
     * The context is kept for the Activity casts, the progress bar, CloudUtil and the message
     * dialogs.
     */
    public PosGrantCheckUtil(Context context, PosEnumOperatorGrant checkGrant, int discountRate, String dialogTitle) {
        super(context, R.style.DialogMorePay);
        this.mContext = context;
        this.mEnumGrant = checkGrant;
        this.mDiscountRate = discountRate;
        this.mTitle = dialogTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two buttons close the dialog, because touches outside it are ignored.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_checkgrant);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    private void initView() {
        WindowManager wm = ((Activity) mContext).getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        tvMessage = (TextView) this.findViewById(R.id.tvMessage);
        tvCancel = (TextView) this.findViewById(R.id.tvCancel);
        tvSure = (TextView) this.findViewById(R.id.tvSure);
        tvSure.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvMessage.setText(mTitle);
        etOperatorCode = (EditText) findViewById(R.id.etOperator);
        etOperPassword = (EditText) findViewById(R.id.etPassword);

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        ViewGroup.LayoutParams param = ll.getLayoutParams();
        // The container is as wide as the display minus the pixel value ExtFunc.dip2px gives for
        // 60, so the dialog keeps a margin whatever the screen width.
        param.width = width - ExtFunc.dip2px(mContext, 60);
        ll.setLayoutParams(param);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSure:
                // Presses that ButtonUtil.isFastDoubleClick reports as too quick are dropped, so a
                // rapid second tap does not start another request thread.
                if (!ButtonUtil.isFastDoubleClick()) {
                    checkGrant();
                }
                break;
            case R.id.tvCancel:
                dismiss();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress bar is hidden for every message code, including codes this switch does
            // not handle.
            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                // Only checkGrant sends 1000, and only when HttpHelper returns a non-null object.
                case 1000:
                    String operatorCode = Constant.OperatorCode;
                    String grantorCode = etOperatorCode.getText().toString();
                    String message = String.format("%s 操作权限授权!授权人:%s", operatorCode, grantorCode);
                    if (listenner != null) {
                        listenner.sure();
                    }
                    dismiss();
                    break;
                // This class never sends 1001. It can only come from HttpHelper, which is given
                // this handler.
                case 1001: {
                    MessageDialog dialog = new MessageDialog(mContext, msg.obj.toString());
                    dialog.show();
                    break;
                }
                // 1002 carries the text of an exception caught in checkGrant.
                case 1002: {
                    MessageDialog dialog = new MessageDialog(mContext, msg.obj.toString());
                    dialog.show();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * The code and password are read and trimmed on the calling thread before the worker starts.
     * The request holds AppName, PKV, TenantCode and SessionKey from CloudUtil, the operator code,
     * the password after UsrEncrypt, the grant value and the discount rate. A null response posts
     * nothing from this method.
     */
    private void checkGrant() {
        ProgressBarUtil.showBar(mContext, "正在检查权限,请稍等");
        try {
            final String operatorCode = etOperatorCode.getText().toString().trim();
            final String password = etOperPassword.getText().toString().trim();
            Thread thread = new Thread() {
                public void run() {
                    try {
                        CloudUtil util = new CloudUtil(mContext);
                        JSONObject param = new JSONObject();
                        param.put("AppName", util.AppName());
                        param.put("PKV", util.PKV());
                        param.put("TenantCode", util.RequestTenantCode());
                        param.put("SessionKey", util.RequestSessionKey());
                        param.put("OperatorCode",operatorCode);
                        param.put("Password",util.UsrEncrypt(password));
                        param.put("PosGrant", mEnumGrant.getValue());
                        param.put("DiscountRate", mDiscountRate);
                        JSONObject obj = HttpHelper.RequestWithReturn(mContext,"client/clientsystem/cashiergrant",param,myMessageHandler);
                        if (obj != null) {
                            Message msg = new Message();
                            msg.what =1000;
                            myMessageHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = 1002;
                        msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
                        myMessageHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            myMessageHandler.sendMessage(msg);
        }
    }

}
