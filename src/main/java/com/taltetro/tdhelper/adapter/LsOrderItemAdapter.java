/*
 * Renders stock-check sheets as cards showing the sheet number, batch number, check range, date,
 * operator, memo and an approval badge. Tapping a card opens LsDishDetailActivity for that sheet.
 * A status of 1 means approved and names the approver; any other value shows the unapproved badge.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.storemanager.LsDishDetailActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockCheckDto;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.StorkDishHttp;

import java.util.List;

public class LsOrderItemAdapter extends BaseAdapter{
	private Context mContext;
	private  List<StockCheckDto> list;
	public   StorkDishHttp dishhttp;
	public LsOrderItemAdapter(List<StockCheckDto> list, Context mContext,Handler handler) {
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
	public View getView(int postion, View v, ViewGroup parent) {
		ViewHoder hoder;
		if(v == null){
			hoder = new ViewHoder();
			v = LayoutInflater.from(mContext).inflate(R.layout.lsorder_item, null);
			hoder.tv_checkrange = (TextView)v.findViewById(R.id.tv_checkrange);
			hoder.tv_batchno = (TextView)v.findViewById(R.id.tv_batchno);
			hoder.ly_orderitem = v.findViewById(R.id.ly_orderitem);
			hoder.tv_sheetno = (TextView)v.findViewById(R.id.tv_sheetno);
			hoder.tv_status =  (TextView)v.findViewById(R.id.tv_status);
			hoder.tv_opentime =  (TextView)v.findViewById(R.id.tv_opentime);
			hoder.tv_branch =  (TextView)v.findViewById(R.id.tv_branch);
			hoder.tv_ApproveName =  (TextView)v.findViewById(R.id.tv_ApproveName);
			hoder.tv_OperName =  (TextView)v.findViewById(R.id.tv_OperName);
			hoder.tv_memo =   (TextView) v.findViewById(R.id.tv_memo);
			v.setTag(hoder);
		}else{  
			hoder = (ViewHoder)v.getTag();
		}
		// Captured as final so the click listener below opens the sheet this view currently shows.
		final  StockCheckDto item =  list.get(postion);
		hoder.tv_sheetno.setText(item.getSheetNo());
		hoder.tv_batchno.setText(item.getCheckBatchNo());
		hoder.tv_checkrange.setText(item.getCheckRange()+":");
		// Only a status of exactly 1 counts as approved (orange badge and approver name); 0 or any
		// other number gets the blue 未审核 badge and 审核人:无.
		if(1 == item.getStatus()){
			hoder.tv_status.setText("已审核");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));
			hoder.tv_ApproveName.setText("审核人:"+item.getApproveName());
		}else{
			hoder.tv_status.setText("未审核");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_circle_bt));
			hoder.tv_ApproveName.setText("审核人:无");
		}
		hoder.tv_opentime.setText(""+item.getOperDate());
		// The store name comes from the system parameter BranchName, with an empty string as the
		// default, so every card shows the same store and not a value taken from the sheet.
		hoder.tv_branch.setText("门店:"+SysParm.getSystem("BranchName",""));
		hoder.tv_OperName.setText("制单人:"+item.getOperName());
		
		// A null memo and the literal text "null" both show 备注: 无; the single | evaluates both
		// sides, and "null".equals(null) simply returns false.
		if(item.getMemo()==null | "null".equals(item.getMemo())){
			hoder.tv_memo.setText("备注: 无");
		}else{
			hoder.tv_memo.setText("备注:"+item.getMemo());
		}
		
		// The listener is set again on every bind so a recycled card opens its current item; the
		// detail screen receives the sheet id as sheetid and the numeric status as status.
		hoder.ly_orderitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,LsDishDetailActivity.class);
				it.putExtra("sheetid",item.getId());
				it.putExtra("status",item.getStatus());
				mContext.startActivity(it);
			}
		});
		
		return v;
	}
	class ViewHoder{
		  TextView tv_sheetno;
		  TextView tv_opentime;
		  TextView tv_status;
		  TextView tv_branch;
		  TextView tv_batchno;
		  TextView  tv_ApproveName,tv_OperName,tv_memo;
		  TextView  tv_checkrange;
		  View ly_orderitem;
	}

}
