/*
 * Tests role management. An administrator adds a role with chosen grants, finds it listed, and its
 * detail screen shows exactly those grants. A cashier tapping 角色管理 gets a 没有权限 dialog and no
 * screen is started. The first test fixes the screen size so that the rights list lays out real
 * rows, because it clicks one right and reads checked states through the on-screen views.
 */
package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.taltetro.helper.view.MessageDialog;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.Role;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageRoleTest {

    /** 我的 → 角色 → + → a name and two grants (the third by a tap on its row) → 保存 → the role lists, and its detail shows just those grants. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void newRoleListsWithItsGrants() {
        TestStub.start();
        android.app.Activity home = myTab("1001", "111111");
        tap(home, R.id.llrolemanager);
        ManageRoleActivity roles = next(home, ManageRoleActivity.class);
        ListView list = roles.findViewById(R.id.lvUser);
        // The stub starts with three roles, so a fourth row later shows that the new role was
        // added.
        waitFor(() -> list.getAdapter().getCount() == 3);

        tap(roles, R.id.ivAdd);
        // Peeking keeps the intent queued for next() and also keeps it for handing the result back
        // to the role list.
        Intent asked = shadowOf(roles).peekNextStartedActivityForResult().intent;
        NewRoleActivity role = next(roles, NewRoleActivity.class);
        type(role, R.id.tvRoleName, "采购员");
        ListView rights = role.findViewById(R.id.lv);
        // The first right is switched on through a fresh row view. The third is clicked on its
        // laid-out child, the way a person's tap would reach it.
        grant(rights, 0);
        View third = rights.getChildAt(2); // the third right's row as laid out on the 720x1280 screen
        // Checks that the row was laid out before it is clicked.
        assertTrue("the third right has room", third.getHeight() > 0);
        third.findViewById(R.id.sbChoose).performClick();
        tap(role, R.id.tvSave);
        waitFor(role::isFinishing);
        assertEquals(3, shadowOf(role).getResultCode());

        // The same result code 3 that the new-role screen set is passed to the role list, which
        // then reloads.
        shadowOf(roles).receiveResult(asked, 3, null);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // The new role is last in the list, at position 3.
        Role added = (Role) list.getAdapter().getItem(3);
        assertEquals("采购员", added.name);
        list.performItemClick(null, 3, 3);

        ManageRoleInfoActivity info = next(roles, ManageRoleInfoActivity.class);
        // The detail screen loads its role after opening, so the name is polled before the
        // switches are read.
        waitFor(() -> "采购员".contentEquals(((android.widget.TextView) info.findViewById(R.id.tvRoleName)).getText()));
        ListView shown = info.findViewById(R.id.lv);
        StringBuilder on = new StringBuilder();
        // Children are matched to adapter items by the same index, so this expects the first
        // visible child to be item 0 and every right to be laid out.
        for (int i = 0; i < shown.getAdapter().getCount(); i++)
            if (((CompoundButton) shown.getChildAt(i).findViewById(R.id.sbChoose)).isChecked())
                on.append(shown.getAdapter().getItem(i)).append(' ');
        // Each checked right is followed by a space, so the expected string ends with one.
        assertEquals("商户信息查看 修改密码 ", on.toString());
    }

    /** A cashier's role lacks the role-manager grant: 角色管理 opens nothing. */
    @Test
    public void cashierMayNotManageRoles() {
        // Operator 1003 is the cashier, and settingsAs taps 角色管理 on that operator's behalf.
        ManageSystemActivity settings = settingsAs("1003", "333333");
        // The tap must not have started any activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("没有权限", ((MessageDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** Logs in and taps 角色管理 on the settings screen (设置). */
    private static ManageSystemActivity settingsAs(String operator, String password) {
        TestStub.start();
        login(loginScreen(), "80001001", operator, password);
        ManageSystemActivity settings = Robolectric.buildActivity(ManageSystemActivity.class).setup().get();
        // tap idles the main looper after the click, so anything the click starts is already
        // queued when the caller checks.
        tap(settings, R.id.rlPlay);
        return settings;
    }

    /**
     * Switches a right on by building its row view and setting the switch directly, without a tap.
     */
    private static void grant(ListView rights, int row) {
        ((CompoundButton) rights.getAdapter().getView(row, null, rights).findViewById(R.id.sbChoose)).setChecked(true);
    }
}
