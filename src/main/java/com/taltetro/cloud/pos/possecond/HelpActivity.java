/*
 * Shows a fixed help page in a WebView with JavaScript and zoom enabled. A progress bar stays up
 * while the page loads. Network images are held back until loading reaches 100.
 */
package com.taltetro.cloud.pos.possecond;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.tdhelper.R;

/**
 * 帮助activity
 */

public class HelpActivity extends Activity {

	@BindView(R.id.wv_help)
	WebView wvHelp;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_help);
		ButterKnife.bind(this);
		WebSettings webSettings = wvHelp.getSettings();// 获取WebSettings对象来对web进行配置
		webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript脚本
		webSettings.setBuiltInZoomControls(true);// 设置是否进行缩放
		webSettings.setBlockNetworkImage(true); // 加载过程中先不加载网络图片
		// A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
		// a browser.
		wvHelp.setWebViewClient(new WebViewClient());
		wvHelp.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Every update below 100 calls showBar again. At 100 the bar is dismissed and
				// images are unblocked, so they load only after the page itself.
				if (newProgress == 100) {
					ProgressBarUtil.dismissBar(HelpActivity.this);
					wvHelp.getSettings().setBlockNetworkImage(false);// 加载完成后再加载网络图片
				} else
					ProgressBarUtil.showBar(HelpActivity.this, "网页加载中");
			}
		});
		wvHelp.loadUrl("http://www.help.example/help");
	}
}
