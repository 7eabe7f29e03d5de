/*
 * Lets an operator link or unlink four kinds of sign-in account to their server account: mobile
 * number (M), e-mail (E), WeChat (W) and QQ (T). Each network call runs on its own thread and
 * starts its request from putProtocol. Each reports back through myMessageHandler, which dismisses
 * the progress bar and updates the UI on the main thread. getBindData fills list and showData
 * marks the rows already bound. onClick reads the button label to choose bind or unBind, and keeps
 * the target in currentBind so the validate-code dialog can repeat or confirm the request for the
 * same account. WeChat and QQ binds first go through that service's login, whose returned id is
 * passed to bind.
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

import com.google.gson.Gson;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.SendMessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.OperatorBindAccount;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends BaseActivity implements View.OnClickListener {

	private CloudUtil mUtil;
	private Context mContext;
	/**
	 * Filled by getBindData from the server reply and read by showData; entries are only appended.
	 */
	private List<OperatorBindAccount> list = new ArrayList<>();
	private EditText etBindM;
	private EditText etBindE;
	private EditText etBindX;
	private EditText etBindQ;
	private TextView tvBindM;
	private TextView tvBindE;
	private TextView tvBindX;
	private TextView tvBindQ;
	/**
	 * Rebuilt on every accepted click in onClick and always the same object as currentBind.
	 */
	private OperatorBindAccount bind;
	private Tencent mTencent;
	private IWXAPI api;
	/**
	 * Bound WeChat and QQ ids captured by showData. Their text fields show only a mask, so these
	 * values are what onClick sends when unbinding.
	 */
	private String strWx = "";
	private String strQQ = "";
	/**
	 * Message code posted by getOpenId once the WeChat id is stored in openId.
	 */
	public static final int WXLOGIN = 3363;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		setTColor(this, getResources().getColor(R.color.blue_color));
		initView();
		initData();
	}

	private void initView() {
		mTencent = Tencent.createInstance("QQ_APP_ID", getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID");
		api.registerApp("WX_APP_ID");

		mContext = this;
		mUtil = new CloudUtil(mContext);
		etBindM = (EditText) findViewById(R.id.etBindM);
		etBindE = (EditText) findViewById(R.id.etBindE);
		etBindX = (EditText) findViewById(R.id.etBindX);
		etBindQ = (EditText) findViewById(R.id.etBindQ);
		tvBindM = (TextView) findViewById(R.id.tvBindM);
		tvBindE = (TextView) findViewById(R.id.tvBindE);
		tvBindX = (TextView) findViewById(R.id.tvBindX);
		tvBindQ = (TextView) findViewById(R.id.tvBindQ);

		tvBindM.setOnClickListener(this);
		tvBindE.setOnClickListener(this);
		tvBindX.setOnClickListener(this);
		tvBindQ.setOnClickListener(this);

		findViewById(R.id.ivBack)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initData() {
		getBindData();
	}

	/**
	 * Runs on the main thread and is the only place the worker threads' results touch the UI.
	 * Codes: 1 list loaded, 1001 and 1002 errors with optional text in obj, 2 and 3 first step of
	 * bind and unbind, 22 and 33 confirmed with a code, WXLOGIN WeChat id ready.
	 */
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showData();
				ProgressBarUtil.dismissBar(mContext);
				break;
			case 1000:
				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext, "上传商户资料成功");
				break;
			case 1001:
			case 1002:
				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext,
						msg.obj != null ? msg.obj.toString() : "");
				break;
			// arg1 carries the account type. Only 0 (mobile) and 1 (e-mail) give prompt text, so
			// for WeChat (2) and QQ (3) the text stays empty and the screen closes as bound. For
			// example, type 1 opens the dialog with the e-mail prompt.
			case 2:
				ProgressBarUtil.dismissBar(mContext);
				int type = msg.arg1;
				String strType = "";
				if (type == 1) {
					strType = "验证码已发送到您的邮箱，请注意查收";
				} else if (type == 0) {
					strType = "验证码已发送到您的手机，请注意查收";
				}
				if (strType.equals("")) {
					ShowAlertMessage.ShowAlertDialog(mContext, "绑定成功");
					finish();
				} else {
					SendMessageDialog mdialog = new SendMessageDialog(mContext,
							strType);
					mdialog.show();
					// sure repeats the request with the typed code, so bind then posts 22. send
					// repeats it with an empty code to get a new code, which posts 2 again. Both
					// use currentBind, not an account carried in the message.
					mdialog.listenner = new SendMessageDialog.DialogLiatenner() {

						@Override
						public void sure(String str) {
							bind(currentBind, type, str);
						}

						@Override
						public void send() {
							bind(currentBind, type, "");
						}

						@Override
						public void cancel() {
						}
					};
				}
				break;
			// Same flow as case 2, but for unbinding through unBind, ending in 33.
			case 3:
				ProgressBarUtil.dismissBar(mContext);
				int type3 = msg.arg1;
				String strType3 = "";
				if (type3 == 1) {
					strType3 = "验证码已发送到您的邮箱，请注意查收";
				} else if (type3 == 0) {
					strType3 = "验证码已发送到您的手机，请注意查收";
				}
				if (strType3.equals("")) {
					ShowAlertMessage.ShowAlertDialog(mContext, "解绑成功");
					finish();
				} else {
					SendMessageDialog mdialog = new SendMessageDialog(mContext,
							strType3);
					mdialog.show();
					mdialog.listenner = new SendMessageDialog.DialogLiatenner() {

						@Override
						public void sure(String str) {
							unBind(currentBind, type3, str);
						}

						@Override
						public void send() {
							unBind(currentBind, type3, "");
						}

						@Override
						public void cancel() {
						}
					};
				}
				break;
			case 22:
				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext, "绑定成功");
				finish();
				break;
			case 33:
				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext, "解绑成功");
				finish();
				break;
			// openId was written by getOpenId's worker thread before it posted this message.
			case WXLOGIN:
				OperatorBindAccount bindw = new OperatorBindAccount();
				bindw.BindType = "W";
				bindw.BindAccount = openId;
				bind(bindw, 2, "");
				break;
			default:
				break;
			}
		}
	};

	private void getBindData() {
		ProgressBarUtil.showBar(mContext, "请稍等");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject params = putProtocol();
					
					
					JSONObject result = HttpHelper
							.RequestWithReturn(mContext,
									"client/clientsystem/OperatorBindGet",
									params, myMessageHandler);
					// When the request returns null, this method posts no message of its own.
					if (result != null) {
						// Accounts holds a JSON array as a string; Gson maps each element to an
						// OperatorBindAccount.
						JSONArray jArray = new JSONArray(
								result.getString("Accounts"));
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jOperator = jArray.getJSONObject(i);
							Gson gson = new Gson();
							OperatorBindAccount model = gson.fromJson(
									jOperator.toString(),
									OperatorBindAccount.class);
							list.add(model);
						}
						Message message = myMessageHandler.obtainMessage();
						message.what = 1;
						myMessageHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message message = myMessageHandler.obtainMessage();
					message.what = 1001;
					myMessageHandler.sendMessage(message);
				}
			}
		}).start();
	}

	// type: 0 mobile, 1 e-mail, 2 WeChat, 3 QQ; only mobile and e-mail send a validate code
	private void bind(final OperatorBindAccount bind, final int type,
			final String vcode) {
		ProgressBarUtil.showBar(mContext, "请稍等");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject params = putProtocol();
					JSONObject account = new JSONObject();

					account.put("BindType", bind.BindType);
					account.put("BindAccount", bind.BindAccount);
					params.put("Account", account);
					// Only mobile and e-mail requests carry ValidateCode; WeChat and QQ leave it
					// out.
					if (type != 2 && type != 3) {
						params.put("ValidateCode", vcode);
					}
					JSONObject result = HttpHelper.RequestWithReturn(mContext,
							"client/clientsystem/OperatorBindAdd", params,
							myMessageHandler);
					if (result != null) {
						Message message = myMessageHandler.obtainMessage();
						// An empty code marks the first request, so the reply is 2 and the code
						// dialog opens. A non-empty code is the confirmation, and the reply is 22.
						if (vcode.equals("")) {
							message.what = 2;
						} else {
							message.what = 22;
						}

						message.arg1 = type;
						myMessageHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message message = myMessageHandler.obtainMessage();
					message.what = 1001;
					myMessageHandler.sendMessage(message);
				}
			}
		}).start();
	}

	private void unBind(final OperatorBindAccount bind, final int type,
			final String vcode) {
		ProgressBarUtil.showBar(mContext, "请稍等");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject params = putProtocol();
					JSONObject account = new JSONObject();

					account.put("BindType", bind.BindType);
					account.put("BindAccount", bind.BindAccount);
					params.put("Account", account);
					// Unlike bind, ValidateCode is always sent, including an empty one for WeChat
					// and QQ.
					params.put("ValidateCode", vcode);

					JSONObject result = HttpHelper.RequestWithReturn(mContext,
							"client/clientsystem/OperatorBindDelete", params,
							myMessageHandler);
					if (result != null) {
						Message message = myMessageHandler.obtainMessage();
						// Same rule as in bind: empty code leads to 3 and the dialog, a code leads
						// to 33.
						if (vcode.equals("")) {
							message.what = 3;
						} else {
							message.what = 33;
						}

						message.arg1 = type;
						myMessageHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message message = myMessageHandler.obtainMessage();
					message.what = 1001;
					myMessageHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Each bound type locks its field and sets its button to the unbind label, which onClick later
	 * compares against. Types other than M, E, W and T are skipped.
	 */
	protected void showData() {
		for (int i = 0; i < list.size(); i++) {
			OperatorBindAccount item = list.get(i);
			if (item.BindType.equals("M")) {
				etBindM.setText(item.BindAccount);
				tvBindM.setText("解绑");
				etBindM.setEnabled(false);
			} else if (item.BindType.equals("E")) {
				etBindE.setText(item.BindAccount);
				tvBindE.setText("解绑");
				etBindE.setEnabled(false);
			} else if (item.BindType.equals("W")) {
				etBindX.setText("******");
				tvBindX.setText("解绑");
				etBindX.setEnabled(false);
				strWx = item.BindAccount;
			} else if (item.BindType.equals("T")) {
				etBindQ.setText("******");
				tvBindQ.setText("解绑");
				etBindQ.setEnabled(false);
				strQQ = item.BindAccount;
			}
		}
	}

	/**
	 * Common fields that every request here begins with, all taken from CloudUtil; the callers
	 * then add their own keys.
	 */
	private JSONObject putProtocol() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("AppName", mUtil.AppName());
		params.put("PKV", mUtil.PKV());
		params.put("TenantCode", mUtil.RequestTenantCode());
		params.put("SessionKey", mUtil.RequestSessionKey());
		return params;
	}

	private OperatorBindAccount currentBind;

	@Override
	public void onClick(View v) {
		// A click that isFastDoubleClick flags is dropped with no action.
		if (ButtonUtil.isFastDoubleClick()) {
		} else {
			Boolean isBind = true;
			// The label decides the action: exactly the bind text means bind, any other label
			// (such as the one showData sets) means unbind.
			String suc = ((TextView) v).getText().toString();
			if (suc.equals("绑定")) {
				isBind = true;
			} else {
				isBind = false;
			}
			int tid = v.getId();
			switch (tid) {
			case R.id.tvBindM:
				bind = new OperatorBindAccount();
				bind.BindAccount = etBindM.getText().toString();
				bind.BindType = "M";
				currentBind = bind;
				if (isBind)
					bind(bind, 0, "");
				else
					unBind(bind, 0, "");
				break;
			case R.id.tvBindE:
				bind = new OperatorBindAccount();
				bind.BindAccount = etBindE.getText().toString();
				bind.BindType = "E";
				currentBind = bind;
				if (isBind)
					bind(bind, 1, "");
				else
					unBind(bind, 1, "");
				break;
			case R.id.tvBindQ:
				bind = new OperatorBindAccount();
				// strQQ is empty until showData finds a bound QQ account. When binding, the id
				// comes from qqLogin's result instead.
				bind.BindAccount = strQQ;
				bind.BindType = "T";
				currentBind = bind;
				if (isBind)
					qqLogin();
				else
					unBind(bind, 3, "");
				break;
			case R.id.tvBindX:
				bind = new OperatorBindAccount();
				bind.BindAccount = strWx;
				bind.BindType = "W";
				currentBind = bind;
				if (isBind)
					wxLogin();
				else
					unBind(bind, 2, "");
				break;
			}
		}
	}

	/**
	 * onComplete casts the login result to JSONObject and binds its openid as type T with code 3.
	 * A parse failure is only logged, and cancel and error only print.
	 */
	private IUiListener listenenr = new IUiListener() {
		public void onCancel() {
			System.out.println("-------------------登录取消");
		}

		public void onComplete(Object arg0) {
			JSONObject jO = (JSONObject) arg0;
			try {
				String oid = jO.getString("openid");
				OperatorBindAccount bindq = new OperatorBindAccount();
				bindq.BindType = "T";
				bindq.BindAccount = oid;
				bind(bindq, 3, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onError(UiError arg0) {
			System.out.println("-------------------登录错误");
		}
	};

	public void qqLogin() {
		// The login result reaches listenenr through onActivityResultData in onActivityResult.
		mTencent.login(this, "all", listenenr);
	}

	/**
	 * This activity does not receive the WeChat reply directly. onResume later picks up the URL
	 * stored under wxUrl.
	 */
	public void wxLogin() {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_tdhelper";
		api.sendReq(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty wxUrl is fetched once and then cleared, so later resumes do not repeat the
		// WeChat bind.
		String url = SysParm.getSystem("wxUrl", "");
		if (!url.equals("")) {
			getOpenId(url);
			SysParm.setSystem("wxUrl", "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tencent.onActivityResultData(requestCode, resultCode, data, listenenr);
	}

	/**
	 * Holds the WeChat unionid between getOpenId's thread and the WXLOGIN case.
	 */
	String openId = "";

	private void getOpenId(final String url) {
		ProgressBarUtil.showBar(this, "请稍等");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// An empty response or a JSON error posts nothing, so WXLOGIN never runs.
				// optString yields an empty string when unionid is missing.
				String response = HttpHelper.HttpGetRequest(url, 1);
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						openId = jsonObject.optString("unionid");
						Message message = myMessageHandler.obtainMessage();
						message.what = WXLOGIN;
						myMessageHandler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

}
