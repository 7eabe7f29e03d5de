/*
 * Lists stock sheet detail entries as plain rows of item code and item name in the shared
 * simple_like_list_item layout. It holds only the list and context, and binding reads entries
 * without changing them.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheetDetail;

import java.util.List;

/**
 * 提示項目
 */
public class ErrorPurItemAdapter extends BaseAdapter {

    private List<StockSheetDetail> list;
    private Context mContext;

    public ErrorPurItemAdapter(List<StockSheetDetail> list, Context mContext) {
        super();
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View v, ViewGroup parent) {
        ViewHoder hoder;
        // Inflation and view lookup happen once per new row; recycled rows reuse the holder stored
        // in their tag.
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.simple_like_list_item,
                    null);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.ItemCode = (TextView) v.findViewById(R.id.tv_itemcode);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }

        // Only code and name are bound; other fields of the entry stay off screen.
        StockSheetDetail item = list.get(postion);
        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_item.setText(item.ItemName);
        return v;
    }

    class ViewHoder {
        TextView ItemCode, tv_item;
    }
}
