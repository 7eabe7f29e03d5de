/*
 * Shows Category names in the category_item layout and styles rows around the selected index
 * selectItem. The selected row gets a new_gray background, text_blue colour and 16sp text. The
 * rows just above and below get the bg_whiteup_bt and bg_whitedown_bt drawables, and every other
 * row is plain white; all non-selected rows use text_gray at 14sp.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.R;

import java.util.List;

public class SimpleCategoryItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<Category> list;
    /**
     * Defaults to 0, so the first row is styled as selected until setSelectItem is called.
     */
    public  int selectItem;



    public SimpleCategoryItemAdapter(List<Category> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    public List<Category> getList() {
        return list;
    }

    /**
     * Replaces the backing list without refreshing; the caller must call notifyDataSetChanged.
     */
    public void setList(List<Category> list) {
        this.list = list;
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

            v = LayoutInflater.from(mContext).inflate(R.layout.category_item,null);
            hoder.tv_item = (TextView)v.findViewById(R.id.tv_item);


            v.setTag(hoder);
        }else {
            hoder = (ViewHoder)v.getTag();

        }


        String item = list.get(postion).getName();
        hoder.tv_item.setText(item);


        // Every branch sets background, colour and size, because a recycled view would otherwise
        // keep the previous row's style.
        if(postion == selectItem){//选中后的背景

            hoder.tv_item.setBackgroundResource(R.color.new_gray);

            hoder.tv_item.setTextColor(mContext.getResources().getColor(R.color.text_blue));
            hoder.tv_item.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        }else if(postion == selectItem -1 && (selectItem-1)>=0){//设置上下item的背景
            hoder.tv_item.setBackgroundResource(R.drawable.bg_whiteup_bt);
            hoder.tv_item.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            hoder.tv_item.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);


        }else if(postion == selectItem +1){

            hoder.tv_item.setBackgroundResource(R.drawable.bg_whitedown_bt);
            hoder.tv_item.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            hoder.tv_item.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        }
        else{
            hoder.tv_item.setBackgroundColor(Color.WHITE);
            hoder.tv_item.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            hoder.tv_item.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        }

        return v;


    }
    class ViewHoder{
        TextView tv_id,tv_item;


    }

    /**
     * Sets the selection and redraws; assigning selectItem directly does not redraw the list.
     */
    public void setSelectItem( int selectItem ) {
        this.selectItem = selectItem;
        notifyDataSetChanged();
    }
}
