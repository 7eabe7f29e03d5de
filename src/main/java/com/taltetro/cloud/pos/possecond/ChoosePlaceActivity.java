/*
 * Lets the user pick a province, then a city, then an area from a region tree fetched from the
 * server, and returns the pick as a slash-joined string. onQuery fetches on a worker thread, and
 * getData parses the JSON and posts the tree to myMessageHandler, which fills listProvince on the
 * UI thread. The list click handlers and the label clicks update pPos, cPos and aPos, refill
 * listCity and listStr from the chosen parent, and call refreshShow to redraw the labels. Tapping
 * llSave hands getShow back as the activity result.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.City;
import com.taltetro.tdhelper.Province;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.ChoosePlaceAdapter;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择
 */
public class ChoosePlaceActivity extends BaseActivity implements
		View.OnClickListener {
	// 控件
	private TextView tvChooseP, tvChooseC, tvChooseA;
	private ListView lvP, lvC, lvA;
	private ChoosePlaceAdapter adapterP, adapterC, adapterA;
	// 数据
	private List<Province> listProvince = new ArrayList<Province>();
	private List<City> listCity = new ArrayList<City>();
	private List<String> listStr = new ArrayList<String>();
	// 工具
	private Context mContext;
	private CloudUtil mUtil;
	// 提示信息
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBarUtil.dismissBar(mContext);
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				listProvince.addAll((List<Province>) msg.obj);
				adapterP.notifyDataSetChanged();
				break;
			case 1001:
			case 1002:
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseplace);
		// 设置状态栏颜色
		setTColor(ChoosePlaceActivity.this, getResources().getColor(R.color.bg_register));
		// 初始化控件
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mContext = ChoosePlaceActivity.this;
		mUtil = new CloudUtil(mContext);

		tvChooseP = (TextView) findViewById(R.id.tvChooseP);
		tvChooseC = (TextView) findViewById(R.id.tvChooseC);
		tvChooseA = (TextView) findViewById(R.id.tvChooseA);

		lvP = (ListView) findViewById(R.id.lvP);
		lvC = (ListView) findViewById(R.id.lvC);
		lvA = (ListView) findViewById(R.id.lvA);
		// listProvince, listCity and listStr are never reassigned. They are cleared and refilled
		// in place, and the matching adapter is then notified.
		adapterP = new ChoosePlaceAdapter(0, listProvince, mContext);
		adapterC = new ChoosePlaceAdapter(1, mContext, listCity);
		adapterA = new ChoosePlaceAdapter(listStr, mContext, 2);

		lvP.setAdapter(adapterP);
		lvC.setAdapter(adapterC);
		lvA.setAdapter(adapterA);

		findViewById(R.id.ivBack).setOnClickListener(this);
		lvP.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Choosing a province drops any city and area choice. Both lower lists are emptied
				// before listCity is refilled from this province's cities, so old indices never
				// point into the new list.
				pPos = arg2;
				cPos = -1;
				aPos = -1;
				listCity.clear();
				listStr.clear();
				adapterA.notifyDataSetChanged();
				listCity.addAll(listProvince.get(arg2).city);
				adapterC.notifyDataSetChanged();
				adapterP.currentIndex = arg2;
				adapterP.notifyDataSetChanged();
				refreshShow();
			}
		});
		lvC.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Choosing a city swaps the province list out for the area list and resets the
				// area choice before this city's areas are loaded.
				cPos = arg2;
				aPos = -1;
				listStr.clear();
				lvP.setVisibility(View.GONE);
				lvA.setVisibility(View.VISIBLE);
				listStr.addAll(listCity.get(arg2).listArea);
				adapterA.notifyDataSetChanged();
				adapterC.currentIndex = arg2;
				adapterC.notifyDataSetChanged();
				refreshShow();
			}
		});
		lvA.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// An area is the last level, so only its index and highlight change.
				aPos = arg2;
				adapterA.currentIndex = arg2;
				adapterA.notifyDataSetChanged();
				refreshShow();
			}
		});
		tvChooseP.setOnClickListener(this);
		tvChooseC.setOnClickListener(this);
		tvChooseA.setOnClickListener(this);
		findViewById(R.id.llSave).setOnClickListener(this);

		// The fetch is asynchronous, so this refreshShow runs with all three positions at -1 and
		// clears the labels. Provinces appear later, when message 1000 arrives.
		onQuery();
		refreshShow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		// Returns the current choice under "place" with result code 21, whatever has been picked.
		// With nothing picked the string is empty; with only a province it holds just that name.
		case R.id.llSave:
			Intent intent = new Intent();
			intent.putExtra("place", getShow());
			setResult(21, intent);
			finish();
			break;
		case R.id.tvChooseP:
			break;
		// Tapping the city label goes back one level. It clears the city and area choice and shows
		// the province list again in place of the area list, keeping the chosen province and its
		// cities loaded.
		case R.id.tvChooseC:
			listStr.clear();
			aPos=-1;
			cPos=-1;
			adapterA.notifyDataSetChanged();
			adapterC.currentIndex = -1;
			adapterC.notifyDataSetChanged();
			lvP.setVisibility(View.VISIBLE);
			lvA.setVisibility(View.GONE);
			adapterP.notifyDataSetChanged();
			refreshShow();
			break;
		// Tapping the area label clears only the area choice. The area list stays loaded, so
		// another area can be picked.
		case R.id.tvChooseA:
			adapterA.currentIndex = -1;
			adapterA.notifyDataSetChanged();
			aPos=-1;
			refreshShow();
			break;
		}
	}

	private synchronized void onQuery() {
		ProgressBarUtil.showBar(mContext,mContext.getString(R.string.ProgressMessageWait));
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// TextUtils.isEmpty treats a null or empty response as a timeout, which is
					// sent as 1002. A top-level parse failure falls into the catch below and is
					// reported the same way with the exception text.
					String response = HttpHelper.HttpGetRequest("platform/api/clientsystem/allregiondata", 0);
					if (TextUtils.isEmpty(response)) {
						Message msg=new Message();
						msg.what=1002;
						msg.obj="请求超时";
						myMessageHandler.sendMessage(msg);
					} else {
						JSONObject jsonResponse=new JSONObject(response);
						getData(jsonResponse);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1002, ex.toString()));
				}
			}

		};
		thread.start();
	}

	/**
	 * Builds the province > city > area tree on the worker thread. A missing "cities" or "regions"
	 * key yields "", which new JSONArray rejects. Any JSONException aborts the rest and sends
	 * 1002, and no provinces reach listProvince.
	 */
	private void getData(JSONObject jsonResponse) {
		List<Province> listResult = new ArrayList<Province>();
		try {
			JSONArray array = new JSONArray(
					jsonResponse.getString("RegionData"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Province province = new Province();
				province.name = object.optString("name");
				List<City> listCity = new ArrayList<City>();
				JSONArray ary = new JSONArray(object.optString("cities"));
				for (int j = 0; j < ary.length(); j++) {
					JSONObject ob = ary.getJSONObject(j);
					City city = new City();
					city.name = ob.optString("name");
					List<String> listArea = new ArrayList<String>();
					JSONArray y = new JSONArray(ob.optString("regions"));
					for (int k = 0; k < y.length(); k++) {
						listArea.add(y.getString(k));
					}
					city.listArea = listArea;
					listCity.add(city);
				}
				province.city = listCity;
				listResult.add(province);
			}
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 1000;
			msg.obj = listResult;
			myMessageHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 1002;
			msg.obj = e.getMessage().toString();
			myMessageHandler.sendMessage(msg);
		}
	}

	/**
	 * Indices of the chosen province, city and area in listProvince, listCity and listStr, with -1
	 * meaning nothing is chosen at that level. The click handlers reset the lower positions
	 * whenever a higher one changes, so a lower index always refers to the current lists.
	 */
	private int pPos = -1, cPos = -1, aPos = -1;

	/**
	 * Joins the chosen names with slashes and skips unset levels. For example, pPos on "P", cPos
	 * on "C" and aPos at -1 give "P/C".
	 */
	private String getShow() {
		StringBuffer buff = new StringBuffer();
		if (pPos != -1) {
			buff.append(listProvince.get(pPos).name);
		}
		if (cPos != -1) {
			buff.append("/" + listCity.get(cPos).name);
		}
		if (aPos != -1) {
			buff.append("/" + listStr.get(aPos));
		}
		return buff.toString();
	}

	/**
	 * 刷新显示
	 */
	private void refreshShow() {
		// Each label is filled from its position, or cleared when that position is -1. A set city
		// turns the province label to textc and the city label to blue_color. A set area moves
		// blue_color from the city label to the area label.
		if (pPos != -1) {
			tvChooseP.setText(listProvince.get(pPos).name);
		} else {
			tvChooseP.setText("");
		}
		if (cPos != -1) {
			tvChooseP.setTextColor(getResources().getColor(R.color.textc));
			tvChooseC.setTextColor(getResources().getColor(R.color.blue_color));
			tvChooseC.setText("> " + listCity.get(cPos).name);
		} else {
			tvChooseC.setTextColor(getResources().getColor(R.color.textc));
			tvChooseC.setText("");
		}
		if (aPos != -1) {
			tvChooseC.setTextColor(getResources().getColor(R.color.textc));
			tvChooseA.setTextColor(getResources().getColor(R.color.blue_color));
			tvChooseA.setText("> " + listStr.get(aPos));
		} else {
			tvChooseA.setTextColor(getResources().getColor(R.color.textc));
			tvChooseA.setText("");
		}
	}
}
