package com.taltetro.cloud.pos.notifymsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockQtyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A low-stock message's detail lists only the items still active in the local item table. */
@RunWith(RobolectricTestRunner.class)
public class AtyMsgContentTest {

    private static void item(String code, String status) {
        Item i = new Item();
        i.ItemCode = code;
        i.Status = status;
        i.save();
    }

    private static void line(long mid, String code, String name) {
        StockQtyItem s = new StockQtyItem();
        s.MId = mid;
        s.ItemCode = code;
        s.ItemName = name;
        s.UnitName = "袋";
        s.Qty = 4;
        s.DateTime = "2026-12-16";
        s.save();
    }

    private static AtyMsgContent open(long mid) throws InterruptedException {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AtyMsgContent.class).putExtra("MId", mid);
        AtyMsgContent a = Robolectric.buildActivity(AtyMsgContent.class, it).setup().get();
        ListView list = a.findViewById(R.id.lv_msgContent);
        for (int i = 0; i < 200 && list.getAdapter() == null && !a.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    @Test
    public void stoppedItemsAreLeftOutOfTheDetail() throws Exception {
        item("6901000000031", "0");
        item("6901000000048", "1");
        line(1, "6901000000031", "薯片原味70g");
        line(1, "6901000000048", "牙膏120g");
        AtyMsgContent a = open(1);
        ListView list = a.findViewById(R.id.lv_msgContent);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_itemName);
        assertEquals("薯片原味70g", name.getText().toString());
        assertEquals("2026-12-16", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void aMessageWhoseItemsAreAllStoppedCloses() throws Exception {
        item("6901000000048", "1");
        line(2, "6901000000048", "牙膏120g");
        AtyMsgContent a = open(2);
        assertTrue(a.isFinishing());
        assertEquals("暂时没有低库存商品！", ShadowToast.getTextOfLatestToast());
    }
}
