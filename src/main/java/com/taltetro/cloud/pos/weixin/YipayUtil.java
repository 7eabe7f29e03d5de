/*
 * Sends barcode payment, refund and reversal requests to a remote payment gateway for a
 * point-of-sale screen, and reports outcomes through a listener and dialogs. pay and refund build
 * a parameter map signed with an MD5 digest, show a wait dialog, and send the request from a
 * background thread. onYiPayForSale parses each JSON reply and posts message codes to handlers
 * bound to the thread that built the instance, where dialogs and the listener run. A
 * still-processing status starts onYiPayQuery, a polling thread that shares postParam,
 * postCheckParam and the volatile flags with the cancel thread from onYiPayCancel. mWaitDlg
 * doubles as a busy marker: pay and refund return at once while it is non-null, and the handler
 * cases that end an attempt clear it.
 */
package com.taltetro.cloud.pos.weixin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.alipay.AliPayWaitDialog;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.TimeUtil;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class YipayUtil {
    /**
     * Message.what codes for myMessageHandler; they only need to differ from each other and from
     * the literal codes 1001 and 1002 handled beside them.
     */
    private static final int MessageYiPaySuccess = 1392778991;
    /**
     * True while a status-query loop should keep polling; success, cancel, close, show() and
     * setQueryThreadClose(false) clear it, and the loop rechecks it after each request.
     */
    public volatile boolean mWaitQueryTradeStatus = false;
    /**
     * False only while a query thread is inside its loop; it starts true so a cancel with no query
     * running goes ahead at once.
     */
    private volatile boolean mWaitQueryTradeRunning = true;
    private static final int MessageAliPayINPROCESS = 1392778995;
    private static final int MessageAliPayCanceled = 1392778998;
    private static final int MessageAliPayClosed = 1392778996;
    private static final int RefundFail = 3001;
    /**
     * For a sale, the bill number with its seconds suffix; for a refund, the original order
     * number. It is what the listener receives on success.
     */
    private String tradeNo;//订单流水号
    /**
     * Request map of the latest pay or refund; the query thread copies from it and the reverse
     * request resends it unchanged.
     */
    HashMap postParam;
    /**
     * Status-query map, built lazily by the query thread from postParam.
     */
    HashMap postCheckParam;
    public OnSureListener mSureListener = null;
    /**
     * Amount rounded to three decimals by pay or refund; reported back through the listener.
     */
    double payAmount;
    private PaymodeParam payment;
    private static YipayUtil util = null;
    private Context mContext;

    /**
     * Writes the polling flag directly: false makes a running query loop exit after its current
     * request.
     */
    public void setQueryThreadClose(boolean queryThreadClose) {
        mWaitQueryTradeStatus = queryThreadClose;
    }

    /**
     * Each call hands its Context to the shared instance, which uses it for later dialogs and
     * messages.
     */
    public static YipayUtil getWxUtilInstanse(Context mContext) {
        if (util == null) {
            util = new YipayUtil(mContext);
        }
        util.mContext = mContext;
        return util;
    }

    //回调是否支付成功的监听
    public interface OnSureListener {
        void onSure(double shouldPay, String tradeNo);
    }

    private Boolean isRecall;

    public YipayUtil(Context context) {
        this.mContext = context;
    }

    private AliPayWaitDialog mWaitDlg = null;
    /**
     * 0 for a barcode sale and for refunds, 1 for a scan sale; it chooses the endpoint and whether
     * the success path hands the listener code_url or tradeNo.
     */
    private int type = 0;

    /**
     * Validates the amount, opens the cancellable wait dialog, builds and signs the order map,
     * then posts it on a worker thread whose reply goes to onYiPayForSale with type 0.
     */
    public synchronized void pay(String cardNo, String strAmount, String mBillNo, int type) {
        this.type = type;
        String merchantId = SysParm.getSystem("AUTHPAY_EF_MerchantId","");
        String nowDate = TimeUtil.getTimeyyyyMMddhhmmss();
        // A request already waiting blocks any new pay or refund until a handler clears mWaitDlg.
        if (mWaitDlg != null)
            return;
        // An empty string counts as zero and is rejected just below with a toast; no dialog is
        // opened in that case.
        double amount = strAmount.length() == 0 ? 0 : ExtFunc.parseDouble(strAmount);
        payAmount = ExtFunc.round(amount, 3);
        if (payAmount <= 0) {
            String err = mContext.getString(R.string.pospay_Message1011);
            Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
            return;
        }
        mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
        mWaitDlg.mCancelListener = new AliPayWaitDialog.OnCancelListener() {

            @Override
            public void onCancel() {
                onYiPayCancel();
            }
        };

        mWaitDlg.show();
        mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));
        try {
            postParam = new HashMap();
            // the status query must be built for this order, not a previous one
            postCheckParam = null;
            try {
                // %05d pads only values under five digits, so the whole epoch-second count is
                // appended; two attempts for one bill get different order numbers when made in
                // different seconds.
                long i = System.currentTimeMillis() / 1000;
                String s = String.format("%05d", i);
                mBillNo += s;
                tradeNo = mBillNo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            SysParm.getSystem("TenantCode", "");
            String TenantName = SysParm.getSystem("TenantName", "");
            String BranchName = SysParm.getSystem("BranchName", "");
            String BranchCode = SysParm.getSystem("BranchCode", "");
            try {
                // orderNo and orderReqNo both carry the suffixed bill number, and the status query
                // later reuses both.
                postParam.put("merchantId", merchantId);
                postParam.put("subMerchantId", "");
                postParam.put("barcode", cardNo);
                postParam.put("orderNo", mBillNo);
                postParam.put("orderReqNo", mBillNo);
                postParam.put("channel", "05");
                postParam.put("busiType", "0001");
                postParam.put("orderDate", nowDate);
                // The amount goes out as whole cents; the thousandths digit is dropped, so
                // 12.345 gives 1234.
                postParam.put("orderAmt", "" + (int) (Math.round(payAmount * 1000) / 10));
                postParam.put("productAmt", "" + (int) (Math.round(payAmount * 1000) / 10));
                postParam.put("attachAmt", "0");
                postParam.put("goodsName", "扫描支付-" + TenantName + "-" + BranchName);
                postParam.put("storeId", BranchCode);
                postParam.put("backUrl", "");
                postParam.put("ledgerDetail", "");
                // The digest is computed last because GetMacParameters reads the other fields back
                // out of this map.
                postParam.put("mac", ExtFunc.md5(GetMacParameters(postParam)));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The network call must stay off the calling thread; results come back only as
            // messages posted to the handlers.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            String webapi = "";
                            Log.e("PayActivity","payType = "+type);
                            if (type == 0) {//刷卡支付
                                webapi = "https://webpaywg.bestpay.com.cn/barcode/placeOrder";
                            }else if (type == 1){//扫描支付
                            }

                            // A null response is only logged here; nothing in this method
                            // dismisses the wait dialog for it.
                            String response = HttpHelper.YiPayRequest(webapi, postParam, myMessageHandler);
                            if (response != null) {
                                Log.e("PayActivity","response = "+response);
                                onYiPayForSale(response,0);
                            }else{
                                Log.e("PayActivity","response = null");
                            }
                        }
                    }
            ).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The wait dialog opened above stays up after this alert, so mWaitDlg still blocks new
            // requests.
            ShowAlertDialog(mContext, ex.getMessage());
        }
    }

    /**
     * Joins upper-case field names and map values with & in a fixed order and appends the secret
     * key last, e.g.
     * MERCHANTID=M1&ORDERNO=O1&ORDERREQNO=O1&ORDERDATE=D&BARCODE=B&ORDERAMT=1234&KEY=k. Reordering
     * or dropping a field changes the digest; a missing map entry is appended as the text null.
     */
    public String GetMacParameters(HashMap post_obj) {
        String SecretKey = SysParm.getSystem("AUTHPAY_EF_MerchantSecretKey", "");
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("MERCHANTID=").append(post_obj.get("merchantId"));
            sb.append("&ORDERNO=").append(post_obj.get("orderNo"));
            sb.append("&ORDERREQNO=").append(post_obj.get("orderReqNo"));
            sb.append("&ORDERDATE=").append(post_obj.get("orderDate"));
            sb.append("&BARCODE=").append(post_obj.get("barcode"));
            sb.append("&ORDERAMT=").append(post_obj.get("orderAmt"));
            sb.append("&KEY=").append(SecretKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Same scheme as GetMacParameters but without barcode and amount; it is used to sign the
     * status query and only reads the four order fields.
     */
    public String GetCheckMacParameters(HashMap post_obj) {
        String SecretKey = SysParm.getSystem("AUTHPAY_EF_MerchantSecretKey", "");
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("MERCHANTID=").append(post_obj.get("merchantId"));
            sb.append("&ORDERNO=").append(post_obj.get("orderNo"));
            sb.append("&ORDERREQNO=").append(post_obj.get("orderReqNo"));
            sb.append("&ORDERDATE=").append(post_obj.get("orderDate"));
            sb.append("&KEY=").append(SecretKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Refund signing string in fixed order; merchantPwd and ledgerDetail are part of it, so they
     * must be put into the map before the digest is taken.
     */
    public String GetRefundMacParameters(HashMap post_obj) {
        String SecretKey = SysParm.getSystem("AUTHPAY_EF_MerchantSecretKey", "");
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("MERCHANTID=").append(post_obj.get("merchantId"));
            sb.append("&MERCHANTPWD=").append(post_obj.get("merchantPwd"));
            sb.append("&OLDORDERNO=").append(post_obj.get("oldOrderNo"));
            sb.append("&OLDORDERREQNO=").append(post_obj.get("oldOrderReqNo"));
            sb.append("&REFUNDREQNO=").append(post_obj.get("refundReqNo"));
            sb.append("&REFUNDREQDATE=").append(post_obj.get("refundReqDate"));
            sb.append("&TRANSAMT=").append(post_obj.get("transAmt"));
            sb.append("&LEDGERDETAIL=").append(post_obj.get("ledgerDetail"));
            sb.append("&KEY=").append(SecretKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Mirrors pay but signs with the refund string, posts to the refund endpoint, and hands the
     * reply to onYiPayForSale with type 2.
     */
    public synchronized void refund(String refundNO, String strAmount, String mBillNo) {
        String merchantId = SysParm.getSystem("AUTHPAY_EF_MerchantId","");
        String TradeKey = SysParm.getSystem("AUTHPAY_EF_MerchantTradeKey","");
        String nowDate = TimeUtil.getTimeyyyyMMddhhmmss();
        if (mWaitDlg != null)
            return;
        // Resetting type keeps the success handler passing tradeNo rather than code_url to the
        // listener.
        this.type = 0;
        double amount = strAmount.length() == 0 ? 0 : ExtFunc.parseDouble(strAmount);
        payAmount = ExtFunc.round(amount, 3);
        if (payAmount <= 0) {
            String err = mContext.getString(R.string.pospay_Message1011);
            Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
            return;
        }
        mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
        mWaitDlg.mCancelListener = new AliPayWaitDialog.OnCancelListener() {

            @Override
            public void onCancel() {
                onYiPayCancel();
            }
        };

        mWaitDlg.show();
        mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));
        try {
            postParam = new HashMap();
            try {
                long i = System.currentTimeMillis() / 1000;
                String s = String.format("%05d", i);
                // The seconds suffix goes only onto refundReqNo; tradeNo is the original order
                // number, so the listener receives refundNO.
                mBillNo += s;
                tradeNo = refundNO;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                postParam.put("merchantId", merchantId);
                postParam.put("subMerchantId", "");
                // The trade key is sent as merchantPwd and is also part of the refund digest.
                postParam.put("merchantPwd", TradeKey);
                postParam.put("oldOrderNo", refundNO);
                postParam.put("oldOrderReqNo", refundNO);
                postParam.put("channel", "05");
                postParam.put("refundReqNo", mBillNo);
                postParam.put("refundReqDate", nowDate);
                postParam.put("transAmt", "" + (int) (Math.round(payAmount * 1000) / 10));
                postParam.put("bgUrl", "");
                postParam.put("ledgerDetail", "");
                postParam.put("mac", ExtFunc.md5(GetRefundMacParameters(postParam)));
            } catch (Exception e) {
                e.printStackTrace();
                ProgressBarUtil.dismissBar(mContext);
                return;
            }
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            String webapi = "https://webpaywg.bestpay.com.cn/refund/commonRefund";
                            String response = HttpHelper.YiPayRequest(webapi, postParam, myMessageHandler);
                            if (response != null) {
                                onYiPayForSale(response,2);
                            }
                        }
                    }
            ).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertDialog(mContext, ex.getMessage());
        }
    }

    /**
     * Built in a field initializer with the no-argument constructor, so it runs on the Looper of
     * the thread that created the instance; worker threads post here so dialogs and the listener
     * run there.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String errMessage;
            MessageDialog dialog;
            switch (msg.what) {
                case MessageYiPaySuccess:
                    mWaitQueryTradeStatus = false;
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ProgressBarUtil.dismissBar();
                    if (mSureListener != null) {
                        // queryType is the argument of the last onYiPayQuery call; the sale path
                        // always passes 0, so it reaches the type check below.
                        if (queryType == 1) {
                            Log.e("PayActivity", "queryType==1");
                            mSureListener.onSure(payAmount, tradeNo);
                        } else {
                            Log.e("PayActivity", "type=" + type);
                            if (type == 1)//扫描支付，返回code_url
                                mSureListener.onSure(payAmount, code_url);
                            else
                                mSureListener.onSure(payAmount, tradeNo);
                        }
                    }
                    break;
                // Besides refund failures, this code also arrives when any reply fails to parse in
                // onYiPayForSale, giving a plain alert with no retry.
                case RefundFail:
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ProgressBarUtil.dismissBar();
                    if(msg.obj!=null)
                        ShowAlertDialog(mContext, msg.obj.toString());
                    else
                        ShowAlertDialog(mContext, "退款失败");
                    break;

                // Starts a one-shot status query and lets the wait dialog be cancelled; it is also
                // posted when the user declines to stop after a failed reversal.
                case MessageAliPayINPROCESS:
                    onYiPayQuery(0);
                    if (mWaitDlg != null)
                        mWaitDlg.setAlowCancel();
                    ProgressBarUtil.dismissBar();
                    break;
                // msg.obj must be non-null here. Retry shows a progress bar and starts a fresh
                // one-shot query; Cancel leaves the attempt closed, since mWaitDlg is already
                // cleared.
                case 1001:
                case 1002:
                    errMessage = msg.obj.toString();
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ProgressBarUtil.dismissBar();
                    dialog = new MessageDialog(mContext,
                            errMessage,
                            "重试",
                            "取消",
                            0);
                    dialog.listenner = new MessageDialog.DialogLiatenner() {

                        @Override
                        public void sure() {
                            ProgressBarUtil.showBar(mContext, "正在支付...");
                            onYiPayQuery(0);
                        }

                        @Override
                        public void cancel() {

                        }
                    };
                    dialog.show();
                    break;

                // Both a successful reversal and a closed trade end polling, close the dialogs and
                // show the same closed-trade message.
                case MessageAliPayCanceled:
                case MessageAliPayClosed:
                    mWaitQueryTradeStatus = false;
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ProgressBarUtil.dismissBar();
                    errMessage = mContext.getString(R.string.pospay_alipay_tradeclosed);
                    ShowAlertDialog(mContext, errMessage);
                    break;
            }
        }
    };
    String code_url = "";
    /**
     * Receives the reversal's failure; it is also the handler passed to HttpHelper for the reverse
     * request.
     */
    private Handler myPayCancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MessageDialog dialog;
            String errMessage;
            switch (msg.what) {

                case 1001:
                case 1002:
                    // msg.obj is concatenated, so a null value shows as the text null.
                    errMessage = mContext.getString(R.string.pospay_alipay_failed) + ":" + msg.obj;
                    // 支付取消失败,询问是否继续查询
                    dialog = new MessageDialog(mContext,
                            errMessage,
                            "是",
                            "否",
                            0);
                    dialog.listenner = new MessageDialog.DialogLiatenner() {

                        // Yes gives up: polling stops and the dialogs close without any reversal.
                        @Override
                        public void sure() {
                            mWaitQueryTradeStatus = false;
                            if (mWaitDlg != null) {
                                mWaitDlg.dismiss();
                                mWaitDlg = null;
                            }
                            ProgressBarUtil.dismissBar();
                        }

                        @Override
                        public void cancel() {
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = MessageAliPayINPROCESS;
                            myMessageHandler.sendMessage(msg);
                        }
                    };
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Stops polling, then reverses the order on a separate thread once any query loop has
     * finished.
     */
    private void onYiPayCancel() {
        try {
            mWaitQueryTradeStatus = false;
            // Clearing the status flag makes the query loop stop after its current request; the
            // cancel thread waits in 10 ms steps until the loop reports it has exited, so the
            // reverse request does not overlap a status query.
            Thread thdCancel = new Thread() {
                @Override
                public void run() {
                    while (mWaitQueryTradeRunning != true) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Log.i("onYiPayCancel", "Trade will cancel.");
                        String httpUrl = "https://webpaywg.bestpay.com.cn/reverse/reverse";
                        // The reverse request resends the sale's postParam, including its original
                        // mac.
                        String response = HttpHelper.YiPayRequest(httpUrl, postParam, myPayCancelHandler);
                        // A null response or an exception posts nothing, so the wait dialog stays
                        // open in those cases.
                        if (response != null) {
                            JSONObject jsonResponse = new JSONObject(response);
                            if(jsonResponse.getBoolean("success")){
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = MessageAliPayCanceled;
                                myMessageHandler.sendMessage(msg);
                            }else{
                                Message msg = myPayCancelHandler.obtainMessage();
                                msg.what = 1001;
                                msg.obj = jsonResponse.getString("errorMsg");
                                myPayCancelHandler.sendMessage(msg);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            thdCancel.start();
        } catch (Exception e) {
        }
    }

    /**
     * type 0 is a sale reply, 1 a status-query reply, 2 a refund reply. It runs on worker threads
     * and only posts messages, so the handlers do all UI work.
     */
    private void onYiPayForSale(String response,int type) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.getBoolean("success")) {
                // A refund only needs success true; transStatus is not read for type 2.
                if (type == 2) {//退款执行此逻辑
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = MessageYiPaySuccess;
                    Log.e("PayActivity","SUCCESS");
                    myMessageHandler.sendMessage(msg);
                }else {
                    // getJSONObject throws when result is missing, which lands in the catch below.
                    String transStatus = jsonResponse.getJSONObject("result").getString("transStatus");
                    // "A" means still processing: a query reply keeps its polling loop going and a
                    // sale reply starts a one-shot status query; "B" means paid; "C" means failed
                    // and is shown with the retry dialog.
                    if ("A".equals(transStatus)) {
                        if (type == 1)
                            mTradeInProcess = true;
                        else
                            onYiPayQuery(0);
                    } else if ("B".equals(transStatus)) {
                        // A query that finds "B" also shows an alert on the main thread; both
                        // paths post MessageYiPaySuccess, so the listener is called.
                        if (type == 1) {//查询支付状态执行此逻辑
                            myMessageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShowAlertMessage.ShowAlertDialog(mContext, "查询支付成功");
                                }
                            });
                        }
                        if (type == 0 || type == 1) {//刷卡支付执行此逻辑
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = MessageYiPaySuccess;
                            Log.e("PayActivity","SUCCESS");
                            myMessageHandler.sendMessage(msg);
                        }
                    } else if ("C".equals(transStatus)) {//支付失败
                        // optString yields an empty string for a missing key, so the message may
                        // end with a bare separator.
                        String errorcode = jsonResponse.optString("errorCode");
                        String error = jsonResponse.optString("errorMsg");
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = mContext.getString(R.string.pospay_Message1025) + errorcode + "--" + error;
                        myMessageHandler.sendMessage(msg);
                    }
                }
            }else{
                if(!jsonResponse.getBoolean("success")) {//false
                    // Refund failures use RefundFail for a plain alert; sale and query failures
                    // use 1001 so the user gets a retry that re-queries the order.
                    if(type == 2){
                        String error = jsonResponse.optString("errorMsg");
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = RefundFail;
                        msg.obj = mContext.getString(R.string.pospay_Message1026)+error;
                        myMessageHandler.sendMessage(msg);
                    }else {
                        String errorcode = jsonResponse.optString("errorCode");
                        String error = jsonResponse.optString("errorMsg");
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = mContext.getString(R.string.pospay_Message1025) + errorcode + "--" + error;
                        myMessageHandler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse error, including a missing success key, is posted as RefundFail with the
            // generic failure text, for sales as well as refunds.
            Message msg = myMessageHandler.obtainMessage();
            msg.what = RefundFail;
            msg.obj = mContext.getString(R.string.pospay_Message1025);
            myMessageHandler.sendMessage(msg);
        }
    }

    /**
     * Maps trade_state to outcomes: SUCCESS posts the success code, NOTPAY (only when queryType is
     * not 1), REVOKED, REFUND and CLOSED post 10, 11, 12 and 13 to myPayQueryHandler, and any
     * other state posts nothing. A non-success return or result code goes to the retry dialog.
     */
    private void onSearchResult(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.getString("return_code").equals("SUCCESS") && jsonResponse.getString("result_code").equals("SUCCESS")) {
                if (jsonResponse.getString("trade_state").equals("SUCCESS")) {
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = MessageYiPaySuccess;
                    myMessageHandler.sendMessage(msg);
                } else if (jsonResponse.getString("trade_state").equals("REVOKED")) {
                    Message msg = myPayQueryHandler.obtainMessage();
                    msg.what = 11;
                    myPayQueryHandler.sendMessage(msg);
                } else if (jsonResponse.getString("trade_state").equals("NOTPAY")) {
                    if (queryType != 1) {
                        Message msg = myPayQueryHandler.obtainMessage();
                        msg.what = 10;
                        myPayQueryHandler.sendMessage(msg);
                    }
                } else if (jsonResponse.getString("trade_state").equals("REFUND")) {
                    Message msg = myPayQueryHandler.obtainMessage();
                    msg.what = 12;
                    myPayQueryHandler.sendMessage(msg);
                } else if (jsonResponse.getString("trade_state").equals("CLOSED")) {
                    Message msg = myPayQueryHandler.obtainMessage();
                    msg.what = 13;
                    myPayQueryHandler.sendMessage(msg);
                }
            } else {
                String error = jsonResponse.optString("err_code_des", "");
                Message msg = myMessageHandler.obtainMessage();
                msg.what = 1001;
                msg.obj = mContext.getString(R.string.pospay_Message1025) + error;
                myMessageHandler.sendMessage(msg);
            }
        } catch (Exception ex) {
            Message msg = myMessageHandler.obtainMessage();
            msg.what = 1001;
            msg.obj = ex.toString();
            myMessageHandler.sendMessage(msg);
        }
    }

    /**
     * Set by onYiPayQuery; 1 makes the success handler always pass tradeNo.
     */
    private int queryType = 0;
    /**
     * Cleared before each reply is parsed and set by onYiPayForSale on status "A", so it tells the
     * loop whether the latest reply was still processing.
     */
    private volatile boolean mTradeInProcess = false;

    /**
     * type 0 stops after the first response whose status is not "A"; any other value keeps polling
     * every 500 ms until mWaitQueryTradeStatus is cleared. A null response always sleeps and
     * retries.
     */
    public void onYiPayQuery(final int type) {
        queryType = type;
        Thread thdQuery = new Thread() {
            @Override
            public void run() {
                // The flags are set when the thread starts, not when onYiPayQuery is called; two
                // loops started together share the same flags.
                mWaitQueryTradeRunning = false;
                mWaitQueryTradeStatus = true;

                while (mWaitQueryTradeStatus == true) {
                    try {
                        // pay resets this map to null, so it is rebuilt once per order and reused
                        // on every later poll.
                        if (postCheckParam == null) {
                            postCheckParam = new HashMap();
                            postCheckParam.put("merchantId", postParam.get("merchantId"));
                            postCheckParam.put("orderNo", postParam.get("orderNo"));
                            postCheckParam.put("orderReqNo", postParam.get("orderReqNo"));
                            postCheckParam.put("orderDate", postParam.get("orderDate"));
                            // Signing with postParam gives the same string as signing
                            // postCheckParam, because the four fields read are the ones copied
                            // above.
                            postCheckParam.put("mac", ExtFunc.md5(GetCheckMacParameters(postParam)));
                        }

                        String httpUrl = "https://webpaywg.bestpay.com.cn/query/queryOrder";
                        String response = HttpHelper.YiPayRequest(httpUrl, postCheckParam, myPayQueryHandler);
                        if (response != null) {
                            mTradeInProcess = false;
                            onYiPayForSale(response,1);
                            // onYiPayForSale has already posted the outcome; a status of "A" there
                            // sets mTradeInProcess, so this loop polls again after the sleep.
                            if (queryType == 0 && !mTradeInProcess)
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Checked before sleeping so a cancel or success ends the loop without waiting
                    // another 500 ms.
                    if (mWaitQueryTradeStatus == false)
                        break;

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Releases a cancel thread waiting in onYiPayCancel.
                mWaitQueryTradeRunning = true;
                Log.i("onYiPayQuery", "Trade status query thread exited.");
            }
        };

        thdQuery.start();
    }

    /**
     * Turns codes 10 to 13 into a closing alert with the matching string resource; it is also the
     * handler passed to HttpHelper for status queries.
     */
    private Handler myPayQueryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    show(mContext.getResources().getString(R.string.M10));
                    break;
                case 11:
                    show(mContext.getResources().getString(R.string.M11));
                    break;
                case 12:
                    show(mContext.getResources().getString(R.string.M12));
                    break;
                case 13:
                    show(mContext.getResources().getString(R.string.M13));
                    break;
            }
        }
    };

    /**
     * Ends any polling, closes both wait indicators and shows the message, so the attempt is over
     * and a new pay or refund can start.
     */
    public void show(String errMessage) {
        mWaitQueryTradeStatus = false;
        if (mWaitDlg != null) {
            mWaitDlg.dismiss();
            mWaitDlg = null;
        }
        ProgressBarUtil.dismissBar();
        ShowAlertDialog(mContext, errMessage);
    }

    /**
     * Shows a plain MessageDialog with the message only. It is reached from handler callbacks and
     * from the catch blocks of pay and refund, which run on the caller's thread.
     */
    void ShowAlertDialog(Context mContext, String message) {
        MessageDialog dialog;
        dialog = new MessageDialog(mContext,
                message
        );
        dialog.show();
    }

}
