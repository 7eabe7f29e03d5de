/*
 * An activity that lists reference purchase sheets for one kind of order. The "purOrder" intent
 * extra serves as the title and also picks the transaction type sent to the query. refresh runs
 * the query on a worker thread, and the reply comes back to handler, which builds StockSheet rows
 * and installs a SimpleOrderItemAdapter. Pull-to-refresh posts REFRESH_UI to mHandler after 100
 * ms; mHandler then repeats the query. The sheet whose number matches the "VoucherNo" extra is
 * placed first, and that number is also handed to the adapter.
 */
package com.taltetro.cloud.pos.purcharse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheet;
import com.taltetro.tdhelper.adapter.SimpleOrderItemAdapter;
import com.taltetro.tdhelper.net.LsPurchaseHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *   采购订单列表
 */
public class LsPurOrderListActivity extends Activity {


    String purOrder ;
    Activity mContext ;
    LsPurchaseHttp purchaseHttp;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    /**
     * Looked up with findViewById in onCreate rather than bound by ButterKnife.
     */
    SwipeRefreshLayout mSwipeLayout;
    public static final int REFRESH_UI = 1022;
    /**
     * The request code given to QueryReferOrders; it is matched against msg.arg1 to recognise the
     * sheet list reply.
     */
    public static final int FlayInitquery  =1099 ;
    /**
     * Set on the worker thread inside refresh. If purOrder matches neither label, it keeps its
     * earlier value, which is null on the first call, and is sent as is.
     */
    String transNo ;
    String VoucherNo ;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case REFRESH_UI :
                    refresh(purOrder);
                    // The spinner stops as soon as the new query starts, not when its reply
                    // arrives.
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_purorderlist);
        ButterKnife.bind(this);
        mContext = this ;
        purOrder = getIntent().getStringExtra("purOrder");
        tvTitle.setText(purOrder);
        // handler is a field initializer, so it exists before this line and receives every query
        // reply.
        purchaseHttp = new LsPurchaseHttp(mContext , handler);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mHandler.sendEmptyMessageDelayed(REFRESH_UI,100);
            }
        });
        // The query is started before VoucherNo is read. handler runs on the main looper, so the
        // reply is processed only after onCreate returns, and VoucherNo is set by then.
        refresh(purOrder);
        VoucherNo = getIntent().getStringExtra("VoucherNo");
    }

    /**
     *刷新列表
     */
    private void refresh(String purOrder) {
        // The bar is dismissed by handler in the timeout, error and failure branches and when the
        // FlayInitquery reply arrives.
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(){
            @Override
            public void run() {
                // For example, a title of "收货订单" sends "RO", and "采购订单" sends "PI".
                if("采购订单".equals(purOrder)){
                    transNo = "PI" ;
                }else if("收货订单".equals(purOrder)){
                    transNo = "RO" ;
                }
                purchaseHttp.QueryReferOrders( "client/clientpurchase/queryrefsheet", FlayInitquery , transNo);
            }
        }.start();
    }
    /**
     * The same list object is cleared, refilled and wrapped in a new adapter on every successful
     * reply.
     */
    List<StockSheet> orderlist = new ArrayList<>();
    public Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1007: //网络访问超时
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);

                    break;
                case 1002: //网络异常
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
                case 1001: //操作失败
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1000:  //操作成功
                    switch (msg.arg1) {
                        case FlayInitquery ://进货单
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                if(code==0){
                                    JSONArray ordersjson = jsobj.optJSONArray("Datas");
                                    // The list is cleared before parsing, so a reply without Datas
                                    // shows an empty list.
                                    orderlist.clear();
                                    if(ordersjson!=null){
                                        for(int i =0;i<ordersjson.length();i++){
                                            StockSheet order = new StockSheet() ;
                                            JSONObject orderjso = ordersjson.getJSONObject(i);
                                            // Id is required. If it is missing, getLong throws,
                                            // the catch drops the remaining entries and shows
                                            // the rows read so far with a message.
                                            order.setId(orderjso.getLong("Id"));
                                            order.setSheetNo(orderjso.optString("SheetNo"));
                                            order.setAmount(orderjso.optDouble("Amount"));
                                            String status  =orderjso.optString("TransStatus");
                                            order.setStatus("已审核");
                                            order.setOperDate(orderjso.optString("OperDate"));
                                            order.setWorkerName(orderjso.optString("WorkerName"));
                                            order.setVendorId(orderjso.optLong("VendorId"));
                                            order.setVendorName(orderjso.optString("VendorName"));
                                            order.setMemo(orderjso.optString("Memo"));
                                            // optString yields "" when SheetNo is missing, so such
                                            // rows never match. When several rows match, each one
                                            // is inserted at index 0, so later matches end up
                                            // above earlier ones.
                                            if(order.getSheetNo().equals(VoucherNo)){
                                                orderlist.add(0,order);
                                            }else{
                                                orderlist.add(order);
                                            }
                                        }
                                    }
                                    lvOrder.setAdapter(new SimpleOrderItemAdapter(orderlist,mContext,VoucherNo));
                                }else{
                                    Toast.makeText(mContext, "查询失败,"+message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // If parsing fails before the clear, for example when Code is
                                // missing, the list still holds the previous rows and those are
                                // shown again.
                                lvOrder.setAdapter(new SimpleOrderItemAdapter(orderlist,mContext,VoucherNo));
                                Toast.makeText(mContext, "查询失败," + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The header back arrow behaves like the system back button.
     */
    @OnClick(R.id.iv_wback)
    public void onViewClicked() {
        onBackPressed();
    }
}
