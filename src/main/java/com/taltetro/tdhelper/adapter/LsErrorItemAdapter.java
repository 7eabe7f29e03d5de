/*
 * Binds stock-check detail records into simple two-text rows showing each record's item code and
 * item name. Row views are inflated once per recycled view, with their TextViews cached in a
 * ViewHoder held in the view tag. Rows get no click handling here.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockCheckDetailDto;

import java.util.List;

/**
 * 错误异常{商品}列表适配器
 */
public class LsErrorItemAdapter extends BaseAdapter {
    private List<StockCheckDetailDto> list;
    private Context mContext;

    public LsErrorItemAdapter(List<StockCheckDetailDto> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, and getItem likewise returns null rather than indexing it.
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
    public View getView(final int postion, View v, final ViewGroup parent) {

        final ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.simple_like_list_item, null);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.ItemCode = (TextView) v.findViewById(R.id.tv_itemcode);
            v.setTag(hoder);

        } else {
            // A recycled row already holds its ViewHoder in the tag, so only the text is rebound
            // below. This relies on every row view coming from this same layout.
            hoder = (ViewHoder) v.getTag();
        }

        StockCheckDetailDto item = list.get(postion);
        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_item.setText(item.ItemName);
        return v;
    }

    class ViewHoder {
        TextView ItemCode;
        TextView tv_item;

    }
}
