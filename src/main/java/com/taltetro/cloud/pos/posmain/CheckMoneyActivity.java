/*
 * Builds and shows a cashier shift report. The user picks a begin and end time, and a background
 * thread posts them to the cashier report endpoint. The JSON reply is turned into two things:
 * per-payment-method rows for the on-screen list, and text lines for a receipt printer. The query
 * thread resets and fills the all* total fields and mDataArray, then passes the rows to
 * myMessageHandler; on the main thread, the handler writes the grand totals into the first row and
 * refreshes the adapter. Printing reads mDataArray and picks a printer from the posType system
 * setting. The more-functions menu also offers logout, which stores the current time as the next
 * default begin time.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.DatePicker;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.MyListView;
import com.taltetro.helper.view.PosMainMoreFuncMenu;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.TimePicker;
import com.taltetro.tdhelper.CheckMoneyData;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.CheckMoneyAdapter;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.print.BoxPrinter;
import com.taltetro.tdhelper.print.JLPrinter;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.print.NewLandPrinter;
import com.taltetro.tdhelper.print.ObamaPrinter;
import com.taltetro.tdhelper.print.Printer;
import com.taltetro.tdhelper.print.WANPosPrinter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recieptservice.com.recieptservice.PrinterInterface;

/**
 * Fields used here but not declared here, such as blueComm, pref, latticePrinter, iMachinePrinter
 * and aidlprinterRzClas, are inherited from BluetoothPrintActivity, as are initBluePrint and
 * initIMachinePrinter.
 */
public class CheckMoneyActivity extends BluetoothPrintActivity implements View.OnClickListener {

    private TextView tvStoreName, tvCashier, tvCashierNo;
    private TextView tvBeginTime, tvEndTime;
    private Context mContext;
    /**
     * Receipt lines for onPrint, one string per printed line. The query thread clears and rebuilds
     * it on each response, and the handler clears it again when a query fails, so onPrint sees it
     * as empty.
     */
    private final ArrayList<String> mDataArray = new ArrayList<>();//打印数据集合
    /**
     * Rows behind the list adapter. Index 0 is the grand-total row and each later row is one
     * payment method, in response order. The contents are replaced only inside the handler, on the
     * main thread.
     */
    private List<CheckMoneyData> list = new ArrayList<>();
    private CheckMoneyAdapter mAdapter = null;
    private Calendar calendar;
    /**
     * Grand totals summed across every payment method by the query thread and copied into row 0 by
     * the handler. Sales, recharges and card purchases add money; change, returns and recharge
     * returns subtract it.
     */
    private double allMoney2 = 0.0;
    /**
     * Receipt count over sales, returns, recharges, recharge returns and card purchases. Change
     * entries (sale with PayFlag 2) adjust money but never add to this count.
     */
    private int allItems = 0;
    private double allSaleMoney = 0.0;
    private int allSaleItems = 0;
    private double allReturnMoney = 0.0;
    private int allReturnItems = 0;
    private double allRechargeMoney = 0.0;
    private int allRechargeItems = 0;

    private double allTimesCardMoney = 0.0;
    private int allTimesCardItems = 0;
    private double allChargeReturnMoney = 0.0;
    private int allChargeReturnItems = 0;

    /**
     * Message code for a failed print; obj carries the printer's error text, which the handler
     * shows in an alert.
     */
    private final int MSG_PRRINT_MESSAGE = 10;
    private final int MSG_PRRINT_MESSAGE_NOTNET = 158;

    private Printer printer;
    /**
     * Set in the R330 branch of onPrint when aidlprinterRzClas reports a connection; if it was
     * never set, that branch stops with a toast.
     */
    PrinterInterface RzAidlprinter;

    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PRRINT_MESSAGE://打印故障
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                case 1000://查询完成,刷新总计
                {
                    // The worker always puts an empty CheckMoneyData at index 0 before the payment
                    // rows, so get(0) below exists even when the response has no payment methods.
                    list.clear();
                    list.addAll((List<CheckMoneyData>) msg.obj);
                    CheckMoneyData data = list.get(0);
                    // AllMoney and the return, recharge, sale and card-purchase money totals go
                    // through ExtFunc.round with 2, while chargeReturnMoney is copied without it.
                    data.AllMoney = ExtFunc.round(allMoney2, 2);
                    data.AllNum = allItems;
                    data.ReturnMoney = ExtFunc.round(allReturnMoney, 2);
                    data.ReturnNum = allReturnItems;
                    data.ChargeMoney = ExtFunc.round(allRechargeMoney, 2);
                    data.ChargeNum = allRechargeItems;
                    data.name = "总计";
                    data.paymentCode="CAS";
                    data.SaleMoney = ExtFunc.round(allSaleMoney, 2);
                    data.SaleNum = allSaleItems;
                    data.TimesCardMoney = ExtFunc.round(allTimesCardMoney, 2);
                    data.TimesCardItem = allTimesCardItems;
                    data.chargeReturnMoney = allChargeReturnMoney;
                    data.chargeReturnNum = allChargeReturnItems;
                    // onQuery refuses to start while ProgressBarUtil.progressBar is non-null, so
                    // the success path and the failure path both dismiss the bar here.
                    mAdapter.notifyDataSetChanged();
                    ProgressBarUtil.dismissBar();
                }
                break;
                // Failure clears the receipt lines so a later onPrint reports empty data instead
                // of printing part of a report; the list rows keep whatever the last successful
                // query showed.
                case 1001:
                case 1002://查询失败,提示错误
                    mDataArray.clear();
                    mAdapter.notifyDataSetChanged();
                    ProgressBarUtil.dismissBar();
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    PosMainMoreFuncMenu pWndMoreFunc;
    /**
     * 0 means the picker's OK button writes the begin time, 1 the end time; onClick sets it just
     * before calling showTime.
     */
    private int chooseView = 0;
    private TextView tv_ok, tv_cancel;
    private DatePicker dp_test;
    private TimePicker tp_test;
    private PopupWindow pw;

    /**
     * Pending picker values, a date like year-month-day and a time like hour:minutes, that the OK
     * button joins with a space into the chosen time field.
     */
    private String selectDate, selectTime;
    private int selectHour, selectMinute, currentHour, currentMinute;
    private int selectDay, currentDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because it sets mContext and finds the TextViews that initData
        // writes to; initPrint also needs mContext for the Printer.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkmoney);
        setTColor(CheckMoneyActivity.this, getResources().getColor(R.color.blue_color));
        initView();
        initData();
        initPrint();
    }


    /**
     * Fills the header from system parameters and sets the default query range. The end time is
     * the moment of the call. The begin time is the time logOut last saved, or today at 00:00 if
     * nothing was saved.
     */
    private void initData() {
        String BranchName = SysParm.getSystem("BranchName", "");
        tvStoreName.setText("门店: " + BranchName);
        String CashierCode = SysParm.getSystem("OperatorCode", "");
        String CashierName = SysParm.getSystem("OperatorName", "");
        tvCashier.setText("收银员: " + CashierName);
        tvCashierNo.setText("工号: " + CashierCode);

        calendar = Calendar.getInstance();
        MyListView listView = (MyListView) findViewById(R.id.lvItem);
        mAdapter = new CheckMoneyAdapter(list, mContext);
        listView.setAdapter(mAdapter);
        // Calendar months are zero-based, hence the +1. Parts are not zero-padded, so March is
        // written as -3-.
        selectDate=calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        // Same preference file and key that logOut writes, which makes a new shift start where the
        // previous cashier logged out.
        SharedPreferences share = mContext.getSharedPreferences("lastchecktime", Context.MODE_PRIVATE);
        String time = share.getString("time", "");
        if (TextUtils.isEmpty(time)) {
            tvBeginTime.setText(selectDate+ " 00:00");
        } else {
            tvBeginTime.setText(time);
        }

        // Hour and minute are not padded here, so 9:05 shows as 9:5, unlike times chosen in the
        // picker or saved by logOut.
        tvEndTime.setText(selectDate + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE));
    }


    /**
     * mContext is set before anything else because the other init methods and the handler read it.
     * The activity itself is the click listener for every control handled in onClick.
     */
    private void initView() {
        mContext = this;
        tvStoreName = (TextView) findViewById(R.id.tvStoreName);
        tvCashier = (TextView) findViewById(R.id.tvCashier);
        tvCashierNo = (TextView) findViewById(R.id.tvCashierNo);
        tvBeginTime = (TextView) findViewById(R.id.tvBeginTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvBeginTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        findViewById(R.id.tvCheck).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.l).setOnClickListener(this);

    }

    /**
     * The Printer is always created because the default and R330 branches of onPrint call it.
     * printerType 2 prepares Bluetooth; otherwise posType "02" prepares the iMachine printer that
     * iMachinePrint later uses.
     */
    private void initPrint() {
        printer = new Printer(mContext);
        if (printer.printerType == 2) {
            initBluePrint();
        } else if ("02".equals(SysParm.getSystem("posType", ""))) {
            initIMachinePrinter();
        }
    }

    /**
     * 交班查询
     */
    private synchronized void onQuery() {
        // A showing progress bar means a query is still in flight, so a second tap does nothing
        // until the handler dismisses it.
        if (ProgressBarUtil.progressBar != null) {
            return;
        }

        // The times are read on the main thread into finals, so the worker thread never touches
        // the views.
        final String QueryBeginTime = tvBeginTime.getText().toString().trim();
        final String QueryEndTime = tvEndTime.getText().toString().trim();

        if (QueryBeginTime.equals("")) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请输入开始时间");
            return;
        }
        if (QueryEndTime.equals("")) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请输入结束时间");
            return;
        }

        // The bar is shown before the thread starts so that the guard above already blocks a
        // double tap while the request is being sent.
        ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
        Thread thread = new Thread() {
            public void run() {
                try {
                    CloudUtil util = new CloudUtil(mContext);
                    JSONObject param = new JSONObject();//定义入口参数
                    param.put("AppName", util.AppName());//添加入口参数
                    param.put("PKV", util.PKV());//添加入口参数
                    param.put("TenantCode", util.RequestTenantCode());//添加入口参数
                    param.put("SessionKey", util.RequestSessionKey());//添加入口参数
                    param.put("BeginTime", QueryBeginTime);//添加入口参数
                    param.put("EndTime", QueryEndTime);//添加入口参数
                    // myMessageHandler is passed to HttpHelper along with the app, tenant and
                    // session values from CloudUtil. Everything below runs only when a response
                    // object comes back.
                    JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/cashierreport", param, myMessageHandler);//调用接口
                    if (jsonResponse != null) {

                        // Cleared on the worker thread before rebuilding, so lines from an earlier
                        // query never mix with the new report.
                        mDataArray.clear();
                        JSONObject report = jsonResponse.getJSONObject("Report");

                        // Printable width in characters comes from xp_prt_len (default 32) and is
                        // raised to at least 30. posType "500" then forces 24 whatever the
                        // setting, e.g. a setting of 28 becomes 30, or 24 on posType "500".
                        int paperLength = ExtFunc.ParseInt(SysParm.getSystem("xp_prt_len", "32"));//获取打印纸张长度
                        if (paperLength <= 30) {
                            paperLength = 30;
                        }

                        String posType = SysParm.getSystem("posType", "0");
                        if (posType.equals("500"))//24长度
                            paperLength = 24;

                        // Dashed separator exactly one paper width long, reused between report
                        // sections.
                        StringBuilder sbLine = new StringBuilder();
                        for (int i = 0; i < paperLength; i++)
                            sbLine.append('-');

                        Resources rs = mContext.getResources();
                        // The line holds a full-width space rather than being empty, giving a
                        // blank line at the top.
                        mDataArray.add("　");//挂空打一行

                        String reportTitle = rs.getString(R.string.CashReportTitle);//标题
                        byte[] bytesTemp = EncodingUtils.getBytes(reportTitle, "UTF-8");
                        // Centres the title by prefixing half the leftover width. The UTF-8 byte
                        // length is used, so on 32 columns a four-character Chinese title (12
                        // bytes) gets (32-12)/2 = 10 spaces. A title longer than the paper gives a
                        // negative count and no padding.
                        int spaceLength = (paperLength - bytesTemp.length) / 2;
                        for (int j = 0; j < spaceLength; j++)
                            reportTitle = " " + reportTitle;
                        mDataArray.add(reportTitle);

                        mDataArray.add(sbLine.toString());//打印虚线

                        String BranchInfo = rs.getString(R.string.CashReportBranch);//门店
                        // Each getString or getInt below throws JSONException when a key is
                        // missing, which ends the parse and reports message 1002.
                        BranchInfo = BranchInfo + "[" + report.getString("BranchCode") + "]" + report.getString("BranchName");
                        mDataArray.add(BranchInfo);

                        String CashierInfo = rs.getString(R.string.CashReportCashier);
                        CashierInfo = CashierInfo + "[" + report.getString("CashierCode") + "]" + report.getString("CashierName");//收银员
                        mDataArray.add(CashierInfo);

                        String ReportDate = rs.getString(R.string.CashReportDate);//营业日
                        ReportDate = ReportDate + report.getString("ReportDate");
                        mDataArray.add(ReportDate);

                        String FirstTime = rs.getString(R.string.CashReportFirstTime);//首笔时间
                        FirstTime = FirstTime + report.getString("FirstTime");
                        mDataArray.add(FirstTime);

                        String EndTime = rs.getString(R.string.CashReportEndTime);//末笔时间
                        EndTime = EndTime + report.getString("EndTime");
                        mDataArray.add(EndTime);

                        String PosCount = rs.getString(R.string.CashReportCount);//票据数
                        PosCount = PosCount + String.valueOf(report.getInt("Count"));
                        mDataArray.add(PosCount);

                        mDataArray.add(sbLine.toString());//打印虚线

                        //统计数据
                        JSONArray jsonArray = report.getJSONArray("Summeries");
                        int length = jsonArray.length();
                        String AmountName = rs.getString(R.string.CashReportAmount);//金额

                        //总计
                        int countIncome = 0, countExpenses = 0;//合计收/支笔
                        double sumIncome = 0, sumExpenses = 0, sumCurrency = 0;//合计收/支/现金金额
                        final List<CheckMoneyData> rows = new ArrayList<>();
                        // Placeholder for the grand-total row, which the handler fills after the
                        // loop.
                        rows.add(new CheckMoneyData());
                        // Reset at the start of every response so totals from a previous query are
                        // not added to.
                        allMoney2 = 0.0;
                        allItems = 0;
                        allSaleMoney = 0.0;
                        allSaleItems = 0;
                        allReturnMoney = 0.0;
                        allReturnItems = 0;
                        allRechargeMoney = 0.0;
                        allRechargeItems = 0;
                        allTimesCardMoney = 0.0;
                        allTimesCardItems = 0;
                        allChargeReturnMoney = 0.0;
                        allChargeReturnItems = 0;

                        // One pass per payment method: its name is printed as a heading, each of
                        // its Totals entries is added to the running sums, and one list row is
                        // emitted.
                        for (int index = 0; index < length; index++) {
                            //每个方式的综合数据
                            double perAllMoney = 0.0;
                            int perAllItems = 0;
                            double perSaleMoney = 0.0;
                            int perSaleItems = 0;
                            double perReturnMoney = 0.0;
                            int perReturnItems = 0;
                            double perRechargeMoney = 0.0;
                            int perRechargeItems = 0;
                            double perTimesCardMoney = 0.0;
                            int perTimesCardItems = 0;
                            double perChargeReturnMoney = 0.0;
                            int perChargeReturnItems = 0;
                            CheckMoneyData data = new CheckMoneyData();

                            JSONObject payment = jsonArray.getJSONObject(index);
                            String PaymentCode = payment.getString("PaymentCode");//支付方式代码
                            mDataArray.add(payment.getString("PaymentName"));//支付方式(现金/电子...)

                            // Only entries whose PaymentCode equals the cash pay-way value move
                            // sumCurrency, which becomes the printed cash total.
                            boolean isCash = PosEnumPayWay.Cash.getValue().equals(PaymentCode);//是否现金(单独合计现金收入)
                            int countTemp = 0;//临时性显示。
                            double amountTemp = 0;//临时性显示。

                            JSONArray jsonArraySum = payment.getJSONArray("Totals");
                            int sumLength = jsonArraySum.length();
                            // optString gives an empty name instead of throwing, but getString on
                            // the same key above would already have thrown if it were missing.
                            String name = payment.optString("PaymentName");
                            // Each Totals entry is keyed by SaleWay and PayFlag. A SaleWay other
                            // than 0, 1, 3, 4 or 5, or a sale PayFlag other than 0 or 2, matches
                            // no case and adds nothing anywhere, not even a printed line.
                            for (int idx = 0; idx < sumLength; idx++) {
                                JSONObject paysum = jsonArraySum.getJSONObject(idx);
                                int SaleWay = paysum.getInt("SaleWay");//销售类型(0销售;1退货;3充值;4充值退货;5购卡)
                                int PayFlag = paysum.getInt("PayFlag");//支付标识(0收款;2找零)
                                int sumCount = paysum.getInt("Count");//总小票数
                                double sumAmount = paysum.getDouble("Amount");//总金额

                                switch (SaleWay) {
                                    case 0://销售
                                        switch (PayFlag) {
                                            case 0://收入
                                                countTemp = sumCount;
                                                amountTemp = sumAmount;

                                                //销售合计
                                                allMoney2 += amountTemp;
                                                allItems += countTemp;
                                                allSaleMoney += amountTemp;
                                                allSaleItems += countTemp;
                                                perAllMoney += amountTemp;
                                                perAllItems += countTemp;
                                                perSaleMoney += amountTemp;
                                                perSaleItems += countTemp;

                                                // A detail line is printed only for a positive
                                                // count, but the totals above are updated either
                                                // way.
                                                if (sumCount > 0) {
                                                    String SaleWayLine = "  " + mContext.getString(R.string.CashReportSaleCount) + sumCount + mContext.getString(R.string.CashReportAmount) + sumAmount;
                                                    mDataArray.add(SaleWayLine);
                                                }
                                                countIncome += countTemp;
                                                sumIncome += amountTemp;
                                                if (isCash) sumCurrency += amountTemp;
                                                break;
                                            case 2://找零
                                                countTemp = sumCount;
                                                amountTemp = sumAmount;

                                                //销售合计
                                                allMoney2 -= amountTemp;
                                                allSaleMoney -= amountTemp;
                                                perAllMoney -= amountTemp;
                                                perSaleMoney -= amountTemp;

                                                if (sumCount > 0) {
                                                    String SaleWayLine = "  " + mContext.getString(R.string.CashReportChangeCount) + sumCount + mContext.getString(R.string.CashReportAmount) + sumAmount;
                                                    mDataArray.add(SaleWayLine);
                                                }
                                                countExpenses += countTemp;
                                                sumExpenses += amountTemp;
                                                if (isCash) sumCurrency -= amountTemp;
                                                break;
                                        }
                                        break;
                                    case 1://退货
                                        countTemp = sumCount;
                                        amountTemp = sumAmount;

                                        //退货合计
                                        allMoney2 -= amountTemp;
                                        allItems += countTemp;
                                        allReturnMoney += amountTemp;
                                        allReturnItems += countTemp;
                                        perAllMoney -= amountTemp;
                                        perAllItems += countTemp;
                                        perReturnMoney += amountTemp;
                                        perReturnItems += countTemp;


                                        if (sumCount > 0) {
                                            String SaleWayLine = "  " + mContext.getString(R.string.CashReportReturnCount) + sumCount + mContext.getString(R.string.CashReportAmount) + sumAmount;
                                            mDataArray.add(SaleWayLine);
                                        }
                                        countExpenses += countTemp;
                                        sumExpenses += amountTemp;
                                        if (isCash) sumCurrency -= amountTemp;
                                        break;
                                    case 3://充值
                                        countTemp = sumCount;
                                        amountTemp = sumAmount;

                                        //充值合计
                                        allMoney2 += amountTemp;
                                        allItems += countTemp;
                                        allRechargeMoney += amountTemp;
                                        allRechargeItems += countTemp;
                                        perAllMoney += amountTemp;
                                        perAllItems += countTemp;
                                        perRechargeMoney += amountTemp;
                                        perRechargeItems += countTemp;

                                        if (sumCount > 0) {
                                            String SaleWayLine = "  " + mContext.getString(R.string.CashReportRechargecount) + sumCount + mContext.getString(R.string.CashReportAmount) + sumAmount;
                                            mDataArray.add(SaleWayLine);
                                        }
                                        countIncome += countTemp;
                                        sumIncome += amountTemp;
                                        if (isCash) sumCurrency += amountTemp;
                                        break;
                                    case 4://充值退货
                                        countTemp = sumCount;
                                        amountTemp = sumAmount;

                                        //充值退货合计
                                        allMoney2 -= amountTemp;
                                        allItems += countTemp;
                                        allChargeReturnMoney += amountTemp;
                                        allChargeReturnItems += countTemp;
                                        perAllMoney -= amountTemp;
                                        perAllItems += countTemp;
                                        perChargeReturnMoney += amountTemp;
                                        perChargeReturnItems += countTemp;


                                        if (sumCount > 0) {
                                            String SaleWayLine = "  " + mContext.getString(R.string.CashReportRechargeReturncount) + sumCount + mContext.getString(R.string.CashReportAmount) + sumAmount;
                                            mDataArray.add(SaleWayLine);
                                        }
                                        countExpenses += countTemp;
                                        sumExpenses += amountTemp;
                                        if (isCash) sumCurrency -= amountTemp;
                                        break;
                                    case 5://购卡
                                        countTemp = sumCount;
                                        amountTemp = sumAmount;

                                        //购卡合计
                                        allMoney2 += amountTemp;
                                        allItems += countTemp;
                                        allTimesCardMoney += amountTemp;
                                        allTimesCardItems += countTemp;
                                        perAllMoney += amountTemp;
                                        perAllItems += countTemp;
                                        perTimesCardMoney += amountTemp;
                                        perTimesCardItems += countTemp;

                                        if (sumCount > 0) {
                                            String SaleWayLine = "  " + mContext.getString(R.string.CashReportBuyCardcount) + sumCount + mContext.getString(R.string.CashReportAmount) + sumAmount;
                                            mDataArray.add(SaleWayLine);
                                        }
                                        countIncome += countTemp;
                                        sumIncome += amountTemp;
                                        if (isCash) sumCurrency += amountTemp;
                                        break;
                                }
                            }

                            //支付方式合计
                            data.name = name;
                            data.paymentCode = PaymentCode;
                            data.AllMoney = perAllMoney;
                            data.AllNum = perAllItems;
                            data.ReturnMoney = perReturnMoney;
                            data.ReturnNum = perReturnItems;
                            data.ChargeMoney = perRechargeMoney;
                            data.ChargeNum = perRechargeItems;
                            data.SaleMoney = perSaleMoney;
                            data.SaleNum = perSaleItems;
                            data.TimesCardMoney = perTimesCardMoney;
                            data.TimesCardItem = perTimesCardItems;
                            data.chargeReturnMoney = perChargeReturnMoney;
                            data.chargeReturnNum = perChargeReturnItems;
                            rows.add(data);
                        }

                        mDataArray.add(sbLine.toString());//打印虚线

                        //合计
                        String CashTotalInfo = rs.getString(R.string.CashReportInOutTotal);//合计
                        // Total transaction count is income count plus expense count, so change
                        // entries are included here even though they are excluded from AllNum.
                        CashTotalInfo = CashTotalInfo + String.valueOf(countIncome + countExpenses);
                        mDataArray.add(CashTotalInfo);
                        CashTotalInfo = "  " + rs.getString(R.string.CashReportTotalIncome);//合计进
                        String strCountTemp = String.valueOf(countIncome);
                        // Pads the count to four characters so the amount columns line up, e.g. 7
                        // becomes "7   ". Counts of five or more digits are kept whole and push
                        // the column right.
                        CashTotalInfo += strCountTemp.length() < 4 ? (strCountTemp + "    ").substring(0, 4) : strCountTemp;
                        CashTotalInfo += "  " + AmountName + String.format("%.2f", sumIncome);
                        mDataArray.add(CashTotalInfo);
                        CashTotalInfo = "  " + rs.getString(R.string.CashReportTotalExpenses);//合计出
                        String strCountTemp1 = String.valueOf(countExpenses);
                        CashTotalInfo += strCountTemp1.length() < 4 ? (strCountTemp1 + "    ").substring(0, 4) : strCountTemp1;
                        CashTotalInfo += "  " + AmountName + String.format("%.2f", sumExpenses);
                        mDataArray.add(CashTotalInfo);
                        CashTotalInfo = "  " + rs.getString(R.string.CashReportTotalAmount);//合计收
                        // Net collected is income minus expenses, e.g. 500.00 income and 80.00
                        // expenses print 420.00.
                        CashTotalInfo = CashTotalInfo + String.format("%.2f", sumIncome - sumExpenses);
                        mDataArray.add(CashTotalInfo);
                        mDataArray.add(" ");

                        CashTotalInfo = "  " + rs.getString(R.string.CashReportTotalRMBAmt);//现金合计
                        CashTotalInfo = CashTotalInfo + String.format("%.2f", sumCurrency);
                        mDataArray.add(CashTotalInfo);

                        mDataArray.add(sbLine.toString());//打印虚线

                        //报表结束
                        String reportEnd = rs.getString(R.string.CashReportEnd);
                        bytesTemp = EncodingUtils.getBytes(reportEnd, "UTF-8");
                        spaceLength = (paperLength - bytesTemp.length) / 2;
                        for (int j = 0; j < spaceLength; j++)
                            reportEnd = " " + reportEnd;
                        mDataArray.add(reportEnd);
                        mDataArray.add("　");//空行
                        mDataArray.add("　");//空行

                        // Only the list rows travel in the message; the all* fields and mDataArray
                        // were written before sendMessage, and the handler and onPrint read them
                        // afterwards.
                        Message msg = new Message();
                        msg.what = 1000;
                        msg.obj = rows;
                        myMessageHandler.sendMessage(msg);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = ex.getMessage();
                    myMessageHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = ex.getMessage();
                    myMessageHandler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.l:
                showMoreFunc(v);
                break;
            case R.id.tvBeginTime:
                chooseView = 0;
                showTime(v);
                break;
            case R.id.tvEndTime:
                chooseView = 1;
                showTime(v);
                break;
            case R.id.tvCheck:
                onQuery();
                break;
            default:
                break;
        }
    }

    /**
     * A new menu is built on every tap. The selection callback dismisses it and sets the field to
     * null before acting, so only the first selection from that popup is handled.
     */
    private void showMoreFunc(View anchor) {
        pWndMoreFunc = new PosMainMoreFuncMenu(this, new PosMainMoreFuncMenu.OnSelectItemListener() {
            @Override
            public void onSelectItem(int funcName) {
                if (pWndMoreFunc != null) {
                    pWndMoreFunc.dismiss();
                    pWndMoreFunc = null;
                    onClickedMoreFunc(funcName);
                }
            }
        }, 0);
        // Gives the popup a transparent background, then drops it directly below the anchor with
        // no offset.
        pWndMoreFunc.setBackgroundDrawable(new ColorDrawable(0));
        pWndMoreFunc.showAsDropDown(anchor, 0, ExtFunc.dip2px(mContext, 0.0f));
    }

    /**
     * Item 0 prints the last report and item 1 logs out; any other value is ignored.
     */
    private void onClickedMoreFunc(int num) {

        if (num == 0) {
            onPrint();
        } else if (num == 1) {
            logOut();
        }
    }

    @Override
    protected void onDestroy() {
        // blueComm is only created when initBluePrint ran, hence the null check before stopping
        // it.
        super.onDestroy();
        if (blueComm != null)
            blueComm.stop();
    }

    /**
     * Saves the current time under the key initData reads, commits it synchronously, then opens
     * LoginActivity and closes this screen.
     */
    private void logOut() {
        SharedPreferences share = mContext.getSharedPreferences("lastchecktime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();//取得编辑器

        try {
            editor.putString("time", getCurrentTime());
            editor.commit();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        finish();
    }

    @SuppressLint("SimpleDateFormat")
    public String getCurrentTime() throws ParseException {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sDateFormat.format(new Date());

    }


    /**
     * 打印
     */
    private synchronized void onPrint() {
        if (mDataArray.size() <= 0) {
            ShowAlertMessage.ShowAlertDialog(mContext, "打印数据为空");
            return;
        }
        String posType = SysParm.getSystem("posType", "0");
        // Before printing on posType "900", the status text is checked for an out-of-paper
        // message. If found, the dialog's retry button runs onPrint again from the start, and
        // cancel does nothing.
        if (posType.equals("900")) {
            final NewLandPrinter print = new NewLandPrinter(mContext);
            print.myInitPrint();
            String status = print.getStatus();
            if (status.contains("缺纸")) {//需要重打
                MessageDialog msg = new MessageDialog(mContext, "打印机缺纸", "重试打印", "取消打印", 0);
                msg.listenner = new MessageDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        onPrint();
                    }

                    @Override
                    public void cancel() {

                    }
                };

                msg.show();

            } else {
                StringBuilder errMessage = new StringBuilder();
                print.PrintReport(mDataArray, errMessage);
            }
        } else if (posType.equals("500")) {
            StringBuilder errMessage = new StringBuilder();
            JLPrinter print = new JLPrinter(mContext);
            print.PrintReport(mDataArray, errMessage);
        } else if (posType.equals("80")) {
            // On posType "80" the printing runs on its own thread; the other named printers are
            // called on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder errMessage = new StringBuilder();
                    LklPrinter print = LklPrinter.getInstance(mContext);
                    print.PrintReport(mDataArray, errMessage);
                }
            }).start();
        } else if (posType.equals("300")) {
            StringBuilder errMessage = new StringBuilder();
            BoxPrinter print = BoxPrinter.getInstance(mContext);
            print.PrintReport(mDataArray, errMessage);
        } else if (posType.equals("8610")) {
            StringBuilder errMessage = new StringBuilder();
            ObamaPrinter print = new ObamaPrinter(mContext);
            print.PrintReport(mDataArray, errMessage);
        } else if (posType.equals("02")) {
            iMachinePrint();
        } else if (posType.equals(ApplicationExt.WISENET5)) {
            StringBuilder errMessage = new StringBuilder();
            WANPosPrinter print = new WANPosPrinter(mContext);
            print.setLatticePrinter(latticePrinter);
            print.PrintReport(mDataArray, errMessage);
        } else if (posType.equals(ApplicationExt.R330)) {

            // On R330 the AIDL printer is used unless the saved setting is something other than
            // "on", and "on" is the default. A connected service supplies the printer; without
            // one, a toast appears and nothing prints. With the setting off, it falls through to
            // the same Printer path as the default branch.
            SharedPreferences share = pref.getShare();
            String isAidlPrintOpenedStr = share.getString(SharedPreUtil.isAidlPrintOpened, "on");
            if ("on".equals(isAidlPrintOpenedStr)) {
                if (aidlprinterRzClas.isConnected()) {
                    RzAidlprinter = aidlprinterRzClas.getRzAidlprinter();
                }
                if (RzAidlprinter == null) {
                    Toast.makeText(mContext, "aidl连接失败，未能打印", Toast.LENGTH_SHORT).show();
                    return;
                }
                StringBuilder errMessage = new StringBuilder();
                aidlprinterRzClas.PrintReport(mDataArray, errMessage);
                return;
            }

            // A UsePrinter setting of 0 means no printer is configured, so only a dialog is shown.
            int printerType = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0"));
            if (printerType == 0) {
                MessageDialog dialog = new MessageDialog(mContext, "当前未设置打印机");
                dialog.show();
            } else {
                // Prints on a worker thread. A false result sends the error text to the handler as
                // MSG_PRRINT_MESSAGE so the alert is shown on the main thread; thrown exceptions
                // are only logged.
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            StringBuilder errMessage = new StringBuilder();
                            if (!printer.PrintStringArray(mContext, blueComm, mDataArray, errMessage)) {
                                Message msg = new Message();
                                msg.what = MSG_PRRINT_MESSAGE;
                                msg.obj = errMessage.toString();
                                myMessageHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            }
        } else {
            // Every posType without its own branch uses the configured Printer, exactly as the
            // R330 path does when AIDL is switched off.
            int printerType = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0"));
            if (printerType == 0) {
                MessageDialog dialog = new MessageDialog(mContext, "当前未设置打印机");
                dialog.show();
            } else {
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            StringBuilder errMessage = new StringBuilder();
                            if (!printer.PrintStringArray(mContext, blueComm, mDataArray, errMessage)) {
                                Message msg = new Message();
                                msg.what = MSG_PRRINT_MESSAGE;
                                msg.obj = errMessage.toString();
                                myMessageHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            }
        }

    }

    /**
     * Prints only when the iMachine printer was obtained; otherwise it silently does nothing.
     * Exceptions are logged and not shown.
     */
    private void iMachinePrint() {
        try {
            if (iMachinePrinter.getRtPrinter() != null) {
                iMachinePrinter.PrintReport(mDataArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date-and-time picker popup. The starting values come from the calendar captured once
     * in initData, so the picker opens at the time the screen was created, not the current time.
     */
    private void showTime(View v) {

        View view = View.inflate(mContext, R.layout.dialog_select_time, null);

        // Month is made one-based for display, matching initData's formatting.
        int mouth = ExtFunc.ParseInt(calendar.get(Calendar.MONTH) + "") + 1;
        selectDate = calendar.get(Calendar.YEAR) + "-" + mouth + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        selectDay = currentDay = calendar.get(Calendar.DAY_OF_MONTH);


        selectMinute = currentMinute = calendar.get(Calendar.MINUTE);
        selectHour = currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Minutes are padded to two digits here, e.g. 9:05 stays 9:05.
        selectTime = currentHour + ":" + (currentMinute < 10 ? "0" + currentMinute : currentMinute);

        dp_test = (DatePicker) view.findViewById(R.id.dp_test);
        tp_test = (TimePicker) view.findViewById(R.id.tp_test);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        dp_test.setOnChangeListener(dp_onchanghelistener);
        tp_test.setOnChangeListener(tp_onchanghelistener);

        WindowManager wm = this.getWindowManager();
        // The popup height is a third of the screen height plus 40 pixels, e.g. 1920 gives 680.
        int height = wm.getDefaultDisplay().getHeight();


        int dialogHeight = height / 3 + 40;
        // The popup is created focusable, so it takes key and touch input while open.
        pw = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, dialogHeight, true);

        pw.showAtLocation(v, Gravity.NO_GRAVITY, 0, Gravity.END);


        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Writes whichever values the pickers last reported; if neither picker moved, the
                // initial values set above are written.
                if (chooseView == 0) {
                    tvBeginTime.setText(selectDate + " " + selectTime);
                } else {
                    tvEndTime.setText(selectDate + " " + selectTime);
                }
                pw.dismiss();

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                pw.dismiss();

            }
        });


    }


    /**
     * Stores the picked date without zero padding, joining year, month and day exactly as the
     * picker reports them.
     */
    DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {

        @Override
        public void onChange(int year, int month, int day) {
            selectDay = day;
            selectDate = year + "-" + month + "-" + day;


        }

    };

    /**
     * Stores the picked time with minutes padded to two digits, e.g. minute 7 gives 07.
     */
    TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {

        @Override
        public void onChange(int hour, int minute) {
            selectTime = hour + ":" + (minute < 10 ? "0" + minute : minute);
            selectHour = hour;
            selectMinute = 0;
        }
    };

}
