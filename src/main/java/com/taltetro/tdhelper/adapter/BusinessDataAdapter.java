/*
 * Lists BusinessData rows with date, data, rate and comsition columns, recycling inflated
 * adapter_business_data views through a ViewHoder tag. Every bind copies the item's strings into
 * the cached TextViews.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.BusinessData;
import com.taltetro.tdhelper.R;

import java.util.List;

public class BusinessDataAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read directly with get(position); the caller keeps the list and must call
     * notifyDataSetChanged after changing it.
     */
    private List<BusinessData> list;

    public BusinessDataAdapter(List<BusinessData> list, Context mContext) {
        this.list=list;
        this.mContext=mContext;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a row.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list==null?null:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHoder viewHoder;
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_business_data, null);
            viewHoder=new ViewHoder();
            viewHoder.tvDate= (TextView) view.findViewById(R.id.tvDate);
            viewHoder.tvData= (TextView) view.findViewById(R.id.tvData);
            viewHoder.tvRate= (TextView) view.findViewById(R.id.tvRate);
            viewHoder.tvComsition= (TextView) view.findViewById(R.id.tvComsition);
            view.setTag(viewHoder);
        }else{
            viewHoder= (ViewHoder) view.getTag();
        }
        BusinessData businessData=list.get(position);
        viewHoder.tvDate.setText(businessData.date);
        viewHoder.tvData.setText(businessData.data);
        // Rate and comsition are shown when present and cleared when empty, so a recycled row
        // never keeps the previous item's values.
        if(!TextUtils.isEmpty(businessData.rate)){
          // Visibility is set only when text is present; an empty value leaves the view's
          // visibility as it was and only clears its text.
          viewHoder.tvRate.setVisibility(View.VISIBLE);
            viewHoder.tvRate.setText(businessData.rate);
        }else{
            viewHoder.tvRate.setText("");
        }
        if(!TextUtils.isEmpty(businessData.comsition)){
            viewHoder.tvComsition.setVisibility(View.VISIBLE);
            viewHoder.tvComsition.setText(businessData.comsition);
        }else{
            viewHoder.tvComsition.setText("");
        }
        return view;
    }

    class ViewHoder{
        TextView tvDate,tvData,tvRate,tvComsition;
    }
}
