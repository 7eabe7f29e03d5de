/*
 * Lists StockCheckDetail entries with code, name and price. Tapping a row starts a background
 * query of that item's stock at the current branch through StorkQueryHttp with request code 101.
 * StorkQueryHttp was built with the caller's Handler.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.storemanager.DishItemEditDialog;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockCheckDetail;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.StorkQueryHttp;

import java.util.List;

public class LikeItemAdapter extends BaseAdapter {
    /**
     * The rows shown; getCount and getView read only this list.
     */
    private List<StockCheckDetail> list;
    private List<StockCheckDetail> items;
    private Context mContext;

    DishItemEditDialog itemdialog;
    MessageDialog dialog;

    SharedPreUtil pref;

    public StorkQueryHttp storkhttp;

    private Handler handler;

    public LikeItemAdapter(List<StockCheckDetail> list, List<StockCheckDetail> items, Context ctx, Handler handler) {
        this.handler = handler;
        this.list = list;
        this.items = items;
        mContext = ctx;
        // Built with the same Handler, so query results go to the adapter's creator.
        storkhttp = new StorkQueryHttp(ctx, handler);
        pref = new SharedPreUtil(ctx);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int postion, View v, ViewGroup parent) {
        // Recycled rows reuse their holder; text and the click listener are reset on every bind.
        ViewHoder hoder = null;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.like_item, null);
            hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
            hoder.ItemCode = (TextView) v.findViewById(R.id.tv_itemcode);
            hoder.tv_price = (TextView) v.findViewById(R.id.tv_price);
            hoder.ly_item = v.findViewById(R.id.ly_item);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        final StockCheckDetail item = list.get(postion);
        hoder.ItemCode.setText(item.ItemCode);
        hoder.tv_item.setText(item.ItemName);
        // The query runs on a new thread so the network call stays off the UI thread; each tap
        // starts its own request.
        hoder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拿到该商品在商品库中的信息
                new Thread() {
                    @Override
                    public void run() {
                        // BranchId comes from SysParm, defaulting to an empty string when unset.
                        storkhttp.onQuerry(SysParm.getSystem("BranchId", ""), item.ItemCode, "client/clientitems/SelsectItemStockQty", 101);
                    }
                }.start();

            }
        });
        // The price is shown as the raw double after the yen sign, e.g. 12.5 gives "￥12.5".
        hoder.tv_price.setText("￥" + item.SalePrice);
        return v;
    }


    class ViewHoder {

        TextView tv_item;
        View ly_item;
        TextView tv_price;
        TextView ItemCode;

    }


}
