/*
 * Shows a list of stock sheets fetched from the server, with the screen's title and sheet type
 * taken from the "purOrder" intent extra. refresh runs the query on a worker thread through
 * PurchaseHttp, which was given handler. handler handles replies on the main thread: on success it
 * rebuilds orderlist, moves the sheet whose number equals VoucherNo to the top and sets a new
 * adapter, and other reply codes raise an alert. A swipe posts REFRESH_UI to mHandler, which calls
 * refresh again and stops the swipe spinner.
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
import com.taltetro.tdhelper.net.PurchaseHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurOrderListActivity extends Activity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    Activity mContext;

    String purOrder;
    /**
     * Query parameters sent by every refresh. The same map is reused, so a SheetType from an
     * earlier call stays set when purOrder matches neither title literal.
     */
    HashMap m_query = new HashMap();
    SwipeRefreshLayout mSwipeLayout;
    public static final int REFRESH_UI = 1022;
    /**
     * Created on the main thread, so refresh and setRefreshing run there. The spinner is stopped
     * as soon as the new query starts, not when its reply arrives.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI:
                    refresh(purOrder);
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    /**
     * Rows behind the list adapter, rebuilt in place by handler on each successful reply.
     */
    List<StockSheet> orderlist=new ArrayList<>();
    PurchaseHttp purchaseHttp;
    public static final int FlayInitquery = 1099;
    String VoucherNo;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_purorderlist);
        ButterKnife.bind(this);
        mContext = this;
        purOrder = getIntent().getStringExtra("purOrder");
        tvTitle.setText(purOrder);

        purchaseHttp = new PurchaseHttp(mContext,handler);
        mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_ly);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mHandler.sendEmptyMessageDelayed(REFRESH_UI, 100);
            }
        });
        refresh(purOrder);

        // Read after refresh has started, but the reply can only be handled once onCreate returns
        // and frees the main thread, so VoucherNo is set before any row is placed.
        VoucherNo = getIntent().getStringExtra("VoucherNo");
    }

    private void refresh(final String purOrder) {
        // The bar stays up until handler receives one of the reply codes it dismisses it for.
        ProgressBarUtil.showBar(mContext,"请稍等");
        new Thread() {
            @Override
            public void run() {
                // Always asks for the first page of 30 sheets with Status 1, so older sheets
                // beyond 30 are not shown.
                m_query.put("PageIndex", 1);
                m_query.put("PageSize", 30);
                m_query.put("Status", 1);
                // The first title literal selects sheet type PO and the second selects PI.
                if("采购订单".equals(purOrder)) {
                    m_query.put("SheetType", "PO");
                }else if("收货订单".equals(purOrder)){
                    m_query.put("SheetType", "PI");
                }

                // Tagged with FlayInitquery, which handler matches against msg.arg1 to know this
                // reply belongs to the sheet query.
                purchaseHttp.onQuerryPorder("client/ClinentVendor/SelectStockSheet", FlayInitquery, m_query, true);
            }
        }.start();

    }


    /**
     * Receives PurchaseHttp replies. Only what 1000 with arg1 FlayInitquery is parsed, and the
     * other three codes each show an alert with a fixed title and msg.obj as its text.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1000:
                    switch (msg.arg1) {
                        case  FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                // Any parse error, such as a missing Code or a sheet without Id,
                                // shows a message and sets the adapter on the rows read so far.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                if (code == 0) {
                                    JSONArray ordersjson = jsobj.getJSONArray("StockSheets");
                                    // Cleared only after Code is 0, so a failed reply or a parse
                                    // error before this point leaves the earlier rows in place.
                                    orderlist.clear();
                                    for (int i=0; i<ordersjson.length(); i++) {
                                        StockSheet order = new StockSheet();
                                        JSONObject orderjso = ordersjson.getJSONObject(i);
                                        order.setId(orderjso.getLong("Id"));
                                        order.setSheetNo(orderjso.optString("SheetNo"));
                                        order.setAmount(orderjso.optDouble("Amount"));
                                        order.setBranchName(orderjso.optString("BranchName"));
                                        order.setStatus(orderjso.optString("Status"));
                                        order.setOperDate(orderjso.optString("OperDate"));
                                        order.setWorkerName(orderjso.optString("WorkerName"));
                                        order.setVendorId(orderjso.optLong("VendorId"));
                                        order.setVendorName(orderjso.optString("VendorName"));
                                        order.setTransNo(orderjso.optString("TransNo"));
                                        order.setMemo(orderjso.optString("Memo"));

                                        // the sheet matching the voucher goes to the top
                                        if(order.getSheetNo().equals(VoucherNo)){
                                            // Example: sheets A, B, C with VoucherNo B give B, A,
                                            // C. If two sheets match, the later one ends up first.
                                            orderlist.add(0 , order);
                                        }else{
                                            orderlist.add(order);
                                        }

                                    }

                                    // A new adapter is built on each reply instead of notifying
                                    // the old one.
                                    lvOrder.setAdapter(new SimpleOrderItemAdapter(orderlist,mContext,VoucherNo));

                                } else {
                                    // Nonzero Code leaves the list unchanged and shows the
                                    // server's Message.
                                    Toast.makeText(mContext, "查询失败,"+message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                lvOrder.setAdapter(new SimpleOrderItemAdapter(orderlist,mContext,VoucherNo));
                                Toast.makeText(mContext, "查询失败," + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            break;


                        default:
                            break;
                    }
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;

            }
        }
    };


    @OnClick(R.id.iv_wback)
    public void onViewClicked() {
        onBackPressed();
    }
}
