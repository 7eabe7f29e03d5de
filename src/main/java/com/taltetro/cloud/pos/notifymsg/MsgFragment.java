/*
 * Shows the locally stored notification messages in a list and asks the server for new ones only
 * when no stored message carries today's date. onActivityCreated compares each stored message's
 * date with the current one. If none match, it calls msgHttp.GetMsgTips on a background thread,
 * and the reply arrives at msgTiphandler with arg1 selecting how the payload is handled. A
 * message-list reply saves each message under a new MId, then starts a low-stock query whose reply
 * is saved as StockQtyItem rows tagged with that MId. setMsgView reloads the list newest first and
 * passes the unread count to the host, which must implement FragmentCallback or the cast throws.
 */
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
import com.taltetro.tdhelper.Messages;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockQtyItem;
import com.taltetro.tdhelper.adapter.MsgTipsAdapter;
import com.taltetro.tdhelper.net.MsgNotifyHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgFragment extends Fragment implements View.OnClickListener {
    public Activity mContext;
    /**
     * Created only in onActivityCreated, and only when a fetch is needed.
     */
    MsgNotifyHttp msgHttp;//消息提醒请求数据类
    public ListView lv_msg;
    public ImageView ivQuestiontip;
    public View ll_empty;
    /**
     * Holds the MId given to the last message saved, so stock rows from the follow-up query attach
     * to it; it is 0 until a message list has been saved by this instance.
     */
    long MId;


    public static final int InitMsgList = 10012;
    public static final int InitMsgTipList = 100111;
    MsgNotifyDialog dialog;

    public List<Messages> msgs = new ArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. what
     * 1000 means success, with arg1 matching the code passed with the request; 1001, 1002 and 1007
     * are failure cases.
     */
    @SuppressLint("HandlerLeak")
    public Handler msgTiphandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1)// arg1: 动作命令
                    {
                        case InitMsgList:
                            try {
                                // The DateTime read once from the top level is stamped on every
                                // item. If StockQtyList is absent, jsA is null and the exception
                                // is caught below. Items saved before a failure stay saved.
                                JSONObject jso = new JSONObject(msg.obj.toString());
                                String datetime = jso.optString("DateTime");
                                JSONArray jsA = jso.optJSONArray("StockQtyList");
                                for (int i = 0; i < jsA.length(); i++) {
                                    StockQtyItem sqi = new StockQtyItem();
                                    // MId comes from the field set in InitMsgTipList, linking
                                    // these rows to the newest saved message.
                                    sqi.MId = MId;
                                    sqi.ItemCode = jsA.getJSONObject(i).getString("ItemCode");
                                    sqi.ItemName = jsA.getJSONObject(i).getString("ItemName");
                                    sqi.UnitName = jsA.getJSONObject(i).getString("UnitName");
                                    sqi.Qty = jsA.getJSONObject(i).getDouble("Qty");
                                    sqi.DateTime = datetime;
                                    sqi.save();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case InitMsgTipList:
                            try {
                                JSONObject jso = new JSONObject(msg.obj.toString());
                                JSONArray jsA = jso.optJSONArray("MessagesList");
                                for (int i = 0; i < jsA.length(); i++) {
                                    Messages ms = new Messages();
                                    // This runs inside the loop after the previous save, so each
                                    // element gets the next number. For example, with the
                                    // highest-Id row at MId 5, three new messages get 6, 7 and 8.
                                    // An empty table starts at 1.
                                    List<Messages> msgsss = Messages.find(Messages.class, "Id =(select MAX(Id) from Messages)");
                                    if (msgsss.size() == 0)
                                        ms.MId = 1L;
                                    else
                                        ms.MId = msgsss.get(0).MId + 1;
                                    MId = ms.MId;
                                    ms.MessageTitle = jsA.getJSONObject(i).getString("MessageTitle");
                                    ms.MessageContent = jsA.getJSONObject(i).getString("MessageContent");
                                    ms.DateTime = jsA.getJSONObject(i).getString("DateTime");
                                    ms.ApiUrl = jsA.getJSONObject(i).getString("ApiUrl");
                                    // "0" marks the message unread, which is what setMsgView
                                    // counts.
                                    ms.isRead = "0";
                                    ms.save();
                                }

                                // One low-stock query starts once the messages in this list are
                                // saved.
                                if (jsA.length() > 0) {
                                    new Thread() {
                                        public void run() {
                                            // The reply comes back through this same handler as
                                            // InitMsgList. msgHttp is already set, because this
                                            // case only runs after the request made in
                                            // onActivityCreated.
                                            msgHttp.QueryLowStork("client/clientsystem/GetLowStock", InitMsgList);
                                        }
                                    }.start();
                                }

                                // Redraws the list and the unread count now that the new rows
                                // exist.
                                setMsgView();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1001:
                    // Each failure case closes the progress bar and shows msg.obj in a dialog; ""
                    // + msg.obj turns a null into the text "null".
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
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host is kept for dialogs, the adapter and the FragmentCallback cast.
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setMsgView uses the views looked up here; onStart follows onCreateView, so they are set
        // before its first call.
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
        // size only acts as a found flag; the loop breaks at the first message whose date part,
        // the text before the first space, equals today's formatted date.
        long size = 0;
        String MDTimeString = TimeUtil.getMDTimeString(System.currentTimeMillis());
        List<Messages> messages = Messages.listAll(Messages.class);
        for (int i = 0; i < messages.size(); i++) {
           if(messages.get(i).DateTime.split(" ")[0].equals(MDTimeString)) {
               size++;
               break;
           }
        }
        if(size==0){
            msgHttp = new MsgNotifyHttp(mContext, msgTiphandler);
            new Thread() {
                public void run() {
                    msgHttp.GetMsgTips("client/clientsystem/GetMessages", InitMsgTipList);
                }
            }.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is redrawn from the database on every start, so stored messages show even when
        // no fetch happens.
        setMsgView();
    }

    private void setMsgView() {
        //是否有消息提醒
        msgs = Messages.listAll(Messages.class, "id desc");
        if (msgs.size() > 0) {
            lv_msg.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
            lv_msg.setAdapter(new MsgTipsAdapter(msgs, mContext));
            // The host is told the count only when the list is non-empty; an empty store leaves
            // the host's last count unchanged.
            long UnReadSize = Messages.count(Messages.class, "is_read=?", new String[]{"0"});//查询未读消息
            ((FragmentCallback)mContext).CallAty(""+UnReadSize);
        } else {
            lv_msg.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }



    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_questiontip:
                // A new dialog is built only when none exists or the previous one has closed, so
                // repeated taps don't stack dialogs.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new MsgNotifyDialog(mContext, R.style.dialog);
                    dialog.show();
                }
                break;
        }
    }
}
