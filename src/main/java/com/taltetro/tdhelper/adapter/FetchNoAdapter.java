/*
 * Lists fetch entries by date and time and highlights one row. currentIndex picks the highlighted
 * position: that row gets a white background and every other row light grey. Callers set
 * currentIndex and then call notifyDataSetChanged to move the highlight.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.tdhelper.Fetch;
import com.taltetro.tdhelper.R;

import java.util.List;

/**
 * 明細項目
 */
public class FetchNoAdapter extends BaseAdapter {

    private List<Fetch> list;
    private Context mContext;
    /**
     * Starts at 0 so the first row is highlighted; a value outside the list's range leaves every
     * row grey.
     */
    public int currentIndex = 0;

    public FetchNoAdapter(List<Fetch> list, Context mContext) {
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
        // Only new rows are inflated and searched for their views; recycled rows take the holder
        // from their tag.
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_fetch_no,
                    null);
            hoder.tvDate = (TextView) v.findViewById(R.id.tvDate);
            hoder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            hoder.llNo = (LinearLayout) v.findViewById(R.id.llNo);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }

        Fetch info = list.get(postion);
        hoder.tvDate.setText(info.Date);
        hoder.tvTime.setText(info.Time);
        // Both branches set a background, because a recycled row may still carry the other colour
        // from the position it showed before.
        if (postion == currentIndex){
            hoder.llNo.setBackgroundResource(R.color.white_color);
        }else {
            hoder.llNo.setBackgroundResource(R.color.light_grey);
        }

        return v;
    }

    class ViewHoder {
        TextView tvDate, tvTime;
        LinearLayout llNo;
    }
}
