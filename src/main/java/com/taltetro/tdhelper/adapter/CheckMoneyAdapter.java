/*
 * Renders one summary card per CheckMoneyData, showing order counts and money totals for all,
 * charge, return, sale, times-card and charge-return entries under a payment name. Rows are
 * recycled through a ViewHoder kept in the view tag, and the item's paymentCode decides whether
 * three of the sections are shown.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.CheckMoneyData;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.enm.PosEnumPayWay;

import java.util.List;

public class CheckMoneyAdapter extends BaseAdapter{
	private List<CheckMoneyData> list;
	private Context mContext;

	public CheckMoneyAdapter(List<CheckMoneyData> list, Context mContext) {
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
		// The first bind inflates adapter_checkmoney and caches all sixteen child views in a
		// ViewHoder on the tag; later binds of a recycled view reuse them without calling
		// findViewById again.
		if (v == null) {
			hoder = new ViewHoder();
			v = LayoutInflater.from(mContext).inflate(R.layout.adapter_checkmoney, null);
			hoder.tvAllNum = (TextView) v.findViewById(R.id.tvAllNum);
			hoder.tvAllMoney = (TextView) v.findViewById(R.id.tvAllMoney);
			hoder.tvChargeNum = (TextView) v.findViewById(R.id.tvChargeNum);
			hoder.tvChargeMoney = (TextView) v.findViewById(R.id.tvChargeMoney);
			hoder.tvReturnNum = (TextView) v.findViewById(R.id.tvReturnNum);
			hoder.tvReturnMoney = (TextView) v.findViewById(R.id.tvReturnMoney);
			hoder.tvSaleNum = (TextView) v.findViewById(R.id.tvSaleNum);
			hoder.tvSaleMoney = (TextView) v.findViewById(R.id.tvSaleMoney);
			hoder.tvPayName = (TextView) v.findViewById(R.id.tvPayName);
			hoder.tvTimesCardMoney = (TextView) v.findViewById(R.id.tvTimesCardMoney);
			hoder.tvTimesCardNum = (TextView) v.findViewById(R.id.tvTimesCardNum);
			hoder.tvChargeReturnMoney = (TextView) v.findViewById(R.id.tvChargeReturnMoney);
			hoder.tvChargeReturnNum = (TextView) v.findViewById(R.id.tvChargeReturnNum);
			hoder.ll_recharge=(LinearLayout) v.findViewById(R.id.ll_recharge);
			hoder.ll_charge_return=(LinearLayout) v.findViewById(R.id.ll_charge_return);
			hoder.ll_times_card=(LinearLayout) v.findViewById(R.id.ll_times_card);

			v.setTag(hoder);
		} else {
			hoder = (ViewHoder) v.getTag();
		}

		CheckMoneyData data = list.get(postion);
		// Each money field is passed through ExtFunc.round0d00 with 2 and written back into the
		// CheckMoneyData itself, so the items in the caller's list are changed on every bind, not
		// just the text shown.
		data.AllMoney=ExtFunc.round0d00(data.AllMoney, 2);
		data.ChargeMoney=ExtFunc.round0d00(data.ChargeMoney, 2);
		data.ReturnMoney=ExtFunc.round0d00(data.ReturnMoney, 2);
		data.SaleMoney=ExtFunc.round0d00(data.SaleMoney, 2);
		data.TimesCardMoney=ExtFunc.round0d00(data.TimesCardMoney, 2);
		data.chargeReturnMoney=ExtFunc.round0d00(data.chargeReturnMoney, 2);

		// Counts get the suffix 单 and money values the suffix 元, joined by plain string
		// concatenation of the field values.
		hoder.tvAllNum.setText(data.AllNum+"单");
		hoder.tvAllMoney.setText(data.AllMoney+"元");
		hoder.tvChargeMoney.setText(data.ChargeMoney+"元");
		hoder.tvChargeNum.setText(data.ChargeNum+"单");
		hoder.tvReturnMoney.setText(data.ReturnMoney+"元");
		hoder.tvReturnNum.setText(data.ReturnNum+"单");
		hoder.tvSaleMoney.setText(data.SaleMoney+"元");
		hoder.tvSaleNum.setText(data.SaleNum+"单");
		hoder.tvTimesCardMoney.setText(data.TimesCardMoney+"元");
		hoder.tvTimesCardNum.setText(data.TimesCardItem+"单");
		hoder.tvChargeReturnMoney.setText(data.chargeReturnMoney+"元");
		hoder.tvChargeReturnNum.setText(data.chargeReturnNum+"单");
		//	以下支付方式不显示充值、充值退款和次数卡售卖
		if(data.paymentCode.equals(PosEnumPayWay.ValueCard.getValue())||
				data.paymentCode.equals(PosEnumPayWay.Tmc.getValue())|| 
				data.paymentCode.equals(PosEnumPayWay.Score.getValue())||
				data.paymentCode.equals(PosEnumPayWay.SmallChange.getValue())){
			// paymentCode must be non-null because equals is called on it; any one of the four
			// listed codes hides all three sections.
			hoder.ll_recharge.setVisibility(View.GONE);
			hoder.ll_charge_return.setVisibility(View.GONE);
			hoder.ll_times_card.setVisibility(View.GONE);


		}else{
			// Every other payment code shows the three sections again; VISIBLE must be set
			// explicitly because a recycled card may have been hidden by an earlier ValueCard,
			// Tmc, Score or SmallChange item.
			hoder.ll_recharge.setVisibility(View.VISIBLE);
			hoder.ll_charge_return.setVisibility(View.VISIBLE);
			hoder.ll_times_card.setVisibility(View.VISIBLE);

		}
		hoder.tvPayName.setText(data.name);
		return v;
	}

	/**
	 * Holds the views found once per inflated card, so rebinding only sets text and visibility.
	 */
	class ViewHoder {
		TextView tvPayName;//类名称			
		TextView tvAllNum;//总单次				
		TextView tvAllMoney;//总的金额
		TextView tvChargeNum;//充值单次
		TextView tvChargeMoney;//充值金额
		TextView tvReturnNum;//退款单次
		TextView tvReturnMoney;//退款金额
		TextView tvSaleNum;//销售单次
		TextView tvSaleMoney;//销售金额
		TextView tvTimesCardNum;//次数卡销售单次
		TextView tvTimesCardMoney;//次数卡售卖金额
		TextView tvChargeReturnMoney;//充值退款金额
		TextView tvChargeReturnNum;//充值退款次数
		//按支付方式显示或隐藏
		LinearLayout ll_recharge;//充值金额
		LinearLayout ll_charge_return;//充值退款金额
		LinearLayout ll_times_card;//次数卡售卖金额	
		
	}

}
