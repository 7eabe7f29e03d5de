package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {

    /** 授权登录: the sign-in page's redirect carries a code the shakehands turns into the bound operator's login. */
    @Test
    public void authorisedLoginReachesHome() throws Exception {
        TestStub.start();
        Constant.newVresion = "";
        LstLoginActivity login = Robolectric.buildActivity(LstLoginActivity.class).setup().get();
        waitFor(() -> !Constant.newVresion.isEmpty());
        Thread.sleep(520);
        login.findViewById(R.id.tvAuthorizeLogin).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, next[0]).setup().get();

        // Robolectric's WebView loads nothing: fetch the page it was given and hand its redirect to the client
        WebView web = authorize.findViewById(R.id.webview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String redirect = page.getHeaderField("Location");
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);

        waitFor(() -> (next[0] = shadowOf(authorize).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1001", SysParm.getSystem("OperatorCode", ""));
        assertEquals("80001001", SysParm.getSystem("TenantCode", ""));
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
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
