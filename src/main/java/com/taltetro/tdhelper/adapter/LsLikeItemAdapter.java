/*
 * Binds stock-check detail records into rows showing item code and name, with the price field
 * always hidden. A tap on a row does nothing locally. Instead it posts a Message carrying the
 * tapped record to the handler given at construction, and that handler decides what follows. Row
 * views are inflated once and recycled through a ViewHoder kept in the view tag.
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
import com.taltetro.tdhelper.StockCheckDetailDto;

import java.util.List;

/**
 * 通用列表适配器
 */
public class LsLikeItemAdapter extends BaseAdapter {
    private Handler handler;
    private List<StockCheckDetailDto> list;
    private Context mContext;


    public LsLikeItemAdapter(List<StockCheckDetailDto> list, Context mContext, Handler handler) {
        this.handler = handler;
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list gives no rows, and getItem returns null for it instead of indexing.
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
            v = LayoutInflater.from(mContext).inflate(R.layout.like_item, null);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.ItemCode = (TextView) v.findViewById(R.id.tv_itemcode);
            hoder.ly_item = v.findViewById(R.id.ly_item);
            hoder.tv_price = (TextView) v.findViewById(R.id.tv_price);

            v.setTag(hoder);

        } else {
            hoder = (ViewHoder) v.getTag();
        }

        final StockCheckDetailDto item = list.get(postion);

        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_item.setText(item.ItemName);
        // The layout's price field is hidden on every bind, including on recycled rows.
        hoder.tv_price.setVisibility(View.GONE);
        // A new listener on each bind captures this row's record, so a recycled row never posts
        // the record it showed before.
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The message carries what 1000, arg1 101 and the record as obj. sendMessage only
                // queues it, so the handler runs later on its looper's thread.
                Message msg = Message.obtain();
                msg.obj = item;
                msg.what = 1000;
                msg.arg1 = 101;
                handler.sendMessage(msg);
            }
        });

        return v;
    }

    class ViewHoder {
        TextView ItemCode;
        TextView tv_item;
        TextView tv_price;
        View ly_item;

    }

}
