package com.taltetro.cloud.pos.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Goods management against the stub server: list and search, add, edit, price. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {

    private StubServer srv;

    @Before
    public void start() throws Exception {
        srv = TestStub.start();
        srv.reset();
    }

    @Test
    public void listShowsTheFirstCategorysItems() {
        GoodsListActivity screen = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.pullableListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter a = list.getAdapter();
        assertEquals(2, a.getCount());
        assertEquals("矿泉水550ml", ((Item) a.getItem(0)).ItemName);
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
