/*
 * Robolectric tests of the screens that a second seeded tenant's administrator reaches after
 * logging in through TestLogin against the stub server. They cover the goods list with its search
 * and paging, adding an item, the message tab, and a stock-check batch from counting to approval.
 * Before each test, login resets the server and logs in fresh, so srv and home are shared by every
 * test. The helpers tap, waitFor and open wrap every interaction: taps are spaced past the
 * screens' tap guard, waits step the main looper's clock, and screens that were started are built
 * as the system would build them.
 */
package com.taltetro.cloud.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltetro.cloud.pos.goodsmanager.GoodsJobsTest;
import com.taltetro.cloud.pos.goodsmanager.LsAddGoodsActivity;
import com.taltetro.cloud.pos.goodsmanager.LsGoodsListAty;
import com.taltetro.cloud.pos.notifymsg.LsMsgFragment;
import com.taltetro.cloud.pos.notifymsg.MainFragmentActivity;
import com.taltetro.cloud.pos.storemanager.BatchListDialog;
import com.taltetro.cloud.pos.storemanager.LsAddishbatchActivity;
import com.taltetro.cloud.pos.storemanager.LsAddishorderActivity;
import com.taltetro.cloud.pos.storemanager.LsBatchDetailActivity;
import com.taltetro.cloud.pos.storemanager.LsDishDetailActivity;
import com.taltetro.cloud.pos.storemanager.LsDishItemEditDialog;
import com.taltetro.cloud.pos.storemanager.LsInventoryActivity;
import com.taltetro.cloud.pos.storemanager.LsStoremanagerActivity;
import com.taltetro.cloud.pos.storemanager.LsdishbatchActivity;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockQtyItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The seeded 星耀 tenant (80001002): its administrator logs in and works in the 星耀 screens. */
@RunWith(RobolectricTestRunner.class)
public class LsEditionTest {
    /**
     * Tests seed this stub server's tables before opening screens, and read them afterwards to
     * check what the app sent.
     */
    private StubServer srv;
    private MainFragmentActivity home;

    /**
     * This runs before each test. The reset comes first so rows added by an earlier test are gone,
     * then the login makes home the screen that the login opened.
     */
    @Before
    public void login() throws Exception {
        srv = TestStub.start();
        srv.reset();
        home = (MainFragmentActivity) TestLogin.home("80001002", "1001", "111111");
    }

    @Test
    public void theGoodsEntryListsTheTenantsItemsAndANewItemTakesItsDefaults() throws Exception {
        LsGoodsListAty list = open(home, entry("商品"), LsGoodsListAty.class);
        ListView rows = list.findViewById(R.id.pullableListView);
        // Waiting on the count as well as the adapter makes sure the first answer, with three
        // rows, has arrived.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("东北大米5kg", ((Item) rows.getAdapter().getItem(0)).ItemName);
        // The adapter is kept so the search's answer can be told apart, because it comes with a
        // new adapter instance.
        ListAdapter all = rows.getAdapter();
        ((EditText) list.findViewById(R.id.et_search)).setText("JY");
        Thread.sleep(250); // the box reloads 200 ms (wall clock) after the last keystroke
        waitFor(() -> rows.getAdapter() != all && rows.getAdapter().getCount() == 1);
        assertEquals("酱油500ml", ((Item) rows.getAdapter().getItem(0)).ItemName);

        LsAddGoodsActivity add = open(list, list.findViewById(R.id.iv_addgoods), LsAddGoodsActivity.class);
        EditText vip = add.findViewById(R.id.et_vipPrice);
        // The new item's defaults arrive asynchronously, and the category text is the first sign
        // that they were applied.
        waitFor(() -> "粮油".equals(((TextView) add.findViewById(R.id.tv_category)).getText().toString()));
        waitFor(() -> "0.0".equals(vip.getText().toString())); // written 800 ms after the defaults
        assertEquals("0.0", ((EditText) add.findViewById(R.id.et_tradePrice)).getText().toString());
        View type = add.findViewById(R.id.ly_proType_view); // 更多 opens the block, 更多批发价 its own rows
        // Both blocks start hidden. isShown also checks ancestors, so a row inside a hidden block
        // counts as hidden.
        assertFalse(type.isShown() || add.findViewById(R.id.et_tradePrice2).isShown());
        TestLogin.tapShown(add.findViewById(R.id.ly_more));
        assertTrue(type.isShown());
        ((EditText) add.findViewById(R.id.et_itemcode)).setText("6903000000045");
        ((EditText) add.findViewById(R.id.et_itemName)).setText("小米2kg");
        ((EditText) add.findViewById(R.id.et_retailPrice)).setText("15.8");
        // tap waits 550 ms first, so the save is not dropped as a second tap after the 更多 tap.
        tap(add.findViewById(R.id.tv_save));
        waitFor(() -> srv.find("Items", "ItemCode", "6903000000045") != null);
        JsonObject held = srv.find("Items", "ItemCode", "6903000000045");
        // The tenant and category ids come from the login and the screen's defaults; neither was
        // typed on this screen.
        assertEquals(2, held.get("TenantId").getAsLong());
        assertEquals(4, held.get("CategoryId").getAsLong());
        assertEquals(15.8, held.get("SalePrice").getAsDouble(), 0);
        assertEquals(0.0, held.get("TradePrice").getAsDouble(), 0);
    }

    @Test
    public void theGoodsListsClearAndConfirmStartItsPagesOver() throws Exception {
        LsGoodsListAty list = riceList(33); // 全部 gets 33 items: two pages of 30
        ListView rows = list.findViewById(R.id.pullableListView);
        for (int button : new int[] {R.id.bt_clear, R.id.bt_confirm}) { // each reloads 全部's first page: a pull shows the second
            // 33 items in all gives page one the 3 seeded items plus 大米4 to 大米30, which is 30
            // rows, so page two opens with 大米31.
            assertEquals("大米31", pulled(list, true));
            // pulled returns only once the adapter changes, so the reload from the button is
            // awaited before the next pull-up is checked.
            GoodsJobsTest.pulled(rows, () -> {
                TestLogin.tapOn(list.findViewById(R.id.iv_highSearch));
                TestLogin.tapShown(list.findViewById(button));
            });
        }
        assertEquals("大米31", pulled(list, true));
    }

    @Test
    public void theGoodsListsPullDownAndSearchStartItsPagesOver() throws Exception {
        LsGoodsListAty list = riceList(70); // 全部 gets 70 items: three pages of 30
        ListView rows = list.findViewById(R.id.pullableListView);
        assertEquals("大米31", pulled(list, true));
        assertEquals("东北大米5kg", pulled(list, false)); // the pull-down shows the first page: a pull-up the second
        assertEquals("大米31", pulled(list, true));
        for (String typed : new String[] {"大米", ""}) { // typing and clearing each reload the first page
            // The adapter before typing lets the wait below detect the reload for this text and
            // not an earlier one.
            ListAdapter shown = rows.getAdapter();
            ((EditText) list.findViewById(R.id.et_search)).setText(typed);
            Thread.sleep(250); // the box reloads 200 ms (wall clock) after the last keystroke
            waitFor(() -> rows.getAdapter() != shown);
        }
        // A pull-up after the cleared search must show page two again, so the search must have
        // restarted the paging.
        assertEquals("大米31", pulled(list, true));
    }

    /** The 星耀 goods list, opened from the home grid with 全部 holding the seeded items and 大米4 to 大米last. */
    private LsGoodsListAty riceList(int last) throws Exception {
        // Each added row gets Id 900 + i, for example 904 for 大米4, so no two added rows share an
        // Id.
        for (int i = 4; i <= last; i++) {
            // deepCopy leaves the seeded row untouched, and only the copy's Id and name are
            // rewritten.
            JsonObject rice = srv.find("Items", "Id", 201L).deepCopy();
            rice.addProperty("Id", 900 + i);
            rice.addProperty("ItemName", "大米" + i);
            srv.table("Items").add(rice);
        }
        LsGoodsListAty list = open(home, entry("商品"), LsGoodsListAty.class);
        ListView rows = list.findViewById(R.id.pullableListView);
        // A full first page of 30 shows the first query has answered. If last is below 30 there
        // are fewer than 30 items in all, and this wait times out.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 30);
        return list;
    }

    /** Pulls the list up (or down) and names the first item of the page it then shows. */
    private static String pulled(LsGoodsListAty list, boolean up) {
        MyPullToRefreshLayout pull = list.findViewById(R.id.refresh_view);
        return ((Item) GoodsJobsTest.pulled(list.findViewById(R.id.pullableListView), () -> {
            // The pull layout's callbacks are called directly, without a drag gesture.
            if (up) list.onLoadMore(pull); else list.onRefresh(pull);
        }).getItem(0)).ItemName;
    }

    @Test
    public void theMessageTabIsTheLsOneWithTheLowStockItem() throws Exception {
        tap(home.findViewById(R.id.radio_button1));
        // For this tenant, the message tab must host the LsMsgFragment variant.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LsMsgFragment));
        ListView msgs = home.findViewById(R.id.lv_msg);
        waitFor(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() == 1);
        View row = msgs.getAdapter().getView(0, null, msgs);
        assertEquals("花生油1.8L等商品需要补货", ((TextView) row.findViewById(R.id.tv_notifycontent)).getText().toString());
        // The low-stock rows are also kept locally: one row with Qty 3.
        List<StockQtyItem> low = StockQtyItem.listAll(StockQtyItem.class);
        assertEquals(1, low.size());
        assertEquals(3.0, low.get(0).Qty, 0);
    }

    @Test
    public void aStockCheckBatchIsCountedOnItsSheetAndApproved() throws Exception {
        LsStoremanagerActivity menu = open(home, entry("库存"), LsStoremanagerActivity.class);
        LsAddishbatchActivity batch = open(menu, menu.findViewById(R.id.iv_dishbatchnum), LsAddishbatchActivity.class);
        // The check range is picked before saving. A batch number starting with PC shows the
        // server created the batch.
        tap(batch.findViewById(R.id.rb_alldish));
        tap(batch.findViewById(R.id.tv_save));
        TextView no = batch.findViewById(R.id.tv_batchno);
        waitFor(() -> no.getText().toString().startsWith("PC"));

        LsInventoryActivity sheets = open(menu, menu.findViewById(R.id.iv_dishorder), LsInventoryActivity.class);
        LsAddishorderActivity start = open(sheets, sheets.findViewById(R.id.iv_addorder), LsAddishorderActivity.class);
        // BatchListDialog.list is static and filled by the screen's request, so one entry means
        // the batch just made has loaded.
        waitFor(() -> BatchListDialog.list.size() == 1);
        TestLogin.tapOn(start.findViewById(R.id.tv_batchselect)); // 请选择盘点批号 opens the batch list
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView batches = pick.findViewById(R.id.lv_itemlist);
        // The row is tapped through the adapter's view for position 0, and then the dialog's
        // confirm is tapped.
        tap(batches.getAdapter().getView(0, null, batches).findViewById(R.id.ly_item));
        tap(pick.findViewById(R.id.tv_confirm));
        LsDishDetailActivity sheet = open(start, start.findViewById(R.id.tv_next), LsDishDetailActivity.class);
        for (String[] line : new String[][] {{"花生油", "6"}, {"酱油", "9"}}) { // two lines: 保存 is scrolled to
            // Keeping the latest dialog lets the wait tell the edit dialog this search opens from
            // one opened earlier.
            Dialog before = ShadowDialog.getLatestDialog();
            ((EditText) sheet.findViewById(R.id.et_search)).setText(line[0]);
            Thread.sleep(250); // the search runs 200 ms (wall clock) after the last keystroke
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof LsDishItemEditDialog);
            Dialog count = ShadowDialog.getLatestDialog();
            ((EditText) count.findViewById(R.id.et_dishNum)).setText(line[1]);
            tap(count.findViewById(R.id.tv_confirm));
        }
        // tapShown does not wait by itself, so this clears the 500 ms tap guard after the last
        // confirm.
        Thread.sleep(550);
        TestLogin.tapShown(sheet.findViewById(R.id.tv_save));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm)); // the memo
        // The sheet closes itself once its save has been answered.
        waitFor(sheet::isFinishing);

        LsdishbatchActivity diffs = open(menu, menu.findViewById(R.id.iv_dishdiff), LsdishbatchActivity.class);
        ListView list = diffs.findViewById(R.id.lv_order);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the list lays out its rows
        // A list with no height lays out no children, and then getChildAt(0) below would give
        // null.
        assertTrue("the batch list has room", list.getHeight() > 0);
        assertEquals(1, list.getChildCount());
        LsBatchDetailActivity detail = open(diffs, list.getChildAt(0).findViewById(R.id.ly_orderitem), LsBatchDetailActivity.class);
        ListView rows = detail.findViewById(R.id.lv_batchcontent);
        waitFor(() -> rows.getAdapter() != null);
        tap(detail.findViewById(R.id.tv_create));
        // The toast is the only sign that the differences were generated before the audit is
        // tapped.
        waitFor(() -> "生成盘点差异成功,请审核".equals(ShadowToast.getTextOfLatestToast()));
        tap(detail.findViewById(R.id.tv_audit));
        waitFor(detail::isFinishing);
        // Item 202 was counted as 6, and after approval its stock at branch 3 equals that count.
        assertEquals(6.0, stock(3, 202), 0);
        assertEquals(1, srv.table("LsStockChecks").get(0).getAsJsonObject().get("Status").getAsInt());
    }

    // The batch is deleted from another till while its differences are open: 审核 ends its wait.
    @Test
    public void auditingABatchDeletedMeanwhileEndsItsWait() throws Exception {
        // This batch already has its differences generated. It goes straight into the server
        // table, so the differences screen lists it with no counting step.
        JsonObject b = JsonParser.parseString("{Id: 1, TenantId: 2, SheetNo: PC202612160001, OperDate: '2026-12-16 09:00:00',"
                + " Status: 0, BranchId: 3, CheckRange: 3, Generated: true, Detail: [{ItemId: 202, ItemCode: '6903000000021',"
                + " ItemName: '花生油1.8L', StockQty: 3, CostPrice: 50, CheckQty: 6, Memo: '', IsChangeStock: Y}]}").getAsJsonObject();
        srv.table("CheckBatches").add(b);

        LsStoremanagerActivity menu = open(home, entry("库存"), LsStoremanagerActivity.class);
        LsdishbatchActivity diffs = open(menu, menu.findViewById(R.id.iv_dishdiff), LsdishbatchActivity.class);
        ListView list = diffs.findViewById(R.id.lv_order);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the list lays out its rows
        LsBatchDetailActivity batch = open(diffs, list.getChildAt(0).findViewById(R.id.ly_orderitem), LsBatchDetailActivity.class);
        ListView rows = batch.findViewById(R.id.lv_batchcontent);
        // Waiting for the rows makes sure the batch was read before it is removed.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Removing the very object added above drops the batch from the server, as a delete from
        // another till would.
        srv.table("CheckBatches").remove(b);
        tap(batch.findViewById(R.id.tv_audit));
        // The wait bar is up right after the tap, which shows the audit request has started.
        assertTrue(ProgressBarUtil.isShowing());
        waitFor(() -> !ProgressBarUtil.isShowing());
        assertFalse(batch.isFinishing());
    }

    /**
     * The Stocks table is scanned linearly for the branch and item. If nothing matches, the test
     * fails instead of reading 0.
     */
    private double stock(long branch, long item) {
        for (JsonElement e : srv.table("Stocks")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("BranchId").getAsLong() == branch && r.get("ItemId").getAsLong() == item)
                return r.get("Qty").getAsDouble();
        }
        throw new AssertionError("no stock of " + item);
    }

    /** The home grid's cell of that name. */
    private View entry(String name) {
        return TestLogin.entry(home, name);
    }

    /** Taps a view and opens the screen it started, as the system would. */
    private static <T extends Activity> T open(Activity from, View v, Class<T> screen) throws Exception {
        tap(v);
        return TestLogin.next(from, screen); // some screens start the next from a thread
    }

    /** Waits while the requests answer, letting the screens' delayed posts (200 and 800 ms) run. */
    private static void waitFor(BooleanSupplier done) {
        // Each round advances the looper's clock by 50 ms, so an 800 ms delayed post runs after
        // about 16 rounds. TestLogin.waitFor adds its own idle and a 25 ms sleep, and gives up
        // after 30 s.
        TestLogin.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** A tap as a person gives it: the screens drop taps within 500 ms of the last one. */
    private static void tap(View v) throws InterruptedException {
        // 550 ms clears the 500 ms guard with some margin. The idle runs anything queued before
        // the click.
        Thread.sleep(550);
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
        // The second idle runs what the click posted, such as starting a screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
