/*
 * Lists the items of a sale for return, showing name, code, sold quantity, sale money and, when
 * some were returned, the quantity already returned. Each row's return button runs
 * MyonclickListenner, which either alerts that nothing is left to return or passes the row
 * position to the returnListenenr set by the caller. The adapter never changes its list; the
 * caller acts on the position it receives.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import java.util.List;

/**
 * 退货Adapter
 */

public class RecentItemAdapter extends BaseAdapter {

    private List<Item> list;
    private Context mContext;
    /**
     * Public and not set by the constructor; until the caller assigns it, return taps that pass
     * the check do nothing.
     */
    public returnListenenr returnListenenr;
    public RecentItemAdapter(List<Item> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        }

    /**
     * Callback that receives the position of the row whose return button was tapped while it still
     * had quantity left to return.
     */
    public interface returnListenenr {
        void sure(int pos);
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list==null?null:list.get(position);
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
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_returnitem, null);

            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.tvCode =  (TextView) v.findViewById(R.id.tvCode);
            hoder.tvReturn =  (TextView) v.findViewById(R.id.tvReturn);
            hoder.tvAReturn = (TextView) v.findViewById(R.id.tvAReturn);
            hoder.tvNum = (TextView) v.findViewById(R.id.tvNum);
            hoder.tvAmt = (TextView) v.findViewById(R.id.tvAmt);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        Item item=list.get(postion);
        hoder.tvName.setText(item.ItemName);
        hoder.tvCode.setText(item.ItemCode);
        hoder.tvNum.setText(""+item.SaleQty);
        hoder.tvAmt.setText("¥"+item.saleMoney);

        // The returned-quantity text is cleared when ReturnQty is not above zero, so a recycled
        // row does not keep another item's value.
        if(item.ReturnQty>0)hoder.tvAReturn.setText("( 已退"+item.ReturnQty+")");
        else hoder.tvAReturn.setText("");

        // A new listener is made on each bind so it holds the row's current position.
        hoder.tvReturn.setOnClickListener( new MyonclickListenner(postion));
        return v;
    }

    private class MyonclickListenner implements View.OnClickListener {
        private int postion;

        public MyonclickListenner(int postion) {
            this.postion = postion;

        }

        @Override
        public void onClick(View view) {
            // Reads the item at click time; when every sold unit is already returned, e.g. SaleQty
            // 3 and ReturnQty 3, it shows the alert, while ReturnQty 1 passes the position on.
            if(list.get(postion).ReturnQty==list.get(postion).SaleQty)
            {
                ShowAlertMessage.ShowAlertDialog(mContext,"可退数量是为0");
            }else{
                if (returnListenenr != null)
                    returnListenenr.sure(postion);
            }
        }
    }

    class ViewHoder {
        TextView tvName, tvCode, tvNum, tvAmt,tvReturn,tvAReturn;
    }
}
