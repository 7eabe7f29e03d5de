/*
 * Formats receipts as fixed-width text lines and sends each line either to a print connection or,
 * when isPreview is set, into the printPreview buffer. The receipt types are sales bills, card
 * purchases or refunds, recharges and point changes, plain reports and a fast sale voucher.
 * InitBillParams loads the column widths and flags from system parameters. All padding and
 * truncation count bytes in encodingType rather than characters. The widths stay zero until
 * InitBillParams has run, and only PrintBill and PrintReport call it. A sales bill is built in a
 * fixed order: head, content, then end. The content and end read the shared flags, and the end may
 * set flagSaveChangeAmtData.
 */
package com.taltetro.tdhelper.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calmetix.printdemo.PrintConnect;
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

public class ObamaPrinter {

    /**
     * When true, SendLineText appends each line plus a newline to printPreview and nothing is sent
     * to the print connection.
     */
    public boolean isPreview = false;
    /**
     * Supplied by the caller and printed as the amount due. It is not recomputed from the item
     * rows, so the caller must set it before PrintBill.
     */
    public double needAmount = 0;
    /**
     * When true, PrintBillEnd skips the trailing change line. This class only ever sets it to
     * true, after it prints a change row. It then stays true for every later copy and call on the
     * same instance unless the caller clears it.
     */
    public boolean flagSaveChangeAmtData = false;

    /**
     * Besides adding the reprint marker, this also hides the stored-value balance and points lines
     * in PrintBillEnd.
     */
    public boolean showPrintAgainText = false; // 是否显示重复打印标记

    /**
     * Number of newline characters fed after the footer lines of each receipt.
     */
    private int footLine = 0;
    /**
     * Reloaded by InitBillParams on every PrintBill call and counted down to -1 by its print loop.
     */
    private int printCount = 1;
    private boolean isDoubleWidth = false;
    /**
     * Every width below is compared with String.getBytes in this charset, so a Chinese character
     * takes two bytes of column space and an ASCII character takes one.
     */
    private String encodingType = "GB2312";

    protected int PrintDelay = 0;

    /**
     * Widths of the item table columns, in bytes. A width of zero makes makeListItem and
     * makeListHead leave that column out.
     */
    private int bytesOfLine = 0;
    private int bytesOfName = 0;
    private int bytesOfPrice = 0;
    private int bytesOfNum = 0;
    private int bytesOfSubtotal = 0;

    /**
     * Widths of the info, payment-name and amount columns of the payment rows built by makeFooter.
     */
    private int bytesOfInfo = 0;
    private int bytesOfPayway = 0;
    private int bytesOfPay = 0;

    private boolean bPrintItemCode = false;
    private boolean bPrintVipName = false;

    private boolean bPrintAssistant = false;
    private boolean bPrintOriginalPrice = false;
    private boolean bIsPrintSmallChange = true;
    private boolean bIsPrintSumDiscount = false;
    protected Context mContext;
    private PrintConnect printConnect;

    private String bigFontCom;

    private String outTextCom;

    private String cutCom;
    protected String initCom;

    public StringBuilder printPreview; // 小票预览内容

    private ApplicationExt mAppcts;

    /**
     * Must run before any layout helper, because every width starts at zero. A 32-byte paper has
     * no price column: name 18, quantity 6 and subtotal 8 add up to exactly 32. Any other paper
     * length gets an 8-byte price column.
     */
    private void InitBillParams() {
        bytesOfLine = ExtFunc.ParseInt(SysParm.getSystem("xp_prt_len", "32")); // 打印纸长度参数
        String strTmp = SysParm.getSystem("xp_param", "00");
        if (bytesOfLine == 32) {
            bytesOfNum = 6;
            bytesOfPrice = 0;
            bytesOfSubtotal = 8;
            bytesOfInfo = 8;
            bytesOfPayway = 12;
            bytesOfPay = 12;
        } else {
            bytesOfNum = 6;
            bytesOfPrice = 8;
            bytesOfSubtotal = 8;
            bytesOfInfo = 10;
            bytesOfPayway = 20;
            bytesOfPay = 10;
        }
        bytesOfName = ExtFunc.ParseInt(SysParm.getSystem("xp_item_len", "18"));
        // The two-character xp_param value holds one flag per position. An empty value would make
        // substring(0, 1) throw.
        if (strTmp.substring(0, 1).equalsIgnoreCase("1"))
            bPrintItemCode = true;
        // substring(1) compares the whole rest of the string. "01" enables original prices, but
        // "011" does not.
        if (strTmp.substring(1).equalsIgnoreCase("1"))
            bPrintOriginalPrice = true;
        String strTmp1 = SysParm.getSystem("va_param", "00");
        // va_param uses the same two-position layout: the first position is the member name and
        // the second is the salesman.
        if (strTmp1.substring(0, 1).equalsIgnoreCase("1"))
            bPrintVipName = true;
        if (strTmp1.substring(1).equalsIgnoreCase("1"))
            bPrintAssistant = true;
        PrintDelay = ExtFunc.ParseInt(SysParm.getSystem("PrintDelay", "1")); // 走纸延时
        isDoubleWidth = SysParm.getSystem("PrintHeadDblWidth", "N").equalsIgnoreCase("Y"); // 字体是否放大
        footLine = ExtFunc.ParseInt(SysParm.getSystem("PrintFootLine", "0")); // 小票底部空行
        ExtFunc.d("", String.format("PrintFootLine:%d", footLine));
        printCount = ExtFunc.ParseInt(SysParm.getSystem("PrintNoteCount", "1")); // 打印几张小票

        bIsPrintSumDiscount = SysParm.getSystem("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");
    }

    /**
     * Prints printCount copies, each made of head, content and end. The first section that returns
     * false ends the call with an exception carrying a localized message. Copies already sent stay
     * printed.
     */
    public void PrintBill(BillInfo bill, ArrayList<Item> listSaleFlow, ArrayList<PayFlow> listPayFlow) throws Exception {

        if (listSaleFlow.size() != 0 && listPayFlow.size() == 0) ;

        InitBillParams();

        /**
         * 判断是否有现金支付
         */
        Boolean flag = false;
        for (PayFlow flow : listPayFlow) {
            if (flow.PaymentCode.equals(PosEnumPayWay.Cash.getValue())) {
                flag = true;
                break;
            }
        }


        // With PrintNoteCount "2" the loop body runs twice and printCount ends at -1. That is
        // harmless, since the next call reloads it.
        while (printCount-- > 0) {
            // head
            if (!PrintBillHead())
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));

            // content
            if (!PrintBillContent(bill, listSaleFlow, listPayFlow))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));

            // end
            if (!PrintBillEnd(bill, listSaleFlow, listPayFlow))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
        }

    }

    /**
     * Prints the configured bill title and branch name centered. Any exception is logged and
     * reported as false, and PrintBill turns that into its own exception.
     */
    protected boolean PrintBillHead() {
        try {

            String BillTitle = SysParm.getSystem("BillPrintTitle", "");
            String BranchName = SysParm.getSystem("BillPrintBranch", "");

            if (BillTitle.length() > 0 || BranchName.length() > 0) {

                ExtFunc.RecvSplit(bigFontCom, ",d,"); // 大字打印

                if (BillTitle.length() > 0)
                    PrintCenterString(BillTitle);
                if (BranchName.length() > 0)
                    PrintCenterString(BranchName);

            }

            return true;
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }
    }

    /**
     * 打印小票内容
     */
    protected boolean PrintBillContent(BillInfo bill, ArrayList<Item> listSaleFlow, ArrayList<PayFlow> listPayFlow) {
        // Prints the reprint marker, the operator and bill number, the date and the item table,
        // then the totals. The layout of the totals depends on whether a small-change (rounding)
        // payment exists. Any exception is logged and the method returns false.
        try {

            if (showPrintAgainText) {
                // 显示补打标记
                String againFlag = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                SendLineText(makeAlignCenter(againFlag));
            }

            String strDate = "";

            // Keeps at most the first 16 characters of OperDate; a shorter string is printed as
            // is.
            if (bill.OperDate.length() > 16)
                strDate = bill.OperDate.substring(0, 16);
            else
                strDate = bill.OperDate;

            SendLineText(String.format("%s %s%s", bill.OperatorCode, "NO:", bill.BillNo));
            SendLineText(strDate);
            SendLineText(makeListLine());

            {
                String TopTitleName = mContext.getString(R.string.PrinterBaseBillColumnItem);
                String TopTitlePrice = mContext.getString(R.string.PrinterBaseBillColumnPrice);
                String TopTitleCount = mContext.getString(R.string.PrinterBaseBillColumnQnty);
                String TopTitleSubtotal = mContext.getString(R.string.PrinterBaseBillColumnSub);

                SendLineText(makeListHead(TopTitleName, TopTitlePrice, TopTitleCount, TopTitleSubtotal));
            }

            SendLineText(makeListLine());

            /** 处理是否使用商品简称 */

            double sumQty = 0.0;
            double sumDiscount = 0.0;
            // When short names are enabled, an item whose ShortName is null or empty falls back to
            // ItemName.
            boolean isPrintShortName = SysParm.getSystem("IsPrintItemShortName", "N").equalsIgnoreCase("Y");

            for (Item item : listSaleFlow) {
                sumQty += item.SaleQty;

                // The discount is collected only for items with a positive OriginalPrice. For
                // example, original 10, quantity 3 and saleMoney 24 add 6. An item sold above its
                // original price adds a negative amount.
                if (item.OriginalPrice > 0) {
                    sumDiscount += item.OriginalPrice * item.SaleQty - item.saleMoney;
                }

                // The quantity drops needless decimals ("3", "2.5"), while money always keeps two
                // decimals.
                String saleQnty = GetNumberString(item.SaleQty, true);
                String salePrice = GetNumberString(item.SalePrice, false);
                String saleMoney = GetNumberString(item.saleMoney, false);

                String itemName;
                if (isPrintShortName) {
                    itemName = item.ShortName;
                } else {
                    itemName = item.ItemName;
                }
                if (itemName == null || itemName.isEmpty()) {
                    itemName = item.ItemName;
                }

                String strText;
                // If "code name" fits in bytesOfName, it goes on one row with the figures.
                // Otherwise the text gets its own row cut to the full line width, followed by a
                // row with a blank name and the figures.
                if (bPrintItemCode) {
                    strText = item.ItemCode + " " + itemName;
                    if (bytesOfName >= strText.getBytes(encodingType).length) {
                        strText = makeListItem(strText, salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    } else {
                        strText = subMaxLenghtString(strText, bytesOfLine);
                        SendLineText(strText);
                        strText = makeListItem("", salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    }
                } else {
                    strText = makeListItem(itemName, salePrice, saleQnty, saleMoney);
                    SendLineText(strText);
                }
                // The right-aligned original price line appears only when it differs from the sale
                // price and is positive.
                if (bPrintOriginalPrice) {
                    if (item.SalePrice != item.OriginalPrice && item.OriginalPrice > 0) {
                        String orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                        SendLineText(makeAlignRight(String.format("%s%.2f", orgprice, item.OriginalPrice)));
                    }
                }
            }

            SendLineText(makeListLine());

            double oddamount = 0.0;
            // Only the first SmallChange payment counts. Its amount both selects the totals layout
            // below and is printed as the rounding amount.
            for (PayFlow pay : listPayFlow) {
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    oddamount = pay.PayAmt;
                    break;
                }
            }

            // 判断抹零是否打印
            double sumAmount = needAmount;
            String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);
            // With no rounding there is an optional discount line, then one line with total
            // quantity on the left and amount due on the right. For a return the amount gets a
            // leading "-".
            if (oddamount == 0) {

                if (bIsPrintSumDiscount && sumDiscount > 0) {
                    String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                    SendLineText(makeAlignSideLeft(DiscountName, GetNumberString(sumDiscount, false)));
                }

                /** 打印合计：总数，总支付金额 **/

                String strSumQty = GetNumberString(sumQty, true);
                String strNeedAmount = GetNumberString(sumAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    // 退货
                    strNeedAmount = "-" + strNeedAmount;
                }
                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String strAlignLeft = makeAlignSideLeft(String.format("%s%s", totalQtyName, strSumQty), String.format("%s%s", needPayName, strNeedAmount)); // 总数量
                SendLineText(strAlignLeft);

            } else {

                // 打印合计：总数、总金额、实际消费金额
                String billSumQty = GetNumberString(sumQty, true);
                // The absolute value is taken before the return sign is added, so a negative
                // SaleMoney on a return prints as "-x" and never as "--x".
                String billSaleAmount = GetNumberString(Math.abs(bill.SaleMoney), false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    // 退货
                    billSaleAmount = "-" + billSaleAmount;
                }
                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);

                SendLineText(makeAlignSideLeft(totalQtyName + billSumQty, totalAmtName + billSaleAmount));

                // 实际消费金额
                String billNeedAmount = GetNumberString(sumAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    // 退货
                    billNeedAmount = "-" + billNeedAmount;
                }

                if (bIsPrintSmallChange) {
                    String oddName = mContext.getString(R.string.PrinterBaseBillOddment);

                    // The rounding sign is inverted for display: oddamount 0.30 prints "-0.30" and
                    // -0.20 prints "+0.20".
                    String oddment = (oddamount < 0 ? "+" : "-") + GetNumberString(Math.abs(oddamount), false);

                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String DiscountAmount = GetNumberString(sumDiscount, false);
                        // With a discount this takes two lines: discount and rounding on the
                        // first, and the amount due label and value on the second.
                        SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, oddName + oddment)); // 第一行  优惠
                        SendLineText(makeAlignSideLeft(needPayName, billNeedAmount)); // 第二行  实际消费
                    } else {
                        SendLineText(makeAlignSideLeft(oddName + oddment, needPayName + billNeedAmount)); // 抹零 & 实际消费
                    }

                } else {
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String DiscountAmount = GetNumberString(sumDiscount, false);
                        SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, needPayName + billNeedAmount)); //实际消费
                    } else {
                        SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
                    }
                }

            }

            return true;
        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
            return false;
        }
    }

    /**
     * 打印小票尾部
     */
    protected boolean PrintBillEnd(BillInfo bill, ArrayList<Item> saleFlow, ArrayList<PayFlow> listPayFlow) {
        // Prints payment rows, then change, salesman, member card, points and balance details,
        // footer lines, the feed, memo and cut. Any exception, including an empty saleFlow list,
        // is logged and the method returns false.
        try {
            /** 支付方式 **/
            PayFlow chg = null;
            // Counts the payment rows printed so far, so that only the first row carries the
            // payment label.
            int j = 0;

            for (int i = 0; i < listPayFlow.size(); i++) {
                PayFlow pay = listPayFlow.get(i);

                // Small-change rows are skipped here because PrintBillContent already printed the
                // rounding.
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    continue;
                }

                /** 判断是否为现金找零 */
                Boolean isOddCash = pay.PayFlag == PosEnumPayFlag.Odd.getValue() && pay.PaymentCode.equalsIgnoreCase("CAS");
                Boolean isNegativeCash = pay.PaymentCode.equals(PosEnumPayWay.Cash.getValue()) && pay.PayAmt < 0;
                Boolean isChange = isOddCash || isNegativeCash;
                // On a return every payment, change included, prints as a payment row. The amount
                // shown is PayAmt plus ChgAmount, so PayAmt 80 with ChgAmount 20 prints 100.00.
                if (bill.SaleWay == PosEnumSellWay.RETURN || (!isChange)) {
                    // 退货或非找零的付款
                    String strPay = GetNumberString(pay.PayAmt + pay.ChgAmount, false);
                    if (j == 0) {
                        String paytext = mContext.getString(R.string.PrinterBaseBillPaymentName);
                        SendLineText(makeFooter(paytext, pay.PaymentName, strPay));
                        j++;
                    } else
                        SendLineText(makeFooter("", pay.PaymentName, strPay));

                    // Remembers the last payment with a positive ChgAmount; that payment feeds the
                    // trailing change line below.
                    if (!flagSaveChangeAmtData && pay.ChgAmount > 0) {
                        chg = pay;
                    }
                } else {
                    // 正常销售的找零
                    String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    SendLineText(makeFooter(change, pay.PaymentName, GetNumberString(Math.abs(pay.PayAmt), false)));
                    // After a change row has been printed, the flag is set, so a later positive
                    // ChgAmount does not print the trailing change line again.
                    flagSaveChangeAmtData = true;
                }
            }
            // The trailing change line is labelled with the Cash payment name from SysParm, or
            // left blank if that payment is not found.
            if (!flagSaveChangeAmtData && chg != null && chg.ChgAmount > 0) {
                String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                Payment pm = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                SendLineText(makeFooter(change, (pm == null ? "" : pm.Name), GetNumberString(chg.ChgAmount, false)));
            }
            /** 营业员 **/
            if (!TextUtils.isEmpty(saleFlow.get(0).SalesmanName) && bPrintAssistant) {
                // The salesman is taken from the first sale item only.
                String operator = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + saleFlow.get(0).SalesmanName;

                SendLineText(operator);
            }
            /** 会员 **/
            if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {
                // For each card item, prints the count used, then the remaining count from the
                // local CardItem row with a nonzero usable_num. The remainder is clamped at zero,
                // so usable 5 with quantity 2 prints 3.0.
                for (Item item : saleFlow) {
                    if (item.isCard) {
                        SendLineText("本次:" + item.ItemName + "消费次卡次数:" + item.SaleQty);

                        List<CardItem> listI = CardItem.find(CardItem.class, "Item_code = ? and Card_id = ? and usable_num != '0'", item.ItemCode, item.cardID);

                        if (listI != null && listI.size() > 0) {
                            int usableNum;
                            try {
                                // An unparseable usableNum is treated as 0, which makes the
                                // printed remainder 0.
                                usableNum = Integer.parseInt(listI.get(0).usableNum);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                                usableNum = 0;
                            }

                            double remainNum = (usableNum - item.SaleQty);
                            if (remainNum < 0) {
                                remainNum = 0;
                            }

                            SendLineText(item.ItemName + "(剩余次数):" + remainNum);
                        }
                    }
                }

                // The literal string "null" is treated like a missing name.
                if (bPrintVipName && bill.MemberInfo.MemberName != null && !"null".equals(bill.MemberInfo.MemberName) && !"".equals(bill.MemberInfo.MemberName)) {
                    SendLineText("会员姓名:" + bill.MemberInfo.MemberName);
                }
                String cardNo = bill.MemberInfo.MemberCode;
                // getHide keeps only the first and last characters of the member code.
                String hideCardNo = getHide(cardNo);
                String cardName = mContext.getString(R.string.PrinterBasePrintMemberCode);
                String strAlignLeft = String.format("%s %s", cardName, hideCardNo);
                SendLineText(strAlignLeft);


                String scoreCardinal = SysParm.getSystem("ScoreCardinal", "0");
                // The balance shown is the stored remainValue minus this bill's ValueCard
                // payments: remainValue "100" with a 30 card payment prints 70.
                double cardValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
                String value = mContext.getString(R.string.remainValue);
                for (PayFlow pay : listPayFlow) {
                    if (pay.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue())) {
                        cardValue -= pay.PayAmt;
                    }
                }
                strAlignLeft = String.format("%s %s", value, ExtFunc.round(cardValue, 2));
                if (!showPrintAgainText)
                    SendLineText(strAlignLeft);
                int totalScore = 0;
                // payMoney adds up every non-point payment. Point payments join it only when
                // IsScorePayingNoScoring is "N". totalScore subtracts the points redeemed.
                String IsScore = SysParm.getSystem("IsScorePayingNoScoring", "Y");
                double payMoney = 0;
                for (PayFlow pay : listPayFlow) {
                    if (!pay.PaymentCode.equals(PosEnumPayWay.Score.getValue())) {
                        payMoney += pay.PayAmt;
                    } else {
                        if (IsScore.equals("N")) {
                            payMoney += pay.PayAmt;
                        }
                        totalScore -= pay.PayScore;
                    }
                }
                double exchange = ExtFunc.parseDouble(scoreCardinal);
                value = mContext.getString(R.string.score);
                if (bill.SaleWay == PosEnumSellWay.RETURN) {
                    // On a return, points earned are payMoney / exchange truncated to an int, and
                    // the result is the absolute redeemed points minus the absolute earned points.
                    // For example, redeemed 50 with payMoney 200 and exchange 10 gives 50 - 20 =
                    // 30, which is added to remainScore.
                    if (payMoney != 0 && exchange > 0) {
                        int strGetScore = (int) (payMoney / exchange);
                        totalScore = Math.abs(totalScore) - Math.abs(strGetScore);
                    }
                    strAlignLeft = String.format("%s %s", value, bill.MemberInfo.remainScore + totalScore);
                    if (!showPrintAgainText)
                        SendLineText(strAlignLeft);

                } else {
                    // Earned points are truncated: payMoney 95 with exchange 10 gives 9. With
                    // exchange 0 the double division throws nothing, and the value goes unused
                    // because the else branch prints instead.
                    int strGetScore = (int) (payMoney / exchange);
                    if (exchange > 0) {
                        strAlignLeft = String.format("%s %s", value, bill.MemberInfo.remainScore + strGetScore + totalScore);
                        // On a sale, the balance that includes earned points is also hidden when
                        // Constant.isLsPro is set.
                        if (!showPrintAgainText && !Constant.isLsPro)
                            SendLineText(strAlignLeft);
                    } else {
                        strAlignLeft = String.format("%s %s", value, bill.MemberInfo.remainScore + totalScore);
                        if (!showPrintAgainText)
                            SendLineText(strAlignLeft);
                    }
                }
            }
            /** 打印尾 **/
            String footer1 = SysParm.getSystem("BillPrintFooter1", "");
            String footer2 = SysParm.getSystem("BillPrintFooter2", "");
            String footer3 = SysParm.getSystem("BillPrintFooter3", "");
            String footer4 = SysParm.getSystem("BillPrintFooter4", "");
            String footer5 = SysParm.getSystem("BillPrintFooter5", "");
            String footer6 = SysParm.getSystem("BillPrintFooter6", "");
            String footer7 = SysParm.getSystem("BillPrintFooter7", "");
            String footer8 = SysParm.getSystem("BillPrintFooter8", "");

            // Up to eight configured footer lines print in order; empty ones are skipped.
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

            // All footLine newlines go out as one line; with footLine 0 this sends an empty
            // string.
            SendLineText(GetStringWithChar("\n", footLine));

            /** 备注 **/
            if (bill.Memo != null && !"null".equals(bill.Memo) && !TextUtils.isEmpty(bill.Memo)) {
                // The memo prints after the footer feed, just before the cut.
                PrintLeftString("备注:" + bill.Memo);
            }

            PrintCut(); // 切纸

            return true;
        } catch (Exception e) {
            Log.v("PrintEnd失败！", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Prints the bill head, one block per card, the footer feed and the cut. Unlike PrintBill, a
     * failure is logged and returned as false instead of thrown.
     */
    public boolean printCardBuy(List<CardItem> cardItemList, String operatorCode, String memberCode, String paymentName, boolean isBuy) {
        try {

            if (!PrintBillHead()) {
                throw new Exception(
                        mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }

            if (!printCardBuyContent(cardItemList, operatorCode, memberCode, paymentName, isBuy)) {
                throw new Exception(
                        mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }

            SendLineText(GetStringWithChar("\n", footLine));
            PrintCut();
            return true;
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }
    }


    /**
     * 次卡购买打印方法
     */
    private boolean printCardBuyContent(List<CardItem> cardItems, String operatorCode, String code, String payCode, boolean isBuy) {
        // Each card gets a full block of labelled lines. Any exception stops the remaining cards
        // and returns false.
        try {

            mAppcts = (ApplicationExt) mContext.getApplicationContext();

            for (CardItem card : cardItems) {

                // The time is taken per card and used both as the "TMC" transaction number suffix
                // and as the print time. Two cards printed in the same second therefore share a
                // number.
                String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA));
                String strAlignLeft = "交易单号：" + "TMC" + time;
                SendLineText(strAlignLeft);

                strAlignLeft = "会 员 号：" + code;
                SendLineText(strAlignLeft);

                strAlignLeft = "付款方式：" + payCode;
                SendLineText(strAlignLeft);

                strAlignLeft = "次卡项目：" + card.CardName;
                SendLineText(strAlignLeft);

                strAlignLeft = "可用次数：" + card.usableNum;
                SendLineText(strAlignLeft);

                // A purchase uses purCardNum. A refund parses refundCount, and num stays 0 if
                // parsing fails, which makes the amount 0.00.
                double num = 0;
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

                DecimalFormat formatter = new DecimalFormat("###0.00");

                strAlignLeft = "单    价：" + ExtFunc.parseMYDouble(formatter.format(card.salePrice));
                SendLineText(strAlignLeft);

                // The amount is price times quantity with two decimals: 25 × 3 prints 75.00.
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

                strAlignLeft = "打印时间：" + time;

                SendLineText(strAlignLeft);

                /** 备注 **/
                if (card.memo != null && !"null".equals(card.memo) && !TextUtils.isEmpty(card.memo)) {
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

    /**
     * 按每行半个打印宽度的字符数分行打印
     */
    public void changePrintLineNum(String str) {
        // Splits by characters, not bytes, into chunks of bytesOfLine / 2. With a 32-byte line a
        // 40-character string gives chunks 0–16, 16–32 and 32–40. A length that is an exact
        // multiple prints a trailing empty line. With bytesOfLine still 0 the division throws
        // ArithmeticException.
        int length = str.length();
        int lineCount = length / (bytesOfLine / 2) + 1;
        for (int i = 0; i < lineCount; i++) {
            String data;
            if (i == (lineCount - 1)) {
                data = str.substring((bytesOfLine / 2) * i, str.length());
            } else {
                data = str.substring((bytesOfLine / 2) * i, (bytesOfLine / 2) * (i + 1));
            }
            PrintLeftString(data);
        }
    }

    /**
     * 切纸
     */
    protected boolean PrintCut() {
        if (cutCom != null && !cutCom.equalsIgnoreCase("")) {
        }
        return true;
    }

    /**
     * Only the connection, context and preview buffer are set here. Column widths need
     * InitBillParams before any layout.
     */
    public ObamaPrinter(Context ctx) {

        printConnect = new PrintConnect(ctx);
        try {
            mContext = ctx;

            // 预览
            printPreview = new StringBuilder();
        } catch (Exception e) {
            Log.v("构造对象异常", e.getMessage());
        }
    }


    /**
     * 格式化字符串，居中对齐
     */
    private String makeAlignCenter(String str) {
        // Pads on the left by half the free bytes, rounded down, and adds nothing on the right: a
        // 10-byte title on a 32-byte line gets 11 spaces. Text wider than the line is returned
        // unchanged.
        StringBuilder text = new StringBuilder(str);
        try {
            int spaceNum = (bytesOfLine - str.getBytes(encodingType).length) / 2;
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
     * 格式化字符串，右对齐
     */
    private String makeAlignRight(String str) {
        // Pads on the left until the text fills bytesOfLine bytes. Wider text is left as is.
        StringBuilder text = new StringBuilder(str);
        try {
            int spaceNum = (bytesOfLine - str.getBytes(encodingType).length);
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
     * 生成尾部支付内容行
     */
    private String makeFooter(String info, String payway, String payamt) {
        // The info and payment name are left-aligned in their columns and the amount is
        // right-aligned in its own, giving 8 + 12 + 12 bytes on 32-byte paper. Over-wide parts are
        // not cut, so they push later columns right.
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
     * Returns the longest prefix whose encoded length fits, always dropping whole characters so no
     * double-byte character is split. For example, with limit 5, "AB中文" (6 bytes) becomes "AB中" (4
     * bytes).
     */
    private String subMaxLenghtString(String source, int length)
            throws UnsupportedEncodingException {
        String strTmp = "";
        if (source.getBytes(encodingType).length > length) {
            for (int i = source.length(); i > 0; i--) {
                strTmp = source.substring(0, i);
                int num = length - strTmp.getBytes(encodingType).length;
                if (num >= 0) {
                    break;
                }
            }
            source = strTmp;
        }
        return source;
    }

    /**
     * 生成单行内容
     */
    private String makeListItem(String name, String prc, String num, String sub) {
        // Builds an item row with the name left-aligned and cut to bytesOfName, and price,
        // quantity and subtotal right-aligned in their columns. On 32-byte paper, "Cola" with
        // quantity "2" and subtotal "7.00" gives 4 + 14 spaces, 5 spaces + "2", and 4 spaces +
        // "7.00", which is 32 bytes.
        StringBuilder text = new StringBuilder("");
        try {
            int spaceNum;
            if (bytesOfName > 0) {
                spaceNum = bytesOfName - name.getBytes(encodingType).length;
                if (spaceNum < 0) {
                    String strTmp = name;
                    for (int i = name.length(); i > 0; i--) {
                        strTmp = name.substring(0, i);
                        int remain = bytesOfName
                                - strTmp.getBytes(encodingType).length;
                        if (remain >= 0)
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
                String strTmp = prc;
                spaceNum = bytesOfPrice - strTmp.getBytes(encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }
            if (bytesOfNum > 0) {
                String strTmp = num;
                spaceNum = bytesOfNum - strTmp.getBytes(encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }
            if (bytesOfSubtotal > 0) {
                String strTmp = sub;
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
     * Repeats theStr num times; zero or a negative num gives an empty string.
     */
    private String GetStringWithChar(String theStr, int num) {
        StringBuilder str = new StringBuilder("");
        while (num > 0) {
            str.append(theStr);
            num--;
        }
        return str.toString();
    }

    /**
     * Capped at bytesOfLine spaces. A negative count, meaning the text already overflows its
     * column, gives no padding.
     */
    private String GetSpaceWithNum(int num) {
        StringBuilder str = new StringBuilder("");
        if (num > bytesOfLine)
            num = bytesOfLine;
        while (num > 0) {
            str.append(" ");
            num--;
        }
        return str.toString();
    }

    /**
     * Always two decimals, unless isCut trims zeros: 3.00 becomes "3", 2.50 becomes "2.5" and 1.25
     * stays "1.25". The pattern is chosen from the two-decimal text, then the value is formatted
     * again with it.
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
     * Centers each title in its column. When an odd leftover leaves the running text shorter than
     * the sum of the widths so far, one extra space is added. For example, a 3-byte title in an
     * 18-byte column gets 7 spaces on each side plus one more. Returns null if the charset is
     * unsupported.
     */
    private String makeListHead(String name, String prc, String num, String sub) {

        StringBuilder text = new StringBuilder("");
        String result = null;
        try {
            int spaceNum;
            if (bytesOfName > 0) {
                int len = name.getBytes(encodingType).length;
                spaceNum = (bytesOfName - len) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(name);
                text.append(GetSpaceWithNum(spaceNum));
                if (bytesOfName > text.toString().getBytes(encodingType).length) {
                    text.append(" ");
                }
            }

            if (bytesOfPrice > 0) {

                int len = prc.getBytes(encodingType).length;
                spaceNum = (bytesOfPrice - len) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(prc);
                text.append(GetSpaceWithNum(spaceNum));
                if (bytesOfName + bytesOfPrice > text.toString()
                        .getBytes(encodingType).length) {
                    text.append(" ");
                }
            }

            if (bytesOfNum > 0) {

                int len = num.getBytes(encodingType).length;
                spaceNum = (bytesOfNum - len) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(num);
                text.append(GetSpaceWithNum(spaceNum));
                if (bytesOfName + bytesOfNum + bytesOfPrice > text.toString()
                        .getBytes(encodingType).length) {
                    text.append(" ");
                }
            }

            if (bytesOfSubtotal > 0) {

                int len = sub.getBytes(encodingType).length;
                spaceNum = (bytesOfSubtotal - len) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(sub);
                text.append(GetSpaceWithNum(spaceNum));
                if (bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal > text
                        .toString().getBytes(encodingType).length) {
                    text.append(" ");
                }
            }
            result = text.toString();
        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
        }
        return result;
    }

    /**
     * Always returns true. The preview path adds its own newline, while the printer path sends the
     * string as given.
     */
    private boolean SendLineText(String strText) {
        Log.d("打印发送内容:", strText);
        if (isPreview)
            printPreview.append(strText + "\n"); // 预览
        else {
            printConnect.send(strText);
        }

        return true;
    }

    /**
     * 左右文本处于同一行，{@code txtLeft} 左边文本内容，{@code txtRight} 右边文本内容
     * 两个文本内容根据 {@code bytesOfLine} 自动调整居左和居右位置
     */
    private String makeAlignSideLeft(String txtLeft, String txtRight) {
        // When both texts fit with at least one space between them, the left text, padding and
        // right text fill exactly bytesOfLine bytes. For example, "Qty:3" (5) and "Amt:12.00" (9)
        // get 18 spaces. If there is no room, even with zero spare bytes, the right text moves to
        // a new line with no padding.
        StringBuilder text = new StringBuilder("");
        try {
            int spaceNum = bytesOfLine - txtLeft.getBytes(encodingType).length - txtRight.getBytes(encodingType).length;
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
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", e.getMessage());
        }

        return text.toString();
    }

    /**
     * 生成行分隔线
     */
    private String makeListLine() {
        // A separator of bytesOfLine dashes; empty while the widths are still unloaded.
        StringBuilder text = new StringBuilder("");
        int spaceNum = bytesOfLine;
        while (spaceNum > 0) {
            text.insert(0, "-");
            spaceNum--;
        }
        return text.toString();
    }

    /**
     * Loads the parameters, prints each row unformatted, then feeds and cuts. Any exception
     * returns false; errMsg is not written.
     */
    public boolean PrintReport(ArrayList<String> reportArray, StringBuilder errMsg) {

        InitBillParams();

        try {

            for (String rowStr : reportArray) {
                PrintLeftString(rowStr);
            }

            SendLineText(GetStringWithChar("\n", footLine));
            PrintCut();
            return true;
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }
    }

    /**
     * 打印居中字符
     */
    private boolean PrintCenterString(String str) {
        SendLineText(makeAlignCenter(str));
        return true;
    }

    /**
     * 打印左边字符
     */
    private boolean PrintLeftString(String str) {
        SendLineText(str);
        return true;
    }


    /**
     * 对于字符串进行隐藏
     */
    public String getHide(String str) {
        // Replaces every character except the first and last with '*': "123456" becomes "1****6".
        // Strings of up to two characters are unchanged, and a null argument throws from the
        // StringBuilder constructor.
        StringBuilder bui = new StringBuilder(str);
        for (int i = 1; i < (str.length() - 1); i++) {
            bui.setCharAt(i, '*');

        }
        return bui.toString();
    }

    /**
     * @param score 0 充值，非0活动积分冲回
     */
    public void PrintRechargeBill(String paymentCode, MemberInfo member, String recharge, String peymoney, int score)
            throws Exception {
        // head
        if (!PrintBillHead())
            throw new Exception(
                    mContext.getString(R.string.PrinterBasePrintBillFailed2));

        // content
        if (score == 0) {
            // A score of 0 selects the recharge slip; any other value selects the points slip.
            if (!PrintRechargeBillContent(paymentCode, member, recharge, peymoney))
                throw new Exception(
                        mContext.getString(R.string.PrinterBasePrintBillFailed3));
        } else {
            if (!PrintScoreContent(member, score))
                throw new Exception(
                        mContext.getString(R.string.PrinterBasePrintBillFailed3));
        }
    }

    /**
     * Prints the member, points and branch details. It then sends footLine newlines and another
     * footLine lines of "  \n", so its feed is longer than the recharge slip's.
     */
    private boolean PrintScoreContent(MemberInfo member, int score) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();

        String strAlignLeft;

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.recharges), score);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.valueS), member.RemainScore);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeS), Constant.OperatorCode); //操作员
        SendLineText(strAlignLeft);

        String BranchName = SysParm.getSystem("BranchName", "");
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.branch), BranchName);
        SendLineText(strAlignLeft);

        String BranchCode = SysParm.getSystem("ClientCode", "");
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.mnum), BranchCode);
        SendLineText(strAlignLeft);

        // This SimpleDateFormat uses the device's default locale.
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime), time);
        SendLineText(strAlignLeft);

        /** 备注 **/
        if (member.Memo != null && !"null".equals(member.Memo) && !TextUtils.isEmpty(member.Memo)) {
            strAlignLeft = "备注:" + member.Memo;
            SendLineText(strAlignLeft);
        }

        SendLineText(GetStringWithChar("\n", footLine));

        for (int i = 0; i < footLine; i++) {
            SendLineText("  \n");
        }
        return true;
    }

    private boolean PrintRechargeBillContent(String paymentCode, MemberInfo member, String recharge, String peymoney) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();

        String strAlignLeft;
        String payName = "";
        // Payment codes outside these five leave the payment name blank.
        if (paymentCode.equals(PosEnumPayWay.WxPay.getValue()))
            payName = "微信";
        else if (paymentCode.equals(PosEnumPayWay.AliPay.getValue()))
            payName = "支付宝";
        else if (paymentCode.equals(PosEnumPayWay.BankCard.getValue()))
            payName = "银行卡";
        else if (paymentCode.equals(PosEnumPayWay.Cash.getValue()))
            payName = "现金";
        else if (paymentCode.equals(PosEnumPayWay.KoolPay.getValue()))
            payName = "收银通";

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.paytype), payName);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeM), recharge);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.payM), peymoney);
        SendLineText(strAlignLeft);

        // The stored balance string is parsed and rounded to two decimals before printing.
        double amt = ExtFunc.round(ExtFunc.parseDouble(member.RemainAmt), 2);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.valueM), amt);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeS), Constant.OperatorCode); //操作员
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

        /** 备注 **/
        if (member.Memo != null && !"null".equals(member.Memo) && !TextUtils.isEmpty(member.Memo)) {
            strAlignLeft = "备注:" + member.Memo;
            SendLineText(strAlignLeft);
        }

        SendLineText(GetStringWithChar("\n", footLine));

        return true;
    }

    /**
     * 快速销售打印
     */
    public boolean PrintFastPayContent(String tenantName, String orderNo, String operator, String date, String pName, String payMoney, String discountMoney, String receiveMoney, String payment) throws Exception {
        // Does not call InitBillParams, so it lays out with whatever widths were loaded last. If
        // none were loaded, nothing is centered, the order number and operator land on separate
        // lines, and the separator line is empty.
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

        // A count of 0 produces an empty string, so this sends an empty line.
        SendLineText(GetStringWithChar("\n", 0));
        SendLineText(makeAlignCenter("谢谢光临,欢迎再来!"));
        SendLineText(GetStringWithChar("\n", 1));
        return true;

    }


}
