/*
 * Runs the report screens end to end against the stub server. It covers the turnover overview, the
 * finance, sales, item, stock and promotion reports, the time picker and the metric filter. Most
 * tests seed one sale for today through reportTab, log the administrator in and open the report
 * tab. They then build ReportMainActivity from the intent the home screen asked for, since
 * Robolectric does not launch it. Two tests instead ring up cash sales through the till helpers.
 * Replies arrive asynchronously, so await polls until the screen shows them.
 */
package com.taltetro.cloud.pos.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.posmain.CashierTestSupport;
import com.taltetro.cloud.pos.posmain.MemberTestSupport;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.storemanager.StoreQueryActivity;
import com.taltetro.cloud.pos.storemanager.StoremanagerActivity;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.PayInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockRemain;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** 报表 → 营业概况: today's turnover includes a sale; a day without sales shows zero. */
@RunWith(RobolectricTestRunner.class)
public class ReportMainActivityTest {

    /**
     * Polls at most 400 times, 25 ms apart, which is about 10 seconds of wall clock. Each pass
     * drains the main looper so posted callbacks can run. If the condition never held, the final
     * assert fails with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Today's sale of 2 × 绿茶 for that amount on the stub; the administrator logs in and opens the report tab (报表). */
    private static Activity reportTab(String amount) throws Exception {
        StubServer s = TestStub.start();
        // The stub is reset before the bill is added, so the figures read later rest on a known
        // set of tables.
        s.reset();
        // The bill is dated today in the device's time zone, so the report's opening range of
        // today includes it.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // One sale flow of 2 units and one payment each carry the same amount as the bill.
        // Turnover therefore equals that amount: 12.5 is shown as 12.50.
        s.table("Bills").add(JsonParser.parseString("{\"TenantId\":1,\"BranchId\":1,\"SaleWay\":0,\"SaleMoney\":" + amount + ","
                + "\"BillDate\":\"" + today + " 10:15:00\",\"SaleFlows\":[{\"ItemCode\":\"6901000000024\",\"Qty\":2,"
                + "\"Amount\":" + amount + "}],\"PayFlows\":[{\"PaymentId\":1,\"PayAmt\":" + amount + "}]}"));
        Activity home = TestLogin.home("80001001", "1001", "111111");
        home.findViewById(R.id.radio_button2).performClick();
        // Runs the work the tab click posted before the report entries are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void overviewShowsTodaysSaleAndZeroForADayWithoutSales() throws Exception {
        Activity home = reportTab("12.5");
        home.findViewById(R.id.rlOverview).performClick();
        // TestLogin.started supplies the intent that the click asked to start, so the report gets
        // the same extras as a real launch.
        ReportMainActivity a = Robolectric.buildActivity(ReportMainActivity.class, TestLogin.started(home)).setup().get();
        TextView total = a.findViewById(R.id.tvAllAmount);
        GridView items = a.findViewById(R.id.gvAccount);
        await(() -> items.getAdapter() != null);
        assertEquals("12.50", total.getText().toString());
        PayInfo first = (PayInfo) items.getAdapter().getItem(0);
        assertEquals("营业额", first.left);
        assertEquals("12.50", first.right);

        // A day with no seeded sale is picked. The wait is on the total turning to 0.00, because
        // the adapter is already set from the first load.
        a.findViewById(R.id.tvTime).performClick();
        ChooseTimeDialog pick = (ChooseTimeDialog) ShadowDialog.getLatestDialog();
        select(pick, R.id.wYear, "2019年");
        select(pick, R.id.wMouth, "3月");
        select(pick, R.id.wDay, "8日");
        pick.findViewById(R.id.tv_ok).performClick();
        await(() -> "0.00".equals(total.getText().toString()));
        assertEquals("2019-3-8  -  2019-3-8", ((TextView) a.findViewById(R.id.tvTime)).getText().toString());
    }

    /** 报表 → 财务分析: the administrator's in-price grant shows the entry; it opens on today's gross profit. */
    @Test
    public void theAdministratorsFinanceEntryOpensWithTodaysProfit() throws Exception {
        Activity home = reportTab("7");
        View finance = home.findViewById(R.id.rl_finance);
        assertEquals(View.VISIBLE, finance.getVisibility());
        finance.performClick();

        ReportMainActivity a = Robolectric.buildActivity(ReportMainActivity.class, TestLogin.started(home)).setup().get();
        ListView rows = a.findViewById(R.id.gvAccount);
        await(() -> rows.getAdapter() != null);
        // Gross profit of the seeded sale is 7.00 turnover less 4.00 cost for the 2 units, which
        // gives 3.00.
        assertEquals("3.00", ((TextView) a.findViewById(R.id.tvAllAmount)).getText().toString());
    }

    /** 营业概况's tab bar → 经营分析: the screen shows 销售分析, as the report menu's entry opens it. */
    @Test
    public void anotherTabShowsItsSection() throws Exception {
        Activity home = reportTab("7");
        home.findViewById(R.id.rlOverview).performClick();
        ReportMainActivity a = Robolectric.buildActivity(ReportMainActivity.class, TestLogin.started(home)).setup().get();
        a.findViewById(R.id.llBusiness).performClick();
        // The tab bar opens the section as a new ReportMainActivity, and the current report must
        // finish.
        ReportMainActivity sale = TestLogin.next(a, ReportMainActivity.class);
        ListView rows = sale.findViewById(R.id.lvData);
        await(() -> rows.getAdapter() != null);
        assertEquals("7.00", ((TextView) sale.findViewById(R.id.tvAllAmount)).getText().toString());
        assertTrue(a.isFinishing());
    }

    /** 财务分析 re-created by the system (as on a rotation): its time field still opens the date picker. */
    @Test
    public void aRecreatedFinanceReportStillOpensTheDatePicker() throws Exception {
        Activity home = reportTab("7");
        home.findViewById(R.id.rl_finance).performClick();
        // recreate destroys and rebuilds the activity as a configuration change would. The time
        // field must still open a ChooseTimeDialog afterwards.
        ReportMainActivity a = Robolectric.buildActivity(ReportMainActivity.class, TestLogin.started(home)).setup().recreate().get();
        a.findViewById(R.id.tvTime).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChooseTimeDialog);
    }

    /** 营业概况's 筛选 confirms 销售额, the third of eight metrics; 财务分析's two-metric 筛选 then confirms and closes. */
    @Test
    public void aMetricPastTheSecondLeavesATwoMetricFilterWorking() throws Exception {
        Activity home = reportTab("7");
        home.findViewById(R.id.rlOverview).performClick();
        ReportMainActivity a = Robolectric.buildActivity(ReportMainActivity.class, TestLogin.started(home)).setup().get();
        ScreenDialog overview = filter(a, null);
        ((ListView) overview.findViewById(R.id.lvSum)).performItemClick(null, 2, 2);
        overview.findViewById(R.id.tvSure).performClick();

        home.findViewById(R.id.rl_finance).performClick();
        ReportMainActivity f = Robolectric.buildActivity(ReportMainActivity.class, TestLogin.started(home)).setup().get();
        // Passing the overview's dialog makes filter wait for a new dialog rather than return the
        // old one at once.
        ScreenDialog finance = filter(f, overview);
        finance.findViewById(R.id.tvSure).performClick();
        // Confirming the two-metric filter must close it, after the overview's filter confirmed
        // the third metric.
        assertFalse(finance.isShowing());
    }

    /** Taps the report's 筛选 and waits for its dialog, which loads the stores first. */
    private static ScreenDialog filter(Activity report, ScreenDialog before) throws InterruptedException {
        report.findViewById(R.id.llScreen).performClick();
        // Comparing with the earlier dialog keeps a previous ScreenDialog, still the latest until
        // the new one shows, from ending the wait.
        await(() -> ShadowDialog.getLatestDialog() instanceof ScreenDialog && ShadowDialog.getLatestDialog() != before);
        return (ScreenDialog) ShadowDialog.getLatestDialog();
    }

    /** 收银 → 2 × 矿泉水 paid in cash: 库存 → 库存查询 shows them gone from 总店, and 报表 → 库存分析 the stock less their cost. */
    @Test
    public void aSaleOfTwoWatersLowersTheStockAndItsValue() throws Exception {
        TestStub.start().reset();
        Activity home = TestLogin.home("80001001", "1001", "111111");
        PosMainActivity pos = CashierTestSupport.till(home);
        // Two waters are scanned by the same code and paid with 4 in cash.
        CashierTestSupport.sellForCash(pos, "4", "6901000000017", "6901000000017");

        MemberTestSupport.click(TestLogin.entry(home, "库存"));
        StoremanagerActivity stock = TestLogin.next(home, StoremanagerActivity.class);
        MemberTestSupport.click(stock.findViewById(R.id.iv_storequery));
        ListView items = TestLogin.next(stock, StoreQueryActivity.class).findViewById(R.id.pullableListView);
        await(() -> items.getAdapter() != null && items.getAdapter().getCount() > 0);
        assertEquals(198.0, ((StockRemain) items.getAdapter().getItem(0)).Qty, 0);   // 总店 120 - 2, 东门分店 80

        home.findViewById(R.id.radio_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rlstork_analys).performClick();
        TextView total = TestLogin.next(home, ReportMainActivity.class).findViewById(R.id.tvAllAmount);
        await(() -> !"0".contentEquals(total.getText()));   // the layout's text until the reply
        assertEquals("542.40", total.getText().toString());   // 544.00 less 2 × 0.80
        // shows first idles, so a zero height means the total was never laid out or is collapsed.
        assertTrue(shows(total));
    }

    /** 收银 → 2 × 矿泉水 and a 绿茶 for 7.00: 报表 → 销售分析 shows its dates, total, chart and hour rows; 商品分析 its items. */
    @Test
    public void theSaleAndItemReportsShowTheirPanel() throws Exception {
        TestStub.start().reset();
        Activity home = TestLogin.home("80001001", "1001", "111111");
        // Two waters and one green tea are paid with 7. The item report splits this as 4.00 and
        // 3.00.
        CashierTestSupport.sellForCash(CashierTestSupport.till(home), "7", "6901000000017", "6901000000017", "6901000000024");
        home.findViewById(R.id.radio_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rlsale_analys).performClick();
        Activity sale = TestLogin.next(home, ReportMainActivity.class);
        ListView rows = sale.findViewById(R.id.lvData);
        await(() -> rows.getAdapter() != null);
        assertEquals("7.00", ((TextView) sale.findViewById(R.id.tvAllAmount)).getText().toString());
        // Each part of the sales panel must be laid out and visible, not merely present in the
        // layout.
        for (int id : new int[] {R.id.tvTime, R.id.tvAllAmount, R.id.chart, R.id.lvData})
            assertTrue(shows(sale.findViewById(id)));

        home.findViewById(R.id.rlpro_analys).performClick();
        ListView items = TestLogin.next(home, ReportMainActivity.class).findViewById(R.id.lvData);
        await(() -> items.getAdapter() != null);
        assertTrue(shows(items));
        // row reads laid-out children, so indices 0 and 1 are the first two rows on screen, in the
        // report's own order.
        assertEquals("矿泉水550ml 4.00", row(items, 0));
        assertEquals("绿茶500ml 3.00", row(items, 1));
    }

    /** 报表 → 促销分析: the 合计 row, bound into the reused view of the 占比 heading as scrolling does, shows no 占比. */
    @Test
    public void thePromotionTotalRowShowsNoPercent() throws Exception {
        Activity home = reportTab("7");
        home.findViewById(R.id.rlpromo_analys).performClick();
        ListView rows = TestLogin.next(home, ReportMainActivity.class).findViewById(R.id.lvData);
        await(() -> rows.getAdapter() != null);
        ListAdapter a = rows.getAdapter();
        // The view built for row 0 is passed back as the recycled view for the last row. Binding
        // the total must therefore overwrite every field the heading left behind.
        View total = a.getView(a.getCount() - 1, a.getView(0, null, rows), rows);
        assertEquals("合计", ((TextView) total.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("", ((TextView) total.findViewById(R.id.tvRate)).getText().toString());
    }

    private static boolean shows(View v) {
        // Advances the main looper 100 ms so pending layout runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // isShown checks that the view and all its parents are visible. A positive height rules
        // out a view that was never measured or is collapsed.
        return v.isShown() && v.getHeight() > 0;
    }

    private static String row(ListView list, int i) {
        // Reads child views, not adapter items, so i counts from the first row on screen and
        // matches the adapter position only while the list sits at its top.
        View r = list.getChildAt(i);
        return ((TextView) r.findViewById(R.id.tvName)).getText() + " " + ((TextView) r.findViewById(R.id.tvAmount)).getText();
    }

    private static void select(ChooseTimeDialog d, int wheel, String label) {
        WheelView w = (WheelView) d.findViewById(wheel);
        for (int i = 0; i < w.getAdapter().getItemsCount(); i++) {
            if (label.equals(w.getAdapter().getItem(i))) {
                w.setCurrentItem(i);
                return;
            }
        }
        // The error names the missing label, so a changed wheel entry shows up directly in the
        // failure.
        throw new AssertionError(label);
    }
}
