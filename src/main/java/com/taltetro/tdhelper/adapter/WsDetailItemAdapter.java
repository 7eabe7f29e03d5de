/*
 * Shows the detail lines of a wholesale sheet. While the sheet is still editable, a line can be
 * edited through WsItemEditDialog or ticked for bulk actions. Each bind checks status: a trimmed
 * value of "0" or "未审核" counts as editable, and checkboxes also need the static isShowed flag.
 * Ticks live in the static purSelectedlist, one Boolean per row position. The constructor builds
 * that list; the checkbox listener and the notify* methods change it, and those methods end with
 * notifyDataSetChanged. Changes reach the owner's Handler as messages: 204 carries the count of
 * ticked rows, 205 the select-all flag, and 201 is handed to the edit dialog.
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

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.wholesale.WsItemEditDialog;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.WhsleSheetDetailDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WsDetailItemAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Static, so all instances share it and each constructor replaces it. When checkboxes show,
     * getView reads it by position, so it needs an entry for every row.
     */
    public static List<Boolean> purSelectedlist;

    private List<WhsleSheetDetailDto> list;
    /**
     * Static too: set through notifyShowChange and kept across adapter instances.
     */
    public static boolean isShowed = false;
    private Handler handler;
    /**
     * Must be non-null, because getView trims it on every bind.
     */
    String status ;
    /**
     * Holds the most recently opened editor; the delayed keyboard task reads this field, not a
     * local.
     */
    WsItemEditDialog itemdialog;
    public long CustomerId;

    /**
     * The list must be non-null: its size sets the number of initial flags, all false.
     */
    public WsDetailItemAdapter(List<WhsleSheetDetailDto> list, Context context, Handler handler, String status, long CustomerId) {
        this.status = status;
        this.list = list;
        this.mContext = context;
        this.handler = handler;
        this.CustomerId = CustomerId;
        purSelectedlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            purSelectedlist.add(false);
        }
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        final ViewHoder hoder;
        final WhsleSheetDetailDto item;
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
            hoder.cbox = (CheckBox) v.findViewById(R.id.cbox);
            hoder.V_view = v.findViewById(R.id.V_view);
            hoder.V2_view = v.findViewById(R.id.V2_view);

            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        // Each bind refills every view, so a recycled row keeps nothing from its previous line.
        item = list.get(pos);
        hoder.tv_itemName.setText((pos + 1) + ". " + item.ItemName);
        hoder.tv_itemCode.setText(item.ItemCode);
        // Null, the literal text "null" and whitespace-only values all count as no specification.
        // The text is blanked so a recycled row does not keep an old one.
        if (item.Specification == null || "null".equals(item.Specification) || "".equals(item.Specification.trim())) {
            hoder.tv_spec.setText("");
        } else {
            hoder.tv_spec.setText("规格 " + item.Specification);
        }
        // The amount is recomputed and written back into the item on every bind, e.g. Qty 3 and
        // Price 2.5 store 7.5, so edits to quantity or price show after the next refresh.
        item.Amount = item.Qty * item.Price;
        hoder.tv_amount.setText(String.format("小计 ￥%s", ExtFunc.round0d00(item.Amount, 2)));

        // A unit name that is empty, the text "null" or the "未指定" placeholder is left off.
        // Otherwise the unit follows the number with no space.
        if ("".equals(item.UnitName) | "null".equals(item.UnitName) | ("未指定").equals(item.UnitName)) {
            hoder.tv_num.setText("" + item.Qty);
            hoder.tv_send.setText("" + item.OtherQty);
        } else {
            hoder.tv_num.setText(item.Qty + item.UnitName);
            hoder.tv_send.setText(item.OtherQty + item.UnitName);
        }

        hoder.tv_dishpkg.setText("" + item.LargeQty);
        hoder.tv_price.setText("" + item.Price);

        // Only editable sheets get a click listener.
        if ("0".equals(status.trim()) | "未审核".equals(status.trim())) {
            hoder.ly_order_proitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the editor on this very item object, passing the handler, code 201 and
                    // the customer id.
                    itemdialog = new WsItemEditDialog(mContext, R.style.dialog, item, handler, 201, false, CustomerId);
                    itemdialog.show();
                    // Runs once after 200 ms on the Timer's own thread, then cancels the timer so
                    // that thread ends.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {//选择输入完毕显示键盘
                        @Override
                        public void run() {
                            itemdialog.showSoftInputFromWindow();
                            timer.cancel();
                        }
                    }, 200);
                }
            });

        }

        // Parsed as (A | B) && isShowed, because | binds tighter than &&.
        if ("0".equals(status.trim()) | "未审核".equals(status.trim()) && isShowed) {
            //显示CheckBox
            hoder.cbox.setVisibility(View.VISIBLE);
            hoder.V_view.setVisibility(View.INVISIBLE);
            hoder.V2_view.setVisibility(View.INVISIBLE);

            hoder.tv_dishpkg.setEllipsize(TextUtils.TruncateAt.END);
            //每一次设置都要添加这个监听
            hoder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //修改对于位置的数据源状态
                    purSelectedlist.set(pos, isChecked);
                    // Recounts every flag instead of keeping a running total, so the count is
                    // right however the flags changed; e.g. flags [true, false, true] send 2.
                    int isselcount = 0;
                    for (int i = 0; i < purSelectedlist.size(); i++) {
                        if (purSelectedlist.get(i)) {
                            isselcount += 1;
                        }
                    }
                    // Message.obtain takes a pooled message; what 204 lets the handler tell the
                    // count apart from other messages.
                    Message ms = Message.obtain();
                    ms.obj = isselcount;
                    ms.what = 204;
                    handler.sendMessage(ms);
                }
            });
            // Restores this position's saved tick. The listener fires only if this actually
            // changes the box's state.
            hoder.cbox.setChecked(purSelectedlist.get(pos));
        } else {
            //隐藏CheckBox
            hoder.cbox.setVisibility(View.GONE);
            hoder.V_view.setVisibility(View.GONE);
            hoder.V2_view.setVisibility(View.GONE);
            // Clears the END truncation set while checkboxes were showing.
            hoder.tv_dishpkg.setEllipsize(null);
        }

        return v;
    }

    //刷新界面
    public void notifyShowChange(boolean isShowed) {
        // Writes the static field, so every instance, including later ones, sees the new value.
        WsDetailItemAdapter.isShowed = isShowed;
        notifyDataSetChanged();
    }

    //选中改变
    public void notifySelectedChange() {
        // Inserts an unticked flag at index 0, which moves every existing flag one position later
        // and makes the list one entry longer.
        purSelectedlist.add(0, false);
        notifyDataSetChanged();
    }

    //全选，反选
    public void notifySelectedAll(boolean isSelected) {
        // Sets every flag to the same value and reports it with message 205; no 204 count is sent
        // here.
        for (int i = 0; i < purSelectedlist.size(); i++) {
            purSelectedlist.set(i, isSelected);
        }
        Message ms = Message.obtain();
        ms.obj = isSelected;
        ms.what = 205;
        handler.sendMessage(ms);
        notifyDataSetChanged();
    }

    /**
     * 删除后回真实的checkBox数组
     **/
    public void notifyDeleteSelected() {
        // Clears every flag without sending anything to the handler; the flag list keeps its
        // length.
        for (int i = 0; i < purSelectedlist.size(); i++) {
            purSelectedlist.set(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * 值改变了， 删除后回真实的checkBox数组
     **/
    public void notifyDeleteSelected(List<WhsleSheetDetailDto> list) {
        // Swaps in the new list. The flag list keeps its current length; only its values are
        // cleared.
        this.list = list;
        for (int i = 0; i < purSelectedlist.size(); i++) {
            purSelectedlist.set(i, false);
        }
        notifyDataSetChanged();
    }

    class ViewHoder {
        TextView tv_dishpkg, tv_price, tv_send, tv_num, tv_amount, tv_spec, tv_itemCode, tv_itemName;
        View ly_order_proitem, V_view, V2_view;
        CheckBox cbox;
    }
}
