/*
 * Shows the stored low-stock lines of one notification, keyed by the MId extra. onCreate binds the
 * views, builds MsgNotifyHttp around msghandler and hands initData to
 * GCD.dispatch_async_in_thread. initData loads the StockQtyItem rows with that MId, drops those
 * without a matching Item of Status 0, and posts the view update through
 * dispatch_async_in_main_thread. msghandler handles replies tagged 10012 by parsing each line,
 * saving it and appending it to the shared list before resetting the adapter, so rows saved there
 * are the ones initData finds on a later open.
 */
package com.taltetro.cloud.pos.notifymsg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.MyBaseActivity;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.InScroListView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockQtyItem;
import com.taltetro.tdhelper.adapter.LowStorkListAdapter;
import com.taltetro.tdhelper.net.DispatchTask;
import com.taltetro.tdhelper.net.GCD;
import com.taltetro.tdhelper.net.MsgNotifyHttp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AtyMsgContent extends MyBaseActivity{
    /**
     * Notification id from the "MId" extra, -1 if the extra is absent. It is both the query key in
     * initData and the MId stamped on parsed rows.
     */
    long MId;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_notify)
    ImageView ivNotify;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.sv_content)
    ScrollView svContent;
    @BindView(R.id.lv_msgContent)
    InScroListView lvMsgContent;
    @BindView(R.id.tv_titletip)
    TextView tvTitletip;
    String isRead;
    /**
     * Replaced as a whole by initData's query and appended to by msghandler. Each adapter is built
     * on whichever list the field holds at that moment.
     */
    private List<StockQtyItem> list = new ArrayList<>();
    Context mContext;
    MsgNotifyHttp msgHttp;

    /**
     * A 1000 message with any arg1 other than 10012 only dismisses the progress bar.
     */
    @SuppressLint("HandlerLeak")
    public Handler msghandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    switch (msg.arg1) {
                        case 10012: {
                            try {
                                JSONObject jso = new JSONObject(msg.obj.toString());
                                String datetime = jso.optString("DateTime");
                                // optString turns a JSON null into the text "null", which is
                                // skipped so the time label keeps its current text.
                                if (datetime != null && !"null".equals(datetime)) {
                                    tvTime.setText(datetime);
                                }
                                // If StockQtyList is absent, jsA is null and the loop throws. A
                                // line missing a key also throws at that line, and lines already
                                // saved stay saved. The catch only prints, so the adapter is not
                                // reset.
                                JSONArray jsA = jso.optJSONArray("StockQtyList");
                                for (int i = 0; i < jsA.length(); i++) {
                                    StockQtyItem sqi = new StockQtyItem();
                                    sqi.MId = MId;
                                    sqi.ItemCode = jsA.getJSONObject(i).getString("ItemCode");
                                    sqi.ItemName = jsA.getJSONObject(i).getString("ItemName");
                                    sqi.UnitName = jsA.getJSONObject(i).getString("UnitName");
                                    sqi.Qty = jsA.getJSONObject(i).getDouble("Qty");
                                    sqi.DateTime = datetime;
                                    list.add(sqi);
                                    // Each line is persisted with this MId, so initData's M_id
                                    // query returns it on a later open.
                                    sqi.save();
                                }
                                lvMsgContent.setAdapter(new LowStorkListAdapter(list, mContext));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        default:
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_msg_content);
        ButterKnife.bind(this);
        svContent.smoothScrollTo(0, 0);
        mContext = this;
        msgHttp = new MsgNotifyHttp(mContext, msghandler);
        getIntent().getStringExtra("ApiUrl");
        MId = getIntent().getLongExtra("MId", -1);
        // The database work is handed to GCD.dispatch_async_in_thread, and initData posts its view
        // changes back separately.
        GCD.dispatch_async_in_thread(new DispatchTask() {
            @Override
            public void execute() {
                initData();
            }
        });

    }


    /**
     * Has three outcomes. With no stored rows it shows a toast only. If stored rows all fail the
     * goods check, it shows a toast and calls finish(). Otherwise the adapter shows the kept rows
     * and the time label takes the first row's DateTime.
     */
    private void initData() {
        list = StockQtyItem.find(StockQtyItem.class, "M_id=?", MId + "");
        if(list.size()>0) {
            removeUnnormalGoods(list);

            GCD.dispatch_async_in_main_thread(new DispatchTask() {
                @Override
                public void execute() {
                    if(list.isEmpty()) {
                        Toast.makeText(ApplicationExt.mContext, "暂时没有低库存商品！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        lvMsgContent.setAdapter(new LowStorkListAdapter(list, mContext));
                        tvTime.setText(list.get(0).DateTime);
                    }
                }
            });
        }else{
            GCD.dispatch_async_in_main_thread(new DispatchTask() {
                @Override
                public void execute() {
                    Toast.makeText(mContext, "本地未查询到消息！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    // Drops items that have no active goods record; the index only advances when the item is kept.
    private void removeUnnormalGoods(List<StockQtyItem> list) {
        int i = 0;
        while (i < list.size()) {
            StockQtyItem stockQtyItem = list.get(i);
            List<Item> items = Item.find(Item.class,"Item_code = ? and Status = 0", stockQtyItem.ItemCode);
            if (items.size() > 0) {
                i++;
                continue;
            }
            // remove(Object) drops the first element equal to stockQtyItem. The index stays put,
            // so the element that shifts into slot i is checked next; for example, with [A, B, C]
            // and A removed, B is checked at index 0.
            list.remove(stockQtyItem);
        }
    }

    @Override
    protected int setLayoutId() {
        return 0;
    }

    public static class WorkHandler extends Handler {
        public WeakReference<AtyMsgContent> mCurrentActivity;
    }
    /**
     * The back icon behaves like the system back key.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        onBackPressed();
    }
}
