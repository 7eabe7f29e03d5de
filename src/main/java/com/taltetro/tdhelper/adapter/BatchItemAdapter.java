/*
 * Renders check sheets (LsdishBatch) as list rows and opens LsBatchDetailActivity for the tapped
 * one. Each row shows the range label, sheet number, approval badge, time, branch, maker and memo.
 * getView reuses a row's ViewHoder through the view tag and refills every field from the item at
 * that position. The tapped sheet's id and status are handed to the detail screen as Intent
 * extras.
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

import com.taltetro.cloud.pos.storemanager.LsBatchDetailActivity;
import com.taltetro.tdhelper.LsdishBatch;
import com.taltetro.tdhelper.R;

import java.util.List;

/**
 * 盘点流程，盘点单据列表
 */
public class BatchItemAdapter extends BaseAdapter {
	private List<LsdishBatch> list;
	private Context mContext;
	public BatchItemAdapter(List<LsdishBatch> list, Context mContext,Handler handler) {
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
		// A local holder, unlike the shared field in the selection adapters, so each call only
		// touches the views of the row it returns.
		ViewHoder hoder;
		if (v == null) {
			hoder = new ViewHoder();
			v = LayoutInflater.from(mContext).inflate(R.layout.batch_item, null);
			
			hoder.tv_orderange = (TextView) v.findViewById(R.id.tv_orderange);
			hoder.ly_orderitem = v.findViewById(R.id.ly_orderitem);
			hoder.tv_sheetno = (TextView) v.findViewById(R.id.tv_sheetno);
			hoder.tv_status = (TextView) v.findViewById(R.id.tv_status);
			hoder.tv_opentime = (TextView) v.findViewById(R.id.tv_opentime);
			hoder.tv_branch = (TextView) v.findViewById(R.id.tv_branch);
			hoder.tv_ApproveName = (TextView) v.findViewById(R.id.tv_ApproveName);
			hoder.tv_OperName = (TextView) v.findViewById(R.id.tv_OperName);
			hoder.tv_memo = (TextView) v.findViewById(R.id.tv_memo);
			v.setTag(hoder);
		} else {
			hoder = (ViewHoder) v.getTag();
		}
		// final so the click listener below captures the item bound in this call.
		final LsdishBatch item = list.get(postion);
		//盘点范围，0单品盘点，1类别盘点，2品牌盘点，3全场盘点
		switch (item.getCheckRange()){
			// Range values outside 0 to 3 leave the text untouched, so a recycled row would keep
			// the label it showed before.
			case 0:
				hoder.tv_orderange.setText("单品盘点");
				break;
			case 1:
				hoder.tv_orderange.setText("类别盘点");
				break;
			case 2:
				hoder.tv_orderange.setText("品牌盘点");
				break;
			case 3:
				hoder.tv_orderange.setText("全场盘点");
				break;
		}
		hoder.tv_sheetno.setText(item.getSheetNo());//批号
		// Only status 1 counts as approved; any other value, including 0, takes the unapproved
		// branch with the blue badge and no approver name.
		if(1 == item.getStatus()){
			hoder.tv_status.setText("已审核");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));
			hoder.tv_ApproveName.setText("审核人:"+item.getApproveName());
		}else{
			hoder.tv_status.setText("未审核");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_circle_bt));
			hoder.tv_ApproveName.setText("审核人:无");
		}
		// Concatenation with an empty string turns the value into text; a null reference would
		// print as the word null.
		hoder.tv_opentime.setText(""+item.getOperDate());
		hoder.tv_branch.setText("门店:"+item.getBranchName());
		hoder.tv_OperName.setText("制单人:"+item.getOperName());
		// Both a null memo and the literal text "null" show the placeholder instead of the value.
		if(item.getMemo() == null | "null".equals(item.getMemo())){
			hoder.tv_memo.setText("备注: 无");
		}else{
			hoder.tv_memo.setText("备注:"+item.getMemo());
		}
		
		hoder.ly_orderitem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Intent is built and started on a new thread on each tap; the extras carry
				// the sheet id under Batchsheetid and its status under Status, keys defined by
				// LsBatchDetailActivity.
				new Thread(){
					public void run() {
						Intent it = new Intent(mContext,LsBatchDetailActivity.class);
						it.putExtra(LsBatchDetailActivity.Batchsheetid,item.getId());
						it.putExtra(LsBatchDetailActivity.Status,item.getStatus());
						mContext.startActivity(it);
					};
				}.start();
			}
		});
		return v;
	}

	class ViewHoder {
		View ly_orderitem;
		TextView tv_orderange,tv_sheetno,tv_status,tv_opentime,tv_branch,tv_ApproveName
		,tv_OperName,tv_memo;
	}

}
