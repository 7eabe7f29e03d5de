/*
 * Lists notification messages in item_msgtip rows and opens AtyMsgContent for the tapped one.
 * getView fills in the title, content and time, and picks a blue or red reminder icon from the
 * isRead flag. It also attaches a click listener that passes the message's MId, isRead and ApiUrl
 * to the activity, marks the message read and saves it, then starts the activity.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.notifymsg.AtyMsgContent;
import com.taltetro.tdhelper.Messages;
import com.taltetro.tdhelper.R;

import java.io.Serializable;
import java.util.List;

public class MsgTipsAdapter extends BaseAdapter {

    private List<Messages> list;
    private Context mContext;

    public MsgTipsAdapter(List<Messages> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list this returns the boxed Integer 0 rather than null, so callers must not
        // assume they get a Messages instance.
        return list == null ? 0 : (Serializable) list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msgtip, null);
            viewHoder.rl_mstip = convertView.findViewById(R.id.rl_mstip);
            viewHoder.tv_titletip = (TextView) convertView.findViewById(R.id.tv_titletip);
            viewHoder.tv_notifycontent = (TextView) convertView.findViewById(R.id.tv_notifycontent);
            viewHoder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHoder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHoder.iv_notify = (ImageView) convertView.findViewById(R.id.iv_notify);
            viewHoder.tv_redot = (TextView) convertView.findViewById(R.id.tv_redot);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        final Messages ms = list.get(postion);
        viewHoder.tv_titletip.setText(ms.MessageTitle);
        viewHoder.tv_notifycontent.setText(ms.MessageContent);
        viewHoder.tv_time.setText(ms.DateTime);
        // A new listener is set on every bind because rows are recycled. It captures this call's
        // ms, so a reused row never opens the message it showed before.
        viewHoder.rl_mstip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, AtyMsgContent.class);
                it.putExtra("MId", ms.MId);
                // This extra is read before isRead is set to "1" below, so the activity receives
                // the state the message had when it was tapped.
                it.putExtra("isRead", ms.isRead);
                it.putExtra("ApiUrl", ms.ApiUrl);
                // The flag is changed on the Messages object held in the list and then saved; the
                // row's icon changes only when the list is drawn again.
                ms.isRead = "1";
                ms.save();
                mContext.startActivity(it);

            }
        });

        // Only the exact string "1" counts as read; null or any other value shows the red icon.
        if ("1".equals(ms.isRead)) {
            viewHoder.iv_notify.setImageDrawable(mContext.getResources().getDrawable(R.drawable.remind_blue));
            viewHoder.tv_redot.setVisibility(View.GONE);
        } else {
            viewHoder.iv_notify.setImageDrawable(mContext.getResources().getDrawable(R.drawable.remind_red));
            viewHoder.tv_redot.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHoder {
        View rl_mstip;
        TextView tv_titletip;
        TextView tv_notifycontent;
        TextView tv_time;
        TextView tv_status, tv_redot;
        ImageView iv_notify;

    }

}
