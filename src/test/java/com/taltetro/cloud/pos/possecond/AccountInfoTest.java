/*
 * Logs in before each test, then drives the account screens. The first test edits the tenant's
 * details, including a three-level region picker. The second binds a phone with the code that the
 * stub server recorded for it. Each test checks both the message shown and the row the stub server
 * holds afterwards.
 */
package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.SendMessageDialog;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    private StubServer srv;

    @Before
    public void start() {
        srv = TestStub.start();
        // Every test starts from the same login against a freshly started stub.
        login(loginScreen(), "80001001", "1001", "111111");
    }

    /** 我的账户 → 商户信息 → region picked (省/市/区) → contact and phone → 保存 → the tenant is changed. */
    @Test
    public void tenantInfoSaves() {
        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        tap(account, R.id.rlInfo);
        LoginUserInfoActivity info = next(account, LoginUserInfoActivity.class);
        // Waits until the tenant's name has loaded from the server into the form.
        waitFor(() -> "乐家便利店".contentEquals(((EditText) info.findViewById(R.id.etMc)).getText()));

        tap(info, R.id.ivImg);
        // Peeking leaves the recorded request in place and keeps its intent, so that the picker's
        // result can later be delivered against it.
        Intent asked = shadowOf(info).peekNextStartedActivityForResult().intent;
        ChoosePlaceActivity place = next(info, ChoosePlaceActivity.class);
        ListView provinces = place.findViewById(R.id.lvP), cities = place.findViewById(R.id.lvC), areas = place.findViewById(R.id.lvA);
        // The region list holds a single province, and each tap fills the next level's list; area
        // position 1 picks the second area.
        waitFor(() -> provinces.getAdapter().getCount() == 1);
        provinces.performItemClick(null, 0, 0);
        cities.performItemClick(null, 0, 0);
        areas.performItemClick(null, 1, 1);
        tap(place, R.id.llSave);
        // The picker's result code and intent are handed back to the info screen by hand, matched
        // to the request peeked above.
        shadowOf(info).receiveResult(asked, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals("广东省/广州市/越秀区", ((EditText) info.findViewById(R.id.etQy)).getText().toString());

        type(info, R.id.etLx, "张明");
        type(info, R.id.etPhone, "13800000001");
        tap(info, R.id.llSave);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("上传商户资料成功", ((MessageDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Tenant Id 1 is the row for the logged-in tenant, so the saved region and contact are
        // read from it.
        JsonObject tenant = srv.find("Tenants", "Id", 1);
        assertEquals("广东省/广州市/越秀区 张明", tenant.get("TenantRegion").getAsString() + " " + tenant.get("Contacts").getAsString());
    }

    /** 我的账户 → 绑定账号 → a phone → 绑定 → the code sent to it → 确定 → the phone is bound. */
    @Test
    public void phoneBindsWithItsCode() {
        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        tap(account, R.id.rlBind);
        BindActivity bind = next(account, BindActivity.class);
        type(bind, R.id.etBindM, "13700000001");
        tap(bind, R.id.tvBindM);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SendMessageDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.etConfirm)).setText(codeSentTo(srv, "13700000001"));
        ask.findViewById(R.id.tvSure).performClick();
        // The bind screen finishes once binding succeeds, so waiting for it comes before the
        // success message is checked.
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ((MessageDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertNotNull(srv.find("OperatorBinds", "BindAccount", "13700000001"));
    }
}
