/*
 * Binds each PayInfo's left and right text into one row of a two-text layout. The first getView
 * for a row inflates rowLayout and keeps its two TextViews in a ViewHoder tag; later calls reuse
 * them. A null list shows as empty.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.PayInfo;
import com.taltetro.tdhelper.R;

import java.util.List;

/**
 * Read-only list of payment rows on the receipt screen: left and right text per row.
 */
public class PSpayAdapter extends BaseAdapter {

    private List<PayInfo> list;
    private Context mContext;
    /** The row layout: left and right text views tvLeft and tvRight. */
    protected int rowLayout = R.layout.adapter_paysuccess_pay;

    public PSpayAdapter(List<PayInfo> list, Context mContext) {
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

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHoder viewHoder;
        if (view == null) {
            // rowLayout is read at inflation time, so a subclass must set it in its constructor
            // for its own layout to be used.
            view = LayoutInflater.from(mContext).inflate(rowLayout, null);
            viewHoder = new ViewHoder();
            viewHoder.tvLeft = (TextView) view.findViewById(R.id.tvLeft);
            viewHoder.tvRight = (TextView) view.findViewById(R.id.tvRight);
            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) view.getTag();
        }
        // Called only for positions below getCount, which is 0 when the list is null, so the list
        // is present here.
        PayInfo info = list.get(position);
        viewHoder.tvLeft.setText(info.left);
        viewHoder.tvRight.setText(info.right);
        return view;
    }

    /**
     * Caches the two text views, so a recycled row skips findViewById.
     */
    class ViewHoder {
        TextView tvLeft;
        TextView tvRight;
    }
}
