/*
 * Shows stock rows with item code, name, quantity with unit, and one price. Which price appears
 * comes from the static StoreQueryActivity.isSaleSelected, read on each bind. After that flag
 * changes, the list must be redrawn before the rows switch between sale and cost price.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.storemanager.StoreQueryActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockRemain;

import java.util.List;

/**
 * 明細項目
 */
public class DetailItemAdapter extends BaseAdapter {

    /**
     * Held as given; changes to it appear after notifyDataSetChanged.
     */
    private List<StockRemain> list;
    private Context mContext;

    public DetailItemAdapter(List<StockRemain> list, Context mContext) {
        super();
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

    @Override
    public View getView(int postion, View v, ViewGroup parent) {
        ViewHoder hoder;
        // Only a newly inflated row looks up its four text views; recycled rows reuse the holder
        // in their tag.
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.detail_list_item,null);
            hoder.ItemCode = (TextView) v.findViewById(R.id.tv_itemcode);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.tv_qty = (TextView) v.findViewById(R.id.tv_qty);
            hoder.tv_price = (TextView) v.findViewById(R.id.tv_price);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }

        StockRemain item = list.get(postion);
        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_item.setText(item.ItemName);
        // A unit name that is null or the literal text "null" is left off, so a quantity of 5
        // shows as "5" rather than "5null".
        if ("null".equals(item.UnitName) |item.UnitName==null){
            hoder.tv_qty.setText(""+item.Qty);
        }else {
            hoder.tv_qty.setText(item.Qty+item.UnitName);
        }
        if (StoreQueryActivity.isSaleSelected) {// 是否选中售价
            // Prices are stored as strings and parsed here, so a value that is not a number makes
            // Double.parseDouble throw while the row binds; the parsed value is rounded to two
            // places through ExtFunc.round.
            hoder.tv_price.setText("￥" + ExtFunc.round(Double.parseDouble(item.salePrice), 2));
        } else {
            hoder.tv_price.setText("￥" + ExtFunc.round(Double.parseDouble(item.CostPrice), 2));
        }
        return v;
    }

    class ViewHoder {
        TextView ItemCode, tv_item,tv_qty,tv_price;
    }
}
