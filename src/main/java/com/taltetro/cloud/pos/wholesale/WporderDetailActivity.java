/*
 * Settles a wholesale customer's outstanding balance and prints a receipt. On creation the screen
 * reads the wholesale sheet from the intent, asks the server for the unpaid amount, builds one
 * button per payment method (cash, plus SxPay when configured) and prepares a printer. Confirming
 * checks the amounts, then settles directly for cash, or opens a scanner and runs an SxPay charge
 * before settling with its trade number. FastPayHttp and the print thread report back through the
 * shared handler, which routes results to doSettle, doPayAccountInfo or a reprint dialog. A
 * successful settlement locks the inputs, turns the confirm button into a new-order button, and
 * prints through the printer chosen by posType.
 */
package com.taltetro.cloud.pos.wholesale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.BluetoothPrintActivity;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SxPayUtil;
import com.taltetro.cloud.pos.util.ToastUtils;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.WhsleSheetMasterDto;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.net.FastPayHttp;
import com.taltetro.tdhelper.print.BoxPrinter;
import com.taltetro.tdhelper.print.JLPrinter;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.print.NewLandPrinter;
import com.taltetro.tdhelper.print.ObamaPrinter;
import com.taltetro.tdhelper.print.Printer;
import com.taltetro.tdhelper.print.WANPosPrinter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import recieptservice.com.recieptservice.PrinterInterface;

/*
    批发新增开单确认支付页面
 */

public class WporderDetailActivity extends BluetoothPrintActivity {
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_print)
    ImageView ivPrint;
    @BindView(R.id.tv_sure)
    TextView tvSure;
    @BindView(R.id.layoutCategory)
    LinearLayout layoutCategory;
    @BindView(R.id.sale_name)
    TextView saleName;
    @BindView(R.id.sale_money)
    TextView saleMoney;
    @BindView(R.id.receive_money)
    EditText receiveMoney;
    @BindView(R.id.discount_money)
    EditText discountMoney;
    @BindView(R.id.iv_success)
    ImageView ivSuccess;
    @BindView(R.id.content_ll)
    LinearLayout contentLl;
    /**
     * Released in onDestroy, after which the bound views must not be touched.
     */
    private Unbinder bind;
    private Payment sxPay;
    private Payment cash;
    /**
     * Cash is always added first and SxPay only when it is configured, so the button order in list
     * matches this list and index 0 is the cash button.
     */
    private ArrayList<Payment> listPayment = new ArrayList<>();
    /**
     * Holds the Code tag of the selected payment button; comparing it with "CAS" decides between
     * the cash and scan paths, and picks the receipt label.
     */
    private String mCurrentCategoryId;
    /**
     * One TextView per payment method, in listPayment order; showItemsByCategoryId walks it to
     * repaint the selection.
     */
    private List<TextView> list = new ArrayList<>();
    /**
     * Supplies the customer id for both the query and the settle request, and the memo sent with
     * settlement.
     */
    private WhsleSheetMasterDto stockSheet;
    private FastPayHttp fastPayHttp;
    /**
     * Only the unpaid-amount query thread is kept here; settle threads are not stored, so
     * onDestroy can interrupt only this one.
     */
    private Thread thread;
    /**
     * Set by doSettle from the server's SheetNo and printed on the receipt.
     */
    private String orderNo;
    /**
     * Generic printer used by preparPrint only when no device-specific branch has returned and
     * UsePrinter is not 0.
     */
    private Printer mPrinter;
    private Activity mContext;
    /**
     * Receipt values captured once in callback, so a reprint from the failure dialog prints
     * exactly the same text.
     */
    private String tenantName, operatorCode, operatorName, date, pName, sMoney, dtMoney, rMoney;
    /**
     * Parsed and rounded to 2 decimals in toPay; requestSettle sends these field values, not the
     * text boxes.
     */
    private double rmoney,//实收金额
            dmoney;//优惠金额

    /**
     * Passed to FastPayHttp as a request id and read back from msg.arg1 of success message 1000,
     * which tells a settle reply from a query reply.
     */
    public final static int CREATEFASTPAY = 0;
    public final static int QUERYFASTPAYINFO = 1;
    /**
     * Sent by the print thread after PrintFastPayContent returns true.
     */
    private static final int MESSAGE_PRINTER_SUCCESS = 2;

    /**
     * Makes the handler show a dialog offering to print again.
     */
    private static final int MESSAGE_PRINTER_FAILED = 4;

    /**
     * Taken from aidlprinterRzClas when it reports a connection; a null value stops R330 printing.
     */
    private PrinterInterface RzAidlprinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wporder_detail);
        // Views must be bound before initData and initView, which write to saleName and
        // layoutCategory.
        bind = ButterKnife.bind(this);
        mContext = this;
        // initData creates fastPayHttp, which toPay depends on later, and starts the balance query
        // before the buttons are built.
        initData();
        initView();
        initPrinter();
    }


    @OnClick({R.id.iv_wback, R.id.tv_sure, R.id.iv_print})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback://返回
                finish();
                break;
            case R.id.tv_sure:
                if ("确定".equals(tvSure.getText().toString())) {
                    toPay();
                } else {
                    Intent intent = new Intent(WporderDetailActivity.this, AddWpOrderActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

        }
    }

    /**
     * Normalises the three amounts to 2 decimals and writes them back before validating. Example:
     * due 100, received 90, discount 15 gives 105 > 100, which is rejected; received 85 with
     * discount 15 sums to exactly 100 and passes.
     */
    private void toPay() {
        double smoney = ExtFunc.round0d00(ExtFunc.parseDouble(saleMoney.getText().toString().trim()), 2);

        rmoney = ExtFunc.round0d00(ExtFunc.parseDouble(receiveMoney.getText().toString().trim()), 2);
        dmoney = ExtFunc.round0d00(ExtFunc.parseDouble(discountMoney.getText().toString().trim()), 2);
        // Writing the rounded values back keeps the screen equal to what is sent and printed.
        saleMoney.setText(String.format("%s", smoney));
        receiveMoney.setText(String.format("%s", rmoney));
        discountMoney.setText(String.format("%s", dmoney));
        if (smoney == 0) {
            ToastUtils.ToastMessage(this, "应结金额为0,无需结算!");
            return;

        }
        // The sum is rounded again so float error (0.1 + 0.2 giving 0.30000000000000004) cannot
        // push an exact total over the due amount.
        if (ExtFunc.round0d00(rmoney + dmoney, 2) > smoney) {
            ToastUtils.ToastMessage(this, "收款金额不得大于应结金额");
            return;
        }

        // Cash settles at once with an empty flow number; any other method first scans a code, and
        // the flow continues in onActivityResult.
        if ("CAS".equalsIgnoreCase(mCurrentCategoryId)) {
            requestSettle("CAS", "");
        } else {
            Intent intent = new Intent(mContext, ScanCodeActivity.class);
            startActivityForResult(intent, 0);

        }
    }

    /**
     * Runs the network call off the UI thread. The reply arrives as handler message 1000 with arg1
     * CREATEFASTPAY, which dismisses this progress bar and calls doSettle. The amounts come from
     * rmoney and dmoney as set by the latest toPay.
     */
    private void requestSettle(final String payType, final String payFlowNo) {
        ProgressBarUtil.showBar(this, "正在结算,请稍等");
        new Thread() {
            @Override
            public void run() {
                fastPayHttp.createFastPay("client/ClientWhsleSettleSheet/Settle", CREATEFASTPAY,
                        stockSheet.getCustomerId(),
                        dmoney,
                        rmoney,
                        payType,
                        payFlowNo,
                        stockSheet.getMemo()
                );
            }

        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null&&resultCode==0) {
            String code = data.getStringExtra("code");
            sxCommit(code);
        }
    }

    /**
     * Hands the scanned code and the receive amount to SxPayUtil; when its listener reports
     * success, the trade number is settled as payment type "SXP".
     */
    private void sxCommit(String code) {
        Log.e("fastPayDialog", "code===" + code);
        SxPayUtil sxPayUtil = new SxPayUtil(mContext);
        sxPayUtil.mSureListener = new SxPayUtil.OnSureListener() {
            @Override
            public void onSure(double payamt, String tradeNo) {
                requestSettle("SXP", tradeNo);

            }

        };
        // The amount is read from the text field, which toPay has already rewritten with the
        // rounded value.
        sxPayUtil.pay(code, receiveMoney.getText().toString().trim(), new ArrayList<>(), 0);
    }

    /**
     * Runs only after a successful settlement. The payment label is joined with the received
     * amount for the last receipt line, e.g. "现金 85.0".
     */
    private void callback(String payment) {
        // Besides disabling the inputs, showing ivSuccess also freezes the payment buttons,
        // because their click handler checks its visibility.
        receiveMoney.setEnabled(false);
        discountMoney.setEnabled(false);
        ivSuccess.setVisibility(View.VISIBLE);
        tvSure.setText("再来一单");
        // The second argument of each lookup is the default used when the system parameter is
        // missing.
        tenantName = SysParm.getSystem("TenantName", "天店");
        operatorCode = SysParm.getSystem("OperatorCode", "1001");
        operatorName = SysParm.getSystem("OperatorName", "管理员");
        // Year/month/day with a 24-hour clock and seconds, in the CHINA locale.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.CHINA);
        date = sDateFormat.format(new Date());
        pName = saleName.getText().toString().trim();
        sMoney = saleMoney.getText().toString().trim();
        dtMoney = discountMoney.getText().toString().trim();
        rMoney = receiveMoney.getText().toString().trim();
        preparPrint(tenantName, orderNo, "(" + operatorCode + ")" + operatorName, date, pName, sMoney, dtMoney, rMoney, payment + " " + rMoney);
    }

    /**
     * Chooses the printer by the posType system parameter. Each device branch prints and returns.
     * Control reaches the generic mPrinter path below only when no branch returned: for an unknown
     * posType, when the "02" printer throws, when R330 has the AIDL channel switched off, or when
     * any branch throws.
     */
    private void preparPrint(final String tenantName, final String orderNo, final String operator, final String date, final String pName, final String payMoney, final String discountMoney, final String receiveMoney, final String payment) {
        try {
            final String posType = SysParm.getSystem("posType", "0");
            if (posType.equals("900")) {
                final NewLandPrinter printer = new NewLandPrinter(mContext);
                printer.myInitPrint();
                String pstatus = printer.getStatus();
                // When the NewLand printer reports paper out, nothing is printed; "重试打印" calls
                // this method again with the same arguments and the cancel button does nothing.
                if (pstatus.contains("缺纸")) {
                    MessageDialog msg = new MessageDialog(mContext, "打印机缺纸", "重试打印", "取消打印", 0);
                    msg.listenner = new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                            preparPrint(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);
                        }

                        @Override
                        public void cancel() {

                        }
                    };
                    msg.show();
                    return;
                }
                // Only the NewLand branch prints on a background thread; the other device branches
                // print on the calling thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
                return;
            }
            if (posType.equals("500")) {
                JLPrinter printer = new JLPrinter(mContext);
                printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);
                return;
            }
            if (posType.equals("80")) {
                LklPrinter printer = LklPrinter.getInstance(mContext);
                printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);
                return;
            }
            if (posType.equals("300")) {
                BoxPrinter printer = BoxPrinter.getInstance(mContext);
                printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);
                return;
            }
            if (posType.equals("8610")) {
                ObamaPrinter printer = new ObamaPrinter(mContext);
                printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);
                return;
            }
            if (posType.equals("02")) {
                try {
                    // The method returns even when getRtPrinter() is null, so nothing prints; only
                    // an exception falls through to the generic printer.
                    if (iMachinePrinter.getRtPrinter() != null)
                        iMachinePrinter.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);
                    return;
                } catch (Exception other) {
                    other.printStackTrace();
                }
            } else {
                if (posType.equals(ApplicationExt.WISENET5)) {
                    WANPosPrinter printer = new WANPosPrinter(mContext);
                    printer.setLatticePrinter(latticePrinter);
                    printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);
                    return;
                }
                if (posType.equals(ApplicationExt.R330)) {//配置R330AIDL
                    // The AIDL channel counts as open unless the preference has been set to
                    // something other than "on".
                    String isAidlPrintOpenedStr = pref.getShare().getString(SharedPreUtil.isAidlPrintOpened, "on");

                    if ("on".equals(isAidlPrintOpenedStr)) {//是开启aidl通道
                        // RzAidlprinter is only updated while connected, so a printer object from
                        // an earlier connection stays in the field.
                        if (aidlprinterRzClas.isConnected()) {
                            //说明打印机连接成功
                            RzAidlprinter = aidlprinterRzClas.getRzAidlprinter();
                        }
                        if (RzAidlprinter == null) {
                            Toast.makeText(mContext, "aidl连接失败，未能打印", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        aidlprinterRzClas.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // UsePrinter 0 means the generic path does not print at all.
        int printerType = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0"));
        if (printerType != 0) {
            String temp = mContext.getString(R.string.pospay_Message1019);
            ProgressBarUtil.setMessage(temp);
            // Printing runs on a worker thread, and the outcome is sent back to the handler as
            // MESSAGE_PRINTER_SUCCESS or MESSAGE_PRINTER_FAILED.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    StringBuilder errMessage = new StringBuilder();
                    boolean rtn = mPrinter.PrintFastPayContent(mContext, blueComm, tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);
                    if (rtn) {
                        //打印成功
                        msg.what = MESSAGE_PRINTER_SUCCESS;
                    } else {
                        //打印失败
                        msg.what = MESSAGE_PRINTER_FAILED;
                        msg.obj = errMessage.toString();
                    }
                    handler.sendMessage(msg);
                }
            };
            thread.start();
        }
    }

    /**
     * Rebuilds the payment buttons from the system's payment table. Each button's tag is the
     * payment Code, and the first button (cash) starts selected.
     */
    private void initView() {
        layoutCategory.removeAllViews();
        listPayment.clear();

        cash = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
        sxPay = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay.getValue());
        listPayment.add(cash);
        if (sxPay != null) {
            listPayment.add(sxPay);
        }

        int textcolor = mContext.getResources().getColor(R.color.white_color);
        int width = ExtFunc.dip2px(mContext, 100);
        int txtsize = 18;
        int index = 0;
        for (Payment model : listPayment) {
            TextView tvCategory = new TextView(mContext);
            tvCategory.setSingleLine();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ExtFunc.dip2px(mContext, 40));
            // Only buttons after the first get a left margin, so the row has gaps only between
            // buttons.
            if (index > 0) {
                params.setMargins(20, 0, 0, 0);
            }
            tvCategory.setLayoutParams(params);
            tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtsize);

            // The tag is the only link from a button back to its payment; the click handler copies
            // it into mCurrentCategoryId.
            tvCategory.setTag(model.Code);
            tvCategory.setText(model.Name);
            tvCategory.setTextColor(mContext.getResources().getColor(R.color.white_color));
            tvCategory.setBackgroundResource(R.drawable.bg_blue);
            tvCategory.setGravity(Gravity.CENTER);
            tvCategory.setPadding(0, 0, 0, 8);
            tvCategory.setTextColor(textcolor);
            tvCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once settlement has succeeded, clicks no longer change the selection, so the
                    // reprint label stays consistent.
                    if (ivSuccess.getVisibility() != View.VISIBLE) {
                        mCurrentCategoryId = v.getTag().toString();
                        showItemsByCategoryId();
                    }
                }
            });
            layoutCategory.addView(tvCategory);
            list.add(tvCategory);
            index++;
        }
        // Cash is always added, so this selects the first button whenever the loop has built one.
        if (listPayment.size() > 0) {
            mCurrentCategoryId = list.get(0).getTag().toString();
            showItemsByCategoryId();
        }
    }

    /**
     * Network codes 1000, 1001, 1002 and 1007 each dismiss the progress bar. Success (1000) is
     * split again by arg1. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1007://超时
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
                case 1002://异常
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                    break;
                case 1000://成功
                    ProgressBarUtil.dismissBar(mContext);
                    // arg1 carries the request id given to FastPayHttp, CREATEFASTPAY or
                    // QUERYFASTPAYINFO.
                    switch (msg.arg1) {
                        case CREATEFASTPAY://结算反馈
                            doSettle(msg);
                            break;
                        case QUERYFASTPAYINFO://查询应结信息反馈
                            doPayAccountInfo(msg);
                            break;
                    }
                    break;


                case MESSAGE_PRINTER_FAILED:
                    ProgressBarUtil.dismissBar();
                    String err1 = mContext.getString(R.string.pospay_Message1008);
                    String err2 = mContext.getString(R.string.posmain_Message0020);
                    // The dialog text is the fixed failure line, then the error detail unless it
                    // is null or the literal "null", then the fixed prompt, separated by CRLF.
                    String message = err1 + "\r\n" + (msg.obj != null && !msg.obj.toString().equalsIgnoreCase("null") ? msg.obj.toString() : "") + "\r\n" + err2;
                    String cancel = mContext.getString(R.string.posmain_Message0021);
                    String print = mContext.getString(R.string.posmain_Message0022);
                    final MessageDialog dialog2 = new MessageDialog(mContext, message, print, cancel, 0);
                    dialog2.listenner = new MessageDialog.DialogLiatenner() {

                        @Override
                        public void sure() {
                            dialog2.dismiss();
                            // A reprint rebuilds the payment label from the current selection and
                            // reuses the receipt values captured in callback.
                            if ("CAS".equalsIgnoreCase(mCurrentCategoryId)) {
                                preparPrint(tenantName, orderNo, "(" + operatorCode + ")" + operatorName, date, pName, sMoney, dtMoney, rMoney, cash.Name + " " + rMoney);
                            } else {
                                preparPrint(tenantName, orderNo, "(" + operatorCode + ")" + operatorName, date, pName, sMoney, dtMoney, rMoney, sxPay.Name + " " + rMoney);
                            }
                        }

                        @Override
                        public void cancel() {
                        }
                    };
                    dialog2.show();
                    break;

            }
            return false;
        }
    });
    /**
     * Paints the button whose tag equals mCurrentCategoryId as selected (blue background, white
     * text) and all others as unselected (black background, black text).
     */
    private void showItemsByCategoryId() {
        for (TextView model : list) {
            if (model.getTag().toString().equals(mCurrentCategoryId)) {
                //选中的支付方式
                model.setBackgroundResource(R.drawable.bg_blue);
                model.setTextColor(mContext.getResources().getColor(R.color.white_color));
            } else {
                //未选中的支付方式
                model.setBackgroundResource(R.drawable.bg_black);
                model.setTextColor(mContext.getResources().getColor(R.color.black_color));
            }
        }
    }

    /***
     * 读取批发单并查询未结算信息
     */
    private void initData() {
        // The intent must carry a bundle named "bd"; the sheet inside it is read as a serialized
        // WhsleSheetMasterDto.
        stockSheet = (WhsleSheetMasterDto) getIntent().getBundleExtra("bd")
                .getSerializable("stockSheet");
        saleName.setText(stockSheet != null ? stockSheet.getCustomerName() : "");

        fastPayHttp = new FastPayHttp(mContext, handler);
        // The query reply reaches the handler as message 1000 with arg1 QUERYFASTPAYINFO, which
        // calls doPayAccountInfo.
        thread = new Thread() {
            @Override
            public void run() {
                fastPayHttp.queryFastPayInfo("client/ClientWhsleSettleSheet/QueryNoPayAccountInfo",
                        QUERYFASTPAYINFO,
                        stockSheet.getCustomerId());
            }

        };

        thread.start();

    }


    /**
     * 解析结算结果
     */
    private void doSettle(Message msg) {
        try {
            JSONObject jsobj = new JSONObject(msg.obj.toString());
            int code = jsobj.getInt("Code");
            String Message = jsobj.getString("Message");
            JSONObject data = jsobj.optJSONObject("Data");
            if (code == 0 && data != null) {
                orderNo = data.getString("SheetNo");
                // The receipt label comes from the selection at reply time, which is still the
                // paid method because toPay is the only path to settlement.
                if ("CAS".equalsIgnoreCase(mCurrentCategoryId)) {
                    callback("现金");
                } else {
                    callback("思迅pay");
                }
            } else {
                ToastUtils.ToastMessage(this, "结算失败\n" + Message);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 解析未结算信息
     */
    private void doPayAccountInfo(Message msg) {
        try {
            JSONObject jsobj = new JSONObject(msg.obj.toString());
            int code = jsobj.getInt("Code");
            String Message = jsobj.getString("Message");
            if (code == 0) {
                JSONObject data = jsobj.getJSONObject("Data");
                if (data != null) {
                    saleMoney.setText(String.format("%s", data.optDouble("SheetAmount")));
                    receiveMoney.setText(String.format("%s", data.optDouble("SheetAmount")));
                } else {
                    ToastUtils.ToastMessage(mContext, "获取未结算信息失败\n" + Message);
                }
            } else {
                ToastUtils.ToastMessage(mContext, "请求失败\n" + Message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts only the stored query thread and drops its reference.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (handler != null) {
            // Removing pending messages stops late network or print results from reaching dialogs
            // and views after the screen is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        bind.unbind();
    }

    /**
     * A printerType of 2 prepares the inherited Bluetooth connection used by the generic print
     * path (blueComm). Otherwise posType "02" prepares the iMachinePrinter that preparPrint's "02"
     * branch uses.
     */
    private void initPrinter() {
        //打印处理
        mPrinter = new Printer(mContext);
        if (mPrinter.printerType == 2) {
            initBluePrint();
        } else {
            String posType = SysParm.getSystem("posType", "");
            if ("02".equals(posType)) {
                initIMachinePrinter();
            }
        }
    }
}
