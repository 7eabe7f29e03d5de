/*
 * Renders the rows of a stock-check detail list. Each row is numbered from 1 and shows the counted
 * quantity and the case count, and the row at CurrenPosition is painted red. When status is 0,
 * tapping a row opens an LsDishItemEditDialog for that item, and when isShowed is also true each
 * row shows a checkbox. Checkbox states live in the static Selectedlist, one flag per row, shared
 * by every instance; the constructor rebuilds it, and the notify methods set, shift or clear it
 * before redrawing. Selection changes go to the handler as messages with what 204 (how many are
 * checked) or 205 (the select-all state).
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltetro.cloud.pos.storemanager.LsDishItemEditDialog;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockCheckDetailDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LsOrderDetailItemAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Index of the highlighted row; as an int field it starts at 0, so the first row is red until
	 * setCurrenPosition changes it.
	 */
	public int CurrenPosition;
	//保存是否选中信息
	public static List<Boolean> Selectedlist;
	public int  getCurrenPosition() {
		return CurrenPosition;
	}

	public void setCurrenPosition(int currenPosition) {
		CurrenPosition = currenPosition;
	}

	LayoutInflater inflater;
	private List<StockCheckDetailDto> list;
	TextView tvdeletenum;
	/**
	 * Selection-mode switch, changed through notifyShowChange, and it only has an effect when
	 * status is 0.
	 */
	public boolean isShowed = false;
	LsDishItemEditDialog itemdialog;
	private Handler  handler;
	/**
	 * 0 turns on row taps and the checkbox mode; any other value leaves the rows read-only.
	 */
	int status;

	
	public LsOrderDetailItemAdapter(List<StockCheckDetailDto> list , Context mContext,Handler handler,int status) {
		this.status = status;
		this.list = list;
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.handler = handler;
		
		// Replaces the static list, so building another adapter also resets the flags this one
		// reads; it starts with one false per row, e.g. three rows give [false,false,false].
		Selectedlist = new ArrayList<>();
		for(int i=0;i<list.size();i++){
			Selectedlist.add(false);
		}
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
	public View getView(final int pos, View v, ViewGroup parent) {
		final ViewHoder hoder;
		if(v == null){
			hoder = new ViewHoder();
			v = LayoutInflater.from(mContext).inflate(R.layout.ls_order_detail_item, null);
			hoder.ly_order_proitem = v.findViewById(R.id.ly_order_proitem);
			hoder.tv_itemName = (TextView)v.findViewById(R.id.tv_itemName);
			hoder.tv_itemCode = (TextView)v.findViewById(R.id.tv_itemCode);
			hoder.tv_dishnum =  (TextView)v.findViewById(R.id.tv_dishnum);
			hoder.tv_dishpkg =  (TextView)v.findViewById(R.id.tv_dishpkg);
			hoder.cbox =   (CheckBox)v.findViewById(R.id.cbox);
			hoder.V_view = v.findViewById(R.id.V_view);
			
			v.setTag(hoder);
		}else{  
			hoder = (ViewHoder)v.getTag();
		}
		final  StockCheckDetailDto item =  list.get(pos);
        // The display number is one-based: pos 0 is shown as "1. " before the item name.
        int n = pos +1;
		hoder.tv_itemName.setText(n+". "+item.ItemName);
		hoder.tv_itemCode.setText(item.ItemCode);
		hoder.tv_dishnum.setText(""+ExtFunc.round0d00(Double.valueOf(item.CheckQty),2));
		hoder.tv_dishpkg.setText(ExtFunc.round0d00(Double.valueOf(item.LargeQty),2)+"箱");
		//设置字体颜色 用于点击单个item时候临时修改颜色
		hoder.tv_itemName.setTextColor(mContext.getResources().getColor(R.color.black_color));
		hoder.tv_dishnum.setTextColor(mContext.getResources().getColor(R.color.black_color));
		hoder.tv_dishpkg.setTextColor(mContext.getResources().getColor(R.color.black_color));
		// The colors were just reset to black because a recycled view may still be red from an
		// earlier row, so only the row matching CurrenPosition ends up red.
		if(CurrenPosition == pos){
			hoder.tv_itemName.setTextColor(mContext.getResources().getColor(R.color.red_color));
			hoder.tv_dishnum.setTextColor(mContext.getResources().getColor(R.color.red_color));
			hoder.tv_dishpkg.setTextColor(mContext.getResources().getColor(R.color.red_color));
		}
//		进行盘点
	      if(status == 0){
			 hoder.ly_order_proitem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog receives the same handler the adapter posts 204 and 205 to,
						// together with the code 201 and this row's index.
						itemdialog = new LsDishItemEditDialog(mContext, R.style.dialog, item,handler,201,pos);
						itemdialog.show();
						// Gives the dialog 200 ms after show() before asking it for the soft
						// keyboard; the task cancels its own Timer so the timer thread does not
						// linger.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								itemdialog.showSoftInputFromWindow();
								timer.cancel();
							}
						}, 200);
					}
				});
		  }
	      
		//判断显示选择框
		 if(status == 0&&isShowed){
			 hoder.cbox.setVisibility(View.VISIBLE);
			 hoder.V_view.setVisibility(View.INVISIBLE);
			 hoder.tv_dishpkg.setEllipsize(TextUtils.TruncateAt.END);
			//监听
			 hoder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Selectedlist.set(pos, isChecked);
					// Recounts all flags instead of keeping a running counter: with
					// [true,false,true] the message carries 2.
					int i = 0;
					for(int j  = 0;j < Selectedlist.size();j++){
						if(Selectedlist.get(j)){
							i++;
						}
					}
					Message ms = Message.obtain();
				    ms.obj = i;
				    ms.what = 204;
				    handler.sendMessage(ms);
				}
			});
			 // Runs after the listener is attached, so if the recycled box's state differs from
			 // the stored flag the listener fires and sends a fresh 204 count.
			 hoder.cbox.setChecked(Selectedlist.get(pos));
			
		}else{
			 // Outside selection mode the checkbox and V_view take no space, and the package text
			 // is no longer cut off with an ellipsis.
			 hoder.cbox.setVisibility(View.GONE);
			 hoder.V_view.setVisibility(View.GONE);
			 hoder.tv_dishpkg.setEllipsize(null);
		}
		
		return v;
	}
	
	public void notifyShowChange(boolean isShowed){
        this.isShowed = isShowed;
        notifyDataSetChanged();
	}
	//刷新 盘点数量监听
	public void notifySelectedChange(){
		// Inserts an unchecked flag at index 0, pushing every existing flag one row down:
		// [true,false] becomes [false,true,false].
		Selectedlist.add(0,false);
		notifyDataSetChanged();
	}
	
	//全选监听
	public void notifySelectedAll(boolean isSelected){
		// Sets every flag to the chosen value, then reports that value to the handler with what
		// 205 before redrawing.
		for(int i = 0 ;i < Selectedlist.size();i++){
			Selectedlist.set(i,isSelected);
		}
		Message ms = Message.obtain();
		ms.obj = isSelected;
		ms.what = 205;
		handler.sendMessage(ms);
        notifyDataSetChanged();
	}
	
	//删除监听
	public void notifyDeleteSelected(){
		// Clears every flag without changing how many there are, so each row's checkbox redraws
		// unchecked.
		for(int i = 0 ;i < Selectedlist.size();i++){
			Selectedlist.set(i,false);
		}
        notifyDataSetChanged();
	}
	
	public void notifyDeleteSelected(List<StockCheckDetailDto> list){
		// Swaps in the new rows; the flag list keeps its existing length while all its flags are
		// cleared.
		this.list = list;
		for(int i = 0 ;i < Selectedlist.size();i++){
			Selectedlist.set(i,false);
		}
        notifyDataSetChanged();
	}
	class ViewHoder{
		  TextView tv_itemName;
		  TextView tv_price;
		  TextView tv_itemCode;
		  TextView tv_dishnum;
		  TextView  tv_dishpkg;
		  CheckBox  cbox;
		  View V_view,ly_order_proitem;
	}

}
