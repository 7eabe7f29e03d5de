/*
 * Each public call records the amount and trade number in fields, then a worker thread builds a
 * body with request() and posts it to the platform. readResult and the poll loop turn replies into
 * messages for myMessageHandler, which reads those same fields on the main thread, so a newer pay
 * or refund replaces what an earlier one stored. A QR payment takes two calls in order: pay with
 * type 1 hands code_url to the listener, then onAliPayQuery polls with the same out_trade_no.
 */
package com.taltetro.cloud.pos.weixin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.alipay.AliPayWaitDialog;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：条码支付、扫码支付（取二维码后轮询结果）和退款，经平台 platform/api/clientwxpay/wxpaycommit
 * 转发。每个结果经 myMessageHandler 回到主线程，成功时调用 mSureListener。
 */
public class WxUtil {
    /**
     * Message codes for the handler; 1001 carries error text and, like MessageWxPayINPROCESS, is
     * shown in a MessageDialog.
     */
    private static final int MessageWxPaySuccess = 1392778993;
    private static final int MessageWxPayINPROCESS = 1392778994;
    private static final String WX_API = "platform/api/clientwxpay/wxpaycommit";

    public OnSureListener mSureListener = null;
    private Context mContext;
    private AliPayWaitDialog mWaitDlg = null;
    /**
     * Volatile because setQueryThreadClose runs on the caller's thread while the poll thread reads
     * the flag.
     */
    private volatile boolean mWaitQueryTradeRunning = true;
    /** 0:刷卡付款 1:扫码付款 */
    private int type = 0;
    /**
     * out_trade_no is our number for the current trade, reused by the poll; trade_no and code_url
     * are filled from platform replies.
     */
    private String out_trade_no = "", trade_no = "", code_url = "";
    private double total_money = 0;

    public WxUtil(Context mContext) {
        this.mContext = mContext;
    }

    // 确定按钮响应事件
    public interface OnSureListener {
        void onSure(double payamt, String tradeNo);
    }

    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The wait dialog is closed for every message, including codes that do nothing else.
            if (mWaitDlg != null) {
                mWaitDlg.dismiss();
                mWaitDlg = null;
            }
            switch (msg.what) {
                case MessageWxPaySuccess:
                    // A QR request hands over the code to show, everything else the trade number.
                    if (mSureListener != null) {
                        if (msg.arg1 == 1) {
                            mSureListener.onSure(total_money, code_url);
                        } else {
                            // The listener gets both numbers joined by "-", e.g. "B701-4200";
                            // refund later splits at the first "-" to get back "B701".
                            mSureListener.onSure(total_money, out_trade_no + "-" + trade_no);
                        }
                    }
                    break;
                case MessageWxPayINPROCESS:
                case 1001:
                case 1002:
                    new MessageDialog(mContext, msg.obj.toString()).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 条码支付（type 0，cardNo 为顾客付款码）或取扫码支付二维码（type 1）。
     */
    public synchronized void pay(final String cardNo, final String strAmount, final String mBillNo, final int type) {
        this.type = type;
        // An empty amount counts as 0; the value is rounded to two decimals, and zero or less
        // shows a toast and sends nothing.
        final double amount = ExtFunc.round(strAmount.length() == 0 ? 0 : ExtFunc.parseDouble(strAmount), 2);
        if (amount <= 0) {
            ShowToast.Showtoast(mContext, mContext.getString(R.string.pospay_Message1011));
            return;
        }
        total_money = amount;
        out_trade_no = createTradeNo(mBillNo);
        // Only a barcode payment shows the wait dialog; a QR request shows none.
        if (type == 0) {
            showWait();
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject item = new JSONObject();
                    item.put("auth_code", cardNo);
                    item.put("out_trade_no", out_trade_no);
                    // The double is sent in Java's default text form, e.g. 12.5 as "12.5".
                    item.put("total_amount", amount + "");
                    item.put("body", "POS-" + SysParm.getSystem("TenantName", "") + "-" + SysParm.getSystem("BranchName", ""));
                    item.put("operator_id", Constant.OperatorCode);
                    JSONObject data = HttpHelper.RequestToPlatform(mContext, WX_API,
                            request(type == 1 ? "2" : "0", item), myMessageHandler, true);
                    if (data != null) {
                        readResult(data, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one while building the JSON, ends as a 1001 dialog
                    // with its text.
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.toString()));
                }
            }
        }.start();
    }

    /**
     * 退款：sourceNo 为原交易号（out_trade_no-trade_no 或 out_trade_no），金额为正数。
     */
    public synchronized void refund(final String sourceNo, final String strAmount, final String mBillNo) {
        final double amount = ExtFunc.round(ExtFunc.parseDouble(strAmount), 2);
        total_money = amount;
        showWait();
        new Thread() {
            @Override
            public void run() {
                try {
                    String source = sourceNo == null ? "" : sourceNo;
                    JSONObject item = new JSONObject();
                    // Only the part before the first "-" is sent; a number with no "-" is sent
                    // whole.
                    item.put("out_trade_no", source.contains("-") ? source.substring(0, source.indexOf("-")) : source);
                    // Draws from the same WxPayTradeNo counter as pay, so a refund advances the
                    // sequence for that bill too.
                    item.put("out_request_no", createTradeNo(mBillNo));
                    item.put("refund_amount", amount + "");
                    JSONObject data = HttpHelper.RequestToPlatform(mContext, WX_API, request("1", item), myMessageHandler, true);
                    if (data != null) {
                        // Type 0 makes a USERPAYING reply or a paid result go the same way as for
                        // a barcode payment.
                        readResult(data, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.toString()));
                }
            }
        }.start();
    }

    /**
     * 轮询扫码支付结果，直到支付成功、交易关闭或 setQueryThreadClose(false)。
     */
    public void onAliPayQuery(final int type) {
        // Reset first so a stop requested for an earlier poll does not end this one at once.
        mWaitQueryTradeRunning = true;
        new Thread() {
            @Override
            public void run() {
                do {
                    try {
                        JSONObject item = new JSONObject();
                        item.put("out_trade_no", out_trade_no);
                        JSONObject data = HttpHelper.RequestToPlatform(mContext, WX_API, request("3", item), myMessageHandler, true);
                        // A null reply ends polling without sending any message.
                        if (data == null) {
                            return;
                        }
                        JSONObject result = data.optJSONObject("WxPayResult");
                        // Any other state, such as NOTPAY, leaves the flag set and polls again
                        // after 500 ms.
                        String state = result == null ? "" : result.optString("trade_state");
                        if (state.equalsIgnoreCase("SUCCESS")) {
                            trade_no = result.optString("trade_no");
                            total_money = ExtFunc.parseDouble(result.optString("total_amount"));
                            Message msg = myMessageHandler.obtainMessage(MessageWxPaySuccess);
                            // arg1 0 makes the handler report out_trade_no-trade_no rather than
                            // code_url.
                            msg.arg1 = 0;
                            myMessageHandler.sendMessage(msg);
                            mWaitQueryTradeRunning = false;
                        } else if (state.equalsIgnoreCase("CLOSED") || state.equalsIgnoreCase("PAYERROR")) {
                            myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, data.optString("Message")));
                            mWaitQueryTradeRunning = false;
                        }
                        if (!mWaitQueryTradeRunning) {
                            break;
                        }
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.toString()));
                        mWaitQueryTradeRunning = false;
                    }
                } while (mWaitQueryTradeRunning);
            }
        }.start();
    }

    /**
     * Passing false ends the poll loop at its next check, with no message sent.
     */
    public void setQueryThreadClose(boolean flag) {
        mWaitQueryTradeRunning = flag;
    }

    private void showWait() {
        // Called from pay and refund on the caller's thread, before the worker starts, so the
        // dialog is created there.
        mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
        mWaitDlg.show();
        mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));
    }

    /** WxPayScience: 0 条码支付, 1 退款, 2 扫码取码, 3 查询。 */
    private JSONObject request(String science, JSONObject item) throws JSONException {
        // Every request carries the app name, key version, tenant and session taken from
        // CloudUtil.
        CloudUtil util = new CloudUtil(mContext);
        JSONObject parm = new JSONObject();
        parm.put("AppName", util.AppName());
        parm.put("PKV", util.PKV());
        parm.put("TenantCode", util.RequestTenantCode());
        parm.put("SessionKey", util.RequestSessionKey());
        parm.put("WxPayScience", science);
        parm.put("WxPayContentBuilder", item);
        return parm;
    }

    private void readResult(JSONObject data, int type) {
        JSONObject result = data.optJSONObject("WxPayResult");
        // A Code other than 0, a missing Code (read as -1), or no WxPayResult shows the server's
        // Message as a 1001 dialog.
        if (data.optInt("Code", -1) != 0 || result == null) {
            myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, data.optString("Message")));
            return;
        }
        if (type == 1) {
            code_url = result.optString("code_url");
        } else if (result.optString("trade_state").equalsIgnoreCase("USERPAYING")) {
            myMessageHandler.sendMessage(myMessageHandler.obtainMessage(MessageWxPayINPROCESS,
                    "等待顾客输入密码确认付款，请提示顾客输入密码"));
            return;
        } else {
            trade_no = result.optString("trade_no");
            // When the reply lacks total_amount, the requested amount stays.
            total_money = ExtFunc.parseDouble(result.optString("total_amount", total_money + ""));
        }
        Message msg = myMessageHandler.obtainMessage(MessageWxPaySuccess);
        msg.arg1 = type;
        myMessageHandler.sendMessage(msg);
    }

    /** 单号加两位序号，记在 WxPayTradeNo，同单重试取下一个序号。 */
    private String createTradeNo(String billNo) {
        String no = billNo == null ? "" : billNo;
        String lastNo = SysParm.getSystem("WxPayTradeNo", "");
        int flow = 1;
        // Only a stored number that starts with this bill continues its sequence: "B705" gives 5 %
        // 99 + 1 = 6, "B799" wraps to 1; another bill or an empty one starts at 1.
        if (no.length() > 0 && lastNo.startsWith(no)) {
            flow = ExtFunc.ParseInt(lastNo.substring(no.length())) % 99 + 1;
        }
        String tradeNo = no + String.format("%02d", flow);
        // Stored before the request is sent, so a failed attempt still uses up its number and a
        // retry gets the next one.
        SysParm.setSystem("WxPayTradeNo", tradeNo);
        return tradeNo;
    }
}
