/*
 * Shows a paged list of stock-check sheets fetched from the server, with a search box, a filter
 * panel that can be shown or hidden, and a date picker. Every query builds a request map, has
 * setAdance_filter add the saved filter values from pref, and calls dishhttp.onQuerryOption on a
 * background thread. The reply comes back to stockdishHandler, which parses the sheets and
 * replaces the list adapter. Pull-down and pull-up step currentPage one page back or forward, and
 * isRefresh with IsUp tell the handler which gesture to finish or, through finishPullFailed, to
 * roll back. Filter choices are written to pref as soon as they are checked, so any later query
 * picks them up.
 */
package com.taltetro.cloud.pos.storemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.ScanInitActivity;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.TimeUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.loopview.LoopView;
import com.taltetro.helper.view.loopview.OnItemSelectedListener;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.pullrefresh.PullableListView;
import com.taltetro.tdhelper.CheckDetail;
import com.taltetro.tdhelper.Operator;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockCheckDto;
import com.taltetro.tdhelper.adapter.LsOrderItemAdapter;
import com.taltetro.tdhelper.net.LsDishHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also listens for pull gestures on dishRefreshview. Search text can come from typing or from the
 * two scanner callbacks, and both routes go through mTextWatcher.
 */
public class LsInventoryActivity extends ScanInitActivity implements MyPullToRefreshLayout.OnRefreshListener {
    private final String Tag = this.getClass().getSimpleName();
    /**
     * Values carried in msg.arg1 of a 1000 message to tell stockdishHandler which reply it is
     * handling. The handler here acts on FlayInitquery, FlayLoadMoreEnd and FlayRefreshTop.
     */
    public static final int FlayLikequery = 100;
    public static final int FlayPrecisequery = 101;
    public static final int FlayAdvancequery = 102;

    public static final int FlayInitquery = 103;//查询单据

    public static final int FlayLoadMoreEnd = 104;//没有更多数据了
    public static final int FlagTotal = 105;
    public static final int FlayInitDetailquery = 106;
    public static final int FlayDishSave = 107;
    public static final int FlayRefreshTop = 109;//下拉刷新到顶部了
    public static final int FlayDishSaveInit = 110;

    @BindView(R.id.dish_refreshview)
    MyPullToRefreshLayout dishRefreshview;
    /**
     * Set only by onRefresh and onLoadMore. finishPullFailed and the success path touch it only
     * while isRefresh is true, and only those two callbacks set isRefresh, so it is assigned
     * before use.
     */
    MyPullToRefreshLayout pullToRefreshLayout;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.lv_order)
    PullableListView lvOrder;
    @BindView(R.id.ly_ad_filter)
    View lyAdFilter;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.tv_stime)
    TextView tvStime;
    @BindView(R.id.tv_etime)
    TextView tvEtime;

    @BindView(R.id.bt_clear)
    TextView btClear;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;


    @BindView(R.id.rb_all)
    RadioButton rbAll;
    @BindView(R.id.rb_audited)
    RadioButton rbAudited;
    @BindView(R.id.rb_unaudit)
    RadioButton rbUnaudit;

    /**
     * Date the picker currently shows. initData sets it to today and the wheel listeners update it
     * as the user scrolls.
     */
    int year, mooth, day;
    LoopView loopView_year, loopView_mooth, loopView_day;
    TextView tv_confirm, tv_cancel;

    private Context mContext;

    @BindView(R.id.iv_sarrow)
    ImageView ivSarrow;
    @BindView(R.id.iv_earrow)
    ImageView ivEarrow;
    @BindView(R.id.tv_makesheet)
    TextView tvMakesheet;
    @BindView(R.id.iv_addorder)
    ImageView ivAddorder;
    @BindView(R.id.iv_m_arrow)
    ImageView ivMArrow;
    @BindView(R.id.iv_audit_arrow)
    ImageView ivAuditArrow;
    @BindView(R.id.tv_auditsheet)
    TextView tvAuditsheet;


    /**
     * Separate from the maps the query methods build. Each of them declares its own local m_query.
     */
    HashMap m_query = new HashMap();

    //标识&#26159;不是高&#32423;查询
    boolean isAdvanced;

    /**
     * Zero-based page sent as PageIndex. The pull callbacks change it before their request is
     * sent, and finishPullFailed undoes that change if the request fails.
     */
    private int currentPage = 0;
    /**
     * Ceiling of TotalCount / pagesize from the last good reply. It is 0 until the first reply
     * arrives, so a pull-up before then always takes the end branch.
     */
    private int TotalPages = 0;
    /**
     * True for a pull-down and false for a pull-up, so the handler knows which finish call matches
     * the gesture.
     */
    private boolean IsUp = false;
    /**
     * Set just before a pull request is sent, so the reply knows it has a gesture to finish.
     * Clearing it after the finish makes a later reply from a plain search leave the pull layout
     * alone.
     */
    private boolean isRefresh = false;
    LsDishHttp dishhttp;
    int pagesize = 10;
    SharedPreUtil pref;
    /*
       键盘监听部分
    */
    //声明上次输入字符时间
    long cur_time;
    //键盘连续输入字符有效时间&#38388;隔&#26102;&#38388;
    int delaytime = 200;
    /**
     * Debounce timer for the search box. Each edit cancels the pending webthread run and posts a
     * new one delaytime ms later.
     */
    private static Handler handler = new Handler();
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            //内容改变之后
            Log.i(Tag, "afterTextChanged " + s.toString());
            //记录下内容改变的时间点
            cur_time = System.currentTimeMillis();
            // removeCallbacks makes only the last edit of a burst start a search. Example: keys at
            // 0, 100 and 150 ms post runs for 200 and 300 ms that get cancelled, leaving one run
            // at 350 ms.
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };


    //用户判断连续输多个字符结束后的线程
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // A second check that at least delaytime ms passed since the last edit. In the example
            // above, the run at 350 ms sees 200 ms elapsed and searches.
            if (time - cur_time >= delaytime) {
                textSearch();
            }
        }
    });

    private List<StockCheckDto> orderlist = new ArrayList<StockCheckDto>();

    private List<Operator> manlist = new ArrayList<Operator>();

    /**
     * Called on the main thread with the replies dishhttp posts. what 1000 is a reply to sort by
     * arg1. 1001, 1002 and 1007 each hide the progress bar, undo any pull step, and show a dialog
     * whose text is msg.obj, each under its own title.
     */
    private final Handler stockdishHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            // The clear icon is shown again only when there is search text.
                            // Clearing happens in the iv_delete click.
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.VISIBLE);
                            }
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String Message = jsobj.getString("Message");
                                if (code == 0) {
                                    int TotalCount = jsobj.getInt("TotalCount");
                                    // Rounds up so a partial last page counts. Example: TotalCount
                                    // 25 with pagesize 10 gives 2 full pages plus 1, so 3 pages.
                                    // TotalCount 20 gives exactly 2.
                                    TotalPages = TotalCount % pagesize == 0 ? TotalCount / pagesize : (TotalCount / pagesize) + 1;
                                    JSONArray ordersjson = jsobj.getJSONArray("Sheets");
                                    // The list holds one page at a time. Each reply replaces it
                                    // rather than adding to it.
                                    orderlist.clear();
                                    for (int i = 0; i < ordersjson.length(); i++) {
                                        StockCheckDto order = new StockCheckDto();
                                        JSONObject orderjso = ordersjson.getJSONObject(i);
                                        order.setId(orderjso.getLong("Id"));//单Id
                                        order.setCheckId(orderjso.getLong("CheckId"));
                                        order.setCheckBatchNo(orderjso.getString("CheckBatchNo"));
                                        order.setModifiedCount(orderjso.getInt("ModifiedCount"));
                                        order.setSheetNo(orderjso.getString("SheetNo"));
                                        order.setStatus(orderjso.getInt("Status"));
                                        order.setOperName(orderjso.getString("OperName"));
                                        order.setOperDate(orderjso.getString("OperDate"));
                                        // optString gives an empty string when ApproveName is
                                        // missing. The other fields use get* calls, which throw on
                                        // a missing key and send the whole reply to the catch
                                        // block below.
                                        order.setApproveName(orderjso.optString("ApproveName"));
                                        order.setApproveDate(orderjso.getString("ApproveDate"));
                                        order.setMemo(orderjso.getString("Memo"));
                                        order.setCheckRange(orderjso.getString("CheckRange"));
                                        // getString turns a JSON null into the text "null". That
                                        // text is checked here so a sheet with no details keeps an
                                        // empty checkDetails list instead of failing to parse.
                                        String jsonArrayStr = orderjso.getString("CheckDetail");
                                        if (jsonArrayStr != null && !"null".equals(jsonArrayStr)) {
                                            JSONArray jsonArray = new JSONArray(jsonArrayStr);
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                CheckDetail checkDetail = new CheckDetail();
                                                checkDetail.setId(jsonArray.getJSONObject(j).getLong("Id"));
                                                checkDetail.setCode(jsonArray.getJSONObject(j).getString("Code"));
                                                checkDetail.setName(jsonArray.getJSONObject(j).getString("Name"));
                                                order.checkDetails.add(checkDetail);
                                            }
                                        }
                                        orderlist.add(order);
                                    }

                                    // A new adapter is built on every reply and shares
                                    // stockdishHandler, so the rows can post messages back to this
                                    // handler.
                                    lvOrder.setAdapter(new LsOrderItemAdapter(orderlist, mContext, stockdishHandler));

                                    if (isRefresh) {
                                        if (IsUp) {
                                            // 0 finishes the gesture as a success. The failure and
                                            // end paths pass 1.
                                            pullToRefreshLayout.refreshFinish(0);
                                        } else {
                                            pullToRefreshLayout.loadmoreFinish(0);
                                        }
                                        isRefresh = false;
                                    }
                                } else {
                                    // Any other code shows the server message and leaves the current list
                                    // unchanged.
                                    Toast.makeText(mContext, Message, Toast.LENGTH_LONG).show();
                                    finishPullFailed();
                                }
                            } catch (Exception e) {
                                // Reached on any JSON or parse error. orderlist keeps whatever
                                // sheets were added before the error, and those are shown, since
                                // it was cleared first.
                                e.printStackTrace();
                                lvOrder.setAdapter(new LsOrderItemAdapter(orderlist, mContext, stockdishHandler));
                                Toast.makeText(mContext, "操作失败", Toast.LENGTH_LONG).show();
                                finishPullFailed();
                            }
                            break;
                        // Sent by onLoadMore when there is no page after the current one. No
                        // request is made, so only the pull-up gesture is finished.
                        case FlayLoadMoreEnd:
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                            break;
                        // Sent by onRefresh when the first page is already shown. This finishes
                        // the pull-down without a request.
                        case FlayRefreshTop:
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.refreshFinish(1);
                            }
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    finishPullFailed();
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    finishPullFailed();
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    finishPullFailed();
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
            }
        }
    };

    @Override
    public void setRzEtSearchTxt(String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etSearch.setText(result);
            }
        });
    }

    @Override
    public void setD5500EtSearchTxt(String result) {
        // Sets the text directly on the calling thread. Like the method above, it triggers the
        // debounced search through the watcher.
        etSearch.setText(result);
    }

    //下拉刷新到顶部
    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = true;
        new Thread() {
            @Override
            public void run() {
                // The page step runs before the check. From page 0 it goes to -1, is reset to 0
                // and ends with FlayRefreshTop instead of a request.
                currentPage--;
                if (currentPage >= 0) {
                    HashMap m_query = new HashMap();
                    m_query.put("PageIndex", currentPage);
                    m_query.put("PageSize", pagesize);
                    setAdance_filter(m_query);
                    // Set before the request so the reply, which arrives later through
                    // stockdishHandler, sees it and finishes the gesture.
                    isRefresh = true;
                    dishhttp.onQuerryOption("client/clientstockcheck/queryallsheet", FlayInitquery, m_query);
                } else {
                    currentPage = 0;
                    Log.i(Tag, "<--end-->");
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayRefreshTop;
                    stockdishHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    //上拉加载&#26597;分页

    @Override
    public void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = false;
        new Thread() {
            @Override
            public void run() {
                // Past the last page, currentPage is held at TotalPages - 1, the last page, so a
                // resume reloads it and the next pull-down steps back one page. Example: with 3
                // pages, page 2 becomes 3, is held at 2, and the next refresh loads page 1.
                currentPage++;
                // Page indexes are 0 to TotalPages - 1, so a step to TotalPages or beyond ends the
                // gesture without a request.
                if (currentPage < TotalPages) {
                    HashMap m_query = new HashMap();
                    m_query.put("PageIndex", currentPage);
                    m_query.put("PageSize", pagesize);
                    setAdance_filter(m_query);
                    isRefresh = true;
                    dishhttp.onQuerryOption("client/clientstockcheck/queryallsheet", FlayInitquery, m_query);
                } else {
                    currentPage = Math.max(TotalPages - 1, 0);
                    Log.i(Tag, "<--end-->");
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayLoadMoreEnd;
                    stockdishHandler.sendMessage(msg);
                }

            }
        }.start();

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lsinventory_aty);
        ButterKnife.bind(this);
        // pref must exist before the date defaults and the setRb listeners below use it.
        pref = new SharedPreUtil(this);
        mContext = this;
        // Only pull gestures are wired here. Typing in etSearch starts a search through
        // mTextWatcher.
        dishRefreshview.setOnRefreshListener(this);
        dishhttp = new LsDishHttp(mContext, stockdishHandler);

        etSearch.addTextChangedListener(mTextWatcher);

        //默认时&#38388;为：当月月初到当天
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curtime = sdf.format(new Date());
        // The first eight characters of yyyy-MM-dd are the year and month with the trailing dash.
        // Adding 01 gives the first day of the current month. These defaults overwrite any saved
        // dates every time the activity is created.
        tvStime.setText(curtime.substring(0, 8) + "01");
        tvEtime.setText(curtime);
        pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
        pref.putString(SharedPreUtil.etime, curtime);
        pref.commit();
        //默认为全部
        setRb(rbAll, SharedPreUtil.audit_status, "2");
        setRb(rbAudited, SharedPreUtil.audit_status, "1");
        setRb(rbUnaudit, SharedPreUtil.audit_status, "0");

        // The default here is 2, the value stored for the all button, so with no saved status the
        // all button is checked.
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

        // Loaded once here and used to build the maker and auditor choices each time the filter
        // panel opens.
        manlist = Operator.listAll(Operator.class);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. It reloads the current
        // page with the saved filters and without the search text.
        refresh();
    }

    private void textSearch() {
        new Thread() {
            @Override
            public void run() {
                // Every query path builds its own m_query right before sending.
                String CodeStr = etSearch.getText().toString().trim();
                HashMap m_query = new HashMap();
                // A new search always starts again from the first page. SheetNo is sent even when
                // empty. For example, clearing the box with iv_delete fires the watcher and
                // searches with an empty SheetNo.
                currentPage = 0;
                m_query.put("PageIndex", 0);
                m_query.put("PageSize", pagesize);
                m_query.put("SheetNo", CodeStr);
                setAdance_filter(m_query);
                dishhttp.onQuerryOption("client/clientstockcheck/queryallsheet", FlayInitquery, m_query);
            }
        }.start();
    }

    /**
     * Links a radio button to one pref key. Checking it stores value under flag and turns on the
     * filter icon's red state. Unchecking only restyles the button.
     */
    public void setRb(RadioButton rb, String flag, String value) {
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    pref.putString(flag, value);
                    pref.commit();
                    v.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    v.setTextColor(getResources().getColor(R.color.white));

                    // Checking the all-status value 2 is the default state, so it does not mark
                    // the filter icon as active.
                    if (!("2".equals(value) && flag.equals(SharedPreUtil.audit_status))) {
                        ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                    }

                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    v.setTextColor(getResources().getColor(R.color.text_gray));
                }
            }
        });
    }

    /**
     * Each call makes a new listener with its own isOpen starting false. Every time the panel is
     * rebuilt, the first tap on the arrow expands the list.
     */
    private void setArrawClickListener(ImageView iv, FlowLayout flowLayout) {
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

    /**
     * Binds one operator to one inflated button. The tag holds OperatorId, and on check it is
     * saved as a string under prefstr, while the name goes into tv.
     */
    private void setChildClickListener(Operator man, RadioButton rb, TextView tv, String prefstr) {
        String childname = man.Name;
        long searchId = man.OperatorId;

        Log.i(Tag, "childname" + childname);
        rb.setTag(searchId);
        rb.setText(childname);
        // Every button comes from the same layout, so each one is given a new id created at run
        // time.
        rb.setId(View.generateViewId());

        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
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

        // Restores the saved choice when the panel is rebuilt. setChecked runs after the listener
        // is attached, so the restored button is styled and the icon turns red. An empty pref
        // value never matches an id, so nothing is checked after a clear.
        if (pref.getShare().getString(prefstr, "").equals(searchId + "")) {
            rb.setChecked(true);
        }
    }


    @OnClick({R.id.iv_wback, R.id.iv_sarrow, R.id.iv_earrow, R.id.bt_clear, R.id.bt_confirm, R.id.iv_delete, R.id.iv_search, R.id.iv_highSearch, R.id.iv_m_arrow, R.id.iv_addorder, R.id.iv_audit_arrow})
    public void onViewClicked(View view) {
        Intent it;
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            case R.id.iv_sarrow:
                // initView must run first, because it assigns the wheel fields that initData and
                // initEvent then fill and listen to.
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
                // Set to false so the first simulated click below takes the open branch.
                isAdvanced = false;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String curtime = sdf.format(new Date());
                tvStime.setText(curtime.substring(0, 8) + "01");
                tvEtime.setText(curtime);
                pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
                pref.putString(SharedPreUtil.etime, curtime);
                pref.putString(SharedPreUtil.audit_status, "2");
                pref.putString(SharedPreUtil.dishscope, "");
                pref.putString(SharedPreUtil.queryStork, "");
                pref.putString(SharedPreUtil.makeperson, "");
                pref.putString(SharedPreUtil.auditperson, "");
                pref.commit();

                // Fires the setRb listener with the all value, which writes status 2 and leaves
                // the icon plain.
                rbAll.setChecked(true);
                tvMakesheet.setText("请选择");
                tvAuditsheet.setText("请选择");

                // The first click opens the panel and rebuilds the operator buttons from the
                // just-cleared prefs, so none of them is checked. The delayed second click closes
                // it again, since isAdvanced is then true.
                ivHighSearch.performClick();
                ivHighSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivHighSearch.performClick();
                    }
                }, 50);
                // Set now, before the delayed click. Neither click turns the icon red, because no
                // operator button is restored as checked.
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                break;
            case R.id.bt_confirm:
                // The panel is closed below, so this keeps a back press from trying to close it
                // again.
                isAdvanced = false;
                pref.putString(SharedPreUtil.stime, tvStime.getText() + "");
                pref.putString(SharedPreUtil.etime, tvEtime.getText() + "");
                pref.commit();

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String curtime2 = sdf2.format(new Date());
                // The icon stays plain only when every saved filter equals its default: the
                // current month start to today, status 2, and no scope, maker or auditor. Any
                // difference turns it red.
                if ((curtime2.substring(0, 8) + "01").equals(pref.getShare().getString(SharedPreUtil.stime, "")) &
                        curtime2.equals(pref.getShare().getString(SharedPreUtil.etime, "")) &
                        "2".equals(pref.getShare().getString(SharedPreUtil.audit_status, "2")) &
                        "".equals(pref.getShare().getString(SharedPreUtil.dishscope, "")) &
                        "".equals(pref.getShare().getString(SharedPreUtil.makeperson, "")) &
                        "".equals(pref.getShare().getString(SharedPreUtil.auditperson, ""))) {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                } else {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                }
                new Thread() {
                    @Override
                    public void run() {
                        HashMap m_query = new HashMap();
                        // A confirmed filter always reloads from the first page.
                        currentPage = 0;
                        m_query.put("PageIndex", 0);
                        m_query.put("PageSize", pagesize);
                        setAdance_filter(m_query);
                        dishhttp.onQuerryOption("client/clientstockcheck/queryallsheet", FlayInitquery, m_query);
                    }
                }.start();
                lyAdFilter.setVisibility(View.GONE);
                break;
            case R.id.iv_delete:
                // The empty text fires mTextWatcher, so clearing the box also starts a new search.
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                break;
            case R.id.iv_search:
                textSearch();
                break;
            case R.id.iv_highSearch:
                // Toggles the panel. Opening it rebuilds both operator lists each time, so the
                // checked state always comes from pref.
                if (isAdvanced) {
                    isAdvanced = false;
                    lyAdFilter.setVisibility(View.GONE);
                } else {
                    isAdvanced = true;
                    lyAdFilter.setVisibility(View.VISIBLE);

                    //初始化制单人和审核人列表
                    if (manlist != null && manlist.size() > 0) {
                        FlowLayout ly_make = (FlowLayout) findViewById(R.id.ly_make);
                        // Old buttons are removed first, so reopening the panel does not add each
                        // operator twice.
                        ly_make.removeAllViews();
                        ImageView iv_make = (ImageView) findViewById(R.id.iv_m_arrow);
                        setArrawClickListener(iv_make, ly_make);

                        FlowLayout ly_audit = (FlowLayout) findViewById(R.id.ly_audit);
                        ly_audit.removeAllViews();
                        ImageView iv_audit = (ImageView) findViewById(R.id.iv_audit_arrow);
                        setArrawClickListener(iv_audit, ly_audit);

                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        // Each operator gets one button in each list. Both lists share tvMakesheet
                        // and tvAuditsheet only as the place where the chosen name is shown.
                        for (int i = 0; i < manlist.size(); i++) {
                            Operator man = manlist.get(i);
                            RadioButton rbmake = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_make, false);
                            setChildClickListener(man, rbmake, tvMakesheet, SharedPreUtil.makeperson);
                            ly_make.addView(rbmake);

                            RadioButton rb_audit = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_audit, false);
                            setChildClickListener(man, rb_audit, tvAuditsheet, SharedPreUtil.auditperson);
                            ly_audit.addView(rb_audit);
                        }
                    }
                }
                break;
            case R.id.iv_addorder:
                it = new Intent(mContext, LsAddishorderActivity.class);
                it.putExtra("addorder", 1);
                startActivity(it);
                break;
        }
    }

    /**
     * Reloads the current page with the saved filters. It leaves isRefresh alone, so its reply
     * does not finish any gesture.
     */
    private void refresh() {
        new Thread() {
            @Override
            public void run() {
                HashMap m_query = new HashMap();
                m_query.put("PageIndex", currentPage);
                m_query.put("PageSize", pagesize);
                setAdance_filter(m_query);
                dishhttp.onQuerryOption("client/clientstockcheck/queryallsheet", FlayInitquery, m_query);
            }
        }.start();
    }

    /**
     * Undoes the page step of a pull that failed and ends the gesture with 1. Example: a pull-down
     * from page 2 set page 1, and a failure here puts it back to 2. A failed pull-up from page 2
     * returns from 3 to 2.
     */
    private void finishPullFailed() {
        if (isRefresh) {
            if (IsUp) {
                currentPage++;
                pullToRefreshLayout.refreshFinish(1);
            } else {
                currentPage--;
                pullToRefreshLayout.loadmoreFinish(1);
            }
            isRefresh = false;
        }
    }

    /**
     * Adds a key only when its pref value is not empty, so unset filters are left out of the
     * request.
     */
    private void setAdance_filter(HashMap m) {
        String StartDate = pref.getShare().getString(SharedPreUtil.stime, "");   //开始&#26102;&#38388;
        if (!"".equals(StartDate)) {
            // The dates cover whole days, with the start at 00:00:00 and the end at 23:59:59, so
            // sheets from the last day are included.
            m.put("StartDate", StartDate + " 00:00:00");  //StartDate为查询起始&#26102;&#38388;
        }

        String EndDate = pref.getShare().getString(SharedPreUtil.etime, "");   //结束&#26102;&#38388;
        if (!"".equals(EndDate)) {
            m.put("EndDate", EndDate + " 23:59:59");  //时分秒&#38656;要补全
        }

        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "");   //单据状&#24577;
        if (!"".equals(Status)) {
            m.put("Status", Status);
        }

        String makeperson = pref.getShare().getString(SharedPreUtil.makeperson, "");   //制单人
        if (!"".equals(makeperson)) {
            m.put("OperId", makeperson);
        }

        String auditperson = pref.getShare().getString(SharedPreUtil.auditperson, "");   //审核人
        if (!"".equals(auditperson)) {
            m.put("ApproverId", auditperson);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first and leaves the screen only when the panel is
        // already closed.
        if (!isAdvanced) {
            super.onBackPressed();
        } else {
            isAdvanced = false;
            lyAdFilter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orderlist.clear();
        manlist.clear();
    }

    //*************时&#38388;选择器**************//

    private void initView(final TextView tv) {
        // Builds a new popup on each call. Confirm writes the picked date into tv, which is either
        // the start or the end date field.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.poptime, null);
        final PopupWindow popWnd = new PopupWindow(mContext);
        popWnd.setContentView(contentView);
        popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setBackgroundDrawable(null);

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
                // Clamps the day to the length of the chosen month. Example: day 31 in a 30-day
                // month becomes 30, and day 30 in a 28-day February becomes 28.
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.set(year, mooth - 1, 1);
                int d = Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                // Pads month and day to two digits, so month 3 and day 5 give -03-05, matching the
                // yyyy-MM-dd format used for the pref dates.
                tv.setText(year + "-" + (mooth < 10 ? ("0" + mooth) : mooth) + "-" + (d < 10 ? ("0" + d) : d));
                popWnd.dismiss();
            }
        });
        // Requires a view with id main in the current layout, which the popup is anchored to at
        // the bottom of the screen.
        popWnd.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
    }

    ArrayList<String> list_year = new ArrayList<String>();
    ArrayList<String> list_mooth = new ArrayList<String>();
    ArrayList<String> list_day = new ArrayList<String>();

    //数据
    private void initData() {
        // Starts the selection at today, so confirming without scrolling writes today's date.
        year = getYear();
        mooth = getMooth();
        day = getDay();

        list_year.clear();
        // Years 2000 to 2030. If the current year is outside that range, the loop below sets no
        // year position.
        for (int i = 2000; i < 2031; i++) {
            list_year.add("" + i);
        }
        loopView_year.setItems(list_year);

        for (int i = 0; i < list_year.size(); i++) {
            if (Integer.parseInt(list_year.get(i)) == getYear()) {
                loopView_year.setCurrentPosition(i);
            }
        }
        list_mooth.clear();
        for (int i = 1; i < 13; i++) {
            list_mooth.add("" + i);
        }
        loopView_mooth.setItems(list_mooth);
        // Months and days are listed from 1, so the position is the value minus 1. Day 31 is
        // always offered and gets clamped on confirm.
        loopView_mooth.setCurrentPosition(getMooth() - 1);
        list_day.clear();
        for (int i = 1; i < 32; i++) {
            list_day.add("" + i);
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);
    }

    //监听
    private void initEvent() {
        // 滚动监听
        loopView_year.setListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // The wheels hand back an index, so each listener maps it back through the list
                // that fed the wheel.
                year = Integer.parseInt(list_year.get(index));
            }
        });
        // 滚动监听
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

    /*** 获取当前日 ****/
    public int getDay() {
        // Passes the pattern letter d to TimeUtil.getTimeInt. initData and the picker use the
        // result as the current day of the month.
        return TimeUtil.getTimeInt("d");
    }

    /*** 获取当前月 ****/
    public int getMooth() {

        // Passes the pattern letter M to TimeUtil.getTimeInt. initData uses the result, from 1 to
        // 12, as the current month.
        return TimeUtil.getTimeInt("M");
    }


    /*** 获取当前年 ****/
    public int getYear() {
        // Passes the pattern yyyy to TimeUtil.getTimeInt. initData matches the result against
        // list_year to place the year wheel.
        return TimeUtil.getTimeInt("yyyy");
    }
}
