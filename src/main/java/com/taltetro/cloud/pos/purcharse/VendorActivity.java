/*
 * Shows a paged, searchable vendor list. Every page query is started on a background thread
 * through VendorHttp, and vendorhandler parses the JSON reply on the main thread into the shared
 * static vendorslist, then rebinds the ListView. Typing in the search box is debounced by 200 ms
 * before a new query from page 1 is sent. Pulling down steps to the previous page and pulling up
 * to the next, and each replaces the list rather than appending to it. At either end a locally
 * posted what 1000 message closes the pull with a toast. currentPage, TotalPages, IsUp and
 * isRefresh are shared between the worker threads and the handler, and page changes happen under
 * the activity's lock.
 */
package com.taltetro.cloud.pos.purcharse;

import android.app.Activity;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.CommonUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.pullrefresh.PullableListView;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.adapter.VendorItemAdapter;
import com.taltetro.tdhelper.net.VendorHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorActivity extends Activity implements MyPullToRefreshLayout.OnRefreshListener {

    public static String Tag = "VendorActivity";

    /**
     * arg1 sub-codes of a what 1000 message: FlayInitquery tags a vendor page reply, while the
     * other two are posted locally when a pull passes the last or the first page.
     */
    public static final int FlayInitquery = 101;
    public static final int FlayLoadMoreEnd = 104;
    public static final int FlayRefreshTop = 109;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.v_title)
    View vTitle;
    @BindView(R.id.iv_addvendor)
    ImageView ivAddvendor;
    @BindView(R.id.head_view)
    RelativeLayout headView;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.lv_vendor)
    PullableListView lvVendor;
    @BindView(R.id.layoutcontent)
    RelativeLayout layoutcontent;

    // 刷新的相关控件
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.loading_icon)
    ImageView loadingIcon;
    @BindView(R.id.loadstate_tv)
    TextView loadstateTv;
    @BindView(R.id.loadstate_iv)
    ImageView loadstateIv;
    @BindView(R.id.pullup_icon)
    ImageView pullupIcon;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @BindView(R.id.loadmore_view)
    RelativeLayout loadmoreView;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.dish_refreshview)
    MyPullToRefreshLayout dishRefreshview;

    /**
     * 1-based page last requested; moved by the pull gestures and reset to 1 by every new search.
     */
    private int currentPage = 1;            //查询当前页码
    /**
     * Page count from the latest reply's TotalPages. It is 0 until a reply has been parsed, which
     * makes the first pull-up end at once (page 1 becomes 2, fails the check and is set back to
     * 1).
     */
    private int TotalPages = 0;            //总页数

    /**
     * Chooses which pull indicator to close: true for pull-down (refreshFinish), false for pull-up
     * (loadmoreFinish).
     */
    private boolean IsUp = false;           //是否向上刷新
    /**
     * Set only when a pull gesture starts a query, so replies to the initial load or a typed
     * search never touch pullToRefreshLayout, which stays null until the first gesture.
     */
    private boolean isRefresh = false;
    public Context mContext;

    MyPullToRefreshLayout pullToRefreshLayout;
    /**
     * Static, so the parsed rows are shared by every instance and outlive the activity; each reply
     * clears it and refills it with one page.
     */
    public static List<Vendor> vendorslist = new ArrayList<Vendor>();

    private static Handler handler = new Handler();

    VendorHttp vendorHttp;
    /**
     * Rows requested per page.
     */
    int pagesize = 30;
    long cur_time;
    /**
     * Debounce window in milliseconds for search edits.
     */
    int delaytime = 200;

    TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int size, int arg3) {
        }

        // Each edit stamps cur_time and replaces any pending search with one due delaytime later,
        // so only a pause in typing sends a query. Example: edits at 0 ms and 150 ms cancel the
        // first post, and the search runs at 350 ms.
        @Override
        public void afterTextChanged(Editable s) {
            Log.i(Tag, "afterTextChanged " + s.toString());
            cur_time = SystemClock.uptimeMillis();
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }

    };
    /**
     * Only used as a Runnable posted to handler, so run() executes on the main thread and the
     * Thread itself is never started.
     */
    private Thread webthread = new Thread(new Runnable() {
        public void run() {
            long time = SystemClock.uptimeMillis();
            Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // Second debounce guard: skips the search if another edit landed less than delaytime
            // ago.
            if (time - cur_time >= delaytime) {
                String searchStr = etSearch.getText().toString().trim();
                refreshVendor(searchStr);
            }
        }
    });
    /**
     * Pull-down steps back one page. On page 1 the decrement reaches 0, so the counter is restored
     * to 1 and a FlayRefreshTop message closes the indicator instead of querying.
     */
    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = true;
        new Thread() {
            @Override
            public void run() {
                // The activity lock keeps this counter change and the query start from
                // interleaving with another pull or a new search running on a different thread.
                synchronized (VendorActivity.this) {
                    currentPage--;
                    if (currentPage > 0) {
                        isRefresh = true;
                        String SearchStr = CommonUtil.Null2emptyStr(etSearch.getText());
                        vendorHttp.onQueryVendor("client/ClinentVendor/VendorLists", FlayInitquery, currentPage, pagesize, SearchStr,false);
                    } else {                         //已经是顶部了
                        currentPage = 1;
                        Log.i(Tag, "<--end-->");
                        Message msg = Message.obtain();
                        msg.what = 1000;
                        msg.arg1 = FlayRefreshTop;
                        vendorhandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * Pull-up steps forward one page if one exists. Example: with TotalPages 3 on page 3, the
     * counter goes to 4, fails the check, is set back to 3, and a FlayLoadMoreEnd message is sent.
     */
    @Override
    public void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = false;
        new Thread() {
            @Override
            public void run() {
                synchronized (VendorActivity.this) {
                    currentPage++;
                    if (currentPage <= TotalPages) {
                        isRefresh = true;
                        String SearchStr = CommonUtil.Null2emptyStr(etSearch.getText());
                        vendorHttp.onQueryVendor("client/ClinentVendor/VendorLists", FlayInitquery, currentPage, pagesize, SearchStr,false);
                    } else {                    //已经是底部了
                        currentPage = TotalPages;
                        // With TotalPages 0 the clamp would give page 0, so it is raised to the
                        // 1-based minimum.
                        if (currentPage == 0) currentPage = 1;
                        Log.i(Tag, "<--end-->");
                        Message msg = Message.obtain();
                        msg.what = 1000;
                        msg.arg1 = FlayLoadMoreEnd;
                        vendorhandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * Views must be bound before setOnRefreshListener and the first load, since both use the
     * injected fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.aty_vendordoc);
        ButterKnife.bind(this);
        dishRefreshview.setOnRefreshListener(this);
        refreshVendor("");
        etSearch.addTextChangedListener(mTextWatcher);
    }

    /**
     * Starts a fresh query for SearchStr from page 1 on a new thread. Each call creates a new
     * VendorHttp bound to vendorhandler, replacing the instance the pull gestures use.
     */
    private void refreshVendor(String SearchStr) {
        vendorHttp = new VendorHttp(this, vendorhandler);
        new Thread() {
            @Override
            public void run() {
                synchronized (VendorActivity.this) {
                    // A new search starts from the first page.
                    currentPage = 1;
                    vendorHttp.onQueryVendor("client/ClinentVendor/VendorLists", FlayInitquery, currentPage, pagesize, SearchStr,false);
                }
            }
        }.start();
    }

    /**
     * Closes the indicator of the gesture that started the current query with the given result
     * code, and only when a gesture is pending; the callers here pass 1 for failure.
     */
    private void finishPull(int result) {
        if (isRefresh) {
            if (IsUp) pullToRefreshLayout.refreshFinish(result);
            else pullToRefreshLayout.loadmoreFinish(result);
            isRefresh = false;
        }
    }

    /**
     * Created during construction on the main thread, so all UI updates below run there even
     * though queries start on worker threads. what 1000 is a result whose arg1 gives its kind;
     * 1001, 1002 and 1007 each dismiss the progress bar, show an alert with msg.obj as its text
     * and close any pending pull indicator with 1.
     */
    public Handler vendorhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            // The delete icon tracks whether the search box holds non-blank text
                            // when a reply arrives.
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.VISIBLE);
                            } else {
                                ivDelete.setVisibility(View.GONE);
                            }
                            try {
                                // msg.obj must be a JSON object string carrying TotalPages and a
                                // Vendors array.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                // TotalPages is read before the array, so the pull-up bound is
                                // updated even when the vendor rows later fail to parse.
                                TotalPages = jsobj.getInt("TotalPages");
                                JSONArray vendorsjso = jsobj.getJSONArray("Vendors");
                                // Any missing key throws inside this loop. The catch then resets
                                // the adapter and finishes the indicator, and the list keeps
                                // whatever was parsed before the throw.
                                vendorslist.clear();
                                for (int i = 0; i < vendorsjso.length(); i++) {
                                    Vendor vendor = new Vendor();
                                    JSONObject orderjso = vendorsjso.getJSONObject(i);
                                    vendor.VendorId = orderjso.getLong("Id");
                                    vendor.Code = orderjso.getString("Code");
                                    vendor.Name = orderjso.getString("Name");
                                    vendor.Mnemonic = orderjso.getString("Mnemonic");
                                    vendor.Type = orderjso.getString("Type");
                                    vendor.Status = orderjso.getString("Status");
                                    vendor.Contacts = orderjso.getString("Contacts");
                                    vendor.Phone = orderjso.getString("Phone");
                                    vendor.Address = orderjso.getString("Address");
                                    vendor.Memo = orderjso.getString("Memo");
                                    vendorslist.add(vendor);
                                }

                                // A new adapter is set on every reply, so the list shows exactly
                                // the page just parsed.
                                lvVendor.setAdapter(new VendorItemAdapter(vendorslist, mContext, vendorhandler));
                                if (isRefresh) {
                                    if (IsUp) pullToRefreshLayout.refreshFinish(0);
                                    else pullToRefreshLayout.loadmoreFinish(0);
                                    isRefresh = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                lvVendor.setAdapter(new VendorItemAdapter(vendorslist, mContext, vendorhandler));
                                finishPull(1);
                            }
                            break;
                        // Posted by onLoadMore when no next page exists; it closes the pull-up
                        // indicator with 1 after a toast.
                        case FlayLoadMoreEnd:
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null)
                                pullToRefreshLayout.loadmoreFinish(1);
                            break;
                        // Posted by onRefresh on page 1; it closes the pull-down indicator with 1
                        // after a toast.
                        case FlayRefreshTop:
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null)
                                pullToRefreshLayout.refreshFinish(1);
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", Gravity.NO_GRAVITY);
                    finishPull(1);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", Gravity.NO_GRAVITY);
                    finishPull(1);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", Gravity.NO_GRAVITY);
                    finishPull(1);
                    break;

            }
        }
    };

    /**
     * Each time the activity comes to the front, the search is cleared and page 1 is reloaded; on
     * first launch this runs right after the load onCreate started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The watcher is attached by now, so this setText also schedules a debounced search for
        // the empty string.
        etSearch.setText("");
        ivDelete.setVisibility(View.GONE);
        refreshVendor("");
    }

    /**
     * Clearing the text through iv_delete reaches the search through the watcher, which reloads
     * the unfiltered list after the debounce.
     */
    @OnClick({R.id.iv_back, R.id.iv_delete, R.id.iv_addvendor, R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_delete:
                etSearch.setText("");
                break;
            case R.id.iv_addvendor:     //新建供应商
                Intent it_addvendor = new Intent(this, AddVendorActivity.class);
                startActivity(it_addvendor);
                break;
        }
    }
}
