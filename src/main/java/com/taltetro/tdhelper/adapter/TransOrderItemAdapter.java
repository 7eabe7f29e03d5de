/*
 * Binds sheet headers into list rows and opens TransOrderDetailActivity for the tapped sheet. Each
 * row shows type, number, a status badge, maker, dates, branches, delivery and receipt state,
 * amount and memo. The amount is masked unless Constant.HasInPriceCreateGrant is "Y". A click
 * passes the sheet's id, status, TwiceApproverId and TransNo as intent extras.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.transfer.TransOrderDetailActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.chainSheetMasterDto;

import java.util.List;

public class TransOrderItemAdapter extends BaseAdapter {
	private List<chainSheetMasterDto> list;
	private Context mContext;
	public TransOrderItemAdapter(List<chainSheetMasterDto> list,Context mContext) {
		this.list=list;
		this.mContext=mContext;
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
		// The holder is stored as the view's tag on first inflation, so a recycled row skips the
		// findViewById lookups.
		ViewHoder hoder;
		if(v==null){
			hoder = new ViewHoder();
			v = LayoutInflater.from(mContext).inflate(R.layout.req_order_item, null);
			hoder.ly_orderitem=v.findViewById(R.id.ly_orderitem);
			hoder.tv_sheetype=(TextView) v.findViewById(R.id.tv_sheetype);
			hoder.tv_sheetno=(TextView) v.findViewById(R.id.tv_sheetno);
			hoder.tv_status=(TextView) v.findViewById(R.id.tv_status);
			hoder.tv_opentime=(TextView) v.findViewById(R.id.tv_opentime);
			hoder.tv_center=(TextView) v.findViewById(R.id.tv_center);
			hoder.tv_branch=(TextView) v.findViewById(R.id.tv_branch);
			hoder.tv_money=(TextView) v.findViewById(R.id.tv_money);
			hoder.tv_handlers=(TextView) v.findViewById(R.id.tv_handlers);
			hoder.tv_validatedate=(TextView) v.findViewById(R.id.tv_validatedate);
			hoder.tv_SendStatus=(TextView) v.findViewById(R.id.tv_SendStatus);
			hoder.tv_receiveStatus=(TextView) v.findViewById(R.id.tv_receiveStatus);
			hoder.tv_memo=(TextView) v.findViewById(R.id.tv_memo);
			v.setTag(hoder);
		}else{
			hoder=(ViewHoder) v.getTag();
		}
		final chainSheetMasterDto item = list.get(postion);
		// A TransNo of "db", ignoring case and surrounding spaces, is labelled a transfer sheet
		// and any other value a requisition sheet; getTransNo must not return null here.
		if("db".equals(item.getTransNo().trim().toLowerCase())){
			hoder.tv_sheetype.setText("调拨单");
		}else{
			hoder.tv_sheetype.setText("要货单");
		}
		hoder.tv_sheetno.setText(item.getSheetNo());
		// The order of tests matters: status 1 with a positive TwiceApproverId gets the
		// transferred-out badge, and status 0 gets the unreviewed badge. Every other status,
		// including 1 with no second approver, gets the reviewed badge.
		if(item.getStatus()==1&&item.getTwiceApproverId()>0){
			hoder.tv_status.setText("已调出");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));
		}else if(item.getStatus()==0){
			hoder.tv_status.setText("未审核");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_circle_bt));
		}else{
			hoder.tv_status.setText("已审核");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));
		}
		
		// A null maker or the literal text "null" leaves only the maker label.
		if(item.getOperName()==null|"null".equals(item.getOperName())){
			hoder.tv_handlers.setText("制单人");
		}else{
			hoder.tv_handlers.setText("制单人  "+ item.getOperName());
		}
		hoder.tv_opentime.setText(""+item.getOperDate());
		hoder.tv_center.setText(item.getBranchName());
		hoder.tv_branch.setText(item.getDBbranchName());
		// Delivery and receipt codes 0, 1 and 2 map to none, partial and full; any other code sets
		// no text, so a recycled row keeps its previous label.
		if (item.getDeliverStatus()==0) {
			hoder.tv_SendStatus.setText("未发货");
		} else if (item.getDeliverStatus()==1) {
			hoder.tv_SendStatus.setText("部分发货");
		} else if (item.getDeliverStatus()==2) {
			hoder.tv_SendStatus.setText("已发货");
		}
		if (item.getReceiveStatus()==0) {
			hoder.tv_receiveStatus.setText("未收货");
		} else if (item.getReceiveStatus()==1) {
			hoder.tv_receiveStatus.setText("部分收货");
		} else if (item.getReceiveStatus()==2) {
			hoder.tv_receiveStatus.setText("已收货");
		}
		if ("Y".equals(Constant.HasInPriceCreateGrant)) {
			hoder.tv_money.setText("金额  " + item.getAmount());
		} else {
			hoder.tv_money.setText("金额  --");
		}
		hoder.tv_validatedate.setText("有效日期  "+item.getValidDate());
		boolean equals = "null".equals(item.getMemo());
		if(item.getMemo()==null|equals){
			hoder.tv_memo.setText("备注");
		}else{
			hoder.tv_memo.setText("备注  "+item.getMemo());
		}
		// The listener is replaced on each bind, so it always captures this row's item rather than
		// one from an earlier binding of the view.
		hoder.ly_orderitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent is built and started on a new thread rather than on the click's
				// thread.
				new Thread(){
					@Override
					public void run() {
						Intent it=new Intent(mContext, TransOrderDetailActivity.class);
						it.putExtra("sheetid", item.getId());
						it.putExtra("status", item.getStatus());
						it.putExtra("TwiceApproverId", item.getTwiceApproverId());
						it.putExtra("TransNo", item.getTransNo());
						mContext.startActivity(it);
					}
				}.start();
			}
		});
		
		return v;
	}
	class ViewHoder{
		View ly_orderitem;
		TextView tv_sheetype,tv_sheetno,tv_status,
		tv_opentime,tv_center,tv_branch,tv_money,
		tv_handlers,tv_validatedate,tv_SendStatus,
		tv_receiveStatus,tv_memo;
	}
}
