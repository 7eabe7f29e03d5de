/*
 * Drives the service-purchase screens against the stub server from TestStub.start(). One test goes
 * from the account screen through product choice, adding a branch year and paying, to a failed
 * payment, then reads the stub's stored order and tenant. The other checks that a branch row's
 * reused view shows the branch it is rebound to. Each step waits on a visible result before the
 * next, because lists, labels and amounts fill in after their loads finish.
 */
package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyAndPayTest {

    /** 我的账户 → 购买服务 shows ValidDate → 标准版 购买 → one year at one branch → 支付宝 (already chosen) → 确认支付 → not paid: the 支付宝 order stays unpaid, ValidDate stays. */
    @Test
    public void buyingEndsUnpaidAndValidDateStays() {
        // The server handle is kept so the stub's tables can be read once the screens are done
        // with it.
        StubServer srv = TestStub.start();
        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        tap(account, R.id.rlBuy);
        BuyActivity service = next(account, BuyActivity.class);
        ListView products = service.findViewById(R.id.lvProduct);
        // Waiting for exactly two products means getView below never reads a list that has not
        // loaded.
        waitFor(() -> products.getAdapter().getCount() == 2);
        assertEquals("有效期2099-12-31", ((TextView) service.findViewById(R.id.tvValueDay)).getText().toString());
        // Position 1 is the second product, and the next assertion confirms it is 标准版 before its
        // buy button is clicked.
        View standard = products.getAdapter().getView(1, null, products);
        assertEquals("标准版", ((TextView) standard.findViewById(R.id.tvName)).getText().toString());
        standard.findViewById(R.id.tvBuy).performClick();
        BuyAndPayActivity buy = next(service, BuyAndPayActivity.class);
        ListView branches = buy.findViewById(R.id.lvBranch);
        waitFor(() -> branches.getAdapter().getCount() == 2);
        assertEquals("2099-12-31", ((TextView) branches.getAdapter().getView(0, null, branches).findViewById(R.id.tvTime)).getText().toString());

        // One tap on the first branch's add icon adds a year there. The amount label is then
        // polled, because the total is refreshed after the click rather than within it.
        branches.getAdapter().getView(0, null, branches).findViewById(R.id.ivAdd).performClick();
        TextView amount = buy.findViewById(R.id.tvAmount);
        waitFor(() -> amount.getText().toString().equals("支付金额: 498.00"));
        // tap sleeps past the screens' click guard, so the payment choice and the confirm register
        // as two separate clicks.
        tap(buy, R.id.ivAli);
        tap(buy, R.id.tvSure);
        // The toast is polled because the payment outcome arrives only after the stub answers.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // Only the first TenantOrders row is read, so this run's order is expected to be the only
        // one there.
        JsonObject order = srv.table("TenantOrders").get(0).getAsJsonObject();
        assertEquals("498.00", order.get("RealAmount").getAsString());
        assertEquals(2, order.get("PayType").getAsInt());
        assertFalse(order.get("Paid").getAsBoolean());
        // A fresh BuyActivity is built next, so the date it shows comes from a new load rather
        // than from the first screen's state.
        assertEquals("2099-12-31", srv.find("Tenants", "Id", 1).get("ValidDate").getAsString());
        BuyActivity again = Robolectric.buildActivity(BuyActivity.class).setup().get();
        waitFor(() -> ((TextView) again.findViewById(R.id.tvValueDay)).getText().length() > 0);
        assertEquals("有效期2099-12-31", ((TextView) again.findViewById(R.id.tvValueDay)).getText().toString());
    }

    /** 标准版's two branches: a year added at the first, then its row's view reused for the second as scrolling does, shows the second's 0. */
    @Test
    public void eachBranchRowShowsItsOwnYears() {
        TestStub.start();
        BuyAndPayActivity buy = Robolectric.buildActivity(BuyAndPayActivity.class, new Intent().putExtra("ProductEdition", "2")).setup().get();
        ListView branches = buy.findViewById(R.id.lvBranch);
        waitFor(() -> branches.getAdapter().getCount() == 2);
        View row = branches.getAdapter().getView(0, null, branches);
        row.findViewById(R.id.ivAdd).performClick();
        // Passing the first row's view as the reused view for position 1 imitates ListView
        // recycling. A year count left over from the first branch would make this read "1 1"
        // instead of "1 0".
        assertEquals("1 0", years(row) + " " + years(branches.getAdapter().getView(1, row, branches)));
    }

    /**
     * Reads the year count shown in a branch row's tvNum label.
     */
    private static String years(View row) {
        return ((TextView) row.findViewById(R.id.tvNum)).getText().toString();
    }
}
