/*
 * Lists Store names in the item_screen layout and colours the row at pos with blue_color and all
 * other rows with textc. pos starts at 0, so the first row is highlighted until the host changes
 * pos and refreshes.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Store;

import java.util.List;

public class ScreeenAdapter extends BaseAdapter {
    private Context mContext;
    private List<Store> list;
    /**
     * Highlighted row index; writing it does not refresh the list, so the host must call
     * notifyDataSetChanged.
     */
    public int pos =0;


    public ScreeenAdapter(List<Store> list,  Context mContext) {
        this.list = list;
        this.mContext = mContext;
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
        // Both colours are set because recycled views keep the previous row's colour.
        if(position == pos ){
            hoder.tvName.setTextColor(mContext.getResources().getColor(R.color.blue_color));
        }else{
            hoder.tvName.setTextColor(mContext.getResources().getColor(R.color.textc));
        }

        Store store = list.get(position);
        hoder.tvName.setText(store.name);

        return view;
    }





    class ViewHoder{
        TextView tvName;
    }


}
