/*
 * Lets the user change the login password. tvSave reads and trims the old, new and confirm fields.
 * Only when new and confirm match does changePassword post both passwords, each passed through
 * mUtil.UsrEncrypt, with the session protocol to UpdatePass on a worker thread. A non-null
 * response posts CHANGE_PWD_SUCCESS to memberQueryHandler, which finishes the screen with result
 * 1, while messages 1001 and 1002 show their text in a dialog. The progress bar shown before the
 * request is dismissed at the top of every handled message.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private EditText etNewPassword, etNewPasswordConfirm, etOldPassword;
	CloudUtil mUtil;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		setTColor(this, getResources().getColor(R.color.blue_color));
		initView();

	}

	private void initView() {
		mContext = this;
		mUtil = new CloudUtil(mContext);
		etNewPasswordConfirm = (EditText) findViewById(R.id.etNewPasswordConfirm);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		findViewById(R.id.tvSave).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSave:
			String newPwd = etNewPassword.getText().toString().trim();
			String oldPwd = etOldPassword.getText().toString().trim();
			String confirmPwd = etNewPasswordConfirm.getText().toString()
					.trim();
			// Trimmed values are compared, so "abc " and "abc" match; two empty fields also match
			// and are sent to the server.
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

	private Boolean check(String newPwd, String confirmPwd) {
		// Exact, case-sensitive comparison; neither argument can be null because both come from
		// toString().
		if (!newPwd.equals(confirmPwd)) {
			return false;
		}
		return true;
	}

	private void changePassword(final String oldPwd, final String newPwd) {
		ProgressBarUtil.showBar(mContext, "请稍等");

		Thread changeThread = new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = putProtocol();
					// Both passwords are sent only in the form UsrEncrypt returns, not as typed.
					json.put("OldPass", mUtil.UsrEncrypt(oldPwd));
					json.put("NewPass", mUtil.UsrEncrypt(newPwd));
					json = HttpHelper.RequestWithReturn(mContext,
							"client/clientsystem/UpdatePass", json,
							memberQueryHandler);
					// A null response posts no success message, so the screen stays open.
					if (json != null) {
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
	 * Success code for this handler; it has to differ from 1000, 1001 and 1002, because a switch
	 * with duplicate case labels does not compile.
	 */
	private final int CHANGE_PWD_SUCCESS = 15;

	private final Handler memberQueryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so every message closes the progress bar, whatever its code.
			ProgressBarUtil.dismissBar(mContext);

			switch (msg.what) {
			case 1000:
				// Get Request Return Success.
				ProgressBarUtil.dismissBar();
				break;
			case 1001:
			case 1002:
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
				break;
			case CHANGE_PWD_SUCCESS:
				ProgressBarUtil.dismissBar();
				// Result 1 is returned to the calling activity before the screen closes.
				setResult(1);
				finish();
				break;
			}
		}
	};

	/**
	 * 将协议手动放入json中
	 */
	private JSONObject putProtocol() throws JSONException {
		// Every request from this screen carries these four session fields.
		JSONObject json = new JSONObject();
		json.put("AppName", mUtil.AppName());
		json.put("PKV", mUtil.PKV());
		json.put("TenantCode", mUtil.RequestTenantCode());
		json.put("SessionKey", mUtil.RequestSessionKey());
		return json;
	}
}
