package com.taltetro.cloud.pos.posmain;

/**
 * 登录：欢迎页与各处退出登录打开的登录界面，即 LstLoginActivity 的登录，成功后进入首页 MainFragmentActivity。
 */
public class LoginActivity extends LstLoginActivity {
	{
		home = "com.taltetro.cloud.pos.notifymsg.MainFragmentActivity";
	}
}
