/*
 * Keeps every payment row taken so far in listPayFlow and works out the paid and remaining amounts
 * from that list whenever they are needed. A tap on a payment way goes to onItemClick, which
 * checks the amount and then takes one of four paths: it returns the payment at once for types 0
 * and 2, opens a wallet or coupon dialog, or calls doPayMoneyWithPayWay. When nothing is left to
 * pay, commit adds the times-card and rounding rows and posts the bill on a worker thread. The
 * worker reports back through the handler, and on success paySuccess saves the sale and pay rows
 * locally, prints, and opens the receipt screen. The committing flag guards against new taps and
 * the back key while a post is running.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.DiscountCouAlertDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.Member;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.print.Printer;
import com.taltetro.tdhelper.SaleFlow;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.enm.PosEnumPayFlag;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.enm.PosEnumSellWay;
import com.taltetro.tdhelper.model.DiscountCouDownloadItem;
import com.taltetro.tdhelper.net.HttpHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment screen. Extras: "type" (0 member recharge, 1 order payment, 2 card purchase), "amount"
 * to collect, and for type 1 also "list" (the lines), "bill" and "no".
 * <p>
 * Type 1 takes payments by the ways of the Payments table until the bill is paid, cash last
 * giving change (a member's coupon or points too; lines on the member's times card are booked to
 * the times-card way), then commits the bill with client/clientbill/commit, keeps the flows
 * locally and opens PaySuccessActivity. Types 0 and 2 take one payment and hand it back with result 425.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Result code that setResult(String, ...) uses to hand back the single payment of types 0 and
     * 2.
     */
    public static final int RESULT_PAID = 425;
    /**
     * The what value the commit thread sends on success; 1001 and 1002 carry an error text in obj.
     */
    private static final int MessageCommitSuccess = 1000;

    private Context mContext;
    /**
     * 0, 1 or 2, taken from the "type" extra and defaulting to 1. It decides whether a payment is
     * returned at once or added to the bill.
     */
    private int type;
    /**
     * Rounded to cents when loaded; every remainder is computed against it.
     */
    private double mTotalNeedPay;
    /**
     * The bill lines. The list stays empty when no "list" extra came, and then commit and
     * buildCommit see no lines.
     */
    private List<Item> list = new ArrayList<>();
    private BillInfo mBillInfo;
    private String currentNo;
    /**
     * Passed to PayMemoDialog and returned with the payment under "MemberSavingMemo".
     */
    public String memberSavingMemo = "";

    /**
     * The selectable ways, in grid order.
     */
    private final List<Payment> listPayment = new ArrayList<>();
    /**
     * Every row taken so far, including change, rounding and times-card rows. The paid and
     * remaining amounts are always recomputed from this list and never stored.
     */
    private final List<PayFlow> listPayFlow = new ArrayList<>();
    /**
     * Display texts that refresh rebuilds from listPayFlow; this list backs flowAdapter.
     */
    private final List<String> listFlowText = new ArrayList<>();
    private ArrayAdapter<String> flowAdapter;
    private TextView tvNeedPay, tvPaid, tvRemain;
    private EditText etMoney;
    /**
     * The server time from the commit response, written into the saved pay rows and the receipt
     * extras.
     */
    private String operDate;
    /**
     * Set just before a commit posts and cleared only by an error message. While it is true, taps
     * on payment ways and the back key are refused.
     */
    private boolean committing = false;
    /**
     * The sum of the face values of the coupons used, read only by paySuccess for the receipt.
     */
    private double couponAmount = 0;
    /**
     * Two fixed decimals without grouping, so 1234.5 shows as 1234.50.
     */
    private final DecimalFormat formater = new DecimalFormat("###0.00");

    /**
     * Runs on the main thread; every message first removes the progress bar that commit showed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ProgressBarUtil.dismissBar();
            switch (msg.what) {
                case MessageCommitSuccess:
                    paySuccess();
                    break;
                case 1001:
                case 1002:
                    // The flows stay, so the commit can be tried again with the last payment way.
                    committing = false;
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setcolor(this, R.color.white_color);
        // getData must run before initView, because initView reads type and mBillInfo.
        getData();
        initView();
    }

    @SuppressWarnings("unchecked")
    private void getData() {
        Bundle b = getIntent().getExtras();
        type = b.getInt("type", 1);
        mTotalNeedPay = ExtFunc.round(b.getDouble("amount"), 2);
        if (b.getSerializable("list") != null) {
            list = (List<Item>) b.getSerializable("list");
        }
        // Null when no "bill" extra came; initView reads the member only when type is 1.
        mBillInfo = (BillInfo) b.getSerializable("bill");
        currentNo = b.getString("no");
    }

    private void initView() {
        mContext = this;
        tvNeedPay = (TextView) findViewById(R.id.tvNeedPay);
        tvPaid = (TextView) findViewById(R.id.tvPaid);
        tvRemain = (TextView) findViewById(R.id.tvRemain);
        etMoney = (EditText) findViewById(R.id.etMoney);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvMemo).setOnClickListener(this);
        // A return only renames the title here; amounts stay positive on screen and are negated in
        // buildCommit.
        if (mBillInfo != null && mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
            ((TextView) findViewById(R.id.tvTitle)).setText("退款");
        }

        // Cash first; a sale with a member also takes coupons, and points where the member may pay
        // with them. The change, rounding and times-card rows are not picked here.
        List<Payment> all = Payment.listAll(Payment.class);
        for (Payment p : all) {
            if (PosEnumPayWay.Cash.getValue().equalsIgnoreCase(p.Code)) {
                // Inserting at index 0 puts cash first, wherever it sits in the table.
                listPayment.add(0, p);
            } else if (isOfferedWay(p.Code) || (type == 1 && mBillInfo.MemberInfo.MemberId != 0
                    && (PosEnumPayWay.DiscountCoupon.getValue().equalsIgnoreCase(p.Code)
                    || PosEnumPayWay.Score.getValue().equalsIgnoreCase(p.Code) && mBillInfo.MemberInfo.isPaidByScore))) {
                listPayment.add(p);
            }
        }
        // names runs parallel to listPayment, so grid position p is listPayment.get(p) in
        // onItemClick.
        List<String> names = new ArrayList<>();
        for (Payment p : listPayment) {
            names.add(p.Name);
        }
        GridView gvPayment = (GridView) findViewById(R.id.gvPayment);
        gvPayment.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_payment, R.id.tvPayName, names));
        gvPayment.setOnItemClickListener(this);

        ListView lvPayFlow = (ListView) findViewById(R.id.lvPayFlow);
        flowAdapter = new ArrayAdapter<>(mContext, R.layout.item_payment, R.id.tvPayName, listFlowText);
        lvPayFlow.setAdapter(flowAdapter);
        // Fills the labels and prefills the amount field with the full amount, because nothing has
        // been paid yet.
        refresh();
    }

    /**
     * True for bank card, value card and the four wallet ways, compared ignoring case. Cash,
     * coupon and points are matched elsewhere.
     */
    private static boolean isOfferedWay(String code) {
        String[] ways = {PosEnumPayWay.BankCard.getValue(), PosEnumPayWay.ValueCard.getValue(),
                PosEnumPayWay.WxPay.getValue(), PosEnumPayWay.AliPay.getValue(),
                PosEnumPayWay.YiPay.getValue(), PosEnumPayWay.SxPay.getValue()};
        for (String way : ways) {
            if (way.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds up every row except rounding (Odd) rows. Change rows are negative, so they reduce the
     * sum. Example: paying 100 cash on 80.50 adds rows of 100 and -19.50, so the paid amount is
     * 80.50.
     */
    private double paidAmount() {
        double paid = 0;
        for (PayFlow flow : listPayFlow) {
            if (flow.PayFlag != PosEnumPayFlag.Odd.ordinal()) {
                paid += flow.PayAmt;
            }
        }
        return ExtFunc.round(paid, 2);
    }

    /**
     * Rounded to cents, so floating residue from the sums still lets a fully paid bill compare as
     * 0.
     */
    private double remainAmount() {
        return ExtFunc.round(mTotalNeedPay - paidAmount(), 2);
    }

    private void refresh() {
        tvNeedPay.setText("¥" + formater.format(mTotalNeedPay));
        tvPaid.setText("¥" + formater.format(paidAmount()));
        // Clamped at zero so the field never shows a negative amount.
        double remain = Math.max(remainAmount(), 0);
        tvRemain.setText("¥" + formater.format(remain));
        etMoney.setText(formater.format(remain));
        // Puts the cursor after the prefilled amount.
        etMoney.setSelection(etMoney.getText().length());
        listFlowText.clear();
        for (PayFlow flow : listPayFlow) {
            listFlowText.add(flow.PaymentName + "  " + formater.format(flow.PayAmt));
        }
        flowAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvMemo:
                new PayMemoDialog(mContext, this, type, mBillInfo, memberSavingMemo).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Money already taken by a wallet cannot be dropped by leaving the screen.
        if (listPayFlow.size() > 0 || committing) {
            ShowAlertMessage.ShowAlertDialog(mContext, getString(R.string.pospay_Message1021));
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while a post is in flight.
        if (committing) {
            return;
        }
        if (type == 1 && remainAmount() <= 0) {
            // Paid in full but not yet committed (the last try failed): try again.
            commit();
            return;
        }
        Payment payment = listPayment.get(position);
        // Taken from the field that refresh prefilled with the remainder, and rounded to cents
        // before any check.
        double money = ExtFunc.round(ExtFunc.parseDouble(etMoney.getText().toString().trim()), 2);
        if (money <= 0) {
            ShowAlertMessage.ShowAlertDialog(mContext, getString(R.string.pospay_Message1011));
            return;
        }
        String code = payment.Code;
        // A wallet payment may never exceed the remainder, for any type; types 0 and 2 have no
        // rows, so the remainder is the whole amount. Example: remainder 30 and typed 40 shows the
        // limit 30.
        if (PosEnumPayWay.WxPay.getValue().equalsIgnoreCase(code) || PosEnumPayWay.AliPay.getValue().equalsIgnoreCase(code)
                || PosEnumPayWay.YiPay.getValue().equalsIgnoreCase(code) || PosEnumPayWay.SxPay.getValue().equalsIgnoreCase(code)) {
            if (money > remainAmount()) {
                ShowAlertMessage.ShowAlertDialog(mContext, String.format(getString(R.string.pospay_Message1012), remainAmount()));
                return;
            }
            // WxPay maps to 0, AliPay to 1 and YiPay to 2; SxPay falls through to -1, which picks
            // the constructor that also takes the bill lines.
            int payType = PosEnumPayWay.WxPay.getValue().equalsIgnoreCase(code) ? 0
                    : PosEnumPayWay.AliPay.getValue().equalsIgnoreCase(code) ? 1
                    : PosEnumPayWay.YiPay.getValue().equalsIgnoreCase(code) ? 2 : -1;
            // The dialog shows the code to scan and reports back through setResult (types 0, 2)
            // or doPayMoneyWithPayWay (type 1).
            WxReverseDialog dialog;
            if (payType == -1) {
                dialog = new WxReverseDialog(mContext, R.style.DialogMorePay, null, money, this, type, payType, list, 0);
            } else {
                dialog = new WxReverseDialog(mContext, R.style.DialogMorePay, null, null, money, this, type, payType);
            }
            dialog.show();
            return;
        }
        if (PosEnumPayWay.DiscountCoupon.getValue().equalsIgnoreCase(code)) {
            // The coupon dialog takes the row itself through doPayMoneyWithPayWay, so nothing more
            // happens here.
            showCoupons(payment, null);
            return;
        }
        String cardNo = "";
        if (PosEnumPayWay.ValueCard.getValue().equalsIgnoreCase(code)) {
            // Stored value is paid from the bill's member.
            if (mBillInfo == null || mBillInfo.MemberInfo.MemberId == 0) {
                ShowAlertMessage.ShowAlertDialog(mContext, "储值卡支付请先选择会员");
                return;
            }
            // The member code is stored as the card number on the pay row.
            cardNo = mBillInfo.MemberInfo.MemberCode;
        }
        int score = 0;
        if (PosEnumPayWay.Score.getValue().equalsIgnoreCase(code)) {
            // Points pay at the member's rate: ExchangeScoreForPaying points are worth ExchangeScoreWorthAmount.
            Member member = mBillInfo.MemberInfo;
            // Example: with 100 points worth 1.00, paying 0.35 needs 35 points, and a fraction
            // such as 3.5 rounds up to 4. Rounding to four places first keeps float noise like
            // 35.0000001 from becoming 36.
            score = (int) Math.ceil(ExtFunc.round(money * member.ExchangeScoreForPaying / member.ExchangeScoreWorthAmount, 4));
            // Points already booked on earlier rows count against the member's balance.
            int booked = 0;
            for (PayFlow flow : listPayFlow) {
                booked += flow.PayScore;
            }
            // Example: with remainScore 500, 300 points already booked and 250 asked for, the
            // payment is refused and 200 is shown as available.
            if (score + booked > member.remainScore) {
                ShowAlertMessage.ShowAlertDialog(mContext, "积分不足，可用积分" + (member.remainScore - booked));
                return;
            }
        }
        if (type != 1) {
            // Recharge and card purchase take one payment of the whole amount; cash may be more.
            boolean isCash = PosEnumPayWay.Cash.getValue().equalsIgnoreCase(code);
            // Example: with 45 due, 50 in cash passes with 5 change, 44 in any way is refused, and
            // 50 in a non-cash way is refused.
            if (money < mTotalNeedPay || (!isCash && money > mTotalNeedPay)) {
                ShowAlertMessage.ShowAlertDialog(mContext, String.format(getString(R.string.pospay_Message1012), mTotalNeedPay));
                return;
            }
            // Must be set before setResult, which copies it into CashAmt.
            cashChange = isCash ? ExtFunc.round(money - mTotalNeedPay, 2) : 0;
            // The amount returned is the amount due, not the amount handed over; any cash excess
            // goes separately as CashAmt.
            setResult(String.valueOf(payment.payId), payment.Code, payment.Name, cardNo, "", mTotalNeedPay);
            finish();
            return;
        }
        // Only order payment reaches this call, with the points computed above, or 0 for other
        // ways.
        doPayMoneyWithPayWay(payment, money, cardNo, "", score);
    }

    /**
     * The coupon chosen (the member's, or one whose code is typed or scanned) pays its face value.
     * The scan button opens the scan screen; the code it gives comes back to a new dialog, which
     * validates it as a typed one.
     */
    private void showCoupons(final Payment payment, String scannedCode) {
        DiscountCouAlertDialog dialog = DiscountCouAlertDialog.newInstance(mBillInfo.MemberInfo.MemberCode, list, remainAmount());
        // scannedCode is null on the first opening; a code arrives here only through
        // onActivityResult after a scan.
        dialog.getArguments().putString("couponCode", scannedCode);
        dialog.setOnClickListener(new DiscountCouAlertDialog.OnClickListener() {
            @Override
            public void scanQrcode() {
                // Request code 5 is the one matched in onActivityResult.
                startActivityForResult(new Intent(mContext, CaptureActivity.class), 5);
            }

            @Override
            public void sureComsume(DiscountCouDownloadItem coupon, int index) {
                // The face value is added up for the receipt extras that paySuccess writes.
                couponAmount += coupon.getCouponAmount();
                // The coupon code is stored as the row's card number, and the row carries no
                // points.
                doPayMoneyWithPayWay(payment, coupon.getCouponAmount(), coupon.getCouponCode(), "", 0);
            }
        });
        dialog.show(getFragmentManager(), "coupon");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 856 is CaptureActivity's result code. The coupon way is looked up again by its code,
        // since the Payment from the first dialog is not kept.
        if (requestCode == 5 && resultCode == 856) {
            showCoupons(SysParm.queryPaymentByCode(PosEnumPayWay.DiscountCoupon.getValue()), data.getStringExtra("code"));
        }
    }

    /**
     * Set only by onItemClick for types 0 and 2 and sent as CashAmt; it is 0 for any way other
     * than cash.
     */
    private double cashChange = 0;

    /**
     * Hands one payment back to the screen that started this one (types 0 and 2), with result
     * 425.
     */
    public void setResult(String paymentId, String paymentCode, String paymentName, String cardNo, String flowNo, double amount) {
        Intent intent = new Intent();
        intent.putExtra("paymentid", paymentId);
        intent.putExtra("paymentCode", paymentCode);
        intent.putExtra("paymentName", paymentName);
        intent.putExtra("cardno", cardNo);
        intent.putExtra("flowno", flowNo);
        intent.putExtra("Amount", amount);
        intent.putExtra("CashAmt", cashChange);
        intent.putExtra("MemberSavingMemo", memberSavingMemo);
        // Uses the Activity overload with code RESULT_PAID; the caller still has to call finish.
        setResult(RESULT_PAID, intent);
    }

    /**
     * Adds one payment to the bill. Only cash may exceed what is left to pay; its excess becomes
     * the change row. When the bill is paid in full it is committed.
     */
    public void doPayMoneyWithPayWay(Payment payment, double payAmt, String payCardNo, String payOrderNo, int payScore) {
        // Null, for example, when a lookup by code such as the one in onActivityResult found no
        // way.
        if (payment == null) {
            ShowAlertMessage.ShowAlertDialog(mContext, getString(R.string.pospay_Message1003));
            return;
        }
        double remain = remainAmount();
        payAmt = ExtFunc.round(payAmt, 2);
        // Also refuses when nothing is left to pay, so a payment cannot be added after the bill is
        // covered.
        if (payAmt <= 0 || remain <= 0) {
            ShowAlertMessage.ShowAlertDialog(mContext, getString(R.string.pospay_Message1011));
            return;
        }
        boolean isCash = PosEnumPayWay.Cash.getValue().equalsIgnoreCase(payment.Code);
        // Example: with 20 left, a card payment of 25 is refused and the limit 20 is shown.
        if (!isCash && payAmt > remain) {
            ShowAlertMessage.ShowAlertDialog(mContext, String.format(getString(R.string.pospay_Message1012), remain));
            return;
        }
        // The Pay row holds the full amount handed over, even when it is cash above the remainder.
        listPayFlow.add(newFlow(payment, payAmt, PosEnumPayFlag.Pay, payCardNo, payOrderNo, payScore));
        if (isCash && payAmt > remain) {
            // Change is kept as its own row with a negative amount.
            listPayFlow.add(newFlow(payment, -ExtFunc.round(payAmt - remain, 2), PosEnumPayFlag.SmallChange, "", "", 0));
        }
        refresh();
        // If this commit fails, tapping any way again retries it through onItemClick.
        if (remainAmount() <= 0) {
            commit();
        }
    }

    /**
     * RowNo is the list size plus one when the row is made, so each new row must be appended right
     * after it is made.
     */
    private PayFlow newFlow(Payment payment, double amt, PosEnumPayFlag flag, String cardNo, String orderNo, int score) {
        PayFlow pay = new PayFlow();
        pay.RowNo = listPayFlow.size() + 1;
        pay.PayFlag = flag.ordinal();
        pay.PaymentId = payment.payId;
        pay.PaymentCode = payment.Code;
        pay.PaymentName = payment.Name;
        pay.CurrencyId = payment.CurrencyId;
        pay.CurrencyCode = payment.CurrencyCode;
        pay.CurrencyName = payment.CurrencyName;
        pay.CurrencyRate = payment.CurrencyRate;
        pay.PayAmt = amt;
        // Pay rows carry no change. Change and rounding rows store the opposite of their amount,
        // so a -19.50 change row gets ChgAmount 19.50.
        pay.ChgAmount = flag == PosEnumPayFlag.Pay ? 0 : -amt;
        pay.PayCardNo = cardNo == null ? "" : cardNo;
        pay.PayOrderNo = orderNo == null ? "" : orderNo;
        pay.PayScore = score;
        // Reads mBillInfo, so rows can only be built when a bill was passed in.
        pay.saleWay = mBillInfo.SaleWay.getValue();
        pay.isReturn = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? "Y" : "N";
        return pay;
    }

    private void commit() {
        // Lines taken on the member's times card are left out of the amount to pay: the card pays
        // them (TMC). What small-change rounding left off the bill (or added) is booked to the
        // rounding way.
        double billMoney = 0, cardMoney = 0;
        for (Item item : list) {
            // Example: a 60 line plus a 40 line on the times card with 59.90 due gives billMoney
            // 100, cardMoney 40 and odd 0.10.
            billMoney += item.saleMoney;
            cardMoney += item.isCard ? item.saleMoney : 0;
        }
        cardMoney = ExtFunc.round(cardMoney, 2);
        // A positive odd means the amount due was rounded down from the line total; a negative one
        // means it was rounded up.
        double odd = ExtFunc.round(billMoney - cardMoney - mTotalNeedPay, 2);
        boolean hasOdd = false, hasCard = false;
        // On a retry, rows added by an earlier try are found here and are not added a second time.
        for (PayFlow flow : listPayFlow) {
            hasOdd |= flow.PayFlag == PosEnumPayFlag.Odd.ordinal();
            hasCard |= PosEnumPayWay.Tmc.getValue().equalsIgnoreCase(flow.PaymentCode);
        }
        if (cardMoney != 0 && !hasCard) {
            Payment paymentCard = SysParm.queryPaymentByCode(PosEnumPayWay.Tmc.getValue());
            if (paymentCard == null) {
                ShowAlertMessage.ShowAlertDialog(mContext, "未设置次卡支付方式");
                // Returns before committing is set and before the progress bar shows, so the flows
                // stay for another try.
                return;
            }
            listPayFlow.add(newFlow(paymentCard, cardMoney, PosEnumPayFlag.Pay, "", "", 0));
        }
        if (odd != 0 && !hasOdd) {
            Payment paymentOdd = SysParm.queryPaymentByCode(PosEnumPayWay.SmallChange.getValue());
            if (paymentOdd == null) {
                ShowAlertMessage.ShowAlertDialog(mContext, getString(R.string.pospay_Message1004));
                return;
            }
            // Odd rows are left out of paidAmount, so this row does not change the remainder.
            listPayFlow.add(newFlow(paymentOdd, odd, PosEnumPayFlag.Odd, "", "", 0));
        }
        // Set before the thread starts, so taps and the back key are refused during the post.
        committing = true;
        ProgressBarUtil.showBar(mContext, getString(R.string.ProgressMessageWait));
        new Thread() {
            @Override
            public void run() {
                try {
                    // The request runs off the main thread, and the handler is passed along to
                    // HttpHelper.
                    JSONObject response = HttpHelper.RequestWithReturn(mContext, "client/clientbill/commit", buildCommit(), handler);
                    // A null response sends no message from this thread.
                    if (response != null) {
                        // operDate is written before the success message is sent, so paySuccess
                        // reads the new value.
                        operDate = response.optString("OperDate");
                        handler.sendMessage(handler.obtainMessage(MessageCommitSuccess));
                    }
                } catch (JSONException e) {
                    // A failure while building the JSON goes to the error branch with code 1002.
                    handler.sendMessage(handler.obtainMessage(1002, e.toString()));
                }
            }
        }.start();
    }

    /** A return bill is sent with negative quantities, amounts and payments. */
    private JSONObject buildCommit() throws JSONException {
        // The sign is applied to quantities, amounts, salesman amounts, payments and points.
        int sign = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? -1 : 1;
        CloudUtil mCloudUtil = new CloudUtil(mContext);
        JSONObject bill = new JSONObject();
        bill.put("BillNo", currentNo);
        bill.put("ClientCode", SysParm.getSystem("ClientCode", ""));
        bill.put("SaleWay", mBillInfo.SaleWay.getValue());
        double saleMoney = 0;
        JSONArray saleArray = new JSONArray();
        int index = 0;
        for (Item item : list) {
            JSONObject row = new JSONObject();
            // Line rows are numbered from 1 in list order.
            row.put("RowNo", index + 1);
            // Ids travel as lowercase hex, so ItemId 255 is sent as "ff".
            row.put("HexItemId", Long.toHexString(item.ItemId));
            row.put("ItemCode", item.ItemCode);
            row.put("OriginalPrice", item.OriginalPrice);
            row.put("Price", item.SalePrice);
            row.put("Qty", sign * item.SaleQty);
            row.put("Amount", ExtFunc.round(sign * item.saleMoney, 2));
            row.put("DiscountType", item.DiscountType);
            // Salesman fields are left out when they are zero.
            if (item.SalesmanId != 0) {
                row.put("SalesmanId", item.SalesmanId);
            }
            if (item.SalesmanAmt != 0) {
                row.put("SalesmanAmt", sign * item.SalesmanAmt);
            }
            // CardId is sent only on lines charged to the times card.
            if (item.isCard) {
                row.put("CardId", item.cardID);
            }
            // The signed line amounts are summed unrounded and rounded once when the total is
            // written.
            saleMoney += sign * item.saleMoney;
            saleArray.put(index, row);
            index++;
        }
        bill.put("SaleMoney", ExtFunc.round(saleMoney, 2));
        if (mBillInfo.MemberInfo.MemberId != 0) {
            bill.put("HexMemberId", Long.toHexString(mBillInfo.MemberInfo.MemberId));
        }
        // The source ids are sent only when the bill names a non-empty source bill number.
        if (mBillInfo.SourceBillNo != null && mBillInfo.SourceBillNo.length() > 0) {
            bill.put("SourceHexId", Long.toHexString(mBillInfo.SourceBillId));
            bill.put("SourceBillNo", mBillInfo.SourceBillNo);
        }
        bill.put("Memo", mBillInfo.Memo);
        bill.put("SaleFlows", saleArray);
        JSONArray paidArray = new JSONArray();
        index = 0;
        for (PayFlow flow : listPayFlow) {
            JSONObject row = new JSONObject();
            // Each pay row keeps the RowNo it got in newFlow; index only sets its slot in the
            // array.
            row.put("RowNo", flow.RowNo);
            row.put("PayFlag", flow.PayFlag);
            row.put("PaymentId", flow.PaymentId);
            row.put("CurrencyId", flow.CurrencyId);
            row.put("CurrencyRate", flow.CurrencyRate);
            // An empty card number is left out rather than sent as "".
            if (flow.PayCardNo != null && flow.PayCardNo.length() > 0) {
                row.put("PayCardNo", flow.PayCardNo);
            }
            // Change and rounding rows are already signed, so for a return the sign flips them
            // together with the payments.
            row.put("PayAmt", ExtFunc.round(sign * flow.PayAmt, 2));
            if (flow.PayScore != 0) {
                row.put("PayScore", sign * flow.PayScore);
            }
            paidArray.put(index, row);
            index++;
        }
        bill.put("PayFlows", paidArray);

        // The bill is wrapped with the app and session identifiers from CloudUtil.
        JSONObject param = new JSONObject();
        param.put("AppName", mCloudUtil.AppName());
        param.put("PKV", mCloudUtil.PKV());
        param.put("TenantCode", mCloudUtil.RequestTenantCode());
        param.put("SessionKey", mCloudUtil.RequestSessionKey());
        param.put("Bill", bill);
        return param;
    }

    /** Prints the receipt on the printer set up (POS设置), as the bill query's reprint does; none set, none printed. */
    private void printReceipt() {
        // UsePrinter is read as an integer with a default of "0", and 0 turns printing off.
        if (ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0")) == 0) {
            return;
        }
        final BillInfo bill = mBillInfo;
        // Copies made here give the print thread its own lists, which stay unchanged while the
        // activity finishes.
        final ArrayList<Item> sale = new ArrayList<Item>(list);
        final ArrayList<PayFlow> pay = new ArrayList<PayFlow>(listPayFlow);
        final double amount = mTotalNeedPay;
        // Made here, on the main thread: the printer keeps a Handler, which needs a looper.
        final Printer printer = new Printer(mContext);
        new Thread() {
            public void run() {
                printer.PrintBill(mContext, null, amount, Constant.FlagSavePayChange, false, bill, sale, pay, new StringBuilder());
            }
        }.start();
    }

    /** Keeps the committed flows, closes the checkout and shows the receipt screen. */
    private void paySuccess() {
        // The bill header is filled in from the commit before anything is saved or printed.
        mBillInfo.BillNo = currentNo;
        mBillInfo.OperDate = operDate;
        mBillInfo.OperatorCode = Constant.OperatorCode;
        int row = 0;
        for (Item item : list) {
            SaleFlow flow = new SaleFlow();
            flow.TenantId = Constant.TenantId;
            flow.BranchId = Constant.BranchId;
            // Return lines are saved with DataFlag 2 and sale lines with 0.
            flow.DataFlag = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? 2 : 0;
            flow.BillNo = currentNo;
            // Saved line rows are numbered from 1, matching the RowNo sent in buildCommit.
            flow.RowNo = ++row;
            flow.ItemId = item.ItemId;
            flow.ItemCode = item.ItemCode;
            flow.ItemName = item.ItemName;
            flow.OriginalPrice = item.OriginalPrice;
            flow.SalePrice = item.SalePrice;
            flow.SaleQty = item.SaleQty;
            flow.SaleMoney = item.saleMoney;
            flow.DiscountType = item.DiscountType;
            flow.SalesmanId = item.SalesmanId;
            flow.SalesmanCode = item.SalesmanCode;
            flow.UnitName = item.UnitName;
            flow.save();
        }
        // Each pay row, including change, rounding and times-card rows, is saved with the bill
        // number and server time and marked done.
        for (PayFlow flow : listPayFlow) {
            flow.num = currentNo;
            flow.time = operDate;
            flow.isDone = "Y";
            flow.save();
        }
        // Closes any ClearingActivity still in the shared activity list.
        for (BaseActivity activity : Constant.listActivity) {
            if (activity instanceof ClearingActivity) {
                activity.finish();
            }
        }
        // Printing starts before the receipt screen opens, and runs on its own thread.
        printReceipt();
        Intent intent = new Intent(mContext, PaySuccessActivity.class);
        Bundle b = new Bundle();
        b.putInt("payWay", mBillInfo.SaleWay.getValue());
        b.putString("amt", formater.format(mTotalNeedPay));
        b.putString("no", currentNo);
        // The time is sent only when the response gave a non-empty OperDate.
        if (operDate != null && operDate.length() > 0) {
            b.putString("time", operDate);
        }
        b.putSerializable("sale", (Serializable) list);
        b.putSerializable("pay", (Serializable) listPayFlow);
        if (couponAmount > 0) {
            // The receipt shows the coupon's face value and the discount it gave.
            b.putString("discount_cou_pay_amount", formater.format(couponAmount));
            b.putString("discount_amount", formater.format(couponAmount));
            // True when the coupons cover the whole amount due, for example a 50 coupon on 45 due.
            b.putBoolean("isDiscountCouAllConsumed", couponAmount >= mTotalNeedPay);
        }
        intent.putExtras(b);
        startActivity(intent);
        // Finishing here also takes this screen off the back stack once the receipt screen is
        // started.
        finish();
    }
}
