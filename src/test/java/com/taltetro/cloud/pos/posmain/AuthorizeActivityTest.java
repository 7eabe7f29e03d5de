/*
 * Tests 授权登录 from the login screen. signIn() taps the entry and builds AuthorizeActivity. It then
 * fetches the page's URL over HTTP with the account added, stops at the 302 reply, and hands the
 * Location target to the WebViewClient as a finished page. It returns the intent the screen starts
 * next. A bound account must reach MainActivity as operator 1001, and an unbound one must pass
 * ProtocolActivity first, which stores its name as TenantName. A further test sells 7.00 at the
 * till, then checks the home figures and those chosen in 首页自定义指标.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.taltetro.cloud.pos.TestLogin;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.cloud.pos.goodsmanager.GoodsListActivity;
import com.taltetro.cloud.pos.possecond.ChooseMainKeyActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** 授权登录 from the login screen: the sign-in page signs in the LST account the user names. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {

    /** The login screen's 授权登录, the stand-in page signing in the account, then the screen the login started. */
    private static Intent signIn(String account) throws Exception {
        LoginActivity login = TestLogin.screen();
        // The login screen drops taps within 500 ms of the last one, so the wait comes before the
        // click.
        Thread.sleep(520);
        login.findViewById(R.id.tvAuthorizeLogin).performClick();
        Intent[] next = new Intent[1];
        // The next screen starts asynchronously, so this polls until one is started. The
        // one-element array holds the intent because a lambda cannot assign a local.
        TestLogin.waitFor(() -> (next[0] = TestLogin.started(login)) != null);
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, next[0]).setup().get();

        // Robolectric's WebView loads nothing: fetch the page it was given, as the user names the account,
        // and hand its redirect to the client
        WebView web = authorize.findViewById(R.id.webview);
        // The '&' takes for granted that the loaded URL already has a query, and the account
        // parameter names the account the page signs in.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&account=" + account).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // The redirect target is passed as a finished page, and after this the test waits for the
        // screen to start another.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getHeaderField("Location"));
        TestLogin.waitFor(() -> (next[0] = TestLogin.started(authorize)) != null);
        return next[0];
    }

    @Test
    public void boundAccountReachesTheAdministratorsHome() throws Exception {
        Intent next = signIn("lst-shop-1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", SysParm.getSystem("OperatorCode", ""));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView keys = home.findViewById(R.id.gvKey);
        // The key figures fill in after setup, so this waits for more than one cell before reading
        // the first.
        TestLogin.waitFor(() -> keys.getAdapter().getCount() > 1);
        TextView value = keys.getAdapter().getView(0, null, keys).findViewById(R.id.tvValue);
        assertNotEquals("***", value.getText().toString());
        Thread.sleep(520);
        home.findViewById(R.id.llItem).performClick();
        assertEquals(GoodsListActivity.class.getName(), TestLogin.started(home).getComponent().getClassName());
    }

    /** What the home's cell i reads: its name, then its value. */
    private static String[] cell(GridView grid, int i) {
        // A null convertView makes the adapter build a fresh cell on each call, so the text read
        // is current.
        View v = grid.getAdapter().getView(i, null, grid);
        return new String[]{((TextView) v.findViewById(R.id.tvName)).getText().toString(), ((TextView) v.findViewById(R.id.tvValue)).getText().toString()};
    }

    private static String names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(cell(grid, i)[0]);
        return names.toString();
    }

    /** After a 7.00 sale at its till the home names its figures, and the figures chosen in 首页自定义指标 too. */
    @Test
    public void theHomeNamesItsFiguresAndTheChosenOnes() throws Exception {
        Intent next = signIn("lst-shop-1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // This waits until the login's download dialog is no longer showing, so the 收银 tap reaches
        // the home screen.
        TestLogin.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof DataDownLoadDialog && ShadowDialog.getLatestDialog().isShowing()));
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Thread.sleep(520);
        home.findViewById(R.id.llShouyin).performClick();   // 收银: 2.00 + 2.00 + 3.00 (the green tea's offer), bought at 0.80 + 0.80 + 2.00
        // 2.00 + 2.00 + 3.00 = 7.00, so the cash of "7" pays the bill exactly.
        CashierTestSupport.sellForCash(TestLogin.next(home, PosMainActivity.class), "7", "6901000000017", "6901000000017", "6901000000024");

        // A second home built from the same intent loads its figures anew, this time with the sale
        // in them.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();   // the home opened anew
        GridView grid = again.findViewById(R.id.gvKey);
        // The grid holds 9 cells: eight named figures, then a last cell with an empty name.
        TestLogin.waitFor(() -> grid.getAdapter().getCount() == 9);
        assertEquals("[今日销售额, 今日销售笔数, 今日现金收入, 今日充值额, 今日新增会员数, 今日退货额, 昨日销售金额, 昨日销售笔数, ]", names(grid));
        assertEquals(7.0, Double.parseDouble(cell(grid, 0)[1]), 0.001);
        // All three scans form one bill, so the count is 1 while the amount is 7.0.
        assertEquals(1.0, Double.parseDouble(cell(grid, 1)[1]), 0.001);

        // Position 8 is the last, unnamed cell, which opens the figure chooser for a result.
        grid.performItemClick(null, 8, 8);   // 自定义: only 实收金额 and 毛利 stay on
        ChooseMainKeyActivity choose = CashierTestSupport.open(again, ChooseMainKeyActivity.class);
        ListView rows = choose.findViewById(R.id.lv);
        // Rows 0 and 2 are left checked, and these are the two names the grid must show
        // afterwards.
        for (int row : new int[]{1, 3, 4, 5})   // Pos金额, 客单价, 销售笔数, 毛利销售金额 off
            ((SwitchButton) rows.getAdapter().getView(row, null, rows).findViewById(R.id.sbChoose)).setChecked(false);
        choose.findViewById(R.id.ivBack).performClick();
        // The chooser's result goes back by hand, since Robolectric does not return it.
        CashierTestSupport.done(again, choose);
        TestLogin.waitFor(() -> names(grid).equals("[实收金额, 毛利, ]"));
        assertEquals(7.0, Double.parseDouble(cell(grid, 0)[1]), 0.001);
        // 毛利 is 7.00 − (0.80 + 0.80 + 2.00) = 7.00 − 3.60 = 3.40.
        assertEquals(3.4, Double.parseDouble(cell(grid, 1)[1]), 0.001);
    }

    @Test
    public void unboundAccountAgreesAndOpensItsShop() throws Exception {
        Intent next = signIn("lst-new-shop");
        assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, next).setup().get();
        Thread.sleep(520);
        // tv_right agrees to the protocol, and only then does the home screen start.
        protocol.findViewById(R.id.tv_right).performClick();
        Intent[] home = new Intent[1];
        TestLogin.waitFor(() -> (home[0] = TestLogin.started(protocol)) != null);
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        assertEquals("lst-new-shop", SysParm.getSystem("TenantName", ""));
    }
}
