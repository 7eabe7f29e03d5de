/*
 * Looks up recent and searched sales bills, reprints them, and returns goods against them,
 * refunding through the bill's original payment ways. initView wires the lists and buttons.
 * getRecentBill and onQuery fetch data on worker threads and report back through myMessageHandler.
 * A return runs onReturn, onBillReturn and doReturn, which set mTotalNeedPay and, through
 * choiseReturnWays, open confirm dialogs or external payment apps for the original payments. Each
 * confirmed refund reaches onCommit, which adds it to mArrayReturnPayFlow. Once the refunds add up
 * to mTotalNeedPay, onCommit uploads the return bill, and the success message then prints it.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.SignType;
import com.iboxpay.cashbox.minisdk.callback.ITradeCallback;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableBitmap;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;
import com.iboxpay.cashbox.minisdk.model.TradingNo;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.alipay.AliUtil2;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.MemberUtil;
import com.taltetro.cloud.pos.util.PosGrantCheckUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SxPayUtil;
import com.taltetro.cloud.pos.weixin.WxUtil;
import com.taltetro.cloud.pos.weixin.YipayUtil;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.PosMainMoreFuncMenu;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.RecentBill;
import com.taltetro.tdhelper.SearchBillPayInfo;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.RecentBillAdapter;
import com.taltetro.tdhelper.adapter.RecentItemAdapter;
import com.taltetro.tdhelper.boxpay.CryptUtil;
import com.taltetro.tdhelper.enm.PosEnumPayFlag;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.enm.PosEnumSellWay;
import com.taltetro.tdhelper.model.PosEnumDiscountType;
import com.taltetro.tdhelper.model.PosEnumOperatorGrant;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.observable.DataObservable;
import com.taltetro.tdhelper.print.BoxPrinter;
import com.taltetro.tdhelper.print.JLPrinter;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.print.NewLandPrinter;
import com.taltetro.tdhelper.print.ObamaPrinter;
import com.taltetro.tdhelper.print.Printer;
import com.taltetro.tdhelper.print.WANPosPrinter;
import com.dorsaza.AppHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recieptservice.com.recieptservice.PrinterInterface;

/**
 * 查询小票界面
 *
 */
public class SearchBillActivity extends BluetoothPrintActivity implements View.OnClickListener {

	/**
	 * What-values handled by myMessageHandler. The two printer codes come from the print helpers,
	 * and GET_MEMBER_INFO is the case that resumes a return after the member lookup started in
	 * onBillReturn. They share one switch with the literal codes 1000, 1001 and 1002, so every
	 * value must differ from all the others.
	 */
	public static final int MESSAGE_PRINTER_SUCCESS = 11;
	public static final int GET_MEMBER_INFO = 1410211739;
	public static final int MESSAGE_PRINTER_FAILED = 1212;
	/**
	 * Printer handle for the R330 path. R330Print refreshes it from aidlprinterRzClas whenever
	 * that connection is up, and stops with a toast while it is still null.
	 */
	PrinterInterface RzAidlprinter;
	private RecentBillAdapter adapter;
	private RecentItemAdapter itemAdapter;

	private EditText etSearch;
	private ListView lvRecent, lvItem;
	private LinearLayout llItem;
	PosMainMoreFuncMenu pWndMoreFunc;
	private MemberInfo member;

	private ApplicationExt appctx;
	private Context mContext;
	private Printer mPrinter;
	private CloudUtil mCloudUtil;

	/**
	 * list feeds adapter (recent bills) and listItem feeds itemAdapter (lines of the loaded bill).
	 * Both are refilled on worker threads, and the adapters are refreshed from myMessageHandler on
	 * code 1000.
	 */
	private List<RecentBill> list = new ArrayList<RecentBill>();
	private ArrayList<Item> listItem = new ArrayList<Item>();
	/**
	 * Lines picked for the current return, rebuilt by getReturnAmount. They are the same Item
	 * objects as in listItem, with chooseReturnQty holding the negative quantity to return.
	 * onSxPayReturn and the upload in onCommit copy them into return lines.
	 */
	public ArrayList<Item> mArraySaleFlow = new ArrayList<Item>();
	/**
	 * Original payments of the loaded bill, filled by onQuery. doReturn and choiseReturnWays read
	 * them to size and route refunds, and laterPrint prints them on a reprint.
	 */
	private ArrayList<PayFlow> mArrayPayFlow = new ArrayList<PayFlow>();
	/**
	 * Lines and payments of the return bill being built. choiseReturnWays clears both at its
	 * start. onCommit appends one payment per confirmed refund, the upload thread rebuilds the
	 * lines, and preparePrint prints both.
	 */
	private ArrayList<Item> mArrayReturnSaleFlow = new ArrayList<Item>();
	private ArrayList<PayFlow> mArrayReturnPayFlow = new ArrayList<PayFlow>();
	/**
	 * mQueryBillInfo is the header of the bill last loaded by onQuery. mReturnBillInfo is filled
	 * from it in onCommit's upload thread and is the header sent and printed for the return.
	 */
	private BillInfo mQueryBillInfo = new BillInfo();
	private BillInfo mReturnBillInfo = new BillInfo();

	/**
	 * Both add the positive amount of every confirmed refund in onCommit. moneyReturned is
	 * compared with mTotalNeedPay to start the upload and is set back to 0 after a successful
	 * commit. changemoney is compared with the return bill total to decide whether a SmallChange
	 * payment way is required.
	 */
	private double changemoney = 0d;
	private double moneyReturned = 0d;
	/**
	 * Positive amount the refunds must add up to, set in doReturn. It is also the amount handed to
	 * the printers for the return receipt.
	 */
	private double mTotalNeedPay = 0d;
	private String currentQPrintBillNo;
	/**
	 * Bill number of the loaded bill. Wallet refunds use it as their reference, and a reprint uses
	 * it as the bill number.
	 */
	private String currentQueryBillNo = "";
	/**
	 * Keeps doReturn's full-or-partial choice while the member lookup runs, because the
	 * GET_MEMBER_INFO case calls doReturn later without the original argument.
	 */
	private Boolean pendingAllReturn = false;
	ChooseReturnNumDialog dialog;
	/**
	 * Line and quantity chosen in ChooseReturnNumDialog for a partial return; getReturnAmount
	 * reads both when its flag is false.
	 */
	private Item item;
	private double returnQty;
	/**
	 * Set just before lklReturn starts the external app and read when request code 1790 comes
	 * back, because onActivityResult commits from these fields rather than from the returned data.
	 */
	private Payment lklPayment;
	private double lklPayamt;
	private MemberUtil util;
	/**
	 * Amount of a card refund started through BoxRefund. The bank dialog sets it before the call,
	 * and mHandler reads it once the refund succeeds.
	 */
	private double returnAmout;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Payment payment = SysParm.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
			onCommit(payment, -1d * returnAmout, mNo);
		}
	};
	/**
	 * outTradeNo from the last successful BoxRefund callback, read by mHandler.
	 */
	private String mNo;
	private String mOrderTime;
	private String mCallbackUrl = "http://www.baidu.com";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because getRecentBill reads mContext and mCloudUtil,
		// which initView sets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchbill);
		setTColor(this, this.getResources().getColor(R.color.blue_color));

		initView();
		initData();
		initPrint();
	}

	private void initData() {
		getRecentBill();
	}

	private void initView() {
		mContext = this;
		appctx = (ApplicationExt) mContext.getApplicationContext();
		mCloudUtil = new CloudUtil(mContext);
		etSearch = (EditText) findViewById(R.id.etSearch);
		lvRecent = (ListView) findViewById(R.id.lvItem);
		lvItem = (ListView) findViewById(R.id.lvItem1);
		llItem = (LinearLayout) findViewById(R.id.llItem);
		adapter = new RecentBillAdapter(list, mContext);
		itemAdapter = new RecentItemAdapter(listItem, mContext);
		lvRecent.setAdapter(adapter);
		lvItem.setAdapter(itemAdapter);

		lvRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Tapping a recent bill marks its row and loads it. onQuery sets currentPos and
				// currentQueryBillNo again once the response arrives.
				adapter.currentPos = arg2;
				currentQueryBillNo = list.get(arg2).billNo;
				onQuery(list.get(arg2).billNo);
			}
		});

		// Giving the item panel a click listener makes it clickable, so taps on it are consumed
		// instead of reaching the views beneath it.
		llItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.ivClose).setOnClickListener(this);
		findViewById(R.id.ivSearch).setOnClickListener(this);
		findViewById(R.id.l).setOnClickListener(this);

		//退货		
		itemAdapter.returnListenenr = new RecentItemAdapter.returnListenenr() {

			@Override
			public void sure(int postion) {
				// Return button on a line of the loaded bill: it asks for a quantity, then runs a
				// partial return (false) with that line and quantity.
				dialog = new ChooseReturnNumDialog(mContext, listItem.get(postion));
				dialog.listenner = new ChooseReturnNumDialog.DialogLiatenner() {

					@Override
					public void sure(Item item, double qty) {
						SearchBillActivity.this.item = item;
						returnQty = qty;
						// checkGrant tells whether the operator already holds the ReturnByBill
						// grant; without it, onReturn asks for authorisation first.
						onReturn(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.ReturnByBill.getValue()), false);
					}
				};
				dialog.show();
			}
		};
	}

	/**
	 * Picks one printer setup: Bluetooth when printerType is 2, otherwise the iMachine printer
	 * when posType is "02". Other posType values get no setup here.
	 */
	private void initPrint() {
		mPrinter = new Printer(mContext);
		if (mPrinter.printerType == 2) {// 蓝牙打印机
			initBluePrint();
		} else if ("02".equals(SysParm.getSystem("posType", ""))) {
			initIMachinePrinter();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops blueComm when it exists, so the Bluetooth link does not outlive the screen.
		super.onDestroy();
		if (blueComm != null) {
			blueComm.stop();
		}
	}

	private void onBillReturn(boolean allReturn) {
		// A bill with a member code first refreshes that member's remaining score and value, and
		// then continues in myMessageHandler's GET_MEMBER_INFO case. A bill without one goes
		// straight to doReturn.
		String memberNo = mQueryBillInfo.MemberInfo.MemberCode;
		pendingAllReturn = allReturn;
		if (!TextUtils.isEmpty(memberNo)) {
			member = new MemberInfo();
			ProgressBarUtil.showBar(mContext, mContext.getString(R.string.dosearchm));
			MemberUtil util = new MemberUtil(mContext, myMessageHandler);
			// The lookup reports to myMessageHandler. pendingAllReturn, set above, tells that case
			// which kind of return to continue.
			util.getMemberInfo(memberNo, member, null, "N");
		} else {
			doReturn(allReturn);
		}
	}

	private void doReturn(boolean allReturn) {
		// listItem stays empty until onQuery has loaded a bill, so this blocks a return before any
		// bill is picked.
		if (listItem.size() == 0) {
			MessageDialog dialog = new MessageDialog(mContext, "请先查询销售单");
			dialog.show();

		} else {

			// The counters restart at 0 because onCommit compares them with this attempt's
			// mTotalNeedPay and return bill total.
			moneyReturned = 0d;
			changemoney = 0d;
			// Only bills sold as SALE can be returned here. A bill that is itself a return gets a
			// toast and no refund.
			if (mQueryBillInfo.SaleWay.getValue() != PosEnumSellWay.SALE.getValue()) {
				ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.BillRetrunMessage003));
			} else {
				// When the rounded return total equals everything the bill was paid, each original
				// payment is refunded in full; otherwise the refund is the return total. For
				// example, a bill paid 30.00 cash and 20.00 card and returned whole gives 50.00.
				// If that rounds to 50.0, both flows go back at 30.00 and 20.00.
				double totalAmount = getReturnAmount(allReturn);
				// 最小找零
				if (ExtFunc.smallChangeRound(PosEnumSellWay.RETURN, totalAmount) == getAllMoney()) {
					// mTotalNeedPay is assigned only after this call. That order holds because
					// choiseReturnWays(true) does not read it, and onCommit runs only after a
					// dialog is confirmed or an external app answers, when the next line has
					// already set it.
					choiseReturnWays(true);
					mTotalNeedPay = ExtFunc.smallChangeRound(PosEnumSellWay.RETURN, totalAmount);
				} else {
					// Partial or unmatched totals: the refund target is the unrounded sum from
					// getReturnAmount.
					mTotalNeedPay = totalAmount;
					//统计方式数量
					int num = 0;
					// Counts the payments that are not SmallChange. More than one means a
					// mixed-paid bill, which gets a single cash refund of the whole amount.
					// Example: 30.00 cash plus 20.00 WxPay, returning 10.00, counts 2 and shows
					// one cash dialog for 10.0.
					for (PayFlow flow : mArrayPayFlow) {
						if ((flow.PayFlag == PosEnumPayFlag.SmallChange.ordinal())) {
						} else {
							num++;
						}
					}

					if (num > 1) {
						String formatAmount = mContext.getString(R.string.BillRetrunMessage001511, "" + mTotalNeedPay);
						final Payment paymentCash = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
						showCashWay(paymentCash, formatAmount, mTotalNeedPay);
					} else {
						// One payment way: choiseReturnWays(false) asks that way for
						// mTotalNeedPay. AliPay, WxPay, YiPay, SxPay and device-routed card flows
						// refuse anything other than the flow's full amount.
						choiseReturnWays(false);
					}
				}
			}
		}
	}

	private double getReturnAmount(boolean flagAll) {
		// Rebuilds mArraySaleFlow for this attempt and returns the positive amount to refund, each
		// line rounded to the cent.
		mArraySaleFlow.clear();
		double totalAmount = 0d;
		if (!flagAll) {
			// Partial return: chosen quantity times the line price. For example, 2 at 3.50 gives
			// 7.00, and the line's chooseReturnQty becomes -2.
			totalAmount = ExtFunc.round(returnQty * item.SalePrice, 2);
			item.chooseReturnQty = -1 * returnQty;
			mArraySaleFlow.add(item);
		} else {
			// Full return: every line gives back what has not yet been returned (SaleQty -
			// ReturnQty), priced at its sale money per unit.
			for (int index = 0; index < listItem.size(); index++) {
				Item sale = listItem.get(index);
				double qty = sale.SaleQty - sale.ReturnQty;
				sale.SalePrice = ExtFunc.round(sale.saleMoney / sale.SaleQty, 2); // 退货时按销售金额重新计算单价
				// Example: saleMoney 10.00 over SaleQty 3 sets SalePrice to 3.33. With 1 already
				// returned, the line adds 3.33 * 2 = 6.66. SalePrice is rewritten on the listItem
				// entry itself, so later copies and prints use the recomputed price.
				totalAmount += ExtFunc.round(sale.SalePrice * qty, 2);
				mArraySaleFlow.add(sale);
			}
			// Quantities are stored negative, the sign the return lines carry when onCommit copies
			// them.
			for (Item item : mArraySaleFlow) {
				double qty = item.SaleQty - item.ReturnQty;
				item.chooseReturnQty = -1 * qty;
			}
		}
		return totalAmount;
	}

	/**
	 * 所有付款流水的金额合计
	 * 
	 * @return
	 */
	private double getAllMoney() {

		// Sums PayAmt over every payment, SmallChange flows included, and rounds to the cent. It
		// gives 0 when there are none; for example, 30.00 and 20.00 give 50.0.
		double money;
		if (mArrayPayFlow.size() == 0) {
			money = 0;
		} else {
			money = 0;
			for (PayFlow flow : mArrayPayFlow) {
				money += flow.PayAmt;
			}

		}
		return ExtFunc.round(money, 2);
	}

	/**
	 * 选择退款方式
	 * 
	 * @param allReturn
	 *            true 按原付款流水逐笔退款; false 按本次应退金额退款
	 */
	private void choiseReturnWays(Boolean allReturn) {

		// This refund round starts with no return lines or payments, whatever an earlier
		// unfinished round left.
		mArrayReturnSaleFlow.clear();
		mArrayReturnPayFlow.clear();
		// 微信、支付宝等支付方式只能全额退款, 现金或其他支付方式允许多种方式退款
		Payment paymentCash = null;
		Payment paymentZFB = null; // 支付宝
		Payment paymentWx = null; // 微信
		Payment paymentYi = null; // 翼支付
		Payment paymentBank = null; // 银行卡
		Payment paymentScore = null; // 积分
		Payment paymentValue = null; // 储值卡
		Payment paymentSxp_ALI = null; // SxPay 支付宝
		Payment paymentSxp_WX = null; // SxPay 微信

		// A payment way that is not configured stays null, and its flows fall through to the last
		// branch, which shows pospay_Message53 and stops. An exception here is only printed and
		// leaves the remaining ways null.
		try {
			paymentCash = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());

			paymentZFB = SysParm.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
			paymentWx = SysParm.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
			paymentYi = SysParm.queryPaymentByCode(PosEnumPayWay.YiPay.getValue());
			paymentBank = SysParm.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
			paymentScore = SysParm.queryPaymentByCode(PosEnumPayWay.Score.getValue());
			paymentValue = SysParm.queryPaymentByCode(PosEnumPayWay.ValueCard.getValue());
			final Payment sxp = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay.getValue());
			paymentSxp_ALI = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay_ALI.getValue());

			paymentSxp_WX = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay_WX.getValue());

			// Without the SxPay payment way configured, no refund dialog opens for any payment.
			if (sxp == null) {
				ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.pospay_Message10273));
				return;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 查出现金付款的总量
		double allPay = 0;
		Boolean idIn = false;
		// Cash is refunded as one amount: the sum of all cash flows in a full return, or
		// mTotalNeedPay in a partial one.
		for (PayFlow pay : mArrayPayFlow) {
			if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.Cash.getValue())) {
				allPay += pay.PayAmt;
			}
		}
		// 非全额退款时按本次应退金额退款
		if (allReturn == false) {
			allPay = mTotalNeedPay;
		}

		// A bill with no payments still shows a confirm dialog, for an amount of 0.
		if (mArrayPayFlow.size() == 0) {
			// 金额为0 也要提醒用户 付款方式 
			String formatAmount = mContext.getString(R.string.BillRetrunMessage0010, "" + "0");
			showCashWay(paymentCash, formatAmount, 0);
		}

		// Each flow gets its own dialog or external call. A break leaves the loop, so the payments
		// after a rejected or externally handled flow get nothing in this round.
		for (PayFlow flow : mArrayPayFlow) {

			// 退款金额
			double rMoney = 0d;
			// rMoney is the flow's own amount in a full return and the whole return amount in a
			// partial one. That is why the wallet and card checks below pass only when the two
			// agree.
			if (allReturn) {
				rMoney = flow.PayAmt;
			} else {
				rMoney = allPay;
			}
			if (paymentCash == null ? false : flow.PaymentCode.equals(PosEnumPayWay.Cash.getValue())) {
				// Only the first cash flow opens a dialog, for the combined allPay, and idIn skips
				// the rest. For example, cash flows of 20.00 and 10.00 in a full return show one
				// dialog for 30.0.
				if (idIn == true) {
				} else {
					idIn = true;
					String formatAmount = mContext.getString(R.string.BillRetrunMessage0010, "" + allPay);
					if (paymentCash != null) {

						showCashWay(paymentCash, formatAmount, allPay);
					} else {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.pospay_Message1003));
						break;
					}
				}
				continue;
			} else if (paymentZFB == null ? false : flow.PaymentCode.equals(PosEnumPayWay.AliPay.getValue())) {

				// AliPay refunds must equal the original flow's amount; anything else shows an
				// alert and stops the loop.
				if (rMoney == flow.PayAmt) {

					// The reference is PayCardNo up to its first "-", and markers pick the route:
					// "st" is refused, "NL" goes to NewLandReturnAlipay, "JL" to JiuleiRefund,
					// "LKL" to lklReturn, and anything else to the AliUtil2 dialog. "NL" and "st"
					// are tested on the shortened reference, while "JL" and "LKL" are tested on
					// the full PayCardNo.
					String sourceBillNo = getAliPayBillNo(flow);
					if (TextUtils.isEmpty(sourceBillNo)) {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.BillRetrunMessage007));
						break;
					}
					if (sourceBillNo.contains("st")) {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.BillRetrunMessage0071));
						break;
					}

					if (sourceBillNo.contains("NL")) {
						String payCardNo = getAliPayBillNo(flow);
						// Converts the amount to whole cents through a float and truncation, e.g.
						// 12.5 becomes "1250".
						float a = (float) (flow.PayAmt * 100);
						NewLandReturnAlipay(payCardNo.replace("NL", "").trim(), "" + (int) a);
						break;

					} else if (flow.PayCardNo.contains("JL")) {
						JiuleiRefund(flow.PayAmt, 3, flow.PayCardNo);
						break;

					} else if (flow.PayCardNo.contains("LKL")) {
						// Stored so the 1790 result can commit this way and amount once the
						// external app reports success.
						lklPayment = SysParm.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
						lklPayamt = flow.PayAmt;
						lklReturn("1", "680000", "" + flow.PayAmt, flow.PayOrderNo);
						break;
					}

					// Without a marker, the refund goes through onAliPayReturn after the operator
					// confirms (showAlipay type 0).
					String formatAmount = mContext.getString(R.string.BillRetrunMessage006, String.valueOf(rMoney));
					if (paymentZFB != null) {
						showAlipay(0, paymentZFB, formatAmount, sourceBillNo, flow.PayAmt);
					} else {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.pospay_Message1027));
						break;
					}
				} else {
					ShowAlertMessage.ShowAlertDialog(mContext, "支付宝必须全额退款");
					break;
				}

			} else if (flow.PaymentCode.equals(PosEnumPayWay.SxPay_ALI.getValue()) || flow.PaymentCode.equals(PosEnumPayWay.SxPay_WX.getValue()) || flow.PaymentCode.equals(PosEnumPayWay.SxPay.getValue())) {
				// SxPay
				if (rMoney == flow.PayAmt) {

					// SxPay flows, whether combined or split codes, also need full refunds and a
					// non-empty PayCardNo as the reference.
					String sourceBillNo = flow.PayCardNo;
					if (TextUtils.isEmpty(sourceBillNo)) {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.BillRetrunMessage007));
						break;
					}
					String formatAmount = "";
					// The PayCardNo prefix picks the split payment way: "1" or "ALI" for
					// SxPay_ALI, "0" or "WX" for SxPay_WX. Any other prefix opens no dialog, and
					// the loop moves on.
					if (flow.PayCardNo.startsWith("1") || flow.PayCardNo.startsWith("ALI")) {
						formatAmount = mContext.getString(R.string.BillRetrunMessage0064, String.valueOf(rMoney));
						showAlipay(2, paymentSxp_ALI, formatAmount, sourceBillNo, flow.PayAmt);
					} else if (flow.PayCardNo.startsWith("0") || flow.PayCardNo.startsWith("WX")) {
						formatAmount = mContext.getString(R.string.BillRetrunMessage0063, String.valueOf(rMoney));
						showAlipay(2, paymentSxp_WX, formatAmount, sourceBillNo, flow.PayAmt);
					}

				} else {
					ShowAlertMessage.ShowAlertDialog(mContext, "思迅pay必须全额退款");
					break;
				}
			} else if (paymentWx == null ? false : flow.PaymentCode.equals(PosEnumPayWay.WxPay.getValue())) {

				// WxPay follows the AliPay rules: full amount only, the same reference and
				// markers, and JiuleiRefund with payType 2 instead of 3. Without a marker it goes
				// to onWxPayReturn (type 1).
				if (rMoney == flow.PayAmt) {
					String sourceBillNo = getAliPayBillNo(flow);
					if (TextUtils.isEmpty(sourceBillNo)) {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.BillRetrunMessage007));
						break;
					}
					if (sourceBillNo.contains("st")) {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.BillRetrunMessage0071));
						break;
					}

					if (sourceBillNo.contains("NL")) {
						float a = (float) (flow.PayAmt * 100);
						NewLandReturnWxpay(sourceBillNo.replace("NL", "").trim(), "" + (int) a);
						break;
					} else if (flow.PayCardNo.contains("JL")) {
						JiuleiRefund(flow.PayAmt, 2, flow.PayCardNo);
						break;

					} else if (flow.PayCardNo.contains("LKL")) {
						lklPayment = SysParm.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
						lklPayamt = flow.PayAmt;
						lklReturn("1", "680000", "" + flow.PayAmt, flow.PayOrderNo);
						break;
					}

					String formatAmount = mContext.getString(R.string.BillRetrunMessage0013, String.valueOf(rMoney));
					if (paymentWx != null) {

						showAlipay(1, paymentWx, formatAmount, sourceBillNo, flow.PayAmt);
					} else {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.pospay_Message10271));
						break;
					}
				} else {
					ShowAlertMessage.ShowAlertDialog(mContext, "微信必须全额退款");
					break;

				}
			} else if (paymentYi == null ? false : flow.PaymentCode.equals(PosEnumPayWay.YiPay.getValue())) {

				// YiPay uses the same checks and marker routes as WxPay. Without a marker it goes
				// to onYiPayReturn (showAlipay type 3).
				if (rMoney == flow.PayAmt) {
					String sourceBillNo = getAliPayBillNo(flow);
					if (TextUtils.isEmpty(sourceBillNo)) {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.BillRetrunMessage007));
						break;
					}
					if (sourceBillNo.contains("st")) {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.BillRetrunMessage0071));
						break;
					}

					if (sourceBillNo.contains("NL")) {
						float a = (float) (flow.PayAmt * 100);
						NewLandReturnWxpay(sourceBillNo.replace("NL", "").trim(), "" + (int) a);
						break;
					} else if (flow.PayCardNo.contains("JL")) {
						JiuleiRefund(flow.PayAmt, 2, flow.PayCardNo);
						break;
					} else if (flow.PayCardNo.contains("LKL")) {
						lklPayment = SysParm.queryPaymentByCode(PosEnumPayWay.YiPay.getValue());
						lklPayamt = flow.PayAmt;
						lklReturn("1", "680000", "" + flow.PayAmt, flow.PayOrderNo);
						break;
					}

					String formatAmount = mContext.getString(R.string.BillRetrunMessage00131, String.valueOf(rMoney));
					if (paymentYi != null) {

						showAlipay(3, paymentYi, formatAmount, sourceBillNo, flow.PayAmt);
					} else {
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.pospay_Message102731));
						break;
					}
				} else {
					ShowAlertMessage.ShowAlertDialog(mContext, "翼支付必须全额退款");
					break;

				}
			} else if (paymentBank == null ? false : flow.PaymentCode.equals(PosEnumPayWay.BankCard.getValue())) {
				// Card numbers carrying NL, JL, H or LKL are refunded through a device app and
				// need the full amount. Other card numbers are recorded straight away through a
				// cash-style dialog for rMoney.
				String formatAmount = mContext.getString(R.string.BillRetrunMessage0014, String.valueOf(rMoney));
				if (paymentBank != null) {
					// The marker test runs before the confirm dialog; the route itself is chosen
					// only after the operator confirms.
					if (flow.PayCardNo.contains("NL") || flow.PayCardNo.contains("JL") || flow.PayCardNo.contains("H") || flow.PayCardNo.contains("LKL")) {
						if (rMoney == flow.PayAmt) {

							MessageDialog dialog = new MessageDialog(mContext, formatAmount, "确定", "取消", 0);
							dialog.show();
							dialog.listenner = new MessageDialog.DialogLiatenner() {

								@Override
								public void sure() {

									// Markers are tested in this order, so a number holding more
									// than one takes the first match: NL, then JL, then H, then
									// LKL.
									if (flow.PayCardNo.contains("NL")) {
										String payCardNo = getAliPayBillNo(flow);
										float a = (float) (flow.PayAmt * 100);
										NewLandReturnBankpay(payCardNo.replace("NL", "").trim(), "" + (int) a);
									} else if (flow.PayCardNo.contains("JL")) {
										JiuleiRefund(flow.PayAmt, 1, flow.PayCardNo);
									} else if (flow.PayCardNo.contains("H")) {
										// mHandler reads returnAmout when BoxRefund's callback
										// succeeds, so it must be set before the call.
										returnAmout = flow.PayAmt;
										BoxRefund(flow.PayAmt, flow.PayOrderNo);
									} else if (flow.PayCardNo.contains("LKL")) {
										lklPayment = SysParm.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
										lklPayamt = flow.PayAmt;
										lklReturn("0", "200000", "" + flow.PayAmt, flow.PayOrderNo);
									}

								}

								@Override
								public void cancel() {
								}
							};
						}else{
							ShowAlertMessage.ShowAlertDialog(mContext, "银行卡必须全额退款");
							break;
						}

					} else {
						showCashWay(paymentBank, formatAmount, rMoney);
					}
				} else {
					ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.pospay_Message10272));
					break;

				}
			} else if (paymentScore == null ? false : flow.PaymentCode.equals(PosEnumPayWay.Score.getValue())) {
				// Score refunds pass the flow's PayScore along, so onCommit can record the points
				// given back.
				String formatAmount = mContext.getString(R.string.BillRetrunMessage0011, String.valueOf(rMoney));
				if (paymentScore != null) {

					showScorePay(paymentScore, formatAmount, rMoney, flow.PayScore);
				} else {
					ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.pospay_Message51));
					break;
				}
			} else if (paymentValue == null ? false : flow.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue())) {
				// 储值卡
				String formatAmount = mContext.getString(R.string.BillRetrunMessage0015, String.valueOf(rMoney));
				if (paymentValue != null) {

					// Value card refunds use the same dialog with 0 points.
					showScorePay(paymentValue, formatAmount, rMoney, 0);
				} else {
					ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.pospay_Message52));
					break;
				}
			} else if (flow.PaymentCode.equals(PosEnumPayWay.SmallChange.getValue())) {
				// 最小找零不做处理
			} else {
				// 其他方式
				String formatAmount = mContext.getString(R.string.BillRetrunMessage0016, String.valueOf(rMoney), flow.PaymentName);
				// Any other way is confirmed through a cash-style dialog when its code is
				// configured. Otherwise a toast names the way and the loop stops.
				try {
					Payment p = SysParm.queryPaymentByCode(flow.PaymentCode);
					if (p != null) {
						showCashWay(p, formatAmount, rMoney);
					} else {
						final String paymentname = flow.PaymentName;
						ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.pospay_Message53, paymentname));
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Starts the external payment launcher named in cn with a refund request: the amount in cents,
	 * fixed transType and payway values, and the original voucher number. The answer comes back to
	 * onActivityResult with request code 59161.
	 */
	private void JiuleiRefund(double amount, int payType, String orderNo) {
		float a = (float) (amount * 100);
		Bundle trandata = new Bundle();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		trandata.putInt("amount", (int) a);
		trandata.putInt("transType", 4);
		trandata.putInt("payway", 4);
		// The voucher is the number left after removing "JL", e.g. "JL000123" becomes 123. Any
		// other non-digit character makes Integer.valueOf throw NumberFormatException.
		trandata.putInt("Org_voucher_No", Integer.valueOf(orderNo.replace("JL", "")));
		intent.putExtra("mbundle", trandata);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName("com.jl.paylauncher", "com.jl.paylauncher.MainActivity");
		intent.setComponent(cn);
		startActivityForResult(intent, 59161);
	}

	/**
	 * Starts the external payment app's main menu with a bundle of refund fields. type and cd come
	 * from the caller ("1" and "680000" for wallet flows, "0" and "200000" for cards), money is
	 * the amount as text such as "12.5", and orderNO is the original order number. The result
	 * comes back with request code 1790.
	 */
	public void lklReturn(String type, String cd, String money, String orderNO) {
		Intent intent = new Intent();

		ComponentName componet = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
		Bundle b = new Bundle();
		b.putString("proc_tp", "00");
		b.putString("pay_tp", type);
		b.putString("amt", money);// 金额
		b.putString("msg_tp", "0200");
		b.putString("proc_cd", cd);
		b.putString("order_no", "123456");
		b.putString("appid", "appid");
		b.putString("batchbillno", orderNO);// 原交易单号
		b.putString("time_stamp", "2015");
		b.putString("order_info", "123456");
		intent.setComponent(componet);
		intent.putExtras(b);
		((Activity) mContext).startActivityForResult(intent, 1790);
	}

	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime() throws ParseException {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		long time = sDateFormat.parse(date).getTime();
		return String.valueOf(time);
	}

	/**
	 * Cancels the original card trade through CashboxProxy. orderNo must hold two parts split by
	 * "-": the part after the dash is TradingNo's first argument and the part before it the
	 * second. Any exception here, including a missing dash, is swallowed with no message.
	 */
	private void BoxRefund(double amount, String orderNo) {
		float a = (float) (amount * 100);
		try {
			String money = "" + (int) a;
			// Example: "A-B" gives n[0] = "A" and n[1] = "B".
			String[] n = orderNo.split("\\-");
			String transactionId = System.currentTimeMillis() + "";
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mOrderTime = df.format(new Date());
			final ParcelableMap additionalMap = new ParcelableMap();
			additionalMap.put("transactionId", transactionId);
			additionalMap.put("resv", "wwxxnn");
			additionalMap.put("orderTime", mOrderTime);
			additionalMap.put("callbackUrl", mCallbackUrl);
			// The signature covers the amount, both order parts and the additional map as it
			// stands at this point; printOrder is added only after signing.
			final String sign = CryptUtil.getDefaultSign(Config.config, money + "", n[1], n[0], "", additionalMap.getMap(), this);
			additionalMap.put("printOrder", "自定义第三方流水号");

			// A new millisecond-time transactionId is sent with each cancel request.
			CashboxProxy.getInstance(this).cancelTrading(money + "", transactionId, sign, SignType.TYPE_MD5, new TradingNo(n[1], n[0]), additionalMap, new ITradeCallback() {

				@Override
				public void onTradeSuccess(ParcelableMap parMap) {
					// Both success callbacks store the refund's outTradeNo and post to mHandler,
					// which commits the BankCard refund on the main thread. A failure records
					// nothing.
					mNo = parMap.get("outTradeNo");
					Message msg = mHandler.obtainMessage();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onTradeSuccessWithSign(ParcelableMap parMap, ParcelableBitmap parBmap) {
					mNo = parMap.get("outTradeNo");
					Message msg = mHandler.obtainMessage();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onTradeFail(ErrorMsg errorMsg) {
				}
			});
		} catch (Exception e1) {

		}
	}

	private void newlandReturnBankpay(String orderNo) {
		trantype = 1;
		try {
			JSONObject json = new JSONObject();
			json.put("orgTraceNo", orderNo);

			System.err.println("---------------------支付银行卡退款" + orderNo);
			AppHelper.callTrans(this, "银行卡收款", "撤销", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void newlandReturnPOSpay(String orderNo) {
		trantype = 2;
		try {
			JSONObject json = new JSONObject();
			json.put("oldTraceNo", orderNo);
			AppHelper.callTrans(this, "POS 通", "消费撤销", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获取支付单号("-" 之前的部分)
	private String getAliPayBillNo(PayFlow flow) {
		// Returns PayCardNo up to its first "-": "ABC-123" gives "ABC". With no dash, or a dash at
		// position 0, the whole value comes back. onQuery stores "" for a null PayCardNo, so
		// loaded flows never reach here with null.
		String payCardNo = flow.PayCardNo;
		int idx = payCardNo.indexOf("-");
		if (idx > 0) {
			payCardNo = payCardNo.substring(0, idx);
		}
		return payCardNo;
	}

	/** 按付款方式查找原付款卡号 */
	public String check(int id) { // 判断线下交易的付款金额和本次交易金额是否相等
		String s = "";
		for (final PayFlow pay : mArrayPayFlow) {
			if (pay.PaymentId == id) {
				if (mTotalNeedPay != pay.PayAmt) { // 付款金额必须等于 退款金额
					ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.pospay_Message521));
					break;
				}
				s = pay.PayCardNo;
				break;
			} else {
				continue;
			}
		}
		return s;
	}

	/**
	 * On confirm, commits a refund of -payMoney and passes score as the card-number text, which
	 * onCommit turns into a negative PayScore for Score payments. Cancel records nothing, so the
	 * running total falls short by this amount.
	 */
	private void showScorePay(final Payment paymentCash, String formatAmount, final double payMoney, final int score) {
		MessageDialog dialog = new MessageDialog(mContext, formatAmount, "确定", "取消", 0);
		dialog.show();
		dialog.listenner = new MessageDialog.DialogLiatenner() {

			@Override
			public void sure() {
				onCommit(paymentCash, -1d * payMoney, "" + score);
			}

			@Override
			public void cancel() {

			}
		};
	}

	/** 显示现金方式 */
	private void showCashWay(final Payment paymentCash, final String formatAmount, final double payMoney) {
		// On confirm, commits -payMoney with an empty card number; cancel records nothing.
		MessageDialog dialog = new MessageDialog(mContext, formatAmount, "确定", "取消", 0);
		dialog.show();
		dialog.listenner = new MessageDialog.DialogLiatenner() {

			@Override
			public void sure() {
				onCommit(paymentCash, -1d * payMoney, "");
			}

			@Override
			public void cancel() {

			}
		};
	}

	/** 显示支付方式 */
	private void showAlipay(final int type, final Payment paymentCash, final String formatAmount, final String sourceBillNo, final double payMoney) {
		// type picks the refund routine: 0 AliPay, 1 WxPay, 2 SxPay, 3 YiPay. The amount stays
		// positive here, and each routine negates it on success.
		MessageDialog dialog = new MessageDialog(mContext, formatAmount, "确定", "取消", 0);
		dialog.show();
		dialog.listenner = new MessageDialog.DialogLiatenner() {

			@Override
			public void sure() {
				if (type == 0) {
					onAliPayReturn(paymentCash, payMoney, sourceBillNo);
				} else if (type == 1) {
					onWxPayReturn(paymentCash, payMoney, sourceBillNo);
				} else if (type == 2) {
					onSxPayReturn(paymentCash, payMoney, sourceBillNo);
				} else if (type == 3) {
					onYiPayReturn(paymentCash, payMoney, sourceBillNo);

				}
			}

			@Override
			public void cancel() {

			}
		};
	}

	/** SxPay 退款 */
	private void onSxPayReturn(final Payment payment, final double payAmount, final String sourceBillNo) {
		// Needs all three SxPay ways configured. SxPayUtil gets its own copies of the return
		// lines, with positive quantities, and calls onSure after a successful refund. Exceptions
		// are swallowed.
		try {
			final Payment paymentSx = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay.getValue());

			final Payment paymentZFB = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay_ALI.getValue());
			final Payment paymentWX = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay_WX.getValue());
			if (paymentSx != null && paymentZFB != null && paymentWX != null) {
				SxPayUtil util = new SxPayUtil(mContext);
				final double amount = payAmount;
				util.mSureListener = new SxPayUtil.OnSureListener() {

					@Override
					public void onSure(double payamt, String tradeNo) {

						// The refund's trade number prefix picks the payment recorded: "1" is
						// SxPay_ALI, "0" is SxPay_WX, and "ALI" or "WX" is the combined SxPay way.
						// Any other prefix records nothing.
						double d = payamt * -1d;
						if (tradeNo.startsWith("1")) {
							onCommit(paymentZFB, d, tradeNo);

						} else if (tradeNo.startsWith("0")) {
							onCommit(paymentWX, d, tradeNo);

						} else if (tradeNo.startsWith("ALI")) {
							onCommit(paymentSx, d, tradeNo);

						} else if (tradeNo.startsWith("WX")) {
							onCommit(paymentSx, d, tradeNo);

						}
					}
				};
				List<Item> list = new ArrayList<Item>();
				list.clear();

				for (Item item : mArraySaleFlow) {
					Item flow = new Item();
					flow.HexId = item.HexId;
					flow.ItemId = item.ItemId;
					flow.ItemCode = item.ItemCode;
					flow.ItemName = item.ItemName;
					flow.Specification = item.Specification;
					flow.UnitName = item.UnitName;
					flow.OriginalPrice = item.OriginalPrice;
					flow.SalePrice = item.SalePrice;
					// Example: chooseReturnQty -2 at 3.50 gives SaleQty 2 and saleMoney -7.00,
					// rounded to the cent.
					flow.SaleQty = -1d * item.chooseReturnQty;
					flow.saleMoney = ExtFunc.round(item.chooseReturnQty * item.SalePrice, 2);
					flow.IsDiscount = item.IsDiscount;
					flow.DiscountType = item.DiscountType;
					flow.SalesmanId = item.SalesmanId;
					if (item.SalesmanAmt == 0) {
						flow.SalesmanAmt = 0;
					} else {
						// The salesman amount scales with the returned share: 6.00 over SaleQty 3,
						// with 2 returned, gives 4.00.
						flow.SalesmanAmt = ExtFunc.round((item.SalesmanAmt / item.SaleQty) * flow.SaleQty, 2);
						ExtFunc.d("", "SalesmanAmt: %f", flow.SalesmanAmt);
					}
					flow.BrandId = item.BrandId;
					flow.CategoryId = item.CategoryId;
					flow.ColorSizeNo = item.ColorSizeNo;
					flow.ColorSizeName = item.ColorSizeName;
					flow.MinPrice = item.MinPrice;

					flow.SalesmanName = item.SalesmanName;

					// These copies are also appended to mArrayReturnSaleFlow, but onCommit's
					// upload clears and rebuilds that list before sending.
					mArrayReturnSaleFlow.add(flow);
					list.add(flow);
				}
				// Sends the amount as text of its absolute value, together with the original
				// bill's OperDate.
				util.refund(sourceBillNo, "" + Math.abs(amount), list, mQueryBillInfo.OperDate);
			} else {
				ShowToast.Showtoast(mContext, mContext.getString(R.string.pospay_Message10273));
			}
		} catch (Exception e) {
		}
	}

	/** 翼支付 */
	private void onYiPayReturn(final Payment payment, final double payAmount, final String sourceBillNo) {
		try {
			final Payment paymentYi = SysParm.queryPaymentByCode(PosEnumPayWay.YiPay.getValue());

			if (paymentYi != null) {
				YipayUtil util = new YipayUtil(mContext);
				util.mSureListener = new YipayUtil.OnSureListener() {

					@Override
					public void onSure(double payamt, String tradeNo) {

						double d = payamt * -1d;
						onCommit(paymentYi, d, tradeNo);
					}
				};
				// Refunds with currentQueryBillNo as the bill reference. On success, onSure
				// commits the negated amount with the trade number as the card number.
				util.refund(sourceBillNo, "" + Math.abs(payAmount), currentQueryBillNo);

			} else {
				ShowToast.Showtoast(mContext, mContext.getString(R.string.pospay_Message102731));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 微信退款 */
	private void onWxPayReturn(final Payment payment, final double payAmount, final String sourceBillNo) {

		try {
			final Payment paymentWx = SysParm.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
			if (paymentWx != null) {
				WxUtil util = new WxUtil(mContext);
				util.mSureListener = new WxUtil.OnSureListener() {
					// 退款成功回调
					@Override
					public void onSure(double payamt, String tradeNo) {
						double d = payamt * -1d;
						// The negated amount and the refund trade number become the YiPay, WxPay
						// or AliPay payment line of the return bill.
						onCommit(paymentWx, d, tradeNo);
					}
				};
				util.refund(sourceBillNo, "" + Math.abs(payAmount), currentQueryBillNo);
			} else {
				ShowToast.Showtoast(mContext, mContext.getString(R.string.pospay_Message1027));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 支付宝退款 */
	private void onAliPayReturn(final Payment payment, final double payAmount, final String sourceBillNo) {
		try {
			final Payment paymentZFB = SysParm.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
			if (paymentZFB != null) {
				AliUtil2 util = new AliUtil2(mContext);
				util.mSureListener = new AliUtil2.OnSureListener() {

					@Override
					public void onSure(double payamt, String tradeNo) {

						double d = payamt * -1d;
						onCommit(paymentZFB, d, tradeNo);
					}
				};
				// AliUtil2 refunds through its pay call with the RETURN sell way, and sourceBillNo
				// is passed both as the first and the fourth argument.
				util.pay(sourceBillNo, "" + Math.abs(payAmount), currentQueryBillNo, sourceBillNo, PosEnumSellWay.RETURN, 0);
			} else {
				ShowToast.Showtoast(mContext, mContext.getString(R.string.pospay_Message1027));
			}
		} catch (Exception e) {

		}

	}

	/**
	 * 上传退款流水
	 * 
	 * @param payment
	 *            选中的付款方式
	 * @param payAmount
	 *            付款金额(负数!!!!)
	 * @param payCardNo
	 *            支付码或者 积分(现金时这里应该传空)
	 * 
	 */
	private void onCommit(final Payment payment, final double payAmount, final String payCardNo) {
		// Records one confirmed refund; when the refunds so far add up to mTotalNeedPay, it
		// uploads the return bill. RowNo is 1 for every recorded payment.
		PayFlow pay = new PayFlow();
		pay.RowNo = 1;
		// Refunds arrive negative and are tagged Pay; a zero or positive amount is tagged
		// SmallChange.
		if (payAmount < 0) {
			pay.PayFlag = PosEnumPayFlag.Pay.ordinal();
		} else {
			pay.PayFlag = PosEnumPayFlag.SmallChange.ordinal();
		}
		pay.PaymentId = payment.payId;
		pay.PaymentCode = payment.Code;
		pay.PaymentName = payment.Name;
		pay.CurrencyId = payment.CurrencyId;
		pay.CurrencyCode = payment.CurrencyCode;
		pay.CurrencyName = payment.CurrencyName;
		pay.CurrencyRate = payment.CurrencyRate;
		pay.PayAmt = payAmount;
		pay.ChgAmount = 0D;
		pay.PayCardNo = payCardNo;

		// 如果是积分退款 这个要变动！
		if (payment.Code.equals(PosEnumPayWay.Score.getValue())) {
			// For Score refunds the card-number text holds points: "120" gives PayScore -120.
			pay.PayScore = ExtFunc.ParseInt(payCardNo) * -1;
		}
		mArrayReturnPayFlow.add(pay);
		// Both counters take the positive refund: a payAmount of -12.5 adds 12.5.
		changemoney += (-payAmount);

		moneyReturned += (-payAmount);
		// The upload starts only when the running total equals mTotalNeedPay to the cent. For
		// example, a need of 30.00 met by a cash confirmation of 20.00 and then a card
		// confirmation of 10.00 triggers it on the second call.
		if (ExtFunc.round(moneyReturned - mTotalNeedPay, 2) == 0) {
			// If a progress bar is already showing, this call uploads nothing, though the payment
			// stays in mArrayReturnPayFlow.
			if (ProgressBarUtil.progressBar == null) {
				ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
				Thread thread = new Thread() {
					public void run() {
						try {
							// Rebuilds the return lines from mArraySaleFlow, replacing anything
							// onSxPayReturn appended.
							mArrayReturnSaleFlow.clear();
							mReturnBillInfo.SaleWay = PosEnumSellWay.RETURN;
							mReturnBillInfo.MemberInfo = mQueryBillInfo.MemberInfo;
							mReturnBillInfo.SourceBillId = mQueryBillInfo.billId;
							mReturnBillInfo.SourceBillNo = mQueryBillInfo.BillNo;
							mReturnBillInfo.SaleMoney = 0D;
							int index = 0;
							for (final Item item : mArraySaleFlow) {
								index++;
								final Item flow = new Item();
								flow.HexId = item.HexId;
								flow.ItemId = item.ItemId;
								flow.ItemCode = item.ItemCode;
								flow.ItemName = item.ItemName;
								flow.Specification = item.Specification;
								flow.UnitName = item.UnitName;
								flow.OriginalPrice = item.OriginalPrice;
								flow.SalePrice = item.SalePrice;
								// Lines carry the negative quantity. Returning 2 at 3.50 gives Qty
								// -2 and Amount -7.00, and SaleMoney sums these to a negative
								// total.
								flow.SaleQty = item.chooseReturnQty;
								flow.saleMoney = ExtFunc.round(item.chooseReturnQty * item.SalePrice, 2);
								flow.IsDiscount = item.IsDiscount;
								flow.DiscountType = item.DiscountType;
								flow.SalesmanId = item.SalesmanId;
								if (item.SalesmanAmt == 0) {
									flow.SalesmanAmt = 0;
								} else {
									// Same proportional rule as onSxPayReturn, with a negative
									// quantity: 6.00 / 3 * -2 gives -4.00.
									flow.SalesmanAmt = ExtFunc.round((item.SalesmanAmt / item.SaleQty) * flow.SaleQty, 2);
									ExtFunc.d("", "SalesmanAmt: %f", flow.SalesmanAmt);
								}
								flow.BrandId = item.BrandId;
								flow.CategoryId = item.CategoryId;
								flow.ColorSizeNo = item.ColorSizeNo;
								flow.ColorSizeName = item.ColorSizeName;
								flow.MinPrice = item.MinPrice;

								SysParm.getSystem("SalesmanName", "");

								flow.SalesmanName = item.SalesmanName;

								mArrayReturnSaleFlow.add(flow);
								mReturnBillInfo.SaleMoney += flow.saleMoney;
							}

							// The checkgetprice request goes first, and the commit runs only when
							// it returns a non-null response.
							JSONObject paramCheck = new JSONObject();
							JSONArray saleFlowArray = new JSONArray();
							JSONObject jsonResponseCheck = null;
							index = 0;
							for (Item sale : mArrayReturnSaleFlow) {
								JSONObject jsonItem = new JSONObject();
								jsonItem.put("RowNo", index);
								jsonItem.put("HexItemId", Long.toHexString(sale.ItemId));
								jsonItem.put("ItemCode", sale.ItemCode);
								jsonItem.put("OriginalPrice", sale.OriginalPrice);
								jsonItem.put("Price", sale.SalePrice);
								jsonItem.put("Qty", sale.SaleQty);
								jsonItem.put("Amount", sale.saleMoney);
								jsonItem.put("DiscountType", sale.DiscountType);
								jsonItem.put("SalesmanId", sale.SalesmanId);
								jsonItem.put("SalesmanAmt", sale.SalesmanAmt);
								// Rows are numbered from 0 in this check request and from 1 in the
								// commit below.
								saleFlowArray.put(index, jsonItem);
								index++;
							}
							paramCheck.put("AppName", mCloudUtil.AppName());
							paramCheck.put("PKV", mCloudUtil.PKV());
							paramCheck.put("TenantCode", mCloudUtil.RequestTenantCode());
							paramCheck.put("SessionKey", mCloudUtil.RequestSessionKey());
							paramCheck.put("SaleWay", PosEnumSellWay.RETURN.getValue());
							if (mQueryBillInfo.MemberInfo.MemberId != 0) {
								paramCheck.put("HexMemberId", Long.toHexString(mQueryBillInfo.MemberInfo.MemberId));
							}
							paramCheck.put("SaleFlows", saleFlowArray);

							JSONObject jsonResponse = null;
							// 退货服务
							if ((jsonResponseCheck = HttpHelper.RequestWithReturn(mContext, "client/clientbill/checkgetprice", paramCheck, myMessageHandler)) != null) {
								// When the return bill total (negative) and the summed refunds
								// (positive) differ in amount, a SmallChange payment must be
								// configured. Otherwise the upload stops with message 1001.
								if (ExtFunc.round(mReturnBillInfo.SaleMoney + changemoney, 2) != 0) {
									// 找零
									Payment paymentOdd = SysParm.queryPaymentByCode(PosEnumPayWay.SmallChange.getValue());
									if (paymentOdd != null) {
									} else {
										Message msg = new Message();
										msg.what = 1001;
										msg.obj = mContext.getString(R.string.pospay_Message1004);
										myMessageHandler.sendMessage(msg);
										return;
									}
								}

								JSONObject param = new JSONObject();
								JSONObject bill = new JSONObject();
								JSONArray saleArray = new JSONArray();
								JSONArray paidArray = new JSONArray();
								// The bill number comes from the "currentNum" setting, and
								// preparePrint reads the same key for the receipt.
								String no = SysParm.getSystem("currentNum", "");
								bill.put("BillNo", no);// 小票号
								bill.put("ClientCode", SysParm.getSystem("ClientCode", ""));
								bill.put("SaleWay", PosEnumSellWay.RETURN.getValue());
								bill.put("SaleMoney", mReturnBillInfo.SaleMoney);
								if (mReturnBillInfo.MemberInfo.MemberId != 0) {
									bill.put("HexMemberId", Long.toHexString(mReturnBillInfo.MemberInfo.MemberId));
								}
								bill.put("SourceHexId", Long.toHexString(mReturnBillInfo.SourceBillId));
								bill.put("SourceBillNo", mReturnBillInfo.SourceBillNo);
								// 售货流水
								index = 0;
								for (Item item : mArrayReturnSaleFlow) {
									JSONObject bill1 = new JSONObject();
									bill1.put("HexId", Long.toHexString(item.HexId));
									// Commit rows start at 1. SalesmanId and SalesmanAmt are sent
									// only when non-zero.
									bill1.put("RowNo", index + 1);
									bill1.put("HexItemId", Long.toHexString(item.ItemId));
									bill1.put("ItemCode", item.ItemCode);
									bill1.put("OriginalPrice", item.OriginalPrice);
									bill1.put("Price", item.SalePrice);
									bill1.put("Qty", item.SaleQty);
									bill1.put("Amount", item.saleMoney);
									bill1.put("DiscountType", item.DiscountType);
									if (item.SalesmanId != 0) {
										bill1.put("SalesmanId", item.SalesmanId);
									}
									if (item.SalesmanAmt != 0) {
										bill1.put("SalesmanAmt", item.SalesmanAmt);
									}
									saleArray.put(index, bill1);
									index++;
								}
								bill.put("SaleFlows", saleArray);

								// 付款方式
								index = 0;
								// Split SxPay payments are uploaded under the combined SxPay way's
								// id, or 0 when it is not configured.
								Payment sx_wX = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay_WX.getValue());
								Payment sx_zfb = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay_ALI.getValue());
								Payment sx_pay = SysParm.queryPaymentByCode(PosEnumPayWay.SxPay.getValue());
								for (PayFlow flow : mArrayReturnPayFlow) {
									JSONObject bill1 = new JSONObject();
									bill1.put("RowNo", flow.RowNo);
									bill1.put("PayFlag", flow.PayFlag);
									// SxPay 支付
									if ((sx_wX != null && flow.PaymentCode.equals(sx_wX.Code)) || (sx_zfb != null && flow.PaymentCode.equals(sx_zfb.Code))) {
										bill1.put("PaymentId", sx_pay == null ? 0 : sx_pay.payId);
									} else {
										bill1.put("PaymentId", flow.PaymentId);
									}
									bill1.put("CurrencyId", flow.CurrencyId);
									bill1.put("CurrencyRate", flow.CurrencyRate);
									//PayCardNo
									if (flow.PayCardNo != null && flow.PayCardNo.length() > 0) {
										// SxPay 支付
										if (flow.PaymentCode.equals(PosEnumPayWay.SxPay_WX.getValue())) {
											// Split SxPay card numbers get the wallet name and " :
											// " in front. onQuery splits on spaces and keeps the
											// third part, so "微信 : 123" reads back as "123" under
											// SxPay_WX.
											bill1.put("PayCardNo", "微信 : " + flow.PayCardNo);
										} else if (flow.PaymentCode.equals(PosEnumPayWay.SxPay_ALI.getValue())) {
											bill1.put("PayCardNo", "支付宝 : " + flow.PayCardNo);
										} else {
											bill1.put("PayCardNo", flow.PayCardNo);
										}
									}
									if (flow.PaymentCode.equals(PosEnumPayWay.Score.getValue())) {
										bill1.put("PayScore", flow.PayScore);
									}
									bill1.put("PayAmt", flow.PayAmt);
									paidArray.put(index, bill1);
									index++;
								}
								bill.put("PayFlows", paidArray);

								// body
								param.put("AppName", mCloudUtil.AppName());
								param.put("PKV", mCloudUtil.PKV());
								param.put("TenantCode", mCloudUtil.RequestTenantCode());
								param.put("SessionKey", mCloudUtil.RequestSessionKey());
								param.put("Bill", bill);
								// On success the server's OperDate is kept and 1000 is posted. The
								// handler tells this apart from the queries by the last web API
								// called.
								if ((jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/commit", param, myMessageHandler)) != null) {
									mReturnBillInfo.OperDate = jsonResponse.optString("OperDate");
									myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));
									// Resetting moneyReturned lets a later return on this screen
									// count from 0; changemoney is reset only in doReturn.
									moneyReturned = 0d;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Both catches report the exception text as code 1002, which the
							// handler shows in an alert.
							myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1002, e.toString()));
						} catch (Exception e) {
							e.printStackTrace();
							myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1002, e.toString()));
						}
					}

				};
				thread.start();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message first dismisses the progress bar, whatever its code.
			ProgressBarUtil.dismissBar(mContext);
			super.handleMessage(msg);

			switch (msg.what) {
			case MESSAGE_PRINTER_SUCCESS:
				ShowAlertMessage.ShowAlertDialog(mContext, "打印成功");
				break;
			case GET_MEMBER_INFO:
				// Copies the remaining score and value from member into the bill's member info,
				// then continues the return with the choice kept in pendingAllReturn.
				ProgressBarUtil.dismissBar();
				mQueryBillInfo.MemberInfo.remainScore = member.RemainScore;
				mQueryBillInfo.MemberInfo.remainValue = member.RemainAmt;
				doReturn(pendingAllReturn);
				break;

			case 1000:// 成功
				// One success code serves three requests, so the case reads
				// HttpHelper.GetCurrentWebApi() to tell them apart. A bill query shows the line
				// panel, a recent-bills load refreshes the list, and a commit closes the panel and
				// prints.
				if (HttpHelper.GetCurrentWebApi().equalsIgnoreCase("client/clientbill/returnquery")) {
					llItem.setVisibility(View.VISIBLE);
					itemAdapter.notifyDataSetChanged();
				} else if (HttpHelper.GetCurrentWebApi().equalsIgnoreCase("client/clientbill/getlastbills")) {
					adapter.notifyDataSetChanged();
				} else if (HttpHelper.GetCurrentWebApi().equalsIgnoreCase("client/clientbill/commit")) {
					//退款成功之后 退款中的单子 直接退款结束
					llItem.setVisibility(View.GONE);
					// After a commit, the bill row picked by currentPos, if any, is marked as
					// returned and the return receipt is printed.
					if (adapter.currentPos >= 0) {
						list.get(adapter.currentPos).returnNo = 1;
					}
					adapter.notifyDataSetChanged();
					preparePrint();
				}

				break;

			case 1001:
			case 1002:
				// Both error codes expect msg.obj to hold the text to show.
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
				break;
			// A failed print shows nothing.
			case MESSAGE_PRINTER_FAILED:

				break;
			default:
				break;
			}
		}
	};
	private int trantype = 1;
	private final String NEWLAND_PAY_URL = "payment://com.newland.pospp/paymentVoid?";
	private int tradType = -1;

	@Override
	public void onClick(View v) {
		// Back leaves the screen, the menu button opens more functions, search loads the typed
		// bill number, and close hides the line panel.
		switch (v.getId()) {
		case R.id.ivBack:
			onBackPressed();
			break;
		case R.id.l:
			showMoreFunc(v);
			break;
		case R.id.ivSearch:
			onQuery(etSearch.getText().toString());
			break;
		case R.id.ivClose:
			llItem.setVisibility(View.GONE);
			break;
		}
	}

	private void showMoreFunc(View anchor) {
		// Opens the more-functions menu of type 1 below the anchor.
		pWndMoreFunc = new PosMainMoreFuncMenu(this, new PosMainMoreFuncMenu.OnSelectItemListener() {

			@Override
			public void onSelectItem(int funcName) {
				// The menu is dismissed and pWndMoreFunc cleared before acting, so a second
				// selection from the same menu is ignored.
				if (pWndMoreFunc != null) {
					pWndMoreFunc.dismiss();
					pWndMoreFunc = null;
					onClickedMoreFunc(funcName);
				}
			}
		}, 1);
		pWndMoreFunc.setBackgroundDrawable(new ColorDrawable(0x0000));
		pWndMoreFunc.showAsDropDown(anchor, 0, ExtFunc.dip2px(mContext, 0));
	}

	private void onClickedMoreFunc(int num) {
		// Item 1 starts a full return; any other item reprints the loaded bill.
		if (num == 1) {
			onReturn(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.ReturnByBill.getValue()), true);
		} else {
			onPrint(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.PrintBillAgain.getValue()));
		}
	}

	/** 重打小票 */
	private void onPrint(Boolean isGrant) {
		// Without the PrintBillAgain grant, grantOperation asks for authorisation and calls
		// onPrint(true) once it is given.
		if (!isGrant) {
			ExtFunc.grantOperation(mContext, R.string.grant_title_018, PosEnumOperatorGrant.PrintBillAgain, new PosGrantCheckUtil.DialogLiatenner() {

				@Override
				public void sure() {
					onPrint(true);
				}
			});
		} else {
			laterPrint();
		}
	}

	/**
	 * 
	 * @param isGrant
	 *            是否已有按单退货权限
	 * @param isAllReturn
	 *            true,退掉整单 false,退部分商品
	 */
	private void onReturn(Boolean isGrant, final Boolean isAllReturn) {
		// Same grant pattern for ReturnByBill; isAllReturn is kept across the authorisation
		// dialog.
		if (!isGrant) {
			ExtFunc.grantOperation(mContext, R.string.grant_title_019, PosEnumOperatorGrant.ReturnByBill, new PosGrantCheckUtil.DialogLiatenner() {

				@Override
				public void sure() {
					onReturn(true, isAllReturn);
				}
			});
		} else {
			onBillReturn(isAllReturn);
		}
	}

	/**
	 * 获取最近销售订单
	 */
	public void getRecentBill() {
		// Runs only when no progress bar is showing, so repeated calls do not start overlapping
		// loads. The request sends Count "30" and QueryLimit "7" as given and runs on a worker
		// thread.
		if (ProgressBarUtil.progressBar == null) {
			ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
			Thread thread = new Thread() {
				@SuppressLint("NewApi")
				public void run() {
					try {
						JSONObject param = new JSONObject();
						// body
						param.put("AppName", mCloudUtil.AppName());
						param.put("PKV", mCloudUtil.PKV());
						param.put("TenantCode", mCloudUtil.RequestTenantCode());
						param.put("SessionKey", mCloudUtil.RequestSessionKey());
						param.put("Count", "30");
						param.put("QueryLimit", "7");
						JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/getlastbills", param, myMessageHandler);
						JSONObject obj;
						RecentBill r;
						if (jsonResponse != null) {
							JSONArray billArray = jsonResponse.getJSONArray("Bills");
							if (billArray != null) {
								// list is cleared only once a Bills array has arrived, and rows
								// are added on this worker thread.
								list.clear();
								for (int i = 0; i < billArray.length(); i++) {

									obj = billArray.getJSONObject(i);
									r = new RecentBill();
									r.billNo = obj.optString("BillNo");// 小票单号
									r.cashier = obj.optString("OperCode");// 收银员工号
									r.time = obj.optString("OperDate");// 销售时间
									// returnNo comes from HasReturnItemCount; the commit case
									// later sets it to 1 on the returned row.
									r.returnNo = obj.optInt("HasReturnItemCount");// 退货次数
									r.payNum = obj.optString("ItemCount");

									r.payAmt = obj.optString("SaleMoney");// 支付金额

									// PayFlows
									JSONArray array = obj.optJSONArray("PayFlows");// 支付详情
									// A bill without PayFlows aborts the whole load with 1002.
									// Bills parsed before it stay in list, but no 1000 refresh is
									// sent.
									if (array == null) {
										myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1002, "获取PayFlows异常"));
										return;
									}

									List<SearchBillPayInfo> listPay = new ArrayList<SearchBillPayInfo>();

									for (int j = 0; j < array.length(); j++) {
										SearchBillPayInfo info = new SearchBillPayInfo();
										JSONObject ob = array.getJSONObject(j);
										// Labels come from the flag (SmallChange, Odd), then from
										// SxPay card-number prefixes, else from the payment name.
										// Amounts are shown unsigned.
										if (PosEnumPayFlag.SmallChange.ordinal() == ob.optInt("PayFlag")) {
											info.left = "找零:  ";
											info.right = Math.abs(ob.optDouble("PayAmt"));

										} else if (PosEnumPayFlag.Odd.ordinal() == ob.optInt("PayFlag")) {
											info.left = "抹零:  ";
											info.right = Math.abs(ob.optDouble("PayAmt"));

										} else {
											// SxPay 的卡号以微信/支付宝开头
											if (ob.optString("PayCardNo").startsWith("微信")) {
												info.left = "思迅Pay_微信:  ";

											} else if (ob.optString("PayCardNo").startsWith("支付宝")) {
												info.left = "思迅Pay_支付宝:  ";

											} else {
												info.left = ob.optString("PaymentName") + ":  ";

											}
											info.right = Math.abs(ob.optDouble("PayAmt"));
										}
										// 相同付款方式合并金额
										boolean x = false;
										// Flows with the same label merge: two cash flows of 20.0
										// and 10.0 show once as 30.0.
										for (int k = 0; k < listPay.size(); k++) {
											if (listPay.get(k).left.equals(info.left)) {
												x = true;
												listPay.get(k).right += info.right;
												break;
											}

										}
										if (!x) {
											listPay.add(info);
										}

									}

									// Entries are joined with one space, with no space after the
									// last.
									for (int j = 0; j < listPay.size(); j++) {
										SearchBillPayInfo info = listPay.get(j);
										// 拼接付款信息
										r.payInfo += info.left + info.right;
										if (j != listPay.size() - 1) {
											r.payInfo += " ";
										}
									}
									list.add(r);
								}

								myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));

							} else {
								myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1002, "获取Bills异常"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1002, e.toString()));
					} catch (Exception e) {
						e.printStackTrace();
						myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1002, e.toString()));
					}
				}

			};
			thread.start();
		}
	}

	/**
	 * 查询
	 * 
	 * @param BillNo
	 *            销售单号
	 */
	private synchronized void onQuery(final String BillNo) {
		// Shows the progress bar and loads the bill on a worker thread. synchronized covers only
		// starting the thread, not the request.
		ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					// body
					param.put("AppName", mCloudUtil.AppName());
					param.put("PKV", mCloudUtil.PKV());
					param.put("TenantCode", mCloudUtil.RequestTenantCode());
					param.put("SessionKey", mCloudUtil.RequestSessionKey());
					param.put("BillNo", BillNo);
					param.put("QueryLimit", "1");
					JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/returnquery", param, myMessageHandler);
					if (jsonResponse != null) {
						// listItem is cleared only after a non-null response, so a failed request
						// keeps the previous lines.
						listItem.clear();
						// The selected row and the stored bill number follow the queried bill
						// number, including when the bill was typed into the search field. A
						// bill that is not among the recent ones selects no row.
						currentQueryBillNo = BillNo;
						adapter.currentPos = -1;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).billNo.equals(BillNo)) {
								adapter.currentPos = i;
								break;
							}
						}
						JSONObject obj = jsonResponse.optJSONObject("Bill");
						if (obj == null) {
							myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1002, "获取Bill异常"));
							return;
						}
						// Ids arrive as hex text: "1A" parses to 26.
						mQueryBillInfo.billId = Long.parseLong(obj.optString("HexId"), 16);
						mQueryBillInfo.BillNo = obj.optString("BillNo");
						mQueryBillInfo.SaleWay = PosEnumSellWay.getEnum(obj.optInt("SaleWay"));
						mQueryBillInfo.SaleMoney = obj.optDouble("SaleMoney");

						// obj.get throws JSONException when the key is missing, and the catch
						// below reports it as 1002. A JSON null gives MemberId 0.
						if (obj.get("HexMemberId") != JSONObject.NULL && !obj.isNull("HexMemberId")) {
							mQueryBillInfo.MemberInfo.MemberId = Long.parseLong(obj.optString("HexMemberId"), 16);
							Log.d("MemberId", mQueryBillInfo.MemberInfo.MemberId + "");
						} else {
							mQueryBillInfo.MemberInfo.MemberId = 0L;
						}

						mQueryBillInfo.MemberInfo.MemberCode = obj.optString("MemberCode");
						mQueryBillInfo.MemberInfo.MemberName = obj.optString("MemberName");

						if (obj.get("SourceHexId") != JSONObject.NULL && !obj.isNull("SourceHexId")) {
							mQueryBillInfo.SourceBillId = Long.parseLong(obj.optString("SourceHexId"), 16);

						} else {
							mQueryBillInfo.SourceBillId = 0L;
						}

						if (obj.get("SourceBillNo") != JSONObject.NULL && !obj.isNull("SourceBillNo")) {
							mQueryBillInfo.SourceBillNo = obj.optString("SourceBillNo");
						} else {
							mQueryBillInfo.SourceBillNo = "";
						}

						mQueryBillInfo.OperatorCode = obj.optString("OperatorCode");
						mQueryBillInfo.OperDate = obj.optString("OperDate");

						JSONObject obj2;
						Item sale;
						JSONArray array = obj.optJSONArray("SaleFlows");
						if (array == null) {
							myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1002, "获取SaleFlows异常"));
							return;
						}
						for (int i = 0; i < array.length(); i++) {
							obj2 = array.getJSONObject(i);
							sale = new Item();
							sale.HexId = Long.parseLong(obj2.optString("HexId"), 16);
							sale.ItemId = Long.parseLong(obj2.optString("HexItemId"), 16);
							sale.ItemCode = obj2.optString("ItemCode");
							sale.OriginalPrice = obj2.optDouble("OriginalPrice");
							sale.SalePrice = obj2.optDouble("Price");
							sale.SaleQty = obj2.optDouble("Qty");
							sale.saleMoney = obj2.optDouble("Amount");
							// DiscountType is an ordinal into PosEnumDiscountType; an out-of-range
							// value throws and aborts the load.
							sale.DiscountType = PosEnumDiscountType.values()[obj2.optInt("DiscountType")];

							if (obj2.get("SalesmanId") != JSONObject.NULL && !obj2.isNull("SalesmanId")) {
								sale.SalesmanId = obj2.optLong("SalesmanId");
							} else {
								sale.SalesmanId = 0;
							}

							if (obj2.get("SalesmanAmt") != JSONObject.NULL && !obj2.isNull("SalesmanAmt")) {
								sale.SalesmanAmt = obj2.optDouble("SalesmanAmt");
							} else {
								sale.SalesmanAmt = 0;
							}
							// ReturnQty defaults to 0, and getReturnAmount subtracts it from
							// SaleQty.
							sale.ReturnQty = obj2.isNull("ReturnQty") ? 0 : obj2.optDouble("ReturnQty");// 已经被退货的数量

							sale.ItemName = obj2.optString("ItemName");

							if (obj2.get("Specification") != JSONObject.NULL && !obj2.isNull("Specification")) {
								sale.Specification = obj2.optString("Specification");
							} else {
								sale.Specification = "";
							}
							sale.UnitName = obj2.optString("UnitName");
							sale.MinPrice = obj2.optDouble("MinPrice");
							// 是否允许打折

							if (Constant.isLsPro) {
								// With isLsPro the boolean AllowDiscount becomes "Y" or "N";
								// otherwise the text IsDiscount is used, defaulting to "Y".
								boolean allowDiscount = obj2.optBoolean("AllowDiscount");
								if (allowDiscount) {
									sale.IsDiscount = "Y";
								} else {
									sale.IsDiscount = "N";
								}
							} else {
								sale.IsDiscount = obj2.optString("IsDiscount", "Y");
							}

							// Salesman code and name are read from the bill object, not the line,
							// so every line gets the same text, e.g. "S01[Name]", or "" when the
							// name is null or empty.
							sale.SalesmanCode = obj.optString("SalemanCode");
							if (obj.get("SalemanName") != JSONObject.NULL && !obj.isNull("SalemanName") && !"".equals(obj.optString("SalemanName"))) {
								sale.SalesmanName = sale.SalesmanCode + "[" + obj.optString("SalemanName") + "]";
							} else {
								sale.SalesmanName = "";
							}
							listItem.add(sale);
						}

						// mArrayPayFlow is cleared and refilled. Gson maps each payment's JSON
						// fields onto PayFlow by name.
						mArrayPayFlow.clear();
						if (!obj.isNull("PayFlows")) {
							final JSONArray jsonArrayPayFlow = obj.optJSONArray("PayFlows");
							final int length = jsonArrayPayFlow.length();
							for (int i = 0; i < length; i++) {
								JSONObject obj3 = jsonArrayPayFlow.getJSONObject(i);
								Gson gson = new Gson();
								PayFlow payflow = gson.fromJson(obj3.toString(), PayFlow.class);
								if (obj3.get("PayCardNo") == JSONObject.NULL || obj3.isNull("PayCardNo")) {
									payflow.PayCardNo = "";
								} else {
									final String payCardNo = obj3.getString("PayCardNo");
									if (payCardNo.startsWith("微信")) {
										// SxPay card numbers uploaded by onCommit are turned back
										// here: "微信 : 123" splits into three parts, keeps "123",
										// and the flow is relabelled SxPay_WX. A value with fewer
										// than three space-separated parts throws and aborts the
										// load.
										payflow.PayCardNo = payCardNo.split(" ")[2];
										payflow.PaymentCode = PosEnumPayWay.SxPay_WX.getValue();
										payflow.PaymentName = "思迅Pay_微信";
									} else if (payCardNo.startsWith("支付宝")) {
										payflow.PayCardNo = payCardNo.split(" ")[2];
										payflow.PaymentCode = PosEnumPayWay.SxPay_ALI.getValue();
										payflow.PaymentName = "思迅Pay_支付宝";
									} else {
										payflow.PayCardNo = obj3.optString("PayCardNo");
									}

								}
								mArrayPayFlow.add(payflow);
							}
						}
						// msg.obj carries BillNo, though the 1000 case does not read it.
						myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000, BillNo));
					}
				} catch (Exception e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1002, e.toString()));
				}
			}
		};
		thread.start();
	}

	private void laterPrint() {

		// Reprints the loaded bill; nothing is printed until onQuery has filled listItem.
		if (listItem.size() == 0) {
			MessageDialog dialog = new MessageDialog(mContext, "请先查询销售单");
			dialog.show();
		} else {
			// Before printing, the header is stamped with the current operator, currentQueryBillNo
			// and SALE. These values stay in mQueryBillInfo afterwards.
			mQueryBillInfo.OperatorCode = Constant.OperatorCode;
			mQueryBillInfo.BillNo = currentQueryBillNo;
			mQueryBillInfo.SaleWay = PosEnumSellWay.SALE;
			String posType = SysParm.getSystem("posType", "0");
			// posType picks the device printer: "900", "500", "80", "300", "8610", "02", WISENET5
			// and R330 have their own helpers, and the rest go through mPrinter. Every call passes
			// true for printAgain and the bill's SaleMoney.
			if (posType.equals("900")) {
				// nl900打印
				N900Print(true, mQueryBillInfo, listItem, mArrayPayFlow, mQueryBillInfo.SaleMoney);
			} else if (posType.equals("500")) {
				JLPrint(true, mQueryBillInfo, listItem, mArrayPayFlow, mQueryBillInfo.SaleMoney);
			} else if (posType.equals("80")) {
				LKLPrint(true, mQueryBillInfo, listItem, mArrayPayFlow, mQueryBillInfo.SaleMoney);
			} else if (posType.equals("300")) {
				BoxPrint(true, mQueryBillInfo, listItem, mArrayPayFlow, mQueryBillInfo.SaleMoney);
			} else if (posType.equals("8610")) {
				ObamaPrint(true, mQueryBillInfo, listItem, mArrayPayFlow, mQueryBillInfo.SaleMoney);
			} else if (posType.equals("02")) {
				iMachinePrint(true, mQueryBillInfo, listItem, mArrayPayFlow, mQueryBillInfo.SaleMoney);
			} else if (posType.equals(ApplicationExt.WISENET5)) {
				WANPosPrint(true, mQueryBillInfo, listItem, mArrayPayFlow, mQueryBillInfo.SaleMoney);
			}else if (posType.equals(ApplicationExt.R330)) {
				// On R330 the AIDL printer is used unless the shared setting is turned off
				// (default "on"); when off, it falls back to the mPrinter path below.
				String isAidlPrintOpenedStr = pref.getShare().getString(SharedPreUtil.isAidlPrintOpened, "on");
				if ("on".equals(isAidlPrintOpenedStr)) {// 如果为true 表示 使用Aidl打印
					R330Print(true, mQueryBillInfo, listItem, mArrayPayFlow, mQueryBillInfo.SaleMoney);
				}else {
					int printer = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0"));// 不使用直接退
					if (printer == 0) {
						MessageDialog dialog = new MessageDialog(mContext, "当前未设置打印机");
						dialog.show();
					} else {
						String temp = mContext.getString(R.string.pospay_Message10191);
						ProgressBarUtil.setMessage(temp);
						checkPrinterAndPrint(true, mQueryBillInfo, listItem, mArrayPayFlow, mQueryBillInfo.SaleMoney);
					}
				}
			}  else {
				// UsePrinter 0 means no printer is set, and a dialog says so. Otherwise the
				// progress bar text changes and mPrinter prints in the background.
				int printer = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0"));// 不使用直接退
				if (printer == 0) {
					MessageDialog dialog = new MessageDialog(mContext, "当前未设置打印机");
					dialog.show();
				} else {
					String temp = mContext.getString(R.string.pospay_Message10191);
					ProgressBarUtil.setMessage(temp);
					checkPrinterAndPrint(true, mQueryBillInfo, listItem, mArrayPayFlow, mQueryBillInfo.SaleMoney);
				}
			}
		}
	}

	/**
	 * 退货时打印
	 */
	private void preparePrint() {
		// Prints the committed return with the bill number from "currentNum", the current
		// operator, the return lines and payments, and mTotalNeedPay as the amount.
		String no = SysParm.getSystem("currentNum", "");
		currentQPrintBillNo = no;
		mReturnBillInfo.OperatorCode = Constant.OperatorCode;
		mReturnBillInfo.BillNo = currentQPrintBillNo;

		DataObservable.getInstance().setData("str");
		String posType = SysParm.getSystem("posType", "0");
		// Same posType dispatch as laterPrint, but with printAgain false.
		if (posType.equals("900")) {
			// nl900打印
			N900Print(false, mReturnBillInfo, mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
		} else if (posType.equals("500")) {
			JLPrint(false, mReturnBillInfo, mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
		} else if (posType.equals("80")) {
			LKLPrint(false, mReturnBillInfo, mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
		} else if (posType.equals("300")) {
			BoxPrint(false, mReturnBillInfo, mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
		} else if (posType.equals("8610")) {
			ObamaPrint(false, mReturnBillInfo, mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
		} else if (posType.equals("02")) {
			iMachinePrint(false, mReturnBillInfo, mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
		} else if (posType.equals(ApplicationExt.WISENET5)) {
			WANPosPrint(false, mReturnBillInfo, mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
		} else if (posType.equals(ApplicationExt.R330)) {
			String isAidlPrintOpenedStr = pref.getShare().getString(SharedPreUtil.isAidlPrintOpened, "on");
			if ("on".equals(isAidlPrintOpenedStr)) {// 如果为true 表示 使用Aidl打印
				R330Print(false, mReturnBillInfo, mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
			}else {
				int printer = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0"));// 不使用直接退
				if (printer == 0) {
					MessageDialog dialog = new MessageDialog(mContext, "当前未设置打印机");
					dialog.show();
				} else {
					String temp = mContext.getString(R.string.pospay_Message1019);
					ProgressBarUtil.setMessage(temp);
					checkPrinterAndPrint(false, mReturnBillInfo, mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
				}
			}
		}  else {
			int printer = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0"));// 不使用直接退
			if (printer == 0) {
				MessageDialog dialog = new MessageDialog(mContext, "当前未设置打印机");
				dialog.show();
			} else {
				String temp = mContext.getString(R.string.pospay_Message1019);
				ProgressBarUtil.setMessage(temp);
				checkPrinterAndPrint(false, mReturnBillInfo, mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
			}
		}
	}

	private synchronized void checkPrinterAndPrint(final Boolean printAgain, final BillInfo info, final ArrayList<Item> listSale, final ArrayList<PayFlow> listPay, final double money) {
		Thread thread = new Thread() {
			public void run() {
				final StringBuilder errMessage = new StringBuilder();
				// Prints through mPrinter on a worker thread. true posts MESSAGE_PRINTER_SUCCESS
				// and false posts MESSAGE_PRINTER_FAILED, with errMessage as obj, which the
				// handler does not display.
				int i = mPrinter.PrintBill(mContext, blueComm, money, Constant.FlagSavePayChange, printAgain, info, listSale, listPay, errMessage) ? MESSAGE_PRINTER_SUCCESS : MESSAGE_PRINTER_FAILED;
				myMessageHandler.sendMessage(myMessageHandler.obtainMessage(i, errMessage.toString()));
			}

		};
		thread.start();
	}

	/**
	 * newland900 打印
	 */
	private void N900Print(final Boolean printAgain, final BillInfo info, final ArrayList<Item> listSale, final ArrayList<PayFlow> listPay, final double money) {
		// 判断缺纸

		NewLandPrinter print = new NewLandPrinter(mContext);
		// Checks paper first: a status containing "缺纸" opens a dialog whose retry calls N900Print
		// again and whose cancel posts the success code anyway. Otherwise it prints on the calling
		// thread.
		print.myInitPrint();
		if (print.getStatus().contains("缺纸")) {
			MessageDialog msg = new MessageDialog(mContext, "打印机缺纸", "重试打印", "取消打印", 0);
			msg.listenner = new MessageDialog.DialogLiatenner() {

				@Override
				public void sure() {

					N900Print(printAgain, info, listSale, listPay, money);
				}

				@Override
				public void cancel() {
					Message msg = myMessageHandler.obtainMessage();
					msg.what = MESSAGE_PRINTER_SUCCESS;
					myMessageHandler.sendMessage(msg);// 直接提示退货成功

				}
			};
			msg.show();
		} else {
			// The printed amount is unsigned, so return totals and reprint totals both print
			// positive.
			print.needAmount = Math.abs(money);
			print.flagSaveChangeAmtData = Constant.FlagSavePayChange;
			print.showPrintAgainText = printAgain;
			try {
				print.PrintBill(info, listSale, listPay);
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				myMessageHandler.sendMessage(msg);// 直接提示退货成功
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * LKL 打印
	 */
	private void LKLPrint(final Boolean printAgain, final BillInfo info, final ArrayList<Item> listSale, final ArrayList<PayFlow> listPay, final double money) {
		// Unlike the other helpers, this printer runs on a new thread and posts its success
		// message from there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				LklPrinter print = LklPrinter.getInstance(mContext);
				print.needAmount = Math.abs(money);
				print.flagSaveChangeAmtData = Constant.FlagSavePayChange;
				print.showPrintAgainText = printAgain;
				try {
					print.PrintBill(info, listSale, listPay);
					Message msg = myMessageHandler.obtainMessage();
					msg.what = MESSAGE_PRINTER_SUCCESS;
					myMessageHandler.sendMessage(msg);// 直接提示退货成功
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void NewLandReturnAlipay(String payCardNo, String payAmt) {
		// Builds the void URI with the order number, the current time from getTime and the amount
		// in cents, and opens it with request code 8593. tradType 2 makes onActivityResult record
		// an AliPay refund.
		tradType = 2;
		String str = "payment://com.newland.pospp/paymentVoid?channelId=" + "alipay&operatorNo=01&oriOrderNo=%s&outOrderTime=%s&amount=%s";
		String url = String.format(str, payCardNo, getTime(), payAmt);
		mStartActivity(url, 8593);

	}

	private void NewLandReturnWxpay(String payCardNo, String payAmt) {
		// Same URI with the wxpay channel; tradType 1 makes onActivityResult record a WxPay
		// refund.
		tradType = 1;
		String str = "payment://com.newland.pospp/paymentVoid?channelId=" + "wxpay&operatorNo=01&oriOrderNo=%s&outOrderTime=%s&amount=%s";
		String url = String.format(str, payCardNo, getTime(), payAmt);
		mStartActivity(url, 8593);

	}

	private void NewLandReturnBankpay(String payCardNo, String payAmt) {
		// Same URI with the acquire channel, for card voids.
		tradType = 1;
		String str = "payment://com.newland.pospp/paymentVoid?channelId=" + "acquire&operatorNo=01&oriOrderNo=%s&outOrderTime=%s&amount=%s";
		String url = String.format(str, payCardNo, getTime(), payAmt);
		mStartActivity(url, 8593);

	}

	/**
	 * Local time as 14 digits, year through seconds, with no separators.
	 */
	private String getTime() {
		// 格式: yyyyMMddHHmmss
		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(date);
	}

	private void mStartActivity(String uristr, int requestCode) {
		// Restricts the intent to the package named by the URI's host, so only that app can take
		// the request.
		Uri uri = Uri.parse(uristr);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(uri.getHost());
		startActivityForResult(intent, requestCode);
	}

	/**
	 * BoxPos 打印
	 */
	private void BoxPrint(final Boolean printAgain, final BillInfo info, final ArrayList<Item> listSale, final ArrayList<PayFlow> listPay, final double money) {

		// Prints on the calling thread. The success message is posted only when PrintBill throws
		// nothing; a failure is only logged.
		BoxPrinter print = BoxPrinter.getInstance(mContext);
		print.needAmount = Math.abs(money);
		print.flagSaveChangeAmtData = Constant.FlagSavePayChange;
		print.showPrintAgainText = printAgain;
		try {
			print.PrintBill(info, listSale, listPay);
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			myMessageHandler.sendMessage(msg);// 直接提示退货成功
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Obama 打印 */
	private void ObamaPrint(final Boolean printAgain, final BillInfo info, final ArrayList<Item> listSale, final ArrayList<PayFlow> listPay, final double money) {

		// Same steps as BoxPrint with a new ObamaPrinter each call.
		ObamaPrinter print = new ObamaPrinter(mContext);
		print.needAmount = Math.abs(money);
		print.flagSaveChangeAmtData = Constant.FlagSavePayChange;
		print.showPrintAgainText = printAgain;
		try {
			print.PrintBill(info, listSale, listPay);
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			myMessageHandler.sendMessage(msg);// 直接提示退货成功
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 自助pos imachine */
	private void iMachinePrint(final Boolean printAgain, final BillInfo info, final ArrayList<Item> listSale, final ArrayList<PayFlow> listPay, final double money) {
		// iMachinePrinter is set up by initIMachinePrinter when posType is "02". When it is null,
		// nothing is printed or posted.
		if (iMachinePrinter != null) {
			iMachinePrinter.needAmount = Math.abs(money);
			iMachinePrinter.flagSaveChangeAmtData = Constant.FlagSavePayChange;
			iMachinePrinter.showPrintAgainText = printAgain;
			try {
				iMachinePrinter.PrintBill(info, listSale, listPay);
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				myMessageHandler.sendMessage(msg);// 直接提示退货成功
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * JL 打印
	 */
	private void JLPrint(final Boolean printAgain, final BillInfo info, final ArrayList<Item> listSale, final ArrayList<PayFlow> listPay, final double money) {

		// Same steps as BoxPrint with a new JLPrinter each call.
		JLPrinter print = new JLPrinter(mContext);
		print.needAmount = Math.abs(money);
		print.flagSaveChangeAmtData = Constant.FlagSavePayChange;
		print.showPrintAgainText = printAgain;
		try {
			print.PrintBill(info, listSale, listPay);
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			myMessageHandler.sendMessage(msg);// 直接提示退货成功
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * R330 打印
	 */
	private void R330Print(final Boolean printAgain, final BillInfo info, final ArrayList<Item> listSale, final ArrayList<PayFlow> listPay, final double money) {
		// Prints through aidlprinterRzClas; it shows a toast and stops when no printer handle
		// could be obtained.
		if (aidlprinterRzClas.isConnected()) {
			RzAidlprinter= aidlprinterRzClas.getRzAidlprinter();
		}
		if (RzAidlprinter == null) {
			Toast.makeText(mContext, "aidl连接失败，未能打印", Toast.LENGTH_SHORT).show();
			return;
		}
		aidlprinterRzClas.needAmount = Math.abs(money);
		aidlprinterRzClas.flagSaveChangeAmtData = Constant.FlagSavePayChange;
		aidlprinterRzClas.showPrintAgainText = printAgain;
		try {
			aidlprinterRzClas.PrintBill(info, listSale, listPay);
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			myMessageHandler.sendMessage(msg);// 直接提示退货成功
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * WANPos 打印
	 * @param printAgain
	 * @param info
	 * @param listSale
	 * @param listPay
	 * @param money
	 */
	private void WANPosPrint(final Boolean printAgain, final BillInfo info, final ArrayList<Item> listSale, final ArrayList<PayFlow> listPay, final double money) {
		// Hands the base class's latticePrinter to a new WANPosPrinter, then prints like the other
		// helpers.
		WANPosPrinter print = new WANPosPrinter(mContext);
		print.setLatticePrinter(latticePrinter);
		print.needAmount = Math.abs(money);
		print.flagSaveChangeAmtData = Constant.FlagSavePayChange;
		print.showPrintAgainText = printAgain;
		try {
			print.PrintBill(info, listSale, listPay);
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			myMessageHandler.sendMessage(msg);// 直接提示退货成功
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three request codes arrive here: 59161 from JiuleiRefund, 1790 from lklReturn and 8593
		// from the NewLandReturn methods. Each successful result becomes one onCommit call.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 59161) {

			try {
				System.out.println("支付九磊返回");
				Bundle outmBundle = data.getExtras();
				if (outmBundle != null) {
					// payway 1 is BankCard, 2 WxPay and 3 AliPay. The amount text is parsed as a
					// number, and voucher_no becomes the card number. A null data or amount throws
					// and is only printed.
					int payWay = outmBundle.getInt("payway");
					String amount = outmBundle.getString("amount");
					double s = Double.parseDouble(amount);
					String y = outmBundle.getString("voucher_no");
					outmBundle.getString("pan");
					Payment payment = null;
					if (payWay == 1) {
						payment = SysParm.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
					} else if (payWay == 2) {
						payment = SysParm.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
					} else if (payWay == 3) {
						payment = SysParm.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
					}
					onCommit(payment, -1d * s, y);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 1790) {
			// 交易结果返回
			if (resultCode == Activity.RESULT_OK) {
				// RESULT_OK commits from the stored lklPayment and lklPayamt with an empty card
				// number; result code -2 shows the returned reason.
				onCommit(lklPayment, -1d * lklPayamt, "");
			}
			if (resultCode == -2) {
				ShowAlertMessage.ShowAlertDialog(mContext, data.getExtras().getString("reason"));
			}
		} else if (requestCode == 8593) {

			// No data means nothing happens. An empty responseCode shows the message, if any, and
			// only "00" records a refund.
			if (data != null) {
				String code = data.getStringExtra("responseCode");
				if (TextUtils.isEmpty(code)) {
					String message = data.getStringExtra("message");
					if (!TextUtils.isEmpty(message)) {
						ShowAlertMessage.ShowAlertDialog(mContext, message);
					}
				} else {
					if (code.equals("00")) {
						// 支付渠道
						long amountL = data.getLongExtra("amount", 0);
						// The amount comes back in cents: 1234 becomes 12.34.
						double amount = amountL / 100d;
						// 商户订单号
						String orderNo = "NL" + data.getStringExtra("outOrderNo");
						// The order number is stored with an "NL" prefix, the marker
						// choiseReturnWays looks for in card numbers. tradType picks the payment:
						// 0 BankCard, 1 WxPay, 2 AliPay; any other value records nothing.
						if (tradType == 0) {
							// NL 银行卡
							data.getStringExtra("cardNo");
							Payment payment = SysParm.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
							onCommit(payment, -1d * amount, orderNo);
						} else if (tradType == 1) {
							Payment payment = SysParm.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
							onCommit(payment, -1d * amount, orderNo);
						} else if (tradType == 2) {
							Payment payment = SysParm.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
							onCommit(payment, -1d * amount, orderNo);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		// Forces portrait on every resume, not just at creation.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
