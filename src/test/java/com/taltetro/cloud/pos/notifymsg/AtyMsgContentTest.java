package com.taltetro.cloud.pos.notifymsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.posmain.MemberTestSupport;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockQtyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * A low-stock message's detail, opened from the 消息 tab after the administrator's login, lists only the
 * items still active in the item table that the login downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AtyMsgContentTest {

    /** Stops the item on the server and brings its first store's stock to 4, under its limit. */
    private static void stoppedAndLow(StubServer srv, long itemId) {
        srv.find("Items", "Id", itemId).addProperty("Status", "1");
        for (JsonElement e : srv.table("Stocks")) {
            JsonObject st = e.getAsJsonObject();
            if (st.get("BranchId").getAsLong() == 1 && st.get("ItemId").getAsLong() == itemId)
                st.addProperty("Qty", 4);
        }
    }

    /** Logs in, opens the 消息 tab, waits for the low-stock message and its lines, and opens it. */
    private static AtyMsgContent open(int lines) {
        Activity home = TestLogin.home("80001001", "1001", "111111");
        MemberTestSupport.click(home.findViewById(R.id.radio_button1));
        TestLogin.waitFor(() -> StockQtyItem.count(StockQtyItem.class) == lines);
        ListView msgs = home.findViewById(R.id.lv_msg);
        TestLogin.waitFor(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() == 1);
        MemberTestSupport.click(msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.rl_mstip));
        Intent[] next = new Intent[1];
        TestLogin.waitFor(() -> (next[0] = TestLogin.started(home)) != null);
        AtyMsgContent a = Robolectric.buildActivity(AtyMsgContent.class, next[0]).setup().get();
        ListView list = a.findViewById(R.id.lv_msgContent);
        TestLogin.waitFor(() -> list.getAdapter() != null || a.isFinishing());
        return a;
    }

    @Test
    public void stoppedItemsAreLeftOutOfTheDetail() throws Exception {
        StubServer srv = TestStub.start();
        srv.reset();
        stoppedAndLow(srv, 104); // 牙膏120g; 薯片原味70g (103) is low and active
        AtyMsgContent a = open(2);
        ListView list = a.findViewById(R.id.lv_msgContent);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_itemName);
        assertEquals("薯片原味70g", name.getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tv_time)).getText().toString().matches(LocalDate.now() + " \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aMessageWhoseItemsAreAllStoppedCloses() throws Exception {
        StubServer srv = TestStub.start();
        srv.reset();
        stoppedAndLow(srv, 103); // 薯片原味70g, the only low item
        AtyMsgContent a = open(1);
        assertTrue(a.isFinishing());
        assertEquals("暂时没有低库存商品！", ShadowToast.getTextOfLatestToast());
    }
}
