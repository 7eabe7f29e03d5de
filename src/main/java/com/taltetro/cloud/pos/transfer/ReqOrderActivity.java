/*
 * Shows a paged list of order sheets of type yh and lets the user narrow it by sheet number, date
 * range, audit status, delivery status and sending or receiving branch. Filter choices are written
 * to SharedPreUtil prefs first, and setAdance_filter reads them back into every query map, so a
 * pref change only takes effect on the next query. Queries and the branch lookup run on background
 * threads through ReqOrderHttp and BranchHttp. Both post their results to one main-thread handler,
 * reqOrderhandler, which parses the JSON, rebuilds the list and finishes any pull gesture. The
 * branch response decides isZblogin, and isZblogin then changes how the filter panel, clearing and
 * the filter icon behave.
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
import android.view.WindowManager;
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
import com.taltetro.tdhelper.adapter.ReqorderItemAdapter;
import com.taltetro.tdhelper.chainSheetMasterDto;
import com.taltetro.tdhelper.db.ChainSheetBranchDto;
import com.taltetro.tdhelper.net.BranchHttp;
import com.taltetro.tdhelper.net.ReqOrderHttp;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that takes scanned text into the search box and acts as its own pull-to-refresh
 * listener. Pull-down and load-more step currentPage back or forward and re-query one page at a
 * time.
 */
public class ReqOrderActivity extends ScanInitActivity implements MyPullToRefreshLayout.OnRefreshListener {
    public String Tag = this.getClass().getSimpleName();
    /**
     * Zero-based page index sent as PageNumber. It is changed from the background query threads
     * and read back in the same threads, so each query sends the value as it stood when that
     * thread ran.
     */
    private int currentPage = 0;
    /**
     * Page count computed from TotalCount in the FlayInitquery branch of the handler. It stays 0
     * until the first successful response, so a load-more before then goes straight to the
     * end-of-data path.
     */
    private int TotalPages = 0;

    /**
     * Keeps the layout so the handler can finish its animation later. IsUp tells the handler to
     * call refreshFinish rather than loadmoreFinish once the response arrives.
     */
    @Override
    public void onRefresh(final MyPullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout2 = pullToRefreshLayout;
        IsUp = true;
        // The query runs off the main thread. ReqOrderHttp reports back through reqOrderhandler,
        // so no view is touched inside this thread.
        new Thread() {
            @Override
            public void run() {

                // Pull-down goes back one page, down to the first page, 0. When the counter goes
                // below 0 it is clamped to 0 and FlayRefreshTop is posted, and the list keeps
                // what it shows.
                currentPage--;
                if (currentPage >= 0) {
                    HashMap m_query = new HashMap();
                    m_query.put("PageNumber", currentPage);
                    m_query.put("PageSize", pagesize);
                    setAdance_filter(m_query);
                    // Marks this query as pull-initiated, so the handler and finishPull end the
                    // pull animation. Plain refreshes leave the flag false.
                    isRefresh = true;
                    reqOrderHttp.onQuerryReqorder("client/clientchainsheet/querylist", FlayInitquery, m_query);
                } else {
                    currentPage = 0;
                    Log.i(Tag, "<--end-->");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayRefreshTop;
                    reqOrderhandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Steps one page forward. Past the last page, the counter is pulled back to the last valid
     * index and FlayLoadMoreEnd is posted instead of a query.
     */
    @Override
    public void onLoadMore(final MyPullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout2 = pullToRefreshLayout;
        IsUp = false;
        new Thread() {
            @Override
            public void run() {
                currentPage++;
                if (currentPage < TotalPages) {
                    HashMap m_query = new HashMap();
                    m_query.put("PageNumber", currentPage);
                    m_query.put("PageSize", pagesize);
                    setAdance_filter(m_query);
                    isRefresh = true;
                    reqOrderHttp.onQuerryReqorder("client/clientchainsheet/querylist", FlayInitquery, m_query);
                } else {
                    if (currentPage >= TotalPages) {
                        // Example: with TotalPages 3 and currentPage 2, the increment gives 3,
                        // which fails the check, so the index returns to 2 and the next pull-down
                        // goes to page 1. With TotalPages 0, Math.max keeps the index at 0 rather
                        // than -1.
                        currentPage = Math.max(TotalPages - 1, 0);
                    }
                    Log.i(Tag, "<--end-->");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayLoadMoreEnd;
                    reqOrderhandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Scanned text can arrive off the UI thread, so the EditText update is posted with
     * runOnUiThread. Setting the text fires mTextWatcher, which schedules a sheet-number search.
     */
    @Override
    public void setRzEtSearchTxt(final String result) {
        runOnUiThread(new Runnable() {
            public void run() {
                etSearch.setText(result);
            }
        });
    }

    /**
     * Sets the text directly, so the caller must already be on the UI thread. Like the other scan
     * path, this triggers the debounced search.
     */
    @Override
    public void setD5500EtSearchTxt(String result) {
        etSearch.setText(result);
    }

    /**
     * Views injected by ButterKnife.bind in onCreate. They are null until that call, so nothing
     * may use them earlier.
     */
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.head_view)
    RelativeLayout headView;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.pullup_icon)
    ImageView pullupIcon;
    @BindView(R.id.loading_icon)
    ImageView loadingIcon;
    @BindView(R.id.loadstate_iv)
    ImageView loadstateIv;
    @BindView(R.id.loadstate_tv)
    TextView loadstateTv;
    @BindView(R.id.loadmore_view)
    RelativeLayout loadmoreView;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @BindView(R.id.lv_order)
    PullableListView lvOrder;
    @BindView(R.id.dish_refreshview)
    MyPullToRefreshLayout dishRefreshview;
    @BindView(R.id.iv_sarrow)
    ImageView ivSarrow;
    @BindView(R.id.tv_stime)
    TextView tvStime;
    @BindView(R.id.iv_earrow)
    ImageView ivEarrow;
    @BindView(R.id.tv_etime)
    TextView tvEtime;
    @BindView(R.id.rb_all)
    RadioButton rbAll;
    @BindView(R.id.rb_audited)
    RadioButton rbAudited;
    @BindView(R.id.rb_unaudit)
    RadioButton rbUnaudit;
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
    @BindView(R.id.llOutbranch)
    View llOutbranch;
    @BindView(R.id.llinbranch)
    View llinbranch;
    @BindView(R.id.bt_clear)
    TextView btClear;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;
    @BindView(R.id.ly_send_type)
    LinearLayout lySendtype;
    @BindView(R.id.ly_ad_filter)
    ScrollView lyAdFilter;
    @BindView(R.id.ly_frameLy)
    FrameLayout lyFrameLy;
    @BindView(R.id.iv_addorder)
    ImageView ivAddorder;
    @BindView(R.id.layoutcontent)
    RelativeLayout layoutcontent;

    /**
     * Sub-codes carried in arg1 of what 1000 messages. FlayInitquery is also handed to
     * ReqOrderHttp as the code to report back with. These values share one switch with
     * AddReqOrderAty.BranchLst and choicedBranch, so the constants must stay distinct or the
     * switch will not compile.
     */
    public final static int FlayInitquery = 103, FlayLoadMoreEnd = 104, FlayRefreshTop = 109;
    public Context mContext;
    SharedPreUtil pref;
    MyPullToRefreshLayout pullToRefreshLayout2;
    /**
     * True for a pull-down and false for a load-more. It selects which finish call the handler and
     * finishPull make.
     */
    private boolean IsUp = false;
    /**
     * Set only by onRefresh and onLoadMore. refresh() and the confirm query leave it false, so the
     * handler does not touch pullToRefreshLayout2, which may still be null when no pull has
     * happened.
     */
    private boolean isRefresh = false;
    ReqOrderHttp reqOrderHttp;
    /**
     * Tracks whether the filter panel lyAdFilter is open. The iv_highSearch click toggles it.
     */
    boolean isAdvanced;
    /**
     * Page size sent as PageSize and used to turn TotalCount into TotalPages.
     */
    int pagesize = 10;
    /**
     * Branches from the branch query, handed to BranchListDialog. Each response appends to the
     * list, and it is cleared only in onDestroy.
     */
    List<ChainSheetBranchDto> listbranch = new ArrayList<>();
    BranchHttp branchHttp;
    public ChainSheetBranchDto reqOBranchDto;
    /**
     * Set while the branch response is parsed. Until that response arrives it keeps its default 0,
     * which clear, confirm and the filter toggle all treat as a non-store login.
     */
    public int isZblogin;                //0登陆默认 1总部登陆 2门店登陆
    /**
     * -1 means no receiving branch is chosen. The filter toggle and the HQ branch case reset it to
     * -1.
     */
    public long branchId = -1;
    public long SendBranchId = -1;             //保存选择发货总部的id


    /**
     * Created on the main thread during activity construction, so every case here may update
     * views. what 1000 carries a success with its sub-code in arg1. 1001, 1002 and 1007 each close
     * the progress bar and show msg.obj as an alert.
     */
    @SuppressLint("HandlerLeak")
    private final Handler reqOrderhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            // Shows the clear icon again when the box holds text, because the
                            // response may follow a search typed into etSearch.
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.VISIBLE);
                            }
                            try {
                                // msg.obj is expected to be the response JSON text. Any exception
                                // below shows a message and finishes the pull state.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                // A non-zero Code is reported with the server Message, and any
                                // pull gesture is ended through finishPull.
                                if (code != 0) {
                                    Toast.makeText(mContext, "查询失败," + message, Toast.LENGTH_LONG).show();
                                    finishPull();
                                } else {
                                    JSONArray ordersjson = jsobj.getJSONArray("Sheets");
                                    int TotalCounts = jsobj.getInt("TotalCount");
                                    // Ceiling division. TotalCount 25 gives 25 % 10 = 5, so 2 + 1
                                    // = 3 pages. 20 gives exactly 2, and 0 gives 0.
                                    TotalPages = TotalCounts % pagesize == 0 ? TotalCounts / pagesize : (TotalCounts / pagesize) + 1;
                                    // The list holds only the current page, so each response
                                    // replaces the previous rows instead of appending.
                                    orderlist.clear();
                                    for (int i = 0; i < ordersjson.length(); i++) {
                                        chainSheetMasterDto order = new chainSheetMasterDto();
                                        JSONObject orderjso = ordersjson.getJSONObject(i);
                                        // Id uses getLong, so a sheet without it throws and the
                                        // catch below rejects the whole response. The other fields
                                        // use opt getters and fall back to 0, empty or NaN.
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
                                        String ApproveDate = orderjso.optString("ApproveDate");
                                        // optString renders a JSON null as the text null, so that
                                        // text is mapped to an empty approve date.
                                        if (ApproveDate == null | "null".equals(ApproveDate)) {
                                            order.setApproveDate("");
                                        } else {
                                            order.setApproveDate(ApproveDate);
                                        }
                                        order.setApproverId(orderjso.optLong("ApproverId"));
                                        order.setApproverName(orderjso.optString("ApproverName"));
                                        order.setTransNo(orderjso.optString("TransNo"));
                                        order.setModifiedCount(orderjso.optInt("ModifiedCount"));
                                        order.setStatus(orderjso.optInt("Status"));
                                        order.setValidDate(orderjso.optString("ValidDate"));
                                        order.setAmount(orderjso.optDouble("Amount"));

                                        orderlist.add(order);
                                    }
                                    // A new adapter is built for every response, so the list view
                                    // always starts from the rebuilt orderlist.
                                    ReqorderItemAdapter itemAdapter = new ReqorderItemAdapter(orderlist, mContext);
                                    lvOrder.setAdapter(itemAdapter);
                                    // Only pull-initiated queries end an animation here, with
                                    // state 0. The flag is then cleared so a later plain refresh
                                    // leaves the layout alone.
                                    if (isRefresh) {
                                        if (IsUp) {
                                            pullToRefreshLayout2.refreshFinish(0);
                                        } else {
                                            pullToRefreshLayout2.loadmoreFinish(0);
                                        }
                                        isRefresh = false;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "查询失败", Toast.LENGTH_LONG).show();
                                finishPull();

                            }
                            break;
                        // Branch list response, reached because BranchHttp shares this handler.
                        // Each branch is mapped with JSONUtils.fromJSON and appended to
                        // listbranch.
                        case AddReqOrderAty.BranchLst:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                if (code != 0) {
                                    Toast.makeText(mContext, "门店查询失败," + message, Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray Branches = jsobj.getJSONArray("Branches");
                                    for (int i = 0; i < Branches.length(); i++) {
                                        ChainSheetBranchDto branchs = (ChainSheetBranchDto) JSONUtils.fromJSON(Branches.getJSONObject(i), ChainSheetBranchDto.class);
                                        listbranch.add(branchs);
                                        //设置总公司dto,设置id,保存id高级筛选查询用
                                        if (branchs.IsZb) {
                                            tvTrOutbranch.setText(branchs.getBranchName());
                                            SendBranchId = branchs.getBranchId();
                                            pref.putString(SharedPreUtil.SendOutOrder, branchs.getBranchId() + "");
                                            pref.putString(SharedPreUtil.SendOutBrandName, branchs.getBranchName());
                                            pref.commit();
                                        }
                                        // The login is treated as HQ when an IsZb branch name
                                        // matches the system BranchName. Both branch prefs are
                                        // then cleared, so HQ queries have no branch filter, and
                                        // the receiving branch row becomes selectable through the
                                        // dialog.
                                        if (branchs.IsZb && (branchs.getBranchName().equals(SysParm.getSystem("BranchName", "")))) {
                                            isZblogin = 1;
                                            pref.putString(SharedPreUtil.SendOutOrder, "");
                                            pref.putString(SharedPreUtil.SendOutBrandName, "");
                                            pref.commit();
                                            tvTrOutbranch.setText(branchs.getBranchName());
                                            SendBranchId = branchs.getBranchId();
                                            tvTrinbranch.setText("");
                                            branchId = -1;
                                            reqOBranchDto.setBranchId(branchId);
                                            reqOBranchDto.setBranchName("");

                                            llinbranch.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The dialog posts AddReqOrderAty.choicedBranch with the picked branch
                                                    // back to this handler, which replaces
                                                    // reqOBranchDto. sure() then reads that object.
                                                    final BranchListDialog bdialog = new BranchListDialog(mContext, R.style.dialog, listbranch, reqOrderhandler, AddReqOrderAty.choicedBranch);
                                                    bdialog.listenner = new BranchListDialog.DialogLiatenner() {
                                                        @Override
                                                        public void sure() {
                                                            if (reqOBranchDto != null && reqOBranchDto.getBranchId() != -1) {
                                                                tvTrinbranch.setText(reqOBranchDto.getBranchName());
                                                                pref.putString(SharedPreUtil.SendInOrder, reqOBranchDto.getBranchId() + "");
                                                                pref.putString(SharedPreUtil.SendInBrandName, reqOBranchDto.getBranchName());
                                                                pref.commit();
                                                                bdialog.dismiss();
                                                            } else {
                                                                Toast.makeText(mContext, "请选择一个门店后点确定！", Toast.LENGTH_LONG).show();
                                                            }
                                                        }

                                                        @Override
                                                        public void cancel() {
                                                            // Cancelling resets the selection to none but leaves
                                                            // the SendInOrder pref untouched.
                                                            reqOBranchDto = new ChainSheetBranchDto();
                                                            reqOBranchDto.setBranchId(-1);
                                                            tvTrinbranch.setText("");
                                                        }
                                                    };
                                                    bdialog.show();
                                                }
                                            });

                                        } else if (branchs.getBranchName().equals(SysParm.getSystem("BranchName", "")) && (!branchs.IsZb)) {
                                            isZblogin = 2;
                                            reqOBranchDto.setBranchId(branchs.getBranchId());
                                            reqOBranchDto.setBranchName(branchs.getBranchName());
                                            reqOBranchDto.setDeliveryType(branchs.getDeliveryType());
                                            tvTrinbranch.setEnabled(false);
                                            tvTrinbranch.setTextColor(getResources().getColor(R.color.color_black9));
                                            pref.putString(SharedPreUtil.SendInOrder, branchs.getBranchId() + "");
                                            pref.putString(SharedPreUtil.SendInBrandName, branchs.getBranchName());
                                            pref.commit();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // The dialog posts its current pick here. reqOBranchDto is replaced with
                        // that object before sure() or cancel() reads it.
                        case AddReqOrderAty.choicedBranch:     //dialog 确定取消按钮时
                            reqOBranchDto = (ChainSheetBranchDto) msg.obj;
                            break;
                        // Posted by onLoadMore past the last page. It finishes with state 1, the
                        // same value finishPull uses for failed queries. The null check covers a
                        // message that arrives before any pull has stored the layout.
                        case FlayLoadMoreEnd:
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout2 != null) {
                                pullToRefreshLayout2.loadmoreFinish(1);
                            }
                            break;
                        // Posted by onRefresh when stepping below page 0. It ends the refresh
                        // animation with state 1, and the list stays as it is.
                        case FlayRefreshTop:
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout2 != null) {
                                pullToRefreshLayout2.refreshFinish(1);
                            }
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
            }
        }
    };
    /**
     * Rows behind the adapter. Only the handler changes them, so all changes happen on the main
     * thread.
     */
    List<chainSheetMasterDto> orderlist = new ArrayList<>();
    HashMap m_query = new HashMap();

    /**
     * Debounce delay in milliseconds between the last edit and the sheet-number search.
     */
    int delaytime = 200;

    /**
     * Debounces typing. Each edit cancels the pending search and schedules a new one, so only the
     * last edit in a burst starts a query.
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

        // 在handler延时200ms调用加载数据的方法
        @Override
        public void afterTextChanged(Editable s) {
            Log.i(Tag, "afterTextChanged " + s.toString());
            // Time of the latest edit, compared in webthread to confirm that the full delay has
            // passed.
            cur_time = SystemClock.uptimeMillis();
            if (handler != null) {
                // Example: edits at 0 and 150 ms. The second call removes the first post, and the
                // search runs at 350 ms, when time minus cur_time is 200, which meets delaytime.
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };

    /**
     * Used only to post webthread with a delay.
     */
    private static Handler handler = new Handler();
    long cur_time;
    /**
     * The Thread is never started. postDelayed calls its run() on the handler's looper thread,
     * which reads etSearch there. refresh() then starts the actual background thread.
     */
    private Thread webthread = new Thread(new Runnable() {//通过定时器和handler来开启新线程
        public void run() {
            long time = SystemClock.uptimeMillis();
            Log.i(Tag, "" + (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // Second check against cur_time: if the text changed again less than delaytime before,
            // this run does nothing and the newer post does the search.
            if (time - cur_time >= delaytime) {
                String SheeNo = etSearch.getText().toString().trim();
                refresh(SheeNo);
            }
        }
    });

    /**
     * Order matters: views are bound, then prefs are created, then mContext is set before
     * ReqOrderHttp is built with it. Radio listeners are attached before the saved states are
     * restored, so restoring fires them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_req_order);
        ButterKnife.bind(this);

        pref = new SharedPreUtil(this);
        etSearch.setHint("输入要货单号查询");
        mContext = this;
        dishRefreshview.setOnRefreshListener(this);
        reqOrderHttp = new ReqOrderHttp(mContext, reqOrderhandler);
        etSearch.addTextChangedListener(mTextWatcher);

        //获取当前的年月日
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curtime = sdf.format(new java.util.Date());
        // The first 8 characters of a yyyy-MM-dd string are the year, month and dash, so appending
        // 01 gives the first of the current month. The pref end date gets 23:59:59 so the whole of
        // today is included.
        tvStime.setText(curtime.substring(0, 8) + "01");
        tvEtime.setText(curtime);
        pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
        pref.putString(SharedPreUtil.etime, curtime + " 23:59:59");
        pref.commit();
        // Each button writes its value to audit_status when checked. The saved value then picks
        // which button to check: 1 audited, 0 unaudited, anything else empty means all.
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
        } else {
            rbAll.setChecked(true);
        }

        // Same scheme for SendStatus: 2, 1 and 0 select the three delivery buttons, and empty
        // selects all.
        setRb(rbAllorder, SharedPreUtil.SendStatus, "");
        setRb(rbAlreadySend, SharedPreUtil.SendStatus, "2");
        setRb(rbHalfSend, SharedPreUtil.SendStatus, "1");
        setRb(rbUnSend, SharedPreUtil.SendStatus, "0");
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


        // Must exist before refreshbranch, because the branch response writes the store branch
        // into this object.
        reqOBranchDto = new ChainSheetBranchDto();
        // Shares the handler, so branch results arrive as arg1 AddReqOrderAty.BranchLst.
        branchHttp = new BranchHttp(this, reqOrderhandler);
        // The branch list is loaded once per activity creation, and isZblogin stays 0 until its
        // response arrives.
        refreshbranch();

    }

    /**
     * Runs the branch query off the main thread. The result comes back to reqOrderhandler as arg1
     * AddReqOrderAty.BranchLst.
     */
    private void refreshbranch() {
        new Thread() {
            public void run() {
                branchHttp.QueryBranchs(AddReqOrderAty.BranchLst, "client/clientchainsheet/QueryBranchList");
            }
        }.start();
    }

    /**
     * Binds a radio button to a pref key. Checking it saves the value and applies the blue style,
     * and unchecking applies the grey style. Values 2 and empty leave the filter icon unchanged.
     * Example: rbAudited with 1 turns the icon red, while rbAlreadySend with 2 does not.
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
     * Reloads on every return to the screen, including after AddReqOrderAty. It keeps the current
     * page because an empty sheet number does not reset it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh("");
    }

    /**
     * A non-empty sheet number restarts at page 0 and adds SheetNo to the query. An empty one
     * re-queries currentPage. isRefresh is not set, so no pull animation is finished.
     */
    private void refresh(final String sheetno) {
        new Thread() {
            public void run() {
                HashMap m_query = new HashMap();
                if (!"".equals(sheetno)) {
                    currentPage = 0;
                }
                m_query.put("PageNumber", currentPage);
                m_query.put("PageSize", pagesize);
                if (!"".equals(sheetno)) {
                    m_query.put("SheetNo", sheetno);
                }
                setAdance_filter(m_query);
                reqOrderHttp.onQuerryReqorder("client/clientchainsheet/querylist", FlayInitquery, m_query);
            }
        }.start();
    }

    /**
     * Adds SheetType yh plus one entry for each non-empty filter pref. Example: audit_status 1
     * with an empty SendStatus adds Status 1 and no DeliverStatus. Branch ids go in as strings
     * from prefs.
     */
    private void setAdance_filter(HashMap m) {
        m.put("SheetType", "yh");
        //开始时间和结束时间
        String StartDate = pref.getShare().getString(SharedPreUtil.stime, "");
        if (!"".equals(StartDate)) {  //yyyy-MM-dd  HH:mm:ss
            m.put("StartDate", StartDate);
        }
        String EndDate = pref.getShare().getString(SharedPreUtil.etime, "");
        if (!"".equals(EndDate)) {
            m.put("EndDate", EndDate);
        }

        //设置审核状态
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "");
        if (!"".equals(Status)) {
            m.put("Status", Status);
        }

        //发货类型
        String SendStatus = pref.getShare().getString(SharedPreUtil.SendStatus, "");
        if (!"".equals(SendStatus)) {
            m.put("DeliverStatus", SendStatus);
        }

        String SendInOrder = pref.getShare().getString(SharedPreUtil.SendInOrder, "");
        if (!"".equals(SendInOrder)) {
            m.put("DBranchId", SendInOrder);
        }

        String SendOutOrder = pref.getShare().getString(SharedPreUtil.SendOutOrder, "");
        if (!"".equals(SendOutOrder)) {
            m.put("BranchId", SendOutOrder);
        }
    }

    /**
     * Click dispatcher for the header, the filter panel and the add button.
     */
    @OnClick({R.id.iv_wback, R.id.iv_sarrow, R.id.iv_earrow, R.id.bt_clear, R.id.bt_confirm, R.id.iv_delete, R.id.iv_highSearch, R.id.iv_addorder})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;

            // initView must come first, because it assigns the LoopView fields that initData and
            // initEvent use. The chosen date goes into the text view only, and prefs are updated
            // on confirm.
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
            // Resets dates to the month-to-date default and clears both status filters. A store
            // login keeps its branch prefs, so its own DBranchId filter stays. No query is run
            // until confirm.
            case R.id.bt_clear:
                isAdvanced = false;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String curtime = sdf.format(new java.util.Date());
                tvStime.setText(curtime.substring(0, 8) + "01");
                tvEtime.setText(curtime);
                pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
                pref.putString(SharedPreUtil.etime, curtime + " 23:59:59");
                pref.putString(SharedPreUtil.audit_status, "");  //全部
                pref.putString(SharedPreUtil.SendStatus, ""); //全部
                if (isZblogin != 2) {
                    pref.putString(SharedPreUtil.SendInOrder, "");
                    pref.putString(SharedPreUtil.SendOutOrder, "");
                    pref.putString(SharedPreUtil.SendInBrandName, "");
                    pref.putString(SharedPreUtil.SendOutBrandName, "");

                    tvTrinbranch.setText("");
                    tvTrOutbranch.setText("");
                    if (isZblogin == 1) {
                        tvTrOutbranch.setText("总部");
                    }
                }
                pref.commit();
                rbAll.setChecked(true);
                rbAllorder.setChecked(true);
                // Two clicks 50 ms apart toggle the panel shut and open again. The second pass
                // through the iv_highSearch case reloads the branch labels from the cleared prefs.
                ivHighSearch.performClick();
                ivHighSearch.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ivHighSearch.performClick();
                    }
                }, 50);
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));

                break;
            // Saves the chosen dates into prefs, sets the filter icon, then queries page 0 with
            // the full filter and hides the panel.
            case R.id.bt_confirm:
                isAdvanced = false;
                pref.putString(SharedPreUtil.stime, tvStime.getText() + "");
                pref.putString(SharedPreUtil.etime, tvEtime.getText() + " 23:59:59");
                pref.commit();

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String curtime2 = sdf2.format(new java.util.Date());
                // The icon stays plain only when both dates equal the defaults and both statuses
                // are empty. For non-store logins a saved sending or receiving branch still turns
                // it red, while a store's fixed branch is ignored.
                Boolean st = (curtime2.substring(0, 8) + "01").equals(pref.getShare().getString(SharedPreUtil.stime, ""));
                Boolean et = (curtime2 + " 23:59:59").equals(pref.getShare().getString(SharedPreUtil.etime, ""));
                Boolean recordState2 = "".equals(pref.getShare().getString(SharedPreUtil.audit_status, ""));
                Boolean delState = "".equals(pref.getShare().getString(SharedPreUtil.SendStatus, ""));
                if (st & et & recordState2 & delState) {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                    if (isZblogin == 1) {
                        if (!"".equals(pref.getShare().getString(SharedPreUtil.SendInOrder, ""))) {
                            ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                        } else if (!"".equals(pref.getShare().getString(SharedPreUtil.SendOutOrder, ""))) {
                            ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                        }
                    } else if (isZblogin != 2) {
                        if (!"".equals(pref.getShare().getString(SharedPreUtil.SendInOrder, ""))) {
                            ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                        } else if (!"".equals(pref.getShare().getString(SharedPreUtil.SendOutOrder, ""))) {
                            ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                        }
                    }
                } else {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                }
                new Thread() {
                    public void run() {
                        HashMap m_query = new HashMap();
                        // Resets the shared page index along with sending page 0, so later
                        // load-more and pull-down steps continue from the first page.
                        currentPage = 0;
                        m_query.put("PageNumber", 0);
                        m_query.put("PageSize", pagesize);
                        setAdance_filter(m_query);
                        reqOrderHttp.onQuerryReqorder("client/clientchainsheet/querylist", FlayInitquery, m_query);
                    }
                }.start();
                lyAdFilter.setVisibility(View.GONE);
                break;
            // Clearing the box fires the watcher, which then runs a search with an empty sheet
            // number on the current page.
            case R.id.iv_delete:
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                break;
            // Toggles the filter panel. Opening it fills the receiving branch from the system
            // BranchId, which must parse as a long, unless this is an HQ login, which starts with
            // none. Any saved SendInOrder and SendOutOrder prefs then override the labels.
            case R.id.iv_highSearch:
                if (isAdvanced) {
                    isAdvanced = false;
                    lyAdFilter.setVisibility(View.GONE);
                } else {
                    isAdvanced = true;
                    lyAdFilter.setVisibility(View.VISIBLE);
                    if (isZblogin != 1) {
                        tvTrinbranch.setText(SysParm.getSystem("BranchName", ""));
                        branchId = Long.parseLong(SysParm.getSystem("BranchId", ""));
                        reqOBranchDto.setBranchId(branchId);
                        reqOBranchDto.setBranchName(tvTrinbranch.getText() + "");
                    } else {
                        tvTrinbranch.setText("");
                        branchId = -1;
                        reqOBranchDto.setBranchId(branchId);
                        reqOBranchDto.setBranchName("");
                    }
                    tvTrOutbranch.setTextColor(getResources().getColor(R.color.color_black9));
                    String SendInOrder = pref.getShare().getString(SharedPreUtil.SendInOrder, "");
                    if (!"".equals(SendInOrder)) {
                        reqOBranchDto.setBranchId(Long.parseLong(SendInOrder));
                        String SendInBrandName = pref.getShare().getString(SharedPreUtil.SendInBrandName, "");
                        reqOBranchDto.setBranchName(SendInBrandName);
                        tvTrinbranch.setText(SendInBrandName);
                    }
                    String SendOutOrder = pref.getShare().getString(SharedPreUtil.SendOutOrder, "");
                    if (!"".equals(SendOutOrder)) {
                        String SendOutBrandName = pref.getShare().getString(SharedPreUtil.SendOutBrandName, "");
                        tvTrOutbranch.setText(SendOutBrandName);
                    }


                }

                break;
            // Opens the add screen. onResume reloads the list on return.
            case R.id.iv_addorder:
                Intent add_it = new Intent(this, AddReqOrderAty.class);
                startActivity(add_it);
                break;
        }
    }

    /***
     * 给门店的RadioButton设置监听
     */
    private void setChildClickListener(final RadioButton rb, final TextView tv, final String prefstr, String childname, long searchId) {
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


        if (pref.getShare().getString(prefstr, "").equals(searchId + "")) {
            rb.setChecked(true);
        }
    }

    /**
     * popWind,选择年月日的初始化弹窗
     */
    private void initView(final TextView tv) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.poptime, null);
        final PopupWindow popWnd = new PopupWindow(mContext);
        //搜素时间 产生一个PopupWindow
        popWnd.setContentView(contentView);
        popWnd.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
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
                // Month and day are zero-padded: month 3 and day 7 give the text -03-07 after the
                // year.
                tv.setText(year + "-" + (mooth < 10 ? "0" + mooth : mooth) + "-"
                        + (day < 10 ? "0" + day : day));
                popWnd.dismiss();
            }
        });
        // Anchored to the view with id main in the current layout.
        popWnd.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
    }


    LoopView loopView_year;
    LoopView loopView_mooth;
    LoopView loopView_day;
    TextView tv_confirm;
    TextView tv_cancel;

    /**
     * Today's day of the month, read through TimeUtil with the d pattern.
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
     * Seeds year, mooth and day with today, so confirming without moving a wheel gives today's
     * date. The lists are cleared first because this runs on every date click.
     */
    private void initData() {
        year = getYear();
        mooth = getMooth();
        day = getDay();

        list_year.clear();
        list_mooth.clear();
        list_day.clear();
        // Years 2000 to 2030, 31 entries. If the current year falls outside this range, no wheel
        // position is set.
        for (int i = 2000; i < 2031; i++) {
            list_year.add("" + i);
        }
        loopView_year.setItems(list_year);
        for (int i = 0; i < list_year.size(); i++) {
            if (Integer.parseInt(list_year.get(i)) == getYear()) {
                loopView_year.setCurrentPosition(i);
            }
        }

        for (int i = 1; i < 13; i++) {
            list_mooth.add("" + i);
        }
        loopView_mooth.setItems(list_mooth);
        // Months are 1-based and the wheel is 0-based, so month 1 sits at index 0.
        loopView_mooth.setCurrentPosition(getMooth() - 1);

        // The day list holds 1 to 31 whatever month is chosen.
        for (int i = 1; i < 32; i++) {
            list_day.add("" + i);
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);
    }


    int year;
    int mooth;
    int day;
    ArrayList<String> list_year = new ArrayList<String>();
    ArrayList<String> list_mooth = new ArrayList<String>();
    ArrayList<String> list_day = new ArrayList<String>();

    /**
     * Each wheel listener parses the selected item back into its field. The confirm button in
     * initView reads those fields.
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

    /**
     * Ends a pull animation with state 1 after a failed query. It does nothing unless a pull
     * started the query, which avoids using pullToRefreshLayout2 when it was never set.
     */
    private void finishPull() {
        if (isRefresh) {
            if (IsUp) {
                pullToRefreshLayout2.refreshFinish(1);
            } else {
                pullToRefreshLayout2.loadmoreFinish(1);
            }
            isRefresh = false;
        }
    }

    /**
     * Releases the branch list collected from responses during this activity's life.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        listbranch.clear();
        m_query.clear();
    }

}
