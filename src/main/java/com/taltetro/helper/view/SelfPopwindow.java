/*
 * Plays a staged exit animation on three image views before closing the popup. Before dismiss()
 * runs, the caller must supply the three ImageViews and a host View through the setters. dismiss()
 * fades tv_clone right away, then posts the tv_changeprice and tv_pic fades on the host view at 80
 * ms and 150 ms. It closes the window only when the last fade ends, 380 ms after the call.
 */
package com.taltetro.helper.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class SelfPopwindow extends PopupWindow {
	public Context mContext;
	ImageView tv_clone, tv_changeprice,tv_pic;
	View view;

	public SelfPopwindow(Context context) {
		mContext = context;
	}

	@Override
	public void dismiss() {
		// With a single value, translationX animates from its current value to 0, so the view
		// slides back to its resting spot while its alpha drops from 1 to 0 over 300 ms.
		PropertyValuesHolder holderX1 = PropertyValuesHolder.ofFloat("translationX", 0F);
		PropertyValuesHolder holderA1 = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f);
		ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(tv_clone, holderA1,holderX1);
		objectAnimator.setDuration(300);
		objectAnimator.setInterpolator(new AccelerateInterpolator());
		objectAnimator.start();

		// The host view is the only clock for the later steps, so setView must be called before
		// dismiss. This fade runs from 80 ms to 360 ms after the call.
		view.postDelayed(new Runnable() {
			@Override public void run() {
				final PropertyValuesHolder holderY2 = PropertyValuesHolder.ofFloat("translationY", 0F);
				PropertyValuesHolder holderA2 = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f);
				ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(tv_changeprice, holderY2,holderA2);
				objectAnimator2.setInterpolator(new AccelerateInterpolator());
				objectAnimator2.setDuration(280);
				objectAnimator2.start();
			}
		}, 80);
		// This third fade runs from 150 ms to 380 ms, the latest of the three.
		view.postDelayed(new Runnable() {
			@Override public void run() {
				final PropertyValuesHolder holderX3 = PropertyValuesHolder.ofFloat("translationX", 0F);
				PropertyValuesHolder holderA3 = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f);
				ObjectAnimator objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(tv_pic, holderA3,holderX3);
				objectAnimator3.setDuration(230);
				objectAnimator3.setInterpolator(new AccelerateInterpolator());
				objectAnimator3.start();
				// The 230 ms delay equals this fade's duration, so the window closes exactly when
				// tv_pic finishes (150 + 230 = 380 ms).
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						// This calls PopupWindow's dismiss directly. Calling the overridden
						// dismiss here would start the whole animation again instead of closing.
						SelfPopwindow.super.dismiss();
					}
				}, 230);

			}
		}, 150);
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public ImageView getTv_clone() {
		return tv_clone;
	}

	public void setTv_clone(ImageView tv_clone) {
		this.tv_clone = tv_clone;
	}

	public ImageView getTv_changeprice() {
		return tv_changeprice;
	}

	public void setTv_changeprice(ImageView tv_changeprice) {
		this.tv_changeprice = tv_changeprice;
	}

	public ImageView getTv_pic() {
		return tv_pic;
	}

	public void setTv_pic(ImageView tv_pic) {
		this.tv_pic = tv_pic;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
