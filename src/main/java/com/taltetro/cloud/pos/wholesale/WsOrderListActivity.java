/*
 * Lists wholesale sheets of one kind, chosen by the SheepTypeCN intent extra, which also becomes
 * the title. refresh maps that title to a SheetType code in m_query and runs the query on a new
 * thread through WholesaleHttp. The reply arrives in handler, which rebuilds orderlist, moves a
 * sheet numbered like the VoucherNo extra to the top and sets a new SimpleWsOrderItemAdapter.
 * Pulling the swipe layout queues REFRESH_UI, which repeats the query.
 */
package com.taltetro.cloud.pos.wholesale;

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
import com.taltetro.tdhelper.WhsleSheetMasterDto;
import com.taltetro.tdhelper.adapter.SimpleWsOrderItemAdapter;
import com.taltetro.tdhelper.net.WholesaleHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WsOrderListActivity extends Activity {

    /**
     * Tag sent with the sheet query and matched against msg.arg1 in handler.
     */
    public static final int FlayInitquery = 1099;//初始化查询单据列表
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    Activity mContext;
    WholesaleHttp wsHttp;
    /**
     * Reused across refreshes, and refresh only puts SheetType into it. For a title matching
     * neither known name no SheetType is put, so the query is sent without it.
     */
    HashMap m_query = new HashMap();
    SwipeRefreshLayout mSwipeLayout;
    String SheepTypeCN;
    public static final int REFRESH_UI = 1022;
    /**
     * Handles the delayed REFRESH_UI by starting a new query and stopping the swipe spinner at
     * once; the spinner does not wait for the reply, and the progress bar shown by refresh covers
     * the wait.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI: {
                    refresh(SheepTypeCN);
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Null when the extra is absent; then no sheet matches and the list keeps the order of the
     * reply.
     */
    String VoucherNo;//传入的单据号，在列表中置顶

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_purorderlist);
        ButterKnife.bind(this);
        mContext = this;
        SheepTypeCN = getIntent().getStringExtra("SheepTypeCN");
        tvTitle.setText(SheepTypeCN);
        // Query replies go to the public handler field below, not to mHandler.
        wsHttp = new WholesaleHttp(mContext, handler);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Delays the refresh by 100 ms through mHandler, which both repeats the query and
                // ends the spinner.
                mHandler.sendEmptyMessageDelayed(REFRESH_UI, 100);
            }
        });
        refresh(SheepTypeCN);
        // Read after the first refresh has started. A reply delivered through handler on the main
        // thread is handled only after onCreate returns, so VoucherNo is set before the rows are
        // ordered.
        VoucherNo = getIntent().getStringExtra("VoucherNo");

    }

    private void refresh(String SheepTypeCN) {
        // Each refresh shows the progress bar. The reply, failure, network-error and timeout
        // branches of handler each dismiss it.
        ProgressBarUtil.showBar(mContext, "请稍等");
        if ("批发订单".equals(SheepTypeCN))
            m_query.put("SheetType", "se");
        else if ("批发销售单".equals(SheepTypeCN))
            m_query.put("SheetType", "sw");
                // A fresh thread is started per refresh, so quick repeated pulls can put several
                // queries in flight, and the last reply handled decides the list.
                new Thread() {
                    @Override
                    public void run() {
                        wsHttp.onQuerryWSorder("client/clientwhslesheet/QuerySelectSheetList", FlayInitquery,
                                m_query);
                    }
                }.start();
    }

    List<WhsleSheetMasterDto> orderlist = new ArrayList<>();

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsobj;
            int Code;
            String Message;
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);

                            // Any parse error, including a sheet without Id, shows a message and
                            // sets the adapter on the rows read so far.
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                Code = jsobj.getInt("Code");
                                Message = jsobj.getString("Message");
                                if (Code == 0) {
                                    JSONArray sheets = jsobj.getJSONArray("Sheets");
                                    // Cleared only when Code is 0 and Sheets was read; with any
                                    // other Code the list and adapter stay as they were.
                                    orderlist.clear();
                                    for (int i = 0; i < sheets.length(); i++) {
                                        JSONObject master = sheets.getJSONObject(i);
                                        WhsleSheetMasterDto order = new WhsleSheetMasterDto();
                                        order.setId(master.getLong("Id"));
                                        order.setSheetNo(master.optString("SheetNo"));//单据号
                                        order.setCustomerId(master.optLong("CustomerId"));//客户
                                        order.setCustomerName(master.optString("CustomerName"));
                                        order.setWorkerId(master.optLong("WorkerId"));//员工
                                        order.setWorkderName(master.optString("WorkerName"));
                                        order.setMemo(master.optString("Memo"));//备注
                                        order.setOperId(master.optLong("OperId"));//操作人
                                        order.setOperName(master.optString("OperName"));
                                        order.setOperDate(master.optString("OperDate"));//操作时间
                                        order.setApproverId(master.optLong("ApproverId"));//审核人ID
                                        order.setApproverName(master.optString("ApproverName"));
                                        order.setApproveDate(master.optString("ApproveDate"));
                                        order.setTransNo(master.optString("TransNo"));//交易号
                                        order.setModifiedCount(master.optInt("ModifiedCount"));//修改次数
                                        order.setStatus(master.optInt("Status"));
                                        // optDouble gives NaN for a missing Amount, optInt and
                                        // optLong give 0, and optString gives an empty string.
                                        order.setAmount(master.optDouble("Amount"));
                                        // Each match is inserted at index 0. If two sheets carry
                                        // the VoucherNo number, the later one in the reply ends up
                                        // first, and all other sheets keep reply order.
                                        if (order.getSheetNo().equals(VoucherNo)) {
                                            orderlist.add(0, order);
                                        } else {
                                            orderlist.add(order);
                                        }

                                    }
                                    // A new adapter is built on orderlist each time, with
                                    // VoucherNo and the sheet kind passed along.
                                    lvOrder.setAdapter(new SimpleWsOrderItemAdapter(orderlist, mContext, VoucherNo, SheepTypeCN));
                                } else {
                                    Toast.makeText(mContext, "查询失败," + Message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                lvOrder.setAdapter(new SimpleWsOrderItemAdapter(orderlist, mContext, VoucherNo, SheepTypeCN));
                                Toast.makeText(mContext, "查询失败," + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
            }
        }
    };

    /**
     * The back arrow acts like the system back action.
     */
    @OnClick(R.id.iv_wback)
    public void onViewClicked() {
        onBackPressed();
    }
}
