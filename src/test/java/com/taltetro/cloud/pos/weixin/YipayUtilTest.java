/*
 * Checks that a Bestpay refund of a whole earlier payment reaches the stub server and comes back
 * through the sure listener. The test seeds one paid wallet trade, sends the refund through
 * YipayUtil, waits until the listener has recorded a trade number, then reads the seeded trade row
 * itself to see the refunded sum.
 */
package com.taltetro.cloud.pos.weixin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Bestpay (翼支付) refund, as the bill query sends it for a bill paid by Bestpay. */
@RunWith(RobolectricTestRunner.class)
public class YipayUtilTest {

    @Test
    public void aRefundOf115GoesOutWhole() throws Exception {
        StubServer srv = TestStub.start();
        // The reset comes before the trade row is added, so it cannot undo the seed.
        srv.reset();
        JsonObject trade = new JsonObject();   // the earlier Bestpay payment of 1.15
        trade.addProperty("Id", srv.nextId("WalletTrades"));
        trade.addProperty("Way", "EF");
        trade.addProperty("OutTradeNo", "B20260101000115");
        trade.addProperty("Amount", "1.15");
        trade.addProperty("Status", "PAID");
        trade.addProperty("Refunded", 0);
        srv.table("WalletTrades").add(trade);

        YipayUtil util = new YipayUtil(Robolectric.setupActivity(Activity.class));
        String[] refunded = new String[1];
        // The trade number goes into a one-element array because a lambda may only capture
        // effectively final locals.
        util.mSureListener = (amount, tradeNo) -> refunded[0] = tradeNo;
        util.refund("B20260101000115", "1.15", "R20260101000115");
        // The refund may finish later than the call returns, so the test polls until the listener
        // has filled the array.
        TestLogin.waitFor(() -> refunded[0] != null);
        assertEquals("B20260101000115", refunded[0]);
        // The same JsonObject that was added to the table is read here, so this sees what the stub
        // wrote into that row; 0.001 absorbs double rounding of 1.15.
        assertEquals(1.15, trade.get("Refunded").getAsDouble(), 0.001);
    }
}
