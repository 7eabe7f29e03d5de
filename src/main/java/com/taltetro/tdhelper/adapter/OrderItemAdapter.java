/*
 * Shows stock-check sheets from a list of ItemStockChecks, one recycled row per sheet with sheet
 * number, status badge, date, branch, difference quantity and amount, operator and memo. Tapping a
 * row opens DishDetailActivity for that sheet, passing its id and status.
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

import com.taltetro.cloud.pos.storemanager.DishDetailActivity;
import com.taltetro.tdhelper.ItemStockChecks;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.StorkDishHttp;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter{

    private List<ItemStockChecks> list;

    private Context mContext;
    public StorkDishHttp dishhttp;
    /**
     * The list is kept as given; getCount and getItem treat a null list as empty.
     */
    public OrderItemAdapter(List<ItemStockChecks> list, Context mContext, Handler handler) {
        super();
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        if (list == null){
            return 0;
        }
        return list.size();

    }

    @Override
    public Object getItem(int arg0) {
        if (list == null){
            return null;
        }
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }



    /**
     * Reuses the ViewHoder tagged on a recycled view; each field is set on every call so no text
     * or badge carries over from the row the view showed before.
     */
    @Override
    public View getView(final int postion, View v, ViewGroup arg2) {
        ViewHoder hoder = null;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.order_item, null);

            hoder.ly_orderitem = v.findViewById(R.id.ly_orderitem);
            hoder.tv_sheetno = (TextView) v.findViewById(R.id.tv_sheetno);
            hoder.tv_status = (TextView) v.findViewById(R.id.tv_status);
            hoder.tv_opentime = (TextView) v.findViewById(R.id.tv_opentime);
            hoder.tv_branch = (TextView) v.findViewById(R.id.tv_branch);
            hoder.tv_diffAmtSum = (TextView) v.findViewById(R.id.tv_diffAmtSum);
            hoder.tv_diffAmtSale = (TextView) v.findViewById(R.id.tv_diffAmtSale);
            hoder.tv_ApproveName = (TextView) v.findViewById(R.id.tv_ApproveName);
            hoder.tv_OperName = (TextView) v.findViewById(R.id.tv_OperName);
            hoder.tv_memo = (TextView) v.findViewById(R.id.tv_memo);
            v.setTag(hoder);

        } else {
            hoder = (ViewHoder) v.getTag();
        }
        final ItemStockChecks item = list.get(postion);

        hoder.tv_sheetno.setText(item.getSheetNo());
        // Only status 1 counts as approved and shows the approver's name with an orange badge;
        // every other value shows the unapproved text, a blue badge and no approver.
        if(1==item.getStatus()){
            hoder.tv_status.setText("已审核");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));
            hoder.tv_ApproveName.setText("审核人:"+item.getApproveName());
        }else{
            hoder.tv_status.setText("未审核");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_circle_bt));
            hoder.tv_ApproveName.setText("审核人:无");
        }
        // The empty-string prefix turns any operation date value into text, so a null date shows
        // as the word null.
        hoder.tv_opentime.setText(""+item.getOperDate());
        hoder.tv_branch.setText("门店:"+item.getBranchName());
        hoder.tv_diffAmtSum.setText("盈亏数量:"+item.getDiffAmtSum());
        hoder.tv_diffAmtSale.setText("盈亏金额:"+item.getDiffAmtSale());
        hoder.tv_OperName.setText("制单人:"+item.getOperName());
        // A null memo or the literal text "null" both show the no-memo label.
        if (item.getMemo()==null|"null".equals(item.getMemo())){
            hoder.tv_memo.setText("备注: 无");
        }else {
            hoder.tv_memo.setText("备注:"+item.getMemo());
        }
        // The listener captures this row's item, so the activity always opens for the sheet drawn
        // in that row.
        hoder.ly_orderitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(){
                    @Override
                    public void run() {
                        // Passes the sheet id and its numeric status as the sheetid and status
                        // extras.
                        Intent it=new Intent(mContext,DishDetailActivity.class);
                        it.putExtra("sheetid",item.getId());
                        it.putExtra("status",item.getStatus());
                        mContext.startActivity(it);

                    }
                }.start();



            }
        });
        return v;
    }



    /**
     * Caches the row's child views so findViewById runs only when a row view is first inflated.
     */
    class ViewHoder {
        View ly_orderitem;
        TextView tv_memo;
        TextView tv_sheetno;
        TextView tv_status;
        TextView tv_opentime;
        TextView tv_branch;
        TextView tv_diffAmtSum;
        TextView tv_diffAmtSale;
        TextView tv_ApproveName;
        TextView tv_OperName;

    }


}
