package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.taltetro.helper.view.MessageDialog;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockRemain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The till's item look-up: an item's stock and prices, or a notice when nothing matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchItemActivityTest {

    private SearchItemActivity screen;

    @Before
    public void open() throws Exception {
        TestStub.start().reset();
        screen = Robolectric.buildActivity(SearchItemActivity.class).setup().get();
    }

    @Test
    public void anItemShowsItsStock() {
        ListView list = screen.findViewById(R.id.lvItem);
        search("矿泉水");
        waitFor(() -> list.getAdapter().getCount() == 1);
        StockRemain water = (StockRemain) list.getAdapter().getItem(0);
        assertEquals("6901000000017", water.ItemCode);
        assertEquals(120.0, water.Qty, 0);
        assertEquals("饮料", water.catecory);
    }

    @Test
    public void nothingFoundIsSaid() {
        search("不存在的商品");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("没有查到该商品的库存信息", ((MessageDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    private void search(String text) {
        ((EditText) screen.findViewById(R.id.etSearch)).setText(text);
        screen.findViewById(R.id.ivSearch).performClick();
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
