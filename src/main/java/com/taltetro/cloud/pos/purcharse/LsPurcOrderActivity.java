/*
 * Lists purchase receive and return sheets page by page, with a debounced sheet-number search and
 * an advanced filter panel for dates, audit status, sheet type, vendor and handler. Each query
 * builds m_query on a background thread from the page counters, adds the filters stored in
 * SharedPreUtil through setAdance_filter, and calls purchaseHttp.onQuerryPorder. Replies come back
 * through purchaseHandler, which parses the JSON, replaces orderlist and rebinds the list adapter.
 * Radio-button and chip listeners write their choices to the preferences, and queries read them
 * back, so a saved choice outlives the screen. Paging gestures share currentPage, TotalPages, IsUp
 * and isRefresh with the handler.
 */
package com.taltetro.cloud.pos.purcharse;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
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
import com.taltetro.tdhelper.adapter.LsPorderItemAdapter;
import com.taltetro.tdhelper.net.LsPurchaseHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also acts as the pull-to-refresh listener for the order list; paging gestures
 * arrive through onRefresh and onLoadMore.
 */
public class LsPurcOrderActivity extends ScanInitActivity implements MyPullToRefreshLayout.OnRefreshListener {
    public String Tag = this.getClass().getSimpleName();
    /**
     * arg1 tags for messages with what 1000: list-query replies carry FlayInitquery, and the
     * paging threads post the other two themselves when no request is sent.
     */
    public static final int FlayInitquery = 0x067;
    public static final int FlayLoadMoreEnd = 0x068;
    public static final int FlayRefreshTop = 0x06D;
    /**
     * Zero-based page index, sent as PageNumber; the paging threads change it and refresh() reuses
     * it.
     */
    private int currentPage = 0;
    /**
     * Page count derived in purchaseHandler from the last successful reply's TotalCount; it stays
     * 0 until a reply arrives.
     */
    private int TotalPages = 0;
    /**
     * True after a pull-down and false after a pull-up, so the handler knows which pull animation
     * to finish.
     */
    private boolean IsUp = false;
    /**
     * Set only by the paging threads, so replies started by refresh() or the confirm button leave
     * the pull layout alone.
     */
    private boolean isRefresh = false;
    int pagesize = 10;
    /**
     * Created in onCreate with purchaseHandler, which is where all its replies arrive.
     */
    LsPurchaseHttp purchaseHttp;
    /**
     * Vendors and operators are loaded in onCreate and turned into filter chips each time the
     * advanced panel opens.
     */
    List<Vendor> vendors=new ArrayList<>();
    List<Operator> operators=new ArrayList<>();
    /**
     * Created without a looper argument while the activity is constructed, so messages are handled
     * on that thread's looper. what 1000 carries query replies and the local paging notices; 1001,
     * 1002 and 1007 close the progress bar and show an alert, each with its own title and msg.obj
     * as the body. Any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler purchaseHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            // The clear icon reappears after a search reply whenever the search
                            // box still holds text.
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.VISIBLE);
                            }
                            try {
                                // The reply is a JSON object whose Code must be 0 for success;
                                // Message is used only in the failure toast.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                if (code == 0) {
                                    JSONArray ordersjson = jsobj.optJSONArray("Sheets");
                                    int totalcount = jsobj.optInt("TotalCount");
                                    // Ceiling division. For example, TotalCount 25 with pagesize
                                    // 10 gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages; TotalCount
                                    // 30 gives exactly 3; TotalCount 0 gives 0.
                                    TotalPages = totalcount % pagesize == 0 ? totalcount / pagesize : ((totalcount / pagesize)) + 1;
                                    // Each reply replaces the list instead of appending, so the
                                    // screen shows one page at a time and paging steps between
                                    // pages.
                                    orderlist.clear();
                                    if (ordersjson == null || ordersjson.length() <= 0) {
                                        // An empty or missing Sheets array still gets a fresh
                                        // adapter, so the old rows disappear.
                                        LsPorderItemAdapter adapter = new LsPorderItemAdapter(orderlist, mContext);
                                        lvOrder.setAdapter(adapter);
                                    } else {
                                        for (int i = 0; i < ordersjson.length(); i++) {
                                            StockSheet order = new StockSheet();
                                            JSONObject orderjso = ordersjson.getJSONObject(i);
                                            // Id is read with getLong, which throws when it is
                                            // absent, and the throw skips the remaining sheets and
                                            // the adapter update. The other fields use opt
                                            // getters, which return defaults instead.
                                            order.setId(orderjso.getLong("Id"));
                                            order.setSheetNo(orderjso.optString("SheetNo"));
                                            order.setAmount(orderjso.optDouble("Amount"));
                                            order.setStatus(orderjso.optString("Status"));
                                            order.setOperDate(orderjso.optString("OperDate"));
                                            order.setWorkerName(orderjso.optString("WorkerName"));
                                            order.setVendorName(orderjso.optString("VendorName"));
                                            order.setTransNo(orderjso.optString("TransNo"));
                                            order.setBranchName(orderjso.optString("BranchName"));
                                            order.setMemo(orderjso.optString("Memo"));
                                            orderlist.add(order);
                                        }
                                        LsPorderItemAdapter adapter = new LsPorderItemAdapter(orderlist, mContext);
                                        lvOrder.setAdapter(adapter);
                                    }
                                    // The pull animation is finished with state 0 only when a
                                    // paging gesture started this query, and the flag is cleared
                                    // so later non-paging replies skip this step.
                                    if (isRefresh) {
                                        if (IsUp) {
                                            pullToRefreshLayout.refreshFinish(0);
                                        } else {
                                            pullToRefreshLayout.loadmoreFinish(0);
                                        }
                                        isRefresh = false;
                                    }
                                } else {
                                    Toast.makeText(mContext, "查询失败"+"," + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                            }
                            return;
                        // Posted by onLoadMore when no further page exists. The null checks matter
                        // because pullToRefreshLayout is assigned only in the paging callbacks.
                        case FlayLoadMoreEnd:
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null)
                                pullToRefreshLayout.loadmoreFinish(1);
                            return;
                        // Posted by onRefresh when the counter would go below the first page.
                        case FlayRefreshTop:
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null)
                                pullToRefreshLayout.refreshFinish(1);
                            return;
                    }
                    return;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                    return;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                    return;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
                default:
                    return;
            }
        }
    };
    List<StockSheet> orderlist = new ArrayList<StockSheet>();
    HashMap m_query = new HashMap();
    int delaytime = 200;
    /**
     * Debounces the search box. Every edit records the time and reschedules webthread, so only the
     * last edit in a burst triggers a query.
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
            // Timestamp of the latest edit, which webthread compares against when it runs.
            cur_time = SystemClock.uptimeMillis();
            if (handler != null) {
                // Cancelling the pending post before reposting keeps at most one search queued.
                // For example, three keys typed 50 ms apart leave only the post from the third
                // key, which runs 200 ms after it.
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }

    };
    /**
     * Static and created without a looper argument, so it posts to the looper of the thread that
     * initialises the class.
     */
    private static Handler handler = new Handler();
    // Searches only once typing has paused for at least delaytime ms
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The handler invokes run() directly and start() is never called, so this body runs on
            // the handler's looper thread. refresh then does the network work on its own thread.
            long time = SystemClock.uptimeMillis();
            Log.i(Tag, "" + (time - cur_time) + "<------------------" + "Thread id " + Thread.currentThread().getId());
            // A second check on the pause. With the last edit at time t and the post due at t +
            // 200, the difference is at least 200 and the search goes ahead.
            if ((time - cur_time) >= delaytime) {
                String SheeNo = etSearch.getText().toString().trim();
                refresh(SheeNo);
            }
        }
    });
    /**
     * Written by afterTextChanged and read by webthread.
     */
    long cur_time;
    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        // The layout reference is stored for purchaseHandler, which finishes its animations after
        // the reply arrives.
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = true;
        // The request runs on a new thread each time, and the reply comes back through
        // purchaseHandler.
        new Thread() {
            @Override
            public void run() {
                // Pull-down steps back one page. From page 1 it requests the first page, 0. From
                // page 0 the counter goes below 0, is held at 0 and the "top" message is shown.
                currentPage--;
                if (currentPage >= 0) {
                    m_query.clear();
                    m_query.put("PageNumber", currentPage);
                    m_query.put("PageSize", pagesize);
                    setAdance_filter(m_query);
                    isRefresh = true;
                    // The filter preferences are reapplied here, but the SheetNo from the search
                    // box is not, so a pull-down pages over the unfiltered sheet numbers.
                    purchaseHttp.onQuerryPorder("client/clientpurchase/querylist", FlayInitquery, m_query);
                } else {
                    currentPage = 0;
                    Log.i(Tag, "<--end-->");
                    // No request is made at the top, so a local FlayRefreshTop message is posted
                    // to purchaseHandler to finish the pull animation on its thread.
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayRefreshTop;
                    purchaseHandler.sendMessage(msg);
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
                // Advances before checking. For example, with TotalPages 3 and currentPage 2, it
                // becomes 3, which is not below 3, so the end branch runs and pulls it back to 2.
                currentPage++;
                if (currentPage < TotalPages) {
                    m_query.clear();
                    m_query.put("PageNumber", currentPage);
                    m_query.put("PageSize", pagesize);
                    setAdance_filter(m_query);
                    isRefresh = true;
                    purchaseHttp.onQuerryPorder("client/clientpurchase/querylist", FlayInitquery, m_query);
                } else {
                    // When the counter steps exactly one past the last page, it is moved back to
                    // the last index so the next pull-down returns to the page before it.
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

    @Override
    public void setRzEtSearchTxt(final String result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                etSearch.setText(result);
            }
        });
    }

    @Override
    public void setD5500EtSearchTxt(String result) {
        etSearch.setText(result);
    }

    /**
     * Overlay holding the new-order choices. Its empty click listener makes it clickable, so taps
     * on the overlay do not reach views underneath.
     */
    View lyAddorder;
    @BindView(R.id.tvReceiveOrder)
    TextView tvReceiveOrder;
    @BindView(R.id.ivReceiveOrder)
    ImageView ivReceiveOrder;
    @BindView(R.id.tvReturnOrder)
    TextView tvReturnOrder;
    @BindView(R.id.ivReturnOrder)
    ImageView ivReturnOrder;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_porder);
        ButterKnife.bind(this);
        lyAddorder = findViewById(R.id.ly_addorder);
        lyAddorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        pref = new SharedPreUtil(this);
        etSearch.setHint("输入采购收货/退货单号查询");
        mContext = this;
        dishRefreshview.setOnRefreshListener(this);
        purchaseHttp = new LsPurchaseHttp(mContext, purchaseHandler);

        etSearch.addTextChangedListener(mTextWatcher);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curtime = sdf.format(new Date());
        // With the pattern "yyyy-MM-dd", the first eight characters are "yyyy-MM-", and appending
        // "01" gives the first day of the current month.
        tvStime.setText(curtime.substring(0, 8) + "01");
        tvEtime.setText(curtime);
        // The date range is written to the preferences on every creation, so each visit starts
        // with the current month, while status and sheet type keep their saved values.
        pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
        pref.putString(SharedPreUtil.etime, curtime);
        pref.commit();
        // Listeners are attached before the saved choice is checked, so restoring the choice also
        // styles the button. Status "2" means all, "1" audited and "0" unaudited.
        setRb(rbAll, SharedPreUtil.audit_status, "2");
        setRb(rbAudited, SharedPreUtil.audit_status, "1");
        setRb(rbUnaudit, SharedPreUtil.audit_status, "0");
        // The default "2" means a fresh install starts on "all"; an unknown value leaves no button
        // checked.
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "2");
        if(!"".equals(Status)){
            if("1".equals(Status)){
                rbAudited.setChecked(true);
            }else if("0".equals(Status)){
                rbUnaudit.setChecked(true);
            }else if("2".equals(Status)){
                rbAll.setChecked(true);
            }
        }else{
            rbAll.setChecked(true);
        }
        // Sheet type "" means all, and "PI" and "RO" are the two sheet kinds; setAdance_filter
        // sends the value as TransNo.
        setRb(rbAllorder, SharedPreUtil.SheetType, "");
        setRb(rbReceiveOrder, SharedPreUtil.SheetType, "PI");
        setRb(rbReturnOrder, SharedPreUtil.SheetType, "RO");
        String SheetType = pref.getShare().getString(SharedPreUtil.SheetType, "");
        if(!"".equals(SheetType)){
            if("PI".equals(SheetType)){
                rbReceiveOrder.setChecked(true);
            }else if("RO".equals(SheetType)){
                rbReturnOrder.setChecked(true);
            }
        }else{
            rbAllorder.setChecked(true);
        }
        // Read once per creation, so vendors or operators added later appear only after the
        // activity is recreated.
        vendors = Vendor.listAll(Vendor.class);
        operators=Operator.listAll(Operator.class);
    }

    /**
     * Ties a radio button to a preference key. Checking it saves the value, paints it blue and
     * turns the filter icon red unless the value is a default ("2" or ""); unchecking only
     * repaints it gray, and the icon turns plain again only in the clear or confirm handlers.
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
                    if(!("2".equals(value)|"".equals(value))){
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
        // Reloads on every return to the foreground, for example after LsAddOrderActivity closes,
        // using the current page and saved filters without a sheet number.
        super.onResume();
        refresh("");
    }

    /**
     * Queries the current page, which is not reset here. An empty sheetno omits SheetNo, so the
     * server filters only by the saved preferences.
     */
    private void refresh(final String sheetno) {
        new Thread() {
            @Override
            public void run() {
                m_query.clear();
                m_query.put("PageNumber", currentPage);
                m_query.put("PageSize", pagesize);
                if(!"".equals(sheetno)){
                    m_query.put("SheetNo", sheetno);
                }
                setAdance_filter(m_query);
                // isRefresh is left unchanged, so this reply does not finish a pull animation.
                purchaseHttp.onQuerryPorder("client/clientpurchase/querylist", FlayInitquery, m_query);
            }
        }.start();
    }

    @BindView(R.id.tv_stime)
    TextView tvStime;
    @BindView(R.id.tv_etime)
    TextView tvEtime;

    /**
     * Copies saved filters into the query map and skips only empty values, so Status "2" is still
     * sent. EndDate gets " 23:59:59" appended, so a range that ends on a given day includes all of
     * that day.
     */
    private void setAdance_filter(HashMap m) {
        String StartDate = pref.getShare().getString(SharedPreUtil.stime, "");
        if (!"".equals(StartDate)) {
            m.put("StartDate", StartDate);
        }
        String EndDate = pref.getShare().getString(SharedPreUtil.etime, "");
        if (!"".equals(EndDate)) {
            m.put("EndDate", EndDate+" 23:59:59");
        }
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "");
        if (!"".equals(Status)) {
            m.put("Status", Status);
        }
        String SheetType = pref.getShare().getString(SharedPreUtil.SheetType, "");
        if (!"".equals(SheetType)) {
            // Sheet type is sent under the key TransNo.
            m.put("TransNo", SheetType);
        }
        String VendorId = pref.getShare().getString(SharedPreUtil.VendorId, "");
        if (!"".equals(VendorId)) {
            m.put("VendorId", VendorId);
        }
        String WorkerId = pref.getShare().getString(SharedPreUtil.WorkerId, "");
        if (!"".equals(WorkerId)) {
            m.put("WorkerId", WorkerId);
        }
    }

    /**
     * Single dispatcher for the toolbar, filter panel, radio buttons and new-order overlay.
     */
    @OnClick({R.id.iv_wback, R.id.iv_addorder,R.id.iv_addorder2,R.id.iv_sarrow, R.id.iv_earrow, R.id.bt_clear, R.id.bt_confirm, R.id.iv_delete, R.id.iv_highSearch
            ,R.id.rb_all, R.id.rb_unaudit, R.id.rb_audited,R.id.rb_allorder, R.id.rb_receive_order, R.id.rb_return_order,R.id.tvReceiveOrder,R.id.ivReceiveOrder
            ,R.id.tvReturnOrder,R.id.ivReturnOrder})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            // initView must run first because it assigns the LoopViews and popup buttons that
            // initData and initEvent use; the chosen date goes only into the text view until
            // confirm is pressed.
            case R.id.iv_sarrow:
                initView(tvStime);
                initData();
                initEvent();
                break;
            case R.id.iv_earrow:
                initView(tvEtime);
                initData();
                initEvent();
                break;
            // Resets every filter preference to its default. The setChecked calls fire the setRb
            // listeners, which save "2" and "" again.
            case R.id.bt_clear:
                isAdvanced=false;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String curtime = sdf.format(new Date());
                tvStime.setText(curtime.substring(0, 8) + "01");
                tvEtime.setText(curtime);
                pref.putString(SharedPreUtil.stime,  curtime.substring(0, 8) + "01");
                pref.putString(SharedPreUtil.etime, curtime);
                pref.putString(SharedPreUtil.audit_status, "2");
                pref.putString(SharedPreUtil.SheetType, "");
                pref.putString(SharedPreUtil.VendorId, "");
                pref.putString(SharedPreUtil.WorkerId, "");
                pref.commit();
                rbAll.setChecked(true);
                rbAllorder.setChecked(true);
                tvVendor.setText("请选择");
                tvHandlers.setText("请选择");
                // Clearing isAdvanced makes this click take the opening branch, which rebuilds the
                // vendor and handler chips from the now-empty preferences, so none is checked. The
                // click posted 50 ms later takes the closing branch and hides the panel. No query
                // is sent.
                ivHighSearch.performClick();
                 ivHighSearch.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         ivHighSearch.performClick();
                     }
                 },50);
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                break;
            case R.id.bt_confirm:
                isAdvanced=false;
                // The dates shown in the panel are saved only here, so a date picked and then
                // dismissed without confirm is never queried.
                pref.putString(SharedPreUtil.stime, "" +tvStime.getText());
                pref.putString(SharedPreUtil.etime, "" + tvEtime.getText());
                pref.commit();
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String curtime2 = sdf2.format(new Date());
                // The plain icon is chosen only when all six values match the defaults: the first
                // of the current month, today, status "2", and empty type, vendor and handler.
                if ((curtime2.substring(0, 8) + "01").equals(pref.getShare().getString(SharedPreUtil.stime, ""))
                        & curtime2.equals(pref.getShare().getString(SharedPreUtil.etime, ""))
                        & "2".equals(pref.getShare().getString(SharedPreUtil.audit_status, "2"))
                        & "".equals(pref.getShare().getString(SharedPreUtil.SheetType, ""))
                        & "".equals(pref.getShare().getString(SharedPreUtil.VendorId, ""))
                        & "".equals(pref.getShare().getString(SharedPreUtil.WorkerId, ""))) {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                } else {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                }
                new Thread() {
                    @Override
                    public void run() {
                        m_query.clear();
                        // The confirmed filter is always queried from the first page, whatever
                        // currentPage holds.
                        m_query.put("PageNumber", 0);
                        m_query.put("PageSize", pagesize);
                        setAdance_filter(m_query);
                        purchaseHttp.onQuerryPorder("client/clientpurchase/querylist", FlayInitquery, m_query);
                    }
                }.start();
                lyAdFilter.setVisibility(View.GONE);
                break;
            case R.id.iv_delete:
                // Clearing the text fires the watcher, which re-runs the search without a sheet
                // number.
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                break;
            case R.id.iv_highSearch:
                // Toggles the panel. Each opening clears and rebuilds both chip rows, so chips are
                // not duplicated and the saved selection is shown again.
                if (isAdvanced) {
                    isAdvanced = false;

                    lyAdFilter.setVisibility(View.GONE);
                } else {
                    isAdvanced = true;

                    lyAdFilter.setVisibility(View.VISIBLE);
                    FlowLayout ly_vendor = (FlowLayout) findViewById(R.id.ly_vendor);
                    ly_vendor.removeAllViews();
                    ImageView iv_vendor_arrow = (ImageView) findViewById(R.id.iv_vendor_arrow);
                    // Each opening attaches a new arrow listener whose open state starts at false.
                    setArrawClickListener(iv_vendor_arrow, ly_vendor);
                    FlowLayout ly_handlers = (FlowLayout) findViewById(R.id.ly_handlers);
                    ly_handlers.removeAllViews();
                    ImageView iv_handlers_arrow = (ImageView) findViewById(R.id.iv_handlers_arrow);
                    setArrawClickListener(iv_handlers_arrow, ly_handlers);

                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    for (int i = 0; i < vendors.size(); i++) {
                        Vendor vendor = vendors.get(i);
                        RadioButton rb = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_vendor, false);
                        setVendorListener(vendor,rb,tvVendor,SharedPreUtil.VendorId);
                        ly_vendor.addView(rb);
                    }
                    for (int i = 0; i < operators.size(); i++) {
                        Operator operator = operators.get(i);
                        RadioButton rb = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_handlers, false);
                        setHandlerListener(operator,rb,tvHandlers,SharedPreUtil.WorkerId);
                        ly_handlers.addView(rb);
                    }
                }
                break;
            // Shows the overlay; its two choices open LsAddOrderActivity with StatusCode "Receive"
            // or "Return", and iv_addorder2 only hides it.
            case R.id.iv_addorder:
                lyAddorder.setVisibility(View.VISIBLE);
                break;
            case R.id.tvReceiveOrder:
            case R.id.ivReceiveOrder:
                lyAddorder.setVisibility(View.GONE);
                Intent aty_addorder_Ct=new Intent(this, LsAddOrderActivity.class);
                aty_addorder_Ct.putExtra("StatusCode","Receive");
                startActivity(aty_addorder_Ct);
                break;
            case R.id.tvReturnOrder:
            case R.id.ivReturnOrder:
                lyAddorder.setVisibility(View.GONE);
                Intent aty_addorder_Tt=new Intent(this, LsAddOrderActivity.class);
                aty_addorder_Tt.putExtra("StatusCode","Return");
                startActivity(aty_addorder_Tt);

                break;
            case R.id.iv_addorder2:
                lyAddorder.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The open flag belongs to each listener, starts false and ignores the row's actual
     * visibility, so the first tap always shows the row and sets the down arrow.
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
     * Passes the vendor's name and VendorId to the shared chip setup; setHandlerListener does the
     * same with the operator's name and OperatorId.
     */
    private void setVendorListener(Vendor vendor,RadioButton rb,TextView tv,String prefstr){
        String childname = vendor.Name;
        long searchId=vendor.VendorId;
        setChildClickListener(rb, tv, prefstr, childname, searchId);
    }
    private void setHandlerListener(Operator operator,RadioButton rb,TextView tv,String prefstr){
        String childname = operator.Name;
        long searchId=operator.OperatorId;
        setChildClickListener(rb, tv, prefstr, childname, searchId);
    }

    /**
     * Stores the id in the tag and gives the chip a generated view id. Checking the chip copies
     * its text into tv, saves the id under prefstr as a string (a tag of 42 is saved as "42"),
     * paints it blue and turns the filter icon red.
     */
    private void setChildClickListener(final RadioButton rb, final TextView tv, final String prefstr, String childname, final long searchId) {
        Log.i(Tag, "childname" + childname);
        rb.setTag(searchId);
        rb.setText(childname);
        rb.setId(View.generateViewId());
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    String rb_text = "" + ((RadioButton) v).getText();
                    tv.setText( rb_text);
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
        // The listener is attached before this check, so restoring a saved vendor or handler also
        // fills in its label and turns the icon red.
        if (pref.getShare().getString(prefstr, "").equals(""+searchId))
            rb.setChecked(true);
    }

    /**
     * Shows the year, month and day wheels at the bottom of the view with id main. Confirm writes
     * the date into tv with month and day padded to two digits, so month 3 and day 7 become
     * "-03-07".
     */
    private void initView(final TextView tv) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.poptime,null);
        final PopupWindow popWnd = new PopupWindow(mContext);
        popWnd.setContentView(contentView);
        popWnd.setWidth(LayoutParams.MATCH_PARENT);
        popWnd.setHeight(LayoutParams.WRAP_CONTENT);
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
                tv.setText(year + "-" + (mooth < 10 ? "0" + mooth : mooth) + "-" + (day < 10 ? "0" + day : day));
                popWnd.dismiss();
            }
        });
        popWnd.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM,0,0);
    }

    /**
     * Wheel items kept as strings and parsed back by the initEvent listeners. year, mooth and day
     * hold the picked values.
     */
    ArrayList<String> list_year = new ArrayList<>();
    ArrayList<String> list_mooth = new ArrayList<>();
    ArrayList<String> list_day = new ArrayList<>();
    LoopView loopView_year;
    LoopView loopView_mooth;
    LoopView loopView_day;
    TextView tv_confirm;
    TextView tv_cancel;
    int year, mooth, day;

    /**
     * Starts the picked values at today, so confirming without scrolling yields today's date.
     * Years run from 2000 to 2030 and days always from 1 to 31, whatever the month.
     */
    private void initData() {
        year = getYear();
        mooth = getMooth();
        day = getDay();
        for (int i = 2000; i < 2031; i++) {
            list_year.add("" + i);
        }
        loopView_year.setItems(list_year);
        for (int i = 0; i < list_year.size(); i++) {
            if (Integer.parseInt(list_year.get(i)) == getYear())
                loopView_year.setCurrentPosition(i);
        }

        for (int i = 1; i < 13; i++) {
            list_mooth.add("" + i);
        }
        loopView_mooth.setItems(list_mooth);
        // Positions are zero-based, so month 3 is at index 2 and day 7 at index 6.
        loopView_mooth.setCurrentPosition(getMooth() - 1);

        for (int i = 1; i < 32; i++) {
            list_day.add("" + i);
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);
    }

    /**
     * Each getter passes a date pattern to TimeUtil.getTimeInt and returns the part as a number.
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

    @BindView(R.id.iv_handlers_arrow)
    ImageView ivHandlersArrow;
    @BindView(R.id.iv_vendor_arrow)
    ImageView ivVendorArrow;
    @BindView(R.id.tv_handlers)
    TextView tvHandlers;
    @BindView(R.id.tv_vendor)
    TextView tvVendor;
    @BindView(R.id.ly_handlers)
    FlowLayout lyHandlers;
    @BindView(R.id.ly_vendor)
    FlowLayout lyVendor;
    @BindView(R.id.ly_ad_filter)
    ScrollView lyAdFilter;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    SharedPreUtil pref;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.iv_addorder)
    ImageView ivAddorder;
    @BindView(R.id.iv_addorder2)
    ImageView ivAddorder2;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.iv_sarrow)
    ImageView ivSarrow;
    @BindView(R.id.iv_earrow)
    ImageView ivEarrow;
    @BindView(R.id.bt_clear)
    TextView btClear;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;
    @BindView(R.id.head_view)
    RelativeLayout headView;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @BindView(R.id.layoutcontent)
    RelativeLayout layoutcontent;
    @BindView(R.id.ly_frameLy)
    FrameLayout lyFrameLy;
    @BindView(R.id.ly_order_type)
    LinearLayout lyOrderType;
    @BindView(R.id.dish_refreshview)
    MyPullToRefreshLayout dishRefreshview;
    /**
     * Assigned from the paging callbacks and null until the first gesture, so purchaseHandler
     * checks it before finishing a load-more or top notice.
     */
    MyPullToRefreshLayout pullToRefreshLayout;
    @BindView(R.id.lv_order)
    PullableListView lvOrder;
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.loadmore_view)
    RelativeLayout loadmoreView;
    @BindView(R.id.pullup_icon)
    ImageView pullupIcon;
    @BindView(R.id.loading_icon)
    ImageView loadingIcon;
    @BindView(R.id.loadstate_iv)
    ImageView loadstateIv;
    @BindView(R.id.loadstate_tv)
    TextView loadstateTv;
    /**
     * True while the advanced filter panel is open; the clear and confirm buttons reset it.
     */
    boolean isAdvanced;
    /**
     * Assigned in onCreate before purchaseHttp is built, and used for toasts, dialogs and
     * inflation.
     */
    public Context mContext;
    @BindView(R.id.rb_all)
    RadioButton rbAll;
    @BindView(R.id.rb_unaudit)
    RadioButton rbUnaudit;
    @BindView(R.id.rb_audited)
    RadioButton rbAudited;
    @BindView(R.id.rb_allorder)
    RadioButton rbAllorder;
    @BindView(R.id.rb_receive_order)
    RadioButton rbReceiveOrder;
    @BindView(R.id.rb_return_order)
    RadioButton rbReturnOrder;
    /**
     * The listeners keep year, mooth and day in step with the wheels; the popup's confirm button
     * reads them.
     */
    private void initEvent() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared query map and the loaded vendor and operator lists when the activity
        // is destroyed.
        m_query.clear();
        vendors.clear();
        operators.clear();
    }
}
