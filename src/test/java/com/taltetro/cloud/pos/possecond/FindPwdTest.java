/*
 * Covers two links on the login screen. The forgotten-password flow types a phone number, reads
 * the code the stub recorded for it, sets a new password and logs in with it. The privacy link
 * must open a page with the right title that loads the privacy URL.
 */
package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.cloud.pos.posmain.SecriteActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {

    /** Login → 忘记密码 with the operator's bound phone → code → new password → it logs in. */
    @Test
    public void resetPasswordLogsIn() {
        // The server handle is needed to read the code the stub sends.
        StubServer srv = TestStub.start();
        LoginActivity login = loginScreen();
        // The phone goes into the operator field before 忘记密码 is tapped, so the reset flow starts
        // from that number.
        type(login, R.id.etOperator, "13900000002");
        tap(login, R.id.tvFindPwd);
        FindPwd2Activity code = next(login, FindPwd2Activity.class);
        // codeSentTo waits until the stub holds a code for this phone, so the code is typed only
        // after it was sent.
        type(code, R.id.etValiCode, codeSentTo(srv, "13900000002"));
        tap(code, R.id.tvNext);

        FindPwd3Activity pwd = next(code, FindPwd3Activity.class);
        type(pwd, R.id.etPwd, "246810");
        type(pwd, R.id.etComfirm, "246810");
        tap(pwd, R.id.tvSave);
        // Saving answers with a dialog rather than a new screen, so the test waits for the dialog
        // before reading its message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        MessageDialog done = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("修改密码成功", done.getMessage());
        // Confirming the dialog leads on to the login screen that next() picks up.
        done.findViewById(R.id.tvSure).performClick();

        LoginActivity again = next(pwd, LoginActivity.class);
        // A login as 1002 with 246810 shows that the reset reached the operator bound to that
        // phone.
        assertEquals("com.taltetro.cloud.pos.notifymsg.MainFragmentActivity", login(again, "80001001", "1002", "246810"));
    }

    /** Login → 隐私政策 → the privacy page opens with its title. */
    @Test
    public void privacyPageOpens() {
        TestStub.start();
        LoginActivity login = loginScreen();
        tap(login, R.id.tvSecrite);
        SecriteActivity page = next(login, SecriteActivity.class);
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The loaded URL is read from Robolectric's WebView shadow, because no page is really
        // fetched.
        assertEquals("http://passport.example/Account/PrivacyPolicies",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
