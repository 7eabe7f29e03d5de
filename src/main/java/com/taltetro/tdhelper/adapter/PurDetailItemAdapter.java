/*
 * Binds stock sheet detail rows to list items, showing number, name, code, specification,
 * quantities with unit, subtotal and price. When the status is 未审核, tapping a row opens
 * PurItemEditDialog for that item, and a checkbox mode lets the user mark rows. Selection lives in
 * the static purSelectedlist, one Boolean per row, which must keep the same length and order as
 * list because getView reads it by position. The notify methods change the flags or the checkbox
 * mode and then redraw; checkbox changes and select-all are reported to the caller's Handler as
 * messages 204 and 205.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.purcharse.PurItemEditDialog;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheetDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PurDetailItemAdapter extends BaseAdapter {

    private List<StockSheetDetail> list;
    private Context mContext;
    private Handler handler;
    /**
     * Static, so it is shared by every instance; getView shows checkboxes only when this is true
     * and the status is 未审核.
     */
    public static boolean isShowed = false;
    PurItemEditDialog itemdialog;
    /**
     * Static flag list shared by all instances and readable by other classes; each constructor
     * replaces it, and notifyDeleteSelected(List) rebuilds its contents.
     */
    public static List<Boolean> purSelectedlist;
    TextView tvdeletenum;
    /**
     * Compared after trim() in getView, so it must not be null.
     */
    String status;

    /**
     * Starts with every row unchecked; list.size() is called here, so list must not be null even
     * though getCount and getItem accept null.
     */
    public PurDetailItemAdapter(List<StockSheetDetail> list, Context mContext, Handler handler, String status) {
        this.status = status;
        this.list = list;
        this.mContext = mContext;
        this.handler = handler;
        purSelectedlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            purSelectedlist.add(false);
        }
    }


    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    /**
     * Row ids are positions, so a row's id changes when rows are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Reuses the row's ViewHoder from the tag when convertView is recycled, so every text,
     * listener and visibility below is set on each call to replace what the previous row left
     * behind.
     */
    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.pur_detail_item, null);
            hoder.ly_order_proitem = v.findViewById(R.id.ly_order_proitem);
            hoder.tv_itemName = (TextView) v.findViewById(R.id.tv_itemName);
            hoder.tv_itemCode = (TextView) v.findViewById(R.id.tv_itemCode);
            hoder.tv_spec = (TextView) v.findViewById(R.id.tv_spec);
            hoder.tv_amount = (TextView) v.findViewById(R.id.tv_amount);
            hoder.tv_num = (TextView) v.findViewById(R.id.tv_num);
            hoder.tv_dishpkg = (TextView) v.findViewById(R.id.tv_dishpkg);
            hoder.tv_send = (TextView) v.findViewById(R.id.tv_send);
            hoder.tv_price = (TextView) v.findViewById(R.id.tv_price);
            hoder.cbox=(CheckBox) v.findViewById(R.id.cbox);
            hoder.V_view=  v.findViewById(R.id.V_view);
            hoder.V2_view=  v.findViewById(R.id.V2_view);

            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }

        final StockSheetDetail item = list.get(pos);
        // Numbering is 1-based: position 0 shows as "1. " followed by the name.
        hoder.tv_itemName.setText((pos + 1) + ". " + item.ItemName);
        hoder.tv_itemCode.setText(item.ItemCode);
        // A null specification, the text "null", or a blank value clears the label; any other
        // value is shown after 规格.
        if (item.Specification == null || "null".equals(item.Specification) || "".equals(item.Specification.trim()))
            hoder.tv_spec.setText("");
        else
            hoder.tv_spec.setText("规格 " + item.Specification);

        //小计
        item.Amount = item.Qty * item.Price;
        // Amount is recomputed as Qty × Price on every bind and stored back on the item, e.g. Qty
        // 3 and Price 2.5 give 7.5; when Constant.HasInPriceCreateGrant is "N" the subtotal and
        // the price are both shown as --.
        if ("N".equals(Constant.HasInPriceCreateGrant))
            hoder.tv_amount.setText("小计 ￥ --");
        else
            hoder.tv_amount.setText("小计 ￥" + ExtFunc.round0d00(item.Amount, 2));

        // All three comparisons are evaluated; if the unit is empty, the text "null" or 未指定, the
        // quantities are shown bare, otherwise the unit name follows each number.
        if ("".equals(item.UnitName) | "null".equals(item.UnitName) | "未指定".equals(item.UnitName)) {
            hoder.tv_num.setText("" + item.Qty);
            hoder.tv_send.setText("" + item.OtherQty);
        } else {
            hoder.tv_num.setText(item.Qty + item.UnitName);
            hoder.tv_send.setText(item.OtherQty + item.UnitName);
        }
        hoder.tv_dishpkg.setText("" + item.LargeQty);
        if ("N".equals(Constant.HasInPriceCreateGrant))
            hoder.tv_price.setText("--");
        else

            hoder.tv_price.setText("" + ExtFunc.round0d00(item.Price, 2));

        // Only rows of a 未审核 sheet get a click handler; the dialog receives this row's item, the
        // caller's handler and code 201.
        if ("未审核".equals(status.trim())) {
            hoder.ly_order_proitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemdialog = new PurItemEditDialog(mContext, R.style.dialog, item, handler, 201, false);
                    itemdialog.show();
                    // The keyboard request runs 200 ms after show(), on the Timer's own thread
                    // rather than the UI thread; the Timer ends once it has run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            itemdialog.showSoftInputFromWindow();
                            timer.cancel();
                        }
                    }, 200);
                }
            });
        }
        /**
         * 设置checkbox显示隐藏和是否被选中,设置省略
         */

        if ("未审核".equals(status.trim()) && isShowed == true) {

            // Checkbox mode hides V_view and V2_view and ellipsizes tv_dishpkg at the end; the
            // else branch undoes each of these so a recycled row switches back fully.
            hoder.cbox.setVisibility(View.VISIBLE);
            hoder.V_view.setVisibility(View.INVISIBLE);
            hoder.V2_view.setVisibility(View.INVISIBLE);
            hoder.tv_dishpkg.setEllipsize(TextUtils.TruncateAt.END);
            // The listener is replaced before setChecked so that restoring the state of a recycled
            // box cannot fire the previous row's listener and write into that row's flag.
            hoder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    purSelectedlist.set(pos, isChecked);
                    // After updating this row's flag, all flags are recounted and the total goes
                    // out as message 204, e.g. rows 0 and 2 checked give obj 2.
                    int index = 0;
                    for (int i = 0; i < purSelectedlist.size(); i++) {
                        if (purSelectedlist.get(i)) {
                            index++;
                        }
                    }
                    Message ms = Message.obtain();
                    ms.obj = index;
                    ms.what = 204;
                    handler.sendMessage(ms);
                }
            });
            hoder.cbox.setChecked(purSelectedlist.get(pos));
        } else {
            hoder.cbox.setVisibility(View.GONE);
            hoder.V_view.setVisibility(View.GONE);
            hoder.V2_view.setVisibility(View.GONE);
            hoder.tv_dishpkg.setEllipsize(null);
        }


        return v;
    }

    //ItemView是否显示复选框
    public void notifyShowChange(boolean isShow) {
        // Writes the static field, so the change applies to every instance of this adapter.
        this.isShowed = isShow;
        notifyDataSetChanged();
    }

    //设置添加view时添加一个默认值
    public void notifySelectedChange() {
        // Inserts an unchecked flag at the front, which keeps flags aligned with rows only when
        // the new row was also inserted at index 0 of list.
        purSelectedlist.add(0, false);
        notifyDataSetChanged();
    }

    /**
     * Sets every flag, then sends message 205 carrying the Boolean choice rather than a count.
     */
    public void notifySelectedAll(boolean isSelected) {
        for (int i = 0; i < purSelectedlist.size(); i++) {
            purSelectedlist.set(i, isSelected);
        }
        //选中时通知TextView更改个数
        Message ms = Message.obtain();
        ms.obj = isSelected;
        ms.what = 205;
        handler.sendMessage(ms);
        notifyDataSetChanged();
    }

    /**
     * Unchecks every flag without touching list or sending any message.
     */
    public void notifyDeleteSelected() {
        for (int i = 0; i < purSelectedlist.size(); i++) {
            purSelectedlist.set(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * The flags are reset to one false per row of the new list.
     */
    public void notifyDeleteSelected(List<StockSheetDetail> list) {
        // The given list becomes the backing data; size() is read on it, so it must not be null.
        this.list = list;
        purSelectedlist.clear();
        for (int i = 0; i < list.size(); i++) {
            purSelectedlist.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHoder {
        TextView tv_itemName, tv_itemCode, tv_spec, tv_amount, tv_num, tv_dishpkg, tv_send, tv_price;

        View ly_order_proitem, V_view, V2_view;
        CheckBox cbox;
    }
}
