/*
 * Builds the welcome pager from three fragments that are created once and kept for the activity's
 * lifetime. The adapter adds each fragment to the pager container the first time its page is asked
 * for. It never removes them.
 */
package com.taltetro.cloud.pos;

import android.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.taltetro.tdassistant.frags.W1Frag;
import com.taltetro.tdassistant.frags.W2Frag;
import com.taltetro.tdassistant.frags.W3Frag;
import com.taltetro.tdhelper.R;

/**
 * The launcher: three welcome slides to swipe through; the last one opens the login.
 */
public class WelcomeActivity extends MyBaseActivity {

	@Override
	protected int setLayoutId() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the third slide is given the activity.
		final Fragment[] slides = { new W1Frag(), new W2Frag(), new W3Frag(this) };
		ViewPager pager = (ViewPager) findViewById(R.id.vp_welcome);
		// With three slides the limit is 2, so every page stays alive; that is why destroyItem can
		// do nothing.
		pager.setOffscreenPageLimit(slides.length - 1);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return slides.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment slide = slides[position];
				// The pager may ask for a page again, and the isAdded check keeps a fragment from
				// being added twice.
				if (!slide.isAdded()) {
					// The commit runs at once, so the fragment's view exists before the pager
					// calls isViewFromObject.
					getFragmentManager().beginTransaction().add(container.getId(), slide).commitNowAllowingStateLoss();
				}
				return slide;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Every slide stays loaded (offscreen page limit covers them all).
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// A page matches its fragment only through the fragment's root view.
				return ((Fragment) object).getView() == view;
			}
		});
	}
}
