/*
 * Lists sheet detail items as pick rows in the like_item layout, showing code and name with the
 * price view hidden. The adapter does nothing itself on a tap: it sends the tapped item to the
 * owner's Handler as a message with what 1000 and arg1 101. Row views are inflated once and cached
 * in a ViewHoder kept as the tag.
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
import com.taltetro.tdhelper.WhsleSheetDetailDto;

import java.util.List;

public class WsItemAdapter extends BaseAdapter {

    private Context mContext;

    private List<WhsleSheetDetailDto> list;

    private Handler handler;

    public WsItemAdapter(List<WhsleSheetDetailDto> list, Context mContext, Handler handler){
        this.handler=handler;
        this.list=list;
        this.mContext = mContext;
    }

    public int getCount(){
        return list==null ? 0: list.size();
    }

    public Object getItem(int position) {
        return list==null ? null : list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * postion need not be final: the listener captures only the final item.
     */
    public View getView(int postion, View v, ViewGroup parent) {
        final ViewHoder hoder;
        final WhsleSheetDetailDto item;
        if(v==null){
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.like_item, null);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.ItemCode=(TextView)v.findViewById(R.id.tv_itemcode);
            hoder.ly_item=v.findViewById(R.id.ly_item);
            hoder.tv_price=(TextView)v.findViewById(R.id.tv_price);
            v.setTag(hoder);
        }else {
            hoder = (ViewHoder) v.getTag();
        }

        // Reads by position, so the list must be non-null whenever getCount reports rows.
        item=list.get(postion);
        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_item.setText(item.ItemName);
        // Hidden on every bind, so a recycled row never shows a price.
        hoder.tv_price.setVisibility(View.GONE);
        // Replaced on every bind so a recycled row reports the item it now shows.
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler receives the item object itself in obj and tells this source apart
                // by what 1000 with arg1 101.
                Message msg= Message.obtain();
                msg.obj=item;
                msg.what=1000;
                msg.arg1=101;
                handler.sendMessage(msg);
            }
        });

        return v;
    }



    class ViewHoder{
        View ly_item;
        TextView tv_item,ItemCode,tv_price;
    }
}
