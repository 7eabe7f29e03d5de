/*
 * Binds a list of StockRemain records to the rows of simple_list_item, showing item name, quantity
 * with its unit, and a price. The static flag StoreQueryActivity.isSaleSelected is read on every
 * bind and picks the sale price or the cost price, so a change to that flag only shows once rows
 * are rebound. The delete icon in every row hides the static StoreQueryActivity.lv_likequery list.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.storemanager.StoreQueryActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockRemain;

import java.util.List;

public class SimpleItemAdapter extends BaseAdapter {
    private List<StockRemain> list;
    private Context mContext;

    public SimpleItemAdapter(List<StockRemain> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;

    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null, but an index outside a non-null list throws from List.get.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int postion, View v, ViewGroup parent) {
        final ViewHoder hoder;
        // A null view means a new row, which is inflated and has its child views cached in a
        // holder stored as the view tag; a recycled row reuses that holder and skips the
        // findViewById lookups.
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.simple_list_item, null);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.tv_qty = (TextView) v.findViewById(R.id.tv_qty);
            hoder.tv_price = (TextView) v.findViewById(R.id.tv_price);
            hoder.iv_item_delete = (ImageView) v
                    .findViewById(R.id.iv_item_delete);

            v.setTag(hoder);

        } else {
            hoder = (ViewHoder) v.getTag();
        }

        final StockRemain item = list.get(postion);
        hoder.tv_item.setText(item.ItemName);
        // Quantity and unit name are joined with no separator.
        hoder.tv_qty.setText(item.Qty + item.UnitName);

        if (StoreQueryActivity.isSaleSelected) {
            // The price strings go through Double.parseDouble, which throws on null or non-numeric
            // text and prints in double form, so "12" shows as "￥12.0".
            hoder.tv_price.setText("￥" + Double.parseDouble(item.salePrice));
        } else {
            hoder.tv_price.setText("￥" + Double.parseDouble(item.CostPrice));
        }


        // The listener is set again on every bind, so a recycled row never keeps a listener from
        // its earlier position.
        hoder.iv_item_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StoreQueryActivity.lv_likequery.setVisibility(View.GONE);

            }
        });
        return v;
    }

    class ViewHoder {
        TextView tv_item;
        TextView tv_qty;
        ImageView iv_item_delete;
        TextView ItemCode;
        TextView tv_price;
    }
}
