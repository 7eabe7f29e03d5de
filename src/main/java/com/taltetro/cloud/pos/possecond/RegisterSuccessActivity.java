/*
 * Shows the account details handed over by RegisterSecondActivity, reading each one from the
 * launching intent's extras. It offers two exits, to the login screen or to
 * NoLoginUserInfoActivity, and each exit finishes this screen.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.tdhelper.R;

/**
 * 注册成功
 */

public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registersucess);
        setcolor(this, R.color.white_color);
        initView();
        getData();
    }

    /**
     * Every text comes from an intent extra; an extra that is missing leaves its view empty. The
     * pwd extra fills both password views.
     */
    private void initView() {
        mContext = this;
        Intent intent = getIntent();
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvComplete).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvFPwd)).setText(intent.getStringExtra("pwd"));
        ((TextView) findViewById(R.id.tvPwd)).setText(intent.getStringExtra("pwd"));
        ((TextView) findViewById(R.id.tvOPCode)).setText(intent.getStringExtra("operatorCode"));
        ((TextView) findViewById(R.id.tvTeanCode)).setText(intent.getStringExtra("teanCode"));
        ((TextView) findViewById(R.id.tvAccount)).setText(intent.getStringExtra("account"));
        ((TextView) findViewById(R.id.tv_edition)).setText(intent.getStringExtra("EditionName"));
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvComplete).setOnClickListener(this);
    }

    private void getData() {

    }

    /**
     * Shared by both click branches; each tap replaces it with a new intent.
     */
    private Intent intent;
    @Override
    public void onClick(View v) {
        // Both branches call finish() after starting the next screen, so going back does not
        // return to this page.
        switch (v.getId()) {
            case R.id.tvLogin:
                intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tvComplete:
                intent = new Intent(mContext, NoLoginUserInfoActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
