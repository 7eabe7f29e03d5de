package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.stub.PrinterListener;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private static void pay(PayActivity p, int way, String money) {
        ((EditText) p.findViewById(R.id.etMoney)).setText(money);
        GridView gv = p.findViewById(R.id.gvPayment);
        gv.performItemClick(null, way, way);
    }

    @Test
    public void lessThanTheTotalIsNotCommittedAndRoundingIsBooked() {
        StubServer srv = TestStub.start();
        JsonObject round = new JsonObject();   // the server's setting: whole yuan
        round.addProperty("Code", "SmallChangeRound");
        round.addProperty("Value", "2");
        srv.table("Settings").add(round);
        PosMainActivity pos;
        try {
            pos = CashierTestSupport.till("1001", "111111");
        } finally {
            srv.table("Settings").remove(round);
        }
        String no = pos.mCurrentBillNo;
        CashierTestSupport.scan(pos, "6901000000048");   // 9.90, rounded down to 9.00
        click(pos.findViewById(R.id.tvPay));
        PayActivity p = CashierTestSupport.pay(CashierTestSupport.open(pos, ClearingActivity.class));

        pay(p, 0, "5");
        waitFor(() -> true);
        assertFalse(p.isFinishing());
        assertNull(srv.find("Bills", "BillNo", no));
        assertEquals("¥4.00", ((TextView) p.findViewById(R.id.tvRemain)).getText().toString());

        pay(p, 1, "4");   // the bank card pays the rest
        waitFor(p::isFinishing);
        JsonArray pays = srv.find("Bills", "BillNo", no).getAsJsonArray("PayFlows");
        assertEquals(3, pays.size());
        assertEquals(1, pays.get(2).getAsJsonObject().get("PayFlag").getAsInt());
        assertEquals(0.9, pays.get(2).getAsJsonObject().get("PayAmt").getAsDouble(), 0.001);
    }

    @Test
    public void aSaleIsPrintedOnThePrinterSetUp() throws Exception {
        ProgressBarUtil.progressBar = null;   // a fresh app shows no progress bar
        Activity home = TestLogin.home("80001001", "1001", "111111");
        SetActivity set = DeviceSettingsTest.settings(home);   // 我的 → 设置 → 打印机设置 → 添加打印机
        AddPrinterActivity add = AddPrinterActivityTest.addScreen(DeviceSettingsTest.open(set, R.id.rlPrinter, SetPrinterActivity.class));
        ((EditText) add.findViewById(R.id.etIP)).setText("127.0.0.1");
        click(add.findViewById(R.id.llSave));
        PosMainActivity pos = CashierTestSupport.till(home);
        String no = pos.mCurrentBillNo;
        CashierTestSupport.scan(pos, "6901000000017");
        click(pos.findViewById(R.id.tvPay));
        PayActivity p = CashierTestSupport.pay(CashierTestSupport.open(pos, ClearingActivity.class));
        try (PrinterListener printer = new PrinterListener(9100)) {
            pay(p, 0, "2");
            waitFor(p::isFinishing);
            List<byte[]> jobs = printer.awaitJobs(1, 10000);
            assertEquals(1, jobs.size());
            String receipt = PrinterListener.text(jobs.get(0));
            assertTrue(receipt, receipt.contains("矿泉水550ml") && receipt.contains(no));
        }
    }
}
