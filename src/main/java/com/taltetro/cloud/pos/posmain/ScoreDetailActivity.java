/*
 * Lists a member's score records in three tabs: all (type 0), buy (type 1) and consume (type 2).
 * Each tab has its own cached list, page size and paging cursor. Every fetch goes through
 * requestData, which posts to the same endpoint on a background thread and passes a successful
 * reply to the handler, tagged with its tab type. The handler parses the reply into that tab's
 * list and copies whichever tab is currently selected into the adapter's list. It then finishes
 * any pull gesture and advances the fetched tab's cursor. requestType names the selected tab, but
 * the handler overwrites it for a while to route parsing and the cursor update, then restores it.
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
import com.taltetro.tdhelper.MemberScoreDetail;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.MemberScoreDetailAdapter;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分明细
 *
 */
public class ScoreDetailActivity extends BaseActivity implements View.OnClickListener, MyPullToRefreshLayout.OnRefreshListener {

    private Context mContext;
    /**
     * Built from the launching intent's long extra "id"; it becomes "0" when that extra is
     * missing.
     */
    private String memberId = "";

    private RelativeLayout ivBack;
    private RelativeLayout rl_detail;
    private RelativeLayout rl_detail_buy;
    private RelativeLayout rl_detail_consume;
    private TextView tv_detail;
    private TextView tv_line1;
    private TextView tv_detail_buy;
    private TextView tv_line2;
    private TextView tv_detail_consume;
    private TextView tv_line3;
    private PullableListView pullableListView;
    private MyPullToRefreshLayout refreshView;

    private MemberScoreDetailAdapter scoreDetailAdapter;
    /**
     * This is the adapter's backing list. It is only ever refilled with clone() results from one
     * of the three caches below, and replies are never parsed into it directly.
     */
    private ArrayList<MemberScoreDetail> adapterDetailList = new ArrayList<MemberScoreDetail>();

    /**
     * These are the per-tab caches; each reply is parsed into exactly one of them, chosen by the
     * reply's type.
     */
    private ArrayList<MemberScoreDetail> allDetailList = new ArrayList<MemberScoreDetail>();
    private ArrayList<MemberScoreDetail> buyDetailList = new ArrayList<MemberScoreDetail>();
    private ArrayList<MemberScoreDetail> consumeDetailList = new ArrayList<MemberScoreDetail>();

    private CloudUtil mCloudUtil;
    /**
     * The selected tab: 0 is all, 1 is buy, 2 is consume. The same number is sent as the Type
     * parameter when that tab is fetched.
     */
    private int requestType = 0;
    /**
     * A cursor of -1 requests the first page and makes the next non-empty reply replace that tab's
     * cache. Otherwise the cursor holds the id of the last record loaded for that tab.
     */
    private long allDetailStartId = -1;
    /**
     * Page sizes are 30 for the all and consume tabs and 20 for the buy tab.
     */
    private final int requestAllDetailCount = 30;
    private long buyDetailStartId = -1;
    private final int requestBuyDetailCount = 20;
    private long consumeDetailStartId = -1;
    private final int requestConsumeDetailCount = 30;
    /**
     * These flags are set once the buy or consume tab has received its first successful reply.
     * Until then, selecting that tab triggers a fetch instead of showing the cache.
     */
    private boolean hasClickBuy = false;
    private boolean hasClickConsume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        setTColor(this, getResources().getColor(R.color.blue_color));
        this.mContext = this;
        mCloudUtil = new CloudUtil(mContext);
        // getData must run before initData, because the first request sends memberId.
        getData();
        initView();
        initData();
        clickListener();
    }

    private void getData() {
        memberId = getIntent().getLongExtra("id", 0) + "";
    }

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

    private void initData() {
        scoreDetailAdapter = new MemberScoreDetailAdapter(mContext, adapterDetailList);
        pullableListView.setAdapter(scoreDetailAdapter);
        // The all tab is loaded here with the progress bar; the buy and consume tabs are fetched
        // only when first selected.
        requestData("client/clientreport/memberscorebill", allDetailStartId, requestAllDetailCount, 0, true);
    }

    private void clickListener() {
        ivBack.setOnClickListener(this);
        rl_detail.setOnClickListener(this);
        rl_detail_buy.setOnClickListener(this);
        rl_detail_consume.setOnClickListener(this);
        refreshView.setOnRefreshListener(this);
    }

    /**
     * 请求网络
     */
    private void requestData(final String url, final long startId, final int requestCount, final int type, boolean isFirst) {
        // Only first loads show the progress bar. Refresh and load more pass false and show none.
        if (isFirst) {
            ProgressBarUtil.showBar(mContext, "请稍候...");
        }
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
                    // A reply counts as success only when it is non-null and its Code is "0". The
                    // type goes in arg1 so the handler can route the records to the right tab even
                    // if the user has switched tabs in the meantime.
                    JSONObject infoResponse = HttpHelper.RequestWithReturn(mContext, url, param, handler);
                    Message msg = new Message();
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
     * 明细点击
     */
    private void showCardDetail() {
        tv_detail.setTextColor(ContextCompat.getColor(mContext, R.color.blue_color));
        tv_line1.setVisibility(View.VISIBLE);
        tv_detail_buy.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line2.setVisibility(View.GONE);
        tv_detail_consume.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line3.setVisibility(View.GONE);
        // No fetch happens here, because the all tab is loaded from initData; its cache is copied
        // as it stands.
        adapterDetailList.clear();
        for (int i = 0; i < allDetailList.size(); i++) {
            adapterDetailList.add(allDetailList.get(i).clone());
        }
        scoreDetailAdapter.notifyDataSetChanged();
    }

    /**
     * 购买明细点击
     */
    private void showCardDetailBuy() {
        tv_detail.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line1.setVisibility(View.GONE);
        tv_detail_buy.setTextColor(ContextCompat.getColor(mContext, R.color.blue_color));
        tv_line2.setVisibility(View.VISIBLE);
        tv_detail_consume.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line3.setVisibility(View.GONE);
        if (hasClickBuy) {
            changeData();
            scoreDetailAdapter.notifyDataSetChanged();
        } else {
            // First visit: fetch the first 20 buy records (Type 1, StartId -1), and show the bar
            // because !hasClickBuy is true in this branch. The adapter keeps the previous tab's
            // rows until the handler runs changeData.
            requestData("client/clientreport/memberscorebill", -1, requestBuyDetailCount, 1, !hasClickBuy);
        }
    }

    /**
     * 消费明细点击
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
            scoreDetailAdapter.notifyDataSetChanged();
        } else {
            // First visit: fetch the first 30 consume records (Type 2, StartId -1) with the
            // progress bar.
            requestData("client/clientreport/memberscorebill", -1, requestConsumeDetailCount, 2, !hasClickConsume);
        }
    }

    /**
     * 按照requestType，切换数据
     */
    private void changeData() {
        // Rebuilds the adapter list from the cache of the tab in requestType, so requestType must
        // name the tab on screen when this is called. Callers must call notifyDataSetChanged
        // themselves.
        switch (requestType) {
            case 0:
                adapterDetailList.clear();
                for (int i = 0; i < allDetailList.size(); i++) {
                    adapterDetailList.add(allDetailList.get(i).clone());
                }
                break;
            case 1:
                adapterDetailList.clear();
                for (int i = 0; i < buyDetailList.size(); i++) {
                    adapterDetailList.add(buyDetailList.get(i).clone());
                }
                break;
            case 2:
                adapterDetailList.clear();
                for (int i = 0; i < consumeDetailList.size(); i++) {
                    adapterDetailList.add(consumeDetailList.get(i).clone());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改请求id
     */
    private void updateStartId() {
        // Moves the requestType tab's cursor to the id of its last cached record. For example, buy
        // records ending with id 4812 make the next load more send StartId 4812. An empty cache
        // leaves the cursor unchanged.
        switch (requestType) {
            case 0:
                if (allDetailList.size() > 0) {
                    allDetailStartId = allDetailList.get(allDetailList.size() - 1).id;
                }
                break;
            case 1:
                if (buyDetailList.size() > 0) {
                    buyDetailStartId = buyDetailList.get(buyDetailList.size() - 1).id;
                }
                break;
            case 2:
                if (consumeDetailList.size() > 0) {
                    consumeDetailStartId = consumeDetailList.get(consumeDetailList.size() - 1).id;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 购买明细或消费明细点击后更新，减少加载量
     */
    private void updateFirstClick() {
        // The all tab needs no flag because it is fetched in initData, and showCardDetail never
        // fetches.
        switch (requestType) {
            case 1:
                hasClickBuy = true;
                break;
            case 2:
                hasClickConsume = true;
                break;
            default:
                break;
        }
    }

    /**
     * 获取数据
     *
     * @param infoJSON
     */

    private void getDetailData(JSONObject infoJSON) {
        // Appends the Records array to the cache of the tab in requestType. If that tab's cursor
        // is still -1, the cache is cleared first, so a first page or a refresh replaces the old
        // rows. For example, after a refresh a 30-record reply leaves exactly those 30. A missing
        // or empty array changes nothing. Missing fields fall back to the org.json opt defaults: 0
        // or NaN for numbers and an empty string for text.
        if (infoJSON != null) {
            try {
                JSONArray jsonArray = infoJSON.optJSONArray("Records");
                if (jsonArray != null && jsonArray.length() > 0) {
                    switch (requestType) {
                        case 0:
                            if (allDetailStartId == -1) {
                                allDetailList.clear();
                            }
                            break;
                        case 1:
                            if (buyDetailStartId == -1) {
                                buyDetailList.clear();
                            }
                            break;
                        case 2:
                            if (consumeDetailStartId == -1) {
                                consumeDetailList.clear();
                            }
                            break;
                        default:
                            break;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws on an element that is not an object. The catch
                        // below then leaves the records already added in the cache.
                        JSONObject object = jsonArray.getJSONObject(i);
                        MemberScoreDetail memberScoreDetail = new MemberScoreDetail();
                        memberScoreDetail.id = object.optInt("Id");
                        memberScoreDetail.name = object.optString("Name");
                        memberScoreDetail.time = object.optString("OperationTime");
                        memberScoreDetail.useScore = object.optDouble("UseScore");
                        memberScoreDetail.type = object.optInt("Type");
                        memberScoreDetail.memo = object.optString("Memo");
                        memberScoreDetail.remainScore = object.optDouble("RemainScore");
                        switch (requestType) {
                            case 0:
                                allDetailList.add(memberScoreDetail);
                                break;
                            case 1:
                                buyDetailList.add(memberScoreDetail);
                                break;
                            case 2:
                                consumeDetailList.add(memberScoreDetail);
                                break;
                            default:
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
        // requestType is set before each show method so that changeData, and later paging calls,
        // use the newly selected tab.
        int id = view.getId();
        switch (id) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rl_detail:
                requestType = 0;
                showCardDetail();
                break;
            case R.id.rl_detail_buy:
                requestType = 1;
                showCardDetailBuy();
                break;
            case R.id.rl_detail_consume:
                requestType = 2;
                showCardDetailConsume();
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The bar is dismissed on every message, including replies to requests that never
            // showed it.
            ProgressBarUtil.dismissBar();
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // Parsing and the cursor update must use the reply's tab from arg1, while
                    // changeData between them must use the tab on screen. requestType is therefore
                    // swapped and restored around each part.
                    int currentType = requestType;
                    requestType = msg.arg1;
                    JSONObject infoJSON = (JSONObject) msg.obj;
                    getDetailData(infoJSON);
                    requestType = currentType;
                    // This shows the selected tab, which may differ from the tab just fetched. For
                    // example, a buy reply arriving while the all tab is shown updates only the
                    // buy cache, and the all rows are copied again unchanged.
                    changeData();
                    scoreDetailAdapter.notifyDataSetChanged();
                    // pullToRefreshLayout stays null until the first pull gesture, so replies to
                    // first loads finish no gesture. IsUp chooses between refresh and load-more
                    // completion; success passes 0 and the failure branch passes 1.
                    if (!IsUp && pullToRefreshLayout != null)
                        pullToRefreshLayout.loadmoreFinish(0);
                    else if ((IsUp && pullToRefreshLayout != null)) {
                        pullToRefreshLayout.refreshFinish(0);
                    }
                    requestType = msg.arg1;
                    // The cursor update must come after getDetailData, because that method checks
                    // the old cursor for -1 to decide whether to clear the cache.
                    updateStartId();
                    // From now on, selecting this tab again shows its cache instead of fetching.
                    updateFirstClick();
                    requestType = currentType;
                    break;
                case 1001:
                // Both codes finish any pending gesture with 1 and show msg.obj as the dialog
                // text, so msg.obj must not be null.
                case 1002:
                    if (!IsUp && pullToRefreshLayout != null)
                        pullToRefreshLayout.loadmoreFinish(1);
                    else if ((IsUp && pullToRefreshLayout != null)) {
                        pullToRefreshLayout.refreshFinish(1);
                    }
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    //封装网络请求体
    private void putProtocol(JSONObject param) {
        // Adds the app and session fields that every request carries. A JSON error is only logged,
        // and the puts after the failing one are skipped.
        try {
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    MyPullToRefreshLayout pullToRefreshLayout;
    /**
     * True while the latest gesture is a pull-down refresh and false for load more; the handler
     * reads it to finish the right gesture.
     */
    private boolean IsUp = false;
    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        IsUp = true;
        this.pullToRefreshLayout = pullToRefreshLayout;
        switch (requestType) {
            case 0:
                // Refresh resets only the selected tab's cursor to -1, so its reply replaces that
                // tab's cache while the other tabs keep theirs.
                allDetailStartId = -1;
                requestData("client/clientreport/memberscorebill", allDetailStartId, requestAllDetailCount, 0, false);
                break;
            case 1:
                buyDetailStartId = -1;
                requestData("client/clientreport/memberscorebill", buyDetailStartId, requestBuyDetailCount, 1, false);
                break;
            case 2:
                consumeDetailStartId = -1;
                requestData("client/clientreport/memberscorebill", consumeDetailStartId, requestConsumeDetailCount, 2, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout) {
        IsUp = false;
        this.pullToRefreshLayout = pullToRefreshLayout;
        switch (requestType) {
            case 0:
                // Load more continues from the selected tab's cursor. For example, after one
                // 30-record page the all tab sends that page's last id as StartId, with
                // RequestCount 30.
                requestData("client/clientreport/memberscorebill", allDetailStartId, requestAllDetailCount, 0, false);
                break;
            case 1:
                requestData("client/clientreport/memberscorebill", buyDetailStartId, requestBuyDetailCount, 1, false);
                break;
            case 2:
                requestData("client/clientreport/memberscorebill", consumeDetailStartId, requestConsumeDetailCount, 2, false);
                break;
            default:
                break;
        }
    }
}
