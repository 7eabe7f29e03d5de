package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private StubServer srv;

    @Before
    public void start() {
        srv = TestStub.start();
    }

    /** Login → 注册 → industry, region, edition → phone code → the new tenant logs in. */
    @Test
    public void newTenantLogsIn() {
        RegisterSecondActivity second = secondPage();
        type(second, R.id.etAccount, "13912345678");
        tap(second, R.id.tvSend);
        String code = codeSentTo(srv, "13912345678");
        type(second, R.id.etConfirm, code);
        type(second, R.id.etPwd, "654321");
        type(second, R.id.etConfirmPwd, "654321");
        tap(second, R.id.tvSure);

        RegisterSuccessActivity done = next(second, RegisterSuccessActivity.class);
        String tenant = ((TextView) done.findViewById(R.id.tvTeanCode)).getText().toString();
        assertEquals("天店标准版(试用)", ((TextView) done.findViewById(R.id.tv_edition)).getText().toString());
        assertEquals("1001", ((TextView) done.findViewById(R.id.tvOPCode)).getText().toString());
        tap(done, R.id.tvLogin);

        LoginActivity login = next(done, LoginActivity.class);
        assertEquals("com.taltetro.cloud.pos.notifymsg.MainFragmentActivity", login(login, tenant, "1001", "654321"));
    }

    @Test
    public void wrongPhoneCodeIsRefused() {
        RegisterSecondActivity second = secondPage();
        type(second, R.id.etAccount, "13912340000");
        tap(second, R.id.tvSend);
        String code = codeSentTo(srv, "13912340000");
        type(second, R.id.etConfirm, code.equals("000000") ? "111111" : "000000");
        type(second, R.id.etPwd, "654321");
        type(second, R.id.etConfirmPwd, "654321");
        tap(second, R.id.tvSure);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("验证码错误", ((MessageDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertNull(shadowOf(second).getNextStartedActivity());
        assertNull(srv.find("Tenants", "Phone", "13912340000"));
    }

    private RegisterSecondActivity secondPage() {
        LoginActivity login = loginScreen();
        tap(login, R.id.tvRegister);
        RegisterActivity first = next(login, RegisterActivity.class);
        waitFor(() -> ((TextView) first.findViewById(R.id.tvHY)).getText().length() > 0);
        assertEquals("便利店", ((TextView) first.findViewById(R.id.tvHY)).getText().toString());
        type(first, R.id.etQy, "广东省广州市天河区");
        tap(first, R.id.rl3);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.lvItem);
        items.performItemClick(null, 0, 0);
        assertEquals("零售标准版", ((TextView) first.findViewById(R.id.tvBB)).getText().toString());
        tap(first, R.id.tvNext);
        return next(first, RegisterSecondActivity.class);
    }
}
