/*
 * Formats receipts for a POS terminal's built-in printer and sends them through
 * ApplicationExt.ddi. Every public print method adds formatted lines to one shared StringBuffer
 * through SendLineText. print() then encodes that buffer as GBK, sends it to the device with
 * command bytes around it, clears it, and shows a toast for known error codes. Layout is counted
 * in bytes on a 24-byte line, so under GBK a Chinese character takes two columns and an ASCII
 * character takes one. The padding helpers line up columns on that basis. A sale receipt runs
 * PrintBillHead, then PrintBillContent, then PrintBillEnd, and only PrintBillEnd calls print().
 * Options come from SysParm and are read once, when the object is built.
 */
package com.taltetro.tdhelper.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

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

public class JLPrinter {

    private ApplicationExt mAppcts;

    public StringBuilder printPreview;// 打印清单

    public boolean isPreview = false;// 是否预览

    /**
     * Nothing in this class assigns this value. PrintBillContent prints it as the amount due and
     * puts "-" in front of it when the bill is a return.
     */
    public double needAmount = 0;// 应付金额

    // 是否保存找零支付数据
    public boolean flagSaveChangeAmtData = false;
    // 当前打印的是否是重新打印的
    public boolean showPrintAgainText = false;// 是否重新打印

    // 打印的行数
    private int footLine = 0;
    /**
     * Number of copies of a sale receipt, read from PrintNoteCount. The loop in PrintBill counts
     * it down as it prints each copy.
     */
    private int printCount = 1;

    /**
     * Widths are measured as bytes in this encoding, and print() sends its text as GBK. Column
     * alignment therefore only holds while both use the same encoding.
     */
    private String encodingType = "GBK";

    protected int PrintDelay = 0;

    /**
     * Total byte width of one printed line. Centering, right alignment, two-sided lines,
     * separators and GetSpaceWithNum's cap all measure against it.
     */
    private int bytesOfLine = 0;// 所有项目加起来要等于一行的字节数
    private int bytesOfName = 0;
    private int bytesOfPrice = 0;
    private int bytesOfNum = 0;
    private int bytesOfSubtotal = 0;

    // 用于页脚
    private int bytesOfInfo = 0;
    /**
     * The footer columns (label, payment name, amount) get 8, 8 and 10 bytes in initParam, and
     * makeFooter fills them in that order.
     */
    private int bytesOfPayway = 0;
    private int bytesOfPay = 0;

    private boolean bPrintItemCode = false;// 是否打印货号和简称
    private boolean bPrintOriginalPrice = false;// 是否打印原价
    private boolean bIsPrintSmallChange = true;// 是否打印小票抹零
    private boolean bIsPrintSumDiscount = false;// 是否打印合计折扣
    private boolean bPrintVipName = false;// 是否打印会员昵称
    private boolean bPrintAssistant = false;// 是否打印会员营业员
    private Context mContext;

    /**
     * connectDevice must run first because it creates printstr, the buffer that every SendLineText
     * call writes to. initParam then loads the column widths and the print options.
     */
    public JLPrinter(Context context) {
        mContext = context;
        connectDevice();
        initParam();
    }

    /**
     * The column widths are fixed here. The price column width is 0, so makeListItem and
     * makeListHead leave the unit price out of item rows.
     */
    private void initParam() {
        bytesOfLine = 24;// 所有项目加起来要等于一行的字节数
        bytesOfNum = 6;
        bytesOfPrice = 0;
        bytesOfSubtotal = 8;
        bytesOfName = 12;

        bytesOfInfo = 8;
        bytesOfPayway = 8;
        bytesOfPay = 10;

        this.footLine = ExtFunc.ParseInt(SysParm.getSystem("PrintFootLine", "3"));
        this.printCount = ExtFunc.ParseInt(SysParm.getSystem("PrintNoteCount", "1"));
        String strTem = SysParm.getSystem("IsPrintSumDiscount", "N");

        this.bIsPrintSumDiscount = strTem.equalsIgnoreCase("Y");

        // xp_param works as two flags. The first character "1" turns on item codes, and everything
        // after the first character must equal "1" to turn on original prices. For example, "10"
        // enables only codes and "11" enables both. An empty value would make substring(0, 1)
        // throw.
        String strTmp = SysParm.getSystem("xp_param", "00");
        if (strTmp.substring(0, 1).equalsIgnoreCase("1")) {
            this.bPrintItemCode = true;
        }
        if (strTmp.substring(1).equalsIgnoreCase("1")) {
            this.bPrintOriginalPrice = true;
        }
        // va_param is read the same way: the first character controls the member nickname line,
        // and the rest controls the salesman line in PrintBillEnd.
        String strTmp2 = SysParm.getSystem("va_param", "00");
        if (strTmp2.substring(0, 1).equalsIgnoreCase("1")) {
            this.bPrintVipName = true;
        }
        if (strTmp2.substring(1).equalsIgnoreCase("1")) {
            this.bPrintAssistant = true;
        }
    }

    /**
     * Starts the device through ddi_ddi_sys_init and creates the text buffer.
     */
    public void connectDevice() {
        // 打开打印机
        ApplicationExt.ddi.ddi_ddi_sys_init();

        // 打印机值转矢量转点阵参数
        byte[] cmd = new byte[4];
        cmd[0] = 0x1b;
        cmd[1] = 0x6c;
        cmd[2] = (byte) 0x03;
        cmd[3] = 0x3b;
        cmd[0] = 0x1B;
        cmd[1] = 0x4C;
        cmd[2] = 0x04;
        cmd[3] = 0x3b;

        // Replacing the buffer here throws away any lines that print() has not yet sent.
        printstr = new StringBuffer();
    }

    /**
     * 打印单据
     *
     * @throws Exception
     */
    public void PrintBill(BillInfo bill, ArrayList<Item> listSaleFlow,
                          ArrayList<PayFlow> listPayFlow) throws Exception {
        if (listSaleFlow.size() != 0 && listPayFlow.size() == 0) {
        }

        // Each pass produces one full copy. The head and content only add to the buffer, and
        // PrintBillEnd sends the copy to the printer. If any part returns false, the loop stops
        // and throws that part's message.
        while (this.printCount-- > 0) {
            if (!this.PrintBillHead()) {
                // 小票头部打印错误
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!this.PrintBillContent(bill, listSaleFlow, listPayFlow)) {
                // 小票内容打印错误
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            if (!this.PrintBillEnd(bill, listSaleFlow, listPayFlow)) {
                // 小票尾部打印失败
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }
        }
    }

    /**
     * Adds the configured title and branch lines, each centred. A line is skipped when its setting
     * is empty. Returns false only if an exception is raised, after logging it.
     */
    protected boolean PrintBillHead() {
        try {

            // The default "" means a setting that is missing produces no header line.
            String BillTitle = SysParm.getSystem("BillPrintTitle", "");
            String BranchName = SysParm.getSystem("BillPrintBranch", "");
            if (BillTitle.length() > 0) {
                PrintCenterString(BillTitle);
            }
            if (BranchName.length() > 0) {
                PrintCenterString(BranchName);
            }

            return true;
        } catch (Exception ex) {
            Log.v("PrintHead失败！原因：", ex.getMessage());
            return false;
        }
    }

    /**
     * 小票的内容
     */
    protected boolean PrintBillContent(BillInfo bill, ArrayList<Item> saleFlow, ArrayList<PayFlow> listPayFlow) {
        // Any exception in the body is logged and turned into false. PrintBill then throws the
        // content-failure message.
        boolean retVal = false;
        try {
            // 补打小票显示"补打" 标记
            if (this.showPrintAgainText) {
                String againFlag = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                SendLineText(makeAlignCenter(againFlag));  // 打印居中标志位
            }
            // 打印操作员，流水号，日期
            String strDate = "";
            // Only the first 16 characters of OperDate are printed. Shorter values are printed as
            // they are.
            if (bill.OperDate.length() > 16) {
                strDate = bill.OperDate.substring(0, 16);
            } else {
                strDate = bill.OperDate;
            }

            SendLineText(String.format("%s %s%s", bill.OperatorCode, "NO:", bill.BillNo));
            SendLineText(strDate);
            SendLineText(makeListLine());

            String columnName = mContext.getString(R.string.PrinterBaseBillColumnItem);
            String columnPrice = mContext.getString(R.string.PrinterBaseBillColumnPrice);
            String columnQnty = mContext.getString(R.string.PrinterBaseBillColumnQnty);
            String columnSub = mContext.getString(R.string.PrinterBaseBillColumnSub);
            SendLineText(makeListHead(columnName, columnPrice, columnQnty, columnSub));

            SendLineText(makeListLine());

            double sumQty = 0;
            double sumDiscount = 0.0;

            // Read on every call, so this setting can change between receipts even though the
            // xp_param options are fixed when the object is built.
            String showShortName = SysParm.getSystem("IsPrintItemShortName", "N");
            Boolean isPrintShortName = showShortName.equalsIgnoreCase("Y");

            // Each item adds its quantity to the total. Its discount is added only when it has an
            // original price. For example, original 10 × qty 2 with saleMoney 18 adds 2 to
            // sumDiscount.
            for (Item flow : saleFlow) {
                sumQty += flow.SaleQty;
                if (flow.OriginalPrice > 0) {
                    // 计算总的折扣金额
                    sumDiscount += (flow.OriginalPrice * flow.SaleQty - flow.saleMoney);
                }

                // Quantities drop trailing zeros (2.00 prints as "2"), while price and subtotal
                // always keep two decimals.
                String saleQnty = GetNumberString(flow.SaleQty, true);
                String salePrice = GetNumberString(flow.SalePrice, false);
                String saleMoney = GetNumberString(flow.saleMoney, false);

                String itemName = "";
                // 打印简称
                if (isPrintShortName) {
                    itemName = flow.ShortName;
                } else {
                    itemName = flow.ItemName;
                }

                // 如果简称没有取到数据则取原本的商品名称
                if (itemName == null || itemName.isEmpty()) {
                    // An empty or null short name falls back to the full item name, so the name
                    // column is never left blank because of a missing short name.
                    itemName = flow.ItemName;
                }

                // 打印货号
                if (this.bPrintItemCode) {
                    String strText = flow.ItemCode + " " + itemName;

                    // Code plus name is compared with the 12-byte name column. For example, "10001
                    // " plus seven Chinese characters is 6 + 14 = 20 bytes, which is too wide.
                    // That row goes on its own line, cut to 24 bytes, and the figures follow on a
                    // second line with a blank name.
                    if (this.bytesOfName >= strText.getBytes(this.encodingType).length) {
                        strText = makeListItem(strText, salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    } else {
                        // 名称自动换行
                        strText = subMaxLenghtString(strText, this.bytesOfLine);
                        SendLineText(strText);

                        strText = makeListItem("", salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    }
                } else {
                    String strText = makeListItem(itemName, salePrice, saleQnty, saleMoney);
                    SendLineText(strText);
                }

                // 打印原价
                if (this.bPrintOriginalPrice == true && flow.SalePrice != flow.OriginalPrice && flow.OriginalPrice > 0) {
                    // Printed right-aligned under the item only when the option is on, the
                    // original price is positive and it differs from the sale price.
                    String orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                    SendLineText(makeAlignRight(
                            String.format("%s%.2f", orgprice, flow.OriginalPrice)));
                }
            }
            SendLineText(makeListLine());

            double oddamount = 0;
            // The first payment with the small-change code gives the oddment amount. If there is
            // no such payment, it stays 0 and the simpler totals layout is used.
            for (PayFlow pay : listPayFlow) {
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    oddamount = pay.PayAmt;
                    break;
                }
            }
            String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);

            //无抹零金额
            if (oddamount == 0) {
                //如果有合计折扣 并且是可以打印合计折扣（配置文件里带出的），总折扣不为0，就打印折扣金额
                if (bIsPrintSumDiscount && sumDiscount > 0) {
                    String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                    SendLineText(makeAlignSideLeft(DiscountName, GetNumberString(sumDiscount, false)));  // 折扣金额
                }

                // Without an oddment, one line shows total quantity on the left and needAmount on
                // the right. The optional discount line comes before it.
                String strSumQty = GetNumberString(sumQty, true);
                String strNeedAmount = GetNumberString(this.needAmount, false);
                //如果是退货，应付金额为负数
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    strNeedAmount = "-" + strNeedAmount;
                }

                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String strAlignLeft = makeAlignSideLeft(String.format("%s%s", totalQtyName, strSumQty), String
                        .format("%s%s", needPayName, strNeedAmount));
                SendLineText(strAlignLeft);

            } else {
                // With an oddment, the bill's gross SaleMoney (shown as an absolute value, with
                // "-" for returns) is printed first. needAmount follows on a separate line or is
                // paired with the oddment.
                String billSumQty = GetNumberString(sumQty, true);
                String billSaleAmount = GetNumberString(Math.abs(bill.SaleMoney), false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    billSaleAmount = "-" + billSaleAmount;
                }
                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);
                SendLineText(makeAlignSideLeft(totalQtyName + billSumQty, totalAmtName + billSaleAmount));  // 合计数量和金额
                // 实际应付金额
                String billNeedAmount = GetNumberString(this.needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    billNeedAmount = "-" + billNeedAmount;
                }


                // 是否打印抹零金额
                if (bIsPrintSmallChange) {//打印抹零
                    // 抹零金额
                    String oddName = mContext.getString(R.string.PrinterBaseBillOddment);
                    // The sign is reversed for display. An oddamount of 0.3 prints as "-0.30", and
                    // -0.3 prints as "+0.30".
                    String oddment = (oddamount < 0 ? "+" : "-") + GetNumberString(Math.abs(oddamount), false);
                    // When both discount and oddment are shown, they share one line, and the
                    // amount due moves to the line below.
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String DiscountAmount = GetNumberString(sumDiscount, false);
                        SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, oddName + oddment));//打印折扣-抹零
                        SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
                    } else {
                        SendLineText(makeAlignSideLeft(oddName + oddment, needPayName + billNeedAmount));//只打印抹零
                    }
                } else {//不打印抹零

                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String DiscountAmount = GetNumberString(sumDiscount, false);
                        SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, needPayName + billNeedAmount));
                    } else {
                        SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));//只打印应付金额
                    }
                }
            }

            retVal = true;
        } catch (Exception ex) {
            Log.v("PrintConten失败！", ex.getMessage());
            retVal = false;
        }
        return retVal;
    }

    /**
     * Adds the payment lines, change, salesman, member card, balance and points lines, configured
     * footers and memo, plus blank feed lines, then sends the whole buffer with print(). Any
     * exception is logged and turned into false.
     */
    protected boolean PrintBillEnd(BillInfo bill, ArrayList<Item> saleFlow, ArrayList<PayFlow> listPayFlow) {
        boolean retVal = false;
        try {
            PayFlow chg = null;//找零
            final String empty = "";
            // Counts the ordinary payment lines printed so far. Only the first one carries the
            // payment label, and the rest leave that column blank.
            int j = 0;
            for (int i = 0; i < listPayFlow.size(); ++i) {
                PayFlow pay = listPayFlow.get(i);
                // Small-change payments were already shown as the oddment in PrintBillContent, so
                // they are left out here.
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    continue;//跳过抹零支付
                }
                // In Java, && binds tighter than ||. A payment counts as change either when it has
                // the Odd flag and code "CAS", or when it is a Cash payment with a negative
                // amount.
                Boolean isChange = pay.PayFlag == PosEnumPayFlag.Odd.getValue() && pay.PaymentCode.equalsIgnoreCase("CAS") || pay.PaymentCode.equals(PosEnumPayWay.Cash.getValue()) && pay.PayAmt < 0;
                // On returns, change-like payments fall through to the ordinary payment line
                // instead of a change line.
                if (bill.SaleWay != PosEnumSellWay.RETURN && isChange) {
                    String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    SendLineText(makeFooter(change, pay.PaymentName, GetNumberString(Math.abs(pay.PayAmt), false)));
                    // Setting the flag here keeps the computed change line below from printing the
                    // change again.
                    this.flagSaveChangeAmtData = true;
                } else {
                    // The printed amount adds back any change. For example, PayAmt 87 and
                    // ChgAmount 13 print as "100.00".
                    double payamt = pay.PayAmt + pay.ChgAmount;
                    String strPay = GetNumberString(payamt, false);
                    if (j == 0) {
                        String paytext = mContext.getString(R.string.PrinterBaseBillPaymentName);
                        SendLineText(makeFooter(paytext, pay.PaymentName, strPay));
                        ++j;
                    } else {
                        SendLineText(makeFooter(empty, pay.PaymentName, strPay));
                    }


                    // While no explicit change line has been printed, the last payment with a
                    // positive ChgAmount is remembered so the change can be printed from it below.
                    // flagSaveChangeAmtData is never set back to false anywhere in this class.
                    if (!this.flagSaveChangeAmtData) {
                        if (pay.ChgAmount > 0) {
                            chg = pay;
                        }
                    }
                }
            }

            // 如果结算时没有找零支付，流水里有找零金额，则需要打印计算出来的找零金额
            if (false == this.flagSaveChangeAmtData) {
                // The computed change line is labelled with the name of the cash payment from
                // SysParm. If that lookup returns null, the name column is left blank.
                if (chg != null && chg.ChgAmount > 0) {
                    String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    Payment pm = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                    SendLineText(makeFooter(
                            change,
                            pm == null ? empty : pm.Name,
                            GetNumberString(chg.ChgAmount, false)));
                }
            }

            // The salesman comes from the first sale item only. An empty saleFlow makes get(0)
            // throw, which the catch turns into a false return.
            if (!TextUtils.isEmpty(saleFlow.get(0).SalesmanName) && bPrintAssistant) {
                String operator = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + saleFlow.get(0).SalesmanName;
                SendLineText(operator);
            }
            /**
             * 打印次卡剩余次数：
             * 会员卡号不为空时，对次卡项目按货号和cardID查询可用次数，
             * 减去本次消费次数后打印。
             */
            if(!TextUtils.isEmpty(bill.MemberInfo.MemberCode)){
                for (Item item : saleFlow) {
                    if (item.isCard) {
                        SendLineText("本次:" + item.ItemName + "消费次卡次数:" + item.SaleQty);
                        //根据货号和cardID来判断是否是次卡
                        List<CardItem> listI = CardItem.find(CardItem.class, "Item_code = ? and Card_id = ? and usable_num != '0'", item.ItemCode, item.cardID);
                        // Only the first matching card row is used. If its usableNum cannot be
                        // parsed, the count is treated as 0.
                        if (listI != null && listI.size() > 0) {
                            int usableNum = 0;
                            try{
                                usableNum = Integer.parseInt(listI.get(0).usableNum);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // This sale's quantity is taken away from the card's usable count,
                            // with a floor of 0. For example, 5 usable and 2 sold prints 3.0,
                            // because the result is a double.
                            double remainNum = usableNum - item.SaleQty;
                            if (remainNum < 0) {
                                remainNum = 0;
                            }
                            SendLineText(item.ItemName + "(剩余次数):" + remainNum);
                        }
                    }
                }
                // The nickname is skipped when it is null, empty, or the literal text "null".
                if (bPrintVipName && bill.MemberInfo.MemberName != null &&
                        !"null".equals(bill.MemberInfo.MemberName) && !"".equals(bill.MemberInfo.MemberName)) {
                    SendLineText("会员姓名:" + bill.MemberInfo.MemberName);
                }
                // The card number is masked by getHide before it is printed, leaving only its
                // first and last characters visible.
                String cardNo = "";
                cardNo = bill.MemberInfo.MemberCode;
                // 隐藏会员号中间
                cardNo = getHide(cardNo);
                final String cardName = mContext.getString(R.string.PrinterBasePrintMemberCode);
                String strAlignLeft = String.format("%s %s", cardName, cardNo);
                SendLineText(strAlignLeft);
                strAlignLeft = "";
                String scoreCardinal = SysParm.getSystem("ScoreCardinal", "0");
                // The printed balance is the member's remainValue minus every value-card payment
                // on this bill. For example, 200 minus a 50 payment prints 150.0, rounded to two
                // places.
                double cardValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
                String value = mContext.getString(R.string.remainValue);

                for (PayFlow pay : listPayFlow) {
                    if (pay.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue())) {
                        cardValue = cardValue - pay.PayAmt;
                    }
                }

                strAlignLeft = String.format("%s %s", value, ExtFunc.round(cardValue, 2));
                // Reprints leave out the balance line.
                if (!this.showPrintAgainText) {
                    SendLineText(strAlignLeft);   //打印卡余额
                }
                strAlignLeft = "";

                // payMoney adds up the non-points payments. Points payments are added to it only
                // when IsScorePayingNoScoring is "N". Each points payment also takes its PayScore
                // away from totalScore.
                int totalScore = 0;
                String IsScore = SysParm.getSystem("IsScorePayingNoScoring", "Y");
                double payMoney = 0;
                for (PayFlow pay : listPayFlow) {
                    if (!pay.PaymentCode.equals(PosEnumPayWay.Score.getValue())) {
                        payMoney += pay.PayAmt;
                    }else
                        {
                        if (IsScore.equals("N")){payMoney += pay.PayAmt;}
                        totalScore = totalScore - pay.PayScore;
                    }
                }

                // ScoreCardinal is the money needed per point. A value of 0 or less means no
                // points are earned.
                double exchange = ExtFunc.parseDouble(scoreCardinal);
                String score = mContext.getString(R.string.score);
                if (bill.SaleWay == PosEnumSellWay.RETURN) {
                    if (payMoney != 0 && exchange > 0) //退货支付金额不为0
                    {
                        // On a return with a non-zero payMoney, the points earned are taken away
                        // from the redeemed points. For example, 50 redeemed points, payMoney -105
                        // and a cardinal of 10 give 50 - 10 = 40, which is added to remainScore.
                        int strGetScore = (int) (payMoney / exchange);
                        totalScore = Math.abs(totalScore) - Math.abs(strGetScore);
                    }

                    strAlignLeft = String.format("%s %s", score, (bill.MemberInfo.remainScore + totalScore));   //退货打印抵扣积分
                    if (!this.showPrintAgainText) {
                        if (!Constant.isLsPro) {
                            SendLineText(strAlignLeft);
                        } else {
                            SendLineText(strAlignLeft);
                        }
                    }
                } else {
                    // The division runs before the exchange > 0 check. Double division by zero
                    // does not throw, and its result is not used when exchange is 0. For example,
                    // 105 / 10 earns 10 points, and remainScore 200 + 10 - 50 redeemed prints 160.
                    int strGetScore = (int) (payMoney / exchange);
                    String getScore = mContext.getString(R.string.getScore);
                    if (exchange > 0)//获得积分
                    {
                        strAlignLeft = String.format("%s %s", score, (bill.MemberInfo.remainScore + strGetScore + totalScore));//销售打印原有积分+获得积分+抵扣积分
                        // The sale points line is hidden on reprints and also when
                        // Constant.isLsPro is set.
                        if (!this.showPrintAgainText && !Constant.isLsPro) {
                            SendLineText(strAlignLeft);
                        }
                    } else {
                        strAlignLeft = String.format("%s %s", score, (bill.MemberInfo.remainScore + totalScore));//销售打印原有积分+抵扣积分
                        if (!this.showPrintAgainText) {
                            SendLineText(strAlignLeft);
                        }
                    }
                }
            }


            // 打印小票结尾
            final String footer1 = SysParm.getSystem("BillPrintFooter1", "");
            final String footer2 = SysParm.getSystem("BillPrintFooter2", "");
            final String footer3 = SysParm.getSystem("BillPrintFooter3", "");
            final String footer4 = SysParm.getSystem("BillPrintFooter4", "");
            final String footer5 = SysParm.getSystem("BillPrintFooter5", "");
            final String footer6 = SysParm.getSystem("BillPrintFooter6", "");
            final String footer7 = SysParm.getSystem("BillPrintFooter7", "");
            final String footer8 = SysParm.getSystem("BillPrintFooter8", "");

            // Footers 1 to 8 are printed in order. Each empty one is skipped, so the gaps do not
            // leave blank lines.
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

            // The memo is left out when it is null, empty, or the text "null".
            if (bill.Memo != null && !"null".equals(bill.Memo) && !TextUtils.isEmpty(bill.Memo)) {
                PrintLeftString("备注:" + bill.Memo);
            }

            // 打印换行
            for (int i = 0; i < this.footLine; ++i) {
                // footLine blank lines feed the paper so the last text clears the tear edge. The
                // print() call after them sends the buffer and empties it.
                SendLineText("  ");
            }

            // 下发打印
            print();

            retVal = true;
        } catch (Exception ex) {
            Log.v("PrintEnd失败！", ex.getMessage());
            ex.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    /**
     * 打印次卡
     *
     * @param cardItemList
     * @param operatorCode
     * @param memberCode
     * @param paymentName
     * @return
     */
    public boolean printCardBuy(List<CardItem> cardItemList, String operatorCode, String memberCode
            , String paymentName, boolean isBuy) {
        // Prints one card purchase or refund receipt: the head, one block per card, footLine extra
        // line breaks, then print(). A failure is logged and returned as false rather than thrown.
        boolean retVal = false;
        try {
            if (!this.PrintBillHead()) {
                // 小票头部打印错误
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!this.printCardBuyContent(cardItemList, operatorCode, memberCode,
                    paymentName, isBuy)) {
                // 小票内容打印错误
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            // SendLineText adds its own newline, so this produces footLine + 1 line breaks.
            SendLineText(GetStringWithChar("\n", footLine));
            print();

            retVal = true;
        } catch (Exception ex) {
            Log.v("printreport error", ex.getMessage());
            retVal = false;
        }
        return retVal;
    }

    /**
     * 打印次卡小票内容
     *
     * @param cardItems
     * @param operatorCode
     * @param memberCode
     * @param paymentName
     * @param isBuy 是否为购买而打印 false表示为退卡
     * @return
     */
    private boolean printCardBuyContent(List<CardItem> cardItems,
                                        String operatorCode, String memberCode, String paymentName, boolean isBuy) {
        boolean retVal = false;
        try {
            mAppcts = (ApplicationExt) mContext.getApplicationContext();
            // Each card gets a complete block, from the transaction number down to the memo, one
            // after another in the same print job.
            for (CardItem card : cardItems) {

                // The transaction number is "TMC" plus the local time down to the second. Cards
                // printed within the same second share the same number.
                String time = DateUtil.getLocalDateTime(new SimpleDateFormat(
                        "yyMMddHHmmss", Locale.CHINA));
                String tranNo = "TMC" + time;
                String strAlignLeft = "交易单号：" + tranNo;
                SendLineText(strAlignLeft);

                strAlignLeft = "会 员 号：" + memberCode;
                SendLineText(strAlignLeft);

                strAlignLeft = "付款方式：" + paymentName;
                SendLineText(strAlignLeft);

                strAlignLeft = "次卡项目：" + card.CardName;
                SendLineText(strAlignLeft);

                strAlignLeft = "可用次数：" + card.usableNum;
                SendLineText(strAlignLeft);

                double num = 0;
                // A purchase uses purCardNum. A refund parses the refundCount string, and if that
                // fails num stays 0, so the amount line shows 0.00.
                if (isBuy) {
                    strAlignLeft = "数    量：" + card.purCardNum;
                    num = card.purCardNum;
                } else {
                    strAlignLeft = "数    量：" + card.refundCount;
                    try {
                        num = Double.valueOf(card.refundCount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                SendLineText(strAlignLeft);
                DecimalFormat formatter = new DecimalFormat("###0.00");

                // The unit price is formatted with two decimals and then passed through
                // ExtFunc.parseMYDouble before it is printed.
                strAlignLeft = "单    价：" + ExtFunc.parseMYDouble(formatter.format(card.salePrice));
                SendLineText(strAlignLeft);
                // The amount is salePrice × quantity. For example, 30 × 3 prints "90.00".
                strAlignLeft = "金    额：" + formatter.format((card.salePrice * num));
                SendLineText(strAlignLeft);
                strAlignLeft = "收 银 员：" + operatorCode;
                SendLineText(strAlignLeft);

                String branchName = SysParm.getSystem("BranchName", "");
                strAlignLeft = "门    店：" + branchName;
                SendLineText(strAlignLeft);

                String clientCode = SysParm.getSystem("ClientCode", "");
                strAlignLeft = "机    号：" + clientCode;
                SendLineText(strAlignLeft);

                strAlignLeft = "打印时间：" + time;
                SendLineText(strAlignLeft);

                // The card memo is printed only when it is not null, empty, or the text "null".
                if (card.memo != null && !"null".equals(card.memo) && !TextUtils.isEmpty(card.memo)) {
                    strAlignLeft = "备注:" + card.memo;
                    SendLineText(strAlignLeft);
                }

            }
            retVal = true;
        } catch (Exception ex) {
            Log.v("PrintHead失败！原因：", ex.getMessage());
            retVal = false;
        }
        return retVal;
    }

    /**
     * 当打印内容超过打印板上限时，自动分行
     *
     * @param str
     */
    public void changePrintLineNum(String str) {
        int lengh = str.length();
        // Splits by characters, 12 per chunk (half of bytesOfLine), so a line of Chinese text
        // fills about 24 bytes. For example, 30 characters give 30/12 + 1 = 3 chunks covering
        // [0,12), [12,24) and [24,30). A length that is an exact multiple of 12, such as 24, ends
        // with an empty last chunk.
        int lineCount = lengh / (bytesOfLine / 2) + 1;
        String data;
        for (int i = 0; i < lineCount; i++) {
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
     * 生成居中对齐的字符串。
     *
     * @param str 原字符串。
     * @return 居中后的字符串。
     */
    private String makeAlignCenter(String str) {

        StringBuilder text = new StringBuilder(str);
        try {
            // Pads on the left only. For example, a 4-byte string gets (24 - 4) / 2 = 10 spaces. A
            // string wider than the line gets a negative count and no padding.
            int spaceNum = (this.bytesOfLine - str.getBytes(this.encodingType).length) / 2;
            while (spaceNum-- > 0) {
                text.insert(0, " ");
            }
        } catch (Exception e) {
            Log.v("makeAlignCenter", e.getMessage());
        }
        return text.toString();

    }

    private String makeAlignRight(String str) {
        StringBuilder text = new StringBuilder(str);
        try {
            // Left-pads to the full 24 bytes. For example, a 10-byte string gets 14 spaces. Longer
            // text is left as it is.
            int spaceNum = bytesOfLine - str.getBytes(this.encodingType).length;
            while (spaceNum-- > 0) {
                text.insert(0, " ");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * 构造页脚信息
     *
     * @param info   提示信息
     * @param payway 支付方式名称
     * @param payamt 支付金额
     * @return
     */
    private String makeFooter(String info, String payway, String payamt) {
        StringBuilder text = new StringBuilder("");
        String strTmp = "";
        int spaceNum = 0;

        try {
            // 打印提示信息
            {
                strTmp = info;
                // The label is padded on the right to 8 bytes, and the payment name is padded the
                // same way. The amount is right-aligned in 10 bytes. For example, "12.50" is 5
                // bytes, so 5 spaces go before it. Fields that are too long push later columns
                // along instead of being cut.
                spaceNum = bytesOfInfo - strTmp.getBytes(this.encodingType).length;
                text.append(strTmp);
                text.append(GetSpaceWithNum(spaceNum));
            }
            // 打印支付方式
            if (bytesOfPayway > 0) {
                strTmp = payway;
                spaceNum = this.bytesOfPayway - strTmp.getBytes(this.encodingType).length;
                text.append(strTmp);
                text.append(GetSpaceWithNum(spaceNum));

            }
            // 打印支付金额
            if (bytesOfPay > 0) {
                strTmp = payamt;
                spaceNum = bytesOfPay - strTmp.getBytes(this.encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);

            }
        } catch (Exception e) {
            Log.v("makefooter", e.getMessage());
        }

        return text.toString();
    }

    /**
     * 求出最大长度的字符串
     *
     * @param source 目标字符串
     * @param length 字符串的最大长度
     * @return 符合长度条件的字符串，从字符串头开始算。
     * @throws UnsupportedEncodingException
     */
    private String subMaxLenghtString(String source, int length)
            throws UnsupportedEncodingException {
        String strTmp = "";
        // Strings within the limit are returned unchanged. Longer ones lose one character at a
        // time from the end until their byte length fits. This stops a two-byte character from
        // being split in half.
        if (source.getBytes(this.encodingType).length > length) {
            for (int i = source.length(); i > 0; i--) {
                strTmp = source.substring(0, i);
                // 求出最大长度的字符串
                if (length - strTmp.getBytes(this.encodingType).length >= 0) {
                    break;
                }
            }
            source = strTmp;
        }

        return source;
    }

    /**
     * 生成一行的文本内容，用于打印清单列表
     *
     * @param name 产品名称。超过长度时截断。
     * @param prc  价格。
     * @param num  数量。
     * @param sub  小计。
     * @return 完成处理的字符串：{name}{space}{price}{space}{num}{space}{sub}
     */
    private String makeListItem(String name, String prc, String num, String sub) {
        StringBuilder text = new StringBuilder("");
        int spaceNum = 0;

        try {
            String strTmp = name;
            // 打印名称
            if (this.bytesOfName > 0) {
                // The name is cut to at most 12 bytes, then padded with spaces to fill the column
                // exactly.
                spaceNum = this.bytesOfName - name.getBytes(this.encodingType).length;
                if (spaceNum < 0) {
                    // 名称截断到最大长度
                    strTmp = name;
                    // Trimming works in whole characters. For example, "A" plus six Chinese
                    // characters is 13 bytes, which shrinks to "A" plus five characters (11 bytes)
                    // followed by 1 space.
                    for (int i = name.length(); i > 0; i--) {
                        strTmp = name.substring(0, i);
                        // 求出最大长度的字符串
                        if (this.bytesOfName
                                - strTmp.getBytes(this.encodingType).length >= 0) {
                            break;
                        }
                    }
                    int strNum = strTmp.getBytes(this.encodingType).length;
                    text.append(strTmp);
                    text.append(GetSpaceWithNum(bytesOfName - strNum));
                } else {
                    text.append(name);
                    text.append(GetSpaceWithNum(spaceNum));
                }
            }
            // 打印成交价
            if (bytesOfPrice > 0) {
                strTmp = prc;
                // With bytesOfPrice at 0, this block is skipped and the prc argument is ignored.
                spaceNum = bytesOfPrice - strTmp.getBytes(this.encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }
            // 打印数量
            if (bytesOfNum > 0) {
                strTmp = num;
                // Quantity and subtotal are right-aligned in their columns. For example, "2" gets
                // 5 spaces in the 6-byte column, and "7.00" gets 4 spaces in the 8-byte one.
                spaceNum = bytesOfNum - strTmp.getBytes(this.encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }
            // 打印小计
            if (bytesOfSubtotal > 0) {
                strTmp = sub;
                spaceNum = bytesOfSubtotal
                        - strTmp.getBytes(this.encodingType).length;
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
     * 生成重复字符串
     *
     * @param theStr 填充的字符，如点。
     * @param num    填充的个数。
     * @return
     */
    private String GetStringWithChar(String theStr, int num) {
        StringBuilder str = new StringBuilder("");
        // A count of zero or less returns "".
        while (num > 0) {
            str.append(theStr);
            num--;
        }
        return str.toString();
    }

    /**
     * 生成空格。
     *
     * @param num 空格的个数。
     * @return 生成的空格串。
     */
    private String GetSpaceWithNum(int num) {
        StringBuilder str = new StringBuilder("");
        // Counts above the line width are capped at 24. Zero or negative counts, from text that is
        // too wide, return "".
        if (num > this.bytesOfLine) {
            num = this.bytesOfLine;
        }
        while (num > 0) {
            str.append(" ");
            num--;
        }
        return str.toString();
    }

    /**
     * 获取需要打印的数量或金额字符串
     *
     * @param theFloat 实际值。
     * @param cutZero  是否要砍掉0值。
     * @return 处理后的金额或数量。
     */
    private String GetNumberString(double theFloat, boolean cutZero) {
        // With cutZero, the value is first formatted to two decimals and then reformatted with
        // fewer places. For example, 2.00 prints as "2", 2.50 as "2.5", and 2.25 stays "2.25".
        // Without cutZero, two decimals are always kept.
        DecimalFormat formater = new DecimalFormat("###0.00");
        String returnStr = formater.format(theFloat);
        if (cutZero) {
            if (returnStr.endsWith(".00")) {
                formater.applyPattern("###0");
            } else if (returnStr.endsWith("0")) {
                formater.applyPattern("###0.0");
            } else {
                formater.applyPattern("###0.00");
            }
        }
        return formater.format(theFloat);
    }

    /**
     * 合并清单表头。限长 24。
     *
     * @param name 名称。
     * @param prc  售价。
     * @param num  数量。
     * @param sub  小计。
     * @return 合并后表头。
     */
    private String makeListHead(String name, String prc, String num, String sub) {
        StringBuilder text = new StringBuilder("");
        int spaceNum = 0;

        try {
            // 打印名称
            if (this.bytesOfName > 0) {
                // Each header is centred in its column, with equal spaces on both sides.
                int len = name.getBytes(this.encodingType).length;
                spaceNum = (this.bytesOfName - len) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(name);
                text.append(GetSpaceWithNum(spaceNum));
                // 补位
                if (this.bytesOfName > text.toString().getBytes(this.encodingType).length) {
                    text.append(" ");
                }
            }

            // 打印成交价
            if (bytesOfPrice > 0) {
                int len = prc.getBytes(this.encodingType).length;
                spaceNum = (bytesOfPrice - len) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(prc);
                text.append(GetSpaceWithNum(spaceNum));
                // 补位
                if (bytesOfName + bytesOfPrice > text.toString().getBytes(this.encodingType).length) {
                    text.append(" ");
                }
            }

            // 打印数量
            if (bytesOfNum > 0) {
                int len = num.getBytes(this.encodingType).length;
                spaceNum = (bytesOfNum - len) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(num);
                text.append(GetSpaceWithNum(spaceNum));
                // 补位
                if (bytesOfName + bytesOfNum + bytesOfPrice > text.toString().getBytes(this.encodingType).length) {
                    text.append(" ");
                }
            }

            // 打印小计
            if (bytesOfSubtotal > 0) {
                int len = sub.getBytes(this.encodingType).length;
                spaceNum = (bytesOfSubtotal - len) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(sub);
                text.append(GetSpaceWithNum(spaceNum));
                // 补位
                if (bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal > text.toString().getBytes(this.encodingType).length) {
                    text.append(" ");
                }
            }
            return text.toString();
        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
            // Returns null when encoding fails. SendLineText would then append the text "null".
            return null;
        }

    }

    /**
     * Buffer for the current print job. SendLineText adds to it, and print() empties it after
     * sending.
     */
    private StringBuffer printstr;

    /**
     * 下发打印文本
     *
     * @param strText 要打印的内容-格式化后的。
     * @return 是否成功。
     */
    private boolean SendLineText(String strText) {
        // Only buffers the line and adds a newline. Nothing reaches the device until print(), so
        // this always returns true.
        printstr.append(strText+"\n");
        return true;
    }

    /**
     * 合并两个字符串，左右各居一边。<br /> 如果超出宽度，则右边折行显示。
     *
     * @param txtLeft  左边的文字。
     * @param txtRight 右边的文字。
     * @return 合并后的字符串。
     */
    private String makeAlignSideLeft(String txtLeft, String txtRight) {
        StringBuilder text = new StringBuilder("");
        try {
            // 计算空格数
            int spaceNum = bytesOfLine
                    - txtLeft.getBytes(this.encodingType).length
                    - txtRight.getBytes(this.encodingType).length;
            // The two strings must leave at least one space between them. If their combined width
            // is exactly 24 or more, the right text moves to the next line, with no padding.
            if (spaceNum > 0)
                text.append(txtRight);
            else
                text.append("\n" + txtRight);

            while (spaceNum-- > 0) {
                text.insert(0, " ");
            }
            // The spaces are inserted before the right text and the left text goes in front. For
            // example, "Qty:3" (5 bytes) and "Amt:12.00" (9 bytes) get 10 spaces between them, for
            // 24 bytes in total.
            text.insert(0, txtLeft);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", e.getMessage());
        }
        return text.toString();
    }

    /**
     * 生成分隔线
     *
     * @return
     */
    private String makeListLine() {
        StringBuilder text = new StringBuilder("");
        // Builds a separator of 24 dashes, the full line width.
        int spaceNum = this.bytesOfLine;
        while (spaceNum-- > 0) {
            text.insert(0, "-");
        }

        return text.toString();
    }

    /**
     * 逐行打印报表内容
     * @param reportArray
     * @param errMsg
     * @return
     */
    public boolean PrintReport(ArrayList<String> reportArray, StringBuilder errMsg) {
        // Adds each report row as it is, then footLine blank lines, then sends everything. An
        // exception is logged and returns false. errMsg is not written to.
        boolean retVal = false;
        try {
            // 数据格式化
            for (String rowStr : reportArray) {
                PrintLeftString(rowStr);
            }

            // 打印换行
            for (int i = 0; i < this.footLine; ++i) {
                SendLineText("  ");
            }

            // 下发打印
            print();

            retVal = true;
        } catch (Exception ex) {
            Log.v("printreport error", ex.getMessage());
            retVal = false;
        }
        return retVal;
    }

    /**
     * Buffers the text centred with makeAlignCenter.
     */
    private boolean PrintCenterString(String str) {
        SendLineText(makeAlignCenter(str));
        return true;
    }

    /**
     * 下发文本
     *
     * @param str
     * @return
     */
    private boolean PrintLeftString(String str) {
        SendLineText(str);
        return true;
    }

    /**
     * Keeps the first and last characters and replaces everything between them with '*'. For
     * example, "13812345678" becomes "1*********8". Strings of two characters or fewer come back
     * unchanged, and null makes the StringBuilder constructor throw.
     */
    public String getHide(String str) {
        StringBuilder bui = new StringBuilder(str);
        for (int i = 1; i < str.length() - 1; i++) {
            bui.setCharAt(i, '*');
        }
        return bui.toString();
    }

    /**
     * 充值回调打印
     *
     * @param paymentCode 支付方式编码
     * @param member      会员信息
     * @param recharge    充值金额
     * @param peymoney    支付金额
     * @param score       充值积分，为0时打印充值金额小票
     * @throws Exception
     */
    public void PrintRechargeBill(String paymentCode, MemberInfo member,
                                  String recharge, String peymoney, int score) throws Exception {

        // A score of 0 selects the recharge-amount layout, and any other value selects the points
        // layout. A failed part throws its message, and print() runs only after both parts
        // succeed.
        if (!this.PrintBillHead()) {
            // 小票头部打印错误
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
        }
        if (score == 0) {
            if (!this.PrintRechargeBillContent(paymentCode, member, recharge,
                    peymoney)) {
                // 小票内容打印错误
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
        } else {

            if (!this.PrintScoreContent(member, score)) {
                // 小票内容打印错误
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
        }
        print();
    }

    /**
     * 充值小票打印内容
     *
     * @param paymentCode 支付方式编码
     * @param member      会员信息
     * @param recharge    充值金额
     * @param peymoney    支付金额
     * @return boolean
     */
    private boolean PrintRechargeBillContent(String paymentCode,
                                             MemberInfo member, String recharge, String peymoney) {
        boolean ispriSuc = false;
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String payName = "";
        // Payment codes outside these five leave the payment name blank.
        if (paymentCode.equals(PosEnumPayWay.WxPay.getValue())) {
            payName = "微信";
        } else if (paymentCode.equals(PosEnumPayWay.AliPay.getValue())) {
            payName = "支付宝";
        } else if (paymentCode.equals(PosEnumPayWay.BankCard.getValue())) {
            payName = "银行卡";
        } else if (paymentCode.equals(PosEnumPayWay.Cash.getValue())) {
            payName = "现金";
        }else if(paymentCode.equals(PosEnumPayWay.KoolPay.getValue())){
            payName = "收银通";
        }

        String strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.membercode),
                member.Code);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.paytype),
                payName);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.rechargeM),
                recharge);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.payM),
                peymoney);
        SendLineText(strAlignLeft);
        // The member's remaining amount is parsed and rounded to two places before it is printed.
        double amt = ExtFunc.round(
                ExtFunc.parseDouble(member.RemainAmt), 2);
        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.valueM),
                amt);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.rechargeS),
                Constant.OperatorCode);
        SendLineText(strAlignLeft);

        // 分店名称
        String BranchName = SysParm.getSystem("BranchName", "");
        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.branch),
                BranchName);
        SendLineText(strAlignLeft);

        // 机号
        String BranchCode = SysParm.getSystem("ClientCode", "");
        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.mnum),
                BranchCode);
        SendLineText(strAlignLeft);

        // This SimpleDateFormat uses the default locale, unlike the card receipt's explicit
        // Locale.CHINA.
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm"));
        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.ptime),
                time);
        SendLineText(strAlignLeft);

        if (member.Memo != null && !"null".equals(member.Memo) &&
                !TextUtils.isEmpty(member.Memo)) {
            strAlignLeft = "备注:" + member.Memo;
            SendLineText(strAlignLeft);
        }

        // Feed lines end the content, and PrintRechargeBill then calls print().
        for (int i = 0; i < this.footLine; ++i) {
            SendLineText("  ");
        }
        ispriSuc = true;
        return ispriSuc;
    }

    /**
     * 充值积分打印内容
     *
     * @param member 会员信息
     * @param score  充值积分
     * @return boolean
     */
    private boolean PrintScoreContent(MemberInfo member, int score) {
        boolean ispriSuc = false;
        mAppcts = (ApplicationExt) mContext.getApplicationContext();

        // The points receipt has the same layout as the recharge one, with the points added and
        // the balance in points in place of the money lines.
        String strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.membercode),
                member.Code);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.recharges),
                score);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.valueS),
                (member.RemainScore));
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.rechargeS),
                Constant.OperatorCode);
        SendLineText(strAlignLeft);

        String BranchName = SysParm.getSystem("BranchName", "");
        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.branch),
                BranchName);
        SendLineText(strAlignLeft);

        String BranchCode = SysParm.getSystem("ClientCode", "");
        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.mnum),
                BranchCode);
        SendLineText(strAlignLeft);

        String time = DateUtil.getLocalDateTime(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm"));
        strAlignLeft = String.format("%s%s",
                mContext.getString(R.string.ptime),
                time);

        SendLineText(strAlignLeft);

        if (member.Memo != null && !"null".equals(member.Memo) &&
                !TextUtils.isEmpty(member.Memo)) {
            strAlignLeft = "备注:" + member.Memo;
            SendLineText(strAlignLeft);
        }

        SendLineText(GetStringWithChar("\n", this.footLine));
        for (int i = 0; i < this.footLine; ++i) {
            SendLineText("  ");
        }
        ispriSuc = true;
        return ispriSuc;
    }

    public void printLine(String lineString) {

    }

    /**
     * Font command sent by print() right after the opening command and before the text.
     */
    final byte[] font_chn16_16 = { 0x1b, 0x4d, 0x12 };

    /**
     * Sends the buffered job: an opening command, the font command, the GBK text, and then a
     * closing command. The buffer is cleared whether or not sending failed.
     */
    private void print()
    {
        int stat = 0;
        byte[] btcmd = {0x1b, 0x40};
        // stat ends up holding the result of the last command that returned. If encoding throws,
        // it still holds the result of this first call.
        stat = ApplicationExt.ddi.ddi_prnt_esc(btcmd, 2);
        ApplicationExt.ddi.ddi_prnt_esc(font_chn16_16,
                font_chn16_16.length);
        try {
            byte[] prntBuf;
            // Encoded as GBK to match how encodingType measured the widths while the lines were
            // laid out.
            prntBuf = printstr.toString().getBytes("GBK");
            ApplicationExt.ddi.ddi_prnt_esc(prntBuf,
                    prntBuf.length);

            byte[] cmd = new byte[3];
            cmd[0] = 0x1B;
            cmd[1] = 0x4A;
            cmd[2] = 0x12;
            stat = ApplicationExt.ddi.ddi_prnt_esc(cmd, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing here means a failed job is not re-sent with the next receipt.
        printstr.setLength(0);

        // Each known negative status is shown as a short toast message. Any other value shows
        // nothing.
        if (-89999 == stat) {
            Toast.makeText(mContext, "打印机未初始化", Toast.LENGTH_SHORT).show();
        } else if (-89998 == stat) {
            Toast.makeText(mContext, "错误参数", Toast.LENGTH_SHORT).show();
        } else if (-89997 == stat) {
            Toast.makeText(mContext, "错误参数NULL", Toast.LENGTH_SHORT).show();
        } else if (-89996 == stat) {
            Toast.makeText(mContext, "打印队列没有数据", Toast.LENGTH_SHORT).show();
        } else if (-89995 == stat) {
            Toast.makeText(mContext, "打印机缺纸", Toast.LENGTH_SHORT).show();
        } else if (-89994 == stat) {
            Toast.makeText(mContext, "打印机过温", Toast.LENGTH_SHORT).show();
        } else if (-89993 == stat) {
            Toast.makeText(mContext, "打印机电压过低", Toast.LENGTH_SHORT).show();
        } else if (-89992 == stat) {
            Toast.makeText(mContext, "打印机电压过高", Toast.LENGTH_SHORT).show();
        } else if (-89991 == stat) {
            Toast.makeText(mContext, "打印机队列已满", Toast.LENGTH_SHORT).show();
        } else if (-89990 == stat) {
            Toast.makeText(mContext, "打印队列数据错误", Toast.LENGTH_SHORT).show();
        } else if (-89989 == stat) {
            Toast.makeText(mContext, "正在打印", Toast.LENGTH_SHORT).show();
        } else if (-89988 == stat) {
            Toast.makeText(mContext, "打印机硬件控制错误", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 批发销售小票打印
     */
    public boolean PrintFastPayContent(String tenantName, String orderNo, String operator, String date, String pName, String payMoney, String discountMoney, String receiveMoney, String payment) throws Exception {
       // Builds the wholesale receipt directly, without PrintBillHead or the configured footers,
       // and prints it at once. It always returns true, because SendLineText and print() report no
       // failure here.
       SendLineText(makeAlignCenter("批发销售结算凭证"));
       SendLineText(makeAlignCenter(tenantName));
       // The order number goes on the left and the operator on the right of one line. If together
       // they are 24 bytes or wider, the operator wraps to the next line.
       SendLineText(makeAlignSideLeft(orderNo, operator));
       SendLineText(date);
       SendLineText(pName);
       SendLineText("应结金额:" + payMoney);
       SendLineText("本次优惠:" + discountMoney);
       SendLineText("本次收款:" + receiveMoney);
       SendLineText(makeListLine());
       SendLineText("付款");
       SendLineText("    " + payment);
       // GetStringWithChar with 0 returns "", so this call adds just one blank line. The call with
       // 1 below adds two line breaks.
       SendLineText(GetStringWithChar("\n", 0));
       SendLineText(makeAlignCenter("谢谢光临,欢迎再来!"));
       SendLineText(GetStringWithChar("\n", 1));
        print();
        return true;
    }

}
