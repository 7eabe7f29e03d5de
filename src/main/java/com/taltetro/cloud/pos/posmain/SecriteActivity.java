/*
 * Shows a privacy policy page in a WebView, under a title and a back icon. ButterKnife.bind must
 * follow setContentView so the annotated fields resolve against that layout, and the @OnClick
 * method sends the icon tap to onBackPressed.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.tdhelper.R;

public class SecriteActivity extends Activity {
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.webview)
    WebView webview;

    /*
    隐私政策
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_protocol);
        ButterKnife.bind(this);
        tv_title.setText("隐私政策");
        webview.loadUrl("http://passport.example/Account/PrivacyPolicies");
    }

    @OnClick(R.id.iv_wback)
    public void onViewClicked() {
        onBackPressed();
    }
}
