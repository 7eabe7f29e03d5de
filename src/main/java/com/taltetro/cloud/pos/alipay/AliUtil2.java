/*
 * Runs Alipay barcode payments, refunds and QR-code precreate requests for the POS through one
 * platform endpoint, on background threads, and reports each outcome to the UI through a single
 * Handler. pay() validates the amount, builds an AliPayData from the amount, a freshly numbered
 * merchant trade number and system parameters, picks a request builder by sale way and type, posts
 * it, and turns the JSON reply into handler messages. The handler dismisses the wait dialog and
 * then either calls mSureListener.onSure or shows a message or retry dialog. Retry runs
 * onAliPayQuery, a single status query, while AliPayQuery polls until the trade settles or
 * setQueryThreadClose(false) is called. Both query paths reuse the requestData and shared result
 * fields left by the last pay, so pay must run first.
 */
package com.taltetro.cloud.pos.alipay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.enm.PosEnumSellWay;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all per-payment state in fields instead of returning it, and getWxUtilInstanse hands out
 * one shared instance; pay refuses a new payment while the wait dialog of an earlier request is
 * still open.
 */
public class AliUtil2 {

    private ApplicationExt mAppcts;
    private String mBillNo;
    /***
     * 原销售单号
     ***/
    private String mSourceBillNo;
    /***
     * 销售方式 销货，销退
     ***/
    public PosEnumSellWay mSaleWay;
    /***
     * 销售需收金额
     ***/
    public double mNeedPay = 0;
    /**
     * Used for dialogs, string resources, CloudUtil and HttpHelper, on both the UI side and the
     * worker threads; getWxUtilInstanse replaces it on every call.
     */
    private Context mContext;
    /**
     * pay does nothing at all while this is null; once set it is invoked on the handler's thread
     * after a successful trade or query.
     */
    public OnSureListener mSureListener = null;
    private boolean mWaitQueryTradeStatus = false;
    /**
     * Volatile because the polling thread reads it as its loop condition while setQueryThreadClose
     * may write it from another thread.
     */
    private volatile boolean mWaitQueryTradeRunning = true;
    /**
     * Non-null while a request is in flight; pay's guard reads it to block a second submit, and
     * every handler case except default dismisses it and sets it back to null.
     */
    private AliPayWaitDialog mWaitDlg = null;
    private AliPayInfo mPayInfo = null;
    /**
     * out_trade_no starts as the generated flow number and is overwritten with the value from the
     * reply on a successful sale or query; the two are joined as "out_trade_no-trade_no" for
     * onSure.
     */
    private String trade_no = "", out_trade_no = "";// 流水号
    /**
     * First parsed from the amount string passed to pay, then replaced by total_amount from the
     * reply on a successful sale or query; refunds keep the requested amount.
     */
    private double total_money = 0;// 实付金额
    /**
     * Built by pay and reused unchanged by both query paths; before any pay it is null, and a
     * query then throws inside its try block and is reported as error 1001.
     */
    private AliPayData requestData = null;
    /**
     * The handler treats this code as a request timeout and offers the retry dialog instead of a
     * plain message.
     */
    public final static int MSG_HTTPREQUEST_HOLE = 1022;
    /**
     * Private message codes for the handler; the error codes 1001 and 1002 are used as bare
     * literals instead.
     */
    private static final int MessageAliPaySuccess = 1392778992;
    private static final int MessageAliPayINPROCESS = 1392778995;
    private static final int MessageAliPayClosed = 1392778996;
    private static final int MessageAliPayCanceled = 1392778998;
    /**
     * Also decides what onSure receives: the QR string in qt for 1, the joined trade numbers
     * otherwise.
     */
    private int type = 0;// 0:刷卡付款,1扫码付款，默认刷卡付款
    /**
     * Filled by getData from the precreate reply and passed to onSure when type is 1.
     */
    private String qt = "";// 二维码
    private static AliUtil2 util = null;

    /**
     * A single shared instance. Each call replaces the kept Context with the one passed in.
     */
    public static AliUtil2 getWxUtilInstanse(Context mContext) {
        if (util == null) {
            util = new AliUtil2(mContext);
        }
        util.mContext = mContext;
        return util;
    }

    /**
     * Public, so callers may also create separate instances beside the shared one; each gets its
     * own handler and payment state.
     */
    public AliUtil2(Context mContext) {
        this.mContext = mContext;
    }

    // 确定按钮响应事件
    public interface OnSureListener {
        /**
         * totalMoney is total_money at success time; reString is qt for QR payments, otherwise
         * out_trade_no and trade_no joined by a dash, e.g. "S10001" and "T88" give "S10001-T88".
         */
        void onSure(double totalMoney, String reString);
    }

    // 消息机制
    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the Looper of the thread that builds the instance,
            // so every worker thread posts here and all dialogs and listener calls run on that
            // thread.
            switch (msg.what) {
                case MessageAliPaySuccess: {// 支付成功,调用成功响应事件
                    mWaitQueryTradeStatus = false;
                    Log.i("MessageAliPaySuccess", "will dismiss");
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The listener is called before the wait dialog is dismissed, using whichever
                    // result fields the worker thread or getData set last.
                    if (type == 1) {
                        mSureListener.onSure(total_money, qt);
                    } else {
                        mSureListener.onSure(total_money, out_trade_no + "-"
                                + trade_no);
                    }
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                }
                break;
                // Retry runs a trade query rather than a new payment, so a payment that went
                // through despite the timeout is picked up instead of being submitted again.
                case MSG_HTTPREQUEST_HOLE: {// http请求超时
                    String errMessage = "操作超时。如果已经支付请按重试。";
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    // 弹出重试对话框
                    show(errMessage);
                }
                break;
                // msg.obj must be a non-null string; it comes from the reply Message for response
                // code 10003, or from the fixed waiting text sent by onAliPayQuery.
                case MessageAliPayINPROCESS: {// 交易处理中，提示重试
                    String errMessage = msg.obj.toString();
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    show(errMessage);
                }
                break;
                case MessageAliPayCanceled: {// 订单中途退出
                    mWaitQueryTradeStatus = false;
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    String errMessage = mContext
                            .getString(R.string.pospay_alipay_tradeclosed);
                    MessageDialog d = new MessageDialog(mContext, errMessage);
                    d.show();
                }
                break;
                // Unlike the in-process case, a closed trade only gets a plain message dialog with
                // no retry; pay sends it for any failing response code other than 10003.
                case MessageAliPayClosed: {// 交易被关闭
                    mWaitQueryTradeStatus = false;
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    String errMessage = msg.obj.toString();
                    MessageDialog d = new MessageDialog(mContext, errMessage);
                    d.show();
                }
                break;
                // 网络请求出错
                case 1001:
                // Both codes show msg.obj's text in a plain dialog without retry; this class
                // itself sends 1001 for missing results, failed replies, closed trades found by a
                // query and any caught exception.
                case 1002: {
                    String errMessage = msg.obj.toString();
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    MessageDialog dialog = new MessageDialog(mContext,
                            errMessage);
                    dialog.show();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Synchronized, but only the checks and dialog setup run under the lock; the network work runs
     * on a new thread after pay returns, so results arrive only through the handler. cardNo is the
     * customer's auth code for sales, mSourceBillNo is the original trade number used for refunds,
     * and the mBillNo parameter shadows the field of the same name.
     */
    public synchronized void pay(final String cardNo, final String strAmount,
                                 final String mBillNo, final String mSourceBillNo,
                                 final PosEnumSellWay saleWay, final int type) {
        // These fields are updated even when the guard below skips the request.
        this.type = type;
        total_money = ExtFunc.parseDouble(strAmount);
        this.mSourceBillNo = mSourceBillNo;
        mSaleWay = saleWay;
        // 支付之前弹出等待框
        if (mSureListener != null && mWaitDlg == null) {
            try {
                double amount;
                // An empty amount string becomes 0 and falls into the toast branch below, so no
                // request is sent.
                if (strAmount.length() == 0)
                    amount = 0;
                else
                    amount = ExtFunc.parseDouble(strAmount);

                // The rounded value is what gets sent and stored in mNeedPay; the earlier
                // total_money keeps the unrounded parse.
                final double amount2 = ExtFunc.round(amount, 2);
                this.mNeedPay = amount2;

                // Zero or negative amounts only show a toast; no dialog is opened and no thread is
                // started.
                if (amount2 <= 0) {
                    String err = mContext
                            .getString(R.string.pospay_Message1011);
                    ShowToast.Showtoast(mContext, err);
                } else if (this.mNeedPay < amount2) {
                    String err = mContext
                            .getString(R.string.pospay_Message1012);
                    ShowToast.Showtoast(mContext,
                            String.format(err, this.mNeedPay));
                } else {// 支付请求
                    // The dialog is created before the thread starts so that the guard above
                    // already sees it if pay is called again meanwhile.
                    mWaitDlg = new AliPayWaitDialog(mContext,
                            R.style.MyProgressDialog);
                    mWaitDlg.mCancelListener = new AliPayWaitDialog.OnCancelListener() {

                        @Override
                        public void onCancel() {

                        }
                    };
                    mWaitDlg.show();
                    mWaitDlg.setMsg(mContext
                            .getString(R.string.ProgressMessageWait));
                    // Everything from here runs off the UI thread; every outcome is handed back
                    // through myMessageHandler.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                CloudUtil util = new CloudUtil(mContext);
                                mAppcts = new ApplicationExt();
                                // Tenant and branch names default to empty strings and only feed
                                // the body and subject texts.
                                String TenantName = SysParm
                                        .getSystem(
                                                "TenantName",
                                                "");
                                String BranchName = SysParm
                                        .getSystem(
                                                "BranchName",
                                                "");
                                // 创建支付宝对账号
                                String flow_no = createAliPayTradeNo(mBillNo);
                                // Set here so that refunds, whose replies never overwrite it,
                                // still report this flow number to onSure.
                                out_trade_no = flow_no;
                                JSONObject param = null;
                                requestData = new AliPayData();
                                // Any sale way other than SALE is treated as a refund of
                                // mSourceBillNo.
                                if (saleWay == PosEnumSellWay.SALE) {
                                    requestData.auth_code = cardNo;
                                    requestData.body = "天店POS条码支付-" + TenantName
                                            + "-" + BranchName;
                                    requestData.operator_id = Constant.OperatorCode;
                                    requestData.out_trade_no = flow_no;
                                    requestData.subject = "天店POS条码支付-" + TenantName
                                            + "-" + BranchName;
                                    // Gives the customer five minutes to complete the payment.
                                    requestData.timeout_express = "5m";
                                    // The whole amount is marked discountable and nothing
                                    // undiscountable; string concatenation of the double turns 30
                                    // into "30.0".
                                    requestData.discountable_amount = amount2 + "";
                                    requestData.undiscountable_amount = "0";
                                    requestData.total_amount = amount2 + "";

                                    // 1.支付宝条码支付
                                    param = transAliPayRequest(util, mContext,
                                            requestData);
                                } else {// 操作支付宝退款
                                    // For a refund the new flow number becomes the refund request
                                    // number and the original sale's number is the trade to
                                    // refund.
                                    requestData.refund_amount = amount2 + "";
                                    requestData.out_request_no = flow_no;
                                    requestData.out_trade_no = mSourceBillNo;
                                    param = transAliRefundRequest(util,
                                            mContext, requestData);
                                }
                                // 2.支付宝扫码支付
                                if (type == 1) {
                                    param = transAliPayFRequest(util, mContext,
                                            requestData);
                                }
                                // 网络请求
                                JSONObject data = HttpHelper.RequestToPlatform(
                                        mContext,
                                        "platform/api/clientalipay/alipaycommit",
                                        param, myMessageHandler, true);

                                if (data != null) {
                                    JSONObject aliPayData = null;
                                    if (type == 1) {// 2.支付宝扫码支付
                                        // A QR precreate reply is read only from this key; its
                                        // absence means the platform call failed and its Message
                                        // text is shown.
                                        aliPayData = data.optJSONObject("AlipayF2FPrecreateResult");
                                        if (aliPayData == null) {// 网络操作失败
                                            Message msg = new Message();
                                            msg.what = 1001;
                                            msg.obj = data.getString("Message");
                                            myMessageHandler.sendMessage(msg);
                                        } else {
                                            // 生成二维码
                                            getData(aliPayData);
                                        }
                                    } else {// 1.支付宝条码支付 支付宝退款
                                        // The result key depends on the sale way, matching the
                                        // request that was sent.
                                        if (saleWay == PosEnumSellWay.SALE)
                                            aliPayData = data.optJSONObject("AlipayF2FPayResult");
                                        else
                                            aliPayData = data.optJSONObject("AlipayF2FRefundResult");
                                        // 查看网络请求是否成功
                                        if (aliPayData == null) {// 网络操作失败
                                            Message msg = new Message();
                                            msg.what = 1001;
                                            msg.obj = data.getString("Message");
                                            myMessageHandler.sendMessage(msg);
                                        } else {
                                            // 服务器端接口调用成功
                                            // {"AlipayF2FPayResult":{"response":{"Body":"","Msg":"必须传入有效token!","Code":-99005,"TradeStatus":"","TradeNo":""},"retailsms":null,"sign":"","Params":"","mch_id":"","err_code_des":"","err_code":""},"Code":0,"Message":""}
                                            String status = data.getString("Code");
                                            // Code "0" from the platform with response Code
                                            // "10000" means the trade went through. For sales the
                                            // trade details are in response.Body, which is a JSON
                                            // string that is parsed a second time.
                                            if (status.equalsIgnoreCase("0") && aliPayData
                                                    .getJSONObject("response").optString("Code").equals("10000")) {
                                                // Looked up again under the same key as aliPayData,
                                                // so response here is the object already checked for
                                                // code 10000.
                                                JSONObject tempresult;
                                                if (saleWay == PosEnumSellWay.SALE)
                                                    tempresult = data
                                                            .getJSONObject("AlipayF2FPayResult");
                                                else
                                                    tempresult = data
                                                            .getJSONObject("AlipayF2FRefundResult");
                                                JSONObject response = tempresult
                                                        .getJSONObject("response");
                                                int resultStatus = data
                                                        .getInt("Code");
                                                if (resultStatus == 0) {// 支付宝与支付宝聚合API交易成功
                                                    if (saleWay == PosEnumSellWay.SALE) {
                                                        // Only sales parse Body; refunds leave trade_no,
                                                        // out_trade_no and total_money as they were before
                                                        // the reply.
                                                        String bodt = response.getString("Body");
                                                        JSONObject o_bodt = new JSONObject(
                                                                bodt);
                                                        JSONObject alipay_trade_pay_response = o_bodt
                                                                .getJSONObject("alipay_trade_pay_response");
                                                        trade_no = alipay_trade_pay_response
                                                                .getString("trade_no");
                                                        out_trade_no = alipay_trade_pay_response
                                                                .getString("out_trade_no");
                                                        total_money = ExtFunc
                                                                .parseDouble(alipay_trade_pay_response
                                                                        .getString("total_amount"));
                                                    }
                                                    // Success is signalled without an obj; the handler
                                                    // reads the result fields set just above.
                                                    Message msg = myMessageHandler
                                                            .obtainMessage();
                                                    msg.what = MessageAliPaySuccess;
                                                    myMessageHandler.sendMessage(msg);
                                                } else if (resultStatus == 1) { // 支付宝与支付宝聚合API交易失败
                                                    String reason = data
                                                            .getString(
                                                                    "Message")
                                                            .trim();
                                                    Message msg = myMessageHandler
                                                            .obtainMessage();
                                                    msg.what = 1001;
                                                    msg.obj = reason;
                                                    myMessageHandler.sendMessage(msg);
                                                }
                                            } else {
                                                // POS主机交易失败
                                                JSONObject response = aliPayData
                                                        .getJSONObject("response");
                                                // A missing Code key throws here, which the outer
                                                // catch reports as error 1001.
                                                String code = response
                                                        .getString("Code");
                                                // Only this code leads to the retry dialog, whose
                                                // retry queries the trade; any other failing code
                                                // ends in a plain message dialog.
                                                if (code.equals("10003")) { // 等待顾客输入密码
                                                    String reason = data.getString("Message").trim();
                                                    Message msg = myMessageHandler.obtainMessage();
                                                    msg.what = MessageAliPayINPROCESS;
                                                    msg.obj = reason;
                                                    myMessageHandler.sendMessage(msg);
                                                } else {
                                                    String reason = data.getString("Message").trim();
                                                    Message msg = myMessageHandler.obtainMessage();
                                                    msg.what = MessageAliPayClosed;
                                                    msg.obj = reason;
                                                    myMessageHandler.sendMessage(msg);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Missing JSON keys, a malformed Body, a bad stored trade number
                                // or a network exception all end here and are shown as error 1001
                                // with the exception text.
                                e.printStackTrace();
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = 1001;
                                msg.obj = e.toString();
                                myMessageHandler.sendMessage(msg);
                            }
                        }
                    };
                    thread.start();
                }
            } catch (Exception ex) {
                // Only exceptions from the synchronous part of pay reach this catch; worker-thread
                // failures go through the handler instead.
                ex.printStackTrace();
                MessageDialog d = new MessageDialog(mContext, ex.getMessage());
                d.show();
            }
        }
    }

    // 获取二维码qt
    private void getData(JSONObject aliPayData) {
        // The response value is read as text and parsed again before QrCode is taken; a missing
        // key or unparsable text is caught and reported as 1001.
        try {
            JSONObject response = new JSONObject(aliPayData
                    .getString("response"));
            qt = response.getString("QrCode");// 二维码成功
            response = aliPayData.getJSONObject("response");
            Message msg = myMessageHandler.obtainMessage();
            // The QR string is delivered through the same success message as a card payment, and
            // onSure receives qt because type is 1.
            msg.what = MessageAliPaySuccess;
            myMessageHandler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = myMessageHandler.obtainMessage();
            msg.what = 1001;
            msg.obj = e.toString();
            myMessageHandler.sendMessage(msg);
        }
    }

    // 创建支付宝交易流水号
    private String createAliPayTradeNo(String billNo) throws Exception {
        // Appends a two-digit counter that resets when the bill number changes. With billNo
        // "S100": stored "" gives "S10001"; stored "S10001" gives suffix 1, then 2, "02" and
        // "S10002"; stored "S10009" gives 10, "010" trimmed to "10"; stored "S10099" wraps to
        // "S10001". A non-numeric stored suffix makes parseInt throw, which pay's worker thread
        // reports as 1001.
        String tradeNo = billNo;
        String lastNo = SysParm.getSystem("AliPayTradeNo", "");
        if (!lastNo.startsWith(billNo)) { // 单号变化，重新计数
            tradeNo += "01";
        } else {
            String numb = lastNo.substring(billNo.length());

            int flow = Integer.parseInt(numb);

            if (flow < 99)
                flow++;
            else
                flow = 1;

            // The leading zero plus taking the last two characters always yields two digits: 5
            // gives "05", 42 gives "042" then "42".
            numb = "0" + String.valueOf(flow);

            tradeNo += numb.substring(numb.length() - 2);// 新的编号
        }
        // Saved under a system parameter so the counter survives between payments and app runs.
        SysParm.setSystem("AliPayTradeNo", tradeNo);
        // 返回新的流水号
        return tradeNo;
    }

    /**
     * 支付宝条码支付请求 1.刷卡支付宝支付 AlipayScience=0
     */
    public JSONObject transAliPayRequest(CloudUtil libUtil, Context context,
                                         AliPayData request) throws JSONException {
        // Reads the instance field type rather than a parameter, so pay must set type first; type
        // 0 sends "0" and anything else "2". The context parameter is not used.
        JSONObject parm = new JSONObject();
        parm.put("AppName", libUtil.AppName());
        parm.put("PKV", libUtil.PKV());
        parm.put("TenantCode", libUtil.RequestTenantCode());
        parm.put("SessionKey", libUtil.RequestSessionKey());
        // 刷卡AlipayScience=0，其他AlipayScience=2
        if (type == 0)
            parm.put("AlipayScience", "0");
        else
            parm.put("AlipayScience", "2");

        // JSONObject struct
        JSONObject item = new JSONObject();

        // 授权码
        item.put("auth_code", request.auth_code);
        // 商品的标题/交易标题/订单标题/订单关键字等。
        item.put("body", request.body);
        // 可打折金额 参与优惠计算的金额
        item.put("discountable_amount", request.discountable_amount);
        // 操作员id
        item.put("operator_id", request.operator_id);
        // 商家订单编号 唯一订单号
        item.put("out_trade_no", request.out_trade_no);
        // 支付场景 当面付-扫条码:bar_code
        item.put("scene", "bar_code");
        // 订单描述
        item.put("subject", request.subject);
        // 该笔订单允许的最晚付款时间，逾期将关闭交易。
        item.put("timeout_express", request.timeout_express);
        // 订单总金额，单位为元
        item.put("total_amount", request.total_amount);
        // 不可打折金额 不参与优惠计算的金额，单位为元
        item.put("undiscountable_amount", request.undiscountable_amount);
        // 支付宝店铺编号，可以为空
        item.put("store_id", "");
        // 可选 需要参加营销的商品信息
        item.put("goods_detail", null);
        // The nested key names the operation for the platform; putting null for goods_detail
        // removes that key in org.json, so it is not sent.
        parm.put("AlipayTradePayContentBuilder", item);

        return parm;
    }

    /**
     * 支付宝扫码支付AlipayScience=2
     */
    public JSONObject transAliPayFRequest(CloudUtil libUtil, Context context,
                                          AliPayData request) throws JSONException {
        // Sends the same fields as the barcode request but under the precreate key and always with
        // AlipayScience "2"; scene is still bar_code.
        JSONObject parm = new JSONObject();
        parm.put("AppName", libUtil.AppName());
        parm.put("PKV", libUtil.PKV());
        parm.put("TenantCode", libUtil.RequestTenantCode());
        parm.put("SessionKey", libUtil.RequestSessionKey());
        // 扫码支付AlipayScience=2
        parm.put("AlipayScience", "2");

        // JSONObject struct
        JSONObject item = new JSONObject();

        // 授权码
        item.put("auth_code", request.auth_code);
        // 商品的标题/交易标题/订单标题/订单关键字等。
        item.put("body", request.body);
        // 可打折金额 参与优惠计算的金额
        item.put("discountable_amount", request.discountable_amount);
        // 操作员id
        item.put("operator_id", request.operator_id);
        // 商家订单编号 唯一订单号
        item.put("out_trade_no", request.out_trade_no);
        // 支付场景 当面付-扫条码:bar_code
        item.put("scene", "bar_code");
        // 订单描述
        item.put("subject", request.subject);
        // 该笔订单允许的最晚付款时间，逾期将关闭交易。
        item.put("timeout_express", request.timeout_express);
        // 订单总金额，单位为元
        item.put("total_amount", request.total_amount);
        // 不可打折金额 不参与优惠计算的金额，单位为元
        item.put("undiscountable_amount", request.undiscountable_amount);
        // 支付宝店铺编号，可以为空
        item.put("store_id", "");
        // 可选 需要参加营销的商品信息
        item.put("goods_detail", null);
        parm.put("AlipayTradePrecreateContentBuilder", item);

        return parm;
    }

    /**
     * 支付宝交易查询AlipayScience=3
     */
    public static JSONObject transAliQuaryRequest(CloudUtil libUtil,
                                                  Context context, AliPayData request) throws JSONException {
        // Static and stateless; both query paths pass the requestData from the last pay, so for a
        // refund its out_trade_no is the original sale's number.
        JSONObject parm = new JSONObject();
        parm.put("AppName", libUtil.AppName());
        parm.put("PKV", libUtil.PKV());
        parm.put("TenantCode", libUtil.RequestTenantCode());
        parm.put("SessionKey", libUtil.RequestSessionKey());
        // 交易查询AlipayScience=3
        parm.put("AlipayScience", "3");

        // JSONObject struct
        JSONObject item = new JSONObject();

        // 授权码
        item.put("auth_code", request.auth_code);
        // 商品的标题/交易标题/订单标题/订单关键字等。
        item.put("body", request.body);
        // 可打折金额 参与优惠计算的金额
        item.put("discountable_amount", request.discountable_amount);
        // 操作员id
        item.put("operator_id", request.operator_id);
        // 商家订单编号 唯一订单号
        item.put("out_trade_no", request.out_trade_no);
        // 支付场景 当面付-扫条码:bar_code
        item.put("scene", "bar_code");
        // 订单描述
        item.put("subject", request.subject);
        // 该笔订单允许的最晚付款时间，逾期将关闭交易。
        item.put("timeout_express", request.timeout_express);
        // 订单总金额，单位为元
        item.put("total_amount", request.total_amount);
        // 不可打折金额 不参与优惠计算的金额，单位为元
        item.put("undiscountable_amount", request.undiscountable_amount);
        // 支付宝店铺编号，可以为空
        item.put("store_id", "");
        // 可选 需要参加营销的商品信息
        item.put("goods_detail", null);
        parm.put("AlipayTradeQueryContentBuilder", item);

        return parm;
    }

    /**
     * 支付宝退款请求 AlipayScience=1
     */
    public static JSONObject transAliRefundRequest(CloudUtil libUtil,
                                                   Context context, AliPayData request) throws JSONException {
        // Sends only the trade number, the refund request number, the amount and a fixed reason
        // text; the other AliPayData fields are ignored.
        JSONObject parm = new JSONObject();
        parm.put("AppName", libUtil.AppName());
        parm.put("PKV", libUtil.PKV());
        parm.put("TenantCode", libUtil.RequestTenantCode());
        parm.put("SessionKey", libUtil.RequestSessionKey());
        // 支付宝退款AlipayScience=1
        parm.put("AlipayScience", "1");

        // JSONObject struct
        JSONObject item = new JSONObject();

        // 商家订单编号 唯一订单号
        item.put("out_trade_no", request.out_trade_no);
        // 退款请求号 标识一次退款请求
        item.put("out_request_no", request.out_request_no);
        // 退款金额 需要退款的金额
        item.put("refund_amount", request.refund_amount);
        // 退款原因
        item.put("refund_reason", "老子就是要退 管你屁事");

        parm.put("AlipayTradeRefundContentBuilder", item);

        return parm;
    }

    // 提示操作重试
    private void show(String str) {
        // Retry runs onAliPayQuery with the requestData of the last pay; cancel does nothing, so
        // the trade is left unconfirmed on the device.
        MessageDialog d = new MessageDialog(mContext, str, "重试", "取消",
                0);
        d.show();
        d.listenner = new MessageDialog.DialogLiatenner() {
            @Override
            public void sure() {
                onAliPayQuery();
            }

            @Override
            public void cancel() {
            }
        };
    }

    // 查询交易状态
    public void AliPayQuery() {
        // Polls every half second. Success, TRADE_CLOSED, any exception or
        // setQueryThreadClose(false) ends the loop; WAIT_BUYER_PAY and any other status keep it
        // going with no message, and a null reply ends the thread without posting anything.
        mWaitQueryTradeRunning = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                do {
                    try {
                        CloudUtil util = new CloudUtil(mContext);

                        JSONObject param = transAliQuaryRequest(util, mContext,
                                requestData);
                        JSONObject data = HttpHelper.RequestToPlatform(mContext,
                                "platform/api/clientalipay/alipaycommit", param,
                                myMessageHandler, true);

                        String status = "";

                        if (data == null)
                            return;

                        // A missing query result key throws here; the catch reports it as 1001 and
                        // stops the loop.
                        JSONObject aliPayData = data.getJSONObject(
                                "AlipayF2FQueryResult").getJSONObject("response");
                        status = aliPayData.getString("TradeStatus");
                        if (status.equalsIgnoreCase("TRADE_SUCCESS")) {
                            String bodt = aliPayData.getString("Body");
                            JSONObject o_bodt = new JSONObject(bodt);
                            JSONObject alipay_trade_query_response = o_bodt
                                    .getJSONObject("alipay_trade_query_response");
                            trade_no = alipay_trade_query_response
                                    .getString("trade_no");
                            out_trade_no = alipay_trade_query_response
                                    .getString("out_trade_no");
                            total_money = ExtFunc
                                    .parseDouble(alipay_trade_query_response
                                            .getString("total_amount"));

                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = MessageAliPaySuccess;
                            myMessageHandler.sendMessage(msg);
                            // Cleared after posting success so the check below breaks out before
                            // sleeping again.
                            mWaitQueryTradeRunning = false;
                        } else if (status.equalsIgnoreCase("TRADE_CLOSED")) {
                            String eString = data.getString("Message");
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = 1001;
                            msg.obj = eString.trim();
                            myMessageHandler.sendMessage(msg);
                            mWaitQueryTradeRunning = false;
                        } else if (status.equalsIgnoreCase("WAIT_BUYER_PAY")) {
                        }

                        // 外部终止程序
                        if (!mWaitQueryTradeRunning) {
                            // Stops without the half-second sleep once any branch above or another
                            // thread cleared the flag.
                            break;
                        }

                        // Waits half a second between queries, e.g. about 120 requests per minute
                        // while the buyer has not paid.
                        Thread.sleep(1000 / 2);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = e.toString();
                        myMessageHandler.sendMessage(msg);
                        mWaitQueryTradeRunning = false;
                    }
                } while (mWaitQueryTradeRunning);
            }
        };
        thread.start();
    }

    /**
     * Runs a single query after the user presses retry; it opens a fresh wait dialog, which the
     * handler had cleared before showing the retry dialog.
     */
    private void onAliPayQuery() {
        // 查询之前弹出等待框
        mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
        mWaitDlg.show();
        mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    CloudUtil util = new CloudUtil(mContext);

                    JSONObject param = transAliQuaryRequest(util, mContext,
                            requestData);
                    // Unlike AliPayQuery and pay, this call uses the four-argument
                    // RequestToPlatform overload.
                    JSONObject data = HttpHelper.RequestToPlatform(mContext,
                            "platform/api/clientalipay/alipaycommit", param,
                            myMessageHandler);

                    String status = "";

                    if (data != null) {
                        JSONObject aliPayData = data.getJSONObject(
                                "AlipayF2FQueryResult").getJSONObject("response");
                        status = aliPayData.getString("TradeStatus");

                        // Success fills the same result fields as a sale, then the handler calls
                        // onSure.
                        if (status.equalsIgnoreCase("TRADE_SUCCESS")) {

                            String bodt = aliPayData.getString("Body");
                            JSONObject o_bodt = new JSONObject(bodt);
                            JSONObject alipay_trade_query_response = o_bodt
                                    .getJSONObject("alipay_trade_query_response");
                            trade_no = alipay_trade_query_response
                                    .getString("trade_no");
                            out_trade_no = alipay_trade_query_response
                                    .getString("out_trade_no");
                            total_money = ExtFunc
                                    .parseDouble(alipay_trade_query_response
                                            .getString("total_amount"));

                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = MessageAliPaySuccess;
                            myMessageHandler.sendMessage(msg);
                        } else if (status.equalsIgnoreCase("TRADE_CLOSED")) {
                            String eString = data.getString("Message");
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = 1001;
                            msg.obj = eString.trim();
                            myMessageHandler.sendMessage(msg);
                        } else if (status.equalsIgnoreCase("WAIT_BUYER_PAY")) {
                            String reason = "等待顾客输入密码确认付款，请提示顾客输入密码";// 等待顾客输入密码
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = MessageAliPayINPROCESS;
                            msg.obj = reason;
                            myMessageHandler.sendMessage(msg);
                        } else {
                            // optString gives an empty text when Message is missing, so the dialog
                            // can be blank.
                            String eString = data.optString("Message");
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = 1001;
                            msg.obj = eString.trim();
                            myMessageHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = 1001;// 网络请求出错
                    msg.obj = e.toString();
                    myMessageHandler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * The flag is written straight into the polling loop's condition: false stops AliPayQuery
     * after its current pass, while true starts nothing by itself.
     */
    public void setQueryThreadClose(boolean flag) {
        mWaitQueryTradeRunning = flag;
    }

}
