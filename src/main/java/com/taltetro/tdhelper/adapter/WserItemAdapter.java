/*
 * A single-choice list of wholesale customers using the vendor_item layout, with the status badge
 * hidden. A tap stores the row's position in pos and triggers a redraw, so only that row gets the
 * pressed background. It then sends the customer to the handler with what 1000 and arg1 set to the
 * constructor's flag, so one handler can tell several such lists apart. pos starts at -1, so no
 * row is highlighted until the first tap.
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
import com.taltetro.tdhelper.WhsleCustomerDto;

import java.util.List;

public class WserItemAdapter extends BaseAdapter {

    private List<WhsleCustomerDto> list;

    private Context mContext;

    /**
     * Returned unchanged as arg1 of every selection message.
     */
    private int flag;

    /**
     * Public, so a caller can preset or clear the highlighted row; -1 matches no position.
     */
    public int pos=-1;

    private Handler handler;

    public WserItemAdapter(List<WhsleCustomerDto> list, Context mContext, Handler handler,int flag){
        this.list=list;
        this.mContext = mContext;
        this.flag=flag;
        this.handler = handler;
    }

    public int getCount(){
        return list==null ? 0: list.size();
    }

    public Object getItem(int position) {
        return list==null ? null : list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int postion, View v, ViewGroup parent) {
        final WserItemAdapter.ViewHoder hoder;
        final  WhsleCustomerDto item;
        if(v==null){
            hoder = new WserItemAdapter.ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.vendor_item, null);
            hoder.ly_item = v.findViewById(R.id.ly_item);
            hoder.tv_vendor = (TextView) v.findViewById(R.id.tv_vendor);
            hoder.tv_code = (TextView) v.findViewById(R.id.tv_code);
            hoder.tv_status=(TextView) v.findViewById(R.id.tv_status);
            v.setTag(hoder);
        }else {
            hoder = (WserItemAdapter.ViewHoder) v.getTag();
        }

        item = list.get(postion);
        // One-based numbering: position 2 shows "3 " before the name.
        hoder.tv_vendor.setText((postion+1)+" "+item.getName());
        hoder.tv_code.setText(item.getCode());
        // Hidden on every bind, because this list has no status to show.
        hoder.tv_status.setVisibility(View.GONE);
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the bound position, so the tap selects the row as it was at this bind.
                selectItem(postion);

            }
        });

        // The background is set in both branches so a recycled row does not keep an old highlight.
        if (pos==postion){
            hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ls_press));
        }else {
            hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }


        return v;
    }

    private void selectItem(int postion) {
        // Guards against a null or empty list; otherwise nothing is highlighted or sent.
        if (list!=null && list.size()>0){
            Message msg= Message.obtain();
            msg.obj=list.get(postion);
            // pos is set and a redraw requested before the message goes out; notifyDataSetChanged
            // only schedules the redraw.
            this.pos =postion;
            notifyDataSetChanged();
            msg.what=1000;
            msg.arg1 =flag;
            handler.sendMessage(msg);

        }

    }


    /**
     * Caches the child views so rebinding a recycled row skips findViewById.
     */
    class ViewHoder{
        TextView tv_vendor,tv_code,tv_status;
        View ly_item;
    }
}
