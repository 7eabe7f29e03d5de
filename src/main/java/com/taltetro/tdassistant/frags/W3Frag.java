package com.taltetro.tdassistant.frags;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.taltetro.cloud.pos.WelcomeActivity;
import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.tdhelper.R;

/**
 * Third welcome slide. It keeps the WelcomeActivity passed in so it can open the login screen.
 */
public class W3Frag extends Fragment {
	private static final String TAG = W3Frag.class.getSimpleName();
	private WelcomeActivity activity;
	

	/**
	 * Lint normally rejects fragments with non-default constructors; this suppresses that check.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public W3Frag(WelcomeActivity activity) {
		this.activity=activity;
	}
    /**
     * The framework re-creates fragments through this constructor. activity then stays null;
     * luanch uses the hosting activity instead.
     */
    public W3Frag(){
    	
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.welcome_slide3, container, false);
		view.findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				luanch();
			}
		});
		return view;
	}
	/**
	 * 启动APP
	 */
	void luanch(){
		Intent intent= new Intent();
		// Uses the hosting activity, so it also works after the fragment is re-created.
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 启动时预览view动画
	 * 
	 * @param iv
	 */
	private void jump(ImageView iv) {
		// Slides 25 px right to 25 px left over 5000 ms and reverses forever, so one full sway
		// takes 10 s.
		TranslateAnimation animation = new TranslateAnimation(25f, -25, 0, 0);
		animation.setInterpolator(new LinearInterpolator());// 设置插值器
		animation.setDuration(5000);// 设置动画持续时间
		animation.setRepeatCount(Animation.INFINITE);// 设置重复次数 -1： 无限重复
		animation.setRepeatMode(Animation.REVERSE);// 重复模式

		// 开启动画
		iv.startAnimation(animation);
	}
}
