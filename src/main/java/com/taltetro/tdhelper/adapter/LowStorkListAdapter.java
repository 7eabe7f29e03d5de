/*
 * Shows stock quantity items as numbered rows, each with the item's name, code and quantity.
 * getView inflates the row layout once and keeps its four TextViews in a ViewHoder stored as the
 * view's tag. Recycled views only have their text rebound from the list entry at that position.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockQtyItem;

import java.util.List;

public class LowStorkListAdapter extends BaseAdapter {

    private List<StockQtyItem> list;
    private Context mContext;
    public LowStorkListAdapter(List<StockQtyItem> list,Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }


    @Override


    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? 0 : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int postion, View view, ViewGroup parent) {
        final ViewHoder hoder ;
        if(view==null){
            hoder = new ViewHoder();
            view= LayoutInflater.from(mContext).inflate(R.layout.item_msgdetail,null);
            hoder.tv_no = view.findViewById(R.id.tv_no);
            hoder.tv_itemName= view.findViewById(R.id.tv_itemName);
            hoder.tv_itemCode= view.findViewById(R.id.tv_itemCode);
            hoder.tv_proNum = view.findViewById(R.id.tv_proNum);
            view.setTag(hoder);
        }else{
            hoder = (ViewHoder) view.getTag();
        }
        StockQtyItem sqtyi = list.get(postion);
        // Row numbers are 1-based, so position 0 shows "1".
        hoder.tv_no.setText( (postion+1)+"");
        hoder.tv_itemName.setText(sqtyi.ItemName);
        hoder.tv_itemCode.setText(sqtyi.ItemCode);
        // The unit is appended only when it is non-null, non-empty and not the text 未指定. For
        // example, Qty 5 with unit kg shows "5kg", and any other case shows just "5". Each test
        // calls equals on a literal, so a null unit is evaluated without error.
        if (sqtyi.UnitName != null & !"".equals(sqtyi.UnitName) & !"未指定".equals(sqtyi.UnitName)) {
            hoder.tv_proNum.setText(""+sqtyi.Qty+sqtyi.UnitName);
        }else{
            hoder.tv_proNum.setText(""+sqtyi.Qty);
        }


        return view;

    }
    public class ViewHoder{
        TextView tv_no;
        TextView tv_itemName;
        TextView tv_itemCode;
        TextView tv_proNum;

    }

}
