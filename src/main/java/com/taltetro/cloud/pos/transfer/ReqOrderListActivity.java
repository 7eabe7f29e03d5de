/*
 * Lists the requisition sheets returned by the QueryCanUseItemRequiredSheetList query, with
 * pull-to-refresh and an empty-state text. onCreate binds the views and calls refresh(), which
 * shows a progress bar and runs ReqOrderHttp on a new thread. The public handler, given to
 * ReqOrderHttp at creation, parses the JSON reply into orderlist and installs a new
 * TransSimpleOrderItemAdapter. A pull gesture posts REFRESH_UI to mHandler, which calls refresh()
 * again. The sheet whose number equals the VoucherNo intent extra is moved to the top, and
 * VoucherNo is also passed to the adapter.
 */
package com.taltetro.cloud.pos.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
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
import com.taltetro.tdhelper.adapter.TransSimpleOrderItemAdapter;
import com.taltetro.tdhelper.chainSheetMasterDto;
import com.taltetro.tdhelper.net.ReqOrderHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 要货单列表
 */
public class ReqOrderListActivity extends Activity {
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    Activity mContext;
    TextView tv_emptyTip;
    HashMap m_query = new HashMap();
    /**
     * Passed with the query in refresh() and compared with msg.arg1 of a 1000 message in handler
     * to choose the sheet-list parsing branch.
     */
    public static final int FlayInitquery = 1099;
    ReqOrderHttp reqOrderHttp;

    SwipeRefreshLayout mSwipeLayout;

    public static final int REFRESH_UI = 1022;
    /**
     * Only REFRESH_UI is handled here; the swipe listener posts it, and any other what value is
     * ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI:
                    refresh();
                    // The spinner is cleared as soon as the query thread has started, so during
                    // the request only the ProgressBarUtil dialog from refresh() shows progress.
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_purorderlist);
        ButterKnife.bind(this);
        mContext = this;
        tvTitle.setText("要货单");
        // handler is a field initialised at declaration, so it already exists when it is handed to
        // ReqOrderHttp here.
        reqOrderHttp = new ReqOrderHttp(mContext, handler);
        tv_emptyTip = (TextView) findViewById(R.id.tv_emptyTip);
        // The swipe layout and the empty tip are looked up by hand because they carry no
        // @BindView.
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is deferred 100 ms through mHandler rather than called directly from the
                // listener.
                mHandler.sendEmptyMessageDelayed(REFRESH_UI, 100);
            }
        });
        refresh();
        // VoucherNo is read after the query starts, but the reply is handled on the main thread
        // only after onCreate returns, so the handler sees this value; with no extra it stays
        // null.
        VoucherNo = getIntent().getStringExtra("VoucherNo");
    }


    private void refresh() {

        // The bar stays up until handler receives a 1000, 1001, 1002 or 1007 message, each of
        // which dismisses it.
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread() {
            @Override
            public void run() {
                // The network call runs off the main thread; the null third argument means no
                // extra query parameters are passed.
                reqOrderHttp.onQuerryReqorder("client/clientchainsheet/QueryCanUseItemRequiredSheetList", FlayInitquery, null);
            }
        }.start();
    }

    @OnClick(R.id.iv_wback)
    public void onViewClicked() {
        onBackPressed();
    }

    /**
     * 查询要货单
     */
    List<chainSheetMasterDto> orderlist = new ArrayList<>();
    String VoucherNo;
    /**
     * Runs on the main thread. 1000 carries the reply text in obj and is routed by arg1, while
     * 1001, 1002 and 1007 show an alert dialog, each with its own title.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery: //查询要货单
                            // The bar is dismissed before parsing so it closes even when the reply
                            // is bad.
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                // A null obj, or a missing Code, Message, Sheets or Id, throws and
                                // lands in the catch below; the opt* reads fall back to 0, "" or
                                // NaN instead.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                // Only Code 0 rebuilds the list; any other code keeps the current
                                // list and views and only shows a toast.
                                if (code == 0) {
                                    JSONArray ordersjson = jsobj.getJSONArray("Sheets");
                                    // Cleared before refilling, so a parse error midway leaves a
                                    // partly filled list that the catch then displays.
                                    orderlist.clear();
                                    for (int i = 0; i < ordersjson.length(); i++) {
                                        chainSheetMasterDto order = new chainSheetMasterDto();
                                        JSONObject orderjso = ordersjson.getJSONObject(i);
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

                                        String OperDate = orderjso.optString("OperDate");
                                        // A JSON null comes back from optString as the text
                                        // "null", so it is stored as an empty string; the same
                                        // rule is used for ApproveDate and ValidDate.
                                        if (OperDate == null | "null".equals(OperDate)) {
                                            order.setOperDate("");
                                        } else {
                                            order.setOperDate(OperDate);
                                        }

                                        String ApproveDate = orderjso.optString("ApproveDate");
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

                                        String validate = orderjso.optString("ValidDate");
                                        if (validate == null | "null".equals(validate)) {
                                            order.setValidDate("");
                                        } else {
                                            order.setValidDate(validate);
                                        }
                                        order.setAmount(orderjso.optDouble("Amount"));
                                        // Example: with VoucherNo "A2" and sheets A1, A2, A3 the
                                        // list becomes A2, A1, A3. When VoucherNo is null, equals
                                        // returns false, so the server order is kept.
                                        if (order.getSheetNo().equals(VoucherNo)) {
                                            orderlist.add(0, order);
                                        } else {
                                            orderlist.add(order);
                                        }
                                    }
                                    //判空提示
                                    if (orderlist.size() > 0) {
                                        mSwipeLayout.setVisibility(View.VISIBLE);
                                        tv_emptyTip.setVisibility(View.GONE);
                                        lvOrder.setAdapter(new TransSimpleOrderItemAdapter(orderlist, mContext, VoucherNo));
                                    } else {
                                        mSwipeLayout.setVisibility(View.GONE);
                                        tv_emptyTip.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(mContext, "查询失败," + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // On a parse failure the adapter is still reset with whatever
                                // orderlist holds at that point.
                                lvOrder.setAdapter(new TransSimpleOrderItemAdapter(orderlist, mContext, VoucherNo));
                                Toast.makeText(mContext, "查询失败," + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    // "" + msg.obj turns a null obj into the text "null" rather than throwing.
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
}
