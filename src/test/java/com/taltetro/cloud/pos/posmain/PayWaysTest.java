/*
 * Logs cashier 1003 in on a reset StubServer and opens the till before each test. checkout() adds
 * two goods, attaches member M0002 and goes through 结算 and 收款 to PayActivity. Each test pays part
 * with a coupon, points or the member's times card and the rest in cash. It then reads the
 * committed bill's pay flows, and the coupon, member and card records, back from the server. A
 * screen started by a tap is not launched by Robolectric, so open() waits for the started intent
 * and builds the screen from it. pay() taps a payment tile by its label, and payRow finds a pay
 * flow by its PaymentCode.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.helper.view.DiscountCouAlertDialog;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.CheckMoneyData;
import com.taltetro.tdhelper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cashier sells two drinks to member M0002 and pays part by a coupon, by points, or by the member's times card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // a 720x1280 screen
public class PayWaysTest {
    private StubServer srv;
    private PosMainActivity till;

    /** A fresh stub, the cashier's login, and the till (收银) from the home screen. */
    @Before
    public void openTill() {
        srv = TestStub.start();
        try {
            // The tests change coupons, scores and times-card counts on the server, so it is reset
            // before the login.
            srv.reset();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Activity home = TestLogin.home("80001001", "1003", "333333");
        TestLogin.entry(home, "收银").performClick();
        till = TestLogin.next(home, PosMainActivity.class);
    }

    @Test
    public void partByACouponTheRestInCash() {
        PayActivity p = checkout();
        pay(p, "优惠券", null);
        // The coupon dialog is a fragment, found on the activity's fragment manager by its tag
        // "coupon".
        DiscountCouAlertDialog d = (DiscountCouAlertDialog) p.getFragmentManager().findFragmentByTag("coupon");
        EditText code = d.getView().findViewById(R.id.et_discount_cou_member_number);
        code.setText("YHJ20259999");
        click(d.getView().findViewById(R.id.btn_discount_cou_query));
        // The unknown code is refused with a toast first; the query by member code M0002 that
        // follows lists that member's two coupons.
        TestLogin.waitFor(() -> "优惠券码失效或不存在，请重新获取优惠券码查询！".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("M0002");
        click(d.getView().findViewById(R.id.btn_discount_cou_query));
        RadioGroup coupons = d.getView().findViewById(R.id.ll_container_discount_cou);
        TestLogin.waitFor(() -> coupons.getChildCount() == 2);
        for (int i = 0; i < 2; i++)                                   // each coupon shows in the dialog
            assertTrue(i + "", coupons.getChildAt(i).getHeight() > 0 && coupons.getChildAt(i).getGlobalVisibleRect(new Rect()));
        click(coupons.getChildAt(1));                                 // 2元代金券
        click(d.getView().findViewById(R.id.tv_discount_cou_confirm));
        pay(p, "现金", null);                                        // the rest
        TestLogin.waitFor(p::isFinishing);

        JsonObject coupon = srv.find("Coupons", "Code", "YHJ20250002");
        assertEquals("Y", coupon.get("Used").getAsString());
        // The coupon's record names the bill that used it, and that bill's YHJ pay flow holds the
        // coupon code and amount.
        JsonObject row = payRow(coupon.get("BillNo").getAsString(), "YHJ");
        assertEquals("YHJ20250002", row.get("PayCardNo").getAsString());
        assertEquals(2.0, row.get("PayAmt").getAsDouble(), 0.001);
        PaySuccessActivity receipt = (PaySuccessActivity) open(p);
        String shown = texts(receipt.findViewById(R.id.lvPay), new StringBuilder()).toString();
        // shown holds every text of the payment list, including the rows built through its
        // adapter.
        assertTrue(shown, shown.contains("应付：2.00") && shown.contains("支付方式：优惠券") && shown.contains("优惠：2.00"));
        assertAllRowsShow(receipt.findViewById(R.id.lvSale));
        assertAllRowsShow(receipt.findViewById(R.id.lvPay));
    }

    /** A coupon checked, then another code queried: 确定 asks for a pick from the new list and uses no coupon. */
    @Test
    public void aNewQueryDropsTheCheckedCoupon() {
        PayActivity p = checkout();
        pay(p, "优惠券", null);
        DiscountCouAlertDialog d = (DiscountCouAlertDialog) p.getFragmentManager().findFragmentByTag("coupon");
        EditText code = d.getView().findViewById(R.id.et_discount_cou_member_number);
        RadioGroup coupons = d.getView().findViewById(R.id.ll_container_discount_cou);
        code.setText("M0002");
        click(d.getView().findViewById(R.id.btn_discount_cou_query));
        TestLogin.waitFor(() -> coupons.getChildCount() == 2);
        click(coupons.getChildAt(1));
        code.setText("YHJ20250002");
        click(d.getView().findViewById(R.id.btn_discount_cou_query));
        TestLogin.waitFor(() -> coupons.getChildCount() == 1);
        click(d.getView().findViewById(R.id.tv_discount_cou_confirm));
        // The radio checked before the new query belonged to the old list, so confirm finds no
        // coupon checked and refuses with a toast.
        assertEquals("请选择一张消费券进行消费！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partByPoints() {
        PayActivity p = checkout();
        pay(p, "积分抵现", "2");                                      // 2.00 at 10 points a yuan
        pay(p, "现金", null);
        TestLogin.waitFor(p::isFinishing);

        // 280 is the seeded score less the 20 points booked in the SCO row below.
        assertEquals(280, srv.find("Members", "MemberCode", "M0002").get("Score").getAsLong());
        JsonObject row = payRow(p.getIntent().getStringExtra("no"), "SCO");
        assertEquals(2.0, row.get("PayAmt").getAsDouble(), 0.001);
        assertEquals(20, row.get("PayScore").getAsInt());
    }

    @Test
    public void pointsTakenTwiceCountWhatIsAlreadyBooked() {
        // Only 30 points are set, so a second 20-point part is more than is left after the first.
        srv.find("Members", "MemberCode", "M0002").addProperty("Score", 30);
        PayActivity p = checkout();
        pay(p, "积分抵现", "2");                                      // 20 of the 30 points
        pay(p, "积分抵现", "2");                                      // 20 more: only 10 are left
        // The second request counts the 20 points already booked on this payment, so only 30 - 20
        // = 10 are available and a dialog refuses it.
        assertTrue(MemberTestSupport.dialogText(), MemberTestSupport.dialogText().contains("积分不足，可用积分10"));
        pay(p, "现金", null);
        TestLogin.waitFor(p::isFinishing);

        // Only the first part was booked: 30 - 20 = 10 points remain on the server.
        assertEquals(10, srv.find("Members", "MemberCode", "M0002").get("Score").getAsLong());
    }

    @Test
    public void oneLineOnTheTimesCard() {
        // the member holds a water 10-times card (bought earlier)
        JsonObject card = srv.find("MemberTimesCards", "MemberId", 2);
        PayActivity p = checkout();
        // The times card has already covered one water at 2.00, so cash pays the rest and commits
        // the bill.
        pay(p, "现金", null);
        TestLogin.waitFor(p::isFinishing);

        // One use taken from the 10-times card leaves 9.
        assertEquals(9, card.get("RemainCount").getAsLong());
        assertEquals(2.0, payRow(p.getIntent().getStringExtra("no"), "TMC").get("PayAmt").getAsDouble(), 0.001);
        // the shift handover (菜单 → 交班, a supervisor grants it) lists the times card
        PaySuccessActivity receipt = (PaySuccessActivity) open(p);
        click(receipt.findViewById(R.id.tvCommit));
        PosMainActivity next = (PosMainActivity) open(receipt);
        click(next.findViewById(R.id.ivMenu));
        // ly_bankacount in the menu popup is the 交班 entry.
        click(shadowOf(next.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ly_bankacount));
        // The first dialog's tvSure asks for a grant; the second dialog takes a supervisor's
        // operator and password, here administrator 1001.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvSure));   // ask for a grant
        Dialog grant = ShadowDialog.getLatestDialog();
        ((EditText) grant.findViewById(R.id.etOperator)).setText("1001");
        ((EditText) grant.findViewById(R.id.etPassword)).setText("111111");
        click(grant.findViewById(R.id.tvSure));
        CheckMoneyActivity report = (CheckMoneyActivity) open(next);
        click(report.findViewById(R.id.tvCheck));
        ListView rows = report.findViewById(R.id.lvItem);
        // The report fills after its query answers and the adapter may still be null at first, so
        // every row is checked on each pass until one named 次卡 appears.
        TestLogin.waitFor(() -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++)
                if ("次卡".equals(((CheckMoneyData) rows.getAdapter().getItem(i)).name)) return true;
            return false;
        });
    }

    @Test
    public void aScannedCouponCode() {
        PayActivity p = checkout();
        pay(p, "优惠券", null);
        // An unknown scanned code is refused with the same toast as a typed code.
        scanCoupon(p, "YHJ99990000");
        TestLogin.waitFor(() -> "优惠券码失效或不存在，请重新获取优惠券码查询！".equals(ShadowToast.getTextOfLatestToast()));
        DiscountCouAlertDialog d = scanCoupon(p, "YHJ20250002");
        RadioGroup coupons = d.getView().findViewById(R.id.ll_container_discount_cou);
        TestLogin.waitFor(() -> coupons.getChildCount() == 1);
        ((RadioButton) coupons.getChildAt(0)).setChecked(true);     // 2元代金券
        click(d.getView().findViewById(R.id.tv_discount_cou_confirm));
        pay(p, "现金", null);
        TestLogin.waitFor(p::isFinishing);

        JsonObject row = payRow(p.getIntent().getStringExtra("no"), "YHJ");
        assertEquals("YHJ20250002", row.get("PayCardNo").getAsString());
        assertEquals(2.0, row.get("PayAmt").getAsDouble(), 0.001);
        assertEquals("Y", srv.find("Coupons", "Code", "YHJ20250002").get("Used").getAsString());
    }

    @Test
    public void twoWatersOnTheCardOfTheMemberTakenAtTheCheckout() {
        JsonObject card = srv.find("MemberTimesCards", "MemberId", 2);
        ListView goods = till.findViewById(R.id.lvItem);
        // getView builds a row for position 0, whose + is clicked twice to add two waters.
        View water = goods.getAdapter().getView(0, null, goods).findViewById(R.id.tvAdd);
        water.performClick();
        water.performClick();
        click(till.findViewById(R.id.tvPay));
        ClearingActivity checkout = (ClearingActivity) open(till);
        TestLogin.tapShown(checkout.findViewById(R.id.ivMore));
        TestLogin.tapShown(checkout.findViewById(R.id.ivMember));
        MemberActivity member = CashierTestSupport.open(checkout, MemberActivity.class);
        ((EditText) member.findViewById(R.id.etSearch)).setText("8800002");
        click(member.findViewById(R.id.ivSearch));
        TestLogin.waitFor(() -> member.findViewById(R.id.svInfo).getVisibility() == View.VISIBLE);
        click(member.findViewById(R.id.tvUse));
        CashierTestSupport.done(checkout, member);
        assertAllRowsShow(checkout.findViewById(R.id.lvItem));       // the two single waters
        shadowOf(checkout.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PayActivity p = CashierTestSupport.pay(checkout);
        // The times card covers both waters, 2 x 2.00 = 4.00, so nothing is left and the cash tap
        // commits at once.
        pay(p, "现金", null);                                          // nothing left to pay: commit
        TestLogin.waitFor(p::isFinishing);

        String no = p.getIntent().getStringExtra("no");
        assertEquals(4.0, srv.find("Bills", "BillNo", no).get("SaleMoney").getAsDouble(), 0.001);
        assertEquals(4.0, payRow(no, "TMC").get("PayAmt").getAsDouble(), 0.001);
        // Two uses taken from the card: 10 - 2 = 8.
        assertEquals(8, card.get("RemainCount").getAsLong());
    }

    /** The coupon dialog's scan button, the code given on the scan screen: the coupon dialog it comes back to. */
    private static DiscountCouAlertDialog scanCoupon(PayActivity p, String code) {
        DiscountCouAlertDialog d = (DiscountCouAlertDialog) p.getFragmentManager().findFragmentByTag("coupon");
        click(d.getView().findViewById(R.id.iv_discount_cou_scan_qrcode));
        CaptureActivity scan = CashierTestSupport.open(p, CaptureActivity.class);
        ((EditText) scan.findViewById(R.id.et_scan_code)).setText(code);
        click(scan.findViewById(R.id.tv_scan_ok));
        CashierTestSupport.done(p, scan);
        // The dialog is looked up again by tag after the scan screen returns, so the caller gets
        // the fragment PayActivity holds now.
        return (DiscountCouAlertDialog) p.getFragmentManager().findFragmentByTag("coupon");
    }

    /** One water and one green tea (the + of the till's first category), member M0002, 结算, 收款: the payment screen. */
    private PayActivity checkout() {
        ListView goods = till.findViewById(R.id.lvItem);
        for (int i = 0; i < 2; i++)
            goods.getAdapter().getView(i, null, goods).findViewById(R.id.tvAdd).performClick();
        click(till.findViewById(R.id.ivMember));
        // The member screen is built by hand from the intent the till started, and its result is
        // later fed back through receiveResult with the result code 49 that MemberActivity sets.
        Intent toMember = TestLogin.started(till);
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class, toMember).setup().get();
        ((EditText) member.findViewById(R.id.etSearch)).setText("M0002");
        click(member.findViewById(R.id.ivSearch));
        TestLogin.waitFor(() -> member.findViewById(R.id.svInfo).getVisibility() == View.VISIBLE);
        click(member.findViewById(R.id.tvUse));
        shadowOf(till).receiveResult(toMember, 49, shadowOf(member).getResultIntent());
        click(till.findViewById(R.id.tvPay));
        ClearingActivity checkout = (ClearingActivity) open(till);
        shadowOf(checkout.getApplication()).grantPermissions(Manifest.permission.CAMERA);   // 收款 asks for the camera
        click(checkout.findViewById(R.id.tvPay));
        return (PayActivity) open(checkout);
    }

    /** Taps a payment way by its name, with the money typed (null: what is left to pay). */
    private static void pay(PayActivity p, String way, String money) {
        if (money != null)
            ((EditText) p.findViewById(R.id.etMoney)).setText(money);
        GridView ways = p.findViewById(R.id.gvPayment);
        for (int i = 0; i < ways.getAdapter().getCount(); i++)
            if (way.equals(ways.getAdapter().getItem(i)))
                ways.performItemClick(null, i, i);
        // Idling the main looper runs what the tile's click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject payRow(String billNo, String code) {
        // Pay flows are matched by PaymentCode, such as "YHJ", "SCO" or "TMC", and the first match
        // is returned.
        for (JsonElement e : srv.find("Bills", "BillNo", billNo).getAsJsonArray("PayFlows"))
            if (code.equals(e.getAsJsonObject().get("PaymentCode").getAsString()))
                return e.getAsJsonObject();
        throw new AssertionError("no " + code + " row in bill " + billNo);
    }

    /** The screen the last tap started (once its requests have answered), opened as the system would. */
    private static Activity open(Activity from) {
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent; TestLogin.started is polled until the
        // tap's requests have answered and a screen was started.
        TestLogin.waitFor(() -> (next[0] = TestLogin.started(from)) != null);
        try {
            // The class named by the intent's component is loaded and built with that same intent,
            // so extras such as "no" reach the new screen.
            return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every row of the list is laid out within its height (none cut off or left out). */
    private static void assertAllRowsShow(ListView lv) {
        int n = lv.getAdapter().getCount();
        // Needs more than one row, a child view for each row, and the last child's bottom within
        // the list's height; a row scrolled out or cut off fails.
        assertTrue(n + " rows, " + lv.getChildCount() + " shown", n > 1 && lv.getChildCount() == n && lv.getChildAt(n - 1).getBottom() <= lv.getHeight());
    }

    private static StringBuilder texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            // A ListView's rows are rebuilt through its adapter, so rows that are not attached as
            // children still count; other view groups are walked child by child.
            for (int i = 0; i < lv.getAdapter().getCount(); i++) texts(lv.getAdapter().getView(i, null, lv), b);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
        return b;
    }
}
