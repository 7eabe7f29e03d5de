/*
 * Shows a sales overview report as a line chart over time, a total, and a grid of per-item totals.
 * getData posts a query on a worker thread and stores the JSON in the shared response field. It
 * then sends message 1000, and the main-thread handler calls generateData to rebuild the chart and
 * the grid. Picking a time range or a store/search type in a dialog, or pulling the scroll view
 * past its threshold, updates the query fields and calls getData(false) again. The store list is
 * loaded only while the host activity's listStore is null, and is then kept there for later
 * dialogs.
 */
package com.taltetro.tdassistant.frags;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.report.ChooseTimeDialog;
import com.taltetro.cloud.pos.report.ReportMainActivity;
import com.taltetro.cloud.pos.report.ScreenDialog;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.pullrefresh.OverScrollView;
import com.taltetro.tdhelper.PayInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Store;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.OverViewAccountAdapter;
import com.taltetro.tdhelper.enm.OverViewSearchType;
import com.taltetro.tdhelper.enm.OverViewTimeType;
import com.taltetro.tdhelper.net.HttpHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营业概况
 *
 */
public class OverViewFragment extends Fragment implements View.OnClickListener,OverScrollView.OverScrollListener,
		OverScrollView.OverScrollTinyListener {
	/**
	 * Colour used for the chart line; the axis text colours are parsed from the same hex value
	 * separately in generateData.
	 */
	public  static final int COLOR_WHITE = Color .parseColor("#FFFFFF");
	
	private GridView gvAccount;
	private TextView tvTime, tvAllAmount;
	private TextView tvDes;
	private TextView tvDescription;
	private ImageView arrow;
	private OverViewAccountAdapter adapter;
	private ScreenDialog dialog;
	
	
	private LineChartView chart;
	private LineChartData data;
	/**
	 * These flags are only read in generateData and nothing shown changes them, so the line always
	 * has straight segments and circle points, no fill and no labels, with axes on.
	 */
	private boolean hasAxes = true;
	private boolean hasAxesNames = true;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private ValueShape shape = ValueShape.CIRCLE;
	private boolean isFilled = false;
	private boolean hasLabels = false;
	private boolean isCubic = false;
	private boolean hasLabelForSelected = false;
	private boolean pointsHaveDifferentColor;
	/**
	 * Parallel lists: index j of xVals and yVals form one chart point; generateData clears both
	 * before refilling them.
	 */
	private List<Integer> xVals = new ArrayList<Integer>();
	private List<Float> yVals = new ArrayList<Float>();
	private Context mContext;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Written by the worker thread in getData and read on the main thread by generateData only
	 * after message 1000 arrives.
	 */
	private JSONObject response;
	private ChooseTimeDialog diolog;
	private List<PayInfo> list;
	private CloudUtil mUtil;
	private ApplicationExt mAppcts;
	private int postion = 0;
	private OverViewSearchType searchType = OverViewSearchType.TurnoverAmount;
	private OverViewTimeType timeType = OverViewTimeType.Day;
	/**
	 * Starts from the "BranchId" system parameter (default "0"), but the first request ignores it
	 * and always sends 0.
	 */
	private String searchBranchId; //查询门店
	/**
	 * initView sets beginDate to today, while endDate stays empty until the time dialog supplies
	 * both ends.
	 */
	private String beginDate = "";
	private String endDate = "";
	private ReportMainActivity activity;
	
	/**
	 * Handler message code for a loaded store list; it differs from the 1000–1002 request codes.
	 */
	private final int GET_STORE_CUCCESS = 5862;
	/**
	 * The no-argument constructor leaves activity null; initView then takes it from getActivity()
	 * when the host is a ReportMainActivity.
	 */
	@SuppressLint({"NewApi", "ValidFragment"}) public OverViewFragment(ReportMainActivity activity) {
		this.activity = activity;
	}
	public OverViewFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_overview1, null);
		initView(view);
		// The first load passes true, so it queries all stores with BranchId 0.
		getData(true);
		return view;
	}
	
	/**
	 * Runs on the main thread; each branch dismisses the progress bar opened by getData or
	 * getStoreList before touching views. Code 1001 is sent by this class on a JSONException, and
	 * 1002 is handled the same way.
	 */
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:// 接口返回成功
				ProgressBarUtil.dismissBar(mContext);
				generateData();
				break;
			case 1001:
			case 1002:
				ProgressBarUtil.dismissBar(mContext);
				// Error messages must carry a non-null obj, because its text is shown directly.
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
				break;
			case GET_STORE_CUCCESS:
				//获取门店列表成功
				ProgressBarUtil.dismissBar(mContext);
				showDialog();
				break;
			default:
				break;
			}
		};
	};

	private void initView(View view) {
		try {
			mContext = getActivity();
			if (activity == null && mContext instanceof ReportMainActivity) {
				activity = (ReportMainActivity) mContext;
			}
			mAppcts = ((ApplicationExt) getActivity().getApplicationContext());
			mUtil = new CloudUtil(mContext);
			arrow = (ImageView) view.findViewById(R.id.arrow);
			tvDescription = (TextView) view.findViewById(R.id.description);
			gvAccount = (GridView) view.findViewById(R.id.gvAccount);
			tvTime = (TextView) view.findViewById(R.id.tvTime);
			tvAllAmount = (TextView) view.findViewById(R.id.tvAllAmount);
			tvDes = (TextView) view.findViewById(R.id.v);

			tvTime.setOnClickListener(this);
			view.findViewById(R.id.llScreen).setOnClickListener(this);
			view.findViewById(R.id.scorllV).setOnClickListener(this);
			view.findViewById(R.id.llBack).setOnClickListener(this);
			tvDes.setOnClickListener(this);

			chart = (LineChartView) view.findViewById(R.id.chart);
			chart.setOnValueTouchListener(new ValueTouchListener());
			// The time label shows today's date as both ends of the range until the user picks
			// one.
			beginDate = getCurrentTime();
			tvTime.setText(beginDate + "  -  " + beginDate);
			searchBranchId = SysParm.getSystem("BranchId", "0");
			OverScrollView scrollView = (OverScrollView) view.findViewById(R.id.olPush);
			scrollView.setOverScrollListener(this);
			scrollView.setOverScrollTinyListener(this);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads DataByTimeIndexs keys as integer x positions and their values as floats for y,
	 * tracking the bounds that resetViewport needs. For example, keys 1,2,3 with values 5,2,8
	 * visited in that order give mimX=1, maxX=3, minY=2, maxY=8. mimX and maxX come from the first
	 * and last key visited, not the smallest and largest, so the x range follows the JSON key
	 * order.
	 */
	private void generateData() {
		try {
			xVals.clear();
			yVals.clear();
			JSONObject everyDayArry = response
					.getJSONObject("DataByTimeIndexs");
			// If Total is empty or missing, the previous total text stays on screen.
			String str = response.optString("Total");
			if (!TextUtils.isEmpty(str))
				tvAllAmount.setText(str);
			float value;
			String name;
			String valueS;
			Iterator<String> dataIter = everyDayArry.keys();
			int i = 0;
			while (dataIter.hasNext()) {
				name = dataIter.next().toString();
				valueS = everyDayArry.optString(name);
				value = Float.parseFloat(valueS);
				if (i == 0) {
					mimX = Integer.parseInt(name);
					minY = value;
					maxY = value;
				} else {
					if (minY > value) {
						minY = value;
					}
					if (value > maxY) {
						maxY = value;
					}
				}
				if (i == everyDayArry.length() - 1) {
					maxX = Integer.parseInt(name);
				}
				xVals.add(Integer.parseInt(name));
				yVals.add(value);
				i++;
			}

			List<Line> lines = new ArrayList<Line>();
			List<PointValue> values = new ArrayList<PointValue>();
			for (int j = 0; j < xVals.size(); j++) {
				values.add(new PointValue(xVals.get(j), yVals.get(j)));
			}
			Line line = new Line(values);
			line.setColor(COLOR_WHITE);
			line.setShape(shape);
			line.setCubic(isCubic);
			line.setFilled(isFilled);
			line.setHasLabels(hasLabels);
			line.setHasLabelsOnlyForSelected(hasLabelForSelected);
			line.setHasLines(hasLines);
			line.setHasPoints(hasPoints);
			if (pointsHaveDifferentColor) {
				line.setPointColor(ChartUtils.COLORS[1 % ChartUtils.COLORS.length]);
			}
			lines.add(line);
			data = new LineChartData(lines);
			// 设置轴
			if (hasAxes) {
				Axis axisX = new Axis();
				Axis axisY = new Axis().setHasLines(true);
				axisY.setTextColor(Color.parseColor("#FFFFFF"));
				axisX.setTextColor(Color.parseColor("#FFFFFF"));
				if (hasAxesNames) {
				}
				data.setAxisXBottom(axisX);
				data.setAxisYLeft(axisY);
			} else {
				data.setAxisXBottom(null);
				data.setAxisYLeft(null);
			}
			data.setBaseValue(Float.NEGATIVE_INFINITY);
			chart.setLineChartData(data);
			// Automatic viewport calculation is switched off so the chart keeps the bounds set by
			// resetViewport instead of deriving them from the points.
			chart.setViewportCalculationEnabled(false);
			resetViewport();
			
			// Each DataByItems key/value pair becomes one grid cell (left = name, right = value);
			// a new adapter replaces the old one on every refresh.
			list = new ArrayList<PayInfo>();
			JSONObject everyDayArry1 = response
					.getJSONObject("DataByItems");
			Iterator<String> dataIter1 = everyDayArry1.keys();
			while (dataIter1.hasNext()) {
				name = dataIter1.next().toString();
				valueS = everyDayArry1.optString(name);
				PayInfo info1 = new PayInfo();
				info1.left =name;
				info1.right = valueS;
				list.add(info1);
			}
			adapter = new OverViewAccountAdapter(list, mContext);
			gvAccount.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage());
		}
	}

	// 图表显示范围
	private float maxX = 0;
	private float maxY = 0;
	private float mimX = 0;
	private float minY = 0;

	/**
	 * Bottom is minY and the horizontal range is mimX..maxX. When maxY is exactly 0 (e.g. all
	 * values 0), the top becomes 10 so the vertical range is not empty.
	 */
	private void resetViewport() {
		chart.setVisibility(View.VISIBLE);
		Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = minY;
		if (maxY == 0) {
			v.top = 10;
		} else {
			v.top = maxY;
		}
		v.left = mimX;
		v.right = maxX;
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);
		if (v.top > 999) {
		}
	}

	/**
	 * Formats today as yyyy-MM-dd in the device's default time zone. Callers must handle the
	 * declared ParseException, which is why initView wraps its body in a try.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getCurrentTime() throws ParseException {
		/* 取得当前日期 */
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());
		return date;
	}

	/**
	 * Tapping a point shows its y value in a toast.
	 */
	private class ValueTouchListener implements LineChartOnValueSelectListener {
		@Override
		public void onValueSelected(int lineIndex, int pointIndex,
				PointValue value) {
			ShowToast.Showtoast(mContext, "点选的数据为" + value.getY());
		}

		@Override
		public void onValueDeselected() {
		}
	}
	
	/**
	 * Builds the request on a new thread and makes a blocking call. isFirst forces BranchId 0 (all
	 * stores); otherwise the stored searchBranchId is sent. Only a non-null response triggers
	 * message 1000.
	 */
	private void getData(final Boolean isFirst) {
		ProgressBarUtil.showBar(mContext, "请稍等");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = putProtocol();
					if (isFirst) {
						//首次进入页面
						param.put("BranchId", 0);  //全部门店
					} else {
						//非首次进入页面
						param.put("BranchId", searchBranchId);  //查询门店
					}
					param.put("QueryType", searchType.value);  //查询维度
					// The time dimension is sent as the enum ordinal, so reordering
					// OverViewTimeType constants changes the value the server receives.
					param.put("QueryDateType", timeType.ordinal());  //查询时间维度
					param.put("StartDate",  beginDate);  //开始日期	
					param.put("EndDate",  endDate);  //结束日期
					response = HttpHelper.RequestWithReturn(mContext,
							"client/clientreport/generalview", param, myMessageHandler);
					if (response != null) {
						myMessageHandler.sendMessage(myMessageHandler
								.obtainMessage(1000));
					}
				} catch (JSONException e) {
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1001, e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * Builds the session/tenant fields shared by both requests; getData and getStoreList add their
	 * own keys to the returned object.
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
		// tvDes holds the name from the last ScreenDialog choice; only these two names get an
		// explanatory toast.
		case R.id.v:
			if (tvDes.getText().toString().trim().equals("营业额")) {
				Toast.makeText(mContext, "营业额=销售额-退货额", Toast.LENGTH_LONG).show();
				break;
			}
			
			if (tvDes.getText().toString().trim().equals("营业笔数")) {
				Toast.makeText(mContext, "营业笔数=销售笔数+退货笔数",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.tvTime:
			// Both dialogs are sized from the host activity, so activity must be non-null by the
			// time the user taps.
			diolog = new ChooseTimeDialog(mContext, activity.getHeight(), activity
					.getWidth(), 0);
			diolog.listenner = new ChooseTimeDialog.onTimeChooseListenner() {
				
				@Override
				public void choose(String beginDay, String endDay,
						OverViewTimeType type) {
					// Stores the chosen range and time dimension before refetching, so later
					// refreshes reuse them.
					timeType = type;
					tvTime.setText(beginDay + "  -  " + endDay);
					beginDate = beginDay;
					endDate = endDay;
					getData(false);
				}
			};
			diolog.show();
			break;
		case R.id.llScreen:
			//先获取门店列表再展示
			if (activity.listStore == null) {
				getStoreList();
			} else {
				showDialog();
			}
			
			break;
		// Tapping the scroll area closes whichever dialogs exist.
		case R.id.scorllV:
			if (diolog != null)
				diolog.dismiss();
			if (dialog != null)
				dialog.dismiss();
			break;
		case R.id.llBack: //返回
			activity.onBack();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Called on the main thread, either from onClick or from the handler after the store list
	 * loads. A choice updates the search type, store and label, then refetches.
	 */
	public void showDialog() {
		dialog = new ScreenDialog(mContext, activity.getHeight(), activity
				.getWidth(), activity.listStore, -1);
		dialog.listenner = new ScreenDialog.OnChooseListenner() {

			@Override
			public void onchoose(OverViewSearchType type, String name, String branchId) {
				searchType = type;
				searchBranchId = branchId;
				tvDes.setText(name);
				getData(false);
			}
		};
		dialog.show();

	}
	
	/**
	 * Always puts an all-stores entry with branchId "0" first, followed by each Branchs entry's Id
	 * and Name. It fills activity.listStore from the worker thread before signalling the handler.
	 */
	private void getStoreList() {
		ProgressBarUtil.showBar(mContext, "请稍等");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = putProtocol();
					JSONObject response = HttpHelper
							.RequestWithReturn(mContext,
									"client/clientsystem/BranchList", param,
									myMessageHandler);
					if (response != null) {
						activity.listStore = new ArrayList<Store>();
						//添加全部门店一项
						Store s1 = new Store();
						s1.branchId = "0";
						s1.name = "全部门店";
						activity.listStore.add(s1);
						
						JSONArray array = response
								.getJSONArray("Branchs");
						JSONObject object = null;
						for (int i = 0; i < array.length(); i++) {
							object = array.getJSONObject(i);
							Store s = new Store();
							s.branchId = object.optString("Id");
							s.name = object.optString("Name");
							activity.listStore.add(s);
						}
						
						myMessageHandler.sendMessage(myMessageHandler
								.obtainMessage(GET_STORE_CUCCESS));

					}
				} catch (JSONException e) {
					// Resetting to null makes the next screen tap request the list again instead
					// of showing a partial one.
					activity.listStore = null;
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1001, e.getMessage()));
				}
			}
		}).start();
	}
	
	/**
	 * 是否已下拉超过刷新距离
	 */
	private boolean isPushing = false;

	/**
	 * 旋转箭头
	 * 
	 * @param state 0 向下旋转，1 复原
	 */
	private void rotateArrow(int state) {
		float pivot_X = arrow.getWidth() / 2f;
		float pivot_Y = arrow.getHeight() / 2f;

		float fromDegrees = 0f;
		float toDegrees = 0f;

		// State 0 turns the arrow from 0° to 180° and state 1 from 180° to 360°; any other value
		// leaves 0→0. fillAfter keeps the final angle after the animation.
		if (state == 1) {
			fromDegrees = 180f;
			toDegrees = 360f;
		} else if (state == 0) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				pivot_X, pivot_Y);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrow.startAnimation(animation);
	}

	@Override
	public void scrollDistance(int scroll, int distance) {
		// isPushing makes each crossing of the 120 threshold animate and relabel only once. A
		// distance of exactly 120 changes nothing in either direction.
		if (!isPushing && Math.abs(distance) > 120) {
			rotateArrow(0);
			isPushing = true;
			tvDescription.setText(mContext.getString(R.string.release_to_refresh));
		} else if (isPushing && Math.abs(distance) < 120) {
			rotateArrow(1);
			isPushing = false;
			tvDescription.setText(mContext.getString(R.string.pull_to_refresh));
		}
	}

	@Override
	public void scrollLoosen() {
		
	}

	@Override
	public void headerScroll() {
		// A pull-to-refresh repeats the query with the current store, search type and date range.
		getData(false);
	}

	@Override
	public void footerScroll() {
		
	}
}
