/*
 * Shows ChainSheetBranchDto entries as code and name rows, highlights one selected position and
 * reports the selection to a Handler. Tapping a row, or calling setDefSelect, goes through
 * selectItem. selectItem records the position in pos, redraws the list so only that row gets the
 * pressed background, and posts a message with what 1000, the chosen DTO as obj and the
 * constructor's flag as arg1. Because pos starts at -1, no row is highlighted until a selection is
 * made.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.db.ChainSheetBranchDto;

import java.util.List;

public class BranchItemAdapter extends BaseAdapter {
    public List<ChainSheetBranchDto> list;
    private Context mContext;
    private Handler handler;
    /**
     * Selected position, where -1 matches no row; it is public and read in getView, so a change
     * shows on the next redraw.
     */
    public int pos = -1;
    /**
     * Copied into arg1 of every selection message.
     */
    public int flag;

    public BranchItemAdapter(List<ChainSheetBranchDto> list, Context mContext, Handler handler, int flag) {
        this.list = list;
        this.mContext = mContext;
        this.handler = handler;
        this.flag = flag;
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
     * Holder reference kept as a field and reassigned on each getView call; the click listener
     * below captures postion, not this field.
     */
    ViewHoder hoder = null;

    @Override
    public View getView(final int postion, View v, ViewGroup parent) {

        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.simple_like_list_item, null);
            hoder.tv_Code = (TextView) v.findViewById(R.id.tv_itemcode);
            hoder.tv_Name = (TextView) v.findViewById(R.id.tv_item);
            hoder.ly_item = v.findViewById(R.id.ly_item);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        final ChainSheetBranchDto item = list.get(postion);
        hoder.tv_Code.setText(item.getBranchCode());
        hoder.tv_Name.setText(item.getBranchName());
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(postion);
            }
        });

        // The background is set in both branches so that a recycled row which was highlighted goes
        // back to white.
        if (pos == postion) {
            hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ls_press));
        } else {
            hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        return v;
    }

    private void selectItem(int postion) {
        // A null or empty list posts nothing and leaves pos unchanged. notifyDataSetChanged is
        // requested before the message is sent, and the Handler gets the message through its own
        // looper's queue.
        if (list != null && list.size() > 0) {
            Message msg = Message.obtain();
            msg.obj = list.get(postion);
            pos = postion;
            notifyDataSetChanged();
            msg.what = 1000;
            msg.arg1 = flag;
            handler.sendMessage(msg);
        }
    }

    /**
     * Selects in code, e.g. setDefSelect(0) highlights the first row and posts the same message a
     * tap would; the position must lie within the list.
     */
    public void setDefSelect(int position) {
        selectItem(position);
    }

    class ViewHoder {
        View ly_item;
        TextView tv_Code, tv_Name;
    }
}
