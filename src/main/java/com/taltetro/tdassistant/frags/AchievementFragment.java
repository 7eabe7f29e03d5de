/*
 * Shows a sales report screen with two modes: a commission line chart with a per-item table, or a
 * salesperson ranking table. Requests run on background threads, store their JSON result, then
 * post a numbered message to myMessageHandler; the handler builds the views on the UI thread. The
 * report's filter fields (period, date range, search type, branch id) are set by the time and
 * screen dialogs, and every reload, including the first one in onResume and a pull-down refresh,
 * sends whatever they currently hold. The store list is fetched once and cached on the hosting
 * activity for the screen dialog.
 */
package com.taltetro.tdassistant.frags;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AchievementFragment extends Fragment implements View.OnClickListener, OverScrollView.OverScrollListener, OverScrollView.OverScrollTinyListener {
    // 统计图
    public static final int COLOR_WHITE = Color.parseColor("#FFFFFF");

    private OverViewAccountAdapter adapter;
    private LineChartView chart;
    private LinearLayout lChart;//统计图的容器
    private TextView tvT;    //营业额，业绩营销金额,代卖商品
    private List<PayInfo> list;
    private TextView tvTime;  //时间
    private CloudUtil mUtil;
    private Context mContext;
    private TextView tvAllAmount;//总计
    private MyListView gvAccount;
    private ChooseTimeDialog diolog;//时间选择框
    private ScreenDialog dialog;//切换门店和查询类型的弹出框
    private LineChartData data;
    private boolean pointsHaveDifferentColor;
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean hasLabels = false;
    private boolean isCubic = false;
    private boolean hasLabelForSelected = false;

    /**
     * xVals and yVals are parallel lists filled in one pass by generateData and paired by index
     * into chart points.
     */
    private List<Integer> xVals = new ArrayList<Integer>();// 定义x轴方向的值
    private List<Float> yVals = new ArrayList<Float>(); // 定义Y轴方向的值
    /**
     * The x and y bounds below are set while parsing the commission series and later define the
     * chart viewport in resetViewport.
     */
    private float maxX = 0;// 记录所有点中x轴的最大值
    private TextView tvDescription;
    private float maxY = 0; // 记录所有点中Y轴的最大值
    private float mimX = 0;     //记录x轴最小值
    private float mimY = 0;    //记录Y轴最小值
    private Calendar calendar = Calendar.getInstance();
    private ImageView arrow;
    private int postion = 0;
    /**
     * The defaults give the commission chart on first load; showDialog replaces searchType and
     * searchBranchId.
     */
    private OverViewSearchType searchType = OverViewSearchType.Conmisiion;//业绩营销
    private OverViewTimeType timeType = OverViewTimeType.Day;//按日
    /**
     * beginDate starts as today from initView; endDate stays empty until the time dialog reports a
     * range, so the first request sends an empty EndDate.
     */
    private String beginDate = "";   //开始时间  格式 2016-06-01
    private String endDate = "";     //结束时间  格式 2016-06-02
    /**
     * Written by the request thread before message 1000 is posted, then read by generateData on
     * the UI thread, so it is only read after that message.
     */
    private JSONObject response;
    private String searchBranchId; //门店Id
    private ReportMainActivity activity;

    /**
     * Message code posted once the store list has been parsed; it opens the screen dialog.
     */
    private final int GET_STORE_CUCCESS = 5862;
    // 初始化handler声明一个Handler对象，用来处理从子线程发送回来的消息
    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1000 is posted by getData only after a non-null response has been stored in
                // the response field.
                case 1000: //获取数据成功
                    ProgressBarUtil.dismissBar(mContext);
                    generateData();
                    break;
                case 1001:
                // Both codes show msg.obj as an alert, so any sender of 1001 or 1002 must attach a
                // non-null object.
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                case GET_STORE_CUCCESS:
                    ProgressBarUtil.dismissBar(mContext);
                    showDialog();
                    break;
            }
        }
    };

    /**
     * The system re-creates the fragment through this constructor; initView then takes the
     * hosting activity, which onClick and showDialog use.
     */
    public AchievementFragment() {
    }

    /**
     * Keeps the given activity; initView falls back to getActivity only when this field is still
     * null.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public AchievementFragment(ReportMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the caller attaches the returned view.
        View view = inflater.inflate(R.layout.frag_achievement, null);
        initView(view);
        Log.e("ioio", "onCreateView  Achi");
        return view;
    }

    private void initView(View view) {
        try {
            // The activity serves as the Context for dialogs, the progress bar and requests for
            // the fragment's whole life.
            mContext = getActivity();
            if (activity == null) {
                activity = (ReportMainActivity) getActivity();
            }
            mUtil = new CloudUtil(mContext);
            arrow = (ImageView) view.findViewById(R.id.arrow);
            tvDescription = (TextView) view.findViewById(R.id.description);
            tvAllAmount = (TextView) view.findViewById(R.id.tvAllAmount);
            gvAccount = (MyListView) view.findViewById(R.id.gvAccount);
            // Keeps the list from taking focus on its own; generateData later moves focus to
            // tvTime after each update.
            gvAccount.setFocusable(false); //如果不设置的话 会出现 gvAccount默认选中底部的一个item

            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvTime.setOnClickListener(this);
            view.findViewById(R.id.llScreen).setOnClickListener(this);
            // Taps on the scroll area are routed to onClick, which dismisses any open dialog.
            view.findViewById(R.id.scorllV).setOnClickListener(this);
            view.findViewById(R.id.llBack).setOnClickListener(this);

            lChart = (LinearLayout) view.findViewById(R.id.lChart);
            chart = (LineChartView) view.findViewById(R.id.chart);
            //设置图表数据点击监听
            chart.setOnValueTouchListener(new ValueTouchListener());
            // The label starts as "today - today" with today in yyyy-MM-dd form, but only
            // beginDate is set here.
            beginDate = getCurrentTime();
            // Defaults to the branch stored in system parameters, or an empty string if none is
            // stored.
            searchBranchId = SysParm.getSystem("BranchId", "");
            tvTime.setText(beginDate + "  -  " + beginDate);
            tvT = (TextView) view.findViewById(R.id.tvT);
            OverScrollView scrollView = (OverScrollView) view.findViewById(R.id.olPush);
            scrollView.setOverScrollListener(this);
            scrollView.setOverScrollTinyListener(this);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成数据
     */
    private void generateData() {
        try {
            // Cleared first so each response replaces the previous series instead of appending to
            // it.
            xVals.clear();
            yVals.clear();
            //业绩行销
            if (searchType == OverViewSearchType.Conmisiion) {
                // The chart container gets a fixed 350dp height in this mode; the ranking mode
                // resets it to wrap its content.
                ViewGroup.LayoutParams params = lChart.getLayoutParams();
                params.height = ExtFunc.dip2px(mContext, 350);
                lChart.setLayoutParams(params);
                // DataByTimeIndexs maps x keys that must parse as integers to y values that must
                // parse as floats.
                final JSONObject everyDayArry = response.getJSONObject("DataByTimeIndexs");
                Iterator<String> dataIter = everyDayArry.keys();
                int i = 0;
                while (dataIter.hasNext()) {
                    String name = dataIter.next().toString();    //x轴
                    String valueS = everyDayArry.optString(name); //y轴
                    float value = Float.parseFloat(valueS);
                    // The first entry seeds mimX, mimY and maxY; later entries only widen the y
                    // range. For keys 1,2,3 with values 5,2,8 this gives mimX 1, mimY 2, maxY 8.
                    if (i == 0) {
                        mimX = Integer.parseInt(name);
                        mimY = value;
                        maxY = value;
                    } else {
                        if (mimY > value) {
                            mimY = value;
                        }
                        if (value > maxY) {
                            maxY = value;
                        }
                    }
                    // maxX is taken from the last key in iteration order, so it stays at its old
                    // value when the object is empty.
                    if (i == everyDayArry.length() - 1) {
                        maxX = Integer.parseInt(name);
                    }
                    xVals.add(Integer.parseInt(name));
                    yVals.add(value);
                    i++;
                }
                // 定义表示每一个点的list
                List<Line> lines = new ArrayList<Line>(); // 设置一条或者多条线条
                List<PointValue> values = new ArrayList<PointValue>();
                for (int j = 0; j < xVals.size(); j++) {
                    values.add(new PointValue(xVals.get(j), yVals.get(j)));
                }
                Line line = new Line(values);
                line.setColor(COLOR_WHITE); // 设置线条的颜色
                line.setShape(shape); // 设置形状
                line.setCubic(isCubic);// 光滑
                line.setFilled(isFilled);
                line.setHasLabels(hasLabels);
                line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                line.setHasLines(hasLines);
                line.setHasPoints(hasPoints);

                // Skipped while pointsHaveDifferentColor keeps its default false, so points use
                // the line colour.
                if (pointsHaveDifferentColor) {
                    line.setPointColor(ChartUtils.COLORS[1
                            % ChartUtils.COLORS.length]);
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
                // A base value of negative infinity sets where a fill would start; with isFilled
                // false no area is drawn.
                data.setBaseValue(Float.NEGATIVE_INFINITY);
                chart.setLineChartData(data);
                // Automatic viewport calculation is turned off so the library does not override
                // the bounds set in resetViewport.
                chart.setViewportCalculationEnabled(false);
                resetViewport();
                // 解析数据,显示数据
                List<BusinessData> Busdata = new ArrayList<BusinessData>();
                // The first table row is a header pairing the label "时间" with the current store or
                // type name shown in tvT.
                BusinessData s = new BusinessData();
                s.date = "时间";
                s.data = tvT.getText().toString();
                Busdata.add(s);
                JSONObject DayDataArry = response.getJSONObject("DataByItems");
                // An empty DataByItems object stops here after the alert, so the table,
                // tvAllAmount and focus are left as they were while the new chart stays drawn.
                if (DayDataArry.length() == 0) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "此时间段数据为空");
                    return;
                }
                Iterator<String> dataIter1 = DayDataArry.keys();
                while (dataIter1.hasNext()) {
                    String name = dataIter1.next().toString();    //x轴
                    String valueS = DayDataArry.optString(name); //y轴
                    BusinessData d = new BusinessData();
                    d.date = name;
                    d.data = valueS;
                    Busdata.add(d);
                }
                tvAllAmount.setText(response.getString("Total"));
                // A closing row labelled "合计" repeats the Total value that was also written to
                // tvAllAmount.
                s = new BusinessData();
                s.date = "合计";
                s.data = response.getString("Total");
                Busdata.add(s);
                BusinessDataAdapter adapter = new BusinessDataAdapter(Busdata, mContext);
                gvAccount.setAdapter(adapter);
            }
            //业绩排名
            else {
                // Ranking mode shows no chart, so the container shrinks to its content and the
                // chart view is hidden below.
                ViewGroup.LayoutParams params = lChart.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lChart.setLayoutParams(params);
                // 解析数据,显示数据
                List<BusinessData> Busdata = new ArrayList<BusinessData>();
                // The header row gives the titles of all four columns the adapter displays.
                BusinessData s = new BusinessData();
                s.date = "排名";
                s.data = "姓名";
                s.rate = "销售额";
                s.comsition = "提成金额";
                Busdata.add(s);
                JSONArray DayDataArry = response.getJSONArray("TopSalemans");
                // An empty array still produces a table holding only the header row after the
                // alert.
                if (DayDataArry.length() == 0) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "数据为空");
                }
                for (int j = 0; j < DayDataArry.length(); j++) {
                    BusinessData d = new BusinessData();
                    JSONObject object = DayDataArry.getJSONObject(j);
                    // Rank is the 1-based array position, so the server's order decides the
                    // ranking.
                    d.date = (j + 1) + "";
                    d.data = object.optString("Name");
                    d.rate = object.optString("SaleAmount");
                    d.comsition = object.optString("DeductAmount");
                    Busdata.add(d);
                }
                BusinessDataAdapter adapter = new BusinessDataAdapter(Busdata, mContext);
                gvAccount.setAdapter(adapter);
                chart.setVisibility(View.GONE);
            }
            gvAccount.setVisibility(View.VISIBLE);
            // Focus moves to the time label, away from the list that was just refilled.
            tvTime.setFocusable(true);  //设置tvTime获取焦点
            tvTime.setFocusableInTouchMode(true);
            tvTime.requestFocus();
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or mistyped key aborts the rebuild partway through and shows the JSON
            // error text.
            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage());
        }

    }

    //设置图表数据点击监听
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            // Shows the tapped point's y value; line and point indexes are ignored.
            ShowToast.Showtoast(mContext, "点选的数据为" + value.getY());
        }

        public void onValueDeselected() {
        }

    }

    /**
     * 设置图表区域
     */
    private void resetViewport() {
        // Makes the chart visible again, because a ranking result sets it to GONE.
        chart.setVisibility(View.VISIBLE);
        // The copy starts from the current maximum viewport, and all four edges are then replaced
        // with the parsed bounds.
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = mimY;
        // An all-zero series would give equal top and bottom; top 10 keeps a visible range, e.g.
        // mimY 0 and maxY 0 give 0 to 10.
        if (maxY == 0) {
            v.top = 10;
        } else {
            v.top = maxY;
        }
        v.left = mimX;
        v.right = maxX;
        // The same viewport is set as both maximum and current, so the full series is shown
        // unzoomed.
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    /**
     * 获取当前日期
     */
    @SuppressLint("SimpleDateFormat")
    public String getCurrentTime() throws ParseException {
        // Produces the yyyy-MM-dd form that the request's StartDate and EndDate fields use.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        return date;
    }


    /**
     * 异步请求网络获取数据
     */
    private void getData(final Boolean isFirst) {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Every request starts from the common session fields built by putProtocol.
                    JSONObject param = putProtocol();
                    if (isFirst) {
                        // Callers in this class all pass false, so the stored branch id is sent.
                        param.put("BranchId", 0);
                    } else {
                        param.put("BranchId", searchBranchId);
                    }
                    param.put("QueryType", searchType.value);//查询类型 业绩排名或者业绩营销
                    // The period is sent as the enum's ordinal, so reordering OverViewTimeType
                    // changes the values the server receives.
                    param.put("QueryDateType", timeType.ordinal());//查询时间类型 按日 或 按月
                    param.put("StartDate", beginDate);
                    param.put("EndDate", endDate);
                    // The handler is also passed to the request helper.
                    response = HttpHelper.RequestWithReturn(mContext, "client/clientreport/salemandeduct", param, myMessageHandler);
                    // When the helper returns null, no 1000 message is posted from this thread.
                    if (response != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));
                    }
                } catch (JSONException e) {
                    // A JSON error while building the parameters is reported as code 1001 with its
                    // message.
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * 构造协议
     * (构造基本协议)
     */
    private JSONObject putProtocol() throws JSONException {
        // Holds the app, tenant and session fields shared by the report request and the store list
        // request.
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
            case R.id.tvTime://时间选择
                // A new dialog is built on each tap with the activity's size; the listener below
                // applies the chosen range.
                diolog = new ChooseTimeDialog(mContext, activity.getHeight(), activity.getWidth(), 0);
                diolog.listenner = new ChooseTimeDialog.onTimeChooseListenner() {
                    public void choose(String beginDay, String endDay, OverViewTimeType type) {
                        // The chosen period type, label and both dates are updated before the
                        // reload so the request uses the new range.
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
                // The store list is cached on the activity, so it is fetched only while that cache
                // is null; otherwise the dialog opens at once.
                if (activity.listStore == null) {
                    getStoreList();
                } else {
                    showDialog();
                }
                break;
            case R.id.scorllV:
                // Either dialog reference may be null if that dialog was never opened.
                if (diolog != null)
                    diolog.dismiss();
                if (dialog != null)
                    dialog.dismiss();
                break;
            case R.id.llBack:
                activity.onBack();
                break;
        }
    }

    //弹出框
    public void showDialog() {
        // Reads activity.listStore, so it must run after the store list has been loaded.
        dialog = new ScreenDialog(mContext, activity.getHeight(), activity.getWidth(), activity.listStore, 9);
        dialog.listenner = new ScreenDialog.OnChooseListenner() {

            public void onchoose(OverViewSearchType type, String name, String branchId) {
                //业绩排名或者营销查询
                searchType = type;
                // The branch id comes from the chosen store; the "all stores" entry carries "0".
                searchBranchId = branchId;
                tvT.setText(name);
                getData(false);
            }
        };
        dialog.show();
    }

    private void getStoreList() {
        //显示对话框
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    JSONObject response = HttpHelper.RequestWithReturn(mContext,
                            "client/clientsystem/BranchList", param, myMessageHandler);
                    if (response != null) {
                        // The cache is assigned before parsing so the synthetic "全部门店" entry with
                        // branch id "0" comes first, followed by each branch in server order.
                        activity.listStore = new ArrayList<Store>();
                        //实例化一个数据对象 在此为全部门店
                        Store store1 = new Store();
                        store1.branchId = "0";
                        store1.name = "全部门店";
                        activity.listStore.add(store1);
                        JSONArray array = response.getJSONArray("Branchs");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Store store = new Store();
                            store.branchId = object.optString("Id");
                            store.name = object.optString("Name");
                            activity.listStore.add(store);
                        }
                        // Posting this code dismisses the progress bar and opens the screen dialog
                        // on the UI thread.
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(GET_STORE_CUCCESS));
                    }
                } catch (JSONException e) {
                    // On a parse error the cache is reset to null so the next tap fetches the list
                    // again.
                    activity.listStore = null;
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * 下拉刷新的 箭头旋转动画
     * ****/
    private void rotateArrow(int postion) {

        // The arrow rotates about its own centre, measured from its current size.
        float pivotX = arrow.getWidth() / 2f;
        float pivotY = arrow.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        // Value 1 turns the arrow from 180 to 360 degrees and 0 turns it from 0 to 180; any other
        // value leaves both angles at 0.
        if (postion == 1) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (postion == 0) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                pivotX, pivotY);
        animation.setDuration(100);
        // Fill-after keeps the arrow at its end angle after the 100 ms animation.
        animation.setFillAfter(true);
        arrow.startAnimation(animation);

    }


    @Override
    public void scrollDistance(int tinyDistance, int totalDistance) {
        // Crossing 120 pixels in either direction flips the state once; e.g. a total of -130 turns
        // the arrow and shows the release hint, and falling back to 100 turns it back. A distance
        // of exactly 120 changes nothing.
        if (!isPushing && Math.abs(totalDistance) > 120) {
            rotateArrow(0);
            isPushing = true;
            tvDescription.setText(mContext.getString(R.string.release_to_refresh));
        } else if (isPushing && Math.abs(totalDistance) < 120) {
            rotateArrow(1);
            isPushing = false;
            tvDescription.setText(mContext.getString(R.string.pull_to_refresh));
        }
    }

    @Override
    public void scrollLoosen() {

    }

    /**
     * Records whether the pull is past the threshold, so each crossing rotates the arrow only
     * once.
     */
    private Boolean isPushing = false;

    @Override
    public void headerScroll() {
        // A pull-down refresh reloads with the current filters.
        getData(false);
    }

    @Override
    public void footerScroll() {

    }

    /**
     * Guards onResume so only the first resume after creation starts a load.
     */
    private int times = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes keep the data already shown until the user refreshes or changes a filter.
        if (times == 0) {
            times = 1;
            getData(false);
        }
    }
}
