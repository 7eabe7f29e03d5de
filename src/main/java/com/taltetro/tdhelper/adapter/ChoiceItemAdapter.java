/*
 * Shows CheckDetail rows with code and name as a single-selection list; a tap records the row
 * index in pos, redraws the list, and reports the tapped item to the supplied Handler.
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

import com.taltetro.tdhelper.CheckDetail;
import com.taltetro.tdhelper.R;

import java.util.List;

public class ChoiceItemAdapter extends BaseAdapter {
	/**
	 * Static, so each new instance replaces the list that every existing ChoiceItemAdapter reads
	 * in getCount and getView.
	 */
	public static List<CheckDetail> list;
	private Context mContext;
	public int pos = -1;// 点击的索引
	public Handler handler;
	/**
	 * Copied into arg1 of each click Message, so one Handler can receive from several adapters
	 * told apart by flag.
	 */
	public int flag;

	public ChoiceItemAdapter(List<CheckDetail> list, Context mContext, Handler handler, int flag) {
		ChoiceItemAdapter.list = list;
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
	public View getView(final int postion, View v, ViewGroup parent) {
		ViewHoder hoder;
		if (v == null) {
			hoder = new ViewHoder();
			v = LayoutInflater.from(mContext).inflate(R.layout.simple_like_list_item, null);
			hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
			hoder.ItemCode = (TextView) v.findViewById(R.id.tv_itemcode);
			hoder.ly_item = v.findViewById(R.id.ly_item);
			v.setTag(hoder);
		} else {
			hoder = (ViewHoder) v.getTag();
		}
		final CheckDetail item = list.get(postion);
		hoder.ItemCode.setText(item.getCode());
		hoder.tv_item.setText(item.getName());

		// A new listener is attached on every bind because postion and item are captured per bind
		// and a recycled row must report its current item; the Message carries what 1000, arg1
		// flag and obj the CheckDetail, and handler must be non-null.
		hoder.ly_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos = postion;
				notifyDataSetChanged();
				Message ms = Message.obtain();
				ms.what = 1000;
				ms.arg1 = flag;
				ms.obj = item;
				handler.sendMessage(ms);
			}
		});
		if (pos == postion) {
			hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ls_press));
		} else {
			hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		return v;
	}

	class ViewHoder {
		TextView tv_item;
		View ly_item;
		TextView ItemCode;//项目代码
	}

}
