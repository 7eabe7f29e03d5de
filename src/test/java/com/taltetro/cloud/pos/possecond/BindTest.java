package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.EditText;

import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.SendMessageDialog;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

    /** 我的账户 → 绑定账号 → a phone → 绑定 → the code sent to it → 确定 → the phone is bound. */
    @Test
    public void phoneBindsWithItsCode() {
        StubServer srv = TestStub.start();
        login(loginScreen(), "80001001", "1001", "111111");
        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        tap(account, R.id.rlBind);
        BindActivity bind = next(account, BindActivity.class);
        type(bind, R.id.etBindM, "13700000001");
        tap(bind, R.id.tvBindM);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SendMessageDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.etConfirm)).setText(codeSentTo(srv, "13700000001"));
        ask.findViewById(R.id.tvSure).performClick();
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ((MessageDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertNotNull(srv.find("OperatorBinds", "BindAccount", "13700000001"));
    }
}
