package com.taltetro.cloud.pos.notifymsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.TimeUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.Messages;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockQtyItem;
import com.taltetro.tdhelper.adapter.MsgTipsAdapter;
import com.taltetro.tdhelper.net.MsgNotifyHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists stored stock messages. On the first open of a day it asks the server for low-stock items
 * and saves one Messages header plus one StockQtyItem per returned item, linked by the same MId.
 */
public class LsMsgFragment extends Fragment implements View.OnClickListener {
    public Activity mContext;
    public List<Messages> msgs = new ArrayList<>();
    public ListView lv_msg;
    public ImageView ivQuestiontip;
    public View ll_empty;
    long MId;
    MsgNotifyDialog dialog;
    MsgNotifyHttp msgHttp;
    public static final int InitMsgTipList = 100111;
    /**
     * The handler is bound to the thread that creates the fragment. The background request in
     * onActivityCreated delivers its result here. What 1000 is a reply whose arg1 names the
     * request; 1001, 1002 and 1007 dismiss the progress bar and show an alert.
     */
    @SuppressLint("HandlerLeak")
    public Handler msgTiphandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case InitMsgTipList:
                            try {
                                JSONObject jso = new JSONObject(msg.obj.toString());
                                int code = jso.getInt("Code");
                                if (code == 0) {
                                    JSONArray jsA = jso.optJSONArray("Messages");
                                    if (jsA != null && jsA.length() > 0) {
                                        Messages ms = new Messages();
                                        // 获取上一次生成的消息头
                                        List<Messages> msgsss = Messages.find(Messages.class, "Id = (select MAX(Id) from Messages)");
                                        // The new MId is one more than the MId of the row with the
                                        // largest Id, so the latest header with MId 5 gives 6; an
                                        // empty table starts at 1.
                                        if (msgsss.size() == 0) {
                                            ms.MId = 1;
                                        } else {
                                            ms.MId = msgsss.get(0).MId + 1;
                                        }

                                        MId = ms.MId;
                                        ms.MessageTitle = "低库存商品提醒";
                                        // 如果全部商品都是停用的商品 就不该生成提示消息
                                        if (!selectFirstNormalGoodsDisplay(jsA, ms)) {
                                            break;
                                        }
                                        // Every returned item is saved under this MId, including
                                        // ones missing locally or with a nonzero Status.
                                        for (int i = 0; i < jsA.length(); i++) {
                                            StockQtyItem sqi = new StockQtyItem();
                                            sqi.MId = MId;
                                            sqi.ItemCode = jsA.getJSONObject(i).getString("ItemCode");
                                            sqi.ItemName = jsA.getJSONObject(i).getString("ItemName");
                                            sqi.UnitName = jsA.getJSONObject(i).getString("UnitName");
                                            sqi.Qty = jsA.getJSONObject(i).getDouble("StockQty");
                                            sqi.DateTime = TimeUtil.getTimeStringShort2();
                                            sqi.save();
                                        }
                                    }
                                    // This also runs when the array is empty, so the list is
                                    // redrawn from the database.
                                    setMsgView();
                                } else {
                                    ProgressBarUtil.dismissBar(mContext);
                                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", jso.getString("Message"), 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        lv_msg = (ListView) view.findViewById(R.id.lv_msg);
        ivQuestiontip = (ImageView) view.findViewById(R.id.iv_questiontip);
        ll_empty = view.findViewById(R.id.ll_empty);
        ivQuestiontip.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String MDTimeString = TimeUtil.getMDTimeString(System.currentTimeMillis());
        List<Messages> messages = Messages.listAll(Messages.class);
        // 每天只取一条
        long size = 0;
        // Only the date part before the first space is compared with today. The loop stops at the
        // first match, so size is at most 1, and any match skips the request.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).DateTime.split(" ")[0].equals(MDTimeString)) {
                size++;
                break;
            }
        }
        if (size == 0) {
            msgHttp = new MsgNotifyHttp(mContext, msgTiphandler);
            // The network call runs off the main thread; its result comes back through
            // msgTiphandler.
            new Thread() {
                @Override
                public void run() {
                    msgHttp.LsGetMsg("client/NoticeMessage/QueryStockWarningMessage", InitMsgTipList);
                }
            }.start();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is reloaded on every start, so rows saved or marked read elsewhere show up.
        setMsgView();
    }

    /**
     * Loads all messages newest first. When any exist, the unread count (is_read "0") is pushed to
     * the host, which must implement FragmentCallback or the cast fails. When none exist, only the
     * placeholder is shown and the count is left unchanged.
     */
    private void setMsgView() {
        msgs = Messages.listAll(Messages.class, "id desc");
        if (msgs.size() > 0) {
            lv_msg.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
            lv_msg.setAdapter(new MsgTipsAdapter(msgs, mContext));
            long UnReadSize = Messages.count(Messages.class, "is_read=?", new String[]{"0"});
            FragmentCallback fc = (FragmentCallback) mContext;
            fc.CallAty(UnReadSize + "");
        } else {
            lv_msg.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

    // 找出第一条正常的信息，生成消息头
    private boolean selectFirstNormalGoodsDisplay(JSONArray jsA,Messages ms) throws JSONException {
        int position = 0;
        while (position < jsA.length()) {
            List<Item> items = Item.find(Item.class, "Item_code = ?", jsA.getJSONObject(position).getString("ItemCode"));
            if (items.size() > 0) {
                if (items.get(0).Status.equals("0")) {
                    ms.MessageContent = jsA.getJSONObject(position).getString("ItemName") + "等商品需要补货";
                    ms.DateTime = TimeUtil.getTimeStringShort();
                    ms.isRead = "0";
                    ms.save();
                    break;
                }
            }
            position++;
        }

        // Position reaches the length only when the loop ran out without a break.
        if (position == jsA.length()) return false;
        else return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_questiontip:
                // This keeps a second dialog from opening over one already showing.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new MsgNotifyDialog(mContext, R.style.dialog);
                    dialog.show();
                }
                break;
        }
    }
}
