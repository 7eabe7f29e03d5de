/*
 * Shows a member's points history in the same adapter_times_card_detail row layout as the card
 * detail list, one MemberScoreDetail per row. getView binds a recycled or new row through the
 * holder in its tag. It writes the points change, with a sign and colour chosen by type, and the
 * remaining points, the entry name, a remark line and the time. The list given to the constructor
 * replaces the initial empty one. It must not be null, because every adapter method reads it
 * without a check.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.MemberScoreDetail;
import com.taltetro.tdhelper.R;

import java.util.ArrayList;

public class MemberScoreDetailAdapter extends BaseAdapter {


    private Context mContext;
    private ArrayList<MemberScoreDetail> scoreDetailList = new ArrayList<>();

    public MemberScoreDetailAdapter(Context context, ArrayList<MemberScoreDetail> scoreDetailList) {
        this.mContext = context;
        this.scoreDetailList = scoreDetailList;
    }

    @Override
    public int getCount() {
        return scoreDetailList.size();
    }

    @Override
    public Object getItem(int i) {
        return scoreDetailList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MemberScoreDetail memberScoreDetail = scoreDetailList.get(i);
        ViewHolder viewHolder;
        // A row is inflated only when none is offered for reuse; otherwise the holder from its tag
        // gives the views without new lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_times_card_detail, null);
            viewHolder.tv_times_card_type = (TextView) convertView.findViewById(R.id.tv_times_card_type);
            viewHolder.tv_times_card_name = (TextView) convertView.findViewById(R.id.tv_times_card_name);
            viewHolder.tv_times_card_memo = (TextView) convertView.findViewById(R.id.tv_times_card_memo);
            viewHolder.tv_times_card_time = (TextView) convertView.findViewById(R.id.tv_times_card_time);
            viewHolder.tv_times_card_times = (TextView) convertView.findViewById(R.id.tv_times_card_times);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Type 1 means points added, shown with + in green. Any other type is shown with - in the
        // normal text colour. The sign comes only from type, never from useScore.
        if (memberScoreDetail.type == 1){
            viewHolder.tv_times_card_times.setText("+" + ExtFunc.CutLastZero(memberScoreDetail.useScore));
            viewHolder.tv_times_card_times.setTextColor(ContextCompat.getColor(mContext, R.color.green_normal));
        }else {
            viewHolder.tv_times_card_times.setText("-" + ExtFunc.CutLastZero(memberScoreDetail.useScore));
            viewHolder.tv_times_card_times.setTextColor(ContextCompat.getColor(mContext, R.color.textc));
        }
        // The view named tv_times_card_name carries the remaining points here, using the second
        // line of the shared card layout.
        viewHolder.tv_times_card_name.setText("剩余积分：" + ExtFunc.CutLastZero(memberScoreDetail.remainScore));
        viewHolder.tv_times_card_type.setText(memberScoreDetail.name);
        // A missing remark, the literal text "null" and an empty string all show "备注：无".
        if (memberScoreDetail.memo == null || "null".equals(memberScoreDetail.memo) || TextUtils.isEmpty(memberScoreDetail.memo)) {
            viewHolder.tv_times_card_memo.setText("备注：无");
        }else {
            viewHolder.tv_times_card_memo.setText("备注：" + memberScoreDetail.memo);
        }
        viewHolder.tv_times_card_time.setText(memberScoreDetail.time);
        return convertView;
    }

    class ViewHolder {
        TextView tv_times_card_type;
        TextView tv_times_card_name;
        TextView tv_times_card_memo;
        TextView tv_times_card_time;
        TextView tv_times_card_times;
    }
}
