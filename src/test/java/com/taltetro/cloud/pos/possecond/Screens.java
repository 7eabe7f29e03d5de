package com.taltetro.cloud.pos.possecond;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.notifymsg.MainFragmentActivity;
import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.R;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Steps the account tests share: wait, tap, type, follow a started screen, log in, read a sent code. */
final class Screens {
    private Screens() {
    }

    static void waitFor(BooleanSupplier done) {
        TestLogin.waitFor(done);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A click as a person gives it (the screens drop clicks within 500 ms of the last one). */
    static void tap(Activity a, int id) {
        sleep(520);
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the screen a started, and opens it with the intent that started it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity a, Class<T> type) {
        return TestLogin.next(a, type);
    }

    static LoginActivity loginScreen() {
        return TestLogin.screen();
    }

    /** The intent of the screen the last login opened. */
    private static Intent home;

    /** Logs in on the login screen; the name of the screen it opens. */
    static String login(LoginActivity login, String tenant, String operator, String password) {
        home = TestLogin.login(login, tenant, operator, password);
        return home.getComponent().getClassName();
    }

    /** Logs in and opens the home screen's My tab (我的): the home screen, showing it. */
    static Activity myTab(String operator, String password) {
        LoginActivity login = loginScreen();
        login(login, "80001001", operator, password);
        Activity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        tap(main, R.id.radio_button3);
        return main;
    }

    /** The last code the stub sent to an account (what the person reads on the phone). */
    static String codeSentTo(StubServer srv, String account) {
        Supplier<String> last = () -> {
            String code = null;
            for (JsonElement e : srv.table("SmsCodes"))
                if (e.getAsJsonObject().get("Account").getAsString().equals(account))
                    code = e.getAsJsonObject().get("Code").getAsString();
            return code;
        };
        waitFor(() -> last.get() != null);
        return last.get();
    }
}
