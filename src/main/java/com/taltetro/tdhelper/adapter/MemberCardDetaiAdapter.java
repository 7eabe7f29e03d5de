/*
 * Shows a member card's balance history in adapter_times_card_detail rows, one MemberCardDetail
 * per row. getView gets a recycled or new row through the holder kept in its tag. It then writes
 * the change amount, with a sign and colour chosen by type, and the entry name, a remark line, the
 * remaining balance in 元 and the time. The list passed to the constructor replaces the initial
 * empty list. It must not be null, because getCount, getItem and getView all read it without a
 * check.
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
import com.taltetro.tdhelper.MemberCardDetail;
import com.taltetro.tdhelper.R;

import java.util.ArrayList;

public class MemberCardDetaiAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<MemberCardDetail> memberCardDetailList = new ArrayList<>();

    public MemberCardDetaiAdapter(Context context, ArrayList<MemberCardDetail> memberCardDetailList) {
        this.context = context;
        this.memberCardDetailList = memberCardDetailList;
    }

    @Override
    public int getCount() {
        return memberCardDetailList.size();
    }

    @Override
    public Object getItem(int i) {
        return memberCardDetailList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Fetched before the holder is set up; position i must lie within the list.
        MemberCardDetail memberCardDetail = memberCardDetailList.get(i);
        ViewHolder viewHolder;
        // A row is inflated only when the ListView has none to recycle. The holder stored with
        // setTag saves the findViewById lookups on later binds.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_times_card_detail, null);
            viewHolder.tv_times_card_type = (TextView) convertView.findViewById(R.id.tv_times_card_type);
            viewHolder.tv_times_card_name = (TextView) convertView.findViewById(R.id.tv_times_card_name);
            viewHolder.tv_times_card_memo = (TextView) convertView.findViewById(R.id.tv_times_card_memo);
            viewHolder.tv_times_card_time = (TextView) convertView.findViewById(R.id.tv_times_card_time);
            viewHolder.tv_times_card_times = (TextView) convertView.findViewById(R.id.tv_times_card_times);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Type 1 is shown as an increase in green; every other type, including 0 or unknown codes,
        // as a decrease in the normal text colour. Both branches set the colour, so a recycled row
        // never keeps the other one.
        if (memberCardDetail.type == 1){
            viewHolder.tv_times_card_times.setText("+" + ExtFunc.CutLastZero(memberCardDetail.consumeMoney));
            viewHolder.tv_times_card_times.setTextColor(ContextCompat.getColor(context, R.color.green_normal));
        }else {
            viewHolder.tv_times_card_times.setText("-" + ExtFunc.CutLastZero(memberCardDetail.consumeMoney));
            viewHolder.tv_times_card_times.setTextColor(ContextCompat.getColor(context, R.color.textc));
        }
        viewHolder.tv_times_card_type.setText(memberCardDetail.name);
        // A missing remark, the literal text "null" and an empty string all show "备注：无".
        if (memberCardDetail.memo == null || "null".equals(memberCardDetail.memo) || TextUtils.isEmpty(memberCardDetail.memo)) {
            viewHolder.tv_times_card_memo.setText("备注：无");
        }else {
            viewHolder.tv_times_card_memo.setText("备注：" + memberCardDetail.memo);
        }
        // The balance goes through ExtFunc.CutLastZero before "元" is appended.
        viewHolder.tv_times_card_name.setText("余额：" + ExtFunc.CutLastZero(memberCardDetail.remainMoney) + "元");
        viewHolder.tv_times_card_time.setText(memberCardDetail.time);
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
