/*
 * Fills a list of category rows, each showing the category's Name and a count badge taken from
 * listNum at the same position. currentIndex marks the selected row, which is painted white while
 * every other row is light grey.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter{
	private List<Category> list;
	private Context mContext;
	/**
	 * Parallel to list: listNum.get(i) is the count for list.get(i), so it must be non-null and at
	 * least as long as list.
	 */
	private List<Double> listNum;

	public CategoryAdapter(List<Category> list, Context mContext,List<Double> listNum) {
		this.list = list;
		this.mContext = mContext;
		this.listNum=listNum;
	}

	public int currentIndex=0;//当前选择的分类下标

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
	public View getView(int postion, View view, ViewGroup parent) {
		ViewHoder hoder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_catagory, null);
			hoder = new ViewHoder();
			hoder.tvNum = (TextView) view.findViewById(R.id.tvNum);		
			hoder.tvName = (TextView) view.findViewById(R.id.tvName);
			view.setTag(hoder);
		} else {
			hoder = (ViewHoder) view.getTag();
		}

		hoder.tvName.setText(list.get(postion).Name);
		// Both colours are set on every bind because a recycled row may still carry another row's
		// background.
		if (postion == currentIndex) {
			hoder.tvName.setBackgroundResource(R.color.white_color);
		} else {
			hoder.tvName.setBackgroundResource(R.color.light_grey);
		}
		// The Double unboxes for the comparison, so a count of 0.0 hides the badge; e.g. listNum
		// [0.0, 3.0] hides it on row 0 and shows ExtFunc.parseMYDouble("3.0") on row 1.
		if(listNum.get(postion)==0){
			hoder.tvNum.setVisibility(View.GONE);
		}else{
			hoder.tvNum.setVisibility(View.VISIBLE);
			hoder.tvNum.setText(ExtFunc.parseMYDouble(""+String.valueOf(listNum.get(postion))));
		}
		return view;
	}

	class ViewHoder {
		TextView tvNum;//分类商品数量
		TextView tvName;//分类名称
	}

}
