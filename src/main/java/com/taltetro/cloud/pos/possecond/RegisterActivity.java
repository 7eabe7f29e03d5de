/*
 * Runs the first registration step. On start, a worker thread fetches the Register data, fills the
 * industry names and stores the returned HostName in Constant.HTTPURL. The handler then preselects
 * the first industry. Dropdowns set the chosen industry and edition (type). Next requires a region
 * and an edition. The standard edition goes straight to RegisterSecondActivity; type 10 first
 * fetches a host name for that edition and continues from the handler. Worker threads only set
 * fields and post codes, and the UI work happens in hander.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.tdhelper.Insdustry;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Posted when the industry fetch gives an empty response or unparsable JSON. The handler then
	 * closes the screen. Code 1 marks success.
	 */
	private static final int MSG_HTTPREQUEST_EXCEPTION = 1002;

	/**
	 * Posted after the type-10 host name has been stored, so the handler can continue to the
	 * second page.
	 */
	private static final int MSG_HTTPREQUEST_GET_STAT_HOSTNAME = 1003;

	private static final int MSG_HTTPREQUEST_GET_STAT_EXCEPTION = 1004;
	private Context mContext;
	private ApplicationExt apx;

	private RelativeLayout rl2, rl3;
	private EditText etQy;
	private TextView tvHY, tvBB;

	private SpinnerMoreFuncMenu menu;
	private SpinnerMoreFuncMenu editionSelect;
	private String[] strInsdustry;
	private String[] strEdition;
	/**
	 * Parallel to strInsdustry: index i in both refers to the same industry, and a dropdown
	 * position indexes straight into this list.
	 */
	private List<Insdustry> list = new ArrayList<Insdustry>();

	/**
	 * Hold the selected industry until the user picks one from the dropdown. The handler sets them
	 * to the first industry once loading succeeds.
	 */
	private int ChooseValue = 0;
	private String ChooseName = "";
	/**
	 * 0 is the edition at position 0 and 10 is the edition at position 1 of strEdition. It is sent
	 * to the next page as the "type" extra.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setcolor(this, R.color.blue_color);
		initView();
		getData();
	}

	private void getData() {
		ProgressBarUtil.showBar(mContext, "请稍等");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String response = HttpHelper.HttpGetRequest("platform/api/clientsystem/Register", 0);
					if (TextUtils.isEmpty(response)) {
						Message msg = hander.obtainMessage();
						msg.what = MSG_HTTPREQUEST_EXCEPTION;
						hander.sendMessage(msg);
					} else {
						Log.d("HttpHelper---response:", response);

						JSONObject json = new JSONObject(response);

						// IndustryList is read as a string and parsed again as an array. A missing
						// key throws JSONException, which ends in code 1002.
						JSONArray array = new JSONArray(json.getString("IndustryList"));
						strInsdustry = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Insdustry insdustry = new Insdustry();
							insdustry.name = obj.optString("Text");
							insdustry.value = obj.optInt("Value");
							strInsdustry[i] = insdustry.name;
							list.add(insdustry);
						}
						// The edition names are fixed here, not taken from the response.
						strEdition = new String[] { "零售标准版", "零售星耀版" };
						// Overwrites the global base address with this response's HostName;
						// getStartHostName may overwrite it again for type 10.
						Constant.HTTPURL = json.getString("HostName");

						Message msg = hander.obtainMessage();
						msg.what = 1;
						hander.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hander.sendEmptyMessage(MSG_HTTPREQUEST_EXCEPTION);
				}

			}
		}).start();
	}

	private void initView() {
		mContext = this;
		apx = (ApplicationExt) getApplicationContext();
		rl2 = findViewById(R.id.rl2);
		rl3 = findViewById(R.id.rl3);
		tvHY = findViewById(R.id.tvHY);
		tvBB = findViewById(R.id.tvBB);
		findViewById(R.id.tvNext).setOnClickListener(this);
		findViewById(R.id.tvLogin).setOnClickListener(this);
		findViewById(R.id.ivImg).setOnClickListener(this);
		etQy = findViewById(R.id.etQy);
		rl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TextView t = (TextView) findViewById(R.id.tvHY);
				int width = t.getWidth();
				menu = new SpinnerMoreFuncMenu(mContext, strInsdustry, new SpinnerMoreFuncMenu.OnSelectItemListener() {
					public void onSelectItem(String funcName, int pos) {
						menu.dismiss();
						menu = null;
						tvHY.setText(funcName);
						ChooseValue = list.get(pos).value;
						ChooseName = list.get(pos).name;
					}
				});
				menu.setBackgroundDrawable(new ColorDrawable(0));
				// Offsets the menu horizontally by the label width minus 35dp. For example, a
				// 300px label at density 2 gives 300 − 70 = 230px.
				menu.showAsDropDown(view, width - ExtFunc.dip2px(mContext, 35.0F), 0);
			}
		});
		rl3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView t = (TextView) findViewById(R.id.tvBB);
				int width = t.getWidth();
				editionSelect = new SpinnerMoreFuncMenu(mContext, strEdition,
						new SpinnerMoreFuncMenu.OnSelectItemListener() {
							public void onSelectItem(String funcName, int pos) {
								editionSelect.dismiss();
								editionSelect = null;
								tvBB.setText(funcName);
								// Only position 1 selects type 10, and any other position resets
								// it to 0.
								if (pos == 1) {
									type = 10;
								} else {
									type = 0;
								}
							}
						});
				editionSelect.setBackgroundDrawable(new ColorDrawable(0));
				editionSelect.showAsDropDown(v, width - ExtFunc.dip2px(mContext, 35.0F), 0);
			}
		});
	}

	/**
	 * Used only for type 10. Its response supplies just HostName, which replaces Constant.HTTPURL
	 * before the second page opens.
	 */
	private void getStartHostName() {
		ProgressBarUtil.showBar(mContext, "请稍等");

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String response = HttpHelper.HttpGetRequest("platform/api/clientsystem/Register?type=10", 0);
					if (TextUtils.isEmpty(response)) {
						Message msg = hander.obtainMessage();
						msg.what = MSG_HTTPREQUEST_GET_STAT_EXCEPTION;
						hander.sendMessage(msg);
					} else {
						Log.d("HttpHelper---response:", response);

						JSONObject json = new JSONObject(response);

						Constant.HTTPURL = json.getString("HostName");
						Message msg = hander.obtainMessage();
						msg.what = MSG_HTTPREQUEST_GET_STAT_HOSTNAME;

						hander.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hander.sendEmptyMessage(MSG_HTTPREQUEST_GET_STAT_EXCEPTION);
				}

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下一步
		case R.id.tvNext:
			// Only region and edition are checked here, because the industry is preselected when
			// loading succeeds.
			if (TextUtils.isEmpty(etQy.getText().toString())) {
				ShowAlertMessage.ShowAlertDialog(mContext, "请先填写区域");
				break;
			}
			if (TextUtils.isEmpty(tvBB.getText().toString())) {
				ShowAlertMessage.ShowAlertDialog(mContext, "请先选择注册版本");
				break;
			}
			if (type == 10) {
				getStartHostName();
			} else {
				// Stores the industry under the same keys that NoLoginUserInfoActivity later reads
				// when submitting tenant details.
				SysParm.setSystem("IndustryName", ChooseName);
				SysParm.setSystem("IndustryId", ChooseValue + "");
				Intent intent = new Intent(mContext, RegisterSecondActivity.class);
				intent.putExtra("id", ChooseValue + "");
				intent.putExtra("place", etQy.getText().toString());
				intent.putExtra("type", type);
				startActivity(intent);
			}
			break;
		// 登录
		case R.id.tvLogin:
			finish();
			break;
		case R.id.ivImg:
			Intent intent2 = new Intent(mContext, ChoosePlaceActivity.class);
			startActivityForResult(intent2, 25);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only request code 25 from ChoosePlaceActivity updates the region.
			if (requestCode == 25) {
				String place = data.getStringExtra("place");
				etQy.setText(place);
			}
		}
	}

	private Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HTTPREQUEST_EXCEPTION:
				ProgressBarUtil.dismissBar(mContext);
				Toast.makeText(mContext, "获取行业信息失败", Toast.LENGTH_SHORT).show();
				// Without the industry list the screen cannot continue, so it closes after the
				// toast.
				finish();
				break;
			case 1:
				ProgressBarUtil.dismissBar(mContext);
				// The first industry becomes the default selection.
				tvHY.setText(strInsdustry[0]);
				ChooseValue = list.get(0).value;
				ChooseName = list.get(0).name;
				break;
			case MSG_HTTPREQUEST_GET_STAT_EXCEPTION:
				ProgressBarUtil.dismissBar(mContext);
				// A failed host-name fetch keeps the user on this page so Next can be tapped
				// again.
				ShowAlertMessage.ShowAlertDialog(mContext, "操作超时，请重试");
				break;

			case MSG_HTTPREQUEST_GET_STAT_HOSTNAME:
				ProgressBarUtil.dismissBar(mContext);
				SysParm.setSystem("IndustryName", ChooseName);
				SysParm.setSystem("IndustryId", ChooseValue + "");
				Intent intent = new Intent(mContext, RegisterSecondActivity.class);
				intent.putExtra("id", ChooseValue + "");
				intent.putExtra("place", etQy.getText().toString());
				// The type is fixed at 10 because only the type-10 branch posts this code.
				intent.putExtra("type", 10);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
