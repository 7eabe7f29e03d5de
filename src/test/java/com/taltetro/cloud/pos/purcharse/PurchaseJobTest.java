package com.taltetro.cloud.pos.purcharse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.goodsmanager.GoodsJobsTest;
import com.taltetro.cloud.pos.possecond.ManageUserActivity;
import com.taltetro.cloud.pos.possecond.ManageUserInfoActivity;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.cloud.pos.transfer.SheetsTestBase;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Vendor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest extends SheetsTestBase {

    /** From the purchase menu, 采购收/退货 → a tap on the word 新增单据 → 收货单 or 退货单 (kind): the new sheet's screen. */
    private AddOrderActivity newSheet(PurcharseDirectActivity purchase, int kind) {
        click(purchase, R.id.iv_purcharse);
        PurchaseOrderActivity orders = follow(purchase, PurchaseOrderActivity.class);
        TestLogin.tapOn(TestLogin.shown(orders.getWindow().getDecorView(), "新增单据"));
        TestLogin.tapOn(orders.findViewById(kind));
        return follow(orders, AddOrderActivity.class);
    }

    /** Opens the vendor picker of a new sheet by a tap on 供应商, once its rows have come: the picker. */
    private Dialog vendors(AddOrderActivity add) throws Exception {
        Dialog before = latestDialog();
        TestLogin.tapOn(TestLogin.shown(add.getWindow().getDecorView(), "供应商"));
        Dialog pick = nextDialog(before);
        ListView rows = pick.findViewById(R.id.lv_itemlist);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return pick;
    }

    /** Picks the vendor of a row and goes on: the sheet's screen. */
    private PorderDetailActivity sheetFor(AddOrderActivity add, int vendorRow) throws Exception {
        Dialog pick = vendors(add);
        ListView rows = pick.findViewById(R.id.lv_itemlist);
        waitFor(() -> rows.getAdapter().getCount() > vendorRow);
        rows.setSelection(vendorRow);
        settle();
        TestLogin.tapOn(rows.getChildAt(vendorRow - rows.getFirstVisiblePosition()));
        click(pick, R.id.tv_confirm);
        settle();
        click(add, R.id.tv_next);
        return follow(add, PorderDetailActivity.class);
    }

    /** Looks up a code on the sheet and types its quantity: the item dialog, before 确定. */
    private Dialog line(PorderDetailActivity detail, String code, String qty) throws Exception {
        Dialog before = latestDialog();
        ((TextView) detail.findViewById(R.id.et_search)).setText(code);
        click(detail, R.id.iv_search);
        Dialog item = nextDialog(before);
        type(item, R.id.et_qty, qty);
        return item;
    }

    /** Picks the vendor of a row, goes on, adds the lines (code, quantity, ...), saves and approves: the sheet's screen. */
    private PorderDetailActivity approvedSheet(AddOrderActivity add, int vendorRow, String... lines) throws Exception {
        PorderDetailActivity detail = sheetFor(add, vendorRow);
        for (int i = 0; i < lines.length; i += 2) {
            click(line(detail, lines[i], lines[i + 1]), R.id.tv_confirm);
            settle();
        }
        saveAndApprove(detail);
        assertTrue(detail.isFinishing());
        return detail;
    }

    // The administrator adds a vendor, which is listed; a receive sheet for it of two items at
    // their purchase prices is saved and approved: its amount shows, the goods are in stock, and
    // 采购单's list shows it.
    @Test
    public void vendorAddedThenReceiveSheetSavedApprovedAndListed() throws Exception {
        PurcharseDirectActivity purchase = login("1001", "111111", "采购", PurcharseDirectActivity.class);
        click(purchase, R.id.iv_vendor_doc);
        VendorActivity vendorDoc = follow(purchase, VendorActivity.class);
        click(vendorDoc, R.id.iv_addvendor);
        AddVendorActivity addVendor = follow(vendorDoc, AddVendorActivity.class);
        ((TextView) addVendor.findViewById(R.id.et_name)).setText("新鲜果蔬");
        ((TextView) addVendor.findViewById(R.id.et_contactperson)).setText("王五");
        click(addVendor, R.id.tv_save);
        waitFor(addVendor::isFinishing);
        JsonObject vendor = srv.find("Vendors", "Name", "新鲜果蔬");
        assertEquals("Y", vendor.get("Status").getAsString());

        VendorActivity vendors = Robolectric.buildActivity(VendorActivity.class).setup().get();
        ListView list = vendors.findViewById(R.id.lv_vendor);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("新鲜果蔬", ((Vendor) list.getAdapter().getItem(2)).Name);

        // 24 x 0.8 + 10 x 3.5
        PorderDetailActivity detail = approvedSheet(newSheet(purchase, R.id.ivReceiveOrder), 2,
                "6901000000017", "24", "6901000000031", "10");
        assertEquals("54.2", ((TextView) detail.findViewById(R.id.tv_amount)).getText().toString());
        JsonObject sheet = srv.find("PurchaseSheets", "SheetType", "PI");
        assertEquals("1", sheet.get("Status").getAsString());
        assertEquals(vendor.get("Id").getAsLong(), sheet.get("VendorId").getAsLong());
        assertEquals(54.2, sheet.get("Amount").getAsDouble(), 0.001);
        assertEquals(144.0, srv.find("Stocks", "ItemId", 101).get("Qty").getAsDouble(), 0.001);

        click(purchase, R.id.iv_purcharse);
        ListView orders = follow(purchase, PurchaseOrderActivity.class).findViewById(R.id.lv_order);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1 && orders.getChildCount() == 1);
        assertTrue("the list has room", orders.getHeight() > 0);
        assertEquals(1, orders.getChildCount());
        View row = orders.getChildAt(0); // the row on the screen
        assertEquals(sheet.get("SheetNo").getAsString(), ((TextView) row.findViewById(R.id.tv_sheetno)).getText().toString());
        assertEquals("金额 54.2", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
    }

    // 13 approved receive and return sheets (11 of them copies in the server's store). 高级筛选 → 确定,
    // the filters left as they are: the list still shows the first 10; a pull-up shows the other 3,
    // and a pull-down the first 10 again.
    @Test
    public void sheetListKeepsItsSheetsAfterTheFilter() throws Exception {
        PurcharseDirectActivity purchase = login("1001", "111111", "采购", PurcharseDirectActivity.class);
        approvedSheet(newSheet(purchase, R.id.ivReceiveOrder), 0, "6901000000017", "24");
        approvedSheet(newSheet(purchase, R.id.ivReturnOrder), 0, "6901000000017", "4");
        JsonObject made = srv.find("PurchaseSheets", "SheetType", "PI");
        for (int i = 0; i < 11; i++) {
            JsonObject copy = made.deepCopy();
            copy.addProperty("Id", srv.nextId("PurchaseSheets"));
            srv.table("PurchaseSheets").add(copy);
        }
        click(purchase, R.id.iv_purcharse);
        PurchaseOrderActivity orders = follow(purchase, PurchaseOrderActivity.class);
        ListView list = orders.findViewById(R.id.lv_order);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals(10, GoodsJobsTest.pulled(list, () -> {
            TestLogin.tapOn(orders.findViewById(R.id.iv_highSearch));
            TestLogin.tapOn(orders.findViewById(R.id.bt_confirm));
        }).getCount());
        MyPullToRefreshLayout pull = orders.findViewById(R.id.dish_refreshview);
        assertEquals(3, GoodsJobsTest.pulled(list, () -> orders.onLoadMore(pull)).getCount());
        assertEquals(10, GoodsJobsTest.pulled(list, () -> orders.onRefresh(pull)).getCount());
    }

    // A return sheet of two items at their purchase prices is saved and approved: its amount
    // shows and is stored, and the goods leave the stock.
    @Test
    public void returnSheetSavedAndApproved() throws Exception {
        PurcharseDirectActivity purchase = login("1001", "111111", "采购", PurcharseDirectActivity.class);
        // 4 x 0.8 + 2 x 3.5
        PorderDetailActivity detail = approvedSheet(newSheet(purchase, R.id.ivReturnOrder), 0,
                "6901000000017", "4", "6901000000031", "2");
        assertEquals("10.2", ((TextView) detail.findViewById(R.id.tv_amount)).getText().toString());
        JsonObject sheet = srv.find("PurchaseSheets", "SheetType", "RO");
        assertEquals("1", sheet.get("Status").getAsString());
        assertEquals(10.2, sheet.get("Amount").getAsDouble(), 0.001);
        assertEquals(116.0, srv.find("Stocks", "ItemId", 101).get("Qty").getAsDouble(), 0.001);
    }

    // The administrator makes the cashier 1003, who has no in-price grant, a 店长 in 员工管理; 1003's
    // receive sheet of 5 waters goes without prices and is stored at the water's purchase price.
    @Test
    public void receiveSheetWithoutInPriceGrantIsStoredAtThePurchasePrice() throws Exception {
        Activity home = TestLogin.home("80001001", "1001", "111111");
        click(home, R.id.radio_button3);
        settle();
        click(home, R.id.llusermanager);
        ManageUserActivity staff = follow(home, ManageUserActivity.class);
        ListView users = staff.findViewById(R.id.lvUser);
        waitFor(() -> users.getAdapter().getCount() == 3);
        users.performItemClick(null, 2, 2);
        ManageUserInfoActivity cashier = follow(staff, ManageUserInfoActivity.class);
        waitFor(() -> "1003".contentEquals(((TextView) cashier.findViewById(R.id.etCode)).getText()));
        ((Spinner) cashier.findViewById(R.id.spRole)).setSelection(1);   // 店长
        settle();
        click(cashier, R.id.tvSave);
        waitFor(cashier::isFinishing);

        PurcharseDirectActivity purchase = login("1003", "333333", "采购", PurcharseDirectActivity.class);
        PorderDetailActivity detail = approvedSheet(newSheet(purchase, R.id.ivReceiveOrder), 0, "6901000000017", "5");
        assertEquals("--", ((TextView) detail.findViewById(R.id.tv_amount)).getText().toString());
        JsonObject sheet = srv.find("PurchaseSheets", "SheetType", "PI");
        assertEquals(4.0, sheet.get("Amount").getAsDouble(), 0.001);   // 5 x 0.8
    }

    // A purchase price typed in the item dialog is the line's price: 10 x 0.9 saves a 9.0 sheet.
    @Test
    public void typedPurchasePriceIsSaved() throws Exception {
        PorderDetailActivity detail = sheetFor(newSheet(login("1001", "111111", "采购", PurcharseDirectActivity.class), R.id.ivReceiveOrder), 0);
        Dialog item = line(detail, "6901000000017", "10");
        TextView price = item.findViewById(R.id.tv_saleprice);
        assertTrue("the price takes typing", price.onCheckIsTextEditor());
        price.setText("0.9");
        click(item, R.id.tv_confirm);
        settle();
        saveAndApprove(detail);
        assertEquals(9.0, srv.find("PurchaseSheets", "SheetType", "PI").get("Amount").getAsDouble(), 0.001);
    }

    // A quantity typed from its decimal point: the lone "." is taken in the box, and 确定 on it is
    // refused with a message, the item dialog staying open.
    @Test
    public void quantityStartedWithItsDecimalPoint() throws Exception {
        PorderDetailActivity detail = sheetFor(newSheet(login("1001", "111111", "采购", PurcharseDirectActivity.class), R.id.ivReceiveOrder), 0);
        Dialog item = line(detail, "6901000000017", ".");
        click(item, R.id.tv_confirm);
        settle();
        assertEquals("输入的数字无效", toast());
        assertTrue(item.isShowing());
    }

    // With one line on a receive sheet its search box and found list show: 6901 finds four items,
    // and a tap on 绿茶500ml there makes it the second line.
    @Test
    public void secondLinePickedFromTheFoundList() throws Exception {
        PorderDetailActivity detail = sheetFor(newSheet(login("1001", "111111", "采购", PurcharseDirectActivity.class), R.id.ivReceiveOrder), 0);
        click(line(detail, "6901000000017", "5"), R.id.tv_confirm);
        settle();
        TextView search = detail.findViewById(R.id.et_search);
        TestLogin.tapOn(search);
        search.setText("6901");
        Thread.sleep(250); // the sheet searches 200 ms (wall clock) after the last keystroke
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ListView found = detail.findViewById(R.id.lv_likequery);
        waitFor(() -> found.getChildCount() == 4);
        detail.findViewById(R.id.sv_detail).scrollTo(0, search.getTop()); // the screen scrolls down to the list
        Dialog before = latestDialog();
        TestLogin.tapOn(TestLogin.shown(found, "绿茶500ml"));
        Dialog item = nextDialog(before);
        type(item, R.id.et_qty, "2");
        click(item, R.id.tv_confirm);
        settle();
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_dish_proitem)).getChildCount());
        saveAndApprove(detail);
        assertEquals(2, srv.find("PurchaseSheets", "SheetType", "PI").getAsJsonArray("Items").size());
    }

    // A saved receive sheet, opened from 采购收/退货's list, shows only its query bar; its menu under
    // 操作 shows 删除, 编辑 and 取消; 删除 asks first; 编辑 swaps the query bar for the edit bar.
    @Test
    public void savedSheetMenuShowsItsChoices() throws Exception {
        PurcharseDirectActivity purchase = login("1001", "111111", "采购", PurcharseDirectActivity.class);
        PorderDetailActivity sheet = sheetFor(newSheet(purchase, R.id.ivReceiveOrder), 0);
        click(line(sheet, "6901000000017", "5"), R.id.tv_confirm);
        settle();
        Dialog before = latestDialog();
        click(sheet, R.id.tv_save);
        click(nextDialog(before), R.id.tv_confirm);
        waitFor(() -> srv.find("PurchaseSheets", "SheetType", "PI") != null);
        click(purchase, R.id.iv_purcharse);
        PurchaseOrderActivity orders = follow(purchase, PurchaseOrderActivity.class);
        ListView list = orders.findViewById(R.id.lv_order);
        waitFor(() -> list.getChildCount() == 1);
        TestLogin.tapOn(list.getChildAt(0));
        PorderDetailActivity detail = TestLogin.next(orders, PorderDetailActivity.class);
        ListView lines = detail.findViewById(R.id.lv_dish_proitem);
        waitFor(() -> lines.getChildCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the page's scrolling settles
        View back = detail.findViewById(R.id.iv_wback_q), search = detail.findViewById(R.id.et_search);
        assertTrue(back.isShown());
        assertFalse("no edit bar before 编辑", search.isShown() || detail.findViewById(R.id.iv_delete_title).isShown());
        TestLogin.tapShown(detail.findViewById(R.id.iv_set));
        View menu = detail.popWnd.getContentView();
        for (String choice : new String[] {"删除", "编辑", "取消"})
            assertTrue(choice, TestLogin.shown(menu, choice).getHeight() > 0);
        before = latestDialog();
        TestLogin.tapOn(TestLogin.shown(menu, "删除"));
        Dialog ask = nextDialog(before);
        assertEquals("注意：您将删除此单，确定吗？", ((TextView) ask.findViewById(R.id.tvMessage)).getText().toString());
        click(ask, R.id.tvCancel);
        TestLogin.tapShown(detail.findViewById(R.id.iv_set));
        TestLogin.tapOn(TestLogin.shown(detail.popWnd.getContentView(), "编辑"));
        assertTrue("the edit bar after 编辑", search.isShown() && detail.findViewById(R.id.iv_delete_title).isShown());
        assertFalse(back.isShown());
    }

    // The vendor picker takes a typed filter: 东方 lists 东方日化 alone, and its clear button shows; a tap on 清除 empties it.
    @Test
    public void vendorPickerFiltersByTypedName() throws Exception {
        Dialog pick = vendors(newSheet(login("1001", "111111", "采购", PurcharseDirectActivity.class), R.id.ivReceiveOrder));
        ListView vendors = pick.findViewById(R.id.lv_itemlist);
        waitFor(() -> vendors.getAdapter().getCount() == 2);
        TextView search = pick.findViewById(R.id.et_search);
        assertTrue("the search takes typing", search.onCheckIsTextEditor());
        search.setText("东方");
        Thread.sleep(250); // the picker searches 200 ms (wall clock) after the last keystroke
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitFor(() -> vendors.getAdapter().getCount() == 1);
        assertEquals("东方日化", ((Vendor) vendors.getAdapter().getItem(0)).Name);
        assertEquals(View.VISIBLE, ((View) pick.findViewById(R.id.iv_delete).getParent()).getVisibility());
        TestLogin.tapOn(TestLogin.shown(pick.getWindow().getDecorView(), "清除"));
        assertEquals("a tap on 清除 empties the box", "", search.getText().toString());
    }

    // Going on without a vendor is refused on the spot: nothing is opened and nothing is sent. The vendor row reads 供应商.
    @Test
    public void receiveSheetWithoutVendorIsRefused() throws Exception {
        AddOrderActivity add = newSheet(login("1001", "111111", "采购", PurcharseDirectActivity.class), R.id.ivReceiveOrder);
        assertEquals("the vendor row's label", add.findViewById(R.id.tv_vendor), TestLogin.shown(add.getWindow().getDecorView(), "供应商"));
        click(add, R.id.tv_next);
        settle();
        assertEquals("请选择供应商！", toast());
        assertNull(TestLogin.started(add));
        assertNull(srv.find("PurchaseSheets", "SheetType", "PI"));
    }

    // A new sheet's reference list (a receive sheet's 采购订单, a return sheet's 收货订单) shows the one approved sheet
    // of that kind, by a tap on that word, which stands beside the row's value; picking it takes over its number and vendor.
    private void pickRefSheet(Activity add, String kind, Class<? extends Activity> listClass, String no, String vendor) throws Exception {
        View label = TestLogin.shown(add.getWindow().getDecorView(), kind);
        assertEquals(kind + " beside its value", add.findViewById(R.id.tv_SpurOrder).getParent(), label.getParent());
        TestLogin.tapOn(label);
        Intent asked = shadowOf(add).peekNextStartedActivityForResult().intent;
        Activity orders = follow(add, listClass);
        ListView list = orders.findViewById(R.id.lv_order);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        TestLogin.tapOn(list.getChildAt(0));
        assertTrue(orders.isFinishing());
        shadowOf(add).receiveResult(asked, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
        TextView ref = add.findViewById(R.id.tv_SpurOrder);
        waitFor(() -> no.contentEquals(ref.getText()));
        assertEquals(vendor, ((TextView) add.findViewById(R.id.tv_Svendor)).getText().toString());
    }

    // A standard receive sheet refers to the approved purchase order from the list that asks for page 1.
    @Test
    public void receiveSheetFromPurchaseOrder() throws Exception {
        pickRefSheet(newSheet(login("1001", "111111", "采购", PurcharseDirectActivity.class), R.id.ivReceiveOrder), "采购订单",
                PurOrderListActivity.class, "PO20260101001", "城南食品批发");
    }

    // A new return sheet refers to the approved receive sheet from its 收货订单 list and carries its
    // lines; its water line, 24 → 4, saves 3.2 + 7 + 2 = 12.2, and the approval takes 4 waters.
    @Test
    public void returnSheetFromReceiveSheet() throws Exception {
        PurcharseDirectActivity purchase = login("1001", "111111", "采购", PurcharseDirectActivity.class);
        approvedSheet(newSheet(purchase, R.id.ivReceiveOrder), 1, "6901000000017", "24", "6901000000031", "2", "6901000000024", "1");
        AddOrderActivity add = newSheet(purchase, R.id.ivReturnOrder);
        pickRefSheet(add, "收货订单", PurOrderListActivity.class,
                srv.find("PurchaseSheets", "SheetType", "PI").get("SheetNo").getAsString(), "东方日化");
        click(add, R.id.tv_next);
        PorderDetailActivity detail = follow(add, PorderDetailActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog before = latestDialog();
        TestLogin.tapShown(TestLogin.shown(detail.findViewById(R.id.lv_dish_proitem), "矿泉水550ml"));
        Dialog item = nextDialog(before);
        type(item, R.id.et_qty, "4");
        click(item, R.id.tv_confirm);
        settle();
        saveAndApprove(detail);
        assertEquals(12.2, srv.find("PurchaseSheets", "SheetType", "RO").get("Amount").getAsDouble(), 0.001);
        assertEquals(140.0, srv.find("Stocks", "ItemId", 101).get("Qty").getAsDouble(), 0.001); // 120 + 24 - 4
    }

    // Ls edition: a receive sheet refers to the approved purchase order, takes over its vendor and
    // lines, and is saved and approved.
    @Test
    public void lsReceiveSheetFromPurchaseOrder() throws Exception {
        login("1001", "111111", "采购", PurcharseDirectActivity.class);
        LsAddOrderActivity add = Robolectric.buildActivity(LsAddOrderActivity.class,
                new Intent().putExtra("StatusCode", "Receive")).setup().get();
        pickRefSheet(add, "采购订单", LsPurOrderListActivity.class, "PO20260101001", "城南食品批发");
        click(add, R.id.tv_next);
        LsPurcDetailActivity detail = follow(add, LsPurcDetailActivity.class);
        saveAndApprove(detail);
        assertTrue(detail.isFinishing());
        JsonObject sheet = srv.find("PurchaseSheets", "SheetType", "PI");
        assertEquals("1", sheet.get("Status").getAsString());
        assertEquals("PO20260101001", sheet.get("VoucherNo").getAsString());
        assertEquals(240.0, srv.find("Stocks", "ItemId", 101).get("Qty").getAsDouble(), 0.001);
    }
}
