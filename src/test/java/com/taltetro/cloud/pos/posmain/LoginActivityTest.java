/*
 * Drives LoginActivity against TestStub's server: it types the tenant, operator and password and
 * clicks login. open() waits for the version check to set Constant.newVresion before each test,
 * because that check runs on its own thread. login() then waits for the next started activity,
 * while a refused login is detected by the MessageDialog it shows instead. Results are read from
 * the static grants in ApplicationExt and Constant and from SysParm.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity screen;

    @Before
    public void open() {
        TestStub.start();
        // Clearing the version first means the wait below ends only when this screen's own check
        // has set it, not on a value left by an earlier test.
        Constant.newVresion = "";
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the version check runs first, on its own thread
        waitFor(() -> !Constant.newVresion.isEmpty());
    }

    @Test
    public void seededTenantReachesHome() {
        Intent next = login("80001001", "1001", "111111");
        assertEquals("com.taltetro.cloud.pos.notifymsg.MainFragmentActivity", next.getComponent().getClassName());
        assertTrue(ApplicationExt.IsAdministrator);
        // Operator 1001 is the tenant's administrator and gets all three views.
        assertTrue(Constant.PosView && Constant.StoreView && Constant.ReportView);
        assertEquals("总店", SysParm.getSystem("BranchName", ""));
    }

    @Test
    public void cashierSeesNoStockMenu() {
        login("80001001", "1003", "333333");
        assertTrue(Constant.PosView);
        // Operator 1003 is a cashier: the POS view but no administrator, shop owner or stock
        // grant.
        assertFalse(ApplicationExt.IsAdministrator || ApplicationExt.IsShopowner || Constant.StoreView);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        type("80001001", "1001", "000000");
        screen.findViewById(R.id.tvLogin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("密码错误", ((MessageDialog) shown).getMessage());
        // A refused login starts nothing, so no intent is queued.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    private Intent login(String tenant, String operator, String password) {
        type(tenant, operator, password);
        screen.findViewById(R.id.tvLogin).performClick();
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait.
        // getNextStartedActivity removes the intent it returns, so a second call afterwards would
        // give null.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    private void type(String tenant, String operator, String password) {
        ((EditText) screen.findViewById(R.id.etTenantCode)).setText(tenant);
        ((EditText) screen.findViewById(R.id.etOperator)).setText(operator);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
    }

    /**
     * Delegates to TestLogin.waitFor so this class's waits use the same loop as the other screen
     * tests.
     */
    static void waitFor(BooleanSupplier done) {
        com.taltetro.cloud.pos.TestLogin.waitFor(done);
    }
}
