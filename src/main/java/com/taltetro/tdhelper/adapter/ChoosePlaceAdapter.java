/*
 * Shows a single-column list of names taken from provinces, cities or plain strings, chosen by
 * type, with ivImg visible only on the row at currentIndex. Each constructor stores one list; the
 * other two stay null.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.tdhelper.City;
import com.taltetro.tdhelper.Province;
import com.taltetro.tdhelper.R;

import java.util.List;

public class ChoosePlaceAdapter extends BaseAdapter {

	private Context mContext;
	private List<Province> listProvince;
	private List<City> listCity;
	private List<String> listStr;
	private TextView tvName;
	private ImageView ivImg;
	/**
	 * type must match the constructor used: 0 with the Province list, 1 with the City list,
	 * anything else with the String list; otherwise getCount and getView read a null list.
	 */
	private int type = 0;//0表示省列表，1表示市列表，其余为字符串列表
	/**
	 * -1 means no row shows the image.
	 */
	public int currentIndex=-1;
	
	public  ChoosePlaceAdapter(int type,Context mContext, List<City> listCity) {
		this.type=type;
		this.listCity = listCity;
		this.mContext = mContext;
	}

	public  ChoosePlaceAdapter(int type, List<Province> listProvince, Context mContext) {
		this.type=type;
		this.listProvince = listProvince;
		this.mContext = mContext;
	}
	
	public  ChoosePlaceAdapter(List<String> listStr, Context mContext,int type) {
		this.type=type;
		this.listStr = listStr;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return type==0?listProvince.size():(type==1)?listCity.size():listStr.size();
	}

	@Override
	public Object getItem(int position) {
		return type==0?listProvince.get(position):(type==1)?listCity.get(position):listStr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not reused, so the tvName and
		// ivImg fields hold only the last row's views.
		View view1=LayoutInflater.from(mContext).inflate(R.layout.adapter_chooseplace, null);
		tvName=(TextView)view1.findViewById(R.id.tvName);
		ivImg=(ImageView)view1.findViewById(R.id.ivImg);
		
		if(type==0){
			tvName.setText(listProvince.get(position).name);
		}else if(type==1){
			tvName.setText(listCity.get(position).name);
		}else{
			tvName.setText(listStr.get(position));
		}
		
		if(position==currentIndex)
			ivImg.setVisibility(View.VISIBLE);
		else
			ivImg.setVisibility(View.GONE);
		
		return view1;
	}

}
