/*
 * Lays out sales, member-card, recharge, points, report and settlement receipts as lines of text
 * and sends them to a printer obtained through a bound AIDL device service. A static
 * ServiceConnection stores the device service in the static serviceManager once binding completes,
 * and each print entry point asks it for a printer before calling printText. Lines are appended to
 * one static list shared by every instance: a job's head, content and end steps add to it in that
 * order, and the last step sends the whole list, so anything already in it is printed with the
 * next job. Column layout is measured in GB2312 bytes against a 32-byte line, with widths fixed in
 * initParam and options read from SysParm.
 */
package com.taltetro.tdhelper.print;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.lkl.cloudpos.util.Debug;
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

public class LklPrinter{
	/**
	 * Action of the implicit intent that createExplicitFromImplicitIntent resolves to a concrete
	 * service before binding.
	 */
	public static final String LKL_SERVICE_ACTION = "lkl_cloudpos_mid_service";
	/**
	 * Static and shared by all instances; assigned only in onServiceConnected, so it stays null
	 * until the asynchronous bind completes, and every print method dereferences it to get the
	 * printer.
	 */
	public static AidlDeviceService serviceManager = null;
	/**
	 * Printer handle re-fetched from serviceManager at the start of each print job; the end step
	 * of each job uses it to send dataList.
	 */
	private AidlPrinter printerDev = null;
	public StringBuilder printPreview;
	public boolean isPreview = false;
	/**
	 * Amount due shown on the sale receipt; this class only reads it, so the caller sets it before
	 * PrintBill.
	 */
	public double needAmount = 0;
	/**
	 * PrintBillEnd sets this when it prints a change line taken from a change payment row, which
	 * then suppresses the fallback change line built from ChgAmount.
	 */
	public boolean flagSaveChangeAmtData = false;//找零明细是否已单独保存
	/**
	 * When true, PrintBillContent adds a centered reprint label and PrintBillEnd leaves out the
	 * member balance and points lines.
	 */
	public boolean showPrintAgainText = false;
	/**
	 * One static buffer for all instances; SendLineText, printLine and the title lines append to
	 * it and printText sends its full contents.
	 */
	private static ArrayList<PrintItemObj> dataList = new ArrayList<PrintItemObj>();
	private Context mContext;
	/**
	 * Number of trailing blank lines, and of newline pairs, added after a receipt so the paper can
	 * be torn off; read from PrintFootLine with default 3.
	 */
	private int footLine = 0;
	private int printCount = 1;
	/**
	 * Every width calculation uses byte lengths in this charset, where a CJK character takes 2
	 * bytes and an ASCII character 1, so a 32-byte line fits 16 CJK or 32 ASCII characters.
	 */
	private String encodingType = "GB2312";
	protected int PrintDelay = 0;
	/**
	 * Item row layout: name 18 + price 0 + qty 6 + subtotal 8 = 32 bytes, the full line; the
	 * footer row is info 8 + pay way 12 + amount 12 = 32.
	 */
	private int bytesOfLine = 0,bytesOfName = 0,bytesOfPrice = 0,bytesOfNum = 0,bytesOfSubtotal = 0,bytesOfInfo = 0,bytesOfPayway = 0,bytesOfPay = 0;
	/**
	 * bIsPrintSmallChange starts true and is not reassigned in this class; the others are set from
	 * SysParm in initParam.
	 */
	private boolean bPrintItemCode = false,bPrintOriginalPrice = false,bPrintVipName = false,bPrintAssistant = false,bIsPrintSmallChange = true,bIsPrintSumDiscount = false;
	private static LklPrinter printer = null;
	private ApplicationExt mAppcts;
	
	public static LklPrinter getInstance(Context mContext){
		// Clears the static dataList before building a new instance. Only PrintBill clears it, between
		// copies, so lines left from other jobs would print again if the old instance were reused.
		dataList.clear();
		printer = new LklPrinter(mContext);
		return printer;
	}
	
	/**
	 * Starts a bind only if no service proxy is stored yet; the bind completes asynchronously, so
	 * serviceManager can still be null when the constructor returns.
	 */
	public LklPrinter(Context mContext){
		this.mContext = mContext;

		if(serviceManager == null){
			bindService(mContext);
		}
		initParam();
	}
	/**
	 * Static connection shared by every instance and by unBind. On disconnect it only logs, so
	 * serviceManager keeps whatever proxy it last held.
	 */
	private static ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
			if (serviceBinder != null) {
				serviceManager = AidlDeviceService.Stub.asInterface(serviceBinder);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Debug.d("AidlService服务断开了");
		};
	};
	/**
	 * Returns an explicit intent only when exactly one installed service matches the action; with
	 * zero or several matches it returns null, and bindService then binds nothing. Newer Android
	 * versions reject implicit intents in bindService, hence the lookup.
	 */
	public static Intent createExplicitFromImplicitIntent(Context context,Intent implicitIntent){
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		Intent explicitIntent = null;
		if (resolveInfo != null && resolveInfo.size() == 1) {
			ResolveInfo serviceInfo = resolveInfo.get(0);
			String packageName = serviceInfo.serviceInfo.packageName;
			String className = serviceInfo.serviceInfo.name;
			ComponentName component = new ComponentName(packageName, className);
			explicitIntent = new Intent(implicitIntent);
			explicitIntent.setComponent(component);
		}

		return explicitIntent;
	}

	/**
	 * Binding with BIND_AUTO_CREATE starts the service if needed; the proxy arrives later through
	 * conn.onServiceConnected.
	 */
	public static void bindService(Context mContext) {
		Intent intent = new Intent();
		intent.setAction(LKL_SERVICE_ACTION);
		Intent eintent = LklPrinter.createExplicitFromImplicitIntent(mContext,intent);
		if (eintent != null) {
			eintent = new Intent(eintent);
			mContext.bindService(eintent, conn, Context.BIND_AUTO_CREATE);
		} 
	}

	/**
	 * Unbinds the shared static connection; Android throws IllegalArgumentException if this
	 * connection is not currently bound on that context.
	 */
	public static void unBind(Context mContext){
		if(conn != null){
			mContext.unbindService(conn);
		}
	}

	
	/**
	 * Column widths are fixed here; the item code, original price, member name and assistant flags
	 * come from two-character SysParm strings, first character for one flag and the remainder for
	 * the other.
	 */
	private void initParam(){//不同的打印机实例需要根据具体打印机特性设置参数
		bytesOfLine = 32;//一行最大打印字节数
		bytesOfNum = 6;//数量列的宽度
		bytesOfPrice = 0;//单价列的宽度(0为不打印)
		bytesOfSubtotal = 8;//小计列的宽度	
		bytesOfName = 18;//行宽 减 数量列宽 减 单价列宽 减 小计列宽
		bytesOfInfo = 8;
		bytesOfPayway = 12;
		bytesOfPay = 12;
		// ParseInt is applied to the SysParm text; PrintNoteCount gives the number of copies
		// PrintBill prints.
		footLine = ExtFunc.ParseInt(SysParm.getSystem("PrintFootLine", "3"));
		printCount = ExtFunc.ParseInt(SysParm.getSystem("PrintNoteCount", "1"));//打印张数
		bIsPrintSumDiscount = SysParm.getSystem("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");
		//判断是否打印商品编号
		String strTmp = SysParm.getSystem("xp_param", "00");
		// For xp_param "10" only the item code is printed, "01" only the original price, "11"
		// both; the second test compares the whole remainder, so it must be exactly "1".
		if( strTmp.substring(0,1).equalsIgnoreCase("1") )
			bPrintItemCode = true;
		if( strTmp.substring(1).equalsIgnoreCase("1") )
			bPrintOriginalPrice = true;
		//其它参数
		String strTmp1 = SysParm.getSystem("va_param", "00");
		// va_param follows the same layout: first character enables the member name, remainder
		// enables the salesman line.
		if( strTmp1.substring(0,1).equalsIgnoreCase("1") )
			bPrintVipName = true;
		if( strTmp1.substring(1).equalsIgnoreCase("1") )
			bPrintAssistant = true;
	}

	/**
	 * Fetches the printer, then for each copy runs head, content and end; the end step sends
	 * dataList, and a false from any step becomes an Exception carrying a string resource message.
	 */
	public void PrintBill(BillInfo bill, ArrayList<Item> listItem,
                          ArrayList<PayFlow> listPayFlow) throws Exception {
		if ((listItem.size() != 0) && (listPayFlow.size() == 0)){
		}
		
		try {
			// If this throws RemoteException, PrintBill rethrows it.
			printerDev = (AidlPrinter.Stub.asInterface(serviceManager

				.getPrinter()));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw e;
		}

		// printCount is decremented in place, so it is used up after one PrintBill call on this
		// instance. Each pass appends to dataList, PrintBillEnd sends it, and it is then cleared
		// before the next copy.
		while (printCount-- > 0){ //打印张数
			// Each step catches its own exceptions and returns false, which is turned into the
			// thrown Exception here.
			if (!PrintBillHead())
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));//小票头出错
			if (!PrintBillContent(bill, listItem, listPayFlow))
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));//小票内容出错
			if (!PrintBillEnd(bill, listItem, listPayFlow))
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));//小票尾出错
			dataList.clear();
		}
	}
	
	/**
	 * Adds the configured title and branch as centered size-24 items, each only when non-empty;
	 * returns false only if reading SysParm throws.
	 */
	protected boolean PrintBillHead() {
		boolean result = false;
		try {
			String BillTitle = SysParm.getSystem("BillPrintTitle", "");
			String BranchName = SysParm.getSystem("BillPrintBranch", "");
			
			if (BillTitle.length() > 0) {
				dataList.add(new PrintItemObj(BillTitle, 24, false, PrintItemObj.ALIGN.CENTER));
			}
				
			if (BranchName.length() > 0) {
				dataList.add(new PrintItemObj(BranchName, 24, false, PrintItemObj.ALIGN.CENTER));
			}
			
			result = true;
		} catch (Exception e) {
			Log.v("PrintHead失败！原因：", e.getMessage());
		}
		return result;
	}

	protected boolean PrintBillContent(BillInfo bill, ArrayList<Item> listItem,
                                       ArrayList<PayFlow> listPayFlow) {
		boolean result = false;
		try {
			// Reprint label is centered by left padding within the 32-byte line.
			if (showPrintAgainText) {
				String againFlag = mContext.getString(R.string.PrinterBaseBillAgainFlag);
				SendLineText(makeAlignCenter(againFlag));
			}
			String strDate = "";
			// Keeps only the first 16 characters of the operation date; shorter values print
			// unchanged.
			if (bill.OperDate.length() > 16)
				strDate = bill.OperDate.substring(0, 16);
			else
				strDate = bill.OperDate;
			// Header line is the operator code, a space, then "NO:" directly followed by the bill
			// number.
			SendLineText(String.format("%s %s%s", bill.OperatorCode, "NO:", bill.BillNo));
			SendLineText(strDate);		
			SendLineText(makeListLine());
			SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem), mContext.getString(R.string.PrinterBaseBillColumnPrice), mContext.getString(R.string.PrinterBaseBillColumnQnty), mContext.getString(R.string.PrinterBaseBillColumnSub)));
			SendLineText(makeListLine());
			// sumDiscount adds OriginalPrice × SaleQty − saleMoney only for items with a positive
			// original price; e.g. original 10.00, qty 2, money 17.00 adds 3.00.
			double sumQty = 0, sumDiscount = 0;
			String itemName = null,strText = null,orgprice = null;
			boolean isPrintShortName = SysParm.getSystem("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
			for(Item item: listItem){
				sumQty += item.SaleQty;
				if (item.OriginalPrice > 0)
					sumDiscount += item.OriginalPrice * item.SaleQty - item.saleMoney;
				// Quantities drop trailing zeros (2.00 → "2", 1.50 → "1.5") while prices and money
				// keep two decimals.
				String saleQnty = GetNumberString(item.SaleQty, true);
				String salePrice = GetNumberString(item.SalePrice, false);	
				String saleMoney = GetNumberString(item.saleMoney, false);
				if (isPrintShortName)  //打印商品简称
					itemName = item.ShortName;
				else //打印商品详称
					itemName = item.ItemName;
				// Falls back to the full item name when the short name is null or empty.
				if (itemName == null || itemName.isEmpty())
					itemName = item.ItemName;
				if (bPrintItemCode) { //打印商品编号
					strText = item.ItemCode + " " + itemName;
					// If code plus name fits the 18-byte name column it goes on one row; otherwise
					// the text is cut to 32 bytes on its own line and the numbers follow on a
					// second row with a blank name.
					if (bytesOfName >= strText.getBytes(encodingType).length){
						strText = makeListItem(strText, salePrice,saleQnty, saleMoney);
						SendLineText(strText);
					} else {
						strText = subMaxLenghtString(strText, bytesOfLine);
						SendLineText(strText);
						strText = makeListItem("", salePrice, saleQnty, saleMoney);
						SendLineText(strText);
					}
				} else {
					strText = makeListItem(itemName,salePrice,saleQnty,saleMoney);
					SendLineText(strText);
				}
				// Original price is shown right-aligned under the item only when it is positive
				// and differs exactly from the sale price.
				if (bPrintOriginalPrice && item.SalePrice !=  item.OriginalPrice && item.OriginalPrice > 0) {
					orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
					SendLineText(makeAlignRight(String.format("%s%.2f", orgprice, item.OriginalPrice)));
				}
			}
			SendLineText(makeListLine());
			
			// oddamount is the amount of the first small-change payment row; it stays 0 when there
			// is none, which selects the simpler total layout below.
			double oddamount = 0;
			for (PayFlow pay : listPayFlow) {
				if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
					oddamount = pay.PayAmt;
					break;
				}
			}

			String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);
			
//			下面的打印主要是处理抹零是否打印和数量与金额是否在同一行的问题
			if (oddamount == 0){//没有抹零,不需要打印抹零值！
				if (bIsPrintSumDiscount && sumDiscount > 0) {//打印合计优惠金额！
					String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
					SendLineText(makeAlignSideLeft(DiscountName, GetNumberString(sumDiscount, false)));
				}

				String strSumQty = GetNumberString(sumQty, true);
				String strNeedAmount = GetNumberString(needAmount, false);
				
				// Returns print the amount due with a leading minus sign; the value itself is not
				// negated.
				if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
					strNeedAmount = "-" + strNeedAmount;
				}
				String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
				// Total quantity on the left and amount due on the right of one 32-byte line; if
				// both together reach 32 bytes the right part moves to the next line.
				String strAlignLeft = makeAlignSideLeft(String.format("%s%s", totalQtyName, strSumQty), String.format("%s%s", needPayName, strNeedAmount));
				SendLineText(strAlignLeft);
			}
			else{
				String billSumQty = GetNumberString(sumQty, true);
				// The absolute value is printed and a minus prefix added only for returns, so the
				// sign comes from SaleWay rather than from SaleMoney.
				String billSaleAmount = GetNumberString(Math.abs(bill.SaleMoney), false);
				
				if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
					billSaleAmount = "-" + billSaleAmount;
				String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
				String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);
				SendLineText(makeAlignSideLeft(totalQtyName + billSumQty, totalAmtName + billSaleAmount));
				
				String billNeedAmount = GetNumberString(needAmount, false);
				if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
					billNeedAmount = "-" + billNeedAmount;
				if (bIsPrintSmallChange) {//打印抹零！
					String oddName = mContext.getString(R.string.PrinterBaseBillOddment);
					// The rounding amount is shown with its sign inverted: oddamount 0.30 prints
					// "-0.30" and -0.30 prints "+0.30".
					String oddment = (oddamount < 0 ? "+" : "-") + GetNumberString(Math.abs(oddamount), false);
					if (bIsPrintSumDiscount && sumDiscount > 0) {//打印合计优惠金额！
						String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
						String DiscountAmount = GetNumberString(sumDiscount, false);
						// With both a discount and a rounding amount to show, discount and
						// rounding share one line and the amount due gets its own.
						SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, oddName + oddment));
						SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
					} else
						SendLineText(makeAlignSideLeft(oddName+oddment, needPayName + billNeedAmount));
				} else {
					if (bIsPrintSumDiscount && sumDiscount > 0) {//打印合计优惠金额！
						String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
						String DiscountAmount = GetNumberString(sumDiscount, false);
						SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, needPayName + billNeedAmount));
					} else
						SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
				}
			}
		
			result = true;
		} catch (Exception e) {
			Log.v("PrintConten失败！", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Prints payments and change, the member section, footers and blank feed lines, then sends all
	 * of dataList to the printer; any exception before the send makes it return false.
	 */
	protected boolean PrintBillEnd(BillInfo bill, ArrayList<Item> Items,
			ArrayList<PayFlow> listPayFlow) {
		boolean result = false;
		try {
			PayFlow chg = null;
			// j counts printed payments so only the first one carries the payment label and later
			// ones start with blank info space.
			int j = 0;
			for(int i = 0; i < listPayFlow.size();i++){
				PayFlow pay = listPayFlow.get(i);
				// Small-change rows are skipped here because PrintBillContent already shows them.
				if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue()))
					continue;
				// A row counts as change when it is an odd-flagged "CAS" payment or a cash payment
				// with a negative amount.
				Boolean isOddCash = pay.PayFlag == PosEnumPayFlag.Odd.getValue() && pay.PaymentCode.equalsIgnoreCase("CAS");
				Boolean isNegativeCash = pay.PaymentCode.equals(PosEnumPayWay.Cash.getValue()) && pay.PayAmt < 0;
				Boolean isChange = isOddCash || isNegativeCash;
				// On non-return bills a change row prints as a change line with the absolute
				// amount; on returns it falls through and prints as an ordinary payment.
				if (bill.SaleWay != PosEnumSellWay.RETURN && isChange) {
					String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
					SendLineText(makeFooter(change, pay.PaymentName, GetNumberString(Math.abs(pay.PayAmt), false)));
					flagSaveChangeAmtData = true;
				} else {
					// Printed payment is PayAmt + ChgAmount, the amount tendered; e.g. PayAmt
					// 95.00 with ChgAmount 5.00 prints 100.00.
					double payamt = pay.PayAmt + pay.ChgAmount;
					String strPay = GetNumberString(payamt, false);
					if (j == 0){
						String paytext = mContext.getString(R.string.PrinterBaseBillPaymentName);
						SendLineText(makeFooter(paytext, pay.PaymentName, strPay));
						j++;
					} else
						SendLineText(makeFooter("", pay.PaymentName, strPay));
					
					// chg ends up as the last payment row with positive change, used for the
					// fallback change line below.
					if (!flagSaveChangeAmtData && pay.ChgAmount > 0)//找零未单独保存时记录找零的付款
						chg = pay;
				}
			}
			
			// The fallback change line shows the cash payment name from SysParm, or blank if no
			// such payment is defined.
			if (!flagSaveChangeAmtData && chg != null && chg.ChgAmount > 0) {//找零未单独保存时打印找零
				String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
				Payment pm = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
				SendLineText(makeFooter(change, (pm == null) ? "" : pm.Name, GetNumberString(chg.ChgAmount, false)));
			}
			
			//打印促销人员
			if( !TextUtils.isEmpty(Items.get(0).SalesmanName) && bPrintAssistant ) {
				String operator = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + Items.get(0).SalesmanName;
				SendLineText(operator);
			}
			//打印会员信息
			if( !TextUtils.isEmpty(bill.MemberInfo.MemberCode) ) {

				for (Item item:Items) {
					// For each punch-card item, prints the uses consumed, then the remaining uses
					// from the first stored CardItem with a non-zero usable count for that item
					// and card.
					if(item.isCard){
						SendLineText("本次:"
								+ item.ItemName
								+ "消费次卡次数:"
								+ item.SaleQty);
						List<CardItem> listI = CardItem.find(CardItem.class, "Item_code = ? and Card_id = ? and usable_num != '0'", item.ItemCode,item.cardID);
						if(listI != null && listI.size() > 0){
							int usableNum = 0;
							try {
								// An unparsable usable count is taken as 0, which after
								// subtracting SaleQty is clamped to 0 below.
								usableNum = Integer.parseInt(listI.get(0).usableNum);
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
							// Remaining uses are a double, so 5 available minus 2 used prints as
							// "3.0".
							double remainNum = usableNum - item.SaleQty;
							if(remainNum < 0){
								remainNum = 0;
							}
								SendLineText(item.ItemName + "(剩余次数):"
										+ remainNum);
						}
					}
				}

				//打印会员名字
				if (bPrintVipName && bill.MemberInfo.MemberName != null && !"null".equals(bill.MemberInfo.MemberName) && !"".equals(bill.MemberInfo.MemberName)){
					SendLineText("会员姓名:"+bill.MemberInfo.MemberName);
				}
				
				//打印会员号
				String cardNo = bill.MemberInfo.MemberCode;
				// The member code is masked so only its first and last characters show.
				String hideCardNo = getHide(cardNo);
				String cardName = mContext.getString(R.string.PrinterBasePrintMemberCode);
				String strAlignLeft = String.format("%s %s", cardName, hideCardNo);
				SendLineText(strAlignLeft);
				//剩余金额--value
				String scoreCardinal = SysParm.getSystem("ScoreCardinal", "0");//积分基数
				// Balance shown is remainValue minus every value-card payment on this bill; e.g.
				// 100.00 remaining and a 30.00 value-card payment prints 70.0.
				double cardValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
				String value = mContext.getString(R.string.remainValue);
				//判断是否使用储值卡现金支付的要减去
				for(PayFlow pay2:listPayFlow){
					if(pay2.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue()))
						cardValue -= pay2.PayAmt;
				}

				String strvalue = String.format("%s %s", value, ExtFunc.round(cardValue, 2));
				if (!showPrintAgainText)
					SendLineText(strvalue);// 剩余金额

				///积分显示
				//计算流水返回的剩余积分加上本次消费获得
				int totalScore = 0;
				String IsScore = SysParm.getSystem("IsScorePayingNoScoring", "Y");
				double payMoney = 0;
				for(PayFlow pay2:listPayFlow){
					if(!pay2.PaymentCode.equals(PosEnumPayWay.Score.getValue())){
						payMoney += pay2.PayAmt;
					}else{
						if(IsScore.equals("N"))
							payMoney += pay2.PayAmt;
						totalScore -= pay2.PayScore;//积分支付扣减的积分
					}
				}
				// exchange is the money per earned point; earned points are payMoney / exchange
				// truncated by the int cast, e.g. 57.00 / 10 gives 5.
				double exchange = ExtFunc.parseDouble(scoreCardinal);
				String score = mContext.getString(R.string.score);
				if (bill.SaleWay == PosEnumSellWay.RETURN){
					if(payMoney != 0 && exchange > 0){
						int strGetScore = (int)(payMoney/exchange);//消费获得
						// For returns totalScore becomes |points spent| − |points earned|, e.g. 0
						// spent and 5 earned gives −5 added to the remaining points.
						totalScore = Math.abs(totalScore) - Math.abs(strGetScore);//获得减消费为本次获得，若退货反过来
					}
					strAlignLeft = String.format("%s %s", score, bill.MemberInfo.remainScore + totalScore);//剩余积分
					if (!showPrintAgainText)
						SendLineText(strAlignLeft);
				} else {
					// Computed before the exchange check; a zero divisor gives a non-finite double
					// that the int cast turns into a value without throwing, and that value is
					// only used when exchange is positive.
					int strGetScore = (int)(payMoney/exchange);
					String getScore = mContext.getString(R.string.getScore);
					if (exchange > 0){
						String strAlignLeft1 = String.format("%s %s", score, bill.MemberInfo.remainScore + strGetScore + totalScore);//剩余积分
						// With a positive exchange the points line is also left out when
						// Constant.isLsPro is true.
						if (!showPrintAgainText && !Constant.isLsPro)
							SendLineText(strAlignLeft1);
					} else {
						String strAlignLeft1 = String.format("%s %s", score, bill.MemberInfo.remainScore + totalScore);//剩余积分
						if (!showPrintAgainText)
							SendLineText(strAlignLeft1);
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
			
			// Up to eight footer lines from SysParm are added in order, skipping empty ones.
			if(!footer1.equalsIgnoreCase(""))//添加小票后注
		    	PrintLeftString(footer1);
		    if(!footer2.equalsIgnoreCase(""))
		    	PrintLeftString(footer2);
		    if(!footer3.equalsIgnoreCase(""))
		    	PrintLeftString(footer3);
		    if(!footer4.equalsIgnoreCase(""))
		    	PrintLeftString(footer4);
		    if(!footer5.equalsIgnoreCase(""))
		    	PrintLeftString(footer5);
		    if(!footer6.equalsIgnoreCase(""))
		    	PrintLeftString(footer6);
		    if(!footer7.equalsIgnoreCase(""))
		    	PrintLeftString(footer7);
		    if(!footer8.equalsIgnoreCase(""))
		    	PrintLeftString(footer8);
			
			// Adds footLine lines of two spaces, then one item of footLine newline pairs; with
			// footLine 3 that is three space lines and six newlines.
			for (int i = 0; i < footLine; i++){
				SendLineText("  ");
			}
			SendLineText(GetStringWithChar("\n\n", footLine));
			
			try {
				// Sends the whole shared dataList; the listener callbacks are empty, so finish and
				// error codes are not reported, and a RemoteException is only logged while the
				// method still returns true.
				printerDev.printText(dataList, new AidlPrinterListener.Stub() {
					@Override
					public void onPrintFinish() throws RemoteException {

					}

					@Override
					public void onError(int arg0) throws RemoteException {

					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			result = true;
		} catch (Exception e) {
			Log.v("PrintEnd失败！", e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

    /**
     * Unlike PrintBill, a RemoteException from getPrinter is only logged here; a null
     * serviceManager throws NullPointerException out of this method since that call is outside the
     * inner catch.
     */
    public boolean printCardBuy(List<CardItem> cardItemList, String operatorCode, String memberCode, String paymentName, boolean isBuy){
		try {
			printerDev = (AidlPrinter.Stub.asInterface(serviceManager
					.getPrinter()));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		boolean result = false;
			try{
				if (!PrintBillHead())
					throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
				if(!printCardBuyContent(cardItemList,operatorCode,memberCode,paymentName,isBuy))
					throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));

				// Only newline pairs are added as the feed here, without the space lines used on
				// sale receipts.
				SendLineText(GetStringWithChar("\n\n", footLine));
				try {
					printerDev.printText(dataList, new AidlPrinterListener.Stub() {
						@Override
						public void onPrintFinish() throws RemoteException {

						}

						@Override
						public void onError(int arg0) throws RemoteException {

						}
					});
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				result = true;
			}catch (Exception e){
				Log.v("printreport error", e.getMessage());
			}
		return result;
    }

	/**
	 * Adds one block of fixed label lines per card, all to the same dataList, and returns false if
	 * any line building throws.
	 */
	private boolean printCardBuyContent(List<CardItem> cardItems, String operatorCode, String code, String paymentName, boolean isBuy){
		boolean result = false;
		try {
			mAppcts = (ApplicationExt)mContext.getApplicationContext();

			for (CardItem card : cardItems) {
				// Time is read again for every card in yyMMddHHmmss form, so the order number is
				// "TMC" plus 12 digits and may differ between cards.
				String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA));
				String strAlignLeft = "";
				strAlignLeft = "交易单号：TMC" + time;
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
				// Purchases use the numeric purCardNum; refunds parse the refundCount string, and
				// an unparsable value leaves num at 0, so the amount prints 0.00.
				if (isBuy) {
					strAlignLeft = "数    量：" + card.purCardNum;
					num = card.purCardNum;
				}
				else {
					strAlignLeft = "数    量：" + card.refundCount;
					try {
						num = Double.valueOf(card.refundCount);
					}catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}
				SendLineText(strAlignLeft);
				DecimalFormat formatter = new DecimalFormat("###0.00");
				// Unit price is formatted to two decimals and passed through
				// ExtFunc.parseMYDouble; the amount is price × quantity with two decimals, e.g. 25
				// × 3 gives "75.00".
				strAlignLeft = "单    价：" + ExtFunc.parseMYDouble(formatter.format(card.salePrice));
				SendLineText(strAlignLeft);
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
				// Print time is the first 10 characters of the yyMMddHHmmss stamp, that is down to
				// the minute.
				strAlignLeft = "打印时间：" + time.substring(0, 10);
				SendLineText(strAlignLeft);
				if (card.memo != null && !"null".equals(card.memo) && !TextUtils.isEmpty(card.memo)) {
					strAlignLeft = "备注:" + card.memo;
					SendLineText(strAlignLeft);
				}
			}
			result = true;
		} catch (Exception e) {
			Log.v("PrintHead失败！原因：", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Splits text into chunks of bytesOfLine / 2 = 16 characters, sized for double-byte
	 * characters; 40 characters give chunks of 16, 16 and 8, and exactly 32 characters give a
	 * third, empty line.
	 */
	public void changePrintLineNum(String str) {
		int lengh = str.length();
		int lineCount = (lengh / (bytesOfLine / 2)) + 1;
		for (int i = 0; i < lineCount; i++) {
			String data;
			if (i == lineCount - 1) {
				data = str.substring((bytesOfLine / 2) * i, str.length());
			} else {
				data = str.substring((bytesOfLine / 2) * i,
						(bytesOfLine / 2) * (i + 1));
			}
			PrintLeftString(data);
		}
	}
	
	/**
	 * Pads only on the left with (32 − byte length) / 2 spaces; 10 bytes get 11 spaces, and text
	 * of 32 bytes or more gets none.
	 */
	private String makeAlignCenter(String str){//字符串长度大于打印行大，不要调用此函数
		StringBuilder text = new StringBuilder(str);
		try {
			int spaceNum = (bytesOfLine - str.getBytes(encodingType).length)/2;
			while (spaceNum > 0) {
				text.insert(0, " ");
				spaceNum--;
			}
		} catch (Exception e) {
			Log.v("makeAlignCenter", e.getMessage());
		}
		return text.toString();
	}
	
	/**
	 * Left pads to a total of 32 bytes so the text ends at the right margin; longer text is
	 * returned unchanged.
	 */
	private String makeAlignRight(String str){//字符串长度大于打印行大，不要调用此函数
		StringBuilder text = new StringBuilder(str);
		try {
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

	/**
	 * Info is left-aligned in 8 bytes, the pay way left-aligned in 12, and the amount
	 * right-aligned in the last 12; a field wider than its column gets no padding and pushes the
	 * rest right.
	 */
	private String makeFooter(String info, String payway, String payamt){//字符串长度大于打印行大，不要调用此函数
		StringBuilder text = new StringBuilder("");
		String strTmp = info;
		try {
			int spaceNum = bytesOfInfo - strTmp.getBytes(encodingType).length;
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
	 * 根据最大字节数 获取 字符串对应的字符
	 * @param source 需要转换的源字符串
	 * @param length 最大字节数
	 * @return subString 最大字节数对应的字符串
	 * @throws UnsupportedEncodingException
	 */
	private String subMaxLenghtString(String source, int length)
			throws UnsupportedEncodingException
     {
        String strTmp = "";
        if (source.getBytes(encodingType).length > length)
    	{
    		for (int i = source.length(); i > 0; i--)
    		{
    			strTmp = source.substring(0,i);
    			if ((length - strTmp.getBytes(encodingType).length) >= 0)
    				break;
    		}
        	source = strTmp;
    	}
        return source;
    }

    /**
     * Name is left-aligned and padded or cut to 18 bytes, and the numeric columns are
     * right-aligned; e.g. "Cola", "2", "6.00" gives Cola, 14 spaces, 5 spaces, "2", 4 spaces,
     * "6.00", 32 bytes in all.
     */
    private String makeListItem(String name, String prc, String num, String sub){//字符串长度大于打印行大，不要调用此函数
    	String strTmp;
    	StringBuilder text = new StringBuilder("");
	    try {
	    	int spaceNum;
	    	if (bytesOfName > 0) {
	    		spaceNum = bytesOfName - name.getBytes(encodingType).length;//spaceNum:字符需要补的空格数
		    	if (spaceNum < 0){
		    		strTmp = name;
		    		// Drops characters from the end until the name fits; when a double-byte
		    		// character would straddle byte 18, the cut text is 17 bytes and one pad space
		    		// restores the column width.
		    		for (int i = name.length(); i > 0; i--){
		    			strTmp = name.substring(0,i);
		    			spaceNum = bytesOfName - strTmp.getBytes(encodingType).length;
		    			if (spaceNum >= 0)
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
	    	// Price column is 0 bytes wide in initParam, so the unit price is left out of item
	    	// rows.
	    	if (bytesOfPrice > 0) {
				strTmp = prc;
				spaceNum = bytesOfPrice - strTmp.getBytes(encodingType).length;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(strTmp);
	    	}
	    	if (bytesOfNum > 0) {
				strTmp = num;
				spaceNum = bytesOfNum - strTmp.getBytes(encodingType).length;
				text.append(GetSpaceWithNum(spaceNum));
				text.append(strTmp);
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
    
    //将字符串重复num次，主要用于换行符
    private String GetStringWithChar(String theStr, int num){
    	StringBuilder str = new StringBuilder("");
    	while(num > 0){
    		str.append(theStr);	
    		--num;	
    	}			
    	return str.toString();
    }
	/**
	 * 获得指定数量的空格(不超过一行的字节数)
	 *
	 * @param num
	 * @return
	 */
    private String GetSpaceWithNum(int num){
    	StringBuilder str = new StringBuilder("");
    	if (num > bytesOfLine) {
    		num = bytesOfLine;
    	}
    	while (num > 0) {
    		str.append(" ");
    		--num;
    	}
    	return str.toString();
    }
    
    /**
     * Formats to two decimals using DecimalFormat's default HALF_EVEN rounding; with isCut, "2.00"
     * becomes "2", "1.50" becomes "1.5" and "1.25" stays.
     */
    private String GetNumberString(double theFloat, boolean isCut) {
    	DecimalFormat formater = new DecimalFormat("###0.00");
    	String returnStr = formater.format(theFloat);
    	if (isCut) {
    		if(returnStr.endsWith(".00")) {
    			formater.applyPattern("###0");
    		} else if(returnStr.endsWith("0")) {
    			formater.applyPattern("###0.0");
    		} else {
				formater.applyPattern("###0.00");
			}
    	}
    	return formater.format(theFloat);
    }

	/**
	 * 把数量、价格、金额、小计打印在同一行
	 *
	 * @param name
	 * @param prc
	 * @param num
	 * @param sub
	 * @return
	 */
    private String makeListHead(String name, String prc, String num, String sub){
    	int spaceNum;
    	int len;
    	StringBuilder text = new StringBuilder("");

    	try {
    		if (bytesOfName > 0) {
    			len = name.getBytes(encodingType).length;
    			spaceNum = (bytesOfName  - len) / 2;
    			text.append(GetSpaceWithNum(spaceNum));
    			text.append(name);
    			text.append(GetSpaceWithNum(spaceNum));
    			if ((bytesOfName) > text.toString().getBytes(encodingType).length){
					text.append(" ");
				}
    		}
    		if (bytesOfPrice > 0) {
    			len = prc.getBytes(encodingType).length;
    			spaceNum = (bytesOfPrice  - len) / 2;
    			text.append(GetSpaceWithNum(spaceNum));
    			text.append(prc);
    			text.append(GetSpaceWithNum(spaceNum));
    			if ((bytesOfName + bytesOfPrice) > text.toString().getBytes(encodingType).length){
					text.append(" ");
				}
    		}
    		if (bytesOfNum > 0) {
    			len = num.getBytes(encodingType).length;
    			spaceNum = (bytesOfNum  - len) / 2;
    			text.append(GetSpaceWithNum(spaceNum));
    			text.append(num);
    			text.append(GetSpaceWithNum(spaceNum));
    			if ((bytesOfName + bytesOfNum + bytesOfPrice) > text.toString().getBytes(encodingType).length){
					text.append(" ");
				}
    		}
    		if (bytesOfSubtotal > 0) {
    			len = sub.getBytes(encodingType).length;
    			spaceNum = (bytesOfSubtotal  - len) / 2;
    			text.append(GetSpaceWithNum(spaceNum));
    			text.append(sub);
    			text.append(GetSpaceWithNum(spaceNum));
    			if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > text.toString().getBytes(encodingType).length){
					text.append(" ");
				}
    		}
    		return text.toString();
    	} catch (Exception e) {
			Log.v("makeListHead", "编码转换失败");
			return null;
		}
    }
    
    /**
     * 添加一行待打印的文字
     * @param strText
     * @return
     */
    private boolean SendLineText(String strText){
    	dataList.add(new PrintItemObj(strText));
    	return true;
    }
	/**
	 *
	 * @param txtLeft
	 *            :左列(有传入参数2个)、 参数1(有传入参数1个)
	 * @param txtRight
	 *            :右列(有传入参数2个)、 参数2(有传入参数1个)
	 * @return 重新组合后的行--txntext
	 */
    private String makeAlignSideLeft(String txtLeft, String txtRight){//左右对齐，txtLeft或txtRight不要太长
    	StringBuilder text = new StringBuilder("");
    	int needSpaceNum = 0;
		try {
	    	needSpaceNum = bytesOfLine - txtLeft.getBytes(encodingType).length
	    			- txtRight.getBytes(encodingType).length;
	    	if (needSpaceNum > 0) {
	    		text.append(txtRight);
	    	} else {
	    		text.append("\n" + txtRight);	    		
	    	}
			for (; needSpaceNum > 0; needSpaceNum--){
				text.insert(0, " ");
			}
			text.insert(0, txtLeft);
		} catch (Exception e) {
			Log.v("makeAlignSideLeft", e.getMessage());
		}
		return text.toString();
    }
    
    /**
     * A full-width rule of 32 hyphens.
     */
    private String makeListLine(){//字符串长度大于打印行大，不要调用此函数
    	StringBuilder text = new StringBuilder("");
    	for (int spaceNum = bytesOfLine; spaceNum > 0; spaceNum--){
			text.insert(0, "-");	
    	}
		return text.toString();
    }
	/**
	 * 打印报表
	 *
	 * @param reportArray
	 *            :报表的每一行
	 * @param errMsg
	 * @return
	 */
    public boolean PrintReport(ArrayList<String> reportArray, StringBuilder errMsg){
		boolean result;
		try {
			printerDev = (AidlPrinter.Stub.asInterface(serviceManager
					.getPrinter()));
			for (String rowStr : reportArray)
				PrintLeftString(rowStr);
			for (int i = 0; i < footLine; i++) //打印小票尾
				SendLineText("  ");
			try {
				printerDev.printText(dataList, new AidlPrinterListener.Stub() {
					@Override
					public void onPrintFinish() throws RemoteException {

					}

					@Override
					public void onError(int arg0) throws RemoteException {

					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			result = true;
		} catch (Exception e) {
			Log.v("printreport error", e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * 打印字符串居中
	 *
	 * @param str
	 * @return
	 */
	private boolean PrintCenterString(String str){//字符串长度大于打印行大，不要调用此函数
		SendLineText(makeAlignCenter(str));
		return true;
	}
	
	private boolean PrintLeftString(String str){

		SendLineText(str);
		return true;
	}
  //打印会员卡号的隐藏
    public String getHide(String str){
        StringBuilder bui = new StringBuilder(str);
    	for(int i=1;i<str.length()-1;i++){
    		bui.setCharAt(i, '*');//每个码串第一位和后一位不隐藏。
    	}
    	return bui.toString();
    }
    
    /**
     * 打印会员充值小票
     * @param paymentCode
     * @param member
     * @param recharge
     * @param payM
     * @param score
     * @throws Exception
     */
 	public void PrintRechargeBill(String paymentCode, MemberInfo member, String recharge, String payM, int score) throws Exception {
		if (!PrintBillHead())
			throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));//小票头出错
		if (score == 0) {
			if (!PrintRechargeBillContent(paymentCode, member, recharge, payM))
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));//小票内容出错
		} else if (!PrintScoreContent(member, score))
			throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));//小票内容出错
	}

	/**
	 * Only RemoteException is caught, so any other exception leaves PrintRechargeBill, and the
	 * method otherwise returns true even if sending failed.
	 */
	private boolean PrintRechargeBillContent(String paymentCode, MemberInfo member, String recharge, String peymoney) {
		try {
			printerDev = (AidlPrinter.Stub.asInterface(serviceManager.getPrinter()));
			mAppcts = (ApplicationExt)mContext.getApplicationContext();
			
			String payName = "";
			// Maps five known payment codes to display names; any other code prints an empty
			// payment name.
			if (paymentCode.equals(PosEnumPayWay.WxPay.getValue())) {
				payName = "微信";
			} else if(paymentCode.equals(PosEnumPayWay.AliPay.getValue())) {
				payName = "支付宝";
			} else if(paymentCode.equals(PosEnumPayWay.BankCard.getValue())) {
				payName = "银行卡";
			} else if(paymentCode.equals(PosEnumPayWay.Cash.getValue())) {
				payName = "现金";
			} else if(paymentCode.equals(PosEnumPayWay.KoolPay.getValue())) {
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

			// Remaining balance is parsed from text and rounded to two decimals before printing.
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

			// The memo line is added before the time line here, while the points receipt puts it
			// after.
			String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
			strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime), time);
			if (member.Memo != null && !"null".equals(member.Memo) && !TextUtils.isEmpty(member.Memo))
				SendLineText("备注:" + member.Memo);
			SendLineText(strAlignLeft);

			for (int i = 0; i < footLine; i++) //打印小票尾
				SendLineText("  ");

			printerDev.printText(dataList, new AidlPrinterListener.Stub() {
				@Override
				public void onPrintFinish() throws RemoteException {

				}

				@Override
				public void onError(int arg0) throws RemoteException {

				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Builds the points receipt and sends dataList; as with the recharge receipt only
	 * RemoteException is caught and the result is true.
	 */
	private boolean PrintScoreContent(MemberInfo member, int score) {
		try {
			printerDev = (AidlPrinter.Stub.asInterface(serviceManager.getPrinter()));
			mAppcts = (ApplicationExt)mContext.getApplicationContext();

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
			strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime), time);
			SendLineText(strAlignLeft);
			if (member.Memo != null && !"null".equals(member.Memo) && !TextUtils.isEmpty(member.Memo))
				SendLineText("备注:" + member.Memo);
			// Feed is one item of footLine newlines followed by footLine items of two spaces and a
			// newline.
			SendLineText(GetStringWithChar("\n" , footLine));

			for (int i = 0; i < footLine; i++) //打印小票尾
				SendLineText("  \n");

			printerDev.printText(dataList, new AidlPrinterListener.Stub() {
				@Override
				public void onPrintFinish() throws RemoteException {

				}

				@Override
				public void onError(int arg0) throws RemoteException {

				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
     * 添加一行待打印的文字
     * @param lineString
     */
    public void printLine(String lineString){
    	dataList.add(new PrintItemObj(lineString));
    }
    
    /**
	 * 打印付款结算凭证
	 */
	public boolean PrintFastPayContent(String tenantName, String orderNo, String operator, String date, String pName,
									   String payMoney, String discountMoney, String receiveMoney, String payment) throws Exception {

		printerDev = (AidlPrinter.Stub.asInterface(serviceManager.getPrinter()));

		SendLineText(makeAlignCenter("批发销售结算凭证"));
		SendLineText(makeAlignCenter(tenantName));
		SendLineText(makeAlignSideLeft(orderNo, operator));
		SendLineText(date);
		SendLineText(pName);
		SendLineText("应结金额:" + payMoney);
		SendLineText("本次优惠:" + discountMoney);
		SendLineText("本次收款:" + receiveMoney);
		SendLineText(makeListLine());
		SendLineText("付款");
		SendLineText("    " + payment);
		// A count of 0 adds an empty-string item, and the count of 1 below adds a single newline.
		SendLineText(GetStringWithChar("\n" , 0));
		SendLineText(makeAlignCenter("谢谢光临,欢迎再来!"));
		SendLineText(GetStringWithChar("\n" , 1));

		printerDev.printText(dataList, new AidlPrinterListener.Stub() {
			@Override
			public void onPrintFinish() throws RemoteException {

			}

			@Override
			public void onError(int arg0) throws RemoteException {

			}
		});
		return true;
	}
}
