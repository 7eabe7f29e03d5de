package com.taltetro.cloud.pos.notifymsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.Item;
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

/** The home screen after login: the menu the flags allow, today's key figures, the low-stock message. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer s = TestStub.start();
        s.reset();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject bill = JsonParser.parseString("{\"TenantId\":1,\"BranchId\":1,\"BillNo\":\"T1\",\"SaleWay\":0,"
                + "\"SaleMoney\":12.5,\"BillDate\":\"" + today + " 10:15:00\",\"SaleFlows\":["
                + "{\"ItemCode\":\"6901000000024\",\"Qty\":2,\"Amount\":6.0},"
                + "{\"ItemCode\":\"6901000000031\",\"Qty\":1,\"Amount\":6.5}],"
                + "\"PayFlows\":[{\"PaymentId\":1,\"PayAmt\":12.5}]}").getAsJsonObject();
        s.table("Bills").add(bill);
        // the active item of the low-stock warning, as the local item table holds it after a download
        Item item = new Item();
        item.ItemCode = "6901000000031";
        item.ItemName = "薯片原味70g";
        item.Status = "0";
        item.save();
        Constant.isLsPro = false;
        Constant.ReportView = true;
        Constant.PosView = true;
        Constant.PurchaseView = false;
        Constant.StoreView = true;
        Constant.VipView = false;
        Constant.ChainView = false;
        Constant.WholeSaleView = false;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static MainKey key(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            MainKey k = (MainKey) grid.getAdapter().getItem(i);
            if (name.equals(k.sName)) return k;
        }
        throw new AssertionError("no key " + name);
    }

    @Test
    public void homeTabShowsTheAllowedEntriesAndTodaysFigures() throws Exception {
        MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        GridView menu = a.findViewById(R.id.gv_main_menu);
        ListAdapter m = menu.getAdapter();
        assertEquals(4, m.getCount());
        assertEquals("收银", m.getItem(0));
        assertEquals("库存", m.getItem(1));
        assertEquals("商品", m.getItem(2));
        assertEquals("下传", m.getItem(3));

        GridView keys = a.findViewById(R.id.gvKey);
        await(() -> keys.getAdapter() != null && keys.getAdapter().getCount() > 0);
        assertEquals("12.50", key(keys, "SaleAmt").value);
        assertEquals("1", key(keys, "BillCount").value);
        assertEquals("实收金额", key(keys, "GMV").name);
        assertEquals("12.50", key(keys, "GMV").value);
    }

    @Test
    public void aLowStockMessageIsListedAndOpensItsItems() throws Exception {
        MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        TextView badge = a.findViewById(R.id.tv_deleteSize);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        a.findViewById(R.id.radio_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.lv_msg);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("低库存商品提醒", ((TextView) row.findViewById(R.id.tv_titletip)).getText().toString());
        await(() -> StockQtyItem.count(StockQtyItem.class) > 0);
        row.findViewById(R.id.rl_mstip).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(AtyMsgContent.class.getName(), open.getComponent().getClassName());

        AtyMsgContent detail = Robolectric.buildActivity(AtyMsgContent.class, open).setup().get();
        ListView items = detail.findViewById(R.id.lv_msgContent);
        await(() -> items.getAdapter() != null);
        assertEquals(1, items.getAdapter().getCount());
        View line = items.getAdapter().getView(0, null, items);
        assertEquals("薯片原味70g", ((TextView) line.findViewById(R.id.tv_itemName)).getText().toString());
    }
}
