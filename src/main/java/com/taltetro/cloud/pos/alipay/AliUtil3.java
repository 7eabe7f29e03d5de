/*
 * Takes a barcode payment for a bill and reports the result on the thread that created the
 * instance. pay() checks the amount, opens a wait dialog and starts a worker thread. That thread
 * sends the request to the platform and turns the reply into a message for myMessageHandler. The
 * handler closes the dialog, then either calls mSureListener or shows an error. For a timeout or
 * an in-process reply it shows a retry prompt that runs onAliPayQuery, which resends requestData,
 * so pay must have run first. Worker threads write mWaitDlg, requestData and the trade fields
 * (trade_no, out_trade_no, total_money), and the handler reads them, without locks.
 */
package com.taltetro.cloud.pos.alipay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getWxUtilInstanse keeps one shared instance. The constructor is public, though, so callers can
 * also make separate instances, and those share no state.
 */
public class AliUtil3 {
    private static AliUtil3 util = null;
    private Context mContext;
    private ApplicationExt mAppcts;
    /**
     * pay sets this to the rounded amount before checking it. It keeps that value even when the
     * amount is then rejected.
     */
    public double mNeedPay = 0.0;
    /**
     * Must be assigned before a success message is handled, because the handler calls it directly.
     */
    public OnSureListener mSureListener = null;
    private String mBillNo;
    private String mSourceBillNo ;
    private boolean mWaitQueryTradeStatus = false;
    /**
     * Loop flag for AliPayQuery. It is set true when polling starts and false once a success or
     * closed status is seen.
     */
    private boolean mWaitQueryTradeRunning = true;

    public AliUtil3(Context context) {
        this.mContext = context;
    }

    /**
     * Each call replaces the kept Context with the one passed in. The null check is not synchronized.
     */
    public static AliUtil3 getWxUtilInstanse(Context context) {
        if (util == null) {
            util = new AliUtil3(context);
        }
        util.mContext = context;
        return util;
    }

    /**
     * Non-null while a payment or query is waiting for a result. pay does nothing while it is set,
     * and each handler case that ends a flow dismisses it and clears it.
     */
    private AliPayWaitDialog mWaitDlg = null;
    private AliPayInfo mPayInfo = null;
    /**
     * Filled from the reply by worker threads. The success case joins this value and out_trade_no
     * into the string passed to the listener.
     */
    private String trade_no = "";
    private String out_trade_no = "";
    /**
     * Set from the entered amount when pay starts. It is replaced by the server's total_amount
     * when a payment or query succeeds.
     */
    private double total_money = 0.0;
    /**
     * Kept from the last pay call, so both query paths resend the same out_trade_no and amounts.
     * If it is null, building a query throws, and the error is shown as code 1001.
     */
    private AliPayData requestData = null;
    private String qrCode = "";
    /**
     * Public message code. The handler treats it as a timeout and shows the retry prompt.
     */
    public static final int MSG_HTTPREQUEST_HOLE = 1022;

    /**
     * The synchronized block covers only the setup on the calling thread. The network call runs on
     * a new thread after this method returns.
     */
    public synchronized void pay(String cardNo, String strAmount, String mBillNo, final String notify_url) {
        total_money = ExtFunc.parseDouble(strAmount);
        if (mWaitDlg == null) {//防止重复弹出支付中的对话框
            try {
                double amount = 0d;
                // An empty string gives 0, which the positive-amount check below rejects.
                if (strAmount.length() == 0) {
                    amount = 0d;
                } else
                    amount = ExtFunc.parseDouble(strAmount);
                double payAmount = ExtFunc.round(amount, 2);
                mNeedPay = payAmount;

                // A zero or negative amount is rejected with a toast before any dialog opens.
                // Because mWaitDlg stays null, the next call can try again.
                if (payAmount <= 0d) {
                    String err = mContext.getString(R.string.pospay_Message1011);//0.00或者负数的支付金额，非法
                    Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
                    return;
                } else if (mNeedPay < payAmount) {
                    String err = mContext.getString(R.string.pospay_Message1012);
                    Toast.makeText(mContext, String.format(err, mNeedPay), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog is assigned before the thread starts, so a second pay call while
                // waiting stops at the null check. The cancel listener is empty, so cancelling the
                // dialog does not stop the request.
                mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
                mWaitDlg.mCancelListener = new AliPayWaitDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                };
                mWaitDlg.show();
                mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));

                //发送请求，启动支付，得到交易号
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            //准备请求数据
                            CloudUtil util = new CloudUtil(mContext);
                            mAppcts = new ApplicationExt();
                            String TenantName = SysParm.getSystem("TenantName", "");
                            String BranchName = SysParm.getSystem("BranchName", "");

                            // mBillNo here is the method parameter, not the field, so the caller's
                            // bill number becomes the out_trade_no.
                            String flow_no = mBillNo;
                            out_trade_no = flow_no;
                            requestData = new AliPayData();
                            requestData.auth_code = cardNo;
                            requestData.body = "天店POS条码支付" + "-" + TenantName + "-" + BranchName;
                            requestData.operator_id = Constant.OperatorCode;
                            requestData.out_trade_no = flow_no;
                            requestData.subject = "天店POS条码支付" + "-" + TenantName + "-" + BranchName;
                            requestData.timeout_express = "5m";
                            // The amount is made a string by concatenating the double, so 12.5
                            // becomes "12.5" and 10 becomes "10.0". The whole amount is marked
                            // discountable, and the non-discountable part is always "0".
                            requestData.discountable_amount = payAmount + "";
                            requestData.undiscountable_amount = "0";
                            requestData.total_amount = payAmount + "";
                            requestData.notify_url = notify_url;

                            // Wraps the data in the pay envelope, with AlipayScience set to "0".
                            JSONObject parm = transAliPayRequest(util, mContext, requestData);

                            // A null result posts nothing from this method. The dialog then closes
                            // only if a message reaches the handler by another route.
                            JSONObject data = HttpHelper.RequestToPlatform(mContext, "platform/api/clientalipay/alipaycommit", parm, myMessageHandler, true);
                            if (data != null) {
                                // A missing pay result shows the server's Message. Code "0" with
                                // response Code "10000" means paid. Otherwise the response Code
                                // decides between "still paying" (10003) and failed.
                                JSONObject alipayResult = data.optJSONObject("AlipayF2FPayResult");
                                if (alipayResult == null) {
                                    Message msg = new Message();
                                    msg.what = 1001;
                                    msg.obj =data.getString("Message");
                                    myMessageHandler.sendMessage(msg);
                                } else if (data.getString("Code").equalsIgnoreCase("0") && alipayResult
                                        .getJSONObject("response").optString("Code").equals("10000")) {
                                    alipayResult = data.getJSONObject("AlipayF2FPayResult");
                                    JSONObject response = alipayResult.getJSONObject("response");
                                    int code = data.getInt("Code");
                                    if (code == 0) {
                                        // Body holds a JSON document as a string. It is parsed
                                        // again to read the provider's pay response, and the
                                        // server's trade number and total replace the local
                                        // values.
                                        String bodt = response.getString("Body");
                                        JSONObject body = new JSONObject(bodt);
                                        JSONObject trade=body.getJSONObject("alipay_trade_pay_response");
                                        trade_no = trade.getString("trade_no");
                                        out_trade_no = trade.getString("out_trade_no");
                                        total_money = ExtFunc.parseDouble(trade.getString("total_amount"));
                                        Message msg = myMessageHandler.obtainMessage();
                                        msg.what = MessageAliPaySuccess;
                                        myMessageHandler.sendMessage(msg);
                                    } else if (code == 1) {
                                        String reason = data.getString("Message").trim();
                                        Message msg = myMessageHandler.obtainMessage();
                                        msg.what = 1001;
                                        msg.obj = reason;
                                        myMessageHandler.sendMessage(msg);
                                    }
                                } else {
                                    // A missing response object or Code field throws a
                                    // JSONException here. The catch below reports it as code 1001.
                                    JSONObject response = alipayResult.getJSONObject("response");
                                    String code = response.getString("Code");
                                    if (code.equals("10003")) {//支付宝返回等待付款，提示可重试查询
                                        String reason = data.getString("Message").trim();
                                        Message msg = myMessageHandler.obtainMessage();
                                        // The handler offers a retry that runs onAliPayQuery.
                                        msg.what = MessageAliPayINPROCESS;
                                        msg.obj = reason;
                                        myMessageHandler.sendMessage(msg);
                                    } else {//支付失败，提示错误信息
                                        String reason = data.getString("Message").trim();
                                        Message msg = myMessageHandler.obtainMessage();
                                        msg.what = MessageAliPayClosed;
                                        msg.obj = reason;
                                        myMessageHandler.sendMessage(msg);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any failure in the worker, including JSON parsing, is sent as code
                            // 1001 with the exception text. The handler then closes the dialog and
                            // shows that text.
                            ex.printStackTrace();
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = 1001;
                            msg.obj = ex.toString();
                            myMessageHandler.sendMessage(msg);
                        }
                    }
                };
                thread.start();
            } catch (Exception ex) {
                // Covers only the setup on the calling thread, such as creating the dialog.
                // Exceptions thrown inside the worker thread never reach this block.
                ex.printStackTrace();
                final MessageDialog dialog = new MessageDialog(mContext, ex.getMessage());
                dialog.show();
            }
        }
    }

    /**
     * Reads QrCode by turning the response back into text and parsing it again, then posts
     * success. Any exception is swallowed, so a malformed reply posts nothing.
     */
    private void getData(JSONObject alipayResult) {
        try {
            qrCode = new JSONObject(alipayResult.getString("response")).getString("QrCode");
            JSONObject response = alipayResult.getJSONObject("response");
            Message msg = myMessageHandler.obtainMessage();
            msg.what = MessageAliPaySuccess;
            myMessageHandler.sendMessage(msg);
        } catch (Exception ex) {
        }
    }

    /**
     * Appends a two-digit sequence to the bill number and saves the result as the new last value.
     * For bill "B100": a stored "B10007" gives "B10008", a stored "B10099" wraps to "B10001", and
     * a stored value for another bill gives "B10001". A suffix that is not numeric makes parseInt
     * throw.
     */
    private String createAliPayTradeNo(String billNo) throws Exception {  //交易号：流水单号+两位序号
        String tradeNo = billNo;
        String lastNo = SysParm.getSystem("AliPayTradeNo", "");//获取本地存放的，上次使用的支付宝支付交易流水序号
        if (!lastNo.startsWith(billNo)) {
            tradeNo += "01";
        } else {
            String numb = lastNo.substring(billNo.length());
            int flow = Integer.parseInt(numb);
            if (flow < 99)
                flow++;
            else
                flow = 1;
            // Adding a leading zero and keeping the last two characters pads the number: 8 becomes
            // "08", and 12 becomes "012", which keeps "12".
            numb = "0" + String.valueOf(flow);
            tradeNo += numb.substring(numb.length() - 2);
        }
        SysParm.setSystem("AliPayTradeNo", tradeNo);
        return tradeNo;
    }

    /*-----------------------------------以上为支付宝业务相关------------以下为支付宝的业务支撑------------------------------------*/

    /*条码支付，公共信息的获取*/
    public JSONObject transAliPayRequest(CloudUtil libUtil, Context context, AliPayData request) throws JSONException           //支付请求
    {
        // Session fields come from CloudUtil. AlipayScience "0" marks this as a pay request, and
        // the trade fields go under AlipayTradePayContentBuilder. Only this variant sends
        // notify_url.
        JSONObject parm = new JSONObject();
        parm.put("AppName", libUtil.AppName());
        parm.put("PKV", libUtil.PKV());
        parm.put("TenantCode", libUtil.RequestTenantCode());
        parm.put("SessionKey", libUtil.RequestSessionKey());
        parm.put("AlipayScience", "0");

        JSONObject item = new JSONObject();
        item.put("auth_code", request.auth_code);
        item.put("body", request.body);
        item.put("discountable_amount", request.discountable_amount);
        item.put("operator_id", request.operator_id);
        item.put("out_trade_no", request.out_trade_no);
        item.put("scene", "bar_code");
        item.put("subject", request.subject);
        item.put("timeout_express", request.timeout_express);
        item.put("total_amount", request.total_amount);
        item.put("undiscountable_amount", request.undiscountable_amount);
        item.put("store_id", "");//支付宝方
        // With org.json, put with a null value removes the key, so goods_detail is not sent.
        item.put("goods_detail", null);//支付宝方
        item.put("notify_url", request.notify_url);//通知回调
        parm.put("AlipayTradePayContentBuilder", item);

        return parm;
    }

    /**
     * Same layout as the pay request, but with AlipayScience "2", the precreate builder key, and
     * no notify_url.
     */
    public JSONObject transAliPayFRequest(CloudUtil libUtil, Context context, AliPayData request) throws JSONException           //预创建请求
    {
        JSONObject parm = new JSONObject();
        parm.put("AppName", libUtil.AppName());
        parm.put("PKV", libUtil.PKV());
        parm.put("TenantCode", libUtil.RequestTenantCode());
        parm.put("SessionKey", libUtil.RequestSessionKey());
        parm.put("AlipayScience", "2");

        JSONObject item = new JSONObject();
        item.put("auth_code", request.auth_code);
        item.put("body", request.body);
        item.put("discountable_amount", request.discountable_amount);
        item.put("operator_id", request.operator_id);
        item.put("out_trade_no", request.out_trade_no);
        item.put("scene", "bar_code");
        item.put("subject", request.subject);
        item.put("timeout_express", request.timeout_express);
        item.put("total_amount", request.total_amount);
        item.put("undiscountable_amount", request.undiscountable_amount);
        item.put("store_id", "");//支付宝方
        item.put("goods_detail", null);//支付宝方
        parm.put("AlipayTradePrecreateContentBuilder", item);

        return parm;
    }

    /**
     * Static, so the query paths can call it. It resends every field of the original pay request,
     * with AlipayScience "3" and the query builder key.
     */
    public static JSONObject transAliQuaryRequest(CloudUtil libUtil, Context context, AliPayData request) throws JSONException           //查询请求
    {
        JSONObject parm = new JSONObject();
        parm.put("AppName", libUtil.AppName());
        parm.put("PKV", libUtil.PKV());
        parm.put("TenantCode", libUtil.RequestTenantCode());
        parm.put("SessionKey", libUtil.RequestSessionKey());
        parm.put("AlipayScience", "3");

        JSONObject item = new JSONObject();
        item.put("auth_code", request.auth_code);
        item.put("body", request.body);
        item.put("discountable_amount", request.discountable_amount);
        item.put("operator_id", request.operator_id);
        item.put("out_trade_no", request.out_trade_no);
        item.put("scene", "bar_code");
        item.put("subject", request.subject);
        item.put("timeout_express", request.timeout_express);
        item.put("total_amount", request.total_amount);
        item.put("undiscountable_amount", request.undiscountable_amount);
        item.put("store_id", "");//支付宝方
        item.put("goods_detail", null);//支付宝方
        parm.put("AlipayTradeQueryContentBuilder", item);

        return parm;
    }

    /**
     * Message codes for the handler. They must stay distinct from 1001, 1002 and
     * MSG_HTTPREQUEST_HOLE so the switch can tell the outcomes apart.
     */
    private static final int MessageAliPaySuccess = 1392778992;
    private static final int MessageAliPayClosed = 1392778996;
    private static final int MessageAliPayINPROCESS = 1392778995;
    private static final int MessageAliPayCanceled = 1392778998;

    //在主线程处理支付结果
    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MessageAliPaySuccess: //支付成功，回调结果并关闭等待框
                    mWaitQueryTradeStatus = false;
                    Log.i("MessageAliPaySuccess", "will dismiss");
                    try {
                        // Sleeping here blocks the handler's thread for 20 ms before the listener
                        // runs.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The listener runs before the wait dialog is dismissed. It receives the total
                    // and "out_trade_no-trade_no"; for example, out "B100" and trade "T9" give
                    // "B100-T9".
                    mSureListener.onSure(total_money, out_trade_no + "-" + trade_no);
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    break;
                case MessageAliPayClosed:
                    mWaitQueryTradeStatus = false;
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    // Shows the server's failure text in a plain dialog, with no retry.
                    String reason = msg.obj.toString();
                    final MessageDialog dialog = new MessageDialog(mContext, reason);
                    dialog.show();
                    break;
                case MessageAliPayCanceled://交易已关闭
                    mWaitQueryTradeStatus = false;
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    // Shows a fixed localized text rather than anything from the message.
                    String errormessage = mContext.getString(R.string.pospay_alipay_tradeclosed);
                    final MessageDialog dialog1 = new MessageDialog(mContext, errormessage);
                    dialog1.show();
                    break;
                case MSG_HTTPREQUEST_HOLE://请求超时，提示重试
                    errormessage = "操作超时。如果已经支付请按重试。";
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    // The payment may have gone through, so the retry prompt lets the operator
                    // query the trade instead of paying again.
                    show(errormessage);
                    break;
                case MessageAliPayINPROCESS://执行支付宝支付，但状态返回-“支付中”
                    errormessage = msg.obj.toString();
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    show(errormessage);
                    break;
                // Both codes show msg.obj in a plain dialog with no retry. This is the path for
                // server messages, closed trades and exceptions.
                case 1001:
                case 1002:
                    errormessage = msg.obj.toString();
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    final MessageDialog messageDialog = new MessageDialog(mContext, errormessage);
                    messageDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

//----------------------------------------支付结束-------------------------查询开始--------------------------------------------------------------------------

    private void show(final String str) {
        // Retry prompt. The listener is assigned after show() and is only used when a button is
        // pressed. Retry runs onAliPayQuery; cancel closes the prompt and leaves the trade
        // unresolved.
        MessageDialog dialog = new MessageDialog(mContext, str,"重试","取消",0);
        dialog.show();
        dialog.listenner=new MessageDialog.DialogLiatenner() {
            @Override
            public void sure() {
                onAliPayQuery();
            }

            @Override
            public void cancel() {

            }
        };

    }

    /**
     * Polls with the saved requestData until the trade ends. Success or TRADE_CLOSED posts a
     * message and stops the loop. WAIT_BUYER_PAY or any other status sleeps 500 ms and asks again.
     * A null reply or an exception ends the loop. This path never opens or checks mWaitDlg.
     */
    public void AliPayQuery() {
        mWaitQueryTradeRunning = true;
        Thread thread = new Thread() {
            public void run() {
                do {
                    try {
                        //准备请求数据
                        CloudUtil util = new CloudUtil(mContext);
                        JSONObject parm = AliUtil3.transAliQuaryRequest(util, mContext, requestData);

                        JSONObject data = HttpHelper.RequestToPlatform(mContext, "platform/api/clientalipay/alipaycommit", parm, myMessageHandler, true);
                        if (data != null) {
                            JSONObject alipayResult = data.getJSONObject("AlipayF2FQueryResult");
                            JSONObject response = alipayResult.getJSONObject("response");
                            String status = response.getString("TradeStatus");
                            if (status.equalsIgnoreCase("TRADE_SUCCESS")) {//支付成功，返回支付宝交易流水号
                                String bodt = response.getString("Body");
                                JSONObject body = new JSONObject(bodt);
                                JSONObject trade=body.getJSONObject("alipay_trade_query_response");
                                trade_no = trade.getString("trade_no");
                                out_trade_no = trade.getString("out_trade_no");
                                total_money = ExtFunc.parseDouble(trade.getString("total_amount"));
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = MessageAliPaySuccess;
                                myMessageHandler.sendMessage(msg);
                                // Clearing the flag both breaks out below and stops the do-while
                                // condition.
                                mWaitQueryTradeRunning = false;
                            } else if (status.equalsIgnoreCase("TRADE_CLOSED")) {//支付宝返回支付失败，直接返回错误信息，提示重新支付
                                String reason = data.getString("Message").trim();
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = 1001;
                                msg.obj = reason;
                                myMessageHandler.sendMessage(msg);
                                mWaitQueryTradeRunning = false;
                            } else if (status.equalsIgnoreCase("WAIT_BUYER_PAY")) {//继续循环调用查询接口
                            }
                            // Any status other than success or closed keeps the flag set, so the
                            // loop sleeps and repeats.
                            if (!mWaitQueryTradeRunning) {//交易终止
                                break;
                            } else
                                Thread.sleep(500);
                        } else
                            break;
                    } catch (Exception ex) {
                        // The first exception ends polling after reporting it as code 1001, so
                        // there is no retry within the loop.
                        ex.printStackTrace();
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = ex.toString();
                        myMessageHandler.sendMessage(msg);
                        break;
                    }
                } while (mWaitQueryTradeRunning);
            }
        };
        thread.start();
    }

    /**
     * Runs one query under a fresh wait dialog, replacing mWaitDlg without checking it.
     * WAIT_BUYER_PAY posts the in-process code again, so the operator can keep retrying. Any other
     * status is posted as an error with the status text, closing the dialog.
     */
    private void onAliPayQuery(){
        mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
        mWaitDlg.show();
        mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));
        Thread thread = new Thread() {
            public void run() {
                try {
                    //准备请求数据
                    CloudUtil util = new CloudUtil(mContext);
                    JSONObject parm = AliUtil3.transAliQuaryRequest(util, mContext, requestData);

                    // Unlike the other two requests, this call passes no trailing boolean.
                    JSONObject data = HttpHelper.RequestToPlatform(mContext, "platform/api/clientalipay/alipaycommit", parm, myMessageHandler);
                    if (data != null) {
                        JSONObject alipayResult = data.getJSONObject("AlipayF2FQueryResult");
                        JSONObject response = alipayResult.getJSONObject("response");
                        String status = response.getString("TradeStatus");
                        if (status.equalsIgnoreCase("TRADE_SUCCESS")) {//支付成功，返回支付宝交易流水号
                            String bodt = response.getString("Body");
                            JSONObject body = new JSONObject(bodt);
                            JSONObject trade=body.getJSONObject("alipay_trade_query_response");
                            trade_no = trade.getString("trade_no");
                            out_trade_no = trade.getString("out_trade_no");
                            total_money = ExtFunc.parseDouble(trade.getString("total_amount"));
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = MessageAliPaySuccess;
                            myMessageHandler.sendMessage(msg);
                        } else {
                            if (status.equalsIgnoreCase("TRADE_CLOSED")) {//支付宝返回支付失败，直接返回错误信息，提示重新支付
                                String reason = data.getString("Message").trim();
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = 1001;
                                msg.obj = reason;
                                myMessageHandler.sendMessage(msg);
                            } else if (status.equalsIgnoreCase("WAIT_BUYER_PAY")) {
                                // Fixed prompt for the operator, shown through the retry dialog.
                                String reason = "等待顾客输入密码确认付款，请提示顾客输入密码";
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = MessageAliPayINPROCESS;
                                msg.obj = reason;
                                myMessageHandler.sendMessage(msg);
                            } else {
                                // An unknown status is shown as its raw text in a plain error
                                // dialog.
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = 1001;
                                msg.obj = status;
                                myMessageHandler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = 1001;
                    msg.obj = ex.toString();
                    myMessageHandler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * Called on the handler's thread after a success. cost is the server's total, and trade_no is
     * the joined "out_trade_no-trade_no" string.
     */
    public interface OnSureListener {
        void onSure(final double cost, final String trade_no);
    }
}
