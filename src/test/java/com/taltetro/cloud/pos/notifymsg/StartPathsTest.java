package com.taltetro.cloud.pos.notifymsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.posmain.UserInfoDialog;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The seeded administrator logs in as the app does and, from the home screen, opens each entry that
 * it shows: the home grid and header, the My tab and the report tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathsTest {
    private MainFragmentActivity home;
    private final List<String> failed = new ArrayList<>();

    @Before
    public void login() {
        home = (MainFragmentActivity) TestLogin.home("80001001", "1001", "111111");
        assertTrue(Item.count(Item.class) > 0);
    }

    @Test
    public void homeGridEntriesOpen() {
        GridView grid = home.findViewById(R.id.gv_main_menu);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add((String) grid.getAdapter().getItem(i));
        assertEquals("[收银, 采购, 库存, 商品, 会员, 下传, 连锁, 批发]", names.toString());
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals("下传"))
                continue;
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(names.get(i), ((TextView) cell.findViewById(R.id.item_name)).getText().toString());
            cell.findViewById(R.id.llview).performClick();
            Activity screen = open(names.get(i), home);
            if (names.get(i).equals("收银") && screen != null) {
                // picking a category on the till closes the number pad around the goods
                ListView categories = screen.findViewById(R.id.lvCategory);
                categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
                assertEquals(View.GONE, screen.findViewById(R.id.llKey).getVisibility());
            }
        }
        // the header: the store name shows who is logged in, the scan button opens the camera scan
        tap(R.id.tvStore);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserInfoDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(R.id.iv_itemScan);
        open("iv_itemScan", home);
        assertTrue(failed.toString(), failed.isEmpty());
    }

    /** A tap as a person gives it (the home screen drops taps within 500 ms of the last one). */
    private void tap(int id) {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myTabEntriesOpen() {
        openEach(R.id.radio_button3, R.id.rlPosSet, R.id.llusermanager, R.id.llrolemanager, R.id.llbranchmanager,
                R.id.llterminalmanager, R.id.rlChangePwd, R.id.rlInfo, R.id.rlBuy, R.id.rlAbout, R.id.rlBind, R.id.rlChangeHead, R.id.rlTips);
    }

    @Test
    public void reportTabEntriesOpen() {
        openEach(R.id.radio_button2, R.id.rlOverview, R.id.rlsale_analys, R.id.rlpro_analys, R.id.rlmem_analys,
                R.id.rlrechar_analys, R.id.rlstork_analys, R.id.rlpur_analys, R.id.rlpromo_analys, R.id.rlbranch_analys,
                R.id.rlperfor_a);
    }

    /** Picks a tab of the home screen, then taps each entry in turn and opens what it starts. */
    private void openEach(int tab, int... entries) {
        home.findViewById(tab).performClick();
        TestLogin.waitFor(() -> home.findViewById(entries[0]) != null);
        for (int id : entries) {
            View entry = home.findViewById(id);
            assertEquals(View.VISIBLE, entry.getVisibility());
            entry.performClick();
            open(home.getResources().getResourceEntryName(id), home);
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }

    /** Opens the screen that the click started, as the system would, and checks it shows something. */
    private Activity open(String entry, Activity from) {
        Intent next;
        try {
            next = started(from);
        } catch (AssertionError none) {
            failed.add(entry + ": started nothing");
            return null;
        }
        String cls = next.getComponent().getClassName();
        Dialog before = ShadowDialog.getLatestDialog();
        try {
            Activity screen = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), next).setup().get();
            settle();
            assertFalse(screen.isFinishing());
            ViewGroup content = screen.findViewById(android.R.id.content);
            assertTrue(content.getChildCount() > 0);
            // an alert of the screen's own is fine; one that tells of an unanswered request is not
            Dialog shown = ShadowDialog.getLatestDialog();
            StringBuilder said = new StringBuilder();
            if (shown != before && shown.isShowing())
                texts(shown.getWindow().getDecorView(), said);
            assertFalse(said.toString(), said.indexOf("no endpoint") >= 0 || said.indexOf("Exception") >= 0);
            return screen;
        } catch (Throwable e) {
            failed.add(entry + " -> " + cls + ": " + e);
            return null;
        }
    }

    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        TestLogin.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Lets the opened screen's first requests answer and their replies show. */
    private static void settle() {
        for (int i = 0; i < 24; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
