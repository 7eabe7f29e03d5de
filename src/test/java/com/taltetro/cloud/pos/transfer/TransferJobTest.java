/*
 * Runs the chain requisition and transfer flows against the stub server, logging in as the branch
 * operator (1002) or the head office (1001) through the base class. Tests move between screens by
 * following the intent each screen started, and they check the result in the stub's ChainSheets
 * and Stocks tables. Dialogs are found by taking the latest one before an action and waiting for a
 * newer one after it. The first test crosses both roles: the branch saves and approves a
 * requisition, then the head office turns it into a transfer.
 */
package com.taltetro.cloud.pos.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferJobTest extends SheetsTestBase {

    /** Adds one item to the open sheet: search it, give the quantity in the item dialog, confirm. */
    private void addItem(android.app.Activity detail, String code, String qty) throws Exception {
        // Taken before the search, so nextDialog returns only the item dialog that the search
        // opens.
        Dialog before = latestDialog();
        ((TextView) detail.findViewById(R.id.et_search)).setText(code);
        click(detail, R.id.iv_search);
        Dialog item = nextDialog(before);
        // The stock line fills in once the item's stock arrives; the quantity is typed only after
        // that.
        waitFor(() -> ((TextView) item.findViewById(R.id.tv_stork)).getText().toString().startsWith("库存"));
        type(item, R.id.et_qty, qty);
        click(item, R.id.tv_confirm);
        // Gives the confirm's work time to finish before the next item is searched.
        settle();
    }

    // The branch asks the head office for two items, saves and approves the requisition; the head
    // office turns it into a transfer, which moves the goods and marks the requisition as sent.
    @Test
    public void requisitionApprovedThenTransferredFromIt() throws Exception {
        // The branch operator, 1002, makes the requisition.
        TransferDirectAty chain = login("1002", "222222", "连锁", TransferDirectAty.class);
        click(chain, R.id.iv_reqOrder);
        ReqOrderActivity list = follow(chain, ReqOrderActivity.class);
        click(list, R.id.iv_addorder);
        AddReqOrderAty add = follow(list, AddReqOrderAty.class);
        // The sending branch loads from the server; the next step needs it set.
        waitFor(() -> "总店".contentEquals(((TextView) add.findViewById(R.id.tv_Sendbranch)).getText()));
        TestLogin.tapOn(add.findViewById(R.id.tv_validatime)); // 有效期: its date wheels, 确定 takes today
        TestLogin.tapOn(add.tv_confirm);
        // Confirming the date wheels without turning them must still give a yyyy-MM-dd date.
        assertTrue(((TextView) add.findViewById(R.id.tv_validatime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        click(add, R.id.tv_next);
        ReqOrderDetailActivity detail = follow(add, ReqOrderDetailActivity.class);
        addItem(detail, "6901000000017", "10");
        addItem(detail, "6901000000024", "5");
        saveAndApprove(detail);
        assertTrue(detail.isFinishing());

        // The stored requisition: type yh, BranchId 1, DBranchId 2, approved (Status 1), with the
        // two lines added.
        JsonObject req = rows("ChainSheets").get(0);
        assertEquals("yh", req.get("SheetType").getAsString());
        assertEquals(2, req.get("DBranchId").getAsLong());
        assertEquals(1, req.get("BranchId").getAsLong());
        assertEquals(1, req.get("Status").getAsInt());
        assertEquals(2, req.getAsJsonArray("Detail").size());
        // the requisition list shows it approved
        ReqOrderActivity listed = Robolectric.buildActivity(ReqOrderActivity.class).setup().get();
        android.widget.ListView rows = listed.findViewById(R.id.lv_order);
        // Needs a laid-out child as well as adapter data, so the height and child checks below are
        // meaningful.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
        assertTrue("the list has room", rows.getHeight() > 0);
        assertEquals(1, rows.getChildCount());
        assertEquals(1, ((com.taltetro.tdhelper.chainSheetMasterDto) rows.getAdapter().getItem(0)).getStatus());

        // the head office opens the approved requisition from its list by its row and generates the transfer
        TransferDirectAty head = login("1001", "111111", "连锁", TransferDirectAty.class);
        click(head, R.id.iv_reqOrder);
        ReqOrderActivity headList = follow(head, ReqOrderActivity.class);
        android.widget.ListView headRows = headList.findViewById(R.id.lv_order);
        waitFor(() -> headRows.getChildCount() == 1);
        // The tap is on the row's sheet number, the way a person opens it from the list.
        TestLogin.tapOn(headRows.getChildAt(0).findViewById(R.id.tv_sheetno));
        ReqOrderDetailActivity approved = TestLogin.next(headList, ReqOrderDetailActivity.class);
        // The generate-transfer bar shows only once the approved sheet has loaded; the menu icon
        // stays hidden because an approved sheet cannot be edited or deleted.
        waitFor(() -> approved.findViewById(R.id.ly_generatTransfO).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, approved.findViewById(R.id.iv_set).getVisibility());
        click(approved, R.id.tv_generatTransfO);
        AddTransOrderAty addTrans = follow(approved, AddTransOrderAty.class);
        // The new transfer takes the requisition's number and its branch (2) before it can go on.
        waitFor(() -> req.get("SheetNo").getAsString().contentEquals(((TextView) addTrans.findViewById(R.id.tv_reqOrder)).getText()));
        waitFor(() -> addTrans.transfinBranchDto != null && addTrans.transfinBranchDto.getBranchId() == 2);
        click(addTrans, R.id.tv_next);
        TransOrderDetailActivity trans = follow(addTrans, TransOrderDetailActivity.class);
        settle();
        saveAndApprove(trans);

        // The transfer is the second ChainSheets row: type db, approved, VoucherNo set to the
        // requisition's number; the requisition's DeliverStatus becomes 2 and branch 2 gets a
        // stock row.
        JsonObject db = rows("ChainSheets").get(1);
        assertEquals("db", db.get("SheetType").getAsString());
        assertEquals(1, db.get("Status").getAsInt());
        assertEquals(req.get("SheetNo").getAsString(), db.get("VoucherNo").getAsString());
        assertEquals(2, req.get("DeliverStatus").getAsInt());
        assertTrue(srv.find("Stocks", "BranchId", 2) != null);
    }

    // The head office's new requisition, opened by a tap on the word 新增单据: 要货门店 asks for a
    // branch by its hint, and a tap there opens 门店选择.
    @Test
    public void headOfficeRequisitionAsksForTheBranch() throws Exception {
        TransferDirectAty chain = login("1001", "111111", "连锁", TransferDirectAty.class);
        click(chain, R.id.iv_reqOrder);
        ReqOrderActivity list = follow(chain, ReqOrderActivity.class);
        TextView search = list.findViewById(R.id.et_search); // 清除 shows once a person types; its word empties the box
        // Typing shows the clear icon only after the 200 ms pause, so the test sleeps and then
        // runs 300 ms of looper time.
        search.setText("YH");
        Thread.sleep(250); // the list asks once typing has paused 200 ms
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        waitFor(() -> list.findViewById(R.id.iv_delete).isShown());
        // Tapping the word 清除 must empty the search box.
        TestLogin.tapOn(TestLogin.shown(list.getWindow().getDecorView(), "清除"));
        assertEquals("", search.getText().toString());
        TestLogin.tapOn(TestLogin.shown(list.getWindow().getDecorView(), "新增单据"));
        AddReqOrderAty add = follow(list, AddReqOrderAty.class);
        TextView branch = add.findViewById(R.id.tv_ReqBranch);
        // The branch field gets its listener only after the screen has loaded; tapping it sooner
        // would do nothing.
        waitFor(branch::hasOnClickListeners);
        assertEquals("", branch.getText().toString());
        assertEquals("请选择要货门店", String.valueOf(branch.getHint()));
        Dialog before = latestDialog();
        // For the head office the branch field starts empty with its hint, and a tap opens the
        // branch picker.
        TestLogin.tapOn(branch);
        assertEquals("门店选择", ((TextView) nextDialog(before).findViewById(R.id.tv_title)).getText().toString());
    }

    // Approving while a line is still unsaved is refused, and nothing is sent for approval.
    @Test
    public void approveWithUnsavedLineIsRefused() throws Exception {
        login("1002", "222222", "连锁", TransferDirectAty.class);
        AddReqOrderAty add = Robolectric.buildActivity(AddReqOrderAty.class).setup().get();
        waitFor(() -> "总店".contentEquals(((TextView) add.findViewById(R.id.tv_Sendbranch)).getText()));
        ((TextView) add.findViewById(R.id.tv_validatime)).setText("2099-12-31");
        click(add, R.id.tv_next);
        ReqOrderDetailActivity detail = follow(add, ReqOrderDetailActivity.class);
        addItem(detail, "6901000000017", "3");
        android.widget.ListView lines = detail.findViewById(R.id.lv_dish_proitem);
        // The latest dialog after the add, so the edit dialog the row tap opens can be told apart
        // from it.
        Dialog added = latestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the page's scroll to its top ends
        TestLogin.tapShown(lines.getChildAt(0).findViewById(R.id.tv_itemName)); // the line opens its edit dialog
        assertTrue(nextDialog(added) instanceof ReqOItemEditDialog);
        // Approving while the line's edit dialog is open must show the save-first toast and send
        // nothing, so ChainSheets stays empty.
        click(detail, R.id.tv_audit);
        settle();
        assertEquals("单据未保存,请先保存", toast());
        assertEquals(0, srv.table("ChainSheets").size());
    }

    // A new transfer: 调入门店 picks 东门分店 by its row, 关联要货单 takes the approved requisition picked by its row.
    @Test
    public void transferTakesTheRequisitionPickedByItsRow() throws Exception {
        // Gson's lenient parse takes unquoted keys and values; this seeds an approved requisition,
        // Id 9, for 东门分店 with one line of item 101.
        JsonObject req = com.google.gson.JsonParser.parseString("{Id: 9, TenantId: 1, SheetType: yh, TransNo: yh, SheetNo: YH20260101009,"
                + " BranchId: 1, DBranchId: 2, DBranchName: 东门分店, Status: 1, Detail: [{ItemId: 101, Qty: 4, Price: 0.8}]}").getAsJsonObject();
        srv.table("ChainSheets").add(req);
        TransferDirectAty chain = login("1001", "111111", "连锁", TransferDirectAty.class);
        TestLogin.tapOn(TestLogin.shown(chain.getWindow().getDecorView(), "调拨单"));
        TransOrderActivity list = follow(chain, TransOrderActivity.class);
        click(list, R.id.iv_addorder);
        AddTransOrderAty add = follow(list, AddTransOrderAty.class);
        // The branch list loads from the server; the picker is opened only once it has entries.
        waitFor(() -> !add.listbranch.isEmpty());
        TestLogin.tapOn(add.findViewById(R.id.tv_trinbranch));
        Dialog branches = latestDialog();
        android.widget.ListView shops = branches.findViewById(R.id.lv_itemlist);
        // Row 1 of the picker, the second row, is 东门分店, as the check below confirms.
        TestLogin.tapOn(shops.getChildAt(1).findViewById(R.id.tv_item));
        click(branches, R.id.tv_confirm);
        assertEquals("东门分店", ((TextView) add.findViewById(R.id.tv_trinbranch)).getText().toString());

        TestLogin.tapOn(add.findViewById(R.id.tv_reqOrder));
        ReqOrderListActivity pick = TestLogin.next(add, ReqOrderListActivity.class);
        android.widget.ListView sheets = pick.findViewById(R.id.lv_order);
        waitFor(() -> sheets.getChildCount() == 1);
        TestLogin.tapOn(sheets.getChildAt(0).findViewById(R.id.tv_sheetno));
        assertTrue(pick.isFinishing());
        // The picked list finished with a result; this hands its code and intent to add the way
        // the system would deliver them.
        org.robolectric.Shadows.shadowOf(add).receiveResult(new Intent(add, ReqOrderListActivity.class),
                org.robolectric.Shadows.shadowOf(pick).getResultCode(), org.robolectric.Shadows.shadowOf(pick).getResultIntent());
        waitFor(() -> "YH20260101009".contentEquals(((TextView) add.findViewById(R.id.tv_reqOrder)).getText()));
        assertEquals("YH20260101009", ((TextView) add.findViewById(R.id.tv_reqOrder)).getText().toString());
        // Taking the requisition fills the transfer with its one line.
        assertEquals(1, add.items.size());
    }

    // An unapproved requisition is deleted from its menu; the screen closes and the sheet is gone.
    @Test
    public void unapprovedRequisitionDeletedFromMenu() throws Exception {
        // Seeds an unapproved requisition, Id 7, and opens it by the same extras its list would
        // pass.
        login("1002", "222222", "连锁", TransferDirectAty.class);
        JsonObject sheet = new JsonObject();
        sheet.addProperty("Id", 7);
        sheet.addProperty("TenantId", 1);
        sheet.addProperty("SheetType", "yh");
        sheet.addProperty("SheetNo", "YH20260101007");
        sheet.addProperty("BranchId", 1);
        sheet.addProperty("DBranchId", 2);
        sheet.addProperty("Status", 0);
        sheet.add("Detail", new com.google.gson.JsonArray());
        srv.table("ChainSheets").add(sheet);
        Intent open = new Intent().putExtra("status", 0).putExtra("sheetid", 7L).putExtra("TransNo", "yh");
        ReqOrderDetailActivity detail = Robolectric.buildActivity(ReqOrderDetailActivity.class, open).setup().get();
        settle();
        // An unapproved sheet shows the menu icon, unlike the approved one in the first test.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_set).getVisibility());
        click(detail, R.id.iv_set);
        android.widget.PopupWindow menu = detail.popWnd;
        Dialog before = latestDialog();
        menu.getContentView().findViewById(R.id.ly_delete).performClick();
        // Confirming in the dialog deletes the sheet; the screen closes, the success toast shows
        // and the table is left empty.
        click(nextDialog(before), R.id.tvSure);
        waitFor(detail::isFinishing);
        assertEquals("删除成功", toast());
        assertEquals(0, srv.table("ChainSheets").size());
    }
}
