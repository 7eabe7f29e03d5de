/*
 * Binds a list of wholesale sheet records to list rows, each showing type label, number, status
 * badge, time, customer, branch, amount, handler and memo. Tapping a row opens
 * WsorderDetailActivity with that sheet's id, status and TransNo. getView recycles rows through a
 * ViewHoder kept in each view's tag, so the findViewById lookups run once per inflated row.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.wholesale.WsorderDetailActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.WhsleSheetMasterDto;

import java.util.List;

public class WsorderItemAdapter extends BaseAdapter {
	private Context mContext;
	private List<WhsleSheetMasterDto> list;

	public WsorderItemAdapter(List<WhsleSheetMasterDto>  data, Context mContext) {
		this.list = data;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list never calls getView, which reads list.get
		// without a null check.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int i) {
		return (list == null) ? null : list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}


	@Override
	public View getView(int postion, View v, ViewGroup parent) {
		ViewHoder hoder;
		// Only a fresh row inflates the layout and looks up its views; the holder is attached with
		// setTag so a recycled row reaches the same views through getTag in the else branch.
		if (v == null) {
			hoder = new ViewHoder();
			v = LayoutInflater.from(mContext).inflate(R.layout.p_order_item,
					null);
			hoder.ly_orderitem = v.findViewById(R.id.ly_orderitem);
			hoder.tv_sheetype = (TextView) v.findViewById(R.id.tv_sheetype);
			hoder.tv_sheetno = (TextView) v.findViewById(R.id.tv_sheetno);
			hoder.tv_status = (TextView) v.findViewById(R.id.tv_status);
			hoder.tv_opentime = (TextView) v.findViewById(R.id.tv_opentime);
			hoder.tv_vendor = (TextView) v.findViewById(R.id.tv_vendor);
			hoder.tv_branch = (TextView) v.findViewById(R.id.tv_branch);
			hoder.tv_money = (TextView) v.findViewById(R.id.tv_money);
			hoder.tv_handlers = (TextView) v.findViewById(R.id.tv_handlers);
			hoder.tv_memo = (TextView) v.findViewById(R.id.tv_memo);
			v.setTag(hoder);
		} else {
			hoder = (ViewHoder) v.getTag();
		}
		final WhsleSheetMasterDto item = list.get(postion);

        // TransNo codes are compared upper-cased, so "sw" also reads as SW; the next block accepts
        // the two labels themselves as the stored value.
        if("SW".equals(item.getTransNo().toUpperCase())){
            hoder.tv_sheetype.setText("销售单");
        }else if("SR".equals(item.getTransNo().toUpperCase())){
            hoder.tv_sheetype.setText("退货单");
        }

        //兼容处理：单据类型可能是SW、SR，也可能直接是中文
		if("销售单".equals(item.getTransNo())){
			hoder.tv_sheetype.setText("销售单");
		}else if("退货单".equals(item.getTransNo())){
			hoder.tv_sheetype.setText("退货单");
		}
		hoder.tv_sheetno.setText(item.getSheetNo());
		// Statuses 1 and 0 set the text and the background; any other clears them.
		if (item.getStatus() == 1) {
			hoder.tv_status.setText("已审核");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(
					R.drawable.bg_orange_circle_bt));

		} else if (item.getStatus() == 0) {
			hoder.tv_status.setText("未审核");
			hoder.tv_status.setBackground(mContext.getResources().getDrawable(
					R.drawable.bg_blue_circle_bt));
		} else {
			hoder.tv_status.setText("");
			hoder.tv_status.setBackground(null);
		}

		// A null handler name, or the literal text "null", shows only the label with no name after
		// it.
		if (item.getWorkderName() == null | "null".equals(item.getWorkderName())){
			hoder.tv_handlers.setText("经手人");
		}else
			hoder.tv_handlers.setText("经手人 "+item.getWorkderName());

		// Concatenating with "" converts the value to text via String.valueOf, so a null shows as
		// "null".
		hoder.tv_opentime.setText(""+item.getOperDate());
		hoder.tv_vendor.setText(""+item.getCustomerName());
		hoder.tv_branch.setText("门店 "+item.getBranchName());
		hoder.tv_money.setText("金额 "+item.getAmount());

		// Same rule as the handler label: null or the text "null" leaves only the memo label.
		boolean fM = (item.getMemo() == null);
		if ("null".equals(item.getMemo()) | fM)
			hoder.tv_memo.setText("备注");
		else
			hoder.tv_memo.setText("备注 "+item.getMemo());

		// The listener is replaced on every bind, and the final item it captures makes a recycled
		// row open the record it now shows.
		hoder.ly_orderitem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						Intent it = new Intent(mContext, WsorderDetailActivity.class);
						// Extras are looked up by key, so the receiving side must use exactly
						// these strings, including case.
						it.putExtra("sheetid",item.getId());
                        it.putExtra("status",item.getStatus());
                        it.putExtra("TransNo",item.getTransNo());
                        mContext.startActivity(it);
					}
				}.start();

			}
		});
		return v;
	}

	/**
	 * Caches one row's views; an instance stays in that row view's tag for as long as the view is
	 * recycled.
	 */
	class ViewHoder {
		View ly_orderitem;
		TextView tv_sheetype;
		TextView tv_sheetno;
		TextView tv_status;
		TextView tv_opentime;
		TextView tv_vendor;
		TextView tv_branch;
		TextView tv_money;
		TextView tv_handlers;
		TextView tv_memo;
	}

}
