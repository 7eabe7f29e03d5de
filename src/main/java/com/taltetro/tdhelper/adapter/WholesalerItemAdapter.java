/*
 * Binds wholesale customer records to rows of the wholesaler_item layout. A row is inflated once,
 * its views are cached in a ViewHoder stored as the tag, and every bind refills them. Each row
 * shows a one-based number and name, the code, the phone, and a status badge. Tapping a row opens
 * AddWsorActivity with the record as a Serializable extra under "item". A null list counts as
 * empty in getCount.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CommonUtil;
import com.taltetro.cloud.pos.wholesale.AddWsorActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.WhsleCustomerDto;

import java.util.List;

public class WholesalerItemAdapter extends BaseAdapter {

    /**
     * Kept by reference; the adapter reads it on every bind and never changes it.
     */
    private List<WhsleCustomerDto> list;
    private Context mContext;

    public WholesalerItemAdapter(List<WhsleCustomerDto> list, Context mContext, Handler handler){
       this.list=list;
       this.mContext = mContext;
    }

    public int getCount(){
        return list==null ? 0: list.size();
    }

    public Object getItem(int position) {
        return list==null ? null : list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int postion, View v, ViewGroup parent) {
        final WholesalerItemAdapter.ViewHoder hoder;
        final  WhsleCustomerDto item;
        if(v==null){
            hoder = new WholesalerItemAdapter.ViewHoder();
            // Inflated with a null parent, so the root's layout parameters are not resolved
            // against the list.
            v = LayoutInflater.from(mContext).inflate(R.layout.wholesaler_item, null);
            hoder.ly_item = v.findViewById(R.id.ly_item);
            hoder.tv_vendor = (TextView) v.findViewById(R.id.tv_vendor);
            hoder.tv_code = (TextView) v.findViewById(R.id.tv_code);
            hoder.tv_status=(TextView) v.findViewById(R.id.tv_status);
            hoder.tv_phone=(TextView) v.findViewById(R.id.tv_phone);

            v.setTag(hoder);
        }else {
            hoder = (WholesalerItemAdapter.ViewHoder) v.getTag();
        }

        item = list.get(postion);
        // Position 0 shows "1 " before the name, so numbering starts at one.
        hoder.tv_vendor.setText((postion+1)+" "+item.getName());
        hoder.tv_code.setText(item.getCode());
        // The phone goes through CommonUtil.Null2emptyStr before display. Every bind overwrites
        // it, so a recycled row never keeps the previous customer's phone.
        hoder.tv_phone.setText(CommonUtil.Null2emptyStr(item.getPhone()));
        // Status is read as a field while the other values use getters. Only the exact string "Y"
        // gets the normal style; anything else, including null, is shown as locked.
        if ("Y".equals(item.Status)){
            hoder.tv_status.setText("正常");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_bluelight_circle_bt));
            hoder.tv_status.setTextColor(mContext.getResources().getColor(R.color.blue_color));
        }else {
            hoder.tv_status.setText("锁定");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_circle_bt));
            hoder.tv_status.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // Set on every bind because rows are recycled; the listener captures the final item of
        // this bind.
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The receiving activity reads the record back from the extras under the key
                // "item".
                Intent it=new Intent(mContext, AddWsorActivity.class);
                Bundle bd=new Bundle();
                bd.putSerializable("item",item);
                it.putExtras(bd);
                mContext.startActivity(it);
            }
        });



        return v;
    }



    /**
     * Holds the looked-up child views so that rebinding a recycled row skips findViewById.
     */
    class ViewHoder{
        TextView tv_vendor,tv_code,tv_status,tv_phone;
        View ly_item;
    }
}
