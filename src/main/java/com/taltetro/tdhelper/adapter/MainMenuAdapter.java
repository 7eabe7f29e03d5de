/*
 * Backs the main menu grid, where each entry is a module name string that picks both its icon and
 * the screen a tap opens. Eight names are recognised: 采购, 收银, 库存, 商品, 会员, 下传, 连锁 and 批发. For 库存
 * and 商品, Constant.isLsPro chooses between the Ls variant screens and the plain ones. Every
 * recognised tap except 下传 records a usage label through RandomHelper.MenuCount before starting
 * its activity, while 下传 opens a DataDownLoadDialog instead.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.goodsmanager.GoodsListActivity;
import com.taltetro.cloud.pos.goodsmanager.LsGoodsListAty;
import com.taltetro.cloud.pos.member.SingleMemberActivity;
import com.taltetro.cloud.pos.posmain.DataDownLoadDialog;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.purcharse.PurcharseDirectActivity;
import com.taltetro.cloud.pos.storemanager.LsStoremanagerActivity;
import com.taltetro.cloud.pos.storemanager.StoremanagerActivity;
import com.taltetro.cloud.pos.transfer.TransferDirectAty;
import com.taltetro.cloud.pos.util.RandomHelper;
import com.taltetro.cloud.pos.wholesale.WholeSaleAty;
import com.taltetro.tdhelper.R;

import java.util.List;

/**
 * 主界面
 */
public class MainMenuAdapter extends BaseAdapter{
	private Context mContext;
	private  List<String> list;
	public MainMenuAdapter(List<String> list,Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoder viewHoder;
		 if(view==null){
			 view = LayoutInflater.from(mContext).inflate(R.layout.main_menu_item,null);
			 viewHoder =  new ViewHoder();
			 viewHoder.llview = view.findViewById(R.id.llview);
			 viewHoder.img = (ImageView)view.findViewById(R.id.img);
			 viewHoder.item_name = (TextView)view.findViewById(R.id.item_name);
			 view.setTag(viewHoder);
		}else {
			viewHoder = (ViewHoder)view.getTag();
	    }
		
		
		String  Name = list.get(position);
		
		viewHoder.item_name.setText(Name);
		
		// Matching is by exact string; a name outside the eight gets no setImageDrawable call, and
		// tapping it does nothing.
		if("采购".equals(Name)){
			viewHoder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.purchase_pro));
		}else if("收银".equals(Name)){
			viewHoder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pos_amt));
		}else if("库存".equals(Name)){
			viewHoder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.stork_pro));
		}else if("商品".equals(Name)){
			viewHoder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.item_manager));
		}else if("会员".equals(Name)){
			viewHoder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.member_vip));
		}else if("下传".equals(Name)){
			viewHoder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.down_data));
		}else if("连锁".equals(Name)){
			viewHoder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.link_shop));
		}else if("批发".equals(Name)){
			viewHoder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wholesale_order));
		}
		

		viewHoder.llview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is read from the list again at tap time, using the position captured
				// when the view was bound.
				String  Name = list.get(position);
				if("采购".equals(Name)){
					RandomHelper.MenuCount("采购主菜单");
					Intent purIntent = new Intent(mContext,PurcharseDirectActivity.class);
					mContext.startActivity(purIntent);
				}else if("收银".equals(Name)){
					RandomHelper.MenuCount("收银主菜单");
					Intent intent = new Intent();
					intent.setClass(mContext, PosMainActivity.class);
					mContext.startActivity(intent);
				}else if("库存".equals(Name)){
					RandomHelper.MenuCount("库存主菜单");
					// isLsPro false opens StoremanagerActivity and true opens
					// LsStoremanagerActivity; the 商品 branch below splits the same way.
					if(!Constant.isLsPro){
						Intent intent = new Intent(mContext,StoremanagerActivity.class);
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext,LsStoremanagerActivity.class);
						mContext.startActivity(intent);
					}
				}else if("商品".equals(Name)){
					RandomHelper.MenuCount("商品主菜单");
					if(!Constant.isLsPro){
						Intent intent = new Intent(mContext,GoodsListActivity.class);
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext,LsGoodsListAty.class);
						mContext.startActivity(intent);
					}
				}else if("会员".equals(Name)){
					RandomHelper.MenuCount("会员主菜单");
					Intent intent = new Intent();
					intent.setClass(mContext, SingleMemberActivity.class);
					mContext.startActivity(intent);
				}else if("下传".equals(Name)){
					// Built with the dialog style, a null third argument and false; it cannot be
					// dismissed by touching outside it, and no MenuCount label is recorded for
					// this entry.
					ddlDia = new DataDownLoadDialog(mContext, R.style.dialog,null,false);
					ddlDia.setCanceledOnTouchOutside(false);
					ddlDia.show();
				}else if("连锁".equals(Name)){
					// Each branch passes a fixed label to MenuCount; this one sends 调拨主菜单.
					RandomHelper.MenuCount("调拨主菜单");
					Intent intent = new Intent(mContext,TransferDirectAty.class);
					mContext.startActivity(intent);
				}else if("批发".equals(Name)) {
					RandomHelper.MenuCount("批发主菜单");
					Intent intent = new Intent(mContext, WholeSaleAty.class);
					mContext.startActivity(intent);
				}
			}
		});
		return view;
	}

    /**
     * Holds the most recent download dialog created by a 下传 tap; each tap replaces it with a new
     * instance.
     */
    DataDownLoadDialog ddlDia;
	class ViewHoder{
		  View llview;
		  ImageView img ;
		  TextView  item_name;
	}
}
