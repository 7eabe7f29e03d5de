/*
 * Lists saved printers in adapter_myprint rows. Each row shows the printer's address and a marker
 * for its connection type: an "IP" label for type 0, otherwise the bt drawable.
 */
package com.taltetro.tdhelper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.MyPrinter;
import com.taltetro.tdhelper.R;

import java.util.List;

public class MyPrinterAdapter extends BaseAdapter {

    private List<MyPrinter> list;
    private Context mContext;

    public MyPrinterAdapter(List<MyPrinter> list, Context context) {
        this.list = list;
        this.mContext = context;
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
     * NewApi is suppressed because of View.setBackground, which the platform added at API level
     * 16.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int postion, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_myprint, null);
            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.tvN = (TextView) v.findViewById(R.id.tvN);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        // The list must not be null here, even though getCount allows it: with a null list,
        // getCount returns 0 and getView is never called.
        final MyPrinter item = list.get(postion);
        hoder.tvName.setText(item.address);
        // Type 0 shows a plain "IP" label; every other type shows the bt drawable with no text.
        // Each branch clears what the other sets, so a recycled row never shows both.
        if (item.type == 0) {
            hoder.tvN.setBackground(null);
            hoder.tvN.setText("IP");
        } else {
            hoder.tvN.setBackgroundResource(R.drawable.bt);
            hoder.tvN.setText(null);
        }

        return v;
    }

    class ViewHoder {
        TextView tvName, tvN;
    }

}
