/*
 * Shows a fixed String array as rows in the item_screen layout and colours the row at postion with
 * blue_color and the rest with textc. getCount reads the array length directly, so the array must
 * be non-null.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;

public class ScreenAdapter extends BaseAdapter {
    private Context mContext;
    private String[] listName;
    /**
     * Highlighted row, 0 by default; changing it needs a notifyDataSetChanged call to redraw.
     */
    public int postion =0;


    public ScreenAdapter(String[] listName,  Context mContext) {
        this.listName = listName;

        this.mContext = mContext;
    }




    @Override
    public int getCount() {

        return listName.length;
    }

    @Override
    public Object getItem(int arg0) {

        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position,  View view, ViewGroup arg2) {
        ViewHoder hoder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_screen,null);
            hoder  = new ViewHoder();
            hoder.tvName = (TextView)view.findViewById(R.id.tvName);
            view.setTag(hoder);
        }else {
            hoder = (ViewHoder)view.getTag();

        }
        // Both colour branches are needed because recycled views keep the previous colour.
        if(position == postion ){
            hoder.tvName.setTextColor(mContext.getResources().getColor(R.color.blue_color));
        }else{
            hoder.tvName.setTextColor(mContext.getResources().getColor(R.color.textc));
        }

       // The row's text comes straight from the array; getItem does not expose it.
       hoder.tvName.setText(listName[position]);
        return view;
    }





    class ViewHoder{
        TextView tvName;
    }


}
