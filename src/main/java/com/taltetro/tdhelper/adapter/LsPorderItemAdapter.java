/*
 * Renders purchase-type stock sheets as cards with the transaction number, sheet number, vendor,
 * store, handler, amount, memo and an approval badge. Tapping a card starts LsPurcDetailActivity
 * with the sheet's id and status. The status arrives as text and is matched after trimming, either
 * as a label or as a digit. The amount is hidden when Constant.HasInPriceCreateGrant is "N".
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
import com.taltetro.cloud.pos.purcharse.LsPurcDetailActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheet;

import java.util.List;

public class LsPorderItemAdapter extends BaseAdapter{
	private Context mContext;
	private  List<StockSheet> list;
	
	public LsPorderItemAdapter(List<StockSheet> list, Context mContext) {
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
			v = LayoutInflater.from(mContext).inflate(R.layout.p_order_item, null);
			hoder.ly_orderitem = v.findViewById(R.id.ly_orderitem);
			hoder.tv_sheetype = (TextView)v.findViewById(R.id.tv_sheetype);
			hoder.tv_sheetno = (TextView)v.findViewById(R.id.tv_sheetno);
			hoder.tv_status =  (TextView)v.findViewById(R.id.tv_status);
			hoder.tv_opentime =  (TextView)v.findViewById(R.id.tv_opentime);
			hoder.tv_vendor =   (TextView) v.findViewById(R.id.tv_vendor);
			hoder.tv_branch =  (TextView)v.findViewById(R.id.tv_branch);
			hoder.tv_money =  (TextView)v.findViewById(R.id.tv_money);
			hoder.tv_handlers =  (TextView)v.findViewById(R.id.tv_handlers);
			hoder.tv_memo =   (TextView) v.findViewById(R.id.tv_memo);
			v.setTag(hoder);
		}else{  
			hoder = (ViewHoder)v.getTag();
		}
		final  StockSheet item =  list.get(postion);
		hoder.tv_sheetype.setText(item.getTransNo());
		hoder.tv_sheetno.setText(item.getSheetNo());
		// A trimmed status of "1" or 已审核 gives the orange badge, and "0" or 未审核 gives the blue
		// one; e.g. " 1 " trims to "1" and counts as approved.
		if("已审核".equals(item.getStatus().trim())|"1".equals(item.getStatus().trim())){
			hoder.tv_status.setText("已审核");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));
		}else if("未审核".equals(item.getStatus().trim())|"0".equals(item.getStatus().trim())){
			hoder.tv_status.setText("未审核");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_circle_bt));
		}else{
			// Any other status clears both the text and the background, so a recycled card does
			// not keep the previous sheet's badge.
			hoder.tv_status.setText("");
			hoder.tv_status.setBackground(null);
		}
		// A null worker name or the text "null" leaves just the 经手人 label with no name after it.
		if(item.getWorkerName()==null | "null".equals(item.getWorkerName())){
			hoder.tv_handlers.setText("经手人");
		}else{
			hoder.tv_handlers.setText("经手人 "+item.getWorkerName());
		}
		
		hoder.tv_opentime.setText(""+item.getOperDate());
		hoder.tv_vendor.setText(item.getVendorName());
		hoder.tv_branch.setText("门店 "+item.getBranchName());
		// With the flag set to "N" the amount is masked as 金额 --; otherwise getAmount is converted
		// with Double.valueOf and passed to ExtFunc.round0d00 with 2.
		if("N".equals(Constant.HasInPriceCreateGrant)){
			hoder.tv_money.setText("金额 --");
		}else{
			hoder.tv_money.setText("金额 "+ExtFunc.round0d00(Double.valueOf(item.getAmount()),2));
		}
		
		// Uses the same null-or-"null" rule as the worker name, falling back to the bare 备注 label.
		if(null == item.getMemo()|"null".equals(item.getMemo())){
			hoder.tv_memo.setText("备注");
		}else{
			hoder.tv_memo.setText("备注 "+item.getMemo());
		}
		hoder.ly_orderitem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap builds the intent and calls startActivity inside a new Thread, passing
				// sheetid and the status string unchanged.
				new Thread() {
					@Override
					public void run() {
						Intent it = new Intent(mContext,LsPurcDetailActivity.class);
						it.putExtra("sheetid",item.getId());
						it.putExtra("status",item.getStatus());
						mContext.startActivity(it);
					}
				}.start();
			}
		});
		
		return v;
	}
	class ViewHoder{
		  TextView tv_sheetype;
		  TextView tv_sheetno;
		  TextView tv_status;
		  TextView  tv_vendor,tv_branch,tv_opentime,tv_money,tv_handlers,tv_memo;
		  View ly_orderitem;
	}

}
