/*
 * Shows the current tenant's held bills (Fetch rows) in lvNo and the flagged items of the selected
 * bill in lvItem, and lets the user resume one bill, delete it, or delete all of them. Resuming
 * removes the bill and its items from storage and returns the items with result code 14 together
 * with the bill number. Deletions go through the confirmation dialog built by ask.
 * adapter.currentIndex holds the selected bill position, which onItemClick, doUse and doDetele
 * share.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Fetch;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.FetchItemAdapter;
import com.taltetro.tdhelper.adapter.FetchNoAdapter;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FetchActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Context mContext;
	private ApplicationExt mAppcts = null;
	private TextView tvDetele, ivClear, tvUse;
	private List<Fetch> list ;
	private List<Item> listItem;
	private List<Item> lisUse=new ArrayList<Item>();
	private FetchNoAdapter adapter;
	private FetchItemAdapter adapterItem;
	private ListView lvNo, lvItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_fetch);
		this.setTColor(this, 0xccffffff);
		this.initView();
	}

	private void initView() {
		mContext = this;
		mAppcts = (ApplicationExt) mContext.getApplicationContext();
		list=Fetch.find(Fetch.class, "tean_id = ?", Constant.TenantId+"");

		lvNo = (ListView) this.findViewById(R.id.lvNo);
		lvItem = (ListView) this.findViewById(R.id.lvItem);
		tvUse = (TextView) this.findViewById(R.id.tvUse);
		tvDetele =  (TextView) this.findViewById(R.id.tvDetele);
		ivClear =  (TextView) this.findViewById(R.id.ivClear);
		adapter = new FetchNoAdapter(list, mContext);
		// The item list starts on the first held bill, so at least one Fetch row for this tenant
		// must exist when the screen opens; items belong to a bill through flag "1" and a fetch_no
		// equal to its Num.
		listItem=Item.find(Item.class, " flag= ? and fetch_no= ? ", "1",list.get(0).Num);
		adapterItem=new FetchItemAdapter(listItem, mContext);

		lvNo.setAdapter(adapter);
		lvItem.setAdapter(adapterItem);
		lvNo.setOnItemClickListener(this);
		tvUse.setOnClickListener(this);
		tvDetele.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		this.findViewById(R.id.ivBack).setOnClickListener(this);
	}

	@SuppressWarnings("unused")
	private boolean checkIfExistNum() {
		boolean bexistno = false;
		BillInfo b1 = BillInfo.first(BillInfo.class);
		if (b1 != null) {
			Class<? extends BillInfo> clazz = b1.getClass();
			Field[] fields = clazz.getDeclaredFields();
			Field.setAccessible(fields, true);
			String name = "";
			for (Field field : fields) {
				name = field.getName();
				if ("Num".equals(name)) {
					bexistno = true;
					break;
				}
			}
		}
		return bexistno;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Marks the tapped row as selected and refills listItem in place, keeping the same
		// instance that was passed to adapterItem.
		adapter.currentIndex = arg2;
		adapter.notifyDataSetChanged();
		listItem.clear();
		listItem.addAll(Item.find(Item.class, " flag= ? and fetch_no= ?", "1",list.get(arg2).Num));
		adapterItem.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Clicks that ButtonUtil.isFastDoubleClick flags are ignored.
		if(!ButtonUtil.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.ivBack:
				onBackPressed();
				break;
			case R.id.tvUse:
				doUse();
				break;
			case R.id.tvDetele:
				ask("确定删除此单吗?", 2);
				break;
			case R.id.ivClear:
				ask("确定删除全部挂单吗?", 1);
				break;

			default:
				break;
			}
		}
	}

	private void doUse(){
		// The items are copied out before their rows are deleted, and both the bill and its items
		// are then removed, so a resumed bill is no longer held.
		lisUse.addAll(listItem);
		String HangBillNo =list.get(adapter.currentIndex).Num;
		Item.deleteAll(Item.class,"flag=? and fetch_no= ?","1",HangBillNo);
		Fetch.deleteAll(Fetch.class, "Num=?", HangBillNo);
		Intent intent = new Intent();
		intent.putExtra("list", (Serializable) lisUse);
		intent.putExtra("hangBillNo", HangBillNo);
		// The caller reads the items from "list" and the bill number from "hangBillNo" when the
		// result code is 14.
		setResult(14, intent);
		finish();
	}

	public void ask(String str, final int i) {
		MessageDialog dialog = new MessageDialog(mContext, str, "确定", "取消", 0);
		dialog.listenner = new MessageDialog.DialogLiatenner() {

			@Override
			public void sure() {
				// Code 1 clears all bills, code 2 deletes the selected one, and any other value
				// does nothing; cancel does nothing either.
				if (i == 1) {
					doClear();
				}else if (i == 2) {
					doDetele();
				}
			}

			@Override
			public void cancel() {

			}
		};
		dialog.show();
	}

	private void doClear() {
		// This removes every held bill of this tenant's list and their flagged items, and
		// then closes.
		for (Fetch f : list) {
			Item.deleteAll(Item.class,"flag=? and fetch_no= ?","1",f.Num);
		}
		Fetch.deleteAll(Fetch.class, "tean_id = ?", Constant.TenantId+"");
		finish();
	}

	private void doDetele() {
        // Removes the selected bill and its items, then shows the first remaining bill and resets
        // the selection to 0; when no bill remains, the screen closes.
        Item.deleteAll(Item.class,"flag=? and fetch_no= ?","1",list.get(adapter.currentIndex).Num);
		Fetch.deleteAll(Fetch.class, "Num=?", list.get(adapter.currentIndex).Num);
		list.remove(list.get(adapter.currentIndex));
		if (list.size() != 0) {
			listItem.clear();
			listItem.addAll(Item.find(Item.class, " flag= ? and fetch_no= ?", "1",list.get(0).Num));
			adapter.notifyDataSetChanged();
			adapterItem.notifyDataSetChanged();
		} else {
			finish();
		}
		adapter.currentIndex = 0;
	}

}
