package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.taltetro.helper.view.KeyBoardView;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A bill discount under the cashier's limit needs a supervisor whose grants and limit allow it. */
@RunWith(RobolectricTestRunner.class)
public class DiscountActivityTest {

    private DiscountActivity askGrant(String supervisor, String password) {
        CashierTestSupport.start(8, (short) 90);
        DiscountActivity a = Robolectric.buildActivity(DiscountActivity.class, new Intent().putExtra("amt", 100.0)).setup().get();
        ((EditText) a.findViewById(R.id.etDiscount)).setText("80");
        ((EditText) a.findViewById(R.id.etAmt)).setText("80");
        ((KeyBoardView) a.findViewById(R.id.keyView)).inputListenner.sure();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvSure));
        Dialog grant = ShadowDialog.getLatestDialog();
        ((EditText) grant.findViewById(R.id.etOperator)).setText(supervisor);
        ((EditText) grant.findViewById(R.id.etPassword)).setText(password);
        click(grant.findViewById(R.id.tvSure));
        return a;
    }

    @Test
    public void aSupervisorGrantsTheDiscount() {
        DiscountActivity a = askGrant("1002", "222222");
        waitFor(a::isFinishing);
        assertEquals(78, shadowOf(a).getResultCode());
        assertEquals(80.0, shadowOf(a).getResultIntent().getDoubleExtra("value", 0), 0);
    }

    @Test
    public void aSupervisorWithoutTheGrantIsRefused() {
        DiscountActivity a = askGrant("1003", "333333");
        waitFor(() -> MemberTestSupport.dialogText().contains("授权人没有此项权限"));
        assertFalse(a.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
