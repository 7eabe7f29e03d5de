/*
 * Shows a business report screen: a grid of eight report categories, each of which loads data from
 * the server and shows it as either a line chart with a summary table or a ranking list. Tapping a
 * grid cell calls setPosition, which sets the titles and search type through dealShow and calls
 * getData. getData sends the request on a worker thread, stores the reply in the shared response
 * field, and posts message 1000 to myMessageHandler. On the main thread, the handler then calls
 * generateItemData for types 1 and 7, or generateData for the others. The time-range dialog, the
 * screening dialog and pull-to-refresh change the query fields and call getData again.
 */
package com.taltetro.tdassistant.frags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.report.ChooseTimeDialog;
import com.taltetro.cloud.pos.report.ReportMainActivity;
import com.taltetro.cloud.pos.report.ScreenDialog;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.MyListView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.pullrefresh.OverScrollView;
import com.taltetro.tdhelper.BusinessData;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Store;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.BusinessAdapter;
import com.taltetro.tdhelper.adapter.BusinessDataAdapter;
import com.taltetro.tdhelper.adapter.BusinessSaleRankAdapter;
import com.taltetro.tdhelper.enm.OverViewSearchType;
import com.taltetro.tdhelper.enm.OverViewTimeType;
import com.taltetro.tdhelper.net.HttpHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

@SuppressLint("NewApi")
public class BusinessFragment extends Fragment  implements View.OnClickListener ,OverScrollView.OverScrollListener,OverScrollView.OverScrollTinyListener{
	/**
	 * Chart view and the model that generateData builds for it; the model is replaced each time a
	 * chart report loads.
	 */
	private LineChartView chart;
	private LineChartData data;

	private LinearLayout llChart,lChart,llMain;
	private Activity mContext;
	private TextView tvTitle, tvSTitle, tvSaleTitle, tvAllAmount;
	private RelativeLayout rlAllCount;

	private boolean hasAxes = true;
	private boolean hasAxesNames = true; // 判断是否需要为坐标轴加上名字
	private boolean hasLines = true; // 判断是否需要为点加上线
	private boolean hasPoints = true; // 判断是否需要点
	private ValueShape shape = ValueShape.CIRCLE; // 点的类型为圆形
	private boolean isFilled = false; // true 面积填充底下区域
	private boolean hasLabels = false; // true 所有点旁边展示数字
	private boolean isCubic = false; // true 使得线看起来平滑
	private boolean hasLabelForSelected = false;  // 当选择值后所有点将只展示数字
	private boolean pointsHaveDifferentColor;



	private float maxX =0.0f; //最大的x值
	private float maxY =0.0f; //最大的y的值
	private float mimX =0.0f; // 最小的x的值
	private float minY =0.0f; // 最小的y的值

	/**
	 * Parallel lists: index j of xVals and yVals together form one chart point, and both are
	 * cleared at the start of generateData.
	 */
	private List<Integer> xVals =  new ArrayList<Integer>();
	private List<Float> yVals = new ArrayList<Float>();
	private List<String> name;
	/**
	 * Sent as QueryType; set by dealShow from the report type and overwritten by the screening
	 * dialog's choice.
	 */
	private OverViewSearchType searchType =  OverViewSearchType.SaleAmount;
	/**
	 * Its ordinal is sent as QueryDateType, so reordering the enum constants changes the value the
	 * server receives.
	 */
	private OverViewTimeType timeType = OverViewTimeType.Day;
	/**
	 * beginDate starts as today's date in initView; endDate stays empty until a range is picked in
	 * the time dialog.
	 */
	private String beginDate =  "";
	private String endDate = "";

	private ScreenDialog dialog;     //筛选dialog
	private ChooseTimeDialog diolog; // 选择时间段dialog
	private MyListView lvData; // 报表对应的数据
	private TextView tvTime; // 显示时间段
	private String searchBranchId; // 搜索的门店id
	public static final int COLOR_WHITE = Color.parseColor("#FFFFFF");
	private ImageView arrow;
	private TextView tvDescription;
	/**
	 * Written by the worker thread in getData and read by generateData or generateItemData after
	 * message 1000 reaches the handler.
	 */
	private JSONObject response; // 返回的数据


	/**
	 * 按钮的点击事件，和事件响应
	 */
	private AdapterView.OnItemClickListener listenner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// Routes a grid tap through the same path as the initial display, so the tapped index
			// becomes the report type.
			setPosition(postion);
		}
	};

	private GridView gvBussiness;

	private ReportMainActivity activity;

	/**
	 * Used when the host activity creates the fragment directly; the no-argument form relies on
	 * onCreateView to recover the activity from getActivity.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public BusinessFragment(ReportMainActivity activity){
		this.activity =  activity;
	}

	public BusinessFragment(){}

	/**
	 * Report index 0 to 7, matching the grid order in initView; it selects the API, the titles and
	 * the renderer.
	 */
	public int type = 0; // 当前显示的报表类型
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_business, container, false);
		mContext = getActivity();
		// Fills activity when the no-argument constructor was used, because onClick and showDialog
		// read its size and store list.
		if (activity == null && mContext instanceof ReportMainActivity) {
			activity = (ReportMainActivity) mContext;
		}
		mUtil = new CloudUtil(mContext);
		initView(v);
		// Loads the current type at once, so the view opens on report 0 unless setType was called
		// before the view was created.
		setPosition(type);

		return v;
	}

	private String searchApi =  "";
	private void initView(View v) {
		try {
		// The label list and the icon array are passed side by side, so position i pairs label i
		// with icon i; the ninth cell is ignored by setPosition.
		gvBussiness = (GridView) v.findViewById(R.id.gvBusiness);
		name = new ArrayList<String>();
		name.add("销售");
		name.add("商品");
		name.add("会员");
		name.add("充值");
		name.add("库存");
		name.add("采购");
		name.add("促销");
		name.add("门店");
		name.add("");
		BusinessAdapter adapter = new BusinessAdapter(
				name,
				mContext,
				new int[] {
						R.drawable.business_sale,
						R.drawable.business_item,
						R.drawable.business_member,
						R.drawable.business_recharge,
						R.drawable.business_stock,
						R.drawable.business_purchase,
						R.drawable.business_promotion,
						R.drawable.business_store,
						R.drawable.business_store });
		gvBussiness.setAdapter(adapter);
		gvBussiness.setOnItemClickListener(listenner);
		this.tvTitle = (TextView) v.findViewById(R.id.tvBTitle);
		this.tvSTitle = (TextView) v.findViewById(R.id.tvSTitle);
		this.tvSaleTitle = (TextView) v.findViewById(R.id.tvSaleTitle);
		this.tvAllAmount = (TextView) v.findViewById(R.id.tvAllAmount);
		this.rlAllCount = (RelativeLayout) v.findViewById(R.id.rlAllCount);
		this.llMain = (LinearLayout) v.findViewById(R.id.llMain);
		this.llChart = (LinearLayout) v.findViewById(R.id.llChart);
		this.lChart = (LinearLayout) v.findViewById(R.id.lChart);
		v.findViewById(R.id.llBack).setOnClickListener(this);
		v.findViewById(R.id.llSBack).setOnClickListener(this);
		v.findViewById(R.id.llScreen).setOnClickListener(this);
		chart = (LineChartView) v.findViewById(R.id.chart);
		chart.setOnValueTouchListener(new ValueTouchListener());
		tvTime = (TextView) v.findViewById(R.id.tvTime);
		tvTime.setOnClickListener(this);
		lvData = (MyListView) v.findViewById(R.id.lvData);
		// Both ends of the shown range start as today.
		this.beginDate = getCurrentTime();
		// The default branch filter comes from system parameters; getData uses it only when sInt
		// is not 0.
		searchBranchId = SysParm.getSystem("BranchId", "");
		tvTime.setText(beginDate + "  -  " + beginDate);
		arrow =  (ImageView) v.findViewById(R.id.arrow);
		tvDescription =  (TextView) v.findViewById(R.id.description);
		// This fragment receives both pull-distance callbacks and the header-release callback,
		// which refreshes the data.
		OverScrollView scrollView =  (OverScrollView) v.findViewById(R.id.olPush);
		scrollView.setOverScrollListener(BusinessFragment.this);
		scrollView.setOverScrollTinyListener(BusinessFragment.this);
		}catch (ParseException e){
			e.printStackTrace();
		}
	}



	private CloudUtil mUtil;
	/**
	 * 处理结果集合成图表数据
	 */
	private void generateData() {
		// Builds the chart from DataByTimeIndexs, whose keys are integer time indexes and whose
		// values are numbers, then builds the table from DataByItems.
		try {
			xVals.clear();
			yVals.clear();

		tvSTitle.setVisibility(View.VISIBLE); // y
		tvSaleTitle.setVisibility(View.GONE);
		rlAllCount.setVisibility(View.VISIBLE); // x
		ViewGroup.LayoutParams params =  lChart.getLayoutParams();
		// Gives the chart area a fixed 350dp height; generateItemData sets it back to wrap
		// content.
		params.height =  ExtFunc.dip2px(mContext, 350.0f);
		lChart.setLayoutParams(params); // 设置主layout的布局
		JSONObject everyDayArry =  response.getJSONObject("DataByTimeIndexs");
		tvAllAmount.setText(response.getString("Total")); // 总共金额
		Iterator<String> dataIter = everyDayArry.keys(); // 以日为单位
		int i= 0;
		while(dataIter.hasNext()) {
			String name = dataIter.next().toString();
			String valueS = everyDayArry.optString(name) ;
			float value =  Float.parseFloat(valueS);
			// The first key seeds the minimum x and both y bounds. For example, values 30, 10 and
			// 50 give minY 10 and maxY 50.
			if(i == 0) {
				this.mimX = Integer.parseInt(name);
				this.minY = value; // 动态变化
				this.maxY = value;
			}else {
				if(this.minY>value) {
					this.minY = value; // 动态变化
				}
				if(value>this.maxY) {
					this.maxY = value;
				}
			}
			// The key read on the last iteration becomes the right edge of the viewport.
			if(i == everyDayArry.length()-1) {
				this.maxX = Integer.parseInt(name);
			}

			xVals.add(Integer.parseInt(name));
			yVals.add(value);
			i++;
		}
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();

		for (int j = 0; j < xVals.size(); ++j) {
			values.add(new PointValue(xVals.get(j), yVals.get(j)));
		}

		Line line = new Line(values);
		line.setColor(COLOR_WHITE);
		line.setShape(shape); // 点的形状，是圆还是方框
		line.setCubic(isCubic); // 设置line看起来是平滑的还是直线的
		line.setFilled(isFilled); // 填充点到x轴区域背景
		line.setHasLabels(hasLabels); // 点的时候显示value
		line.setHasLabelsOnlyForSelected(hasLabelForSelected); // 只在选中点时显示数值
		line.setHasLines(hasLines); // 设置点的时候有线条
		line.setHasPoints(hasPoints); // 设置有数据点
		if (pointsHaveDifferentColor) {
			// ChartUtils.COLORS[1 % length] picks the palette's second color, unless the palette
			// holds only one.
			line.setPointColor(ChartUtils.COLORS[(1) % ChartUtils.COLORS.length]);
		}
		lines.add(line);

		this.data = new LineChartData(lines);

		if (hasAxes) {
			Axis axisX =  new Axis();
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
		chart.setViewportCalculationEnabled(false); // 设置生完图之后，不需要在旋转等变化后动态计算锚点
		// Viewport calculation was just turned off, so the bounds found in the loop above are
		// applied by hand.
		this.resetViewport();
		// The first table row is a header whose data column repeats the current y title; a third
		// percentage column is added only for promotion reports (type 6).
		List<BusinessData> Busdata =  new ArrayList<BusinessData>();
		BusinessData s =  new BusinessData();
		s.date = "时间";
		s.data = tvSTitle.getText().toString();
		if(type == 6){
			s.rate = "占比";
		}
		Busdata.add(s);
		if(type ==6){
			// For promotions, DataByItems is an array of Key/Value/Percent objects; for every
			// other chart type it is an object that maps a label to a value.
			JSONArray array =  response.getJSONArray("DataByItems");
			for(int j= 0;j<array.length();j++){
				JSONObject object =  array.getJSONObject(j);
				BusinessData d = new BusinessData();
				d.date = object.optString("Key");
				d.data = object.optString("Value");
				d.rate = object.optString("Percent");
				Busdata.add(d);
			}
		} else {

			JSONObject DayDataArry =  response.getJSONObject("DataByItems");   //销售类型项 data
			// If there are no item rows, the chart stays drawn but the table is not filled, and
			// lvData stays hidden because getData hid it.
			if(DayDataArry.length() == 0){
				ShowAlertMessage.ShowAlertDialog(mContext, "此时间段数据为空");
				return;
			}
			Iterator<String> dataIter1 = DayDataArry.keys(); // 以日为单位
			while(dataIter1.hasNext()) {
				String name = dataIter1.next().toString();
				String valueS = DayDataArry.optString(name);
				BusinessData d = new BusinessData();
				d.date = name;
				d.data = valueS;
				Busdata.add(d);
			}
		}
		// A total row always closes the table, so two items produce four rows: header, two items
		// and total.
		BusinessData s1 =  new BusinessData();
		s1.date = "合计";
		s1.data = response.getString("Total");
		s1.rate = "";
		Busdata.add(s1);
		BusinessDataAdapter adapter =  new BusinessDataAdapter(Busdata, mContext);
		lvData.setAdapter(adapter);
		lvData.setVisibility(View.VISIBLE);
		tvTime.setFocusable(true);
		tvTime.setFocusableInTouchMode(true);
		tvTime.requestFocus();

		} catch (JSONException e) {
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage());
	}
	}


	/**
	 * Fixes the visible range to the data bounds. For example, minY 10 and maxY 250 give bottom 10
	 * and top 251; when maxY is 0, the top is 10 so the range still has height.
	 */
	private void resetViewport() {
		chart.setVisibility(View.VISIBLE);
		Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = minY;
		if(maxY==0){
			v.top = 10;
		}else{
			v.top = maxY + 1;
		}
		v.left =  mimX;
		v.right = maxX;
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);
	}

	/**
	 * Ranking title text, set by setPosition and by the screening dialog, and read when a ranking
	 * list is rendered.
	 */
	private String strScreenName = "";
	/**
	 * 生成对应item类型的数据
	 */
	@SuppressLint("NewApi")
	private void generateItemData() {
		// Renders ranking reports: the chart is hidden and the list shows 1-based rank, name and
		// value rows.
		try{
		lChart.setBackgroundResource(R.color.blue_color);
		ViewGroup.LayoutParams params =  lChart.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lChart.setLayoutParams(params);
		rlAllCount.setVisibility(View.GONE); // 坐标显示的VIew不显示
		List<BusinessData> list =  new ArrayList<BusinessData>();
		float big = 0.0f;
		JSONArray everyDayArry ;
		// Type 1 reads TopItems; every other caller, in practice type 7, reads SaleBranchs.
		if(type == 1){
			everyDayArry = response.getJSONArray("TopItems");
		}else{
			everyDayArry = response.getJSONArray("SaleBranchs");
		}
		if(everyDayArry.length() == 0){
			ShowAlertMessage.ShowAlertDialog(mContext, "当前时间没有商品销售");
		}
		// Tracks the largest Value in big and passes it to the item-rank adapter with the rows.
		for(int i = 0; i< everyDayArry.length();i++){
			JSONObject object =  everyDayArry.getJSONObject(i);
			BusinessData data =  new BusinessData();
			data.date = "" + (i+1);
			data.data =  object.optString("Name");
			data.comsition = object.optString("Value");

			float amount =  Float.parseFloat(data.comsition);
			if(amount>big){
				big = amount;
			}
			list.add(data);
		}
		lChart.setBackgroundResource(R.color.blue_color);
		chart.setVisibility(View.GONE); //chart 图不显示
		tvSTitle.setVisibility(View.GONE); // y
		tvSaleTitle.setVisibility(View.VISIBLE);
		if(type == 1){
			tvSaleTitle.setText(strScreenName + "前10");
			BusinessSaleRankAdapter adapter =  new BusinessSaleRankAdapter(list,mContext,big);
			lvData.setAdapter(adapter);
		}else {
			// For stores, the title keeps the transaction-count label and replaces any other
			// screen name with the turnover label.
			if(!strScreenName.equals("营业笔数")){
				strScreenName= "营业额";
			}
			tvSaleTitle.setText("门店" + strScreenName +"排名");
			BusinessDataAdapter adapter =  new BusinessDataAdapter(list, mContext);
			lvData.setAdapter(adapter);
		}
		lvData.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
		e.printStackTrace();
		ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage());
		}

	}


	/**
	 * The last grid index is inert: tapping it changes nothing. Any other index switches to the
	 * chart page and starts a fresh request.
	 */
	public void setPosition(int postion) {
		if (postion != name.size() - 1) {
			this.type = postion;
			// Only the item report starts with a ranking name; clearing it for the others means
			// the store report falls back to the turnover title.
			if(postion == 1){
				strScreenName  = "商品销售额排名";
			}else {
				strScreenName = "";
			}
			dealShow(postion);
			this.getData(false);
			llChart.setVisibility(View.VISIBLE);
			llMain.setVisibility(View.GONE);
		}
	}


	/**
	 * 处理 page显示的内容
	 * @param postion
	 */
	private void dealShow(int postion) {
		// Reads this.type, not the argument, so setPosition must assign type first. Types 0, 1 and
		// 7 all query SaleAmount.
		if(this.type == 0){ // 销售
			tvTitle.setText("销售");
			tvSTitle.setText("销售额");
			searchType = OverViewSearchType.SaleAmount;
		}else if (this.type == 1){
			tvTitle.setText("商品");
			tvSTitle.setText("商品销售额排名");
			searchType = OverViewSearchType.SaleAmount;
		}else if (this.type == 2){
			tvTitle.setText("会员");
			tvSTitle.setText("总会员数");
			searchType = OverViewSearchType.TotalMemberCount;
		}else if (this.type == 3){
			tvTitle.setText("充值");
			tvSTitle.setText("储值金额");
			searchType = OverViewSearchType.SavingAmount;
		}else if (this.type == 4){
			tvTitle.setText("库存");
			tvSTitle.setText("库存金额（按成本）");
			searchType = OverViewSearchType.StockCostAmount;
		}else if (this.type == 5){
			tvTitle.setText("采购");
			tvSTitle.setText("采购金额");
			searchType = OverViewSearchType.PurchaseAmount;
		}else if (this.type == 6){
			tvTitle.setText("促销");
			tvSTitle.setText("促销商品销售金额");
			searchType = OverViewSearchType.PromotionSaleAmount;
		}else if (this.type == 7){
			tvTitle.setText("门店");
			tvSTitle.setText("营业额");
			searchType = OverViewSearchType.SaleAmount;
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Chooses the endpoint from type, shows the progress bar, and hides the list until the handler
	 * renders the new response.
	 */
	private void getData(Boolean isFirst) {
		if (this.type == 0) { // 销售
			searchApi = "client/clientreport/managementofsale";
		}else if(this.type == 1){
			searchApi = "client/clientreport/managementofitem";
		}else if(this.type == 2){
			searchApi = "client/clientreport/managementofmember";
		}else if(this.type == 3){
			searchApi = "client/clientreport/managementofsaving";
		}else if(this.type == 4){
			searchApi = "client/clientreport/managementofstock";
		}else if(this.type == 5){
			searchApi = "client/clientreport/managementofpurchase";
		}else if(this.type == 6){
			searchApi = "client/clientreport/managementofpromotion";
		}else if(this.type == 7){
			searchApi = "client/clientreport/managementofbranch";
		}
		ProgressBarUtil.showBar(this.mContext, "请稍等");
		lvData.setVisibility(View.GONE);
		// Read on the calling thread before the worker starts. A value of 0 sends BranchId 0 and
		// ignores searchBranchId.
		final int  sInt = Integer.parseInt(SysParm.getSystem("sInt", "0"));
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject param = putProtocol();
					// When the request returns null, no message is posted from here; the handler
					// is also passed to HttpHelper.
					if(sInt == 0){
							param.put("BranchId", 0);
					}else{
						param.put("BranchId", searchBranchId);
					}
					param.put("QueryType", searchType.value);
					param.put("QueryDateType", timeType.ordinal());
					param.put("StartDate", beginDate);
					param.put("EndDate", endDate);
					response = HttpHelper.RequestWithReturn(mContext,
							searchApi, param, myMessageHandler);
					if (response != null) {
						myMessageHandler.sendMessage(myMessageHandler
								.obtainMessage(1000));
					}
				} catch (JSONException e) {
					myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e
							.getMessage()));
				}
			}
		}).start();
	}

	private final int GET_STORE_CUCCESS =  5862;

	/**
	 * Fetches the branches once and caches them in the activity's listStore. An entry with id "0"
	 * for all stores is put first, then one entry per returned branch.
	 */
	private void getStoreList() {
		ProgressBarUtil.showBar(this.mContext, "请稍等");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject param = putProtocol();
					JSONObject response = HttpHelper.RequestWithReturn(mContext,
							"client/clientsystem/BranchList", param, myMessageHandler);
					if (response != null) {
						activity.listStore = new ArrayList<Store>();
						JSONArray array =   response.getJSONArray("Branchs");
						Store store =  new Store();
						store.branchId = "0";
						store.name = "全部门店";
						activity.listStore.add(store);
						for(int i= 0;i<array.length();i++){
							JSONObject object =  array.getJSONObject(i);
							store = new Store();
							store.branchId =  object.optString("Id");
							store.name = object.optString("Name");
							activity.listStore.add(store);
						}
						myMessageHandler.sendMessage(myMessageHandler
								.obtainMessage(GET_STORE_CUCCESS));
					}
				} catch (JSONException e) {
					// Clearing the cache on a parse error makes the next screening tap fetch the
					// list again.
					activity.listStore = null;
					myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e
							.getMessage()));
				}
			}
		}).start();
	}



	/**
	 * Every request starts from these app and session fields; callers add the query fields.
	 */
	private JSONObject putProtocol() throws JSONException {
		JSONObject param =  new JSONObject();
		param.put("AppName", mUtil.AppName());
		param.put("PKV", mUtil.PKV());
		param.put("TenantCode", mUtil.RequestTenantCode());
		param.put("SessionKey", mUtil.RequestSessionKey());
		return param;
    }



	@SuppressLint("HandlerLeak")
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:// 查询报表成功后，返回的信息
				ProgressBarUtil.dismissBar(mContext);
				// Item and store reports are ranking lists; all other types are charts with a
				// table.
				if(type ==1 || type == 7){  // 商品或门店类型
					generateItemData();
				}else{
					generateData();
				}
				break;
			case GET_STORE_CUCCESS:
				ProgressBarUtil.dismissBar(mContext);
				showDialog();
				break;
			case 1001:
			case 1002:
				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTime:
			// The chosen range also updates timeType, and it reloads the same report type.
			diolog =  new ChooseTimeDialog(mContext,activity.getHeight(),activity.getWidth(),0);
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
		case R.id.llBack:
			activity.onBack();
			break;
		case R.id.llSBack:
			mContext.finish();
			break;
		case R.id.llScreen:
			// Fetches the store list only the first time; later taps reuse the cached list.
			if(activity.listStore == null){
				getStoreList();
			}else{
				showDialog();
			}
			break;
		}
	}

	/**
	 * Passes the current type and the cached stores to the dialog; a choice replaces the y title,
	 * the ranking name, the search type and the branch filter, then reloads.
	 */
	public void showDialog(){
		dialog =  new ScreenDialog(mContext,activity.getHeight(),activity.getWidth(),activity.listStore,type);
		dialog.listenner = new ScreenDialog.OnChooseListenner() {

			@Override
			public void onchoose(OverViewSearchType type, String name,String branchId) {
				tvSTitle.setText(name);
				strScreenName =  name;
				searchType =  type;
				searchBranchId =   branchId;
				getData(false);
			}
		};
		dialog.show();
	}

	/**
	 * Formats today with the default locale and time zone as yyyy-MM-dd; nothing here throws,
	 * despite the declared ParseException.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getCurrentTime() throws ParseException {

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	private Boolean isPushing =  false;
	/**
	 * Direction 0 turns the arrow from 0 to 180 degrees and direction 1 from 180 to 360, around
	 * its center. setFillAfter keeps the final angle, so the two calls alternate the arrow between
	 * down and up.
	 */
	private void rotateArrow(int direction) {
		float pivotX = arrow.getWidth() / 2f;
		float pivotY = arrow.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if (direction==1){
			fromDegrees=180f;
			toDegrees=360f;
		}else if(direction==0){
			fromDegrees=0f;
			toDegrees=180f;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees,toDegrees, pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrow.startAnimation(animation);
	}

	@Override
	public void scrollDistance(int tinyDistance,int totalDistance){
		// isPushing keeps each flip to one call as the pull crosses 120 pixels. For example, a
		// total of -130 switches to release-to-refresh, and dropping back to 100 switches to
		// pull-to-refresh.
		if(!isPushing&&Math.abs(totalDistance)>120){
			rotateArrow(0);
			isPushing=true;
			tvDescription.setText(mContext.getString(R.string.release_to_refresh));
		}else if(isPushing&&Math.abs(totalDistance)<120){
			rotateArrow(1);
			isPushing=false;
			tvDescription.setText(mContext.getString(R.string.pull_to_refresh));
		}
	}
	@Override
	public void scrollLoosen(){

	}
	@Override
	public void headerScroll() {
		getData(false);

	}
	@Override
	public void footerScroll() {

	}
	/**
	 * Shows a toast with the y value of a tapped chart point; deselecting does nothing.
	 */
	private class ValueTouchListener implements LineChartOnValueSelectListener {

		@Override
		public void onValueDeselected() {

		}

		@SuppressLint("NewApi")
		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
			ShowToast.Showtoast(mContext, "点选的数据为"+value.getY());

		}

	}
}
