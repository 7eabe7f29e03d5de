package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.webkit.WebView;

import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.goodsmanager.GoodsListActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/** 授权登录 from the login screen: the sign-in page signs in the LST account the user names. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {

    /** The login screen's 授权登录, the stand-in page signing in the account, then the screen the login started. */
    private static Intent signIn(String account) throws Exception {
        LoginActivity login = TestLogin.screen();
        Thread.sleep(520);
        login.findViewById(R.id.tvAuthorizeLogin).performClick();
        Intent[] next = new Intent[1];
        TestLogin.waitFor(() -> (next[0] = TestLogin.started(login)) != null);
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, next[0]).setup().get();

        // Robolectric's WebView loads nothing: fetch the page it was given, as the user names the account,
        // and hand its redirect to the client
        WebView web = authorize.findViewById(R.id.webview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&account=" + account).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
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
        TestLogin.waitFor(() -> keys.getAdapter().getCount() > 1);
        TextView value = keys.getAdapter().getView(0, null, keys).findViewById(R.id.tvValue);
        assertNotEquals("***", value.getText().toString());
        Thread.sleep(520);
        home.findViewById(R.id.llItem).performClick();
        assertEquals(GoodsListActivity.class.getName(), TestLogin.started(home).getComponent().getClassName());
    }

    @Test
    public void unboundAccountAgreesAndOpensItsShop() throws Exception {
        Intent next = signIn("lst-new-shop");
        assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, next).setup().get();
        Thread.sleep(520);
        protocol.findViewById(R.id.tv_right).performClick();
        Intent[] home = new Intent[1];
        TestLogin.waitFor(() -> (home[0] = TestLogin.started(protocol)) != null);
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        assertEquals("lst-new-shop", SysParm.getSystem("TenantName", ""));
    }
}
