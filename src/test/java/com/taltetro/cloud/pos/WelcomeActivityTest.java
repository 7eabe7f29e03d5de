/*
 * Checks that Robolectric builds ApplicationExt as the app, and that the start button on the last
 * of the welcome pager's three slides starts the login screen.
 */
package com.taltetro.cloud.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void theLastSlideLeadsToTheLogin() {
		// Robolectric builds the application class that the manifest names.
		assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationExt);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_welcome);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Idling runs what the page change posted before the button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		welcome.findViewById(R.id.bt_start).performClick();
		// Robolectric only records the started intent and does not launch it, so the target is
		// compared by class name.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
