/*
 * Shows wholesale WhsleSheetMasterDto sheets in a picker Activity, using the same
 * simple_order_item row layout as the StockSheet picker. Each row gets the type label SheepTypeCN
 * passed to the constructor, and every row gets the "已审核" badge. The customer name goes in the
 * vendor slot, and the amount is printed as it comes. Row taps end the host Activity. A tap on the
 * sheet matching VoucherNo returns 202. Any other tap returns 201, with the DTO under the same
 * "stockSheet"/"bdstockSheet" keys the StockSheet picker uses.
 */
package com.taltetro.tdhelper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.WhsleSheetMasterDto;

import java.util.List;

public class SimpleWsOrderItemAdapter extends BaseAdapter {
    private List<WhsleSheetMasterDto> list;
    private Activity mContext;
    /**
     * Holder field overwritten on each getView call; the listener uses a captured local copy
     * instead.
     */
    ViewHoder hoder = null;
    String VoucherNo;
    /**
     * One label shown as the type of every row, whatever the sheet.
     */
    String SheepTypeCN;

    public SimpleWsOrderItemAdapter(List<WhsleSheetMasterDto> list, Activity mContext, String VoucherNo, String SheepTypeCN) {
        this.list = list;
        this.mContext = mContext;
        this.VoucherNo = VoucherNo;
        this.SheepTypeCN = SheepTypeCN;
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
    public View getView(final int postion, View v, ViewGroup parent) {

        // A null view is inflated and its children cached in a holder set as the tag; a recycled
        // view reuses that holder.
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.simple_order_item, null);
            hoder.ly_orderitem = v.findViewById(R.id.ly_orderitem);// 整个
            hoder.tv_sheetype = (TextView) v.findViewById(R.id.tv_sheetype);//类型
            hoder.tv_sheetno = (TextView) v.findViewById(R.id.tv_sheetno);//单号
            hoder.tv_status = (TextView) v.findViewById(R.id.tv_status);//状态
            hoder.tv_opentime = (TextView) v.findViewById(R.id.tv_opentime);//开单时间
            hoder.tv_vendor = (TextView) v.findViewById(R.id.tv_vendor);//会员
            hoder.tv_money = (TextView) v.findViewById(R.id.tv_money);//金额
            hoder.tv_handlers = (TextView) v.findViewById(R.id.tv_handlers);//经手人
            hoder.tv_memo = (TextView) v.findViewById(R.id.tv_memo);//备注
            hoder.ivRight = (ImageView) v.findViewById(R.id.ivRight);//对号

            v.setTag(hoder);

        } else {
            hoder = (ViewHoder) v.getTag();
        }
        final WhsleSheetMasterDto item = list.get(postion);

        hoder.tv_sheetype.setText(SheepTypeCN);// 类型
        hoder.tv_sheetno.setText(item.getSheetNo());// 单号

        // The status is not read from the sheet; every row shows the reviewed badge.
        hoder.tv_status.setText("已审核");
        hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));

        // A null handler name, or the text "null", shows only the label.
        if (item.getWorkderName() == null | "null".equals(item.getWorkderName())) {// 经手人
            hoder.tv_handlers.setText("经手人");
        } else {
            hoder.tv_handlers.setText("经手人 " + item.getWorkderName());
        }
        // Concatenation turns a null date into the text "null".
        hoder.tv_opentime.setText("" + item.getOperDate());// 开单时间
        hoder.tv_vendor.setText(item.getCustomerName());// 会员
        // No rounding or price-grant check here, unlike the StockSheet picker.
        hoder.tv_money.setText("单据金额 " + item.getAmount());// 单据金额
        if (item.getMemo() == null | "null".equals(item.getMemo())) {//备注
            hoder.tv_memo.setText("备注");
        } else {
            hoder.tv_memo.setText("备注 " + item.getMemo());
        }
        // With VoucherNo null or empty the check mark is left untouched; otherwise only the row
        // whose SheetNo equals VoucherNo shows it.
        if (VoucherNo != null & !"".equals(VoucherNo)) { //回传单据号不为空
            if (VoucherNo.equals(item.SheetNo)) {
                hoder.ivRight.setVisibility(View.VISIBLE);
            } else {
                hoder.ivRight.setVisibility(View.GONE);
            }
        }

        // Final copy so the listener hides the mark of this row, not of the holder last stored in
        // the field.
        final ViewHoder rowHoder = hoder;
        hoder.ly_orderitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that matches VoucherNo hides its mark and returns 202 with an
                // empty Intent.
                if (VoucherNo != null & !"".equals(VoucherNo)
                        && VoucherNo.equals(item.SheetNo)) {
                    rowHoder.ivRight.setVisibility(View.GONE);
                    Intent it = new Intent();
                    mContext.setResult(202, it);
                    mContext.finish();
                } else {
                    Intent it = new Intent();
                    Bundle bd = new Bundle();
                    // The DTO is stored under "stockSheet" inside a Bundle stored as
                    // "bdstockSheet".
                    bd.putSerializable("stockSheet", item);
                    it.putExtra("bdstockSheet", bd);
                    mContext.setResult(201, it);
                    mContext.finish();
                }

            }
        });
        return v;
    }

    class ViewHoder {

        TextView tv_sheetype;
        TextView tv_sheetno;
        TextView tv_status;
        TextView tv_opentime;
        TextView tv_vendor;
        TextView tv_money;
        TextView tv_handlers;
        TextView tv_memo;
        ImageView ivRight;
        View ly_orderitem;
    }
}
