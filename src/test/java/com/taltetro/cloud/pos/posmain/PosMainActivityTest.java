package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.CashierTestSupport.line;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the till: two items, 结算, cash with change; the bill reaches the stub and the till starts a new bill. */
@RunWith(RobolectricTestRunner.class)
public class PosMainActivityTest {

    @Test
    public void aSaleIsPaidAndTheTillIsCleared() {
        StubServer srv = CashierTestSupport.start(65535, (short) 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PosMainActivity pos = Robolectric.buildActivity(PosMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String no = pos.mCurrentBillNo;
        pos.addItem(line(srv, "6901000000017", 2));
        pos.addItem(line(srv, "6901000000024", 1));
        pos.caculate();
        click(pos.findViewById(R.id.tvPay));

        ClearingActivity c = Robolectric.buildActivity(ClearingActivity.class, shadowOf(pos).getNextStartedActivity()).setup().get();
        click(c.findViewById(R.id.tvPay));
        PayActivity p = Robolectric.buildActivity(PayActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        ((EditText) p.findViewById(R.id.etMoney)).setText("10");
        GridView ways = p.findViewById(R.id.gvPayment);
        ways.performItemClick(null, 0, 0);
        waitFor(p::isFinishing);

        JsonObject bill = srv.find("Bills", "BillNo", no);
        assertNotNull(bill);
        assertEquals(7.5, bill.get("SaleMoney").getAsDouble(), 0.001);
        JsonArray pays = bill.getAsJsonArray("PayFlows");
        assertEquals(10.0, pays.get(0).getAsJsonObject().get("PayAmt").getAsDouble(), 0.001);
        assertEquals(2, pays.get(1).getAsJsonObject().get("PayFlag").getAsInt());      // change
        assertEquals(-2.5, pays.get(1).getAsJsonObject().get("PayAmt").getAsDouble(), 0.001);
        assertEquals(2, PayFlow.find(PayFlow.class, "num = ?", no).size());

        PaySuccessActivity s = Robolectric.buildActivity(PaySuccessActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        click(s.findViewById(R.id.tvCommit));
        Intent again = shadowOf(s).getNextStartedActivity();
        PosMainActivity next = Robolectric.buildActivity(PosMainActivity.class, again).setup().get();
        assertEquals(0, next.list.size());
        assertNotEquals(no, next.mCurrentBillNo);
    }
}
