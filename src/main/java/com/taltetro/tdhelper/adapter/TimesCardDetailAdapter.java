/*
 * Renders a times-card history list, one TimesCardDetail per row. Each row shows whether the entry
 * was a purchase or a use, the signed count in green or the normal text colour, the memo or a
 * "none" placeholder, the card name in brackets and the operation time. Rows are recycled through
 * a holder kept as the view tag.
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

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.TimesCardDetail;

import java.util.ArrayList;

public class TimesCardDetailAdapter extends BaseAdapter {

    /**
     * The empty initializer is replaced by the constructor argument, so a null list passed in
     * makes getCount throw.
     */
    private ArrayList<TimesCardDetail> cardDetailsList = new ArrayList<>();
    private Context context;

    public TimesCardDetailAdapter(Context context, ArrayList<TimesCardDetail> cardDetailsList) {
        this.context = context;
        this.cardDetailsList = cardDetailsList;
    }

    @Override
    public int getCount() {
        return cardDetailsList.size();
    }

    @Override
    public Object getItem(int i) {
        return cardDetailsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The record is fetched before the view is checked, so an index outside the list throws
        // before anything is inflated.
        TimesCardDetail timesCardDetail = cardDetailsList.get(i);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_times_card_detail, null);
            viewHolder.tv_times_card_type = (TextView) view.findViewById(R.id.tv_times_card_type);
            viewHolder.tv_times_card_name = (TextView) view.findViewById(R.id.tv_times_card_name);
            viewHolder.tv_times_card_memo = (TextView) view.findViewById(R.id.tv_times_card_memo);
            viewHolder.tv_times_card_time = (TextView) view.findViewById(R.id.tv_times_card_time);
            viewHolder.tv_times_card_times = (TextView) view.findViewById(R.id.tv_times_card_times);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Only type 1 counts as a purchase; any other type is shown as a use. With times 3, a
        // purchase shows "+3次" in green and a use shows "-3次".
        if (timesCardDetail.type==1) {
            viewHolder.tv_times_card_type.setText("次卡购买");
            viewHolder.tv_times_card_times.setText("+" + timesCardDetail.times + "次");
            viewHolder.tv_times_card_times.setTextColor(ContextCompat.getColor(context, R.color.green_normal));
        } else {
            viewHolder.tv_times_card_type.setText("次卡消费");
            viewHolder.tv_times_card_times.setText("-" + timesCardDetail.times + "次");
            viewHolder.tv_times_card_times.setTextColor(ContextCompat.getColor(context, R.color.textc));
        }
        // A null memo, the literal text "null", or an empty memo all show "备注：无".
        if (timesCardDetail.memo != null && !"null".equals(timesCardDetail.memo) && !TextUtils.isEmpty(timesCardDetail.memo)) {
            viewHolder.tv_times_card_memo.setText("备注：" + timesCardDetail.memo);
        } else {
            viewHolder.tv_times_card_memo.setText("备注：无");
        }
        // The name is wrapped in brackets, and a null name shows as "[null]".
        viewHolder.tv_times_card_name.setText("[" + timesCardDetail.name + "]");
        viewHolder.tv_times_card_time.setText(timesCardDetail.operationTime);
        return view;
    }

    class ViewHolder {
        TextView tv_times_card_type;
        TextView tv_times_card_name;
        TextView tv_times_card_memo;
        TextView tv_times_card_time;
        TextView tv_times_card_times;
    }
}
