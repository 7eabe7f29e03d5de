/*
 * Formats point-of-sale receipts as plain text and sends them to a receipt printer service reached
 * through an Android AIDL binding. The constructor reads layout and feature switches from SysParm
 * and prepares an explicit Intent and a ServiceConnection; ConnectPrinter binds, and the
 * connection callback stores the PrinterInterface proxy and the connected flag. Each public print
 * routine (bill, card purchase, recharge, report, fast-pay voucher) appends lines to two shared
 * buffers: centred title lines go to printstrHead, which PrintBillHead sends at once, bold and
 * three sizes larger, and every other line goes to printstr, which reaches the printer only when
 * print() runs. Column helpers measure width in GBK bytes on a 32-byte line, so a Chinese
 * character takes two columns and an ASCII character one.
 */
package com.taltetro.tdhelper.print;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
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

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import recieptservice.com.recieptservice.PrinterInterface;

public class AIDLPrinterSenraise {

    public static final int largeSize = 24;

    /**
     * Holds the binder proxy set by onServiceConnected and cleared by onServiceDisconnected. It is
     * null until the asynchronous bind completes, and PrintBillHead and print() call it directly,
     * so printing must wait until isConnected() is true.
     */
    PrinterInterface RzAidlprinter;

    public PrinterInterface getRzAidlprinter() {
        return RzAidlprinter;
    }

    public void setRzAidlprinter(PrinterInterface rzAidlprinter) {
        RzAidlprinter = rzAidlprinter;
    }

    /**
     * The flag becomes true only when asInterface returned a non-null proxy, and false again when
     * the service disconnects.
     */
    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    boolean isConnected;
    private ApplicationExt mAppcts;
    public StringBuilder printPreview;
    public boolean isPreview = false;
    /**
     * Set by the caller before PrintBill; PrintBillContent prints this value as the amount due
     * instead of deriving it from the sale or payment flows, and adds a leading minus sign on
     * return bills.
     */
    public double needAmount = 0;// 应收金额
    /**
     * This class only ever sets it to true, in PrintBillEnd when a change flow is printed. While
     * it is true, PrintBillEnd neither records a flow with positive ChgAmount nor prints the
     * trailing change line, and this also holds for later copies in the same PrintBill loop.
     */
    public boolean flagSaveChangeAmtData = false; // 增加该flag标识，用来保存零钱信息。
    /**
     * When true, the content starts with a centred reprint mark and PrintBillEnd leaves out the
     * stored-value and score balance lines.
     */
    public boolean showPrintAgainText = false;
    /**
     * Read from PrintFootLine (default "2"); the number of blank lines appended before a receipt
     * is sent, so the paper feeds past the cutter.
     */
    private int footLine = 0;// 结尾空行
    /**
     * Read from PrintNoteCount (default "1"); PrintBill runs its loop this many times, so zero or
     * a negative value prints nothing.
     */
    private int printCount = 1;// 票据打印份数
    /**
     * Every width calculation uses getBytes with this charset, so in GBK a Chinese character
     * counts as two bytes and an ASCII character as one.
     */
    private String encodingType = "GBK";// 设置打印编码
    protected int PrintDelay = 0;// 打印列间延时
    /**
     * Set to 32 by initParam; it is the full line width for centring, right alignment, split
     * lines, separators and the cap in GetSpaceWithNum.
     */
    private int bytesOfLine = 0;// 一行打印有效字节数

    /**
     * initParam gives the item row name 14, price 0, quantity 8 and subtotal 10 bytes, which add
     * up to the 32-byte line; a width of 0 makes makeListItem and makeListHead leave that column
     * out. The footer row uses info 8, pay way 8 and amount 16, again 32 in total.
     */
    private int bytesOfName = 0;     // 一栏的长度-字节
    private int bytesOfPrice = 0; // 一栏的长度-字节
    private int bytesOfNum = 0;// 一栏的长度-字节
    private int bytesOfSubtotal = 0;// 一栏的长度-字节
    private int bytesOfInfo = 0;// 一栏的长度-字节
    private int bytesOfPayway = 0;// 一栏的长度-字节
    private int bytesOfPay = 0;// 一栏的长度-字节
    /**
     * These six switches are filled once in initParam from IsPrintSumDiscount, xp_param and
     * va_param; bIsPrintSmallChange keeps its initial true.
     */
    private boolean bPrintItemCode = false; //是否打印商品品号
    private boolean bPrintOriginalPrice = false; //原价打印
    private boolean bIsPrintSmallChange = true; //是否打印零钱相关信息
    private boolean bIsPrintSumDiscount = false; //是否打印小计信息及优惠信息。
    private boolean bPrintVipName = false;//是否打印会员姓名
    private boolean bPrintAssistant = false; //是否打印导购员小票

    Context mContext;

    /**
     * Receives only the centred title and branch lines; PrintBillHead prints it and clears it in
     * its finally block.
     */
    private StringBuffer printstrHead;
    /**
     * Body buffer filled by SendLineText; print() sends it and clears it, and PrintBillHead clears
     * it when a new bill starts.
     */
    private StringBuffer printstr;

    /**
     * Builds the buffers, reads the print parameters and prepares the bind target, but does not
     * bind; ConnectPrinter must be called and its callback must arrive before anything can be
     * printed.
     */
    public AIDLPrinterSenraise(Context ctx) {
        mContext = ctx;
        printstrHead = new StringBuffer();
        printstr = new StringBuffer();
        initParam();
        // The explicit package and class name make bindService reach that one installed printer
        // service rather than resolving an action.
        intent = new Intent();
        intent.setClassName(
                "recieptservice.com.recieptservice",
                "recieptservice.com.recieptservice.service.PrinterService");
        // Android delivers these callbacks on the main thread after bindService, so the proxy is
        // never present when ConnectPrinter returns.
        serviceConBack = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                RzAidlprinter = PrinterInterface.Stub.asInterface(service);
                if (null != RzAidlprinter) {
                    isConnected = true;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Called when the service process goes away; with BIND_AUTO_CREATE Android keeps
                // the binding and calls onServiceConnected again once the service restarts, which
                // sets the proxy and flag back.
                RzAidlprinter = null;
                isConnected = false;
            }
        };
    }

    Intent intent;

    ServiceConnection serviceConBack;

    // 连接打印机服务
    public boolean ConnectPrinter() {
        // Binding is asynchronous and the result of bindService is not passed on, so the true
        // returned here only means the request was made; callers check isConnected() before
        // printing.
        mContext.bindService(intent, serviceConBack, Context.BIND_AUTO_CREATE);
        return true;
    }

    // 关闭打印机服务
    public void ClosePrinter() {
        // Clearing serviceConBack makes a second ClosePrinter call do nothing. Android does not
        // call onServiceDisconnected on an explicit unbind, so RzAidlprinter and isConnected keep
        // their last values afterwards.
        if (serviceConBack != null) {
            mContext.unbindService(serviceConBack);
            serviceConBack = null;
        }
    }

    // 初始化打印相关操作参数
    private void initParam() {
        // These widths are fixed for the 32-byte line; only the foot lines, copy count and the
        // three flag strings come from SysParm.
        this.bytesOfLine = 32;
        this.bytesOfNum = 8;
        this.bytesOfPrice = 0;
        this.bytesOfSubtotal = 10;
        this.bytesOfName = 14;
        this.bytesOfInfo = 8;
        this.bytesOfPayway = 8;
        this.bytesOfPay = 16;
        this.footLine = ExtFunc.ParseInt(SysParm.getSystem("PrintFootLine", "2"));
        this.printCount = ExtFunc.ParseInt(SysParm.getSystem("PrintNoteCount", "1"));
        bIsPrintSumDiscount = SysParm.getSystem("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");
        /**
         * 增加打印参数 xp_param 涉及：
         * 1、品类+单品编号同行打印；
         * 2、原价打印
         */
        String strTmp = SysParm.getSystem("xp_param", "00");
        // xp_param is read as a first character plus the rest of the string: "11" turns both flags
        // on, "10" only item codes, while "111" leaves the original price off because its
        // remainder "11" is not "1". An empty stored value makes substring throw out of the
        // constructor.
        if (strTmp.substring(0, 1).equalsIgnoreCase("1")) {
            this.bPrintItemCode = true;
        }
        if (strTmp.substring(1).equalsIgnoreCase("1")) {
            this.bPrintOriginalPrice = true;
        }

        // va_param follows the same layout: the first character enables the member name, the rest
        // ("1") enables the salesman line.
        String strTmp1 = SysParm.getSystem("va_param", "00");
        if(strTmp1.substring(0, 1).equalsIgnoreCase("1")){
            this.bPrintVipName = true;
        }
        if(strTmp1.substring(1).equalsIgnoreCase("1")){
            this.bPrintAssistant = true;
        }
    }

    // 打印票据
    public void PrintBill(BillInfo bill, ArrayList<Item> listSaleFlow,
                          ArrayList<PayFlow> listPayFlow) throws Exception {
        if (listSaleFlow.size() != 0 && listPayFlow.size() == 0) {
        }
        // The loop counts a copy of printCount down, and each copy prints head, content and
        // end in that order. A failing section throws and stops the remaining copies.
        for (int copies = printCount; copies > 0; copies--) {
            // Each section catches its own exceptions and returns false, so this turns the first
            // failure into an exception carrying a localized message, and no later section or copy
            // runs.
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!PrintBillContent(bill, listSaleFlow, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            if (!PrintBillEnd(bill, listSaleFlow, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }
        }
    }

    // 打印票据-标题
    protected boolean PrintBillHead() {
        // Unlike the body, the title block goes to the printer here rather than in print(), so for
        // a bill the head is printed before any content line is built.
        boolean result = true;
        String BillTitle = "";
        String BranchName = "";
        try {
            // 新单据开始,丢弃未提交的内容
            printstr.setLength(0);
            BillTitle = SysParm.getSystem("BillPrintTitle", "");
            BranchName = SysParm.getSystem("BillPrintBranch", "");
            // An empty title or branch is left out; both are centred by PrintCenterString, which
            // uses its own 24-column count instead of bytesOfLine.
            if (BillTitle.length() > 0) {
                PrintCenterString(BillTitle);
            }
            if (BranchName.length() > 0) {
                PrintCenterString(BranchName);
            }

            // Bold is switched on for every posType except ApplicationExt.R330, and it stays on
            // until print() turns it off for the body.
            String pos = SysParm.getSystem("posType", "0");
            if (!pos.equals(ApplicationExt.R330)) {
                RzAidlprinter.setTextBold(true);
            }
            RzAidlprinter.setTextSize(textSize + 3);
            // With no title and no branch the head buffer is empty and only a newline is printed.
            // If the service is not connected the call throws, which the catch below turns into
            // false.
            RzAidlprinter.printText(printstrHead + "\n");
        } catch (Exception e) {
            Log.e("PrintHead失败！原因：", e.getMessage());
            result = false;
        } finally {
            // The head buffer is emptied whether or not printing worked, so a retry has to rebuild
            // the title lines.
            printstrHead.setLength(0);
        }
        return result;
    }

    // 打印票据-内容
    protected boolean PrintBillContent(BillInfo bill,
                                       ArrayList<Item> listSaleFlow, ArrayList<PayFlow> listPayFlow) {
        // Builds the body of a sale receipt: optional reprint mark, operator and bill number,
        // date, column heading, one or two rows per item, then a totals block whose layout depends
        // on whether a small-change flow exists. All output only lands in printstr.
        boolean result = true;
        try {
            String strText = "";
            // 补打小票判断
            if (showPrintAgainText) {
                String Str = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                strText = Str;
                strText = makeAlignCenter(strText);
                SendLineText(strText);
            }

            String strDate = "";
            // Only the first 16 characters of OperDate are printed; a 19-character value loses its
            // last three, and shorter values print whole.
            if (bill.OperDate.length() > 16) {
                strDate = bill.OperDate.substring(0, 16);
            } else {
                strDate = bill.OperDate;
            }
            // An operator code "1001" and bill number "B7" produce "1001 NO:B7".
            strText = String.format("%s %s%s", bill.OperatorCode, "NO:",
                    bill.BillNo);
            SendLineText(strText);
            SendLineText(strDate);
            SendLineText(makeListLine());
            String tpContent = mContext.getString(R.string.PrinterBaseBillColumnItem);
            String tpPrice = mContext.getString(R.string.PrinterBaseBillColumnPrice);
            String tpCount = mContext.getString(R.string.PrinterBaseBillColumnQnty);
            String tpTotal = mContext.getString(R.string.PrinterBaseBillColumnSub);
            // makeListHead centres each label in its column; because the price width is 0, the
            // price label is fetched but does not appear, and item rows likewise carry no unit
            // price.
            strText = makeListHead(tpContent, tpPrice, tpCount, tpTotal);
            SendLineText(strText);
            SendLineText(makeListLine());

            // 清单
            double sumQty = 0;
            double sumDiscount = 0;
            Item item;
            String saleQnty, salePrice, saleMoney;

            boolean isPrintShortName = SysParm.getSystem("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            for (int j = 0; j < listSaleFlow.size(); j++) {
                item = listSaleFlow.get(j);
                // sumQty adds up the raw quantities, including fractional ones, before any
                // formatting.
                sumQty += item.SaleQty;

                // Only items with a positive original price add to the discount: an original price
                // of 12.00, quantity 2 and sale money 20.00 add 4.00. An item sold above its
                // original price adds a negative amount.
                if (item.OriginalPrice > 0) {
                    sumDiscount += item.OriginalPrice * item.SaleQty - item.saleMoney;
                }

                // The quantity is trimmed of zero decimals (2.0 prints "2", 1.5 prints "1.5"),
                // while price and money always keep two decimals.
                saleQnty = GetNumberString(item.SaleQty, true);
                salePrice = GetNumberString(item.SalePrice, false);
                saleMoney = GetNumberString(item.saleMoney, false);

                String itemName = "";
                if (isPrintShortName) {
                    itemName = item.ShortName;
                } else {
                    itemName = item.ItemName;
                }
                // A missing or empty short name falls back to the full item name.
                if (itemName == null || itemName.isEmpty()) {
                    itemName = item.ItemName;
                }

                // With item codes enabled, "A01 " plus a name fits on one row when the whole text
                // is at most 14 GBK bytes; otherwise the code and name go on their own line cut to
                // 32 bytes, followed by a row with a blank name that carries the quantity and
                // subtotal.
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
                    // Without item codes, makeListItem cuts the name to the 14-byte column itself,
                    // so a long name loses its tail instead of wrapping.
                    strText = makeListItem(itemName, salePrice, saleQnty, saleMoney);
                    SendLineText(strText);
                }

                // The original price line appears only when the switch is on, the sale price
                // differs, and the original price is positive; it is right-aligned across the full
                // 32 bytes.
                if (bPrintOriginalPrice && item.SalePrice != item.OriginalPrice) {
                    if (item.OriginalPrice > 0) {
                        String orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                        SendLineText(makeAlignRight(String.format("%s%.2f", orgprice, item.OriginalPrice)));
                    }
                }
            }

            SendLineText(makeListLine());
            // 合计
            double smallchange = 0;
            // Only the first SmallChange flow counts; its PayAmt is the rounding amount that
            // decides which totals layout follows.
            for (int i = 0; i < listPayFlow.size(); i++) {
                PayFlow pay = listPayFlow.get(i);
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    smallchange = pay.PayAmt;
                    break;
                }
            }
            String strSumQty, strNeedAmount, strSaleAmount;
            String DiscountName, DiscountAmount;
            String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);
            // Without a small-change amount the totals are one optional discount line and then one
            // line holding the total quantity on the left and the amount due on the right.
            if (smallchange == 0) {
                if (bIsPrintSumDiscount) {
                    if (sumDiscount > 0) {
                        DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        DiscountAmount = GetNumberString(sumDiscount, false);
                        strText = makeAlignSideLeft(DiscountName, DiscountAmount);
                        SendLineText(strText);
                    }
                }
                strSumQty = GetNumberString(sumQty, true);
                strNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    strNeedAmount = "-" + strNeedAmount;
                }

                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                strText = makeAlignSideLeft(String.format("%s%s", totalQtyName, strSumQty),
                        String.format("%s%s", needPayName, strNeedAmount));

                SendLineText(strText);
            } else {
                strSumQty = GetNumberString(sumQty, true);
                // The absolute sale money is taken so that a return bill gets exactly one minus
                // sign from the prefix below.
                strSaleAmount = GetNumberString(Math.abs(bill.SaleMoney), false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    strSaleAmount = "-" + strSaleAmount;
                }

                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);
                strText = makeAlignSideLeft(totalQtyName + strSumQty,
                        totalAmtName + strSaleAmount);
                SendLineText(strText);

                strNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    strNeedAmount = "-" + strNeedAmount;
                }

                if (bIsPrintSmallChange) {
                    String oddName = mContext.getString(R.string.PrinterBaseBillOddment);
                    // The printed sign is the opposite of the stored amount: a small change of
                    // 0.03 prints "-0.03" and -0.02 prints "+0.02".
                    String oddment = (smallchange < 0 ? "+" : "-") + GetNumberString(Math.abs(smallchange), false);
                    // With a positive discount, the discount and rounding share one line and the
                    // amount due gets its own; otherwise the rounding and the amount due share a
                    // line.
                    if (bIsPrintSumDiscount) {
                        if (sumDiscount > 0) {
                            DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                            DiscountAmount = GetNumberString(sumDiscount, false);
                            strText = makeAlignSideLeft(DiscountName + DiscountAmount, oddName + oddment);
                            SendLineText(strText);

                            strText = makeAlignSideLeft(needPayName, strNeedAmount);
                            SendLineText(strText);
                        } else {
                            strText = makeAlignSideLeft(oddName + oddment, needPayName + strNeedAmount);
                            SendLineText(strText);
                        }
                    } else {
                        strText = makeAlignSideLeft(oddName + oddment, needPayName + strNeedAmount);
                        SendLineText(strText);
                    }
                } else {
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        DiscountAmount = GetNumberString(sumDiscount, false);
                        String strAlignSideLeft = makeAlignSideLeft(DiscountName + DiscountAmount, needPayName + strNeedAmount);
                    } else {
                        strText = makeAlignSideLeft(needPayName, strNeedAmount);
                        SendLineText(strText);
                    }
                }
            }
        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
            result = false;
        }
        return result;
    }

    // 打印票据-结尾
    protected boolean PrintBillEnd(BillInfo bill,
                                   ArrayList<Item> saleFlow,
                                   ArrayList<PayFlow> listPayFlow) {
        // Builds the end of a sale receipt: payment lines, the change line, the salesman, the
        // member block (card usage, name, masked code, stored value, points), eight optional
        // footers, the memo and the blank feed lines, then calls print() to send the whole body.
        boolean result = true;
        try {
            String strText, strTmp, strPay;
            strTmp = "  ";
            PayFlow pay;
            // Only the first non-change payment line carries the payment label; later ones leave
            // the label column blank.
            int index = 0;
            double amt;
            String strvalue = "";
            PayFlow chg = null;// 获取零钱对象信息
            int i;
            for (i = 0; i < listPayFlow.size(); i++) {
                pay = listPayFlow.get(i);
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange
                        .getValue())) {
                    // Small-change flows were already shown in the totals, so they are left out of
                    // the payment list.
                    continue;
                }
                // A change flow is either an Odd-flag flow with code "CAS" or a cash flow with a
                // negative amount. On non-return bills it prints as a change line with the
                // absolute amount and sets flagSaveChangeAmtData.
                Boolean isOddChange = pay.PayFlag == PosEnumPayFlag.Odd
                        .getValue() && pay.PaymentCode.equalsIgnoreCase("CAS");
                Boolean isCashChange = pay.PaymentCode.equals(PosEnumPayWay.Cash.getValue()) && pay.PayAmt < 0;
                Boolean isChangeFlow = isOddChange || isCashChange;
                if (bill.SaleWay != PosEnumSellWay.RETURN && isChangeFlow) {
                    strTmp = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    SendLineText(makeFooter(strTmp, pay.PaymentName, GetNumberString(Math.abs(pay.PayAmt), false)));
                    flagSaveChangeAmtData = true;
                } else {
                    // Each payment prints its PayAmt plus ChgAmount: a PayAmt of 43.00 with
                    // ChgAmount 7.00 prints 50.00.
                    amt = pay.PayAmt + pay.ChgAmount;
                    strPay = GetNumberString(amt, false);
                    if (index == 0) {
                        String paytext = mContext.getString(R.string.PrinterBaseBillPaymentName);
                        SendLineText(makeFooter(paytext, pay.PaymentName,
                                strPay));
                        index++;
                    } else {
                        SendLineText(makeFooter("", pay.PaymentName, strPay));
                    }
                    // Keeps the last flow with a positive ChgAmount, but only while no change flow
                    // has been printed yet.
                    if (!flagSaveChangeAmtData) {
                        if (pay.ChgAmount > 0) {
                            chg = pay;
                        }
                    }
                }
            }
            // The change line takes its amount from chg.ChgAmount and its name from the Cash
            // payment looked up in SysParm, or a blank name if none is found.
            if (!flagSaveChangeAmtData) {
                if (chg != null && chg.ChgAmount > 0) {
                    strTmp = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    Payment pm = SysParm.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                    SendLineText(makeFooter(strTmp, pm == null ? "" : pm.Name, GetNumberString(chg.ChgAmount, false)));
                }
            }

            //电子小票打印导购员信息
            if (!TextUtils.isEmpty(saleFlow.get(0).SalesmanName) && bPrintAssistant) {
                String operator = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + saleFlow.get(0).SalesmanName;
                SendLineText(operator);
            }

            // The member block runs only when the bill has a member code.
            if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {
                for (Item item : saleFlow) {
                    // For each card item, the first stored CardItem with the same item code and
                    // card id and a usable count other than "0" supplies the balance: usable "10"
                    // with SaleQty 3 prints 7.0. An unparseable count is treated as 0, and a
                    // negative result prints as 0.
                    if (item.isCard) {
                        SendLineText("本次:" + item.ItemName + "消费次卡次数:" + item.SaleQty);
                        List<CardItem> listI = CardItem.find(CardItem.class, "Item_code = ? and Card_id = ? and usable_num != '0'", item.ItemCode, item.cardID);
                        if (listI != null && listI.size() > 0) {
                            int usableNum = 0;
                            try {
                                usableNum = Integer.parseInt(listI.get(0).usableNum);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                            double remainNum = usableNum - item.SaleQty;
                            if (remainNum < 0) {
                                remainNum = 0;
                            }
                            SendLineText(item.ItemName + "(剩余次数):" + remainNum);
                        }
                    }
                }
                if (bPrintVipName) {
                    // The member name is skipped when it is null, the literal text "null", or
                    // empty.
                    if (bill.MemberInfo.MemberName != null && !"null".equals(bill.MemberInfo.MemberName) && !"".equals(bill.MemberInfo.MemberName)) {
                        SendLineText("会员姓名:" + bill.MemberInfo.MemberName);
                    }
                }
                String cardNo = bill.MemberInfo.MemberCode;
                String hideCardNo = getHide(cardNo);
                String cardName = mContext.getString(R.string.PrinterBasePrintMemberCode);
                strText = String.format("%s %s", cardName, hideCardNo);
                SendLineText(strText);

                String scoreCardinal = SysParm.getSystem("ScoreCardinal", "0");
                // The stored value printed is the member's remaining value minus every ValueCard
                // payment in this bill, so a remaining value of 100 and a 30 ValueCard payment
                // print 70, passed through ExtFunc.round to two places.
                double cardValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue); // 剩余储值
                String value = mContext.getString(R.string.remainValue);
                for (PayFlow pay1 : listPayFlow) {
                    if (pay1.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue())) {
                        cardValue -= pay1.PayAmt;
                    }
                }
                strvalue = String.format("%s %s", value, ExtFunc.round(cardValue, 2));

                if (!showPrintAgainText) {
                    SendLineText(strvalue);
                }

                // 积分相关
                int totalScore = 0;
                String IsScore = SysParm.getSystem("IsScorePayingNoScoring", "Y");
                double payMoney = 0;
                for (PayFlow pay1 : listPayFlow) {
                    if (!pay1.PaymentCode.equals(PosEnumPayWay.Score.getValue())) {
                        payMoney += pay1.PayAmt;
                    } else {
                        if (IsScore.equals("N")) {
                            payMoney += pay1.PayAmt;
                        }
                        totalScore += -1 * (pay1.PayScore);
                    }
                }
                double exchange = ExtFunc.parseDouble(scoreCardinal);// 兑换积分比例
                String score = mContext.getString(R.string.score);
                if (bill.SaleWay == PosEnumSellWay.RETURN) {
                    int strGetScore = 0;
                    // The parsed ratio is used, so a decimal ScoreCardinal such as "0.5" also
                    // works.
                    if (payMoney != 0 && exchange > 0) {
                        strGetScore = (int) (payMoney / exchange);
                        // On a return, spent 100 and earned 20 leave totalScore at 80, which is
                        // added to the member's remaining score.
                        totalScore = Math.abs(totalScore) - Math.abs(strGetScore);
                    }
                    strText = String.format("%s %s", score, bill.MemberInfo.remainScore + totalScore);
                    if (!showPrintAgainText) {
                        SendLineText(strText);
                    }
                } else {
                    int strGetScore = 0;
                    // Earned points are payMoney divided by the ratio and truncated: 45 at a ratio
                    // of 10 gives 4. The quotient is only used in the exchange > 0 branch below.
                    strGetScore = (int) (payMoney / exchange);
                    String getScore = mContext.getString(R.string.getScore);

                    /*
                    SysParm中ScoreCardinal积分兑换比例设置为0时，不送积分。
                     */
                    if (exchange > 0) {
                        strText = String.format("%s %s", score, bill.MemberInfo.remainScore + strGetScore + totalScore);
                        // With a positive ratio the balance is remaining + earned + spent
                        // (negative); on reprints, and when Constant.isLsPro is set, the line is
                        // left out.
                        if (!showPrintAgainText && !Constant.isLsPro) {
                            SendLineText(strText);
                        }
                    } else {
                        strText = String.format("%s %s", score, bill.MemberInfo.remainScore + totalScore);
                        if (!showPrintAgainText) {
                            SendLineText(strText);
                        }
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
            // Each non-empty footer from BillPrintFooter1 to BillPrintFooter8 prints in order on
            // its own line, with no wrapping or width check.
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

            // The memo is skipped when it is null, the literal text "null", or empty.
            if (!(bill.Memo == null || "null".equals(bill.Memo) || TextUtils.isEmpty(bill.Memo))) {
                PrintLeftString("备注:" + bill.Memo);
            }

            // Each blank line holds two spaces, so the feed lines are not empty strings.
            for (i = 0; i < footLine; i++) {
                SendLineText("  ");
            }
            // print() sends the whole body built by PrintBillContent and this method; its
            // RuntimeException on a remote failure is caught below and turns into false.
            print();

        } catch (Exception e) {
            Log.v("PrintEnd失败！", e.getMessage());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Unlike PrintBill this reports failure through the return value instead of throwing, and
     * prints a single copy regardless of printCount.
     */
    public boolean printCardBuy(List<CardItem> cardItemList, String operatorCode, String memberCode, String paymentName, boolean isBuy) {
        boolean result = true;
        try {
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!printCardBuyContent(cardItemList, operatorCode, memberCode, paymentName, isBuy)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            String strText;
            // With footLine 2 the string is "\n\n", and SendLineText adds a third newline.
            strText = GetStringWithChar("\n", footLine);
            SendLineText(strText);
            print();
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Prints one full block per card item, each with its own transaction number made of "TMC" and
     * the local time as yyMMddHHmmss, so two cards printed within the same second share a number.
     */
    private boolean printCardBuyContent(List<CardItem> cardItems, String operatorCode, String code, String paymentName, boolean isBuy) {
        boolean result = true;
        try {
            mAppcts = (ApplicationExt) mContext.getApplicationContext();
            String strText = "";
            for (CardItem card : cardItems) {
                String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA));
                strText = "交易单号：TMC" + time;
                SendLineText(strText);

                strText = "会 员 号：" + code;
                SendLineText(strText);

                strText = "付款方式：" + paymentName;
                SendLineText(strText);

                strText = "次卡项目：" + card.CardName;
                SendLineText(strText);

                strText = "可用次数：" + card.usableNum;
                SendLineText(strText);

                double num = 0;
                // A purchase takes the numeric purCardNum; a refund parses the refundCount string,
                // and an unparseable count leaves num at 0 so the amount prints 0.00 while the raw
                // count text still appears.
                if (isBuy) {
                    strText = "数    量：" + card.purCardNum;
                    num = card.purCardNum;
                } else {
                    strText = "数    量：" + card.refundCount;
                    try {
                        num = Double.valueOf(card.refundCount);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
                SendLineText(strText);

                // "###0.00" gives two decimals with no grouping and half-even rounding: a unit
                // price of 25 and a quantity of 3 print "75.00".
                DecimalFormat formatter = new DecimalFormat("###0.00");
                strText = "单    价：" + ExtFunc.parseMYDouble(formatter.format(card.salePrice));
                SendLineText(strText);

                strText = "金    额：" + formatter.format(card.salePrice * num);
                SendLineText(strText);

                strText = "收 银 员：" + operatorCode;
                SendLineText(strText);

                String branchName = SysParm.getSystem("BranchName", "");
                strText = "门    店：" + branchName;
                SendLineText(strText);

                String clientCode = SysParm.getSystem("ClientCode", "");
                strText = "机    号：" + clientCode;
                SendLineText(strText);

                strText = "打印时间：" + DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA));
                SendLineText(strText);

                if (!(card.memo == null || "null".equals(card.memo) || TextUtils.isEmpty(card.memo))) {
                    strText = "备注:" + card.memo;
                    SendLineText(strText);
                }
            }
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            result = false;
        }
        return result;
    }

    // 换行打印（按列数）
    public void changePrintLineNum(String content) {
        String data;
        int lengh = content.length();
        int lineCount = lengh / (bytesOfLine / 2) + 1;
        for (int i = 0; i < lineCount; i++) {

            if (i == (lineCount - 1)) {
                data = content.substring((bytesOfLine / 2) * i,
                        content.length());
            } else {
                data = content.substring((bytesOfLine / 2) * i,
                        (bytesOfLine / 2) * (i + 1));
            }

            PrintLeftString(data);
        }

    }

    // 打印居中字符串
    private String makeAlignCenter(String strTxt) {
        int spaceNum = 0;
        StringBuilder text = new StringBuilder(strTxt);
        try {
            spaceNum = bytesOfLine
                    - strTxt.getBytes(encodingType).length;
            spaceNum /= 2;
            while (spaceNum > 0) {
                text.insert(0, " ");
                spaceNum--;
            }
        } catch (Exception e) {
            Log.v("makeAlignCenter", e.getMessage());
        }
        return text.toString();
    }

    // 打印右对齐字符串
    private String makeAlignRight(String strTxt) {
        int spaceNum = 0;
        StringBuilder text = new StringBuilder(strTxt);
        try {
            spaceNum = bytesOfLine
                    - strTxt.getBytes(encodingType).length;
            while (spaceNum > 0) {
                text.insert(0, " ");
                spaceNum--;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    // 生成付款方式打印字符串
    private String makeFooter(String info, String payway, String payamt) {
        StringBuilder text = new StringBuilder("");
        String strTmp;
        int spaceNum = 0;
        try {
            strTmp = info;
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

        } catch (Exception e) {
            Log.v("makefooter", e.getMessage());
        }
        return text.toString();

    }

    // 按字节数截取字符串
    private String subMaxLenghtString(String source, int length) throws UnsupportedEncodingException {
        String strTmp = "";
        String strText = source;
        if (strText.getBytes(encodingType).length > length) {
            int strNum = length;
            for (int i = strText.length(); i > 0; i--) {
                strTmp = strText.substring(0, i);
                if (strNum - strTmp.getBytes(encodingType).length >= 0) {
                    break;
                }
            }
            strText = strTmp;
        }
        return strText;
    }

    // 生成商品条目打印字符串
    private String makeListItem(String name, String prc, String num,
                                String sub) {
        StringBuilder text = new StringBuilder("");
        String strTmp;
        int strNum;
        int spaceNum = 0;
        try {
            if (bytesOfName > 0) {
                spaceNum = bytesOfName
                        - name.getBytes(encodingType).length;
                if (spaceNum < 0) {
                    String strText = name;
                    strNum = bytesOfName;// 最长打印长度
                    strTmp = name;
                    for (int i = strText.length(); i > 0; i--) {
                        strTmp = strText.substring(0, i);
                        if (strNum - strTmp.getBytes(encodingType).length >= 0) {
                            break;
                        }
                    }
                    strText = strTmp;
                    strNum = strText.getBytes(encodingType).length;
                    text.append(strText);
                    text.append(GetSpaceWithNum(bytesOfName - strNum));
                } else {
                    text.append(name);
                    text.append(GetSpaceWithNum(spaceNum));
                }
            }
            if (bytesOfPrice > 0) {
                strTmp = prc;
                spaceNum = bytesOfPrice
                        - strTmp.getBytes(encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }

            if (bytesOfNum > 0) {
                strTmp = num;
                spaceNum = bytesOfNum
                        - strTmp.getBytes(encodingType).length;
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
            // After an encoding failure the row built so far is returned, so the line may be short
            // or missing columns.
            Log.v("makelistitem", "转码失败");
            e.printStackTrace();
        }
        return text.toString();

    }

    // 获取指定条数符号字符串
    private String GetStringWithChar(String theStr, int num) {
        StringBuilder str = new StringBuilder("");
        while (num > 0) {
            str.append(theStr);
            num--;
        }
        return str.toString();
    }

    // 获取指定条数空格字符串
    private String GetSpaceWithNum(int num) {
        StringBuilder str = new StringBuilder("");
        if (num > bytesOfLine) {
            num = bytesOfLine;
        }
        while (num > 0) {
            str.append(" ");
            num--;
        }
        return str.toString();
    }

    // 数字字符串格式化
    private String GetNumberString(double theFloat, boolean isCut) {
        DecimalFormat formater = new DecimalFormat("###0.00");
        String returnStr = formater.format(theFloat);
        if (isCut) {
            if (returnStr.endsWith(".00")) {// 去掉所有的00
                formater.applyPattern("###0");
            } else if (returnStr.endsWith("0")) {// 去掉一个0
                formater.applyPattern("###0.0");
            } else {// 保留两个0
                formater.applyPattern("###0.00");
            }
        }
        return formater.format(theFloat);

    }

    // 生成头部行打印字符串
    private String makeListHead(String name, String prc, String num,
                                String sub) {
        StringBuilder text = new StringBuilder("");
        int spaceNum = 0;
        int len;
        String result = "";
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
                if ((bytesOfName + bytesOfNum + bytesOfPrice) > text
                        .toString().getBytes(encodingType).length)
                    text.append(" ");
            }
            if (bytesOfSubtotal > 0) {
                len = sub.getBytes(encodingType).length;
                spaceNum = (bytesOfSubtotal - len) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(sub);
                text.append(GetSpaceWithNum(spaceNum));
                if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > text.toString().getBytes(encodingType).length)
                    text.append(" ");
            }
            result = text.toString();
        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
            result = null;
        }
        return result;

    }

    /**
     * 打印字符串
     *
     * @param strText
     * @return
     */
    private boolean SendLineText(String strText) {
        printstr.append(strText + "\n");
        return true;
    }

    /**
     * Only PrintCenterString writes here, so the head buffer holds just the title and branch
     * lines.
     */
    private boolean SendHeadLineText(String strText) {
        printstrHead.append(strText + "\n");
        return true;
    }

    // 打印两串字符串，左右分列打印
    private String makeAlignSideLeft(String txtLeft, String txtRight) {
        StringBuilder text = new StringBuilder("");
        int spaceNum;
        try {
            spaceNum = bytesOfLine - txtLeft.getBytes(encodingType).length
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
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", e.getMessage());
        }
        return text.toString();

    }

    /**
     * Returns a separator of bytesOfLine dashes, which is 32 dashes.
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

    // 打印报表信息
    public boolean PrintReport(ArrayList<String> reportArray,
                               StringBuilder errMsg) {
        boolean result = true;
        try {
            for (String rowStr : reportArray) {
                PrintLeftString(rowStr);
            }
            for (int i = 0; i < footLine; i++) {
                SendLineText("  ");
            }
            print();
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            result = false;
        }
        return result;
    }

    // 打印居中对齐的字符串函数，到打印机进行打印操作
    private boolean PrintCenterString(String content) {
        // Centres against 24 columns measured by length(): "门店" counts 4, so 10 spaces go in
        // front. Text wider than 24 gives a negative size, and getBlankBySize then adds nothing.
        int textWidth = 24;
        int sizeResult = textWidth - length(content);// 获得确定居中的文字两边的空格数量
        String resultStr = getBlankBySize((int) (sizeResult / 2.0)) + content;// 加上空格的文字串
        SendHeadLineText(resultStr);
        return true;
    }

    /**
     * Counts characters below 128 as one column and every other character as two, so "A店" measures
     * 3; null measures 0.
     */
    public static int length(String s) {
        int len;
        if (s == null) {
            len = 0;
        } else {
            char[] c = s.toCharArray();
            len = 0;
            for (int i = 0; i < c.length; i++) {
                len++;
                if (!isLetter(c[i])) {
                    len++;
                }
            }
        }
        return len;
    }

    /**
     * Integer division by 128 is 0 only for character values 0 to 127.
     */
    public static boolean isLetter(char c) {
        int k = 128;
        return c / k == 0;
    }

    /**
     * 获取空格文字串
     * <p>
     *
     * @param size 需要空格的数目
     * @return 空格文字串
     */
    public static String getBlankBySize(int size) {
        // A size of zero or less returns an empty string.
        String resultStr = "";
        for (int i = 0; i < size; i++) {
            resultStr += " ";
        }
        return resultStr;
    }

    // 打印左对齐的字符串函数，到打印机进行打印操作
    private boolean PrintLeftString(String content) {
        SendLineText(content);
        return true;
    }

    // 获取隐藏卡号
    public String getHide(String cardNo) {
        StringBuilder bui = new StringBuilder(cardNo);
        for (int i = 1; i < cardNo.length() - 1; i++) {
            bui.setCharAt(i, '*');
        }
        return bui.toString();
    }

    /**
     * The head is sent first; a zero score selects the recharge body, any other value the points
     * body, and then print() sends it. Exceptions from the recharge body and from print() reach
     * the caller directly.
     */
    public void PrintRechargeBill(String paymentCode, MemberInfo member, String recharge, String peymoney, int score) throws Exception {
        if (!PrintBillHead()) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
        }
        if (score == 0) {
            if (!PrintRechargeBillContent(paymentCode, member, recharge, peymoney)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
        } else {
            if (!PrintScoreContent(member, score)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
        }
        print();
    }

    private boolean PrintRechargeBillContent(String paymentCode, MemberInfo member, String recharge, String peymoney) {
        boolean result = true;
        String strText;
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String payName = "";
        // Five pay way codes map to fixed display names; any other code leaves the payment name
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
        strText = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
        SendLineText(strText);

        strText = String.format("%s%s", mContext.getString(R.string.paytype), payName);
        SendLineText(strText);

        strText = String.format("%s%s", mContext.getString(R.string.rechargeM), recharge);
        SendLineText(strText);

        strText = String.format("%s%s", mContext.getString(R.string.payM), peymoney);
        SendLineText(strText);

        // The remaining amount is parsed from the member's string and rounded to two places before
        // printing.
        double amt = ExtFunc.round(ExtFunc.parseDouble(member.RemainAmt), 2);
        strText = String.format("%s%s", mContext.getString(R.string.valueM), amt);
        SendLineText(strText);

        strText = String.format("%s%s", mContext.getString(R.string.rechargeS), Constant.OperatorCode);
        SendLineText(strText);

        String BranchName = SysParm.getSystem("BranchName", "");
        strText = String.format("%s%s", mContext.getString(R.string.branch), BranchName);
        SendLineText(strText);

        String BranchCode = SysParm.getSystem("ClientCode", "");
        strText = String.format("%s%s", mContext.getString(R.string.mnum), BranchCode);
        SendLineText(strText);

        // This SimpleDateFormat uses the device's default locale, unlike the card receipt, which
        // fixes Locale.CHINA.
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        strText = String.format("%s%s", mContext.getString(R.string.ptime), time);
        SendLineText(strText);

        if (!(member.Memo == null || "null".equals(member.Memo) || TextUtils.isEmpty(member.Memo))) {
            strText = "备注:" + member.Memo;
            SendLineText(strText);
        }
        String strTmp = "  ";
        for (int i = 0; i < footLine; i++) {
            SendLineText(strTmp);
        }
        return result;
    }

    /**
     * Prints a points recharge: member code, points added, the member's remaining points as
     * stored, operator, branch, machine number, time and memo. No exception is caught here.
     */
    private boolean PrintScoreContent(MemberInfo member, int score) {
        boolean result = true;
        String strText;
        mAppcts = (ApplicationExt) mContext.getApplicationContext();

        strText = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
        SendLineText(strText);

        strText = String.format("%s%s", mContext.getString(R.string.recharges), score);
        SendLineText(strText);

        strText = String.format("%s%s", mContext.getString(R.string.valueS), member.RemainScore);
        SendLineText(strText);

        strText = String.format("%s%s", mContext.getString(R.string.rechargeS), Constant.OperatorCode);
        SendLineText(strText);

        String BranchName = SysParm.getSystem("BranchName", "");
        strText = String.format("%s%s", mContext.getString(R.string.branch), BranchName);
        SendLineText(strText);

        String BranchCode = SysParm.getSystem("ClientCode", "");
        strText = String.format("%s%s", mContext.getString(R.string.mnum), BranchCode);
        SendLineText(strText);

        String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        strText = String.format("%s%s", mContext.getString(R.string.ptime), time);
        SendLineText(strText);

        if (!(member.Memo == null || "null".equals(member.Memo) || TextUtils.isEmpty(member.Memo))) {
            strText = "备注:" + member.Memo;
            SendLineText(strText);
        }
        // The feed here is doubled: footLine newlines as one line and then footLine lines of two
        // spaces, so footLine 2 gives three newlines followed by two space lines.
        String strTmp = GetStringWithChar("\n", footLine);
        SendLineText(strTmp);
        strTmp = "  ";
        for (int i = 0; i < footLine; i++) {
            SendLineText(strTmp);
        }
        return result;
    }

    public void printLine(String lineString) {

    }

    /**
     * This is the only place the body buffer reaches the printer; every SendLineText before it
     * only appends text. RemoteException is logged and rethrown unchecked, so callers report a failure.
     * If the service has not connected yet, RzAidlprinter is null and the NullPointerException is
     * not caught here but goes to the caller.
     */
    private void print() {
        try {
            RzAidlprinter.setTextBold(false);
            RzAidlprinter.setTextSize(textSize);
            RzAidlprinter.printText(printstr + "\n");
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // The buffer is cleared even when printing failed, so a retry has to rebuild the whole
            // receipt.
            printstr.setLength(0);
        }
    }

    final byte[] font_chn16_16 = new byte[]{
            0x1B, 0x4D, 0x12

    };
    /**
     * Font size shared by the head and the body. PrintBillHead prints the head at this value plus
     * three, and print() prints the body at this value. With the start value 24 the head goes out
     * at size 27 and the body at 24.
     */
    int textSize = 24;

    // 打印快速结算凭证
    public boolean PrintFastPayContent(String tenantName, String orderNo, String operator, String date, String pName, String payMoney, String discountMoney, String receiveMoney, String payment) throws Exception {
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
        String strText;
        // A count of 0 gives an empty string, so this appends one empty line; the count of 1 below
        // appends "\n\n".
        strText = GetStringWithChar("\n", 0);
        SendLineText(strText);
        SendLineText(makeAlignCenter("谢谢光临,欢迎再来!"));

        strText = GetStringWithChar("\n", 1);
        SendLineText(strText);
        print();
        return true;
    }
}
