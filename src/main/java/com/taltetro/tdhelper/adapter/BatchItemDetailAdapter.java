/*
 * Shows one check sheet's detail list. Position 0 is a header built from the sheet number, time
 * and range given to the constructor. Each later position shows the Dishdiffobj at that index,
 * with system stock, counted quantity, their difference and the money values derived from cost
 * price. getView also writes each rendered item's IsChangeStock flag from that difference, so
 * displaying rows changes the list's items. Price and both money fields are hidden when
 * Constant.HasInPriceCreateGrant equals "N".
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.Dishdiffobj;
import com.taltetro.tdhelper.R;

import java.util.List;

public class BatchItemDetailAdapter extends BaseAdapter {
	private List<Dishdiffobj> list;
	private Context mContext;

	//盘点页面的流水号和操作时间以及盘点范围
	public String sheetno;
	public String time;
	/**
	 * -1 is the default before the constructor overwrites it; any value outside 0 to 3 leaves the
	 * header's range text as the layout provides it.
	 */
	public int checkrange = -1;
	LayoutInflater inflater;
	public BatchItemDetailAdapter(List<Dishdiffobj> list, Context mContext, Handler handler, String sheetno, String time, int checkrange) {
		
		this.list = list;
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.sheetno = sheetno;
		this.time = time;
		this.checkrange = checkrange;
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
		// The header is inflated afresh on every call and never tagged; the null-tag check below
		// is what stops a recycled header view from being reused as a detail row.
		if(postion == 0){
			v = inflater.inflate(R.layout.list_batch_head, null);
			TextView tvSheetno = (TextView) v.findViewById(R.id.tv_sheetno);
			tvSheetno.setText("盘点批号  "+sheetno);
			TextView tvDishtime = (TextView) v.findViewById(R.id.tv_dishtime);
			tvDishtime.setText("盘点时间  "+time);
			TextView tvDishrange = (TextView) v.findViewById(R.id.tv_dishrange);
			//盘点范围 0单品盘点，1类别盘点，2品牌盘点，3全场盘点
			switch (checkrange){
				case 0:
					tvDishrange.setText("盘点范围  单品盘点");
					break;
				case 1:
					tvDishrange.setText("盘点范围  类别盘点");
					break;
				case 2:
					tvDishrange.setText("盘点范围  品牌盘点");
					break;
				case 3:
					tvDishrange.setText("盘点范围  全场盘点");
					break;
			}
			return v;
		}

		ViewHoder hoder;
		// A view with no tag is a recycled header, so a fresh detail layout is inflated instead of
		// casting a missing holder.
		if (v == null || v.getTag() == null) {
			hoder = new ViewHoder();
			v = LayoutInflater.from(mContext).inflate(R.layout.batch_itemdetail, null);
			hoder.tv_proName = (TextView) v.findViewById(R.id.tv_proName);
			hoder.tv_code = (TextView) v.findViewById(R.id.tv_code);
			hoder.tv_price = (TextView) v.findViewById(R.id.tv_price);
			hoder.tv_systore = (TextView) v.findViewById(R.id.tv_systore);
			hoder.tv_dishnum = (TextView) v.findViewById(R.id.tv_dishnum);
			hoder.tv_diffnum = (TextView) v.findViewById(R.id.tv_diffnum);
			hoder.tv_dishmoney = (TextView) v.findViewById(R.id.tv_dishmoney);
			hoder.tv_diffmoney = (TextView) v.findViewById(R.id.tv_diffmoney);
			v.setTag(hoder);
		} else {
			hoder = (ViewHoder) v.getTag();
		}
		final Dishdiffobj item = list.get(postion);
		// The row at position n shows list.get(n) numbered n, e.g. position 3 is labelled "3. "
		// with the fourth list element.
		hoder.tv_proName.setText(postion+". "+item.getItemName());//商品名称
		hoder.tv_code.setText(item.getItemCode());//商品编码
		// Only the exact string N hides the price; any other value, including null, shows it.
		if ("N".equals(Constant.HasInPriceCreateGrant)) {
			hoder.tv_price.setVisibility(View.GONE);
		}else {
			hoder.tv_price.setText("￥"+ ExtFunc.round0d00(item.getCostPrice(),2));//成本价
		}

		 hoder.tv_systore.setText("系统库存  "+ ExtFunc.round0d00(item.getStockQty(),2));
		 hoder.tv_dishnum.setText(Html.fromHtml("盘点数量  <font color='#6c8bd3'>"+ ExtFunc.round0d00(item.getCheckQty(),2)+"</font>"));
		 // Difference is counted minus system stock: counted 5 against stock 8 shows -3.
		 hoder.tv_diffnum.setText(Html.fromHtml("差异数量  <font color='#6c8bd3'>"+ExtFunc.round0d00(item.getCheckQty()-item.getStockQty(),2)+"</font>"));
		// Sets IsChangeStock to Y when the difference from ExtFunc.round0d00 is nonzero and N
		// otherwise, e.g. counted 5, stock 5 gives N; items whose rows are never rendered keep
		// whatever flag they already had.
		if (ExtFunc.round0d00(item.getCheckQty()-item.getStockQty(),2) != 0) {
			list.get(postion).setIsChangeStock("Y");
		}else {
			list.get(postion).setIsChangeStock("N");
		}
		hoder.tv_dishmoney.setText(Html.fromHtml("盘点金额  <font color='#6c8bd3'>"+ExtFunc.round0d00(item.getCostPrice() * item.getCheckQty(),2)+"</font>"));
		// Difference amount is quantity difference times cost price, e.g. (5 - 8) * 2.5 = -7.5
		// before rounding.
		hoder.tv_diffmoney.setText(Html.fromHtml("差异金额  <font color='#6c8bd3'>"+ExtFunc.round0d00((item.getCheckQty()-item.getStockQty()) * item.getCostPrice(),2)+"</font>"));

		// Checked after the money texts are set, so hidden fields still hold current values if
		// shown again.
		if ("N".equals(Constant.HasInPriceCreateGrant)) {
			hoder.tv_dishmoney.setVisibility(View.GONE);
			hoder.tv_diffmoney.setVisibility(View.GONE);
		}
		
		return v;
	}

	class ViewHoder {
      TextView tv_proName,tv_code,tv_price,
		tv_systore,tv_dishnum,tv_diffnum,tv_dishmoney,tv_diffmoney;
	}

}
