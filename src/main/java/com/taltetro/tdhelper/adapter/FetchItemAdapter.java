/*
 * Lists Items for fetching as rows of item code, name, and sale price joined to the unit name. The
 * list and context are its only state, and binding reads the items without changing them.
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

public class FetchItemAdapter extends BaseAdapter {
    private List<Item> list;
    private Context mContext;

    public FetchItemAdapter(List<Item> list, Context context) {
        super();
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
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
    public View getView(int position, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            // Inflation and the three view lookups happen once per new row; recycled rows reuse
            // the holder in their tag.
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_fetch_item, null);
            hoder = new ViewHoder();
            hoder.tvCode = (TextView) v.findViewById(R.id.tvFetchCode);
            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        Item info = list.get(position);
        hoder.tvName.setText(info.ItemName);
        hoder.tvCode.setText(info.ItemCode);
        // Price and unit are joined by plain concatenation with no separator or rounding, so a
        // price of 12.5 with unit kg shows as "12.5kg".
        hoder.tvPrice.setText(info.SalePrice + info.UnitName);
        return v;
    }

    class ViewHoder {
        TextView tvCode, tvName,tvPrice;
    }

}
