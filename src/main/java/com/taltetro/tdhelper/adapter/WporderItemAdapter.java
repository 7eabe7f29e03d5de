/*
 * Shows one row per wholesale sheet header in the p_order_item layout. Row views are inflated once
 * and cached in a ViewHoder held as the view's tag. Each bind writes the sheet number, operation
 * date, operator, branch, amount and memo. The type label and the status badge are fixed text, not
 * taken from the record. getCount treats a null list as empty.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.WhsleSheetMasterDto;

import java.util.List;

/**
 * des:批发单
 */

public class WporderItemAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read on each bind by position; the adapter never changes it.
     */
    private List<WhsleSheetMasterDto> list;

    public WporderItemAdapter(List<WhsleSheetMasterDto> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row slot, not the sheet.
        return position;
    }

    @Override
    public View getView(final int postion, View v, ViewGroup parent) {
        final WporderItemAdapter.ViewHoder hoder;
        final WhsleSheetMasterDto item;
        if (v == null) {
            hoder = new WporderItemAdapter.ViewHoder();
            // Inflated with a null parent, so the root's layout parameters are not resolved
            // against the list.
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
            hoder = (WporderItemAdapter.ViewHoder) v.getTag();
        }

        item = list.get(postion);

        // The type label and the status badge are constants, so every row shows the same type and
        // an audited badge whatever the record holds.
        hoder.tv_sheetype.setText("批发结算单");
        hoder.tv_sheetno.setText(item.getSheetNo());
        hoder.tv_status.setText("已审核");
        hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));

        // Hidden on every bind, so the view never appears even on a recycled row.
        hoder.tv_handlers.setVisibility(View.GONE);//制单人
        // String.format with %s prints "null" for a null date, so a missing date shows as that
        // text.
        hoder.tv_opentime.setText(String.format("%s", item.getOperDate()));//时间
        // Operator id in brackets, then name, e.g. id 7 and name Clerk give "(7)Clerk".
        hoder.tv_vendor.setText(String.format("(%s)%s", item.getOperId(), item.getOperName()));//制单人
        hoder.tv_branch.setText(String.format("门店 %s", item.getBranchName()));
        hoder.tv_money.setText(String.format("金额 %s", item.getAmount()));
        // A real null and the literal text "null" both count as no memo, leaving only the label.
        // The non-short-circuit | evaluates both sides, which is harmless because
        // "null".equals(null) is false.
        if (item.getMemo() == null | "null".equals(item.getMemo())){
            hoder.tv_memo.setText("备注");
        }else {
           hoder.tv_memo.setText(String.format("备注 %s", item.getMemo()));
        }

        return v;
    }

    /**
     * Caches the row's child views so rebinding skips findViewById.
     */
    class ViewHoder {
        View ly_orderitem;
        TextView tv_sheetype, tv_sheetno, tv_status, tv_opentime, tv_vendor, tv_branch, tv_money, tv_handlers,tv_memo;
    }
}
