/*
 * Shows stock quantities page by page in a pull-to-refresh list, grouped by a side list of
 * categories, with a debounced search box, barcode scan entry points, an advanced filter panel and
 * money or quantity sorting. Every server call goes through storkhttp on a worker thread, and each
 * reply comes back to stockQueryHandler as a Message: what 1000 means success, and arg1 carries
 * the flag that picks how the JSON is parsed. Paging state is shared by the pull gestures, the
 * category taps and the handler: currentPage, CategoryPosition, currentCategoryId, TotalPages and
 * IsUp. Saved filter choices in pref and the sort flags are added to every stock request by
 * setAdance_filter and setOrder. On startup the categories load first, and their reply triggers
 * the first page load. Scanner hardware is set up, registered and released according to the
 * posType system parameter.
 */
package com.taltetro.cloud.pos.storemanager;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calmetix.printdemo.ScanConnect;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.ScanInitActivity;
import com.taltetro.cloud.pos.util.ConstantUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.presenter.LDScanPresenter;
import com.taltetro.presenter.Scanview;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.pullrefresh.PullableListView;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockRemain;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.DetailItemAdapter;
import com.taltetro.tdhelper.adapter.SimpleCategoryItemAdapter;
import com.taltetro.tdhelper.adapter.SimpleItemAdapter;
import com.taltetro.tdhelper.adapter.SimpleLikeItemAdapter;
import com.taltetro.tdhelper.net.StorkQueryHttp;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.scan.BeepManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the refresh layout in onCreate, so a pull down calls onRefresh and a pull
 * up calls onLoadMore.
 */
public class StoreQueryActivity extends ScanInitActivity implements MyPullToRefreshLayout.OnRefreshListener {

    public static String Tag = "StoreQueryActivity";
    /**
     * Static, so all instances share it. connectDevice replaces it, and disconnect sets it to
     * null.
     */
    private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
    /**
     * A single worker thread runs the connect and disconnect tasks one at a time, in the order
     * they were submitted. This keeps a disconnect from onPause ahead of the next connect from
     * onResume.
     */
    private static final ExecutorService deviceExecutor = Executors.newSingleThreadExecutor();
    /**
     * Request flags are passed to storkhttp and come back as msg.arg1 on a what 1000 message. The
     * switch in stockQueryHandler uses them to choose the parsing branch.
     */
    public static final int FlayLikequery = 0;
    public static final int FlayPrecisequery = 1;
    public static final int FlayAdvancequery = 2;
    public static final int FlayInitquery = 3;
    public static final int FlayInitCategoquery = 4;
    public static final int FlayLoadMoreEnd = 5;
    public static final int FlayLoadMoreCategoryChange = 6;
    public static final int FlagTotal = 7;
    public static final int FlayRefreshTop = 8;
    public static final int FlayRefreshCategoryChange = 9;
    /**
     * Chooses sale price over cost price for the total, the money sort and the server sort field.
     * onCreate forces it to true when Constant.HasInPriceCreateGrant is "N". It is static, so it
     * keeps its value into the next instance.
     */
    public static boolean isSaleSelected = false;
    /**
     * Put as the KEY_ACTION extra on intentService when posType is "6".
     */
    public static final String TONE = "TONE=100";
    public static final String KEY_ACTION = "KEY_ACTION";

    /**
     * Filled by ButterKnife.bind in onCreate. refreshView is assigned again there through
     * findViewById.
     */
    @BindView(R.id.totalayout)
    LinearLayout totalayout;
    @BindView(R.id.refresh_view)
    MyPullToRefreshLayout refreshView;
    @BindView(R.id.pullableListView)
    PullableListView pullableListView;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.lv_category)
    ListView lvCategory;
    @BindView(R.id.ly_money)
    LinearLayout lyMoney;
    @BindView(R.id.ly_qty)
    LinearLayout lyQty;
    /**
     * Shows the search results and the scan result lists over the main list. Assigned in onCreate.
     */
    public static ListView lv_likequery;


    /**
     * Requests that start a category send PageIndex 0 and set this to 1. Each load more adds one
     * before sending it as PageIndex.
     */
    private int currentPage = 1;
    /**
     * Sent as CategoryIds whenever no "类别" filter is saved.
     */
    private long currentCategoryId = 0;
    /**
     * Taken from the last stock reply. It is the upper bound onLoadMore checks before asking for
     * another page.
     */
    private int TotalPages = 0;
    /**
     * Index into categorylist of the category being paged. It is also the row the handler
     * highlights.
     */
    private int CategoryPosition = 0;
    /**
     * True after a pull down and false after a pull up. The handler uses it to choose
     * refreshFinish or loadmoreFinish.
     */
    private boolean IsUp = false;
    /**
     * Counts load-more calls and is only logged.
     */
    int index = 0;
    /**
     * True sorts by money and false by quantity, both locally and in setOrder.
     */
    private boolean ToSort = false;
    /**
     * Sort directions, flipped on each tap of their header. Quantity starts descending, so the
     * first quantity tap switches it to ascending.
     */
    private boolean IsDesc_Mon = false;
    private boolean IsDesc_qty = true;
    /**
     * Cost and sale totals from the last page reply, kept as strings. The price popup can then
     * show the other total without a request. Both stay null until the first reply.
     */
    private String costprice;
    private String saleprice;

    /**
     * beepManager serves the "500" barcode broadcasts. NLbeepManager is created in connectDevice
     * and beeps for hander what 2.
     */
    private BeepManager beepManager;
    private BeepManager NLbeepManager;
    private TextView bt_confirm;
    private TextView bt_clear;
    /**
     * Only created for posType "960" in initS900, and only used for that type in onResume and
     * onPause.
     */
    private LDScanPresenter ldPresenter;
    private Context mcontext;
    /**
     * True while the advanced filter panel is visible. The back arrow closes the panel first
     * instead of leaving.
     */
    private boolean isAdvanced;
    private View ly_advance_query;
    private ImageView iv_wback;
    private ImageView iv_delete;
    private ImageView iv_search;
    private EditText et_search;
    /**
     * Holds the filter choices, keyed by group name with an id string as value. Every stock
     * request and every search reads it.
     */
    SharedPreUtil pref;
    private ApplicationExt mAppcts = null;
    //统计信息
    TextView tv_money;
    TextView tv_qty;
    ImageView iv_arrow_money;
    ImageView iv_arrow_qty;
    TextView tv_totalprice;
    //销售与成本价格选择
    LinearLayout ly_storemoney;
    ImageView iv_moneySelected;
    /**
     * Kept as a field so that opening the filter panel can dismiss the price popup.
     */
    MoneySeletedListener msl;
    /**
     * Filled from the FlayAdvancequery reply. While it is null, the filter button shows a toast
     * instead of opening the panel.
     */
    JSONArray screenList;
    /**
     * The layout passed to the latest onRefresh or onLoadMore. It stays null through the first
     * loads, so the handler skips the finish calls for them.
     */
    MyPullToRefreshLayout pullToRefreshLayout;

    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        // Set before refresh so the handler's FlayInitquery branch calls refreshFinish and
        // reselects the category row.
        IsUp = true;
        this.pullToRefreshLayout = pullToRefreshLayout;
        refresh();
    }

    /**
     * Reloads the first page of the category at CategoryPosition with the current filters and
     * sort. The reply arrives later as FlayInitquery on stockQueryHandler.
     */
    private void refresh() {
        new Thread() {
            @Override
            public void run() {
                // No categories have arrived yet, so get(CategoryPosition) would have nothing to
                // read. The gesture is finished with status 1 on the UI thread, and no request is
                // made.
                if (categorylist.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a pull-down gesture is finished here. refresh is also called
                            // from the price popup, where the last gesture may have been a load
                            // more.
                            if (pullToRefreshLayout != null && IsUp) {
                                pullToRefreshLayout.refreshFinish(1);
                            }
                        }
                    });
                    return;
                }
                // Page 1 is counted locally while PageIndex 0 is sent, the same pattern used by
                // the category tap and the startup load.
                currentCategoryId = categorylist.get(CategoryPosition).getCategoryId();
                currentPage = 1;
                HashMap m = new HashMap();
                m.put("PageIndex", 0);
                m.put("PageSize", 30);
                // Filters go in first and sort keys last. The map is then passed as is, so its
                // keys must match the server's parameter names.
                setAdance_filter(m);
                setOrder(m);
                storkhttp.onQuerryOption("client/clientitems/stockqtys", FlayInitquery, m);
            }
        }.start();
    }

    /**
     * onLoadMore walks through the data page by page, then category by category. While a "类别"
     * filter is saved, it only pages inside that filter and stops at TotalPages. With no category
     * filter, once the current category runs out of pages it moves CategoryPosition to the next
     * category and starts again at its page 1.
     */
    @Override
    public void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout) {
        IsUp = false;
        this.pullToRefreshLayout = pullToRefreshLayout;
        Log.i(Tag, "<--count-->" + index);
        // index is only used in the log line above.
        index++;
        new Thread() {
            @Override
            public void run() {
                // The page is incremented before the check, so the check compares the page about
                // to be requested. For example, with TotalPages 3 and currentPage 3, the next
                // value 4 fails the check and the end branch runs.
                currentPage++;
                // Read on each call, so a filter saved or cleared since the last page takes effect
                // on the next pull.
                String categoryIds = pref.getShare().getString("类别", "");
                if (!"".equals(categoryIds)) {
                    if (currentPage <= TotalPages) {
                        HashMap m = new HashMap();
                        m.put("PageIndex", currentPage);
                        m.put("PageSize", 30);
                        setAdance_filter(m);
                        setOrder(m);
                        storkhttp.onQuerryOption("client/clientitems/stockqtys", FlayInitquery, m);
                    } else {
                        // Pulled back to the last page, so repeated pulls keep reaching this
                        // branch instead of counting upward.
                        currentPage = TotalPages;
                        Log.i(Tag, "<--end-->");
                        // The end is reported through the handler because this worker thread must
                        // not touch views. The handler shows the toast and finishes the load more
                        // with status 1.
                        Message msg = Message.obtain();
                        msg.what = 1000;
                        msg.arg1 = FlayLoadMoreEnd;
                        stockQueryHandler.sendMessage(msg);
                    }
                } else {
                    if (currentPage <= TotalPages) {
                        HashMap m = new HashMap();
                        m.put("PageIndex", currentPage);
                        m.put("PageSize", 30);
                        setAdance_filter(m);
                        setOrder(m);
                        storkhttp.onQuerryOption("client/clientitems/stockqtys", FlayInitquery, m);
                    } else if (CategoryPosition < categorylist.size() - 1 || currentPage <= TotalPages) {
                        CategoryPosition++;
                        currentPage = 1;
                        // Updated before setAdance_filter, which reads it as CategoryIds.
                        currentCategoryId = categorylist.get(CategoryPosition).getCategoryId();
                        HashMap m = new HashMap();
                        m.put("PageIndex", currentPage);
                        m.put("PageSize", 30);
                        setAdance_filter(m);
                        setOrder(m);
                        // FlayLoadMoreCategoryChange makes the handler move the side-list
                        // highlight to the new CategoryPosition.
                        storkhttp.onQuerryOption("client/clientitems/stockqtys", FlayLoadMoreCategoryChange, m);
                    } else {
                        // Every category is exhausted, so the position and the page stay pinned at
                        // the last values.
                        CategoryPosition = categorylist.size() - 1;
                        currentPage = TotalPages;
                        Log.i(Tag, "<--end-->");
                        Message msg = Message.obtain();
                        msg.what = 1000;
                        msg.arg1 = FlayLoadMoreEnd;
                        stockQueryHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * Created in onCreate with stockQueryHandler. Each of its requests reports back to that
     * handler.
     */
    StorkQueryHttp storkhttp;
    /*
     * 设置 输入框延时执行
     */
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
            cur_time = System.currentTimeMillis();
            // The pending run is removed before a new one is posted, so at most one search is
            // waiting at any time.
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };
    /**
     * Time of the latest edit. webthread reads it to measure how long the input has been idle.
     */
    long cur_time;
    /**
     * Used both as the post delay and as the idle threshold in webthread.
     */
    int delaytime = 200;   // 延迟毫秒数

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main thread.
     */
    private Handler handler = new Handler();
    /**
     * Never started as a thread. It is posted to handler as a Runnable, so its run executes on the
     * main thread, and searchText then starts the real worker.
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // A second guard on the idle time. For example, with the last edit at 1000 ms and the
            // run at 1200 ms, 200 >= 200 lets the search go ahead.
            if (time - cur_time >= delaytime) {
                searchText();
            }
        }
    });
    /**
     * stocklist holds search or scan results for lv_likequery. stocklist_main holds the page shown
     * in the main list, and the sort taps reorder it in place.
     */
    private List<StockRemain> stocklist = new ArrayList<>();
    private List<StockRemain> stocklist_main = new ArrayList<>();
    /**
     * categorylist keeps the server order of the categories. categorylist_copy holds only the
     * category that matches the saved "类别" filter.
     */
    private List<Category> categorylist = new ArrayList<>();
    private List<Category> categorylist_copy = new ArrayList<>();


    /**
     * Created on the main thread, so every reply is handled on the UI thread. Code 1000 carries a
     * successful reply with the request flag in arg1; 1001, 1002 and 1007 show msg.obj in an alert
     * dialog.
     */
    private final Handler stockQueryHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:   //查询成功显示出数据
                    Log.i(Tag, "msg.obj_OK=" + msg.obj);
                    // The box is read when the reply arrives, not when the request was sent.
                    String ItemCode = et_search.getText().toString().trim();
                    switch (msg.arg1) {
                        case FlayLikequery:
                            //设置删除键
                            if (TextUtils.isEmpty(ItemCode)) {
                                iv_delete.setVisibility(View.GONE);
                                ivScan.setVisibility(View.VISIBLE);
                                return;
                            }
                            iv_delete.setVisibility(View.VISIBLE);
                            ivScan.setVisibility(View.GONE);

                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                // The list is cleared before it is filled, so each reply replaces
                                // the previous matches. Only the code and name are kept for these
                                // rows.
                                JSONArray stocks = jsobj.getJSONArray("StockQtyList");
                                stocklist.clear();
                                for (int i = 0; i < stocks.length(); i++) {
                                    StockRemain stockRemain = new StockRemain();
                                    JSONObject stock = stocks.getJSONObject(i);
                                    stockRemain.ItemCode = stock.getString("ItemCode");
                                    stockRemain.ItemName = stock.getString("ItemName");
                                    stocklist.add(stockRemain);
                                }
                                // Gets stockQueryHandler along with the rows and the context.
                                lv_likequery.setAdapter(new SimpleLikeItemAdapter(stocklist, mcontext, stockQueryHandler));
                                lv_likequery.setVisibility(View.VISIBLE);
                            } catch (Exception e) {

                            }
                            break;
                        // Reply to the exact lookup that onActivityResult sends after a camera
                        // scan.
                        case FlayPrecisequery:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                JSONArray stocks = jsobj.getJSONArray("Stocks");
                                stocklist.clear();
                                // With no matching item, a toast is shown, and the method returns
                                // before any adapter is set.
                                if (stocks == null || stocks.length() <= 0) {
                                    Toast.makeText(mcontext, "商品不存在", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                for (int i = 0; i < stocks.length(); i++) {
                                    StockRemain stockRemain = new StockRemain();
                                    JSONObject stock = stocks.getJSONObject(i);
                                    stockRemain.ItemCode = stock.getString("ItemCode");
                                    stockRemain.ItemName = stock.getString("ItemName");
                                    // RemainQty arrives as a string and is parsed to a double. Any
                                    // JSON or number failure jumps to the catch, and the list is
                                    // not shown.
                                    stockRemain.Qty = Double.valueOf(stock.getString("RemainQty"));
                                    stockRemain.CostPrice = stock.getString("PurcCountPric");
                                    stockRemain.salePrice = stock.getString("SaleCountPric");
                                    stockRemain.UnitName = stock.getString("UnitName");
                                    stocklist.add(stockRemain);
                                }
                                lv_likequery.setAdapter(new SimpleItemAdapter(stocklist, mcontext));
                                lv_likequery.setVisibility(View.VISIBLE);


                            } catch (Exception e) {
                            }
                            break;
                        case FlayAdvancequery:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                // If the reply has no ScreenList, the next line throws and
                                // screenList keeps this empty array. The panel then opens with no
                                // options instead of showing the empty toast.
                                screenList = new JSONArray();
                                screenList = jsobj.getJSONArray("ScreenList");
                                if (screenList != null) {
                                    for (int i = 0; i < screenList.length(); i++) {
                                        JSONObject list = screenList.getJSONObject(i);
                                        int id = list.getInt("Id");
                                        String code = list.getString("Code");
                                        String name = list.getString("Name");
                                        String sign = list.getString("Sign");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case FlayInitquery:
                            FlayInitquery(msg);
                            if (pullToRefreshLayout != null) {
                                // A pull down may have come from a category that the list no
                                // longer highlights, so the row at CategoryPosition is selected
                                // again before the gesture is finished.
                                if (IsUp) {
                                    ((SimpleCategoryItemAdapter) lvCategory.getAdapter()).setSelectItem(CategoryPosition);
                                    pullToRefreshLayout.refreshFinish(0);
                                } else {
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }
                            }
                            break;
                        case FlayInitCategoquery:
                            // Reply to the startup category request. Entries are appended to
                            // categorylist, which is never cleared before onDestroy.
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                JSONArray Categories = jsobj.getJSONArray("Categories");
                                for (int i = 0; i < Categories.length(); i++) {
                                    JSONObject list = Categories.getJSONObject(i);
                                    long id = list.getLong("Id");
                                    String code = list.getString("Code");
                                    String name = list.getString("Name");
                                    Category category = new Category();
                                    category.setCategoryId(id);
                                    category.setCode(code);
                                    category.setName(name);
                                    categorylist.add(category);
                                }
                                // The side list is built before the first page request, so the
                                // FlayInitquery reply can look up its adapter.
                                InitCategory(categorylist);
                                // Like every storkhttp call here, the request is made from a
                                // worker thread rather than from the UI thread this handler runs
                                // on.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        currentCategoryId = categorylist.get(0).getCategoryId();
                                        HashMap m = new HashMap();
                                        m.put("PageIndex", 0);
                                        m.put("PageSize", 30);
                                        setAdance_filter(m);
                                        setOrder(m);
                                        storkhttp.onQuerryOption("client/clientitems/stockqtys", FlayInitquery, m);
                                    }
                                }.start();
                            } catch (Exception e) {
                            }
                            break;
                        // Status 1 is the same value refresh passes when it has nothing to load.
                        // Successful loads pass 0.
                        case FlayLoadMoreEnd:
                            Toast.makeText(mcontext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                            break;
                        // Same parsing as FlayInitquery, but the highlight always moves, because
                        // onLoadMore has just advanced CategoryPosition.
                        case FlayLoadMoreCategoryChange:
                            FlayInitquery(msg);
                            ((SimpleCategoryItemAdapter) lvCategory.getAdapter()).setSelectItem(CategoryPosition);
                            if (pullToRefreshLayout != null) {
                                if (IsUp) {
                                    pullToRefreshLayout.refreshFinish(0);
                                } else {
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }
                            }
                            break;
                        case FlayRefreshTop:
                            Toast.makeText(mcontext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.refreshFinish(1);
                            }
                            break;
                        // Jumps to the last page of the category. For example, TotalPages 4 sets
                        // currentPage to 4 and requests PageIndex 4, with
                        // FlayLoadMoreCategoryChange as the reply flag.
                        case FlayRefreshCategoryChange:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                TotalPages = jsobj.getInt("TotalPages");
                                currentPage = TotalPages;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        HashMap m = new HashMap();
                                        m.put("PageIndex", currentPage);
                                        m.put("PageSize", 30);
                                        setAdance_filter(m);
                                        setOrder(m);
                                        storkhttp.onQuerryOption("client/clientitems/stockqtys", FlayLoadMoreCategoryChange, m);
                                    }
                                }.start();
                            } catch (Exception e) {
                            }
                            break;

                    }

                    break;
                // Each failure code dismisses the progress bar and shows the text carried in
                // msg.obj. Only the dialog title differs between them.
                case 1001:
                    ProgressBarUtil.dismissBar(mcontext);
                    Log.e(Tag, "->网络访问失败" + msg.obj);
                    ShowAlertMessage.ShowAlertTipDialog(mcontext, "操作失败", "" + msg.obj, 0);

                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mcontext);
                    Log.e(Tag, "->网络访问异常" + msg.obj);
                    ShowAlertMessage.ShowAlertTipDialog(mcontext, "网络访问异常", "" + msg.obj, 0);

                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mcontext);
                    ShowAlertMessage.ShowAlertTipDialog(mcontext, "网络访问超时", "" + msg.obj, 0);

                    break;

            }
        }
    };
    /**
     * A second main-thread handler for scanner and device events, kept apart from the stock
     * replies. Setting et_search here fires mTextWatcher, so a scanned code leads to the debounced
     * search.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // Code 3 shows a fixed device-disconnect toast.
                    ShowToast.Showtoast(mcontext, "设备链接异常断开！");
                    break;
                case 4:
                    // Code 4 carries the text to show. connectDevice posts its failure message
                    // here.
                    String message = msg.obj.toString();

                    ShowToast.Showtoast(mcontext, message);
                    break;
                case 2:
                    // Code 2 beeps and then puts the code in the box. NLbeepManager must already
                    // exist from connectDevice.
                    NLbeepManager.playBeepSoundAndVibrate();
                    et_search.setText("" + msg.obj);
                    break;
                case 1451:
                    et_search.setText("" + msg.obj);
                    break;
            }
        }
    };


    /**
     * Read once when the activity is built. It decides scanner setup in initS900, onResume and
     * onPause.
     */
    private String isN900 = SysParm.getSystem("posType", "0");
    private ScanConnect scan;
    private Intent intentService = new Intent("com.hyipc.core.service.barcode.BarcodeService2D");
    /**
     * Callback for the "960" presenter. The result goes into the search box and so triggers the
     * debounced search.
     */
    private Scanview scanView = new Scanview() {
        @Override
        public void success(String result) {
            Log.i("code1", result);
            et_search.setText(result);
        }

        @Override
        public void fail() {
        }
    };
    /**
     * Only created and registered for posType "8610". onDestroy unregisters it when it is
     * non-null.
     */
    private BatteryInfoBroadcastReceiver receiver;

    /**
     * Adds the filter keys to a request map. CategoryIds is the saved "类别" value or
     * currentCategoryId. BranchIds is the saved "门店" value or the BranchId system parameter. Brand
     * and vendor keys are only added when saved. For example, with nothing saved and an
     * administrator, CategoryIds is currentCategoryId and BranchIds is -1.
     */
    private void setAdance_filter(HashMap m) {
        String categoryIds = pref.getShare().getString("类别", "");
        if (!"".equals(categoryIds)) {
            m.put("CategoryIds", categoryIds);
        } else {
            m.put("CategoryIds", currentCategoryId);
        }
        String BranchIds = pref.getShare().getString("门店", "");
        if (!"".equals(BranchIds)) {
            m.put("BranchIds", BranchIds);
        } else {
            m.put("BranchIds", SysParm.getSystem("BranchId", ""));
            // -1 replaces the system branch only for administrators, and only when no branch
            // filter is saved.
            if (ApplicationExt.IsAdministrator) {
                m.put("BranchIds", -1);
            }
        }
        String BrandIds = pref.getShare().getString("品牌", "");
        if (!"".equals(BrandIds)) {
            m.put("BrandIds", BrandIds);
        }
        String VendorIds = pref.getShare().getString("供应商", "");
        if (!"".equals(VendorIds)) {
            m.put("VendorIds", VendorIds);
        }
    }

    /**
     * Fuzzy lookup of the box text against getItemsQty. It uses the saved branch or the system
     * branch, and the reply comes back as FlayLikequery.
     */
    private void searchText() {
        new Thread() {
            @Override
            public void run() {
                String ItemCode = et_search.getText().toString().trim();
                String BranchIds = pref.getShare().getString("门店", "");
                if (!TextUtils.isEmpty(BranchIds)) {
                    storkhttp.onQuerry(BranchIds, ItemCode, "client/clientitems/getItemsQty", FlayLikequery);
                } else {
                    storkhttp.onQuerry(SysParm.getSystem("BranchId", ""), ItemCode, "client/clientitems/getItemsQty", FlayLikequery);
                }
            }
        }.start();
    }

    /**
     * Sets up one filter option. The hint stores "id # group" so the listener can recover both
     * from the view alone. For example, Id 12 in group "品牌" gives the hint "12 # 品牌", which splits
     * back into 12 and "品牌".
     */
    private void setChildClickListener(final FlowLayout fly, JSONObject list, final RadioButton tv, final String groupName) throws JSONException {
        String childname = list.getString("Name");
        final int searchId = list.getInt("Id");
        Log.i(Tag, "childname" + childname);
        tv.setText(childname);
        tv.setHint(searchId + " # " + groupName);
        tv.setId(View.generateViewId());
        tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                String name = v.getText().toString();
                String hint = v.getHint().toString();
                int searchId = Integer.parseInt(hint.split(" # ")[0]);
                String groupname = hint.split(" # ")[1];
                // Checking writes the id under the group key at once, and confirm reads it later.
                // Unchecking only restores the gray style, so the saved id stays until another
                // option in that group is checked or Clear is pressed.
                if (isChecked) {
                    SharedPreferences.Editor edit = pref.getShare().edit();
                    edit.putString(groupname, searchId + "");
                    edit.commit();

                    v.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    v.setTextColor(getResources().getColor(R.color.white));
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));

                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    v.setTextColor(getResources().getColor(R.color.black_color));
                }
            }
        });
        // Runs after the listener is attached, so restoring a saved choice also applies the
        // selected style and the red filter icon.
        if (pref.getShare().getString(groupName, "").equals(searchId + "")) {
            tv.setChecked(true);
        }
    }

    /**
     * A new listener is set each time the panel is built, so isOpen starts again at false. The
     * first tap after that always expands the group.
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
     * This sets the side category list. A tap highlights the row at once and then loads the first
     * page of that category off the UI thread.
     */
    private void InitCategory(final List<Category> calist) {
        final SimpleCategoryItemAdapter adapter_cate = new SimpleCategoryItemAdapter(calist, mcontext);
        lvCategory.setAdapter(adapter_cate);
        lvCategory.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                adapter_cate.setSelectItem(position);

                new Thread() {
                    @Override
                    public void run() {
                        // The position fields are set inside the thread, before setAdance_filter
                        // reads currentCategoryId.
                        CategoryPosition = position;
                        currentPage = 1;
                        currentCategoryId = calist.get(position).getCategoryId();
                        HashMap m = new HashMap();
                        m.put("PageIndex", 0);
                        m.put("PageSize", 30);
                        setAdance_filter(m);
                        setOrder(m);
                        storkhttp.onQuerryOption("client/clientitems/stockqtys", FlayInitquery, m);
                    }
                }.start();
            }
        });
    }

    /**
     * Adds the sort keys. For example, with ToSort true, cost price and IsDesc_Mon true, the map
     * gets ToSort=PurcCountPric and IsDesc=true. With ToSort false it sorts by Qty, using
     * IsDesc_qty.
     */
    private void setOrder(HashMap m) {
        if (ToSort) {
            if (isSaleSelected) {
                m.put("ToSort", "SaleCountPric");
            } else {
                m.put("ToSort", "PurcCountPric");
            }
            m.put("IsDesc", IsDesc_Mon);
        } else {
            m.put("ToSort", "Qty");
            m.put("IsDesc", IsDesc_qty);
        }
    }


    /**
     * Parses a page reply: the two totals, TotalPages and the Stocks rows. The shown total follows
     * isSaleSelected and is rounded to two places by ExtFunc.round.
     */
    private void FlayInitquery(Message msg) {
        try {
            JSONObject jsobj = new JSONObject(msg.obj.toString());
            costprice = jsobj.getString("TotalPrice");
            saleprice = jsobj.getString("TotalSalePrice");
            if (isSaleSelected) {
                tv_totalprice.setText("￥" + ExtFunc.round(Double.parseDouble(saleprice), 2));
            } else {
                tv_totalprice.setText("￥" + ExtFunc.round(Double.parseDouble(costprice), 2));
            }
            TotalPages = jsobj.getInt("TotalPages");
            JSONArray stocks = jsobj.getJSONArray("Stocks");
            // Cleared before it is filled, so the main list shows only the latest page and does
            // not add it to the earlier ones.
            stocklist_main.clear();
            for (int i = 0; i < stocks.length(); i++) {
                StockRemain stockRemain = new StockRemain();
                JSONObject stock = stocks.getJSONObject(i);
                stockRemain.ItemCode = stock.getString("ItemCode");
                stockRemain.ItemName = stock.getString("ItemName");
                stockRemain.Qty = Double.valueOf(stock.getString("Qty"));
                stockRemain.CostPrice = stock.getString("PurcCountPric");
                stockRemain.salePrice = stock.getString("SaleCountPric");
                stockRemain.UnitName = stock.getString("UnitName");
                stocklist_main.add(stockRemain);
            }
            DetailItemAdapter adapter = new DetailItemAdapter(stocklist_main, mcontext);
            pullableListView.setAdapter(adapter);

        } catch (Exception e) {
            // On any parse failure the stack trace is printed, and the list keeps its previous
            // adapter.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The battery receiver is unregistered and set to null, so it is never unregistered twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (handler != null) {
            // Drops any pending webthread run, so no search starts after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        stocklist.clear();
        stocklist_main.clear();
        categorylist.clear();
        categorylist_copy.clear();
        screenList = null;

        // Clears the four saved filters, so the next visit starts unfiltered.
        SharedPreferences.Editor edit = pref.getShare().edit();
        edit.putString(SharedPreUtil.category, "");
        edit.putString(SharedPreUtil.branch, "");
        edit.putString(SharedPreUtil.brank, "");
        edit.putString(SharedPreUtil.vendor, "");
        edit.commit();
    }


    /**
     * Posts the text through runOnUiThread, so any thread can call it. The setD5500 variant below
     * sets the text directly, so it must be called on the UI thread.
     */
    @Override
    public void setRzEtSearchTxt(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                et_search.setText(result);
            }
        });
    }

    @Override
    public void setD5500EtSearchTxt(String result) {
        // Like every write to the box, this fires mTextWatcher and then the debounced search.
        et_search.setText(result);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // storkhttp is created before any listener can send a request. The startup requests and
        // initS900 come last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_storequery);
        ButterKnife.bind(this);
        mAppcts = (ApplicationExt) getApplicationContext();
        pref = new SharedPreUtil(this);
        mcontext = this;
        storkhttp = new StorkQueryHttp(mcontext, stockQueryHandler);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_qty = (TextView) findViewById(R.id.tv_qty);
        iv_arrow_money = (ImageView) findViewById(R.id.iv_arrow_money);
        iv_arrow_qty = (ImageView) findViewById(R.id.iv_arrow_qty);
        tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
        ly_storemoney = (LinearLayout) findViewById(R.id.ly_storemoney);
        iv_moneySelected = (ImageView) findViewById(R.id.iv_moneySelected);
        msl = new MoneySeletedListener();
        iv_moneySelected.setOnClickListener(msl);
        // Without that grant, the sale price is forced and the price selector is hidden, so cost
        // prices are not offered.
        if ("N".equals(Constant.HasInPriceCreateGrant)) {
            isSaleSelected = true;
            iv_moneySelected.setVisibility(View.GONE);
        }
        bt_confirm = (TextView) findViewById(R.id.bt_confirm);
        bt_clear = (TextView) findViewById(R.id.bt_clear);
        ly_advance_query = findViewById(R.id.ly_advance_query);
        lv_likequery = (ListView) findViewById(R.id.lv_likequery);
        iv_wback = (ImageView) findViewById(R.id.iv_wback);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button calls the search at once, without the debounce delay.
                searchText();
            }
        });
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(mTextWatcher);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box also fires the watcher. The resulting empty search returns as
                // FlayLikequery and is dropped by the empty-text check in the handler.
                et_search.setText("");
                iv_delete.setVisibility(View.GONE);
                lv_likequery.setVisibility(View.GONE);
                ivScan.setVisibility(View.VISIBLE);
            }
        });
        iv_wback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the filter panel is open, the back arrow only closes it.
                if (!isAdvanced) {
                    onBackPressed();
                } else {
                    isAdvanced = false;
                    ly_advance_query.setVisibility(View.GONE);
                }


            }
        });
        Log.i(Tag, "<------------------Thread id main " + Thread.currentThread().getId());
        refreshView = (MyPullToRefreshLayout) findViewById(R.id.refresh_view);
        // Makes this activity receive the pull-down and pull-up callbacks.
        refreshView.setOnRefreshListener(this);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden on the UI thread. The category match and the request run on
                // a worker thread.
                ly_advance_query.setVisibility(View.GONE);
                isAdvanced = false;
                new Thread() {
                    @Override
                    public void run() {
                        categorylist_copy.clear();
                        // A saved category id switches the side list to that single category.
                        // Without one, the full list stays in place.
                        String categoryIds = pref.getShare().getString(SharedPreUtil.category, "");
                        for (int i = 0; i < categorylist.size(); i++) {
                            long caid = categorylist.get(i).getCategoryId();
                            // Compared as strings, because setChildClickListener saves the id as
                            // searchId + "".
                            if (categoryIds.equals(caid + "")) {
                                Category category = new Category();
                                category.setCategoryId(categorylist.get(i).getCategoryId());
                                category.setCode(categorylist.get(i).getCode());
                                category.setName(categorylist.get(i).getName());
                                // At most one category matches, because the loop breaks after the
                                // first match.
                                categorylist_copy.add(0, category);
                                ((Activity) mcontext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                                        SimpleCategoryItemAdapter adapter_cate = new SimpleCategoryItemAdapter(categorylist_copy, mcontext);
                                        lvCategory.setAdapter(adapter_cate);
                                    }
                                });
                                break;
                            }
                        }
                        currentPage = 1;
                        // This map carries only filter and sort keys, with no PageIndex or
                        // PageSize entries.
                        HashMap m = new HashMap();
                        setAdance_filter(m);
                        setOrder(m);
                        storkhttp.onQuerryOption("client/clientitems/stockqtys", FlayInitquery, m);
                    }
                }.start();
                // Opening the panel hid the search results, so they are shown again if the box
                // still has text.
                if (!"".equals((et_search.getText() + "").trim())) {
                    lv_likequery.setVisibility(View.VISIBLE);
                }
            }
        });
        // Clear empties all four filters, restores the full category list and reloads the first
        // page of the first category.
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit = pref.getShare().edit();
                edit.putString(SharedPreUtil.category, "");
                edit.putString(SharedPreUtil.branch, "");
                edit.putString(SharedPreUtil.brank, "");
                edit.putString(SharedPreUtil.vendor, "");
                // Committed on the UI thread before the worker starts, so setAdance_filter reads
                // the now empty filters.
                edit.commit();
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                // Restores the side list to every category after a filtered single-category list.
                InitCategory(categorylist);
                new Thread() {
                    @Override
                    public void run() {
                        CategoryPosition = 0;
                        currentCategoryId = categorylist.get(0).getCategoryId();
                        currentPage = 1;
                        HashMap m = new HashMap();
                        m.put("PageIndex", 0);
                        m.put("PageSize", 30);
                        // setAdance_filter writes CategoryIds again. With the category filter now
                        // empty, it writes the same currentCategoryId.
                        m.put("CategoryIds", currentCategoryId);
                        setAdance_filter(m);
                        setOrder(m);
                        storkhttp.onQuerryOption("client/clientitems/stockqtys", FlayInitquery, m);
                    }
                }.start();
                ly_advance_query.setVisibility(View.GONE);
                isAdvanced = false;
                if (!"".equals((et_search.getText() + "").trim())) {
                    lv_likequery.setVisibility(View.VISIBLE);
                }
            }
        });
        // Requests the categories, then the filter options. Both replies return through
        // stockQueryHandler.
        new Thread() {
            @Override
            public void run() {
                //获取所有的类别
                storkhttp.onQuerryCategory("client/clientitems/GetCategorieList", FlayInitCategoquery);
                //初始化高级筛选数据
                storkhttp.onAdvanceQuerry("client/clientitems/GetScreen", FlayAdvancequery);
            }
        }.start();
        initS900();
    }

    /**
     * Bound by ButterKnife to the scan icon, the filter icon and the two sort headers.
     */
    @OnClick({R.id.iv_scan, R.id.iv_highSearch, R.id.ly_money, R.id.ly_qty})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_scan:
                //判断相机的权限
                if (ContextCompat.checkSelfPermission(mcontext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mcontext, new String[]{Manifest.permission.CAMERA}, 0);
                } else {
                    Intent intent = new Intent(this, ScanstorkActivity.class);
                    startActivityForResult(intent, 5);
                }
                break;
            case R.id.iv_highSearch:
                if (!isAdvanced) {
                    // Each time the panel opens, the four groups are emptied and rebuilt from
                    // screenList, one option per entry, placed by its Sign value. Entries with any
                    // other Sign are ignored.
                    if (screenList != null) {
                        isAdvanced = true;
                        // The price popup is closed so it does not stay over the panel.
                        if (msl.getPopWnd() != null) {
                            msl.getPopWnd().dismiss();
                        }
                        lv_likequery.setVisibility(View.GONE);
                        ly_advance_query.setVisibility(View.VISIBLE);
                        try {
                            LayoutInflater inflater = LayoutInflater.from(mcontext);
                            FlowLayout ly_category = (FlowLayout) findViewById(R.id.ly_category);
                            ly_category.removeAllViews();
                            ImageView iv_catego = (ImageView) findViewById(R.id.iv_arraw_catego);
                            setArrawClickListener(iv_catego, ly_category);
                            FlowLayout ly_brand = (FlowLayout) findViewById(R.id.ly_brand);
                            ly_brand.removeAllViews();
                            ImageView iv_brand = (ImageView) findViewById(R.id.iv_arraw_brand);
                            setArrawClickListener(iv_brand, ly_brand);
                            FlowLayout ly_branch = (FlowLayout) findViewById(R.id.ly_branch);
                            ly_branch.removeAllViews();
                            ImageView iv_branch = (ImageView) findViewById(R.id.iv_arraw_branch);
                            setArrawClickListener(iv_branch, ly_branch);
                            FlowLayout ly_supplier = (FlowLayout) findViewById(R.id.ly_supplier);
                            ly_supplier.removeAllViews();
                            ImageView iv_supplier = (ImageView) findViewById(R.id.iv_arraw_supplier);
                            setArrawClickListener(iv_supplier, ly_supplier);

                            for (int i = 0; i < screenList.length(); i++) {
                                RadioButton tv;
                                final JSONObject list = screenList.getJSONObject(i);
                                if ("类别".equals(list.getString("Sign"))) {
                                    tv = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_category, false);
                                    setChildClickListener(ly_category, list, tv, "类别");
                                    ly_category.addView(tv);
                                } else if ("品牌".equals(list.getString("Sign"))) {
                                    tv = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_brand, false);
                                    setChildClickListener(ly_brand, list, tv, "品牌");
                                    ly_brand.addView(tv);
                                } else if ("门店".equals(list.getString("Sign"))) {
                                    tv = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_branch, false);
                                    setChildClickListener(ly_branch, list, tv, "门店");
                                    ly_branch.addView(tv);
                                } else if ("供应商".equals(list.getString("Sign"))) {
                                    tv = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_supplier, false);
                                    setChildClickListener(ly_supplier, list, tv, "供应商");
                                    ly_supplier.addView(tv);
                                }
                            }
                        } catch (Exception e) {

                        }

                    } else {
                        Toast.makeText(mcontext, "高级筛选数据为空", Toast.LENGTH_LONG).show();

                    }


                } else {
                    isAdvanced = false;
                    ly_advance_query.setVisibility(View.GONE);
                }
                break;
            case R.id.ly_money:
                // Sorts only the rows of the current page, locally, without a request. Later page
                // loads send the same direction through setOrder.
                ToSort = true;
                iv_arrow_qty.setImageDrawable(getResources().getDrawable(R.drawable.aw));
                tv_qty.setTextColor(getResources().getColor(R.color.text_light_title));
                tv_money.setTextColor(getResources().getColor(R.color.blue_color));
                // IsDesc_Mon starts false, so the first money tap sorts descending.
                if (IsDesc_Mon) {
                    IsDesc_Mon = false;
                    iv_arrow_money.setImageDrawable(getResources().getDrawable(R.drawable.aw_up));
                } else {
                    IsDesc_Mon = true;
                    iv_arrow_money.setImageDrawable(getResources().getDrawable(R.drawable.aw_down));
                }
                if (isSaleSelected) {
                    sortSaleMoney();
                } else {
                    sortCostMoney();
                }
                // A new adapter over the same reordered list redraws the rows.
                DetailItemAdapter adapter = new DetailItemAdapter(stocklist_main, mcontext);
                pullableListView.setAdapter(adapter);
                break;
            case R.id.ly_qty:
                ToSort = false;
                iv_arrow_money.setImageDrawable(getResources().getDrawable(R.drawable.aw));
                tv_qty.setTextColor(getResources().getColor(R.color.blue_color));
                tv_money.setTextColor(getResources().getColor(R.color.text_light_title));
                if (IsDesc_qty) {
                    IsDesc_qty = false;
                    iv_arrow_qty.setImageDrawable(getResources().getDrawable(R.drawable.aw_up));
                } else {
                    IsDesc_qty = true;
                    iv_arrow_qty.setImageDrawable(getResources().getDrawable(R.drawable.aw_down));
                }
                // Bubble sort in place on the page of at most 30 rows. For example, quantities [2,
                // 5, 1] in descending order become [5, 2, 1].
                if (IsDesc_qty) {
                    for (int i = 0; i < stocklist_main.size() - 1; i++) {
                        for (int j = 0; j < stocklist_main.size() - 1 - i; j++) {
                            if (stocklist_main.get(j).Qty < stocklist_main.get(j + 1).Qty) {
                                StockRemain tempobj = stocklist_main.get(j);
                                stocklist_main.set(j, stocklist_main.get(j + 1));
                                stocklist_main.set(j + 1, tempobj);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < stocklist_main.size() - 1; i++) {
                        for (int j = 0; j < stocklist_main.size() - 1 - i; j++) {
                            if (stocklist_main.get(j).Qty > stocklist_main.get(j + 1).Qty) {
                                StockRemain tempobj = stocklist_main.get(j);
                                stocklist_main.set(j, stocklist_main.get(j + 1));
                                stocklist_main.set(j + 1, tempobj);
                            }
                        }
                    }
                }
                DetailItemAdapter adapter_qty = new DetailItemAdapter(stocklist_main, mcontext);
                pullableListView.setAdapter(adapter_qty);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 0 is the camera request made from the scan icon. The scanner opens only when the
        // one requested permission was granted.
        if (requestCode == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mcontext, "相机授权成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, ScanstorkActivity.class);
                startActivityForResult(intent, 5);
            } else {
                Toast.makeText(mcontext, "相机授权失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Bubble sort on the sale price strings, parsed to doubles at each comparison. Numeric
     * comparison puts "10" before "3.5" when descending, where comparing the strings would not.
     */
    private void sortSaleMoney() {
        if (IsDesc_Mon) {
            for (int i = 0; i < stocklist_main.size() - 1; i++) {
                for (int j = 0; j < stocklist_main.size() - 1 - i; j++) {
                    if (Double.parseDouble(stocklist_main.get(j).salePrice) < Double.parseDouble(stocklist_main.get(j + 1).salePrice)) {
                        StockRemain tempobj = stocklist_main.get(j);
                        stocklist_main.set(j, stocklist_main.get(j + 1));
                        stocklist_main.set(j + 1, tempobj);
                    }
                }
            }
        } else {
            for (int i = 0; i < stocklist_main.size() - 1; i++) {
                for (int j = 0; j < stocklist_main.size() - 1 - i; j++) {
                    if (Double.parseDouble(stocklist_main.get(j).salePrice) > Double.parseDouble(stocklist_main.get(j + 1).salePrice)) {
                        StockRemain tempobj = stocklist_main.get(j);
                        stocklist_main.set(j, stocklist_main.get(j + 1));
                        stocklist_main.set(j + 1, tempobj);
                    }
                }
            }
        }
    }

    /**
     * Same sort as sortSaleMoney, over the CostPrice strings.
     */
    private void sortCostMoney() {
        if (IsDesc_Mon) {
            for (int i = 0; i < stocklist_main.size() - 1; i++) {
                for (int j = 0; j < stocklist_main.size() - 1 - i; j++) {
                    if (Double.parseDouble(stocklist_main.get(j).CostPrice) < Double.parseDouble(stocklist_main.get(j + 1).CostPrice)) {
                        StockRemain tempobj = stocklist_main.get(j);
                        stocklist_main.set(j, stocklist_main.get(j + 1));
                        stocklist_main.set(j + 1, tempobj);
                    }
                }
            }
        } else {
            for (int i = 0; i < stocklist_main.size() - 1; i++) {
                for (int j = 0; j < stocklist_main.size() - 1 - i; j++) {
                    if (Double.parseDouble(stocklist_main.get(j).CostPrice) > Double.parseDouble(stocklist_main.get(j + 1).CostPrice)) {
                        StockRemain tempobj = stocklist_main.get(j);
                        stocklist_main.set(j, stocklist_main.get(j + 1));
                        stocklist_main.set(j + 1, tempobj);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply from the scanner screen with its result code is handled. Its code extra is
        // looked up exactly, and the reply returns as FlayPrecisequery.
        if (requestCode == 5 && resultCode == ScanstorkActivity.RESULT_CODE) {
            final String code = data.getStringExtra("code");
            new Thread() {
                @Override
                public void run() {
                    String BranchIds = pref.getShare().getString("门店", "");
                    if (!"".equals(BranchIds)) {
                        storkhttp.onQuerry(BranchIds, code, "client/clientitems/SelsectItemStockQty", FlayPrecisequery);
                    } else {
                        storkhttp.onQuerry(SysParm.getSystem("BranchId", ""), code, "client/clientitems/SelsectItemStockQty", FlayPrecisequery);
                    }
                }
            }.start();
        }

    }

    /**
     * Sets up the built-in hardware for the posType read in isN900. Each branch matches one value
     * exactly, and any other value sets up nothing here.
     */
    private void initS900() {
        if (isN900.equals("80")) {
            LklPrinter.bindService(mcontext);
        }

        if (isN900.equals("8610")) {
            //8610 获取电量
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            receiver = new BatteryInfoBroadcastReceiver();
            registerReceiver(receiver, batteryLevelFilter);
            //8610 内置扫描枪
            scan = new ScanConnect(this, hander);
        }

        if (isN900.equals("6")) {
            //打开二维模组
            intentService.putExtra(KEY_ACTION, TONE);
            // Starts the barcode service with the KEY_ACTION extra. Its results arrive through
            // mReceiver, which onResume registers for this posType.
            startService(intentService);
        }

        if (isN900.equals("960")) {
            ldPresenter = new LDScanPresenter(scanView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the filter icon on every resume. It is red while any of the four filters is saved.
        if (ivHighSearch != null) {
            String categoryIds = pref.getShare().getString("类别", "");
            String BranchIds = pref.getShare().getString("门店", "");
            String BrandIds = pref.getShare().getString("品牌", "");
            String VendorIds = pref.getShare().getString("供应商", "");
            if ("".equals(categoryIds) && "".equals(BranchIds) && "".equals(BrandIds) && "".equals(VendorIds)) {
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
            } else {
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
            }

        }
        if (isN900.equals("500")) {
            // Created before the receiver is registered, because mReceiver beeps through it for
            // this action.
            beepManager = new BeepManager((Activity) mcontext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jl.codedata");
            registerReceiver(mReceiver, intentFilter);
        } else if (isN900.equals("900")) {
            // Connecting runs on deviceExecutor, off the UI thread and after any disconnect queued
            // by onPause.
            deviceExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            });
        } else if (isN900.equals("6")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_barcode_broadcast");
            registerReceiver(mReceiver, filter);
        } else if (isN900.equals("960")) {
            ldPresenter.bindDeviceService(this);
        }
    }

    /**
     * This disconnects on the device thread, before any later connect, and nulls the static
     * deviceManager. connectDevice fetches it again on the next resume.
     */
    public void disconnect() {
        deviceExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (deviceManager != null) {
                        deviceManager.disconnect();
                        deviceManager = null;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases what onResume set up for the same posType, so registrations and bindings stay
        // paired.
        if (isN900.equals("500")) {
            unregisterReceiver(mReceiver);
        } else if (isN900.equals("900")) {
            disconnect();
        } else if (isN900.equals("6")) {
            unregisterReceiver(mReceiver);
        } else if (isN900.equals("960")) {
            ldPresenter.unbindDeviceService();
        }
    }

    public void connectDevice() {
        try {
            // Fetches the device manager again, because disconnect may have set the shared field
            // to null.
            deviceManager = ConnUtils.getDeviceManager();
            NLbeepManager = new BeepManager((Activity) mcontext);
            // Initialises with the driver class name, default connection parameters and a listener
            // for connection-close events. A failed close event shows a toast.
            deviceManager.init(mcontext, "com.newland.me.K21Driver", new NSConnV100ConnParams(),
                    new DeviceEventListener<ConnectionCloseEvent>() {

                        @Override
                        public void onEvent(ConnectionCloseEvent connCloseEvent, Handler handler) {
                            if (connCloseEvent.isSuccess()) {
                            }
                            if (connCloseEvent.isFailed()) {
                                ShowToast.Showtoast(mcontext, "设备链接异常断开！");
                            }
                        }

                        @Override
                        public Handler getUIHandler() {
                            return null;
                        }

                    });
            deviceManager.connect();
            deviceManager.getDevice().setBundle(new NSConnV100ConnParams());
        } catch (Exception e) {
            Log.e(Tag, "connectDevice", e);
            // Failures go to hander as code 4, so the toast is shown on the main thread.
            hander.obtainMessage(4, "扫描设备连接失败：" + e.getMessage()).sendToTarget();
        }
    }

    public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

                // Converts the raw battery level to a percentage of scale. For example, level 45
                // with scale 50 gives 90.
                ConstantUtil.level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);
                ConstantUtil.level = ConstantUtil.level * 100 / scale;
            }

        }

    }

    //销售价格与成本价格转化
    class MoneySeletedListener implements View.OnClickListener {
        /**
         * One popup per listener, reused on each tap. Its content is inflated and wired again on
         * every click.
         */
        final PopupWindow popWnd = new PopupWindow(mcontext);

        public PopupWindow getPopWnd() {
            return popWnd;
        }

        @Override
        public void onClick(View v) {
            View contentView = LayoutInflater.from(mcontext).inflate(
                    R.layout.selmoney_popup, null);
            popWnd.setContentView(contentView);
            popWnd.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popWnd.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popWnd.setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            //销售价格
            final TextView tv_sale_selected;
            final ImageView iv_sale_selected;
            LinearLayout ly_sale_selected = (LinearLayout) contentView.findViewById(R.id.ly_sale_selected);
            tv_sale_selected = (TextView) contentView.findViewById(R.id.tv_sale_selected);
            iv_sale_selected = (ImageView) contentView.findViewById(R.id.iv_sale_selected);
            //成本价格
            final TextView tv_cost_selected;
            final ImageView iv_cost_selected;
            LinearLayout ly_cost_selected = (LinearLayout) contentView.findViewById(R.id.ly_cost_selected);
            tv_cost_selected = (TextView) contentView.findViewById(R.id.tv_cost_selected);
            iv_cost_selected = (ImageView) contentView.findViewById(R.id.iv_cost_selected);
            //设置监听事件
            ly_sale_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSaleSelected = true;
                    tv_sale_selected.setTextColor(getResources().getColor(R.color.blue_color));
                    iv_sale_selected.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                    tv_cost_selected.setTextColor(getResources().getColor(R.color.color_black5));
                    iv_cost_selected.setImageDrawable(getResources().getDrawable(R.drawable.empty));
                    // The totals stay null until the first page reply, so the text is only updated
                    // once a value exists.
                    if (saleprice != null) {
                        tv_totalprice.setText("￥" + ExtFunc.round(Double.parseDouble(saleprice), 2));
                    }
                    // After choosing a price type, the cached total is shown at once. refresh then
                    // reloads the first page so the server sorts and totals by the new price field.
                    refresh();
                    popWnd.dismiss();
                }
            });
            ly_cost_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSaleSelected = false;
                    tv_sale_selected.setTextColor(getResources().getColor(R.color.color_black5));
                    iv_sale_selected.setImageDrawable(getResources().getDrawable(R.drawable.empty));
                    tv_cost_selected.setTextColor(getResources().getColor(R.color.blue_color));
                    iv_cost_selected.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                    if (costprice != null) {
                        tv_totalprice.setText("￥" + ExtFunc.round(Double.parseDouble(costprice), 2));
                    }
                    refresh();
                    popWnd.dismiss();
                }
            });
            //进行状态的更改
            if (isSaleSelected) {
                tv_sale_selected.setTextColor(getResources().getColor(R.color.blue_color));
                iv_sale_selected.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                tv_cost_selected.setTextColor(getResources().getColor(R.color.color_black5));
                iv_cost_selected.setImageDrawable(getResources().getDrawable(R.drawable.empty));
            } else {
                tv_sale_selected.setTextColor(getResources().getColor(R.color.color_black5));
                iv_sale_selected.setImageDrawable(getResources().getDrawable(R.drawable.empty));
                tv_cost_selected.setTextColor(getResources().getColor(R.color.blue_color));
                iv_cost_selected.setImageDrawable(getResources().getDrawable(R.drawable.selected));
            }

            // Shown just below the money bar.
            popWnd.showAsDropDown(ly_storemoney, 0, 0);
        }
    }


    /**
     * Registered in onResume for posTypes "500" and "6", each with its own action. Each branch
     * puts the code in the search box, which starts the debounced search.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jl.codedata")) {//条码消息广播
                beepManager.playBeepSoundAndVibrate();
                String bar_code = intent.getStringExtra("msg");
                Log.i("code1", bar_code);
                et_search.setText(bar_code);
            }
            if (intent.getAction().equals("action_barcode_broadcast")) {//接收扫描广播
                String codestrBarcode = intent.getExtras().getString("key_barcode_string")
                        .replace("\r", "");
                Log.i("code2", codestrBarcode);
                et_search.setText(codestrBarcode);

            }
        }
    };

}
