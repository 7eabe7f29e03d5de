/*
 * Walks the terminal-management screens from settings. The first terminal's info and log screens
 * are checked against the stub's data. The terminal is then disabled from the info screen's menu,
 * and the list must show it 停用 once the info screen's result is handed back to it.
 */
package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageClientTest {

    /** 设置 → 终端管理 → a terminal → 终端日志 shows who registered it; 更多 → 停用 → the list shows it 停用. */
    @Test
    public void terminalLogAndDisable() {
        TestStub.start();
        login(loginScreen(), "80001001", "1001", "111111");
        ManageSystemActivity settings = Robolectric.buildActivity(ManageSystemActivity.class).setup().get();
        tap(settings, R.id.rlClient);
        ManageClientActivity terminals = next(settings, ManageClientActivity.class);
        ListView list = terminals.findViewById(R.id.lvUser);
        // The list fills after a load, so rows are read only once at least one is present.
        waitFor(() -> list.getAdapter().getCount() >= 1);
        assertEquals("启用", status(list));

        // A click at position 0 with a null view opens the first terminal's info screen for a
        // result. The started intent is peeked so that it stays queued for next() and can also be
        // used to return the result later.
        list.performItemClick(null, 0, 0);
        Intent asked = shadowOf(terminals).peekNextStartedActivityForResult().intent;
        ManageClientInfoActivity info = next(terminals, ManageClientInfoActivity.class);
        assertEquals("前台收银机", ((TextView) info.findViewById(R.id.tvName)).getText().toString());
        // On the info screen, tvSave opens the log screen.
        tap(info, R.id.tvSave);
        ManageClientLogActivity log = next(info, ManageClientLogActivity.class);
        // The operator label fills after the log loads, so it is polled until it is non-empty.
        waitFor(() -> ((TextView) log.findViewById(R.id.tvOperator)).getText().length() > 0);
        assertEquals("张明", ((TextView) log.findViewById(R.id.tvOperator)).getText().toString());

        // The menu is a popup window, so its content view is taken from the application shadow's
        // latest popup.
        tap(info, R.id.llMenu);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // performClick on the menu row bypasses tap and its sleep, so the test sleeps past the
        // click guard itself.
        sleep(520);
        menu.findViewById(R.id.rlReturn).performClick();
        waitFor(info::isFinishing);
        // The info screen's result code is handed to the list screen explicitly. The list then
        // reloads, and the status is polled until it reads 停用.
        shadowOf(terminals).receiveResult(asked, shadowOf(info).getResultCode(), null);
        waitFor(() -> "停用".equals(status(list)));
    }

    /**
     * Reads the status of the first row, or "" while the list is empty, so that polling never
     * indexes a missing row.
     */
    private static String status(ListView list) {
        if (list.getAdapter().getCount() == 0)
            return "";
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.tvStatus)).getText().toString();
    }
}
