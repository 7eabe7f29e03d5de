/*
 * Shows chainSheetDetailDto items as name-and-code rows using the like_item layout, with the price
 * view hidden on every row. A tap on a row packs that row's item into a message with what 1000 and
 * arg1 101 and sends it to the Handler given by the caller, which handles it on its own thread.
 * The list is only read here, never changed.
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
import com.taltetro.tdhelper.chainSheetDetailDto;

import java.util.List;

public class ReqItemAdapter extends BaseAdapter {
    private List<chainSheetDetailDto> list;
    private Context mContext;
    private Handler handler;

    /**
     * Stores the list reference as given; a null list makes getCount report no rows.
     */
    public ReqItemAdapter(List<chainSheetDetailDto> list, Context mContext, Handler handler) {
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
     * The click listener is rebound on each call so a recycled view sends the item now shown, not
     * the one it held before.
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
        final chainSheetDetailDto item = list.get(postion);
        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_item.setText(item.ItemName);
        // Hidden on every bind, so the price never shows for these rows.
        hoder.tv_price.setVisibility(View.GONE);
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obj carries the item itself, and the message comes from the Message pool.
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
     * Holds a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHoder {
        TextView tv_item, ItemCode, tv_price;
        View ly_item;
    }
}
