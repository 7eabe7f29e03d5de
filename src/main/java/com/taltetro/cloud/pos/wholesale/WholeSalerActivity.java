/*
 * Shows a paged, searchable list of wholesale customers and keeps it in step with pull gestures
 * and the search box. Queries run on short-lived background threads through WholesaleHttp, which
 * reports back to wholesalerhandler; the handler parses the JSON reply, refills the static
 * Whslelist and installs a fresh adapter. Search edits are debounced by reposting webthread on a
 * static Handler, while pull-down and pull-up step currentPage back or forward. IsUp and isRefresh
 * record which pull is pending so finishPull can close the right indicator. onCreate must bind the
 * views and create wholesalerHttp before any pull can fire.
 */
package com.taltetro.cloud.pos.wholesale;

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
import com.taltetro.tdhelper.WhsleCustomerDto;
import com.taltetro.tdhelper.adapter.WholesalerItemAdapter;
import com.taltetro.tdhelper.net.WholesaleHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WholeSalerActivity extends Activity implements MyPullToRefreshLayout.OnRefreshListener {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.v_title)
    View vTitle;
    @BindView(R.id.head_view)
    RelativeLayout headView;
    @BindView(R.id.layoutcontent)
    RelativeLayout layoutcontent;
    @BindView(R.id.lv_wholesaler)
    PullableListView lvWholesaler;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @BindView(R.id.dish_refreshview)
    MyPullToRefreshLayout dishRefreshview;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_addwholesaler)
    ImageView ivAddwholesaler;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    public Context mContext;
    MyPullToRefreshLayout pullToRefreshLayout;
    /**
     * Zero-based page index sent with every query; each reply replaces the list rather than
     * appending, so pulls move between whole pages.
     */
    private int currentPage = 0;
    /**
     * Taken from PageCount in the last good reply and used by onLoadMore as the exclusive upper
     * bound for currentPage.
     */
    private int TotalPages = 0;
    /**
     * True after a pull-down, false after a pull-up; tells finishPull whether to call
     * refreshFinish or loadmoreFinish.
     */
    private boolean IsUp = false;
    /**
     * Set only when a pull actually issues a query, so replies to search or resume fetches leave
     * the pull indicators alone.
     */
    private boolean isRefresh = false;
    WholesaleHttp wholesalerHttp;
    /**
     * Local arg1 codes sent with what 1000 when a pull runs past either end and no request is
     * made.
     */
    public static final int FlayRefreshTop = 109;
    public static final int FlayLoadMoreEnd = 104;
    int pagesize=40;
    /**
     * Time of the latest search edit; webthread compares against it so only a pause of at least
     * delaytime ms triggers a query.
     */
    long cur_time;
    int delaytime=200;
    public static String Tag = "WholeSalerActivity";
    /**
     * Handler() binds to the looper of the thread that first loads this class; every debounced
     * search runs there.
     */
    private static Handler handler = new Handler();
    /**
     * Public and static, so the list outlives this activity and is shared with anything else that
     * reads it; the handler clears and refills it on each successful reply.
     */
    public static List<WhsleCustomerDto> Whslelist = new ArrayList<>();

    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;//监听前的文本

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
            // debounce the search: restart the delayed query on every change
            cur_time = SystemClock.uptimeMillis();
            // Removing before posting keeps at most one pending search; typing "ab" quickly queues
            // one run 200 ms after "b", not two.
            if (null != handler) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };
    /**
     * Posted as a Runnable and never started, so run() executes on the handler's thread, not on a
     * thread of its own.
     */
    private Thread webthread = new Thread(new Runnable() {

        @Override
        public void run() {
            long time = SystemClock.uptimeMillis();
            Log.i(Tag, time - cur_time + "<------------------Thread id " + Thread.currentThread().getId());
            // With an edit at 1000 ms and the post due at 1200, the gap is 200 and the query runs;
            // a later edit would already have cancelled this post.
            if ((time - cur_time) >= delaytime) {
                String Str = etSearch.getText().toString().trim();
                // A new search always starts again from the first page.
                currentPage = 0;
                refreshwholesaler(Str);

            }
        }

    })

            ;
    /**
     * Receives every WholesaleHttp result: what 1000 carries a reply whose arg1 is the request
     * code (11011 here, as passed to onQuerryWholeSaler) or one of the local end-of-list codes;
     * 1001, 1002 and 1007 show failure, network error and timeout dialogs.
     */
    public Handler wholesalerhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBarUtil.dismissBar(mContext);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case 11011:
                            // The clear button is shown only while the search box has text,
                            // checked on each reply so it tracks the query just answered.
                            String ItemCode=etSearch.getText().toString().trim();
                            if(!TextUtils.isEmpty(ItemCode)){
                                ivDelete.setVisibility(View.VISIBLE);
                            }else{
                                ivDelete.setVisibility(View.GONE);
                            }

                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());

                                // A missing PageCount or Customers key throws, which lands in the
                                // catch and closes any pull as failed.
                                TotalPages = jsobj.getInt("PageCount");

                                JSONArray Customers = jsobj.getJSONArray("Customers");
                                Whslelist.clear();
                                for (int i = 0; i < Customers.length(); i++) {
                                    WhsleCustomerDto Whsle=new WhsleCustomerDto();
                                    JSONObject orderjso = Customers.getJSONObject(i);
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
                                // A new adapter is built per reply, wrapping the shared list and
                                // this handler.
                                WholesalerItemAdapter wholesalerItemAdapter=new WholesalerItemAdapter(Whslelist,mContext,wholesalerhandler);
                                lvWholesaler.setAdapter(wholesalerItemAdapter);
                                // State 0 on success, 1 on every failure path below; finishPull
                                // ignores both unless a pull is waiting.
                                finishPull(0);
                            } catch (Exception e) {

                                e.printStackTrace();
                                finishPull(1);
                                ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", e.getMessage() + "", 0);

                            }
                            break;
                        // Reached when onLoadMore found no next page; the layout is closed
                        // directly because isRefresh was not set for this pull.
                        case FlayLoadMoreEnd:
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (null != pullToRefreshLayout) {
                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                            break;
                        case FlayRefreshTop:
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (null != pullToRefreshLayout) {
                                pullToRefreshLayout.refreshFinish(1);
                            }
                            break;


                    }
                    break;
                // Each error branch dismisses the progress bar again, closes a waiting pull with
                // state 1 and shows msg.obj as the dialog text.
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

                default:
                    break;
            }
        }
    };




    /**
     * Closes whichever indicator the last pull opened, then clears isRefresh so a second reply
     * cannot close it twice.
     */
    private void finishPull(int state) {
        if (isRefresh) {
            if (IsUp) {
                pullToRefreshLayout.refreshFinish(state);
            } else {
                pullToRefreshLayout.loadmoreFinish(state);
            }
            isRefresh = false;
        }
    }

    /**
     * Pull-down steps back one page: from page 2 it fetches page 1; from page 0 it reaches -1,
     * resets to 0 and posts FlayRefreshTop instead of querying.
     */
    @Override
    public void onRefresh(final MyPullToRefreshLayout pullToRefreshLayout) {

        this.pullToRefreshLayout = pullToRefreshLayout;

        IsUp = true;

        // 下拉刷新操作

        new Thread() {
            @Override
            public void run() {

                currentPage--;

                if (currentPage >= 0) {
                    isRefresh = true;

                    // Reads the current search text so paging stays within the active filter.
                    String SearchStr= CommonUtil.Null2emptyStr(etSearch.getText());

                    wholesalerHttp.onQuerryWholeSaler("client/ClientWhsleCustomer/QueryList", 11011, currentPage, pagesize,SearchStr);
                } else {

                    currentPage = 0;

                    Log.i(Tag, "<--end-->");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayRefreshTop;
                    wholesalerhandler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Pull-up steps forward: with TotalPages 3 and currentPage 2 it reaches 3, which is not below
     * 3, so it steps back to 2 and posts FlayLoadMoreEnd.
     */
    @Override
    public void onLoadMore(final MyPullToRefreshLayout pullToRefreshLayout) {

        this.pullToRefreshLayout = pullToRefreshLayout;
        IsUp = false;
        // 加载操作
        new Thread() {
            @Override
            public void run() {

                currentPage++;
                if (currentPage < TotalPages) {
                    isRefresh = true;

                    String SearchStr= CommonUtil.Null2emptyStr(etSearch.getText());

                    wholesalerHttp.onQuerryWholeSaler("client/ClientWhsleCustomer/QueryList", 11011, currentPage, pagesize,SearchStr);
                } else {

                    currentPage = TotalPages - 1;

                    // When TotalPages is 0 the step-back gives -1, so the page is clamped to 0.
                    if (currentPage < 0) {
                        currentPage = 0;
                    }
                    Log.i(Tag, "<--end-->");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = FlayLoadMoreEnd;
                    wholesalerhandler.sendMessage(msg);
                }


            }
        }.start();

    }

    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.loading_icon)
    ImageView loadingIcon;
    @BindView(R.id.loadstate_iv)
    ImageView loadstateIv;
    @BindView(R.id.loadstate_tv)
    TextView loadstateTv;
    @BindView(R.id.loadmore_view)
    RelativeLayout loadmoreView;
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.pullup_icon)
    ImageView pullupIcon;
    @BindView(R.id.imageView1)
    ImageView imageView1;

    /**
     * Order matters: mContext and the bound views must exist before any reply reaches
     * wholesalerhandler, and the first refreshwholesaler creates the wholesalerHttp that pull
     * callbacks use.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.aty_wholesalerdoc);

        ButterKnife.bind(this);
        dishRefreshview.setOnRefreshListener(this);
        refreshwholesaler("");

        // The watcher is attached after the initial empty-search fetch, so that fetch is not also
        // scheduled through the debounce.
        etSearch.addTextChangedListener(mTextWatcher);
    }
    /**
     * Replaces wholesalerHttp with a new instance each call and queries whatever currentPage holds
     * when the thread runs.
     */
    private void refreshwholesaler(final String SearchStr){
        wholesalerHttp=new WholesaleHttp(WholeSalerActivity.this,wholesalerhandler);

        new Thread() {
            @Override
            public void run() {

                wholesalerHttp.onQuerryWholeSaler("client/ClientWhsleCustomer/QueryList", 11011, currentPage, pagesize,SearchStr);

            }
        }.start();
    }
    /**
     * On first launch this runs right after onCreate's own fetch, and on return from another
     * screen such as AddWsorActivity it clears the search and reloads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        etSearch.setText("");
        ivDelete.setVisibility(View.GONE);
        refreshwholesaler("");
    }

    /**
     * iv_search is bound here but has no case, so tapping it does nothing.
     */
    @OnClick({R.id.iv_back, R.id.iv_addwholesaler, R.id.iv_delete,R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                WholeSalerActivity.this.onBackPressed();
                break;
            case R.id.iv_delete:
                // Clearing the box fires the watcher, which schedules an empty-search query after
                // the delay.
                etSearch.setText("");
                break;
            case R.id.iv_addwholesaler:
                Intent it_addWsor = new Intent(WholeSalerActivity.this, AddWsorActivity.class);
                startActivity(it_addWsor);
                break;
        }
    }
}
