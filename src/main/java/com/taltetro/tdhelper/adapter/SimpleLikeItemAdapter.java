/*
 * Lists StockRemain matches by item code and name. Tapping a name starts a stock query for that
 * item code on a new background thread through one StorkQueryHttp. That StorkQueryHttp is created
 * in the constructor with the caller's Handler. The branch ids sent come from the stored "门店"
 * preference, or from SysParm "BranchId" when that preference is empty.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.storemanager.StoreQueryActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockRemain;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.StorkQueryHttp;

import java.util.List;

public class SimpleLikeItemAdapter extends BaseAdapter {
    private List<StockRemain> list;
    private Context mContext;
    /**
     * One query helper per adapter, shared by the click listeners of all rows.
     */
    public StorkQueryHttp storkhttp;
    /**
     * Preference wrapper read on each click, so a branch change made after the adapter is built is
     * still picked up.
     */
    SharedPreUtil pref;

    public SimpleLikeItemAdapter(List<StockRemain> list, Context mContext, Handler mHandler) {
        this.list = list;
        this.mContext = mContext;
        storkhttp = new StorkQueryHttp(mContext, mHandler);
        pref = new SharedPreUtil(mContext); //SharedPreferences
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
        final ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.simple_like_list_item, null);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.ItemCode = (TextView) v.findViewById(R.id.tv_itemcode);

            v.setTag(hoder);

        } else {
            hoder = (ViewHoder) v.getTag();
        }

        final StockRemain item = list.get(postion);
        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_item.setText(item.ItemName);
        // The listener sits on the name text only, so taps elsewhere in the row do nothing.
        hoder.tv_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(StoreQueryActivity.Tag, "onClick " + item.ItemCode);
                // The query runs on a new thread because Android forbids network calls on the main
                // thread; each tap starts its own thread, so rapid taps send overlapping queries.
                new Thread() {
                    public void run() {
                        String BranchIds = pref.getShare().getString("门店", "");
                        // An empty preference counts as unset and falls through to the system
                        // branch id.
                        if (!"".equals(BranchIds)) {
                            storkhttp.onQuerry(BranchIds, item.ItemCode, "client/clientitems/SelsectItemStockQty", 1);
                        } else {
                            storkhttp.onQuerry(SysParm.getSystem("BranchId", ""), item.ItemCode, "client/clientitems/SelsectItemStockQty", 1);
                        }


                    }
                }.start();



            }
        });
        return v;
    }

    class ViewHoder {
        TextView tv_item;
        TextView ItemCode;
    }
}
