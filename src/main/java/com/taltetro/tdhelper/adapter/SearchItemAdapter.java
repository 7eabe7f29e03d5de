/*
 * Shows StockRemain search results in the adapter_searchitem layout. Each row has the item name,
 * code, sale price, member price, special price or discount, specification and stock quantity.
 * Missing values (empty or the text "null") are shown as placeholder text for the name, special
 * price and specification.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockRemain;

import java.util.List;

public class SearchItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<StockRemain> list;



    public SearchItemAdapter(List<StockRemain> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }




    @Override
    public int getCount() {

        return (list == null)?0:list.size();
    }

    @Override
    public Object getItem(int arg0) {

        return (list == null)?null:list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int postion, View v, ViewGroup arg2) {
        ViewHoder hoder = null;
        if (v == null) {
            hoder = new ViewHoder();

            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_searchitem,null);
            hoder.tvNo = (TextView)v.findViewById(R.id.tvNo);
            hoder.tvTime = (TextView)v.findViewById(R.id.tvTime);
            hoder.tvCashier = (TextView)v.findViewById(R.id.tvCashier);
            hoder.tvPayAmt = (TextView)v.findViewById(R.id.tvPayAmt);
            hoder.tvPayNum = (TextView)v.findViewById(R.id.tvPayNum);
            hoder.tvPayInfo = (TextView)v.findViewById(R.id.tvPayInfo);
            hoder.tvKuCun = (TextView)v.findViewById(R.id.tvKuCun);
            // The stock field is made visible only when the view is inflated; recycled views keep
            // that visibility, so every row shows it.
            hoder.tvKuCun.setVisibility(View.VISIBLE);
            v.setTag(hoder);
        }else {
            hoder = (ViewHoder)v.getTag();

        }


        StockRemain item = list.get(postion);
        // The literal text "null" counts as missing, as an empty or null name does, and shows
        // "[暂无商品名]" (no item name).
        if(TextUtils.isEmpty(item.ItemName) || "null".equals(item.ItemName)){
            hoder.tvNo.setText("[暂无商品名]");
        }else{
            hoder.tvNo.setText(item.ItemName);

        }
        hoder.tvTime.setText(item.ItemCode);


        // "%s" prints a null price as "null"; only the name, special price and specification have
        // placeholder checks.
        hoder.tvCashier.setText(String.format("¥%s",item.salePrice));
        hoder.tvPayAmt.setText(String.format("会员价：%s",item.vprice));
        // A missing special price or discount shows "无" (none) after the label.
        if(TextUtils.isEmpty(item.vvprice) || "null".equals(item.vvprice)){
            hoder.tvPayNum.setText("特价/折扣："+"无");
        }else{
            hoder.tvPayNum.setText("特价/折扣："+item.vvprice);

        }
        if(TextUtils.isEmpty(item.Specification) || "null".equals(item.Specification)){
            hoder.tvPayInfo.setText("规格："+"无");
        }else{
            hoder.tvPayInfo.setText(String.format("规格：%s", item.Specification));

        }
        // The stock quantity is formatted with %s, so any value type prints through its string
        // form.
        hoder.tvKuCun.setText(String.format("库存：%s",item.Qty));
        return v;
    }





    class ViewHoder{
        TextView tvNo,tvTime,tvCashier,tvPayAmt,tvPayNum,tvPayInfo,tvKuCun;
    }


}
