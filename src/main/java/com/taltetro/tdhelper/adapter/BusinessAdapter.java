/*
 * Shows entries that pair a label from listName with the icon resource at the same index in id.
 * getView reuses rows through a ViewHoder tag and fills label and icon only when the name is
 * non-empty.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.tdhelper.R;

import java.util.List;

public class BusinessAdapter extends BaseAdapter {
    private List<String> listName;
    private Context mContext;
    /**
     * Drawable resource ids parallel to listName; the array needs at least listName.size()
     * entries, since id[position] is read for each non-empty name.
     */
    private int[] id;
    public BusinessAdapter(List<String> listName, Context mContext, int[] id) {
        this.listName=listName;
        this.mContext=mContext;
        this.id=id;
    }

    @Override
    public int getCount() {
       // listName must be non-null; its size is the row count.
       return listName.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHoder viewHoder;
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_business, null);
            viewHoder=new ViewHoder();
            viewHoder.iv= (ImageView) view.findViewById(R.id.iv);
            viewHoder.tv= (TextView) view.findViewById(R.id.tv);
            view.setTag(viewHoder);
        }else{
            viewHoder= (ViewHoder) view.getTag();
        }
        // For a null or empty name neither view is touched on this bind.
        if(!TextUtils.isEmpty(listName.get(position))){
            viewHoder.tv.setText(listName.get(position));
            viewHoder.iv.setImageResource(id[position]);
        }

        return view;
    }

    class ViewHoder{
        ImageView iv;
        TextView tv;
    }
}
