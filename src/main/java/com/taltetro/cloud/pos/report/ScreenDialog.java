/*
 * Shows a dialog where the user picks a store and a report metric, then hands both choices to a
 * listener. One panel holds two lists: tapping tvStore shows the store list (lvItem) and tapping
 * tvSum shows the metric list (lvSum). The selected rows are tracked as the indices sInt and cInt.
 * These are read through SysParm when the view is built and written back on confirm, so the last
 * choice is preselected the next time. The metric labels and their search types come from the type
 * passed in, as two parallel arrays. On confirm, anything the user did not tap falls back to the
 * saved indices before the listener is called.
 */
package com.taltetro.cloud.pos.report;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Store;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.ScreeenAdapter;
import com.taltetro.tdhelper.adapter.ScreenAdapter;
import com.taltetro.tdhelper.enm.OverViewSearchType;

import java.util.ArrayList;
import java.util.List;

public class ScreenDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private int width;
	private int height;
	private ListView lvItem,lvSum;
	private List<Store> list = new ArrayList<Store>();
	private ScreeenAdapter adapter;
	/**
	 * Index of the selected row in list. The value set here is replaced by the SysParm value in
	 * initView.
	 */
	private int sInt = 1;
	/**
	 * Index of the selected row in item and searchType. Like sInt, it is replaced in initView.
	 */
	private int cInt = 1;
	public  OnChooseListenner listenner=null;
	private TextView tvSum,tvStore;
	private String[] item;
	private OverViewSearchType[] searchType;
	/**
	 * Stays null until a metric row is tapped; the tvSure branch then fills it from cInt.
	 */
	private OverViewSearchType fianlType=null;
	private ScreenAdapter adapterA;
	private int type;//0营业额，1菜品，2会员，3储值
	/**
	 * An empty value means no store was tapped; confirm then takes the branchId of list.get(sInt).
	 */
	private String searchBranchId="";
	private String finalName=null;
	
	/**
	 * The stores are copied into this dialog's own ArrayList, so dropping the first entry in
	 * initView leaves the caller's list untouched.
	 */
	public ScreenDialog(Context context,int height,int width,List<Store> list,int type) {
		super(context, R.style.TimePikeDialog);
		this.mContext =context;
        this.width = width;
        this.height = height;
        this.list.clear();
        this.list.addAll(list);
        this.type=type;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_screen);
		initView();
	}

	private void initView() {
		// Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
		sInt=Integer.parseInt(SysParm.getSystem("sInt", "0"));
		cInt=Integer.parseInt(SysParm.getSystem("cInt", "0"));
		LinearLayout llMain=(LinearLayout) findViewById(R.id.llMain);
        // Resizes the root layout to the width and height given to the constructor.
        ViewGroup.LayoutParams param = llMain.getLayoutParams();
        param.width = width;
        param.height = height;
        llMain.setLayoutParams(param);
        // A click on the root layout reaches onClick, which dismisses the dialog.
        llMain.setOnClickListener(this);
        lvItem = (ListView) findViewById(R.id.lvItem);
        lvSum = (ListView) findViewById(R.id.lvSum);
        // When BranchType is not "Z", the first store is dropped. The list must then hold at least
        // one entry, or remove(0) throws IndexOutOfBoundsException. Saved indices refer to the
        // shortened list.
        if(!SysParm.getSystem("BranchType","").equals("Z")){
            list.remove(0);
        }
        adapter = new ScreeenAdapter(list, mContext);
        // pos is the highlighted row in the store list.
        adapter.pos = sInt;
        lvItem.setAdapter(adapter);
        // item[i] is the label shown for searchType[i], so both arrays must keep the same length
        // and order. Types 0 and 7 query the same types under different labels. Any type not
        // listed here leaves both arrays null.
        if(type==-1){
        	 item=new String[]{"营业额","营业笔数","销售额","销售笔数","充值额","充值笔数","退货额","退货笔数"};
        	 searchType=new OverViewSearchType[]{OverViewSearchType.TurnoverAmount,OverViewSearchType.TurnoverCount,OverViewSearchType.SaleAmount,OverViewSearchType.SaleCount,OverViewSearchType.SavingAmount,OverViewSearchType.SavingCount,OverViewSearchType.ReturnAmount,OverViewSearchType.ReturnCount};
		}else if(type==0){
             item=new String[]{"销售额","销售笔数"};
             searchType=new OverViewSearchType[]{OverViewSearchType.SaleAmount,OverViewSearchType.SaleCount};
		}else if(type==1){
             item=new String[]{"商品销售额排名","商品销售数量排名"};
             searchType=new OverViewSearchType[]{OverViewSearchType.SaleAmount,OverViewSearchType.SaleQty};
		}else if(type==2){
             item=new String[]{"总会员数","新增会员数"};
             searchType=new OverViewSearchType[]{OverViewSearchType.TotalMemberCount,OverViewSearchType.AddMemberCount};
        }else if(type==3){
             item=new String[]{"储值金额","储值笔数"};
             searchType=new OverViewSearchType[]{OverViewSearchType.SavingAmount,OverViewSearchType.SavingCount};
        }else if(type==4){
        	item=new String[]{"库存金额（按成本）","库存金额（按售价）","库存数量"};
        	searchType=new OverViewSearchType[]{OverViewSearchType.StockCostAmount, OverViewSearchType.StockSaleAmount, OverViewSearchType.StockQty};
		}else if(type==5){
        	item=new String[]{"采购金额","采购数量"};
        	searchType=new OverViewSearchType[]{OverViewSearchType.PurchaseAmount, OverViewSearchType.PurchaseQty};
        }else if(type==6){
        	item=new String[]{"促销商品销售金额","促销商品销售数量"};
        	searchType=new OverViewSearchType[]{OverViewSearchType.PromotionSaleAmount,OverViewSearchType.PromotionSaleQty};
        }else if(type==7){
             item=new String[]{"营业额","营业笔数"};
             searchType=new OverViewSearchType[]{OverViewSearchType.SaleAmount,OverViewSearchType.SaleCount};
        }else if(type==8){
            item=new String[]{"毛利润","毛利率"};
            searchType=new OverViewSearchType[]{OverViewSearchType.Profit,OverViewSearchType.Margin};
        }else if(type==9){
            item=new String[]{"提成金额","营业员提成排名"};
            searchType=new OverViewSearchType[]{OverViewSearchType.Conmisiion,OverViewSearchType.ConmisiionRank};
        }
        // A saved metric index can exceed the current choices. For example, cInt 5 saved from type
        // -1 (8 metrics) opened with type 1 (2 metrics) gives 5 >= 2, so cInt resets to 0.
        if(item!=null && cInt>=item.length){
            cInt=0;
        }
        adapterA=new ScreenAdapter(item, mContext);
        adapterA.postion=cInt;
        lvSum.setAdapter(adapterA);
        tvSum=(TextView) findViewById(R.id.tvSum);
        tvStore=(TextView) findViewById(R.id.tvStore);
        tvSum.setOnClickListener(this);
        tvStore.setOnClickListener(this);
        findViewById(R.id.tvSure).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        lvSum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                // A tap fixes the result at once and updates cInt, which is saved on confirm.
                cInt=arg2;
                adapterA.postion=arg2;
                adapterA.notifyDataSetChanged();
                fianlType=searchType[arg2];
                finalName=item[arg2];
			}
		});
        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
               // Records the tapped store's branchId for the confirm step.
               sInt=arg2;
               adapter.pos = arg2;
               adapter.notifyDataSetChanged();
               searchBranchId=list.get(arg2).branchId;
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llMain:
			dismiss();
			break;
		case R.id.tvSum:
			// Switches the panel to the metric list and highlights its tab; the tvStore case does
			// the reverse.
			lvItem.setVisibility(View.GONE);
			lvSum.setVisibility(View.VISIBLE);
			tvSum.setTextColor(mContext.getResources().getColor(R.color.blue_color));
			tvStore.setTextColor(mContext.getResources().getColor(R.color.textc));
        	break;
		case R.id.tvStore:
			lvItem.setVisibility(View.VISIBLE);
			lvSum.setVisibility(View.GONE);
			tvStore.setTextColor(mContext.getResources().getColor(R.color.blue_color));
			tvSum.setTextColor(mContext.getResources().getColor(R.color.textc));
			break;
		case R.id.tvCancel:
			dismiss();
			break;
		case R.id.tvSure:
           // No metric was tapped, so the preselected index cInt supplies the type and label.
           if(fianlType==null){
               fianlType=searchType[cInt];
               finalName=item[cInt];
           }
           // Both indices are stored as strings so the next dialog opens with the same rows
           // highlighted.
           SysParm.setSystem("sInt", ""+sInt);
           SysParm.setSystem("cInt", ""+cInt);
           if(searchBranchId.equals("")){
              searchBranchId=list.get(sInt).branchId;
           }
           // The listener is optional; the dialog closes whether or not one is set.
           if(listenner!=null){
              listenner.onchoose(fianlType,finalName,searchBranchId);
           }
           dismiss();
			break;
		}
	}
	
	
	/**
	 * Receives the chosen search type, its display label and the selected store's branchId.
	 */
	public interface OnChooseListenner{
		public void onchoose(OverViewSearchType type, String string, String searchBranchId);
	}

}
