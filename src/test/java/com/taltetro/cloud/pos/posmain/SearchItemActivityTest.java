/*
 * Opens the till's item look-up the way a cashier reaches it and checks both outcomes: a match
 * fills the list with one StockRemain row, and no match raises a MessageDialog. The @Before step
 * resets the stub, logs in, and walks from home through the till's menu popup. It keeps the opened
 * screen in a field so that both tests search through the same helper.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockRemain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The till's item look-up (收银 → menu → 商品信息) after the login: an item's stock and prices, or a notice when nothing matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchItemActivityTest {

    private SearchItemActivity screen;

    @Before
    public void open() throws Exception {
        // Resetting the stub first gives every test the same seeded data, so exactly one item
        // matches and its stock of 120 is predictable.
        TestStub.start().reset();
        Activity home = TestLogin.home("80001001", "1001", "111111");
        MemberTestSupport.click(TestLogin.entry(home, "收银"));
        PosMainActivity till = TestLogin.next(home, PosMainActivity.class);
        MemberTestSupport.click(till.findViewById(R.id.ivMenu));
        // The till's menu is a popup window rather than an activity, so its entry is looked up in
        // the application's latest popup content view.
        MemberTestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ly_proinfo));
        screen = TestLogin.next(till, SearchItemActivity.class);
    }

    @Test
    public void anItemShowsItsStock() {
        ListView list = screen.findViewById(R.id.lvItem);
        search("矿泉水");
        // The lookup answers asynchronously, so the test polls until the list holds exactly one
        // row before reading it.
        TestLogin.waitFor(() -> list.getAdapter().getCount() == 1);
        StockRemain water = (StockRemain) list.getAdapter().getItem(0);
        assertEquals("6901000000017", water.ItemCode);
        assertEquals(120.0, water.Qty, 0);
        assertEquals("饮料", water.catecory);
    }

    @Test
    public void nothingFoundIsSaid() {
        search("不存在的商品");
        // The notice appears only after the lookup returns, so this polls until the latest dialog
        // is a MessageDialog.
        TestLogin.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("没有查到该商品的库存信息", ((MessageDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /**
     * Fills the search field and taps the search icon, which is what starts the lookup in both
     * tests.
     */
    private void search(String text) {
        ((EditText) screen.findViewById(R.id.etSearch)).setText(text);
        MemberTestSupport.click(screen.findViewById(R.id.ivSearch));
    }
}
