/*
 * Lists StockSheetDetail items as simple name-and-code rows from the like_item layout, with the
 * price view hidden. Tapping a row sends that row's item to the caller's Handler as a message with
 * what 1000 and arg1 101, so the choice is handled on the Handler's thread. The adapter only reads
 * list and never changes it.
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
import com.taltetro.tdhelper.StockSheetDetail;

import java.util.List;

public class PurItemAdapter extends BaseAdapter {
    private List<StockSheetDetail> list;
    private Context mContext;
    private Handler handler;

    /**
     * The list reference is kept as given and may be null, in which case getCount reports 0 rows.
     */
    public PurItemAdapter(List<StockSheetDetail> list, Context mContext, Handler handler) {
        this.handler = handler;
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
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

    /**
     * The click listener is set again on every bind so it carries the current row's item, not the
     * item a recycled view showed before.
     */
    @Override
    public View getView(int postion, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.like_item, null);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.ItemCode = (TextView) v.findViewById(R.id.tv_itemcode);
            hoder.ly_item = v.findViewById(R.id.ly_item);
            hoder.tv_price = (TextView) v.findViewById(R.id.tv_price);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        final StockSheetDetail item = list.get(postion);
        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_item.setText(item.ItemName);
        // Hidden on every bind, so rows from this adapter never show a price.
        hoder.tv_price.setVisibility(View.GONE);
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message.obtain takes a pooled message; obj is the item itself, not a copy.
                Message msg = Message.obtain();
                msg.obj = item;
                msg.what = 1000;
                msg.arg1 = 101;
                handler.sendMessage(msg);
            }
        });
        return v;
    }


    /**
     * Caches a row's child views so findViewById runs only on first inflation.
     */
    class ViewHoder {
        TextView tv_item, ItemCode, tv_price;
        View ly_item;
    }
}
