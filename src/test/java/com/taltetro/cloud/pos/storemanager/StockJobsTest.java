/*
 * Drives the stock screens against the stub server, logged in as the administrator before each
 * test, and asserts on both the widgets and the server's JSON tables. The tests cover the stock
 * query, check sheets opened from 盘点, and Ls check batches. Shared helpers seed rows straight into
 * the stub's tables and read stock back from them. A click is always preceded and followed by
 * running the main looper, and a wait polls while advancing the looper's clock 50 ms each time.
 * Searches add a real sleep because their delay runs on the wall clock.
 */
package com.taltetro.cloud.pos.storemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.goodsmanager.GoodsJobsTest;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockRemain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Stock against the stub server: stock query, stock-check sheets, Ls check batches. */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {

    /**
     * Reset before every test, so rows that a test seeds or the app writes do not reach the next
     * test.
     */
    private StubServer srv;
    private Activity home;

    /**
     * The stub server is reset before the login, so the login's download reads only the seed.
     */
    @Before
    public void start() throws Exception {
        srv = TestStub.start();
        srv.reset();
        home = TestLogin.home("80001001", "1001", "111111");
    }

    /** 库存 on the home grid: the stock menu. */
    private StoremanagerActivity stockMenu() {
        tap(TestLogin.entry(home, "库存"));
        // The menu is the screen the home screen started, built from that start's intent.
        return TestLogin.next(home, StoremanagerActivity.class);
    }

    /** 库存 → 库存查询 (a tap on its word), once its first page has come. */
    private StoreQueryActivity stockQuery() {
        StoremanagerActivity menu = stockMenu();
        TestLogin.tapOn(TestLogin.shown(menu.getWindow().getDecorView(), "库存查询"));
        StoreQueryActivity screen = TestLogin.next(menu, StoreQueryActivity.class);
        ListView list = screen.findViewById(R.id.pullableListView);
        // The list has no adapter until the first page has come back from the server, so callers
        // can read row 0 right after this returns.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return screen;
    }

    @Test
    public void stockQueryShowsTheServersQuantity() {
        ListView list = stockQuery().findViewById(R.id.pullableListView);
        // The first row is the seeded item; its quantity sums the stores because the
        // administrator's query covers all of them.
        StockRemain water = (StockRemain) list.getAdapter().getItem(0);
        assertEquals("矿泉水550ml", water.ItemName);
        assertEquals(200.0, water.Qty, 0); // the administrator's query is of all stores: 120 + 80
    }

    @Test
    public void stockQueryPagesThroughACategoryAndOnIntoTheNext() {
        GoodsJobsTest.drinks(srv);
        StoreQueryActivity screen = stockQuery();
        // Used both before and after paging so the filter starts and ends with no category picked.
        Runnable clear = () -> {
            TestLogin.tapOn(screen.findViewById(R.id.iv_highSearch)); // 筛选 → 重置
            TestLogin.tapShown(screen.findViewById(R.id.bt_clear));
        };
        GoodsJobsTest.pageThrough(screen, screen.findViewById(R.id.refresh_view), screen.findViewById(R.id.pullableListView),
                screen.findViewById(R.id.lv_category), r -> ((StockRemain) r).ItemName, clear, clear);
    }

    // A check sheet saved from 盘点 without approving it is listed there, and approved from the
    // list it sets the counted stock.
    @Test
    public void aSavedCheckSheetIsListedThenApprovedFromTheList() throws Exception {
        StoremanagerActivity menu = stockMenu();
        tap(menu.findViewById(R.id.iv_inventory));
        // Built through a controller, not only as an activity, so the test can later pause and
        // resume it to make the list load again.
        ActivityController<InventoryActivity> inventory = Robolectric.buildActivity(InventoryActivity.class, TestLogin.started(menu)).setup();
        tap(inventory.get().findViewById(R.id.iv_addorder));
        DishDetailActivity screen = Robolectric.buildActivity(DishDetailActivity.class, TestLogin.started(inventory.get())).setup().get();
        addChips(screen);
        ListView rows = screen.findViewById(R.id.lv_dish_proitem);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        tap(screen.findViewById(R.id.tv_save));
        // Confirming the memo dialog sends the save; the wait then needs both the stored sheet and
        // the follow-up approval dialog.
        click(ShadowDialog.getLatestDialog(), R.id.tv_confirm);          // memo dialog
        waitFor(() -> srv.table("StockChecks").size() == 1 && ShadowDialog.getLatestDialog() instanceof DishAuditDialog);
        click(ShadowDialog.getLatestDialog(), R.id.iv_cancel);           // "approve now?" not now
        // The stub keeps this object as its row, so approving later changes the Status read here.
        JsonObject sheet = srv.table("StockChecks").get(0).getAsJsonObject();

        // Pause and resume make the list screen load its sheets again and pick up the one just
        // saved.
        inventory.pause().resume();
        ListView list = inventory.get().findViewById(R.id.lv_order);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The adapter has the row before the ListView lays it out; this frame lets a real child
        // exist to be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the list lays out its rows
        assertTrue("the list has room", list.getHeight() > 0);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0); // the row on the screen
        assertTrue(((TextView) row.findViewById(R.id.tv_sheetno)).getText().toString().contains(sheet.get("SheetNo").getAsString()));
        TestLogin.tapOn(row);
        // A one-slot array, because a lambda cannot assign a local variable.
        Intent[] open = new Intent[1];
        // Polls until the tap on the row has started the detail screen, then keeps that intent.
        waitFor(() -> (open[0] = TestLogin.started(inventory.get())) != null);
        DishDetailActivity saved = Robolectric.buildActivity(DishDetailActivity.class, open[0]).setup().get();
        TextView no = saved.findViewById(R.id.tv_sheetno);
        waitFor(() -> no.getText().toString().contains(sheet.get("SheetNo").getAsString()));
        ListView lines = saved.findViewById(R.id.lv_dish_proitem);
        // Waits for a laid-out child, not only adapter data, since the tap below needs a real
        // view.
        waitFor(() -> lines.getChildCount() == 1); // its line shows, and a tap opens its edit
        TestLogin.tapOn(lines.getChildAt(0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DishItemEditDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Approval ends by closing the screen; only then are the sheet status and the stock rows
        // read.
        tap(saved.findViewById(R.id.tv_audit));
        waitFor(saved::isFinishing);
        assertEquals(1, sheet.get("Status").getAsInt());
        // One chip was counted, so item 103 in branch 1 becomes 1; branch 2 is checked too, so a
        // change to another branch's count would show.
        assertEquals(1.0, stock(1, 103), 0);
        assertEquals(20.0, stock(2, 103), 0);
    }

    // A search that matches nothing, typed after one that listed suggestions: the emptied list goes.
    @Test
    public void aSearchThatMatchesNothingHidesTheEarlierSuggestions() throws Exception {
        StoremanagerActivity menu = stockMenu();
        tap(menu.findViewById(R.id.iv_inventory));
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class, TestLogin.started(menu)).setup().get();
        tap(inventory.findViewById(R.id.iv_addorder));
        DishDetailActivity screen = Robolectric.buildActivity(DishDetailActivity.class, TestLogin.started(inventory)).setup().get();
        EditText search = screen.findViewById(R.id.et_search);
        ListView like = screen.findViewById(R.id.lv_likequery);
        // "ml" matches two items, so the suggestion list has two rows before the second search.
        search.setText("ml");
        Thread.sleep(250); // the search runs 200 ms (wall clock) after the last keystroke
        waitFor(() -> like.getChildCount() == 2);
        // A second search with no match must hide the list that the first one filled, not leave
        // its old rows shown.
        search.setText("咖啡");
        Thread.sleep(250);
        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(like.isShown());
    }

    // A count begun with a decimal point is not yet a number: the line's edit dialog waits for more.
    @Test
    public void aCountBegunWithADecimalPointIsTyped() throws Exception {
        // The "addorder" extra opens a new sheet directly, skipping the menu and the list.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), DishDetailActivity.class).putExtra("addorder", 1);
        DishDetailActivity screen = Robolectric.buildActivity(DishDetailActivity.class, in).setup().get();
        addChips(screen);
        ListView rows = screen.findViewById(R.id.lv_dish_proitem);
        waitFor(() -> rows.getChildCount() == 1);
        TestLogin.tapOn(rows.getChildAt(0));
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof DishItemEditDialog);
        EditText count = edit.findViewById(R.id.et_dishNum);
        // Typing "." alone and then "5" must keep ".5" in the box, and the dialog must stay open,
        // not reject or close on the bare point.
        count.setText(".");
        count.append("5");
        assertEquals(".5", count.getText().toString());
        assertTrue(edit.isShowing());
    }

    @Test
    public void approvingAnEmptySheetIsRefused() {
        // Sheet 7 has no lines, so the approval must be refused with a message and the sheet keep
        // Status 0.
        long id = emptySheet();
        DishDetailActivity screen = openSheet(id);
        tap(screen.findViewById(R.id.tv_audit));
        waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("盘点单没有商品，不能审核"));
        assertEquals(0, srv.find("StockChecks", "Id", id).get("Status").getAsInt());
    }

    @Test
    public void anUnapprovedSheetIsDeleted() {
        long id = emptySheet();
        DishDetailActivity screen = openSheet(id);
        // The overflow icon opens a popup; the looper runs so popWnd exists before its content is
        // read.
        tap(screen.findViewById(R.id.iv_set));
        shadowOf(Looper.getMainLooper()).idle();
        View pop = screen.popWnd.getContentView();
        TestLogin.tapOn(pop.findViewById(R.id.ly_delete)); // 删除
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), R.id.tvSure);
        waitFor(screen::isFinishing);
        // find gives null once the stub has removed the row with that Id.
        assertEquals(null, srv.find("StockChecks", "Id", id));
    }

    @Test
    public void aNewLsBatchIsHeldByTheServer() {
        LsAddishbatchActivity screen = Robolectric.buildActivity(LsAddishbatchActivity.class).setup().get();
        // Picking the all-items range is stored as CheckRange 3.
        tap(screen.findViewById(R.id.rb_alldish));
        tap(screen.findViewById(R.id.tv_save));
        TextView no = screen.findViewById(R.id.tv_batchno);
        // Waits for both the server row and the batch number shown on screen, since the row can
        // appear before the screen shows its number.
        waitFor(() -> srv.table("CheckBatches").size() == 1 && no.getText().toString().startsWith("PC"));
        JsonObject batch = srv.table("CheckBatches").get(0).getAsJsonObject();
        // The number shown must be the one the server gave the batch.
        assertEquals(no.getText().toString(), batch.get("SheetNo").getAsString());
        assertEquals(3, batch.get("CheckRange").getAsInt());
    }

    @Test
    public void anApprovedLsBatchSetsTheCountedStock() throws Exception {
        // Seeds batch 1 and a check sheet tied to it through CheckId 1, with one row counting item
        // 103 as 44.
        JsonObject b = batch();
        JsonObject sh = new JsonObject();
        sh.addProperty("Id", 1);
        sh.addProperty("TenantId", 1);
        sh.addProperty("CheckId", 1);
        sh.addProperty("Status", 0);
        JsonArray rows = new JsonArray();
        JsonObject row = new JsonObject();
        row.addProperty("ItemId", 103);
        row.addProperty("CheckQty", 44);
        rows.add(row);
        sh.add("Detail", rows);
        srv.table("LsStockChecks").add(sh);
        // Opens the batch by id with Status 0, so it is still open for generating and approving.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LsBatchDetailActivity.class)
                .putExtra(LsBatchDetailActivity.Batchsheetid, 1L).putExtra(LsBatchDetailActivity.Status, 0);
        LsBatchDetailActivity screen = Robolectric.buildActivity(LsBatchDetailActivity.class, in).setup().get();
        ListView list = screen.findViewById(R.id.lv_batchcontent);
        waitFor(() -> list.getAdapter() != null);
        // Generating sets the batch's Generated flag; the test waits on that flag in the seeded
        // object, since the stub changes it in place.
        tap(screen.findViewById(R.id.tv_create));
        waitFor(() -> b.get("Generated").getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(600); // one tap per half second
        tap(screen.findViewById(R.id.tv_audit));
        waitFor(screen::isFinishing);
        // Both the batch and its check sheet end approved, and the counted 44 becomes the stock of
        // item 103 in branch 1.
        assertEquals(1, b.get("Status").getAsInt());
        assertEquals(1, sh.get("Status").getAsInt());
        assertEquals(44.0, stock(1, 103), 0);
    }

    @Test
    public void aCheckSheetCountedAgainstABatchIsHeldByTheServer() throws Exception {
        JsonObject b = batch();
        // The start screen fills BatchListDialog's static list from the server; the wait needs the
        // one seeded batch there before the picker is opened.
        LsAddishorderActivity start = Robolectric.buildActivity(LsAddishorderActivity.class).setup().get();
        waitFor(() -> BatchListDialog.list.size() == 1);
        TestLogin.tapOn(start.findViewById(R.id.ly_view));
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView batches = pick.findViewById(R.id.lv_itemlist);
        TestLogin.tapOn(batches.getChildAt(0));
        click(pick, R.id.tv_confirm);
        tap(start.findViewById(R.id.tv_next));
        // The next screen's intent carries the chosen batch into LsDishDetailActivity.
        Intent next = shadowOf(start).getNextStartedActivity();
        LsDishDetailActivity screen = Robolectric.buildActivity(LsDishDetailActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.et_search)).setText("薯片");
        Thread.sleep(250); // the search runs 200 ms (wall clock) after the last keystroke
        // A search with exactly one match here goes straight to the count dialog, with no
        // suggestion list.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LsDishItemEditDialog);
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.et_dishNum)).setText("40");
        click(count, R.id.tv_confirm);
        ListView rows = screen.findViewById(R.id.lv_dish_proitem);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        tap(screen.findViewById(R.id.tv_save));
        click(ShadowDialog.getLatestDialog(), R.id.tv_confirm);          // memo dialog
        // Saving ends with both the stored sheet and the screen closing.
        waitFor(() -> srv.table("LsStockChecks").size() == 1 && screen.isFinishing());
        JsonObject sheet = srv.table("LsStockChecks").get(0).getAsJsonObject();
        // The stored sheet refers to the picked batch by its Id, and its one line holds item 103
        // with the typed count 40.
        assertEquals(b.get("Id").getAsLong(), sheet.get("CheckId").getAsLong());
        JsonObject row = sheet.getAsJsonArray("Detail").get(0).getAsJsonObject();
        assertEquals(103, row.get("ItemId").getAsLong());
        assertEquals(40.0, row.get("CheckQty").getAsDouble(), 0);
    }

    // Searches 薯片 on a check sheet and takes the one match.
    private void addChips(DishDetailActivity screen) throws Exception {
        ((EditText) screen.findViewById(R.id.et_search)).setText("薯片");
        Thread.sleep(250); // the search runs 200 ms (wall clock) after the last keystroke
        ListView like = screen.findViewById(R.id.lv_likequery);
        waitFor(() -> like.getChildCount() == 1);
        TestLogin.tapShown(like.getChildAt(0));
    }

    /**
     * Seeds one open batch (Id 1, Status 0, CheckRange 1) whose CheckDetail is a JSON string
     * listing one category, not yet Generated and with no lines. It returns the same object it
     * stores, so tests can read what the app later sets on it.
     */
    private JsonObject batch() {
        JsonObject b = new JsonObject();
        b.addProperty("Id", 1);
        b.addProperty("TenantId", 1);
        b.addProperty("SheetNo", "PC202612160001");
        b.addProperty("OperDate", "2026-12-16 09:00:00");
        b.addProperty("Status", 0);
        b.addProperty("BranchId", 1);
        b.addProperty("OperName", "张明");
        b.addProperty("ApproverName", "");
        b.addProperty("Memo", "");
        b.addProperty("CheckRange", 1);
        b.addProperty("CheckDetail", "[{\"Id\":2,\"Code\":\"02\",\"Name\":\"零食\"}]");
        b.addProperty("Generated", false);
        b.add("Detail", new JsonArray());
        srv.table("CheckBatches").add(b);
        return b;
    }

    /**
     * Seeds an unapproved check sheet with no lines and returns its Id; the returned 7 must match
     * the Id property.
     */
    private long emptySheet() {
        JsonObject sh = new JsonObject();
        sh.addProperty("Id", 7);
        sh.addProperty("TenantId", 1);
        sh.addProperty("SheetNo", "PD202612160007");
        sh.addProperty("OperDate", "2026-12-16 09:00:00");
        sh.addProperty("Status", 0);
        sh.addProperty("BranchId", 1);
        sh.addProperty("BranchName", "总店");
        sh.addProperty("OperName", "张明");
        sh.addProperty("ApproverName", "");
        sh.addProperty("DiffAmtSale", 0);
        sh.addProperty("ModifiedCount", 1);
        sh.add("Detail", new JsonArray());
        srv.table("StockChecks").add(sh);
        return 7;
    }

    /**
     * Opens a saved sheet by id with status 0 and returns once its sheet number shows, which is
     * the sign that its load from the server ended.
     */
    private DishDetailActivity openSheet(long id) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), DishDetailActivity.class)
                .putExtra("sheetid", id).putExtra("status", 0);
        DishDetailActivity screen = Robolectric.buildActivity(DishDetailActivity.class, in).setup().get();
        TextView no = screen.findViewById(R.id.tv_sheetno);
        waitFor(() -> no.getText().toString().contains("PD202612160007"));
        return screen;
    }

    /**
     * Scans the Stocks table for the row of this branch and item; with no such row it returns 0,
     * so a missing row reads the same as zero stock.
     */
    private double stock(long branch, long item) {
        for (JsonElement e : srv.table("Stocks")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("BranchId").getAsLong() == branch && r.get("ItemId").getAsLong() == item)
                return r.get("Qty").getAsDouble();
        }
        return 0;
    }

    /**
     * The null check makes a missing dialog fail as an assertion instead of a null pointer inside
     * findViewById.
     */
    static void click(Dialog d, int id) {
        assertNotNull(d);
        tap(d.findViewById(id));
    }

    /** A click after the looper has run, as a person's would: ButterKnife drops a click until then. */
    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
        // Running the looper after the click lets the work the click posted happen before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gathers the text of every TextView in the dialog's view tree, one per line, so a test can
     * look for a message anywhere in it; a null dialog gives an empty string.
     */
    static String texts(Dialog d) {
        StringBuilder sb = new StringBuilder();
        if (d != null) collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Depth-first: a view's own text comes before its children's.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /**
     * Each poll first advances the looper's clock 50 ms, so delayed posts fire as well as ready
     * ones; the timeout is TestLogin's.
     */
    static void waitFor(BooleanSupplier done) {
        TestLogin.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }
}
