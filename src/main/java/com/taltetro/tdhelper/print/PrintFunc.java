/*
 * Formats sales receipts, card purchase and refund slips, recharge and score slips, day-end
 * reports and a settlement voucher as fixed-width text, and sends them to a receipt printer
 * through the abstract SendData that each subclass implements. A bill job reloads layout and
 * option settings from SysParm and sends the init command. Then, for each copy, it prints the
 * head, content and end sections and finishes with a line feed and the cut command. Every line
 * builder measures width in bytes of encodingType, so a character that takes two bytes in that
 * charset fills two columns. Each text line passes through SendLineText, which either appends it
 * to printPreview or encodes it and sends it, optionally wrapped in outTextCom. Printer commands
 * are kept as comma-separated decimal byte values, and a ",d," inside a command marks where text
 * goes between its two halves.
 */
package com.taltetro.tdhelper.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class PrintFunc {
    /*
     ** bytesOfName 商品名称 bytesOfPrice 商品单价 bytesOfNum 商品数量 bytesOfSubtotal 商品小计
     */
    // 判定是否预览打印
    public boolean isPreview = false;
    // 打印预览内容
    public StringBuilder printPreview;

    /**
     * Amount due printed in the totals of the bill content methods. It is public and read as is,
     * so the caller must set it before printing. For return bills a "-" is prefixed to its
     * formatted text; the value itself is not negated.
     */
    public double needAmount = 0;
    /**
     * When true, the change amount carried on payment flows is not tracked or printed in
     * PrintBillEnd. A printed change row sets it to true.
     */
    public boolean flagSaveChangeAmtData = false;

    // 是否显示补打印
    public boolean showPrintAgainText = false;
    /**
     * Number of extra line feeds sent after a bill end, report or slip. SendLineText adds its own
     * newline, so a value of 3 yields 4 feeds and 0 still yields one.
     */
    private int footLine = 0;
    /**
     * Copies left in the current job. InitBillParams loads it from PrintNoteCount and the print
     * loops count it down, so it must be reloaded before each job.
     */
    private int printCount = 1;
    /**
     * Keeps the configured copy count after printCount has been used up, and decides whether a
     * pause follows each copy.
     */
    private int copyPrintCount = 1;
    /**
     * Read only by PrintTitle, which then centres the title on the basis that each byte prints two
     * columns wide.
     */
    private boolean isDoubleWidth = false;
    /**
     * Charset used both to measure and to send text. The constructor replaces this default with
     * the CharSet setting. A charset name the platform does not know makes getBytes throw
     * UnsupportedEncodingException in every builder.
     */
    private String encodingType = "GB2312";
    /**
     * Byte command sent by InitPrinter at the start of each job, written as comma-separated
     * decimal values.
     */
    protected String initCom;
    /**
     * Two commands joined by ",d,": the part before the marker is meant to precede a title and the
     * part after it to follow. Each job method reloads it from PrintHeadCom with its own default.
     */
    private String bigFontCom;
    /**
     * Optional wrapper for every text line. An empty value or the single value d sends text bare.
     * A value containing ",d," sends its first half, then the text, then its second half.
     */
    private String outTextCom;
    /**
     * Sent by PrintCut after each copy; an empty value skips the command.
     */
    private String cutCom;
    /**
     * Loaded from the PrintDelay setting by InitBillParams. It is protected for subclass use;
     * nothing in this class reads it.
     */
    protected int PrintDelay = 0;

    /**
     * Paper width in encoded bytes. It drives centring, right and side alignment, separator lines
     * and the cap in GetSpaceWithNum. InitBillParams resets it from xp_prt_len, default 32.
     */
    private int bytesOfLine = 0;

    /**
     * Width of the item name column. Names longer than this are shortened in makeListItem, and a
     * width of 0 drops the column.
     */
    private int bytesOfName = 0;

    /**
     * Price column width. prize_param 0 sets it to 0, which leaves out both the price header and
     * the price in each item row.
     */
    private int bytesOfPrice = 0;

    /**
     * Quantity column width, right-aligned in item rows and centred in the header.
     */
    private int bytesOfNum = 0;

    /**
     * Subtotal column width, the last column of each item row.
     */
    private int bytesOfSubtotal = 0;

    /**
     * Left label column of makeFooter payment and change rows, padded on the right.
     */
    private int bytesOfInfo = 0;

    /**
     * Payment name column of makeFooter, padded on the right; a width of 0 drops it.
     */
    private int bytesOfPayway = 0;

    /**
     * Amount column of makeFooter, right-aligned; a width of 0 drops it.
     */
    private int bytesOfPay = 0;

    /**
     * Set from the first character of xp_param. When on, each item row starts with the item code,
     * and code-plus-name text that is too long moves to its own line.
     */
    private boolean bPrintItemCode = false;

    /**
     * Set from everything after the first character of xp_param. When on, a right-aligned original
     * price line is added under items whose sale price differs from a positive original price.
     */
    private boolean bPrintOriginalPrice = false;

    /**
     * Set from the first character of va_param; controls the member name line in PrintBillEnd.
     */
    private boolean bPrintVipName = false;

    /**
     * Set from the rest of va_param; controls the salesman line, which PrintBillEnd takes from the
     * first item.
     */
    private boolean bPrintAssistant = false;

    /**
     * Starts true and is private with no other assignment. The bill content methods therefore
     * always take the branch that prints the change amount whenever one exists.
     */
    private boolean bIsPrintSmallChange = true; // 是否打印找零

    /**
     * Loaded from IsPrintSumDiscount. The summed item discount is added to the totals only when
     * this is on and the sum is above zero.
     */
    private boolean bIsPrintSumDiscount = false;// 单据打印优惠合计
    /**
     * Milliseconds slept after each copy when more than one copy is configured. The pause also
     * follows the last copy.
     */
    private long mPrintPauseDuration = 3000;
    /**
     * Assigned from the application context by the card and recharge content methods.
     */
    private ApplicationExt mAppcts;
    /**
     * Source of the localized strings used for labels and error messages.
     */
    protected Context mContext;

    /**
     * Loads the command strings and charset and sets fixed starting widths. These widths last only
     * until InitBillParams overwrites them, so they apply to PrintReport or changePrintLineNum
     * calls made before any job.
     */
    public PrintFunc(Context ctx) {
        // Any failure is only logged. Fields not yet assigned keep their declared values, which
        // for the command strings is null.
        try {

            mContext = ctx;
            printPreview = new StringBuilder();

            initCom = SysParm.getSystem("PrintInitCom", "27,64");
            bigFontCom = SysParm.getSystem("PrintHeadCom",
                    "29,33,1,d,29,33,0");
            outTextCom = SysParm.getSystem("PrintTextCom", "d");
            cutCom = SysParm.getSystem("PrintCutCom", "27,105");

            // Fixed starting widths, all of which InitBillParams replaces at the start of each
            // bill job.
            bytesOfLine = 40;
            bytesOfName = 18;
            bytesOfNum = 6;
            bytesOfPrice = 8;
            bytesOfSubtotal = 8;
            bytesOfInfo = 10;
            bytesOfPay = 20;
            bytesOfPayway = 10;
            showPrintAgainText = false;
            // The fallback charset name comes from a string resource, not from the field's
            // declared default.
            encodingType = SysParm.getSystem("CharSet", mContext.getString(R.string.CharSetGB2312));

        } catch (Exception e) {
            Log.v("构造对象异常", e.getMessage());
        }
    }

    /**
     * Reloads the layout and option settings from SysParm at the start of every job. The option
     * flags below are set from the current settings here.
     */
    private void InitBillParams() {
        // The printable width is re-read for every job, so a settings change takes effect on the
        // next print without recreating the object.
        bytesOfLine = ExtFunc.ParseInt(SysParm.getSystem("xp_prt_len", "32"));// 打印行宽度
        int prizeParam = ExtFunc.ParseInt(SysParm.getSystem("prize_param", "1"));
        String strTmp = SysParm.getSystem("xp_param", "00");

        // prize_param 0 removes the price column and resizes the footer columns, and 1 sets the
        // standard widths. Any other value keeps whatever widths were set before.
        if (prizeParam == 0) {

            bytesOfNum = 6;
            bytesOfPrice = 0;
            bytesOfSubtotal = 8;
            bytesOfInfo = 8;
            bytesOfPayway = 12;
            bytesOfPay = 12;
        } else if (prizeParam == 1) {
            bytesOfNum = 6;
            bytesOfPrice = 8;
            bytesOfSubtotal = 8;
            bytesOfInfo = 10;
            bytesOfPayway = 20;
            bytesOfPay = 10;
        }
        // The name width has its own setting and is not derived from bytesOfLine. An item row is
        // the sum of its column widths, for example 18+8+6+8 = 40 bytes with prize_param 1.
        bytesOfName = ExtFunc.ParseInt(SysParm.getSystem("xp_item_len", "18")); // 打印单品品名宽度

        // substring(0, 1) needs xp_param to have at least one character. An empty setting throws
        // StringIndexOutOfBoundsException, which is not caught here and so leaves the job method
        // as an exception.
        bPrintItemCode = strTmp.substring(0, 1).equalsIgnoreCase("1"); // 打印单品编码

        // substring(1) compares everything after the first character, so "01" turns this on but
        // "011" does not.
        bPrintOriginalPrice = strTmp.substring(1).equalsIgnoreCase("1"); // 打印原价

        strTmp = SysParm.getSystem("va_param", "00");
        bPrintVipName = strTmp.substring(0, 1).equalsIgnoreCase("1"); // 打印vip姓名
        bPrintAssistant = strTmp.substring(1).equalsIgnoreCase("1"); // 打印营业员

        PrintDelay = ExtFunc.ParseInt(SysParm.getSystem("PrintDelay", "1"));

        isDoubleWidth = SysParm.getSystem("PrintHeadDblWidth", "N")
                .equalsIgnoreCase("Y");

        footLine = ExtFunc.ParseInt(SysParm.getSystem("PrintFootLine", "0"));
        ExtFunc.d("", String.format("PrintFootLine:%d", footLine));
        // Resetting printCount here is what lets the copy loops run again on the next job; each
        // loop leaves it at -1 when done.
        printCount = ExtFunc.ParseInt(SysParm.getSystem("PrintNoteCount", "1"));
        copyPrintCount = printCount;

        bIsPrintSumDiscount = SysParm.getSystem("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");// 是否打印优惠合计

        System.out.println("");

    }

    /**
     * Prints a standard receipt: the head, PrintBillContent and PrintBillEnd for each configured
     * copy, each copy followed by a line feed and the cut command. A section that returns false
     * becomes an Exception carrying a localized message for that stage. Copies already sent stay
     * printed.
     */
    public void PrintBill(BillInfo bill, ArrayList<Item> listItem,
                          ArrayList<PayFlow> listPayFlow) throws Exception {

        if (listItem.size() != 0 && listPayFlow.size() == 0) {
        }

        // bigFontCom is reset before InitBillParams, with a default that differs from the
        // constructor's, so the head uses the current PrintHeadCom value.
        bigFontCom = SysParm.getSystem("PrintHeadCom",
                "10,27,33,16,d,10,27,33,0");

        // Must run before InitPrinter and the loop, because it reloads printCount and the widths
        // the sections measure with.
        InitBillParams();

        // Fails the whole job before any copy; InitPrinter reports failure only when SendCommand
        // throws.
        if (!InitPrinter())
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed1));

        // Post-decrement: a printCount of 2 runs the body twice and leaves the field at -1.
        while (printCount-- > 0) {
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!PrintBillContent(bill, listItem, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            if (!PrintBillEnd(bill, listItem, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }
            SendLineText(GetStringWithChar("\n", 1));
            PrintCut();
            // copyPrintCount is tested because printCount has already been counted down by this
            // point.
            if (copyPrintCount > 1) {
                Thread.sleep(mPrintPauseDuration);
            }
        }
    }

    /**
     * Same job flow as PrintBill, with PrintSelfOrderBillContent as the middle section. str must
     * hold at least three lines for the header block, and StrTransNo is printed in front of the
     * bill number.
     */
    public void PrintSelfOrderBill(BillInfo bill, ArrayList<Item> listItem,
                                   ArrayList<PayFlow> listPayFlow, String[] str, String StrTransNo) throws Exception {
        if (listItem.size() != 0 && listPayFlow.size() == 0) {
        }
        bigFontCom = SysParm.getSystem("PrintHeadCom",
                "10,27,33,16,d,10,27,33,0");
        InitBillParams();
        if (!InitPrinter())
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed1));
        while (printCount-- > 0) {
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!PrintSelfOrderBillContent(bill, listItem, listPayFlow, str, StrTransNo)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            if (!PrintBillEnd(bill, listItem, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }
            SendLineText(GetStringWithChar("\n", 1));
            PrintCut();
            if (copyPrintCount > 1) {
                Thread.sleep(mPrintPauseDuration);
            }
        }
    }

    /**
     * Same job flow as PrintBill, with PrintWsOrderBillContent printing the customer code and name
     * in the header block.
     */
    public void PrintWsOrderBill(BillInfo bill, ArrayList<Item> listItem,
                                 ArrayList<PayFlow> listPayFlow, String CustomerNameStr, String CustomerCodeStr, String StrTransNo) throws Exception {
        if (listItem.size() != 0 && listPayFlow.size() == 0) {
        }
        bigFontCom = SysParm.getSystem("PrintHeadCom",
                "10,27,33,16,d,10,27,33,0");
        InitBillParams();
        if (!InitPrinter())
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed1));
        while (printCount-- > 0) {
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!PrintWsOrderBillContent(bill, listItem, listPayFlow, CustomerNameStr, CustomerCodeStr, StrTransNo)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            if (!PrintBillEnd(bill, listItem, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }
            SendLineText(GetStringWithChar("\n", 1));
            PrintCut();
            if (copyPrintCount > 1) {
                Thread.sleep(mPrintPauseDuration);
            }
        }
    }

    /**
     * Same job flow as PrintBill, with printLsPureBillContent as the middle section.
     */
    public void printLsPureBill(BillInfo bill, ArrayList<Item> listItem,
                                ArrayList<PayFlow> listPayFlow, String CustomerNameStr, String CustomerCodeStr, String StrTransNo) throws Exception {
        if (listItem.size() != 0 && listPayFlow.size() == 0) {
        }
        bigFontCom = SysParm.getSystem("PrintHeadCom",
                "10,27,33,16,d,10,27,33,0");
        InitBillParams();
        if (!InitPrinter())
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed1));
        while (printCount-- > 0) {
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!printLsPureBillContent(bill, listItem, listPayFlow, CustomerNameStr, CustomerCodeStr, StrTransNo)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            if (!PrintBillEnd(bill, listItem, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }
            SendLineText(GetStringWithChar("\n", 1));
            PrintCut();
            if (copyPrintCount > 1) {
                Thread.sleep(mPrintPauseDuration);
            }
        }
    }

    /***
     * 向系统文件写入值（末尾追加换行）
     */
    static void writeSysFileValue(String path, String value) {
        // Opening without append truncates the file, so each call replaces its whole content with
        // value plus one newline, encoded in the platform default charset. Failures are only
        // printed to the stack trace.
        File file = new File(path);
        try {
            FileOutputStream out = new FileOutputStream(
                    file);
            out.write((value + "\n").getBytes());

            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Prints the title followed by the branch name as one centred line, but only when a title is
     * set; a branch name alone prints nothing. Returns false only when splitting or sending
     * throws, for example when sendArray has fewer than two elements and the index access fails.
     */
    protected boolean PrintBillHead() {
        try {
            String BillTitle = SysParm.getSystem("BillPrintTitle", "");
            String BranchName = SysParm.getSystem("BillPrintBranch", "");
            if (BillTitle.length() > 0 || BranchName.length() > 0) {

                // Only sendArray[1], the part after the text marker, is sent by this method; the
                // part before the marker is not sent here.
                String[] sendArray = ExtFunc.RecvSplit(bigFontCom, ",d,");
                if (BillTitle.length() > 0) {
                    PrintCenterString(BillTitle + BranchName);
                }
                SendCommand(sendArray[1]);

            }

        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Prints the reprint marker, the transaction line, three caller lines, the operator and date,
     * the item table and the totals. Returns false when anything throws, including when str has
     * fewer than three entries.
     */
    protected boolean PrintSelfOrderBillContent(BillInfo bill, ArrayList<Item> listItem, ArrayList<PayFlow> listPayFlow, String[] str, String StrTransNo) {
        try {
            // 补打印时先打印补打标识
            if (showPrintAgainText) {
                String againFlag = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                SendLineText(makeAlignCenter(againFlag));
            }


            // The date is printed in full here; only PrintBillContent cuts it to 16 characters.
            String operatorCode = "经手人" + bill.OperatorCode;
            String strDate = bill.OperDate;
            // StrTransNo and a space, then the bill number.
            SendLineText(String.format("%s%s", StrTransNo + " ", bill.BillNo));
            SendLineText(str[0]);
            SendLineText(str[1]);
            SendLineText(operatorCode + " " + strDate);
            SendLineText(str[2]);
            // Separators span bytesOfLine. The header row uses the same column widths as the item
            // rows, so titles sit over their values.
            SendLineText(makeListLine());
            SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnPrice),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub)));
            SendLineText(makeListLine());
            // sumQty and sumDiscount accumulate over all items for the totals block.
            double sumQty = 0;
            double sumDiscount = 0;

            // Read for each bill so the setting is current. A short name that is null or empty
            // falls back to ItemName.
            boolean isPrintShortName = SysParm.getSystem("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            for (Item item : listItem) {
                sumQty += item.SaleQty;

                // 计算优惠金额
                if (item.OriginalPrice > 0) {
                    sumDiscount += (item.OriginalPrice * item.SaleQty) - item.saleMoney;
                }

                // Quantities drop trailing zeros (2.50 prints as 2.5, 3.00 as 3), while prices and
                // money keep two decimals.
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

                // With codes on, code and name share the name column only when their byte length
                // fits bytesOfName. Otherwise the combined text is printed alone, cut to the line
                // width, and the numbers follow on a row with an empty name.
                if (bPrintItemCode) {
                    strText = item.ItemCode + " " + itemName;
                    if (bytesOfName >= strText.getBytes(encodingType).length) {
                        strText = makeListItem(strText, salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    } else {
                        strText = this.subMaxLenghtString(strText, bytesOfLine);
                        SendLineText(strText);

                        strText = makeListItem("", salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    }
                } else {
                    strText = makeListItem(itemName, salePrice, saleQnty, saleMoney);
                    SendLineText(strText);
                }

                // The original price line appears only when the setting is on, the original price
                // is positive and it differs exactly (double !=) from the sale price.
                if (bPrintOriginalPrice && item.SalePrice != item.OriginalPrice
                        && item.OriginalPrice > 0) {
                    String orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                    SendLineText(makeAlignRight(String.format("%s%.2f",
                            orgprice, item.OriginalPrice)));
                }
            }
            // Closes the item table before the totals.
            SendLineText(makeListLine());

            // oddamount takes the PayAmt of the first small-change pay flow; any later ones are
            // ignored.
            double oddamount = 0;
            for (PayFlow pay : listPayFlow) {

                if (pay.PaymentCode
                        .equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    oddamount = pay.PayAmt;
                    break;
                }
            }

            // The amount-due label is shared by every totals layout below.
            String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);
            String strAlignLeft = "";
            // Without a small-change amount, the block shows an optional discount line, then the
            // quantity and the amount due from needAmount on one side-aligned line.
            if (oddamount == 0) {
                if (bIsPrintSumDiscount && sumDiscount > 0) {
                    String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                    strAlignLeft = makeAlignSideLeft(DiscountName, GetNumberString(sumDiscount, false));
                    SendLineText(strAlignLeft);
                }
                String strSumQty = GetNumberString(sumQty, true);
                String strNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    strNeedAmount = "-" + strNeedAmount;

                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                strAlignLeft = makeAlignSideLeft(
                        String.format("%s%s", totalQtyName, strSumQty),
                        String.format("%s%s", needPayName, strNeedAmount));
                SendLineText(strAlignLeft);

            } else {
                // With a small-change amount, the first line shows the quantity and the bill
                // total. Math.abs plus the return prefix makes the sign depend only on SaleWay:
                // SaleMoney -20 prints -20.00 on a return and 20.00 on a sale.
                String billSumQty = GetNumberString(sumQty, true);
                String billSaleAmount = GetNumberString(
                        Math.abs(bill.SaleMoney), false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    billSaleAmount = "-" + billSaleAmount;
                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);

                strAlignLeft = makeAlignSideLeft(totalQtyName + billSumQty, totalAmtName
                        + billSaleAmount);
                SendLineText(strAlignLeft);
                String billNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    billNeedAmount = "-" + billNeedAmount;

                if (bIsPrintSmallChange) { // 是否打印找零

                    String oddName = mContext.getString(R.string.PrinterBaseBillOddment);// 找零

                    // The sign is flipped for display: an oddamount of -0.30 prints as +0.30, and
                    // 0.20 prints as -0.20.
                    String oddment = (oddamount < 0 ? "+" : "-")
                            + GetNumberString(Math.abs(oddamount), false);

                    // With a discount, the discount and change share one line and the amount due
                    // gets its own line. Without a discount, change and amount due share one line.
                    if (bIsPrintSumDiscount && sumDiscount > 0) {

                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);;// 折扣
                        String DiscountAmount = GetNumberString(sumDiscount,
                                false);// 折扣金额

                        strAlignLeft = makeAlignSideLeft(DiscountName
                                + DiscountAmount, oddName + oddment);
                        SendLineText(strAlignLeft);

                        // 应付金额
                        strAlignLeft = makeAlignSideLeft(needPayName, billNeedAmount);
                        SendLineText(strAlignLeft);

                    } else {
                        strAlignLeft = makeAlignSideLeft(oddName + oddment,
                                needPayName + billNeedAmount);

                        SendLineText(strAlignLeft);
                    }

                } else {
                    // Reached only when bIsPrintSmallChange is false. The discount and amount due
                    // then share a line, or the amount due is printed alone.
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);;// 折扣
                        String DiscountAmount = GetNumberString(sumDiscount,
                                false);// 折扣金额


                        strAlignLeft = makeAlignSideLeft(DiscountName
                                + DiscountAmount, needPayName + billNeedAmount);
                        SendLineText(strAlignLeft);

                    } else {
                        strAlignLeft = makeAlignSideLeft(needPayName, billNeedAmount);
                        SendLineText(strAlignLeft);
                    }
                }
            }


        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Same table and totals rules as PrintSelfOrderBillContent. The header block prints
     * CustomerCodeStr and CustomerNameStr in place of the str lines and has no third caller line.
     */
    protected boolean PrintWsOrderBillContent(BillInfo bill, ArrayList<Item> listItem, ArrayList<PayFlow> listPayFlow, String CustomerNameStr, String CustomerCodeStr, String StrTransNo) {

        try {
            // 补打印时先打印补打标识
            if (showPrintAgainText) {
                String againFlag = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                SendLineText(makeAlignCenter(againFlag));
            } 

            // The operator line uses a different fixed label from the standard receipt, and the
            // date is printed in full.
            String operatorCode = "经手人" + bill.OperatorCode;
            String strDate = bill.OperDate;
            SendLineText(String.format("%s%s", StrTransNo + " ", bill.BillNo));
            SendLineText(CustomerCodeStr);
            SendLineText(CustomerNameStr);
            SendLineText(operatorCode + " " + strDate);
            SendLineText(makeListLine());
            SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnPrice),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub)));
            SendLineText(makeListLine());
            double sumQty = 0;
            double sumDiscount = 0;

            boolean isPrintShortName = SysParm.getSystem("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            // Each item yields one table row, or two when a long code-plus-name moves to its own
            // line, plus an optional original price line.
            for (Item item : listItem) {
                sumQty += item.SaleQty;

                // 计算优惠金额
                if (item.OriginalPrice > 0) {
                    sumDiscount += (item.OriginalPrice * item.SaleQty) - item.saleMoney;
                }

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

                if (bPrintItemCode) {
                    strText = item.ItemCode + " " + itemName;
                    if (bytesOfName >= strText.getBytes(encodingType).length) {
                        strText = makeListItem(strText, salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    } else {
                        strText = this.subMaxLenghtString(strText, bytesOfLine);
                        SendLineText(strText);

                        strText = makeListItem("", salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    }
                } else {
                    strText = makeListItem(itemName, salePrice, saleQnty, saleMoney);
                    SendLineText(strText);
                }

                if (bPrintOriginalPrice && item.SalePrice != item.OriginalPrice
                        && item.OriginalPrice > 0) {
                    String orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                    SendLineText(makeAlignRight(String.format("%s%.2f",
                            orgprice, item.OriginalPrice)));
                }
            }
            SendLineText(makeListLine());

            // Only the first small-change flow decides which totals layout is used below.
            double oddamount = 0;
            for (PayFlow pay : listPayFlow) {

                if (pay.PaymentCode
                        .equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    oddamount = pay.PayAmt;
                    break;
                }
            }

            String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);
            String strAlignLeft = "";
            if (oddamount == 0) {
                if (bIsPrintSumDiscount && sumDiscount > 0) {
                    String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                    strAlignLeft = makeAlignSideLeft(DiscountName, GetNumberString(sumDiscount, false));

                    SendLineText(strAlignLeft);
                }
                String strSumQty = GetNumberString(sumQty, true);
                String strNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    strNeedAmount = "-" + strNeedAmount;

                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                strAlignLeft = makeAlignSideLeft(
                        String.format("%s%s", totalQtyName, strSumQty),
                        String.format("%s%s", needPayName, strNeedAmount));

                SendLineText(strAlignLeft);

            } else {
                String billSumQty = GetNumberString(sumQty, true);
                String billSaleAmount = GetNumberString(
                        Math.abs(bill.SaleMoney), false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    billSaleAmount = "-" + billSaleAmount;
                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);
                strAlignLeft = makeAlignSideLeft(totalQtyName + billSumQty, totalAmtName
                        + billSaleAmount);
                SendLineText(strAlignLeft);
                String billNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    billNeedAmount = "-" + billNeedAmount;

                if (bIsPrintSmallChange) { // 是否打印找零

                    String oddName = mContext.getString(R.string.PrinterBaseBillOddment);// 找零

                    String oddment = (oddamount < 0 ? "+" : "-")
                            + GetNumberString(Math.abs(oddamount), false);

                    if (bIsPrintSumDiscount && sumDiscount > 0) {

                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);;// 折扣
                        String DiscountAmount = GetNumberString(sumDiscount,
                                false);// 折扣金额

                        strAlignLeft = makeAlignSideLeft(DiscountName
                                + DiscountAmount, oddName + oddment);
                        SendLineText(strAlignLeft);

                        // 应付金额
                        strAlignLeft = makeAlignSideLeft(needPayName, billNeedAmount);
                        SendLineText(strAlignLeft);

                    } else {
                        strAlignLeft = makeAlignSideLeft(oddName + oddment,
                                needPayName + billNeedAmount);

                        SendLineText(strAlignLeft);
                    }

                } else {
                    if (bIsPrintSumDiscount && sumDiscount > 0) {

                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);;// 折扣
                        String DiscountAmount = GetNumberString(sumDiscount,
                                false);// 折扣金额


                        strAlignLeft = makeAlignSideLeft(DiscountName
                                + DiscountAmount, needPayName + billNeedAmount);
                        SendLineText(strAlignLeft);

                    } else {
                        strAlignLeft = makeAlignSideLeft(needPayName, billNeedAmount);
                        SendLineText(strAlignLeft);
                    }
                }
            }


        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Same as PrintWsOrderBillContent except for the fixed label on the operator line.
     */
    protected boolean printLsPureBillContent(BillInfo bill, ArrayList<Item> listItem, ArrayList<PayFlow> listPayFlow, String CustomerNameStr, String CustomerCodeStr, String StrTransNo) {

        try {
            // 补打印时先打印补打标识
            if (showPrintAgainText) {
                String againFlag = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                SendLineText(makeAlignCenter(againFlag));
            }

            String operatorCode = "采购人" + bill.OperatorCode;
            String strDate = bill.OperDate;
            SendLineText(String.format("%s%s", StrTransNo + " ", bill.BillNo));
            SendLineText(CustomerCodeStr);
            SendLineText(CustomerNameStr);
            SendLineText(operatorCode + " " + strDate);
            SendLineText(makeListLine());
            SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnPrice),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub)));
            SendLineText(makeListLine());
            double sumQty = 0;
            double sumDiscount = 0;

            boolean isPrintShortName = SysParm.getSystem("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            // Item rows and the discount sum follow the same rules as the other content methods.
            for (Item item : listItem) {
                sumQty += item.SaleQty;

                // 计算优惠金额
                if (item.OriginalPrice > 0) {
                    sumDiscount += (item.OriginalPrice * item.SaleQty) - item.saleMoney;
                }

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

                if (bPrintItemCode) {
                    strText = item.ItemCode + " " + itemName;
                    if (bytesOfName >= strText.getBytes(encodingType).length) {
                        strText = makeListItem(strText, salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    } else {
                        strText = this.subMaxLenghtString(strText, bytesOfLine);
                        SendLineText(strText);

                        strText = makeListItem("", salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    }
                } else {
                    strText = makeListItem(itemName, salePrice, saleQnty, saleMoney);
                    SendLineText(strText);
                }

                if (bPrintOriginalPrice && item.SalePrice != item.OriginalPrice
                        && item.OriginalPrice > 0) {
                    String orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                    SendLineText(makeAlignRight(String.format("%s%.2f",
                            orgprice, item.OriginalPrice)));
                }
            }
            SendLineText(makeListLine());

            // The small-change amount selects between the two totals layouts below, as in the
            // other content methods.
            double oddamount = 0;
            for (PayFlow pay : listPayFlow) {

                if (pay.PaymentCode
                        .equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    oddamount = pay.PayAmt;
                    break;
                }
            }

            String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);
            String strAlignLeft = "";
            if (oddamount == 0) {
                if (bIsPrintSumDiscount && sumDiscount > 0) {
                    String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                    strAlignLeft = makeAlignSideLeft(DiscountName, GetNumberString(sumDiscount, false));
                    SendLineText(strAlignLeft);
                }
                String strSumQty = GetNumberString(sumQty, true);
                String strNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    strNeedAmount = "-" + strNeedAmount;

                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                strAlignLeft = makeAlignSideLeft(
                        String.format("%s%s", totalQtyName, strSumQty),
                        String.format("%s%s", needPayName, strNeedAmount));
                SendLineText(strAlignLeft);

            } else {
                String billSumQty = GetNumberString(sumQty, true);
                String billSaleAmount = GetNumberString(
                        Math.abs(bill.SaleMoney), false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    billSaleAmount = "-" + billSaleAmount;
                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);
                strAlignLeft = makeAlignSideLeft(totalQtyName + billSumQty, totalAmtName
                        + billSaleAmount);
                SendLineText(strAlignLeft);
                String billNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    billNeedAmount = "-" + billNeedAmount;

                if (bIsPrintSmallChange) { // 是否打印找零

                    String oddName = mContext.getString(R.string.PrinterBaseBillOddment);// 找零

                    String oddment = (oddamount < 0 ? "+" : "-")
                            + GetNumberString(Math.abs(oddamount), false);

                    if (bIsPrintSumDiscount && sumDiscount > 0) {

                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);;// 折扣
                        String DiscountAmount = GetNumberString(sumDiscount,
                                false);// 折扣金额

                        strAlignLeft = makeAlignSideLeft(DiscountName
                                + DiscountAmount, oddName + oddment);
                        SendLineText(strAlignLeft);

                        // 应付金额
                        strAlignLeft = makeAlignSideLeft(needPayName, billNeedAmount);
                        SendLineText(strAlignLeft);

                    } else {
                        strAlignLeft = makeAlignSideLeft(oddName + oddment,
                                needPayName + billNeedAmount);

                        SendLineText(strAlignLeft);
                    }

                } else {
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);;// 折扣
                        String DiscountAmount = GetNumberString(sumDiscount,
                                false);// 折扣金额

                        strAlignLeft = makeAlignSideLeft(DiscountName + DiscountAmount, needPayName + billNeedAmount);
                        SendLineText(strAlignLeft);

                    } else {
                        strAlignLeft = makeAlignSideLeft(needPayName, billNeedAmount);
                        SendLineText(strAlignLeft);
                    }
                }
            }


        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Prints the standard receipt body: reprint marker, bill number, cashier and date, item table
     * and totals. It uses the same item and totals rules as PrintSelfOrderBillContent and returns
     * false when anything throws, which PrintBill turns into an exception.
     */
    protected boolean PrintBillContent(BillInfo bill,
                                       ArrayList<Item> listItem, ArrayList<PayFlow> listPayFlow) {

        try {
            // 补打印时先打印补打标识
            if (showPrintAgainText) {
                String againFlag = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                SendLineText(makeAlignCenter(againFlag));
            }

            String operatorCode = "收银员" + bill.OperatorCode;
            String strDate = "";
            // Dates longer than 16 characters are cut to their first 16. A null OperDate throws
            // here and fails the section.
            if (bill.OperDate.length() > 16) {
                strDate = bill.OperDate.substring(0, 16);
            } else {
                strDate = bill.OperDate;
            }
            // strAlignLeft is reused below for the totals lines.
            String strAlignLeft = String.format("%s%s", "NO:", bill.BillNo);
            SendLineText(strAlignLeft);

            SendLineText(operatorCode + " " + strDate);

            SendLineText(makeListLine());

            SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnPrice),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub)));

            SendLineText(makeListLine());

            double sumQty = 0;
            double sumDiscount = 0;

            boolean isPrintShortName = SysParm.getSystem("IsPrintItemShortName", "N").equalsIgnoreCase("Y");

            // Each item adds its quantity to sumQty before its row is built, so the total includes
            // items whose row fails to print.
            for (Item item : listItem) {
                sumQty += item.SaleQty;

                // 计算优惠金额
                if (item.OriginalPrice > 0) {
                    sumDiscount += (item.OriginalPrice * item.SaleQty) - item.saleMoney;
                }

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

                if (bPrintItemCode) {
                    strText = item.ItemCode + " " + itemName;
                    if (bytesOfName >= strText.getBytes(encodingType).length) {
                        strText = makeListItem(strText, salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    } else {
                        strText = this.subMaxLenghtString(strText, bytesOfLine);
                        SendLineText(strText);

                        strText = makeListItem("", salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    }
                } else {
                    strText = makeListItem(itemName, salePrice, saleQnty, saleMoney);
                    SendLineText(strText);
                }

                if (bPrintOriginalPrice && item.SalePrice != item.OriginalPrice
                        && item.OriginalPrice > 0) {
                    String orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                    SendLineText(makeAlignRight(String.format("%s%.2f",
                            orgprice, item.OriginalPrice)));
                }
            }
            SendLineText(makeListLine());

            double oddamount = 0;
            for (PayFlow pay : listPayFlow) {

                if (pay.PaymentCode
                        .equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    oddamount = pay.PayAmt;
                    break;
                }
            }

            String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);
            // Both branches print needAmount as the amount due. bill.SaleMoney appears only as the
            // total when a small-change amount is present.
            if (oddamount == 0) {
                if (bIsPrintSumDiscount && sumDiscount > 0) {
                    String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                    strAlignLeft = makeAlignSideLeft(DiscountName, GetNumberString(sumDiscount, false));
                    SendLineText(strAlignLeft);
                }
                String strSumQty = GetNumberString(sumQty, true);
                String strNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    strNeedAmount = "-" + strNeedAmount;

                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                strAlignLeft = makeAlignSideLeft(
                        String.format("%s%s", totalQtyName, strSumQty),
                        String.format("%s%s", needPayName, strNeedAmount));
                SendLineText(strAlignLeft);

            } else {
                String billSumQty = GetNumberString(sumQty, true);
                String billSaleAmount = GetNumberString(
                        Math.abs(bill.SaleMoney), false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    billSaleAmount = "-" + billSaleAmount;
                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);
                strAlignLeft = makeAlignSideLeft(totalQtyName + billSumQty, totalAmtName
                        + billSaleAmount);
                SendLineText(strAlignLeft);
                String billNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    billNeedAmount = "-" + billNeedAmount;

                if (bIsPrintSmallChange) { // 是否打印找零

                    String oddName = mContext.getString(R.string.PrinterBaseBillOddment);// 找零

                    // Same sign flip as in the other content methods, so a negative oddamount
                    // shows with "+".
                    String oddment = (oddamount < 0 ? "+" : "-")
                            + GetNumberString(Math.abs(oddamount), false);

                    if (bIsPrintSumDiscount && sumDiscount > 0) {

                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);;// 折扣
                        String DiscountAmount = GetNumberString(sumDiscount,
                                false);// 折扣金额

                        strAlignLeft = makeAlignSideLeft(DiscountName
                                + DiscountAmount, oddName + oddment);
                        SendLineText(strAlignLeft);

                        // 应付金额
                        strAlignLeft = makeAlignSideLeft(needPayName, billNeedAmount);
                        SendLineText(strAlignLeft);

                    } else {
                        strAlignLeft = makeAlignSideLeft(oddName + oddment,
                                needPayName + billNeedAmount);

                        SendLineText(strAlignLeft);
                    }

                } else {
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);;// 折扣
                        String DiscountAmount = GetNumberString(sumDiscount,
                                false);// 折扣金额

                        strAlignLeft = makeAlignSideLeft(DiscountName
                                + DiscountAmount, needPayName + billNeedAmount);
                        SendLineText(strAlignLeft);

                    } else {
                        strAlignLeft = makeAlignSideLeft(needPayName, billNeedAmount);
                        SendLineText(strAlignLeft);
                    }
                }
            }

        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Prints payment rows, the change line, the salesman, member details with card uses, stored
     * value and score, then up to eight configured footers, the memo and the footer feeds. Returns
     * false and logs the stack trace when anything throws; rows already sent stay printed.
     */
    protected boolean PrintBillEnd(BillInfo bill, ArrayList<Item> Items,
                                   ArrayList<PayFlow> listPayFlow) {

        PayFlow chg = null;

        try {
            // j counts payment rows printed so far, so only the first carries the payment label
            // and the rest leave the label column blank.
            int j = 0;
            for (int i = 0; i < listPayFlow.size(); i++) {
                PayFlow pay = listPayFlow.get(i);
                // Small-change flows are skipped here because the content section has already
                // shown them.
                if (!pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange
                        .getValue())) {
                    // A flow counts as change when it is a CAS flow flagged Odd, or a Cash flow
                    // with a negative amount.
                    Boolean isOddCash = pay.PayFlag == PosEnumPayFlag.Odd.getValue() && pay.PaymentCode.equalsIgnoreCase("CAS");
                    Boolean isNegativeCash = pay.PaymentCode != null && pay.PaymentCode.equals(PosEnumPayWay.Cash.getValue()) && pay.PayAmt < 0;
                    Boolean isChange = isOddCash || isNegativeCash;

                    // 非退货单的找零行，打印找零金额
                    if (bill.SaleWay != PosEnumSellWay.RETURN && isChange) {
                        String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                        SendLineText(makeFooter(change, pay.PaymentName,
                                GetNumberString(Math.abs(pay.PayAmt), false)));
                        flagSaveChangeAmtData = true;
                    } else {

                        // Adds the change back so the row shows the amount tendered: PayAmt 95.00
                        // with ChgAmount 5.00 prints 100.00, and the change line after the loop
                        // prints 5.00.
                        double payamt = pay.PayAmt + pay.ChgAmount;
                        String strPay = GetNumberString(payamt, false);

                        if (j == 0) {
                            String paytext =  mContext.getString(R.string.PrinterBaseBillPaymentName);
                            SendLineText(makeFooter(paytext,
                                    pay.PaymentName, strPay));
                            j++;
                        } else {
                            SendLineText(makeFooter("", pay.PaymentName, strPay));
                        }

                        // While no change row has been printed, the last flow with a positive
                        // ChgAmount is kept for the single change line after the loop.
                        if (!flagSaveChangeAmtData) {
                            if (pay.ChgAmount > 0) {
                                chg = pay;
                            }
                        }

                    }
                }
            }
            // Skipped once a change row has been printed, so change is not shown twice within a
            // call.
            if (!flagSaveChangeAmtData) {
                if (chg != null && chg.ChgAmount > 0) {
                    String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    // The change line is labelled with the configured name of the Cash payment, or
                    // left blank when SysParm returns null.
                    Payment pm = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());

                    SendLineText(makeFooter(change,
                            pm == null ? "" : pm.Name,
                            GetNumberString(chg.ChgAmount, false)));
                }
            }

            // The salesman comes from the first item only. An empty item list throws
            // IndexOutOfBoundsException here and fails the section.
            if (!TextUtils.isEmpty(Items.get(0).SalesmanName)
                    && bPrintAssistant) {
                String operator = mContext.getString(R.string.SaleManDialogEdinputViewLabel)
                        + Items.get(0).SalesmanName;
                SendLineText(operator);
            }

            // Member details print only when the bill carries a member code; bill.MemberInfo must
            // not be null here.
            if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {
                for (Item item : Items) {

                    // Card items print the uses consumed and, when a matching card record with
                    // uses left exists, the remaining uses.
                    if(item.isCard){

                        SendLineText("本次:"+item.ItemName+"消费次卡次数:"+item.SaleQty);
                        // The query matches item code and card id and excludes records whose
                        // usable_num is the text "0". Only the first match is used.
                        List<CardItem> listI = CardItem.find(CardItem.class, "Item_code = ? and Card_id = ? and usable_num != '0'", item.ItemCode,item.cardID);

                        if (listI != null && listI.size() > 0) {
                            int usableNum_ = 0;
                            try {
                                // An unparsable usableNum counts as 0, which after clamping prints
                                // 0 remaining.
                                usableNum_ = Integer.parseInt(listI.get(0).usableNum);
                            } catch (NumberFormatException nfe) {
                                usableNum_ = 0;
                                nfe.printStackTrace();
                            }

                            // usableNum 5 and SaleQty 2 give 3.0. Results below zero print 0.0,
                            // and the value is a double, so it always shows a decimal part.
                            double remainNum = usableNum_ - item.SaleQty;

                            if(remainNum<0){
                                remainNum=0;
                            }
                            SendLineText(item.ItemName+"(剩余次数):"+remainNum);
                        }

                    }

                }
                // The name is skipped when it is null, empty or the literal text null.
                if (bPrintVipName && bill.MemberInfo.MemberName != null && !"null".equals(bill.MemberInfo.MemberName) && !"".equals(bill.MemberInfo.MemberName)) {
                    SendLineText("会员姓名:" + bill.MemberInfo.MemberName);
                }

                String cardNo = bill.MemberInfo.MemberCode;
                // getHide keeps only the first and last characters of the member code visible.
                String hideCardNo = this.getHide(cardNo);
                String cardName = mContext.getString(R.string.PrinterBasePrintMemberCode);
                String strAlignLeft = String.format("%s %s", cardName,
                        hideCardNo);
                SendLineText(strAlignLeft);

                String scoreCardinal = SysParm.getSystem("ScoreCardinal", "0");

                // remainValue is the stored balance as text. Every ValueCard flow is subtracted,
                // so a balance of 100 with a 30.00 ValueCard payment gives 70 before printing.
                double cardValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);

                String value = mContext.getString(R.string.remainValue);

                // 多付款方式支付面额的扣减
                for (PayFlow pay : listPayFlow) {
                    if (pay.PaymentCode != null
                            && pay.PaymentCode.equals(PosEnumPayWay.ValueCard
                            .getValue())) {
                        cardValue -= pay.PayAmt;
                    }
                }

                String strvalue = String.format("%s %s", value, ExtFunc.round(cardValue, 2));

                // 补打印时不打印余额
                if (!showPrintAgainText) {
                    SendLineText(strvalue);
                }
                int totalScore = 0;
                // An IsScorePayingNoScoring value of "N" lets money paid with points also earn
                // points. Any other value, including the default Y, excludes it.
                String IsScore = SysParm.getSystem("IsScorePayingNoScoring", "Y");
                double payMoney = 0;

                for (PayFlow pay : listPayFlow) {

                    // Flows with a null PaymentCode fall into the else branch together with Score
                    // flows.
                    if (pay.PaymentCode != null
                            && !pay.PaymentCode.equals(PosEnumPayWay.Score
                            .getValue())) {

                        payMoney += pay.PayAmt;
                    } else {


                        if (IsScore.equals("N")) {
                            payMoney += pay.PayAmt;
                        }
                        // totalScore collects points spent as a negative number, so spending 20
                        // points gives -20.
                        totalScore -= pay.PayScore;
                    }

                }


                // ScoreCardinal is money per point.
                double exchange = ExtFunc.parseDouble(scoreCardinal);
                String score = mContext.getString(R.string.score);
                // Return bills: with payMoney 95 and exchange 10, the cast gives 9, and totalScore
                // becomes |totalScore| - 9. That value is then placed after remainScore with + for
                // printing.
                if (bill.SaleWay == PosEnumSellWay.RETURN) {
                    if (payMoney != 0 && exchange > 0) {
                        int strGetScore = (int) (payMoney / exchange);
                        totalScore = Math.abs(totalScore)
                                - Math.abs(strGetScore);
                    }
                    strAlignLeft = String.format("%s %s", score,
                            bill.MemberInfo.remainScore + totalScore);

                    // 补打印时不打印积分
                    if (!showPrintAgainText) {
                        // Score lines are also suppressed when Constant.isLsPro is set, not only
                        // on reprints.
                        if (!Constant.isLsPro) {
                            SendLineText(strAlignLeft);
                        }

                    }
                } else {
                    // Computed before the exchange check. Double division by zero yields infinity
                    // or NaN instead of throwing, and the result is used only when exchange is
                    // positive. payMoney 95 and exchange 10 earn 9 points, because the cast
                    // truncates.
                    int strGetScore = (int) (payMoney / exchange);
                    if (exchange > 0) {
                        strAlignLeft = String.format("%s %s", score,
                                bill.MemberInfo.remainScore + strGetScore + totalScore);

                        // 补打印时不打印积分
                        if (!showPrintAgainText) {
                            if (!Constant.isLsPro) {
                                SendLineText(strAlignLeft);
                            }
                        }
                    } else {
                        // With no positive exchange rate no points are earned, and only the spent
                        // points are applied.
                        strAlignLeft = String.format("%s %s", score,
                                bill.MemberInfo.remainScore + totalScore);

                        // 补打印时不打印积分
                        if (!showPrintAgainText) {
                            if (!Constant.isLsPro) {
                                SendLineText(strAlignLeft);
                            }
                        }
                    }
                }


            }

            // Footers print in order 1 to 8, each as its own unaligned line; empty ones are
            // skipped.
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

            // The memo is skipped when it is null, empty or the literal text null.
            if(bill.Memo!=null&&!"null".equals(bill.Memo)&&!TextUtils.isEmpty(bill.Memo)){
                PrintLeftString("备注:"+bill.Memo);
            }

            SendLineText(GetStringWithChar("\n", footLine));

        } catch (Exception e) {
            Log.v("PrintEnd失败！", e.getMessage());
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * Splits str into chunks of bytesOfLine / 2 characters, on the basis of two bytes per
     * character, and prints each chunk. With bytesOfLine 32 and 35 characters, lineCount is 35 /
     * 16 + 1 = 3 and the chunks hold 16, 16 and 3 characters. With exactly 32 characters the third
     * chunk is empty and prints a blank line. A bytesOfLine below 2 makes the division throw
     * ArithmeticException.
     */
    public void changePrintLineNum(String str) {
        int lengh = str.length();
        int lineCount = lengh / (bytesOfLine / 2) + 1;

        for (int i = 0; i < lineCount; i++) {
            String data;
            if (i == lineCount - 1) {
                data = str.substring((bytesOfLine / 2) * i, str.length());
            } else {
                data = str.substring((bytesOfLine / 2) * i,
                        (bytesOfLine / 2) * (1 + i));
            }

            PrintLeftString(data);
        }

    }

    /**
     * Always returns true, so callers cannot tell whether the cut command was sent.
     */
    protected boolean PrintCut() {
        if (cutCom != null && !cutCom.equalsIgnoreCase(""))
            SendCommand(cutCom);

        // Bluetooth printers additionally receive, after the cut, the same two bytes as the
        // default initCom.
        if (this instanceof com.taltetro.tdhelper.print.BluetoothPrinter) {
            byte[] byte1 = {27, 64};
            SendData(byte1);
        }
        return true;
    }

    /**
     * Pads on the left only. bytesOfLine 32 and a 10-byte text give (32 - 10) / 2 = 11 spaces; odd
     * remainders round down, and text wider than the line is returned unpadded. On an encoding
     * failure the text is returned as is.
     */
    private String makeAlignCenter(String str)// 居中
    {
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
     * Pads the left with bytesOfLine minus the text's byte length, so the last byte lands in the
     * last column. A width of 32 and a 20-byte text give 12 spaces.
     */
    private String makeAlignRight(String str)// 居右
    {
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
     * Builds a three-column payment row: info left-aligned in bytesOfInfo, payway left-aligned in
     * bytesOfPayway, and the amount right-aligned in bytesOfPay. With widths 10, 20 and 10, a
     * 4-byte label, a 4-byte name and 100.00 give the label plus 6 spaces, the name plus 16
     * spaces, then 4 spaces and 100.00. Parts wider than their column are not cut and push later
     * columns right.
     */
    private String makeFooter(String info, String payway, String payamt) {
        String strTmp;
        StringBuilder text = new StringBuilder("");
        try {
            strTmp = info;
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
     * Returns source unchanged if it fits in length bytes. Otherwise it drops characters from the
     * end until the byte length fits, so a two-byte character straddling the limit is dropped
     * whole and the result can be one byte short.
     */
    private String subMaxLenghtString(String source, int length)
            throws UnsupportedEncodingException {
        if (source.getBytes(encodingType).length <= length) {
            return source;
        }
        String strTmp = "";

        for (int i = source.length(); i > 0; i--) {
            strTmp = source.substring(0, i);
            int spaceNum = length - strTmp.getBytes(encodingType).length;
            if (spaceNum >= 0) {
                break;
            }
        }

        return strTmp;
    }

    /**
     * Builds one item row: the name left-aligned in bytesOfName, then price, quantity and
     * subtotal, each right-aligned in its width. Any column whose width is 0 is skipped, and
     * numbers longer than their column are not cut. On an encoding failure the row built so far is
     * returned.
     */
    private String makeListItem(String name, String prc, String num,
                                String sub)
    {
        StringBuilder text = new StringBuilder("");
        try {
            String strTmp;

            int spaceNum;

            if (bytesOfName > 0) {

                spaceNum = bytesOfName - name.getBytes(encodingType).length;

                // A name that is too long is shortened from the end until it fits. With
                // bytesOfName 18, an ASCII letter followed by nine two-byte characters (19 bytes)
                // keeps the letter and eight characters, 17 bytes, and gets one pad space.
                if (spaceNum < 0) {
                    strTmp = name;
                    int i;
                    for (i = name.length(); i > 0; i--) {
                        strTmp = name.substring(0, i);
                        int spaceNum1 = bytesOfName
                                - strTmp.getBytes(encodingType).length;
                        if (spaceNum1 >= 0) {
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

            // A price of "12.50" in a width of 8 gets 3 leading spaces.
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

    /**
     * Repeats theStr num times; a zero or negative num gives an empty string.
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
     * Negative counts give an empty string, and counts above bytesOfLine are capped at it, so an
     * oversized column cannot produce padding wider than the paper.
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
     * Formats with at least one integer digit and, by default, two decimals, using DecimalFormat's
     * default half-even rounding and the default locale's decimal separator. With isCut, the
     * two-decimal text picks the final pattern: 3.00 prints 3, 2.50 prints 2.5, and 1.25 stays
     * 1.25.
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
     * Centres each header in its column with (width - length) / 2 spaces on each side, and adds
     * one more space when the row so far is still shorter than the sum of the column widths. A
     * 3-byte header in a width of 8 gives 2 + 3 + 2 = 7 bytes plus one, filling the column.
     * Returns null when the charset is unknown.
     */
    private String makeListHead(String name, String prc, String num,
                                String sub)
    {
        StringBuilder text = new StringBuilder("");
        try {
            int spaceNum, len;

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
            return null;
        }
    }

    /**
     * Every line gets a trailing newline. In preview mode only printPreview receives it. Returns
     * false when encoding or sending throws.
     */
    private boolean SendLineText(String strText) {
        Log.d("打印发送内容:", strText);

        if (isPreview) {
            printPreview.append(strText + "\n");
        } else {

            try {
                byte[] sendData = (strText + "\n")
                        .getBytes(encodingType);

                // An outTextCom of "" or "d" sends bare text. A value that splits into exactly two
                // parts on ",d," wraps the text in those two commands, and any other value sends
                // bare text.
                if (!(outTextCom.length() == 0 || outTextCom
                        .equalsIgnoreCase("d"))) {
                    String[] array = outTextCom.split(",d,");
                    if (array.length == 2) {
                        SendCommand(array[0]);
                        SendData(sendData);
                        SendCommand(array[1]);
                    } else {
                        SendData(sendData);
                    }
                } else {
                    SendData(sendData);
                }
            } catch (Exception e) {
                Log.v("发送文本指令失败原因", e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the result of sending initCom; an empty initCom sends nothing and still succeeds.
     */
    protected boolean InitPrinter() {
        // 初始化打印机
        return SendCommand(initCom);

    }

    /**
     * Turns a comma-separated list of decimal values into one byte array and sends it in a single
     * SendData call. The byte cast keeps the low eight bits, so 256 would be sent as 0. Returns
     * false only when parsing or sending throws; an empty command sends nothing and returns true.
     */
    private boolean SendCommand(String command) {

        if (command.length() != 0) {
            try {
                String[] sendArray = ExtFunc.RecvSplit(command, ",");
                byte[] tmpByte = new byte[sendArray.length];
                for (int i = 0; i < sendArray.length; i++) {
                    String str = sendArray[i];
                    int ip = ExtFunc.ParseInt(str);
                    tmpByte[i] = (byte) ip;
                }
                Log.v("发送指令", command);

                SendData(tmpByte);
            } catch (Exception e) {
                Log.v("发送指令失败", "发送打印指令失败");
                return false;
            }
        }
        return true;
    }

    /*
     * 左右两端对齐，中间补空格
     */
    private String makeAlignSideLeft(String txtLeft, String txtRight) {
        // Puts txtLeft at the start and txtRight at the end of one line: bytesOfLine 32 with
        // 10-byte and 8-byte texts leaves 14 spaces between them. When the two need the whole
        // width or more (spaceNum of 0 or less), a newline is placed before txtRight, so the pair
        // prints on two lines.
        StringBuilder text = new StringBuilder("");

        try {

            int spaceNum = bytesOfLine - txtLeft.getBytes(encodingType).length
                    - txtRight.getBytes(encodingType).length;
            if(spaceNum>0){
                text.append(txtRight);
            }else{
                text.append("\n"+txtRight);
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
     * A row of bytesOfLine dashes, each dash one byte wide.
     */
    private String makeListLine() {
        StringBuilder builder = new StringBuilder("");
        int spaceNum = bytesOfLine;
        while (spaceNum > 0) {
            builder.insert(0, "-");
            spaceNum--;
        }
        return builder.toString();
    }

    /**
     * 日结单据统一打印
     *
     * @param reportArray 报表行
     * @param errMsg      错误信息
     * @return 是否打印成功
     */
    public boolean PrintReport(ArrayList<String> reportArray,
                               StringBuilder errMsg) {
        // Does not call InitBillParams, so it uses whatever widths and footLine the object
        // currently holds; a report printed before any bill uses the constructor values. Each row
        // is sent as is, without wrapping, and errMsg is filled only when init fails.
        try {


            if (!InitPrinter()) {
                errMsg
                        .append("打印失败！"
                                + "\n" + "打印机初始化失败.");
                return false;
            }

            for (String rowStr : reportArray) {
                PrintLeftString(rowStr);
            }

            SendLineText(GetStringWithChar("\n", footLine));
            PrintCut();
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 会员次卡购卡/退卡打印
     *
     * @param cardItemList  会员购卡集合
     * @param operatorCode  柜员code
     * @param memberCode    会员码
     * @param paymentName   支付方式
     * @param errMsg        错误信息
     * @return 是否打印成功
     */
    public boolean printCardBuy(List<CardItem> cardItemList,String operatorCode,String memberCode,String paymentName,StringBuilder errMsg,boolean isBuy) {
        // Prints one copy regardless of PrintNoteCount. A head or content failure throws inside
        // the try and returns false, with errMsg left unchanged.
        try {
            bigFontCom = SysParm.getSystem("PrintHeadCom",
                    "10,27,33,16,d,10,27,33,0");
            InitBillParams();
            if (!InitPrinter()) {
                errMsg.append("打印失败！\n打印机初始化失败.");
                return false;
            }

            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!printCardBuyContent(cardItemList, operatorCode, memberCode,paymentName,isBuy)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }

            SendLineText(GetStringWithChar("\n", footLine));
            PrintCut();
            if (copyPrintCount > 1) {
                Thread.sleep(mPrintPauseDuration);
            }
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Prints one block per card, each ending with a spacer line. Any exception stops the remaining
     * cards and returns false.
     */
    private boolean printCardBuyContent(List<CardItem> cardItems,String operatorCode,String code,String paymentName,boolean isBuy) {
        try {
            mAppcts = (ApplicationExt) mContext.getApplicationContext();
            for(CardItem card : cardItems){
                // The trade number is TMC plus the current time to the second, taken for each
                // card, so cards printed within the same second share a number.
                String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA));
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
                // Purchases use purCardNum. Refunds parse refundCount as text and keep 0 when it
                // is not a number, which makes the printed amount 0.
                if(isBuy){
                    strAlignLeft = "数    量：" + card.purCardNum;
                    num = card.purCardNum;
                }else{
                    strAlignLeft = "数    量：" + (card.refundCount);
                    try {
                        num = Double.valueOf((card.refundCount));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
                SendLineText(strAlignLeft);
                DecimalFormat formatter = new DecimalFormat("###0.00");
                strAlignLeft = "单    价：" + ExtFunc.parseMYDouble(formatter.format(card.salePrice));
                SendLineText(strAlignLeft);
                // The amount is unit price times quantity, so 25.00 and 2 give 50.00.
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
                String printTime = DateUtil.getLocalDateTime(new SimpleDateFormat("yy-MM-dd HH:mm",Locale.CHINA));
                strAlignLeft = "打印时间：" + printTime;
                SendLineText(strAlignLeft);
                if(card.memo!=null&&!"null".equals(card.memo)&&!TextUtils.isEmpty(card.memo)){
                    strAlignLeft = "备注:"+card.memo;
                    SendLineText(strAlignLeft);
                }
                SendLineText("  ");
            }
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Prints a title between the two halves of bigFontCom. In double-width mode each byte is
     * treated as two columns, so bytesOfLine 32 and an 8-byte title give (32 - 16) / 2 = 8 leading
     * spaces. When bigFontCom does not split into at least two parts, the title is only centred
     * and no size commands are sent.
     */
    private boolean PrintTitle(String strTitle) {

        String[] sendArray = ExtFunc.RecvSplit(bigFontCom, ",d,");
        if (sendArray.length >= 2) {
            // 判断标题是否需要加宽
            if (isDoubleWidth) {
                StringBuilder text = new StringBuilder(strTitle);
                try {
                    int spaceNum = (bytesOfLine - strTitle
                            .getBytes(encodingType).length * 2) / 2;
                    while (spaceNum > 0) {

                        text.insert(0, " ");
                        spaceNum--;
                    }
                } catch (Exception e) {
                    Log.v("PrintTitle", e.getMessage());
                }
                // 发送打印加宽指令
                SendCommand(sendArray[0]);

                // 发送打印文本
                SendLineText(text.toString());
                // 发送打印加宽指令
                SendCommand(sendArray[1]);

            } else {
                // 发送打印加宽指令
                SendCommand(sendArray[0]);

                // 发送打印文本
                SendLineText(makeAlignCenter(strTitle));
                // 发送打印加宽指令
                SendCommand(sendArray[1]);
            }
        } else {
            // 发送打印文本
            SendLineText(makeAlignCenter(strTitle));
        }

        return true;
    }


    private boolean PrintCenterString(String str) {
        // 居中打印
        SendLineText(this.makeAlignCenter(str));

        return true;
    }

    private boolean PrintLeftString(String str) {
        SendLineText(str);
        return true;
    }

    /**
     * Subclasses supply connection handling and the byte transport; every text line and command
     * built in this class ends in SendData.
     */
    protected abstract boolean ConnectPrinter();

    protected abstract void ClosePrinter();

    protected abstract void SendData(byte[] data);

    /**
     * Replaces every character except the first and the last with '*', so "ABCDEF" becomes
     * "A****F". Strings of two or fewer characters are unchanged, and a null str throws
     * NullPointerException.
     */
    public String getHide(String str) {
        StringBuilder bui = new StringBuilder(str);
        for(int i= 1;i<str.length()-1 ;i++){
            bui.setCharAt(i, '*');
        }
        return bui.toString();
    }


    /**
     * When score is 0, prints a recharge slip followed by a score slip, unless Constant.isLsPro is
     * set. Any other score prints only the score slip, whose result is not checked. One copy is
     * printed, then a line feed and the cut.
     */
    public void PrintRechargeBill(String paymentCode,MemberInfo member,String recharge,String peymoney,double CashAmt,int score) throws Exception {
        bigFontCom = SysParm.getSystem("PrintHeadCom",
                "10,27,33,16,d,10,27,33,0");
        InitBillParams();
        if (!InitPrinter())
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed1));

        if (!PrintBillHead()) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
        }
        if(score==0){
            if (!PrintRechargeBillContent(paymentCode,member,recharge,peymoney,CashAmt)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            if(!Constant.isLsPro){
                if (!PrintScoreContent(member,score)) {
                    throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
                }
            }

        }else{
            PrintScoreContent(member,score);
        }

        SendLineText(GetStringWithChar("\n", 1));
        PrintCut();
        if (copyPrintCount > 1) {
            Thread.sleep(mPrintPauseDuration);
        }
    }
    /**
     * Payment codes other than the five listed print an empty payment name.
     */
    private boolean PrintRechargeBillContent(String paymentCode,MemberInfo member,String recharge,String peymoney,double CashAmt) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();

        String payName="";
        if(paymentCode.equals(PosEnumPayWay.WxPay.getValue())){
            payName="微信";
        }else if(paymentCode.equals(PosEnumPayWay.AliPay.getValue())){
            payName="支付宝";
        }else if(paymentCode.equals(PosEnumPayWay.BankCard.getValue())){
            payName="银行卡";
        }else if(paymentCode.equals(PosEnumPayWay.Cash.getValue())){
            payName="现金";
        }else if(paymentCode.equals(PosEnumPayWay.KoolPay.getValue())){
            payName="收银通";
        }

        String strAlignLeft = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
        SendLineText(strAlignLeft);
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.paytype), payName);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeM),recharge );
        SendLineText(strAlignLeft);
        // Cash recharges also show the cash tendered, the change and the bonus: recharge 120, paid
        // 100 and cash 150 print change 50.0 and bonus 20.0. A non-numeric peymoney or recharge
        // makes Double.parseDouble throw out of PrintRechargeBill.
        if(paymentCode.equals(PosEnumPayWay.Cash.getValue())) {
            strAlignLeft = String.format("%s%s", mContext.getString(R.string.payM), CashAmt);
            SendLineText(strAlignLeft);

            strAlignLeft = String.format("%s%s", "找零金额:", CashAmt - Double.parseDouble(peymoney));
            SendLineText(strAlignLeft);

            strAlignLeft = String.format("%s%s", "赠送金额:", Double.parseDouble(recharge) - Double.parseDouble(peymoney));
            SendLineText(strAlignLeft);
        }else{
            strAlignLeft = String.format("%s%s", mContext.getString(R.string.payM), peymoney);
            SendLineText(strAlignLeft);
        }
        // The printed balance is member.RemainAmt as held by the caller, rounded to two places.
        double amt=ExtFunc.round(ExtFunc.parseDouble(member.RemainAmt),2);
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
        // This SimpleDateFormat uses the default locale.
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime), time);
        SendLineText(strAlignLeft);



        SendLineText(GetStringWithChar("\n", footLine));

        return true;
    }
    /**
     * Prints the member code, the points given, the member's RemainScore as passed in, the
     * operator, branch, terminal code, print time and an optional memo, then the footer feeds.
     * Always returns true; exceptions propagate to the caller.
     */
    private boolean PrintScoreContent(MemberInfo member,int score) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();

        String strAlignLeft = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
        SendLineText(strAlignLeft);
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.recharges),score+"");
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
        if(member.Memo!=null&&!"null".equals(member.Memo)&&!TextUtils.isEmpty(member.Memo)){
            strAlignLeft = "备注:"+member.Memo;
            SendLineText(strAlignLeft);
        }
        SendLineText(GetStringWithChar("\n", footLine));
        return true;
    }

    /**
     * Prints a settlement voucher with fixed Chinese headings and the caller's values. It skips
     * PrintBillHead and PrintCut, so this method sends no cut command. The order number and
     * operator share one side-aligned line.
     */
    public void PrintFastPayContent(String tenantName, String orderNo,
                                    String operator, String date, String pName, String payMoney,
                                    String discountMoney, String receiveMoney, String payment) throws Exception {
        bigFontCom = SysParm.getSystem("PrintHeadCom",
                "10,27,33,16,d,10,27,33,0");
        InitBillParams();
        if (!InitPrinter())
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed1));

        SendLineText(makeAlignCenter("批发销售结算凭证"));
        SendLineText(makeAlignCenter(tenantName));
        SendLineText(makeAlignSideLeft(orderNo,operator));
        SendLineText(date);
        SendLineText(pName);
        SendLineText("应结金额:"+payMoney);
        SendLineText("本次优惠:"+discountMoney);
        SendLineText("本次收款:"+receiveMoney);
        SendLineText(makeListLine());
        SendLineText("付款");
        SendLineText("    "+payment);
        // A count of 0 gives an empty string, so this sends one blank line.
        SendLineText(GetStringWithChar("\n", 0));

        SendLineText(makeAlignCenter("谢谢光临,欢迎再来!"));
        SendLineText(GetStringWithChar("\n", 1));
    }
}
