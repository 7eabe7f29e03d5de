/*
 * Binds a list of Vendor records to rows of the vendor_item layout. getView inflates a row once,
 * caches its child views in a ViewHoder kept as the view's tag, and on each later bind refills
 * them from the record at that position. Each row shows a one-based number and name, the code, and
 * a status badge. Tapping a row opens AddVendorActivity with that vendor as a Serializable extra
 * under "item". A null list counts as empty in getCount.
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

import com.taltetro.cloud.pos.purcharse.AddVendorActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Vendor;

import java.util.List;

public class VendorItemAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to it appear only after
     * notifyDataSetChanged.
     */
    private List<Vendor> list;
    private Context mContext;

    public VendorItemAdapter(List<Vendor> list, Context mContext, Handler handler){
       this.list=list;
       this.mContext = mContext;
    }

    public int getCount(){
        return list==null ? 0: list.size();
    }

    public Object getItem(int position) {
        return list==null ? null : list.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when rows are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int postion, View v, ViewGroup parent) {
        final VendorItemAdapter.ViewHoder hoder;
        final  Vendor item;
        if(v==null){
            hoder = new VendorItemAdapter.ViewHoder();
            // Inflated with a null parent, so layout parameters on the layout's root are not
            // resolved against a parent.
            v = LayoutInflater.from(mContext).inflate(R.layout.vendor_item, null);
            hoder.ly_item = v.findViewById(R.id.ly_item);
            hoder.tv_vendor = (TextView) v.findViewById(R.id.tv_vendor);
            hoder.tv_code = (TextView) v.findViewById(R.id.tv_code);
            hoder.tv_status=(TextView) v.findViewById(R.id.tv_status);

            v.setTag(hoder);
        }else {
            hoder = (VendorItemAdapter.ViewHoder) v.getTag();
        }

        item = list.get(postion);
        // The row number is one-based: position 0 shows "1 " followed by the name.
        hoder.tv_vendor.setText((postion+1)+" "+item.Name);
        hoder.tv_code.setText(item.Code);
        // Only the exact string "Y" gets the normal style; null, "y" or any other value gets the
        // locked style. Putting the constant first avoids a NullPointerException on a null Status.
        if ("Y".equals(item.Status)){
            hoder.tv_status.setText("正常");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_bluelight_circle_bt));
            hoder.tv_status.setTextColor(mContext.getResources().getColor(R.color.blue_color));
        }else {
            hoder.tv_status.setText("锁定");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_circle_bt));
            hoder.tv_status.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // The listener is replaced on every bind so that a recycled row opens the vendor now at
        // this position, not the one it showed before.
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it=new Intent(mContext, AddVendorActivity.class);
                Bundle bd=new Bundle();
                bd.putSerializable("item",item);
                it.putExtras(bd);
                mContext.startActivity(it);
            }
        });



        return v;
    }



    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHoder{
        View ly_item;
        TextView tv_vendor,tv_code,tv_status;
    }
}
