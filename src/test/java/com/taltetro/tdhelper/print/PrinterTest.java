/*
 * Tests that Printer.PrintBill lays out receipts for the configured paper width and refuses jobs
 * it cannot send. The print helpers open a PrinterListener on a local port, write the printer
 * settings through SysParm.setSystem, and print a bill with two fixed items and the given
 * payments. They then wait for one job and return its text. Tests pick single lines out of that
 * text by prefix and compare them exactly, so the column padding is part of what is checked. The
 * failure tests build a Printer without a listener.
 */
package com.taltetro.tdhelper.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltetro.stub.PrinterListener;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.ArrayList;

/** Receipt layout on a network printer: column widths by paper width, and refusals. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    /**
     * Widths are counted in GB2312 bytes: each Chinese character takes two bytes and each ASCII
     * character one.
     */
    private static final Charset GB2312 = Charset.forName("GB2312");

    private static String print(String... settings) throws Exception {
        return print(new BillInfo(), new ArrayList<PayFlow>(), settings);
    }

    /**
     * Settings are name/value pairs, so an odd count throws at settings[i + 1]. They are applied
     * after the defaults, so a test can override UsePrinter or the address. The try block closes
     * the listener even when an assertion fails.
     */
    private static String print(BillInfo bill, ArrayList<PayFlow> pays, String... settings) throws Exception {
        try (PrinterListener printer = new PrinterListener(0)) {
            SysParm.setSystem("UsePrinter", "1");
            SysParm.setSystem("PrinterIp", "127.0.0.1");
            SysParm.setSystem("PrinterPort", "" + printer.port());
            for (int i = 0; i < settings.length; i += 2) {
                SysParm.setSystem(settings[i], settings[i + 1]);
            }
            ArrayList<Item> items = new ArrayList<Item>();
            items.add(item("可口可乐", 3.5, 2));
            items.add(item("农夫山泉天然饮用水大瓶装", 2, 1));
            Context ctx = RuntimeEnvironment.getApplication();
            // A fixed operation date keeps the printed header the same on every run.
            bill.OperDate = "2026-12-16 10:00:00";
            StringBuilder err = new StringBuilder();
            boolean printed = new Printer(ctx).PrintBill(ctx, null, 9, false, false, bill, items, pays, err);
            // The error text that PrintBill fills in becomes the assertion message, so a failed
            // print shows its reason.
            assertTrue(err.toString(), printed);
            // Waits up to 10000 for exactly one job and decodes it into text.
            return PrinterListener.text(printer.awaitJobs(1, 10000).get(0));
        }
    }

    private static Item item(String name, double price, double qty) {
        Item item = new Item();
        item.ItemName = name;
        item.SalePrice = price;
        item.SaleQty = qty;
        // saleMoney is set by hand as price times quantity: for the cola, 3.5 × 2 gives the 7.00
        // in the amount column.
        item.saleMoney = price * qty;
        return item;
    }

    private static PayFlow pay(String code, String name, double amount) {
        PayFlow pay = new PayFlow();
        pay.PaymentCode = code;
        pay.PaymentName = name;
        pay.PayAmt = amount;
        return pay;
    }

    private static String line(String paper, String start) {
        for (String line : paper.split("\n")) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        // The error includes the whole receipt, so a missing line can be found from the test
        // output.
        throw new AssertionError(start + " not in:\n" + paper);
    }

    @Test
    public void narrowPaperWithoutPriceColumnFitsItemsIn32Bytes() throws Exception {
        String paper = print("xp_prt_len", "32", "prize_param", "0");
        String cola = line(paper, "可口可乐");
        // On 32-byte paper the name column is 18 bytes: 可口可乐 takes 8 and is padded with 10 spaces.
        // Quantity is right-aligned in 6 bytes and the amount in 8, so 18 + 6 + 8 = 32.
        assertEquals("可口可乐" + " ".repeat(10) + "     2" + "    7.00", cola);
        // 12 characters (24 bytes) are cut to 9 (18 bytes), never half a character.
        String water = line(paper, "农夫山泉");
        assertEquals("农夫山泉天然饮用水" + "     1" + "    2.00", water);
        assertEquals(32, water.getBytes(GB2312).length);
        assertTrue(paper, paper.contains("\n" + "-".repeat(32) + "\n"));
    }

    @Test
    public void widePaperWithPriceColumnFitsItemsIn40Bytes() throws Exception {
        String paper = print("xp_prt_len", "40", "prize_param", "1");
        // With the price column on 40-byte paper: 18 for the name, 8 for the price, 6 for the
        // quantity and 8 for the amount.
        assertEquals("可口可乐" + " ".repeat(10) + "    3.50" + "     2" + "    7.00", line(paper, "可口可乐"));
        assertTrue(paper, paper.contains("\n" + "-".repeat(40) + "\n"));
    }

    @Test
    public void onlyTheFirstPaymentRowCarriesThePaymentLabel() throws Exception {
        ArrayList<PayFlow> pays = new ArrayList<PayFlow>();
        pays.add(pay("CAS", "现金", 5));
        pays.add(pay("BNK", "银行卡", 4));
        String paper = print(new BillInfo(), pays);
        assertTrue(line(paper, "付款:").contains("现金"));
        // The -1 limit keeps empty trailing pieces, so pieces minus one is the exact count of
        // "付款:" at the start of a line.
        assertEquals(paper, 1, paper.split("\n付款:", -1).length - 1);
    }

    @Test
    public void aDecimalScoreRatioStillPrintsTheMembersPoints() throws Exception {
        BillInfo bill = new BillInfo();
        bill.MemberInfo.MemberCode = "8800002";
        bill.MemberInfo.remainValue = "0";
        bill.MemberInfo.remainScore = 100;
        ArrayList<PayFlow> pays = new ArrayList<PayFlow>();
        pays.add(pay("CAS", "现金", 9));
        // 9 paid at 0.5 a point earns 18 points.
        assertEquals("积分: 118", line(print(bill, pays, "ScoreCardinal", "0.5"), "积分:"));
    }

    @Test
    public void noPrinterAddressMeansNoPrinting() throws Exception {
        SysParm.setSystem("UsePrinter", "1");
        Context ctx = RuntimeEnvironment.getApplication();
        Printer printer = new Printer(ctx);
        // UsePrinter is 1 here, but the test expects printer type 0 and a refused job.
        assertEquals(0, printer.getPrinterType());
        assertFalse(printer.PrintBill(ctx, null, 0, false, false, new BillInfo(), new ArrayList<Item>(),
                new ArrayList<PayFlow>(), new StringBuilder()));
    }

    @Test
    public void anUnreachablePrinterFailsWithTheConnectMessage() throws Exception {
        // The listener is closed at once, so its port has nothing listening and the connection is
        // refused.
        PrinterListener closed = new PrinterListener(0);
        closed.close();
        SysParm.setSystem("UsePrinter", "1");
        SysParm.setSystem("PrinterIp", "127.0.0.1");
        SysParm.setSystem("PrinterPort", "" + closed.port());
        Context ctx = RuntimeEnvironment.getApplication();
        StringBuilder err = new StringBuilder();
        assertFalse(new Printer(ctx).PrintBill(ctx, null, 0, false, false, new BillInfo(), new ArrayList<Item>(),
                new ArrayList<PayFlow>(), err));
        assertEquals("网络错误!", err.toString());
    }

    @Test
    public void aBluetoothPrinterWithoutALinkFailsTheJob() throws Exception {
        SysParm.setSystem("UsePrinter", "2");
        // A Bluetooth address is set, but the test never opens a link, so setting up the printer
        // fails with this message.
        SysParm.setSystem("BluePrinterAddress", "00:11:22:33:44:55");
        Context ctx = RuntimeEnvironment.getApplication();
        StringBuilder err = new StringBuilder();
        assertFalse(new Printer(ctx).PrintBill(ctx, null, 0, false, false, new BillInfo(), new ArrayList<Item>(),
                new ArrayList<PayFlow>(), err));
        assertEquals("打印机初始化失败", err.toString());
    }
}
