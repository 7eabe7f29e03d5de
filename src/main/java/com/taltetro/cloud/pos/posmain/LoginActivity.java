/*
 * Reuses the whole login flow of the parent screen and changes only where a successful login goes.
 * It also wires three extra links: register, find password and privacy policy.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.taltetro.cloud.pos.notifymsg.MainFragmentActivity;
import com.taltetro.cloud.pos.possecond.FindPwd2Activity;
import com.taltetro.cloud.pos.possecond.RegisterActivity;
import com.taltetro.tdhelper.R;

/**
 * 登录：欢迎页与各处退出登录打开的登录界面，即 LstLoginActivity 的登录，成功后进入首页 MainFragmentActivity。
 * 注册、忘记密码（按输入的手机号找回）与隐私政策的入口也在此。
 */
public class LoginActivity extends LstLoginActivity {
	{
		// The instance initializer runs before any lifecycle call, so home is already set when the
		// parent's onCreate runs.
		home = MainFragmentActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.tvRegister).setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
		// The phone number is read from the operator field when the link is tapped, so it may be
		// empty; "type" is always "M".
		findViewById(R.id.tvFindPwd).setOnClickListener(v -> startActivity(new Intent(this, FindPwd2Activity.class)
				.putExtra("account", ((EditText) findViewById(R.id.etOperator)).getText().toString()).putExtra("type", "M")));
		findViewById(R.id.tvSecrite).setOnClickListener(v -> startActivity(new Intent(this, SecriteActivity.class)));
	}
}
