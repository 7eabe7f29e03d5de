/*
 * Drives registration against a stub started before each test. The first page sets industry,
 * region and edition. The second takes a phone, the code the stub recorded for it, and a password.
 * The success screen then leads on to login or to completing the tenant's details. The tests check
 * that standard and 星耀 tenants log in, that a wrong code starts no screen and creates no tenant,
 * and that the chosen industry reaches the stored tenant. Each of the helpers secondPage,
 * registered and register builds on the one before it.
 */
package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.notifymsg.LsMsgFragment;
import com.taltetro.cloud.pos.notifymsg.MainFragmentActivity;
import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Set before every test and used to read tenant rows and sent codes.
     */
    private StubServer srv;

    @Before
    public void start() {
        srv = TestStub.start();
    }

    /** Login → 注册 → industry, region, edition → phone code → the new tenant logs in. */
    @Test
    public void newTenantLogsIn() {
        // The tenant code is read back from the stub by phone, because registration assigns it.
        // The tenant's operator 1001, shown on the success screen, logs in with the password typed
        // while registering.
        LoginActivity login = register(0, "13912345678", "天店标准版(试用)");
        assertEquals("com.taltetro.cloud.pos.notifymsg.MainFragmentActivity",
                login(login, srv.find("Tenants", "Phone", "13912345678").get("TenantCode").getAsString(), "1001", "654321"));
    }

    /** The 星耀 edition registers on its own host; its tenant logs in to the 星耀 screens. */
    @Test
    public void newLsTenantLogsInToTheLsScreens() {
        LoginActivity login = register(1, "13912345679", "天店星耀版(试用)");
        // TestLogin.login returns the intent for the home screen, which is built here so its
        // fragments can be inspected.
        Intent home = TestLogin.login(login, srv.find("Tenants", "Phone", "13912345679").get("TenantCode").getAsString(), "1001", "654321");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        // After the first tab is tapped, an LsMsgFragment must be present; this test uses that
        // fragment to tell the 星耀 screens apart.
        tap(main, R.id.radio_button1);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LsMsgFragment));
    }

    @Test
    public void wrongPhoneCodeIsRefused() {
        RegisterSecondActivity second = secondPage(0, 0);
        type(second, R.id.etAccount, "13912340000");
        tap(second, R.id.tvSend);
        String code = codeSentTo(srv, "13912340000");
        // A wrong six-digit code is always typed: 000000, or 111111 when the sent code happens to
        // be 000000.
        type(second, R.id.etConfirm, code.equals("000000") ? "111111" : "000000");
        type(second, R.id.etPwd, "654321");
        type(second, R.id.etConfirmPwd, "654321");
        tap(second, R.id.tvSure);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("验证码错误", ((MessageDialog) ShadowDialog.getLatestDialog()).getMessage());
        // A refused code must start no screen and leave no Tenants row for this phone.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertNull(srv.find("Tenants", "Phone", "13912340000"));
    }

    /** 注册 with the industry 服装鞋帽 → 完善资料 → name, phone, region, contact → 保存: the tenant keeps 服装鞋帽. */
    @Test
    public void theCompletedInfoKeepsTheChosenIndustry() {
        // Industry index 1 picks the menu's second entry, which the details screen must show as
        // 服装鞋帽.
        RegisterSuccessActivity done = registered(secondPage(0, 1), "13912345670");
        tap(done, R.id.tvComplete);
        NoLoginUserInfoActivity info = next(done, NoLoginUserInfoActivity.class);
        assertEquals("服装鞋帽", ((TextView) info.findViewById(R.id.tvHy)).getText().toString());
        type(info, R.id.etMc, "童装小铺");
        type(info, R.id.etPhone, "13912345670");
        type(info, R.id.etQy, "广东省广州市天河区");
        type(info, R.id.etLx, "陈静");
        tap(info, R.id.llSave);
        // Saving finishes the screen only after the stub answers, so the tenant row is read after
        // that.
        waitFor(info::isFinishing);
        JsonObject tenant = srv.find("Tenants", "Phone", "13912345670");
        // The industry id is checked together with the name, so a row that keeps the name but
        // holds a different id also fails.
        assertEquals("童装小铺 服装鞋帽 12", tenant.get("TenantName").getAsString() + " " + tenant.get("IndustryName").getAsString()
                + " " + tenant.get("IndustryId").getAsString());
    }

    /** Registers the edition (0 标准, 1 星耀) with this phone; the success screen names it; on to the login screen. */
    private LoginActivity register(int edition, String phone, String editionName) {
        // Industry 0 keeps the default 便利店.
        RegisterSuccessActivity done = registered(secondPage(edition, 0), phone);
        assertEquals(editionName, ((TextView) done.findViewById(R.id.tv_edition)).getText().toString());
        // Operator 1001, shown here, is the code the callers log in with.
        assertEquals("1001", ((TextView) done.findViewById(R.id.tvOPCode)).getText().toString());
        tap(done, R.id.tvLogin);
        return next(done, LoginActivity.class);
    }

    /** The second page's phone, code and password → 确定: the success screen. */
    private RegisterSuccessActivity registered(RegisterSecondActivity second, String phone) {
        type(second, R.id.etAccount, phone);
        // The code must be sent before it is read, because codeSentTo waits for a SmsCodes row for
        // this phone.
        tap(second, R.id.tvSend);
        type(second, R.id.etConfirm, codeSentTo(srv, phone));
        type(second, R.id.etPwd, "654321");
        type(second, R.id.etConfirmPwd, "654321");
        tap(second, R.id.tvSure);
        return next(second, RegisterSuccessActivity.class);
    }

    /** The first page: region, edition (0 标准, 1 星耀) and, past the first (便利店), an industry of the menu → 下一步. */
    private RegisterSecondActivity secondPage(int edition, int industry) {
        LoginActivity login = loginScreen();
        tap(login, R.id.tvRegister);
        RegisterActivity first = next(login, RegisterActivity.class);
        // The industry label fills after loading, so the test waits for it before checking the
        // default.
        waitFor(() -> ((TextView) first.findViewById(R.id.tvHY)).getText().length() > 0);
        assertEquals("便利店", ((TextView) first.findViewById(R.id.tvHY)).getText().toString());
        // Index 0 is the default that is already shown, so the menu is opened only for later
        // entries.
        if (industry > 0) {
            tap(first, R.id.rl2);
            // The industry menu is a popup window; performItemClick with a null view picks an
            // entry by position.
            ListView industries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvItem);
            industries.performItemClick(null, industry, 0);
        }
        type(first, R.id.etQy, "广东省广州市天河区");
        // The edition menu is also a popup, read the same way from the latest popup window.
        tap(first, R.id.rl3);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.lvItem);
        items.performItemClick(null, edition, 0);
        // The edition label confirms the pick: 0 gives 零售标准版 and 1 gives 零售星耀版.
        assertEquals(edition == 0 ? "零售标准版" : "零售星耀版", ((TextView) first.findViewById(R.id.tvBB)).getText().toString());
        tap(first, R.id.tvNext);
        return next(first, RegisterSecondActivity.class);
    }
}
