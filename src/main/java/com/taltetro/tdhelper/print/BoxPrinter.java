/*
 * Builds fixed-width receipt text and submits it to the print service obtained from the context
 * under "iboxpay_print". Each public Print* method appends lines to the static receiptTask through
 * SendLineText, which adds a trailing newline and CharacterParams(1, 2), then hands the whole job
 * to printLocaleJob with a callback that ignores status. Column layout is computed in bytes of
 * encodingType against a 50-byte line, so a Chinese character counts as three columns and an ASCII
 * character as one. Layout switches come from SysParm in initParam at construction, and footers,
 * titles and scoring rules are read again while printing. Callers build an instance, set
 * needAmount and showPrintAgainText if needed, then call one Print* method.
 */
package com.taltetro.tdhelper.print;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.iboxpay.print.IPrintJobStatusCallback;
import com.iboxpay.print.PrintManager;
import com.iboxpay.print.model.CharacterParams;
import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;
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

public class BoxPrinter {

	public static final String LKL_SERVICE_ACTION = "lkl_cloudpos_mid_service";

	/**
	 * Set by getInstance to the newest instance; getInstance never reuses it.
	 */
	private static BoxPrinter printer = null;

	/**
	 * Every instance shares this one static job. The constructor replaces it, and PrintBill
	 * replaces it after each copy. Each Print* call appends to it and submits all of it, so take a new
	 * instance before each receipt, or earlier lines are sent again.
	 */
	private static PrintJobInfo receiptTask;

	private Context mContext;
	private PrintManager mPrintManager;
	private ApplicationExt mAppcts;

	public boolean isPreview = false;
	public StringBuilder printPreview;
	/**
	 * Read only by PrintBillContent as the amount due; the caller must set it before PrintBill,
	 * and a RETURN sale prints it with a leading "-".
	 */
	public double needAmount = 0;// 金额
	/**
	 * While true, change lines are not printed. A change-refund row sets it.
	 */
	public boolean flagSaveChangeAmtData = false;
	/**
	 * When true, PrintBillContent adds a centred reprint flag line and PrintBillEnd leaves out the
	 * remaining stored value and the points balance.
	 */
	public boolean showPrintAgainText = false;

	/**
	 * Number of blank lines fed before each job is submitted, read from PrintFootLine with default
	 * 3.
	 */
	private int footLine = 0; // 页脚下降行数
	/**
	 * Copies printed by PrintBill, from PrintNoteCount with default 1.
	 */
	private int printCount = 1;
	/**
	 * Every width check measures getBytes in this charset, so with UTF-8 "商品" counts as 6 bytes
	 * and "ab" as 2.
	 */
	private String encodingType = "UTF-8";
	protected int PrintDelay = 0;

	/**
	 * Full line width; makeListLine, the alignment helpers and the clamp in GetSpaceWithNum all
	 * use it.
	 */
	private int bytesOfLine = 0; // 一行的占的字节数
	private int bytesOfName = 0; // 商品名称占的行内字节数
	/**
	 * Zero, so the price column is skipped by makeListItem and makeListHead and item rows show
	 * name, quantity and subtotal only.
	 */
	private int bytesOfPrice = 0; // 商品单价占的行内字节数
	private int bytesOfNum = 0; // 商品数量占的行内字节数
	private int bytesOfSubtotal = 0; // 商品小记占的行内字节数

	/**
	 * The three footer widths are used by makeFooter: label 8 bytes, payment name 12, amount
	 * right-aligned in 12.
	 */
	private int bytesOfInfo = 0; // 小票合计名称
	private int bytesOfPayway = 0; // 付款名称
	private int bytesOfPay = 0; // 付款金额

	// 打印设置
	private boolean bPrintItemCode = false; // 是否打印商品代码
	private boolean bPrintOriginalPrice = false; // 是否打印商品原价
	private boolean bPrintVipName = false; // 是否打印会员姓名
	private boolean bPrintAssistant = false; // 是否打印营业员
	/**
	 * Nothing in this class reassigns it, so PrintBillContent always takes the branch that prints
	 * the oddment.
	 */
	private boolean bIsPrintSmallChange = true; // 是否打印零钱金额
	private boolean bIsPrintSumDiscount = false; // 是否打印总的折扣金额

	/**
	 * The new PrintJobInfo replaces the shared job, dropping any lines another instance appended
	 * but had not yet submitted.
	 */
	public BoxPrinter(Context con) {
		receiptTask = new PrintJobInfo();
		mContext = con;
        mPrintManager = (PrintManager)mContext.getSystemService("iboxpay_print");
		initParam();
	}

	/**
	 * Always constructs a new instance, which also resets the shared job and printCount.
	 */
	public static BoxPrinter getInstance(Context context) {
		printer = new BoxPrinter(context);
		return printer;

	}

	/**
	 * Each flag string is read by position: "10" turns on item codes only, "01" original prices
	 * only. The second flag compares the whole tail from substring(1), so a longer value such as
	 * "011" leaves it off; an empty value makes substring(0, 1) throw from the constructor.
	 */
	private void initParam() {
        bytesOfLine = 50;
        bytesOfNum = 18;
        bytesOfPrice = 0;
        bytesOfSubtotal = 8;
        bytesOfName = 18;

        bytesOfInfo = 8;
        bytesOfPayway = 12;
        bytesOfPay = 12;

		footLine = ExtFunc.ParseInt(SysParm.getSystem("PrintFootLine", "3"));// 页脚留空行数
		printCount = ExtFunc.ParseInt(SysParm.getSystem("PrintNoteCount", "1"));
		bIsPrintSumDiscount = SysParm.getSystem("IsPrintSumDiscount", "N")
				.equalsIgnoreCase("Y");

		String strTmp = SysParm.getSystem("xp_param", "00");

		if (strTmp.substring(0, 1).equalsIgnoreCase("1"))
			bPrintItemCode = true;

		if (strTmp.substring(1).equalsIgnoreCase("1"))
			bPrintOriginalPrice = true;

		String strTmp1 = SysParm.getSystem("va_param", "00");

		if (strTmp1.substring(0, 1).equalsIgnoreCase("1"))
			bPrintVipName = true;

		if (strTmp1.substring(1).equalsIgnoreCase("1"))
			bPrintAssistant = true;

	}

	// 打印小票/////////////////////////////////////////////////////////////////////
	public void PrintBill(BillInfo bill, ArrayList<Item> listItem,
						  ArrayList<PayFlow> listPayFlow) throws Exception {
		if (listItem.size() != 0 && listPayFlow.size() == 0) {
		}

		// printCount is a field and is counted down to 0 here, so a second PrintBill on the same
		// instance prints no copies. Each pass ends in PrintBillEnd, which submits receiptTask.
		// Each copy then gets a new job object.
		while (printCount-- > 0) {
			if (!PrintBillHead())
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed2));

			if (!PrintBillContent(bill, listItem, listPayFlow))
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed3));

			if (!PrintBillEnd(bill, listItem, listPayFlow))
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed4));
			receiptTask = new PrintJobInfo();
		}
	}

	/**
	 * Title and branch lines are centred and skipped when empty. Any exception is logged and
	 * turned into false, which PrintBill and the other callers turn into a thrown Exception.
	 */
	protected boolean PrintBillHead() {
		boolean success = true;
		try {

			String BillTitle = SysParm.getSystem("BillPrintTitle", ""); // 打印标题
			String BranchName = SysParm.getSystem("BillPrintBranch", ""); // 分店

			// 打印标题头
			if (BillTitle.length() > 0) {
                // The "\n" is counted by makeAlignCenter's byte length, so centring is computed on
                // one extra byte.
                receiptTask.addPrintItemJobTask(new PrintItemJobInfo(makeAlignCenter(BillTitle+"\n"), new CharacterParams(1, 2)));
			}
			if (BranchName.length() > 0) {
                receiptTask.addPrintItemJobTask(new PrintItemJobInfo(makeAlignCenter(BranchName+"\n"), new CharacterParams(1, 2)));
			}
		} catch (Exception e) {
			Log.v("PrintHead失败！原因：", e.getMessage());
			success = false;
		}
		return success;
	}

	// 主体
	@SuppressWarnings("deprecation")
	protected boolean PrintBillContent(BillInfo bill, ArrayList<Item> listItem,
                                       ArrayList<PayFlow> listPayFlow) {
		// Sections are appended in order: optional reprint flag, bill number, time, header, item
		// rows, then one totals block chosen by whether a small-change flow exists.
		boolean success = true;
		try {
            String strText = "";

			if (showPrintAgainText) {
				String againFlag = mContext
						.getString(R.string.PrinterBaseBillAgainFlag);// 重打印标志
				SendLineText(makeAlignCenter(againFlag));
            }
			//根据商品小票项目设置打印
			String strDate = ""; // 时间
			// Only the first 16 characters of OperDate are printed; shorter values are printed
			// whole.
			if (bill.OperDate.length() > 16)
				strDate = bill.OperDate.substring(0, 16);
			else
				strDate = bill.OperDate;

			// Operator code, the literal "No" and the bill number are joined with no separators.
			SendLineText(String.format("%s%s%s",bill.OperatorCode,"No",bill.BillNo));//打印票据号码
			SendLineText(strDate);

			SendLineText(makeListLine());

			// 主体内容头部

			SendLineText(makeListHead(
					mContext.getString(R.string.PrinterBaseBillColumnItem),
					mContext.getString(R.string.PrinterBaseBillColumnPrice),
					mContext.getString(R.string.PrinterBaseBillColumnQnty),
					mContext.getString(R.string.PrinterBaseBillColumnSub)));

            SendLineText(makeListLine());

            double sumQty = 0;
            double sumDiscount = 0;//折扣金额
			// With IsPrintItemShortName = Y the short name is printed, falling back to ItemName
			// when the short name is null or empty.
			boolean isPrintShortName = SysParm.getSystem("IsPrintItemShortName","N").equalsIgnoreCase("Y");
			for (Item item : listItem) {
				// The discount total adds OriginalPrice * SaleQty - saleMoney only for items with
				// a positive original price; for example original 10, quantity 2 and money 18 add
				// 2.
				sumQty += item.SaleQty;
				//折扣金额累计
				if (item.OriginalPrice > 0) sumDiscount += item.OriginalPrice * item.SaleQty - item.saleMoney;

				// Quantity drops trailing zeros through isCut (2.0 prints "2", 1.5 prints "1.5"),
				// while price and money keep two decimals.
				String saleQnty = GetNumberString(item.SaleQty, true);
				String salePrice = GetNumberString(item.SalePrice, false);
				String saleMoney = GetNumberString(item.saleMoney, false);

				String itemName;
				if (isPrintShortName)
					itemName = item.ShortName;
				else
					itemName = item.ItemName;
				if (itemName == null || itemName.isEmpty()){
					itemName = item.ItemName;
				}
				// With item codes on, a code-plus-name that fits the 18-byte name column prints as
				// one row. Otherwise it is cut to the full 50-byte line and the figures go on a
				// second row with a blank name; for example "1001 " plus five Chinese characters
				// is 5 + 15 = 20 bytes and takes two rows.
				if (bPrintItemCode) {
					strText = item.ItemCode + " " +itemName;

					if (bytesOfName >= strText.getBytes(encodingType).length)
					{
						strText = makeListItem(strText, salePrice, saleQnty, saleMoney);
						SendLineText(strText);
					}
					else
					{
						strText = this.subMaxLenghtString(strText, bytesOfLine);
						SendLineText(strText);

						strText = makeListItem("", salePrice, saleQnty, saleMoney);
						SendLineText(strText);
					}
				} else {
					// Without codes, makeListItem cuts an over-long name to the 18-byte column
					// instead of wrapping it.
					strText = makeListItem(itemName, salePrice, saleQnty,
							saleMoney);
					SendLineText(strText);
				}

				//打印商品原价
				if (bPrintOriginalPrice) {
					// An original-price line is added, right-aligned, only when the original price
					// is positive and differs from the sale price.
					if (item.SalePrice != item.OriginalPrice && item.OriginalPrice > 0){
						String orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
						SendLineText(this.makeAlignRight(String.format("%s%.2f", orgprice, item.OriginalPrice)));
					}

				}

			} // end foreach item

            SendLineText(this.makeListLine());


            //1.先把零钱统计出来
            double oddamount = 0;
            // Only the first small-change flow is taken as the oddment; any later ones are ignored
            // here and skipped in PrintBillEnd.
            for (PayFlow pay:listPayFlow) {
                if(pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())){
                    oddamount = pay.PayAmt;
                    break;
                }
            }
            //2.再决定打印总数量、应收金额、零钱、折扣
            String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);
            // With no oddment, an optional discount line comes first, then item count and
            // needAmount share one line.
            if(oddamount == 0){
                if (bIsPrintSumDiscount && sumDiscount > 0)
                {
                    String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                    SendLineText(makeAlignSideLeft(DiscountName, GetNumberString(sumDiscount, false)));
                }

                String strSumQty = GetNumberString(sumQty, true);
                String strNeedAmount = GetNumberString(needAmount, false);
                if(bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    strNeedAmount="-"+strNeedAmount;

                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String strAlignLeft = makeAlignSideLeft(String.format("%s%s", totalQtyName, strSumQty), String.format("%s%s", needPayName, strNeedAmount));
                SendLineText(strAlignLeft);

            }else {
                // With an oddment, the bill total comes from bill.SaleMoney as an absolute value
                // and is re-signed for returns, while the amount due still comes from needAmount.
                String billSumQty = GetNumberString(sumQty, true);
                String billSaleAmount = GetNumberString(Math.abs(bill.SaleMoney), false);
                if(bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    billSaleAmount="-"+billSaleAmount;
                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);
                SendLineText(makeAlignSideLeft(totalQtyName + billSumQty, totalAmtName + billSaleAmount));

                String billNeedAmount = GetNumberString(needAmount, false);
                if(bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    billNeedAmount="-"+billNeedAmount;

                if (bIsPrintSmallChange) {
					String oddName = mContext.getString(R.string.PrinterBaseBillOddment);
					// The sign is inverted for printing: an oddment of 0.30 prints "-0.30" and one
					// of -0.30 prints "+0.30".
					String oddment = (oddamount<0?"+":"-")+ GetNumberString(Math.abs(oddamount), false);
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String DiscountAmount = GetNumberString(sumDiscount, false);
                        SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, oddName+oddment));
                        SendLineText(makeAlignSideLeft(needPayName , billNeedAmount));
                    }
                    else {
                        SendLineText(makeAlignSideLeft(oddName + oddment, needPayName + billNeedAmount));
                    }
                }
                else {
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext
                                .getString(R.string.PrinterBaseBillDiscount);
                        String DiscountAmount = GetNumberString(sumDiscount, false);
                        SendLineText(makeAlignSideLeft(DiscountName
                                + DiscountAmount, needPayName + billNeedAmount));
                    }
                    else {
                        SendLineText(makeAlignSideLeft(needPayName , billNeedAmount));
                    }
                }

            }

		} catch (Exception e) {
			Log.v("PrintConten失败！", e.getMessage());
			success = false;
		}
		return success;
	}

	/**
	 * Prints payment rows and change, salesman, the member block, configured footers, memo and the
	 * blank feed, then submits receiptTask. Any exception, including one from the submission, is
	 * logged and returns false.
	 */
	@SuppressWarnings("deprecation")
	protected boolean PrintBillEnd(BillInfo bill, ArrayList<Item> Items,
                               ArrayList<PayFlow> listPayFlow) {
        boolean success = true;
		try {
            {
                PayFlow chg = null;// 找零单据处理
                int payIndex = 0;
                for (int i = 0; i < listPayFlow.size(); i++)
                {
                    PayFlow pay = listPayFlow.get(i);

                    // Small-change flows were already shown in the totals block, so they are left
                    // out of the payment rows.
                    if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue()))
                    {
                        continue;
                    }

                    String pmcode = pay.PaymentCode;

                    // A flow counts as change returned when it carries the Odd flag with code
                    // "CAS", or when it is a Cash flow with a negative amount.
                    Boolean isOddCas = pay.PayFlag == PosEnumPayFlag.Odd.getValue() &&
                            pay.PaymentCode.equalsIgnoreCase("CAS");

                    Boolean isNegativeCash = pmcode.equals(PosEnumPayWay.Cash.getValue()) &&
                            pay.PayAmt < 0;

                    Boolean isChangeReturn = isOddCas || isNegativeCash;
                    // Outside RETURN sales such a flow prints as change with its absolute amount,
                    // and the flag then suppresses the change line derived from ChgAmount. Nothing
                    // in this class clears the flag, so it stays set for later copies and calls on
                    // the same instance.
                    if (bill.SaleWay != PosEnumSellWay.RETURN && isChangeReturn)
                    {
                        String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                        String strPay = GetNumberString(Math.abs(pay.PayAmt), false);
                        SendLineText(makeFooter(change, pay.PaymentName,
                                strPay));
                        flagSaveChangeAmtData = true;
                    }
                    else
                    {
                        // The row shows the tendered amount, paid plus change: PayAmt 95 with
                        // ChgAmount 5 prints 100.00. Only the first printed row carries the
                        // payment label; later rows leave the label column blank.
                        double payamt = pay.PayAmt + pay.ChgAmount;
                        String strPay = GetNumberString(payamt, false);

                        if(payIndex == 0){
                            String paytext = mContext.getString(R.string.PrinterBaseBillPaymentName);
                            SendLineText(makeFooter(paytext, pay.PaymentName,
                                    strPay));
                            payIndex += 1;
                        }else {
                            SendLineText(makeFooter("", pay.PaymentName,
                                    strPay));
                        }

                        // Keeps the last flow with positive change, as long as no explicit change
                        // row has been seen so far.
                        if (!flagSaveChangeAmtData
                                && pay.ChgAmount > 0)
                        {
                            chg = pay;
                        }
                    }
                }

                // The change line is labelled with the name of the Cash payment from SysParm, or
                // left blank when that lookup returns null.
                if (!flagSaveChangeAmtData && chg != null && chg.ChgAmount > 0)
                {
                    String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    Payment pm = SysParm.queryPaymentByCode(PosEnumPayWay.Cash
                            .getValue());
                    SendLineText(makeFooter(change, pm == null ? ""
                            : pm.Name, GetNumberString(chg.ChgAmount, false)));
                }
            }
			/*** 营业员  ***/
			if ( !TextUtils.isEmpty(Items.get(0).SalesmanName) && bPrintAssistant) {

				// Only the first item's salesman is printed. The test above reads Items.get(0)
				// before checking bPrintAssistant, so an empty item list throws there and this
				// method returns false.
				String operator = mContext.getString(R.string.SaleManDialogEdinputViewLabel)+Items.get(0).SalesmanName;

                SendLineText(operator);

            }

            // 会员卡信息
            if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {

                // 打印次卡商品
                for (Item item : Items) {
                    // For each card item, remaining uses are the stored usable_num minus this
                    // sale's quantity, floored at 0 and printed as a double; "5" with quantity 2
                    // prints 3.0. An unparsable count is taken as 0, and no line is printed when
                    // no matching card row with non-zero uses is found.
                    if (item.isCard) {
                        String strText = "本次:" + item.ItemName + "消费次卡次数:"
                                + item.SaleQty;
                        SendLineText(strText);

                        List<CardItem> listI = CardItem.find(CardItem.class,
                                "Item_code = ? and Card_id = ? and usable_num != '0'",
                                item.ItemCode, item.cardID);

                        if (listI != null && listI.size() > 0) {
                            int usableNum = 0;
                            try {
                                usableNum = Integer.parseInt(listI.get(0).usableNum);
                            }catch (NumberFormatException nfe){
                                nfe.printStackTrace();
                            }

                            double remainNum = usableNum - item.SaleQty;
							if(remainNum<0) remainNum=0;
                            SendLineText(item.ItemName+"(剩余次数):" + remainNum);
                        }

                    }
                }

                //打印会员姓名
                if (bPrintVipName && bill.MemberInfo.MemberName != null
						&& ! "null".equals(bill.MemberInfo.MemberName)
						&& !"".equals(bill.MemberInfo.MemberName)) {

                    String strText = "会员姓名:"
                            + bill.MemberInfo.MemberName;
                    SendLineText(strText);
                }

                String cardNo = bill.MemberInfo.MemberCode;
                // getHide keeps only the first and last characters of the member code.
                String hideCardNo = getHide(cardNo);

                String cardName = mContext
                        .getString(R.string.PrinterBasePrintMemberCode);

                String strAlignLeft = String.format("%s %s", cardName,
                        hideCardNo);

                SendLineText(strAlignLeft);

                // 剩余积分，剩余余额
                String scoreCardinal = SysParm.getSystem("ScoreCardinal", "0");
                // Remaining stored value is the member's remainValue minus every ValueCard payment
                // in this bill; 100 with a 30 card payment prints 70.
                double cardValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
                String value =mContext.getString(R.string.remainValue);

                //消费的收款方式只要有储值卡储值，就执行如下代码
                for (PayFlow pay : listPayFlow) {
                    if (pay.PaymentCode
                            .equals(PosEnumPayWay.ValueCard.getValue())) {
                        cardValue = cardValue-pay.PayAmt;
                    }
                }
                String strvalue = String.format("%s %s", value, ExtFunc.round(cardValue,2));
                if (!showPrintAgainText)
                    SendLineText(strvalue);

				// payMoney sums all non-points payments, and also points payments when
				// IsScorePayingNoScoring is "N". totalScore collects each points payment's
				// PayScore as a negative number.
				int totalScore = 0;	//总消费_此次消费总积分不为负数
				String IsScore = SysParm.getSystem("IsScorePayingNoScoring", "Y");
				double payMoney = 0;	//实际消费_扣除使用积分的消费
				for (PayFlow pay : listPayFlow) {
					if (!pay.PaymentCode.equals(PosEnumPayWay.Score.getValue())) {
						payMoney += pay.PayAmt;
					}
					if (pay.PaymentCode.equals(PosEnumPayWay.Score.getValue())) {
						if (IsScore.equals("N")) {
							payMoney = payMoney + pay.PayAmt;
						}
						totalScore -= pay.PayScore;
					}
				}

                //消费积分
                double exchange = ExtFunc.parseDouble(scoreCardinal);
                String score =mContext.getString(R.string.score);
                // On a return, points earned are payMoney / ScoreCardinal, truncated, and taken
                // off the points spent. For example, 20 points spent with payMoney 55 and cardinal
                // 10 gives 20 - 5 = 15, which is added to remainScore.
                if (bill.SaleWay==PosEnumSellWay.RETURN){
                    if (payMoney!=0&&exchange > 0) {
						int strGetScore = (int)(payMoney/exchange);
						totalScore = Math.abs(totalScore) - Math.abs(strGetScore);
                    }
					// The points line is also suppressed when Constant.isLsPro is set, in addition
					// to reprints.
					strAlignLeft = String.format("%s %s", score, bill.MemberInfo.remainScore + totalScore);
					if (!showPrintAgainText
							&& !Constant.isLsPro){
						SendLineText(strAlignLeft);
					}
				}
				else {
                    // Earned points are payMoney / ScoreCardinal truncated. With remaining 100,
                    // payMoney 55, cardinal 10 and 20 points spent: 100 + 5 - 20 = 85. The
                    // division runs before the cardinal check; with a zero cardinal the int cast
                    // does not throw, and the else branch ignores the result.
                    int strGetScore = (int)(payMoney/exchange);
					if (exchange > 0) {
						int scoreBalance = bill.MemberInfo.remainScore + strGetScore + totalScore;
						strAlignLeft = String.format("%s %s", score, scoreBalance);
						if (!showPrintAgainText)
							SendLineText(strAlignLeft);
					}else {
						strAlignLeft = String.format("%s %s", score, bill.MemberInfo.remainScore + totalScore);
						if (!showPrintAgainText)
							SendLineText(strAlignLeft);
					}
                }
            }

			String footer1 = SysParm.getSystem("BillPrintFooter1", "");
			String footer2 = SysParm.getSystem("BillPrintFooter2", "");
			String footer3 = SysParm.getSystem("BillPrintFooter3", "");
			String footer4 = SysParm.getSystem("BillPrintFooter4", "");
			String footer5 = SysParm.getSystem("BillPrintFooter5", "");
			String footer6 = SysParm.getSystem("BillPrintFooter6", "");
			String footer7 = SysParm.getSystem("BillPrintFooter7", "");
			String footer8 = SysParm.getSystem("BillPrintFooter8", "");

			if (!footer1.equalsIgnoreCase(""))
				PrintLeftString(footer1);
			if (!footer2.equalsIgnoreCase(""))
				PrintLeftString(footer2);
			if (!footer3.equalsIgnoreCase(""))
				PrintLeftString(footer3);
			if (!footer4.equalsIgnoreCase(""))
				PrintLeftString(footer4);
			if (!footer5.equalsIgnoreCase(""))
				PrintLeftString(footer5);
			if (!footer6.equalsIgnoreCase(""))
				PrintLeftString(footer6);
			if (!footer7.equalsIgnoreCase(""))
				PrintLeftString(footer7);
			if (!footer8.equalsIgnoreCase(""))
				PrintLeftString(footer8);

			// The memo is skipped when it is null, empty or the literal text "null".
			if (bill.Memo != null   &&   !"null".equals(bill.Memo) &&   !TextUtils.isEmpty(bill.Memo)) {
				PrintLeftString("备注:"+bill.Memo);
			}

			for (int i = 0; i < footLine; i++) {
				SendLineText("  ");// 下降n行
			}

            // The callback ignores every status and returns a null binder, so a true result from
            // this method means only that submission did not throw.
            mPrintManager.printLocaleJob(receiptTask, new IPrintJobStatusCallback() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onPrintJobStatusChange(int status, String msg)
                        throws RemoteException {
                }
            });

		} catch (Exception e) {
			Log.v("PrintEnd失败！", e.getMessage());
            e.printStackTrace();
			success = false;
		}
		return success;
	}

	// 打印次卡购买/退卡小票
	public boolean printCardBuy(List<CardItem> cardItemList,
                                String operatorCode, String memberCode, String paymentName,
                                boolean isBuy) {
        boolean success = false;
		try {
			if (!PrintBillHead())
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed2));

			if (!printCardBuyContent(cardItemList, operatorCode, memberCode,
                    paymentName, isBuy))
				throw new Exception(
						mContext.getString(R.string.PrinterBasePrintBillFailed3));

            SendLineText(GetStringWithChar("\n", footLine));

            mPrintManager.printLocaleJob(receiptTask, new IPrintJobStatusCallback() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onPrintJobStatusChange(int status, String msg)
                        throws RemoteException {
                }
            });
            success = true;
		} catch (Exception e) {
			Log.v("printreport error", e.getMessage());
		}
		return success;
	}

	private boolean printCardBuyContent(List<CardItem> cardItems,
                                        String operatorCode, String code, String paymentName,
                                        boolean isBuy) {
		boolean success = true;
		try {
			mAppcts = (ApplicationExt) mContext.getApplicationContext();

			for (CardItem card : cardItems) {

				// The timestamp is taken per card in yyMMddHHmmss form. It builds the "TMC"
				// transaction number, and its first 10 characters (down to minutes) are the
				// printed time, so cards printed in the same second share a number.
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

				double num = 0;
				// Quantity is purCardNum on a purchase and the parsed refundCount on a refund; an
				// unparsable refund count leaves num at 0, so the amount line prints 0.00.
				if(isBuy) {
					strAlignLeft = "数    量：" + card.purCardNum;
					num = card.purCardNum;
				}else {
					strAlignLeft = "数    量："  + card.refundCount;

					try {
						num = Double.valueOf(card.refundCount);
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}
				SendLineText(strAlignLeft);


				// Amounts use two decimals: unit price 30 with quantity 2 prints "60.00".
				DecimalFormat formatter = new DecimalFormat("###0.00");
				strAlignLeft = "单    价：" + ExtFunc.parseMYDouble(formatter.format(card.salePrice));
				SendLineText(strAlignLeft);

				strAlignLeft = "金    额："
						+ formatter.format(card.salePrice * num);

				SendLineText(strAlignLeft);

				strAlignLeft = "收 银 员：" + operatorCode;
				SendLineText(strAlignLeft);

				String branchName = SysParm.getSystem("BranchName", "");
				strAlignLeft = "门    店：" + branchName;
				SendLineText(strAlignLeft);

				String clientCode = SysParm.getSystem("ClientCode", "");
				strAlignLeft = "机    号：" + clientCode;
				SendLineText(strAlignLeft);

				strAlignLeft = "打印时间：" + time.substring(0, 10);
				SendLineText(strAlignLeft);

				if (card.memo != null &&   !"null".equals(card.memo) &&   !TextUtils.isEmpty(card.memo)) {
					strAlignLeft = "备注:"+card.memo;
					SendLineText(strAlignLeft);
				}

			}
		} catch (Exception e) {
			Log.v("PrintHead失败！原因：", e.getMessage());
			success = false;
		}
		return success;
	}

    /**
     * Splits by characters, not bytes, into chunks of bytesOfLine / 2 = 25. The count is length /
     * 25 + 1, so 60 characters give rows of 25, 25 and 10, while exactly 50 give two full rows and
     * a final empty one.
     */
    public void changePrintLineNum(String str){
			int number = str.length(); // 字符串长度
			int idx = 0; // 起始索引
			int lineCount = number / (bytesOfLine / 2) + 1;

			for (int i = 0; i < lineCount; i++) {
				// i的起始索引
				idx = bytesOfLine / 2 * i;

				String	printStr = i == lineCount - 1 ? str.substring(idx,
							str.length()) : str.substring(idx,
							bytesOfLine / 2 * (i + 1));

				PrintLeftString(printStr);
			}
	}

	/**
	 * Adds (50 - bytes) / 2 spaces on the left; four Chinese characters (12 bytes) get 19. Text
	 * wider than the line gets none, and an encoding failure returns the text unpadded.
	 */
	private String makeAlignCenter(String str) {
        StringBuilder text = new StringBuilder(str);
		try {
			int len = str.getBytes(encodingType).length;
			int spaceNum = (bytesOfLine - len) / 2;

			for (int i = spaceNum; i > 0; i--)
				text.insert(0, " ");
		} catch (Exception e) {
			Log.v("makeAlignCenter", e.getMessage());
		}

		return text.toString();
	}

	/**
	 * Pads the left until the text's bytes reach 50; longer text is returned as is.
	 */
	private String makeAlignRight(String str) {
        StringBuilder text = new StringBuilder(str);
		try {
			int len = str.getBytes(encodingType).length;
			int spaceNum = bytesOfLine - len;

			for (int i = spaceNum; i > 0; i--)
				text.insert(0, " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text.toString();
	}

	/**
	 * Label and payment name are left-aligned and padded to their widths, and the amount is
	 * right-aligned in its own width. For example "现金" (6 bytes) gets 6 spaces in the 12-byte name
	 * column. Over-long parts get no padding and push later columns right.
	 */
	private String makeFooter(String info, String payway, String payamt) {
		String strTmp;
		int spaceNum;
        StringBuilder text = new StringBuilder("");
		try {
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

	/**
	 * Drops characters from the end until the byte length fits, so a multi-byte character is never
	 * split. If even the first character is too wide, the loop ends on that single character and
	 * returns it.
	 */
	private String subMaxLenghtString(String source, int length)
			throws UnsupportedEncodingException {
		int i = 0;
		String strTmp = "";

		if (source.getBytes(encodingType).length > length) {
			for (i = source.length(); i > 0; i--) {
				strTmp = source.substring(0, i);
				if ((length - strTmp.getBytes(encodingType).length) >= 0)
					return strTmp;
			}
			return strTmp;
		} else
			return source;
	}

	/**
	 * The name is cut or padded to 18 bytes, the quantity is left-aligned in 18 bytes and the
	 * subtotal right-aligned in 8, filling 44 of the 50 bytes. On an encoding failure the partly
	 * built row is returned.
	 */
	private String makeListItem(String name, String prc, String num, String sub) {
		String strTmp;
		int spaceNum;
        StringBuilder text = new StringBuilder("");
		try {
			if (bytesOfName > 0) {
				spaceNum = bytesOfName - name.getBytes(encodingType).length;
				if (spaceNum < 0) {
					strTmp = name;
					for (int i = name.length(); i > 0; i--) {
						strTmp = name.substring(0, i);
						if ((bytesOfName - strTmp.getBytes(encodingType).length) >= 0)
							break;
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
				strTmp = num;
				spaceNum = bytesOfNum - strTmp.getBytes(encodingType).length;
				text.append(strTmp);
				text.append(GetSpaceWithNum(spaceNum));
			}
			if (bytesOfSubtotal > 0) {
				strTmp = sub;
				spaceNum = bytesOfSubtotal - strTmp.getBytes(encodingType).length;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(strTmp);
			}
		} catch (Exception e) {
			Log.v("makelistitem", "转码失败");
            e.printStackTrace();
		}
		return text.toString();
	}

	/**
	 * Returns the text repeated num times; zero or a negative count gives an empty string.
	 */
	private String GetStringWithChar(String theStr, int num) {
        StringBuilder str = new StringBuilder("");
		for (int i = num; i > 0; i--)
			str.append(theStr);
		return str.toString();
	}

	/**
	 * Clamps to one line width; zero or negative counts give an empty string, which is how
	 * over-long fields end up unpadded.
	 */
	private String GetSpaceWithNum(int num) {
        StringBuilder str = new StringBuilder("");
		if (num > bytesOfLine)
			num = bytesOfLine;
		for (int i = num; i > 0; i--)
			str.append(" ");
		return str.toString();
	}

	/**
	 * Always formats with two decimals first. With isCut the pattern is chosen from that result:
	 * 3.00 prints "3", 2.50 prints "2.5", 1.25 prints "1.25". DecimalFormat's default HALF_EVEN
	 * rounding applies.
	 */
	private String GetNumberString(double theFloat, boolean isCut) {
		String returnStr;
		DecimalFormat formater = new DecimalFormat("###0.00");

		String temp = formater.format(theFloat);

		if (isCut) {
			if (temp.endsWith(".00"))
				formater.applyPattern("###0");
			else if (temp.endsWith("0"))
				formater.applyPattern("###0.0");
			else
				formater.applyPattern("###0.00");
		}
		returnStr = formater.format(theFloat);
		return returnStr;
	}

	/**
	 * Centres each header in its column with equal padding on both sides. When odd padding leaves
	 * the running text one byte short of the summed column widths, a space is added; for example 5
	 * bytes in 18 gets 6 + 6 and then one more space. Returns null on an encoding failure.
	 */
	private String makeListHead(String name, String prc, String num, String sub) {
		int spaceNum;
        StringBuilder text = new StringBuilder("");

        int len;
		try {
			
			if (bytesOfName > 0) {
				len = name.getBytes(encodingType).length;

				spaceNum = (bytesOfName - len) / 2;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(name);
				text.append(GetSpaceWithNum(spaceNum));
				if (bytesOfName > text.toString().getBytes(encodingType).length)
					text.append(" ");

			}
			if (bytesOfPrice > 0) {
				len = prc.getBytes(encodingType).length;
				
				spaceNum = (bytesOfPrice - len) / 2;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(prc);
				text.append(GetSpaceWithNum(spaceNum));
				if ((bytesOfName + bytesOfPrice) > text.toString()
						.getBytes(encodingType).length)
					text.append(" ");
			}
			if (bytesOfNum > 0) {
				len = num.getBytes(encodingType).length;
				spaceNum = (bytesOfNum - len) / 2;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(num);
				text.append(GetSpaceWithNum(spaceNum));
				if ((bytesOfName + bytesOfNum + bytesOfPrice) > text.toString()
						.getBytes(encodingType).length)
					text.append(" ");
			}
			if (bytesOfSubtotal > 0) {
				len = sub.getBytes(encodingType).length;
				spaceNum = (bytesOfSubtotal - len) / 2;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(sub);
				text.append(GetSpaceWithNum(spaceNum));
				if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > text
						.toString().getBytes(encodingType).length)
					text.append(" ");
			}
			return text.toString();

		} catch (Exception e) {
			Log.v("makeListHead", "编码转换失败");
		}
		return null;

	}

	/**
	 * Always returns true; callers' success flags come from exceptions thrown elsewhere, not from
	 * this result.
	 */
	private boolean SendLineText(String strText) {
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(strText + "\n", new CharacterParams(1, 2)));
		return true;
	}

	/**
	 * When the two texts fit with at least one space between them, the right text is pushed to the
	 * line end: 20 and 20 bytes get 10 spaces. Otherwise, including an exact fit, the right text
	 * moves to the next line at column 0.
	 */
	private String makeAlignSideLeft(String txtLeft, String txtRight) {
        StringBuilder text = new StringBuilder("");
		try {
			int len1 = txtLeft.getBytes(encodingType).length;
			int len2 = txtRight.getBytes(encodingType).length;
			int spaceNum = bytesOfLine - len1 - len2;

			// 放不下时右侧文字换到下一行
			if (spaceNum > 0)
				text.append(txtRight);
			else
				text.append("\n" + txtRight);

			for (int i = spaceNum; i > 0; i--) {
				text.insert(0, " ");
			}
			text.insert(0, txtLeft);

		} catch (Exception e) {
			Log.v("makeAlignSideLeft", e.getMessage());
		}
		return text.toString();
	}

	/**
	 * Builds a separator of bytesOfLine dashes, matching the full line width.
	 */
	private String makeListLine() {
        StringBuilder text = new StringBuilder("");

		for (int i = bytesOfLine; i > 0; i--)
			text.insert(0, "-");
		return text.toString();
	}

	/**
	 * 打印报表方法
	 * 
	 * @param reportArray
	 *            支持报表格式编写的报表字符串数组
	 * @param errMsg
	 *            错误提示信息（未写入）
	 * @return 打印成功或失败
	 */
	public boolean PrintReport(ArrayList<String> reportArray, StringBuilder errMsg) {
		String rowStr;
		try {
			// Each report row becomes one line as is, with no width handling, followed by the
			// footLine feed and one submission.
			for (int i = 0; i < reportArray.size(); i++) {
				rowStr = reportArray.get(i);
				PrintLeftString(rowStr);
			}
			for (int i = 0; i < footLine; i++) {
				SendLineText("  ");// 下降n行
			}

            mPrintManager.printLocaleJob(receiptTask, new IPrintJobStatusCallback() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onPrintJobStatusChange(int status, String msg)
                        throws RemoteException {
                }
            });
		} catch (Exception e) {
			Log.v("printreport error", e.getMessage());
			return false;
		}

		return true;
	}

	private boolean PrintCenterString(String str) {
		// The extra "\n" plus the one SendLineText adds leaves a blank line after the centred
		// text.
		SendLineText(makeAlignCenter(str + "\n"));
		return true;
	}

	private boolean PrintLeftString(String str) {
		SendLineText(str);
		return true;
	}

	/**
	 * Masks every character except the first and last: "123456" becomes "1****6", and codes of two
	 * characters or fewer are unchanged. A null code throws from the StringBuilder constructor.
	 */
	public String getHide(String str) {
		//用户打印的会员号，只显示首尾字符，中间以*字符代替
		StringBuilder bui = new StringBuilder(str);

		for (int i = 1; i < str.length() - 1; i++) {
			bui.setCharAt(i, '*');
		}
		return bui.toString();
	}

    /**
     * A zero score prints a stored-value recharge receipt, and any other score prints a points
     * receipt. Either content method submits the job itself, after the shared head has been
     * appended.
     */
    public void PrintRechargeBill(String paymentCode, MemberInfo member,
                                  String recharge, String peymoney, int score) throws Exception {
        if (score == 0) {
            if (!PrintBillHead()) {
                throw new Exception(
                        mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!PrintRechargeBillContent(paymentCode, member, recharge, peymoney)) {
                throw new Exception(
                        mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
        } else {
            if (!PrintBillHead()) {
                throw new Exception(
                        mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!PrintScoreContent(member, score)) {
                throw new Exception(
                        mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
        }
    }

	private boolean PrintRechargeBillContent(String paymentCode,
                                             MemberInfo member, String recharge, String peymoney) {
		mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String payName = "";
        // Maps the five known payment codes to fixed Chinese names; any other code prints an empty
        // payment name.
        if(paymentCode.equals(PosEnumPayWay.WxPay.getValue())){
            payName = "微信";
        } else if(paymentCode.equals(PosEnumPayWay.AliPay.getValue())){
            payName = "支付宝";
        } else if(paymentCode.equals(PosEnumPayWay.BankCard.getValue())){
            payName = "银行卡";
        }else if(paymentCode.equals(PosEnumPayWay.Cash.getValue())){
            payName = "现金";
        }else if(paymentCode.equals(PosEnumPayWay.KoolPay.getValue())){
            payName = "收银通";
        }
		String strAlignLeft = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
		SendLineText(strAlignLeft);
		strAlignLeft = String.format("%s%s", mContext.getString(R.string.paytype), payName);
		SendLineText(strAlignLeft);
		strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeM), recharge);
		SendLineText(strAlignLeft);
		strAlignLeft = String.format("%s%s", mContext.getString(R.string.payM), peymoney);
		SendLineText(strAlignLeft);
		// The balance is rounded to two places but printed through %s on a double, so 12.5 prints
		// as "12.5".
		double amt = ExtFunc.round(ExtFunc.parseDouble(member.RemainAmt), 2);
		strAlignLeft = String.format("%s%s", mContext.getString(R.string.valueM), amt);
		SendLineText(strAlignLeft);
		strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeS), Constant.OperatorCode);
		SendLineText(strAlignLeft);
		String BranchName = SysParm.getSystem("BranchName", "");
		strAlignLeft = String.format("%s%s", mContext.getString(R.string.branch), BranchName);
		SendLineText(strAlignLeft);
		String BranchCode = SysParm.getSystem("ClientCode", "");
		strAlignLeft = String.format("%s%s", mContext.getString(R.string.mnum), BranchCode);
		SendLineText(strAlignLeft);
		// The time line is built here but sent after the memo, so the memo comes before the print
		// time.
		String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime),time);
		if (member.Memo != null &&   !"null".equals(member.Memo) &&   !TextUtils.isEmpty(member.Memo)) {
			SendLineText("备注:"+member.Memo);
		}

		SendLineText(strAlignLeft);
		for (int i = 0; i < footLine; i++) {

                SendLineText("  ");// 下降n行

		}
        mPrintManager.printLocaleJob(receiptTask, new IPrintJobStatusCallback() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onPrintJobStatusChange(int status, String msg)
                    throws RemoteException {
            }
        });

		return true;
	}

    private boolean PrintScoreContent(MemberInfo member, int score) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String strAlignLeft = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
        SendLineText(strAlignLeft);
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.recharges), score);
        SendLineText(strAlignLeft);
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.valueS), member.RemainScore);
        SendLineText(strAlignLeft);
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeS), Constant.OperatorCode);
        SendLineText(strAlignLeft);
        String BranchName = SysParm.getSystem("BranchName", "");

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.branch), BranchName);
        SendLineText(strAlignLeft);
        String BranchCode = SysParm.getSystem("ClientCode", "");
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.mnum), BranchCode);
        SendLineText(strAlignLeft);
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime),time);
        SendLineText(strAlignLeft);
        if (member.Memo != null &&   !"null".equals(member.Memo) &&   !TextUtils.isEmpty(member.Memo)) {
            SendLineText("备注:"+member.Memo);
        }

        // The feed is added twice: footLine newlines in one item, then footLine items of "  \n",
        // each followed by another newline from SendLineText.
        SendLineText(GetStringWithChar("\n", footLine));

        for (int i = 0; i < footLine; i++) {
            SendLineText("  \n");// 下降n行

        }

        mPrintManager.printLocaleJob(receiptTask, new IPrintJobStatusCallback() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onPrintJobStatusChange(int status, String msg)
                    throws RemoteException {
            }
        });

        return true;
    }

    /**
     * Appends raw text with default character params and no added newline. It does not submit, so
     * the text goes out with the next Print* call on the shared job.
     */
    public void printLine(String lineString){
        receiptTask.addPrintItemJobTask(new PrintItemJobInfo(lineString, new CharacterParams()));
    }

    /**
     * A fixed-layout wholesale settlement slip: centred title and tenant, order number and
     * operator on one line, then the amounts and payment. It submits at the end and always returns
     * true unless a call throws.
     */
    public boolean PrintFastPayContent(String tenantName, String orderNo,
                                       String operator, String date, String pName, String payMoney,
                                       String discountMoney, String receiveMoney, String payment) throws Exception {

        SendLineText(makeAlignCenter("批发销售结算凭证"));
        SendLineText(makeAlignCenter(tenantName));
        SendLineText(makeAlignSideLeft(orderNo, operator));
        SendLineText(date);
        SendLineText(pName);
        SendLineText("应结金额:"+payMoney);
        SendLineText("本次优惠:"+discountMoney);
        SendLineText("本次收款:"+receiveMoney);
        SendLineText(makeListLine());
        SendLineText("付款");
        SendLineText("    "+payment);

        // A zero count yields an empty string, so this adds just the single newline from
        // SendLineText.
        SendLineText(GetStringWithChar("\n", 0));

        SendLineText(makeAlignCenter("谢谢光临,欢迎再来!"));
        SendLineText(GetStringWithChar("\n", 1));



        mPrintManager.printLocaleJob(receiptTask, new IPrintJobStatusCallback() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onPrintJobStatusChange(int status, String msg)
                    throws RemoteException {
            }
        });


        return true;
    }

}
