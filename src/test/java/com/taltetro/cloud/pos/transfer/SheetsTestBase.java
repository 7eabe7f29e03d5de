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
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.SysParm;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the sheets tests share: the stub server with its seed, the login branch, waiting for the app's request threads. */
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

    /** Logs the screens in at a branch of the seed, as the login leaves it in SysParm. */
    protected void atBranch(long id, String name) {
        SysParm.setSystem("BranchId", String.valueOf(id));
        SysParm.setSystem("BranchName", name);
    }

    /** The seed's item as the master-data download stores it locally. */
    protected void localItem(long id, String code, String name) {
        Item item = new Item();
        item.ItemId = id;
        item.ItemCode = code;
        item.ItemName = name;
        item.ItemType = Item.ItemTypeNormal;
        item.UnitName = "瓶";
        item.save();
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
        Intent next = shadowOf(from).getNextStartedActivity();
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
