/*
 * Lays out paper receipts as fixed-width text and sends them to the printer through an ESC command
 * buffer: sales bills, count-card purchase or refund slips, member recharge and score top-up
 * slips, plain text reports and a wholesale settlement slip. PrintBill, printCardBuy, PrintReport
 * and PrintRechargeBill each start with initPrint, which builds a fresh command object and text
 * setting. The layout helpers then format lines, SendLineText appends each one to escCmd, and the
 * whole buffer goes out in one writeMsgAsync call. Widths are counted in GB2312 bytes, so a
 * Chinese character fills two of the 32 columns. setPrinter must be called before printing, and
 * the layout switches are read from SysParm once, in the constructor.
 */
package com.taltetro.tdhelper.print;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.EscFactory;
import com.rt.printerlibrary.factory.cmd.CmdFactory;
import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.setting.TextSetting;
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

public class IMachinePrinter {
		/**
		 * Charset handed to the command object for encoding text; the column widths below are
		 * measured with encodingType instead.
		 */
		private String mChartsetName = "UTF-8";
		private ApplicationExt mAppcts;
		
	    private Context mContext;
	    public StringBuilder printPreview;
	    public boolean isPreview = false;
	    /**
	     * Amount due shown in the bill totals. It is not computed here, so the caller sets it
	     * before PrintBill; on a return bill a leading minus is added when it is printed.
	     */
	    public double needAmount = 0;	//应收金额
	    /**
	     * PrintBillEnd sets this to true once it prints a change line from a payment row, and it
	     * then suppresses the separate change line at the end of that method. Nothing in this
	     * class sets it back to false, so the state carries over to later copies and later calls
	     * on the same instance.
	     */
	    public boolean flagSaveChangeAmtData = false;	//是否保存零头金额
	    /**
	     * When true, a reprint marker is centred above the bill, and the member's stored-value and
	     * score lines are left out.
	     */
	    public boolean showPrintAgainText = false;
	    /**
	     * Number of feed iterations run after the content; set in initParam.
	     */
	    private int footLine = 0;
	    /**
	     * How many copies PrintBill lays out into the one buffer.
	     */
	    private int printCount = 1;
	    private String encodingType="GB2312";
	    protected int PrintDelay=0;			//打印延时
	    
	    /**
	     * Byte budget of one printed line. The item columns (name 18 + price 0 + qty 6 + subtotal
	     * 8) add up to these 32, and a width of 0 turns a column off, so with these values the
	     * price column is not laid out.
	     */
	    private int bytesOfLine = 0;    //最大字符,与每行列宽和为总字符
	    private int bytesOfName = 0;
	    private int bytesOfPrice = 0;
	    private int bytesOfNum = 0;
	    private int bytesOfSubtotal = 0;
	    /**
	     * Columns of the payment and change rows: label 8 + payment name 12 + amount 12 = 32
	     * bytes.
	     */
	    private int bytesOfInfo = 0;
	    private int bytesOfPayway = 0;
	    private int bytesOfPay = 0;
	    private boolean bPrintItemCode  =false;		//是否打印商品编码
	    private boolean bPrintOriginalPrice  =false;//是否打印改价信息
	    private boolean bPrintVipName  =false; //是否打印打印会员名
	    private boolean bPrintAssistant  =false; //是否打印导购员、营业员
	    
	    /**
	     * Not reassigned anywhere in this class, so the oddment line in PrintBillContent is
	     * printed whenever a small-change payment exists.
	     */
	    private boolean bIsPrintSmallChange=true;
	    private boolean bIsPrintSumDiscount =false;	//是否打印合计折扣“参数化”

	    private RTPrinter rtPrinter= null;
	    private TextSetting textSetting;
	    /**
	     * Accumulates every command of the current job. initPrint replaces it whenever a printer
	     * is set, so anything appended but not yet sent is dropped by the next initPrint.
	     */
	    private Cmd escCmd;			//ESC指令

	    public IMachinePrinter(Context context)
	    {
	        this.mContext = context;
	        initParam();
	    }

	    /**
	     * Fixes the column widths and reads the print switches from SysParm. It runs only from the
	     * constructor, so later SysParm changes need a new instance.
	     */
	    private void initParam()
	    {
	    	bytesOfLine = 32;
	        bytesOfNum = 6;
	        bytesOfPrice = 0;
	        bytesOfSubtotal = 8;
	        bytesOfName = 18;
	        bytesOfInfo = 8;
	        bytesOfPayway = 12;
	        bytesOfPay = 12;

	        // The configured extra feed count plus two; with the default "3" this gives 5.
	        footLine = ExtFunc.ParseInt(SysParm.getSystem("PrintFootLine", "3")) + 2;
	        printCount = ExtFunc.ParseInt(SysParm.getSystem("PrintNoteCount", "1"));
	        bIsPrintSumDiscount = SysParm.getSystem("IsPrintSumDiscount","N").equalsIgnoreCase("Y");

	        // Two-character switch string. The first character turns on item codes, and the rest
	        // must be exactly "1" to turn on original prices, so "10" gives codes only and "01"
	        // gives original prices only. An empty value makes substring throw.
	        String strTmp = SysParm.getSystem("xp_param","00");
	    	if (strTmp.substring(0,1).equalsIgnoreCase("1"))
	    		bPrintItemCode = true;		//打印商品编码
	    	if (strTmp.substring(1).equalsIgnoreCase("1"))
	    		bPrintOriginalPrice = true;	//打印改价信息

	    	// Same two-character scheme: the first character controls the member name and the rest
	    	// controls the salesman line.
	    	String strTmp1 = SysParm.getSystem("va_param","00");
	    	if (strTmp1.substring(0,1).equalsIgnoreCase("1"))
	    		bPrintVipName = true;		//打印会员名称
	    	if (strTmp1.substring(1).equalsIgnoreCase("1"))
	    		bPrintAssistant = true;		//导购员、营业员
	    }

	    //设置打印机
	    public void setPrinter(RTPrinter printer)
	    {
	    	rtPrinter = printer;
	    }
	    
	    public RTPrinter getRtPrinter() {
			return rtPrinter;
		}

	    //初始化打印指令
		private boolean initPrint()
	    {
	        // Returns false when no printer has been set, and escCmd is left as it was; the text
	        // setting is recreated in either case. On success the header command is the first
	        // thing in the new buffer.
	        boolean result = false;
	        textSetting = new TextSetting();

	        if (rtPrinter != null)
	        {
	        	CmdFactory escFac = new EscFactory();
	        	escCmd = escFac.create();
	            if (escCmd != null)
	            {
	            	escCmd.append(escCmd.getHeaderCmd());
	            	escCmd.setChartsetName(mChartsetName);
	            	result = true;
	            }
	        }
	        return result;
	    }

	    //打印总入口
	    public void PrintBill(BillInfo bill, ArrayList<Item> listSaleFlow, ArrayList<PayFlow> listPayFlow) throws Exception
	    {
	    	// Builds head, content and end for each copy into one buffer and sends it once. If any
	    	// stage fails, the exception carries that stage's resource message and nothing from
	    	// this call is sent. Both lists must be non-null, because their sizes are read first.
	    	if (!initPrint())
	        {
	            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed1));
	        }
	    	
	    	if (listSaleFlow.size() != 0 && listPayFlow.size() == 0)
	        {
	        }

	    	// The post-decrement runs the body printCount times: 2 gives two copies, while 0 or a
	    	// negative count lays out nothing and only the trailing commands are sent.
	    	int copies = printCount;
	    	while(copies-- > 0)
	        {
	            // Print receipt head
				if (!PrintBillHead()){
	                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
	            }

	            // Print receipt content.
	            if (!PrintBillContent(bill, listSaleFlow, listPayFlow)){
	                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
	            }

	            // Print receipt end.
	            if (!PrintBillEnd(bill, listSaleFlow, listPayFlow))	{
	                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
	            }
	        }
	    	
	    	// A trailing line feed, the header and another line feed close the job before the
	    	// single asynchronous write.
	    	escCmd.append(escCmd.getLFCRCmd());
			escCmd.append(escCmd.getHeaderCmd());
			escCmd.append(escCmd.getLFCRCmd());
			rtPrinter.writeMsgAsync(escCmd.getAppendCmds());
	    }

	    //打印头
	    protected boolean PrintBillHead()
	    {
	    	// Prints the configured title and branch name centred and skips either when empty.
	    	// Failures are logged and returned as false.
	    	boolean result = true;

		   	try
		   	{
		   		String BillTitle = SysParm.getSystem("BillPrintTitle","");
				String BranchName = SysParm.getSystem("BillPrintBranch","");

				if (BillTitle.length()>0)
					PrintCenterString(BillTitle);
				if (BranchName.length()>0)
					PrintCenterString(BranchName);
		   	}
		   	catch(Exception e)
		   	{
		   		Log.v("PrintHead失败！原因：", e.getMessage());
		        result = false;
		   	}

		 	return result;
	    }

	    //打印内容
	    protected boolean PrintBillContent(BillInfo bill, ArrayList<Item> listSaleFlow, ArrayList<PayFlow> listPayFlow)
	    {
	    	// Writes the reprint marker, the bill number and time, the item table and the totals
	    	// block. The totals take one of two layouts depending on whether a small-change
	    	// payment exists. Any exception ends the method with false, which makes PrintBill
	    	// abort.
	    	boolean result = true;

	    	try
			{
	    		if (showPrintAgainText)
	    		{
	    			String  againFlag=mContext.getString(R.string.PrinterBaseBillAgainFlag);
	    			PrintCenterString(againFlag);
	    		}

				//票号
				String  strDate;
				// Keeps at most the first 16 characters of the operation time.
				if (bill.OperDate.length()>16)
					strDate=bill.OperDate.substring(0,16);
				else
					strDate=bill.OperDate;
				
				SendLineText(String.format("%s %s%s",bill.OperatorCode,"NO:",bill.BillNo));
				SendLineText(strDate);			//时间
				
				SendLineText(makeListLine());	//分隔符
				SendLineText(makeListHead(
	    				mContext.getString(R.string.PrinterBaseBillColumnItem), 
	    				mContext.getString(R.string.PrinterBaseBillColumnPrice),
	    				mContext.getString(R.string.PrinterBaseBillColumnQnty),
	    				mContext.getString(R.string.PrinterBaseBillColumnSub)));
				SendLineText(makeListLine());

				// sumDiscount only counts items that have an original price. For example, original
				// price 10, quantity 3 and sale money 27 add 10*3-27 = 3.
				double sumQty = 0;
				double sumDiscount = 0;
				
				boolean isPrintShortName = SysParm.getSystem("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
				
				//商品列表
				for (Item item : listSaleFlow)
				{
					sumQty += item.SaleQty;
					if (item.OriginalPrice > 0) {
						sumDiscount += item.OriginalPrice * item.SaleQty - item.saleMoney;
					}
					
					// Quantities drop trailing zero decimals (2.0 prints "2"); prices and
					// subtotals keep two places.
					String saleQnty=GetNumberString(item.SaleQty, true);
					String salePrice=GetNumberString(item.SalePrice, false);
					String saleMoney=GetNumberString(item.saleMoney, false);
					
					String itemName;
					if (isPrintShortName) {
						itemName = item.ShortName;
					}else {
						itemName = item.ItemName;
					}
					// Falls back to the full name when the chosen name is null or empty, so an
					// item without a short name still prints a name.
					if (itemName == null || itemName.isEmpty()) {
						itemName = item.ItemName;
					}

					String strText;
					// With item codes on, code and name share the 18-byte name column when they
					// fit. Otherwise they take a line of their own, cut to 32 bytes, and the
					// numbers follow on a second row with an empty name cell.
					if (bPrintItemCode)
					{
						strText = item.ItemCode + " " + itemName;
						if (bytesOfName>=strText.getBytes(encodingType).length){
							strText = makeListItem(strText, salePrice, saleQnty, saleMoney);
							SendLineText(strText);
						}else{
							strText=subMaxLenghtString(strText,bytesOfLine);
							SendLineText(strText);
							
							strText = makeListItem("", salePrice, saleQnty, saleMoney);
							SendLineText(strText);
						}
					}
					else
					{
						strText = makeListItem(itemName, salePrice, saleQnty, saleMoney);
						SendLineText(strText);
					}
					
					if (bPrintOriginalPrice)
					{
				  		// Shows the original price right-aligned under the row, only when the item
				  		// was re-priced and an original price is known.
				  		if (item.SalePrice != item.OriginalPrice && item.OriginalPrice > 0) {
				  			String orgprice=mContext.getString(R.string.PrinterBaseBillOrgPrice);
				  			SendLineText(makeAlignRight(String.format("%s%.2f",orgprice,item.OriginalPrice)));
				  		}
					}
				}   //显示所有商品结束

				//分隔符
				SendLineText(makeListLine());
				
				// Takes the amount of the first small-change payment. A result of 0 means there is
				// none, and the short totals layout is used.
				double oddamount=0;
				for(PayFlow pay:listPayFlow){
					if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())){
						oddamount=pay.PayAmt;
						break;
					}
				}
				
				String needPayName=mContext.getString(R.string.PrinterBaseBillAmount);		//应收
				// With no oddment, a single line carries the total quantity on the left and the
				// amount due on the right. It is preceded by a discount line when that option is
				// on and some discount was accumulated.
				if (oddamount==0) {
					//计算合计折扣
		            if (bIsPrintSumDiscount && sumDiscount > 0) {
		            	String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
		            	SendLineText(makeAlignSideLeft(DiscountName, GetNumberString(sumDiscount,false)));
		            }
		            
		            String strSumQty = GetNumberString(sumQty, true);
		            
			  		String strNeedAmount = GetNumberString(needAmount,false);
			  		if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
			  			strNeedAmount = "-" + strNeedAmount;
			  		}
			  		
			  		String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
			  		String strAlignLeft = makeAlignSideLeft(
			  				String.format("%s%s", totalQtyName, strSumQty), 
			  				String.format("%s%s", needPayName, strNeedAmount));
			  		SendLineText(strAlignLeft);
				} else{
					String billSumQty=GetNumberString(sumQty,true);//商品数量
					// In this branch the bill's sale money is printed as a magnitude and re-signed
					// for returns. The oddment and the amount due follow.
					String billSaleAmount=GetNumberString(Math.abs(bill.SaleMoney),false);
					if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
						billSaleAmount = "-" + billSaleAmount;
			  		}
					
					String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);		//共
					String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);		//金额
					SendLineText(makeAlignSideLeft(totalQtyName+billSumQty,totalAmtName+billSaleAmount));
					
					String billNeedAmount=GetNumberString(needAmount,false);	//应收
					if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
						billNeedAmount = "-" + billNeedAmount;
			  		}
					
					//应收,零头
					if (bIsPrintSmallChange){
						String oddName = mContext.getString(R.string.PrinterBaseBillOddment);		//零头
						// The oddment sign is flipped for display: an oddment payment of 0.30
						// prints "-0.30", and one of -0.20 prints "+0.20".
						String oddment=(oddamount<0?"+":"-")+GetNumberString(Math.abs(oddamount),false);
						
						// 折扣
						if (bIsPrintSumDiscount && sumDiscount > 0) {
			            	String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
			            	String DiscountAmount=GetNumberString(sumDiscount,false); 
			            	// With a discount, discount and oddment share a line and the amount
			            	// due gets its own line below. Without one, oddment and amount due
			            	// share a single line.
			            	SendLineText(makeAlignSideLeft(
			            			DiscountName+DiscountAmount, 
			            			oddName+oddment));
			            	SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
			            } else {
			            	SendLineText(makeAlignSideLeft(oddName + oddment, needPayName + billNeedAmount));
			            }
					}
					else
					{
						// 折扣
						if (bIsPrintSumDiscount && sumDiscount > 0) {
			            	String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
			            	String DiscountAmount=GetNumberString(sumDiscount,false); 
			            	SendLineText(makeAlignSideLeft(DiscountName+DiscountAmount, needPayName + billNeedAmount));
			            } else {
			            	SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
			            }
					}
				}
	    	}
	    	catch(Exception e)
	    	{
	    		Log.v("PrintConten失败！",e.getMessage());
	    		result = false;
	    	}

	    	return result;
	    }	//End

	    //打印结束
	    protected boolean PrintBillEnd(BillInfo bill, ArrayList<Item> saleFlow, ArrayList<PayFlow> listPayFlow)
	    {
	    	// Prints the payment and change rows, the salesman, the member block (card counts,
	    	// stored value and score), the configured footer lines, the memo and the final feed
	    	// lines.
	    	boolean result = true;
	    	
	    	try
			{
				PayFlow chg=null;
				int payIndex=0;
				for(int i=0; i<listPayFlow.size();i++)
				{
					// Small-change payments were already shown in the totals, so the loop skips
					// them here.
					PayFlow pay = listPayFlow.get(i);

					//小票不显示找零方式
					if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue()))
						continue;

					// A payment counts as change when it carries the Odd flag with code "CAS", or
					// when it is a cash row with a negative amount. On a return bill such rows
					// fall through and print as ordinary payments.
					Boolean isOddChange= (pay.PayFlag == PosEnumPayFlag.Odd.getValue()) && pay.PaymentCode.equalsIgnoreCase("CAS");
					Boolean isNegativeCash=pay.PaymentCode.equals(PosEnumPayWay.Cash.getValue()) && pay.PayAmt<0;
					Boolean isChange = isOddChange  || isNegativeCash;
					
					if((bill.SaleWay != PosEnumSellWay.RETURN) && isChange){//找零
						String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);	//找零
						SendLineText(makeFooter(change, pay.PaymentName, GetNumberString(Math.abs(pay.PayAmt),false)));	//显示正数
						
						flagSaveChangeAmtData=true;
					}else{								//不为找零时
						double payamt=pay.PayAmt+pay.ChgAmount;//付款金额
                        String strPay=GetNumberString(payamt,false);
                        
						if (payIndex==0){
							String paytext=mContext.getString(R.string.PrinterBaseBillPaymentName);	//付款方式
							SendLineText(makeFooter(paytext, pay.PaymentName, strPay));
							payIndex++;
						}else
							SendLineText(makeFooter("", pay.PaymentName, strPay));
						
						// Remembers the last row that carries change, so one change line can be
						// printed after the loop unless a change row was already printed.
						if (!flagSaveChangeAmtData && pay.ChgAmount>0)
							chg=pay;
					}
				}
				
				//找零不再区分现金和其他
				if (!flagSaveChangeAmtData && chg!=null && chg.ChgAmount>0)
				{
					String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);	//找零
					// The change line uses the cash payment name from the payment table, or an
					// empty name when that lookup finds nothing.
					Payment pm = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
					SendLineText(makeFooter(change, (pm==null?"":pm.Name), GetNumberString(chg.ChgAmount,false)));
				}
				
				// 营业员、导购员
				if ( !TextUtils.isEmpty(saleFlow.get(0).SalesmanName)) {
					if (bPrintAssistant) {
						String operator = mContext.getString(R.string.SaleManDialogEdinputViewLabel)+saleFlow.get(0).SalesmanName;
						SendLineText(operator);
					}
				}
				
				//会员值
				if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {
					for (Item item : saleFlow) {
						if(item.isCard){
							SendLineText("本次:"+item.ItemName+"消费次卡次数:"+item.SaleQty);
							// Looks up the stored card rows for this item and card whose usable
							// count is not '0', and uses the first match.
							List<CardItem> listI=CardItem.find(CardItem.class, "Item_code = ? and Card_id = ? and usable_num != '0'", item.ItemCode,item.cardID);
							if(listI!=null&&listI.size()>0){
								int usableNum=0;
								try{
									usableNum=Integer.parseInt(listI.get(0).usableNum);
								}catch(NumberFormatException nfe){
									nfe.printStackTrace();
								}
								// Remaining uses are the stored count minus this sale: 10 and 3
								// print 7.0. A negative result prints 0, and an unparsable stored
								// count is treated as 0.
								double remainNum=usableNum-item.SaleQty;
								if(remainNum<0){
									remainNum=0;
								}
								SendLineText(item.ItemName + "(剩余次数):"+remainNum);
							}
						}
					}
					
					if(bPrintVipName){
						// The member name is skipped when it is null, empty or the literal text
						// "null".
						if(bill.MemberInfo.MemberName!=null&&!"null".equals(bill.MemberInfo.MemberName)&&!"".equals(bill.MemberInfo.MemberName))
						SendLineText("会员姓名:"+bill.MemberInfo.MemberName);
					}
					String cardNo=bill.MemberInfo.MemberCode;
					String hideCardNo=getHide(cardNo);
					String cardName = mContext.getString(R.string.PrinterBasePrintMemberCode);
					String strAlignLeft = String.format("%s %s",cardName, hideCardNo);
					SendLineText(strAlignLeft);

					//计算会员卡剩余钱，并显示
					String scoreCardinal = SysParm.getSystem("ScoreCardinal","0");
					// Stored value left is the member's remaining value minus this bill's
					// value-card payments: 100 with a 30 payment gives 70, rounded to two places.
					double cardValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
					String value = mContext.getString(R.string.remainValue);

					for (PayFlow pay : listPayFlow) {
						if(pay.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue())){
							cardValue -= pay.PayAmt;
						}
					}
					String strvalue=String.format("%s %s", value, ExtFunc.round(cardValue, 2));//保留2位小数点

					if (!showPrintAgainText) {
						SendLineText(strvalue);
					}
					// payMoney sums every payment except score payments, which are added only when
					// IsScorePayingNoScoring is "N". totalScore collects the points spent as a
					// negative number.
					int totalScore=0;
					String IsScore=SysParm.getSystem("IsScorePayingNoScoring","Y");
					double payMoney=0;
					for (PayFlow pay : listPayFlow) {
                        if(pay.PaymentCode.equals(PosEnumPayWay.Score.getValue())){
    						if(IsScore.equals("N")){
    							payMoney+=pay.PayAmt;
    						}
                            totalScore -= pay.PayScore;//累计积分
                            continue;
                        }
                        payMoney+=pay.PayAmt;
                    }
					
					double exchange=ExtFunc.parseDouble(scoreCardinal);
					String score = mContext.getString(R.string.score);
					String strScore;
					
					// For returns, the points earned on the paid money are worked out and the
					// points total is turned positive. For example, 20 points spent with 57 paid
					// at 10 per point gives 20 - 5 = 15, which is added to the member's score.
					// With no money or no positive rate, the negative total is added as it is.
					if(bill.SaleWay==PosEnumSellWay.RETURN){
						int strGetScore;
						if(payMoney!=0&&exchange>0){
							strGetScore=(int) (payMoney/exchange);	//每次退货积分都等于（付款金额）/积分对应金额
						    totalScore=Math.abs(totalScore)-Math.abs(strGetScore);	//每次退货积分=总的退货积分（退零头的话就减）-积分
						}
						strAlignLeft = String.format("%s %s",score, (bill.MemberInfo.remainScore+totalScore));//退掉积分
						if (!showPrintAgainText){
							SendLineText(strAlignLeft);
						}
					}else{
						// Earned points are truncated toward zero: 57 paid at 10 per point gives
						// 5, so with a score of 100 and 20 points spent the line shows 85. The
						// quotient is used only when exchange is above 0.
						int strGetScore=(int) (payMoney/exchange);	//得分=支付金额/积分对应金额
						strScore = mContext.getString(R.string.getScore);//获得积分
						if(exchange>0){
							strAlignLeft = String.format("%s %s",score, bill.MemberInfo.remainScore+strGetScore+totalScore);//原积分+得分+使用积分
							if (!showPrintAgainText){
								// On sales that earn points, this flag hides the score line.
								if(!Constant.isLsPro){
									SendLineText(strAlignLeft);
								}
							}
						}else{
							strAlignLeft = String.format("%s %s",score, bill.MemberInfo.remainScore+totalScore);//原积分-使用积分+不获得积分
							if (!showPrintAgainText){
								SendLineText(strAlignLeft);
							}
						}
					}
				}
				
				// Up to eight footer texts, each printed left-aligned only when it is not empty.
				String footer1 = SysParm.getSystem("BillPrintFooter1", "");	//页尾
				String footer2 = SysParm.getSystem("BillPrintFooter2", "");
				String footer3 = SysParm.getSystem("BillPrintFooter3", "");
				String footer4 = SysParm.getSystem("BillPrintFooter4", "");
				String footer5 = SysParm.getSystem("BillPrintFooter5", "");
				String footer6 = SysParm.getSystem("BillPrintFooter6", "");
				String footer7 = SysParm.getSystem("BillPrintFooter7", "");
				String footer8 = SysParm.getSystem("BillPrintFooter8", "");
				//打印结尾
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
				if(bill.Memo!=null&&!"null".equals(bill.Memo)&& !TextUtils.isEmpty(bill.Memo))
                PrintLeftString("备注:"+bill.Memo);
				
				// Each iteration feeds two lines, the embedded "\n" plus the one SendLineText
				// appends, so a footLine of 5 gives 10 feeds.
				for(int i=0;i<footLine;i++){
                    SendLineText("  \n");
                }
		   	}
		   	catch(Exception e)
		   	{
		   		Log.v("PrintEnd失败！",e.getMessage());
		   		e.printStackTrace();
		        result = false;
		   	}

		 	return result;
	    }
	    
	    /**
	     * Prints a count-card purchase or refund slip as its own job. Unlike PrintBill, it reports
	     * failure through its return value: any exception, including the one thrown when no
	     * printer is set, is logged and gives false.
	     */
	    public boolean printCardBuy(List<CardItem> cardItemList, String operatorCode,
				String memberCode, String paymentName, boolean isBuy)
		{
			boolean result = true;

			try
			{
				if (!initPrint())
		        {
		            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed1));
		        }

		      //打印头
				if (!PrintBillHead())
				{
					throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
				}

				//打印正文
				if (!printCardBuyContent(cardItemList, operatorCode, memberCode, paymentName, isBuy))
				{
					throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
				}
				
				// One string of footLine newlines followed by SendLineText's own newline, so a
				// footLine of 5 gives 6 feeds.
				SendLineText(GetStringWithChar("\n", footLine));
				escCmd.append(escCmd.getLFCRCmd());
				escCmd.append(escCmd.getHeaderCmd());
				escCmd.append(escCmd.getLFCRCmd());
				rtPrinter.writeMsgAsync(escCmd.getAppendCmds());
			}
			catch(Exception e)
			{
				Log.v("printreport error", e.getMessage());
				result = false;
			}

			return result;
		}
	    
	    /**
	     * Writes one full block per card, each with its own transaction number, quantity, unit
	     * price and amount, cashier, branch and terminal number.
	     */
	    private boolean printCardBuyContent(List<CardItem> cardItems,
	    		String operatorCode, String code, String paymentName, boolean isBuy)
	    {
	    	boolean result = true;

	    	try
			{
	    		mAppcts=(ApplicationExt)mContext.getApplicationContext();
	    		
	    		String strAlignLeft=null;
	    		for (CardItem card : cardItems)
				{
	    			//单据号
	    			String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA));
		        	strAlignLeft = "交易单号："+"TMC"+time;
		        	SendLineText(strAlignLeft);
		        	//会员号
		        	strAlignLeft = "会 员 号：" + code;
		        	SendLineText(strAlignLeft);
		        	
		        	//付款方式
		        	strAlignLeft = "付款方式："+paymentName;
		        	SendLineText(strAlignLeft);
		        	//次卡项目
		        	strAlignLeft = "次卡项目：" + card.CardName;
					SendLineText(strAlignLeft);
					//可用次数
					strAlignLeft = "可用次数：" + card.usableNum;
					SendLineText(strAlignLeft);
					
					double num = 0;
					// A purchase uses the bought count. A refund parses refundCount, and an
					// unparsable value leaves num at 0, so the amount prints 0.00.
					if (isBuy) {
						strAlignLeft = "数    量：" + card.purCardNum;
						num = card.purCardNum;
					}
					else {
						strAlignLeft = "数    量：" + card.refundCount;
						try
						{
							num = Double.valueOf(card.refundCount);
						}
						catch (NumberFormatException nfe)
						{
							nfe.printStackTrace();
						}
					}
					
					SendLineText(strAlignLeft);
					
					DecimalFormat formatter = new DecimalFormat ("###0.00");
					
					strAlignLeft = "单    价：" + ExtFunc.parseMYDouble(formatter.format(card.salePrice));
					SendLineText(strAlignLeft);
					
					// Amount is the unit price times the quantity, formatted to two places: 12.5
					// times 2 prints 25.00.
					strAlignLeft = "金    额：" + formatter.format(card.salePrice * num);
					SendLineText(strAlignLeft);
					
					strAlignLeft = "收 银 员："+operatorCode;
					SendLineText(strAlignLeft);
					//门店、机号
					String branchName = SysParm.getSystem("BranchName","");		//门店
					strAlignLeft = "门    店："+branchName;
					SendLineText(strAlignLeft);
					
					String clientCode = SysParm.getSystem("ClientCode","");		//机号
					strAlignLeft = "机    号："+clientCode;
					SendLineText(strAlignLeft);
					strAlignLeft = "打印时间：" + time;
					SendLineText(strAlignLeft);
					if(card.memo!=null&&!"null".equals(card.memo)&& !TextUtils.isEmpty(card.memo)){
						strAlignLeft = "备注:"+card.memo;
						SendLineText(strAlignLeft);
					}
				}
	    	}
			catch(Exception e)
			{
				Log.v("PrintHead失败！原因：", e.getMessage());
		        result = false;
			}
			
			return result;
	    }

	    /**
	     * Splits text into chunks of 16 characters, half the 32-byte line, so even all-Chinese
	     * text fits on a line. For example, 40 characters give 40/16+1 = 3 lines of 16, 16 and 8
	     * characters.
	     */
	    public void changePrintLineNum(String str){
	    	int lengh=str.length();
	    	int lineCount=lengh/(bytesOfLine/2)+1;
	    	String data;
	    	for (int i=0;i<lineCount;i++) {
	    		if (i==lineCount-1) {
					data=str.substring((bytesOfLine/2)*i, str.length());
				}else {
					data=str.substring((bytesOfLine/2)*i, (bytesOfLine/2)*(i+1));
				}
	    		PrintLeftString(data);
	    	}
	    }
	    
	    //生成居中字符串
	    private String makeAlignCenter(String str)
	    {
            // Left-pads with half the spare bytes: an 8-byte title gets (32-8)/2 = 12 spaces. No
            // right padding is added, and text of 32 bytes or more is left as it is.
            StringBuilder text = new StringBuilder(str);

	    	try
	    	{
	    		int spaceNum = bytesOfLine - str.getBytes(encodingType).length;
	    		spaceNum = spaceNum / 2;
	    		while(spaceNum > 0)
	    		{
	    			text.insert(0, " ");
	    			spaceNum--;
	    		}
	    	}
	    	catch(Exception e)
	    	{
	    		Log.v("makeAlignCenter", e.getMessage());
	    	}
            return text.toString();
	    }

	    //生成居右字符串
	    private String makeAlignRight(String str)
	    {
            // Left-pads to a full 32 bytes so the text ends at the right edge; longer text is
            // unchanged.
            StringBuilder text = new StringBuilder(str);

	        try
	        {
	        	int spaceNum = bytesOfLine - str.getBytes(encodingType).length;
	        	while(spaceNum > 0)
	        	{
	        		text.insert(0, " ");
	        		spaceNum--;
	        	}
	        }
	        catch (UnsupportedEncodingException e)
	        {
	            e.printStackTrace();
	        }
            return text.toString();
	    }

	    //生成明细尾
	    private String makeFooter(String info, String payway, String payamt)
	    {
            // Lays out one payment row: the label padded to 8 bytes, the payment name padded to
            // 12, and the amount right-aligned in 12. A two-character Chinese name takes 4 bytes
            // and gets 8 spaces after it, and "100.00" gets 6 spaces in front. A field wider than
            // its column gets no padding and pushes the rest of the row to the right.
            StringBuilder text = new StringBuilder("");
            String strTmp = info;
	    	try
	    	{
	        	int spaceNum = bytesOfInfo - strTmp.getBytes(encodingType).length;//正确计算字符串的字节数
	        	text.append(strTmp);				//生成则最大字符数(或空格),再拼上价格
                text.append(GetSpaceWithNum(spaceNum));

	        	if (bytesOfPayway > 0)
	        	{
	        		strTmp = payway;
	            	spaceNum = bytesOfPayway - strTmp.getBytes(encodingType).length;//正确计算字符串的字节数

                    text.append(strTmp);				//生成则最大字符数(或空格),再拼上价格
                    text.append(GetSpaceWithNum(spaceNum));
	            }

	        	if (bytesOfPay > 0)
	        	{
	        		strTmp = payamt;
	            	spaceNum = bytesOfPay - strTmp.getBytes(encodingType).length;//正确计算字符串的字节数

                    text.append(GetSpaceWithNum(spaceNum));
                    text.append(strTmp);				//生成则最大字符数(或空格),再拼上价格
	            }
	    	}
	    	catch(Exception e)
	    	{
	    		Log.v("makefooter", e.getMessage());
	    	}

            return text.toString();
	    }

	    //截取字符到指定长度
	    private String subMaxLenghtString(String source, int length)
	            throws UnsupportedEncodingException
	    {
	    	// Drops characters from the end until the GB2312 byte count is at most length, so a
	    	// two-byte character is not split. Text that already fits is returned as it is.
	    	String strTmp = "";
	    	if (source.getBytes(encodingType).length > length)
	    	{
	    		for(int i=source.length(); i>0; i--)
	    		{
	    			strTmp = source.substring(0, i);
	    			if (length - strTmp.getBytes(encodingType).length >= 0)
	    				break;
	    		}
	    		return strTmp;
	    	}
	    	return source;
	    }

	    //生成明细行(商品项)
	    private String makeListItem(String name, String prc, String num, String sub)
	    {
            // Builds one 32-byte item row: the name left-aligned in 18 bytes, the quantity (with
            // two trailing spaces) right-aligned in 6, and the subtotal right-aligned in 8.
            // Encoding failures are logged, and the part built so far is returned.
            StringBuilder text = new StringBuilder("");

	    	try
	    	{
	    		//商品名称
	    		if (bytesOfName > 0)
	    		{
					int spaceNum = bytesOfName - name.getBytes(encodingType).length;//正确计算字符串的字节数
					// An overlong name is cut by whole characters and padded back to 18 bytes: ten
					// Chinese characters (20 bytes) become nine (18 bytes), and a cut that leaves
					// 17 bytes gets one space.
					if(spaceNum < 0){
	    				String strTmp = name;
	    				for(int i = name.length(); i > 0; i--)
			            {
	    					strTmp = name.substring(0, i);
		    				if (bytesOfName - strTmp.getBytes(encodingType).length >= 0)
		    					break;
			            }

	    				int strNum = strTmp.getBytes(encodingType).length;
	    				text.append(strTmp);
						text.append(GetSpaceWithNum(bytesOfName - strNum));
	    				}
						else{
	    					text.append(name);			//生成则最大字符数(或空格),再拼上商品名
	    					text.append(GetSpaceWithNum(spaceNum));
							}
	    		}

	    		//价格
	    		if (bytesOfPrice > 0)
	    		{
	    			String strTmp = prc;
	            	int spaceNum = bytesOfPrice - strTmp.getBytes(encodingType).length;		//正确计算字符串的字节数
                    text.append(GetSpaceWithNum(spaceNum));
                    text.append(strTmp);				//生成则最大字符数(或空格),再拼上价格
	    		}

	    		//数量
	    		if (bytesOfNum > 0)
	    		{
					// The two spaces separate the quantity from the subtotal: "2" becomes "2  ",
					// which is 3 bytes and gets 3 leading spaces.
					String strTmp = num + "  ";//加两个空格
	            	int spaceNum = bytesOfNum - strTmp.getBytes(encodingType).length;//正确计算字符串的字节数

                    text.append(GetSpaceWithNum(spaceNum));
                    text.append(strTmp);				//生成则最大字符数(或空格),再拼上数量
	            }

	    		//小计
	    		if (bytesOfSubtotal > 0)
	    		{
	    			String strTmp = sub;
	            	int spaceNum = bytesOfSubtotal - strTmp.getBytes(encodingType).length;//正确计算字符串的字节数
                    text.append(GetSpaceWithNum(spaceNum));
                    text.append(strTmp);				//生成则最大字符数(或空格),再拼上小计
	    		}
	    	}
	    	catch(Exception e)
	    	{
	    		Log.v("makelistitem", "转码失败");
	    		e.printStackTrace();
	    	}

	    	return text.toString();
	    }	//End

	    //获取重复指定次数的打印短字符
	    private String GetStringWithChar(String theStr, int num)
	    {
            // Concatenates theStr num times; a num of 0 or less yields an empty string.
            StringBuilder str = new StringBuilder("");
	    	while(num>0)
	    	{
	    		str.append(theStr);
	    		num--;
	    	}

	        return str.toString();
	    }
	    /**
	     * Returns num spaces, capped at the line width; a negative count from an overlong field
	     * yields no spaces.
	     */
	    private String GetSpaceWithNum(int num)
	    {
            StringBuilder str = new StringBuilder("");

            if(num>bytesOfLine){
                num=bytesOfLine;
            }
			while(num>0)
            {
                str.append(" ");
                num--;
            }

            return str.toString();
		}
		
	    //格式化数值，isCut是否截取
	    private String GetNumberString(double theFloat, boolean isCut)
	    {
	    	// Formats to two decimals with DecimalFormat's default half-even rounding. With isCut,
	    	// trailing zeros are dropped based on that two-place text: 3 prints "3", 2.5 prints
	    	// "2.5" and 2.25 stays "2.25".
	    	DecimalFormat formater = new DecimalFormat ("###0.00");

	        String returnStr = formater.format(theFloat);
	        if (isCut)
	        {
	      	   if (returnStr.endsWith(".00"))
	      		   formater.applyPattern("###0");
	              else if (returnStr.endsWith("0"))
	            	  formater.applyPattern("###0.0");
	              else
	            	  formater.applyPattern("###0.00");
	        }

	        return formater.format(theFloat);
	    }   //End

	    //生成明细行(标题行)
	    private String makeListHead(String name, String prc, String num, String sub)
	    {
            // Centres each column title in its column width, adding one space when integer halving
            // leaves the running width short. For example, a 4-byte title in the 18-byte name
            // column gets 7 spaces on each side. Returns null if encoding fails.
            StringBuilder text = new StringBuilder("");

	    	try
	    	{
	    		if (bytesOfName > 0)
	    		{
	    			int len = name.getBytes(encodingType).length;//正确计算字符串的字节数
	            	int spaceNum = (bytesOfName - len) / 2;
                    text.append(GetSpaceWithNum(spaceNum));
                    text.append(name);
                    text.append(GetSpaceWithNum(spaceNum));

                    if (bytesOfName > text.toString().getBytes(encodingType).length)
                        text.append(" ");
	    		}

	    		if (bytesOfPrice > 0)
	    		{
	    			int len = prc.getBytes(encodingType).length;//正确计算字符串的字节数
	            	int spaceNum = (bytesOfPrice - len) / 2;
                    text.append(GetSpaceWithNum(spaceNum));
                    text.append(prc);
                    text.append(GetSpaceWithNum(spaceNum));

	            	if ((bytesOfName + bytesOfPrice) > text.toString().getBytes(encodingType).length)
                        text.append(" ");
	    		}

	    		if (bytesOfNum > 0)
	    		{
	    			int len = num.getBytes(encodingType).length;//正确计算字符串的字节数
	            	int spaceNum = (bytesOfNum - len) / 2;
                    text.append(GetSpaceWithNum(spaceNum));
                    text.append(num);
                    text.append(GetSpaceWithNum(spaceNum));

	            	if ((bytesOfName + bytesOfNum + bytesOfPrice) > text.toString().getBytes(encodingType).length)
                        text.append(" ");
	    		}

	    		if (bytesOfSubtotal > 0)
	    		{
	    			int len = sub.getBytes(encodingType).length;//正确计算字符串的字节数
	            	int spaceNum = (bytesOfSubtotal - len) / 2;
                    text.append(GetSpaceWithNum(spaceNum));
                    text.append(sub);
                    text.append(GetSpaceWithNum(spaceNum));

	            	if ((bytesOfName+bytesOfNum+bytesOfPrice+bytesOfSubtotal)>text.toString().getBytes(encodingType).length)
                        text.append(" ");
	    		}

	            return text.toString();
	    	}
	    	catch(Exception e)
	    	{
	    		Log.v("makeListHead", "编码转换失败");
	    		return null;
	    	}
	    }	//End

	    /**
	     * Appends the text and then a separate newline to escCmd using the shared textSetting, so
	     * whatever alignment is set at that moment applies. It always returns true and an encoding
	     * error is only printed, so the callers' checks for false are never triggered from here.
	     */
	    private boolean SendLineText(String strText)
	    { 
	        try
	        {
	        	// 发送数据到打印机打印 
				escCmd.append(escCmd.getTextCmd(textSetting,strText));//打印一行字符串 
				escCmd.append(escCmd.getTextCmd(textSetting,"\n"));//换行
	        }
	        catch (UnsupportedEncodingException e)
	        {  
	           e.printStackTrace();  
	        }

	        return true;
	    }                         
            
	    //生成左右对齐字符串(显示居右使用空格)
	    private String makeAlignSideLeft(String txtLeft, String txtRight)
	    {
	    	// Puts txtLeft at the left and txtRight flush right within 32 bytes: texts of 10 and 8
	    	// bytes get 14 spaces between them. When the two do not fit together, txtRight moves
	    	// to the next line instead of being cut.
	    	StringBuilder text = new StringBuilder("");

	        try
	        {
	            int spaceNum = bytesOfLine - txtLeft.getBytes(encodingType).length - txtRight.getBytes(encodingType).length;
	            if (spaceNum > 0)//确保超长字符可以压行打印
                    text.append(txtRight);
	            else
                    text.append("\n" + txtRight);
	            while (spaceNum > 0)		//空格补位
	            {
	                text.insert(0, " ");
                    spaceNum--;
	            }

                text.insert(0, txtLeft);
	        }
	        catch (Exception e)
	        {
	          	Log.v("makeAlignSideLeft", e.getMessage());
	        }

            return text.toString();
	    }	//End
	    
	    //生成分隔线
	    private String makeListLine()
	    {
            // A row of 32 dashes.
            StringBuilder text = new StringBuilder("");
	    	int spaceNum = bytesOfLine;
            while(spaceNum > 0)
            {
                text.insert(0, "-");
                spaceNum--;
            }
            return text.toString();
	    }   //End

	    //打印报表
	    public boolean PrintReport(ArrayList<String> reportArray)
	    {
	        // Prints each string left-aligned as a new job, followed by the feed lines. The result
	        // of initPrint is not checked; any exception is logged and returned as false.
	        boolean result = true;

	    	try
		    {
	    		initPrint();

		    	for(String rowStr :reportArray)
		    	{
		    		PrintLeftString(rowStr);
		    	}

		    	for(int i=0;i<footLine;i++){
					SendLineText("  ");
				}
				
		    	escCmd.append(escCmd.getLFCRCmd());
				escCmd.append(escCmd.getHeaderCmd());
				escCmd.append(escCmd.getLFCRCmd());
				rtPrinter.writeMsgAsync(escCmd.getAppendCmds());
		    }
		    catch(Exception e)
		    {
		      	Log.v("printreport error", e.getMessage());
		        result = false;
		    }

	        return result;
	    }	//end

	    //居中打印
	    private boolean PrintCenterString(String str)
	    {
	    	boolean result = true;
	        // Centring is switched on for this one line and reset straight afterwards, because
	        // textSetting is shared by every later line.
	        textSetting.setAlign(1);
	        SendLineText(str);
	        textSetting.setAlign(0);
	        
	        return result;
	    }
        //靠左对齐
	    private boolean PrintLeftString(String str)
	    {
	    	boolean result = true;
	        textSetting.setAlign(0);
	        SendLineText(str);

	        return result;
	    }

		// 隐藏首尾字符之外的内容
	    public String getHide(String str){
			StringBuilder bui=new StringBuilder(str);
			for(int i=1;i<str.length()-1;i++){
				bui.setCharAt(i, '*');
			}
			return bui.toString();
		}

		/**
		 * @param score 充值积分，为0时打印储值充值
		 * @throws Exception
		 */
		public void PrintRechargeBill(String paymentCode, MemberInfo member ,
				String recharge, String peymoney, int score) throws Exception
		{
	    	// A non-zero score prints a score top-up slip; otherwise a stored-value recharge slip
	    	// is printed. Head, content and trailing commands go out in one write, and a failing
	    	// stage throws with its resource message. The result of initPrint is not checked.
	    	initPrint();
	    	// Print receipt head
			if (!PrintBillHead()){
	            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
	        }
			if (score == 0) {
				// Print receipt content.
				if (!PrintRechargeBillContent(paymentCode, member, recharge, peymoney)){
					throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
				}
			}else {
				if (!PrintScoreContent(member, score)){
					throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
				}
			}

			escCmd.append(escCmd.getLFCRCmd());
			escCmd.append(escCmd.getHeaderCmd());
			escCmd.append(escCmd.getLFCRCmd());
			rtPrinter.writeMsgAsync(escCmd.getAppendCmds());
		}

		@SuppressLint("SimpleDateFormat")
		private boolean PrintRechargeBillContent(String paymentCode,
				MemberInfo member, String recharge, String peymoney)
		{
		    mAppcts=(ApplicationExt)mContext.getApplicationContext();

			// Payment codes are mapped to a display name, and any other code leaves the name
			// empty. recharge and peymoney are printed as passed in, and the remaining amount is
			// rounded to two places.
			String payName = "";
			if (paymentCode.equals(PosEnumPayWay.WxPay.getValue())) {
				payName = "微信";
			}else if (paymentCode.equals(PosEnumPayWay.AliPay.getValue())) {
				payName = "支付宝";
			}else if (paymentCode.equals(PosEnumPayWay.BankCard.getValue())) {
				payName = "银行卡";
			}else if (paymentCode.equals(PosEnumPayWay.Cash.getValue())) {
				payName = "现金";
			}else if (paymentCode.equals(PosEnumPayWay.KoolPay.getValue())) {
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
				double amt=ExtFunc.round(ExtFunc.parseDouble(member.RemainAmt), 2);
				strAlignLeft = String.format("%s%s", mContext.getString(R.string.valueM), amt);
				SendLineText(strAlignLeft);
				strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeS), Constant.OperatorCode);
				SendLineText(strAlignLeft);
				String BranchName = SysParm.getSystem("BranchName","");		//门店
				strAlignLeft = String.format("%s%s",mContext.getString(R.string.branch), BranchName);
				SendLineText(strAlignLeft);
				String BranchCode = SysParm.getSystem("ClientCode","");		//机号
				strAlignLeft = String.format("%s%s",mContext.getString(R.string.mnum), BranchCode);
				SendLineText(strAlignLeft);

				String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
				strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime), time);
				SendLineText(strAlignLeft);
				if(member.Memo!=null&&!"null".equals(member.Memo)&& !TextUtils.isEmpty(member.Memo))
				SendLineText("备注:"+member.Memo);

            // Each "  " line gives exactly one feed, through the newline that SendLineText
            // appends.
            for(int i=0;i<footLine;i++){
                SendLineText("  ");
            }
			return true;
		}

		@SuppressLint("SimpleDateFormat")
		private boolean PrintScoreContent(MemberInfo member, int score) {

			mAppcts=(ApplicationExt)mContext.getApplicationContext();

				String strAlignLeft = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
				SendLineText(strAlignLeft);
				strAlignLeft = String.format("%s%s", mContext.getString(R.string.recharges), score);
				SendLineText(strAlignLeft);
				strAlignLeft = String.format("%s%s", mContext.getString(R.string.valueS), member.RemainScore);
				SendLineText(strAlignLeft);
				strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeS), Constant.OperatorCode);
				SendLineText(strAlignLeft);
				String BranchName = SysParm.getSystem("BranchName","");		//门店
				strAlignLeft = String.format("%s%s",mContext.getString(R.string.branch), BranchName);
				SendLineText(strAlignLeft);
				String BranchCode = SysParm.getSystem("ClientCode","");		//机号
				strAlignLeft = String.format("%s%s",mContext.getString(R.string.mnum), BranchCode);
				SendLineText(strAlignLeft);

				String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
				strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime), time);
				SendLineText(strAlignLeft);
				if(member.Memo!=null&&!"null".equals(member.Memo)&& !TextUtils.isEmpty(member.Memo))
				SendLineText("备注:"+member.Memo);

			// Feeds are added twice here: footLine+1 newlines from this call, then two per loop
			// iteration, so a footLine of 5 gives 16 feeds.
			SendLineText(GetStringWithChar("\n", footLine));

            for(int i=0;i<footLine;i++){
                SendLineText("  \n");
            }
			return true;
		}
	    
		//即时结算小票
	 	public boolean PrintFastPayContent(String tenantName, String orderNo,
	 			String operator, String date, String pName, String payMoney,
	 			String discountMoney, String receiveMoney, String payment) throws Exception {
	 		// Appends a wholesale settlement slip to the current escCmd without calling initPrint
	 		// or writing to the printer, so the caller has to start a job before this and send it
	 		// afterwards.
	 		SendLineText(makeAlignCenter("批发销售结算凭证"));//标题
			SendLineText(makeAlignCenter(tenantName));
			SendLineText(makeAlignSideLeft(orderNo, operator));//左右分隔
			SendLineText(date);//时间
			SendLineText(pName);

			SendLineText("应结金额:"+payMoney);
			SendLineText("本次优惠:"+discountMoney);
			SendLineText("本次收款:"+receiveMoney);
			SendLineText(makeListLine());
			SendLineText("付款");
			SendLineText("    "+payment);
			// An empty string plus SendLineText's newline gives one blank line.
			SendLineText(GetStringWithChar("\n", 0));//打印一行空行

			SendLineText(makeAlignCenter("谢谢光临,欢迎再来!"));
			// One embedded newline plus the appended one feeds two lines.
			SendLineText(GetStringWithChar("\n", 1));
	    	return true;
	 	}
	}
