/*
 * Refunds uses of a member's counted card and then prints a receipt. The cashier enters a count,
 * picks cash or stored-value payment and confirms in a dialog. A background thread then posts the
 * refund to the server. On success it lowers the card's local usable count, puts the card in
 * buyCardList and messages the handler, which picks a print path from the card_param and posType
 * settings. Every print path reports back to the same handler, where success or cancel sets result
 * 52 and closes the page and failure offers a retry. The click handler, the request thread and the
 * print threads share memberId, memberCode, paymentId, paymentName and buyCardList.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ConfirmReturnCardDialog;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.print.BoxPrinter;
import com.taltetro.tdhelper.print.JLPrinter;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.print.NewLandPrinter;
import com.taltetro.tdhelper.print.ObamaPrinter;
import com.taltetro.tdhelper.print.Printer;
import com.taltetro.tdhelper.print.WANPosPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recieptservice.com.recieptservice.PrinterInterface;

/**
 * 退卡页面
 */
public class ReturnCardActivity extends BluetoothPrintActivity {

    /**
     * Message codes for the handler: RETURN_CARD_SUCCESSS starts printing, while the two printer
     * codes close the page or offer a retry.
     */
    private final int RETURN_CARD_SUCCESSS = 557;
    private final int MESSAGE_PRINTER_SUCCESS = 101;
    private final int MESSAGE_PRINTER_FAILED = 102;
    @BindView(R.id.ivBack)
    RelativeLayout ivBack;
    @BindView(R.id.tvSure)
    TextView tvSure;
    @BindView(R.id.etNum)
    EditText etNum;
    /**
     * The AIDL printer handle. R330Print refreshes it only while the aidl class reports a
     * connection, so a handle from an earlier call is kept otherwise.
     */
    PrinterInterface RzAidlprinter;

    @BindView(R.id.btnCash)
    Button btnCash;
    @BindView(R.id.btnBank)
    Button btnBank;

    /**
     * The card being refunded, read from the "item" intent extra; after a successful refund its
     * usableNum and refundCount are overwritten locally.
     */
    private CardItem item;
    private String memberId;
    private JSONObject param;
    private CloudUtil mUtil;
    private Context mContext;

    /**
     * Holds at most one card, the last one refunded; each successful refund clears and refills it,
     * and every printer path prints from it.
     */
    private List<CardItem> buyCardList = new ArrayList<>();
    private String memberCode;
    private Printer mPrinter;
    /**
     * The payment label for the receipt; it is set only in the refund thread and stays unset if
     * paymentId matches neither payment.
     */
    private String paymentName;
    /**
     * The id of the selected payment; it starts as cash and the two payment buttons switch it.
     */
    private long paymentId;
    Payment payment1;
    Payment payment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_card);
        ButterKnife.bind(this);
        setTColor(this, getResources().getColor(R.color.blue_color));
        getData();
        initView();
        // initPrint must come after initView, because the Printer is built with mContext, which
        // initView assigns.
        initPrint();
    }

    private void getData() {
        item = (CardItem) getIntent().getSerializableExtra("item");
        memberId = getIntent().getStringExtra("id");
        memberCode = getIntent().getStringExtra("code");
    }


    private void initView() {
        mContext = this;
        mUtil = new CloudUtil();

        // Both payments are looked up once here; cash becomes the default selection.
        payment1 = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
        payment2 = SysParm.queryPaymentByCode(PosEnumPayWay.ValueCard.getValue());
        paymentId = payment1.payId;
    }

    /**
     * A Printer of type 2 gets Bluetooth setup; otherwise only posType "02" needs setup here,
     * through initIMachinePrinter.
     */
    private void initPrint() {
        mPrinter = new Printer(mContext);
        if (mPrinter.printerType == 2) {
            initBluePrint();
        } else {
            String pos = SysParm.getSystem("posType", "");
            if ("02".equals(pos)) {
                initIMachinePrinter();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 退计次卡
     */
    public  void returnCardById(final double qty) {
        // The network call runs off the main thread; results reach the UI only through handler
        // messages.
        Thread queryThread = new Thread() {
            @Override
            public void run() {
                try {
                    // putProtocol replaces param with a new object, so fields from an earlier
                    // attempt do not carry over.
                    putProtocol();
                    param.put("MemberId", memberId);
                    param.put("PaymentId", paymentId);
                    // The receipt label is derived by matching the selected id against the two
                    // payments looked up in initView.
                    if (paymentId == payment1.payId){
                        paymentName = "现金";
                    }else  if(paymentId == payment2.payId){
                        paymentName = "储值卡";
                    }
                    // getArray must run before usableNum is lowered below, because it computes
                    // RemainCount from the current value.
                    JSONArray arr = getArray(qty);
                    param.put("MemberTimeCards", arr);
                    JSONObject membeCardResponse =
                            HttpHelper.RequestWithReturn(mContext,
                                    "client/clientmember/timescardrefund", param, handler);
                    // With a null response the refund failed: the local count stays, no success
                    // message is sent, nothing prints and the page stays open.
                    if (membeCardResponse == null) {
                        return;
                    }
                    // An unparsable usableNum counts as 0.
                    int num = 0;
                    try {
                        num = Integer.parseInt(item.usableNum);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Example: with usableNum "5" and qty 2.5, 5 - 2.5 = 2.5 is cast to 2; with
                    // qty 7 the result -2 is clamped to 0.
                    num =(int) (num - qty);
                    if(num<0){
                        num = 0;
                    }
                    item.usableNum = String.valueOf(num);
                    // String.valueOf on a double gives "2.0" for a refund of 2.
                    item.refundCount = String.valueOf(qty);
                    buyCardList.clear();
                    buyCardList.add(item);
                    handler.sendEmptyMessage(RETURN_CARD_SUCCESSS);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        queryThread.start();
    }

    /**
     * Builds the one-element card list for the refund request. RemainCount is usableNum minus qty,
     * e.g. 5 - 2 = 3.0, and both RefundCount and ConsumeCount carry qty. If a put fails, the
     * partly filled object is still added.
     */
    private JSONArray getArray(double qty) {
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", item.CardId);
            jsonObject.put("ItemCode", item.ItemCode);
            jsonObject.put("ItemName", item.ShopName);
            jsonObject.put("MemberId", memberId);
            jsonObject.put("RemainCount", ExtFunc.ParseInt(item.usableNum) -qty);
            jsonObject.put("StorageCount", item.TotalNum);
            jsonObject.put("TimesCardId", item.Id);
            jsonObject.put("TimesCardName", item.CardName);
            jsonObject.put("SalePrice", item.salePrice);
            jsonObject.put("RefundCount", qty);
            jsonObject.put("ConsumeCount", qty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(jsonObject);
        return array;
    }

    /**
     * Created on the main thread, so the handler runs all UI work reported by the worker threads
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RETURN_CARD_SUCCESSS://退卡成功
                    ProgressBarUtil.dismissBar();
                    checkPrinterAndPrint();

                    break;
                case MESSAGE_PRINTER_SUCCESS:
                    ProgressBarUtil.dismissBar();
                    Toast.makeText(mContext, "打印成功", Toast.LENGTH_SHORT).show();
                    setResult(52);
                    finish();
                    break;
                case MESSAGE_PRINTER_FAILED:
                    ProgressBarUtil.dismissBar();
                    String err1 = mContext.getString(R.string.pospay_Message1008);
                    String err2 = mContext.getString(R.string.posmain_Message0020);
                    // The dialog text is err1, then msg.obj's text unless it is null or the word
                    // "null", then err2. Example: with no obj the text becomes err1, two line
                    // breaks, then err2.
                    String message = err1 + "\r\n" + (msg.obj != null && !msg.obj.toString().equalsIgnoreCase("null") ? msg.obj.toString() : "") + "\r\n" + err2;
                    String cancel = mContext.getString(R.string.posmain_Message0021);
                    String print = mContext.getString(R.string.posmain_Message0022);
                    MessageDialog errorDialog = new MessageDialog(mContext, message, print, cancel, 0);
                    // Retry reruns the whole print selection from checkPrinterAndPrint; cancel
                    // closes the page with the same result as success.
                    errorDialog.listenner = new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                            checkPrinterAndPrint();
                        }

                        @Override
                        public void cancel() {
                            setResult(52);
                            finish();
                        }
                    };
                    errorDialog.show();
                    break;
                // These codes show msg.obj as an alert, so a sender must set obj.
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar();
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 退卡后打印
     */
    private void checkPrinterAndPrint() {
        // card_param defaults to "0", which means no receipt is printed.
        String cardParam = SysParm.getSystem("card_param", "0");
        String isOpenPrint = cardParam;
        if ("0".equals(isOpenPrint)) {//当打印参数关闭时不打印
            setResult(52);
            finish();
        } else {
            //0:不使用打印机,2:蓝牙
            int printerType = mPrinter.printerType;
            //打印类型
            String pos = SysParm.getSystem("posType", "0");
            // The progress bar shows for any configured printer type before dispatch; each result
            // message dismisses it.
            if (printerType != 0) {
                ProgressBarUtil.showBar(mContext, "正在打印，请稍候...");
            }
            // posType is checked first, so printerType only decides the outcome in the final else
            // branch.
            if (pos.equals("900")) {
                NewLanPrint();
            } else if (pos.equals("500")) {
                JLPrint();
            } else if (pos.equals("80")) {
                LKLPrint();
            } else if (pos.equals("300")) {
                BoxPrint();
            } else if (pos.equals("8610")) {
                ObamaPrint();
            } else if (pos.equals("02")) {
                iMachinePrint();
            }else if(pos.equals(ApplicationExt.WISENET5)){
                wisenet5Print();
            }
            else {
                // R330 devices print through AIDL unless the isAidlPrintOpened preference holds a
                // value other than "on"; in that case they fall through to the generic printer.
                if(pos.equals(ApplicationExt.R330)){
                    String isAidlPrintOpenedStr = pref.getShare().getString(SharedPreUtil.isAidlPrintOpened, "on");
                    if("on".equals(isAidlPrintOpenedStr)){
                        R330Print();
                        return;
                    }
                }
                if (printerType == 0) { //不打印
                    setResult(52);
                    finish();
                } else {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            StringBuilder errMessage = new StringBuilder();
                            // printCardBuy returns whether printing worked and fills errMessage,
                            // which becomes msg.obj for the failure dialog.
                            boolean rtn = mPrinter.printCardBuy(mContext, blueComm, buyCardList,
                                    Constant.OperatorCode, memberCode, paymentName, errMessage,false);
                            if (rtn) {
                                msg.what = MESSAGE_PRINTER_SUCCESS;
                            } else {
                                msg.what = MESSAGE_PRINTER_FAILED;
                                msg.obj = errMessage.toString();
                            }
                            handler.sendMessage(msg);
                        }
                    };
                    thread.start();
                }
            }
        }
    }

    /**
     * 新大陆打印
     */
    private void NewLanPrint() {
        final NewLandPrinter print = new NewLandPrinter(mContext);
        print.myInitPrint();
        // When the status reports no paper, retry calls this method again and re-initialises the
        // printer. Cancel sends the success code, so the page closes without a receipt.
        if (print.getStatus().contains("缺纸")) {
            MessageDialog msg = new MessageDialog(mContext, "打印机缺纸", "重试打印", "取消打印", 0);
            msg.listenner = new MessageDialog.DialogLiatenner() {
                @Override
                public void sure() {
                    NewLanPrint();
                }

                @Override
                public void cancel() {
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_PRINTER_SUCCESS;
                    handler.sendMessage(msg);
                }
            };
            msg.show();
        } else {
            ProgressBarUtil.showBar(mContext, "正在打印");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        print.printCardBuy(buyCardList, Constant.OperatorCode,
                                memberCode, paymentName, false);
                        Message msg = handler.obtainMessage();
                        msg.what = MESSAGE_PRINTER_SUCCESS;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        // No obj is attached here, so the failure dialog shows no detail line.
                        Message msg = handler.obtainMessage();
                        msg.what = MESSAGE_PRINTER_FAILED;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * 点阵打印接口
     */
    private void wisenet5Print() {
        // Without the lattice SDK a print failure is reported, so retry or cancel is offered.
        if(latticePrinter ==null){
            Toast.makeText(mContext,"尚未初始化点阵打印sdk，请稍后再试",Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(MESSAGE_PRINTER_FAILED);
            return;
        }
        ProgressBarUtil.showBar(mContext, "正在打印,请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                WANPosPrinter print = new WANPosPrinter(mContext);
                print.setLatticePrinter(latticePrinter);
                try {
                    print.printCardBuy(buyCardList, Constant.OperatorCode,
                            memberCode, paymentName, false);
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_PRINTER_SUCCESS;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_PRINTER_FAILED;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Prints through the AIDL class in a worker thread. A missing handle is reported as a print
     * failure, so retry or cancel is offered.
     */
    private void R330Print() {
        if(aidlprinterRzClas.isConnected()){
            RzAidlprinter =aidlprinterRzClas.getRzAidlprinter();
        }
        if (RzAidlprinter == null) {
            Toast.makeText(mContext,"aidl连接失败，未能打印",Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(MESSAGE_PRINTER_FAILED);
            return;
        }
        ProgressBarUtil.showBar(mContext, "正在打印,请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    aidlprinterRzClas.printCardBuy( buyCardList, Constant.OperatorCode,
                            memberCode, paymentName, false);
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_PRINTER_SUCCESS;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_PRINTER_FAILED;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * Builds the JL printer inside the worker thread and prints there.
     */
    private void JLPrint() {
        ProgressBarUtil.showBar(mContext, "正在打印,请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JLPrinter print = new JLPrinter(mContext);
                try {
                    print.printCardBuy(buyCardList, Constant.OperatorCode,
                            memberCode, paymentName, false);
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_PRINTER_SUCCESS;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_PRINTER_FAILED;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Unlike the threaded paths, this one prints on the calling thread, as do BoxPrint and
     * ObamaPrint.
     */
    private void LKLPrint() {
        LklPrinter print = LklPrinter.getInstance(mContext);
        try {
            print.printCardBuy( buyCardList, Constant.OperatorCode,
                    memberCode, paymentName, false);
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_PRINTER_SUCCESS;
            handler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_PRINTER_FAILED;
            handler.sendMessage(msg);
        }
    }

    private void BoxPrint() {
        BoxPrinter print = new BoxPrinter(mContext);
        try {
            print.printCardBuy(buyCardList, Constant.OperatorCode,
                    memberCode, paymentName, false);
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_PRINTER_SUCCESS;
            handler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_PRINTER_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * 奥巴马打印
     */
    private void ObamaPrint() {
        ObamaPrinter print = new ObamaPrinter(mContext);
        try {
            print.printCardBuy(buyCardList, Constant.OperatorCode,
                    memberCode, paymentName, false);
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_PRINTER_SUCCESS;
            handler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_PRINTER_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Prints on the calling thread with the printer that initPrint set up for posType "02".
     */
    private void iMachinePrint() {
        try {
            if(iMachinePrinter!=null) {
                iMachinePrinter.printCardBuy(buyCardList, Constant.OperatorCode,
                        memberCode, paymentName, false);
                Message msg = handler.obtainMessage();
                msg.what = MESSAGE_PRINTER_SUCCESS;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_PRINTER_FAILED;
            handler.sendMessage(msg);
        }
    }


    /**
     * Starts a new request body with the common session fields; returnCardById adds the refund
     * fields after this.
     */
    private void putProtocol() throws JSONException {
        param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
    }

    @OnClick({R.id.ivBack, R.id.tvSure, R.id.btnCash, R.id.btnBank})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSure:
                // An empty count is rejected first. A count above usableNum is then refused,
                // compared as doubles: with usableNum "3", an input of 4 is refused and 3 is
                // allowed.
                if (etNum.getText().toString().equals("")) {
                    ShowAlertMessage.ShowAlertDialog(ReturnCardActivity.this, "请先输入退卡次数");
                    return;
                }
                final double returnN = ExtFunc.parseDouble(etNum.getText().toString());
                if(returnN > ExtFunc.parseDouble(item.usableNum)){
                    ShowAlertMessage.ShowAlertDialog(ReturnCardActivity.this, "退卡次数不能大于可用次数");
                    return;
                }

                ConfirmReturnCardDialog returnCardDialog = new ConfirmReturnCardDialog(mContext, item==null?"":item.CardName, etNum.getText().toString());
                if(returnCardDialog.getWindow() != null){
                    returnCardDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_message);
                }
                returnCardDialog.show();
                // Confirming shows a progress bar and starts the refund with the count parsed
                // above.
                returnCardDialog.sureListener = new ConfirmReturnCardDialog.SureListener() {
                    @Override
                    public void sure() {
                        ProgressBarUtil.showBar(mContext, "请稍等");
                        returnCardById(returnN);
                    }
                };
                break;
            case R.id.btnCash:
                // Only paymentId and the button styles change here; the refund thread reads
                // paymentId when it runs.
                paymentId = payment1.payId;
                btnBank.setBackgroundResource(R.drawable.bg_card_bank);
                btnBank.setTextColor(getResources().getColor(R.color.color_black4));
                btnCash.setBackgroundResource(R.drawable.bg_card_return);
                btnCash.setTextColor(getResources().getColor(R.color.white_color));
                break;
            case R.id.btnBank:
                paymentId = payment2.payId;
                btnCash.setBackgroundResource(R.drawable.bg_card_bank);
                btnCash.setTextColor(getResources().getColor(R.color.color_black4));
                btnBank.setBackgroundResource(R.drawable.bg_card_return);
                btnBank.setTextColor(getResources().getColor(R.color.white_color));
                break;
        }
    }
}
