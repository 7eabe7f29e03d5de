package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private static final String HOME = "com.taltetro.cloud.pos.notifymsg.MainFragmentActivity";

    /** Logged in → 修改密码 → old and new → 保存 → the next login needs the new one. */
    @Test
    public void nextLoginNeedsNewPassword() {
        TestStub.start();
        assertEquals(HOME, login(loginScreen(), "80001001", "1003", "333333"));
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.etOldPassword, "333333");
        type(change, R.id.etNewPassword, "135790");
        type(change, R.id.etNewPasswordConfirm, "135790");
        tap(change, R.id.tvSave);
        waitFor(change::isFinishing);
        assertEquals(1, shadowOf(change).getResultCode());

        assertEquals(HOME, login(loginScreen(), "80001001", "1003", "135790"));
    }
}
