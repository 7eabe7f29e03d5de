/*
 * Lists transfer sheets page by page from the server, with a sheet-number search box, pull
 * gestures that step between pages, and an advanced filter panel. Radio buttons, branch dialogs
 * and date pickers write the filter values into SharedPreUtil preferences. setAdance_filter reads
 * them back into the shared m_query map whenever a request is built. Each request is built on a
 * background thread that holds m_query's lock, and every reply comes back to reqOrderhandler,
 * which parses the JSON, replaces orderlist, sets a new adapter and ends any pending pull. The
 * branch list is requested from onCreate, and its reply sets isZblogin and wires the branch
 * pickers.
 */
package com.taltetro.cloud.pos.transfer;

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
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.TimeUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.loopview.LoopView;
import com.taltetro.helper.view.loopview.OnItemSelectedListener;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.pullrefresh.PullableListView;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.TransOrderItemAdapter;
import com.taltetro.tdhelper.chainSheetMasterDto;
import com.taltetro.tdhelper.db.ChainSheetBranchDto;
import com.taltetro.tdhelper.net.BranchHttp;
import com.taltetro.tdhelper.net.ReqOrderHttp;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pull layout calls onRefresh and onLoadMore on this activity because onCreate registers it as
 * the listener.
 */
public class TransOrderActivity extends ScanInitActivity implements MyPullToRefreshLayout.OnRefreshListener {
    public String Tag = this.getClass().getSimpleName();

    /**
     * Set only in the branch-list reply, for the entry whose name equals the stored BranchName; if
     * no entry matches it stays 0 and the out-branch row is never given a click listener.
     */
    public int isZblogin;    //0加载中，1是总部登录，2 是子门店登录

    /**
     * Zero-based page number sent as PageNumber; it is read and changed by worker threads inside
     * synchronized(m_query).
     */
    private int currentPage = 0;   //当前页码
    /**
     * Recomputed from TotalCount on each successful list reply; before the first reply it is 0, so
     * a load-more gesture at that point ends at page 0 with the no-more-data notice.
     */
    private int TotalPages = 0;  //数据总页数
    /**
     * Read by the reply handler to choose refreshFinish (pull-down) or loadmoreFinish (pull-up) on
     * the gesture's layout.
     */
    private boolean IsUp = false; //标记上拉还是下拉 标记加载更多：false, 下拉刷新：true
    /**
     * True only while a pull gesture waits for its reply; refresh and the filter confirm leave it
     * false, so their replies never touch the pull layout.
     */
    private boolean isRefresh = false;

    boolean isAdvanced;
    /**
     * Used both as PageSize in every request and as the divisor when TotalPages is derived from
     * TotalCount.
     */
    int pagesize = 10;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.bt_clear)
    TextView btClear;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.head_view)
    RelativeLayout headView;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;
    @BindView(R.id.rb_unaudit)
    RadioButton rbUnaudit;
    @BindView(R.id.rb_audited)
    RadioButton rbAudited;
    @BindView(R.id.rb_all)
    RadioButton rbAll;
    @BindView(R.id.ly_ad_filter)
    ScrollView lyAdFilter;
    @BindView(R.id.tv_stime)
    TextView tvStime;
    @BindView(R.id.iv_sarrow)
    ImageView ivSarrow;
    @BindView(R.id.tv_etime)
    TextView tvEtime;
    @BindView(R.id.iv_earrow)
    ImageView ivEarrow;
    @BindView(R.id.layoutcontent)
    RelativeLayout layoutcontent;
    @BindView(R.id.lv_order)
    PullableListView lvOrder;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.pullup_icon)
    ImageView pullupIcon;
    @BindView(R.id.loading_icon)
    ImageView loadingIcon;
    @BindView(R.id.loadstate_tv)
    TextView loadstateTv;
    @BindView(R.id.loadstate_iv)
    ImageView loadstateIv;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @BindView(R.id.loadmore_view)
    RelativeLayout loadmoreView;

    @BindView(R.id.dish_refreshview)
    MyPullToRefreshLayout dishRefreshview;
    @BindView(R.id.ly_frameLy)
    FrameLayout lyFrameLy;
    @BindView(R.id.rb_allorder)
    RadioButton rbAllorder;
    @BindView(R.id.rb_alreadySend)
    RadioButton rbAlreadySend;
    @BindView(R.id.rb_halfSend)
    RadioButton rbHalfSend;
    @BindView(R.id.rb_UnSend)
    RadioButton rbUnSend;
    @BindView(R.id.tv_trOutbranch)
    TextView tvTrOutbranch;
    @BindView(R.id.tv_trinbranch)
    TextView tvTrinbranch;
    @BindView(R.id.iv_addorder)
    ImageView ivAddorder;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.v_in)
    View v_in;
    @BindView(R.id.llinbranch)
    View llinbranch;
    @BindView(R.id.v_out)
    View v_out;
    @BindView(R.id.llOutbranch)
    View llOutbranch;
    @BindView(R.id.ly_send_type)
    LinearLayout lySendtype;
    @BindView(R.id.llauth)
    LinearLayout llauth;

    /**
     * Captured from the latest gesture callback so the handler can finish that gesture; it stays
     * null until the first pull.
     */
    MyPullToRefreshLayout pullToRefreshLayout;
    public long transfOutbranchId=0;
    /**
     * Holds the branch chosen in the out-branch dialog; the handler fills it from the dialog's
     * message, and the dialog's cancel sets it to null.
     */
    public ChainSheetBranchDto transfOutBranchDto;
    /**
     * Holds the in-branch choice; filled from dialog messages, restored from preferences when the
     * filter panel opens, and reset to an empty object on cancel.
     */
    public ChainSheetBranchDto transfinBranchDto;
    ReqOrderHttp reqOrderHttp;
    BranchHttp branchHttp;
    SharedPreUtil pref;
    /**
     * Values carried in arg1 of messages whose what is 1000, so the handler can tell which request
     * or event the message belongs to.
     */
    public final static int FlayInitquery = 103;
    public final static int FlayLoadMoreEnd = 104;
    public final static int FlayRefreshTop = 109;
    public final static int choicedOutBranch = 21312352;   //代表选择的调出门店
    public Context mContext;
    /**
     * Branch entries appended by the branch-list reply and handed to both branch dialogs; cleared
     * in onDestroy.
     */
    List<ChainSheetBranchDto> listbranch=new ArrayList<>();
    /**
     * Static Handler used only to debounce the search box by posting webthread after delaytime.
     */
    private static Handler handler = new Handler();
    /**
     * 下拉刷新，上拉加载更多 的监听事件，在这个事件中调从网络获取数据，
     * */
    @Override
    public void onRefresh(final MyPullToRefreshLayout pullToRefreshLayout) {
        // Kept so the reply handler can finish this same gesture.
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = true;

        // The page change and the request run off the UI thread; results and notices come back
        // through reqOrderhandler.
        new Thread() {
            @Override
            public void run() {
                // Locking m_query keeps another query thread from clearing the map while this one
                // fills it and hands it to the request.
                synchronized (m_query) {
                // Pull-down steps back one page. A result of 0 or above is queried; otherwise the
                // page is pinned at 0 and the top-of-list notice is posted instead.
                currentPage--;
                if (currentPage >= 0) {
                    m_query.clear();
                    m_query.put("PageNumber",  currentPage);
                    m_query.put("PageSize",pagesize );

                    // Appends the saved filters after the paging keys so a page step keeps the
                    // current filters.
                    setAdance_filter(m_query);

                    // Marks the request as gesture-driven so the reply finishes the pull with
                    // state 0.
                    isRefresh = true;
                    reqOrderHttp.onQuerryReqorder("client/clientchainsheet/querylist", FlayInitquery, m_query);
                } else {
                    currentPage = 0;
                    Log.i(Tag, "<--end-->");
                    //滑动到页面顶部了
                    Message msg = Message.obtain();
                    // Sent through the reply handler so the toast and refreshFinish run on the
                    // main thread.
                    msg.what = 1000;
                    msg.arg1 = FlayRefreshTop;
                    reqOrderhandler.sendMessage(msg);
                }
                }
            }
        }.start();
    }

    @Override
    public void onLoadMore(final MyPullToRefreshLayout pullToRefreshLayout) {
        // Marks this gesture as pull-up so the reply calls loadmoreFinish.
        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = false;

        new Thread() {
            @Override
            public void run() {
                synchronized (m_query) {
                // Example: with TotalPages 3 and currentPage 1 the page becomes 2 and is queried;
                // from page 2 it becomes 3, fails the test, and is pulled back to 2.
                currentPage++;
                if (currentPage < TotalPages) {
                    m_query.clear();
                    m_query.put("PageNumber", currentPage);
                    m_query.put("PageSize", pagesize);

                    setAdance_filter(m_query);

                    isRefresh = true;
                    reqOrderHttp.onQuerryReqorder("client/clientchainsheet/querylist", FlayInitquery, m_query);
                } else {
                    if (currentPage >= TotalPages) {
                        // Clamps to the last page; with TotalPages 0 the max keeps it at 0 rather
                        // than -1.
                        currentPage = Math.max(TotalPages - 1, 0);
                    }
                    Log.i(Tag, "<--end-->");
                    //滑动到页面底部了
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayLoadMoreEnd;
                    reqOrderhandler.sendMessage(msg);
                }
                }
            }
        }.start();
    }

    /**
     * Created while the activity is being constructed on the main thread, so every reply and
     * notice is handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler reqOrderhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            // what 1000 carries results and notices dispatched by arg1; 1001, 1002 and 1007 carry
            // failure text that is shown in an alert after the pull is ended.
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            // The delete icon is shown again after each reply while the search box
                            // still holds text.
                            String ItemCode=etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)){
                                ivDelete.setVisibility(View.VISIBLE);
                            }
                            try {
                                // The reply text is JSON; Code 0 means success, and any other code
                                // shows Message in a toast.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                if (code == 0) {
                                    JSONArray ordersjson = jsobj.getJSONArray("Sheets");
                                    long count = jsobj.getInt("TotalCount");
                                    // Rounds up: TotalCount 25 with pagesize 10 gives 25 % 10 = 5,
                                    // so 25 / 10 + 1 = 3 pages; TotalCount 20 gives exactly 2.
                                    TotalPages = (int) (count % pagesize == 0 ? count / pagesize
                                            : count / pagesize + 1);
                                    // The list is replaced rather than appended, so the screen
                                    // shows one page at a time and pull gestures move between
                                    // pages.
                                    orderlist.clear();

                                    for (int i = 0; i < ordersjson.length(); i++) {
                                        chainSheetMasterDto order = new chainSheetMasterDto();
                                        JSONObject orderjso = ordersjson.getJSONObject(i);
                                        // Id is read with getLong, so an entry without it throws
                                        // and the catch below shows the error and ends the pull;
                                        // the other fields use opt* defaults.
                                        order.setId(orderjso.getLong("Id"));
                                        order.setSheetNo(orderjso.optString("SheetNo"));
                                        order.setBranchId(orderjso.optLong("BranchId"));
                                        order.setBranchName(orderjso.optString("BranchName"));

                                        order.setDBranchId(orderjso.optLong("DBranchId"));
                                        order.setDBbranchName(orderjso.optString("DBranchName"));
                                        order.setDeliverStatus(orderjso.optInt("DeliverStatus"));
                                        order.setReceiveStatus(orderjso.optInt("ReceiveStatus"));

                                        order.setWorkerId(orderjso.optLong("WorkerId"));
                                        order.setTwiceApproverId(orderjso.optLong("TwiceApproverId"));
                                        order.setTwiceApproverName(orderjso.optString("TwiceApproverName"));
                                        order.setWorkderName(orderjso.optString("WorkerName"));
                                        order.setMemo(orderjso.optString("Memo"));

                                        order.setOperId(orderjso.optLong("OperId"));
                                        order.setOperName(orderjso.optString("OperName"));
                                        order.setOperDate(orderjso.optString("OperDate"));

                                        String ApproveDate=orderjso.optString("ApproveDate");
                                        // optString returns the text "null" for a JSON null, which
                                        // is stored as an empty date instead.
                                        if(ApproveDate==null|"null".equals(ApproveDate)){
                                            order.setApproveDate("");
                                        }else{
                                            order.setApproveDate(ApproveDate);
                                        }
                                        order.setApproverId(orderjso.optLong("ApproverId"));
                                        order.setApproverName(orderjso.optString("ApproverName"));
                                        order.setTransNo(orderjso.optString("TransNo"));
                                        order.setModifiedCount(orderjso.optInt("ModifiedCount"));
                                        order.setStatus(orderjso.optInt("Status"));  //审核状态
                                        String validate=orderjso.optString("ValidDate");
                                        // Same mapping as the approve date: a JSON null becomes an
                                        // empty valid date.
                                        if(validate==null|"null".equals(validate)){
                                            order.setValidDate("");
                                        }else {
                                            order.setValidDate(orderjso.optString("ValidDate"));
                                        }
                                        order.setAmount(orderjso.optDouble("Amount"));
                                        orderlist.add(order);
                                    }

                                    // A new adapter is built over orderlist on every successful
                                    // reply.
                                    lvOrder.setAdapter(new TransOrderItemAdapter(orderlist, mContext));
                                    // Only a reply to a pull gesture finishes the layout, and it
                                    // clears the flag so later plain refreshes leave the layout
                                    // alone.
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
                                e.printStackTrace();
                                Toast.makeText(mContext, "查询失败," + e.getMessage(), Toast.LENGTH_LONG).show();
                                // Ends a pending gesture with state 1 so the pull indicator does
                                // not stay open after a parse error.
                                finishPull();
                            }
                            break;
                        case FlayLoadMoreEnd:    //滑到页面底部了
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            // The null check covers an end notice sent before any gesture has
                            // stored a layout.
                            if (pullToRefreshLayout != null)
                                pullToRefreshLayout.loadmoreFinish(1);
                            break;
                        case FlayRefreshTop: //已经是顶部了，
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if(pullToRefreshLayout!=null)
                                pullToRefreshLayout.refreshFinish(1);
                            break;
                        // The out-branch dialog posts the tapped branch with this arg1; it is only
                        // kept here until sure() checks and saves it.
                        case choicedOutBranch:
                            transfOutBranchDto =   (ChainSheetBranchDto ) msg.obj;
                            break;
                        // Each branch is mapped with JSONUtils and appended; the entry whose name
                        // equals the stored BranchName sets isZblogin to 1 when IsZb is true,
                        // otherwise 2, and in both cases enables the out-branch picker.
                        case AddTransOrderAty.BranchLst:

                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                if (code == 0) {
                                    JSONArray Branches = jsobj.getJSONArray("Branches");

                                    for (int i = 0; i < Branches.length(); i++) {
                                       ChainSheetBranchDto branchs=(ChainSheetBranchDto) JSONUtils.fromJSON(
                                                Branches.getJSONObject(i), ChainSheetBranchDto.class);
                                        listbranch.add(branchs);
                                        if (branchs.IsZb&&branchs.getBranchName().equals(SysParm.getSystem("BranchName", ""))) {
                                            isZblogin = 1;
                                            setSelectedOutBranch();
                                        } else if (branchs.getBranchName().equals(SysParm.getSystem(
                                                "BranchName", ""))&&!branchs.IsZb) {
                                            isZblogin = 2;
                                            setSelectedOutBranch();
                                        }

                                    }

                                    // The in-branch row is wired after the list arrives, whether
                                    // or not a login branch matched.
                                    llinbranch.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                           // The dialog posts the tapped branch back with
                                           // AddTransOrderAty.choicedBranch, which the case below
                                           // stores in transfinBranchDto.
                                           final BranchListDialog bdialog=new  BranchListDialog(mContext, R.style.dialog, listbranch
                                                    , reqOrderhandler, AddTransOrderAty.choicedBranch);

                                            bdialog.listenner=new BranchListDialog.DialogLiatenner() {
                                                @Override
                                                public void sure() {
                                                    // Only a branch with a nonzero id is accepted; its
                                                    // id and name are saved so setAdance_filter sends it
                                                    // as DBranchId and the panel can show it again.
                                                    if(transfinBranchDto!=null&&transfinBranchDto.getBranchId()!=0){
                                                        tvTrinbranch.setText(transfinBranchDto.getBranchName());
                                                        pref.putString(SharedPreUtil.SendInOrder, transfinBranchDto.getBranchId()+"");
                                                        pref.putString(SharedPreUtil.SendInBrandName,transfinBranchDto.getBranchName());
                                                        pref.commit();
                                                        bdialog.dismiss();
                                                    }else {
                                                        Toast.makeText(mContext, "请选择一个门店后点确定！", Toast.LENGTH_LONG).show();
                                                    }
                                                }

                                                @Override
                                                public void cancel() {
                                                    // Cancel clears the in-memory choice and label; the
                                                    // saved SendInOrder preference is not changed here.
                                                    transfinBranchDto=new ChainSheetBranchDto();
                                                    tvTrinbranch.setText("");
                                                }
                                            };
                                            bdialog.show();
                                        }
                                    });

                                } else {
                                    Toast.makeText(TransOrderActivity.this.mContext, "门店查询失败," + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Errors in the branch reply are only printed, so the branch
                                // pickers stay unwired if parsing fails.
                                e.printStackTrace();
                            }
                            break;
                            // Stores the in-branch tapped in the dialog until sure() validates it.
                            case AddTransOrderAty.choicedBranch:
                                transfinBranchDto=(ChainSheetBranchDto) msg.obj;
                            break;

                    }
                    break;
                case 1002://网络访问异常
                    ProgressBarUtil.dismissBar(TransOrderActivity.this.mContext);
                    finishPull();
                    ShowAlertMessage.ShowAlertTipDialog(TransOrderActivity.this.mContext, "网络访问异常", "" + msg.obj, 0);
                    break;

                case 1001://操作失败
                    ProgressBarUtil.dismissBar(TransOrderActivity.this.mContext);
                    finishPull();
                    ShowAlertMessage.ShowAlertTipDialog(TransOrderActivity.this.mContext, "操作失败", "" + msg.obj, 0);
                    break;
                case 1007://网络访问超时
                    ProgressBarUtil.dismissBar(TransOrderActivity.this.mContext);
                    finishPull();
                    ShowAlertMessage.ShowAlertTipDialog(TransOrderActivity.this.mContext, "网络访问超时", "" + msg.obj, 0);
                    break;

            }
        }
    };
    /**
     * Holds only the sheets of the page last received, and is the list the adapter is built over.
     */
    List<chainSheetMasterDto> orderlist=new ArrayList<>();
    /**
     * Request parameters shared by every query thread; each builder clears and refills it inside
     * synchronized(m_query).
     */
    HashMap m_query = new HashMap();

    /**
     * Debounce window: keys at 1000 ms and 1150 ms cancel the first post, webthread runs at 1350
     * ms, sees 1350 - 1150 = 200, and queries once.
     */
    int delaytime = 200;  //延迟时间(毫秒)
    TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i(Tag, "afterTextChanged "+s.toString());

            // Records the last edit time so webthread can confirm that no later edit arrived
            // inside the window.
            cur_time = SystemClock.uptimeMillis();

            if ( handler!=null) {
                // Removing the pending post before posting again means only the last edit within
                // the window triggers a search.
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };
    //延迟查询代码块
    long cur_time;   //之前时间
    /**
     * Used as a Runnable posted to the static handler and never started, so run executes on that
     * handler's looper and refresh then starts its own worker thread.
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long time = SystemClock.uptimeMillis();

            Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // Skips the query if a newer edit happened less than delaytime ago.
            if ((time - cur_time) >= delaytime) {
                String SheeNo = etSearch.getText().toString().trim();
                //查询
                refresh(SheeNo);
            }
        }
    });
    /**
     * Date picked in the popup; reset to today by initData and changed by the wheel listeners from
     * initEvent.
     */
    int year;     //年
    int mooth;    //月
    int day;      //日

    ArrayList<String> list_year = new ArrayList<>();
    ArrayList<String> list_mooth = new ArrayList<>();
    ArrayList<String> list_day = new ArrayList<>();

    @Override
    public  void setRzEtSearchTxt(final String result ){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etSearch.setText(result);
            }
        });
    }
    @Override
    public  void setD5500EtSearchTxt(final String result ){
        etSearch.setText(result);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_req_order);
        ButterKnife.bind(this);
        llOutbranch.setVisibility(View.VISIBLE);
        llinbranch.setVisibility(View.VISIBLE);
        v_in.setVisibility(View.VISIBLE);
        pref = new SharedPreUtil(this);

        etSearch.setHint("输入调拨单号查询");
        mContext = this;
       dishRefreshview.setOnRefreshListener(this);


        reqOrderHttp = new ReqOrderHttp(mContext, reqOrderhandler);
        etSearch.addTextChangedListener(mTextWatcher);

        // substring(0, 8) keeps the "yyyy-MM-" part, so appending "01" gives the first day of the
        // month; each creation resets the saved range to that day through today at 23:59:59.
        SimpleDateFormat     sdf   =   new SimpleDateFormat("yyyy-MM-dd");
        String     curtime    =   sdf.format(new Date());
        tvStime.setText(curtime.substring(0,8)+"01");
        tvEtime.setText(curtime);
        pref.putString(SharedPreUtil.stime, curtime.substring(0,8)+"01");
        pref.putString(SharedPreUtil.etime, curtime+" 23:59:59");
        pref.commit();

        // Listeners are attached before the saved status is restored, so restoring a check also
        // restyles the button and rewrites the same preference.
        setRb(rbAll, SharedPreUtil.audit_status, "");
        setRb(rbAudited, SharedPreUtil.audit_status, "1");
        setRb(rbUnaudit, SharedPreUtil.audit_status, "0");
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "");
        if (!"".equals(Status)) {
            if ("1".equals(Status)) {
                rbAudited.setChecked(true);
            } else if ("0".equals(Status)) {
                rbUnaudit.setChecked(true);
            }
        }else {
            rbAll.setChecked(true);
        }

        setRb(rbAllorder, SharedPreUtil.SendStatus, "");
        setRb(rbAlreadySend, SharedPreUtil.SendStatus, "2");
        setRb(rbHalfSend, SharedPreUtil.SendStatus, "1");
        setRb(rbUnSend, SharedPreUtil.SendStatus, "0");

        // Values "2", "1" and "0" select the matching send-status button; an empty value selects
        // the all-orders button.
        String SendStatus = pref.getShare().getString(SharedPreUtil.SendStatus, "");
        if (!"".equals(SendStatus)) {
            if ("2".equals(SendStatus)) {
                rbAlreadySend.setChecked(true);
            } else if ("1".equals(SendStatus)) {
                rbHalfSend.setChecked(true);
            } else if ("0".equals(SendStatus)) {
                rbUnSend.setChecked(true);
            }
        } else {
            rbAllorder.setChecked(true);
        }
        // Both DTOs exist before the branch request starts, so the dialogs' sure() and the panel
        // restore never start from null.
        transfinBranchDto =new ChainSheetBranchDto();
        transfOutBranchDto =new ChainSheetBranchDto();
        // Branch replies go to the same handler as list replies and are told apart by arg1.
        branchHttp=new BranchHttp(this,reqOrderhandler);
        refreshbranch();
    }
    private void refreshbranch(){
        new Thread() {
            @Override
            public void run() {
                // The reply comes back to reqOrderhandler with AddTransOrderAty.BranchLst in arg1.
                branchHttp.QueryBranchs(AddTransOrderAty.BranchLst, "client/clientchainsheet/QueryBranchList");
            }}.start();
    }
    /**
     * Checking the button saves value under flag and paints it blue; unchecking paints it gray.
     * The filter icon turns red for any value except "" and "2", so choosing already-sent leaves
     * the icon as it is.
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

    /**
     * Called once for each branch that matches the login name; each call replaces the click
     * listener on the out-branch row.
     */
    private void setSelectedOutBranch(){
        llOutbranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BranchListDialog bdialog=new  BranchListDialog(mContext, R.style.dialog, listbranch
                        , reqOrderhandler, choicedOutBranch);
                bdialog.listenner=new BranchListDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        // Accepts only a branch with a nonzero id and saves it so setAdance_filter
                        // sends it as BranchId.
                        if(transfOutBranchDto!=null&& transfOutBranchDto.getBranchId()!=0){
                            tvTrOutbranch.setText(transfOutBranchDto.getBranchName());
                            pref.putString(SharedPreUtil.SendOutOrder, transfOutBranchDto.getBranchId()+"");
                            pref.putString(SharedPreUtil.SendOutBrandName,transfOutBranchDto.getBranchName());
                            pref.commit();
                            bdialog.dismiss();
                        }else {
                            Toast.makeText(mContext, "请选择一个门店后点确定！", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void cancel() {
                        //如果是点取消，把已选择的取消选择，选择本店
                        transfOutBranchDto=null;
                        // Cancel drops the in-memory choice and shows the login branch name; the
                        // saved SendOutOrder preference is left unchanged.
                        tvTrOutbranch.setText(SysParm.getSystem("BranchName",""));
                    }
                };
                bdialog.show();
            }
        });
    }
    @Override
    protected void onResume() {
        // Runs after onCreate and on every return, for example from AddTransOrderAty, reloading
        // the current page without a sheet number.
        super.onResume();
        refresh("");
    }

    /**
     * 从网络获取数据的方法
     */
    private  void refresh(final String sheetno) {
        new Thread() {
            @Override
            public void run() {
                // Does not set isRefresh, so its reply leaves any pull layout untouched.
                synchronized (m_query) {
                m_query.clear();
                // A sheet number search starts from the first page; otherwise the current page is used as it stands.
                if(!"".equals(sheetno)){
                    currentPage = 0;
                }
                m_query.put("PageNumber", currentPage);
                m_query.put("PageSize", pagesize);
                if(!"".equals(sheetno)){
                    m_query.put("SheetNo", sheetno);
                }
                setAdance_filter(m_query);
                reqOrderHttp.onQuerryReqorder("client/clientchainsheet/querylist", FlayInitquery, m_query);
                }
            }
        }.start();
    }

    /**
     * Finishes a pending pull gesture after a failed list request.
     */
    private void finishPull() {
        // A no-op unless a gesture is waiting; because only the gesture threads set isRefresh,
        // pullToRefreshLayout has been stored by then.
        if (isRefresh) {
            if (IsUp) {
                pullToRefreshLayout.refreshFinish(1);
            } else {
                pullToRefreshLayout.loadmoreFinish(1);
            }
            isRefresh = false;
        }
    }

    /**
     * Copies saved preferences into request keys: stime to StartDate, etime to EndDate,
     * audit_status to Status, SendStatus to DeliverStatus, SendInOrder to DBranchId, SendOutOrder
     * to BranchId. An empty preference leaves its key out so the server applies no constraint.
     */
    private void setAdance_filter(HashMap m) {
        m.put("SheetType", "db");   //db：调拨单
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
        String SendStatus = pref.getShare().getString(SharedPreUtil.SendStatus, "");
        if (!"".equals(SendStatus)) {
            m.put("DeliverStatus", SendStatus);   //查询送货状态
        }
        String SendInOrder = pref.getShare().getString(SharedPreUtil.SendInOrder, "");
        if (!"".equals(SendInOrder)) {
            m.put("DBranchId", SendInOrder);   //查询调入的门店
        }
        String SendOutOrder = pref.getShare().getString(SharedPreUtil.SendOutOrder, "");
        if (!"".equals(SendOutOrder)) {
            m.put("BranchId", SendOutOrder);   //查询调出的门店
        }
    }
    @OnClick({R.id.iv_wback, R.id.iv_delete, R.id.bt_confirm, R.id.iv_sarrow, R.id.iv_earrow, R.id.bt_clear,
            R.id.iv_highSearch,R.id.iv_addorder})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback://返回
                onBackPressed();
                break;
            case R.id.iv_sarrow://时间下拉
                // initView must run first because it creates the wheel views that initData fills
                // and initEvent attaches listeners to.
                initView(tvStime);
                initData();
                initEvent();
                break;
            case R.id.iv_earrow://时间下拉
                initView(tvEtime);
                initData();
                initEvent();
                break;
            case R.id.bt_clear://清除
                // Resets every saved filter and label to the defaults set in onCreate; no query is
                // sent until confirm or another refresh.
                isAdvanced=false;
                SimpleDateFormat     sdf   =   new SimpleDateFormat("yyyy-MM-dd");
                String     curtime    =   sdf.format(new Date());
                tvStime.setText(curtime.substring(0,8)+"01");
                tvEtime.setText(curtime);
                pref.putString(SharedPreUtil.stime, curtime.substring(0,8)+"01");
                pref.putString(SharedPreUtil.etime, curtime+" 23:59:59");
                pref.putString(SharedPreUtil.audit_status, "");

                pref.putString(SharedPreUtil.SendStatus, "");
                pref.putString(SharedPreUtil.SendInOrder, "");
                pref.putString(SharedPreUtil.SendInBrandName, "");
                tvTrinbranch.setText("");
                pref.putString(SharedPreUtil.SendOutOrder, "");
                pref.putString(SharedPreUtil.SendOutBrandName, "");
                tvTrOutbranch.setText("");
                pref.commit();
                // Checking these buttons fires their setRb listeners, which write the empty status
                // values again and restyle the buttons.
                rbAll.setChecked(true);
                rbAllorder.setChecked(true);
                // With isAdvanced already false, the first click opens the panel and re-reads the
                // now empty branch preferences; the delayed click 50 ms later closes it again.
                ivHighSearch.performClick();
                ivHighSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivHighSearch.performClick();
                    }
                },50);

                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                break;
            case R.id.bt_confirm://确定
                isAdvanced=false;
                // The end date is saved with " 23:59:59" so the whole last day is included.
                pref.putString(SharedPreUtil.stime, tvStime.getText()+"");
                pref.putString(SharedPreUtil.etime,tvEtime.getText()+" 23:59:59" );
                pref.commit();
                SimpleDateFormat     sdf2   =   new SimpleDateFormat("yyyy-MM-dd");
                String     curtime2    =   sdf2.format(new Date());
                // The icon goes back to plain only when every filter equals its default; the
                // non-short-circuit & evaluates every comparison.
                if( (curtime2.substring(0,8)+"01").equals(pref.getShare().getString(SharedPreUtil.stime, ""))
                        &(curtime2+" 23:59:59").equals(pref.getShare().getString(SharedPreUtil.etime, ""))
                        &"".equals(pref.getShare().getString(SharedPreUtil.audit_status, ""))
                        &"".equals(pref.getShare().getString(SharedPreUtil.SendStatus, ""))
                        &"".equals( pref.getShare().getString(SharedPreUtil.SendInOrder, ""))
                        &"".equals( pref.getShare().getString(SharedPreUtil.SendOutOrder, ""))){
                        ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                    }else{
                        ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                }
                new Thread() {
                    @Override
                    public void run() {
                        // A filter change always reloads from the first page under the shared
                        // lock.
                        synchronized (m_query) {
                        m_query.clear();
                        // Filtered queries always request the first page, and currentPage is
                        // moved back to it.
                        currentPage = 0;
                        m_query.put("PageNumber", 0);   //根据条件查询时，显示第一页信息
                        m_query.put("PageSize", pagesize);
                        setAdance_filter(m_query);
                        reqOrderHttp.onQuerryReqorder("client/clientchainsheet/querylist", FlayInitquery, m_query);
                        }
                    }
                }.start();
                // The panel is hidden right away while the query runs in the background.
                lyAdFilter.setVisibility(View.GONE);
                break;
            case R.id.iv_delete://删除
                // Clearing the text fires the watcher, so a debounced refresh reloads the current
                // page without a sheet number.
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                break;
            case R.id.iv_highSearch://高级筛选
               // Toggles the panel; opening it restores the in-branch choice into
               // transfinBranchDto and both branch labels from preferences, while the out-branch
               // DTO itself is not restored.
               if(isAdvanced){
                   isAdvanced=false;
                   lyAdFilter.setVisibility(View.GONE);
               }else {
                   isAdvanced=true;
                   lyAdFilter.setVisibility(View.VISIBLE);
                   String SendInOrder = pref.getShare().getString(SharedPreUtil.SendInOrder, "");
                   if (!"".equals(SendInOrder)) {
                       transfinBranchDto.setBranchId(Long.parseLong(SendInOrder));
                       String SendInBrandName = pref.getShare().getString(SharedPreUtil.SendInBrandName, "");
                       transfinBranchDto.setBranchName(SendInBrandName);
                       tvTrinbranch.setText(SendInBrandName);
                   }
                   String SendOutOrder = pref.getShare().getString(SharedPreUtil.SendOutOrder, "");
                   if (!"".equals(SendOutOrder)) {
                       String SendOutBrandName = pref.getShare().getString(SharedPreUtil.SendOutBrandName, "");
                       tvTrOutbranch.setText(SendOutBrandName);
                   }
               }
                break;
            case R.id.iv_addorder://新增调拨单
              Intent add_it=new Intent(this, AddTransOrderAty.class);
              startActivity(add_it);
                break;
        }
    }

    /**
     * Turns a radio button into a branch option: the tag holds searchId, checking copies its text
     * into tv, saves the tag text under prefstr and marks the filter icon red. It starts checked
     * when the saved preference equals searchId.
     */
    private void setChildClickListener(final RadioButton rb, final TextView tv
            , final String prefstr, String childname, final long searchId) {
        Log.i(Tag, "childname"+childname);
        rb.setTag(searchId);
        rb.setText(childname);
        // A generated id keeps buttons created in code from sharing ids with each other or with
        // the layout's views.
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

        if (pref.getShare().getString(prefstr, "").equals(searchId + "")) {
            rb.setChecked(true);
        }
    }

    /*  时间控件******************************************************************************/
    TextView tv_cancel;
    TextView tv_confirm;
    LoopView loopView_year;
    LoopView loopView_mooth;
    LoopView loopView_day;
    /**
     * Builds the date popup at the bottom of the main view; confirm writes year-MM-dd into tv,
     * zero-padding month and day, so month 3 and day 7 give "-03-07".
     */
    private void initView(final TextView tv) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.poptime, null);
        // 设置PopulWindow的View
        final PopupWindow popWnd = new PopupWindow(mContext);
        popWnd.setContentView(contentView);
        // 设置PopupWindow的大小
        popWnd.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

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
                tv.setText(year + "-" + (mooth < 10 ?("0"+ mooth):mooth) + "-" +(day < 10 ?("0"+ day):day));
                popWnd.dismiss();
            }
        });
        popWnd.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
    }
    /**
     * Resets the picked date to today and fills the wheels: years 2000 through 2030, months 1 to
     * 12, and days 1 to 31 for every month. Month and day positions are value minus one; the year
     * position is found by scanning the list.
     */
    private void initData() {
        year = getYear();
        mooth = getMooth();
        day = getDay();

        // 初始化时间
        list_year.clear();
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
        loopView_mooth.setCurrentPosition(getMooth() - 1);

        list_day.clear();
        for (int i = 1; i < 32; i++) {
            list_day.add("" + i);
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);
    }

    /**
     * Each getter reads one field of the current time through TimeUtil with a date-format pattern
     * letter.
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
     * Each listener maps the wheel index back through its list, so year, mooth and day always hold
     * what the wheels show when confirm is pressed.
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
        // Clears the branch list and the query map after the activity is torn down.
        super.onDestroy();
        listbranch.clear();
        m_query.clear();
    }
}
