/*
 * Shows sold items from a list of Item, one recycled row per item with its name, sold quantity and
 * sale amount; a null list is treated as empty.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import java.util.List;

public class PSSaleAdapter extends BaseAdapter {

    private List<Item> list;
    private Context mContext;


    public PSSaleAdapter(List<Item> list, Context mContext) {
        super();
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();

    }

    @Override
    public Object getItem(int arg0) {
        if (list == null) {
            return null;
        }
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Reuses the ViewHoder tagged on a recycled view and writes all three texts on every call; the
     * empty-string prefix turns the numeric quantity and amount into text.
     */
    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHoder viewHoder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_paysuccess_sale, null);
            viewHoder = new ViewHoder();
            viewHoder.tvsName = (TextView) view.findViewById(R.id.tvsName);
            viewHoder.tvsNum = (TextView) view.findViewById(R.id.tvsNum);
            viewHoder.tvsAmt= (TextView) view.findViewById(R.id.tvsAmt);
            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) view.getTag();
        }
        Item item = list.get(position);
        viewHoder.tvsName.setText(item.ItemName);
        viewHoder.tvsNum.setText(""+item.SaleQty);
        viewHoder.tvsAmt.setText(""+item.saleMoney);

        return view;
    }


    /**
     * Caches the row's three text views so findViewById runs only on first inflation.
     */
    class ViewHoder {
        TextView tvsName;
        TextView tvsAmt;
        TextView tvsNum;
    }


}
