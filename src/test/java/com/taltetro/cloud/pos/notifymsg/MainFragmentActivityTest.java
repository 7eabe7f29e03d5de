/*
 * Robolectric tests of the home screen after the administrator's login: the allowed menu entries,
 * today's key figures and the low-stock message with its detail. Before each test, the stub server
 * is reset and seeded with one bill dated today, so the figures start from known values. The await
 * helper polls a condition while idling the main looper, which lets the screen's asynchronous
 * loads finish. The key and items helpers read grid adapters for the assertions.
 */
package com.taltetro.cloud.pos.notifymsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.posmain.CashierTestSupport;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.MainKey;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockQtyItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The home screen after the administrator's login: the menu the login allows, today's key figures, the low-stock message. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer s = TestStub.start();
        s.reset();
        // The bill's date is built from today, so the home screen counts it among today's sales.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The two lines, 6.0 and 6.5, add up to the 12.5 SaleMoney, which is paid in full by
        // payment 1.
        JsonObject bill = JsonParser.parseString("{\"TenantId\":1,\"BranchId\":1,\"BillNo\":\"T1\",\"SaleWay\":0,"
                + "\"SaleMoney\":12.5,\"BillDate\":\"" + today + " 10:15:00\",\"SaleFlows\":["
                + "{\"ItemCode\":\"6901000000024\",\"Qty\":2,\"Amount\":6.0},"
                + "{\"ItemCode\":\"6901000000031\",\"Qty\":1,\"Amount\":6.5}],"
                + "\"PayFlows\":[{\"PaymentId\":1,\"PayAmt\":12.5}]}").getAsJsonObject();
        s.table("Bills").add(bill);
    }

    /**
     * Gives a condition at most 400 rounds of 25 ms, about 10 seconds. Each round idles the main
     * looper so that posted UI work runs. The final assert fails with "timed out" if the condition
     * never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Linear search by sName. It throws an AssertionError that names the missing key, so a failure
     * says which figure is absent.
     */
    private static MainKey key(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            MainKey k = (MainKey) grid.getAdapter().getItem(i);
            if (name.equals(k.sName)) return k;
        }
        throw new AssertionError("no key " + name);
    }

    private static String items(ListAdapter a) {
        java.util.List<Object> l = new java.util.ArrayList<>();
        // Relies on each item's toString giving its label, which is the form the menu assertion
        // compares against.
        for (int i = 0; i < a.getCount(); i++) l.add(a.getItem(i));
        return l.toString();
    }

    @Test
    public void homeTabShowsTheAllowedEntriesAndTodaysFigures() throws Exception {
        Activity a = TestLogin.home("80001001", "1001", "111111");
        GridView menu = a.findViewById(R.id.gv_main_menu);
        ListAdapter m = menu.getAdapter();
        // The order is asserted as well as the entries, so a reordered or extra entry fails.
        assertEquals("[收银, 采购, 库存, 商品, 会员, 下传, 连锁, 批发]", items(m));

        GridView keys = a.findViewById(R.id.gvKey);
        await(() -> keys.getAdapter() != null && keys.getAdapter().getCount() > 0);
        // 12.50 and a count of 1 come straight from the single seeded bill of 12.5.
        assertEquals("12.50", key(keys, "SaleAmt").value);
        assertEquals("1", key(keys, "BillCount").value);
        assertEquals("实收金额", key(keys, "GMV").name);
        assertEquals("12.50", key(keys, "GMV").value);
    }

    /** On a day without other sales, 收银 → a 绿茶 (3.00 on offer at 总店) and 2 × 矿泉水, 7.00, paid with 50 in cash: 实收金额 is the 7.00 taken, not the change. */
    @Test
    public void aCashSaleWithChangeShowsWhatItTookAsTheReceivedAmount() throws Exception {
        // Resetting again drops the bill seeded in setUp, so only the sale below counts toward
        // today.
        TestStub.start().reset();
        Activity a = TestLogin.home("80001001", "1001", "111111");
        GridView keys = a.findViewById(R.id.gvKey);
        await(() -> keys.getAdapter() != null);
        PosMainActivity pos = CashierTestSupport.till(a);
        // The 3.00 offer price plus 2 × 2.00 for the water makes 7.00, paid with 50 in cash.
        CashierTestSupport.sellForCash(pos, "50", "6901000000024", "6901000000017", "6901000000017");

        // Refreshing replaces the grid's adapter. Waiting for a different instance shows that the
        // figures were reloaded after the sale.
        ListAdapter before = keys.getAdapter();
        a.findViewById(R.id.tv_today).performClick();
        await(() -> keys.getAdapter() != before);
        // 7.00 is the amount taken, not the 50 tendered or the 43 change.
        assertEquals("7.00", key(keys, "GMV").value);
    }

    @Test
    public void aLowStockMessageIsListedAndOpensItsItems() throws Exception {
        Activity a = TestLogin.home("80001001", "1001", "111111");
        TextView badge = a.findViewById(R.id.tv_deleteSize);
        // The badge appears asynchronously, and its count of 1 matches the one seeded low-stock
        // message.
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        a.findViewById(R.id.radio_button1).performClick();
        // Idling runs the tab switch, so the message list has its adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.lv_msg);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("低库存商品提醒", ((TextView) row.findViewById(R.id.tv_titletip)).getText().toString());
        // The low-stock lines must be stored before the message is opened, otherwise the detail
        // would have nothing to list.
        await(() -> StockQtyItem.count(StockQtyItem.class) > 0);
        row.findViewById(R.id.rl_mstip).performClick();
        // Robolectric only records the started intent. The detail screen is built from it by hand
        // on the next lines.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(AtyMsgContent.class.getName(), open.getComponent().getClassName());

        AtyMsgContent detail = Robolectric.buildActivity(AtyMsgContent.class, open).setup().get();
        ListView items = detail.findViewById(R.id.lv_msgContent);
        await(() -> items.getAdapter() != null);
        // Only one line is expected, and it is 薯片原味70g.
        assertEquals(1, items.getAdapter().getCount());
        View line = items.getAdapter().getView(0, null, items);
        assertEquals("薯片原味70g", ((TextView) line.findViewById(R.id.tv_itemName)).getText().toString());
    }
}
