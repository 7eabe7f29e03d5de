/*
 * Shows a paged list of wholesale settlement sheets from the QueryApprovedList endpoint, with a
 * sheet-number search, pull gestures that step between pages, and an advanced filter panel. Filter
 * choices live in SharedPreUtil preferences, and setAdance_filter copies the non-empty ones into
 * the shared m_query map before each request. Requests run on worker threads through FastPayHttp.
 * Replies return to purchaseHandler, routed by msg.what and then by the tag in msg.arg1. The pull
 * callbacks move currentPage before a request, and the handler steps it back on failure or on an
 * empty later page; each loaded page replaces the rows shown.
 */
package com.taltetro.cloud.pos.wholesale;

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
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.WhsleCustomerDto;
import com.taltetro.tdhelper.WhsleSheetMasterDto;
import com.taltetro.tdhelper.adapter.WporderItemAdapter;
import com.taltetro.tdhelper.net.FastPayHttp;
import com.taltetro.tdhelper.net.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered in onCreate as the listener of dishRefreshview, so pulling down calls onRefresh and
 * pulling up calls onLoadMore; both share the FlayInitquery reply path used by the first load.
 */
public class WholePayOrderActivity extends ScanInitActivity implements MyPullToRefreshLayout.OnRefreshListener {
    /**
     * Assigned this activity in onCreate and used as the context for FastPayHttp, toasts, dialogs,
     * inflaters and the list adapter.
     */
    public Context mContext;

    /**
     * Used only to debounce search-box edits. It is made with the no-argument constructor, so it
     * runs posted work on the looper of the thread that initialises the class.
     */
    private static Handler handler = new Handler();
    /**
     * Uptime in milliseconds of the latest search-box edit; webthread compares against it to tell
     * whether a newer edit arrived within delaytime.
     */
    long cur_time;
    public String Tag = getClass().getSimpleName();

    /**
     * Zero-based page index sent as PageIndex. It moves by one per pull and steps back when a page
     * request fails or a page past the first comes back empty.
     */
    private int currentPage = 0;
    /**
     * True when the latest pull was downward (onRefresh) and false after onLoadMore; finishPull
     * uses it to choose between refreshFinish and loadmoreFinish.
     */
    private boolean IsUp = false;
    /**
     * Set only by the pull callbacks, just before their request, so finishPull ends an animation
     * only for pull-started queries. onResume, search and filter confirm leave it false, and
     * finishPull clears it after one use.
     */
    private boolean isRefresh = false;
    /**
     * Rows requested per page, sent as PageSize with every list query.
     */
    int pagesize = 20;
    List<Vendor> vendors = new ArrayList<>();
    /**
     * Filled from local storage by Operator.listAll in onCreate, then turned into one choice per
     * operator each time the filter panel opens.
     */
    List<Operator> operators = new ArrayList<>();

    /**
     * Request tags passed to FastPayHttp and echoed back in msg.arg1 of a 1000 reply.
     * FlayLoadMoreEnd and FlayRefreshTop are also sent locally to end a pull with a toast.
     */
    public static final int FlayInitquery = 103;
    public static final int FlayLoadMoreEnd = 104;
    public static final int FlayRefreshTop = 109;
    public static final int FlayGetWhsle = 11011;
    /**
     * Static, so the customer list fetched in onCreate outlives this activity and is shared by
     * every instance. FlayGetWhsle replies clear and refill it, and opening the filter panel reads
     * it.
     */
    public static List<WhsleCustomerDto> Whslelist = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so its cases may touch views. msg.what 1000 is
     * a reply to route by msg.arg1. 1001, 1002 and 1007 are failures: each ends the pull as failed
     * and shows the message in a dialog.
     */
    private final Handler purchaseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    finishPull(1);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    // When the failed call was the settle-sheet list, the page index goes back by
                    // one, undoing the step onLoadMore made before a failed next-page request.
                    if (HttpHelper.GetCurrentWebApi().equalsIgnoreCase("client/ClientWhsleSettleSheet/QueryApprovedList")) {
                        currentPage--;
                    }

                    break;
                // Network failure, handled like 1001 apart from the dialog title, including the
                // page rollback.
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    finishPull(1);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    if (HttpHelper.GetCurrentWebApi().equalsIgnoreCase("client/ClientWhsleSettleSheet/QueryApprovedList")) {
                        currentPage--;
                    }
                    break;
                // Timeout, handled the same way again under its own title.
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    finishPull(1);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    if (HttpHelper.GetCurrentWebApi().equalsIgnoreCase("client/ClientWhsleSettleSheet/QueryApprovedList")) {
                        currentPage--;
                    }
                    break;
                case 1000:
                    switch (msg.arg1) {
                        // Customer list reply. A non-zero Code keeps the earlier list and shows a
                        // toast. A parse error is only printed, leaving Whslelist filled up to the
                        // failing entry.
                        case FlayGetWhsle:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int Code = jsobj.getInt("Code");
                                String Message = jsobj.getString("Message");
                                if (Code == 0) {
                                    JSONArray Customers = jsobj.getJSONArray("Customers");
                                    // Cleared only after Code is 0 and Customers has been read, so
                                    // a reply without that array throws before the earlier
                                    // customers are lost.
                                    Whslelist.clear();
                                    for (int j = 0; j < Customers.length(); j++) {
                                        WhsleCustomerDto Whsle=new WhsleCustomerDto();
                                        JSONObject orderjso=Customers.getJSONObject(j);
                                        // The opt getters give 0 or empty text for absent fields,
                                        // so one incomplete customer does not drop the rest.
                                        Whsle.Id=orderjso.optLong("Id");
                                        Whsle.Code=orderjso.optString("Code");
                                        Whsle.Name=orderjso.optString("Name");
                                        Whsle.AppointPrice=orderjso.optInt("AppointPrice");
                                        Whsle.Status=orderjso.optString("Status");
                                        Whsle.Phone=orderjso.optString("Phone");
                                        Whsle.AreaId=orderjso.optLong("AreaId");
                                        Whsle.AreaName=orderjso.optString("AreaName");
                                        Whsle.Contacts=orderjso.optString("Contacts");
                                        Whsle.Address=orderjso.optString("Address");
                                        Whsle.Memo=orderjso.optString("Memo");
                                        Whsle.BranchId=orderjso.optLong("BranchId");
                                        Whsle.BranchName=orderjso.optString("BranchName");
                                        Whslelist.add(Whsle);
                                    }
                                } else {
                                    Toast.makeText(mContext, "供应商查询失败,"+Message, Toast.LENGTH_LONG).show();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Settle-sheet list reply, shared by the first load, search, filter
                        // confirm and both pull directions.
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            // Shows the clear icon whenever the search box holds text; only the
                            // iv_delete click hides it.
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.VISIBLE);
                            }
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int Code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                if (Code == 0) {
                                    JSONArray ordersjson = jsobj.getJSONArray("Data");
                                    // An empty page past the first means the request went past
                                    // the last page. Stepping the index back keeps it on the last
                                    // real page; an empty first page leaves it at 0. Leaving the
                                    // case here keeps the rows already shown, and FlayLoadMoreEnd
                                    // tells the user.
                                    if (ordersjson == null || ordersjson.length() == 0) {
                                        if (currentPage > 0) currentPage--;
                                        Log.i(Tag, "<--end-->");
                                        Message msg1 = Message.obtain();
                                        msg1.what = 1000;
                                        msg1.arg1 = FlayLoadMoreEnd;
                                        purchaseHandler.sendMessage(msg1);
                                        break;
                                    }
                                    // Each page replaces the previous rows: the list is cleared
                                    // and a new adapter is set, so moving to page 2 shows only
                                    // that page's rows.
                                    orderlist.clear();
                                    WhsleSheetMasterDto order;
                                    JSONObject orderjso;
                                    for (int j = 0; j < ordersjson.length(); j++) {
                                        order = new WhsleSheetMasterDto();
                                        orderjso = ordersjson.getJSONObject(j);
                                        // Id uses getLong, so a row without Id throws into the
                                        // catch below, which fails the pull and shows the error.
                                        // The other fields fall back to 0, NaN or empty text.
                                        order.setId(orderjso.getLong("Id"));
                                        order.setSheetNo(orderjso.optString("SheetNo"));
                                        order.setMemo(orderjso.optString("Memo"));
                                        // OperId is filled from the OperatorCode field.
                                        order.setOperId(orderjso.optLong("OperatorCode"));
                                        order.setOperName(orderjso.optString("OperatorName"));
                                        order.setOperDate(orderjso.optString("OperDate"));
                                        order.setBranchName(orderjso.optString("BranchName"));
                                        order.setAmount(orderjso.optDouble("Amount"));
                                        orderlist.add(order);
                                    }
                                    lvOrder.setAdapter(new WporderItemAdapter(orderlist, mContext));
                                    // State 0 marks the pull as successful; the call does nothing
                                    // when the reply came from a non-pull query.
                                    finishPull(0);

                                } else {
                                    // A non-zero Code steps the page back just as a failed request
                                    // does, and the rows on screen stay.
                                    currentPage--;
                                    Toast.makeText(mContext, "查询失败," + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                finishPull(1);
                                ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", e.getMessage() + "", 0);
                            }

                            break;
                        // Sent locally after an empty page. pullToRefreshLayout is null until the
                        // first pull, and an empty first load can also land here, hence the check.
                        case FlayLoadMoreEnd:
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null)
                                pullToRefreshLayout.loadmoreFinish(1);
                            break;
                        // Sent by onRefresh when already on page 0; it ends the downward pull with
                        // state 1.
                        case FlayRefreshTop:
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null)
                                pullToRefreshLayout.refreshFinish(1);
                            break;
                        default:
                            break;
                    }
            }


        }
    };
    /**
     * Rows of the page on screen; replaced on each successful list reply.
     */
    List<WhsleSheetMasterDto> orderlist = new ArrayList<>();
    /**
     * Holds the filter choices under SharedPreUtil keys. onCreate resets the dates but reads back
     * the stored status and sheet type.
     */
    SharedPreUtil pref;
    /**
     * Query map shared by every request thread. Each thread locks it while clearing, refilling and
     * sending, so two threads cannot mix their keys in one request.
     */
    HashMap m_query = new HashMap();
    /**
     * Debounce delay in milliseconds for search-box edits.
     */
    int delaytime = 200;
    @BindView(R.id.dish_refreshview)
    MyPullToRefreshLayout dishRefreshview;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.head_view)
    RelativeLayout headView;
    @BindView(R.id.rb_allorder)
    RadioButton rbAllorder;
    @BindView(R.id.rb_receive_order)
    RadioButton rbReceiveOrder;
    @BindView(R.id.rb_return_order)
    RadioButton rbReturnOrder;
    @BindView(R.id.ly_order_type)
    LinearLayout lyOrderType;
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
    @BindView(R.id.ll_mans)
    LinearLayout llMans;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.rb_all)
    android.widget.RadioButton rbAll;
    @BindView(R.id.rb_audited)
    android.widget.RadioButton rbAudited;
    @BindView(R.id.rb_unaudit)
    android.widget.RadioButton rbUnaudit;
    @BindView(R.id.check_status_ll)
    android.widget.LinearLayout checkStatusLl;
    @BindView(R.id.iv_sarrow)
    android.widget.ImageView ivSarrow;
    @BindView(R.id.tv_stime)
    android.widget.TextView tvStime;
    @BindView(R.id.iv_earrow)
    android.widget.ImageView ivEarrow;
    @BindView(R.id.tv_etime)
    android.widget.TextView tvEtime;
    @BindView(R.id.bt_clear)
    android.widget.TextView btClear;
    @BindView(R.id.bt_confirm)
    android.widget.TextView btConfirm;
    @BindView(R.id.ly_ad_filter)
    ScrollView lyAdFilter;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.lv_order)
    PullableListView lvOrder;
    @BindView(R.id.loading_icon)
    ImageView loadingIcon;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.loadstate_tv)
    TextView loadstateTv;
    @BindView(R.id.loadstate_iv)
    ImageView loadstateIv;
    @BindView(R.id.loadmore_view)
    RelativeLayout loadmoreView;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.pullup_icon)
    ImageView pullupIcon;
    @BindView(R.id.layoutcontent)
    RelativeLayout layoutcontent;
    @BindView(R.id.ly_frameLy)
    FrameLayout lyFrameLy;
    @BindView(R.id.iv_addorder)
    ImageView ivAddorder;
    /**
     * Layout passed to the latest pull callback. It stays null until the user first pulls, which
     * is why finishPull and the end-of-list cases check it.
     */
    MyPullToRefreshLayout pullToRefreshLayout;

    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        // Kept so the reply handler can end this pull.
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = true;
        new Thread() {
            @Override
            public void run() {

                // A downward pull shows the previous page: from page 2 it requests page 1. From
                // page 0 the index would reach -1, so it is reset to 0 and FlayRefreshTop ends the
                // pull with a toast instead of sending a request.
                currentPage--;
                if (currentPage >= 0) {
                    synchronized (m_query) {
                        m_query.clear();
                        m_query.put("PageIndex", currentPage);
                        m_query.put("PageSize", pagesize);
                        setAdance_filter(m_query);
                        isRefresh = true;
                        fastPayHttp.onQuerryWPorder("client/ClientWhsleSettleSheet/QueryApprovedList", FlayInitquery, m_query);
                    }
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


    @Override
    public void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = false;
        new Thread() {
            @Override
            public void run() {
                // An upward pull asks for the next page: from page 0 it requests page 1. If that
                // page comes back empty, the handler steps back to 0 and shows the end-of-list
                // toast.
                currentPage++;
                synchronized (m_query) {
                    m_query.clear();
                    m_query.put("PageIndex", currentPage);
                    m_query.put("PageSize", pagesize);
                    setAdance_filter(m_query);
                    // isRefresh is set inside the lock just before the request, so finishPull ends
                    // this pull when the reply arrives.
                    isRefresh = true;
                    fastPayHttp.onQuerryWPorder("client/ClientWhsleSettleSheet/QueryApprovedList", FlayInitquery, m_query);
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
     * Created in onCreate with purchaseHandler, which receives every reply to its requests.
     */
    FastPayHttp fastPayHttp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_wporder);
        ButterKnife.bind(this);
        pref = new SharedPreUtil(this);
        etSearch.setHint("输入批发结算单");
        mContext = this;
        dishRefreshview.setOnRefreshListener(this);
        // Must exist before any request thread starts, because the refresh from onResume uses it.
        fastPayHttp = new FastPayHttp(mContext, purchaseHandler);
        etSearch.addTextChangedListener(mTextWatcher);

        //设置初始默认值start
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The formatted date has ten characters. substring(0, 8) keeps year, month and the
        // trailing dash, and appending 01 gives the first day of this month as the default start.
        String curtime = sdf.format(new Date());
        tvStime.setText(curtime.substring(0, 8) + "01");
        tvEtime.setText(curtime);
        // The defaults are stored as well, because setAdance_filter reads the dates from
        // preferences, not from the text views.
        pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
        //要能查寻到当天单据
        pref.putString(SharedPreUtil.etime, curtime + " 23:59:59");
        pref.commit();

        //数据默认显示所有单据
        setRb(rbAll, SharedPreUtil.audit_status, "");
        setRb(rbAudited, SharedPreUtil.audit_status, "1");
        setRb(rbUnaudit, SharedPreUtil.audit_status, "0");
        // Restores the stored status: 1 checks rbAudited, 0 checks rbUnaudit, empty checks rbAll,
        // and any other value checks nothing. Because setRb ran first, the check fires its
        // listener, which styles the button and rewrites the same value.
        String Status = pref.getShare().getString(SharedPreUtil.audit_status,"");
        if(!"".equals(Status)){
            if("1".equals(Status))rbAudited.setChecked(true);
            else  if("0".equals(Status))rbUnaudit.setChecked(true);
        }
        else rbAll.setChecked(true);
        //设置初始默认值 end

        setRb(rbAllorder, SharedPreUtil.SheetType, "");
        setRb(rbReceiveOrder, SharedPreUtil.SheetType, "sw");
        setRb(rbReturnOrder, SharedPreUtil.SheetType, "Sr");
        // Same restore for sheet type: sw checks rbReceiveOrder, Sr checks rbReturnOrder, empty
        // checks rbAllorder, and any other value checks nothing.
        String SheetType=pref.getShare().getString(SharedPreUtil.SheetType,"");
        if(!"".equals(SheetType)){
            if("sw".equals(SheetType))rbReceiveOrder.setChecked(true);
            else  if("Sr".equals(SheetType))rbReturnOrder.setChecked(true);
        }
        else rbAllorder.setChecked(true);


        // Operators come from local storage. Customers are requested from the server on a worker
        // thread and arrive as a FlayGetWhsle reply.
        operators = Operator.listAll(Operator.class);
        new Thread() {
            @Override
            public void run() {
                fastPayHttp.onQuerryWholeSaler("client/ClientWhsleCustomer/QueryList", FlayGetWhsle, 0, 20,"");
            }
        }.start();
    }

    /**
     * Binds a filter radio button to a preference key. Checking it stores value under flag and
     * paints it blue; unchecking paints it gray. A non-empty value also turns the filter icon red,
     * and only bt_clear or bt_confirm set it back.
     */
    public void setRb(RadioButton rb, final String flag, final String value) {
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                if (isChecked) {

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
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on each return, for example from AddWpOrderActivity. It reloads
        // currentPage with the stored filters, and the empty sheet number leaves SheetNo out of
        // the query.
        refresh("");
    }

    /**
     * Re-queries the current page on a worker thread. It does not set isRefresh, so its reply
     * never ends a pull animation.
     */
    private void refresh(final String sheetno) {
        new Thread() {
            @Override
            public void run() {
                synchronized (m_query) {
                    m_query.clear();
                    m_query.put("PageIndex", currentPage);
                    m_query.put("PageSize", pagesize);
                    if(!"".equals(sheetno))m_query.put("SheetNo", sheetno);
                    setAdance_filter(m_query);
                    fastPayHttp.onQuerryWPorder("client/ClientWhsleSettleSheet/QueryApprovedList", FlayInitquery, m_query);
                }
            }
        }.start();
    }

    /**
     * Adds each non-empty stored filter to the map: StartDate, EndDate, Status, SheetType, the
     * customer id as CustomerId, and WorkerId. An empty preference leaves its key out entirely.
     */
    private void setAdance_filter(HashMap m) {
        String StartDate = pref.getShare().getString(SharedPreUtil.stime, "");
        if (!"".equals(StartDate)) m.put("StartDate", StartDate);
        String EndDate = pref.getShare().getString(SharedPreUtil.etime, "");
        if (!"".equals(EndDate)) m.put("EndDate", EndDate);

        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "");
        if (!"".equals(Status)) m.put("Status", Status);

        String SheetType = pref.getShare().getString(SharedPreUtil.SheetType, "");
        if (!"".equals(SheetType)) m.put("SheetType", SheetType);

        String WhsleId = pref.getShare().getString(SharedPreUtil.WhsleId, "");
        if (!"".equals(WhsleId)) m.put("CustomerId", WhsleId);

        String WorkerId = pref.getShare().getString(SharedPreUtil.WorkerId, "");
        if (!"".equals(WorkerId)) m.put("WorkerId", WorkerId);


    }


    /**
     * Dispatches clicks on the bound views by id; the switch below lists the views that have an
     * action.
     */
    @OnClick({2131558662, 2131559263, 2131559248, 2131559279, 2131559034, 2131559036, 2131559073, 2131559076,
            2131559050, 2131559051, 2131559309})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            // The three calls must keep this order: initView creates the popup and assigns the
            // wheel fields, initData then fills the wheels, and initEvent attaches their
            // listeners.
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
            case R.id.bt_clear:
                // Resets every filter to the defaults set in onCreate, but sends no new query.
                isAdvanced = false;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                String curtime1 = sdf1.format(new Date());
                tvStime.setText(curtime1.substring(0, 8) + "01");
                tvEtime.setText(curtime1);
                pref.putString(SharedPreUtil.stime, curtime1.substring(0, 8) + "01");
                pref.putString(SharedPreUtil.etime, curtime1 + " 23:59:59");

                pref.putString(SharedPreUtil.audit_status, "");
                pref.putString(SharedPreUtil.SheetType, "");
                pref.putString(SharedPreUtil.WhsleId, "");
                pref.putString(SharedPreUtil.WorkerId, "");
                pref.commit();
                rbAll.setChecked(true);
                rbAllorder.setChecked(true);
                tvVendor.setText("请选择");
                tvHandlers.setText("请选择");
                // isAdvanced was just set false, so this click opens the panel and rebuilds the
                // customer and operator choices from the cleared preferences, leaving none
                // checked. The delayed second click then closes the panel again.
                ivHighSearch.performClick();
                ivHighSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivHighSearch.performClick();
                    }
                }, 50);
                // Runs right after the first click. The icon ends plain because rbAll and
                // rbAllorder were checked above with empty values, which never turn it red.
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                break;
            case R.id.bt_confirm:
                isAdvanced = false;
                // Dates are taken from the text views here. The end date gets 23:59:59 so that
                // sheets from that whole day match.
                pref.putString(SharedPreUtil.stime, tvStime.getText() + "");
                pref.putString(SharedPreUtil.etime, tvEtime.getText() + " 23:59:59");
                pref.commit();
                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
                String curtime3 = sdf3.format(new Date());
                // The icon turns red if any filter differs from its default, such as a start date
                // other than the first of this month, or any stored status, type, customer or
                // worker.
                if (!((curtime3.substring(0, 8) + "01").equals(pref.getShare().getString(SharedPreUtil.stime, ""))
                        && (curtime3 + " 23:59:59").equals(pref.getShare().getString(SharedPreUtil.etime, ""))
                        && "".equals(pref.getShare().getString(SharedPreUtil.audit_status, ""))
                        && "".equals(pref.getShare().getString(SharedPreUtil.SheetType, ""))
                        && "".equals(pref.getShare().getString(SharedPreUtil.WhsleId, ""))
                        && "".equals(pref.getShare().getString(SharedPreUtil.WorkerId, "")))) {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                } else {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                }
                // A confirmed filter starts again from page 0, both in the index and in the
                // request.
                currentPage = 0;
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (m_query) {
                            m_query.clear();
                            m_query.put("PageIndex", 0);

                            m_query.put("PageSize", pagesize);
                            setAdance_filter(m_query);
                            fastPayHttp.onQuerryWPorder("client/ClientWhsleSettleSheet/QueryApprovedList", FlayInitquery, m_query);
                        }
                    }
                }.start();
                lyAdFilter.setVisibility(View.GONE);
                break;
            case R.id.iv_delete:
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                break;
            case R.id.iv_highSearch:
                // Toggles the panel. Opening hides the order type, people and status sections, and
                // rebuilds the customer and operator choices each time so they match the latest
                // Whslelist and stored selections.
                if (isAdvanced) {
                    isAdvanced = false;
                    lyAdFilter.setVisibility(View.GONE);
                } else {
                    isAdvanced = true;
                    lyAdFilter.setVisibility(View.VISIBLE);

                    lyOrderType.setVisibility(View.GONE);
                    llMans.setVisibility(View.GONE);
                    checkStatusLl.setVisibility(View.GONE);
                    final FlowLayout ly_vendor = findViewById(R.id.ly_vendor);
                    ly_vendor.removeAllViews();
                    ImageView iv_vendor_arrow = findViewById(R.id.iv_vendor_arrow);
                    // A new arrow listener is set each time the panel opens, so its open state
                    // starts closed again.
                    setArrawClickListener(iv_vendor_arrow, ly_vendor);
                    final FlowLayout ly_handlers = findViewById(R.id.ly_handlers);
                    ly_handlers.removeAllViews();
                    ImageView iv_handlers_arrow = findViewById(R.id.iv_handlers_arrow);
                    setArrawClickListener(iv_handlers_arrow, ly_handlers);


                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    for (int i = 0; i < Whslelist.size(); i++) {
                        final WhsleCustomerDto Whsle = Whslelist.get(i);
                        RadioButton rb = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_vendor, false);
                        // Customer choices store the customer Id under WhsleId, which
                        // setAdance_filter sends as CustomerId.
                        setWhsleListener(Whsle, rb, tvVendor, SharedPreUtil.WhsleId);
                        ly_vendor.addView(rb);
                    }

                    for (int i = 0; i < operators.size(); i++) {
                        final Operator operator = operators.get(i);
                        RadioButton rb = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_handlers, false);
                        setHandlerListener(operator, rb, tvHandlers, SharedPreUtil.WorkerId);
                        ly_handlers.addView(rb);
                    }
                }
                break;
            case R.id.iv_addorder:{
                // The list reloads in onResume when this screen returns.
                Intent intent=new Intent(this,AddWpOrderActivity.class);
                startActivity(intent);
            }
            break;
        }
    }


    // Toggles the visibility of a filter list when its arrow is clicked
    private void setArrawClickListener(final ImageView iv,final FlowLayout flowLayout) {
        iv.setOnClickListener(new View.OnClickListener() {
            // The open state belongs to this listener instance, so the first click always opens
            // the list, whatever its current visibility.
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
    private void setWhsleListener(final WhsleCustomerDto Whsle, RadioButton rb, final TextView tv, String prefstr) {
        // Customers are labelled by Name and stored by Id.
        String childname = Whsle.Name;
        long searchId =Whsle.Id;

        setChildClickListener(rb, tv, prefstr, childname, searchId);
    }

    //人员的下拉选中的事件
    private void setHandlerListener(final Operator operator, RadioButton rb, final TextView tv, String prefstr) {
        // Operators are labelled by Name and stored by OperatorId under WorkerId.
        String childname = operator.Name;
        long searchId = operator.OperatorId;
        setChildClickListener(rb, tv, prefstr, childname, searchId);
    }




    /**
     * Turns an inflated button into a filter choice. The id is kept as its tag, and each button
     * gets a freshly generated view id. Checking a button writes the tag's text under prefstr,
     * copies the label into tv and marks the filter icon red.
     */
    private void setChildClickListener(RadioButton rb, final TextView tv, final String prefstr, String childname, long searchId) {
        Log.i(Tag, "childname" + childname);
        rb.setTag(searchId);
        rb.setText(childname);
        rb.setId(View.generateViewId());
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                if (isChecked) {
                    String rb_text = ((RadioButton) v).getText() + "";
                    tv.setText(rb_text);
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
        // Pre-checks the stored choice after the listener is set, so the listener also fills tv
        // and repaints. A stored 5 matches only the choice whose id is 5.
        if (pref.getShare().getString(prefstr, "").equals(searchId + ""))
            rb.setChecked(true);
    }

    /**
     * True while the advanced filter panel is shown. iv_highSearch toggles it, and bt_clear and
     * bt_confirm reset it.
     */
    boolean isAdvanced;

    /**
     * Wheel views of the current date popup; initView assigns them, and initData and initEvent
     * read them.
     */
    LoopView loopView_year, loopView_mooth, loopView_day;
    TextView tv_cancel, tv_confirm;

    /**
     * Builds and shows a bottom popup with year, month and day wheels for the given text view.
     * Confirm writes the selected year, month and day into that view; cancel only closes the
     * popup.
     */
    private void initView(final TextView tv) {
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
                // Month and day are padded to two digits, so month 3 becomes 03 while day 12 stays
                // 12, matching the yyyy-MM-dd text that bt_confirm stores.
                tv.setText(year + "-" + (mooth < 10 ? ("0" + mooth) : mooth) + "-" + (day < 10 ? ("0" + day) : day));
                popWnd.dismiss();
            }
        });
        popWnd.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Selected date parts, set from TimeUtil by initData and updated by the wheel listeners.
     */
    int year, mooth, day;
    /**
     * Item text for the wheels; initEvent looks each selected index up in these lists.
     */
    ArrayList<String> list_year = new ArrayList<>();
    ArrayList<String> list_mooth = new ArrayList<>();
    ArrayList<String> list_day = new ArrayList<>();

    /**
     * Fills the wheels with years 2000 to 2030, months 1 to 12 and days 1 to 31, then moves each
     * wheel to the value from TimeUtil. A month of 3 selects index 2, and the year wheel selects
     * the entry equal to getYear().
     */
    private void initData() {
        year = getYear();
        mooth = getMooth();
        day = getDay();
        for (int i = 2000; i < 2031; i++) {
            list_year.add(i + "");
        }
        loopView_year.setItems(list_year);
        for (int i = 0; i < list_year.size(); i++) {
            if (Integer.parseInt(list_year.get(i)) == getYear()) loopView_year.setCurrentPosition(i);
        }
        for (int i = 1; i < 13; i++) {
            list_mooth.add(i + "");
        }
        loopView_mooth.setItems(list_mooth);
        loopView_mooth.setCurrentPosition(getMooth() - 1);
        for (int i = 1; i < 32; i++) {
            list_day.add(i + "");
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);
    }

    /**
     * 获取当前日期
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
     * Each wheel listener turns its selected index back into a number through the matching list,
     * so each wheel and its list must stay in the same order.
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
            // Each edit resets the timer: any pending search run is removed and a new one is
            // posted delaytime later. Typing five characters less than 200 ms apart therefore
            // sends one query.
            cur_time = SystemClock.uptimeMillis();
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }

        }


    };
    /**
     * Used only as a Runnable: the handler calls its run method on its looper thread, and the
     * thread is never started. The age check skips a run if another edit came within delaytime. A
     * passing run restarts at page 0 and searches by the trimmed sheet number.
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long time = SystemClock.uptimeMillis();
            Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            if ((time - cur_time) >= delaytime) {
                String SheeNo = etSearch.getText().toString().trim();
                currentPage = 0;
                refresh(SheeNo);

            }
        }
    });

    /**
     * Ends the pending pull once, with 0 after a loaded page and 1 on failure. Calls from non-pull
     * queries do nothing, because isRefresh is false for them.
     */
    private void finishPull(int state) {
        if (isRefresh && pullToRefreshLayout != null) {
            if (IsUp) {
                pullToRefreshLayout.refreshFinish(state);
            } else {
                pullToRefreshLayout.loadmoreFinish(state);
            }
            isRefresh = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only the instance lists; the static Whslelist keeps its customers.
        m_query.clear();
        vendors.clear();
        operators.clear();
    }
}
