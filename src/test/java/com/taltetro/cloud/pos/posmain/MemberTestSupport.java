package com.taltetro.cloud.pos.posmain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** What the member tests share: a login, waiting for replies, clicks and dialogs. */
public final class MemberTestSupport {
    private MemberTestSupport() {
    }

    /**
     * Logs the seeded administrator in through the login screen: the login sets the grants and the user
     * key, its download stores the member categories and payments.
     */
    public static StubServer start() {
        ProgressBarUtil.progressBar = null;   // a fresh app shows no progress bar
        TestLogin.home("80001001", "1001", "111111");
        return TestStub.start();
    }

    public static JsonObject member(StubServer srv, String code) {
        return srv.find("Members", "MemberCode", code);
    }

    /**
     * Clicks as a person would: later than the screens' double-click guard (500 ms), and letting
     * the main looper run what the click posted (ButterKnife's click guard re-enables there).
     */
    public static void click(View v) {
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background requests finish, until the condition holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("timed out; dialog: " + dialogText());
    }

    /** The texts of the dialog shown last, joined, or "" when none is showing. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        StringBuilder b = new StringBuilder();
        texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }
}
