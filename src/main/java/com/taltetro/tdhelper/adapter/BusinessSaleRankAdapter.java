/*
 * Draws a ranked list of BusinessData, showing each row's 1-based rank, data as the name,
 * comsition as the amount, and a progress bar scaled against the constructor's big value. The
 * bar's max is ceil(big) and its progress is ceil(comsition), so with big 250.4 and an amount of
 * 100.2 the bar shows 101 out of 251.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltetro.tdhelper.BusinessData;
import com.taltetro.tdhelper.R;

import java.util.List;

public class BusinessSaleRankAdapter extends BaseAdapter {
    private Context mContext;
    private List<BusinessData> list;
    /**
     * Upper bound for every bar, supplied by the caller and fixed for the adapter's life.
     */
    private float big=0;

    public BusinessSaleRankAdapter(List<BusinessData> list, Context mContext,float big) {
        this.list=list;
        this.mContext=mContext;
        this.big=big;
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

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHoder viewHoder;
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_salerank, null);
            viewHoder=new ViewHoder();
            viewHoder.ps= (ProgressBar) view.findViewById(R.id.ps);
            viewHoder.tvNum= (TextView) view.findViewById(R.id.tvNum);
            viewHoder.tvName= (TextView) view.findViewById(R.id.tvName);
            viewHoder.tvAmount= (TextView) view.findViewById(R.id.tvAmount);
            view.setTag(viewHoder);
        }else{
            viewHoder= (ViewHoder) view.getTag();
        }
        BusinessData businessData=list.get(position);
        // The rank comes from the position, so the list must already be in display order.
        viewHoder.tvNum.setText((position+1)+"");
        viewHoder.tvName.setText(businessData.data);
        viewHoder.tvAmount.setText(businessData.comsition);
        viewHoder.ps.setMax((int) Math.ceil(big));
        // comsition must parse as a number, or Double.parseDouble throws NumberFormatException;
        // ProgressBar clamps any progress above its max.
        viewHoder.ps.setProgress((int) Math.ceil(Double.parseDouble(businessData.comsition)));
        return view;
    }

    class ViewHoder{
        TextView tvNum,tvName,tvAmount;
        ProgressBar ps;
    }
}
