package com.taltetro.cloud.pos.purcharse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.transfer.SheetsTestBase;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Vendor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest extends SheetsTestBase {

    private AddOrderActivity newReceiveSheet() {
        Intent it = new Intent().putExtra("StatusCode", "Receive");
        return Robolectric.buildActivity(AddOrderActivity.class, it).setup().get();
    }

    private void addItem(Activity detail, String code, String qty) throws Exception {
        Dialog before = latestDialog();
        ((TextView) detail.findViewById(R.id.et_search)).setText(code);
        click(detail, R.id.iv_search);
        Dialog item = nextDialog(before);
        type(item, R.id.et_qty, qty);
        click(item, R.id.tv_confirm);
        settle();
    }

    // A new vendor is added and listed; a receive sheet for it with two lines is saved and
    // approved, and the goods are in the branch's stock.
    @Test
    public void vendorAddedThenReceiveSheetSavedAndApproved() throws Exception {
        atBranch(1, "总店");
        localItem(101, "6901000000017", "矿泉水550ml");
        localItem(104, "6901000000048", "牙膏120g");
        PurcharseDirectActivity purchase = Robolectric.buildActivity(PurcharseDirectActivity.class).setup().get();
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

        AddOrderActivity add = newReceiveSheet();
        Dialog before = latestDialog();
        click(add, R.id.ly_vendor_view);
        Dialog pick = nextDialog(before);
        ListView rows = pick.findViewById(R.id.lv_itemlist);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.ly_item).performClick();
        click(pick, R.id.tv_confirm);
        settle();
        assertEquals("新鲜果蔬", ((TextView) add.findViewById(R.id.tv_Svendor)).getText().toString());
        click(add, R.id.tv_next);
        PorderDetailActivity detail = follow(add, PorderDetailActivity.class);
        addItem(detail, "6901000000017", "24");
        addItem(detail, "6901000000048", "2");
        before = latestDialog();
        click(detail, R.id.tv_save);
        Dialog save = nextDialog(before);
        click(save, R.id.tv_confirm);
        Dialog audit = nextDialog(save);
        click(audit, R.id.tv_confirm);
        waitFor(detail::isFinishing);
        assertTrue(detail.isFinishing());

        JsonObject sheet = srv.find("PurchaseSheets", "SheetType", "PI");
        assertEquals("1", sheet.get("Status").getAsString());
        assertEquals(vendor.get("Id").getAsLong(), sheet.get("VendorId").getAsLong());
        assertEquals(2, sheet.getAsJsonArray("Items").size());
        assertEquals(144.0, srv.find("Stocks", "ItemId", 101).get("Qty").getAsDouble(), 0.001);
    }

    // Going on without a vendor is refused on the spot: nothing is opened and nothing is sent.
    @Test
    public void receiveSheetWithoutVendorIsRefused() throws Exception {
        atBranch(1, "总店");
        AddOrderActivity add = newReceiveSheet();
        click(add, R.id.tv_next);
        settle();
        assertEquals("请选择供应商！", toast());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(0, srv.table("PurchaseSheets").size());
    }

    // Ls edition: a receive sheet refers to the approved purchase order, takes over its vendor and
    // lines, and is saved and approved.
    @Test
    public void lsReceiveSheetFromPurchaseOrder() throws Exception {
        atBranch(1, "总店");
        localItem(101, "6901000000017", "矿泉水550ml");
        LsAddOrderActivity add = Robolectric.buildActivity(LsAddOrderActivity.class,
                new Intent().putExtra("StatusCode", "Receive")).setup().get();
        click(add, R.id.ly_pur_view);
        Intent asked = shadowOf(add).peekNextStartedActivityForResult().intent;
        LsPurOrderListActivity orders = follow(add, LsPurOrderListActivity.class);
        ListView list = orders.findViewById(R.id.lv_order);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ly_orderitem).performClick();
        assertTrue(orders.isFinishing());
        shadowOf(add).receiveResult(asked, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
        TextView ref = add.findViewById(R.id.tv_SpurOrder);
        waitFor(() -> "PO20260101001".contentEquals(ref.getText()));
        assertEquals("城南食品批发", ((TextView) add.findViewById(R.id.tv_Svendor)).getText().toString());
        click(add, R.id.tv_next);
        LsPurcDetailActivity detail = follow(add, LsPurcDetailActivity.class);
        Dialog before = latestDialog();
        click(detail, R.id.tv_save);
        Dialog save = nextDialog(before);
        click(save, R.id.tv_confirm);
        click(nextDialog(save), R.id.tv_confirm);
        waitFor(detail::isFinishing);
        assertTrue(detail.isFinishing());
        JsonObject sheet = srv.find("PurchaseSheets", "SheetType", "PI");
        assertEquals("1", sheet.get("Status").getAsString());
        assertEquals("PO20260101001", sheet.get("VoucherNo").getAsString());
        assertEquals(240.0, srv.find("Stocks", "ItemId", 101).get("Qty").getAsDouble(), 0.001);
    }
}
