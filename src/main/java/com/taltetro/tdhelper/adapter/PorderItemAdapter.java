/*
 * Shows purchase-type stock sheets from a list of StockSheet, one recycled row per sheet with type
 * code, number, status badge, handler, date, vendor, branch, amount and memo. The amount is hidden
 * when Constant.HasInPriceCreateGrant is "N". Tapping a row opens PorderDetailActivity with the
 * sheet's id, status and TransNo.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.purcharse.PorderDetailActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheet;

import java.util.List;

public class PorderItemAdapter extends BaseAdapter{

    private List<StockSheet> list;

    private Context mContext;

    public PorderItemAdapter(List<StockSheet> list, Context mContext) {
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



    @Override
    public View getView(final int postion, View v, ViewGroup arg2) {
        ViewHoder hoder = null;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.p_order_item, null);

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
        final StockSheet item = list.get(postion);

        // The TransNo value is shown as the sheet type.
        hoder.tv_sheetype.setText(item.getTransNo());
        hoder.tv_sheetno.setText(item.getSheetNo());

        // Status is matched as text after trimming, so getStatus must not be null. Any other
        // value clears the badge text and colour.
        if("已审核".equals(item.getStatus().trim())){
            hoder.tv_status.setText("已审核");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));
        }else if("未审核".equals(item.getStatus().trim())){
            hoder.tv_status.setText("未审核");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_circle_bt));
        }else{
            // The text and background are cleared explicitly because a recycled row may still show
            // the badge from the sheet it last displayed.
            hoder.tv_status.setText("");
            hoder.tv_status.setBackground(null);
        }

        // A null worker name or the literal text "null" shows the label alone, without a name.
        if (item.getWorkerName()==null|"null".equals(item.getWorkerName())){
            hoder.tv_handlers.setText("经手人");
        }else {
            hoder.tv_handlers.setText("经手人 "+item.getWorkerName());
        }

        hoder.tv_opentime.setText(""+item.getOperDate());
        hoder.tv_vendor.setText(item.getVendorName());
        hoder.tv_branch.setText("门店 "+item.getBranchName());
        // Only the exact value "N" hides the amount; any other value, including null, shows it.
        if ("N".equals(Constant.HasInPriceCreateGrant)){
            hoder.tv_money.setText("金额 --");
        }else{
            // The amount goes through Double.valueOf and then ExtFunc.round0d00 with 2 before it
            // is shown.
            hoder.tv_money.setText("金额 "+ExtFunc.round0d00(Double.valueOf(item.getAmount()),2));
        }
        // As with the worker name, a null memo or the literal "null" shows only the label.
        if ((item.getMemo()==null)|("null".equals(item.getMemo()))){
            hoder.tv_memo.setText("备注");
        }else {
            hoder.tv_memo.setText("备注 "+item.getMemo());
        }
        // The listener captures this row's item, so the detail screen opens for the sheet drawn in
        // that row.
        hoder.ly_orderitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(){
                    @Override
                    public void run() {
                        Intent it=new Intent(mContext,PorderDetailActivity.class);
                        it.putExtra("sheetid",item.getId());
                        // The untrimmed status text is passed on, unlike the trimmed value used
                        // for the badge above.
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
     * Caches the row's child views so findViewById runs only when a row view is first inflated.
     */
    class ViewHoder {
        View ly_orderitem;
        TextView tv_memo;
        TextView tv_sheetno;
        TextView tv_status;
        TextView tv_opentime;
        TextView tv_vendor;
        TextView tv_branch;
        TextView tv_money;
        TextView tv_handlers;
        TextView tv_sheetype;

    }


}
