/*
 * Shows StockSheet documents in a picker Activity, one row each with type, number, review status,
 * open time, vendor, amount, handler and memo. VoucherNo is the sheet number the caller passed in,
 * and the row with that number gets a check mark. A row tap ends the host Activity. Tapping the
 * sheet that matches VoucherNo returns result 202 with an empty Intent. Tapping any other sheet
 * returns 201 with that StockSheet serialized in a Bundle. The amount is masked whenever
 * Constant.HasInPriceCreateGrant is "N".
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

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheet;

import java.util.List;

public class SimpleOrderItemAdapter extends BaseAdapter {
    private List<StockSheet> list;
    private Activity mContext;
    /**
     * Holder field shared by all getView calls and overwritten on each one, which is why the click
     * listener captures a local copy instead.
     */
    ViewHoder hoder = null;
    /**
     * Sheet number already chosen by the caller; null or empty means no row is marked.
     */
    String VoucherNo;

    public SimpleOrderItemAdapter(List<StockSheet> list, Activity mContext, String VoucherNo) {
        this.list = list;
        this.mContext = mContext;
        this.VoucherNo = VoucherNo;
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
        // view takes its holder from the tag.
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.simple_order_item, null);
            hoder.ly_orderitem = v.findViewById(R.id.ly_orderitem);// 整个
            hoder.tv_sheetype = (TextView) v.findViewById(R.id.tv_sheetype);//类型
            hoder.tv_sheetno = (TextView) v.findViewById(R.id.tv_sheetno);//单号
            hoder.tv_status = (TextView) v.findViewById(R.id.tv_status);//状态
            hoder.tv_opentime = (TextView) v.findViewById(R.id.tv_opentime);//开单时间
            hoder.tv_vendor = (TextView) v.findViewById(R.id.tv_vendor);//供应商
            hoder.tv_money = (TextView) v.findViewById(R.id.tv_money);//金额
            hoder.tv_handlers = (TextView) v.findViewById(R.id.tv_handlers);//经手人
            hoder.tv_memo = (TextView) v.findViewById(R.id.tv_memo);//备注
            hoder.ivRight = (ImageView) v.findViewById(R.id.ivRight);//对号

            v.setTag(hoder);

        } else {
            hoder = (ViewHoder) v.getTag();
        }
        // Every bound StockSheet needs a non-null status: the status checks below join with the
        // non-short-circuit | operator and so always call trim().
        final StockSheet item = list.get(postion);

        hoder.tv_sheetype.setText(item.getTransNo());// 类型
        hoder.tv_sheetno.setText(item.getSheetNo());// 单号
        // Status can arrive as text or as a code. "已审核" and "1" map to one badge, "未审核" and "0" to
        // the other. Any other value clears the text and background.
        if ("已审核".equals(item.getStatus()) | "1".equals(item.getStatus().trim())) {
            hoder.tv_status.setText("已审核");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_circle_bt));
        } else if ("未审核".equals(item.getStatus()) | "0".equals(item.getStatus().trim())) {
            hoder.tv_status.setText("未审核");
            hoder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_circle_bt));
        } else {
            hoder.tv_status.setText("");
            hoder.tv_status.setBackground(null);
        }
        // A null worker name, or the literal text "null", shows only the label.
        if (item.getWorkerName() == null | "null".equals(item.getWorkerName())) {// 经手人
            hoder.tv_handlers.setText("经手人");
        } else {
            hoder.tv_handlers.setText("经手人 " + item.getWorkerName());
        }
        // String concatenation here turns a null date into the text "null" rather than throwing.
        hoder.tv_opentime.setText("" + item.getOperDate());// 开单时间
        hoder.tv_vendor.setText(item.getVendorName());// 供应商
        // With the grant flag "N" the amount is replaced by dashes; any other value, null
        // included, shows the rounded amount.
        if ("N".equals(Constant.HasInPriceCreateGrant)) {
            hoder.tv_money.setText("单据金额 --");// 单据金额
        } else {
            hoder.tv_money.setText("单据金额 " + ExtFunc.round0d00(Double.valueOf(item.getAmount()), 2));// 单据金额
        }

        // A null memo, or the text "null", shows only the label.
        if (item.getMemo() == null | "null".equals(item.getMemo())) {//备注
            hoder.tv_memo.setText("备注");
        } else {
            hoder.tv_memo.setText("备注 " + item.getMemo());
        }
        // When VoucherNo is null or empty the check mark's visibility is left as it was.
        // Otherwise, with VoucherNo "A1", the row whose SheetNo is "A1" shows the mark and every
        // other row hides it.
        if (VoucherNo != null & !"".equals(VoucherNo)) { //回传单据号不为空
            if (VoucherNo.equals(item.SheetNo)) {
                hoder.ivRight.setVisibility(View.VISIBLE);
            } else {
                hoder.ivRight.setVisibility(View.GONE);
            }
        }

        // Final copy of the current holder, so the listener refers to this row and not to whatever
        // the shared field holds when the tap comes.
        final ViewHoder rowHoder = hoder;
        hoder.ly_orderitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that matches VoucherNo hides its mark and returns 202 with no
                // extras.
                if (VoucherNo != null & !"".equals(VoucherNo)
                        && VoucherNo.equals(item.SheetNo)) {
                    rowHoder.ivRight.setVisibility(View.GONE);
                    Intent it = new Intent();
                    mContext.setResult(202, it);
                    mContext.finish();
                } else {
                    Intent it = new Intent();
                    Bundle bd = new Bundle();
                    // The sheet is stored under "stockSheet" inside a Bundle that is itself stored
                    // under "bdstockSheet", so the receiver must read both keys.
                    bd.putSerializable("stockSheet", item);
                    it.putExtra("bdstockSheet", bd);
                    mContext.setResult(201, it);
                    mContext.finish();
                }

            }
        });
        return v;
    }

    /**
     * Cached child views of one row, kept as the row view's tag.
     */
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
