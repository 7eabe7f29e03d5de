/*
 * Drives the wholesale screens under Robolectric against the stub server, going from screen to
 * screen by taps, picked dialog rows and typed fields, then asserting on rows in the server's
 * tables. Helpers build the shared state: pick and addItem work the picker and item dialogs,
 * approvedSale makes and approves a two-line sale through the UI, and openSale seeds an approved
 * 27.00 sale directly. The settlement tests lean on that 27.00 open amount, whichever way it was
 * made, and several tests pause and resume an ActivityController so a list reloads as it would
 * when the user comes back to it.
 */
package com.taltetro.cloud.pos.wholesale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.transfer.SheetsTestBase;
import com.taltetro.helper.view.TipMessageDialog;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * login, follow, click, type, settle, waitFor, latestDialog, nextDialog, toast and srv come from
 * SheetsTestBase; they are used here unqualified and without static imports.
 */
@RunWith(RobolectricTestRunner.class)
public class WholesaleJobTest extends SheetsTestBase {

    /** Opens a picker dialog by a tap on what shows at id, taps its row and confirms. */
    private void pick(Activity screen, int id, int row, int rows) throws Exception {
        // The last dialog is taken before the tap so nextDialog can tell the new picker apart from
        // one that was already showing.
        Dialog before = latestDialog();
        TestLogin.tapOn(screen.findViewById(id));
        Dialog d = nextDialog(before);
        ListView list = d.findViewById(R.id.lv_itemlist);
        // The picker's rows may arrive after it opens; waiting for the exact count keeps the tap
        // from landing on a list that is still empty.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        list.setSelection(row);
        settle();
        // ListView keeps children only for visible rows, so the child index is the row minus the
        // first visible position, e.g. row 5 with position 2 first on screen is child 3.
        TestLogin.tapOn(list.getChildAt(row - list.getFirstVisiblePosition()));
        settle();
        click(d, R.id.tv_confirm);
        settle();
    }

    private void addItem(Activity detail, String code, String qty) throws Exception {
        Dialog before = latestDialog();
        // The field is tapped before its text is set, as a user would focus it first.
        TestLogin.tapOn(detail.findViewById(R.id.et_search));
        ((TextView) detail.findViewById(R.id.et_search)).setText(code);
        click(detail, R.id.iv_search);
        Dialog item = nextDialog(before);
        // A filled sale price means the item lookup has finished, so the quantity is not typed
        // into a half-loaded dialog.
        waitFor(() -> ((TextView) item.findViewById(R.id.tv_saleprice)).getText().length() > 0);
        type(item, R.id.et_qty, qty);
        click(item, R.id.tv_confirm);
        settle();
    }

    // A new customer is saved with its area and price type.
    @Test
    public void customerAdded() throws Exception {
        WholeSaleAty wholesale = login("1001", "111111", "批发", WholeSaleAty.class);
        click(wholesale, R.id.iv_wholesale_cunsumer_doc);
        WholeSalerActivity customers = follow(wholesale, WholeSalerActivity.class);
        click(customers, R.id.iv_addwholesaler);
        AddWsorActivity addCustomer = follow(customers, AddWsorActivity.class);
        settle();
        ((TextView) addCustomer.findViewById(R.id.et_code)).setText("C002");
        ((TextView) addCustomer.findViewById(R.id.et_name)).setText("好邻居便利");
        // Row 1 of 2 areas; the assertion below expects it to store AreaId 2, and row 5 of 7 price
        // types stores AppointPrice 5.
        pick(addCustomer, R.id.tv_areaOrder, 1, 2);
        pick(addCustomer, R.id.tv_priceTypeOrder, 5, 7);
        click(addCustomer, R.id.tv_save);
        // Saving closes the form, so its finishing marks the save done before the table is read.
        waitFor(addCustomer::isFinishing);
        JsonObject customer = srv.find("WhsleCustomers", "Code", "C002");
        assertEquals("好邻居便利", customer.get("Name").getAsString());
        assertEquals(2, customer.get("AreaId").getAsLong());
        assertEquals(5, customer.get("AppointPrice").getAsLong());
    }

    /** A sale of two lines for the seed's customer, saved and approved. */
    private WsorderDetailActivity approvedSale() throws Exception {
        login("1001", "111111", "批发", WholeSaleAty.class);
        // Built straight with StatusCode "Receive" rather than reached through the sales list
        // menu, as newSheet does.
        AddWsOrderActivity add = Robolectric.buildActivity(AddWsOrderActivity.class,
                new Intent().putExtra("StatusCode", "Receive")).setup().get();
        // Row 0 of 1: the only customer the picker offers.
        pick(add, R.id.tv_Svendor, 0, 1);
        click(add, R.id.tv_next);
        WsorderDetailActivity detail = follow(add, WsorderDetailActivity.class);
        addItem(detail, "6901000000017", "10");
        addItem(detail, "6901000000024", "4");
        // Saving shows a dialog to confirm, and confirming it shows a second one; nextDialog(save)
        // waits for the dialog that comes after the first.
        Dialog before = latestDialog();
        click(detail, R.id.tv_save);
        Dialog save = nextDialog(before);
        click(save, R.id.tv_confirm);
        click(nextDialog(save), R.id.tv_confirm);
        // The detail screen is returned so callers can wait on its finishing or on the quick-pay
        // dialog it leaves.
        return detail;
    }

    /** A tap on 扫码付 and back on 现金: the way tapped reads white on blue, the other black on the light tab. */
    private static void payWaysSwapLooks(View root) {
        TextView cash = (TextView) TestLogin.shown(root, "现金"), scan = (TextView) TestLogin.shown(root, "扫码付");
        // Tapping back to cash checks the swap both ways, so a look that stays stuck after the
        // first tap still fails.
        TestLogin.tapOn(scan);
        assertLooks(scan, cash);
        TestLogin.tapOn(cash);
        assertLooks(cash, scan);
    }

    private static void assertLooks(TextView chosen, TextView other) {
        // Backgrounds are compared by the resource id they were created from, not by drawable
        // instance.
        assertEquals(R.drawable.bg_blue, shadowOf(chosen.getBackground()).getCreatedFromResId());
        assertEquals(chosen.getResources().getColor(R.color.white_color), chosen.getCurrentTextColor());
        assertEquals(R.drawable.bg_black, shadowOf(other.getBackground()).getCreatedFromResId());
        assertEquals(other.getResources().getColor(R.color.black_color), other.getCurrentTextColor());
    }

    // A sale sheet for a customer is saved and approved and stands open; its payment screen's
    // pay ways swap looks as tapped, and settling it by cash clears the customer's open amount.
    @Test
    public void saleApprovedThenSettledByCash() throws Exception {
        // With WhsleAutoSettle set to N the detail screen is expected to finish after approval,
        // whereas saleApprovedThenQuickPaid leaves the seeded setting and gets a pay dialog.
        srv.find("WhsleSettings", "Code", "WhsleAutoSettle").addProperty("Value", "N");
        WsorderDetailActivity detail = approvedSale();
        waitFor(detail::isFinishing);
        assertTrue(detail.isFinishing());
        JsonObject sale = srv.find("WhsleSheets", "SheetType", "sw");
        // Status 1 is the approved state that openSale also seeds.
        assertEquals(1, sale.get("Status").getAsInt());
        // the customer's wholesale price: 10 x 1.5 + 4 x 3.0
        assertEquals(27.0, sale.get("Amount").getAsDouble(), 0.001);
        ListView sales = Robolectric.buildActivity(WholeSaleOrderActivity.class).setup().get().findViewById(R.id.lv_order);
        // A matching adapter count alone does not mean a row was laid out, so the wait also needs
        // one child view.
        waitFor(() -> sales.getAdapter() != null && sales.getAdapter().getCount() == 1 && sales.getChildCount() == 1);
        // A list laid out with no height could have no children for another reason; a positive
        // height makes the child count meaningful.
        assertTrue("the sale list has room", sales.getHeight() > 0);
        assertEquals(1, sales.getChildCount());

        AddWpOrderActivity addPay = Robolectric.buildActivity(AddWpOrderActivity.class).setup().get();
        pick(addPay, R.id.tv_Svendor, 0, 1);
        click(addPay, R.id.tv_next);
        WporderDetailActivity pay = follow(addPay, WporderDetailActivity.class);
        TextView due = pay.findViewById(R.id.sale_money);
        // The amount due shows once the customer's open amount has loaded; it must equal the
        // sale's 27.0.
        waitFor(() -> "27.0".contentEquals(due.getText()));
        assertEquals("27.0", due.getText().toString());
        payWaysSwapLooks(pay.getWindow().getDecorView());
        // payWaysSwapLooks ends with cash tapped, so this pays by cash, as the CAS pay way below
        // confirms.
        click(pay, R.id.tv_sure);
        waitFor(() -> pay.findViewById(R.id.iv_success).getVisibility() == View.VISIBLE);
        assertEquals("再来一单", ((TextView) pay.findViewById(R.id.tv_sure)).getText().toString());
        // The sale object is the same one the stub holds, so its SettledAmount reflects the
        // settlement just made.
        assertEquals(27.0, sale.get("SettledAmount").getAsDouble(), 0.001);
        assertEquals("CAS", srv.find("WhsleSettleSheets", "CustomerId", 1).get("PayWay").getAsString());
        ListView settled = Robolectric.buildActivity(WholePayOrderActivity.class).setup().get().findViewById(R.id.lv_order);
        // Same two-part wait as for the sale list: one adapter row and one laid-out child.
        waitFor(() -> settled.getAdapter() != null && settled.getAdapter().getCount() == 1 && settled.getChildCount() == 1);
        assertTrue("the settlement list has room", settled.getHeight() > 0);
        assertEquals(1, settled.getChildCount());
    }

    /** 批发 → 批发单 → a tap on the word 新增单据 → the word of the kind (销售单, 退货单): the new sheet's form. */
    private AddWsOrderActivity newSheet(String kind) {
        WholeSaleAty wholesale = login("1001", "111111", "批发", WholeSaleAty.class);
        // Screens are opened by tapping the words shown, not ids, so the test also checks those
        // labels are there.
        TestLogin.tapOn(TestLogin.shown(wholesale.getWindow().getDecorView(), "批发单"));
        WholeSaleOrderActivity orders = follow(wholesale, WholeSaleOrderActivity.class);
        TestLogin.tapOn(TestLogin.shown(orders.getWindow().getDecorView(), "新增单据"));
        TestLogin.tapOn(TestLogin.shown(orders.getWindow().getDecorView(), kind));
        // follow expects the tapped kind to have started the new-sheet form from the orders
        // screen.
        return follow(orders, AddWsOrderActivity.class);
    }

    // 批发结算: a tap on the word 新增单据 opens the settlement form, 筛选 opens the filter and 返回 leaves.
    @Test
    public void settlementListWordsWork() throws Exception {
        WholeSaleAty wholesale = login("1001", "111111", "批发", WholeSaleAty.class);
        TestLogin.tapOn(TestLogin.shown(wholesale.getWindow().getDecorView(), "批发结算"));
        WholePayOrderActivity list = follow(wholesale, WholePayOrderActivity.class);
        View top = list.getWindow().getDecorView();
        TestLogin.tapOn(TestLogin.shown(top, "新增单据"));
        // The settlement form must start from the list; the list itself stays open for the next
        // taps.
        follow(list, AddWpOrderActivity.class);
        TestLogin.tapOn(TestLogin.shown(top, "筛选"));
        assertTrue("the filter", list.findViewById(R.id.ly_ad_filter).isShown());
        TestLogin.tapOn(TestLogin.shown(top, "返回"));
        // 返回 must finish the list screen.
        assertTrue(list.isFinishing());
    }

    // With no settlements, a search on the empty 批发结算 list fails nothing and finds none; a settlement
    // made from its 新增单据 shows on the list once back on it.
    @Test
    public void emptySettlementListSearchesThenShowsANewOne() throws Exception {
        WholeSaleAty wholesale = login("1001", "111111", "批发", WholeSaleAty.class);
        // The seeded sale gives the settlement made later an open amount of 27.0.
        openSale();
        TestLogin.tapOn(TestLogin.shown(wholesale.getWindow().getDecorView(), "批发结算"));
        // The screen is built from the intent the tap started, so the test holds a controller it
        // can pause and resume.
        ActivityController<WholePayOrderActivity> screen =
                Robolectric.buildActivity(WholePayOrderActivity.class, TestLogin.started(wholesale)).setup();
        WholePayOrderActivity list = screen.get();
        ListView rows = list.findViewById(R.id.lv_order);
        // Any TipMessageDialog on screen counts as a failure of the search.
        BooleanSupplier failed = () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TipMessageDialog);
        // The first load of the empty list ends in a toast; clearing it lets the next wait see
        // only the search's own toast.
        waitFor(() -> toast() != null);
        ShadowToast.reset();
        TestLogin.tapOn(list.findViewById(R.id.et_search));
        ((TextView) list.findViewById(R.id.et_search)).setText("东方");
        settle();
        // Lets work the search posted with a delay on the main looper run before waiting for its
        // result.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Either a toast or a failure dialog ends the wait, so the next assertion can tell the two
        // apart.
        waitFor(() -> toast() != null || failed.getAsBoolean());
        assertFalse("no failure", failed.getAsBoolean());
        assertEquals(0, rows.getCount());

        TestLogin.tapOn(TestLogin.shown(list.getWindow().getDecorView(), "新增单据"));
        AddWpOrderActivity addPay = follow(list, AddWpOrderActivity.class);
        // The list is paused while the settlement is made, so the resume below acts as coming back
        // to it and must reload.
        screen.pause();
        pick(addPay, R.id.tv_Svendor, 0, 1);
        click(addPay, R.id.tv_next);
        WporderDetailActivity pay = follow(addPay, WporderDetailActivity.class);
        waitFor(() -> "27.0".contentEquals(((TextView) pay.findViewById(R.id.sale_money)).getText()));
        click(pay, R.id.tv_sure);
        waitFor(() -> pay.findViewById(R.id.iv_success).getVisibility() == View.VISIBLE);
        screen.resume();
        // A settlement list row appears only after the resume, so this checks the reload and not
        // the first load.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(1, rows.getChildCount());
    }

    // Going on to a sale sheet without a customer is refused on the spot. Its customer row reads 批发客户.
    @Test
    public void saleSheetWithoutCustomerIsRefused() throws Exception {
        AddWsOrderActivity add = newSheet("销售单");
        // Label and value share a parent, so 批发客户 labels the customer row itself and not some
        // other text on screen.
        assertEquals("the customer row's label", add.findViewById(R.id.tv_Svendor).getParent(),
                TestLogin.shown(add.getWindow().getDecorView(), "批发客户").getParent());
        click(add, R.id.tv_next);
        settle();
        assertEquals("请选择批发商！", toast());
        // No activity was started from the form, so the refusal happened before any next screen.
        assertNull(TestLogin.started(add));
    }

    // A new return sheet's reference row reads 批发销售单 beside its value.
    @Test
    public void returnSheetRefersToASale() throws Exception {
        AddWsOrderActivity add = newSheet("退货单");
        assertEquals(add.findViewById(R.id.tv_SpurOrder).getParent(),
                TestLogin.shown(add.getWindow().getDecorView(), "批发销售单").getParent());
    }

    /** An approved sale of 27.00 for the seed's customer, open to settle. */
    private JsonObject openSale() {
        JsonObject sale = new JsonObject();
        // Id, TenantId and CustomerId 1 tie the sale to the seed's tenant and customer, the one
        // the pickers offer at row 0.
        sale.addProperty("Id", 9);
        sale.addProperty("TenantId", 1);
        sale.addProperty("SheetType", "sw");
        sale.addProperty("SheetNo", "SW20260101009");
        sale.addProperty("CustomerId", 1);
        sale.addProperty("Status", 1);
        // 27.0 equals the sale approvedSale builds, so the settlement tests expect the same amount
        // due either way.
        sale.addProperty("Amount", 27.0);
        sale.addProperty("OperDate", "2026-01-01 10:00:00");
        srv.table("WhsleSheets").add(sale);
        return sale;
    }

    // The settlement form's customer row reads 批发客户. Receiving more than the customer owes is refused; money and discount together may settle it.
    @Test
    public void settlementAboveTheOpenAmountIsRefused() throws Exception {
        login("1001", "111111", "批发", WholeSaleAty.class);
        JsonObject sale = openSale();

        AddWpOrderActivity addPay = Robolectric.buildActivity(AddWpOrderActivity.class).setup().get();
        assertTrue("the customer row", TestLogin.shown(addPay.getWindow().getDecorView(), "批发客户").isShown());
        pick(addPay, R.id.tv_Svendor, 0, 1);
        click(addPay, R.id.tv_next);
        WporderDetailActivity pay = follow(addPay, WporderDetailActivity.class);
        waitFor(() -> "27.0".contentEquals(((TextView) pay.findViewById(R.id.sale_money)).getText()));
        ((TextView) pay.findViewById(R.id.receive_money)).setText("30");
        click(pay, R.id.tv_sure);
        settle();
        assertEquals("收款金额不得大于应结金额", toast());
        assertEquals(0, srv.table("WhsleSettleSheets").size());

        ((TextView) pay.findViewById(R.id.receive_money)).setText("25");
        ((TextView) pay.findViewById(R.id.discount_money)).setText("2");
        click(pay, R.id.tv_sure);
        waitFor(() -> pay.findViewById(R.id.iv_success).getVisibility() == View.VISIBLE);
        assertEquals(27.0, sale.get("SettledAmount").getAsDouble(), 0.001);
        // The discount is stored on the settlement sheet apart from the received money, while the
        // sale counts both as settled.
        assertEquals(2.0, srv.find("WhsleSettleSheets", "CustomerId", 1).get("DiscountAmount").getAsDouble(), 0.001);
    }

    // With quick pay on, approving a sale offers to settle it at once; its pay ways swap looks as tapped,
    // and paying cash there settles it.
    @Test
    public void saleApprovedThenQuickPaid() throws Exception {
        WsorderDetailActivity detail = approvedSale();
        // With the seeded settings, approving leaves a quick-pay dialog after the confirm dialogs;
        // it is taken as the next one shown.
        Dialog quick = nextDialog(latestDialog());
        TextView due = quick.findViewById(R.id.sale_money);
        waitFor(() -> "27.0".contentEquals(due.getText()));
        payWaysSwapLooks(quick.getWindow().getDecorView());
        click(quick, R.id.tv_sure);
        waitFor(() -> quick.findViewById(R.id.iv_success).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, quick.findViewById(R.id.iv_success).getVisibility());
        // The sale is fetched from the table here, since this test keeps no reference to it.
        assertEquals(27.0, srv.find("WhsleSheets", "SheetType", "sw").get("SettledAmount").getAsDouble(), 0.001);
        assertEquals("CAS", srv.find("WhsleSettleSheets", "CustomerId", 1).get("PayWay").getAsString());
    }

    // A pull-up on the empty 批发单 list finds no more; a sale made later shows once the list is back in front.
    @Test
    public void emptySaleListPulledUpThenShowsANewOne() throws Exception {
        login("1001", "111111", "批发", WholeSaleAty.class);
        ActivityController<WholeSaleOrderActivity> screen = Robolectric.buildActivity(WholeSaleOrderActivity.class).setup();
        WholeSaleOrderActivity orders = screen.get();
        ListView rows = orders.findViewById(R.id.lv_order);
        waitFor(() -> rows.getAdapter() != null);
        // onLoadMore is called directly instead of dragging, giving the list's pull-up handler its
        // own view.
        orders.onLoadMore(orders.findViewById(R.id.dish_refreshview));
        waitFor(() -> "没有更多数据了".equals(toast()));
        screen.pause();
        // The seeded sale is dated today at midnight, so the list's reload on resume is expected
        // to include it.
        openSale().addProperty("OperDate", new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date()));
        screen.resume();
        // Waits on the adapter's count, since the row arrives only after the resume reloads the
        // list.
        waitFor(() -> rows.getCount() == 1);
        assertEquals(1, rows.getCount());
    }
}
