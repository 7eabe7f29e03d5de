/*
 * Shows a member's stored-value card records in three tabs (all, recharge and consume), each
 * backed by its own record list and paging cursor. Requests run on a worker thread, which posts
 * the JSON response to the main-thread handler tagged with the tab type. The handler can then file
 * records into that tab's list even if the user has switched tabs in the meantime. The visible tab
 * is held in requestType, and changeData copies the chosen list into the adapter's list by cloning
 * each record. Pull-to-refresh resets a tab's cursor to -1 so the next response replaces its list,
 * while load-more sends the last record's id to fetch the next page.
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
import com.taltetro.tdhelper.MemberCardDetail;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.MemberCardDetaiAdapter;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeDetailActivity extends BaseActivity implements View.OnClickListener, MyPullToRefreshLayout.OnRefreshListener {

    private Context mContext;
    private CloudUtil mCloudUtil;
    private RelativeLayout ivBack;

    /**
     * Sent as MemberId; getData fills it from the launching intent, so it is "0" when the intent
     * carries no "id" extra.
     */
    private String memberId = "";

    private RelativeLayout rl_detail, rl_detail_buy, rl_detail_consume;

    /**
     * Each tab has a label and an underline: the selected tab's label turns blue and only its
     * underline is visible.
     */
    private TextView tv_detail;
    private TextView tv_line1;

    private TextView tv_detail_buy;
    private TextView tv_line2;

    private TextView tv_detail_consume;
    private TextView tv_line3;

    private PullableListView pullableListView;
    private MemberCardDetaiAdapter cardDetailAdapter;
    /**
     * Backs the adapter and is always rebuilt from clones of one of the three lists below, so the
     * adapter never holds a tab list itself.
     */
    private ArrayList<MemberCardDetail> adapterDetailList = new ArrayList<>();
    /**
     * Per-tab records, filled only by getDetailData in the handler, which appends to the list
     * named by requestType.
     */
    private ArrayList<MemberCardDetail> allDetailList = new ArrayList<>();
    private ArrayList<MemberCardDetail> buyDetailList = new ArrayList<>();
    private ArrayList<MemberCardDetail> consumeDetailList = new ArrayList<>();

    /**
     * Layout passed to the latest refresh or load-more callback; it stays null until the first
     * pull gesture, so responses that arrive before then finish no indicator.
     */
    MyPullToRefreshLayout pullToRefreshLayout;
    /**
     * Layout found in the view tree; it is only used to register this activity as its refresh
     * listener.
     */
    private MyPullToRefreshLayout refreshView;

    // 需要用到接口的类型
    private int requestType = 0;    //0全部，1充值，2消费

    /**
     * Paging cursors sent as StartId: -1 asks for the first page and makes getDetailData clear
     * that tab's list, otherwise the cursor holds the id of the last record received for the tab.
     */
    private long allDetailStartId = -1,		// 全部流水列表Id
    		buyDetailStartId = -1,				// 充值流水列表Id
    		consumeDetailStartId = -1;			// 消费流水列表Id

    /**
     * Page sizes sent as RequestCount; the recharge tab uses a smaller page than the other two.
     */
    private final int requestAllDetailCount = 30;
    private final int requestBuyDetailCount = 20;
    private final int requestConsumeDetailCount = 30;

    /**
     * Set only after a successful response for that tab, so until then each click on the tab
     * requests again with the progress bar instead of showing the cached list.
     */
    private boolean hasClickBuy = false;
    private boolean hasClickConsume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_detail);
        setTColor(this, getResources().getColor(R.color.blue_color));
        mContext = this;
        mCloudUtil = new CloudUtil(mContext);

        // getData must run before initData because the first request reads memberId, and initView
        // must precede initData and clickListener, which use the views.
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
        // The adapter keeps adapterDetailList, so later updates change that list in place and call
        // notifyDataSetChanged rather than creating a new adapter.
        cardDetailAdapter = new MemberCardDetaiAdapter(mContext, adapterDetailList);
        pullableListView.setAdapter(cardDetailAdapter);
        // Loads the first page of the all tab, which is the selected tab at start since
        // requestType begins at 0.
        requestData("client/clientreport/membersavingbill", allDetailStartId, requestAllDetailCount, 0, true);
    }

    private void clickListener() {
        ivBack.setOnClickListener(this);
        rl_detail.setOnClickListener(this);
        rl_detail_buy.setOnClickListener(this);
        rl_detail_consume.setOnClickListener(this);
        refreshView.setOnRefreshListener(this);
    }

    /**
     * Posts message 1000 with arg1 = type and the response object only when the response is
     * non-null and its Code is "0"; any other response posts nothing from here, and an exception
     * posts 1002 with an error text. isFirst only decides whether the progress bar is shown.
     */
    private void requestData(final String url, final long startId, final int requestCount, final int type, boolean isFirst) {
        if (isFirst) {
            ProgressBarUtil.showBar(mContext, "请稍候...");
        }
        // The network call blocks, so it runs off the main thread, and all list changes happen
        // later in the handler on the main thread.
        new Thread() {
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
                    if ((infoResponse != null) && ("0".equals(infoResponse.optString("Code")))) {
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
     * Selects the all tab and copies clones of allDetailList into the adapter list; it never
     * requests, because the all list is loaded in initData.
     */
    private void showCardDetail() {
        tv_detail.setTextColor(ContextCompat.getColor(mContext, R.color.blue_color));
        tv_line1.setVisibility(View.VISIBLE);
        tv_detail_buy.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line2.setVisibility(View.GONE);
        tv_detail_consume.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line3.setVisibility(View.GONE);
        adapterDetailList.clear();
        for ( int i = 0; i < allDetailList.size(); i ++ ) {
        	adapterDetailList.add(allDetailList.get(i).clone());
        }
        cardDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Selects the recharge tab. On the first click the page starting at -1 is fetched and shown
     * once the handler calls changeData; after that, the cached list is shown.
     */
    private void showCardDetailRecharge() {
        tv_detail.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line1.setVisibility(View.GONE);
        tv_detail_buy.setTextColor(ContextCompat.getColor(mContext, R.color.blue_color));
        tv_line2.setVisibility(View.VISIBLE);
        tv_detail_consume.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line3.setVisibility(View.GONE);
        if( hasClickBuy ) {	// 不是第一次点击
        	changeData();
        	cardDetailAdapter.notifyDataSetChanged();
        } else {	// 是第一次点击
        	requestData("client/clientreport/membersavingbill", -1, requestBuyDetailCount, 1, !hasClickBuy);	// 第一次点击的时候显示进度条
        }
    }

    /**
     * Same flow as the recharge tab, for type 2 and consumeDetailList.
     */
    private void showCardDetailConsume() {
        tv_detail.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line1.setVisibility(View.GONE);
        tv_detail_buy.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        tv_line2.setVisibility(View.GONE);
        tv_detail_consume.setTextColor(ContextCompat.getColor(mContext, R.color.blue_color));
        tv_line3.setVisibility(View.VISIBLE);
        if( hasClickConsume ) {	// 不是第一次点击
        	changeData();
        	cardDetailAdapter.notifyDataSetChanged();
        }
        else {	// 第一次点击
        	requestData("client/clientreport/membersavingbill", -1, requestConsumeDetailCount, 2, !hasClickConsume);	// 第一次点击的时候显示进度条
        }
    }
    
    // 切换数据列表
    private void changeData() {
    	// Rebuilds the adapter list from the list for requestType; for example, with requestType 1
    	// and three recharge records, adapterDetailList ends with three clones. Any other value
    	// leaves the adapter list untouched.
    	switch ( requestType ) {
    	case 0 :	// 全部
    		adapterDetailList.clear();
    		for ( int i = 0; i < allDetailList.size(); i ++ ) {
    			adapterDetailList.add(allDetailList.get(i).clone());
    		}
    		break;
    	case 1 :	// 充值
    		adapterDetailList.clear();
    		for ( int i = 0; i < buyDetailList.size(); i ++ ) {
    			adapterDetailList.add(buyDetailList.get(i).clone());
    		}
    		break;
    	case 2 :	// 消费
    		adapterDetailList.clear();
    		for ( int i = 0; i < consumeDetailList.size(); i ++ ) {
    			adapterDetailList.add(consumeDetailList.get(i).clone());
    		}
    		break;
		default :
			break;
    	}
    }
    
    // 更新StartId
    private void updateStartId() {	
    	// A tab's cursor stays unchanged when its list is empty, so an empty first page leaves it
    	// at -1. For example, after a page whose last record has id 61, the next load-more for
    	// that tab sends StartId 61.
    	switch ( requestType ) {
    	case 0 :	// 全部
    		if ( allDetailList.size() > 0 )
    			allDetailStartId = allDetailList.get(allDetailList.size() - 1).id;
    		break;
    	case 1 :	// 充值
    		if ( buyDetailList.size() > 0 )
    			buyDetailStartId = buyDetailList.get(buyDetailList.size() - 1).id;
    		break;
    	case 2 :	// 消费
    		if ( consumeDetailList.size() > 0 )
    			consumeDetailStartId = consumeDetailList.get(consumeDetailList.size() - 1).id;
    		break;
		default :
			break;
    	}
    }
    
    // 更新点击情况
    private void updateFirstClick() {
    	// The all tab has no flag because it is loaded in initData, not on its first click.
    	switch ( requestType ) {
    	case 1 : 
    		hasClickBuy = true;
    		break;
    	case 2 : 
    		hasClickConsume = true;
    		break;
		default :
			break;
    	}
    }
    
    // 解析从网络获取的数据返回的数据
    private void getDetailData(JSONObject infoJSON) {
        // Clearing happens only when the response holds at least one record, so a refresh that
        // returns no records leaves the old list in place.
        if (infoJSON != null) {
            try {
                JSONArray jsonArray = infoJSON.optJSONArray("Records");
                if (jsonArray != null && jsonArray.length() > 0) {
                	switch(requestType) {
                	case 0 :	// 全部
                		if( allDetailStartId == -1 ) // 第一次请求，清空列表  
                			allDetailList.clear();
                		break;
                	case 1 :	// 充值
                		if( buyDetailStartId == -1 )		// 第一次请求
                			buyDetailList.clear();
                		break;
                	case 2 :	// 消费
                		if( consumeDetailStartId == -1 )
                			consumeDetailList.clear();
                		break;
            		default :
            			break;
                	}
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        MemberCardDetail memberCardDetail = new MemberCardDetail();
                        // Id is read as an int and later becomes the tab's long cursor; missing
                        // fields fall back to the org.json opt defaults.
                        memberCardDetail.id = object.optInt("Id");
                        memberCardDetail.name = object.optString("Name");
                        memberCardDetail.time = object.optString("OperationTime");
                        memberCardDetail.remainMoney = object.optDouble("RemainAccount");
                        memberCardDetail.consumeMoney = object.optDouble("Amount");
                        memberCardDetail.memo = object.optString("Memo");
                        memberCardDetail.type = object.optInt("Type");
                        
                        // Appends to the list for requestType, which the handler has set to the
                        // response's type rather than the visible tab.
                        switch(requestType) {
                	    case 0 :    // 全部
                	    	allDetailList.add(memberCardDetail);
                			break; 
                	    case 1 :    // 充值
                	    	buyDetailList.add(memberCardDetail);
                			break; 
                	    case 2 :    // 消费
                	    	consumeDetailList.add(memberCardDetail);
                			break; 
                		default :
                			break;
                	    }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the common session fields to every request body; a JSONException here is only printed,
     * and the request goes ahead without the remaining fields.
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

    /**
     * Created on the main thread, so handleMessage runs there; every message first dismisses the
     * progress bar.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressBarUtil.dismissBar();
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // The response belongs to the tab it was requested for, which may no longer
                    // be the selected one.
                    int shownType = requestType;
                    requestType = msg.arg1;
                    getDetailData(jsonObject);
                    // Order matters: parse, then move the cursor from the updated lists.
                    updateStartId();
                    updateFirstClick();
                    // The visible tab is restored before changeData so the adapter shows the tab
                    // the user is on, not the one just loaded.
                    requestType = shownType;
                    changeData();
                    cardDetailAdapter.notifyDataSetChanged();
                    // IsUp tells which gesture started the request: refresh ends with
                    // refreshFinish and load-more with loadmoreFinish, passing 0 on this success
                    // path and 1 on the failure path below.
                    if ( !IsUp && pullToRefreshLayout != null ) {
                        pullToRefreshLayout.loadmoreFinish(0);
                    } else if ( IsUp && pullToRefreshLayout != null ) {
                        pullToRefreshLayout.refreshFinish(0);
                    }
                    break;
                case 1001:
                // 1001 and 1002 end the pull gesture the same way and show msg.obj as the dialog
                // text.
                case 1002:
                    if ( !IsUp && pullToRefreshLayout != null ) {
                        pullToRefreshLayout.loadmoreFinish(1);
                    } else if ( IsUp && pullToRefreshLayout != null ) {
                        pullToRefreshLayout.refreshFinish(1);
                    }
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Each tab click sets requestType before calling the show method, because those methods
        // and the handler read it.
        int i = v.getId();
        switch (i) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rl_detail:
            	requestType = 0;
                showCardDetail();
                break;
            case R.id.rl_detail_buy:
            	requestType = 1;
                showCardDetailRecharge();
                break;
            case R.id.rl_detail_consume:
            	requestType = 2;
                showCardDetailConsume();
                break;
            default:
                break;
        }
    }

    /**
     * True when the last pull gesture was a refresh, false when it was a load-more.
     */
    private boolean IsUp = false;
    
    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        // Resets only the visible tab's cursor, so the next response for that tab clears its list
        // before appending while the other tabs keep their data.
        IsUp = true;
        this.pullToRefreshLayout = pullToRefreshLayout;
        switch (requestType) {
        case 0 :
        	allDetailStartId = -1;
        	requestData("client/clientreport/membersavingbill", allDetailStartId, requestAllDetailCount, 0, false);
        	break;
        case 1 :
        	buyDetailStartId = -1;
        	requestData("client/clientreport/membersavingbill", buyDetailStartId, requestBuyDetailCount, 1, false);
        	break;
        case 2 :
        	consumeDetailStartId = -1;
        	requestData("client/clientreport/membersavingbill", consumeDetailStartId, requestConsumeDetailCount, 2, false);
        	break;
        default :
        	break;
        }
    }

    @Override
    public void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout) {
        // Sends the visible tab's current cursor; if that tab has no records yet, the cursor is
        // still -1 and this fetches the first page again.
        IsUp = false;
        this.pullToRefreshLayout = pullToRefreshLayout;
        switch (requestType) {
        case 0 :
        	requestData("client/clientreport/membersavingbill", allDetailStartId, requestAllDetailCount, 0, false);
        	break;
        case 1 :
        	requestData("client/clientreport/membersavingbill", buyDetailStartId, requestBuyDetailCount, 1, false);
        	break;
        case 2 :
        	requestData("client/clientreport/membersavingbill", consumeDetailStartId, requestConsumeDetailCount, 2, false);
        	break;
        default :
        	break;
        }
    }
}
