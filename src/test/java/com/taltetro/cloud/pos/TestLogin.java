package com.taltetro.cloud.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.taltetro.cloud.pos.posmain.DataDownLoadDialog;
import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logs in as a person does: the login screen against the stub server, then the screen the login opens,
 * after its first master-data download. Grants, flags, the branch and the user key all come from the login.
 */
public final class TestLogin {
    private TestLogin() {
    }

    /** The login screen, once its version check has answered. */
    public static LoginActivity screen() {
        TestStub.start();
        Constant.newVresion = "";
        ProgressBarUtil.progressBar = null;   // an app start: no wait bar that an earlier test's screen left open
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> !Constant.newVresion.isEmpty());
        return login;
    }

    /** Types the codes into the login screen and taps 登录: the intent of the screen the login started. */
    public static Intent login(LoginActivity login, String tenant, String operator, String password) {
        ((EditText) login.findViewById(R.id.etTenantCode)).setText(tenant);
        ((EditText) login.findViewById(R.id.etOperator)).setText(operator);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(login)) != null);
        return next[0];
    }

    /** Logs in and opens the screen that the login started, once its first master-data download is over. */
    public static Activity home(String tenant, String operator, String password) {
        Intent next = login(screen(), tenant, operator, password);
        Activity home;
        try {
            home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof DataDownLoadDialog && ShadowDialog.getLatestDialog().isShowing()));
        return home;
    }

    /** The home grid's cell of that name (收银, 商品, 会员 ...), to tap. */
    public static View entry(Activity home, String name) {
        GridView grid = home.findViewById(R.id.gv_main_menu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (name.equals(grid.getAdapter().getItem(i)))
                return grid.getAdapter().getView(i, null, grid).findViewById(R.id.llview);
        throw new AssertionError("no entry " + name);
    }

    /** The screen that from started (once its requests have answered), opened as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(from)) != null);
        if (!screen.getName().equals(next[0].getComponent().getClassName()))
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** The next screen started by name (intents for other apps are passed over). */
    public static Intent started(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null)
            ;
        return i;
    }

    /**
     * A person's tap at the middle of what shows on screen (a word, a row, a key), sent to its window as touches,
     * so that it reaches whatever view lies there. Fails when none of it is on screen.
     */
    public static void tapOn(View shown) {
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        if (!shown.getGlobalVisibleRect(seen))
            throw new AssertionError("not on screen: " + shown);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            shown.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, seen.exactCenterX(), seen.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** The view under root that shows that word. */
    public static View shown(View root, String word) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** A person's tap on that word or image, once the page is scrolled so that it shows. */
    public static void tapShown(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        tapOn(v);
    }

    /** Runs the main looper while the app's request threads answer, until done holds (at most 30 s). */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
