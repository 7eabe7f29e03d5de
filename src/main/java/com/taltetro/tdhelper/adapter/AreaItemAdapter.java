/*
 * Binds a list of WhsleCustomerAreaDto records to rows showing code and name, and tracks one
 * selected row. A tap on a row, or a call to setDefSelect, goes through selectItem. selectItem
 * records the index in pos, asks the list to redraw so getView paints that row pressed and every
 * other row white, and posts the item to the supplied Handler. The flag given at construction
 * travels with each message, so the receiver can tell which adapter sent it.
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
import com.taltetro.tdhelper.WhsleCustomerAreaDto;

import java.util.List;

public class AreaItemAdapter extends BaseAdapter{
	public List<WhsleCustomerAreaDto> list;
	private Context mContext;
	/**
	 * Shared by every getView call and overwritten on each, so it only holds the holder of the row
	 * bound most recently; it is not per-row state.
	 */
	ViewHoder hoder = null;
	private Handler handler;
	/**
	 * -1 matches no row, so nothing is highlighted until selectItem runs.
	 */
	public int pos = -1;//选中条目位置
	public int flag;
	public AreaItemAdapter(List<WhsleCustomerAreaDto> list, Context mContext,Handler handler,int flag) {
		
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

	@Override
	public View getView(int postion, View v, ViewGroup parent) {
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
		WhsleCustomerAreaDto item = list.get(postion);
		hoder.tv_Code.setText(item.getCode());
		hoder.tv_Name.setText(item.getName());

		// The listener is set again on every bind because a recycled row view can now show a
		// different position; the closure captures this call's postion.
		hoder.ly_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectItem(postion);
			}
		});
		// Both branches set the colour so a recycled view that was once selected does not keep its
		// highlight.
		if (pos == postion) {
			hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ls_press));
		} else {
			hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		return v;
	}
	
	private void selectItem(int postion) {
		// A null or empty list sends nothing; a position outside the list makes list.get throw.
		if(list != null && list.size() > 0){
			Message msg = Message.obtain();
			msg.obj = list.get(postion);
			// pos changes before the redraw request so the new row is painted pressed and the old
			// one reverts to white.
			pos = postion;
			notifyDataSetChanged();
			msg.what = 1000;
			msg.arg1 = flag;
			// Tapping row 2 of an adapter built with flag 5 sends what 1000, arg1 5 and obj
			// list.get(2).
			handler.sendMessage(msg);
		}
	}
	//设置默认选中
	public void setDefSelect(int position){
		// Behaves exactly like a tap, including the Handler message.
		selectItem(position);
	}
	
	class ViewHoder {
		View ly_item;
		
		TextView tv_Code;
		TextView tv_Name;
	}

}
