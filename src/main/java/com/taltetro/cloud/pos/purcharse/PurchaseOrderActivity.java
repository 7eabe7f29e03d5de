/*
 * Shows a paged list of purchase receipt and return sheets and lets the user search them by sheet
 * number and narrow them with a filter panel. Every query is built in m_query from the page fields
 * and from filter values that the panel's buttons have already saved in SharedPreUtil;
 * setAdance_filter copies those values in. PurchaseHttp runs on a worker thread and posts its
 * replies back to purchaseHandler, using the arg1 codes declared below. Pull-down and pull-up move
 * currentPage within TotalPages. Typing or scanning into the search box fires a query 200 ms after
 * the last change.
 */
package com.taltetro.cloud.pos.purcharse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.ScanInitActivity;
import com.taltetro.cloud.pos.storemanager.FlowLayout;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.TimeUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.loopview.LoopView;
import com.taltetro.helper.view.loopview.OnItemSelectedListener;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.pullrefresh.PullableListView;
import com.taltetro.tdhelper.Operator;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheet;
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.adapter.PorderItemAdapter;
import com.taltetro.tdhelper.net.PurchaseHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述： 采购订单界面
 */
public class PurchaseOrderActivity extends ScanInitActivity implements MyPullToRefreshLayout.OnRefreshListener {
    /**
     * Used as the log tag; getSimpleName yields the bare class name.
     */
    public String Tag = getClass().getSimpleName();
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.iv_addorder)
    ImageView ivAddorder;
    @BindView(R.id.iv_addorder2)
    ImageView ivAddorder2;
    @BindView(R.id.ivReceiveOrder)
    ImageView ivReceiveOrder;
    @BindView(R.id.tvReceiveOrder)
    TextView tvReceiveOrder;
    @BindView(R.id.ivReturnOrder)
    ImageView ivReturnOrder;
    @BindView(R.id.tvReturnOrder)
    TextView tvReturnOrder;
    @BindView(R.id.lv_order)
    PullableListView lvOrder;
    @BindView(R.id.head_view)
    RelativeLayout headView;
    @BindView(R.id.layoutcontent)
    RelativeLayout layoutcontent;
    @BindView(R.id.ly_order_type)
    LinearLayout lyOrderType;
    @BindView(R.id.rb_allorder)
    RadioButton rbAllorder;
    @BindView(R.id.rb_receive_order)
    RadioButton rbReceiveOrder;
    @BindView(R.id.rb_return_order)
    RadioButton rbReturnOrder;
    @BindView(R.id.tv_stime)
    TextView tvStime;
    @BindView(R.id.iv_sarrow)
    ImageView ivSarrow;
    @BindView(R.id.tv_etime)
    TextView tvEtime;
    @BindView(R.id.iv_earrow)
    ImageView ivEarrow;
    @BindView(R.id.rb_all)
    RadioButton rbAll;
    @BindView(R.id.rb_audited)
    RadioButton rbAudited;
    @BindView(R.id.rb_unaudit)
    RadioButton rbUnaudit;
    @BindView(R.id.tv_vendor)
    TextView tvVendor;
    @BindView(R.id.iv_vendor_arrow)
    ImageView ivVendorArrow;
    @BindView(R.id.ly_vendor)
    FlowLayout lyVendor;
    @BindView(R.id.tv_handlers)
    TextView tvHandlers;
    @BindView(R.id.iv_handlers_arrow)
    ImageView ivHandlersArrow;
    @BindView(R.id.ly_handlers)
    FlowLayout lyHandlers;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.bt_clear)
    TextView btClear;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;
    @BindView(R.id.ly_frameLy)
    FrameLayout lyFrameLy;
    @BindView(R.id.ly_ad_filter)
    ScrollView lyAdFilter;
    @BindView(R.id.dish_refreshview)
    MyPullToRefreshLayout dishRefreshview;
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.loadstate_iv)
    ImageView loadstateIv;
    @BindView(R.id.loadstate_tv)
    TextView loadstateTv;
    @BindView(R.id.pullup_icon)
    ImageView pullupIcon;
    @BindView(R.id.loading_icon)
    ImageView loadingIcon;
    @BindView(R.id.loadmore_view)
    RelativeLayout loadmoreView;

    /**
     * One entry point for every ButterKnife-bound click, dispatched on the view id. Several
     * branches only toggle visibility, and their effect depends on flags such as isAdvanced.
     */
    @OnClick({R.id.iv_wback, R.id.iv_sarrow, R.id.iv_earrow,
            R.id.bt_clear, R.id.bt_confirm, R.id.iv_delete, R.id.iv_highSearch, R.id.iv_addorder,
            R.id.ivReceiveOrder, R.id.ivReturnOrder,R.id.iv_addorder2,
            R.id.tvReceiveOrder, R.id.tvReturnOrder})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            case R.id.iv_sarrow:
                // The order matters: initView assigns the loopView fields, and initData and
                // initEvent then fill and wire them. Calling initData first would find those
                // fields null on the first click. The picked date is written into tvStime only,
                // and reaches the preferences only when bt_confirm is pressed.
                initView(tvStime);
                initData();
                initEvent();
                break;
            case R.id.iv_earrow:
                initView(tvEtime);
                initData();
                initEvent();
                break;
            case R.id.bt_clear:
                isAdvanced = false;
                //初始化时间、状态、
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String curtime = sdf.format(new Date());
                // The first eight characters of a yyyy-MM-dd string are the year, a dash, the
                // month and a dash, so adding "01" gives the first day of the current month.
                tvStime.setText(curtime.substring(0, 8) + "01");
                tvEtime.setText(curtime);
                //-------开始时间
                pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
                //-------结束时间
                pref.putString(SharedPreUtil.etime, curtime);
                //单据状态
                pref.putString(SharedPreUtil.audit_status, "2");
                pref.putString(SharedPreUtil.SheetType, "");
                //供应商
                pref.putString(SharedPreUtil.VendorId, "");
                pref.putString(SharedPreUtil.WorkerId, "");
                pref.commit();

                // Checking these buttons fires their setRb listeners, which write the same values
                // again and repaint the buttons as selected.
                rbAll.setChecked(true);
                rbAllorder.setChecked(true);

                tvVendor.setText("请选择");
                tvHandlers.setText("请选择");

                // isAdvanced was just set to false, so the first click opens the panel and
                // rebuilds the vendor and handler buttons, none of them preselected now that both
                // ids are empty. The delayed second click 50 ms later finds isAdvanced true and
                // hides the panel again.
                ivHighSearch.performClick();
                ivHighSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivHighSearch.performClick();
                    }
                }, 50);

                // Set after the clicks so the plain icon replaces any red one left by earlier
                // selections.
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));

                break;
            case R.id.bt_confirm:
                isAdvanced = false;

                // Status, type, vendor and handler were already saved by their own button
                // listeners, so only the two date texts still need copying here.
                pref.putString(SharedPreUtil.stime, "" + tvStime.getText());
                pref.putString(SharedPreUtil.etime, "" + tvEtime.getText());
                pref.commit();

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String curtime2 = sdf2.format(new Date());
                // The plain icon appears only when all six saved values equal the cleared defaults
                // from bt_clear. The non-short-circuit & still evaluates every comparison, but the
                // result is the same as with &&.
                if (( (curtime2.substring(0, 8) + "01").equals(pref.getShare().getString(SharedPreUtil.stime, ""))
                        & curtime2.equals(pref.getShare().getString(SharedPreUtil.etime, ""))
                        & "2".equals(pref.getShare().getString(SharedPreUtil.audit_status, "2"))
                        & "".equals(pref.getShare().getString(SharedPreUtil.SheetType, ""))
                        & "".equals(pref.getShare().getString(SharedPreUtil.VendorId, ""))
                        & "".equals(pref.getShare().getString(SharedPreUtil.WorkerId, "")))) {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                } else {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                }
                //刷新列表
                new Thread() {
                    @Override
                    public void run() {
                        // This query starts again at the first page, page 0.
                        currentPage = 0;
                        m_query.clear();
                        m_query.put("PageIndex", currentPage);
                        m_query.put("PageSize", pagesize);

                        setAdance_filter(m_query);

                        purchaseHttp.onQuerryPorder("client/ClinentVendor/SelectStockSheet", FlayInitquery, m_query,false);
                    }
                }.start();
                // The panel is hidden at once, without waiting for the query's reply.
                lyAdFilter.setVisibility(View.GONE);
                break;

            case R.id.iv_delete:
                // Emptying the text fires mTextWatcher, so a query without SheetNo follows 200 ms
                // later.
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                break;
            /***********************************************************
             * 高级筛选相关
             ***********************************************************/
            case R.id.iv_highSearch:
                // Toggles the filter panel. Opening it rebuilds both button lists every time, so
                // they reflect a vendors list that may have arrived after onCreate, and also the
                // selections saved so far.
                if (isAdvanced) {
                    isAdvanced = false;
                    lyAdFilter.setVisibility(View.GONE);
                } else {
                    isAdvanced = true;
                    lyAdFilter.setVisibility(View.VISIBLE);
                    FlowLayout ly_vendor = (FlowLayout) findViewById(R.id.ly_vendor);
                    // Old buttons are removed first; without this, each opening would add another
                    // full set.
                    ly_vendor.removeAllViews();
                    //展开供应商

                    ImageView iv_vendor_arrow = (ImageView) findViewById(R.id.iv_vendor_arrow);
                    // A fresh arrow listener is set on each opening, so its isOpen flag starts as
                    // false again.
                    setArrawClickListener(iv_vendor_arrow, ly_vendor);

                    //经办人
                    FlowLayout ly_handlers = (FlowLayout) findViewById(R.id.ly_handlers);
                    ly_handlers.removeAllViews();
                    //展开经办人
                    ImageView iv_handlers_arrow = (ImageView) findViewById(R.id.iv_handlers_arrow);
                    setArrawClickListener(iv_handlers_arrow, ly_handlers);

                    LayoutInflater inflater = LayoutInflater.from(mContext);

                    // Each vendor and each operator gets its own RadioButton, inflated from the
                    // same layout and attached to its FlowLayout only after its listener and
                    // checked state are set.
                    for (int i = 0; i < vendors.size(); i++) {
                        Vendor vendor = vendors.get(i);
                        RadioButton rb = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_vendor, false);
                        setVendorListener(vendor, rb, tvVendor, SharedPreUtil.VendorId);
                        ly_vendor.addView(rb);
                    }
                    for (int i = 0; i < operators.size(); i++) {
                        Operator operator = operators.get(i);
                        RadioButton rb = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_handlers, false);
                        setHandlerListener(operator, rb, tvHandlers, SharedPreUtil.WorkerId);
                        ly_handlers.addView(rb);
                    }
                }
                break;

            // Shows the add-order overlay; its choices below hide it again and open
            // AddOrderActivity.
            case R.id.iv_addorder:
                lyAddorder.setVisibility(View.VISIBLE);
                break;
            // The icon and the text of each choice do the same thing. The StatusCode extra,
            // "Receive" or "Return", tells AddOrderActivity which kind of sheet to create.
            case R.id.tvReceiveOrder:
                lyAddorder.setVisibility(View.GONE);

                Intent aty_addorder_Ct = new Intent(this, AddOrderActivity.class);
                aty_addorder_Ct.putExtra("StatusCode", "Receive");
                startActivity(aty_addorder_Ct);
                break;
            case R.id.ivReceiveOrder:
                lyAddorder.setVisibility(View.GONE);

                Intent aty_addorder_C = new Intent(this, AddOrderActivity.class);
                aty_addorder_C.putExtra("StatusCode", "Receive");
                startActivity(aty_addorder_C);
                break;
            case R.id.tvReturnOrder:
                lyAddorder.setVisibility(View.GONE);

                Intent aty_addorder_Tt = new Intent(this, AddOrderActivity.class);
                aty_addorder_Tt.putExtra("StatusCode", "Return");
                startActivity(aty_addorder_Tt);
                break;
            case R.id.ivReturnOrder:
                lyAddorder.setVisibility(View.GONE);

                Intent aty_addorder_T = new Intent(this, AddOrderActivity.class);
                aty_addorder_T.putExtra("StatusCode", "Return");
                startActivity(aty_addorder_T);
                break;
            // Closes the overlay without opening anything.
            case R.id.iv_addorder2:
                lyAddorder.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //展开子类的监听事件
    private void setArrawClickListener(ImageView iv, FlowLayout flowLayout) {
        // isOpen belongs to this listener instance and starts as false whatever the list's current
        // visibility, so the first tap always shows the list and turns the arrow down.
        iv.setOnClickListener(new View.OnClickListener() {
            boolean isOpen = false;

            @Override
            public void onClick(View v) {
                if (isOpen) {
                    isOpen = false;
                    flowLayout.setVisibility(View.GONE);
                    ((ImageView) v).setImageResource(R.drawable.arrawright);
                } else {
                    isOpen = true;
                    ((ImageView) v).setImageResource(R.drawable.arrawdown);
                    flowLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //供应商选择监听
    private void setVendorListener(Vendor vendor, RadioButton rb, TextView tv, String prefstr) {
        // Adapts a Vendor to the shared button setup, using its Name as the label and its VendorId
        // as the saved id.
        String childname = vendor.Name;
        long searchId = vendor.VendorId;
        setChildClickListener(rb, tv, prefstr, childname, searchId);
    }

    //经办人选择监听
    private void setHandlerListener(Operator operator, RadioButton rb, TextView tv, String prefstr) {
        // Same adaptation for an Operator, using its Name and OperatorId.
        String childname = operator.Name;
        long searchId = operator.OperatorId;
        setChildClickListener(rb, tv, prefstr, childname, searchId);
    }

    //子类监听通用方法
    private void setChildClickListener(RadioButton rb, TextView tv, String prefstr, String childname, long searchId) {
        Log.i(Tag, "childname" + childname);
        // The id is kept as the button's tag, as a Long; the listener turns it back into a string
        // by concatenation before saving it.
        rb.setTag(searchId);
        rb.setText(childname);
        // All these buttons come from one layout, so each gets a freshly generated id to keep them
        // distinct.
        rb.setId(View.generateViewId());

        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // A check saves this button's id under prefstr, shows its label in the summary
                // view, highlights the button and turns the filter icon red. An uncheck only greys
                // the button; the saved id and the icon stay as they were.
                if (isChecked) {
                    String rb_text = "" + ((RadioButton) v).getText();
                    tv.setText(rb_text);
                    String searchId = "" + ((RadioButton) v).getTag();
                    pref.putString(prefstr, searchId);
                    pref.commit();

                    v.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    v.setTextColor(getResources().getColor(R.color.white));
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));

                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    v.setTextColor(getResources().getColor(R.color.black_color));
                }
            }
        });

        // The listener is attached before this check, so restoring a saved choice also paints the
        // button and turns the icon red. For example, a saved "42" equals "" + 42L, so that button
        // starts checked; an empty saved value matches none.
        if (pref.getShare().getString(prefstr, "").equals("" + searchId)) {
            rb.setChecked(true);
        }
    }

    /**
     * 时间弹出窗口设置
     *
     * @param tv
     */

    private void initView(final TextView tv) {
        // Builds a new popup on every call, with three wheels for year, month and day and confirm
        // and cancel buttons.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.poptime, null);
        final PopupWindow popWnd = new PopupWindow(mContext);

        popWnd.setContentView(contentView);
        popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setBackgroundDrawable(null);

        // These fields are overwritten with the newest popup's wheels, which initData and
        // initEvent then use.
        loopView_year = (LoopView) contentView.findViewById(R.id.loopView_year);
        loopView_mooth = (LoopView) contentView.findViewById(R.id.loopView_mooth);
        loopView_day = (LoopView) contentView.findViewById(R.id.loopView_day);
        tv_confirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm writes the last wheel selections as yyyy-MM-dd, padding one-digit
                // values: a month of 9 becomes 09, while 12 stays 12.
                tv.setText(year + "-" + (mooth < 10 ? "0" + mooth : mooth) + "-" + (day < 10 ? "0" + day : day));
                popWnd.dismiss();
            }
        });
        // Anchored at the bottom of the view with id main, spanning its full width.
        popWnd.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
    }

    private void initData() {
        // Seeding year, mooth and day with today means confirming without scrolling the wheels
        // writes today's date.
        year = getYear();
        mooth = getMooth();
        day = getDay();
        // initData runs on every arrow click, so the lists are cleared first; otherwise the
        // entries would pile up.
        list_year.clear();
        list_mooth.clear();
        list_day.clear();
        // Offers the years 2000 through 2030, 31 entries; the loop below selects index k for year
        // 2000 + k. A current year outside that range leaves the wheel's default position.
        for (int i = 2000; i < 2031; i++) {
            list_year.add(i + "");
        }
        loopView_year.setItems(list_year);
        for (int i = 0; i < list_year.size(); i++) {
            if (Integer.parseInt(list_year.get(i)) == getYear()) {
                loopView_year.setCurrentPosition(i);
            }
        }

        for (int i = 1; i < 13; i++) {
            list_mooth.add(i + "");
        }
        loopView_mooth.setItems(list_mooth);
        // Months 1 to 12 sit at index month - 1; the day wheel below likewise always holds 1 to
        // 31, with the day at index day - 1.
        loopView_mooth.setCurrentPosition(getMooth() - 1);

        for (int i = 1; i < 32; i++) {
            list_day.add(i + "");
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);
    }

    /**
     * 获取当前天
     */
    public int getDay() {

        // Each of these three getters returns TimeUtil.getTimeInt for a date pattern: "d" here,
        // "M" and "yyyy" below.
        return TimeUtil.getTimeInt("d");
    }


    /**
     * 获取当前月
     */

    public int getMooth() {
        return TimeUtil.getTimeInt("M");
    }


    /**
     * 获取当前年
     */

    public int getYear() {
        return TimeUtil.getTimeInt("yyyy");
    }

    private void initEvent() {
        // Each wheel maps the selected index back through its string list to an int, which
        // tv_confirm later reads.
        loopView_year.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                year = Integer.parseInt(list_year.get(index));
            }
        });

        loopView_mooth.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mooth = Integer.parseInt(list_mooth.get(index));
            }
        });

        loopView_day.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                day = Integer.parseInt(list_day.get(index));
            }
        });
    }

    /***************************************
     * 扫描相关-----------
     **************************************/
    @Override
    public void setRzEtSearchTxt(final String result) {
        // Posted to the UI thread because the text must be set there. The new text fires
        // mTextWatcher, so a scanned code starts a query by sheet number.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                etSearch.setText(result);

            }
        });
    }

    @Override
    public void setD5500EtSearchTxt(String result) {
        // Sets the text directly, so callers must already be on the UI thread.
        etSearch.setText(result);
    }



    /***************************************
     * 变量---------
     **************************************/
    LoopView loopView_year;
    LoopView loopView_mooth;
    LoopView loopView_day;

    TextView tv_confirm;
    TextView tv_cancel;

    ArrayList<String> list_year = new ArrayList<>();
    ArrayList<String> list_mooth = new ArrayList<>();
    ArrayList<String> list_day = new ArrayList<>();

    /**
     * The zero-based page index that confirm, refresh, pull-down and pull-up all share.
     */
    private int currentPage = 0;//当前页码。
    /**
     * Page count from the last successful query. Pull-up compares currentPage against it; it stays
     * 0 until a reply arrives.
     */
    private int TotalPages = 0;
    /**
     * Records which gesture started the pending request, so the reply calls refreshFinish for a
     * pull-down or loadmoreFinish for a pull-up.
     */
    private boolean IsUp = false;
    /**
     * Set only by the two gesture handlers, so that only their replies end the pull animation.
     */
    private boolean isRefresh = false;
    /**
     * Uptime of the latest search text change, which webthread compares against.
     */
    long cur_time;
    int year, mooth, day;
    boolean isAdvanced;
    int pagesize = 10;
    List<Vendor> vendors = new ArrayList<Vendor>();
    List<Operator> operators = new ArrayList<>();
    SharedPreUtil pref;
    public Context mContext;
    PurchaseHttp purchaseHttp;
    MyPullToRefreshLayout pullToRefreshLayout;

    /**
     * Request codes handed to PurchaseHttp and returned as msg.arg1. FlayLoadMoreEnd and
     * FlayRefreshTop are instead sent locally by the paging handlers.
     */
    public static final int FlayInitquery = 103;
    public static final int FlayLoadMoreEnd = 104;// 没有更多的数据了
    public static final int FlayGetVendors = 110;

    public static final int FlayRefreshTop = 109;//已经是顶部了


    /**
     * Used only to delay webthread; it is bound to the looper of the thread that loads this class.
     */
    private static Handler handler = new Handler();
    /**
     * Handles replies on the thread that created the activity. What 1000 carries a server response
     * routed by arg1; 1001, 1002 and 1007 close the progress bar and show a dialog for failure,
     * network error and timeout, each with msg.obj as its text.
     */
    private final Handler purchaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);

            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            // Shows the clear icon whenever the search box holds text, so the user
                            // can reset the search.
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.VISIBLE);
                            }
                            try {
                                // A reply with Code 0 carries StockSheets and TotalPages; any
                                // other code shows its Message in a toast.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                if (code == 0) {
                                    JSONArray ordersjson = jsobj.getJSONArray("StockSheets");
                                    TotalPages = jsobj.getInt("TotalPages");
                                    // Each reply replaces the list, so only one page is shown at a
                                    // time, and a new adapter is set for it.
                                    orderlist.clear();
                                    for (int i = 0; i < ordersjson.length(); i++) {
                                        StockSheet order = new StockSheet();
                                        JSONObject orderjso = ordersjson.getJSONObject(i);
                                        order.setId(orderjso.getLong("Id"));
                                        order.setSheetNo(orderjso.optString("SheetNo"));
                                        order.setAmount(orderjso.optDouble("Amount"));
                                        order.setBranchName(orderjso.optString("BranchName"));
                                        order.setStatus(orderjso.optString("Status"));
                                        order.setOperDate(orderjso.optString("OperDate"));
                                        order.setWorkerName(orderjso.optString("WorkerName"));
                                        order.setVendorName(orderjso.optString("VendorName"));
                                        order.setTransNo(orderjso.optString("TransNo"));
                                        order.setMemo(orderjso.optString("Memo"));
                                        orderlist.add(order);

                                    }
                                    lvOrder.setAdapter(new PorderItemAdapter(orderlist, mContext));
                                    // A query from confirm, search or onResume leaves isRefresh
                                    // false and does not touch the pull layout.
                                    if (isRefresh) {
                                        if (IsUp) {
                                            pullToRefreshLayout.refreshFinish(0);
                                        } else {
                                            pullToRefreshLayout.loadmoreFinish(0);
                                        }
                                        isRefresh = false;
                                    }
                                } else {
                                    Toast.makeText(mContext, "查询失败," + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                            }
                            break;
                        // Ends the load-more animation with 1, where a successful page uses 0. The
                        // null check covers the case where no gesture has stored the layout yet.
                        case FlayLoadMoreEnd:
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                            break;

                        case FlayRefreshTop:
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.refreshFinish(1);
                            }
                            break;

                        // Replaces vendors with the server's Id and Name pairs; the new list shows
                        // the next time the filter panel opens.
                        case FlayGetVendors:
                            try {

                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                if (code == 0) {
                                    JSONArray jsA = jsobj.getJSONArray("Vendors");
                                    vendors.clear();
                                    for (int i = 0; i < jsA.length(); i++) {
                                        Vendor vendor = new Vendor();
                                        JSONObject jso = jsA.getJSONObject(i);
                                        vendor.VendorId = jso.getLong("Id");
                                        vendor.Name = jso.getString("Name");
                                        vendors.add(vendor);
                                    }
                                } else {
                                    Toast.makeText(mContext, "供应商查询失败," + message, Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败",
                            msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常",
                            msg.obj + "", 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时",
                            msg.obj + "", 0);
                    break;
            }

        }
    };
    /**
     * Holds the page currently on screen; it is rebuilt on each FlayInitquery reply.
     */
    List<StockSheet> orderlist = new ArrayList<StockSheet>();

    /**
     * The add-order overlay, looked up in onCreate rather than bound by ButterKnife.
     */
    View lyAddorder;
    /***************下拉刷新加载更多和添加订单**************/
    HashMap m_query = new HashMap<>();

    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        // Stored so the reply handler can end this gesture's animation later.
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = true;
        new Thread() {
            @Override
            public void run() {
                // Pull-down steps back one page. For example, from currentPage 3 it requests page
                // 2, and from 1 the first page, 0. At currentPage 0 it drops below 0, resets, and
                // shows "already at top" without a request.
                currentPage--;
                if (currentPage >= 0) {
                    m_query.clear();
                    m_query.put("PageIndex", currentPage);
                    m_query.put("PageSize", pagesize);

                    setAdance_filter(m_query);

                    isRefresh = true;
                    purchaseHttp.onQuerryPorder("client/ClinentVendor/SelectStockSheet", FlayInitquery, m_query,false);
                } else {
                    currentPage = 0;
                    Log.i(Tag, "<--end-->");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayRefreshTop;
                    purchaseHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Steps one page forward. With TotalPages 3, currentPage 1 requests page 2; from 2 it reaches
     * 3, is set back to 2, and "no more data" is shown. When TotalPages is 0, the incremented
     * value is kept and only the message is sent.
     */
    @Override
    public void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = false;
        new Thread() {
            @Override
            public void run() {
                currentPage++;
                if (currentPage < TotalPages) {
                    m_query.clear();
                    m_query.put("PageIndex", currentPage);
                    m_query.put("PageSize", pagesize);

                    setAdance_filter(m_query);

                    isRefresh = true;
                    purchaseHttp.onQuerryPorder("client/ClinentVendor/SelectStockSheet", FlayInitquery, m_query,false);
                } else {
                    if (currentPage == TotalPages) {
                        currentPage = TotalPages - 1;
                    }
                    Log.i(Tag, "<--end-->");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayLoadMoreEnd;
                    purchaseHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Debounce delay in milliseconds for the search box.
     */
    int delaytime = 200;
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i(Tag, "afterTextChanged " + s.toString());
            cur_time = SystemClock.uptimeMillis();
            if(handler!=null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };

    /**
     * The Thread object is never started; it is only posted to handler as a Runnable, so run
     * executes on that handler's looper thread. The elapsed-time check drops a run that comes
     * before a full 200 ms of quiet.
     */
    private Thread webthread = new Thread(new Runnable() {
                                              @SuppressWarnings("unchecked")
                                              @Override
                                              public void run() {
                                                  long time = SystemClock.uptimeMillis();
                                                  Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
                                                  //如果停止前停留的时间为200毫秒
                                                  if ((time - cur_time) >= delaytime) {
                                                      //-------进行网络访问
                                                      final String SheeNo = etSearch.getText().toString().trim();

                                                      refresh(SheeNo);


                                                  }
                                              }
                                          }

    );

    /**
     * Queries the current page without resetting currentPage, adding SheetNo only for non-empty
     * input and then the saved filters; the network call runs on a new thread.
     */
    private void refresh(final String sheetno){
        new Thread() {
            @Override
            public void run() {
                m_query.clear();

                m_query.put("PageIndex", currentPage);
                m_query.put("PageSize", pagesize);

                if(!"".equals(sheetno)){
                    m_query.put("SheetNo", sheetno);
                }

                setAdance_filter(m_query);

                purchaseHttp.onQuerryPorder("client/ClinentVendor/SelectStockSheet", FlayInitquery, m_query,false);

            }
        }.start();
    }

    /**
     * Copies each non-empty saved filter into the map under its request key. Status is "2" for the
     * all choice, so it is normally sent; an empty SheetType, meaning all types, is left out.
     */
    private void setAdance_filter(HashMap m){
        String StartDate = pref.getShare().getString(SharedPreUtil.stime, "");
        if (!"".equals(StartDate)) {
            m.put("StartDate", StartDate);
        }
        String EndDate = pref.getShare().getString(SharedPreUtil.etime, "");
        if (!"".equals(EndDate)) {
            m.put("EndDate", EndDate);
        }
        //订单状态
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "");
        if (!"".equals(Status)) {
            m.put("Status", Status);
        }
        //订单类型
        String SheetType = pref.getShare().getString(SharedPreUtil.SheetType, "");
        if (!"".equals(SheetType)) {
            m.put("SheetType", SheetType);
        }
        //供应商
        String VendorId = pref.getShare().getString(SharedPreUtil.VendorId, "");
        if (!"".equals(VendorId)) {
            m.put("VendorId", VendorId);
        }
        //经办人id
        String WorkerId = pref.getShare().getString(SharedPreUtil.WorkerId, "");
        if (!"".equals(WorkerId)) {
            m.put("WorkerId", WorkerId);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_porder);
        // Must come before any bound view is touched; everything below relies on the bound fields.
        ButterKnife.bind(this);

        lyAddorder = findViewById(R.id.ly_addorder);
        //拦截点击事件
        lyAddorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Created before setRb and the restore logic, which read and write through it.
        pref = new SharedPreUtil(this);


        etSearch.setHint("输入采购收货/退货单号查询");

        mContext = this;
        dishRefreshview.setOnRefreshListener(this);

        // mContext is set just above because PurchaseHttp and the handler's toasts and dialogs use
        // it.
        purchaseHttp = new PurchaseHttp(mContext, purchaseHandler);

        etSearch.addTextChangedListener(mTextWatcher);

        // Each launch resets the date range to run from the first of the current month to today,
        // replacing any saved dates.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curtime = sdf.format(new Date());

        tvStime.setText(curtime.substring(0, 8) + "01");
        tvEtime.setText(curtime);
        //-------开始时间
        pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
        //-------结束时间
        pref.putString(SharedPreUtil.etime, curtime);
        pref.commit();

        // The listeners are attached before the saved status is restored, so the restoring
        // setChecked also paints the button. A missing status counts as "2"; a saved value other
        // than "0", "1" or "2" checks no button.
        setRb(rbAll, SharedPreUtil.audit_status, "2");
        setRb(rbAudited, SharedPreUtil.audit_status, "1");
        setRb(rbUnaudit, SharedPreUtil.audit_status, "0");
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "2");
        if (!"".equals(Status)) {
            if ("1".equals(Status)) {
                rbAudited.setChecked(true);
            } else if ("0".equals(Status)) {
                rbUnaudit.setChecked(true);
            } else if ("2".equals(Status)) {
                rbAll.setChecked(true);
            }
        } else {
            rbAll.setChecked(true);
        }

        // Sheet type maps "" to all, "PI" to receive and "RO" to return; any other non-empty saved
        // type checks no button.
        setRb(rbAllorder, SharedPreUtil.SheetType, "");
        setRb(rbReceiveOrder, SharedPreUtil.SheetType, "PI");
        setRb(rbReturnOrder, SharedPreUtil.SheetType, "RO");
        String SheetType = pref.getShare().getString(SharedPreUtil.SheetType, "");
        if (!"".equals(SheetType)) {
            if ("PI".equals(SheetType)) {
                rbReceiveOrder.setChecked(true);
            } else if ("RO".equals(SheetType)) {
                rbReturnOrder.setChecked(true);
            }
        } else {
            rbAllorder.setChecked(true);
        }

        // The handler buttons are built from this list when the panel opens.
        operators = Operator.listAll(Operator.class);

        // Vendors are fetched off the main thread; the reply fills vendors through FlayGetVendors.
        new Thread() {
            @Override
            public void run() {
                //查询供应商
                purchaseHttp.onQuerrySimpleVendor(FlayGetVendors);
            }
        }.start();



    }
    //二次封装--
    public void setRb(RadioButton rb, final String flag, final String value) {
        // A check saves value under the flag key and restyles the button. The icon turns red only
        // for values other than "2" and "", the two all choices; unchecking leaves the icon
        // unchanged.
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    pref.putString(flag, value);
                    pref.commit();
                    v.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    v.setTextColor(getResources().getColor(R.color.white));
                    if (!("2".equals(value) | "".equals(value))) {
                        ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                    }
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    v.setTextColor(getResources().getColor(R.color.text_gray));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and whenever the screen returns to the front, for example from
        // AddOrderActivity. It passes an empty sheet number, so any text in the search box is not
        // applied.
        refresh("");

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared query map and both lookup lists when the activity is destroyed.
        m_query.clear();
        vendors.clear();
        operators.clear();
    }

}
