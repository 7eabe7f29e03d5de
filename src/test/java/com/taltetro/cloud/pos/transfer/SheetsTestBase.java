package com.taltetro.cloud.pos.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the sheets tests share: the stub server with its seed, logging in, waiting for the app's request threads. */
public abstract class SheetsTestBase {
    protected StubServer srv;

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        srv = TestStub.start();
        srv.reset();
        // the progress dialog is kept in a static field: a screen of an earlier test must not own it
        com.taltetro.cloud.pos.util.ProgressBarUtil.progressBar = null;
    }

    /**
     * Logs in to the seeded tenant through the login screen (its download stores the branch, grants
     * and items) and opens an entry of the home grid (采购, 库存, 连锁, 批发).
     */
    protected <T extends Activity> T login(String operator, String password, String entry, Class<T> screen) {
        Activity home = TestLogin.home("80001001", operator, password);
        TestLogin.entry(home, entry).performClick();
        return follow(home, screen);
    }

    /** Runs the main looper while the app's request threads finish (until done holds, at most 10 s). */
    protected void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Saves the open sheet and confirms the approval the save offers. */
    protected void saveAndApprove(android.app.Activity detail) throws Exception {
        Dialog before = latestDialog();
        click(detail, R.id.tv_save);
        Dialog save = nextDialog(before);
        click(save, R.id.tv_confirm);
        Dialog audit = nextDialog(save);
        click(audit, R.id.tv_confirm);
        waitFor(detail::isFinishing);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog shown after before (progress dialogs aside) and returns it. */
    protected Dialog nextDialog(Dialog before) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            int from = before == null ? 0 : shown.lastIndexOf(before) + 1;
            for (int i = shown.size() - 1; i >= from; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && !(d instanceof com.taltetro.helper.view.ProgressBarDialog)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) throw new AssertionError("no dialog opened");
        return found[0];
    }

    protected static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    protected static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the screen the last one started, the way the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = TestLogin.started(from);
        if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : srv.table(table)) out.add(e.getAsJsonObject());
        return out;
    }
}
