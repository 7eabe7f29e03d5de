/*
 * Shows a paged list of wholesale sales and return sheets, with a debounced sheet-number search
 * box, pull-to-refresh and load-more paging, an advanced filter panel and shortcuts to create a
 * new sheet. Filter choices are not held in fields: they are written to SharedPreUtil as soon as
 * they change, and setAdance_filter copies them into the request map m_query just before each
 * query. Each query runs on a short-lived background thread through WholesaleHttp, and every
 * result comes back to purchaseHandler, which is keyed by msg.what and by an arg1 flag. onCreate
 * must run first, because it creates wholesaleHttp and pref, which every later query uses;
 * onResume then loads the first page.
 */
package com.taltetro.cloud.pos.wholesale;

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
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.WhsleCustomerDto;
import com.taltetro.tdhelper.WhsleSheetMasterDto;
import com.taltetro.tdhelper.adapter.WsorderItemAdapter;
import com.taltetro.tdhelper.net.WholesaleHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for pull-down refresh and pull-up load-more on dishRefreshview. Paging is tracked with
 * currentPage and TotalPages. IsUp and isRefresh let finishPull close the pull animation that
 * started the query.
 */
public class WholeSaleOrderActivity extends ScanInitActivity implements MyPullToRefreshLayout.OnRefreshListener {

    @BindView(R.id.iv_sarrow)
    ImageView ivSarrow;
    @BindView(R.id.iv_earrow)
    ImageView ivEarrow;
    @BindView(R.id.tv_stime)
    TextView tvStime;
    @BindView(R.id.tv_etime)
    TextView tvEtime;
    @BindView(R.id.bt_clear)
    TextView btClear;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;
    /**
     * Log tag, taken from the runtime class name.
     */
    public String Tag = getClass().getSimpleName();
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.head_view)
    RelativeLayout headView;

    /**
     * Holds every filter value (stime, etime, audit_status, SheetType, WhsleId, WorkerId) as
     * strings. An empty string means the filter is off.
     */
    SharedPreUtil pref;
    //加载
    private int currentPage = 0; //当前页
    /**
     * Worked out from TotalCount on each successful list response. onLoadMore compares the next
     * page index against it.
     */
    private int TotalPages = 0;//总页数
    /**
     * True when onRefresh started the query and false when onLoadMore did. finishPull uses it to
     * pick refreshFinish or loadmoreFinish.
     */
    private boolean IsUp = false;//是否为上拉加载或者下拉刷新
    /**
     * Set only by the two pull callbacks, so queries from onResume, the search box or the confirm
     * button never close a pull animation.
     */
    private boolean isRefresh = false; //某些操做后是否需要刷新数据
    
    
    @BindView(R.id.rb_all)
    RadioButton rbAll;
    @BindView(R.id.rb_audited)
    RadioButton rbAudited;
    @BindView(R.id.rb_unaudit)
    RadioButton rbUnaudit;
    @BindView(R.id.rb_allorder)
    RadioButton rbAllorder;
    @BindView(R.id.rb_receive_order)
    RadioButton rbReceiveOrder;
    @BindView(R.id.rb_return_order)
    RadioButton rbReturnOrder;
    @BindView(R.id.iv_vendor_arrow)
    ImageView ivVendorArrow;
    @BindView(R.id.iv_handlers_arrow)
    ImageView ivHandlersArrow;
    @BindView(R.id.ly_ad_filter)
    ScrollView lyAdFilter;
    @BindView(R.id.dish_refreshview)
    MyPullToRefreshLayout dishRefreshview;
    @BindView(R.id.tv_vendor)
    TextView tvVendor;
    @BindView(R.id.tv_handlers)
    TextView tvHandlers;
    @BindView(R.id.ly_vendor)
    FlowLayout lyVendor;
    @BindView(R.id.ly_handlers)
    FlowLayout lyHandlers;

    @BindView(R.id.lv_order)
    PullableListView lvOrder;
    @BindView(R.id.layoutcontent)
    RelativeLayout layoutcontent;
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.loading_icon)
    ImageView loadingIcon;
    @BindView(R.id.loadstate_tv)
    TextView loadstateTv;
    @BindView(R.id.loadstate_iv)
    ImageView loadstateIv;
    @BindView(R.id.loadmore_view)
    RelativeLayout loadmoreView;
    @BindView(R.id.pullup_icon)
    ImageView pullupIcon;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    /**
     * The layout handed to the last pull callback. It stays null until the user pulls at least
     * once, and every use checks for null.
     */
    MyPullToRefreshLayout pullToRefreshLayout;
    /**
     * arg1 codes for purchaseHandler. FlayInitquery and FlayGetWhsle are passed to WholesaleHttp
     * with each request. The activity posts FlayLoadMoreEnd itself when no pages are left.
     */
    public static final int FlayInitquery = 103;
    public static final int FlayLoadMoreEnd = 104;
    public static final int FlayRefreshTop = 109;
    public static final int FlayGetWhsle = 11011;
    /**
     * Runs the debounced search task webthread for mTextWatcher. It is static, so every instance
     * of this activity shares it.
     */
    private static Handler handler = new Handler();
    WholesaleHttp wholesaleHttp;
    /**
     * Page size for every sheet query and for the TotalPages calculation.
     */
    int pagesize = 20;
    List<Vendor> vendors = new ArrayList<>();
    List<Operator> operators = new ArrayList<>();
    /**
     * Static wholesale customer list, filled by the FlayGetWhsle response. It is read each time
     * the filter panel opens to build the customer chips. onDestroy does not clear it, so it lasts
     * beyond this activity.
     */
    public static List<WhsleCustomerDto> Whslelist = new ArrayList<>();
    public Context mContext;

    /**
     * Receives every WholesaleHttp result. msg.what 1000 carries a JSON string in msg.obj, and
     * arg1 says which request it answers. The other codes show an error dialog with msg.obj as
     * text.
     */
    @SuppressLint("HandlerLeak")
    private final Handler purchaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            // For codes 1001, 1002 and 1007 the dialog titles read "operation failed", "network
            // access error" and "network access timeout". Each of them also hides the progress bar
            // and closes any pull animation with state 1.
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        // Answer to a sheet list query, whether it came from the first load, a
                        // search, the filter confirm, a refresh or a load-more.
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            // Shows the clear icon again when a search term is present. iv_delete
                            // hides it, and only this branch makes it visible.
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.VISIBLE);
                            }
                            try {
                                // getInt and getString throw when Code or Message is missing. The
                                // catch below then reports the failure.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");

                                if (code == 0) {

                                    JSONArray ordersjson = jsobj.getJSONArray("Sheets");

                                    int TotalCounts = jsobj.getInt("TotalCount");
                                    // Rounds up. TotalCount 45 gives 45 % 20 = 5, so 2 + 1 = 3
                                    // pages. TotalCount 40 gives exactly 2, and 0 gives 0 pages.
                                    TotalPages = (TotalCounts % pagesize == 0) ? TotalCounts / pagesize : (TotalCounts / pagesize + 1);

                                    // The list is emptied before each page is parsed, so the
                                    // adapter only ever holds the page just fetched.
                                    orderlist.clear();
                                    for (int i = 0; i < ordersjson.length(); i++) {

                                        WhsleSheetMasterDto order = new WhsleSheetMasterDto();
                                        JSONObject orderjso = ordersjson.getJSONObject(i);
                                        // Id is read with getLong and is required: a sheet without
                                        // it throws and jumps to the catch. The optX calls below
                                        // fall back to "", 0 or NaN instead.
                                        order.setId(orderjso.getLong("Id"));//Id
                                        order.setSheetNo(orderjso.optString("SheetNo"));//SheetNo
                                        order.setVoucherNo(orderjso.optString("VoucherNo"));//VoucherNo
                                        order.setCustomerId(orderjso.optLong("CustomerId"));//CustomerId
                                        order.setCustomerName(orderjso.optString("CustomerName"));//CustomerName
                                        order.setWorkerId(orderjso.optLong("WorkerId"));//WorkerId
                                        order.setWorkderName(orderjso.optString("WorkerName"));//WorkderName
                                        order.setMemo(orderjso.optString("Memo"));//Memo
                                        order.setOperId(orderjso.optLong("OperId"));//OperId
                                        order.setOperName(orderjso.optString("OperName"));//OperName
                                        order.setOperDate(orderjso.optString("OperDate"));//OperDate
                                        order.setApproveDate(orderjso.optString("ApproveDate"));//ApproveDate
                                        order.setApproverId(orderjso.optLong("ApproverId"));//ApproverId
                                        order.setApproverName(orderjso.optString("ApproverName"));//ApproverName
                                        order.setTransNo(orderjso.optString("TransNo"));//TransNo
                                        order.setModifiedCount(orderjso.optInt("ModifiedCount"));//ModifiedCount
                                        order.setStatus(orderjso.optInt("Status"));//Status
                                        order.setBranchName(orderjso.optString("BranchName"));//BranchName
                                        // optDouble gives NaN, not 0, when Amount is missing.
                                        order.setAmount(orderjso.optDouble("Amount"));//Amount
                                        orderlist.add(order);
                                    }
                                    // A new adapter is built for each response instead of updating
                                    // the old one.
                                    lvOrder.setAdapter(new WsorderItemAdapter(orderlist, mContext));
                                    //处理pull刷新，如果不是刷新后的查询，那么不做这个处理
                                    finishPull(0);

                                } else {
                                    Toast.makeText(mContext, "查询失败," + message, Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                // Any parse failure closes the pull animation with the failure
                                // state and shows the exception message.
                                finishPull(1);
                                ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", e.getMessage() + "", 0);
                            }
                            break;

                        // Posted by onLoadMore when the next page index reaches TotalPages. It
                        // closes the load-more animation with state 1 and tells the user there is
                        // no more data.
                        case FlayLoadMoreEnd:
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {

                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                            break;
                        // Shows that the list is already at the top and closes the refresh
                        // animation with state 1.
                        case FlayRefreshTop:
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();

                            if (pullToRefreshLayout != null) {

                                pullToRefreshLayout.refreshFinish(1);
                            }
                            break;
                        // Answer to the wholesale customer query started in onCreate. It does not
                        // touch the progress bar or the pull layout.
                        case FlayGetWhsle:

                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");

                                if (code == 0) {

                                    JSONArray Customers = jsobj.getJSONArray("Customers");
                                    // Replaces the whole shared list. A failed parse part way
                                    // through leaves only the customers read so far.
                                    Whslelist.clear();
                                    for (int i = 0; i < Customers.length(); i++) {
                                        WhsleCustomerDto Whsle = new WhsleCustomerDto();
                                        JSONObject orderjso = Customers.getJSONObject(i);

                                        Whsle.Id = orderjso.optLong("Id");
                                        Whsle.Code = orderjso.optString("Code");
                                        Whsle.Name = orderjso.optString("Name");
                                        Whsle.AppointPrice = orderjso.optInt("AppointPrice");
                                        Whsle.Status = orderjso.optString("Status");
                                        Whsle.Phone = orderjso.optString("Phone");
                                        Whsle.AreaId = orderjso.optLong("AreaId");
                                        Whsle.AreaName = orderjso.optString("AreaName");
                                        Whsle.Contacts = orderjso.optString("Contacts");
                                        Whsle.Address = orderjso.optString("Address");
                                        Whsle.Memo = orderjso.optString("Memo");
                                        Whsle.BranchId = orderjso.optLong("BranchId");
                                        Whsle.BranchName = orderjso.optString("BranchName");

                                        Whslelist.add(Whsle);
                                    }
                                } else {
                                    Toast.makeText(mContext, "供应商查询失败," + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A parse failure here is only logged, and the customer list may
                                // then be empty or partial.
                                e.printStackTrace();
                            }


                            break;
                    }
                    break;
                // On failure codes the pull animation is closed, but only when a pull started the
                // query, because finishPull checks isRefresh.
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    finishPull(1);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    finishPull(1);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    finishPull(1);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;


            }
        }
    };
    @BindView(R.id.ly_order_type)
    LinearLayout lyOrderType;
    /**
     * The sheets of the page shown now, rebuilt by the FlayInitquery branch.
     */
    List<WhsleSheetMasterDto> orderlist = new ArrayList<>();
    @BindView(R.id.tvReceiveOrder)
    TextView tvReceiveOrder;
    @BindView(R.id.ivReceiveOrder)
    ImageView ivReceiveOrder;
    @BindView(R.id.tvReturnOrder)
    TextView tvReturnOrder;
    @BindView(R.id.ivReturnOrder)
    ImageView ivReturnOrder;
    @BindView(R.id.iv_addorder2)
    ImageView ivAddorder2;
    @BindView(R.id.iv_addorder)
    ImageView ivAddorder;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.ly_frameLy)
    FrameLayout lyFrameLy;
    /**
     * Overlay for choosing a new sheet type. iv_addorder opens it; choosing a type or tapping
     * iv_addorder2 closes it.
     */
    View lyAddorder;
    @BindView(R.id.imageView1)
    ImageView imageView1;

    /**
     * One request map shared by every query thread. Each writer clears it, fills it and sends it
     * while holding its lock, so two threads cannot mix their parameters.
     */
    HashMap m_query = new HashMap();
    /**
     * Debounce delay in milliseconds between the last keystroke in the search box and the query.
     */
    int delaytime = 200;

    /**
     * Pull-down refresh: reloads page 0 with the current filters on a background thread and marks
     * the query as a pull, so finishPull closes the refresh animation.
     */
    @Override
    public void onRefresh(final MyPullToRefreshLayout pullToRefreshLayout) {

        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = true;
        new Thread() {
            @Override
            public void run() {

                if (currentPage >= 0) {
                    currentPage = 0;//刷新设为0

                    // Lock held across clear, fill and send so that no other query thread rebuilds
                    // m_query in between.
                    synchronized (m_query) {
                        m_query.clear();
                        m_query.put("PageNumber", currentPage);
                        m_query.put("PageSize", pagesize);
                        setAdance_filter(m_query);
                        // Set before the request is sent so the handler reply sees it and closes
                        // this pull.
                        isRefresh = true;
                        wholesaleHttp.onQuerryWSorder("client/clientwhslesheet/querylist", FlayInitquery, m_query);
                    }
                }
            }
        }.start();
    }

    /**
     * Pull-up load-more: asks for the next page, or tells the handler there is none.
     */
    @Override
    public void onLoadMore(final MyPullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = false;
        new Thread() {

            @Override
            public void run() {


                // The index is moved forward before the check, so the request asks for the page
                // after the one shown.
                currentPage++;

                // Page indexes start at 0. With 3 pages and currentPage moving from 1 to 2, 2 < 3
                // and page 2 is requested.
                if (currentPage < TotalPages) {

                    synchronized (m_query) {
                        m_query.clear();
                        m_query.put("PageNumber", currentPage);
                        m_query.put("PageSize", pagesize);
                        setAdance_filter(m_query);
                        isRefresh = true;
                        wholesaleHttp.onQuerryWSorder("client/clientwhslesheet/querylist", FlayInitquery, m_query);
                    }

                } else {
                    // Step back so currentPage again names the last page, or page 0 when there is
                    // none. For example, with 3 pages, 2 becomes 3 and is reset to 2, so a later
                    // load-more makes the same check again and onResume reloads page 2.
                    currentPage = Math.max(TotalPages - 1, 0);
                    Log.i(Tag, "<--end-->");

                    // No request is sent here; the handler message only closes the load-more
                    // animation and shows the end-of-data toast.
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayLoadMoreEnd;
                    purchaseHandler.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Scan result setter that posts to the UI thread, so the caller may be on any thread. Setting
     * the text fires mTextWatcher, which starts a debounced search for the scanned sheet number.
     */
    @Override
    public void setRzEtSearchTxt(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etSearch.setText(result);
            }
        });

    }

    /**
     * Same as setRzEtSearchTxt, but it sets the text straight away, so it has to be called on the
     * UI thread.
     */
    @Override
    public void setD5500EtSearchTxt(String result) {
        etSearch.setText(result);
    }

    /**
     * Binds the views, wires the listeners and creates wholesaleHttp, which every query needs. The
     * date filter is reset to the current month, while the status and sheet type filters are
     * restored from the preferences. The first sheet query is not started here but in onResume,
     * which always follows.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_wsorder);
        ButterKnife.bind(this);
        lyAddorder = findViewById(R.id.ly_addorder);
        // The empty listener makes the overlay clickable, so taps on it are taken by the overlay
        // rather than reaching the views behind it.
        lyAddorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        pref = new SharedPreUtil(this);
        etSearch.setHint("输入批发销售/退货单号查询");
        mContext = this;
        dishRefreshview.setOnRefreshListener(this);
        // WholesaleHttp gets purchaseHandler, and every response is delivered through it.
        wholesaleHttp = new WholesaleHttp(mContext, purchaseHandler);
        // Each text change reschedules the debounced search.
        etSearch.addTextChangedListener(mTextWatcher);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curtime = sdf.format(new Date());

        // The first eight characters of yyyy-MM-dd are the year, the month and both dashes, so a
        // day of 15 becomes day 01 of the same month.
        tvStime.setText(curtime.substring(0, 8) + "01");
        tvEtime.setText(curtime);

        //进入页面时把时间筛选重置为本月初到今天
        pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
        // The end date is stored with 23:59:59 so the whole last day is included. bt_confirm
        // compares against this same form.
        pref.putString(SharedPreUtil.etime, curtime + " 23:59:59");

        pref.commit();

        // Listeners are attached before the saved status is checked below, so that check styles
        // the button and writes the value back through the listener.
        setRb(rbAll, SharedPreUtil.audit_status, "");
        setRb(rbAudited, SharedPreUtil.audit_status, "1");
        setRb(rbUnaudit, SharedPreUtil.audit_status, "0");

        // A saved status of "1" or "0" selects Audited or Unaudited. An empty or unknown value
        // falls back to All.
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "");
        if (!"".equals(Status)) {
            if ("1".equals(Status)) {
                rbAudited.setChecked(true);
            } else if ("0".equals(Status)) {
                rbUnaudit.setChecked(true);
            }
        } else {
            rbAll.setChecked(true);
        }


        // Sheet type values are case-sensitive: "sw" for sales and "Sr" for returns. The same
        // strings are sent as SheetType.
        setRb(rbAllorder, SharedPreUtil.SheetType, "");
        setRb(rbReceiveOrder, SharedPreUtil.SheetType, "sw");
        setRb(rbReturnOrder, SharedPreUtil.SheetType, "Sr");
        String SheetType = pref.getShare().getString(SharedPreUtil.SheetType, "");
        if (!"".equals(SheetType)) {
            if ("sw".equals(SheetType)) {
                rbReceiveOrder.setChecked(true);
            } else if ("Sr".equals(SheetType)) {
                rbReturnOrder.setChecked(true);
            }
        } else {
            rbAllorder.setChecked(true);
        }


        // Operators for the handler chips come from Operator.listAll, not from a network call.
        operators = Operator.listAll(Operator.class);

        new Thread() {
            @Override
            public void run() {
                // Loads customers for the filter chips: page 0, 20 entries. The answer arrives as
                // FlayGetWhsle.
                wholesaleHttp.onQuerryWholeSaler("client/ClientWhsleCustomer/QueryList", FlayGetWhsle,0,20,"");
            }
        }.start();
    }

    /**
     * Wires a fixed filter radio button to a preference key. Checking it stores value under flag
     * and colours it blue; unchecking colours it gray. A non-empty value also turns the filter
     * icon red, while choosing an "all" option does not reset the icon.
     */
    public void setRb(RadioButton rb, final String flag, final String value) {
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    // The preference is written at the moment of checking, not when the user
                    // confirms, so setAdance_filter sees it on the next query.
                    pref.putString(flag, value);
                    pref.commit();
                    v.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    v.setTextColor(getResources().getColor(R.color.white));

                    if (!"".equals(value)) {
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
     * Runs after onCreate and after returning from AddWsOrderActivity. It reloads the page
     * currentPage points to, with no sheet number filter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh("");
    }

    /**
     * Queries one page at currentPage with the stored filters, plus SheetNo when sheetno is not
     * empty. It does not set isRefresh, so no pull animation is closed when the reply comes.
     */
    private void refresh(final String sheetno) {
        new Thread() {
            @Override
            public void run() {
                synchronized (m_query) {
                    m_query.clear();
                    m_query.put("PageNumber", currentPage);
                    m_query.put("PageSize", pagesize);
                    if (!"".equals(sheetno)) {
                        m_query.put("SheetNo", sheetno);
                    }
                    setAdance_filter(m_query);
                    wholesaleHttp.onQuerryWSorder("client/clientwhslesheet/querylist", FlayInitquery, m_query);
                }
            }
        }.start();
    }

    /**
     * Adds each non-empty stored filter to m under its request key. Filters that are off are left
     * out, not sent as empty strings.
     */
    private void setAdance_filter(HashMap m) {
        //设置高级选项-开始时间
        String StartDate = pref.getShare().getString(SharedPreUtil.stime, "");
        if (!"".equals(StartDate)) {
            m.put("StartDate", StartDate);
        }
        //设置高级选项-结束时间
        String EndDate = pref.getShare().getString(SharedPreUtil.etime, "");
        if (!"".equals(EndDate)) {
            m.put("EndDate", EndDate);
        }

        //设置高级选项-状态
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "");
        if (!"".equals(Status)) {
            m.put("Status", Status);
        }

        //设置高级选项-销售单类型，只有批发销售和批发退货
        String SheetType = pref.getShare().getString(SharedPreUtil.SheetType, "");
        if (!"".equals(SheetType)) {
            m.put("SheetType", SheetType);
        }

        //设置高级选项-批发客户ID
        String WhsleId = pref.getShare().getString(SharedPreUtil.WhsleId, "");
        // The stored customer filter is sent as CustomerId, and the value is the chip tag written
        // by setChildClickListener.
        if (!"".equals(WhsleId)) {
            m.put("CustomerId", WhsleId);
        }

        //设置高级选项-经办人ID
        String WorkerId = pref.getShare().getString(SharedPreUtil.WorkerId, "");
        if (!"".equals(WorkerId)) {
            m.put("WorkerId", WorkerId);
        }

    }

    /**
     * One handler for all clickable header, filter and add-sheet views, chosen by view id.
     */
    @OnClick({R.id.iv_wback, R.id.tv_stime, R.id.tv_etime, R.id.iv_sarrow, R.id.iv_earrow,
            R.id.bt_clear, R.id.bt_confirm, R.id.iv_delete, R.id.iv_highSearch,
            R.id.iv_addorder, R.id.ivReceiveOrder, R.id.tvReceiveOrder, R.id.ivReturnOrder, R.id.tvReturnOrder, R.id.iv_addorder2})

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;

            case R.id.iv_sarrow:
                // initView has to run first: it creates the wheel views that initData fills and
                // initEvent listens to.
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

                // isAdvanced is forced to false so the first performClick below opens the panel
                // and rebuilds the chips from the cleared preferences; the delayed second click
                // then closes it. The list is not queried again here.
                isAdvanced = false;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String curtime = sdf.format(new Date());
                tvStime.setText(curtime.substring(0, 8) + "01");
                tvEtime.setText(curtime);

                pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
                pref.putString(SharedPreUtil.etime, curtime + " 23:59:59");

                pref.putString(SharedPreUtil.audit_status, "");
                pref.putString(SharedPreUtil.SheetType, "");

                pref.putString(SharedPreUtil.WhsleId, "");
                pref.putString(SharedPreUtil.WorkerId, "");

                pref.commit();

                rbAll.setChecked(true);
                rbAllorder.setChecked(true);

                tvVendor.setText("请选择");
                tvHandlers.setText("请选择");

                ivHighSearch.performClick(); //先打开布局重新加载选项,再延时关闭
                ivHighSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivHighSearch.performClick();
                    }
                }, 50);
                // Set straight after the clicks, since checking the restored radio buttons may
                // have turned the icon red.
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));


                break;
            case R.id.bt_confirm:
                // After confirm the panel is closed, so the next tap on the filter icon opens it.
                isAdvanced = false;

                pref.putString(SharedPreUtil.stime, tvStime.getText() + "");
                // Dates come from the text views, which hold yyyy-MM-dd from onCreate, bt_clear or
                // the date picker.
                pref.putString(SharedPreUtil.etime, tvEtime.getText() + " 23:59:59");

                pref.commit();
                //提示是否是默认情况

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String curtime2 = sdf2.format(new Date());

                // The icon stays plain only when every filter matches the default set by onCreate
                // and bt_clear. Any changed date, status, type, customer or handler turns it red.
                if ((curtime2.substring(0, 8) + "01").equals(pref.getShare().getString(SharedPreUtil.stime, "")) &&
                        (curtime2 + " 23:59:59").equals(pref.getShare().getString(SharedPreUtil.etime, "")) &&
                        "".equals(pref.getShare().getString(SharedPreUtil.audit_status, "")) &&
                        "".equals(pref.getShare().getString(SharedPreUtil.SheetType, "")) &&
                        "".equals(pref.getShare().getString(SharedPreUtil.WhsleId, "")) &&
                        "".equals(pref.getShare().getString(SharedPreUtil.WorkerId, ""))) {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                } else {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                }

                // Paging starts over because the filters may have changed the number of pages.
                currentPage = 0;
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (m_query) {
                            m_query.clear();
                            m_query.put("PageNumber", 0);
                            m_query.put("PageSize", pagesize);
                            setAdance_filter(m_query);
                            wholesaleHttp.onQuerryWSorder("client/clientwhslesheet/querylist", FlayInitquery, m_query);
                        }
                    }
                }.start();

                lyAdFilter.setVisibility(View.GONE);

                break;
            case R.id.iv_delete:
                // Clearing the text fires mTextWatcher, which reloads page 0 with no sheet number.
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                break;
            case R.id.iv_highSearch:

                // Toggles the filter panel. Opening it rebuilds every chip so they match the
                // stored preferences.
                if (isAdvanced) {
                    isAdvanced = false;
                    lyAdFilter.setVisibility(View.GONE);
                } else {
                    isAdvanced = true;
                    lyAdFilter.setVisibility(View.VISIBLE);
                    FlowLayout ly_vendor = (FlowLayout) findViewById(R.id.ly_vendor);
                    // Old chips are removed first; otherwise each opening would add another copy
                    // of every customer and handler.
                    ly_vendor.removeAllViews();
                    ImageView iv_vendor_arrow = (ImageView) findViewById(R.id.iv_vendor_arrow);
                    setArrawClickListener(iv_vendor_arrow, ly_vendor);

                    FlowLayout ly_handlers = (FlowLayout) findViewById(R.id.ly_handlers);
                    ly_handlers.removeAllViews();
                    ImageView iv_handlers_arrow = (ImageView) findViewById(R.id.iv_handlers_arrow);
                    setArrawClickListener(iv_handlers_arrow, ly_handlers);

                    LayoutInflater inflater = LayoutInflater.from(mContext);

                    // No customer chips appear when the customer query has not answered yet or has
                    // failed.
                    for (int i = 0; i < Whslelist.size(); i++) {
                        WhsleCustomerDto Whsle = Whslelist.get(i);

                        RadioButton rb = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_vendor, false);

                        setWhsleListener(Whsle, rb, tvVendor, SharedPreUtil.WhsleId);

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

            case R.id.iv_addorder:
                lyAddorder.setVisibility(View.VISIBLE);
                break;

            case R.id.tvReceiveOrder:
            case R.id.ivReceiveOrder:
                lyAddorder.setVisibility(View.GONE);
                // Both entries open AddWsOrderActivity. The StatusCode extra tells it to create a
                // sales sheet ("Receive") or a return sheet ("Return").
                Intent aty_addorder_C = new Intent(this, AddWsOrderActivity.class);
                aty_addorder_C.putExtra("StatusCode", "Receive");
                startActivity(aty_addorder_C);
                break;

            case R.id.tvReturnOrder:
            case R.id.ivReturnOrder:
                lyAddorder.setVisibility(View.GONE);
                Intent aty_addorder_T = new Intent(this, AddWsOrderActivity.class);
                aty_addorder_T.putExtra("StatusCode", "Return");
                startActivity(aty_addorder_T);
                break;
            case R.id.iv_addorder2:
                lyAddorder.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * 高级搜索 展开/收起选项列表
     *
     * @param iv
     */
    private void setArrawClickListener(ImageView iv, final FlowLayout flowLayout) {
        // A new listener replaces the old one each time the panel opens, and its isOpen starts as
        // false again.
        iv.setOnClickListener(new View.OnClickListener() {
            // Open or closed state of this one arrow, kept inside the listener.
            boolean isOpen = false;

            @Override
            public void onClick(View v) {
                if (isOpen) {//已打开,关
                    isOpen = false;
                    flowLayout.setVisibility(View.GONE);
                    ((ImageView) v).setImageResource(R.drawable.arrawright);
                } else {//已关闭,开
                    isOpen = true;
                    ((ImageView) v).setImageResource(R.drawable.arrawdown);
                    flowLayout.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Makes a chip from a customer, showing its Name and storing its Id.
     */
    private void setWhsleListener(WhsleCustomerDto Whsle, RadioButton rb, TextView tv, String prefstr) {
        String childname = Whsle.Name;
        long searchId = Whsle.Id;
        setChildClickListener(rb, tv, prefstr, childname, searchId);
    }

    /**
     * 高级搜索 经办人
     *
     * @param operator
     * @param rb
     */
    private void setHandlerListener(Operator operator, RadioButton rb, TextView tv, String prefstr) {
        // Uses OperatorId as the stored value, which is sent as WorkerId.
        String childname = operator.Name;
        long searchId = operator.OperatorId;
        setChildClickListener(rb, tv, prefstr, childname, searchId);
    }

    /**
     * Sets up one filter chip. The chip tag holds searchId, checking the chip saves that id under
     * prefstr and shows its name in tv, and a chip whose id matches the stored value starts
     * checked.
     */
    private void setChildClickListener(RadioButton rb, final TextView tv, final String prefstr, String childname, long searchId) {
        Log.i(Tag, "childname" + childname);
        //给复选框的tag绑定ID
        rb.setTag(searchId);

        // The label is the name, but the value saved on check is the tag, so two chips with the
        // same name stay separate.
        rb.setText(childname);
        //给每个RadioButton指定ID,否则组件内RadioButton的CheckedChange会因为同组导致联动
        rb.setId(View.generateViewId());

        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {

                    String rb_text = ((RadioButton) v).getText() + "";
                    tv.setText(rb_text);

                    // The tag is a boxed long, so an id of 42 is stored as "42". The restore check
                    // below compares with the same form.
                    String searchId = ((RadioButton) v).getTag() + "";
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

        //锁定选中项
        if (pref.getShare().getString(prefstr, "").equals(searchId + "")) {
            // The listener is attached first, so this check also updates tv, the colours and the
            // filter icon.
            rb.setChecked(true);
        }
    }

    /**
     * True while the advanced filter panel is shown. Only iv_highSearch, bt_clear and bt_confirm
     * change it.
     */
    boolean isAdvanced;

    TextView tv_cancel;
    TextView tv_confirm;
    /**
     * Date picked in the open picker. initData sets it to today and the wheel listeners update it.
     * The start and end pickers share these fields.
     */
    int year;
    int mooth;
    int day;
    LoopView loopView_year;
    LoopView loopView_mooth;
    LoopView loopView_day;

    /**
     * Builds and shows a bottom popup with year, month and day wheels. Confirm writes the picked
     * date into tv; cancel leaves tv as it was. It does not save preferences: bt_confirm reads tv
     * later.
     */
    private void initView(final TextView tv) {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.poptime, null);//关联布局对象
        final PopupWindow popWnd = new PopupWindow(mContext);//创建窗口
        popWnd.setContentView(contentView);//给窗口设置布局内容
        popWnd.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);//设置窗口宽度
        popWnd.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);//设置窗口高度
        popWnd.setBackgroundDrawable(null);//设置窗口背景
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
                // Month and day are padded to two digits, so month 3 and day 7 give "-03-07". This
                // keeps the yyyy-MM-dd form that bt_confirm stores and compares.
                tv.setText(year + "-" + (mooth < 10 ? "0" + mooth : mooth) + "-" + (day < 10 ? "0" + day : day));
                popWnd.dismiss();
            }
        });

        // The popup is anchored to the view with id main, at the bottom of the screen.
        popWnd.showAtLocation((View) this.findViewById(R.id.main),
                Gravity.BOTTOM, 0, 0);//显示窗口
    }

    /**
     * Text items behind the wheels. initEvent parses the chosen entry back to an int.
     */
    ArrayList<String> list_year = new ArrayList<>();
    ArrayList<String> list_mooth = new ArrayList<>();
    ArrayList<String> list_day = new ArrayList<>();

    /**
     * Fills the wheels and sets them to today. The picker always opens on today, not on the date
     * already shown in the text view.
     */
    private void initData() {

        year = getYear();
        mooth = getMooth();
        day = getDay();

        list_year.clear();
        list_mooth.clear();
        list_day.clear();

        // Years 2000 to 2030, 31 entries. If today's year is outside that range, no year position
        // is set.
        for (int i = 2000; i < 2031; i++) {
            list_year.add(i + "");
        }

        loopView_year.setItems(list_year);
        // Finds today's year by value, because the list index is the year minus 2000.
        for (int i = 0; i < list_year.size(); i++) {
            if (Integer.parseInt(list_year.get(i)) == getYear()) {
                loopView_year.setCurrentPosition(i);
            }
        }


        for (int i = 1; i < 13; i++) {
            list_mooth.add(i + "");
        }

        loopView_mooth.setItems(list_mooth);
        // Months are 1-based, so month 3 is at index 2. Days use the same offset below.
        loopView_mooth.setCurrentPosition(getMooth() - 1);


        for (int i = 1; i < 32; i++) {
            list_day.add(i + "");
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);


    }

    /**
     * Current day of month from TimeUtil. initData subtracts one to get the wheel index.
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


    /**
     * Keeps year, mooth and day in step with the wheels. Each listener turns the chosen index back
     * into its number; index 2 on the month wheel gives "3", then 3.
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

    //利用Handler来延迟请求查询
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
            // Records when the last keystroke happened, so webthread can measure how long the
            // input has been still.
            cur_time = SystemClock.uptimeMillis();
            if (handler != null) {

                // Removing the pending callback first means only the last keystroke in a burst
                // triggers a search.
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }

        }
    };
    /**
     * Uptime in milliseconds of the last search box change. It is written in afterTextChanged and
     * read in webthread.
     */
    long cur_time;
    /**
     * Never started as a thread: handler.postDelayed only calls its run method on the handler's
     * thread. The query itself then runs on the thread that refresh starts.
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {

            long time = SystemClock.uptimeMillis();
            Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // Searches only when delaytime has passed since the last change. For example, keys at
            // 0 ms and 150 ms lead to one check at 350 ms, where 200 ≥ 200 passes.
            if ((time - cur_time) >= delaytime) {
                final String SheeNo = etSearch.getText().toString().trim();
                currentPage = 0;
                // A new search shows page 0. An empty box sends no SheetNo filter.
                refresh(SheeNo);
            }
        }
    });

    /**
     * Ends the pull animation that started the current query, at most once per pull. The handler
     * passes state 0 after a successful parse and 1 on error paths.
     */
    private void finishPull(int state) {
        if (isRefresh && pullToRefreshLayout != null) {
            if (IsUp) {
                pullToRefreshLayout.refreshFinish(state);
            } else {
                pullToRefreshLayout.loadmoreFinish(state);
            }
            // Reset so a later query that did not come from a pull does not close the layout
            // again.
            isRefresh = false;
        }
    }

    /**
     * Clears the per-instance lists. The static customer list is left as it is.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_query.clear();
        vendors.clear();
        operators.clear();
    }
}
