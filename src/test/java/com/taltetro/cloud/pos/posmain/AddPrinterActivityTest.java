/*
 * Tests adding a printer from the printer list of the device settings. printers() logs in and
 * opens the list, addScreen() taps 添加打印机 and builds the add screen from the intent the list
 * started for a result, and tap() keeps every click past the double-tap guard. A PrinterListener
 * on port 9100 takes the network printer's jobs so the printed text can be checked. The tests
 * check the saved MyPrinter rows and the SysParm settings, and three of them cover refusals: no
 * address, a second printer of the same type, and Bluetooth with no device.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.stub.PrinterListener;
import com.taltetro.tdhelper.MyPrinter;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** POS设置 → 打印机设置 → 添加打印机: test page, save, choose. */
@RunWith(RobolectricTestRunner.class)
public class AddPrinterActivityTest {

    /** Taps after ButtonUtil's 500 ms guard against double taps. */
    static void tap(android.view.View v) throws InterruptedException {
        // 550 ms is past the 500 ms guard, so a click that follows another at once is not dropped.
        Thread.sleep(550);
        v.performClick();
    }

    /** After the administrator's login, 我的 → 设置 → 打印机设置: the printer list. */
    static SetPrinterActivity printers() {
        // DeviceSettingsTest gets the settings screen for the account code, then opens its
        // rlPrinter entry as a SetPrinterActivity.
        return DeviceSettingsTest.open(DeviceSettingsTest.settings("80001001"), R.id.rlPrinter, SetPrinterActivity.class);
    }

    /** 添加打印机, opened from the printer list. */
    static AddPrinterActivity addScreen(SetPrinterActivity list) throws InterruptedException {
        tap(list.findViewById(R.id.rlAddPrinter));
        // The list starts the add screen for a result, so the intent is read from the queue of
        // intents started for a result, not the plain one.
        Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
        // Robolectric starts no screen by itself; building it with the list's intent gives it the
        // extras the list passed.
        return Robolectric.buildActivity(AddPrinterActivity.class, toAdd).setup().get();
    }

    @Test
    public void testPagePrintsOnTheNetworkPrinterAndThePrinterIsSavedAndChosen() throws Exception {
        SetPrinterActivity list = printers();
        AddPrinterActivity add = addScreen(list);

        ((EditText) add.findViewById(R.id.etIP)).setText("127.0.0.1");
        try (PrinterListener printer = new PrinterListener(9100)) {
            tap(add.findViewById(R.id.tvTest));
            // This asks for one job within 10000 ms, and the size check then requires exactly one
            // print job.
            List<byte[]> jobs = printer.awaitJobs(1, 10000);
            assertEquals(1, jobs.size());
            String receipt = PrinterListener.text(jobs.get(0));
            // The decoded receipt is the assertion message, so a failure shows what was actually
            // printed.
            assertTrue(receipt, receipt.contains("0220000000026"));
            assertTrue(receipt, receipt.contains("晨光签字笔"));
            assertTrue(receipt, receipt.contains("16K进销存明细账"));
        }
        // the login's download dialog came before: wait for the test page's message
        MemberTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        assertEquals("打印成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());

        tap(add.findViewById(R.id.llSave));
        List<MyPrinter> saved = MyPrinter.listAll(MyPrinter.class);
        assertEquals(1, saved.size());
        assertEquals("127.0.0.1", saved.get(0).address);
        // Type 0 is the type the add screen starts with; the Bluetooth test picks option 1
        // instead.
        assertEquals(0, saved.get(0).type);
        assertEquals("1", SysParm.getSystem("UsePrinter", ""));
        assertEquals("127.0.0.1", SysParm.getSystem("PrinterIp", ""));
        // The add screen ends with result code 2, and the list receives that code further down.
        assertEquals(2, shadowOf(add).getResultCode());

        // Robolectric delivers no result, so the list's onActivityResult is called by hand with 2
        // as both the request and the result code, and the list then shows the saved printer.
        list.onActivityResult(2, 2, null);
        assertEquals(1, ((ListView) list.findViewById(R.id.lvPrinter)).getAdapter().getCount());
    }

    @Test
    public void aNetworkPrinterWithoutAddressIsRefused() throws Exception {
        AddPrinterActivity add = addScreen(printers());
        tap(add.findViewById(R.id.llSave));
        // This runs the queued main-thread work so the refusal dialog is in place before its
        // message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MyPrinter.listAll(MyPrinter.class).size());
        assertEquals("", SysParm.getSystem("PrinterIp", ""));
        assertEquals("请先输入ip地址", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void aSecondPrinterOfTheSameTypeIsRefused() throws Exception {
        SetPrinterActivity list = printers();
        // This printer goes straight into the database before the add screen opens, and its type
        // is whatever a new MyPrinter holds, which must match the add screen's starting type for
        // the refusal to apply.
        MyPrinter first = new MyPrinter();
        first.address = "127.0.0.2";
        first.save();
        AddPrinterActivity add = addScreen(list);
        ((EditText) add.findViewById(R.id.etIP)).setText("127.0.0.1");
        tap(add.findViewById(R.id.llSave));
        assertEquals(1, MyPrinter.listAll(MyPrinter.class).size());
        // PrinterIp staying empty shows that the refused save changed no setting either.
        assertEquals("", SysParm.getSystem("PrinterIp", ""));
    }

    @Test
    public void aBluetoothPrinterIsRefusedUntilADeviceIsConnected() throws Exception {
        AddPrinterActivity add = addScreen(printers());
        // Choosing option 1 of the rlPrinter chooser switches the type to Bluetooth before any
        // save.
        SetTicketActivityTest.choose(add, R.id.rlPrinter, 1);
        assertEquals("蓝牙打印机", ((TextView) add.findViewById(R.id.tvType)).getText().toString());
        tap(add.findViewById(R.id.llSave));
        assertEquals(0, MyPrinter.listAll(MyPrinter.class).size());
        assertEquals("请先连接蓝牙设备", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void aSaleIsPrintedOnThePrinterSetUp() throws Exception {
        // progressBar is a static, so a value left by an earlier test in the same process would
        // carry over.
        ProgressBarUtil.progressBar = null;   // a fresh app shows no progress bar
        Activity home = TestLogin.home("80001001", "1001", "111111");
        SetActivity set = DeviceSettingsTest.settings(home);   // 我的 → 设置 → 打印机设置 → 添加打印机
        AddPrinterActivity add = addScreen(DeviceSettingsTest.open(set, R.id.rlPrinter, SetPrinterActivity.class));
        ((EditText) add.findViewById(R.id.etIP)).setText("127.0.0.1");
        MemberTestSupport.click(add.findViewById(R.id.llSave));
        PosMainActivity pos = CashierTestSupport.till(home);
        // The bill number is read before the sale so the receipt can be matched to this bill and
        // not an earlier one.
        String no = pos.mCurrentBillNo;
        try (PrinterListener printer = new PrinterListener(9100)) {
            // One 矿泉水 is paid with exactly 2 in cash, and the sale must reach the listener opened
            // just above.
            CashierTestSupport.sellForCash(pos, "2", "6901000000017");
            List<byte[]> jobs = printer.awaitJobs(1, 10000);
            assertEquals(1, jobs.size());
            String receipt = PrinterListener.text(jobs.get(0));
            assertTrue(receipt, receipt.contains("矿泉水550ml") && receipt.contains(no));
        }
    }
}
