/*
 * Displays recent sales bills, one row per RecentBill, with labelled bill number, time, cashier,
 * sale amount, sale quantity and payment text. A bill whose returnNo is greater than zero also
 * shows the tvR marker. The adapter attaches no listeners and never changes its list.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.RecentBill;

import java.util.List;

/**
 * 最近交易的单据Adapter
 */

public class RecentBillAdapter extends BaseAdapter {

    private List<RecentBill> list;
    private Context mContext;
    public int currentPos=-1;

    /**
     * The list reference is kept as given and may be null, in which case getCount returns 0.
     */
    public RecentBillAdapter(List<RecentBill> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list==null?null:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every label is set on each bind because a recycled row still holds the text of the bill it
     * showed before.
     */
    @Override
    public View getView(final int postion, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_recentbill, null);

            hoder.tvR = (TextView) v.findViewById(R.id.tvR);
            hoder.tvNo =  (TextView) v.findViewById(R.id.tvNo);
            hoder.tvTime =  (TextView) v.findViewById(R.id.tvTime);
            hoder.tvCashier = (TextView) v.findViewById(R.id.tvCashier);
            hoder.tvPayAmt = (TextView) v.findViewById(R.id.tvPayAmt);
            hoder.tvPayNum = (TextView) v.findViewById(R.id.tvPayNum);
            hoder.tvPayInfo = (TextView) v.findViewById(R.id.tvPayInfo);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        RecentBill item=list.get(postion);
        hoder.tvNo.setText("销售单号:  "+item.billNo);
        hoder.tvTime.setText("时间:  "+item.time);
        hoder.tvCashier.setText("收银员:  "+item.cashier);
        hoder.tvPayAmt.setText("销售金额:  "+item.payAmt);
        hoder.tvPayNum.setText("销售数量:  "+item.payNum);
        hoder.tvPayInfo.setText(item.payInfo);

        // Visibility is set both ways so a recycled row from a bill with returns does not keep the
        // marker, e.g. returnNo 0 hides it and returnNo 1 shows it.
        if(item.returnNo>0) hoder.tvR.setVisibility(View.VISIBLE);
        else hoder.tvR.setVisibility(View.GONE);

        return v;
    }


    /**
     * Caches a row's child views so findViewById runs only on first inflation.
     */
    class ViewHoder {
        TextView tvNo, tvTime, tvCashier, tvPayAmt,tvPayNum, tvPayInfo,tvR;
    }
}
