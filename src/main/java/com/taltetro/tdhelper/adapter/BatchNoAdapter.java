/*
 * Lists check sheets (LsdishBatch) with range label, time and sheet number, and tracks one
 * selected row. A tap or setDefSelect goes through selectItem, which stores the index in pos, asks
 * for a redraw so getView paints only that row pressed, and posts the chosen sheet to the Handler.
 * The flag from the constructor rides in arg1 so one Handler can serve several adapters.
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

import com.taltetro.tdhelper.LsdishBatch;
import com.taltetro.tdhelper.R;

import java.util.List;

public class BatchNoAdapter extends BaseAdapter{
	public List<LsdishBatch> list;
	private Context mContext;
	/**
	 * Overwritten on every getView call, so it holds only the most recently bound row's holder.
	 */
	ViewHoder hoder = null;
	private Handler handler;
	/**
	 * -1 matches no position, so no row is highlighted until a selection is made.
	 */
	public int pos = -1;//选中条目位置
	public int flag;
	public BatchNoAdapter(List<LsdishBatch> list, Context mContext,Handler handler,int flag) {
		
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
			v = LayoutInflater.from(mContext).inflate(R.layout.item_batchno, null);

			hoder.tv_dishrange = (TextView) v.findViewById(R.id.tv_dishrange);
			hoder.tv_opentime = (TextView) v.findViewById(R.id.tv_opentime);
			hoder.tv_batchno = (TextView) v.findViewById(R.id.tv_batchno);
			hoder.ly_item = v.findViewById(R.id.ly_item);
			
			v.setTag(hoder);
		} else {
			hoder = (ViewHoder) v.getTag();
		}
		LsdishBatch item = list.get(postion);
		// Range values outside 0 to 3 leave the label as it was, which on a recycled row is the
		// previous item's text.
		switch (item.getCheckRange()) {
			case 0:
				hoder.tv_dishrange.setText("单品盘点");
				break;
			case 1:
				hoder.tv_dishrange.setText("类别盘点");
				break;
			case 2:
				hoder.tv_dishrange.setText("品牌盘点");
				break;
			case 3:
				hoder.tv_dishrange.setText("全场盘点");
				break;
		}
		hoder.tv_opentime.setText(item.getOperDate());
		hoder.tv_batchno.setText(item.getSheetNo());

		// Reassigned on each bind since a recycled view may now stand for another position.
		hoder.ly_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectItem(postion);
			}
		});
		if (pos == postion) {
			hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ls_press));
		} else {
			hoder.ly_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		return v;
	}
	
	private void selectItem(int postion) {
		// A null or empty list sends nothing; an index past the end makes list.get throw.
		if(list != null && list.size() > 0){
			Message msg = Message.obtain();
			msg.obj = list.get(postion);
			// pos is set before the redraw request so the new row turns pressed and the old one
			// white in the same pass.
			pos = postion;
			notifyDataSetChanged();
			msg.what = 1000;
			msg.arg1 = flag;
			// The receiver sees what 1000, arg1 equal to this adapter's flag and the LsdishBatch
			// in obj.
			handler.sendMessage(msg);
		}
	}
	//设置默认选中
	public void setDefSelect(int position){
		selectItem(position);
	}
	
	class ViewHoder {
		View ly_item;

		TextView tv_dishrange;
		TextView tv_opentime;
		TextView tv_batchno;
	}

}
