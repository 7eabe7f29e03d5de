/*
 * Same gallery screen as BuyIntroduceActivity but with the activity_buyintroduce1 layout, where
 * the page label counts out of 4. Switches update the label through the listener, and the view is
 * cleared in onDestroy.
 */
package com.taltetro.cloud.pos.possecond;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.imageswitchviewtest.Image3DSwitchView;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.tdhelper.R;

/**
 * 购买信息介绍界面
 */
public class BuyIntroduceActivity1 extends BaseActivity implements
		View.OnClickListener {

	private TextView tvPage;
	private Image3DSwitchView imageSwitchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyintroduce1);
		setTColor(this, getResources().getColor(R.color.c_indroduce));
		initView();
	}

	private void initView() {
		tvPage = (TextView) findViewById(R.id.tvPage);
		imageSwitchView = (Image3DSwitchView) findViewById(R.id.isView);
		imageSwitchView
				.setOnImageSwitchListener(new Image3DSwitchView.OnImageSwitchListener() {

					@Override
					public void onImageSwitch(int currentImage) {
						// Index 0 shows "1/4"; the total of 4 is written into the text, not taken
						// from the view.
						tvPage.setText(currentImage + 1 + "/4");
					}
				});
		// Starts on index 1; the label text comes only from the switch callback.
		imageSwitchView.setCurrentImage(1);
		findViewById(R.id.ivBack).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageSwitchView.clear();
	}
}
