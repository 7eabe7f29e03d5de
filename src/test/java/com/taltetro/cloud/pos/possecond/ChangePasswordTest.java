/*
 * Checks the change-password screen against the stub. A successful change is proved by a later
 * login with the new password. A wrong old password is proved by the refusal dialog, the screen
 * staying open and the stored password being unchanged. TestStub.start() runs before each test.
 */
package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.taltetro.helper.view.MessageDialog;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    /**
     * The class name that login() reports when it lands on the home screen, used to assert that a
     * login succeeded.
     */
    private static final String HOME = "com.taltetro.cloud.pos.notifymsg.MainFragmentActivity";

    @org.junit.Before
    public void start() {
        TestStub.start();
    }

    /** 我的 → 修改密码 → old and new → 保存 → the next login needs the new one. */
    @Test
    public void nextLoginNeedsNewPassword() {
        // myTab logs in as 1003 and opens the 我的 tab, which holds the change-password row.
        android.app.Activity home = myTab("1003", "333333");
        tap(home, R.id.rlChangePwd);
        ChangePasswordActivity change = next(home, ChangePasswordActivity.class);
        type(change, R.id.etOldPassword, "333333");
        type(change, R.id.etNewPassword, "135790");
        type(change, R.id.etNewPasswordConfirm, "135790");
        tap(change, R.id.tvSave);
        // Saving finishes the screen only after the stub answers, so isFinishing is polled before
        // the result code is read.
        waitFor(change::isFinishing);
        assertEquals(1, shadowOf(change).getResultCode());

        // A login from a new login screen with the new password shows that the stub stored it.
        assertEquals(HOME, login(loginScreen(), "80001001", "1003", "135790"));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        // This test logs in as 1002 and reaches the change screen from AccountInfoActivity rather
        // than from the 我的 tab.
        assertEquals(HOME, login(loginScreen(), "80001001", "1002", "222222"));
        ChangePasswordActivity change = openChangePassword();
        type(change, R.id.etOldPassword, "999999");
        type(change, R.id.etNewPassword, "135790");
        type(change, R.id.etNewPasswordConfirm, "135790");
        tap(change, R.id.tvSave);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("原密码错误", ((MessageDialog) ShadowDialog.getLatestDialog()).getMessage());
        // A refused change must leave the screen open so the person can correct the old password.
        assertFalse(change.isFinishing());
        // The Operators row for 1002 must still hold the password that was used to log in above.
        assertEquals("222222", TestStub.start().find("Operators", "Code", "1002").get("Password").getAsString());
    }

    private static ChangePasswordActivity openChangePassword() {
        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        tap(account, R.id.rlChangePwd);
        return next(account, ChangePasswordActivity.class);
    }
}
