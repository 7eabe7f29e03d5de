package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.CashierTestSupport.line;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Salesman;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /** Checkout of the given lines, then its pay button: the payment screen it opens. */
    private static PayActivity checkout(ArrayList<Item> lines, String no) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent i = new Intent().putExtra("list", lines).putExtra("bill", new BillInfo())
                .putExtra("saleman", new Salesman()).putExtra("no", no);
        ClearingActivity c = Robolectric.buildActivity(ClearingActivity.class, i).setup().get();
        click(c.findViewById(R.id.tvPay));
        return Robolectric.buildActivity(PayActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
    }

    private static void pay(PayActivity p, int way, String money) {
        ((EditText) p.findViewById(R.id.etMoney)).setText(money);
        GridView gv = p.findViewById(R.id.gvPayment);
        gv.performItemClick(null, way, way);
    }

    @Test
    public void lessThanTheTotalIsNotCommittedAndRoundingIsBooked() {
        StubServer srv = CashierTestSupport.start(65535, (short) 0);
        SysParm.setSystem("SmallChangeRound", "2");   // whole yuan
        try {
            String no = "001" + System.currentTimeMillis();
            ArrayList<Item> lines = new ArrayList<>();
            lines.add(line(srv, "6901000000048", 1));   // 9.90, rounded down to 9.00
            PayActivity p = checkout(lines, no);

            pay(p, 0, "5");
            MemberTestSupport.waitFor(() -> true);
            assertFalse(p.isFinishing());
            assertNull(srv.find("Bills", "BillNo", no));
            assertEquals("¥4.00", ((TextView) p.findViewById(R.id.tvRemain)).getText().toString());

            pay(p, 1, "4");   // the bank card pays the rest
            waitFor(p::isFinishing);
            JsonArray pays = srv.find("Bills", "BillNo", no).getAsJsonArray("PayFlows");
            assertEquals(3, pays.size());
            assertEquals(1, pays.get(2).getAsJsonObject().get("PayFlag").getAsInt());
            assertEquals(0.9, pays.get(2).getAsJsonObject().get("PayAmt").getAsDouble(), 0.001);
        } finally {
            SysParm.setSystem("SmallChangeRound", "");
        }
    }
}
