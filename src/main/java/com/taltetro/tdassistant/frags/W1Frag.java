/*
 * Shows the first welcome slide by inflating its layout with attachToRoot false, so the container
 * attaches the view; a private helper sways an ImageView side to side.
 */
package com.taltetro.tdassistant.frags;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.taltetro.tdhelper.R;

public class W1Frag extends Fragment {
	private static final String TAG = W1Frag.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.welcome_slide1, container, false);
		return view;
	}

	/**
	 * 启动时预览view动画
	 * 
	 * @param iv
	 */
	private void jump(ImageView iv) {
		// Shifts the view from 25 pixels right to 25 pixels left with no vertical move; REVERSE
		// with an endless repeat makes each 5000 ms pass run the other way, so the view swings
		// until stopped.
		TranslateAnimation animation = new TranslateAnimation(25f, -25, 0, 0);
		animation.setInterpolator(new LinearInterpolator());// 设置插值器
		animation.setDuration(5000);// 设置动画持续时间
		animation.setRepeatCount(-1);// 设置重复次数 -1： 无限重复
		animation.setRepeatMode(Animation.REVERSE);// 重复模式

		// 开启动画
		iv.startAnimation(animation);
	}
}
