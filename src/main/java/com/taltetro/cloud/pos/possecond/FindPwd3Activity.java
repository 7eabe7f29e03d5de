/*
 * Final step of password recovery: it reads the session key, account and validation code from the
 * launching intent, then checks that the two password fields match. It sends the encrypted
 * account, code and new password with the session key from a worker thread. Result codes come back
 * through myMessageHandler on the main thread, which closes the progress bar and shows either an
 * alert or a success dialog leading to LoginActivity. initView must run before initData and any
 * click, since it sets mContext and mUtil.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.taltetro.cloud.pos.posmain.LoginActivity;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码输入新密码页面
 */

public class FindPwd3Activity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private CloudUtil mUtil;
	private EditText etPwd;
	private EditText etComfirm;
	/**
	 * Filled from the intent extras "key", "account" and "valicode"; a missing extra leaves null,
	 * which is passed on as is.
	 */
	private String SessionKey;
	private String account;
	private String valicode;

	//修改密码
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every branch dismisses the bar shown in save. Codes 1 and 1001 are sent by save's
			// worker; 1000 and 1002 are never sent in this class and can only arrive through
			// HttpHelper, which is handed this handler.
			switch (msg.what) {
				// Worker-sent 1001 has no obj, so for it only the bar is closed; an alert appears
				// only when a text is attached.
				case 1001:
					ProgressBarUtil.dismissBar(mContext);
					// 本地发送的失败消息不带文字
					if (msg.obj != null) {
						ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
					}
					break;
				case 1000:
					ProgressBarUtil.dismissBar(mContext);
					break;
				case 1002:
					ProgressBarUtil.dismissBar(mContext);
					ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
					break;
				case 1:
					//执行成功
					ProgressBarUtil.dismissBar(mContext);
					// Confirming opens the login screen and finishes this one so Back does not
					// return here; cancel leaves the screen open.
					final MessageDialog dialog = new MessageDialog(mContext, "修改密码成功");
					dialog.listenner = new MessageDialog.DialogLiatenner() {
						@Override
						public void sure() {
							Intent intent = new Intent(mContext, LoginActivity.class);
							mContext.startActivity(intent);
							finish();
						}

						@Override
						public void cancel() {

						}
					};
					dialog.show();
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finpwdback3);
		setcolor(this, R.color.bg_register);
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		SessionKey = intent.getStringExtra("key");
		account = intent.getStringExtra("account");
		valicode = intent.getStringExtra("valicode");
	}

	private void initView() {
		mContext = this;
		mUtil = new CloudUtil(this);

		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvSave).setOnClickListener(this);

		etPwd = (EditText) findViewById(R.id.etPwd);
		etComfirm = (EditText) findViewById(R.id.etComfirm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.tvSave:
				save();
				break;
		}
	}

	/**
	 * 保存
	 */
	private void save() {
		// Validation runs on the UI thread before the bar appears; on failure check has already
		// shown an alert and nothing is sent.
		if (this.check()) {
			ProgressBarUtil.showBar(mContext, "请稍等");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Header fields come from putProtocol; the three user values are each
						// passed through mUtil.Encrypt before being added.
						JSONObject param = putProtocol();
						param.put("Account", mUtil.Encrypt(account));
						param.put("ValidateCode", mUtil.Encrypt(valicode));
						param.put("Password", mUtil.Encrypt(etPwd.getText().toString()));
						JSONObject obj = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/retrievepassword",
								param, myMessageHandler);
						// A null reply is treated as failure and sent as 1001 without text.
						if (obj == null) {
							Message msg = myMessageHandler.obtainMessage();
							msg.what = 1001;
							myMessageHandler.sendMessage(msg);
							return;
						}
						Message msg = myMessageHandler.obtainMessage();
						msg.what = 1;
						myMessageHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = myMessageHandler.obtainMessage();
						msg.what = 1001;
						myMessageHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * 组装协议
	 */
	private JSONObject putProtocol() throws JSONException {
		// Shared request header: app name, PKV and the session key from the intent.
		JSONObject object = new JSONObject();
		object.put("AppName", mUtil.AppName());
		object.put("PKV", mUtil.PKV());
		object.put("SessionKey", SessionKey);
		return object;
	}

	/**
	 * 验证输入
	 */
	public Boolean check() {
		// Tests run in order: with both fields empty only the new-password alert shows; "abc"
		// against "abd" gives the mismatch alert.
		String nPwd = etPwd.getText().toString();
		String cPwd = etComfirm.getText().toString();
		if (TextUtils.isEmpty(nPwd)) {
			ShowAlertMessage.ShowAlertDialog(mContext, "请先输入新密码");
			return false;
		} else if (TextUtils.isEmpty(cPwd)) {
			ShowAlertMessage.ShowAlertDialog(mContext, "请先输入确认密码");
			return false;
		} else if (!nPwd.equals(cPwd)) {
			ShowAlertMessage.ShowAlertDialog(mContext, "新密码和确认密码不一致");
			return false;
		}
		return true;
	}
}
