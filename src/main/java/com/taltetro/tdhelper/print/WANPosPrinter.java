/*
 * Formats sales receipts and other slips as text and sends them to a lattice printer on a POS
 * device through LatticePrinter. Lines collect in two buffers. Header lines are centred into
 * printstrHead and sent in large bold type by PrintBillHead. Body lines go into printstr through
 * SendLineText and are sent, submitted and cleared by print(). Column widths are counted in GBK
 * bytes within a 32-byte line and fixed once by initParam, together with display flags read from
 * system parameters. A sale bill runs head, content and end for each copy, and PrintBillEnd ends
 * by calling print(); card, recharge, score, report and settlement slips likewise append their
 * lines and then call print().
 */
package com.taltetro.tdhelper.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.zenvavan.pos.sdk.LatticePrinter;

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

public class WANPosPrinter {

    private ApplicationExt mAppcts;

    /**
     * Full line width in encoded bytes, 32 after initParam. Every alignment helper pads against
     * it, and GetSpaceWithNum never returns more spaces than this.
     */
    private int bytesOfLine = 0;

    /**
     * Item-name column width, derived in initParam as the bytes left over by the other columns: 32
     * - 8 - 0 - 10 = 14.
     */
    private int bytesOfName = 0;

    /**
     * Price column width, 0 after initParam, so makeListItem and makeListHead skip the price
     * column even though callers pass a price.
     */
    private int bytesOfPrice = 0;

    private int bytesOfNum = 0;

    private int bytesOfSubtotal = 0;

    /**
     * Footer row layout used by makeFooter: label 8 bytes, payment name 8 bytes, and the amount
     * right-aligned in the remaining 32 - 8 - 8 = 16 bytes.
     */
    private int bytesOfInfo = 0;

    private int bytesOfPayway = 0;

    private int bytesOfPay = 0;

    /**
     * Number of blank lines appended before a slip is submitted, read from PrintFootLine with a
     * default of 3.
     */
    private int footLine = 0;


    /**
     * Copies of a sale bill printed per PrintBill call, read from PrintNoteCount with a default of
     * 1.
     */
    private int printCount = 1;
    /**
     * All byte widths are measured in this encoding, where an ASCII character takes 1 byte and a
     * Chinese character takes 2. A 14-byte name column therefore holds 14 Latin characters or 7
     * Chinese ones.
     */
    private String encodingType = "GBK";
    protected int PrintDelay = 0;


    public boolean isPreview = false;
    public StringBuilder printPreview;
    /**
     * Amount due shown on the totals line. The caller sets it before PrintBill, because
     * PrintBillContent prints this value rather than computing it from the items.
     */
    public double needAmount = 0;
    /**
     * Set to true by PrintBillEnd once it has printed an explicit change row. While it stays
     * false, the fallback change line built from a payment's ChgAmount can still print.
     */
    public boolean flagSaveChangeAmtData = false;
    /**
     * Adds the reprint marker at the top of the body. It also suppresses the stored-value and
     * score-balance lines, so a reprint does not show balances that may have changed since the
     * sale.
     */
    public boolean showPrintAgainText = false;
    private boolean bPrintItemCode = false;
    private boolean bPrintOriginalPrice = false;
    private boolean bIsPrintSmallChange = true;
    private boolean bIsPrintSumDiscount = false;
    private boolean bPrintVipName = false;
    private boolean bPrintAssistant = false;

    private Context mContext;
    /**
     * Header lines, pre-centred for the large font by PrintCenterString. PrintBillHead sends them
     * and empties the buffer.
     */
    private StringBuffer printstrHead;
    /**
     * Body text for the slip being built. PrintBillHead empties it at the start of a bill, and
     * print() sends and empties it.
     */
    private StringBuffer printstr;
    /**
     * Header width in the same one-or-two-per-character units that length() counts. It is narrower
     * than bytesOfLine because header lines print in the LARGE font.
     */
    public static final int largeSize = 24;

    public LatticePrinter getLatticePrinter() {
        return latticePrinter;
    }

    public void setLatticePrinter(LatticePrinter latticePrinter) {
        this.latticePrinter = latticePrinter;
    }

    /**
     * Must be assigned before any print method runs, since PrintBillHead and print() call it
     * directly.
     */
    public LatticePrinter latticePrinter;

    /**
     * Settings that set widths and flags are read once here through initParam, so later changes to
     * those parameters need a new instance. Titles, footers and score settings are read again on
     * every print.
     */
    public WANPosPrinter(Context mContext) {
        this.mContext = mContext;
        printstrHead = new StringBuffer();
        printstr = new StringBuffer();
        initParam();
    }

    /**
     * Fixes the column widths and reads the print flags. xp_param and va_param are two-character
     * switches: the first character is tested alone, while the second check compares everything
     * after the first character with "1". For example, "11" turns both on, "10" turns only the
     * first on, and "01" turns only the second on.
     */
    private void initParam() {

        // Widths are set before bytesOfName is derived, because the name column takes whatever the
        // number and subtotal columns leave: 32 - 8 - 0 - 10 = 14.
        bytesOfLine = 32;
        bytesOfNum = 8;
        bytesOfPrice = 0;
        bytesOfSubtotal = 10;
        bytesOfName = bytesOfLine - bytesOfNum - bytesOfPrice - bytesOfSubtotal;

        // The payment footer uses its own split of the line: 8 + 8 + 16 = 32 bytes.
        bytesOfInfo = 8;
        bytesOfPayway = 8;
        bytesOfPay = bytesOfLine - bytesOfInfo - bytesOfPayway;
        // 参数:打印空行

        footLine = ExtFunc.ParseInt(SysParm.getSystem("PrintFootLine", "3"));

        // 打印联数
        printCount = ExtFunc.ParseInt(SysParm.getSystem("PrintNoteCount", "1"));

        // 是否打印折扣
        bIsPrintSumDiscount = SysParm.getSystem("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");

        // 编码 编码的商品打印一行. // 原价
        // null 不打印,0 不打印,1 打印一行
        String strTmp = SysParm.getSystem("xp_param", "00");

        // 第一位打印编码 1打印
        if (strTmp.substring(0, 1).equalsIgnoreCase("1")) {
            bPrintItemCode = true;
        }

        // 第二位打印原价
        if (strTmp.substring(1).equalsIgnoreCase("1")) {
            bPrintOriginalPrice = true;
        }

        // 第一位:是否打印会员姓名,第二位:是否打印导购员
        strTmp = SysParm.getSystem("va_param", "00");
        // Same two-character layout as xp_param: the first character controls the member name and
        // the second controls the salesperson line.
        if (strTmp.substring(0, 1).equalsIgnoreCase("1")){
            bPrintVipName = true;
        }

        if (strTmp.substring(1).equalsIgnoreCase("1")) {
            bPrintAssistant = true;
        }
    }


    /**
     * Prints the configured number of copies of a sale bill. Each copy runs head, content and end
     * in that order, and PrintBillEnd submits the copy. The first step that reports false stops
     * the loop with an Exception carrying that step's localized message.
     */
    public void PrintBill(BillInfo bill, ArrayList<Item> listSaleFlow,
                          ArrayList<PayFlow> listPayFlow) throws Exception {

        if (listSaleFlow.size() != 0 && listPayFlow.size() == 0) {
        }
        // The loop counts down a local copy, so every call prints the configured number of copies.
        int copies = printCount;
        while (copies-- > 0) {
            // The head step empties the body buffer first, so nothing left over from an earlier
            // failed copy reaches this one.
            if (!PrintBillHead()) {
                throw new Exception(mContext
                        .getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!PrintBillContent(bill, listSaleFlow, listPayFlow)) {
                throw new Exception(mContext
                        .getString(R.string.PrinterBasePrintBillFailed3));
            }
            if (!PrintBillEnd(bill, listSaleFlow, listPayFlow)) {
                throw new Exception(mContext
                        .getString(R.string.PrinterBasePrintBillFailed4));
            }
        }
    }

    /**
     * Fills the header buffer with the non-empty title and branch lines, then sends it to the
     * printer in large bold type before any body text is sent. Both parameters are read on every
     * call, so each copy gets its own title. Any exception is logged and reported as false, and
     * PrintBill turns that into a thrown Exception.
     */
    protected boolean PrintBillHead() {

        try {
            // 新单据开始,丢弃未提交的内容
            printstr.setLength(0);
            String BillTitle = SysParm.getSystem("BillPrintTitle", "");
            String BranchName = SysParm.getSystem("BillPrintBranch", "");

            if (BillTitle.length() > 0) {
                PrintCenterString(BillTitle);
            }
            if (BranchName.length() > 0) {
                PrintCenterString(BranchName);
            }
            // An empty header still sends a single newline, which leaves a blank line above the
            // body.
            latticePrinter.printText(printstrHead + "\n", LatticePrinter.FontFamily.SONG, LatticePrinter.FontSize.LARGE, LatticePrinter.FontStyle.BOLD);
            // 表头已打印,清空以免下一联重复
            printstrHead.setLength(0);
            return true;
        } catch (Exception ex) {
            Log.v("PrintHead失败！原因：", ex.getMessage());
            return false;
        }
    }

    /**
     * Builds the body of a sale bill in printstr: an optional reprint marker, operator and bill
     * number, the date, a ruled column header, one or two lines per item, and the totals. The
     * totals take one of two layouts, chosen by whether the payment list holds a SmallChange
     * entry. Nothing is printed here; PrintBillEnd later sends the buffer.
     */
    protected boolean PrintBillContent(BillInfo bill,
                                       ArrayList<Item> listSaleFlow, ArrayList<PayFlow> listPayFlow) {
        try {
            String againFlag;
            String saleMoney;
            String strSumQty;
            String DiscountName;
            String strNeedAmount;

            // 如果是重复打印，显示本次为重打标志
            if (showPrintAgainText) {
                againFlag = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                SendLineText(makeAlignCenter(againFlag));
            }

            String strDate;
            // Keeps at most the first 16 characters. A value laid out as yyyy-MM-dd HH:mm:ss is
            // cut down to the minute.
            if (bill.OperDate.length() > 16)
                strDate = bill.OperDate.substring(0, 16);
            else
                strDate = bill.OperDate;
            // 第二行,,收银员和小票号,和时间
            SendLineText(String.format("%s %s%s", bill.OperatorCode, "NO:", bill.BillNo));
            SendLineText(strDate);

            // The column header sits between two dashed rules, each 32 bytes wide.
            SendLineText(makeListLine());
            SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem), mContext.getString(R.string.PrinterBaseBillColumnPrice), mContext.getString(R.string.PrinterBaseBillColumnQnty), mContext.getString(R.string.PrinterBaseBillColumnSub)));
            SendLineText(makeListLine());


            double sumQty = 0;
            String strText;
            // 销售清单
            double sumDiscount = 0;
            // The short name is used only when IsPrintItemShortName is Y. A null or empty short
            // name falls back to the full name.
            boolean isPrintShortName = SysParm.getSystem("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            for (Item item : listSaleFlow) {
                sumQty += item.SaleQty;

                // 如果有原价并且原价大于0
                if ((item.OriginalPrice > 0)) {
                    // Discount is counted only for items with a positive original price: original
                    // price × quantity − actual amount. For example, an original price of 10,
                    // quantity 2 and saleMoney 18 add 2 to the total.
                    sumDiscount += ((item.OriginalPrice * item.SaleQty) - item.saleMoney);
                }

                // 数量、单价、小计
                strNeedAmount = GetNumberString(item.SaleQty, true);
                String salePrice = GetNumberString(item.SalePrice, false);
                saleMoney = GetNumberString(item.saleMoney, false);

                String itemName;
                if (isPrintShortName) {
                    itemName = item.ShortName;
                } else {
                    itemName = item.ItemName;
                }
                if (itemName == null || itemName.isEmpty()) {
                    itemName = item.ItemName;
                }

                // 品名前加上编码
                if (bPrintItemCode) {
                    strText = item.ItemCode + " " + itemName;
                    // 如果品名小于字节数
                    if (bytesOfName >= strText.getBytes(encodingType).length) {
                        strText = makeListItem(strText, salePrice, strNeedAmount, saleMoney);
                        SendLineText(strText);
                    } else {
                        // 主动折行
                        strText = subMaxLenghtString(strText, bytesOfLine);
                        SendLineText(strText);
                        // 补打印下一行
                        strText = makeListItem("", salePrice, strNeedAmount, saleMoney);
                        SendLineText(strText);
                    }
                } else {
                    // 项目名称，数量，单价，小计
                    strText = makeListItem(itemName,
                            salePrice, strNeedAmount, saleMoney);
                    SendLineText(strText);
                }

                // 打印原价
                if (bPrintOriginalPrice) {
                    // Only shown when the sale price differs from a positive original price. The
                    // line is right-aligned to end at byte 32, with the amount fixed at two
                    // decimals.
                    if ((item.SalePrice != item.OriginalPrice) && item.OriginalPrice > 0) {
                        String orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                        SendLineText(makeAlignRight(String.format("%s%.2f", orgprice, item.OriginalPrice)));
                    }
                }
            }
            SendLineText(makeListLine());

            String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);
            // 当无找零
            double oddamount = 0d;
            // Uses the first SmallChange payment's amount as the oddment. With none, oddamount
            // stays 0 and the simpler totals layout below is chosen.
            for (PayFlow pay : listPayFlow) {
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    oddamount = pay.PayAmt;
                    break;
                }
            }

            // Without an oddment, one line pairs total quantity with the amount due (needAmount).
            // With an oddment, the bill's own sale amount is shown first, then the oddment, the
            // discount when enabled, and the amount due.
            if (oddamount == 0) {
                // 打印折扣
                if (bIsPrintSumDiscount && sumDiscount > 0) {
                    DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                    SendLineText(makeAlignSideLeft(DiscountName, GetNumberString(sumDiscount, false)));
                }

                // 数量,金额
                strSumQty = GetNumberString(sumQty, true);
                strNeedAmount = GetNumberString(needAmount, false);

                // The amount is formatted without a sign, and a minus is added only for returns.
                // The printed sign therefore follows the sale way rather than the sign of
                // needAmount.
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    strNeedAmount = "-" + strNeedAmount;
                }
                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String strAlignLeft = makeAlignSideLeft(String.format("%s%s", totalQtyName, strSumQty), String.format("%s%s", needPayName, strNeedAmount));
                SendLineText(strAlignLeft);
            }
            // 找零 支付已找零： 表示有零找
            else {
                // 打印数量、金额
                String billSumQty = GetNumberString(sumQty, true);
                // The absolute value is taken first, so a return gets exactly one minus sign
                // whatever the sign stored in bill.SaleMoney.
                String billSaleAmount = GetNumberString(Math.abs(bill.SaleMoney), false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    billSaleAmount = "-" + billSaleAmount;
                }

                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);
                SendLineText(makeAlignSideLeft(totalQtyName + billSumQty, totalAmtName + billSaleAmount));

                String billNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    billNeedAmount = "-" + billNeedAmount;
                }

                // 打印零头折扣找零
                if (bIsPrintSmallChange) {
                    String oddName = mContext.getString(R.string.PrinterBaseBillOddment);
                    // The oddment is shown with the opposite sign. For example, −0.30 prints as
                    // "+0.30" and 0.20 prints as "-0.20".
                    String oddment = (oddamount < 0 ? "+" : "-") + GetNumberString(Math.abs(oddamount), false);

                    // 打印折扣
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String DiscountAmount = GetNumberString(sumDiscount, false);

                        // With a discount, the discount and the oddment share one line and the
                        // amount due moves to its own line. Without a discount, the oddment and
                        // the amount due share a line.
                        SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, oddName + oddment));
                        SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
                    } else {
                        SendLineText(makeAlignSideLeft(oddName + oddment, needPayName + billNeedAmount));
                    }

                } else {
                    // 折扣
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String DiscountAmount = GetNumberString(sumDiscount, false);
                        // 应付金额
                        SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, needPayName + billNeedAmount));
                    } else {
                        SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Log.v("PrintConten失败！", ex.getMessage());
            return false;
        }
    }

    /**
     * Appends the payment rows, change, salesperson, member details (card usage, stored value and
     * score), configured footers, memo and blank lines, then calls print() to send and clear the
     * body. Exceptions are logged and reported as false. That includes the one raised by an empty
     * sale list, because the salesperson check reads the first item.
     */
    protected boolean PrintBillEnd(BillInfo bill, ArrayList<Item> saleFlow,
                                   ArrayList<PayFlow> listPayFlow) {
        try {
            // 只在第一条支付前打印付款标题
            int j = 0;
            // The payment whose change is printed after the loop. When several payments carry
            // change, the last one wins.
            PayFlow chg = null;
            String payname;
            String paytext;
            String strPay;
            String change;
            for (int i = 0; i < listPayFlow.size(); i++) {
                PayFlow pay = listPayFlow.get(i);
                payname = pay.PaymentName;
                // SmallChange rows are skipped here because PrintBillContent already shows them as
                // the oddment.
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    continue;
                }
                // A payment counts as change if it is an Odd-flagged "CAS" row or a Cash row with
                // a negative amount. Outside returns it prints as a change line using its absolute
                // value. On a return it falls through and is listed as an ordinary payment.
                Boolean isOddCash = (pay.PayFlag == PosEnumPayFlag.Odd.getValue()) && (pay.PaymentCode.equalsIgnoreCase("CAS"));
                Boolean isNegativeCash = pay.PaymentCode.equals(PosEnumPayWay.Cash.getValue()) && pay.PayAmt < 0;
                Boolean isChange = isOddCash || isNegativeCash;
                if (bill.SaleWay != PosEnumSellWay.RETURN && isChange) {
                    change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    SendLineText(makeFooter(change,
                            payname, GetNumberString(Math.abs(pay.PayAmt), false)));
                    flagSaveChangeAmtData = true;
                } else {
                    // The printed amount adds back the change given on that payment. For example,
                    // PayAmt 95 with ChgAmount 5 prints "100.00".
                    double payamt = pay.PayAmt + pay.ChgAmount;
                    strPay = GetNumberString(payamt, false);
                    // The payment label appears only on the first listed payment. Later rows leave
                    // the 8-byte label column blank so their names and amounts line up underneath.
                    if (j == 0) {
                        paytext = mContext.getString(R.string.PrinterBaseBillPaymentName);
                        SendLineText(makeFooter(paytext,
                                payname, strPay));
                        j++;
                    } else {
                        SendLineText(makeFooter("",
                                payname, strPay));
                    }

                    if ((flagSaveChangeAmtData == false) && (pay.ChgAmount > 0)) {
                        chg = pay;
                    }
                }
            }
            // 有找零金额时打印现金找零
            if ((flagSaveChangeAmtData == false) && (chg != null)) {
                if (chg.ChgAmount > 0) {
                    // 选择Cash
                    change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    Payment pm = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                    SendLineText(makeFooter(change,
                            pm == null ? "" : pm.Name, GetNumberString(chg.ChgAmount, false)));
                }
            }
            // The salesperson comes from the first sale item only. It prints when that name is set
            // and the va_param switch is on.
            if (!TextUtils.isEmpty(saleFlow.get(0).SalesmanName)) {
                if (bPrintAssistant) {

                    String operator = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + saleFlow.get(0).SalesmanName;
                    SendLineText(operator);
                }
            }


            // The whole member block depends on a non-empty member code. Non-member bills skip
            // straight to the footers.
            if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {
                // 打印次卡消费次数及剩余次数
                for (Item item : saleFlow) {
                    // For each card item, prints the times used on this bill and, if a CardItem
                    // row with usable times matches the item code and card id, the times left. A
                    // usable count that fails to parse counts as 0. The result cannot go below 0
                    // and prints as a double: usable "5" with quantity 2 prints 3.0.
                    if (!item.isCard) continue;
                    SendLineText("本次:" + item.ItemName + "消费次卡次数:" + item.SaleQty);
                    List<CardItem> listI = CardItem.find(CardItem.class, "Item_code = ? and Card_id = ? and usable_num != '0'", item.ItemCode, item.cardID);
                    if (null != listI && listI.size() > 0) {
                        int usableNum = 0;
                        try {
                            usableNum = Integer.parseInt(listI.get(0).usableNum);
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                        double remainNum = (usableNum - item.SaleQty);
                        if (remainNum < 0) {
                            remainNum = 0;
                        }
                        SendLineText(item.ItemName + "(剩余次数):" + remainNum);
                    }
                }
                //打印会员姓名
                if (bPrintVipName && bill.MemberInfo.MemberName != null && !"null".equals(bill.MemberInfo.MemberName) && !"".equals(bill.MemberInfo.MemberName)) {
                    SendLineText("会员姓名:" + bill.MemberInfo.MemberName);
                }
                String cardNo = bill.MemberInfo.MemberCode;
                // The card number is masked before printing; see getHide.
                cardNo = getHide(cardNo);
                paytext = mContext.getString(R.string.PrinterBasePrintMemberCode);
                String strAlignLeft = String.format("%s %s", paytext, cardNo);
                SendLineText(strAlignLeft);

                // 积分基数
                String scoreCardinal = SysParm.getSystem("ScoreCardinal", "0");

                // 剩余储值
                double cardValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
                paytext = mContext.getString(R.string.remainValue);
                for (PayFlow pay : listPayFlow) {
                    if (pay.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue())) {
                        cardValue -= pay.PayAmt;
                    }
                }
                strAlignLeft = String.format("%s %s", paytext, ExtFunc.round(cardValue, 2));
                // 重打不打印这个
                if (!showPrintAgainText) {
                    SendLineText(strAlignLeft);
                }
                //打印剩余积分，如果没有设置0的话
                int totalScore = 0;

                // 支付积分不产生积分
                String IsScore = SysParm.getSystem("IsScorePayingNoScoring", "Y");

                double payMoney = 0;
                for (PayFlow pay : listPayFlow) {
                    if (!pay.PaymentCode.equals(PosEnumPayWay.Score.getValue())) {
                        payMoney += pay.PayAmt;

                    } else {
                        if (IsScore.equals("N")) {
                            payMoney += pay.PayAmt;
                        }
                        totalScore -= pay.PayScore;//使用了多少积分
                    }

                }
                double exchange = ExtFunc.parseDouble(scoreCardinal);

                String score = mContext.getString(R.string.score);
                if (bill.SaleWay == PosEnumSellWay.RETURN) {
                    if (payMoney != 0) {
                        // ScoreCardinal is read as a double here, as in exchange, so a value such
                        // as "10.5" is accepted and a value of 0 or below earns no points.
                        // For a return, the result is points used minus points earned, both taken
                        // as absolute values, and it is added to remainScore.
                        if (exchange > 0) {
                            int strGetScore = (int) (payMoney / exchange);
                            totalScore = Math.abs(totalScore) - Math.abs(strGetScore);
                        }
                    }
                    // Continuing the example with ScoreCardinal 10: earned = 50 / 10 = 5, so
                    // totalScore = 100 − 5 = 95, and the printed balance is remainScore + 95.
                    strAlignLeft = String.format("%s %s", score, bill.MemberInfo.remainScore + totalScore);
                    if (!showPrintAgainText) {
                        SendLineText(strAlignLeft);
                    }
                } else {
                    // For a sale, earned points are payMoney ÷ ScoreCardinal, truncated toward
                    // zero. For example, 57 / 10 gives 5.
                    int strGetScore = (int) (payMoney / exchange);
                    // When ScoreCardinal is positive, the balance shown is remainScore + earned −
                    // spent, printed only when this is not a reprint and Constant.isLsPro is
                    // false. Otherwise only the spent points are subtracted, and no earned points
                    // are added.
                    if (exchange > 0) {
                        strAlignLeft = String.format("%s %s", score, bill.MemberInfo.remainScore + strGetScore + totalScore);
                        if (!showPrintAgainText) {// 重打或 isLsPro 时不打印
                            if (!Constant.isLsPro) {
                                SendLineText(strAlignLeft);
                            }
                        }
                    } else {
                        strAlignLeft = String.format("%s %s", score, bill.MemberInfo.remainScore + totalScore);
                        if (!showPrintAgainText) {
                            SendLineText(strAlignLeft);
                        }
                    }
                }

            }

            //打印小票尾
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

            // The memo is skipped when null, when it is the literal text "null", or when it is
            // empty.
            if (bill.Memo != null && !"null".equals(bill.Memo)) {
                if (!TextUtils.isEmpty(bill.Memo)) {
                    PrintLeftString("备注:" + bill.Memo);
                }
            }

            // Each blank line is two spaces followed by a newline. These run the paper out before
            // print() sends the body and clears printstr.
            for (int i = 0; i < footLine; i++) {
                SendLineText("  ");
            }
            print();

            return true;
        } catch (Exception ex) {
            Log.v("PrintEnd失败！", ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 打印次卡交易记录
     */
    public boolean printCardBuy(List<CardItem> cardItemList, String operatorCode,
                                String memberCode, String paymentName, boolean isBuy) {
        try {
            if (!PrintBillHead()) {
                throw new Exception(mContext
                        .getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!printCardBuyContent(cardItemList, operatorCode, memberCode, paymentName, isBuy)) {
                throw new Exception(mContext
                        .getString(R.string.PrinterBasePrintBillFailed3));
            }

            // The repeated newlines plus the newline SendLineText adds give footLine + 1 line
            // breaks.
            SendLineText(GetStringWithChar("\n", footLine));
            print();
            return true;
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }
    }

    /**
     * 打印次卡交易内容
     */
    private boolean printCardBuyContent(List<CardItem> cardItems,
                                        String operatorCode, String code, String paymentName, boolean isBuy) {
        // Appends one labelled block per card. The transaction number is "TMC" followed by a
        // yyMMddHHmmss timestamp taken for that card. The quantity is purCardNum for a purchase
        // and the parsed refundCount for a refund, and the amount is sale price × quantity with
        // two decimals.
        try {
            mAppcts = (ApplicationExt) mContext.getApplicationContext();
            for (CardItem card : cardItems) {
                //单据号
                String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss",
                        Locale.CHINA));
                // The timestamp is read again for each card, so cards printed across a second
                // boundary get different numbers.
                String strAlignLeft = "交易单号：" + "TMC" + time;
                SendLineText(strAlignLeft);
                //会员号
                strAlignLeft = "会 员 号：" + code;
                SendLineText(strAlignLeft);
                //付款方式
                strAlignLeft = "付款方式：" + paymentName;
                SendLineText(strAlignLeft);
                //次卡项目
                strAlignLeft = "次卡项目：" + card.CardName;
                SendLineText(strAlignLeft);
                //可用次数
                strAlignLeft = "可用次数：" + card.usableNum;
                SendLineText(strAlignLeft);
                //数    量
                double num = 0;
                // A purchase uses the numeric purCardNum. A refund parses refundCount from text,
                // and if parsing fails the quantity stays 0, so the amount prints as 0.00.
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
                //单    价
                DecimalFormat formatter = new DecimalFormat("###0.00");
                strAlignLeft = "单    价：" + ExtFunc.parseMYDouble(formatter
                        .format(card.salePrice));
                SendLineText(strAlignLeft);
                //金    额
                strAlignLeft = "金    额：" + formatter.format(card.salePrice * num);
                SendLineText(strAlignLeft);
                //收 银 员
                strAlignLeft = "收 银 员：" + operatorCode;
                SendLineText(strAlignLeft);
                //门    店
                String branchName = SysParm.getSystem("BranchName", "");
                strAlignLeft = "门    店：" + branchName;
                SendLineText(strAlignLeft);
                //机    号
                String clientCode = SysParm.getSystem("ClientCode", "");
                strAlignLeft = "机    号：" + clientCode;
                SendLineText(strAlignLeft);
                //打印时间
                strAlignLeft = "打印时间：" + time.substring(0, 10);
                SendLineText(strAlignLeft);
                if (card.memo != null && !"null".equals(card.memo)) {
                    if (!TextUtils.isEmpty(card.memo)) {
                        strAlignLeft = "备注:" + card.memo;
                        SendLineText(strAlignLeft);
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Log.v("PrintHead失败！原因：", ex.getMessage());
            return false;
        }
    }


    public void printLine(String lineString) {
    }

    final byte[] font_chn16_16 = new byte[]{27,
            77, 18};


    //带格式打印字符串
    private String makeAlignCenter(String str) {
        StringBuilder text = new StringBuilder(str);
        try {
            int spaceNum = (bytesOfLine - str.getBytes(encodingType).length) / 2;
            while (spaceNum > 0) {
                text.insert(0, " ");
                spaceNum--;
            }
        } catch (Exception ex) {
            Log.v("makeAlignCenter", ex.getMessage());
        }
        return text.toString();
    }

    /**
     * 小票向右对齐
     */
    private String makeAlignRight(String str) {
        StringBuilder text = new StringBuilder(str);
        try {
            int spaceNum = bytesOfLine
                    - str.getBytes(encodingType).length;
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
     * Builds a payment row from three columns: the label left-aligned in 8 bytes, the payment name
     * left-aligned in 8, and the amount right-aligned in 16. A value wider than its column gets no
     * padding and pushes the later columns to the right.
     */
    private String makeFooter(String info, String payway, String payamt) {
        StringBuilder text = new StringBuilder("");

        int spaceNum;
        String strTmp = info;
        try {
            spaceNum = bytesOfInfo
                    - strTmp.getBytes(encodingType).length;
            text.append(strTmp);
            text.append(GetSpaceWithNum(spaceNum));

            if (bytesOfPayway > 0) {
                strTmp = payway;
                spaceNum = bytesOfPayway
                        - strTmp.getBytes(encodingType).length;
                text.append(strTmp);
                text.append(GetSpaceWithNum(spaceNum));

            }

            if (bytesOfPay > 0) {
                strTmp = payamt;
                spaceNum = bytesOfPay
                        - strTmp.getBytes(encodingType).length;

                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }

        } catch (Exception ex) {
            Log.v("makefooter", ex.getMessage());
        }
        return text.toString();
    }

    /**
     * 大于需要打印的最大字符就进行截断
     */
    private String subMaxLenghtString(String source, int length) throws UnsupportedEncodingException {
        if (source.getBytes(encodingType).length > length) {
            String strTmp = "";
            for (int i = source.length(); i > 0; i--) {
                strTmp = source.substring(0, i);
                int remain = length
                        - strTmp.getBytes(encodingType).length;
                if (remain >= 0) {
                    break;
                }
            }
            source = strTmp;
        }
        return source;
    }

    /**
     * 小票内容
     */
    private String makeListItem(String name, String prc, String num,
                                String sub) {
        StringBuilder text = new StringBuilder("");

        int spaceNum;
        try {
            if (bytesOfName > 0) {
                spaceNum = bytesOfName - name.getBytes(encodingType).length;
                // 小于0说明名称宽度超出
                if (spaceNum < 0) {
                    // 截取一个小于bytesofName大于0的字符串
                    String strTmp = name;
                    // Shortens the name one character at a time from the end until it fits within
                    // 14 bytes, then pads any freed byte. For example, 8 Chinese characters (16
                    // bytes) are cut to 7 (14 bytes).
                    for (int i = name.length(); i > 0; i--) {
                        strTmp = name.substring(0, i);
                        int remain = bytesOfName
                                - strTmp.getBytes(encodingType).length;
                        if (remain >= 0) {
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
                String strTmp = prc;
                spaceNum = bytesOfPrice
                        - strTmp.getBytes(encodingType).length;

                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }

            if (bytesOfNum > 0) {
                String strTmp = num;
                spaceNum = bytesOfNum
                        - strTmp.getBytes(encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);

            }

            if (bytesOfSubtotal > 0) {
                String strTmp = sub;
                spaceNum = bytesOfSubtotal
                        - strTmp.getBytes(encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }

        } catch (Exception ex) {
            Log.v("makelistitem", "转码失败");
            ex.printStackTrace();
        }

        return text.toString();
    }

    /**
     * Repeats the given text num times. Zero or a negative count gives an empty string.
     */
    private String GetStringWithChar(String theStr, int num) {
        StringBuilder str = new StringBuilder("");
        for (; num > 0; num--) {
            str.append(theStr);
        }
        return str.toString();
    }

    /**
     * A negative count, which happens when a value is wider than its column, gives no spaces. A
     * count above the line width is capped at 32.
     */
    private String GetSpaceWithNum(int num) {
        StringBuilder str = new StringBuilder("");
        if (num > bytesOfLine) {
            num = bytesOfLine;
        }
        for (; num > 0; num--) {
            str.append(" ");
        }
        return str.toString();
    }


    /**
     * 四舍五入成两位小数 * 是否将后面的0去掉
     */
    private String GetNumberString(double theFloat, boolean isCut) {
        DecimalFormat formater = new DecimalFormat("###0.00");

        String returnStr = formater.format(theFloat);

        if (isCut) {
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
     * Centres each heading in its column with equal padding on both sides. When the unused width
     * is odd, one extra space keeps the running total at the column's end. For example, a 4-byte
     * name heading gets (14 − 4) / 2 = 5 spaces on each side and fills exactly 14. On an encoding
     * failure it returns null instead of text.
     */
    private String makeListHead(String name, String prc, String num,
                                String sub) {
        StringBuilder text = new StringBuilder("");
        int spaceNum;
        int len;
        try {
            if (bytesOfName > 0) {
                len = name.getBytes(encodingType).length;
                // 前一部分空格个数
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

                // 前一部分空格个数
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

                // 前一部分空格个数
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

                // 前一部分空格个数
                spaceNum = (bytesOfSubtotal - len) / 2;

                text.append(GetSpaceWithNum(spaceNum));
                text.append(sub);
                text.append(GetSpaceWithNum(spaceNum));
                if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > text
                        .toString().getBytes(encodingType).length) {
                    text.append(" ");
                }
            }
        } catch (Exception ex) {
            Log.v("makeListHead", "编码转换失败");
            return null;
        }

        return text.toString();
    }

    /**
     * Sends the body in medium bold, then four newlines in normal weight, submits the job, and
     * empties printstr. The next slip starts clean, and a second copy does not repeat the first.
     */
    private void print() {
        latticePrinter.printText(printstr + "\n", LatticePrinter.FontFamily.SONG, LatticePrinter.FontSize.MEDIUM, LatticePrinter.FontStyle.BOLD);
        latticePrinter.printText("\n\n\n\n", LatticePrinter.FontFamily.SONG, LatticePrinter.FontSize.MEDIUM, LatticePrinter.FontStyle.NORMAL);
        latticePrinter.submitPrint();
        // 内容已提交打印,清空以免下一联重复
        printstr.setLength(0);
    }

    /**
     * Every body line ends with a newline added here, so callers pass text without one. It always
     * returns true.
     */
    private boolean SendLineText(String strText) {
        printstr.append(strText + "\n");
        return true;
    }

    private boolean SendHeadLineText(String strText) {
        printstrHead.append(strText + "\n");
        return true;
    }

    /**
     * Puts the left text at the start and the right text at the end of a 32-byte line. For
     * example, "Qty:3" (5 bytes) and "Due:12.00" (9 bytes) get 18 spaces between them. When the
     * two together leave no room, the right text moves to the next line without padding.
     */
    private String makeAlignSideLeft(String txtLeft, String txtRight) {
        StringBuilder text = new StringBuilder("");
        try {
            int spaceNum = bytesOfLine
                    - txtLeft.getBytes(encodingType).length
                    - txtRight.getBytes(encodingType).length;

            if (spaceNum > 0) {
                text.append(txtRight);
            } else {
                text.append("\n" + txtRight);
            }

            while (spaceNum > 0) {
                text.insert(0, " ");
                spaceNum--;
            }
            text.insert(0, txtLeft);
        } catch (Exception ex) {
            Log.v("makeAlignSideLeft", ex.getMessage());
        }
        return text.toString();
    }

    /**
     * A rule of bytesOfLine dashes, 32 wide.
     */
    private String makeListLine() {
        StringBuilder text = new StringBuilder("");

        int spaceNum = bytesOfLine;
        while (spaceNum > 0) {
            text.insert(0, "-");
            spaceNum--;
        }

        return text.toString();
    }

    /**
     * Prints each report row as a plain line with no bill header, adds the blank footer lines, and
     * submits. Failures are logged and return false.
     */
    public boolean PrintReport(ArrayList<String> reportArray,
                               StringBuilder errMsg) {
        try {
            for (String rowStr : reportArray) {
                PrintLeftString(rowStr);
            }

            for (int i = 0; i < footLine; i++)
                SendLineText("  ");
            print();
            return true;
        } catch (Exception ex) {
            Log.v("printreport error", ex.getMessage());
            return false;
        }
    }
    /**
     * Centres against largeSize using length(), which counts 1 for ASCII and 2 for anything else.
     * For example, "Shop" gets (24 − 4) / 2 = 10 spaces, and a width of 7 gets 8.5, truncated to
     * 8. Text wider than 24 gets no padding.
     */
    private  boolean PrintCenterString(String str){
        int sizeResult = largeSize - length(str);
        float half  = (float)(sizeResult/2.0);
        String resultStr = getBlankBySize((int) half) + str;
        SendHeadLineText(resultStr);
        return true;

    }
    /**
     * Approximates printed width: 1 per character below 0x80 and 2 for every other character,
     * which matches GBK byte counts for ASCII and Chinese text. Null counts as 0.
     */
    public static int length(String s) {
        if (s == null)
            return 0;
        char[] c = s.toCharArray();
        int len = 0;
        for (int i = 0; i < c.length; i++) {
            len++;
            if (!isLetter(c[i])) {
                len++;
            }
        }
        return len;
    }
    /**
     * True for any character below 0x80, meaning the whole ASCII range including digits, spaces
     * and punctuation, not just letters.
     */
    public static boolean isLetter(char c) {
        int k = 0x80;
        return c / k == 0 ? true : false;
    }
    /**
     * Builds a run of spaces. Zero or a negative size gives an empty string.
     */
    public static String getBlankBySize(int size) {
        String resultStr = "";
        for (int i = 0; i < size; i++) {
            resultStr += " ";
        }
        return resultStr;
    }
    private boolean PrintLeftString(String str) {
        SendLineText(str);
        return true;
    }

    /**
     * Keeps the first and last characters and replaces each one between with '*'. For example,
     * "123456" becomes "1****6". Strings of two characters or fewer come back unchanged.
     */
    public String getHide(String str) {
        StringBuilder bui = new StringBuilder(str);
        for (int i = 1; i < str.length() - 1; i++) {
            bui.setCharAt(i, '*');
        }
        return bui.toString();
    }


    /**
     * Prints a member top-up slip: the header, then the money recharge content when score is 0 or
     * the points content otherwise, then submits. Neither content method catches exceptions, so
     * any error in them propagates out of this method as well.
     */
    public void PrintRechargeBill(String paymentCode, MemberInfo member,
                                  String recharge, String peymoney, int score) throws Exception {
        if (!PrintBillHead()) {
            throw new Exception(mContext
                    .getString(R.string.PrinterBasePrintBillFailed2));
        }
        if (score == 0) {
            if (!PrintRechargeBillContent(paymentCode, member, recharge, peymoney)) {
                throw new Exception(mContext
                        .getString(R.string.PrinterBasePrintBillFailed3));
            }
        } else {
            if (!PrintScoreContent(member, score)) {
                throw new Exception(mContext
                        .getString(R.string.PrinterBasePrintBillFailed3));
            }
        }

        print();
    }

    /**
     * Appends the top-up details: card code, payment name, recharge and paid amounts as the caller
     * formatted them, remaining stored value, operator, branch, client code, print time, an
     * optional memo, and the blank footer lines.
     */
    private boolean PrintRechargeBillContent(String paymentCode, MemberInfo member,
                                             String recharge, String peymoney) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String payName = "";
        // Only five payment codes map to a display name. Any other code leaves the payment name
        // blank.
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
        //会员卡号
        String paytext = mContext.getString(R.string.membercode);
        String strAlignLeft = String.format("%s%s", paytext, member.Code);
        SendLineText(strAlignLeft);
        //支付方式
        paytext = mContext.getString(R.string.paytype);
        strAlignLeft = String.format("%s%s", paytext, payName);
        SendLineText(strAlignLeft);
        //充值金额
        paytext = mContext.getString(R.string.rechargeM);
        strAlignLeft = String.format("%s%s", paytext, recharge);
        SendLineText(strAlignLeft);
        //支付金额
        paytext = mContext.getString(R.string.payM);
        strAlignLeft = String.format("%s%s", paytext, peymoney);
        SendLineText(strAlignLeft);
        //储值
        paytext = mContext.getString(R.string.valueM);
        // The remaining amount is parsed, rounded to two places and printed through %s, so 12.5
        // prints as "12.5" rather than "12.50".
        double amt = ExtFunc.round(ExtFunc.parseDouble(member.RemainAmt), 2);
        strAlignLeft = String.format("%s%s", paytext, amt);
        SendLineText(strAlignLeft);
        //充值人
        paytext = mContext.getString(R.string.rechargeS);
        strAlignLeft = String.format("%s%s", paytext, Constant.OperatorCode);
        SendLineText(strAlignLeft);
        //门店名称
        String BranchName = SysParm.getSystem("BranchName", "");
        paytext = mContext.getString(R.string.branch);
        strAlignLeft = String.format("%s%s", paytext, BranchName);
        SendLineText(strAlignLeft);
        //门店编号
        String BranchCode = SysParm.getSystem("ClientCode", "");
        paytext = mContext.getString(R.string.mnum);
        strAlignLeft = String.format("%s%s", paytext, BranchCode);
        SendLineText(strAlignLeft);
        //打印日期
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        paytext = mContext.getString(R.string.ptime);
        strAlignLeft = String.format("%s%s", paytext, time);
        SendLineText(strAlignLeft);
        if (member.Memo != null && !"null".equals(member.Memo)) {
            if (!TextUtils.isEmpty(member.Memo))
                SendLineText("备注:" + member.Memo);
        }

        for (int i = 0; i < footLine; i++) {
            SendLineText("  ");
        }

        return true;
    }

    /**
     * Appends the points top-up details: card code, points added, the member's remaining points as
     * stored on MemberInfo, operator, branch, client code, print time, and an optional memo,
     * followed by blank lines.
     */
    private boolean PrintScoreContent(MemberInfo member, int score) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String paytext;

        //会员卡号
        paytext = mContext.getString(R.string.membercode);
        String strAlignLeft = String.format("%s%s", paytext, member.Code);
        SendLineText(strAlignLeft);
        //充值积分
        paytext = mContext.getString(R.string.recharges);
        strAlignLeft = String.format("%s%s", paytext, score);
        SendLineText(strAlignLeft);

        //剩余积分
        paytext = mContext.getString(R.string.valueS);
        strAlignLeft = String.format("%s%s", paytext, member.RemainScore);
        SendLineText(strAlignLeft);

        //充值人
        paytext = mContext.getString(R.string.rechargeS);
        strAlignLeft = String.format("%s%s", paytext, Constant.OperatorCode);
        SendLineText(strAlignLeft);

        //门店名称
        String BranchName = SysParm.getSystem("BranchName", "");
        paytext = mContext.getString(R.string.branch);
        strAlignLeft = String.format("%s%s", paytext, BranchName);
        SendLineText(strAlignLeft);
        //门店编号
        String BranchCode = SysParm.getSystem("ClientCode", "");
        paytext = mContext.getString(R.string.mnum);
        strAlignLeft = String.format("%s%s", paytext, BranchCode);
        SendLineText(strAlignLeft);

        //打印日期
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        paytext = mContext.getString(R.string.ptime);
        strAlignLeft = String.format("%s%s", paytext, time);
        SendLineText(strAlignLeft);
        if (member.Memo != null && !"null".equals(member.Memo)) {
            if (!TextUtils.isEmpty(member.Memo))
                SendLineText("备注:" + member.Memo);
        }
        SendLineText(GetStringWithChar("\n", footLine));
        for (int i = 0; i < footLine; i++) {
            SendLineText("  ");
        }
        return true;
    }

    /**
     * Prints a settlement slip without the bill header. It centres a fixed title and the tenant
     * name, puts the order number on the left and the operator on the right of one line, and
     * follows with the amounts, a rule, the payment and a closing line before submitting. It
     * always returns true.
     */
    public boolean PrintFastPayContent(String tenantName, String orderNo,
                                       String operator, String date, String pName, String payMoney,
                                       String discountMoney, String receiveMoney, String payment) throws Exception {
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
        // A count of 0 gives an empty string, so this adds just the single blank line from
        // SendLineText.
        SendLineText(GetStringWithChar("\n", 0));
        SendLineText(makeAlignCenter("谢谢光临,欢迎再来!"));

        // One newline plus the one SendLineText adds leaves two line breaks after the closing
        // line.
        SendLineText(GetStringWithChar("\n", 1));
        print();
        return true;
    }
}
