package com.taltetro.cloud.pos;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taltetro.tdhelper.R;

/**
 * Root of the app's screens. A screen whose setLayoutId() is not 0 gets that layout here;
 * the others set theirs themselves.
 */
public abstract class MyBaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (setLayoutId() != 0) {
			setContentView(setLayoutId());
		}
	}

	protected abstract int setLayoutId();

	/** Tints the status bar in the title bar's colour. */
	protected void initImmersionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.login_head));
		}
	}
}
