/*
 * Robolectric tests of goods management for the first seeded tenant: the list's category column,
 * search and paging, adding and editing items, prices, the long-press item menu, and pictures from
 * the device or a cropped camera shot. Before each test the server is reset and the
 * administrator's login opens GoodsListActivity into list. Tests then read srv's Items and
 * ItemPictures tables to confirm what the screens sent. pulled is also used by LsEditionTest, and
 * drinks and pageThrough are public, so they take the server, screen and views as arguments
 * instead of reading fields.
 */
package com.taltetro.cloud.pos.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.posmain.MemberTestSupport;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.CheckDetail;
import com.taltetro.tdhelper.Item;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.SimpleCategoryItemAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** Goods management after the administrator's login, from the home grid's 商品: list and search, add, edit, price, picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded for real; one sandbox for the class, as the native library loads once
public class GoodsJobsTest {

    /**
     * This stub server is reset before each test, and some tests reset it again to log in as
     * another user.
     */
    private StubServer srv;
    /**
     * Tests that log in again replace this list.
     */
    private GoodsListActivity list;

    @Before
    public void start() throws Exception {
        srv = TestStub.start();
        srv.reset();
        list = goods(TestLogin.home("80001001", "1001", "111111"), GoodsListActivity.class);
    }

    @Test
    public void listShowsTheFirstCategorysItemsAndSearches() throws Exception {
        ListView rows = list.findViewById(R.id.pullableListView);
        // The adapter must be non-empty before the count is read, so the 2 checked next are the
        // first category's seeded items.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        ListAdapter a = rows.getAdapter();
        assertEquals(2, a.getCount());
        assertEquals("矿泉水550ml", ((Item) a.getItem(0)).ItemName);
        ((EditText) list.findViewById(R.id.et_search)).setText("绿茶");
        Thread.sleep(250); // the box reloads 200 ms (wall clock) after the last keystroke
        // Both a new adapter and a single row are needed, so the answer to 绿茶 is not mistaken for
        // the first list.
        waitFor(() -> rows.getAdapter() != a && rows.getAdapter().getCount() == 1);
        assertEquals("6901000000024", ((Item) rows.getAdapter().getItem(0)).ItemCode);
    }

    @Test
    public void pullingUpPagesThroughACategoryAndOnIntoTheNext() {
        // The drinks are seeded after the list may already have loaded, which is why pageThrough
        // pulls down first to read 饮料 again with all its rows.
        drinks(srv);
        ListView rows = list.findViewById(R.id.pullableListView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0); // the first page, read before or after the drinks came
        pageThrough(list, list.findViewById(R.id.refresh_view), rows, list.findViewById(R.id.lv_category), r -> ((Item) r).ItemName, () -> {
            TestLogin.tapOn(list.findViewById(R.id.iv_highSearch)); // 高级筛选 → 饮料 → 确定
            TestLogin.tapShown(TestLogin.shown(list.findViewById(R.id.ly_category), "饮料"));
            TestLogin.tapShown(list.findViewById(R.id.bt_confirm));
        }, () -> {
            TestLogin.tapOn(list.findViewById(R.id.iv_highSearch)); // 高级筛选 → 重置
            TestLogin.tapShown(list.findViewById(R.id.bt_clear));
        });
    }

    /**
     * With more categories than the column shows, scrolled on down, a pull up past 饮料's last page moves on to 零食 and
     * marks it: the column keeps its place.
     */
    @Test
    public void theColumnKeepsItsPlaceWhenAPullMovesOnToTheNextCategory() throws Exception {
        // Categories 104 to 130 are added as copies of category 1, 27 in all, so the column holds
        // more than it can show at once.
        for (int i = 4; i <= 30; i++) {
            JsonObject category = srv.find("Categories", "Id", 1).deepCopy();
            category.addProperty("Id", 100 + i);
            category.addProperty("Code", "" + i);
            category.addProperty("Name", "类别" + i);
            srv.table("Categories").add(category);
        }
        // A second login is needed because the list from before was opened before these categories
        // existed.
        list = goods(TestLogin.home("80001001", "1001", "111111"), GoodsListActivity.class);
        ListView rows = list.findViewById(R.id.pullableListView), categories = list.findViewById(R.id.lv_category);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        categories.scrollListBy(categories.getHeight());   // the column scrolled on down
        shadowOf(Looper.getMainLooper()).idle();
        int first = categories.getFirstVisiblePosition();
        // The column must really have scrolled, or the later check of its place would prove
        // nothing.
        assertTrue(first > 0);
        // Without the extra drinks, 饮料 has a single page, so a pull-up moves on to 零食, whose first
        // row is 薯片原味70g.
        assertEquals("薯片原味70g", ((Item) pulled(rows, () -> list.onLoadMore(list.findViewById(R.id.refresh_view))).getItem(0)).ItemName);
        // selectItem 1 is the second category, 零食, which is now marked.
        assertEquals(1, ((SimpleCategoryItemAdapter) categories.getAdapter()).selectItem);
        assertEquals(first, categories.getFirstVisiblePosition());
    }

    /** 饮料 gets 31 items: two pages of 30. */
    public static void drinks(StubServer srv) {
        // These are copies of item 101 with ids 903 to 931 and names 饮料3 to 饮料31. With the 2
        // seeded drinks, page one ends at 饮料30 and page two starts with 饮料31.
        for (int i = 3; i <= 31; i++) {
            JsonObject water = srv.find("Items", "Id", 101L).deepCopy();
            water.addProperty("Id", 900 + i);
            water.addProperty("ItemName", "饮料" + i);
            srv.table("Items").add(water);
        }
    }

    /**
     * Pulls a screen's list by category (饮料 of two pages) down and up into 零食, clears the filter (clear) and pulls on
     * through 饮料, 零食 and 日用品, taps 饮料, then reloads 饮料's first page by the filter (firstPage): each page's first
     * row by name.
     */
    public static void pageThrough(MyPullToRefreshLayout.OnRefreshListener screen, MyPullToRefreshLayout pull, ListView rows,
                                   ListView cats, Function<Object, String> name, Runnable firstPage, Runnable clear) {
        assertEquals(30, pulled(rows, () -> screen.onRefresh(pull)).getCount()); // down: 饮料's first page again
        assertEquals("饮料31", name.apply(pulled(rows, () -> screen.onLoadMore(pull)).getItem(0)));
        assertEquals(30, pulled(rows, () -> screen.onRefresh(pull)).getCount());
        assertEquals("饮料31", name.apply(pulled(rows, () -> screen.onLoadMore(pull)).getItem(0)));
        assertEquals("薯片原味70g", name.apply(pulled(rows, () -> screen.onLoadMore(pull)).getItem(0))); // 零食
        assertEquals("饮料30", name.apply(pulled(rows, clear).getItem(29))); // 饮料's first page, only 饮料
        for (String first : new String[] {"饮料31", "薯片原味70g", "牙膏120g"}) // then 零食, then 日用品, not 零食 again
            assertEquals(first, name.apply(pulled(rows, () -> screen.onLoadMore(pull)).getItem(0)));
        // The adapter before the tap lets the wait spot the reload that the category tap causes.
        ListAdapter shown = rows.getAdapter();
        TestLogin.tapOn(cats.getChildAt(0).findViewById(R.id.tv_item)); // 饮料
        waitFor(() -> rows.getAdapter() != shown);
        assertEquals("饮料31", name.apply(pulled(rows, () -> screen.onLoadMore(pull)).getItem(0)));
        // firstPage reloads page one through the filter, giving 30 rows, after which the next
        // pull-up must again show page two.
        assertEquals(30, pulled(rows, firstPage).getCount());
        assertEquals("饮料31", name.apply(pulled(rows, () -> screen.onLoadMore(pull)).getItem(0)));
    }

    @Test
    public void aNewItemIsHeldByTheServer() {
        AddGoodsActivity screen = open(list, list.findViewById(R.id.tvaddgoods), AddGoodsActivity.class);
        ((EditText) screen.findViewById(R.id.et_itemcode)).setText("6909000000011");
        ((EditText) screen.findViewById(R.id.et_itemName)).setText("海苔卷");
        ((EditText) screen.findViewById(R.id.et_retailPrice)).setText("8.5");
        // Category and unit are chosen in dialogs rather than typed, so pick drives each dialog.
        pick(screen.findViewById(R.id.tv_category), "零食");
        pick(screen.findViewById(R.id.tv_unit), "袋");
        MemberTestSupport.click(screen.findViewById(R.id.tv_save));
        // The screen finishes only after the save, so the stored row and the closed screen are
        // awaited together.
        waitFor(() -> item("6909000000011") != null && screen.isFinishing());
        JsonObject held = item("6909000000011");
        assertEquals("海苔卷", held.get("ItemName").getAsString());
        assertEquals(8.5, held.get("SalePrice").getAsDouble(), 0);
        // The 零食 picked above is stored as CategoryId 2.
        assertEquals(2, held.get("CategoryId").getAsLong());
        assertEquals("袋", held.get("UnitName").getAsString());
        assertEquals("HTJ", held.get("Mnemonic").getAsString()); // made from the name as the item is saved
    }

    @Test
    public void anItemWithoutCodeIsRefusedBeforeSending() {
        AddGoodsActivity screen = open(list, list.findViewById(R.id.tvaddgoods), AddGoodsActivity.class);
        ((EditText) screen.findViewById(R.id.et_itemName)).setText("无码商品");
        // Without a code, the save stops at a toast. The second try checks the empty name the same
        // way.
        MemberTestSupport.click(screen.findViewById(R.id.tv_save));
        assertEquals("条码不能输入为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_itemcode)).setText("6909000000028");
        ((EditText) screen.findViewById(R.id.et_itemName)).setText("");
        MemberTestSupport.click(screen.findViewById(R.id.tv_save));
        assertEquals("品名不能输入为空！", ShadowToast.getTextOfLatestToast());
        // Neither attempt put a row on the server.
        assertNull(item("6909000000028"));
    }

    @Test
    public void anEditedNameReachesTheServer() throws Exception {
        // 零食 has one item, so row returns it, and tapping it opens the add screen filled for
        // editing.
        AddGoodsActivity screen = open(list, row("零食", null), AddGoodsActivity.class);
        EditText name = screen.findViewById(R.id.et_itemName);
        // The edit is typed only after the loaded name shows, so the typed name is the last write
        // to the field.
        waitFor(() -> "薯片原味70g".equals(name.getText().toString()));
        name.setText("薯片番茄味70g");
        MemberTestSupport.click(screen.findViewById(R.id.tv_save));
        waitFor(() -> "薯片番茄味70g".equals(item("6901000000031").get("ItemName").getAsString()));
        // The sale price, left untouched, keeps its stored value after the edit.
        assertEquals(6.0, item("6901000000031").get("SalePrice").getAsDouble(), 0);
    }

    @Test
    public void aPictureFromTheDeviceBecomesTheItemsPictureOnTheListAndOnTheEditScreen() throws Exception {
        // This puts a small JPEG in the public Pictures directory before the picture menu entry is
        // used.
        photo();
        ListView rows = list.findViewById(R.id.pullableListView);
        waitFor(() -> rows.getChildCount() > 0);
        pressAndTap(rows.getChildAt(0).findViewById(R.id.ly_item), "图片");
        waitFor(() -> "图片保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The stored ImagePath ends with the item's Id, 101.
        assertTrue(item("6901000000017").get("ImagePath").getAsString().endsWith("/101.jpg"));

        AddGoodsActivity screen = open(list, row("零食", null), AddGoodsActivity.class);
        waitFor(() -> "薯片原味70g".equals(((EditText) screen.findViewById(R.id.et_itemName)).getText().toString()));
        MemberTestSupport.click(screen.findViewById(R.id.iv_proPic));
        TestLogin.tapOn(TestLogin.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
        MemberTestSupport.click(screen.findViewById(R.id.tv_save));
        // ItemPictures gains a row for item 103, and the edit screen closes.
        waitFor(() -> srv.find("ItemPictures", "ItemId", 103L) != null && screen.isFinishing());
        assertTrue(item("6901000000031").get("ImagePath").getAsString().endsWith("/103.jpg"));

        srv.reset(); // the 星耀 edition's list, after its administrator's login
        LsGoodsListAty lsList = goods(TestLogin.home("80001002", "1001", "111111"), LsGoodsListAty.class);
        ListView lsRows = lsList.findViewById(R.id.pullableListView);
        waitFor(() -> lsRows.getChildCount() > 0);
        pressAndTap(lsRows.getChildAt(0).findViewById(R.id.ly_item), "图片");
        // A single picture row after the reset shows that the second tenant's list also saves a
        // picture through 图片.
        waitFor(() -> srv.table("ItemPictures").size() == 1);
    }

    @Test
    public void theInPriceShowsOnlyWithItsGrantAndMemberPrices2To5OnlyAfterTheirTap() throws Exception {
        AddGoodsActivity admin = open(list, row(null, "矿泉水"), AddGoodsActivity.class);
        assertTrue(admin.findViewById(R.id.et_buyPrice).isShown());
        srv.reset(); // the cashier
        // Operator 1003 sees neither the buying price field nor its label.
        list = goods(TestLogin.home("80001001", "1003", "333333"), GoodsListActivity.class);
        AddGoodsActivity screen = open(list, row(null, "矿泉水"), AddGoodsActivity.class);
        waitFor(() -> "矿泉水550ml".equals(((EditText) screen.findViewById(R.id.et_itemName)).getText().toString()));
        assertFalse(screen.findViewById(R.id.et_buyPrice).isShown() || screen.findViewById(R.id.tv_buyPrice).isShown());
        View vip2 = screen.findViewById(R.id.et_vipPrice2);
        assertFalse(vip2.isShown());
        // tapShown scrolls tv_mvip_text into view before tapping it, and the tap reveals member
        // prices 2 to 5.
        TestLogin.tapShown(screen.findViewById(R.id.tv_mvip_text));
        assertTrue(vip2.isShown());
    }

    @Test
    public void aCroppedCameraShotBecomesTheItemsPicture() throws Exception {
        // Camera permission is granted up front for the 拍照 choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddGoodsActivity screen = open(list, row("零食", null), AddGoodsActivity.class);
        waitFor(() -> "薯片原味70g".equals(((EditText) screen.findViewById(R.id.et_itemName)).getText().toString()));
        MemberTestSupport.click(screen.findViewById(R.id.iv_proPic));
        TestLogin.tapOn(TestLogin.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        // the camera and then the crop screen write their picture where they are told, as the system's would
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // The file is written before the result is delivered, so it exists when the screen handles
        // the camera's answer.
        jpeg(screen.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's EXTRA_OUTPUT is a file uri, so its path is opened directly.
        jpeg(new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        MemberTestSupport.click(screen.findViewById(R.id.tv_save));
        waitFor(() -> srv.find("ItemPictures", "ItemId", 103L) != null && screen.isFinishing());
    }

    @Test
    public void aNewRetailPriceReachesTheServer() throws Exception {
        // The long-press menu's 改价 starts the pricing screen, which is then read from the list's
        // started intents.
        pressAndTap(row(null, "绿茶"), "改价");
        PricingActivity screen = TestLogin.next(list, PricingActivity.class);
        EditText retail = screen.findViewById(R.id.et_retailPrice);
        waitFor(() -> retail.getText().toString().startsWith("3.5"));
        View vip2 = screen.findViewById(R.id.et_vipPrice2);
        assertFalse(vip2.isShown());
        // Tapping ly_morevipPrice reveals the extra member price rows.
        TestLogin.tapShown(screen.findViewById(R.id.ly_morevipPrice));
        assertTrue(vip2.isShown());
        retail.setText("3.8");
        MemberTestSupport.click(screen.findViewById(R.id.tv_save));
        waitFor(() -> "价格修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3.8, item("6901000000024").get("SalePrice").getAsDouble(), 0);
    }

    @Test
    public void aScannedCodeFromTheCloudLibraryBecomesAnItem() throws Exception {
        ListView rows = list.findViewById(R.id.pullableListView);
        waitFor(() -> rows.getAdapter() != null);
        // The scan's answer is handed straight to onActivityResult with the code in its code
        // extra. The code ends up in the search box, hence the pause that follows.
        list.onActivityResult(GoodsListActivity.ScanRequest, 8561, new Intent().putExtra("code", "6902000000015"));
        Thread.sleep(250); // the box reloads 200 ms (wall clock) after the last keystroke
        // No list item has this code, so a message dialog appears, and its tvSure opens the add
        // screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        AddGoodsActivity screen = open(list, ShadowDialog.getLatestDialog().findViewById(R.id.tvSure), AddGoodsActivity.class);
        // The name is already filled from the cloud library before anything is typed.
        assertEquals("苏打饼干400g", ((EditText) screen.findViewById(R.id.et_itemName)).getText().toString());
        pick(screen.findViewById(R.id.tv_category), "零食");
        MemberTestSupport.click(screen.findViewById(R.id.tv_save));
        waitFor(() -> item("6902000000015") != null);
        // The sale price of 12.8 arrives with the library entry and is not typed on this screen.
        assertEquals(12.8, item("6902000000015").get("SalePrice").getAsDouble(), 0);
    }

    @Test
    public void theMnemonicIsTheNamesPinyinInitials() {
        AddGoodsActivity screen = open(list, list.findViewById(R.id.tvaddgoods), AddGoodsActivity.class);
        ((EditText) screen.findViewById(R.id.et_itemName)).setText("矿泉水大瓶");
        EditText mnemonic = screen.findViewById(R.id.et_memoric);
        // Focusing the field fills it: 矿泉水大瓶 gives the initials K, Q, S, D and P.
        mnemonic.requestFocus();
        assertEquals("KQSDP", mnemonic.getText().toString());
    }

    private static void photo() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        jpeg(new FileOutputStream(new File(dir, "chips.jpg")));
    }

    private static void jpeg(OutputStream to) throws Exception {
        // A 40x30 solid red picture is enough for the decoders, and try-with-resources closes the
        // given stream even when compress fails.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = to) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the row where it shows (请选择类别, 请选择单位) and picks the entry of that name in the dialog it opens. */
    private static void pick(View shown, String name) {
        // The tap lands where the row shows, so the dialog it opens is the latest dialog.
        TestLogin.tapOn(shown);
        Dialog pick = ShadowDialog.getLatestDialog();
        assertTrue(pick.isShowing());
        ListView rows = pick.findViewById(R.id.lv_itemlist);
        waitFor(() -> rows.getAdapter().getCount() > 0); // the units load while the screen opens
        // Every entry with that name is tapped, and then the dialog's confirm takes the choice.
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (name.equals(((CheckDetail) rows.getAdapter().getItem(i)).getName()))
                MemberTestSupport.click(rows.getAdapter().getView(i, null, rows).findViewById(R.id.ly_item));
        MemberTestSupport.click(pick.findViewById(R.id.tv_confirm));
    }

    /**
     * A person's long press on a goods row, held past the long-press time and let go: its menu opens and no screen
     * with it, and 克隆, 改价 and 图片 each read on their whole icon where it lands. Then a tap on that word.
     */
    private static void pressAndTap(View row, String word) {
        Rect at = new Rect();
        row.getGlobalVisibleRect(at);
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t, and the looper runs for longer than the long-press
        // timeout after each one. With a 400 ms timeout, that is 600 ms, so the view sees a long
        // press and not a tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, at.exactCenterX(), at.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        }
        // No screen may start, because the release after the long press must not count as a tap on
        // the row.
        assertNull(TestLogin.started((Activity) row.getContext()));
        // The menu is a popup window, found through the application's shadow.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] icons = {R.id.iv_clone, R.id.iv_changeprice, R.id.iv_pic};
        String[] words = {"克隆", "改价", "图片"};
        for (int i = 0; i < 3; i++) {
            View icon = menu.findViewById(icons[i]);
            Rect iconAt = new Rect(), wordAt = new Rect();
            assertTrue(words[i], icon.getGlobalVisibleRect(iconAt) && TestLogin.shown(menu, words[i]).getGlobalVisibleRect(wordAt));
            // The icon's visible area must equal its full area, so no part of it is clipped.
            assertEquals(words[i], icon.getWidth() * icon.getHeight(), iconAt.width() * iconAt.height());
            // The word's centre lies inside its icon, so a tap on the word lands on the icon.
            assertTrue(words[i], iconAt.contains(wordAt.centerX(), wordAt.centerY()));
        }
        TestLogin.tapOn(TestLogin.shown(menu, word));
    }

    /** The list's only row, once the left column's category of that name is tapped, or else the search box holds that text. */
    private View row(String category, String search) throws Exception {
        ListView rows = list.findViewById(R.id.pullableListView);
        // More than one row means the whole first category has loaded, so the later count of
        // exactly one shows that the filter took effect.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        if (category != null) {
            ListView cats = list.findViewById(R.id.lv_category);
            for (int i = 0; i < cats.getAdapter().getCount(); i++)
                if (category.equals(((Category) cats.getAdapter().getItem(i)).getName()))
                    cats.performItemClick(cats.getChildAt(i), i, i);
        } else {
            ((EditText) list.findViewById(R.id.et_search)).setText(search);
            Thread.sleep(250); // the box reloads 200 ms (wall clock) after the last keystroke
        }
        // Both the adapter count and the laid-out children must be one, so getChildAt(0) is that
        // row.
        waitFor(() -> rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
        return rows.getChildAt(0).findViewById(R.id.ly_item);
    }

    /** The page that answers a pull of the list (down or up, as its pull layout calls it). */
    public static ListAdapter pulled(ListView rows, Runnable pull) {
        // The wait below relies on each answer setting a new adapter, which is how the end of the
        // load is seen.
        ListAdapter before = rows.getAdapter();
        pull.run();
        waitFor(() -> rows.getAdapter() != before);
        return rows.getAdapter();
    }

    private JsonObject item(String code) {
        return srv.find("Items", "ItemCode", code);
    }

    /** The home grid's 商品, opened as a tap opens it. */
    private static <T extends Activity> T goods(Activity home, Class<T> screen) {
        return open(home, TestLogin.entry(home, "商品"), screen);
    }

    /** Taps a view and opens the screen it started, as the system would. */
    private static <T extends Activity> T open(Activity from, View v, Class<T> screen) {
        MemberTestSupport.click(v);
        return TestLogin.next(from, screen);
    }

    /** Waits while the requests answer, letting the screens' delayed posts (the search box's 200 ms) run. */
    private static void waitFor(BooleanSupplier done) {
        TestLogin.waitFor(() -> {
            // Advancing 50 ms per round lets the search box's 200 ms post run after four rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }
}
