/*
 * Exercises the bill query screen against the stub server. Sales are committed through HttpHelper,
 * then a bill is brought up either from the recent bills or by typing its number. From there it is
 * reprinted to a local printer listener, returned a line at a time, or returned whole. sell and
 * commit put sales on the server, find and search show a bill's lines, and returnFirstLine and
 * reprint act on the bill shown. Each test checks the bills the server ends up holding or the text
 * the printer received. Bill numbers carry the current time in milliseconds, so runs against the
 * same server get distinct numbers.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.dialogText;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.stub.PrinterListener;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.RecentBill;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A bill sold earlier is found among the recent bills, reprinted, and one of its items returned for cash. */
@RunWith(RobolectricTestRunner.class)
public class SearchBillActivityTest {

    /** Commits two cash sales (no + "0", then no) of three bottles of water and a green tea; the bill query shows no. */
    private static SearchBillActivity sellAndFind(String no) throws Exception {
        sell(no);
        return find(Robolectric.buildActivity(SearchBillActivity.class).setup().get(), no, 2);
    }

    private static void sell(String no) throws Exception {
        // Three bottles of water at 2.0 make 6.0 and one tea at 3.5 makes 3.5. SaleMoney 9.5
        // therefore equals the single cash pay flow of payment id 1.
        JSONObject line = new JSONObject().put("RowNo", 1).put("HexItemId", "65").put("ItemCode", "6901000000017")
                .put("OriginalPrice", 2.0).put("Price", 2.0).put("Qty", 3).put("Amount", 6.0).put("DiscountType", "None");
        JSONObject tea = new JSONObject().put("RowNo", 2).put("HexItemId", "66").put("ItemCode", "6901000000024")
                .put("OriginalPrice", 3.5).put("Price", 3.5).put("Qty", 1).put("Amount", 3.5).put("DiscountType", "None");
        JSONObject bill = new JSONObject().put("SaleWay", 0).put("SaleMoney", 9.5)
                .put("SaleFlows", new JSONArray().put(line).put(tea))
                .put("PayFlows", new JSONArray().put(new JSONObject().put("RowNo", 1).put("PayFlag", 0).put("PaymentId", 1)
                        .put("CurrencyId", 1).put("CurrencyRate", 1).put("PayAmt", 9.5)));
        // The same JSONObject is committed twice, with BillNo overwritten just before each commit:
        // first as no + "0", then as no. The bill under no is the later of the two.
        for (String n : new String[]{no + "0", no})
            commit(bill.put("BillNo", n));
    }

    /**
     * Posts the bill under the key Bill to the commit endpoint, inside the helper's standard post
     * body; a null reply fails the test.
     */
    private static void commit(JSONObject bill) throws Exception {
        assertNotNull(HttpHelper.RequestWithReturn(RuntimeEnvironment.getApplication(), "client/clientbill/commit",
                HttpHelper.getPostJson(RuntimeEnvironment.getApplication()).put("Bill", bill), null));
    }

    /** Taps bill no among the recent bills, once they have come, and waits for its lines. */
    private static SearchBillActivity find(SearchBillActivity a, String no, int lineCount) {
        // Waits for the recent list to fill, then clicks every row whose RecentBill number
        // matches. It returns only after the lines list beneath reaches lineCount rows.
        ListView recent = a.findViewById(R.id.lvItem);
        waitFor(() -> recent.getAdapter().getCount() > 0);
        for (int i = 0; i < recent.getAdapter().getCount(); i++)
            if (no.equals(((RecentBill) recent.getAdapter().getItem(i)).billNo))
                recent.performItemClick(null, i, i);
        ListView lines = a.findViewById(R.id.lvItem1);
        waitFor(() -> lines.getAdapter().getCount() == lineCount);
        return a;
    }

    /** Types no into the search field, once the recent bills have come, taps search and waits for the bill's lines. */
    private static SearchBillActivity search(String no, int lineCount) {
        // Typing starts only once ProgressBarUtil.progressBar is null after the screen's opening
        // load. The method then waits for the searched bill's lines the same way find does.
        SearchBillActivity a = Robolectric.buildActivity(SearchBillActivity.class).setup().get();
        waitFor(() -> ProgressBarUtil.progressBar == null);
        ((EditText) a.findViewById(R.id.etSearch)).setText(no);
        click(a.findViewById(R.id.ivSearch));
        ListView lines = a.findViewById(R.id.lvItem1);
        waitFor(() -> lines.getAdapter().getCount() == lineCount);
        return a;
    }

    /** Takes qty of the bill's first line back, refunded in cash, as return bill returnNo. */
    private static void returnFirstLine(SearchBillActivity a, StubServer srv, String returnNo, String qty) {
        // The return bill takes its number from the currentNum setting, so the setting is written
        // before the tap. The first dialog takes the quantity and the next one confirms the cash
        // refund. The method returns only once the stub holds a bill under returnNo.
        SysParm.setSystem("currentNum", returnNo);
        TestLogin.tapShown(((ListView) a.findViewById(R.id.lvItem1)).getChildAt(0).findViewById(R.id.tvReturn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNum)).setText(qty);
        click(dialog.findViewById(R.id.tvSure));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvSure));   // 现金退款
        waitFor(() -> srv.find("Bills", "BillNo", returnNo) != null);
    }

    /** Taps 打印 in the screen's more menu and returns what the printer got. */
    private static String reprint(SearchBillActivity a, PrinterListener printer) throws Exception {
        // The view with id l opens the more menu. Its popup is the private field pWndMoreFunc,
        // reached by reflection to tap the print row. The listener is given up to 10000 ms for one
        // job, and the first job is decoded to text.
        click(a.findViewById(R.id.l));
        Field menu = SearchBillActivity.class.getDeclaredField("pWndMoreFunc");
        menu.setAccessible(true);
        ((PopupWindow) menu.get(a)).getContentView().findViewById(R.id.rlPrint).performClick();
        return PrinterListener.text(printer.awaitJobs(1, 10000).get(0));
    }

    @Test
    public void oneItemOfASoldBillIsReturned() throws Exception {
        StubServer srv = MemberTestSupport.start();
        String no = "001" + System.currentTimeMillis();
        SearchBillActivity a = sellAndFind(no);
        // For both lists, at least two rows must be laid out as children, and the last child's
        // bottom must fit within the list's height, so no row is cut off.
        for (int id : new int[]{R.id.lvItem, R.id.lvItem1}) {   // every bill and every line of the bill shows in full
            ListView l = a.findViewById(id);
            int n = l.getAdapter().getCount();
            assertTrue(n >= 2 && l.getChildCount() == n && l.getChildAt(n - 1).getBottom() <= l.getHeight());
        }
        // currentNum becomes the number of the return bill the screen commits next.
        SysParm.setSystem("currentNum", "R" + no);

        TextView back = ((ListView) a.findViewById(R.id.lvItem1)).getChildAt(0).findViewById(R.id.tvReturn);
        assertEquals("退货", back.getText().toString());   // the bill's first line shows 退货
        TestLogin.tapShown(back);
        Dialog qty = ShadowDialog.getLatestDialog();
        ((EditText) qty.findViewById(R.id.etNum)).setText("1");
        click(qty.findViewById(R.id.tvSure));
        // Returning 1 of the water at 2.0 refunds 2.0. The server's return bill has SaleWay 1,
        // points back to no, and carries SaleMoney -2.0, while the sold line's ReturnQty rises to
        // 1.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvSure));   // 现金退款 2.0 元
        waitFor(() -> srv.find("Bills", "BillNo", "R" + no) != null);

        JsonObject ret = srv.find("Bills", "BillNo", "R" + no);
        assertEquals(1, ret.get("SaleWay").getAsInt());
        assertEquals(no, ret.get("SourceBillNo").getAsString());
        assertEquals(-2.0, ret.get("SaleMoney").getAsDouble(), 0.001);
        JsonObject sold = srv.find("Bills", "BillNo", no).getAsJsonArray("SaleFlows").get(0).getAsJsonObject();
        assertEquals(1.0, sold.get("ReturnQty").getAsDouble(), 0.001);
    }

    @Test
    public void aSoldBillIsReprinted() throws Exception {
        MemberTestSupport.start();
        String no = "001" + System.currentTimeMillis();
        // PrinterListener(0) listens on a free local port, and the settings point the app's
        // printer at it. UsePrinter is set back to 0 in finally so later tests do not print.
        try (PrinterListener printer = new PrinterListener(0)) {
            SysParm.setSystem("UsePrinter", "1");
            SysParm.setSystem("PrinterIp", "127.0.0.1");
            SysParm.setSystem("PrinterPort", "" + printer.port());
            SearchBillActivity a = sellAndFind(no);
            String paper = reprint(a, printer);
            assertTrue(paper, paper.contains(no));
            assertTrue(paper, paper.contains("矿泉水550ml"));
        } finally {
            SysParm.setSystem("UsePrinter", "0");
        }
    }

    @Test
    public void returnsAreUploadedWhereNoSmallChangePaymentIsSet() throws Exception {
        StubServer srv = TestStub.start();
        // The ODD payment row is removed only while MemberTestSupport.start runs and is added back
        // in finally, so it is absent during start and restored even if start throws.
        JsonObject odd = srv.find("Payments", "Code", "ODD");   // the shop has no 抹零 payment
        srv.table("Payments").remove(odd);
        try {
            MemberTestSupport.start();
        } finally {
            srv.table("Payments").add(odd);
        }
        String no = "001" + System.currentTimeMillis();
        SearchBillActivity a = sellAndFind(no);
        // Two returns of one bottle each are stored as separate bills, R then S. Between them,
        // find reselects the bill and the progress bar must clear. Afterwards S alone is -2.0 and
        // the sold line's ReturnQty totals 2.0.
        returnFirstLine(a, srv, "R" + no, "1");   // 2.0 back in cash, the whole return
        find(a, no, 2);
        waitFor(() -> ProgressBarUtil.progressBar == null);
        returnFirstLine(a, srv, "S" + no, "1");   // and one more bottle, on the same screen
        assertEquals(-2.0, srv.find("Bills", "BillNo", "S" + no).get("SaleMoney").getAsDouble(), 0.001);
        assertEquals(2.0, srv.find("Bills", "BillNo", no).getAsJsonArray("SaleFlows").get(0).getAsJsonObject()
                .get("ReturnQty").getAsDouble(), 0.001);
    }

    @Test
    public void aBillPaidInCashAndByCardIsRefundedTheSameWays() throws Exception {
        StubServer srv = MemberTestSupport.start();
        String no = "001" + System.currentTimeMillis();
        JSONObject line = new JSONObject().put("RowNo", 1).put("HexItemId", "65").put("ItemCode", "6901000000017")
                .put("OriginalPrice", 1.1).put("Price", 1.1).put("Qty", 3).put("Amount", 3.3).put("DiscountType", "None");
        JSONArray pays = new JSONArray();
        // Pay flows are numbered from 1 by the array's current length: payment 1 for 1.1 and
        // payment 2 for 2.2, together the 3.3 of three items at 1.1.
        for (double[] pay : new double[][]{{1, 1.1}, {2, 2.2}})   // 1.10 in cash, 2.20 by bank card
            pays.put(new JSONObject().put("RowNo", pays.length() + 1).put("PayFlag", 0).put("PaymentId", (int) pay[0])
                    .put("CurrencyId", 1).put("CurrencyRate", 1).put("PayAmt", pay[1]));
        commit(new JSONObject().put("BillNo", no).put("SaleWay", 0).put("SaleMoney", 3.3)
                .put("SaleFlows", new JSONArray().put(line)).put("PayFlows", pays));
        SearchBillActivity a = find(Robolectric.buildActivity(SearchBillActivity.class).setup().get(), no, 1);
        SysParm.setSystem("currentNum", "R" + no);

        // 整单退货 raises one refund dialog per pay flow. Showing dialogs that have a confirm button
        // are each inserted at the front, so the list runs newest first and the card's refund is
        // confirmed first.
        click(a.findViewById(R.id.l));   // 整单退货
        Field menu = SearchBillActivity.class.getDeclaredField("pWndMoreFunc");
        menu.setAccessible(true);
        ((PopupWindow) menu.get(a)).getContentView().findViewById(R.id.rlReturn).performClick();
        List<Dialog> refunds = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.tvSure) != null) refunds.add(0, d);
        assertEquals(2, refunds.size());   // a refund for each way, the card's on top
        for (Dialog d : refunds)
            click(d.findViewById(R.id.tvSure));
        waitFor(() -> srv.find("Bills", "BillNo", "R" + no) != null);

        // The return bill's pay flows follow the confirm order: payment 2 at -2.2 first, then
        // payment 1 at -1.1.
        JsonArray flows = srv.find("Bills", "BillNo", "R" + no).getAsJsonArray("PayFlows");
        assertEquals(2, flows.size());
        assertEquals(-2.2, flows.get(0).getAsJsonObject().get("PayAmt").getAsDouble(), 0.001);
        assertEquals(2, flows.get(0).getAsJsonObject().get("PaymentId").getAsInt());
        assertEquals(-1.1, flows.get(1).getAsJsonObject().get("PayAmt").getAsDouble(), 0.001);
        assertEquals(1, flows.get(1).getAsJsonObject().get("PaymentId").getAsInt());
    }

    @Test
    public void aBillTypedIntoTheSearchIsReprintedUnderItsNumber() throws Exception {
        MemberTestSupport.start();
        String no = "001" + System.currentTimeMillis();
        try (PrinterListener printer = new PrinterListener(0)) {
            SysParm.setSystem("UsePrinter", "1");
            SysParm.setSystem("PrinterIp", "127.0.0.1");
            SysParm.setSystem("PrinterPort", "" + printer.port());
            sell(no);
            // Here the bill is reached through the search box rather than the recent list, and the
            // reprint must still carry its number.
            SearchBillActivity a = search(no, 2);
            String paper = reprint(a, printer);
            assertTrue(paper, paper.contains(no));
        } finally {
            SysParm.setSystem("UsePrinter", "0");
        }
    }

    @Test
    public void aBillOlderThanTheRecentOnesIsReturned() throws Exception {
        StubServer srv = MemberTestSupport.start();
        String no = "001" + System.currentTimeMillis();
        sell(no);
        // Both committed bills get an OperDate of 10 × 24 × 3600 × 1000 ms before now, in
        // yyyy-MM-dd HH:mm:ss form, so only the typed search reaches them.
        for (String n : new String[]{no + "0", no})   // sold ten days ago: not among the recent bills
            srv.find("Bills", "BillNo", n).addProperty("OperDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new java.util.Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000)));
        SearchBillActivity a = search(no, 2);
        returnFirstLine(a, srv, "R" + no, "1");
        // Waiting for this dialog holds the test until the screen has gone past the return. The
        // sold line must then show 1.0 returned.
        waitFor(() -> dialogText().contains("当前未设置打印机"));   // the screen goes on to print the return
        assertEquals(1.0, srv.find("Bills", "BillNo", no).getAsJsonArray("SaleFlows").get(0).getAsJsonObject()
                .get("ReturnQty").getAsDouble(), 0.001);
    }
}
