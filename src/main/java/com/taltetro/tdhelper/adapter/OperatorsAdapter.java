/*
 * Lists operators as code and name rows, highlights the tapped one and reports it to the Handler
 * given by the caller. A tap calls selectItem, which records the position in pos. It then redraws
 * the list, so getView paints only that row in the pressed colour. Last it sends message 1000
 * carrying the Operator and the flag, so a shared handler can tell which list the message came
 * from.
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

import com.taltetro.tdhelper.Operator;
import com.taltetro.tdhelper.R;

import java.util.List;

public class OperatorsAdapter extends BaseAdapter {

    public List<Operator> list;
    private Context mContext;
    private Handler handler;
    /**
     * Holder of the row bound most recently; getView reassigns it on every call before using it.
     */
    ViewHoder hoder = null;
    /**
     * Selected position, or -1 when nothing is selected; getView compares it with each row's
     * position.
     */
    public int pos = -1;
    public int flag;

    public OperatorsAdapter(List<Operator> list, Context context, Handler handler, int flag) {
        this.list = list;
        this.mContext = context;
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
        Operator item = list.get(postion);
        hoder.tv_Code.setText(item.Code);
        hoder.tv_Name.setText(item.Name);
        // A new listener per bind captures this row's position, because the row view may be
        // recycled for another position.
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(postion);
            }
        });
        // Both colours are set explicitly, so a recycled row that was highlighted before goes back
        // to white.
        if (pos == postion) {
            hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ls_press));
        } else {
            hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        return v;
    }

    private void selectItem(int postion) {
        // An empty or null list makes the call do nothing; a position beyond the list throws from
        // get.
        if (list != null && list.size() > 0) {
            final Message msg = Message.obtain();
            msg.obj = list.get(postion);
            pos = postion;
            // Triggers a redraw, so the previous highlight is cleared and the newly selected row
            // is painted.
            notifyDataSetChanged();
            msg.what = 1000;
            msg.arg1 = flag;
            handler.sendMessage(msg);
        }
    }

    /**
     * Selects a row from code exactly as a tap would, so the handler also receives message 1000
     * for it.
     */
    public void setDefSelect(int position) {
        selectItem(position);
    }

    class ViewHoder {
        TextView tv_Code, tv_Name;
        View ly_item;
    }

}
