/*
 * Binds the line items of one sheet into list rows showing name, code, spec, quantity, price and
 * subtotal, with price and subtotal masked unless Constant.HasInPriceCreateGrant is "Y". When the
 * status is "0", or "1" with a positive TwiceApproverId, tapping a row opens ReqOItemEditDialog
 * for that item. In that same case, while the static isShowed flag is on, each row also shows a
 * checkbox. Checked states live in the static purSelectedlist, indexed by row position, and each
 * change sends the checked count to the handler. The notify methods change isShowed or the flags
 * and then redraw.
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

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.transfer.ReqOItemEditDialog;
import com.taltetro.cloud.pos.transfer.TransOrderDetailActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.chainSheetDetailDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TransOrderDetailItemAdapter extends BaseAdapter {
	private List<chainSheetDetailDto> list;
	private Context mContext;
	private Handler handler;
	/**
	 * Static, so the checkbox mode set through notifyShowChange is shared by every instance of
	 * this adapter.
	 */
	public static  boolean isShowed=false;
	/**
	 * One flag per row position, matched to rows only by index; each constructor call replaces it
	 * with all-false flags, for every instance at once.
	 */
	public static List<Boolean> purSelectedlist;
	ReqOItemEditDialog itemdialog;
	String status;
	long TwiceApproverId;
	
	public TransOrderDetailItemAdapter(List<chainSheetDetailDto> list,Context mContext,Handler handler,String status,long TwiceApproverId) {
		this.status=status;
		this.TwiceApproverId=TwiceApproverId;
		this.list=list;
		this.mContext=mContext;
		this.handler=handler;
		purSelectedlist = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			purSelectedlist.add(false);
		}
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list == null ? null : list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * A recycled view already carries its ViewHoder as its tag, so findViewById runs only when a
	 * row is first inflated.
	 */
	@Override
	public View getView(final int pos, View v, ViewGroup arg2) {
		ViewHoder hoder;
		if(v==null){
			hoder = new ViewHoder();
			v = LayoutInflater.from(mContext).inflate(R.layout.reqo_detail_item, null);
			hoder.ly_order_proitem=v.findViewById(R.id.ly_order_proitem);
			hoder.tv_itemName=(TextView) v.findViewById(R.id.tv_itemName);
			hoder.tv_itemCode=(TextView) v.findViewById(R.id.tv_itemCode);
			hoder.tv_spec=(TextView) v.findViewById(R.id.tv_spec);
			hoder.tv_amount=(TextView) v.findViewById(R.id.tv_amount);
			hoder.tv_num=(TextView) v.findViewById(R.id.tv_num);
			hoder.tv_dishpkg=(TextView) v.findViewById(R.id.tv_dishpkg);
			hoder.tv_memo=(TextView) v.findViewById(R.id.tv_memo);
			hoder.tv_price=(TextView) v.findViewById(R.id.tv_price);
			hoder.cbox=(CheckBox) v.findViewById(R.id.cbox);
			hoder.V_view=v.findViewById(R.id.V_view);
			hoder.V2_view=v.findViewById(R.id.V2_view);
			v.setTag(hoder);
		}else{
			hoder = (ViewHoder) v.getTag();
		}
		final chainSheetDetailDto item = list.get(pos);
		hoder.tv_itemName.setText(pos+1+ ". " + item.ItemName);
		hoder.tv_itemCode.setText(item.ItemCode);
		// Null, the literal text "null" and blank text all count as no specification, so only the
		// label is shown.
		if ((item.Specification == null) || "null".equals(item.Specification) || "".equals(item.Specification.trim())) {
			hoder.tv_spec.setText("规格 ");
		} else {
			hoder.tv_spec.setText("规格 " + item.Specification);
		}
		// Amount is recomputed and written back to the item on every bind, e.g. Qty 3 at Price 2.5
		// stores 7.5 whatever value it held before.
		item.Amount=item.Qty*item.Price;
		if ("Y".equals(Constant.HasInPriceCreateGrant)) {
			hoder.tv_amount.setText("小计 ￥" + ExtFunc.round0d00(item.Amount,2));
		} else {
			hoder.tv_amount.setText("小计 ￥ --");
		}
		// The single | evaluates all three tests; a unit name that is empty, "null" or the
		// unspecified placeholder shows the bare quantity.
		if ("".equals(item.UnitName)|"null".equals(item.UnitName)|"未指定".equals(item.UnitName)) {
			hoder.tv_num.setText("" + item.Qty);
		} else {
			hoder.tv_num.setText(item.Qty + item.UnitName);
		}
		boolean equals = "null".equals(item.getMemo());
		if(item.getMemo()==null|equals){
			hoder.tv_memo.setText("");
		}else{
			hoder.tv_memo.setText("" + item.getMemo());
		}
		hoder.tv_dishpkg.setText("" + item.LargeQty);
		if ("Y".equals(Constant.HasInPriceCreateGrant)) {
			hoder.tv_price.setText("单价 " + item.Price);
		} else {
			hoder.tv_price.setText("单价 --");
		}
		
		// Only editable sheets get a click handler; the same status test decides below whether the
		// checkbox can appear.
		if("0".equals(status.trim())||("1".equals(status.trim())&&TwiceApproverId>0)){
			hoder.ly_order_proitem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemdialog = new ReqOItemEditDialog(mContext, R.style.dialog, 
							item,handler,201,TransOrderDetailActivity.DeliveryType, 2);
					itemdialog.show();
					// The keyboard is requested 200 ms after the dialog is shown, on a one-shot
					// timer whose cancel ends the timer thread after that single run.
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
		
		// The checkbox is hidden unless the sheet is editable and selection mode is on; the spacer
		// views switch to INVISIBLE rather than GONE, so they keep their layout space while the
		// box shows.
		if(!("0".equals(status.trim())||("1".equals(status.trim())&&TwiceApproverId>0))||!isShowed){
			hoder.cbox.setVisibility(View.GONE);
			hoder.V_view.setVisibility(View.GONE);
			hoder.V2_view.setVisibility(View.GONE);
			hoder.tv_dishpkg.setEllipsize(null);
		}else{
			hoder.cbox.setVisibility(View.VISIBLE);
			hoder.V_view.setVisibility(View.INVISIBLE);
			hoder.V2_view.setVisibility(View.INVISIBLE);
			hoder.tv_dishpkg.setEllipsize(TextUtils.TruncateAt.END);
			// The listener is set before setChecked, so on a recycled row the state change writes
			// to this pos and not to the row the view showed earlier.
			hoder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Recounts all flags on each change, e.g. flags [true, false, true] send 2 to
					// the handler under FlaySelecteCount.
					purSelectedlist.set(pos, isChecked);
					int j = 0;
					for (int i = 0; i < purSelectedlist.size(); i++) {
						if (purSelectedlist.get(i)) {
							j += 1;
						}
					}
					Message ms = Message.obtain();
					ms.obj = j;
					ms.what = TransOrderDetailActivity.FlaySelecteCount;
					handler.sendMessage(ms);
				}
			});
			hoder.cbox.setChecked(purSelectedlist.get(pos));
		}
		return v;
	}
	/**
	 * Sets the shared static flag and then redraws, so every row shows or hides its checkbox.
	 */
	public void notifyShowChange(boolean isShowed){
		TransOrderDetailItemAdapter.isShowed=isShowed;
		notifyDataSetChanged();
	}
	/**
	 * Inserts a false flag at index 0, which shifts every existing flag down one position, then
	 * redraws.
	 */
	public void notifySelectedChange() {
		purSelectedlist.add(0, false);
		notifyDataSetChanged();
	}
	/**
	 * Sets every flag to the same value, reports that value to the handler under FlaySelecteAll,
	 * then redraws.
	 */
	public void notifySelectedAll(boolean isChecked) {
		for (int i = 0; i < purSelectedlist.size(); i++) {
			purSelectedlist.set(i, isChecked);
		}
		Message ms = Message.obtain();
		ms.obj = isChecked;
		ms.what = TransOrderDetailActivity.FlaySelecteAll;
		handler.sendMessage(ms);
		notifyDataSetChanged();
	}
	public void notifyDeleteSelected(){
		for (int i = 0; i < purSelectedlist.size(); i++) {
			purSelectedlist.set(i, false);
		}
		notifyDataSetChanged();
	}
	/**
	 * Swaps in a new item list and clears all flags; the flag list keeps its length, and flags
	 * still match rows by position.
	 */
	public void notifyDeleteSelected(List<chainSheetDetailDto> list){
		this.list=list;
		for (int i = 0; i < purSelectedlist.size(); i++) {
			purSelectedlist.set(i, false);
		}
		notifyDataSetChanged();
	}
	class ViewHoder{
		View ly_order_proitem,V_view,V2_view;
		TextView tv_itemName,tv_itemCode,tv_spec,tv_amount,
		tv_num,tv_dishpkg,tv_memo,tv_price;
		CheckBox cbox;
	}
}
