/*
 * Shows CheckDetail entries as rows with a checkbox, code and name, and records which rows are
 * checked in SelectedItem, one Boolean per position. Both list and SelectedItem are public static,
 * so other classes can read the current choice, and building a new adapter replaces both for every
 * reader. No message or callback is sent when a box changes; readers check the flags themselves.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltetro.tdhelper.CheckDetail;
import com.taltetro.tdhelper.R;

import java.util.ArrayList;
import java.util.List;

public class RangeItemAdapter extends BaseAdapter {
    /**
     * Static, yet assigned through this.list in the constructor, so the last adapter built sets it
     * for all.
     */
    public static List<CheckDetail> list;
    private Context mContext;
    public static List<Boolean> SelectedItem;

    public RangeItemAdapter(List<CheckDetail> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        // Flags start false, one per row; list must not be null here since size() is read.
        SelectedItem = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SelectedItem.add(false);
        }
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
    public View getView(final int postion, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.checkbox_item, null);
            hoder.cbox = (CheckBox) v.findViewById(R.id.cbox);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.ItemCode = (TextView) v.findViewById(R.id.tv_itemcode);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        final CheckDetail item = list.get(postion);
        hoder.ItemCode.setText(item.getCode());
        hoder.tv_item.setText(item.getName());
        // The listener is replaced before setChecked so restoring a recycled box cannot fire the
        // previous row's listener and overwrite that row's flag; with the new listener in place
        // the call just writes the same value back.
        hoder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SelectedItem.set(postion, isChecked);
            }
        });
        hoder.cbox.setChecked(SelectedItem.get(postion));
        return v;
    }

    class ViewHoder {

        CheckBox cbox;
        TextView tv_item, ItemCode;

    }
}
