/*
 * Adds a SmallChangeRound setting of "2" to the stub's Settings only while the till logs in, so
 * that session rounds to whole yuan. It then sells one item of 9.90 and pays it in two parts on
 * PayActivity. A part below the total keeps the screen open and commits no bill. The second part
 * completes the payment, and the committed bill carries three pay flows, the third being the 0.90
 * rounding.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private static void pay(PayActivity p, int way, String money) {
        ((EditText) p.findViewById(R.id.etMoney)).setText(money);
        GridView gv = p.findViewById(R.id.gvPayment);
        // Passing way as both position and id taps that payment tile; no view is passed.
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
            // Removed in finally, so only this login sees the setting, even when the till fails to
            // open.
            srv.table("Settings").remove(round);
        }
        String no = pos.mCurrentBillNo;
        CashierTestSupport.scan(pos, "6901000000048");   // 9.90, rounded down to 9.00
        click(pos.findViewById(R.id.tvPay));
        PayActivity p = CashierTestSupport.pay(CashierTestSupport.open(pos, ClearingActivity.class));

        pay(p, 0, "5");
        // A condition that holds at once runs the main looper a single time, so the tap's posted
        // work is done before the checks.
        waitFor(() -> true);
        assertFalse(p.isFinishing());
        assertNull(srv.find("Bills", "BillNo", no));
        // 9.00 due after rounding, less 5 paid, leaves ¥4.00.
        assertEquals("¥4.00", ((TextView) p.findViewById(R.id.tvRemain)).getText().toString());

        pay(p, 1, "4");   // the bank card pays the rest
        waitFor(p::isFinishing);
        JsonArray pays = srv.find("Bills", "BillNo", no).getAsJsonArray("PayFlows");
        // Two parts paid plus the rounding row: 5 + 4 + 0.90 = 9.90, the unrounded price.
        assertEquals(3, pays.size());
        assertEquals(1, pays.get(2).getAsJsonObject().get("PayFlag").getAsInt());
        assertEquals(0.9, pays.get(2).getAsJsonObject().get("PayAmt").getAsDouble(), 0.001);
    }
}
