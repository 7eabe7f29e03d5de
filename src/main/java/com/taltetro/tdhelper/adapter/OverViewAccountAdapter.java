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
 * 营业概况的分项数据：每格左边是项目名，右边是数值.
 */
public class OverViewAccountAdapter extends BaseAdapter {
    private Context mContext;
    private List<PayInfo> list;

    public OverViewAccountAdapter(List<PayInfo> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHoder hoder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_overview_account, null);
            hoder = new ViewHoder();
            hoder.tvLeft = (TextView) view.findViewById(R.id.tvLeft);
            hoder.tvRight = (TextView) view.findViewById(R.id.tvRight);
            view.setTag(hoder);
        } else {
            hoder = (ViewHoder) view.getTag();
        }
        PayInfo info = list.get(position);
        hoder.tvLeft.setText(info.left);
        hoder.tvRight.setText(info.right);
        return view;
    }

    class ViewHoder {
        TextView tvLeft;
        TextView tvRight;
    }
}
