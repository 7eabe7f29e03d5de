/*
 * Shows a member's times-card history in three tabs (all, purchases, consumption), each with its
 * own cached list and paging cursor. Tapping a tab sets requestType and calls that tab's show
 * method. The first visit to the buy or consume tab fetches page one on a background thread, and
 * later visits redraw from the cached list. Replies reach the main thread through handler, which
 * briefly sets requestType to the reply's type so getDetailData, updateStartId and
 * updateFirstClick act on that type's list, then puts it back. Pull-down sends a cursor of -1,
 * which replaces the list; pull-up sends the last row's id, which appends.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.pullrefresh.PullableListView;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.TimesCardDetail;
import com.taltetro.tdhelper.adapter.TimesCardDetailAdapter;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimesCardDetailActivity extends BaseActivity implements View.OnClickListener, MyPullToRefreshLayout.OnRefreshListener {

    private CloudUtil mCloudUtil;
    private Context mContext;
    /**
     * Read from the intent extra "id" in getData and sent as MemberId in every request.
     */
    private String memberId = "";

    private RelativeLayout ivBack;//标题栏返回按钮
    private RelativeLayout rl_detail;//全部明细
    private RelativeLayout rl_detail_buy;//购买明细
    private RelativeLayout rl_detail_consume;//消费明细
    private TextView tv_detail;//全部明细
    private TextView tv_line1;//分割线1
    private TextView tv_detail_buy;//购买明细
    private TextView tv_line2;//分割线2
    private TextView tv_detail_consume;//消费明细
    private TextView tv_line3;//分割线3


    private PullableListView pullableListView;//明细列表
    private TimesCardDetailAdapter cardDetailAdapter;//适配器

    /**
     * The only list the adapter holds; changeData and showCardDetail refill it with clone()
     * copies, so the adapter never holds the per-type ArrayLists themselves.
     */
    private ArrayList<TimesCardDetail> adapterDetailList = new ArrayList<>();//用于显示的


    /**
     * Responses are filed by the Type that was sent and shown only when it equals this value. It
     * must be set before the show methods run.
     */
    private int requestType = 0;//请求的内容类型，0：全部明细，1：购买明细，2：消费明细
    /**
     * Paging cursor per type: -1 asks for the newest page and makes getDetailData clear the list
     * first, and after each reply updateStartId sets it to the last row's id.
     */
    private long allDetailStartId = -1;//第一次请求id是-1，后面就用上一个列表最后的id
    private long buyDetailStartId = -1;
    private long consumeDetailStartId = -1;

    /**
     * Set only by updateFirstClick after a buy reply is handled, so taps before that reply arrives
     * send another request.
     */
    private boolean hasClickBuy = false;//有没有点过购买明细，点过就不用再请求了
    private boolean hasClickConsume = false;


    private MyPullToRefreshLayout refreshView;

    private ArrayList<TimesCardDetail> allDetailList = new ArrayList<>();//全部明细
    private ArrayList<TimesCardDetail> buyDetailList = new ArrayList<>();//购买明细
    private ArrayList<TimesCardDetail> consumeDetailList = new ArrayList<>();//消费明细
    /**
     * Page sizes sent as RequestCount; purchases use 20, the other two tabs use 30.
     */
    private final int requestAllDetailCount = 30;
    private final int requestBuyDetailCount = 20;
    private final int requestConsumeDetailCount = 30;
    MyPullToRefreshLayout pullToRefreshLayout;

    /**
     * Tells handler whether to finish the layout's refresh or its load-more: onRefresh sets it
     * true, onLoadMore sets it false.
     */
    private boolean IsUp = false;//下拉为True,上拉为false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_times_card_detail);
        setTColor(this, getResources().getColor(R.color.blue_color));

        mContext = this;
        mCloudUtil = new CloudUtil(mContext);

        // getData must run before initData because the first request reads memberId, and initView
        // must run before initData because the adapter is bound to pullableListView.
        getData();
        initView();
        initData();
        clickListener();
    }

    /**
     * 接收前面界面传过来的信息
     */
    private void getData() {
        memberId = getIntent().getStringExtra("id");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ivBack = (RelativeLayout) findViewById(R.id.ivBack);
        rl_detail = (RelativeLayout) findViewById(R.id.rl_detail);
        rl_detail_buy = (RelativeLayout) findViewById(R.id.rl_detail_buy);
        rl_detail_consume = (RelativeLayout) findViewById(R.id.rl_detail_consume);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_line1 = (TextView) findViewById(R.id.tv_line1);
        tv_detail_buy = (TextView) findViewById(R.id.tv_detail_buy);
        tv_line2 = (TextView) findViewById(R.id.tv_line2);
        tv_detail_consume = (TextView) findViewById(R.id.tv_detail_consume);
        tv_line3 = (TextView) findViewById(R.id.tv_line3);
        pullableListView = (PullableListView) findViewById(R.id.pullableListView);
        refreshView = (MyPullToRefreshLayout) findViewById(R.id.refresh_view);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //给列表添加适配器
        cardDetailAdapter = new TimesCardDetailAdapter(mContext, adapterDetailList);
        pullableListView.setAdapter(cardDetailAdapter);
        // The all-details tab is the only one loaded at start, with the progress bar; buy and
        // consume wait for their first tap.
        requestData("client/clientreport/timescardbill", allDetailStartId, requestAllDetailCount, 0, true);
    }

    /**
     * 设置点击全部，购买，消费事件监听器
     */
    private void clickListener() {
        ivBack.setOnClickListener(this);
        rl_detail.setOnClickListener(this);
        rl_detail_buy.setOnClickListener(this);
        rl_detail_consume.setOnClickListener(this);
        refreshView.setOnRefreshListener(this);
    }

    /**
     * 用于加载界面(即界面第一次出现，界面出现时是加载最新数据，即startId传-1)
     * 或 点击【购买】【全部】【消费】按钮时请求数据
     */
    private void requestData(final String url, final long startId, final int requestCount, final int type,
                             boolean isFirst) {
        // isFirst only decides whether a progress bar appears; handler dismisses the bar for every
        // message it gets.
        if (isFirst) {
            ProgressBarUtil.showBar(mContext, "请稍候...");
        }
        // The HTTP call runs off the main thread, and results reach the UI only as handler
        // messages: 1000 carries the reply and its type, 1002 carries an error text.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject param = new JSONObject();
                    putProtocol(param);
                    param.put("MemberId", memberId);
                    param.put("StartId", startId);
                    param.put("RequestCount", requestCount);
                    param.put("Type", type);
                    JSONObject infoResponse = HttpHelper.RequestWithReturn(mContext, url, param, handler);
                    Message msg = new Message();
                    // A reply counts as success only when its Code is the string "0"; arg1 carries
                    // the type that was sent, so handler files the rows under that type even if
                    // the user has since switched tabs.
                    if (infoResponse != null && "0".equals(infoResponse.optString("Code"))) {
                        msg.what = 1000;
                        msg.arg1 = type;
                        msg.obj = infoResponse;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = "请求异常";
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 显示全部明细
     */
    private void showCardDetail() {
        // Highlights the first tab and hides the other two underlines; the all tab never
        // re-requests on tap and shows whatever allDetailList holds.
        tv_detail.setTextColor(ContextCompat.getColor(mContext, R.color.blue_color));
        tv_line1.setVisibility(View.VISIBLE);
        tv_detail_buy.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line2.setVisibility(View.GONE);
        tv_detail_consume.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line3.setVisibility(View.GONE);

        //把原集合中的东西copy到新的集合中用于显示
        adapterDetailList.clear();
        for (int i = 0; i < allDetailList.size(); i++) {
            adapterDetailList.add(allDetailList.get(i).clone());
        }
        cardDetailAdapter.notifyDataSetChanged();
    }

    /**
     * 显示购买明细
     */
    private void showCardDetailBuy() {
        tv_detail.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line1.setVisibility(View.GONE);
        tv_detail_buy.setTextColor(ContextCompat.getColor(mContext, R.color.blue_color));
        tv_line2.setVisibility(View.VISIBLE);
        tv_detail_consume.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line3.setVisibility(View.GONE);
        // By now onClick has set requestType to 1, so changeData copies buyDetailList; otherwise
        // the first page is requested with cursor -1, and !hasClickBuy is always true in this
        // branch, so the progress bar shows.
        if (hasClickBuy) {
            changeData();
            cardDetailAdapter.notifyDataSetChanged();
        } else {
            requestData("client/clientreport/timescardbill", -1, requestBuyDetailCount, 1, !hasClickBuy);
        }
    }

    /**
     * 显示消费明细
     */
    private void showCardDetailConsume() {
        tv_detail.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line1.setVisibility(View.GONE);
        tv_detail_buy.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line2.setVisibility(View.GONE);
        tv_detail_consume.setTextColor(ContextCompat.getColor(mContext, R.color.blue_color));
        tv_line3.setVisibility(View.VISIBLE);
        if (hasClickConsume) {
            changeData();
            cardDetailAdapter.notifyDataSetChanged();
        } else {
            requestData("client/clientreport/timescardbill", -1, requestConsumeDetailCount, 2, !hasClickConsume);
        }
    }

    /**
     * 从原集合copy到新集合，用于显示
     */
    private void changeData() {
        // Rebuilds the adapter's list from the list for requestType; a value other than 0, 1 or 2
        // leaves adapterDetailList unchanged.
        switch (requestType) {
            case 0://全部明细
                adapterDetailList.clear();
                for (int i = 0; i < allDetailList.size(); i++) {
                    adapterDetailList.add(allDetailList.get(i).clone());
                }
                break;
            case 1://购买明细
                adapterDetailList.clear();
                for (int i = 0; i < buyDetailList.size(); i++) {
                    adapterDetailList.add(buyDetailList.get(i).clone());
                }
                break;
            case 2://消费明细
                adapterDetailList.clear();
                for (int i = 0; i < consumeDetailList.size(); i++) {
                    adapterDetailList.add(consumeDetailList.get(i).clone());
                }
                break;
        }
    }

    /**
     * 更新startId的位置
     */
    private void updateStartId() {
        // Example: if the consume list's last row has id 57, the next load-more sends StartId 57;
        // an empty list leaves the cursor as it was.
        switch (requestType) {
            case 0://全部明细
                if (allDetailList.size() > 0) {
                    this.allDetailStartId = allDetailList.get(allDetailList.size() - 1).id;
                }
                break;
            case 1://购买明细
                if (buyDetailList.size() > 0) {
                    this.buyDetailStartId = buyDetailList.get(buyDetailList.size() - 1).id;
                }
                break;
            case 2://消费明细
                if (consumeDetailList.size() > 0) {
                    this.consumeDetailStartId = consumeDetailList.get(consumeDetailList.size() - 1).id;
                }
                break;

        }
    }

    private void updateFirstClick() {
        // Type 0 has no flag because its first page is requested in onCreate.
        switch (requestType) {
            case 1://购买明细
                hasClickBuy = true;
                break;
            case 2://消费明细
                hasClickConsume = true;
                break;
        }
    }

    /**
     * 解析json数据并保存
     *
     * @param infoJSON
     */
    private void getDetailData(JSONObject infoJSON) {
        // Rows are only cleared and added when Records is a non-empty array; an empty or missing
        // array keeps the old rows, and updateStartId then sets the cursor back to their last id
        // even after a refresh reset it to -1.
        if (infoJSON != null) {
            try {
                JSONArray jsonArray = infoJSON.optJSONArray("Records");
                if (jsonArray != null && jsonArray.length() > 0) {
                    //StartId为-1说明是重新加载，先清空集合，再把新的数据加进来
                    switch (requestType) {
                        case 0://全部明细
                            if (allDetailStartId == -1)
                                allDetailList.clear();
                            break;
                        case 1://购买明细
                            if (buyDetailStartId == -1)
                                buyDetailList.clear();

                            break;
                        case 2://消费明细
                            if (consumeDetailStartId == -1)
                                consumeDetailList.clear();
                            break;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        TimesCardDetail timesCardDetail = new TimesCardDetail();
                        // Missing keys come back from optInt as 0 and from optString as "".
                        timesCardDetail.id = object.optInt("Id");
                        timesCardDetail.name = object.optString("Name");
                        timesCardDetail.operationTime = object.optString("OperationTime");
                        timesCardDetail.times = object.optInt("Times");
                        timesCardDetail.type = object.optInt("Type");
                        timesCardDetail.memo = object.optString("Memo");
                        // requestType here is the reply's type, which handler set from msg.arg1,
                        // not necessarily the tab on screen.
                        switch (requestType) {
                            case 0://全部明细
                                allDetailList.add(timesCardDetail);
                                break;
                            case 1://购买明细
                                buyDetailList.add(timesCardDetail);
                                break;
                            case 2://消费明细
                                consumeDetailList.add(timesCardDetail);
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab case sets requestType before calling its show method, because those methods
        // read it through changeData.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rl_detail://全部明细
                requestType = 0;
                showCardDetail();
                break;
            case R.id.rl_detail_buy://购买明细
                requestType = 1;
                showCardDetailBuy();
                break;
            case R.id.rl_detail_consume://消费明细
                requestType = 2;
                showCardDetailConsume();
                break;
        }
    }

    /**
     * Session fields added to every request; a JSONException is only logged, so the request still
     * goes out with whatever fields were already put.
     */
    private void putProtocol(JSONObject param) {
        try {
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        IsUp = true;
        this.pullToRefreshLayout = pullToRefreshLayout;
        switch (requestType) {
            case 0://全部明细
                allDetailStartId = -1;
                requestData("client/clientreport/timescardbill", allDetailStartId, requestAllDetailCount, 0, false);
                break;
            case 1://购买明细
                buyDetailStartId = -1;
                requestData("client/clientreport/timescardbill", buyDetailStartId, requestBuyDetailCount, 1, false);
                break;
            case 2://消费明细
                consumeDetailStartId = -1;
                requestData("client/clientreport/timescardbill", consumeDetailStartId, requestConsumeDetailCount, 2, false);
                break;
        }
    }

    @Override
    public void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout) {
        IsUp = false;
        this.pullToRefreshLayout = pullToRefreshLayout;
        switch (requestType) {
            case 0://全部明细
                requestData("client/clientreport/timescardbill", allDetailStartId, requestAllDetailCount, 0, false);
                break;
            case 1://购买明细
                requestData("client/clientreport/timescardbill", buyDetailStartId, requestBuyDetailCount, 1, false);
                break;
            case 2://消费明细
                requestData("client/clientreport/timescardbill", consumeDetailStartId, requestConsumeDetailCount, 2, false);
                break;
        }
    }

    /**
     * Created in a field initializer, so this Handler binds to the looper of the thread that
     * builds the activity, which is where handleMessage runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ProgressBarUtil.dismissBar();
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    JSONObject infoJSON = (JSONObject) msg.obj;
                    // Example: the buy tab (1) is shown when an all-details reply (0) arrives, so
                    // requestType becomes 0, allDetailList and its cursor are updated, the adapter
                    // is left alone because 0 is not 1, and requestType goes back to 1.
                    int shownType = requestType;
                    requestType = msg.arg1;
                    getDetailData(infoJSON);
                    //把原集合中的东西copy到新的集合中用于显示
                    if (requestType == shownType) {
                        changeData();
                        cardDetailAdapter.notifyDataSetChanged();
                    }
                    // The success path passes 0 to the layout's finish call, and the failure path
                    // below passes 1.
                    if (!IsUp && pullToRefreshLayout != null) {
                        pullToRefreshLayout.loadmoreFinish(0);
                    } else {
                        if (IsUp && pullToRefreshLayout != null) {
                            pullToRefreshLayout.refreshFinish(0);
                        }
                    }
                    // These must run while requestType still holds the reply's type, before it is
                    // restored below, or the cursor and flag of the shown tab would change
                    // instead.
                    updateStartId();
                    updateFirstClick();
                    requestType = shownType;
                    break;
                // 1001 has no statements of its own and falls through to the 1002 handling.
                case 1001:

                case 1002:
                    if (!IsUp && pullToRefreshLayout != null) {
                        pullToRefreshLayout.loadmoreFinish(1);
                    } else if (IsUp && pullToRefreshLayout != null) {
                        pullToRefreshLayout.refreshFinish(1);
                    }
                    // msg.obj is the error text put by requestData, shown whether or not a pull
                    // gesture was active.
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
        }
    };
}
