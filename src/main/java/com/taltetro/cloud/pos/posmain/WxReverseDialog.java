/*
 * Collects one scan-to-pay payment for a given amount and reports it to a PayActivity. onCreate
 * picks a channel by payType: 0 uses WxUtil, 1 uses AliUtil2, 2 uses YipayUtil and anything else
 * uses SxPayUtil. Each channel's first onSure callback carries a trade number, which
 * CreateCodeTask turns into a code image. The matching query method then swaps in a second
 * listener for the confirmed payment while the utility polls. The dialog observes DataObservable
 * and puts any Bitmap it publishes into ivCode, and type decides whether a confirmed payment ends
 * the activity or is added as a further payment.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.alipay.AliUtil2;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.SxPayUtil;
import com.taltetro.cloud.pos.weixin.WxUtil;
import com.taltetro.cloud.pos.weixin.YipayUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.enm.PosEnumSellWay;
import com.taltetro.tdhelper.observable.DataObservable;
import com.taltetro.tdhelper.scan.CreateCodeTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WxReverseDialog extends Dialog implements Observer,View.OnClickListener{
    private TextView tvMyCode;// 显示我的二维码

    private ImageView ivCode;// 自己的二维码

    private WxUtil wxUtil;// 微信支付
    private AliUtil2 aliUtil;//支付宝支付
    private YipayUtil yipayUtil;//翼支付
    private SxPayUtil sxPayUtil;//随行付支付
    private Context mContext;

    private double mTotalNeedPay;//支付金额

    private TextView tvMoney;

    private CreateCodeTask mCreateCodeTask;

    private PayActivity activity;

    /**
     * 0, 1 and 2 pick WeChat, Alipay and Yipay; every other value, including the default -1, falls
     * through to sxPay().
     */
    private int payType =-1 ;

    private int type = -1;//0、2 时返回结果并关闭页面，其余情况追加支付
    /**
     * Passed only to SxPayUtil.pay; the other channels ignore it.
     */
    private int wxOrZfb=0; //区分是微信正扫还是支付宝正扫 (0 微信/1 支付宝）

    /**
     * Filled only by the SxPayUtil constructor when type is 1; otherwise it is sent empty to
     * SxPayUtil.pay.
     */
    List<Item> listItem = new ArrayList<>();
    public WxReverseDialog(Context context) {
        super(context);
    }


    /**
     * Used for the SxPayUtil path; sxPay() later replaces the passed sxPayUtil with a new
     * instance.
     */
    public WxReverseDialog(Context context, int themeResId, SxPayUtil sxPayUtil, double totalNeedPay,
                           PayActivity payActivity, int type, int payType, List<Item> listItem, int wxOrAli) {
        super(context, themeResId);
        this.wxOrZfb = wxOrAli;
        this.sxPayUtil=sxPayUtil;
        this.mTotalNeedPay = totalNeedPay;
        this.mContext = context;
        this.activity = payActivity;
        this.type=type;
        this.payType = payType;
        // The items are copied into this dialog's own list, so later adds or removes on the
        // caller's list don't change what is sent.
        if(type == 1){
            this.listItem.clear();
            this.listItem.addAll(listItem);
        }
    }

    /**
     * Used for the WeChat, Alipay and Yipay paths; wxpay() and aliPay() each build a fresh
     * utility, replacing the passed wxUtil or aliUtil.
     */
    public WxReverseDialog(Context context, int themeResId, WxUtil wxUtil,AliUtil2 aliUtil, double money, PayActivity payActivity, int type, int payType) {
        super(context, themeResId);
        this.wxUtil = wxUtil;
        this.aliUtil = aliUtil;
        this.mTotalNeedPay = money;
        this.mContext = context;
        this.activity = payActivity;
        this.type=type;
        this.payType = payType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wxrever);
        initView();
        // The request is sent as soon as the dialog is created, once per creation.
        if (payType ==0 ){
            wxpay();
        }else if(payType ==1 ){
            aliPay();
        }else if(payType ==2 ){
            Yipay();
        }else{
            sxPay();
        }
    }

    private void initView() {
        // Registered here and removed in onStop.
        DataObservable.getInstance().addObserver(this);// 注册
        ivCode = (ImageView) findViewById(R.id.ivCode);
        tvMyCode = (TextView) findViewById(R.id.tvMyCode);
        tvMoney = (TextView) findViewById(R.id.tvMyCode);
        // The amount is shown as Java prints a double, e.g. 10 appears as "10.0" and 12.5 as
        // "12.5".
        tvMoney.setText(mTotalNeedPay + "");
        tvMyCode.setOnClickListener(this);
    }

    void wxpay(){

        wxUtil = new WxUtil(mContext);
        // 申请二维码
        wxUtil.pay("", mTotalNeedPay + "", "", 1);
        // This first listener only receives the trade number for the code image; wxQueryPay() then
        // replaces it, so the next onSure means the payment is confirmed.
        wxUtil.mSureListener = new WxUtil.OnSureListener() {
            @Override
            public void onSure(double payamt, String tradeno) {
                // 生成二维码
                mCreateCodeTask = new CreateCodeTask(mContext, tradeno);
                mCreateCodeTask.createCodeImg();
                wxQueryPay();
            }
        };
    }

    void Yipay(){
        yipayUtil = new YipayUtil(mContext);
        // 申请二维码
        yipayUtil.pay("", mTotalNeedPay + "", "", 1);
        // Same two-stage listener pattern as wxpay(): code image first, then yiQueryPay() installs
        // the result listener.
        yipayUtil.mSureListener = new YipayUtil.OnSureListener() {
            @Override
            public void onSure(double payamt, String tradeno) {
                // 生成二维码
                mCreateCodeTask = new CreateCodeTask(mContext, tradeno);
                mCreateCodeTask.createCodeImg();
                yiQueryPay();
            }
        };
    }
    //随行付支付
    void sxPay(){
        sxPayUtil = new SxPayUtil(mContext);
        // 申请二维码
        sxPayUtil.pay("", mTotalNeedPay + "", listItem, wxOrZfb);
        // Same two-stage pattern; sxQueryPay() replaces this listener before polling.
        sxPayUtil.mSureListener = new SxPayUtil.OnSureListener() {
            @Override
            public void onSure(double payamt, String tradeno) {
                // 生成二维码
                mCreateCodeTask = new CreateCodeTask(mContext, tradeno);
                mCreateCodeTask.createCodeImg();
                sxQueryPay();
            }
        };
    }

    //随行付查询支付状态
    private void sxQueryPay() {
        sxPayUtil.mSureListener = new SxPayUtil.OnSureListener() {
            @Override
            public void onSure(double payamt, String tradeno) {
                Payment paymentZFB = SysParm.queryPaymentByCode("SXP_ALI");
                Payment paymentWX = SysParm.queryPaymentByCode("SXP_WX");

                // For type 0 or 2, one result is recorded and both the dialog and the activity
                // close; any other type hands the amount to the activity as an additional payment
                // and leaves the dialog open.
                if (type == 0 || type ==2 ) {
                    // A trade number starting with "1" is booked as SXP_ALI and any other as
                    // SXP_WX, e.g. "1839..." goes to Alipay and "4200..." to WeChat.
                    if (tradeno.startsWith("1")){
                        // If that payment method is not configured, an alert is shown and nothing
                        // is closed.
                        if (paymentZFB == null) {
                            ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.pospay_Message10273));
                            return;
                        }
                        activity.setResult(String.valueOf(paymentZFB.payId), paymentZFB.Code,
                                "支付宝", "", tradeno, payamt);
                    }else {
                        if (paymentWX == null) {
                            ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.pospay_Message10271));
                            return;
                        }
                        activity.setResult(String.valueOf(paymentWX.payId), paymentWX.Code,
                                "微信", "", tradeno, payamt);
                    }
                    dismiss();
                    activity.finish();
                } else {
                    //追加支付
                    if (tradeno.startsWith("1")){
                        activity.doPayMoneyWithPayWay(paymentZFB, payamt, tradeno, "", 0);
                    }else {
                        activity.doPayMoneyWithPayWay(paymentWX, payamt, tradeno, "", 0);
                    }
                }
            }
        };
        // Polling starts only after the result listener is installed, so a confirmation can't
        // reach the code-image listener.
        sxPayUtil.onSxPayQuery2();
    }

    // 轮询支付结果
    void wxQueryPay() {
        wxUtil.mSureListener = new WxUtil.OnSureListener() {
            @Override
            public void onSure(double payamt, String tradeno) {
                if (type == 0 || type ==2 ) {
                    // 设置返回值 并退出
                    activity.setResult("7", PosEnumPayWay.WxPay.getValue(), "微信", "", tradeno, payamt);
                    dismiss();
                    activity.finish();
                } else {
                    Payment payment = SysParm.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
                    activity.doPayMoneyWithPayWay(payment, payamt, tradeno, "", 0);
                }
            }
        };
        wxUtil.onAliPayQuery(1);
    }

    void yiQueryPay(){
        yipayUtil.mSureListener = new YipayUtil.OnSureListener() {
            @Override
            public void onSure(double payamt, String tradeno) {
                if (type == 0 || type ==2 ) {
                    // 设置返回值 并退出
                    activity.setResult("502", PosEnumPayWay.YiPay.getValue(), "翼支付", "", tradeno, payamt);
                    dismiss();
                    activity.finish();
                } else {
                    Payment payment = SysParm.queryPaymentByCode(PosEnumPayWay.YiPay.getValue());
                    activity.doPayMoneyWithPayWay(payment, payamt, tradeno, "", 0);
                }
            }
        };
        yipayUtil.onYiPayQuery(1);
    }

    void aliPay(){
        // Unlike the other channels, the listener is set before pay(). Any exception, including a
        // ParseException from getCurrentTime, is caught and ignored, leaving the dialog without a
        // code.
        try {
            aliUtil = new AliUtil2(mContext);
            aliUtil.mSureListener = new AliUtil2.OnSureListener() {
                @Override
                public void onSure(double payamt, String tradeno) {
                    // 生成二维码
                    mCreateCodeTask = new CreateCodeTask(mContext, tradeno);
                    mCreateCodeTask.createCodeImg();
                    aliQueryPay();
                }
            };

            // 申请二维码
            aliUtil.pay("", mTotalNeedPay + "",getCurrentTime(), "", PosEnumSellWay.SALE,1);
        }catch (Exception e){

        }
    }

    // 轮询支付结果
    void aliQueryPay() {
        aliUtil.mSureListener = new AliUtil2.OnSureListener() {
            @Override
            public void onSure(double payamt, String tradeno) {
                if (type == 0 || type ==2 ) {
                    // 设置返回值 并退出
                    activity.setResult("4", PosEnumPayWay.AliPay.getValue(), "支付宝", "", tradeno, payamt);
                    dismiss();
                    activity.finish();
                } else {
                    Payment payment = SysParm.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
                    activity.doPayMoneyWithPayWay(payment, payamt, tradeno, "", 0);
                }
            }
        };
        aliUtil.AliPayQuery();
    }

    /**
     * Returns epoch milliseconds rounded down to whole seconds in the default time zone, because
     * the format drops milliseconds. For example, 12:00:05.789 comes back as the value for
     * 12:00:05.000.
     */
    @SuppressLint("SimpleDateFormat")
    private String getCurrentTime() throws ParseException {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        long time = sDateFormat.parse(date).getTime();
        return String.valueOf(time);
    }

    @Override
    protected void onStop() {
        // Only the SxPay utility has its running flag cleared here; the WeChat, Alipay and Yipay
        // queries are not touched by onStop.
        DataObservable.getInstance().deleteObserver(this);// 取消订阅
        if(sxPayUtil != null){
            sxPayUtil.mWaitQueryTradeRunning=false;
        }
        super.onStop();
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast relies on DataObservable being the only Observable this dialog registers with;
        // data that is not a Bitmap is ignored.
        Object object= ((DataObservable) o).getData();
        if(object instanceof Bitmap){
            ivCode.setImageBitmap((Bitmap) object);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored via ButtonUtil; closing here does not call setResult on
        // the activity.
        if(!ButtonUtil.isFastDoubleClick()) {
            dismiss();
        }

    }
}
