/*
 * Lists Products with name, price and description, plus a button whose label depends on whether
 * the price is "0". Tapping the button starts BuyAndPayActivity for a result with request code 2,
 * passing the row's ProductEdition. The hosting Context must therefore be an Activity, which
 * receives that result in onActivityResult.
 */
package com.taltetro.tdhelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.posmain.ClearingActivity;
import com.taltetro.cloud.pos.possecond.BuyAndPayActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.Product;
import com.taltetro.tdhelper.R;

import java.util.List;

public class BuyListAdapter extends BaseAdapter {
    private List<Product> list;
    private Context mContext;
    private ClearingActivity dialog;
    public Boolean show = false;

    public BuyListAdapter(List<Product> list, Context mContext) {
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
    public View getView(final int postion, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_buylist, null);
            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            hoder.tvBuy = (TextView) v.findViewById(R.id.tvBuy);
            hoder.tvDesCription=(TextView)v.findViewById(R.id.tvDescription);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        Product product = list.get(postion);
        hoder.tvName.setText(product.Name);
        // Price is formatted by ExtFunc.parseMYDouble and prefixed with a currency sign.
        hoder.tvPrice.setText("¥" + ExtFunc.parseMYDouble(product.Price));
        // The description appears in brackets when it is non-empty; otherwise it is cleared.
        if(!TextUtils.isEmpty(product.Description))
        {
            hoder.tvDesCription.setText("("+product.Description+")");
        }
        else
        {
            hoder.tvDesCription.setText("");
        }
        // Price is compared as a string, so only exactly "0" gets the first label, and "0.00" gets
        // the second; Price must be non-null.
        if (product.Price.equals("0"))
            hoder.tvBuy.setText("使用");
        else
            hoder.tvBuy.setText("购买");
        // A listener is set on every bind so the position stays current after recycling.
        hoder.tvBuy.setOnClickListener(new MyOnclickListenner(postion));
        return v;
    }


    public class MyOnclickListenner implements View.OnClickListener {
        private int pos;

        public MyOnclickListenner(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, BuyAndPayActivity.class);
            // list.get(pos) runs at tap time, so the list must still hold that position.
            intent.putExtra("ProductEdition", list.get(pos).ProductEdition);
            ((Activity) mContext).startActivityForResult(intent, 2);
        }
    }

    class ViewHoder {
        TextView tvName, tvPrice;
        TextView tvBuy, tvDesCription;
    }
}
