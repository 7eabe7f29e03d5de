/*
 * Base activity for the app's screens. On creation it adds itself to the shared
 * `Constant.listActivity`, builds a `SharedPreUtil` for this context and, only when the `posType`
 * system parameter equals `ApplicationExt.R330`, connects an `AIDLPrinterSenraise`. `onDestroy`
 * closes that printer if one was created and always calls `ShowToast.finish()`.
 */
package com.taltetro.helper.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.MyBaseActivity;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.StatusBarCompat;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.print.AIDLPrinterSenraise;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class BaseActivity extends MyBaseActivity {
	public SharedPreUtil pref;
	public AIDLPrinterSenraise aidlprinterRzClas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constant.listActivity.add(this);
		pref = new SharedPreUtil(this);
		// `SysParm.getSystem` is asked for "posType" with "" as the default. On any other type the
		// printer field stays null, which is what the null check in `onDestroy` relies on.
		if (ApplicationExt.R330.equals(SysParm.getSystem("posType", ""))) {// RZ
			// Exceptions are printed and swallowed. If the constructor throws, the field stays
			// null. If `ConnectPrinter` throws, the field is set but unconnected, and `onDestroy`
			// will still call `ClosePrinter` on it.
			try {
				aidlprinterRzClas = new AIDLPrinterSenraise(this);
				aidlprinterRzClas.ConnectPrinter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setcolor(Activity activity, int color) {
		StatusBarCompat.setStatusBarColor(activity, -9663533);
	}

	public void setTColor(Activity activity, int color) {
		StatusBarCompat.setStatusBarColor(activity, -9663533);
	}

	/**
	 * Passes the caller's color through to the status bar unchanged.
	 */
	public void setSColor(Activity activity, int color) {
		StatusBarCompat.setStatusBarColor(activity, color);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (aidlprinterRzClas != null) {
			aidlprinterRzClas.ClosePrinter();
		}
		ShowToast.finish();
	}

	@Override
	protected int setLayoutId() {
		// Reports 0 as the layout id unless a subclass overrides this.
		return 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
