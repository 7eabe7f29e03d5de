/*
 * Second step of password recovery. It sends a validation code for the account and type received
 * in the intent, checks the code the user types, and on success opens FindPwd3Activity.
 * sendValiCode runs from onCreate and again on each tap of tvSend; a successful send stores
 * SessionKey and starts a countdown that keeps tvSend disabled. checkValiCode then sends that
 * SessionKey through putProtocol, so it depends on an earlier successful send.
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
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwd2Activity extends BaseActivity implements View.OnClickListener {
	// 控件
	private EditText etValiCode;
	private TextView tvSend;
	// 接收
	private String account = "";//账号
	private String type;
	private String SessionKey;
	//工具
	private Context mContext;
	private CloudUtil mUtil;
	private ApplicationExt mApx;
	// 消息返回
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				ProgressBarUtil.dismissBar(mContext);
				// A successful send disables tvSend until the countdown re-enables it, so no new
				// code can be requested during the wait.
				tvSend.setEnabled(false);
				tvSend.setBackgroundResource(R.drawable.bg_gray);
				StratCount();
				break;
			case 1001:
			case 1002:
				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext, String.valueOf(msg.obj));
				break;
			// Reads the seconds value carried in the message in arg1. Reaching 1 restores the
			// "发送" button.
			case TIMECOUNT:
				tvSend.setText(msg.arg1 + "S");
				if (msg.arg1 == 1) {
					tvSend.setText("发送");
					tvSend.setBackgroundResource(R.drawable.bg_blue);
					tvSend.setEnabled(true);
				}
				break;
			case CHECKCODE:
				ProgressBarUtil.dismissBar(mContext);
				// Hands the entered code, the account and SessionKey to the next step. finish is
				// not called, so this activity stays behind it.
				Intent intent = new Intent(mContext, FindPwd3Activity.class);
				intent.putExtra("key", SessionKey);
				intent.putExtra("account", account);
				intent.putExtra("valicode", etValiCode.getText().toString());
				startActivity(intent);
				break;
			}
		}
	};
	/**
	 * Countdown seconds, shared between the UI thread and the timer thread.
	 */
	private volatile int count = 60;
	/**
	 * Message codes for countdown ticks and a passed code check, kept apart from the 1000 to 1002
	 * codes used for request results.
	 */
	private final int TIMECOUNT = 1452;
	private final int CHECKCODE = 1453;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题栏颜色
		setcolor(this, R.color.bg_register);
		setContentView(R.layout.activity_finpwdback2);
		// initView must run first, because sendValiCode, started by iniData, uses the mContext and
		// mUtil set there.
		initView();
		iniData();
	}

	/**
	 * 获取数据
	 */
	private void iniData() {
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		type = intent.getStringExtra("type");
		sendValiCode();
	}

	/**
	 * 倒计时
	 */
	private void StratCount() {
		// Resets count to 60. The thread then posts arg1 values 59, 58 and so on down to 1, one
		// per second. After posting 1, count becomes 1 and the loop ends, so the handler sees arg1
		// == 1 last and restores the button about 59 seconds after the start.
		count = 60;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				do {
					Message msg = myMessageHandler.obtainMessage();
					msg.arg1 = count - 1;
					msg.what = TIMECOUNT;
					myMessageHandler.sendMessage(msg);
					count--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (count > 1);
			}
		});
		thread.start();
	}

	//获取验证码
	private void sendValiCode() {
		ProgressBarUtil.showBar(mContext,"请稍等");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("AppName", mUtil.AppName());
					param.put("PKV", mUtil.PKV());
					param.put("BindType",type);
					// The account goes through mUtil.Encrypt here, while checkValiCode sends it
					// unchanged.
					param.put("Account", mUtil.Encrypt(account));
					JSONObject jsonResponse=HttpHelper.RequestToPlatform(mContext, "platform/api/clientsystem/SendRetrievePasswordValidateCode", param, myMessageHandler);
					if (jsonResponse!=null) {
						// Stores the session key for putProtocol and replaces the shared
						// Constant.HTTPURL with the returned host name before the UI is told of
						// success. If either key is missing, getString throws and the error is
						// reported as 1002.
						SessionKey=jsonResponse.getString("SessionKey");
						Constant.HTTPURL=jsonResponse.getString("HostName");
						myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));
					}
				} catch (Exception e) {
					Message msg=new Message();
					msg.what=1002;
					msg.obj=e.getMessage();
					myMessageHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void initView() {
		mContext = FindPwd2Activity.this;
		mUtil = new CloudUtil(mContext);
		mApx=(ApplicationExt) getApplication();
		etValiCode = (EditText) findViewById(R.id.etValiCode);
		tvSend = (TextView) findViewById(R.id.tvSend);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvNext).setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvNext:
			checkValiCode();
			break;
		case R.id.tvSend:
			sendValiCode();
			break;
		}
	}
	private void checkValiCode() {
		// An empty code is rejected with an alert before any request is made.
		if (TextUtils.isEmpty(etValiCode.getText().toString())) {
			ShowAlertMessage.ShowAlertDialog(mContext, "请先输入验证码");
		}else {
			ProgressBarUtil.showBar(mContext, "请稍等");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject param=putProtocol();
						param.put("BindType", type);
						param.put("ValidateCode", etValiCode.getText().toString());
						param.put("Account", account);
						// Only a non-null reply moves on to CHECKCODE; otherwise this thread sends
						// nothing.
						JSONObject response=HttpHelper.RequestWithReturn(mContext, "client/clientsystem/retrievepasswordvalidate", param, myMessageHandler);
						if (response!=null) {
							myMessageHandler.sendMessage(myMessageHandler.obtainMessage(CHECKCODE));
						}
					} catch (Exception e) {
						Message msg=new Message();
						msg.what=1002;
						msg.obj=e.getMessage();
						myMessageHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	/**
	 * SessionKey holds whatever the last successful sendValiCode stored and is null before that.
	 * JSONObject.put with a null value leaves the key out.
	 */
	private JSONObject putProtocol() throws JSONException{
		JSONObject param = new JSONObject();
		param.put("AppName", mUtil.AppName());
		param.put("PKV", mUtil.PKV());
		param.put("SessionKey", SessionKey);
		return param;
	}
}
