/*
 * Runs a purchase screen where a tenant picks years of service per branch, may apply red envelopes
 * and ask for an invoice, then pays by WeChat, Alipay or a bill-number payment (PayType 5, chosen
 * when isQmfPay is true). Each network call runs on its own worker thread, stores its results in
 * fields, and posts a numbered message to myMessageHandler or checkHander, which update the UI on
 * the main thread. The flow is load branches and red envelopes, price the selection, create the
 * order, then start the chosen payment. Alipay results arrive in mHandler, WeChat results in
 * update() through DataObservable, and bill-number results in onActivityResult. Those paths lead
 * to checkPay, or to qmfSearch and notifyServer, and each ends in a success dialog that sets
 * result 2.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DataObservable;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.MyListView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.tdhelper.Branch;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.RedBag;
import com.taltetro.tdhelper.adapter.BranchAdapter;
import com.taltetro.tdhelper.net.HttpHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorsaza.AppHelper;
import com.dorsaza.tms.SDK.main.AppRequestHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买与支付
 */
public class BuyAndPayActivity extends BaseActivity implements View.OnClickListener, Observer {
    private ImageView ivInvoice, ivNInvoice, ivWx, ivAli;
    private MyListView lvBranch;
    private EditText etCPname, etAdress, etContact, etReceiptInfo;
    private TextView tvDiscount, tvRedbagAmount, tvAmount;
    private LinearLayout llInvoice;
    private Context mContext;
    /**
     * 0 or 1, sent as IsReceipt. At 1, buy also reads the four invoice fields.
     */
    private int needInvoice = 0;
    /**
     * Starts false, so Alipay (PayType 2) is used unless ivWx is tapped. True selects WeChat
     * (PayType 3).
     */
    private Boolean wxiPay = false;
    private BranchAdapter adapter;
    private CloudUtil mUtil;
    private String ProductEdition;//产品版本
    /**
     * Sum returned by RedBagActivity. It is sent to the price computation, and only when it is
     * above zero does buy send the chosen envelope ids.
     */
    private int redbagAmount = 0;                                    //红包总金额
    /**
     * Both amounts are strings set by caculatePrice from the server reply. allAmt is also sent as
     * RealAmount and parsed as a double for the bill-number path.
     */
    private String allAmt;                                            //支付金额
    private String discountAmt;                                        //优惠金额
    private List<Branch> listBranch = new ArrayList<>();        //门店list
    private List<RedBag> listRedbag = new ArrayList<>();        //红包list
    /**
     * Set from each createtenantorder reply. checkPay and notifyServer use it to name the order.
     */
    private String orderNo = "";                                //订单编号
    /**
     * Set by qmfGetBill from the bill reply. qmfSearch queries by it, and notifyServer sends it as
     * PayFlowNo.
     */
    private String billId = "";                         //账单ID
    /**
     * Retry dialog that checkHander builds for a failed or empty payment query.
     */
    MessageDialog dialog_fail;
    /**
     * True once qmfSearch sees a paid bill (payResult "01"), and cleared by message 2211 after
     * notifyServer succeeds. While it is true, back, ivBack and tvSure only offer to notify the
     * server.
     */
    private Boolean hasBillToNotify = false;
    /**
     * When true, buy sends PayType 5 and skips the WeChat and Alipay fields, and message 6688 asks
     * for a bill instead of opening a wallet.
     */
    private Boolean isQmfPay = false;

    /**
     * Main-thread dispatcher for the worker threads. 1000 shows loaded branches, 5588 shows the
     * price, 6688 starts payment, 9911 opens the bill payment, 1100 notifies the server, 2211
     * marks that notice done, and 8899, 1001 and 1002 show an alert text.
     */
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    // The worker passes its own list, so listBranch, which the adapter shares,
                    // only grows on the main thread.
                    listBranch.addAll((List<Branch>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 5588:
                    ProgressBarUtil.dismissBar(mContext);
                    tvDiscount.setText("折扣优惠:" + discountAmt);
                    tvAmount.setText("支付金额: " + allAmt);
                    break;
                case 6688:
                    ProgressBarUtil.dismissBar(mContext);
                    // Dispatch depends on the fields buy filled in for the same order. Bill
                    // payment needs allAmt, WeChat needs the five Weixin fields, and Alipay needs
                    // orderInfo.
                    if (isQmfPay) {
                        qmfGetBill(allAmt);
                    } else {
                        if (wxiPay) {
                            wxPay();
                        } else {
                            aliPay(orderInfo);
                        }
                    }
                    break;
                case 8899:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                case 9911:
                    ProgressBarUtil.dismissBar(mContext);
                    // msg.obj is the billNo from the bill reply. billId was already saved by the
                    // callback that posted this message.
                    qmfPay(msg.obj.toString());
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, String.valueOf(msg.obj));
                    break;
                case 7788:
                    ProgressBarUtil.dismissBar(mContext);
                    break;
                case 2211:
                    ProgressBarUtil.dismissBar(mContext);
                    hasBillToNotify = false;
                    // Hands off to checkHander's 7788 case, so a confirmed bill payment ends with
                    // the same success dialog, result code 2 and finish as a wallet payment.
                    checkHander.sendMessage(checkHander.obtainMessage(7788));
                    break;
                case 1100:
                    // Posted by qmfSearch while its progress bar is still up. The bar is not
                    // dismissed here because notifyServer's 2211 or 1002 dismisses it.
                    notifyServer();
                    break;
            }
        }
    };
    public Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyandpay);
        setTColor(this, getResources().getColor(R.color.blue_color));
        initView();
        getData();
        // Registers this activity for WeChat pay result codes, which arrive in update(). onDestroy
        // removes it, so a closed screen is no longer notified.
        DataObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        DataObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    private void initView() {
        // mContext is set first because the adapter, the progress bar and every handler below use
        // it.
        mContext = this;
        mUtil = new CloudUtil(this);
        // The WeChat API object is created and registered once here. wxPay later sends its PayReq
        // through the same object.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        ivWx = (ImageView) findViewById(R.id.ivWx);
        ivWx.setOnClickListener(this);

        ivAli = (ImageView) findViewById(R.id.ivAli);
        ivAli.setOnClickListener(this);
        ivInvoice = (ImageView) findViewById(R.id.ivInvoice);
        ivInvoice.setOnClickListener(this);
        ivNInvoice = (ImageView) findViewById(R.id.ivNInvoice);
        ivNInvoice.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvSure).setOnClickListener(this);
        findViewById(R.id.tvUseBag).setOnClickListener(this);
        lvBranch = (MyListView) findViewById(R.id.lvBranch);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvRedbagAmount = (TextView) findViewById(R.id.tvRedbagAmount);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        llInvoice = (LinearLayout) findViewById(R.id.llInvoice);
        adapter = new BranchAdapter(listBranch, mContext);
        lvBranch.setAdapter(adapter);
        // Each change to a branch's year count re-prices the whole selection with the current red
        // envelope sum.
        adapter.listenner = new BranchAdapter.onNumChangeListenner() {
            @Override
            public void change() {
                caculatePrice(redbagAmount);
            }
        };
    }

    private void getData() {
        // ProductEdition comes from the launching intent and is sent with both the price and the
        // order requests.
        ProductEdition = getIntent().getStringExtra("ProductEdition");
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    // Only a non-null reply is parsed. getJSONArray throws when Branchs or
                    // RedEnvelopeList is missing, and the catch below turns that into a 1002
                    // alert.
                    JSONObject object = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/productpaymentinit", param, myMessageHandler);
                    if (null != object) {
                        JSONArray array = object.getJSONArray("Branchs");
                        final List<Branch> loaded = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Branch branch = new Branch();
                            JSONObject object1 = array.getJSONObject(i);
                            branch.Id = object1.optString("BranchId");
                            branch.name = object1.optString("BranchName");
                            branch.time = object1.optString("Status");
                            // The branches are gathered on the worker thread and added to the
                            // adapter's list only through message 1000 on the main thread.
                            loaded.add(branch);
                        }
                        JSONArray Redarray = object.getJSONArray("RedEnvelopeList");
                        for (int i = 0; i < Redarray.length(); i++) {
                            RedBag bag = new RedBag();
                            JSONObject object4 = Redarray.getJSONObject(i);
                            bag.id = object4.optString("Id");
                            bag.amount = object4.optInt("Amount");
                            bag.name = object4.optString("TypeName");
                            bag.date = object4.optString("ValidDate");
                            // Envelopes go straight into listRedbag on the worker thread. They are
                            // only read later, when tvUseBag sends them to RedBagActivity.
                            listRedbag.add(bag);
                        }
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000, loaded));
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = e.getMessage();
                    myMessageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 费用计算
     */
    public void caculatePrice(final int redbagAmout) {
        // Prices the current selection. Only branches with a nonzero year count are sent, along
        // with the envelope sum and edition. The reply's amount and discount are stored, then
        // shown through 5588. Example: branches with 0, 1 and 2 years give a BranchPayments array
        // of two entries.
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < listBranch.size(); i++) {
                        Branch branch = listBranch.get(i);
                        if (branch.years != 0) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("BranchId", branch.Id);
                            jsonObject.put("BranchName", branch.name);
                            jsonObject.put("Status", branch.time);
                            jsonObject.put("BuyYears", branch.years);
                            array.put(jsonObject);
                        }
                    }
                    param.put("BranchPayments", array);
                    // The server applies the envelope sum, so allAmt already has the envelopes
                    // deducted and is not recomputed locally.
                    param.put("RedEnvelopeAmountSum", redbagAmout);
                    param.put("ProductEdition", ProductEdition);
                    JSONObject object = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/tenantorderpricecompute", param, myMessageHandler);
                    if (null != object) {
                        allAmt = object.optString("Amount");
                        discountAmt = object.optString("PreferentialedAmount");
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(5588));
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = e.getMessage();
                    myMessageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Common identity block. Every request in this class starts from it and then adds its own
     * keys.
     */
    private JSONObject putProtocol() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
        return param;
    }

    @Override
    public void onClick(View v) {
        // Taps that ButtonUtil reports as fast double clicks are dropped, so one tap cannot start
        // two orders or two payment flows.
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack: {
                    // While a paid bill has not been reported, leaving is blocked. Confirming
                    // starts notifyServer, and cancelling keeps the user on the screen.
                    if (hasBillToNotify) {
                        MessageDialog dialog = new MessageDialog(mContext, "有账单支付成功, 没有通知后台，是否现在通知");
                        dialog.listenner = new MessageDialog.DialogLiatenner() {
                            @Override
                            public void sure() {
                                ProgressBarUtil.showBar(mContext, "正在通知后台");
                                notifyServer();
                            }

                            @Override
                            public void cancel() {

                            }
                        };
                        dialog.show();
                    } else {
                        finish();
                    }
                }
                break;
                case R.id.tvUseBag: {
                    // The envelope list is sent as a Serializable extra. onActivityResult takes
                    // the reply by its result code 25, not by the request code.
                    Intent intent = new Intent(mContext, RedBagActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("list", (Serializable) listRedbag);
                    intent.putExtras(b);
                    startActivityForResult(intent, 25);
                }
                break;
                case R.id.ivNInvoice:
                    llInvoice.setVisibility(View.GONE);
                    ivNInvoice.setBackgroundResource(R.drawable.buy_c_n);
                    ivInvoice.setBackgroundResource(R.drawable.buy_c);
                    needInvoice = 0;
                    break;
                case R.id.ivInvoice:
                    // Showing llInvoice lets the user fill in the invoice fields that buy reads
                    // only when needInvoice is 1.
                    needInvoice = 1;
                    llInvoice.setVisibility(View.VISIBLE);
                    ivNInvoice.setBackgroundResource(R.drawable.buy_c);
                    ivInvoice.setBackgroundResource(R.drawable.buy_c_n);
                    break;
                // Both images share one case. A tap on ivWx selects WeChat and a tap on ivAli
                // selects Alipay.
                case R.id.ivWx:
                case R.id.ivAli:
                    if (v.getId() == R.id.ivWx) {
                        ivWx.setBackgroundResource(R.drawable.buy_c_n);
                        ivAli.setBackgroundResource(R.drawable.buy_c);
                        wxiPay = true;
                    } else {
                        ivWx.setBackgroundResource(R.drawable.buy_c);
                        ivAli.setBackgroundResource(R.drawable.buy_c_n);
                        wxiPay = false;
                    }
                    break;
                case R.id.tvSure:
                    buy();
                    break;
            }
        }
    }

    private void buy() {
        // A paid but unreported bill must be reported before a new order can be created, so the
        // same notify prompt as for back is shown.
        if (hasBillToNotify) {
            MessageDialog dialog = new MessageDialog(mContext, "有账单支付成功, 没有通知后台，是否现在通知");
            dialog.listenner = new MessageDialog.DialogLiatenner() {
                @Override
                public void sure() {
                    ProgressBarUtil.showBar(mContext, "正在通知后台");
                    notifyServer();
                }

                @Override
                public void cancel() {

                }
            };
            dialog.show();
        } else {
            ProgressBarUtil.showBar(mContext, "请稍等");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject param = putProtocol();
                        JSONArray array = new JSONArray();
                        // Unlike caculatePrice, every branch is sent here, including those with
                        // zero years.
                        for (int i = 0; i < listBranch.size(); i++) {
                            Branch branch = listBranch.get(i);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("BranchId", branch.Id);
                            jsonObject.put("BranchName", branch.name);
                            jsonObject.put("Status", branch.time);
                            jsonObject.put("BuyYears", branch.years);
                            array.put(jsonObject);
                        }
                        param.put("BranchPayments", array);
                        param.put("ProductEdition", ProductEdition);
                        // Sent as a string. When caculatePrice has never filled allAmt, the
                        // concatenation yields the text "null".
                        param.put("RealAmount", "" + allAmt);
                        if (needInvoice == 1) {
                            // The invoice inputs are looked up only when an invoice is asked for.
                            // The company name box goes to ReceiptTaxNo and the address box to
                            // Email.
                            etCPname = (EditText) findViewById(R.id.etCpName);
                            etAdress = (EditText) findViewById(R.id.etAdress);
                            etContact = (EditText) findViewById(R.id.etContact);
                            etReceiptInfo = (EditText) findViewById(R.id.etReceiptInfo);
                            param.put("ReceiptInfo", etReceiptInfo.getText().toString());
                            param.put("ReceiptTaxNo", etCPname.getText().toString());
                            param.put("Email", etAdress.getText().toString());
                            param.put("Contact", etContact.getText().toString());
                        }
                        param.put("IsReceipt", needInvoice);
                        // PayType codes used here: 5 for bill-number payment, 3 for WeChat, 2 for
                        // Alipay.
                        if (isQmfPay) {
                            param.put("PayType", 5);
                        } else {
                            param.put("PayType", wxiPay ? 3 : 2);
                        }
                        // Only envelopes flagged isChoose by RedBagActivity are listed, and only
                        // by Id. With no envelope sum the key is left out.
                        if (redbagAmount > 0) {
                            JSONArray array1 = new JSONArray();
                            for (int i = 0; i < listRedbag.size(); i++) {
                                RedBag bag = listRedbag.get(i);
                                if (bag.isChoose) {
                                    JSONObject object4 = new JSONObject();
                                    object4.put("Id", bag.id);
                                    array1.put(object4);
                                }
                            }
                            param.put("UsedRedEnvelopeList", array1);
                        }
                        final JSONObject object = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/createtenantorder", param, myMessageHandler);
                        if (null != object) {
                            // The wallet fields are stored only for the wallet chosen, while
                            // orderNo is stored for every order because checkPay and notifyServer
                            // need it.
                            if (!isQmfPay) {
                                if (wxiPay) {
                                    WeixinPartnerId = object.optString("WeixinPartnerId");
                                    sign = object.optString("WeixinPaySign");
                                    WeixinPayNoncestr = object.optString("WeixinPayNoncestr");
                                    WeixinPayTimestamp = object.optString("WeixinPayTimestamp");
                                    prepayId = object.optString("WeixinPrepayId");
                                } else {
                                    orderInfo = object.optString("AlipayOrderString");
                                }
                            }
                            orderNo = object.optString("OrderNo");
                            // The order is stored before 6688 is posted, so the main thread starts
                            // payment with the fields this thread just wrote.
                            myMessageHandler.sendMessage(myMessageHandler.obtainMessage(6688));
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = 1002;
                        msg.obj = e.getMessage();
                        myMessageHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Builds a WeChat PayReq from the values createtenantorder returned, with the fixed package
     * value Sign=WXPay, and hands it to the registered API. The result comes back later as a code
     * in update().
     */
    private void wxPay() {
        mUtil = new CloudUtil(mContext);
        PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";
        request.partnerId = WeixinPartnerId;
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = WeixinPayNoncestr;
        request.timeStamp = WeixinPayTimestamp;
        request.sign = sign;
        api.sendReq(request);
    }

    /**
     * payV2 waits for the user to finish in the Alipay flow, so it runs on its own thread. The
     * true flag asks it to show a loading view, and the result map goes to mHandler as message 0.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BuyAndPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //微信支付
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    /**
     * WeChat order values, filled by buy from the createtenantorder reply and read by wxPay on the
     * main thread.
     */
    private String WeixinPartnerId, sign, WeixinPayNoncestr, WeixinPayTimestamp, prepayId;


    /**
     * Receives the Alipay result map. A 9000 or 8000 status only starts a server query through
     * checkPay, and the server's answer decides success, while any other status shows a failure
     * toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Map<String, String> result = (Map<String, String>) msg.obj;
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultStatus = result.get("resultStatus");
            if (TextUtils.equals(resultStatus, "9000")) {
                checkPay();
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                if (TextUtils.equals(resultStatus, "8000")) {
                    checkPay();
                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    ShowToast.Showtoast(mContext, "支付失败");
                }
            }
        }

        ;
    };
    /**
     * Alipay order string from the order reply, passed to aliPay when message 6688 arrives.
     */
    private String orderInfo = "";

    //刷新微信回执状态
    @Override
    public void update(Observable o, Object arg) {
        // arg is parsed as an integer each time. 0 starts the server query, -1 and -2 show error
        // and cancel toasts, and any other number is ignored. A non-numeric arg throws
        // NumberFormatException.
        Log.d("WXPay_aty", "onPayFinish, errCode1 = " + arg);
        if (Integer.parseInt(arg.toString()) == 0) {
            checkPay();
        } else if (Integer.parseInt(arg.toString()) == -1) {
            Toast.makeText(mContext, "支付错误", Toast.LENGTH_LONG).show();
        } else if (Integer.parseInt(arg.toString()) == -2) {
            Toast.makeText(mContext, "取消支付", Toast.LENGTH_LONG).show();
        }
    }

    //支付查询结果处理
    private Handler checkHander = new Handler() {
        // checkHander handles the outcome of checkPay and notifyServer. 1001 and 1002 offer a
        // retry that calls checkPay again, and 7788 shows the success dialog.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message dismisses the bar first. A 1002 from checkPay's catch shows its text
            // and offers another query.
            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                case 1002:
                case 1001:
                    // 1002 carries an exception message, so its text is shown with a retry
                    // question. 1001 uses a fixed "no payment found" text.
                    dialog_fail = new MessageDialog(mContext, msg.what == 1002 ? msg.obj + "，是否重新查询" : "未查询到支付，是否重新查询", "查询", "取消", 0);
                    dialog_fail.listenner = new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                            checkPay();
                        }

                        @Override
                        public void cancel() {

                        }
                    };
                    dialog_fail.show();
                    break;
                case 7788:
                    MessageDialog dialog = new MessageDialog(mContext, "支付成功");
                    dialog.listenner = new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                            // Result code 2 tells the calling screen the purchase was paid before
                            // this screen closes.
                            setResult(2);
                            finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    };
                    dialog.show();
                    break;
            }
        }

        ;
    };

    /**
     * Asks the server whether orderNo is paid, after a one-second pause on the worker thread
     * following the wallet's result. A non-null reply counts as paid and posts 7788. Errors go to
     * checkHander, so they become a retry dialog rather than a plain alert.
     */
    public void checkPay() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    JSONObject param = putProtocol();
                    param.put("OrderNo", orderNo);
                    // checkHander, not myMessageHandler, is passed to the request helper here,
                    // matching where this method sends its own results.
                    JSONObject object = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/querytenantorder", param, checkHander);
                    if (null != object) {
                        checkHander.sendMessage(checkHander.obtainMessage(7788));
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = e.getMessage();
                    checkHander.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 全民付支付
     */
    public void qmfPay(String billNo) {
        // Opens the bill payment for the given billNo through AppHelper.callTrans. The outcome
        // returns as result code -1 in onActivityResult. A JSON error is only printed, and no
        // message is posted.
        try {
            JSONObject json = new JSONObject();
            json.put("billNo", billNo);
            AppHelper.callTrans(this, "全民付", "账单号支付", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全民付支付结果查询
     */
    public void qmfSearch() {
        // Queries the bill stored by qmfGetBill (dataType "08", billId). With state "01",
        // payResult "02" (unpaid) and "00" (failed) post an 8899 alert, and "01" sets
        // hasBillToNotify and posts 1100 to notify the server. Any other payResult posts nothing.
        // Another state, or a JSON error, posts 8899 with its message.
        ProgressBarUtil.showBar(mContext, "正在查询账单支付结果");
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppRequestHelper appRequesrHelper = new AppRequestHelper();
                JSONObject paramData = new JSONObject();
                try {
                    paramData.put("dataType", "08");
                    paramData.put("appKey", "YOUR_UMS_APP_KEY");
                    paramData.put("packName", "YOUR_PACKAGE_NAME");
                    paramData.put("billId", billId);
                    appRequesrHelper.queryData(getApplicationContext(), paramData.toString(),
                            new AppRequestHelper.IRequestCallback() {
                                @Override
                                public void getCallbackData(String dataReturn) {
                                    try {
                                        JSONObject dataReturnJson = new JSONObject(dataReturn);
                                        String state = dataReturnJson.getString("state");
                                        JSONObject data = (JSONObject) dataReturnJson.get("data");
                                        if ("01".equals(state)) {
                                            String payStatus = data.getString("payResult");
                                            String str = "";
                                            if (payStatus.equals("02")) {
                                                str = "未支付";
                                            }
                                            if (payStatus.equals("00")) {
                                                str = "支付失败";
                                            }
                                            if (!str.equals("")) {
                                                Message msg = myMessageHandler.obtainMessage();
                                                msg.what = 8899;
                                                msg.obj = str;
                                                myMessageHandler.sendMessage(msg);
                                            }
                                            if (payStatus.equals("01")) {
                                                // The flag is set before the notice is sent. If
                                                // notifyServer then fails, back and buy keep asking
                                                // to notify until a 2211 clears the flag.
                                                hasBillToNotify = true;
                                                Message msg = myMessageHandler.obtainMessage();
                                                msg.what = 1100;
                                                // str is always empty on this branch, and case 1100
                                                // does not read msg.obj.
                                                msg.obj = str;
                                                myMessageHandler.sendMessage(msg);
                                            }
                                        } else {
                                            String errorMsg = data.getString("msg");
                                            Message msg = myMessageHandler.obtainMessage();
                                            msg.what = 8899;
                                            msg.obj = errorMsg;
                                            myMessageHandler.sendMessage(msg);
                                        }
                                    } catch (JSONException e) {
                                        Message msg = myMessageHandler.obtainMessage();
                                        msg.what = 8899;
                                        msg.obj = e.getMessage().toString();
                                        myMessageHandler.sendMessage(msg);
                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 通知后台
     */
    private void notifyServer() {
        // Reports the bill payment for orderNo with PayType 5 and billId as PayFlowNo. A non-null
        // reply posts 2211, which clears hasBillToNotify and shows success. No bar is shown here
        // because each caller, whether a dialog or qmfSearch, has already shown one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    param.put("PayType", 5);
                    param.put("OrderNo", orderNo);
                    param.put("PayFlowNo", billId);

                    final JSONObject object = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/shoppingaccount", param, myMessageHandler);
                    if (null != object) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(2211));
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = e.getMessage();
                    myMessageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 全民付获取账单号
     */
    public void qmfGetBill(final String amount) {
        // Requests a bill for the priced amount (dataType "07"). With state "01" the callback
        // saves billId for the later query and notice, and passes billNo to qmfPay through 9911.
        // Other states and JSON errors post an 8899 alert. Example: allAmt "120.50" is sent as the
        // number 120.5.
        ProgressBarUtil.showBar(mContext, "正在获取账单");
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppRequestHelper appRequesrHelper = new AppRequestHelper();
                JSONObject paramData = new JSONObject();
                try {
                    paramData.put("dataType", "07");
                    paramData.put("appKey", "YOUR_UMS_APP_KEY");
                    paramData.put("packName", "YOUR_PACKAGE_NAME");
                    // A non-numeric allAmt throws NumberFormatException here. That is caught below
                    // and only printed, and no message is posted.
                    paramData.put("amount", Double.parseDouble(amount));
                    // The current time is sent as epoch milliseconds in string form, built by
                    // getCurrentTime.
                    paramData.put("curtime", getCurrentTime());
                    appRequesrHelper.queryData(getApplicationContext(), paramData.toString(),
                            new AppRequestHelper.IRequestCallback() {
                                @Override
                                public void getCallbackData(String dataReturn) {
                                    try {
                                        JSONObject dataReturnJson = new JSONObject(dataReturn);
                                        String state = dataReturnJson.getString("state");
                                        JSONObject data = (JSONObject) dataReturnJson.get("data");
                                        if ("01".equals(state)) {
                                            String bill = data.getString("billNo");
                                            billId = data.getString("billId");
                                            Message msg = myMessageHandler.obtainMessage();
                                            msg.what = 9911;
                                            msg.obj = bill;
                                            myMessageHandler.sendMessage(msg);
                                        } else {
                                            String errorMsg = data.getString("msg");
                                            Message msg = myMessageHandler.obtainMessage();
                                            msg.what = 8899;
                                            msg.obj = errorMsg;
                                            myMessageHandler.sendMessage(msg);
                                        }
                                    } catch (JSONException e) {
                                        Message msg = myMessageHandler.obtainMessage();
                                        msg.what = 8899;
                                        msg.obj = e.getMessage().toString();
                                        myMessageHandler.sendMessage(msg);
                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Formats now to whole seconds and parses it back, which drops the milliseconds. Example: a
     * time ending at 05.789 seconds comes back as the same instant ending at 05.000, and its
     * millisecond value is returned as a string.
     */
    private String getCurrentTime() throws ParseException {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        Date d2;
        d2 = sDateFormat.parse(date);
        long l = d2.getTime();
        return String.valueOf(l);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as ivBack: a paid but unreported bill must
        // first be offered for notification.
        if (hasBillToNotify) {
            MessageDialog dialog = new MessageDialog(mContext, "有账单支付成功, 没有通知后台，是否现在通知");
            dialog.listenner = new MessageDialog.DialogLiatenner() {
                @Override
                public void sure() {
                    ProgressBarUtil.showBar(mContext, "正在通知后台");
                    notifyServer();
                }

                @Override
                public void cancel() {

                }
            };
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 25 is the reply from RedBagActivity. The envelope list is replaced by the returned
        // one with its isChoose flags, the sum is stored, and the price is recomputed.
        if (resultCode == 25) {
            listRedbag.clear();
            Bundle b = data.getExtras();
            listRedbag.addAll((List<RedBag>) b.get("list"));
            redbagAmount = b.getInt("sum");
            caculatePrice(redbagAmount);
        }
        // -1 is Activity.RESULT_OK, the reply from the bill payment started by qmfPay. A
        // resultCode of "0" and a resCode of "00" only start qmfSearch to confirm with the bill
        // query. Any other resCode shows resDesc, and a JSON error is only printed.
        if (-1 == resultCode && data != null) {
            Map<String, String> map = AppHelper.filterTransResult(data);
            if (!map.isEmpty()) {
                String resultcode = map.get("resultCode");
                if (resultcode.trim().equals("0")) {
                    String transData = map.get("transData");
                    try {
                        JSONObject json = new JSONObject(transData);
                        if (json.getString("resCode").equals("00")) {
                            qmfSearch();
                        } else {
                            ShowAlertMessage.ShowAlertDialog(mContext, "支付失败: " + json.optString("resDesc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
