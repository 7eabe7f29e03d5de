/*
 * Adds a staff member as operator 1001. The addition is proved in three ways: the list grows from
 * three rows to four, a login as the new code 1004 succeeds, and after that login the stored
 * branch name is the store picked in the form.
 */
package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageUserTest {

    /** 设置 → 员工管理 → + → code, name, password, role 收银员, store 东门分店 → 保存 → listed, and the new staff logs in. */
    @Test
    public void newStaffListsAndLogsIn() {
        TestStub.start();
        login(loginScreen(), "80001001", "1001", "111111");
        ManageSystemActivity settings = Robolectric.buildActivity(ManageSystemActivity.class).setup().get();
        tap(settings, R.id.rlUser);
        ManageUserActivity staff = next(settings, ManageUserActivity.class);
        ListView list = staff.findViewById(R.id.lvUser);
        // The stub starts with three staff, so a fourth row shows the addition.
        waitFor(() -> list.getAdapter().getCount() == 3);

        tap(staff, R.id.ivAdd);
        // The peeked intent is kept for returning the add screen's result to the list.
        Intent asked = shadowOf(staff).peekNextStartedActivityForResult().intent;
        NewUserFirstActivity add = next(staff, NewUserFirstActivity.class);
        Spinner role = add.findViewById(R.id.spRole), store = add.findViewById(R.id.spStore);
        // Both spinners get their adapters after loads, so selections are made only once both
        // adapters are set.
        waitFor(() -> role.getAdapter() != null && store.getAdapter() != null);
        type(add, R.id.etCode, "1004");
        type(add, R.id.etName, "赵敏");
        type(add, R.id.etPassword, "444444");
        // Choices go by position, so they depend on the order in which the stub returns roles and
        // stores. The last assertion confirms that store position 1 is 东门分店.
        role.setSelection(2);
        store.setSelection(1);
        tap(add, R.id.tvSave);
        waitFor(add::isFinishing);

        // The add screen's own result code is passed to the list screen, which reloads.
        shadowOf(staff).receiveResult(asked, shadowOf(add).getResultCode(), null);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("com.taltetro.cloud.pos.notifymsg.MainFragmentActivity", login(loginScreen(), "80001001", "1004", "444444"));
        // SysParm is read after the new staff's login, so BranchName is the branch saved for 1004.
        assertEquals("东门分店", SysParm.getSystem("BranchName", ""));
    }
}
