/*
 * Shows business cooperation and agent join contact details fetched from the server. onCreate runs
 * initView first, because it sets mContext and mUtil, which getData and putProtocol use. getData
 * then starts a worker thread that posts the request and stores the reply in response. Message
 * 1000 reads response on the UI thread into seven labels, and 1001 and 1002 show an error alert.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CooperationActivity extends BaseActivity {
	// 工具
	private Context mContext;
	private CloudUtil mUtil;
	/**
	 * Written by the worker thread in getData and read by the handler only after message 1000.
	 * That message is sent only once the reply is non-null.
	 */
	private JSONObject response;
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				// optString yields an empty string for a missing key, so an absent field leaves
				// its label blank instead of failing.
				ProgressBarUtil.dismissBar(mContext);
				((TextView) findViewById(R.id.tvOName)).setText(response
						.optString("BusinessContacts"));
				((TextView) findViewById(R.id.tvOPhone)).setText(response
						.optString("BusinessContactNumber"));
				((TextView) findViewById(R.id.tvOEmail)).setText(response
						.optString("BusinessContactQQ"));
				((TextView) findViewById(R.id.tvAName)).setText(response
						.optString("AgentJoinContacts"));
				((TextView) findViewById(R.id.tvAPhone)).setText(response
						.optString("AgentJoinContactNumber"));
				((TextView) findViewById(R.id.tvAEmail)).setText(response
						.optString("AgentJoinQQ"));
				((TextView) findViewById(R.id.tvAArea)).setText(response
						.optString("AgentJoinAdminRegion"));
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
		setContentView(R.layout.activity_cooperation);
		setTColor(CooperationActivity.this, getResources().getColor(R.color.blue_color));
		initView();
		getData();
	}


	/**
	 * 初始化
	 */
	private void initView() {
		mContext = CooperationActivity.this;
		mUtil = new CloudUtil(mContext);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void getData() {
		ProgressBarUtil.showBar(mContext,"请稍等");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject param = putProtocol();
					// The handler is also passed into the helper. Here only a non-null reply leads
					// to message 1000, and a null reply sends nothing from this thread.
					response = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/businesscooperation", param, myMessageHandler);
					if (response != null) {
						myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));
					}
				} catch (JSONException e) {
					// A JSONException thrown while building the parameters or making the request
					// is shown as 1001 with its message.
					myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
				}
			}
		}).start();
	}
	
	/**
	 * Builds the common request fields, with app name, PKV, tenant code and session key all taken
	 * from mUtil.
	 */
	private JSONObject putProtocol() throws JSONException{
		JSONObject param = new JSONObject();
		param.put("AppName", mUtil.AppName());
		param.put("PKV", mUtil.PKV());
		param.put("TenantCode", mUtil.RequestTenantCode());
		param.put("SessionKey", mUtil.RequestSessionKey());
		return param;
	}
}
