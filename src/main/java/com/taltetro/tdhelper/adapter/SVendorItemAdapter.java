/*
 * Shows vendors as numbered rows with name, code and a status badge, and highlights the row at
 * pos. Tapping a row or calling setDefSelect goes through selectItem. That method records pos,
 * refreshes the list and sends the chosen Vendor to the handler in a Message with what 1000 and
 * arg1 set to flag, so the receiver can tell which list the message came from.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Vendor;

import java.util.List;

public class SVendorItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<Vendor> list;
    /**
     * Selected row index, -1 until something is selected; getView highlights only this row.
     */
    public int pos = -1;

    private Handler handler;
    /**
     * Copied into every selection Message's arg1 unchanged.
     */
    private int flag;

    public SVendorItemAdapter(List<Vendor> list,Context mContext,Handler handler,int flag) {
        this.list = list;

        this.mContext = mContext;
        this.flag = flag;
        this.handler = handler;
    }





    @Override
    public int getCount() {

        return (list == null)?0:list.size();
    }

    @Override
    public Object getItem(int arg0) {

        return (list == null)?null:list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int postion, View v, ViewGroup arg2) {
        ViewHoder hoder = null;
        if (v == null) {
            hoder = new ViewHoder();

            v = LayoutInflater.from(mContext).inflate(R.layout.vendor_item,null);
            hoder.ly_item = v.findViewById(R.id.ly_item);
            hoder.tv_vendor = (TextView)v.findViewById(R.id.tv_vendor);
            hoder.tv_code = (TextView)v.findViewById(R.id.tv_code);
            hoder.tv_status = (TextView)v.findViewById(R.id.tv_status);

            v.setTag(hoder);
        }else {
            hoder = (ViewHoder)v.getTag();

        }


        Vendor item = list.get(postion);
        // Numbering starts at 1: position 0 with name "A" shows "1,A".
        hoder.tv_vendor.setText((postion+1)+","+item.Name);
        hoder.tv_code.setText(item.Code);


        // Only the exact status "Y" shows "正常" (normal) in blue on the light badge; any other
        // value, null included, shows "锁定" (locked) in white on the blue badge.
        if("Y".equals(item.Status)){

            hoder.tv_status.setText("正常");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_bluelight_circle_bt_5dp));
            hoder.tv_status.setTextColor(mContext.getResources().getColor(R.color.blue_color));
        }else{
            hoder.tv_status.setText("锁定");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_circle_bt_5dp));
            hoder.tv_status.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        hoder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(postion);
            }
        });

        // Both branches set a background because recycled views keep the previous row's highlight.
        if(pos == postion ){
            hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ls_press));
        }else{
            hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
       return v;


    }
    class ViewHoder{
        TextView tv_vendor,tv_status;
        TextView tv_code;

        View ly_item;

    }

    /**
     * Selects a row from code the same way a tap does, including the Message to the handler.
     */
    public void setDefSelect( int position){
        selectItem(position);
    }

    private void selectItem(int postion){
        // A null or empty list is ignored and nothing is sent; a position outside a non-empty list
        // throws.
        if(this.list != null && this.list.size()>0){
            Message msg = Message.obtain();
            msg.obj = this.list.get(postion);

            // pos is updated and the refresh is requested before the Message is sent, so the
            // handler runs with the new selection already recorded.
            pos = postion;
            notifyDataSetChanged();

            msg.what = 1000;
            msg.arg1 = flag;
            handler.sendMessage(msg);
        }
    }
}
