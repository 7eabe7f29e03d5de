/*
 * Sets the ticket options on the ticket settings screen, checks that they are stored as system
 * parameters, then prints a bill to a local listener to see them on paper. The shop's title and
 * footer are written straight into the system parameters. The number of copies and the blank lines
 * are chosen through the row drop-downs via choose. The printed text is then checked with count:
 * the title must appear once per copy, and the footer must appear once per copy with its run of
 * line feeds.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.stub.PrinterListener;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.print.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 小票设置, after the administrator's login: copies and blank lines chosen here, title and footer from the shop's settings, all on paper. */
@RunWith(RobolectricTestRunner.class)
public class SetTicketActivityTest {

    /** Opens the drop-down of a row and picks the entry at this position. */
    static void choose(Activity a, int row, int position) {
        // Clicking the row opens its drop-down, which Robolectric reports as the application's
        // latest popup window.
        a.findViewById(row).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.lvItem);
        // Positions are zero-based, so picking position 1 in the copies list shows and stores "2".
        shadowOf(items).performItemClick(position);
    }

    @Test
    public void titleFooterCopiesAndBlankLinesReachThePaper() throws Exception {
        SetActivity set = DeviceSettingsTest.settings("80001001");
        // the ticket texts as the shop set them
        SysParm.setSystem("BillPrintTitle", "好邻居便利店");
        SysParm.setSystem("BillPrintFooter1", "谢谢惠顾");
        MemberTestSupport.click(set.findViewById(R.id.rlTicket));
        ActivityController<SetTicketActivity> screen =
                Robolectric.buildActivity(SetTicketActivity.class, TestLogin.started(set)).setup();
        // Copies position 1 becomes "2", and blank-lines position 2 becomes "3", which is each
        // position plus one.
        choose(screen.get(), R.id.rlFS, 1);
        choose(screen.get(), R.id.rlKH, 2);
        assertEquals("2", ((TextView) screen.get().findViewById(R.id.tvFS)).getText().toString());
        // The stored values are read only after pause, stop and destroy, so the test expects them
        // to be saved by the time the screen is torn down.
        screen.pause().stop().destroy();
        assertEquals("2", SysParm.getSystem("PrintNoteCount", ""));
        assertEquals("3", SysParm.getSystem("PrintFootLine", ""));

        // Port 0 lets the listener take any free port, and try-with-resources closes it even when
        // an assertion fails.
        try (PrinterListener printer = new PrinterListener(0)) {
            SysParm.setSystem("UsePrinter", "1");
            SysParm.setSystem("PrinterIp", "127.0.0.1");
            // Points the printer settings at the listener's actual port so the print job reaches
            // it.
            SysParm.setSystem("PrinterPort", "" + printer.port());
            BillInfo bill = new BillInfo();
            bill.BillNo = "0220000000099";
            bill.OperDate = "2026-12-16 10:00:00";
            ArrayList<Item> items = new ArrayList<Item>();
            Item item = new Item();
            item.ItemName = "矿泉水";
            item.SalePrice = 2;
            item.SaleQty = 3;
            item.saleMoney = 6;
            items.add(item);
            ArrayList<PayFlow> pays = new ArrayList<PayFlow>();
            StringBuilder err = new StringBuilder();
            // PrintBill returns false on failure and fills err, which then serves as the assertion
            // message.
            boolean printed = new Printer(screen.get()).PrintBill(screen.get(), null, 6, false, false,
                    bill, items, pays, err);
            assertTrue(err.toString(), printed);
            // Waits up to 10000 ms for one job, because the print arrives over a socket.
            List<byte[]> jobs = printer.awaitJobs(1, 10000);
            String paper = PrinterListener.text(jobs.get(0));
            // Two copies were chosen, so the title is expected twice.
            assertEquals(paper, 2, count(paper, "好邻居便利店"));
            // The footer must be followed by exactly this run of line feeds and the trailing
            // escape bytes in each of the two copies.
            assertEquals(paper, 2, count(paper, "谢谢惠顾\n\n\n\n\n\n\n\u001bi"));
        }
    }

    /**
     * Counts hits that may overlap, because each search restarts one character past the previous
     * hit; for example, "aaa" contains "aa" twice, found at indexes 0 and 1.
     */
    static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
