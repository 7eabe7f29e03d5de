/*
 * Abstract dialog fragment that sizes its window to a fraction of the screen, dims what lies
 * behind it and hides the soft keyboard when it closes. Subclasses supply `initData` and
 * `initView`. They may call `setupTheme` and `setFrameRatio`, and the ratios take effect the next
 * time `onResume` runs `setLayout`. `onStart` applies the dim, and `onResume` applies the size.
 */
package com.taltetro.helper.view;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseDialogFragment extends DialogFragment {
	/**
	 * The default ratios of 0.8 and 0.75 make a 1080x1920 screen give an 864x1440 dialog.
	 */
	protected double mWidthFrameRatio = 0.8;
	protected double mHeightFrameRatio = 0.75;

	/**
	 * Needs an existing dialog, because `getDialog()` is dereferenced directly. Android only
	 * accepts `requestWindowFeature` before content is added, so call this early. The transparent
	 * background and the lack of a title let the layout draw its own frame, and back presses will
	 * not cancel the dialog.
	 */
	protected void setupTheme() {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
	}

	/**
	 * @param widthRatio
	 *            宽度比例
	 * @param heightRatio
	 *            高度比例
	 */
	protected void setFrameRatio(double widthRatio, double heightRatio) {
		mWidthFrameRatio = widthRatio;
		mHeightFrameRatio = heightRatio;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Any exception, such as a null dialog, is printed rather than allowed to crash `onStart`.
		try {
			Window window = getDialog().getWindow();
			if (window != null) {
				WindowManager.LayoutParams windowParams = window.getAttributes();
				// The 0.5 dim only shows because `FLAG_DIM_BEHIND` is OR-ed in without clearing
				// the other flags.
				windowParams.dimAmount = 0.5f;
				windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(windowParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast truncates, so 1080 × 0.8 gives 864, and a fractional result such as 1081 × 0.8
		// = 864.8 also gives 864.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * mWidthFrameRatio);
		int height = (int) (getResources().getDisplayMetrics().heightPixels * mHeightFrameRatio);
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// `getView()` may already be null here, and `hideKeyboard` ignores null.
		hideKeyboard(getView());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads `DensityAutoAdjust` with the application and the host activity on every
		// configuration change.
		DensityAutoAdjust.load(getActivity().getApplication(), getActivity());
	}

	/**
	 * 隐藏软键盘
	 *
	 * @param view
	 */
	protected void hideKeyboard(View view) {
		if (null != view) {
			try {
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Only asks to hide the keyboard when the input method is active, and passes 0 as
				// the hide flags.
				if (null != imm && imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化视图
	 */
	protected abstract void initView(View view);

	@Override
	public void dismiss() {
		// The keyboard is hidden before `super.dismiss()` so the view's window token is still
		// available.
		hideKeyboard(getView());
		super.dismiss();
	}

	@Override
	public void dismissAllowingStateLoss() {
		hideKeyboard(getView());
		super.dismissAllowingStateLoss();
	}
}
