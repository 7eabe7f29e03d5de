/*
 * Lists stock-check sheets from the server one page at a time, with a search box, barcode input,
 * pull gestures and an advanced filter panel. Each query, whether from search, confirm, resume or
 * a pull, reads the filter choices back from SharedPreUtil preferences through setAdance_filter,
 * so panel choices last between queries. Requests run on short-lived background threads through
 * StorkDishHttp, and the replies come back to stockdishHandler. That handler switches on the arg1
 * tag to parse the JSON, rebuild the list and end any pending pull gesture. The paging fields
 * currentPage, TotalPages, IsUp and isRefresh are shared by the gesture threads, the search thread
 * and the handler.
 */
package com.taltetro.cloud.pos.storemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.taltetro.tdhelper.InventoryMan;
import com.taltetro.tdhelper.ItemStockChecks;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.OrderItemAdapter;
import com.taltetro.tdhelper.net.StorkDishHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pull layout calls onRefresh and onLoadMore through the listener interface. Scanner text
 * arrives through the two setters overridden from ScanInitActivity.
 */
public class InventoryActivity extends ScanInitActivity implements MyPullToRefreshLayout.OnRefreshListener {
    private static final String Tag = "InventoryActivity";
    private Context mContext;
    HashMap m_query = new HashMap();
    private int currentPage = 1;//当前页码，从1开始
    private int TotalPages = 0;//总页数，初始化为0，表示还未请求
    /**
     * Chooses which gesture the reply handler and finishPullOnError end: true means refreshFinish,
     * false means loadmoreFinish.
     */
    private boolean IsUp = false;//是否是顶部滑动，是的话就是刷新功能。
    /**
     * Set just before a pull's request is sent. Only while it is true does a reply or an error end
     * the gesture and, on error, undo the page step.
     */
    private boolean isRefresh = false;//刷新成功的状态

    /**
     * Sent as PageSize on every request, so a page holds at most this many sheets.
     */
    int pagesize = 10;//每次查询的条数
    /**
     * Milliseconds the search box must stay unchanged before a search fires. Both the delayed post
     * and the elapsed-time check in webthread use it.
     */
    int delaytime = 200;//防止连续快速输入，制造的时间差

    /**
     * The date picked in the popup wheels. initData resets it to today, the wheel listeners update
     * it, and the confirm button reads it.
     */
    int day, mooth, year;

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.lv_order)
    PullableListView lvOrder;
    @BindView(R.id.dish_refreshview)
    MyPullToRefreshLayout dishRefreshview;
    @BindView(R.id.iv_addorder)
    ImageView ivAddorder;

    @BindView(R.id.ly_ad_filter)
    View lyAdFilter;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.rb_all)
    RadioButton rbAll;
    @BindView(R.id.rb_audited)
    RadioButton rbAudited;
    @BindView(R.id.rb_unaudit)
    RadioButton rbUnaudit;
    @BindView(R.id.rb_dishlost)
    RadioButton rbDishlost;
    @BindView(R.id.rb_dishprofit)
    RadioButton rbDishprofit;
    @BindView(R.id.rb_dishsam)
    RadioButton rbDishsam;
    @BindView(R.id.bt_clear)
    TextView btClear;

    @BindView(R.id.tv_makesheet)
    TextView tvMakesheet;
    @BindView(R.id.iv_m_arrow)
    ImageView ivMArrow;
    @BindView(R.id.tv_auditsheet)
    TextView tvAuditsheet;
    @BindView(R.id.iv_audit_arrow)
    ImageView ivAuditArrow;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_stime)
    TextView tvStime;
    @BindView(R.id.iv_sarrow)
    ImageView ivSarrow;
    @BindView(R.id.tv_etime)
    TextView tvEtime;
    @BindView(R.id.iv_earrow)
    ImageView ivEarrow;

    /**
     * Assigned by initView from the popup layout, so initData and initEvent must run after
     * initView.
     */
    LoopView loopView_year;
    LoopView loopView_mooth;
    LoopView loopView_day;
    SharedPreUtil pref;
    /**
     * Used only to debounce typing: webthread is posted here and reposted on every edit.
     */
    private static Handler handler = new Handler();

    StorkDishHttp dishhttp;
    MyPullToRefreshLayout pullToRefreshLayout;
    /**
     * Holds only the page shown now. Each list reply clears it first, so paging moves between
     * pages instead of appending.
     */
    private List<ItemStockChecks> orderlist = new ArrayList<>();
    /**
     * People from the GetPeople reply. A Sign of "1" marks a sheet maker and "2" an auditor when
     * the filter panel builds its buttons.
     */
    private List<InventoryMan> manlist = new ArrayList<>();
    /**
     * True while the advanced filter panel is shown. onBackPressed and the filter icon toggle read
     * it to close the panel.
     */
    boolean isAdvanced;
    /**
     * Debounces the search box so that a burst of typing or a pasted scan gives one query.
     */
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

            Log.i(Tag, "afterTextChanged " + s.toString());
            // The time of the latest edit. webthread compares against it to tell a stale post from
            // the last one.
            cur_time = System.currentTimeMillis();
            if (handler != null) {
                // Drops the post left by the previous keystroke, so only the last edit's post
                // survives. For example, edits at 0 ms and 150 ms leave one post, which runs near
                // 350 ms.
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);//延时delaytime毫秒运行线程webthread
            }
        }
    };

    long cur_time;
    /**
     * Never started in this file. It is posted to the handler as a Runnable, so run() executes on
     * that handler's thread. textSearch then starts its own worker thread for the network call.
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            Log.i(Tag, "" + (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // Checks again that delaytime has passed since the last edit. A post that somehow
            // survived a later edit is skipped: an edit 50 ms earlier gives 50 < 200, so no search
            // runs.
            if (time - cur_time >= delaytime) {
                textSearch();
            }
        }
    });

    /**
     * Request tags. The tag given to StorkDishHttp is expected back in arg1 of a reply with what
     * 1000, and the inner switch parses by it. Four of them are handled here: FlayInitquery,
     * FlayLoadMoreEnd, FlayRefreshTop and FlayInitPeopel.
     */
    public static final int FlayLikequery = 100;
    public static final int FlayPrecisequery = 101;
    public static final int FlayAdvancequery = 102;
    public static final int FlayInitquery = 103;
    public static final int FlayLoadMoreEnd = 104;
    public static final int FlagTotal = 105;
    public static final int FlayInitDetailquery = 106;
    public static final int FlayDishSave = 107;
    public static final int FlayInitPeopel = 108;
    public static final int FlayRefreshTop = 109;
    public static final int FlayDishSaveInit = 110;
    /*
     * 进度条，网络访问异常处理
     * */
    private final Handler stockdishHandler = new Handler() {
        // A reply is dispatched first on what (1000 for success, 1001, 1002 or 1007 for failures)
        // and then, on success, on arg1.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                // Every failure closes the progress bar and ends any pending pull before the
                // dialog opens, so the pull spinner does not stay stuck. msg.obj is shown as the
                // dialog text.
                case 1002://网络访问异常
                    ProgressBarUtil.dismissBar(mContext);
                    finishPullOnError();
                    ShowAlertMessage.ShowAlertTipDialog(mContext,
                            "网络访问异常", msg.obj + "", 0);
                    break;
                case 1001://网络操作条件异常
                    ProgressBarUtil.dismissBar(mContext);
                    finishPullOnError();
                    ShowAlertMessage.ShowAlertTipDialog(mContext,
                            "操作失败", msg.obj + "", 0);
                    break;
                case 1007://网络操作超时
                    ProgressBarUtil.dismissBar(mContext);
                    finishPullOnError();
                    ShowAlertMessage.ShowAlertTipDialog(mContext,
                            "网络访问超时", msg.obj + "", 0);
                    break;

                case 1000://网络访问成功
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            // Shows the clear icon when the box has text. It is hidden only by the
                            // iv_delete click.
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.VISIBLE);
                            }
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                JSONArray ordersjson = jsobj.getJSONArray("StockCheckList");
                                // TotalPages is taken from each list reply, so the bound that
                                // onLoadMore checks follows the latest filter.
                                TotalPages = jsobj.getInt("TotalPages");

                                orderlist.clear();
                                for (int i = 0; i < ordersjson.length(); i++) {
                                    ItemStockChecks order = new ItemStockChecks();
                                    JSONObject orderjso = ordersjson.getJSONObject(i);
                                    order.setId(orderjso.getLong("Id"));
                                    order.setOperDate(orderjso.getString("OperDate"));
                                    order.setSheetNo(orderjso.getString("SheetNo"));
                                    order.setStatus(orderjso.getInt("Status"));
                                    order.setDiffAmtSum(orderjso.getDouble("DiffAmtSum"));
                                    order.setDiffAmtSale(orderjso.getDouble("DiffAmtSale"));
                                    order.setApproveName(orderjso.getString("ApproveName"));
                                    order.setOperName(orderjso.getString("OperName"));
                                    order.setBranchName(orderjso.getString("BranchName"));
                                    order.setMemo(orderjso.getString("Memo"));

                                    orderlist.add(order);
                                }

                                // A fresh adapter is set on each reply. It is given
                                // stockdishHandler, so messages it sends come back to this switch.
                                lvOrder.setAdapter(new OrderItemAdapter(orderlist, mContext, stockdishHandler));

                                // Only pulls set isRefresh, so plain searches, confirms and
                                // resumes skip this. Code 0 ends the gesture as a success, and the
                                // flag is cleared so the next reply does not finish it again.
                                if (isRefresh) {//刷新成功回弹
                                    if (IsUp) {
                                        pullToRefreshLayout.refreshFinish(0);
                                    } else {
                                        pullToRefreshLayout.loadmoreFinish(0);
                                    }
                                    isRefresh = false;
                                }

                            } catch (Exception e) {
                                // A malformed reply, such as one missing StockCheckList or a
                                // field, leaves the list cleared or partly filled. The pull is
                                // ended and its page step undone.
                                e.printStackTrace();
                                finishPullOnError();
                            }
                            break;
                        case FlayLoadMoreEnd:
                            // Sent by onLoadMore itself when no next page exists. Code 1 ends the
                            // load-more gesture without a new page.
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                            break;
                        case FlayRefreshTop:
                            // Sent by onRefresh when the page is already 1.
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.refreshFinish(1);
                            }
                            break;
                        case FlayInitPeopel:
                            ProgressBarUtil.dismissBar(mContext);
                            JSONArray ordersjson3;
                            try {
                                ordersjson3 = new JSONObject(msg.obj.toString()).getJSONArray("ScreenList");

                                // An empty ScreenList returns early and keeps the previous
                                // manlist.
                                if (ordersjson3 == null || ordersjson3.length() <= 0) return;
                                manlist.clear();
                                for (int i = 0; i < ordersjson3.length(); i++) {
                                    JSONObject orderjso = ordersjson3.getJSONObject(i);
                                    InventoryMan iman = new InventoryMan();
                                    iman.setId(orderjso.getLong("Id"));
                                    iman.setCode(orderjso.getString("Code"));
                                    iman.setName(orderjso.getString("Name"));
                                    iman.setSign(orderjso.getString("Sign"));
                                    manlist.add(iman);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
            }
        }

    };

    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        // Set before the thread starts, so the reply or error handling knows to call
        // refreshFinish.
        IsUp = true;
        new Thread() {
            @Override
            public void run() {
                // The page is changed before the request. If the request fails, finishPullOnError
                // adds the 1 back.
                currentPage--;
                if (currentPage > 0) {
                    // A new local map per request, so the parameters of concurrent requests don't
                    // mix.
                    HashMap m_query = new HashMap();
                    m_query.put("PageIndex", currentPage);
                    m_query.put("PageSize", pagesize);
                    setAdance_filter(m_query);
                    // Marks the pull as pending before the request goes out, so its reply ends the
                    // gesture.
                    isRefresh = true;
                    dishhttp.onQuerryOption("client/ClientStockCheck/ItemCRSheet", FlayInitquery, m_query);
                } else {//刷新到头了
                    currentPage = 1;
                    Log.i(Tag, "<--end-->");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayRefreshTop;
                    stockdishHandler.sendMessage(msg);
                }

            }
        }.start();
    }

    @Override
    public void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = false;

        new Thread() {
            @Override
            public void run() {
                currentPage++;
                if (currentPage <= TotalPages) {
                    HashMap m_query = new HashMap();
                    m_query.put("PageIndex", currentPage);
                    m_query.put("PageSize", pagesize);
                    setAdance_filter(m_query);
                    isRefresh = true;
                    dishhttp.onQuerryOption("client/ClientStockCheck/ItemCRSheet", FlayInitquery, m_query);
                } else {//刷新到底了
                    // Clamps the overshoot back to the last page. When TotalPages is still 0,
                    // because no list reply has arrived or the filter matched nothing, the counter
                    // falls to 1 instead, since pages start at 1.
                    currentPage = TotalPages;
                    if (currentPage == 0) {
                        currentPage = 1;
                    }

                    Log.i(Tag, "<--end-->");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayLoadMoreEnd;
                    stockdishHandler.sendMessage(msg);
                }

            }
        }.start();

    }

    /*
     * 一、生命周期
     * 1.在所有的代码之前，调用父类的生命周期函数
     * 2.绑定Butterknife
     * 3.初始化控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The date range starts at the first day of the current month and ends today. These values
        // are also written to the preferences so the first query uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_aty);
        ButterKnife.bind(this);
        pref = new SharedPreUtil(this);

        mContext = this;
        dishRefreshview.setOnRefreshListener(this);

        dishhttp = new StorkDishHttp(mContext, stockdishHandler);
        // Attached before any text is set, so scanner input also goes through the debounce.
        etSearch.addTextChangedListener(mTextWatcher);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String curtime = sdf.format(new Date());
        // yyyy-MM-dd puts the year and month in the first 8 characters, "yyyy-MM-", and appending
        // "01" gives the first of the month.
        tvStime.setText(curtime.substring(0, 8) + "01");
        tvEtime.setText(curtime);
        pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
        pref.putString(SharedPreUtil.etime, curtime);
        pref.commit();

        // Listeners are attached before the saved choice is restored below. setChecked then fires
        // them, which gives the restored button its selected style and writes the value back.
        setRb(rbAll, SharedPreUtil.audit_status, "2");
        setRb(rbAudited, SharedPreUtil.audit_status, "1");
        setRb(rbUnaudit, SharedPreUtil.audit_status, "0");
        // An audit status that is missing or empty falls back to "All" ("2"). A stored value other
        // than 0, 1 or 2 leaves every status button unchecked.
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
        setRb(rbDishlost, SharedPreUtil.queryStork, "1");
        setRb(rbDishprofit, SharedPreUtil.queryStork, "2");
        setRb(rbDishsam, SharedPreUtil.queryStork, "3");
        // Unlike the audit status, an empty difference filter checks no button, meaning all
        // difference states.
        String DiffState = pref.getShare().getString(SharedPreUtil.queryStork, "");
        if ("1".equals(DiffState)) {
            rbDishlost.setChecked(true);
        } else if ("2".equals(DiffState)) {
            rbDishprofit.setChecked(true);
        } else if ("3".equals(DiffState)) {
            rbDishsam.setChecked(true);
        }
        // The people list loads once per creation. The filter panel builds its maker and auditor
        // buttons from it only when opened.
        new Thread() {//加载制单人和审核人
            @Override
            public void run() {
                dishhttp.onQueryPeople("client/ClientStockCheck/GetPeople", FlayInitPeopel);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, right after onCreate, which makes it the initial list load. On
        // return from a detail screen it reloads the same currentPage with the current filters.
        refresh();//需要每次访问详情都刷新下，
    }

    /*
     * 扫码结果写入搜索框。
     * */
    @Override
    public void setRzEtSearchTxt(final String result) {
        // Views may only be changed on the UI thread, so the text is set through runOnUiThread.
        // The change fires mTextWatcher, which starts the debounced search.
        this.runOnUiThread(new Runnable() {
            public void run() {
                etSearch.setText(result);
            }
        });
    }

    @Override
    public void setD5500EtSearchTxt(String result) {
        // Sets the text directly, so the caller must already be on the UI thread. The text watcher
        // then debounces the search as usual.
        etSearch.setText(result);
    }

    /**
     * Text searches always ask for page 1 and add SheetNo on top of the advanced filters.
     * currentPage goes back to 1.
     */
    private void textSearch() {
        // The thread reads etSearch off the UI thread. isRefresh is not set, so the reply updates
        // the list without ending any pull gesture.
        new Thread() {
            @Override
            public void run() {
                String CodeStr = etSearch.getText().toString().trim();
                currentPage = 1;
                HashMap m_query = new HashMap();
                m_query.put("PageIndex", 1);
                m_query.put("PageSize", pagesize);
                // Put even when empty, so an empty box still sends SheetNo as "". The filter step
                // below adds it only when non-empty and would overwrite it with the same value.
                m_query.put("SheetNo", CodeStr);
                setAdance_filter(m_query);
                dishhttp.onQuerryOption("client/ClientStockCheck/ItemCRSheet", FlayInitquery, m_query);

            }
        }.start();

    }

    /**
     * Binds one fixed value to a radio button. Checking it saves the value under the preference
     * key flag, and unchecking only restores the grey style.
     */
    public void setRb(final RadioButton rb, final String flag, final String value) {
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    pref.putString(flag, value);
                    pref.commit();
                    v.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    v.setTextColor(getResources().getColor(R.color.white));
                    // Marks the filter icon red for any choice other than the default "All" audit
                    // status ("2" under audit_status). Nothing here turns it back; bt_clear and
                    // bt_confirm set the plain icon.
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
     * Each call makes a new listener whose open flag starts false, so the first click after the
     * panel is rebuilt always shows the section and points the arrow down.
     */
    private void setArrawClickListener(ImageView iv, final FlowLayout flowLayout) {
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
     * Shows one person as a selectable button. The person's Id is kept in the tag and, when
     * checked, saved as a string under prefstr. The label tv shows the chosen name.
     */
    private void setChildClickListener(final InventoryMan man, final RadioButton rb, final TextView tv, final String prefstr) {
        String childname = man.getName();
        final long searchId = man.getId();
        Log.i(Tag, "childname" + childname);
        rb.setTag(searchId);
        rb.setText(childname);
        // A fresh unique view id for each inflated button, since the same layout is inflated once
        // per person.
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

        // A saved Id is restored only after the listener is attached, so the label text and the
        // red filter icon are restored with it.
        if (pref.getShare().getString(prefstr, "").equals("" + searchId)) {
            rb.setChecked(true);
        }
    }

    /*
     * 二、点击事件响应
     */
    @OnClick({R.id.iv_wback, R.id.iv_sarrow, R.id.iv_earrow, R.id.tv_stime, R.id.tv_etime, R.id.bt_clear, R.id.bt_confirm, R.id.iv_delete, R.id.iv_search, R.id.iv_highSearch, R.id.iv_addorder, R.id.iv_m_arrow, R.id.iv_audit_arrow, R.id.tv_auditsheet, R.id.tv_makesheet})
    public void onViewClicked(View view) {
        // Clicking a date label or its arrow opens the picker popup for that label. initView must
        // come first because initData and initEvent use the wheels it assigns.
        switch (view.getId()) {
            case R.id.iv_wback://返回按钮
                onBackPressed();
                break;
            case R.id.iv_sarrow:
            case R.id.tv_stime:
                initView(tvStime);
                initData();
                initEvent();
                break;
            case R.id.iv_earrow:
            case R.id.tv_etime:
                initView(tvEtime);
                initData();
                initEvent();
                break;
            case R.id.bt_clear:
                // Resets every filter to its default: the date range from the first of the month
                // to today, audit status "All", and no difference, maker or auditor. It does not
                // send a query.
                isAdvanced = false;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                String curtime = sdf.format(new Date());
                tvStime.setText(curtime.substring(0, 8) + "01");
                tvEtime.setText(curtime);
                pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
                pref.putString(SharedPreUtil.etime, curtime);

                pref.putString(SharedPreUtil.audit_status, "2");
                pref.putString(SharedPreUtil.queryStork, "");
                pref.putString(SharedPreUtil.makeperson, "");
                pref.putString(SharedPreUtil.auditperson, "");
                pref.commit();

                rbAll.setChecked(true);
                rbDishlost.setChecked(false);
                rbDishprofit.setChecked(false);
                rbDishsam.setChecked(false);

                tvMakesheet.setText("请选择");
                tvAuditsheet.setText("请选择");

                // isAdvanced was just set false, so the first click opens the panel and rebuilds
                // the person buttons with nothing checked, because those preferences were cleared.
                // The click posted 50 ms later closes the panel again.
                ivHighSearch.performClick();
                ivHighSearch.postDelayed(new Runnable() {
                    public void run() {
                        ivHighSearch.performClick();
                    }
                }, 50);
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                break;
            case R.id.bt_confirm:
                isAdvanced = false;
                // The dates are saved only on confirm, so a date picked in the popup does not
                // filter anything until this button is pressed.
                pref.putString(SharedPreUtil.stime, tvStime.getText() + "");
                pref.putString(SharedPreUtil.etime, tvEtime.getText() + "");
                pref.commit();
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String curtime2 = sdf2.format(new Date());
                // Every filter is compared with its default; & evaluates all the terms. Only when
                // all of them match does the icon go back to plain, otherwise it turns red.
                if ((curtime2.substring(0, 8) + "01").equals(pref.getShare().getString(SharedPreUtil.stime, "")) & curtime2.equals(pref.getShare().getString(SharedPreUtil.etime, ""))
                        & "2".equals(pref.getShare().getString(SharedPreUtil.audit_status, "2")) & "".equals(pref.getShare().getString(SharedPreUtil.queryStork, ""))
                        & "".equals(pref.getShare().getString(SharedPreUtil.makeperson, "")) & "".equals(pref.getShare().getString(SharedPreUtil.auditperson, ""))) {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                } else {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                }

                new Thread() {
                    @Override
                    public void run() {
                        // A new filter always restarts at page 1. TotalPages is then updated from
                        // the reply.
                        currentPage = 1;
                        HashMap m_query = new HashMap();
                        m_query.put("PageIndex", 1);
                        m_query.put("PageSize", pagesize);
                        setAdance_filter(m_query);
                        dishhttp.onQuerryOption("client/ClientStockCheck/ItemCRSheet", FlayInitquery, m_query);

                    }
                }.start();
                lyAdFilter.setVisibility(View.GONE);
                break;
            case R.id.iv_delete:
                // The cleared text fires the text watcher, so after the debounce the list is
                // queried again without SheetNo.
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                break;
            case R.id.iv_search:
                textSearch();
                break;
            case R.id.iv_highSearch:
                // Opening the panel rebuilds both person sections from manlist each time, so saved
                // choices are shown again. If manlist is still empty, those sections are left as
                // they were.
                if (isAdvanced) {
                    isAdvanced = false;

                    lyAdFilter.setVisibility(View.GONE);
                } else {
                    isAdvanced = true;

                    lyAdFilter.setVisibility(View.VISIBLE);
                    if (manlist != null && manlist.size() > 0) {
                        FlowLayout ly_make = (FlowLayout) findViewById(R.id.ly_make);
                        ly_make.removeAllViews();
                        ImageView iv_make = (ImageView) findViewById(R.id.iv_m_arrow);
                        setArrawClickListener(iv_make, ly_make);

                        FlowLayout ly_audit = (FlowLayout) findViewById(R.id.ly_audit);
                        ly_audit.removeAllViews();
                        ImageView iv_audit = (ImageView) findViewById(R.id.iv_audit_arrow);
                        setArrawClickListener(iv_audit, ly_audit);

                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        for (int i = 0; i < manlist.size(); i++) {
                            InventoryMan man = manlist.get(i);
                            // Sign "1" goes to the sheet-maker section and "2" to the auditor
                            // section. People with any other Sign get no button.
                            if ("1".equals(man.getSign())) {
                                RadioButton rb = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_make, false);
                                setChildClickListener(man, rb, tvMakesheet, SharedPreUtil.makeperson);
                                ly_make.addView(rb);
                            } else if ("2".equals(man.getSign())) {
                                RadioButton rb = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_audit, false);
                                setChildClickListener(man, rb, tvAuditsheet, SharedPreUtil.auditperson);
                                ly_audit.addView(rb);
                            }
                        }
                    }

                }
                break;
            case R.id.tv_makesheet:
                // Tapping a section title works like tapping its arrow, toggling that section's
                // list of people.
                ivMArrow.performClick();
                break;
            case R.id.tv_auditsheet:
                ivAuditArrow.performClick();
                break;
            case R.id.iv_addorder:
                Intent it = new Intent(mContext, DishDetailActivity.class);
                // The addorder extra set to 1 opens the detail screen to create a new sheet rather
                // than view one.
                it.putExtra("addorder", 1);
                startActivity(it);
                break;
        }
    }

    /**
     * Reloads the current page with the current filters. It does not set isRefresh, so a pull that
     * is in progress is not finished by this reply.
     */
    private void refresh() {
        new Thread() {
            @Override
            public void run() {
                HashMap m_query = new HashMap();
                m_query.put("PageIndex", currentPage);
                m_query.put("PageSize", pagesize);
                setAdance_filter(m_query);
                dishhttp.onQuerryOption("client/ClientStockCheck/ItemCRSheet", FlayInitquery, m_query);
            }
        }.start();
    }

    /**
     * Ends a pending pull gesture after a failed reply and restores the page it stepped from.
     */
    private void finishPullOnError() {
        // Undoes the page step the pull made before its request. For example, a failed load-more
        // from page 2 had moved to 3 and goes back to 2. Code 1 ends the gesture without new data.
        if (isRefresh && pullToRefreshLayout != null) {
            if (IsUp) {
                pullToRefreshLayout.refreshFinish(1);
                currentPage++;
            } else {
                pullToRefreshLayout.loadmoreFinish(1);
                currentPage--;
            }
            isRefresh = false;
        }
    }

    /**
     * 把高级搜索的筛选条件加入查询参数。
     */
    private void setAdance_filter(HashMap m) {
        // A filter is added only when its value is non-empty, so cleared filters are left out of
        // the request. The maker and auditor preferences hold person Ids and are sent as OperId
        // and ApproverId.
        String SheetNo = etSearch.getText().toString().trim();
        if (!"".equals(SheetNo)) {
            m.put("SheetNo", SheetNo);
        }
        String StartDate = pref.getShare().getString(SharedPreUtil.stime, "");
        if (!"".equals(StartDate)) {
            m.put("StartDate", StartDate);
        }
        String EndDate = pref.getShare().getString(SharedPreUtil.etime, "");
        if (!"".equals(EndDate)) {
            m.put("EndDate", EndDate);
        }
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "");
        if (!"".equals(Status)) {
            m.put("Status", Status);
        }
        String DiffState = pref.getShare().getString(SharedPreUtil.queryStork, "");
        if (!"".equals(DiffState)) {
            m.put("DiffState", DiffState);
        }
        String makeperson = pref.getShare().getString(SharedPreUtil.makeperson, "");
        if (!"".equals(makeperson)) {
            m.put("OperId", makeperson);
        }
        String auditperson = pref.getShare().getString(SharedPreUtil.auditperson, "");
        if (!"".equals(auditperson)) {
            m.put("ApproverId", auditperson);
        }

    }

    @Override
    public void onBackPressed() {
        // While the filter panel is open, Back only closes it. Only a second press leaves the
        // screen.
        if (isAdvanced == false) {
            super.onBackPressed();
        } else {
            isAdvanced = false;
            lyAdFilter.setVisibility(View.GONE);
        }

    }

    /*
     * 销毁时清空列表数据
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        orderlist.clear();
        manlist.clear();
    }

    private void initView(final TextView tv) {
        // The popup fills the screen width (-1) and wraps its content height (-2). It is anchored
        // to the bottom of the main view and closes on cancel or confirm.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.poptime, null);
        final PopupWindow popWnd = new PopupWindow(mContext);
        popWnd.setContentView(contentView);
        popWnd.setWidth(-1);
        popWnd.setHeight(-2);
        popWnd.setBackgroundDrawable(null); // 设置背景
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
                Calendar cal = Calendar.getInstance();
                // The chosen day is clamped to the length of the chosen month. For example, month
                // 4 with day 31 gives the maximum 30, and the label reads "-04-30". Month and day
                // are padded to two digits to match the yyyy-MM-dd form that setAdance_filter
                // sends.
                cal.set(year, mooth - 1, 1);
                int d = Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                tv.setText(year + "-" + (mooth < 10 ? "0" + mooth : mooth) + "-" + (d < 10 ? "0" + d : d));
                popWnd.dismiss();
            }
        });
        popWnd.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
    }

    TextView tv_confirm;
    TextView tv_cancel;
    ArrayList<String> list_year = new ArrayList<>();
    ArrayList<String> list_mooth = new ArrayList<>();
    ArrayList<String> list_day = new ArrayList<>();

    private void initData() {
        // Starts the picker at today and discards the previous selection. The lists are cleared
        // first, since this runs each time the popup opens.
        year = getYear();
        mooth = getMooth();
        day = getDay();
        list_year.clear();
        list_mooth.clear();
        list_day.clear();
        // The year wheel covers 2000 through 2030. If today's year falls outside that range, no
        // start position is set.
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
        // Wheel positions are 0-based while months and days start at 1, hence the minus 1. The day
        // wheel always offers 1–31, and the confirm handler clamps the day.
        loopView_mooth.setCurrentPosition(getMooth() - 1);

        for (int i = 1; i < 32; i++) {
            list_day.add(i + "");
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);
    }

    private void initEvent() {
        // Each wheel writes its value into the shared year, month or day field, which the popup's
        // confirm button reads.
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

    /**
     * initData relies on getDay and getMooth returning 1-based values, since it subtracts 1 to get
     * each wheel's starting index.
     */
    public int getDay() {
        return TimeUtil.getTimeInt("d");
    }

    public int getMooth() {
        return TimeUtil.getTimeInt("M");
    }

    public int getYear() {
        return TimeUtil.getTimeInt("yyyy");
    }
}
