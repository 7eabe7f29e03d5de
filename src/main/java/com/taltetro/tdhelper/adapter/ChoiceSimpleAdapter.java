/*
 * Lists Obj names as a single-choice menu: the tapped row turns blue with its iv_right image
 * shown, while the rest stay black with the image gone. Each tap stores the row in pos, redraws,
 * and sends the tapped Obj to the Handler.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.tdhelper.Obj;
import com.taltetro.tdhelper.R;

import java.util.List;

public class ChoiceSimpleAdapter extends BaseAdapter {
	/**
	 * The list is static and holds the list of the instance constructed last. Each instance keeps
	 * and shows its own list.
	 */
	public static List<Obj> list;
	/**
	 * mList and the static list start as the same reference; only the static one is replaced when
	 * another adapter is built.
	 */
	private List<Obj> mList;
	private Context mContext;
	/**
	 * -1 means no row is chosen, so nothing is highlighted until the first tap.
	 */
	public int pos = -1;// 点击的索引
	public Handler handler;
	public int flag;

	public ChoiceSimpleAdapter(List<Obj> list, Context mContext, Handler handler, int flag) {
		ChoiceSimpleAdapter.list = list;
		this.mList = list;
		this.mContext = mContext;
		this.handler = handler;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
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
			v = LayoutInflater.from(mContext).inflate(R.layout.simple_item, null);
			hoder.iv_right = (ImageView) v.findViewById(R.id.iv_right);
			hoder.tv_item = (TextView) v.findViewById(R.id.tv_item);
			hoder.ly_item = v.findViewById(R.id.ly_item);
			v.setTag(hoder);
		} else {
			hoder = (ViewHoder) v.getTag();
		}
		final Obj item = mList.get(postion);
		hoder.tv_item.setText(item.getName());

		hoder.ly_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting pos before notifyDataSetChanged makes the redraw move the highlight to
				// this row; the Message then carries what 1000, arg1 flag and obj the tapped Obj,
				// and sendMessage needs a non-null handler.
				pos = postion;
				notifyDataSetChanged();
				Message ms = Message.obtain();
				ms.what = 1000;
				ms.arg1 = flag;
				ms.obj = item;
				handler.sendMessage(ms);
			}
		});
		// Both branches run on every bind because recycled rows keep the colour and image
		// visibility of the row they last showed.
		if (pos == postion) {
			hoder.tv_item.setTextColor(mContext.getResources().getColor(R.color.blue_color));
			hoder.iv_right.setVisibility(View.VISIBLE);
		} else {
			hoder.tv_item.setTextColor(mContext.getResources().getColor(R.color.color_black4));
			hoder.iv_right.setVisibility(View.GONE);
		}
		return v;
	}

	class ViewHoder {
		TextView tv_item;
		View ly_item;
		ImageView iv_right;
	}

}
