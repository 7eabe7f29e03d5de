/*
 * Builds a role from a name, a head-office-or-branch choice and nine rights flags, and posts it to
 * the server. initView fills right with 48, hands the same array to RightsAdapter, then stretches
 * the list so every right row is shown. Tapping rlRole opens a two-item menu that sets roleType.
 * Either tvNew or tvSave runs saveUserInfo, which encodes right as a binary number and sends it on
 * a worker thread, reporting back through myMessageHandler. On success the activity sets result 3
 * and finishes.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.RightsAdapter;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRoleActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvStore, tvRoleName;
	private String[] listName;
	private SpinnerMoreFuncMenu menu;
	/**
	 * One flag per right, held as character codes: 48 is '0' and 49 is '1'. saveUserInfo reads
	 * this array at save time, so it must stay the same object that was given to the adapter.
	 */
	private int[] right = new int[9];
	private RightsAdapter adapter;
	private ListView lv;
	private String[] rightName;
	private StringBuffer buffer;
	private Context mContext;
	private CloudUtil mUtil;
	/**
	 * roleType starts as "Z", matching the first menu entry, so a role saved without opening the
	 * menu is sent with "Z".
	 */
	private String name, id, branch,roleId,roleType="Z";

	private final int SAVE_INFO_SUCCESS = 7876;
	private final int GET_DELETE_SUCCESS = 7878;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newrole);
		setcolor(this, R.color.blue_color);
		initView();
	}

	private void initView() {
		mContext = this;
		mUtil = new CloudUtil(mContext);
		// getStringExtra gives null when no RoleId was passed, and org.json's put drops a key
		// whose value is null, so no Id is sent in that case.
		roleId=getIntent().getStringExtra("RoleId");
		tvStore = (TextView) findViewById(R.id.tvRole);
		tvRoleName=(TextView) findViewById(R.id.tvRoleName);
		findViewById(R.id.rlRole).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvNew).setOnClickListener(this);
		findViewById(R.id.tvSave).setOnClickListener(this);
		// '0' marks a right as not granted
		for(int i=0; i<right.length; i++) {
			right[i]=48;
		}
		listName = new String[] {"总部", "分店"};
		lv = (ListView) findViewById(R.id.lv);
		rightName=getResources().getStringArray(R.array.rolerights);
		adapter=new RightsAdapter(rightName, mContext, right);
		lv.setAdapter(adapter);
		// This must run after setAdapter, since it measures rows through the list's adapter and
		// returns early when there is none.
		setListViewHeightBasedOnChildren(lv);
	}


	private JSONObject putProtocol() throws JSONException {

		JSONObject reqDoc = new JSONObject();

		reqDoc.put("AppName", mUtil.AppName());
		reqDoc.put("PKV", mUtil.PKV());
		reqDoc.put("TenantCode", mUtil.RequestTenantCode());
		reqDoc.put("SessionKey", mUtil.RequestSessionKey());
		return reqDoc;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvNew:
			saveUserInfo();
			break;
		case R.id.tvSave:
			saveUserInfo();
			break;
		case R.id.rlRole:
			showStoreFun();
			break;
		default:
			break;
		}
	}

	private void showStoreFun() {
		final TextView tvOk = (TextView) findViewById(R.id.tvRole);
		int width = tvOk.getWidth();
		menu = new SpinnerMoreFuncMenu(mContext, listName,
				new SpinnerMoreFuncMenu.OnSelectItemListener() {

					@Override
					public void onSelectItem(String funcName, int pos) {

						// The menu is discarded after one pick, and a later tap on rlRole builds a
						// fresh one.
						menu.dismiss();
						menu = null;
						tvStore.setText(listName[pos]);
						// Index 0 maps to "Z", and any other index maps to "S".
						if(pos==0){
							roleType="Z";
						}else{
							roleType="S";
						}
					}
				});
		menu.setBackgroundDrawable(new ColorDrawable(0));
		menu.showAsDropDown(tvOk,
				width - ExtFunc.dip2px(mContext, 85), 0);
	}

	private void saveUserInfo() {
		// rights are sent as a number whose bits are the rights, the last right first
		buffer = new StringBuffer();
		for (int i = 0; i < right.length; i++) {
			// Walks right from the end. With only right[0] set to 49 the string is "000000001",
			// which parses to 1; with only right[8] set it is "100000000", which parses to 256. A
			// flag other than 48 or 49 adds no digit.
			if (right[right.length - 1 - i] == 48) {
				buffer.append("0");
			} else if (right[right.length - 1 - i] == 49) {
				buffer.append("1");
			}
		}

		// Checked on the UI thread before the progress bar shows, so an empty name never reaches
		// the server.
		if (tvRoleName.getText().toString().equals("")) {
			ShowAlertMessage
					.ShowAlertDialog(mContext, "角色名称不能为空");
		} else {
			ProgressBarUtil.showBar(mContext, "请稍等");
			new Thread(new Runnable() {
				public void run() {
					try {
						JSONObject reqDoc = putProtocol();
						reqDoc.put("Id", roleId);
						reqDoc.put("Name", tvRoleName.getText().toString());
						reqDoc.put("Branch", roleType);
						reqDoc.put("RoleGrant", Integer.parseInt(buffer.toString(), 2));
				
	
						JSONObject reDoc = HttpHelper.RequestWithReturn(
								mContext, "client/clientsystem/AddOrEditRole",
								reqDoc, myMessageHandler);
						if (reDoc != null) {
							myMessageHandler.sendMessage(myMessageHandler
									.obtainMessage(SAVE_INFO_SUCCESS));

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

	private Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case SAVE_INFO_SUCCESS:
				ProgressBarUtil.dismissBar(mContext);
				Toast.makeText(mContext, "新建成功",
						Toast.LENGTH_SHORT).show();
				// The caller sees result code 3 on success. The back button finishes with no
				// result set.
				setResult(3);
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
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Each row is built fresh through getView and measured with zero specs, that is,
		// unconstrained. For example, nine 100px rows with a 2px divider give 900 + 2*8 = 916.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

}
