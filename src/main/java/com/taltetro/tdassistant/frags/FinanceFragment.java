/*
 * Requests a finance analysis report for a date range, branch and query type, then shows it as a
 * white line chart and as a list of per-item values with a total. getData sends the request on a
 * worker thread and stores the reply in the shared field response. It then posts message 1000 to
 * myMessageHandler, which calls generateData on the handler's thread to rebuild the chart and the
 * list. The time dialog and the screen dialog change the filter fields (beginDate, endDate,
 * timeType, searchType, searchBranchId) and call getData again. The branch list is loaded once
 * into the activity's listStore, and message GET_STORE_CUCCESS then opens the screen dialog.
 * Pulling the over-scroll header also reloads, and onResume loads only on the first resume.
 */
package com.taltetro.tdassistant.frags;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.report.ChooseTimeDialog;
import com.taltetro.cloud.pos.report.ReportMainActivity;
import com.taltetro.cloud.pos.report.ScreenDialog;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.MyListView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.pullrefresh.OverScrollView;
import com.taltetro.tdhelper.BusinessData;
import com.taltetro.tdhelper.PayInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Store;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.BusinessDataAdapter;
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

public class FinanceFragment extends Fragment implements View.OnClickListener,OverScrollView.OverScrollListener,OverScrollView.OverScrollTinyListener {
	private Context mContext;
	private CloudUtil mUtil;
	public static final int COLOR_WHITE = Color.parseColor("#FFFFFF");
	private LineChartView chart;
	private LineChartData data;
	private MyListView gvAccount;
	private List<PayInfo> list;
	private OverViewAccountAdapter adapter;
	private ChooseTimeDialog diolog;
	private TextView tvTime;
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
	private List<Integer> xVals = new ArrayList<Integer>(); // x轴的标注
	private List<Float> yVals = new ArrayList<Float>();// 对应x轴的y的数据
	/**
	 * These bounds are filled by generateData from the DataByTimeIndexs keys and values, and
	 * resetViewport then uses them as the chart's viewport edges.
	 */
	private float maxX = 0;
	private float maxY = 0;
	private float mimX = 0;
	private float minY = 0;
	private Calendar calendar = Calendar.getInstance();
	private ScreenDialog dialog;
	private int postion = 0;
	private OverViewSearchType searchType = OverViewSearchType.Profit;
	private OverViewTimeType timeType = OverViewTimeType.Day;
	private String beginDate = "";
	private String endDate = "";
	private String searchBranchId;
	private TextView tvAllAmount;
	/**
	 * The worker thread in getData writes this field, and generateData reads it only after a 1000
	 * message, which is sent only when the reply is non-null.
	 */
	private JSONObject response;
	private ImageView arrow;
	private TextView tvDescription,tvT;
	/**
	 * Sent by getStoreList once activity.listStore has been built, so that the handler opens the
	 * screen dialog.
	 */
	private final int GET_STORE_CUCCESS=5862;
	private ReportMainActivity activity;
	public FinanceFragment() {
	}

	/**
	 * This constructor keeps a direct reference to the activity. When Android recreates the
	 * fragment through the no-arg constructor, initView recovers the activity from the host
	 * instead.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public FinanceFragment(ReportMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_fianace, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		try {
			mContext = getActivity();
			// This fallback covers the no-arg constructor. onClick and showDialog dereference
			// activity, so a host of another type would leave it null.
			if (activity == null && mContext instanceof ReportMainActivity) {
				activity = (ReportMainActivity) mContext;
			}
			mUtil = new CloudUtil(mContext);
			arrow = (ImageView) view.findViewById(R.id.arrow);
			tvDescription = (TextView) view.findViewById(R.id.description);
			tvAllAmount = (TextView) view.findViewById(R.id.tvAllAmount);
			gvAccount = (MyListView) view.findViewById(R.id.gvAccount);
			tvTime = (TextView) view.findViewById(R.id.tvTime);
			gvAccount.setFocusable(false);
			tvTime.setOnClickListener(this);
			view.findViewById(R.id.llScreen).setOnClickListener(this);
			view.findViewById(R.id.scorllV).setOnClickListener(this);
			view.findViewById(R.id.llBack).setOnClickListener(this);
			chart = (LineChartView) view.findViewById(R.id.chart);
			chart.setOnValueTouchListener(new ValueTouchListener());
			// Both ends of the label show today. endDate stays "" until the time dialog supplies a
			// range.
			beginDate = getCurrentTime();
			searchBranchId=SysParm.getSystem("BranchId", "");
			tvTime.setText(beginDate + "  -  " + beginDate);
			tvT = (TextView) view.findViewById(R.id.tvT);
			OverScrollView scrollView=(OverScrollView) view.findViewById(R.id.olPush);
			scrollView.setOverScrollListener(this);
			scrollView.setOverScrollTinyListener(this);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
	}

	/* 显示 */
	private void generateData() {
		try {
			List<Line> lines = new ArrayList<Line>();
			// The lists are cleared first so that a reload replaces the previous points instead of
			// appending to them.
			xVals.clear();
			yVals.clear();
			// A missing DataByTimeIndexs or DataByItems object throws JSONException, which the
			// catch at the end turns into an alert.
			JSONObject everyDayArry = response.getJSONObject("DataByTimeIndexs");
			tvAllAmount.setText(response.optString("Total"));
			Iterator<String> dataIter = everyDayArry.keys();
				int i = 0;
				// The first key visited seeds mimX, minY and maxY, and later values only widen
				// minY and maxY. For example, keys 1, 2, 3 with values "5", "3", "8" visited in
				// that order give mimX 1, maxX 3, minY 3 and maxY 8.
				while (dataIter.hasNext()) {
					String name = dataIter.next().toString();
					String valueS = everyDayArry.optString(name);
					float value = Float.parseFloat(valueS);
					if (i == 0) {
						mimX = Integer.parseInt(name);// 设置x轴的最小值
						minY = Float.parseFloat(valueS);// 设置y轴的最小值
						maxY = Float.parseFloat(valueS);
					} else {
						if (minY > value) {
							minY = value;
						}
						if (value > maxY) {
							maxY = value;
						}
					}
					// maxX comes from whichever key keys() returns last. With a single key, i is 0
					// on both checks, so mimX and maxX are equal.
					if (i == everyDayArry.length() - 1) { // 直到循环结束，最大的就是最大值
						maxX = Integer.parseInt(name);
					}
					xVals.add(Integer.parseInt(name));
					yVals.add(value);
					i++;
				}
				// lines的索引值很重要，对应图标的索引（点的索引是只从0开始的）
				List<PointValue> values = new ArrayList<PointValue>();
				// xVals and yVals were filled together, so index j pairs each x with its own y.
				for (int j = 0; j < xVals.size(); ++j) {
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
			// With automatic calculation off, the chart keeps the viewport that resetViewport sets
			// instead of recomputing it from the points.
			chart.setViewportCalculationEnabled(false);
			resetViewport();

			// The first row pairs the fixed time caption with the branch name currently in tvT.
			// Each DataByItems key follows, then a total row. For example, items
			// {"A":"10","B":"5"} with Total "15" give four rows: header, A 10, B 5, total 15.
			List<BusinessData> Busdata=new ArrayList<BusinessData>();
			BusinessData s=new BusinessData();
			s.date="时间";
			s.data=tvT.getText().toString();
			Busdata.add(s);
			JSONObject DayDataArry = response.getJSONObject("DataByItems");
			// When there are no items, only an alert is shown and gvAccount keeps whatever adapter
			// it had before. The chart has already been redrawn at this point.
			if(DayDataArry.length()==0){
				ShowAlertMessage.ShowAlertDialog(mContext, "此时间段数据为空");
			}else{
				Iterator<String> dataIter1 = DayDataArry.keys();
					while (dataIter1.hasNext()) {
						String name = dataIter1.next().toString();
						String valueS = DayDataArry.optString(name);
						BusinessData d=new BusinessData();
						d.date=name;
						d.data=valueS;
						Busdata.add(d);
					}
				BusinessData s1=new BusinessData();
				s1.date="合计";
				s1.data=response.getString("Total");
				Busdata.add(s1);
				BusinessDataAdapter adapter=new BusinessDataAdapter(Busdata, mContext);
				gvAccount.setAdapter(adapter);
				gvAccount.setVisibility(View.VISIBLE);
				tvTime.setFocusable(true);
				tvTime.setFocusableInTouchMode(true);
				tvTime.requestFocus();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage());
		}
	}

	/**
	 * Starts from the chart's current maximum viewport and overrides all four edges. Setting both
	 * the maximum and the current viewport to the same rectangle keeps the visible area fixed to
	 * the data bounds.
	 */
	private void resetViewport() {
		chart.setVisibility(View.VISIBLE);// 重置视觉以适应数据
		Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = minY;// 定义y轴的最小坐标
		// A top of 0 is replaced by 10, so all-zero data is drawn on a 0 to 10 range instead of a
		// flat zero-height one.
		if (maxY == 0) {
			v.top = 10;// 定义y轴的最大坐标
		} else {
			v.top = maxY;// 定义y轴的最大坐标
		}
		v.left = mimX;// 定义x轴的最小坐标
		v.right = maxX;// 定义x轴的最大坐标
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);
	}

	@SuppressLint("SimpleDateFormat")
	public String getCurrentTime() throws ParseException {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());
		return date;
	}

	/**
	 * Shows a progress bar and then sends the query from a new thread. When isFirst is true,
	 * BranchId 0 is sent; otherwise searchBranchId is sent.
	 */
	private void getData(final Boolean isFirst) {
		ProgressBarUtil.showBar(mContext, "请稍等");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = putProtocol();
					if(isFirst){
						param.put("BranchId",0);
					}else{
						param.put("BranchId", searchBranchId);
					}
					param.put("QueryType", searchType.value);
					// The date type is sent as the enum's ordinal, so reordering OverViewTimeType
					// changes the number the server receives.
					param.put("QueryDateType", timeType.ordinal());
					param.put("StartDate", beginDate);
					param.put("EndDate", endDate);
					response = HttpHelper.RequestWithReturn(mContext, "client/clientreport/financeanalysis", param, myMessageHandler);
					if (response != null) {
						myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));
					}
				}catch (JSONException e) {
					myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001,e.getMessage()));
				}
			}
		}).start();
	}
	/**
	 * This handler is created with the default constructor, so it runs on the looper of the thread
	 * that constructs the fragment. Every handled case dismisses the progress bar before acting.
	 */
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				ProgressBarUtil.dismissBar(mContext);
				generateData();
				break;
			case 1001:
			case 1002:
				ProgressBarUtil.dismissBar(mContext);
				// For 1001 and 1002, msg.obj is expected to carry the message text, as getData and
				// getStoreList send it.
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
				break;
			case GET_STORE_CUCCESS:
				ProgressBarUtil.dismissBar(mContext);
				showDialog();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Builds the common identification fields that both getData and getStoreList start their
	 * requests from.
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
		case R.id.tvTime:
			// The dialog is sized from the activity's dimensions. Its callback stores the chosen
			// range and time type, updates the label and reloads.
			diolog = new ChooseTimeDialog(mContext, activity.getHeight(), activity.getWidth(),0);
			diolog.listenner = new ChooseTimeDialog.onTimeChooseListenner() {
				@Override
				public void choose(String beginDay, String endDay, OverViewTimeType type) {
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
			// 查询门店
			if(activity.listStore==null){
				getStoreList();
			}else{
				showDialog();
			}
			break;
		// A tap on the scroll area closes whichever of the two dialogs exists.
		case R.id.scorllV:
			if (diolog != null) {
				diolog.dismiss();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.llBack:
			activity.onBack();
			break;
		default:
			break;
		}
	}


	public void showDialog() {
		// The chosen type, branch id and display name replace the current filters, and the report
		// is reloaded with them.
		dialog = new ScreenDialog(mContext, activity.getHeight(), activity.getWidth(),activity.listStore,8);
		dialog.listenner = new ScreenDialog.OnChooseListenner() {
			@Override
			public void onchoose(OverViewSearchType type, String name,String branchId) {
				searchType = type;
				searchBranchId=branchId;
				tvT.setText(name);
				getData(false);
			}
		};
		dialog.show();
	}


	/**
	 * Builds activity.listStore with a leading all-branches entry whose branchId is "0", followed
	 * by one Store per element of Branchs. On a JSON error the list is reset to null, so the next
	 * tap fetches it again instead of reusing a partial list.
	 */
	private void getStoreList() {
		ProgressBarUtil.showBar(mContext, "请稍等");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = putProtocol();
					JSONObject  response = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/BranchList", param, myMessageHandler);
					if (response != null) {
						activity.listStore=new ArrayList<Store>();
						Store store1=new Store();
						store1.branchId="0";
						store1.name="全部门店";
						activity.listStore.add(store1);
						JSONArray array=response.getJSONArray("Branchs");
						for(int i=0;i<array.length();i++){
							JSONObject object=array.getJSONObject(i);
							Store store=new Store();
							store.branchId=object.optString("Id");
							store.name=object.optString("Name");
							activity.listStore.add(store);
						}
						myMessageHandler.sendMessage(myMessageHandler.obtainMessage(GET_STORE_CUCCESS));
				}
				} catch (JSONException e) {
					activity.listStore = null;
					myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001,e.getMessage()));
				}
			}
		}).start();
	}
	/* 监听点的点击 */
	private class ValueTouchListener implements LineChartOnValueSelectListener {
		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
			ShowToast.Showtoast(mContext, "点选的数据为"+value.getY());
		}

		@Override
		public void onValueDeselected() {
		}
	}

	/**
	 * 旋转箭头
	 *
	 * @param flag [1]旋转上去 [0]旋转下来
	 */
	private void rotateArrow(int flag) {
		// The pivot is the arrow's centre. Any flag other than 1 or 0 leaves both angles at 0, so
		// the arrow does not turn.
		float pivotX = arrow.getWidth() / 2f;
		float pivotY = arrow.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if (flag == 1) {
			fromDegrees = 180f;
			toDegrees = 360f;
		} else if (flag == 0) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		animation.setDuration(100);
		// fillAfter keeps the arrow at its end angle after the 100 ms rotation finishes.
		animation.setFillAfter(true);
		arrow.startAnimation(animation);
	}

	/**
	 * Tracks whether the header is in its release state, so the arrow turns only once each time
	 * the threshold is crossed.
	 */
	private Boolean isPushing = false;
	private int times=0;

	@Override
	public void scrollDistance(int tinyDistance, int totalDistance) {
		if(!isPushing&&Math.abs(totalDistance)>120){
			rotateArrow(0);
			isPushing = true;
			tvDescription.setText(mContext.getString(R.string.release_to_refresh));
		}else if(isPushing&&Math.abs(totalDistance)<120){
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
		// Reloads with the current filters.
		getData(false);
	}

	@Override
	public void footerScroll() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// times goes from 0 to 1 on the first resume, so later resumes keep the data already
		// shown.
		if(times==0){
			times=1;
			getData(false);
		}
	}
}
