package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.TestLogin.tapShown;
import static com.taltetro.cloud.pos.posmain.CashierTestSupport.done;
import static com.taltetro.cloud.pos.posmain.CashierTestSupport.open;
import static com.taltetro.cloud.pos.posmain.CashierTestSupport.scan;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.helper.view.InputPwdDialog;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The shop owner (discount floor 80) at the till: a bill of one item held, then two items, the second scanned twice;
 * at the checkout a salesman and a member, a bill discount under the floor refused, the bill held; 取单 lists both
 * held bills and resumes the second, and it is paid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // text measured and focus given as on a device (the checkout's first focus)
public class PosMainActivityTest {

    @Test
    public void aHeldBillWithItsSalesmanIsResumedAndPaid() {
        PosMainActivity pos = CashierTestSupport.till("1002", "222222");
        scan(pos, "6901000000017");
        click(pos.findViewById(R.id.ivFetch));   // 挂单 at the till: a first held bill
        String no = pos.mCurrentBillNo;
        scan(pos, "6901000000017");
        scan(pos, "6901000000024");
        scan(pos, "6901000000024");
        assertEquals(2, pos.list.size());
        assertEquals(2.0, pos.list.get(1).SaleQty, 0);

        click(pos.findViewById(R.id.tvPay));
        ClearingActivity c = open(pos, ClearingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View title = TestLogin.shown(c.getWindow().getDecorView(), "结算");   // it opens at its top: 结算 and 收款 show
        Rect r = new Rect();
        assertTrue(title.getGlobalVisibleRect(r) && r.height() == title.getHeight() && c.findViewById(R.id.tvPay).getGlobalVisibleRect(r));
        tapShown(c.findViewById(R.id.tvEdit));   // 编辑: 全选 and 删除 in the place of 收款, until 取消
        assertTrue(c.findViewById(R.id.tvDetele).isShown() && !c.findViewById(R.id.tvPay).isShown());
        tapShown(c.findViewById(R.id.tvEdit));
        assertTrue(c.findViewById(R.id.tvPay).isShown() && !c.findViewById(R.id.tvDetele).isShown());
        tapShown(c.findViewById(R.id.ivMore));   // 更多 opens 会员, 营业员, 挂单 ...
        tapShown(c.findViewById(R.id.ivCashier));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputPwdDialog);
        ListView salesmen = ShadowDialog.getLatestDialog().findViewById(R.id.lv_codeName);
        assertEquals(2, salesmen.getAdapter().getCount());
        salesmen.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, c.findViewById(R.id.tvCashierNo).getVisibility());

        tapShown(c.findViewById(R.id.ivMore));
        tapShown(c.findViewById(R.id.ivMember));
        MemberActivity m = open(c, MemberActivity.class);
        ((EditText) m.findViewById(R.id.etSearch)).setText("8800001");
        click(m.findViewById(R.id.ivSearch));
        waitFor(() -> m.findViewById(R.id.svInfo).getVisibility() == View.VISIBLE);
        click(m.findViewById(R.id.tvUse));
        done(c, m);

        tapShown(((ViewGroup) c.findViewById(R.id.flDiscount)).getChildAt(0));   // 整单折扣
        DiscountActivity d = open(c, DiscountActivity.class);
        ((EditText) d.findViewById(R.id.etDiscount)).setText("70");
        click(d.findViewById(R.id.keyView).findViewById(R.id.tvSure));
        assertEquals("折扣率不能低于最低折扣！", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());

        assertFalse(c.findViewById(R.id.ivFetch).isShown());   // 挂单 shows under 更多
        tapShown(c.findViewById(R.id.ivMore));
        tapShown(c.findViewById(R.id.ivFetch));   // 挂单
        done(pos, c);
        assertEquals(0, pos.list.size());

        click(pos.findViewById(R.id.ivFetch));   // 取单
        FetchActivity f = open(pos, FetchActivity.class);
        ListView bills = f.findViewById(R.id.lvNo), lines = f.findViewById(R.id.lvItem);
        bills.performItemClick(null, 1, 1);   // the second held bill, with its two lines
        waitFor(() -> lines.getChildCount() == 2);
        for (ListView l : new ListView[]{bills, lines})   // each shows both rows in full
            assertTrue(l.getChildCount() == 2 && l.getChildAt(1).getBottom() <= l.getHeight());
        click(f.findViewById(R.id.tvUse));
        done(pos, f);
        assertEquals(2, pos.list.size());
        assertEquals(2.0, pos.list.get(1).SaleQty, 0);
        assertEquals(1, pos.mBillInfo.MemberInfo.MemberId);

        click(pos.findViewById(R.id.tvPay));
        ClearingActivity c2 = open(pos, ClearingActivity.class);
        PayActivity p = CashierTestSupport.pay(c2);
        ((EditText) p.findViewById(R.id.etMoney)).setText("20");
        ((GridView) p.findViewById(R.id.gvPayment)).performItemClick(null, 0, 0);
        waitFor(p::isFinishing);

        StubServer srv = TestStub.start();
        JsonObject bill = srv.find("Bills", "BillNo", no);
        assertEquals("1", bill.get("HexMemberId").getAsString());
        JsonObject line = bill.getAsJsonArray("SaleFlows").get(1).getAsJsonObject();
        assertEquals(2.0, line.get("Qty").getAsDouble(), 0);
        assertEquals(1, line.get("SalesmanId").getAsLong());
        assertEquals(line.get("Amount").getAsDouble(), line.get("SalesmanAmt").getAsDouble(), 0);
    }

    /**
     * The till opens on 选商品, whose first goods row shows whole with its +, and a tap on + adds the item; its 无码商品 page
     * (the shop's no-code item 99999999): its keys show their digits, and 7, 5, 加入 add a line of 75.
     */
    @Test
    public void aNoCodeItemIsKeyedIn() {
        PosMainActivity pos = CashierTestSupport.till("1002", "222222");
        ListView goods = ((View) pos.findViewById(R.id.lvCategory).getParent()).findViewById(R.id.lvItem);
        assertTrue(goods.getChildCount() > 0 && goods.getChildAt(0).getBottom() <= goods.getHeight());
        TestLogin.tapOn(goods.getChildAt(0).findViewById(R.id.tvAdd));
        assertEquals(1, pos.list.size());
        TestLogin.tapOn(((ViewGroup) ((ViewGroup) pos.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2));   // 无码商品
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pos.findViewById(R.id.pager).computeScroll();   // the page slides in as it is drawn; Robolectric draws no frames
        View keys = pos.noCodeItemFrag.getView();
        int[] digits = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
        for (int i = 0; i < 10; i++)
            assertEquals("" + i, ((TextView) keys.findViewById(digits[i])).getText().toString());
        for (int key : new int[]{R.id.tv_7, R.id.tv_5, R.id.tv_add})
            TestLogin.tapOn(keys.findViewById(key));
        assertEquals(2, pos.list.size());
        assertEquals(75.0, pos.list.get(1).SalePrice, 0);
    }

    /** Each tap on + drops a ball into the cart; once it has landed, nothing of it stays over the till. */
    @Test
    public void theBallOfATapOnPlusLeavesNothingOverTheTill() {
        PosMainActivity pos = CashierTestSupport.till("1002", "222222");
        ViewGroup window = (ViewGroup) pos.getWindow().getDecorView();
        int layers = window.getChildCount();
        ListView goods = ((View) pos.findViewById(R.id.lvCategory).getParent()).findViewById(R.id.lvItem);
        TestLogin.tapOn(goods.getChildAt(0).findViewById(R.id.tvAdd));
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 12; i++) {   // the frames a device draws while the ball falls (800 ms); Robolectric draws none
            window.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, pos.list.size());
        assertEquals(layers, window.getChildCount());
    }

    /** 薯片 (零食) of status 1 shows under 零食 alone: not under 饮料, the category shown on entry, nor under 日用品 when tapped. */
    @Test
    public void anItemOfStatusOneShowsUnderItsOwnCategoryAlone() throws Exception {
        StubServer srv = TestStub.start();
        srv.find("Items", "ItemCode", "6901000000031").addProperty("Status", "1");
        try {
            PosMainActivity pos = CashierTestSupport.till("1002", "222222");
            ListView categories = pos.findViewById(R.id.lvCategory);
            ListView goods = ((View) categories.getParent()).findViewById(R.id.lvItem);
            assertEquals(2, goods.getAdapter().getCount());   // 矿泉水, 绿茶
            TestLogin.tapOn(categories.getChildAt(2));   // 日用品
            assertEquals(1, goods.getAdapter().getCount());   // 牙膏
            TestLogin.tapOn(categories.getChildAt(1));   // 零食
            assertEquals(1, goods.getAdapter().getCount());   // 薯片
        } finally {
            srv.reset();
        }
    }

    /** A shop without categories: the till asks to download them, 确定 downloads, and the till stays open. */
    @Test
    public void aTillWithoutCategoriesStaysOpenAfterItsDownload() throws Exception {
        StubServer srv = TestStub.start();
        JsonArray categories = srv.table("Categories");
        for (int i = categories.size() - 1; i >= 0; i--)
            if (categories.get(i).getAsJsonObject().get("TenantId").getAsLong() == 1)
                categories.remove(i);
        try {
            PosMainActivity pos = CashierTestSupport.till("1002", "222222");
            MessageDialog ask = (MessageDialog) ShadowDialog.getLatestDialog();
            assertEquals("商品为空 ,是否去下传数据", ask.getMessage());
            click(ask.findViewById(R.id.tvSure));
            String success = pos.getString(R.string.posmain_download_success);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                    && success.equals(((MessageDialog) ShadowDialog.getLatestDialog()).getMessage()));
            assertFalse(pos.isFinishing());
        } finally {
            srv.reset();
        }
    }

    /** At the checkout the salesman search 0102 leaves one row, 孙丽's, and a tap on it picks her. */
    @Test
    public void aSearchedSalesmanIsPicked() {
        PosMainActivity pos = CashierTestSupport.till("1002", "222222");
        scan(pos, "6901000000017");
        click(pos.findViewById(R.id.tvPay));
        ClearingActivity c = open(pos, ClearingActivity.class);
        tapShown(c.findViewById(R.id.ivMore));
        tapShown(c.findViewById(R.id.ivCashier));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputPwdDialog);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etAssistant)).setText("0102");
        ListView salesmen = ShadowDialog.getLatestDialog().findViewById(R.id.lv_codeName);
        assertEquals(1, salesmen.getAdapter().getCount());
        salesmen.performItemClick(null, 0, 0);
        assertEquals("0102(孙丽)", com.taltetro.tdhelper.SysParm.getSystem("SalesmanName", ""));
    }

    /** On the 无码商品 page a second dot is ignored: 7 . . 5 加入 adds a line of 7.5. */
    @Test
    public void aSecondDotOnTheNoCodeKeysIsIgnored() {
        PosMainActivity pos = CashierTestSupport.till("1002", "222222");
        TestLogin.tapOn(((ViewGroup) ((ViewGroup) pos.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2));   // 无码商品
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pos.findViewById(R.id.pager).computeScroll();
        View keys = pos.noCodeItemFrag.getView();
        for (int key : new int[]{R.id.tv_7, R.id.tv_dot, R.id.tv_dot, R.id.tv_5, R.id.tv_add})
            TestLogin.tapOn(keys.findViewById(key));
        assertEquals(1, pos.list.size());
        assertEquals(7.5, pos.list.get(0).SalePrice, 0);
    }
}
