/*
 * Shows the account menu and opens the screen behind each row. Every row except purchase and back
 * first checks Constant.RoleGrant against the matching PosEnumRoleGrant value through
 * ExtFunc.checkGrant, and when the grant is missing it shows a no-permission alert instead of
 * opening the screen. The password screen is started for a result, so onActivityResult can confirm
 * a successful change.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.PosEnumRoleGrant;

/**
 *  账户信息
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Reused for each navigation, so it only holds the last intent started.
	 */
	private Intent intent;
	private Context mConetxt;
	private ApplicationExt mAppcts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allinfo);
		setTColor(AccountInfoActivity.this, getResources().getColor(R.color.blue_color));
		initView();

	}

	private void initView() {
		mConetxt = this;
		mAppcts = (ApplicationExt) getApplicationContext();
		findViewById(R.id.rlBuy).setOnClickListener(this);// 购买
		findViewById(R.id.rlInfo).setOnClickListener(this);// 租户信息
		findViewById(R.id.rlBind).setOnClickListener(this);// 账号绑定
		findViewById(R.id.rlChangeHead).setOnClickListener(this);// 更换头像
		findViewById(R.id.rlChangePwd).setOnClickListener(this);// 修改密码
		findViewById(R.id.ivBack).setOnClickListener(this);// 返回
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.rlInfo:
				// Returning early keeps the tenant info screen closed when the role lacks this
				// grant.
				if (!ExtFunc.checkGrant(Constant.RoleGrant,PosEnumRoleGrant.TenantInfo.getValue())){
					ShowAlertMessage.ShowAlertDialog(mConetxt,"没有权限");
					return;
				}
				intent = new Intent(mConetxt,LoginUserInfoActivity.class);
				startActivity(intent);
				break;
			// Purchase opens without any grant check.
			case R.id.rlBuy:
				intent = new Intent(mConetxt,BuyActivity.class);
				startActivity(intent);
				break;
			case R.id.rlBind:
				if (!ExtFunc.checkGrant(Constant.RoleGrant,PosEnumRoleGrant.OperatorBindAccount.getValue())){
					ShowAlertMessage.ShowAlertDialog(mConetxt,"没有权限");
					return;
				}
				intent = new Intent(mConetxt,BindActivity.class);
				startActivity(intent);
				break;
			case R.id.rlChangeHead:
				if (!ExtFunc.checkGrant(Constant.RoleGrant,PosEnumRoleGrant.UploadHeadPortrait.getValue())){
					ShowAlertMessage.ShowAlertDialog(mConetxt,"没有权限");
					return;
				}
				intent = new Intent(mConetxt,SetHeadActivity.class);
				startActivity(intent);
				break;
			case R.id.rlChangePwd:
				if (!ExtFunc.checkGrant(Constant.RoleGrant,PosEnumRoleGrant.ModifyPassword.getValue())){
					ShowAlertMessage.ShowAlertDialog(mConetxt,"没有权限");
					return;
				}
				intent = new Intent(mConetxt,ChangePasswordActivity.class);
				// onActivityResult does not check request code 65; only the result code decides
				// what happens.
				startActivityForResult(intent, 65);
				break;
			default:
				break;
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断返回结果是否修改密码成功
		if (resultCode == 1){
			ShowAlertMessage.ShowAlertDialog(mConetxt, "修改密码成功");
		}
	}
}
