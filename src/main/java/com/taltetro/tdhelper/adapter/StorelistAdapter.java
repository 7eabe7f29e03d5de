/*
 * Binds a list of User rows to the store list, one adapter_storelist row per entry showing the
 * row's name and code fields. Each row's two views are kept in a holder in the view tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.User;

import java.util.List;

/**
 * Store list: each branch's name and code (ManageStoreActivity keeps branches in User rows).
 */
public class StorelistAdapter extends BaseAdapter {
    private List<User> list;
    private Context mContext;

    public StorelistAdapter(List<User> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows nothing instead of failing before data is
        // set.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not stay with a store when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHoder hoder;
        // A null v means there is no recycled row to reuse; otherwise the holder saved in its tag
        // is taken back and only the texts change.
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_storelist, null);
            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.tvCode = (TextView) v.findViewById(R.id.tvCode);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        User store = list.get(position);
        hoder.tvName.setText(store.name);
        hoder.tvCode.setText(store.code);
        return v;
    }

    class ViewHoder {
        TextView tvName, tvCode;
    }
}
