/*
 * Formats and prints receipts on a Newland terminal's built-in printer: sales bills, count-card
 * purchase or refund slips, recharge and points top-up slips, free-form reports and wholesale
 * settlement slips. The constructor connects the shared static DeviceManager and then reads layout
 * and option settings from SysParm. Each print method builds its lines as strings padded by GB2312
 * byte counts against a 32-byte paper width and sends them one by one through SendLineText. The
 * printer field is set only by myInitPrint, PrintReport and PrintRechargeBill, so PrintBill,
 * printCardBuy, printLine, getStatus and PrintFastPayContent rely on one of those having run
 * first. Public fields such as needAmount and showPrintAgainText are set by callers beforehand and
 * change what later bills show.
 */
package com.taltetro.tdhelper.print;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.enm.PosEnumPayFlag;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.enm.PosEnumSellWay;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NewLandPrinter {

	/**
	 * Driver class name handed to deviceManager.init in connectDevice.
	 */
	private static final String K21_DRIVER_NAME = "com.newland.me.K21Driver";

	private Context mContext;
	private ApplicationExt mAppcts;
	/**
	 * Static, so every instance shares one manager; connectDevice fetches it again before
	 * initialising it.
	 */
	private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
	/**
	 * Stays null until myInitPrint, PrintReport or PrintRechargeBill fetches the printer module
	 * from the connected device.
	 */
	private com.newland.mtype.module.common.printer.Printer printer;
	// 是否预览
	public boolean isPreview = false;
	public StringBuilder printPreview;
	// 应收金额
	public double needAmount = 0.00;
	// 找零数据保存标志
	public boolean flagSaveChangeAmtData = false;
	// 补打标志
	public boolean showPrintAgainText = false;
	/**
	 * Set to the PrintFootLine setting plus 2 (5 with the default "3"); that many blank lines end
	 * each slip.
	 */
	private int footLine = 0; // 尾部空行数
	private int printCount = 1; // 打印联数

	protected int PrintDelay = 0; // 打印延迟

	/**
	 * Widths are GB2312 byte counts, where a Chinese character takes 2 bytes and ASCII 1, so 32
	 * bytes hold 16 Chinese characters.
	 */
	private int bytesOfLine = 0;
	/**
	 * Item columns add up to the line: name 18 + price 0 + quantity 6 + subtotal 8 = 32. With a
	 * price width of 0 the price column is never printed.
	 */
	private int bytesOfName = 0; // 显示名称字节数
	private int bytesOfPrice = 0; // 显示单价字节数
	private int bytesOfNum = 0; // 显示数量字节数
	private int bytesOfSubtotal = 0; // 显示小计字节数
	/**
	 * Payment footer columns also add up to the line: info 8 + payment name 12 + amount 12 = 32.
	 */
	private int bytesOfInfo = 0; // 显示会员、操作员、时间等字节数
	private int bytesOfPayway = 0; // 显示付款名称字节数
	private int bytesOfPay = 0; // 显示付款金额字节数
	// 是否打印商品编号...
	private boolean bPrintItemCode = false;
	private boolean bPrintOriginalPrice = false;
	private boolean bPrintVipName = false;
	private boolean bPrintAssistant = false;

	/**
	 * No code in this class changes this flag, so PrintBillContent always takes the small-change
	 * branch when small change exists.
	 */
	private boolean bIsPrintSmallChange = true; // 打印零钱
	private boolean bIsPrintSumDiscount = false; // 打印折让

	/**
	 * mContext is assigned before connectDevice because the connection listener and the error
	 * toast both use it.
	 */
	public NewLandPrinter(Context context) {
		mContext = context;
		connectDevice();
		initParam();
	}

	// 获取打印机状态
	public String getStatus() {
		// Needs printer to have been fetched already; otherwise the null field throws here.
		return "" + printer.getStatus();
	}

	// 打印前初始化
	public void myInitPrint() {
		// Looks up the common printer module on the device connected in the constructor and resets
		// it; call this before PrintBill or printCardBuy.
		printer = (com.newland.mtype.module.common.printer.Printer) deviceManager
				.getDevice().getStandardModule(ModuleType.COMMON_PRINTER);
		// 初始化
		printer.init();
	}

	// 初始化一些特殊参数,从SysParam获取
	private void initParam() {
		// Widths are fixed here; only the foot lines, copy count and option flags come from
		// SysParm.
		bytesOfLine = 32;
		bytesOfNum = 6;
		bytesOfPrice = 0;
		bytesOfSubtotal = 8;
		bytesOfName = 18;
		bytesOfInfo = 8;
		bytesOfPayway = 12;
		bytesOfPay = 12;
		footLine = ExtFunc.ParseInt(SysParm.getSystem("PrintFootLine", "3")) + 2;
		printCount = ExtFunc.ParseInt(SysParm.getSystem("PrintNoteCount", "1"));
		bIsPrintSumDiscount = SysParm.getSystem("IsPrintSumDiscount", "N")
				.equalsIgnoreCase("Y");
		// 商品&&原价
		String strTmp = SysParm.getSystem("xp_param", "00");
		// xp_param is read as two flag characters: the first turns on item codes, and everything
		// after it must be exactly "1" to turn on original prices, so "01" enables only prices. An
		// empty value makes substring(0, 1) throw out of the constructor.
		if (strTmp.substring(0, 1).equalsIgnoreCase("1"))
			bPrintItemCode = true;
		if (strTmp.substring(1).equalsIgnoreCase("1"))
			bPrintOriginalPrice = true;
		// 会员名称&&促销人员
		strTmp = SysParm.getSystem("va_param", "00");
		if (strTmp.substring(0, 1).equalsIgnoreCase("1"))
			bPrintVipName = true;
		if (strTmp.substring(1).equalsIgnoreCase("1"))
			bPrintAssistant = true;
	}

	// 链接设备
	public void connectDevice() {
		try {

			deviceManager = ConnUtils.getDeviceManager();
			// Initialises the K21 driver with V100 connection parameters and a listener that shows
			// a toast when the connection closes, with one message for a normal close and another
			// for a failed one.
			deviceManager.init(mContext, K21_DRIVER_NAME,
					new NSConnV100ConnParams(),
					new DeviceEventListener<ConnectionCloseEvent>() {

						@Override
						public void onEvent(ConnectionCloseEvent event,
								Handler handle) {
							if (event.isSuccess()) {
								Toast.makeText(mContext, "备被客户主动断开",
										Toast.LENGTH_SHORT).show();
							}
							if (event.isFailed()) {
								Toast.makeText(mContext, "设备链接异常断开！",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public Handler getUIHandler() {
							return null;
						}
					});
			// connect must succeed before getDevice can be used to attach the connection
			// parameters.
			deviceManager.connect();
			deviceManager.getDevice().setBundle(new NSConnV100ConnParams());
		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(mContext, "设备链接异常断开！", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 打印销售小票
	 */
	public void PrintBill(BillInfo bill, ArrayList<Item> listSaleFlow,
			ArrayList<PayFlow> listPayFlow) throws Exception {
		if (listSaleFlow.size() != 0 && listPayFlow.size() == 0) {
		}
		// Copies are counted down on a local copy, so every call prints printCount copies.
		int copies = printCount;
		while (copies-- > 0) {
			// Each copy runs head, content and end in that order; the first stage that returns
			// false throws with that stage's message, and copies already printed are not undone.
			if (!PrintBillHead()) {
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed2));
			}
			if (!PrintBillContent(bill, listSaleFlow, listPayFlow)) {
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed3));
			}
			if (!PrintBillEnd(bill, listSaleFlow, listPayFlow)) {
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed4));
			}

		}
	}

	// 打印抬头
	protected boolean PrintBillHead() {
		// Prints the configured title and branch lines centred, skipping either when its setting
		// is empty.
		try {

			String BillTitle = SysParm.getSystem("BillPrintTitle", "");
			String BranchName = SysParm.getSystem("BillPrintBranch", "");
			if (BillTitle.length() > 0) {

				PrintCenterString(BillTitle);
			}

			if (BranchName.length() > 0) {

				PrintCenterString(BranchName);
			}
		} catch (Exception e) {
			Log.v("PrintHead失败！原因：", e.getMessage());
			return false;
		}
		return true;
	}

	// 内容
	protected boolean PrintBillContent(BillInfo bill,
			ArrayList<Item> listSaleFlow, ArrayList<PayFlow> listPayFlow) {
		try {
			// 补打标记
			String strText;
			if (showPrintAgainText) {
				String againFlag = mContext
						.getString(R.string.PrinterBaseBillAgainFlag);

				SendLineText(makeAlignCenter(againFlag));

			}

			String strDate; // 时间最多取16个字符
			// Keeps at most 16 characters, so a 19-character "yyyy-MM-dd HH:mm:ss" timestamp loses
			// its seconds.
			if (bill.OperDate.length() > 16) {
				strDate = (bill.OperDate.substring(0, 16));
			} else {
				strDate = bill.OperDate;
			}
			SendLineText(String.format("%s %s%s", bill.OperatorCode, "NO:",
					bill.BillNo));
			SendLineText(strDate);

			SendLineText(makeListLine());
			// 打印列表头
			SendLineText(makeListHead(
					mContext.getString(R.string.PrinterBaseBillColumnItem),
					mContext.getString(R.string.PrinterBaseBillColumnPrice),
					mContext.getString(R.string.PrinterBaseBillColumnQnty),
					mContext.getString(R.string.PrinterBaseBillColumnSub)));
			// 分隔线
			SendLineText(makeListLine());
			// 打印列表商品
			double sumQty = 0.0; // 销售数量
			// Discount totals only items that have an original price, as qty × original − sale
			// money: 3 × 10.00 − 27.00 = 3.00.
			double sumDiscount = 0; // 商品折让（销售数量*（原价-售价））
			String itemName;
			boolean isPrintShortName = SysParm.getSystem(
					"IsPrintItemShortName", "N").equalsIgnoreCase("Y");
			for (Item item : listSaleFlow) {
				sumQty += item.SaleQty;
				if (item.OriginalPrice > 0)
					sumDiscount += item.OriginalPrice * item.SaleQty
							- item.saleMoney;
				// Quantities drop trailing zeros (2.00 → "2"), while prices and amounts always
				// keep two decimals.
				String saleQnty = GetNumberString(item.SaleQty, true);
				String salePrice = GetNumberString(item.SalePrice, false);
				String saleMoney = GetNumberString(item.saleMoney, false);

				if (isPrintShortName)
					itemName = item.ShortName;
				else
					itemName = item.ItemName;
				// A missing short name falls back to the full item name.
				if (itemName == null || itemName.isEmpty()) {
					itemName = item.ItemName;
				}
				// With item codes on, code and name share one row only if they fit the 18-byte
				// name column. Otherwise the combined text goes on its own row, cut to 32 bytes,
				// and the figures follow on a second row with a blank name column.
				if (bPrintItemCode) {
					strText = item.ItemCode + " " + itemName;
					if (bytesOfName >= strText.getBytes(encodingType).length) {
						strText = makeListItem(strText, salePrice, saleQnty,
								saleMoney);
						SendLineText(strText);
					} else {
						strText = subMaxLenghtString(strText, bytesOfLine);
						SendLineText(strText);
						strText = makeListItem("", salePrice, saleQnty,
								saleMoney);
						SendLineText(strText);
					}
				} else {
					// makeListItem cuts names longer than 18 bytes.
					strText = makeListItem(itemName, salePrice, saleQnty,
							saleMoney);
					SendLineText(strText);
				}
				// 原价
				if (bPrintOriginalPrice && item.SalePrice != item.OriginalPrice
						&& item.OriginalPrice > 0.0) {
					String orgprice = mContext
							.getString(R.string.PrinterBaseBillOrgPrice);
					SendLineText(makeAlignRight(String.format("%s%.2f",
							orgprice, item.OriginalPrice)));
				}
			}
			SendLineText(makeListLine());

			// 打印零钱
			double oddamount = 0.0; // 零钱
			// Only the first small-change payment is taken; its amount decides which totals layout
			// follows.
			for (PayFlow pay : listPayFlow) {
				// 取第一笔零钱
				if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange
						.getValue())) {
					oddamount = pay.PayAmt;
					break;
				}
			}

			String needPayName = mContext
					.getString(R.string.PrinterBaseBillAmount); // 应收
			// Without small change, a single line pairs the total quantity with the amount due,
			// optionally preceded by a discount line.
			if (oddamount == 0) {
				// 打印付款信息
				if (bIsPrintSumDiscount && sumDiscount > 0) {
					String DiscountName = mContext
							.getString(R.string.PrinterBaseBillDiscount);
					SendLineText(makeAlignSideLeft(DiscountName,
							GetNumberString(sumDiscount, false)));
				}

				String strSumQty = GetNumberString(sumQty, true);
				String strNeedAmount = GetNumberString(needAmount, false);
				if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN
						.getValue()) {
					strNeedAmount = "-" + strNeedAmount;
				}
				String totalQtyName = mContext
						.getString(R.string.PrinterBaseBillTotalQty); // 合计数量

				String strAlignLeft = makeAlignSideLeft(
						String.format("%s%s", totalQtyName, strSumQty),
						String.format("%s%s", needPayName, strNeedAmount));
				SendLineText(strAlignLeft);
			} else {
				String billSumQty = GetNumberString(sumQty, true);
				// 销售金额
				String billSaleAmount = GetNumberString(Math.abs(bill.SaleMoney),
						false);
				// 退货时，销售金额打印加上负号
				if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
					billSaleAmount = "-" + billSaleAmount;
				}
				String totalQtyName = mContext
						.getString(R.string.PrinterBaseBillTotalQty); // 合计数量
				String totalAmtName = mContext
						.getString(R.string.PrinterBaseBillTotalAmt); // 销售金额

				SendLineText(makeAlignSideLeft(totalQtyName + billSumQty,
						totalAmtName + billSaleAmount));

				String billNeedAmount = GetNumberString(needAmount, false);
				// 退货时，应收加上负号
				if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
					billNeedAmount = "-" + billNeedAmount;
				}
				if (bIsPrintSmallChange) {
					String oddName = mContext
							.getString(R.string.PrinterBaseBillOddment); // 零钱
					// The sign is inverted for display: small change of 0.30 prints as "-0.30",
					// and −0.30 prints as "+0.30".
					String oddment = (oddamount < 0 ? "+" : "-")
							+ GetNumberString(Math.abs(oddamount), false); // 负数则为"+"

					// 打印付款信息
					if (bIsPrintSumDiscount && sumDiscount > 0) {
						String DiscountName = mContext
								.getString(R.string.PrinterBaseBillDiscount);
						String DiscountAmount = GetNumberString(sumDiscount,
								false);
						SendLineText(makeAlignSideLeft(DiscountName
								+ DiscountAmount, oddName + oddment));
						SendLineText(makeAlignSideLeft(needPayName,
								billNeedAmount));
					} else {
						SendLineText(makeAlignSideLeft(oddName + oddment,
								needPayName + billNeedAmount));
					}
				} else if (bIsPrintSumDiscount && sumDiscount > 0) {
					String DiscountName = mContext
							.getString(R.string.PrinterBaseBillDiscount);
					String DiscountAmount = GetNumberString(sumDiscount, false);
					SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, needPayName + billNeedAmount));
				} else {
					SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
				}
			}

		} catch (Exception e) {
			Log.v("PrintConten失败！", e.getMessage());
			return false;
		}
		return true;
	}

	// 尾部
	protected boolean PrintBillEnd(BillInfo bill,
			ArrayList<Item> saleFlow, ArrayList<PayFlow> listPayFlow) {
		try {
			PayFlow chg = null;
			// Counts payment lines printed so far, so that only the first one carries the payment
			// label.
			int j = 0; // 已打印的付款行数
			for (int i = 0; i < listPayFlow.size(); i++) {
				// 打印付款信息（区别实际找零）
				PayFlow pay = listPayFlow.get(i);
				// Small-change payments were already shown in the totals, so they are skipped
				// here.
				if (pay.PaymentCode
						.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue()))
					continue;
				// 是不是零钱
				Boolean isOddCash = pay.PayFlag == PosEnumPayFlag.Odd.getValue()
						&& pay.PaymentCode.equalsIgnoreCase("CAS");
				// 负现金
				Boolean isNegativeCash = pay.PaymentCode.equals(PosEnumPayWay.Cash
						.getValue()) && (pay.PayAmt < 0);
				Boolean isChange = (isOddCash || isNegativeCash);
				// On non-return bills a change payment prints as a change line with its absolute
				// amount instead of a payment line, and sets the flag that suppresses the closing
				// change line.
				if (bill.SaleWay != PosEnumSellWay.RETURN && isChange) {
					String change = mContext
							.getString(R.string.PrinterBaseBillChangeReturn);
					SendLineText(makeFooter(change, pay.PaymentName,
							GetNumberString(Math.abs(pay.PayAmt), false)));
					flagSaveChangeAmtData = true;
					continue;
				}
				// Adds the change back to show the amount tendered: PayAmt 95.00 with ChgAmount
				// 5.00 prints 100.00.
				double payamt = pay.PayAmt + pay.ChgAmount;
				String strPay = GetNumberString(payamt, false);
				if (j == 0) {
					String paytext = mContext
							.getString(R.string.PrinterBaseBillPaymentName);
					SendLineText(makeFooter(paytext, pay.PaymentName, strPay));
					j++;
				} else {
					SendLineText(makeFooter("", pay.PaymentName, strPay));
				}
				// 存在实际找零时记录，用于打印找零信息
				if (flagSaveChangeAmtData == false) {
					if (pay.ChgAmount > 0)
						chg = pay;
				}
			}
			if (flagSaveChangeAmtData == false && chg != null) {
				if (chg.ChgAmount > 0) {
					String change = mContext
							.getString(R.string.PrinterBaseBillChangeReturn);
					// 找零打印现金付款方式
					Payment pm = SysParm.queryPaymentByCode(PosEnumPayWay.Cash
							.getValue());
					// The change line uses the configured cash payment's name, or an empty name
					// when no cash payment is configured.
					SendLineText(makeFooter(change, pm == null ? "" : pm.Name,
							GetNumberString(chg.ChgAmount, false)));
				}
			}

			// 打印营业员
			if (!TextUtils.isEmpty(saleFlow.get(0).SalesmanName)
					&& bPrintAssistant) {
				String operator = mContext
						.getString(R.string.SaleManDialogEdinputViewLabel)
						+ saleFlow.get(0).SalesmanName;
				SendLineText(operator);
			}

			// 次卡，要先判断是否有MemberCode，再判断次卡，显示规则
			if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {

				for (Item item : saleFlow) {
					if (item.isCard) {
						SendLineText("本次:" + item.ItemName + "消费次卡次数:"
								+ item.SaleQty);
						// Looks up the member's rows for this item and card that still have uses
						// left, and reads the count from the first row.
						List<CardItem> listI = CardItem
								.find(CardItem.class,
										"Item_code = ? and Card_id = ? and usable_num != '0'",
										item.ItemCode, item.cardID);
						if (null != listI && listI.size() > 0) {
							int usableNum = 0;
							try {
								// A count that cannot be parsed is treated as 0.
								usableNum = Integer
										.parseInt(listI.get(0).usableNum);
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
							// Remaining uses = stored count − quantity used now, floored at 0 and
							// printed as a double: 5 − 2 prints "3.0".
							double remainNum = usableNum - item.SaleQty;
							if (remainNum < 0.0) {
								remainNum = 0.0;
							}

							SendLineText(item.ItemName + "(剩余次数):"
									+ remainNum);
						}
					}
				}
				// 打印会员姓名
				if (bPrintVipName
						&& null != bill.MemberInfo.MemberName
						&& !("null".equals(bill.MemberInfo.MemberName) || ""
								.equals(bill.MemberInfo.MemberName)))
					SendLineText("会员姓名:" + bill.MemberInfo.MemberName);
				// 打印卡号（中间隐藏）
				String cardNo = bill.MemberInfo.MemberCode;
				// Masks everything except the first and last character.
				cardNo = getHide(cardNo);
				String cardName = mContext
						.getString(R.string.PrinterBasePrintMemberCode);
				String strAlignLeft = String.format("%s %s", cardName, cardNo);
				SendLineText(strAlignLeft);
				// 展示会员储值余额start
				String scoreCardinal = SysParm.getSystem("ScoreCardinal", "0"); // 获取换算到的积分数
				// The balance shown is the stored balance minus this bill's stored-value payments:
				// 100.00 − 30.00 = 70.00.
				double cardValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
				String value = mContext.getString(R.string.remainValue);
				for (PayFlow pay : listPayFlow) {

					if (pay.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue())) {
						cardValue -= pay.PayAmt;
					}
				}
				String strvalue = String.format("%s %s", value,
						ExtFunc.round(cardValue, 2));
				if (!showPrintAgainText) {
					SendLineText(strvalue);
				}
				// 展示会员储值余额end
				// 积分变动
				int totalScore = 0;
				String IsScore = SysParm.getSystem("IsScorePayingNoScoring",
						"Y"); // 积分付款是否不赚取积分
				double payMoney = 0.0;
				for (PayFlow pay : listPayFlow) {
					if (!pay.PaymentCode.equals(PosEnumPayWay.Score
							.getValue())) {
						payMoney = payMoney + pay.PayAmt;
					} else {
						if (IsScore.equals("N"))
							payMoney = payMoney + pay.PayAmt; // 积分付款也计入赚取积分金额
						totalScore -= pay.PayScore;
					}
				}

				// ScoreCardinal is the amount per point: 105 paid at 10 gives (int) 10 points.
				double exchange = ExtFunc.parseDouble(scoreCardinal);
				String score = mContext.getString(R.string.score);
				// On a return, the points that payMoney would earn are taken back from the points
				// refunded: 8 points spent, 50.00 paid at 10 per point gives 8 − 5 = 3 added to
				// the stored points.
				if (bill.SaleWay == PosEnumSellWay.RETURN) {
					if(payMoney!=0&&exchange>0){
						int strGetScore = (int) (payMoney / exchange);
						totalScore=Math.abs(totalScore)-Math.abs(strGetScore);
					}
					strAlignLeft = String.format("%s %s", score,
							bill.MemberInfo.remainScore + totalScore);
					if (!showPrintAgainText) {
						SendLineText(strAlignLeft);
					}

				} else {
					// The division runs before the exchange check; when exchange is not positive,
					// the else branch ignores its result.
					int strGetScore = (int) (payMoney / exchange);
					if (exchange > 0) {
						strAlignLeft = String.format("%s %s", score,
								bill.MemberInfo.remainScore + strGetScore + totalScore);
						// On a sale the earned points are added and the spent points deducted; the
						// line is also hidden when Constant.isLsPro is set.
						if (!showPrintAgainText && !Constant.isLsPro)
							SendLineText(strAlignLeft);

					} else {
						strAlignLeft = String.format("%s %s", score,
								bill.MemberInfo.remainScore + totalScore);
						if (!showPrintAgainText)
							SendLineText(strAlignLeft);

					}
				}

			}
			// Up to eight configured footer lines, each printed only when its setting is
			// non-empty.
			String footer1 = SysParm.getSystem("BillPrintFooter1", "");
			String footer2 = SysParm.getSystem("BillPrintFooter2", "");
			String footer3 = SysParm.getSystem("BillPrintFooter3", "");
			String footer4 = SysParm.getSystem("BillPrintFooter4", "");
			String footer5 = SysParm.getSystem("BillPrintFooter5", "");
			String footer6 = SysParm.getSystem("BillPrintFooter6", "");
			String footer7 = SysParm.getSystem("BillPrintFooter7", "");
			String footer8 = SysParm.getSystem("BillPrintFooter8", "");

			if (!footer1.equalsIgnoreCase("")) {
				PrintLeftString(footer1);
			}
			if (!footer2.equalsIgnoreCase("")) {
				PrintLeftString(footer2);
			}
			if (!footer3.equalsIgnoreCase("")) {
				PrintLeftString(footer3);
			}
			if (!footer4.equalsIgnoreCase("")) {
				PrintLeftString(footer4);
			}
			if (!footer5.equalsIgnoreCase("")) {
				PrintLeftString(footer5);
			}
			if (!footer6.equalsIgnoreCase("")) {
				PrintLeftString(footer6);
			}
			if (!footer7.equalsIgnoreCase("")) {
				PrintLeftString(footer7);
			}
			if (!footer8.equalsIgnoreCase("")) {
				PrintLeftString(footer8);
			}
			// A memo holding the literal text "null" is treated as absent.
			if (bill.Memo != null && !"null".equals(bill.Memo)
					&& !TextUtils.isEmpty(bill.Memo)) {
				PrintLeftString("备注:" + bill.Memo);
			}
			for (int i = 0; i < footLine; i++) {
				SendLineText("  \n");
			}
		} catch (Exception e) {
			Log.v("PrintEnd失败！", e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/*
	 * 打印次卡小票
	 */
	public boolean printCardBuy(List<CardItem> cardItemList,
			String operatorCode, String memberCode, String paymentName, boolean isBuy) {
		// Prints the head, one block per card, then footLine newlines sent as a single string; any
		// failure is logged and returns false instead of throwing.
		try {
			if (!PrintBillHead()) {
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed2));
			}
			if (!printCardBuyContent(cardItemList, operatorCode, memberCode, paymentName,
									isBuy)) {
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed3));
			}
 			SendLineText(GetStringWithChar("\n", footLine));
		} catch (Exception e) {
			Log.v("printreport error", e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Prints one block per card with trade number, member, payment, card, counts, price, amount,
	 * cashier, branch, terminal and time.
	 */
	private boolean printCardBuyContent(List<CardItem> cardItems, String operatorCode, String code, String paymentName, boolean isBuy) {

		try {
			mAppcts = (ApplicationExt) mContext.getApplicationContext();

			for (CardItem card : cardItems) {

				// A fresh yyMMddHHmmss timestamp is taken for each card and used both in the "TMC"
				// trade number and in the printed time.
				String time = DateUtil
						.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss",
								Locale.CHINA));
				String strAlignLeft = "交易单号：" + "TMC" + time;
				SendLineText(strAlignLeft);
				
				strAlignLeft = "会 员 号：" + code;
				SendLineText(strAlignLeft);

				strAlignLeft = "付款方式：" + paymentName;
				SendLineText(strAlignLeft);

				strAlignLeft = "次卡项目：" + card.CardName;
				SendLineText(strAlignLeft);

				strAlignLeft = "可用次数：" + card.usableNum;
				SendLineText(strAlignLeft);

				double num = 0.00;
				// Purchases take the numeric purCardNum; refunds parse refundCount, and a count
				// that cannot be parsed leaves the amount at 0.00.
				if (isBuy) {
					strAlignLeft = "数    量：" + card.purCardNum;
					num = card.purCardNum;
				} else {
					strAlignLeft = "数    量：" + card.refundCount;
					try {
						num = Double.valueOf(card.refundCount);
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}
				SendLineText(strAlignLeft);
				DecimalFormat formatter = new DecimalFormat("###0.00"); // 保留两位小数
				strAlignLeft = "单    价：" + ExtFunc.parseMYDouble(formatter.format(card.salePrice));
				SendLineText(strAlignLeft);

				// Amount = unit price × count, shown with two decimals: 25.00 × 3 prints "75.00".
				strAlignLeft = "金    额：" + formatter.format(card.salePrice * num);
				SendLineText(strAlignLeft);

				strAlignLeft = "收 银 员：" + operatorCode;
				SendLineText(strAlignLeft);

				String branchName = SysParm.getSystem("BranchName", "");
				strAlignLeft = "门    店：" + branchName;
				SendLineText(strAlignLeft);

				String clientCode = SysParm.getSystem("ClientCode", "");
				strAlignLeft = "机    号：" + clientCode;
				SendLineText(strAlignLeft);

				// Keeps the first 10 of the 12 digits: year, month, day, hour and minute.
				strAlignLeft = "打印时间：" + time.substring(0, 10);
				SendLineText(strAlignLeft);

				if (card.memo != null && !"null".equals(card.memo)
						&& !TextUtils.isEmpty(card.memo)) {
					strAlignLeft = "备注:" + card.memo;
					SendLineText(strAlignLeft);
				}
			}
		} catch (Exception e) {
			Log.v("PrintHead失败！原因：", e.getMessage());
			return false;
		}
		return true;

	}

	// 内部计量单位
	private String encodingType = "GB2312";

	public void changePrintLineNum(String str) {
		String data;
		int lengh = str.length();
		// Chunks are bytesOfLine/2 = 16 characters, so even an all-Chinese chunk fits on one line.
		// For 40 characters, lineCount = 3, giving the slices 0-16, 16-32 and 32-40. A length that
		// is an exact multiple of 16 also yields a final empty slice.
		int lineCount = lengh / (bytesOfLine / 2) + 1;
		// Each slice is sent as its own line through PrintLeftString, and the last slice runs to
		// the end of the string.
		for (int i = 0; i < lineCount; i++) {
			if (i == lineCount - 1) {
				data = str.substring(bytesOfLine / 2 * i,
						str.length());
			} else {
				data = str.substring(bytesOfLine / 2 * i,
						bytesOfLine / 2 * (i + 1));
			}
			PrintLeftString(data);
		}
	}

	/*
	 * 功能说明：居中排列
	 */
	private String makeAlignCenter(String str) {
		// Pads only on the left, with half the unused bytes: an 8-character Chinese title (16
		// bytes) gets 8 spaces. Text of 31 bytes or more gets no padding.
		StringBuilder text = new StringBuilder(str);
		try {
			int spaceNum = 0;
			spaceNum = (bytesOfLine - str.getBytes(encodingType).length);
			spaceNum = spaceNum / 2;
			while (spaceNum > 0) {
				text.insert(0, " ");
				spaceNum--;
			}
		} catch (Exception e) {
			Log.v("makeAlignCenter", e.getMessage());
		}
		return text.toString();
	}

	/*
	 * 功能说明：右对齐
	 */
	private String makeAlignRight(String str) {
		StringBuilder text = new StringBuilder(str);
		try {
			// Left-pads to the full 32 bytes, so a 12-byte text gets 20 leading spaces.
			int spaceNum = bytesOfLine - str.getBytes(encodingType).length;
			while (spaceNum > 0) {
				text.insert(0, " ");
				spaceNum--;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text.toString();
	}

	/*
	 * 统计支付个字段
	 */
	private String makeFooter(String info, String payway, String payamt) {
		// The info text is left-aligned in 8 bytes, the payment name left-aligned in 12, and the
		// amount right-aligned in 12. A 4-byte name gets 8 trailing spaces, and "100.00" gets 6
		// leading spaces. An overlong field gets no padding and pushes the later columns right.
		StringBuilder text = new StringBuilder("");
		String strTmp = "";
		try {
			int spaceNum = 0;
			strTmp = info;
			spaceNum = bytesOfInfo - strTmp.getBytes(encodingType).length;
			text.append(strTmp);
			text.append(GetSpaceWithNum(spaceNum));

			if (bytesOfPayway > 0) {
				strTmp = payway;
				spaceNum = bytesOfPayway - strTmp.getBytes(encodingType).length;

				text.append(strTmp);
				text.append(GetSpaceWithNum(spaceNum));
			}
			if (bytesOfPay > 0) {
				strTmp = payamt;
				spaceNum = bytesOfPay - strTmp.getBytes(encodingType).length;

				text.append(GetSpaceWithNum(spaceNum));
				text.append(strTmp);
			}
		} catch (Exception e) {
			Log.v("makefooter", e.getMessage());
		}

		return text.toString();
	}

	private String subMaxLenghtString(String source, int length)
			throws UnsupportedEncodingException {
		String strTmp = "";
		// Text within the limit is returned unchanged; otherwise characters are removed from the
		// end until the GB2312 length fits. If even one character does not fit, that single
		// character is still returned.
		if (source.getBytes(encodingType).length <= length)
			return source;

		for (int i = source.length(); i > 0; i--) {
			strTmp = source.substring(0, i);
			if ((length - strTmp.getBytes(encodingType).length) >= 0) {
				break;
			}
		}
		source = strTmp;
		return source;
	}

	private String makeListItem(String name, String prc, String num, String sub) {
		StringBuilder text = new StringBuilder("");
		String strTmp = "";
		try {
			int spaceNum = 0;
			if (bytesOfName > 0) {
				// A name over 18 bytes is cut character by character. Cutting 10 Chinese
				// characters (20 bytes) leaves 9 (18 bytes). If a cut leaves 17 bytes, one space
				// restores the column width.
				spaceNum = bytesOfName - name.getBytes(encodingType).length;
				if (spaceNum < 0) {
					// 名称超长时截断
					strTmp = name;
					for (int i = name.length(); i > 0; i--) {
						strTmp = name.substring(0, i);
						if ((bytesOfName - strTmp.getBytes(encodingType).length) >= 0) {
							break;
						}
					}
					int strNum = strTmp.getBytes(encodingType).length;
					text.append(strTmp);
					text.append(GetSpaceWithNum(bytesOfName - strNum));
				} else {
					text.append(name);
					text.append(GetSpaceWithNum(spaceNum));
				}
			}
			if (bytesOfPrice > 0) {
				strTmp = prc;
				spaceNum = bytesOfPrice - strTmp.getBytes(encodingType).length;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(strTmp);
			}
			if (bytesOfNum > 0) {
				// The two trailing spaces separate quantity from subtotal; "3" becomes 3 bytes and
				// gets 3 leading spaces in the 6-byte column.
				strTmp = num + "  ";
				spaceNum = bytesOfNum - strTmp.getBytes(encodingType).length;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(strTmp);
			}
			if (bytesOfSubtotal > 0) {
				strTmp = sub;
				// The subtotal is right-aligned in 8 bytes, so "27.00" gets 3 leading spaces.
				spaceNum = bytesOfSubtotal
						- strTmp.getBytes(encodingType).length;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(strTmp);
			}
		} catch (Exception e) {
			Log.v("makelistitem", "转码失败");
			e.printStackTrace();
		}
		return text.toString();
	}

	/*
	 * 功能说明：将字符串重复num次
	 */
	private String GetStringWithChar(String theStr, int num) {
		StringBuilder str = new StringBuilder("");
		// Returns an empty string for a count of zero or less.
		while (num > 0) {
			str.append(theStr);
			num--;
		}
		return str.toString();
	}

	private String GetSpaceWithNum(int num) {
		StringBuilder str = new StringBuilder("");
		// Clamps to 0..32 spaces; negative counts from overlong text give no padding.
		if (num > bytesOfLine)
			num = bytesOfLine;
		while (num > 0) {
			str.append(" ");
			num--;
		}
		return str.toString();
	}

	/**
	 * DecimalFormat rounds HALF_EVEN. With isCut, trailing zeros are removed after a first
	 * two-decimal pass: 2.00 → "2", 2.50 → "2.5", 2.25 → "2.25".
	 */
	private String GetNumberString(double theFloat, boolean isCut) {
		DecimalFormat formater = new DecimalFormat("###0.00");
		String returnStr = formater.format(theFloat);
		if (isCut) {
			if (returnStr.endsWith(".00"))
				formater.applyPattern("###0");
			else {
				if (returnStr.endsWith("0"))
					formater.applyPattern("###0.0");
				else
					formater.applyPattern("###0.00");
			}
		}
		return formater.format(theFloat);
	}

	private String makeListHead(String name, String prc, String num, String sub) {
		StringBuilder text = new StringBuilder("");
		try {
			int len = 0;
			int spaceNum = 0;
			if (bytesOfName > 0) {
				len = name.getBytes(encodingType).length;
				// Each title is centred in its column with equal padding on both sides. If the
				// running byte total still falls short of the summed column widths, one extra
				// space is added, which happens when the leftover byte count is odd.
				spaceNum = (bytesOfName - len) / 2;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(name);
				text.append(GetSpaceWithNum(spaceNum));
				if (bytesOfName > text.toString().getBytes(encodingType).length) {
					text.append(" ");
				}
			}
			if (bytesOfPrice > 0) {
				len = prc.getBytes(encodingType).length;
				spaceNum = (bytesOfPrice - len) / 2;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(prc);
				text.append(GetSpaceWithNum(spaceNum));
				if ((bytesOfName + bytesOfPrice) > text.toString().getBytes(
						encodingType).length) {
					text.append(" ");
				}
			}
			if (bytesOfNum > 0) {
				len = num.getBytes(encodingType).length;
				spaceNum = (bytesOfNum - len) / 2;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(num);
				text.append(GetSpaceWithNum(spaceNum));
				if ((bytesOfName + bytesOfNum + bytesOfPrice) > text.toString()
						.getBytes(encodingType).length) {
					text.append(" ");
				}
			}
			if (bytesOfSubtotal > 0) {
				len = sub.getBytes(encodingType).length;
				spaceNum = (bytesOfSubtotal - len) / 2;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(sub);
				text.append(GetSpaceWithNum(spaceNum));
				if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > text
						.toString().getBytes(encodingType).length) {
					text.append(" ");
				}
			}
		} catch (Exception e) {
			Log.v("makeListHead", "编码转换失败");
			// Returns null when encoding fails, and that null is then passed on to the printer.
			return null;
		}
		return text.toString();
	}

	private boolean SendLineText(String strText) {
		// Waits up to 30 seconds per line. The method always returns true, so failures only reach
		// callers as exceptions thrown by print.
		printer.print(strText, 30L, TimeUnit.SECONDS);
		return true;
	}

	/*
	 * 功能说明：左、右对齐
	 * 如果总长度比打印纸长度长的话，将自动在右串前面换行且无空格前缀
	 * 如果总长度比打印纸长度短的话，将自动在右串前用空格补齐
	 */
	private String makeAlignSideLeft(String txtLeft, String txtRight) {
		StringBuilder text = new StringBuilder("");
		try {
			// Pads between the two texts only when they leave at least one free byte: 10 + 8 bytes
			// gives 14 spaces. If their total reaches 32 bytes, the right text moves to the next
			// line with no padding.
			int spaceNum = (bytesOfLine
					- txtLeft.getBytes(encodingType).length - txtRight
						.getBytes(encodingType).length);

			// 空格长度大于0，直接将右串追加到后面，否则换行
			if (spaceNum > 0)
				text.append(txtRight);
			else
				// 总长度比打印纸长度长的话,将自动在右串前面换行且无空格前缀
				text.append("\n" + txtRight);

			while (spaceNum > 0) {
				text.insert(0, " ");
				spaceNum--;
			}

			text.insert(0, txtLeft);
		} catch (Exception e) {
			Log.v("makeAlignSideLeft", e.getMessage());
		}
		return text.toString();
	}

	/*
	 * 功能说明：横线
	 */
	private String makeListLine() {
		StringBuilder text = new StringBuilder("");
		// Fills the whole 32-byte width with dashes.
		int spaceNum = bytesOfLine;
		while (spaceNum > 0) {
			text.insert(0, "-");
			spaceNum--;
		}
		return text.toString();
	}

	public boolean PrintReport(ArrayList<String> reportArray,
			StringBuilder errMsg) {
		try {
			// Unlike the bill methods, this fetches and resets the printer itself, then prints
			// each row as given followed by footLine lines of two spaces.
			printer = (com.newland.mtype.module.common.printer.Printer) deviceManager
					.getDevice().getStandardModule(ModuleType.COMMON_PRINTER);
			printer.init();

			for (String rowStr : reportArray) {
				PrintLeftString(rowStr);
			}

			for (int i = 0; i < footLine; i++) {
				SendLineText("  ");
			}
		} catch (Exception e) {
			Log.v("printreport error", e.getMessage());
			return false;
		}

		return true;
	}

	// 打印居中的一行文字
	private boolean PrintCenterString(String str) {
		SendLineText(makeAlignCenter(str));
		return true;
	}

	// 打印向左对齐的一行文字
	private boolean PrintLeftString(String str) {
		SendLineText(str);

		return true;
	}

	/**
	 * Keeps the first and last characters and stars the rest, so "12345678" becomes "1******8";
	 * strings of up to two characters come back unchanged.
	 */
	public String getHide(String str) {
		StringBuilder bui = new StringBuilder(str);
		for (int i = 1; i < str.length() - 1; i++) {
			bui.setCharAt(i, '*');
		}
		return bui.toString();
	}

	/*
	 * 功能：打印充值、充积分单据。
	 */

	public void PrintRechargeBill(String paymentCode, MemberInfo member,
			String recharge, String peymoney, int score) throws Exception {
		// Fetches and resets the printer itself, prints the head, then prints the recharge content
		// when score is 0 and the points content otherwise.
		printer = (com.newland.mtype.module.common.printer.Printer) deviceManager
				.getDevice().getStandardModule(ModuleType.COMMON_PRINTER);
		printer.init();
		if (!PrintBillHead()) {
			throw new Exception(
					mContext.getString(R.string.PrinterBasePrintBillFailed2));
		}
		if (score == 0) {
			if (!PrintRechargeBillContent(paymentCode, member, recharge,
					peymoney)) {
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed3));
			}
		} else {
			if (!PrintScoreContent(member, score)) {
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed3));
			}
		}
	}

	// 打印充值的内容

	private boolean PrintRechargeBillContent(String paymentCode,
			MemberInfo member, String recharge, String peymoney) {

		// Payment codes outside the five mapped ones leave the payment name empty.
		String payName = "";
		mAppcts = (ApplicationExt) mContext.getApplicationContext();
		if (paymentCode.equals(PosEnumPayWay.WxPay.getValue())) {
			payName = "微信";
		} else if (paymentCode.equals(PosEnumPayWay.AliPay.getValue())) {
			payName = "支付宝";
		} else if (paymentCode.equals(PosEnumPayWay.BankCard.getValue())) {
			payName = "银行卡";
		} else if (paymentCode.equals(PosEnumPayWay.Cash.getValue())) {
			payName = "现金";
		} else if (paymentCode.equals(PosEnumPayWay.KoolPay.getValue())) {
			payName = "收银通";
		}
		String strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.membercode), member.Code);
		SendLineText(strAlignLeft);

		strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.paytype), payName);
		SendLineText(strAlignLeft);

		strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.rechargeM), recharge);
		SendLineText(strAlignLeft);

		strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.payM), peymoney);
		SendLineText(strAlignLeft);
		// The balance is rounded to two places but printed through %s as a double, so 100.5
		// appears as "100.5".
		double amt = ExtFunc.round(ExtFunc.parseDouble(member.RemainAmt), 2);

		strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.valueM), amt);
		SendLineText(strAlignLeft);

		strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.rechargeS), Constant.OperatorCode);
		SendLineText(strAlignLeft);

		String BranchName = SysParm.getSystem("BranchName", "");
		strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.branch), BranchName);
		SendLineText(strAlignLeft);

		String BranchCode = SysParm.getSystem("ClientCode", "");
		strAlignLeft = String.format("%s%s", mContext.getString(R.string.mnum),
				BranchCode);
		SendLineText(strAlignLeft);

		String time = DateUtil.getLocalDateTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm"));

		strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime),
				time);
		SendLineText(strAlignLeft);

		if (member.Memo != null && !"null".equals(member.Memo)
				&& !TextUtils.isEmpty(member.Memo)) {
			SendLineText("备注:" + member.Memo);
		}

		for (int i = 0; i < footLine; i++) {
			SendLineText("  ");
		}

		// Exceptions here are not caught, so they reach the caller of PrintRechargeBill directly;
		// the false path is never taken.
		return true;
	}

	// 打印充积分的内容
	private boolean PrintScoreContent(MemberInfo member, int score) {
		mAppcts = (ApplicationExt) mContext.getApplicationContext();
		String strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.membercode), member.Code);
		SendLineText(strAlignLeft);

		strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.recharges), score);
		SendLineText(strAlignLeft);

		strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.valueS), member.RemainScore);
		SendLineText(strAlignLeft);

		strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.rechargeS), Constant.OperatorCode);
		SendLineText(strAlignLeft);

		String BranchName = SysParm.getSystem("BranchName", "");
		strAlignLeft = String.format("%s%s",
				mContext.getString(R.string.branch), BranchName);
		SendLineText(strAlignLeft);

		String BranchCode = SysParm.getSystem("ClientCode", "");
		strAlignLeft = String.format("%s%s", mContext.getString(R.string.mnum),
				BranchCode);
		SendLineText(strAlignLeft);

		String time = DateUtil.getLocalDateTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm"));

		strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime),
				time);
		SendLineText(strAlignLeft);

		if (member.Memo != null && !"null".equals(member.Memo)
				&& !TextUtils.isEmpty(member.Memo)) {
			SendLineText("备注:" + member.Memo);
		}
		// The feed runs twice: first footLine newlines sent as one string, then footLine separate
		// "  \n" lines.
		SendLineText(GetStringWithChar("\n", footLine));

		for (int i = 0; i < footLine; i++) {
			SendLineText("  \n");
		}

		return true;
	}

	// 直接打印一行文字
	public void printLine(String lineString) {
		// Sends the text unformatted; printer must already be set.
		printer.print(lineString, 30L, TimeUnit.SECONDS);
	}

	// 快捷交易结算打印(批发)
	public boolean PrintFastPayContent(String tenantName, String orderNo,
			String operator, String date, String pName, String payMoney,
			String discountMoney, String receiveMoney, String payment)
			throws Exception {
		// Prints no configured head and does not fetch the printer itself. The order number and
		// operator share one line, and the GetStringWithChar call with a count of 0 sends an empty
		// string.
		this.SendLineText(makeAlignCenter("批发销售结算凭证"));
		this.SendLineText(makeAlignCenter(tenantName));
		this.SendLineText(makeAlignSideLeft(orderNo, operator));
		this.SendLineText(date);
		this.SendLineText(pName);
		this.SendLineText("应结金额:" + payMoney);
		this.SendLineText("本次优惠:" + discountMoney);
		this.SendLineText("本次收款:" + receiveMoney);
		this.SendLineText(makeListLine());
		this.SendLineText("付款");
		this.SendLineText("    " + payment);
		this.SendLineText(GetStringWithChar("\n", 0));
		this.SendLineText(makeAlignCenter("谢谢光临,欢迎再来!"));
		this.SendLineText(GetStringWithChar("\n", 1));
		return true;
	}

}
