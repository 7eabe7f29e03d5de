/*
 * Shows sheet headers in the order-list row layout so that one sheet can be picked and returned to
 * the calling Activity. Type, maker, delivery, receipt, amount and memo follow the same label
 * rules as the order list, but the status badge always reads reviewed. Tapping a row sets result
 * code 201 with the sheet inside a Bundle and finishes the Activity.
 */
package com.taltetro.tdhelper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.chainSheetMasterDto;

import java.util.List;

public class TransSimpleOrderItemAdapter extends BaseAdapter {
	private List<chainSheetMasterDto> list;
	/**
	 * Held as an Activity rather than a plain Context because the click handler calls setResult
	 * and finish on it.
	 */
	private Activity mContext;
	private String VoucherNo;

	public TransSimpleOrderItemAdapter(List<chainSheetMasterDto> list, Activity mContext, String VoucherNo) {
		this.list = list;
		this.mContext = mContext;
		this.VoucherNo = VoucherNo;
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
		if (v == null) {
			hoder = new ViewHoder();
			v = LayoutInflater.from(mContext).inflate(R.layout.req_order_item, null);
			hoder.ly_orderitem = v.findViewById(R.id.ly_orderitem);
			hoder.tv_sheetype = (TextView) v.findViewById(R.id.tv_sheetype);
			hoder.tv_sheetno = (TextView) v.findViewById(R.id.tv_sheetno);
			hoder.tv_status = (TextView) v.findViewById(R.id.tv_status);
			hoder.tv_opentime = (TextView) v.findViewById(R.id.tv_opentime);
			hoder.tv_center = (TextView) v.findViewById(R.id.tv_center);
			hoder.tv_branch = (TextView) v.findViewById(R.id.tv_branch);
			hoder.tv_money = (TextView) v.findViewById(R.id.tv_money);
			hoder.tv_handlers = (TextView) v.findViewById(R.id.tv_handlers);
			hoder.tv_validatedate = (TextView) v.findViewById(R.id.tv_validatedate);
			hoder.tv_SendStatus = (TextView) v.findViewById(R.id.tv_SendStatus);
			hoder.tv_receiveStatus = (TextView) v.findViewById(R.id.tv_receiveStatus);
			hoder.tv_memo = (TextView) v.findViewById(R.id.tv_memo);
			hoder.ivRight = (ImageView) v.findViewById(R.id.ivRight);
			v.setTag(hoder);
		} else {
			hoder = (ViewHoder) v.getTag();
		}
		final chainSheetMasterDto item = list.get(postion);
		// "db" after trimming and lower-casing means a transfer sheet, anything else a
		// requisition; TransNo must be non-null.
		if ("db".equals(item.getTransNo().trim().toLowerCase())) {
			hoder.tv_sheetype.setText("调拨单");
		} else {
			hoder.tv_sheetype.setText("要货单");
		}
		hoder.tv_sheetno.setText(item.getSheetNo());
		// There is no status test here, so every row gets the reviewed text and the orange badge.
		hoder.tv_status.setText("已审核");
		hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));

		if (item.getOperName() == null | "null".equals(item.getOperName())) {
			hoder.tv_handlers.setText("制单人");
		} else {
			hoder.tv_handlers.setText("制单人 " + item.getOperName());
		}
		hoder.tv_opentime.setText("" + item.getOperDate());
		hoder.tv_center.setText(item.getBranchName());
		hoder.tv_branch.setText(item.getDBbranchName());
		// Codes 0 to 2 set the text; any other code leaves a recycled row's earlier text in place.
		if (item.getDeliverStatus() == 0) {
			hoder.tv_SendStatus.setText("未发货");
		} else if (item.getDeliverStatus() == 1) {
			hoder.tv_SendStatus.setText("部分发货");
		} else if (item.getDeliverStatus() == 2) {
			hoder.tv_SendStatus.setText("已发货");
		}
		if (item.getReceiveStatus() == 0) {
			hoder.tv_receiveStatus.setText("未收货");
		} else if (item.getReceiveStatus() == 1) {
			hoder.tv_receiveStatus.setText("部分收货");
		} else if (item.getReceiveStatus() == 2) {
			hoder.tv_receiveStatus.setText("已收货");
		}
		// The amount is shown only when Constant.HasInPriceCreateGrant is exactly "Y"; otherwise
		// dashes take its place.
		if ("Y".equals(Constant.HasInPriceCreateGrant)) {
			hoder.tv_money.setText("金额 " + item.getAmount());
		} else {
			hoder.tv_money.setText("金额 --");
		}
		hoder.tv_validatedate.setText("有效日期: " + item.getValidDate());
		boolean equals = "null".equals(item.getMemo());
		if (item.getMemo() == null | equals) {
			hoder.tv_memo.setText("备注");
		} else {
			hoder.tv_memo.setText("备注 " + item.getMemo());
		}
		if (VoucherNo != null && VoucherNo.equals(item.getSheetNo())) {
		}
		hoder.ly_orderitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is nested: the Bundle goes in under "bdstockSheet" and holds the item
				// under "stockSheet". putSerializable needs the DTO type to implement
				// Serializable.
				Intent it = new Intent();
				Bundle bd = new Bundle();
				bd.putSerializable("stockSheet", item);
				it.putExtra("bdstockSheet", bd);
				// Result code 201 goes to whichever Activity started this one for a result, and
				// finish closes the picker at once.
				mContext.setResult(201, it);
				mContext.finish();
			}
		});
		return v;
	}

	class ViewHoder {
		View ly_orderitem;
		ImageView ivRight;
		TextView tv_sheetype, tv_sheetno, tv_status, tv_opentime, tv_center, tv_branch, tv_money, tv_handlers,
				tv_validatedate, tv_SendStatus, tv_receiveStatus, tv_memo;
	}
}
