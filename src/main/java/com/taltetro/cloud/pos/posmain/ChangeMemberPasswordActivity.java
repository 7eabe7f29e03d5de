/*
 * Lets a member's password be changed (type 1, old password required) or set (any other type, with
 * the old-password row hidden and the title switched). On save, onClick checks that the new and
 * confirm fields match. changePassword then sends the member id in hex and both passwords, passed
 * through CloudUtil.UsrEncrypt, from a worker thread. A non-null response posts CHANGE_PWD_SUCCESS
 * to memberQueryHandler, which closes the screen on the main thread. The result is 2181 after
 * setting (type 2), none after changing (type 1), and 218 for any other type.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMemberPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etNewPassword, etNewPasswordConfirm, etOldPassword;
	long memberId;
	private int type; // 1：修改密码 2：设置密码
	private TextView tvCancel, tvSure;
	private Context mContext;
	CloudUtil mUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		setTColor(this, getResources().getColor(R.color.blue_color));
		initView();
		mUtil = new CloudUtil(mContext);
	}

	private void initView() {

		// Missing extras default to 0, so a caller that sends no type gets the set-password layout
		// here and the 218 path in the handler.
		memberId = getIntent().getLongExtra("Id", 0);
		type = getIntent().getIntExtra("type", 0);
		if (type != 1) {
			findViewById(R.id.rlOld).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvMTitle)).setText("设置密码");
		}

		mContext = this;
		mUtil = new CloudUtil(mContext);
		etNewPasswordConfirm = (EditText) findViewById(R.id.etNewPasswordConfirm);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);

		findViewById(R.id.tvSave).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);

	}

	/**
	 * The what code the worker thread posts on success; it must differ from 1000, 1001 and 1002,
	 * which the same handler also switches on.
	 */
	private final int CHANGE_PWD_SUCCESS = 15;

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * show dialogs and finish. The worker thread only posts to it, and it is also handed to
	 * HttpHelper. Every message dismisses the progress bar opened by changePassword.
	 */
	private final Handler memberQueryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressBarUtil.dismissBar(mContext);
			switch (msg.what) {
			case CHANGE_PWD_SUCCESS:
				ProgressBarUtil.dismissBar();
				if (type == 1 | type == 2) {
					String msgStr = "";
					if (type == 1) {
						msgStr = "修改成功";
					} else if (type == 2) {
						msgStr = "设置成功";
					}
					MessageDialog dialog = new MessageDialog(mContext, msgStr);
					dialog.listenner = new MessageDialog.DialogLiatenner() {

						@Override
						public void sure() {
							if (type == 2) {
								setResult(2181);
							}
							finish();
						}

						@Override
						public void cancel() {
							if (type == 2) {
								setResult(2181);
							}
							finish();
						}
					};
					dialog.show();

				} else {
					// Any other type, including the default 0, finishes at once with result 218
					// and no dialog.
					setResult(218);
					finish();
				}

				break;
			case 1000:
				ProgressBarUtil.dismissBar();

				break;

			case 1001:
			case 1002:
				// Messages with code 1001 or 1002 must carry a non-null obj, whose text is shown
				// as an alert while the screen stays open.
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
				break;

			default:
				break;
			}
		}

	};

	private void changePassword(final String oldPwd, final String newPwd) {
		ProgressBarUtil.showBar(mContext, "正在修改");
		Thread changeThread = new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = putProtocol();
					// The id is sent as lowercase hex with no prefix; for example, memberId 255
					// becomes "ff".
					param.put("HexMemberId", Long.toHexString(memberId));
					// In set mode oldPwd is the empty string from onClick, and it still goes
					// through UsrEncrypt.
					param.put("OldPass", mUtil.UsrEncrypt(oldPwd));
					param.put("NewPass", mUtil.UsrEncrypt(newPwd));

					JSONObject memberGetResponse = HttpHelper
							.RequestWithReturn(mContext,
									"client/clientmember/memberpasswordupdate", param,
									memberQueryHandler);
					// Only a non-null response counts as success; otherwise nothing is posted
					// here, so no CHANGE_PWD_SUCCESS arrives.
					if (memberGetResponse != null) {
						Message msg = memberQueryHandler.obtainMessage();
						msg.what = CHANGE_PWD_SUCCESS;
						memberQueryHandler.sendMessage(msg);
					}
				} catch (JSONException e) {

				}
			}
		};
		changeThread.start();
	}

	/**
	 * 构造协议头
	 * 
	 * @return 协议头
	 */
	private JSONObject putProtocol() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("AppName", mUtil.AppName());
		param.put("PKV", mUtil.PKV());
		param.put("TenantCode", mUtil.RequestTenantCode());
		param.put("SessionKey", mUtil.RequestSessionKey());
		return param;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvSave:

			// All three fields are trimmed, so "abc " and "abc" match, and an empty new and
			// confirm pair also passes check.
			String newPwd = etNewPassword.getText().toString().trim();
			String oldPwd = "";
			if (type == 1) {// 修改密码
				oldPwd = etOldPassword.getText().toString().trim();
			}
			String confirmPwd = etNewPasswordConfirm.getText().toString()
					.trim();
			Boolean isRight = check(newPwd, confirmPwd);
			if (isRight) {
				changePassword(oldPwd, newPwd);
			} else {
				ShowAlertMessage.ShowAlertDialog(mContext, "新密码和确认密码不一致");
			}
			break;
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Case-sensitive equality of the two trimmed strings; newPwd is never null because it comes
	 * from getText().toString().
	 */
	private Boolean check(String newPwd, String confirmPwd) {
		Boolean isRight = false;
		if (newPwd.equals(confirmPwd)) {
			isRight = true;
		}
		return isRight;
	}

}
