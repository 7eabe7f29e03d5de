/*
 * Builds payment, QR-precreate and refund requests for a POS sale, posts them from background
 * threads to a payment web API, and reports the outcome through a Handler on the thread that
 * created the object. pay and refund fill postParam from SysParm settings, the amount, a code and
 * the item list, and encrypt a "[sp]"-joined summary into request_data. They then start a thread
 * that calls HttpHelper.AliPayRequest and passes the reply to a parser. Each parser turns the
 * reply's code into a message for myMessageHandler, which closes the wait dialog and then calls
 * mSureListener, shows an alert, or offers a retry that re-sends the same postParam to the query
 * endpoint. A non-null mWaitDlg marks a request in progress, and postParam, type, tradeNo and qt
 * are shared by the request methods, worker threads and handler, so the query methods rely on an
 * earlier pay or refund.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.alipay.AliPayWaitDialog;
import com.taltetro.cloud.pos.weixin.LibUtil;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//启动微信支付的帮助类

public class SxPayUtil {
    private Context mContext;
    /**
     * Non-null while a request is outstanding, which makes pay and refund return at once. Each
     * handler case and error path that ends a request dismisses it and resets it to null.
     */
    private AliPayWaitDialog mWaitDlg;
    /**
     * These are the "what" codes for myMessageHandler. Parse and thread errors use the literal
     * 1002 instead, and the handler treats 1001 the same way.
     */
    private static final int MessageSxPaySuccess = 123456;
    private static final int MessageSxPayINPROCESS = 123457;
    private static final int MessageSxPayFailed = 123458;
    private static final int MessageSxPayQuerying = 123459;
    private ApplicationExt mAppcts;
    /**
     * Request body built by the latest pay or refund call. The query threads post this same
     * object, so it must already be set when onSxPayQuery or onSxPayQuery2 runs.
     */
    JSONObject postParam;
    /**
     * Stays empty until getData stores the qr_code of a precreate reply. It is passed to onSure in
     * place of tradeNo when type is not 0.
     */
    private String qt = "";
    /**
     * Holds the authorization code given to pay, or the unstripped trade number given to refund.
     */
    private String cardNo;
    /**
     * Amount after ExtFunc.round with 3 places, reported back through onSure on success.
     */
    double payAmount;
    /**
     * 0 selects the tradepay endpoint and reports tradeNo. Any other value selects tradeprecreate
     * and reports qt, and 1 or 2 also force ALI or WX. onSxPayQuery2 resets it to 0 on success.
     */
    private int type;
    /**
     * In pay this is the generated out_trade_no. In refund it is the cardNo argument as passed.
     */
    private String tradeNo;
    /**
     * Loop flag for onSxPayQuery2. It is volatile so that a write from another thread reaches the
     * polling thread, which then stops after the request or sleep it is in.
     */
    public volatile boolean mWaitQueryTradeRunning = true;


    /**
     * Called only on success, on the handler's thread. When it is null, success just closes the
     * dialogs.
     */
    public OnSureListener mSureListener;
    /**
     * The second argument is tradeNo when type is 0 and qt otherwise, so a refund reports its
     * cardNo while type is still 0.
     */
    public interface OnSureListener{
        void onSure(double payAmount,String tradeNo);
    }




    /**
     * Only stores the context. The handler field is created during construction with the
     * no-argument Handler constructor, which binds it to the calling thread's Looper. The object
     * must therefore be built on a thread that has one, such as the UI thread.
     */
    public SxPayUtil(Context context) {
        mWaitDlg = null;
        mSureListener = null;
        mContext = context;
    }





   // 申请退款

   public void refund(String cardNo, String payAmount, List<Item> d ,String OrgTradeTime1) {

       // Stored even when the guard or the amount check below makes the call return early.
       this.cardNo = cardNo;


       // Returns silently while an earlier request still owns the wait dialog.
       if (mWaitDlg != null)
            return;

        // The String argument is parsed and rounded into the field. The parameter payAmount still
        // shadows the field, so later unqualified uses in this method read the raw string.
        this.payAmount = ExtFunc.round(ExtFunc.parseDouble(payAmount), 3);

        // A zero or negative amount is refused with a toast before any dialog is shown.
        if (this.payAmount <= 0) {
            String sMessage = mContext.getString(R.string.pospay_Message1011);

           Toast.makeText(mContext, sMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        // The cancel callback does nothing, so mWaitDlg is reset only by the handler or by the
        // error paths below.
        mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
        mWaitDlg.mCancelListener = new AliPayWaitDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        };
        mWaitDlg.show();
        mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));

        try {
            CloudUtil mMainService = new CloudUtil(mContext);
            LibUtil weiXinLib = new LibUtil();




            // Separator placed between the fields of the plain-text string that is encrypted into
            // request_data.
            String tradeMarkcode = "[sp]";
            String splitFlag = tradeMarkcode;

            postParam = new JSONObject();

            mAppcts = (ApplicationExt) mContext.getApplicationContext();

            String TenantCode = SysParm.getSystem("TenantCode", "");
            String TenantName =SysParm.getSystem("TenantName", "");
            String BranchName = SysParm.getSystem("BranchName", "");
            String BranchCode = SysParm.getSystem("BranchCode", "");
            String SissPayCode = SysParm.getSystem("SissPayCode","");


            // sds is a 14-digit yyyyMMddHHmmss stamp that makes out_request_no change once per
            // second. OrgTradeTime is the same instant in readable form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String sds = sdf.format(new Date());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String OrgTradeTime = sdf2.format(new Date());


            String orgTradeTime2 =null;


            // The refund names the original trade by the cardNo argument. onSure also receives
            // this value on success when type is 0.
            tradeNo = cardNo;


            try {
                // A null or one-character number defaults to WX. Otherwise a leading "1" or "ALI"
                // selects ALI, and a leading "0" or "WX" selects WX. Any other start leaves
                // pay_way and out_request_no unset.
                if (tradeNo == null || tradeNo.length()<2) {
                    postParam.put("pay_way", "WX");
                    postParam.put("out_request_no","00000000" + TenantCode + sds);
                } else {
                    String  paytype = tradeNo.substring(0, 1);


                if ("1".equals(paytype) ||  tradeNo.startsWith("ALI")) {
                    postParam.put("pay_way", "ALI");
                    postParam.put("out_request_no", "10000000" + TenantCode + sds);
                } else if("0".equals(paytype) ||  tradeNo.startsWith("WX")) {
                    postParam.put("pay_way", "WX");
                    postParam.put("out_request_no", "00000000" + TenantCode + sds);
                }
            }

                // A null or empty OrgTradeTime1 falls back to the current time.
                if(OrgTradeTime1 == null || "".equals(OrgTradeTime1)){
                    orgTradeTime2 = OrgTradeTime;
                }else{
                    orgTradeTime2 = OrgTradeTime1;
                }


                // Only the local copy drops everything up to the first underscore, so "1_ABC"
                // becomes "ABC". out_trade_no and the encrypted data use the stripped value, while
                // auth_code keeps this.cardNo unstripped.
                if (cardNo.contains("_")) {
                    cardNo = cardNo.substring(cardNo.indexOf("_") + 1);
                }

                // Six fields joined by "[sp]": pay id, empty, trade number, empty, and the amount
                // twice. The amount comes from the String parameter, so "12.50" stays "12.50" here
                // while total_amount gets the rounded double as "12.5".
                String rawRequestData = SissPayCode + splitFlag + ""+ splitFlag + cardNo + splitFlag + "" + splitFlag + payAmount + splitFlag + payAmount;
                String encryptedRequestData = weiXinLib.RsaAlipayEncrypt(rawRequestData);

                postParam.put("siss_pay_id",SissPayCode);
                postParam.put("app_name", "天店零售");
                postParam.put("softdog_id", TenantCode);
                postParam.put("branch_no", BranchCode);
                postParam.put("app_ver", getAPPVersionName(mContext));
                postParam.put("auth_code", this.cardNo);
                postParam.put("branch_name", BranchName);
                postParam.put("total_amount", this.payAmount + "");
                postParam.put("discountable_amoun", this.payAmount + "");
                postParam.put("undiscountable_amount", "0");
                postParam.put("order_title", "条码支付" + "-pos-" + TenantName + "-" + BranchName);
                postParam.put("version", mMainService.AlipayVersion());
                postParam.put("request_data", encryptedRequestData);
                postParam.put("OrgTradeTime", orgTradeTime2);


                // siss_posid carries the installed versionCode, and the operator fields reuse the
                // branch code and name.
                postParam.put("siss_posid", getAPPVersionCode(mContext));
                postParam.put("siss_oper_id", BranchCode);
                postParam.put("siss_oper_name", BranchName);
                postParam.put("refund_ amount", this.payAmount + "");

                postParam.put("out_trade_no", cardNo);// 流水

                // Each item becomes one goods_detail entry, with code, name, price and quantity as
                // strings. d must not be null: the for-each would throw outside the JSONException
                // catch and end in the outer catch.
                int i = 0;
                JSONObject goodsDetail = null;
                JSONArray goodsDetailArray = new JSONArray();

                for (Item saleFlow : d) {
                    goodsDetail = new JSONObject();
                    goodsDetail.put("goods_id", "" + saleFlow.ItemCode);
                    goodsDetail.put("goods_name", saleFlow.ItemName);
                    goodsDetail.put("price", saleFlow.SalePrice + "");
                    goodsDetail.put("quantity", saleFlow.SaleQty + "");
                    goodsDetailArray.put(i, goodsDetail);
                    i++;
                }
                postParam.put("goods_detail", goodsDetailArray);


            } catch (JSONException e) {
                // A JSON failure ends the request before any network call and closes both progress
                // indicators.
                e.printStackTrace();
                ProgressBarUtil.dismissBar(mContext);
                if (mWaitDlg != null) {
                    mWaitDlg.dismiss();
                    mWaitDlg = null;
                }
                ShowAlertMessage.ShowAlertDialog(mContext, "将参数转换成JSON对象失败");
                return;
            }


            // Network I/O runs off the calling thread. A null response is not parsed, and this
            // thread sends no message for it, though HttpHelper also receives myMessageHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String responseData = null;
                    String sendmessage = postParam.toString();
                    String webapi = "http://payapi.example:18111/pay/traderefund";

                    responseData = HttpHelper.AliPayRequest(webapi, sendmessage,
                            myMessageHandler);
                    if (responseData != null) {

                        Log.e("sXresponse",responseData.toString());

                        onSxPayForRefund(responseData);

                    }
                }
            }).start();

        } catch (Exception e) {
            // Catches anything else thrown while building the request, unchecked exceptions
            // included, and shows its message.
            e.printStackTrace();
            if (mWaitDlg != null) {
                mWaitDlg.dismiss();
                mWaitDlg = null;
            }
            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage());
        }
   }



    /**
     * Runs on the worker thread and only posts messages. A code of "SUCCESS" leads to onSure. Any
     * other code leads to MessageSxPayFailed with the reply's msg, or a default text when msg is
     * empty.
     */
    private void onSxPayForRefund(String alipayResult) {

        try {

            JSONObject jAliPayResult = new JSONObject(alipayResult);
            String result_status = jAliPayResult.getString("code");
            if("SUCCESS".equals(result_status)){

                Message msg = myMessageHandler.obtainMessage();
                msg.what = MessageSxPaySuccess;
                msg.obj = "交易成功";
                myMessageHandler.sendMessage(msg);

            }else {

                Message msg = myMessageHandler.obtainMessage();
                msg.what = MessageSxPayFailed;
                // A reply without msg throws JSONException here and is reported through code 1002
                // with the exception text.
                if("".equals(jAliPayResult.getString("msg"))){
                    msg.obj = "交易失败!";
                }else{
                    msg.obj =jAliPayResult.getString("msg");
                }
                myMessageHandler.sendMessage(msg);


            }

        } catch (JSONException e) {

            e.printStackTrace();
            Message msg = myMessageHandler.obtainMessage();
            // String.valueOf keeps msg.obj non-null, because handler case 1002 calls toString on
            // it.
            msg.what = 1002;
            msg.obj = String.valueOf(e.getMessage());
            myMessageHandler.sendMessage(msg);

        }
    }





    /**
     * Type 0 sends a barcode payment with authcode to tradepay and parses the reply in
     * onSxPayForSale. Any other type sends a precreate and hands the reply to getData. The method
     * is synchronized on this instance, and the mWaitDlg check rejects a call while an earlier one
     * is unfinished.
     */
    public synchronized void pay(String authcode,String payAmount2,List<Item> d,int type) {
        if (mWaitDlg != null)
            return;
        // Stored before the amount check, so a rejected call still changes cardNo and type.
        this.cardNo = authcode;
        this.type =  type;

        double dPayAmount = 0.0;
        // An empty amount string counts as 0 and is rejected below with a toast.
        if (payAmount2.length() == 0)
            dPayAmount = 0;
        else
            dPayAmount = ExtFunc.parseDouble(payAmount2);

        this.payAmount = ExtFunc.round(dPayAmount, 3);

        String sMessage;
        if (payAmount <= 0) {
            sMessage = mContext.getString(R.string.pospay_Message1011);
            Toast.makeText(mContext, sMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mWaitDlg == null)
            mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
        mWaitDlg.mCancelListener = new AliPayWaitDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        };
        mWaitDlg.show();
        mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));

        try {
            CloudUtil mMainService = new CloudUtil(mContext);
            LibUtil weiXinLib = new LibUtil();

            String tradeMarkcode = "[sp]";
            String splitFlag = tradeMarkcode;

            postParam = new JSONObject();

            mAppcts = (ApplicationExt) mContext.getApplicationContext();

            String TenantCode = SysParm.getSystem("TenantCode", "");
            String TenantName = SysParm.getSystem("TenantName", "");
            String BranchName = SysParm.getSystem("BranchName", "");
            String BranchCode = SysParm.getSystem("BranchCode", "");
            String SissPayCode = SysParm.getSystem("SissPayCode", "");



            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String sds = sdf.format(new Date());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String OrgTradeTime = sdf2.format(new Date());
            // The readable timestamp is saved under the sxOrderDate setting as well as sent as
            // OrgTradeTime.
            SysParm.setSystem("sxOrderDate",OrgTradeTime);

            // tradeNo2 becomes out_trade_no: an 8-digit prefix, then TenantCode, then the 14-digit
            // stamp. With TenantCode "T01" it is 25 characters long.
            String tradeNo2 = "";
            try {
                // An authcode starting with "28" selects ALI with prefix "10000000". Any other
                // code, including a null or one-character one, selects WX with "00000000".
                if (authcode == null || authcode.length()<2) {
                    postParam.put("pay_way", "WX");
                    tradeNo2 = "00000000" + TenantCode + sds;
                } else {
                    String paytype = authcode.substring(0, 2);


                    if ("28".equals(paytype)) {
                        postParam.put("pay_way", "ALI");
                        tradeNo2 = "10000000" + TenantCode + sds;
                    } else {
                        postParam.put("pay_way", "WX");
                        tradeNo2 = "00000000" + TenantCode + sds;
                    }
                }


                // An explicit type overrides the choice from the code: 1 forces ALI and 2 forces
                // WX. Type 0 and other values keep the choice above.
                if(type == 1) {
                    postParam.put("pay_way", "ALI");
                    tradeNo2 = "10000000" + TenantCode + sds;
                }else if(type == 2) {
                    postParam.put("pay_way", "WX");
                    tradeNo2 = "00000000" + TenantCode + sds;
                }

                // Saved for the handler, which passes it to onSure after a barcode payment or
                // after a successful onSxPayQuery2 poll.
                tradeNo = tradeNo2;

                // Fields joined by "[sp]": pay id, authcode, trade number, empty, the rounded
                // amount and "0". For an amount of 12.5 the end reads "[sp]12.5[sp]0".
                String rawRequestData =  SissPayCode + splitFlag + authcode + splitFlag + tradeNo2 + splitFlag + "" + splitFlag + payAmount + splitFlag + "0";
                String encryptedRequestData = weiXinLib.RsaAlipayEncrypt(rawRequestData);

                postParam.put("siss_pay_id",SissPayCode);
                postParam.put("app_name", "天店零售");
                postParam.put("softdog_id", TenantCode);
                postParam.put("branch_no", BranchCode);
                postParam.put("app_ver", getAPPVersionName(mContext));
                postParam.put("auth_code", authcode);
                postParam.put("branch_name", BranchName);
                postParam.put("total_amount", this.payAmount + "");
                postParam.put("discountable_amoun", this.payAmount + "");
                postParam.put("undiscountable_amount", "0");
                postParam.put("order_title", "条码支付" + "-pos-" + TenantName + "-" + BranchName);
                postParam.put("version", mMainService.AlipayVersion());
                postParam.put("request_data", encryptedRequestData);
                postParam.put("OrgTradeTime", OrgTradeTime);


                postParam.put("siss_posid", getAPPVersionCode(mContext));
                postParam.put("siss_oper_id", BranchCode);
                postParam.put("siss_oper_name", BranchName);

                postParam.put("out_trade_no", tradeNo2);

                int i = 0;
                JSONObject goodsDetail =null;
                JSONArray goodsDetailArray = new JSONArray();

                // A null or empty item list leaves goods_detail out of the request.
                if (d != null && d.size() > 0) {
                    for (Item saleFlow : d) {
                        goodsDetail = new JSONObject();
                        goodsDetail.put("goods_id", ""+saleFlow.ItemCode);
                        goodsDetail.put("goods_name", saleFlow.ItemName);
                        goodsDetail.put("price", saleFlow.SalePrice + "");
                        goodsDetail.put("quantity", saleFlow.SaleQty + "");
                        goodsDetailArray.put(i, goodsDetail);
                        i++;
                    }

                    postParam.put("goods_detail", goodsDetailArray);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ProgressBarUtil.dismissBar(mContext);
                if (mWaitDlg != null) {
                    mWaitDlg.dismiss();
                    mWaitDlg = null;
                }
                ShowAlertMessage.ShowAlertDialog(mContext, "将参数转换成JSON对象失败");
                return;
            }



            new Thread(new Runnable() {
                @Override
                public void run() {

                    String responseData = null;
                    String sendmessage = postParam.toString();
                    String webapi ;
                    // The endpoint and the parser both follow the type field.
                    if(type == 0){
                        webapi = "http://payapi.example:18111/pay/tradepay";
                    }else {
                        webapi = "http://payapi.example:18111/pay/tradeprecreate";
                    }

                    responseData = HttpHelper.AliPayRequest(webapi, sendmessage,
                            myMessageHandler);
                    // A null response is neither parsed nor reported by this thread.
                    if (responseData != null) {

                        Log.e("sXresponse",responseData.toString());

                        if(type == 0){
                            onSxPayForSale(responseData);
                        }else {
                            getData(responseData);
                        }

                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
            if (mWaitDlg != null) {
                mWaitDlg.dismiss();
                mWaitDlg = null;
            }
            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage());
        }
    }




    /**
     * "SUCCESS" completes the sale. "WAIT_BUYER_PAY" becomes MessageSxPayINPROCESS, so the cashier
     * can retry with a status query. "FAIL" and any other code are shown through code 1002 with
     * the reply's msg.
     */
    private void onSxPayForSale(String alipayResult) {

        try {

            JSONObject jAliPayResult = new JSONObject(alipayResult);
            String result_status = jAliPayResult.getString("code");
            if("SUCCESS".equals(result_status)){

                Message msg = myMessageHandler.obtainMessage();
                msg.what = MessageSxPaySuccess;
                msg.obj = "交易成功";
                myMessageHandler.sendMessage(msg);

            }else if("FAIL".equals(result_status)){
                Message msg = myMessageHandler.obtainMessage();
                msg.what = 1002;
                msg.obj =jAliPayResult.getString("msg");
                myMessageHandler.sendMessage(msg);


            }else if ("WAIT_BUYER_PAY".equals(result_status)){
                Message msg = myMessageHandler.obtainMessage();
                msg.what = MessageSxPayINPROCESS;
                // An empty msg is replaced by a fixed retry prompt.
                if("".equals(jAliPayResult.getString("msg"))){
                    msg.obj = "支付失败,请重试!";
                }else{
                    msg.obj =jAliPayResult.getString("msg");
                }
                myMessageHandler.sendMessage(msg);
            }else {
                Message msg = myMessageHandler.obtainMessage();
                msg.what = 1002;
                msg.obj =jAliPayResult.getString("msg");
                myMessageHandler.sendMessage(msg);
            }

        } catch (JSONException e) {

            e.printStackTrace();
            Message msg = myMessageHandler.obtainMessage();
            msg.what = 1002;
            msg.obj = e.getMessage();
            myMessageHandler.sendMessage(msg);
        }
    }




    /**
     * All UI work happens here, on the Looper thread that created the object. Each case except
     * default closes the wait dialog and the progress bar first.
     */
    private Handler myMessageHandler =  new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case MessageSxPaySuccess: {
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ProgressBarUtil.dismissBar();
                    if (mSureListener != null){
                        // Type 0 reports the trade number, and other types report the QR code text
                        // stored by getData.
                        if(type == 0){
                            mSureListener.onSure(payAmount,tradeNo);
                        }else{
                            mSureListener.onSure(payAmount,qt);
                        }
                    }

                    break;
                }
                case MessageSxPayINPROCESS:
                {
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ProgressBarUtil.dismissBar();
                    // Offers a retry. Choosing it shows a progress bar and sends one status query
                    // with the same postParam, whose answer can bring this dialog back, so the
                    // cashier can retry until the status changes.
                    final MessageDialog dialog = new MessageDialog(mContext, msg.obj.toString(), "重试", "取消", 0);
                    dialog.listenner = new MessageDialog.DialogLiatenner() {

                        @Override
                        public void sure() {
                            ProgressBarUtil.showBar(mContext,"正在支付...");
                            onSxPayQuery();
                        }

                        @Override
                        public void cancel() {
                        }
                    };
                    dialog.show();
                    break;
                }
                // Closes the dialogs and starts a single status query.
                case MessageSxPayQuerying: {
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ProgressBarUtil.dismissBar();
                    onSxPayQuery();
                    break;
                }
                case MessageSxPayFailed: {
                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ProgressBarUtil.dismissBar();
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                }

                // msg.obj must be non-null here, because toString is called on it.
                case 1001:
                case 1002:{
                    String sErr = msg.obj.toString();

                    if (mWaitDlg != null) {
                        mWaitDlg.dismiss();
                        mWaitDlg = null;
                    }
                    ProgressBarUtil.dismissBar();
                    ShowAlertMessage.ShowAlertDialog(mContext, sErr);
                    break;
                }
                default:
                    break;
            }
        };
    };






    /**
     * 开启查询交易状态线程.
     */
    private void onSxPayQuery() {

        // Start query thread.
        Thread thdQuery = new Thread() {
            @Override
            public void run() {
                Log.i("onAliPayQuery", "Query thread working......");

                // The loop runs once, so each call makes one request. Repeated queries come from
                // the retry dialog calling this method again.
                int i = 0;
                for (i = 0; i < 1; i++) {
                    try {

                        // Re-sends, unchanged, the body built by the last pay or refund to the
                        // query endpoint.
                        String json = postParam.toString();
                        String httpUrl = "http://payapi.example:18111/pay/tradequery";


                        String response = HttpHelper.AliPayRequest(httpUrl,
                                json, myMessageHandler);
                        if (response != null) {
                            // onSearchResult posts success, in-process or failure to the handler.
                            onSearchResult(response);
                        }

                    } catch (Exception e) {
                        // Network or other exceptions in this thread become a 1002 alert.
                        e.printStackTrace();
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1002;
                        msg.obj = e.getMessage();
                        myMessageHandler.sendMessage(msg);
                    }

                    try{
                        // A 10 ms pause after the single request, which only delays the exit log
                        // line.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.i("onAliPayQuery", "Trade status query thread exited.");
            }
        };
        thdQuery.start();
    }


    /**
     * Polls the query endpoint every 500 ms until the trade succeeds or fails, an exception
     * occurs, or another thread clears mWaitQueryTradeRunning. A null response or "WAIT_BUYER_PAY"
     * keeps it polling, and unlike onSearchResult a pending status never shows the retry dialog.
     */
    public void onSxPayQuery2() {

        // Reset before the thread starts, so a stop set for an earlier poll does not end this one.
        mWaitQueryTradeRunning = true;
        Thread thdQuery = new Thread() {
            @Override
            public void run() {

                do {
                        Log.e("sxPay", "sxPay");

                    try {

                        String json = postParam.toString();
                        String httpUrl = "http://payapi.example:18111/pay/tradequery";
                        String response = HttpHelper.AliPayRequest(httpUrl,
                                json, myMessageHandler);

                        if (response != null) {

                            // trade_status is read only when code is "SUCCESS". Any other code
                            // ends polling with MessageSxPayFailed.
                            JSONObject jsonResponse = new JSONObject(response);
                            String status = jsonResponse.getString("code");

                            if (status.equals("SUCCESS")) {
                                String resultStatus =   jsonResponse.getString("trade_status");

                                if (resultStatus.equals("TRADE_SUCCESS")) {// 微信付款成功
                                    mWaitQueryTradeRunning = false;


                                    // Makes the success handler report tradeNo rather than qt, so
                                    // a paid precreate reports its out_trade_no.
                                    type = 0;
                                    Message msg = myMessageHandler.obtainMessage();
                                    msg.what = MessageSxPaySuccess;
                                    myMessageHandler.sendMessage(msg);

                                }else if ("WAIT_BUYER_PAY".equals(resultStatus)){
                                    // still waiting for the buyer, keep polling
                                }else {
                                    mWaitQueryTradeRunning = false;
                                    Message msg = myMessageHandler.obtainMessage();
                                    msg.what = MessageSxPayFailed;
                                    // optString falls back to a default text when msg is missing,
                                    // so such a reply still reaches the handler as a failure.
                                    msg.obj = jsonResponse.optString("msg", "交易失败!");
                                    myMessageHandler.sendMessage(msg);
                                }

                            }else {
                                mWaitQueryTradeRunning = false;
                                Message msg = myMessageHandler.obtainMessage();
                                msg.what = MessageSxPayFailed;
                                msg.obj = jsonResponse.optString("msg", "交易失败!");
                                myMessageHandler.sendMessage(msg);
                            }



                        }
                    } catch (Exception e) {
                        // Any exception, malformed JSON included, stops the loop and shows a 1002
                        // alert.
                        mWaitQueryTradeRunning = false;
                        e.printStackTrace();
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1002;
                        msg.obj = e.getMessage();
                        myMessageHandler.sendMessage(msg);
                    }

                    // Checked before sleeping, so a final result exits without the 500 ms delay.
                    if (!mWaitQueryTradeRunning)
                        break;

                    try{
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (mWaitQueryTradeRunning);
            }
        };
        thdQuery.start();

    }


    /**
     * Handles one query reply. Code "SUCCESS" with trade_status "TRADE_SUCCESS" completes,
     * "WAIT_BUYER_PAY" brings back the retry dialog, and any other status or code fails with msg
     * or a default text. A missing trade_status, or a missing msg where it is read, throws and
     * becomes a 1002 alert.
     */
    private void onSearchResult(String alipayResult) {

        try {

            JSONObject jAliPayResult = new JSONObject(alipayResult);
            String result_status = jAliPayResult.getString("code");

            if (result_status.equals("SUCCESS")) {


                String tradeStatus = jAliPayResult.getString("trade_status");

                if (tradeStatus.equals("TRADE_SUCCESS")) {
                    // No obj is set, because the success case does not read it.
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = MessageSxPaySuccess;
                    myMessageHandler.sendMessage(msg);
                }else if ("WAIT_BUYER_PAY".equals(tradeStatus)){
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = MessageSxPayINPROCESS;
                    if("".equals(jAliPayResult.getString("msg"))){
                        msg.obj = "支付失败,请重试!";
                    }else{
                        msg.obj =jAliPayResult.getString("msg");
                    }
                    myMessageHandler.sendMessage(msg);
                }
                else {
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = MessageSxPayFailed;

                    if("".equals(jAliPayResult.getString("msg"))){
                        msg.obj = "交易失败!";
                    }else{
                        msg.obj =jAliPayResult.getString("msg");
                    }
                    myMessageHandler.sendMessage(msg);

                }
            }else {
                Message msg = myMessageHandler.obtainMessage();
                msg.what = MessageSxPayFailed;
                if("".equals(jAliPayResult.getString("msg"))){
                    msg.obj = "交易失败!";
                }else{
                    msg.obj =jAliPayResult.getString("msg");
                }
                myMessageHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = myMessageHandler.obtainMessage();
            msg.what = 1002;
            msg.obj = e.getMessage();
            myMessageHandler.sendMessage(msg);
        }
    }


    /**
     * Returns the installed versionCode as a decimal string, or "0" when the package lookup fails.
     * The version name is read only for the console print.
     */
    public static String getAPPVersionCode(Context ctx) {
        int currentVersionCode = 0;
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            String appVersionName = info.versionName; // 版本名
            currentVersionCode = info.versionCode; // 版本号
            System.out.println(currentVersionCode + " " + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionCode + "";
    }

    /**
     * Returns versionName, or an empty string when the package lookup fails. It is sent as
     * app_ver.
     */
    public static String getAPPVersionName(Context ctx) {
        int currentVersionCode = 0;
        String appVersionName = "";
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            appVersionName = info.versionName; // 版本名
            currentVersionCode = info.versionCode; // 版本号
            System.out.println(currentVersionCode + " " + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }





    /**
     * Success here depends only on qr_code being present, since code is not checked. A reply
     * without qr_code, or invalid JSON, becomes a 1002 alert.
     */
    private void getData(String alipayResult) {

        try {
             JSONObject  jAliPayResult = new JSONObject(alipayResult);
            // Assigned before the success message is sent, so the handler passes this new value to
            // onSure.
            qt = jAliPayResult.getString("qr_code");


            Message msg = myMessageHandler.obtainMessage();
            msg.what = MessageSxPaySuccess;
            myMessageHandler.sendMessage(msg);

        } catch (Exception e) {

            e.printStackTrace();
            Message msg = myMessageHandler.obtainMessage();
            msg.what = 1002;
            msg.obj = String.valueOf(e.getMessage());
            myMessageHandler.sendMessage(msg);
        }
    }



}
