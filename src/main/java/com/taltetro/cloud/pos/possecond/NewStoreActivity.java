/*
 * Collects a store's name, address, phone and contact person and sends them to the server to
 * create the store. A tap on tvSave runs saveUserInfo, which rejects an empty name on the UI
 * thread, then builds and sends the request on a worker thread and reports through
 * myMessageHandler. A 1000 message sets result 2 and closes the screen, while 1001 or 1002 shows
 * its text in a dialog.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

// 门店
public class NewStoreActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText tvUserName, tvPhone, tvStoreName,
	tvAdress;

	private Context mContext;
	private CloudUtil mUtil;

	private Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			// Posted by saveUserInfo after a non-null reply. The caller sees result code 2.
			case 1000:
				ProgressBarUtil.dismissBar(mContext);
				setResult(2);
				finish();
				break;
			case 1001:
			case 1002:

				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());

				break;

			default:

				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newstore);
		setcolor(this, R.color.blue_color);
		initView();
	}

	private JSONObject putProtocol() throws JSONException {

		JSONObject reqDoc = new JSONObject();

		reqDoc.put("AppName", mUtil.AppName());
		reqDoc.put("PKV", mUtil.PKV());
		reqDoc.put("TenantCode", mUtil.RequestTenantCode());
		reqDoc.put("SessionKey", mUtil.RequestSessionKey());
		return reqDoc;
	}

	private void initView() {

		mContext = this;
		mUtil = new CloudUtil(mContext);
		tvUserName = (EditText) findViewById(R.id.tvUserName);
		tvStoreName = (EditText) findViewById(R.id.tvStoreName);
		tvPhone = (EditText) findViewById(R.id.tvPhone);
		tvAdress = (EditText) findViewById(R.id.tvAdress);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvSave).setOnClickListener(this);
	}

	private void saveUserInfo() {
		// TextUtils.isEmpty treats "" as empty but not spaces, so a name made only of spaces
		// passes this check and is sent.
		if (TextUtils.isEmpty(tvStoreName.getText().toString())) {
			ShowAlertMessage
					.ShowAlertDialog(mContext, "门店名称不能为空");
		} else {
			ProgressBarUtil.showBar(mContext, "请稍等");
			new Thread(new Runnable() {
				public void run() {
					try {
						JSONObject reqDoc = putProtocol();

						reqDoc.put("BranchName", tvStoreName.getText()
								.toString());
						reqDoc.put("Address", tvAdress.getText().toString());
						reqDoc.put("Phone", tvPhone.getText().toString());
						// Every store is sent with the same fixed BranchCode, and only the four
						// text fields vary.
						reqDoc.put("BranchCode", "1234");
						// The contact person comes from tvUserName.
						reqDoc
								.put("Contacts", tvUserName.getText()
										.toString());

						JSONObject reDoc = HttpHelper.RequestWithReturn(
								mContext, "client/clientsystem/AddOrEditBranch",
								reqDoc, myMessageHandler);
						// A null reply sends no message from here, so neither a result nor a
						// dialog follows from this thread.
						if (reDoc != null) {
							myMessageHandler.sendMessage(myMessageHandler
									.obtainMessage(1000));

						}
					} catch (JSONException e) {

						myMessageHandler.sendMessage(myMessageHandler
								.obtainMessage(1001,
										e.getMessage()));
					}
				};
			}).start();
		}

	}

	public void onClick(View v) {
		// Taps for which ButtonUtil.isFastDoubleClick returns true are ignored, including taps on
		// ivBack.
		if (!ButtonUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.tvSave:
				saveUserInfo();
				break;

			default:
				break;
			}
		}
	}


}
