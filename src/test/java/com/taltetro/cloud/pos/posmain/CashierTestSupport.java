package com.taltetro.cloud.pos.posmain;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.tdhelper.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What the cashier tests share: a login, the till it opens, a scan, a screen started for a result (clicks and waits are MemberTestSupport's). */
public final class CashierTestSupport {
    private CashierTestSupport() {
    }

    /** Logs in and taps 收银 on the home grid: the till it opens. */
    static PosMainActivity till(String operator, String password) {
        ProgressBarUtil.progressBar = null;   // a fresh app shows no progress bar
        return till(TestLogin.home("80001001", operator, password));
    }

    /** Taps 收银 on the home grid of a login: the till it opens. */
    public static PosMainActivity till(Activity home) {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestLogin.entry(home, "收银").performClick();
        PosMainActivity pos = TestLogin.next(home, PosMainActivity.class);
        MemberTestSupport.waitFor(() -> true);
        return pos;
    }

    /** A code read by the scanner into the till's search field, ended by Enter. */
    public static void scan(PosMainActivity pos, String code) {
        EditText field = pos.findViewById(R.id.etSearch1);
        field.setText(code);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** 收款 on the checkout: the payment screen it opens. */
    public static PayActivity pay(ClearingActivity c) {
        MemberTestSupport.click(c.findViewById(R.id.tvPay));
        return Robolectric.buildActivity(PayActivity.class, TestLogin.started(c)).setup().get();
    }

    /** Scans these codes at the till, checks out and pays this much in cash (现金): once the payment screen has closed. */
    public static void sellForCash(PosMainActivity pos, String cash, String... codes) {
        for (String code : codes)
            scan(pos, code);
        MemberTestSupport.click(pos.findViewById(R.id.tvPay));
        PayActivity pay = pay(open(pos, ClearingActivity.class));
        ((EditText) pay.findViewById(R.id.etMoney)).setText(cash);
        ((GridView) pay.findViewById(R.id.gvPayment)).performItemClick(null, 0, 0);
        MemberTestSupport.waitFor(pay::isFinishing);
    }

    /** Opens the screen that a started for a result; done(...) hands its result back. */
    public static <T extends Activity> T open(Activity a, Class<T> type) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        TestLogin.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent() != null && next[0].requestCode >= 0);
        return Robolectric.buildActivity(type, next[0].intent).setup().get();
    }

    /** Hands the result of a finished child screen back to the screen that opened it. */
    static void done(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        MemberTestSupport.waitFor(() -> true);
    }
}
