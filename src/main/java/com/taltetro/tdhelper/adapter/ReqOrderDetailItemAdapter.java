/*
 * Binds each line item of a sheet into a row showing name, code, specification, subtotal,
 * quantity, memo and unit price, with prices masked unless Constant.HasInPriceCreateGrant is "Y".
 * When the status string passed in is "0", tapping a row opens a ReqOItemEditDialog that reports
 * back through the shared Handler. In selection mode each such row also shows a checkbox. Checkbox
 * states live in the static purSelectedlist, indexed by row position, and changes send the
 * selected count or the select-all flag to the Handler. The flag list must hold an entry for each
 * visible position before getView reads it.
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
import com.taltetro.cloud.pos.transfer.ReqOItemEditDialog;
import com.taltetro.cloud.pos.transfer.ReqOrderDetailActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.chainSheetDetailDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReqOrderDetailItemAdapter extends BaseAdapter {

    private List<chainSheetDetailDto> list;
    private Context mContext;
    private Handler handler;
    ReqOItemEditDialog itemdialog;
    /**
     * Static, so notifyShowChange on any instance changes checkbox visibility for every instance
     * of this adapter.
     */
    public static boolean isShowed=false;  //布尔值用来控制多选框是否显示了
    /**
     * One flag per row position, shared statically; each constructor call replaces it with a fresh
     * list of false values, one per item.
     */
    public static List<Boolean> purSelectedlist;
    String status;
    /**
     * Builds the initial flags from list.size(), so the list must not be null here even though
     * getCount and getItem tolerate null.
     */
    public ReqOrderDetailItemAdapter(List<chainSheetDetailDto> list, Context mContext, Handler handler,String status) {
        this.status=status;
        this.list = list;
        this.mContext = mContext;
        this.handler = handler;
        purSelectedlist = new ArrayList<Boolean>();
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.reqo_detail_item, null);

            hoder.ly_order_proitem = v.findViewById(R.id.ly_order_proitem);
            hoder.tv_itemName = (TextView) v.findViewById(R.id.tv_itemName);
            hoder.tv_itemCode = (TextView) v.findViewById(R.id.tv_itemCode);
            hoder.tv_spec = (TextView) v.findViewById(R.id.tv_spec);
            hoder.tv_amount = (TextView) v.findViewById(R.id.tv_amount);
            hoder.tv_num = (TextView) v.findViewById(R.id.tv_num);
            hoder.tv_dishpkg = (TextView) v.findViewById(R.id.tv_dishpkg);
            hoder.tv_memo = (TextView) v.findViewById(R.id.tv_memo);
            hoder.tv_price = (TextView) v.findViewById(R.id.tv_price);
            hoder.cbox = (CheckBox) v.findViewById(R.id.cbox);
            hoder.V_view = v.findViewById(R.id.V_view);
            hoder.V2_view = v.findViewById(R.id.V2_view);

            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }

        final chainSheetDetailDto item = list.get(pos);

        // Rows are numbered from 1, so position 0 shows "1. " before the item name.
        hoder.tv_itemName.setText((pos + 1) + ". " + item.ItemName);
        hoder.tv_itemCode.setText(item.ItemCode);
        // Treats null, the literal text "null" and blank text alike, showing only the label.
        if(item.Specification==null||"null".equals(item.Specification)|| "".equals(item.Specification.trim())){
            hoder.tv_spec.setText("规格 ");
        }else {
            hoder.tv_spec.setText("规格 " + item.Specification);
        }
        // The subtotal is recomputed on every bind and written back into the item, so Qty 3 and
        // Price 2.5 store Amount 7.5 before it is formatted to 2 places.
        item.Amount=item.Qty *item.Price;
        if("Y".equals(Constant.HasInPriceCreateGrant)){
            hoder.tv_amount.setText("小计 ￥" + ExtFunc.round0d00(item.Amount, 2));
        }else{
            hoder.tv_amount.setText("小计 ￥ --");
        }
        // An empty, "null" or "未指定" unit shows the bare quantity; otherwise the unit name is
        // appended straight after the number.
        if("".equals(item.UnitName)|"null".equals(item.UnitName)|"未指定".equals(item.UnitName)){
            hoder.tv_num.setText(""+item.Qty);
        }else{
            hoder.tv_num.setText(item.Qty + item.UnitName);
        }
        boolean equals="null".equals(item.getMemo());
        if(item.getMemo()==null|equals){
            hoder.tv_memo.setText("");
        }else{
            hoder.tv_memo.setText(""+item.getMemo());
        }


        hoder.tv_dishpkg.setText("" + item.LargeQty);
        if("Y".equals(Constant.HasInPriceCreateGrant)){
            hoder.tv_price.setText("单价 " + item.Price);
        }else{
            hoder.tv_price.setText("单价 --");
        }
        // Only status "0" rows become editable; the dialog receives this item, the Handler, the
        // code 201 and the activity's DeliveryType.
        if("0".equals(status.trim())){
            hoder.ly_order_proitem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    itemdialog = new ReqOItemEditDialog(mContext,
                            R.style.dialog, item, handler, 201,ReqOrderDetailActivity.DeliveryType,1);
                    itemdialog.show();
                    // The keyboard request runs once, 200 ms after show(), on the Timer's own
                    // thread, and cancel() then ends that thread.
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



        // Checkboxes appear only for status "0" while selection mode is on; the two spacer views
        // are then hidden but keep their space, while outside selection mode all three are removed
        // from layout.
        if("0".equals(status.trim())&&isShowed){
            hoder.cbox.setVisibility(View.VISIBLE);
            hoder.V_view.setVisibility(View.INVISIBLE);
            hoder.V2_view.setVisibility(View.INVISIBLE);
            hoder.tv_dishpkg.setEllipsize(TextUtils.TruncateAt.END);

            //给单选框加点击时间的监听器
            hoder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Recounts every flag rather than keeping a running total, so flags [true,
                    // false, true] send 2 under FlaySelecteCount.
                    int index=0;
                    ReqOrderDetailItemAdapter.purSelectedlist.set(pos, isChecked);
                    for(int i=0;i<ReqOrderDetailItemAdapter.purSelectedlist.size();i++){
                        if(ReqOrderDetailItemAdapter.purSelectedlist.get(i)){
                            index++;
                        }
                    }
                    Message ms = Message.obtain();
                    ms.obj = index;
                    ms.what = ReqOrderDetailActivity.FlaySelecteCount;
                    handler.sendMessage(ms);
                }
            });
            // The new listener is attached before this restore, so a recycled view fires it for
            // the current position, not the one it showed before; restoring a state that differs
            // from the view's current one also resends the count.
            hoder.cbox.setChecked(purSelectedlist.get(pos));//根据数据源对应位置设置checkbox的状态
        }else{
            hoder.cbox.setVisibility(View.GONE);
            hoder.V_view.setVisibility(View.GONE);
            hoder.V2_view.setVisibility(View.GONE);
            hoder.tv_dishpkg.setEllipsize(null);
        }
        return v;
    }

    /**
     * Holds the row's child views in the view's tag so recycled rows skip findViewById.
     */
    class ViewHoder {
        View ly_order_proitem, V_view, V2_view;
        TextView tv_itemName, tv_itemCode, tv_spec, tv_amount;
        TextView tv_num, tv_dishpkg, tv_memo, tv_price;
        CheckBox cbox;
    }


    // 控制checkbox是否显示
    public void notifyShowChange(boolean isShowed) {
        // Writes the static field, so the change reaches every instance.
        this.isShowed=isShowed;

        notifyDataSetChanged();
    }

    // 新增数据，对应数据源list，增加位置0对应数据
    public void notifySelectedChange() {
        // Shifts every existing flag up one place so they stay aligned with a list that gained an
        // item at index 0.
        purSelectedlist.add(0, false);
        notifyDataSetChanged();
    }

    // 全选或全不选
    public void notifySelectedAll(boolean isSelectedAll) {
        // After clearing or setting every flag, sends the chosen boolean under FlaySelecteAll
        // before the rows are redrawn.
        for (int i = 0; i < purSelectedlist.size(); i++) {
            purSelectedlist.set(i, isSelectedAll);
        }
        Message ms=Message.obtain();
        ms.obj=isSelectedAll;
        ms.what = ReqOrderDetailActivity.FlaySelecteAll;
        handler.sendMessage(ms);
        notifyDataSetChanged();
    }

    // 清空所有勾选状态
    public void notifyDeleteSelected() {
        for (int i = 0; i < purSelectedlist.size(); i++) {
            purSelectedlist.set(i, false);
        }
        notifyDataSetChanged();
    }

    public void notifyDeleteSelected(List<chainSheetDetailDto> list) {
        // Replaces the data but keeps the flag list at its current length, so in selection mode
        // every position of the new list needs an existing flag.
        this.list = list;
        for (int i = 0; i < purSelectedlist.size(); i++) {
            purSelectedlist.set(i, false);
        }
        notifyDataSetChanged();
    }
}
