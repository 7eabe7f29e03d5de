/*
 * Fills a list of stock-check detail rows from a caller-supplied list of StockCheckDetail, one
 * recycled row view per entry, and reports selection changes back through the supplied Handler.
 * getView draws each row, highlights the row at CurrenPosition, and recomputes the item's
 * difference fields. When status is 0, a row tap opens a DishItemEditDialog, and with isShowed
 * set, checkboxes appear. Checkbox state lives in the static Selectedlist, one flag per row index,
 * and the notify methods change that list and then call notifyDataSetChanged so getView redraws
 * from it.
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

import com.taltetro.cloud.pos.storemanager.DishItemEditDialog;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockCheckDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderDetailItemAdapter extends BaseAdapter {


    /**
     * Rows to display; notifyDeleteSelected(List) swaps in a new list while Selectedlist keeps its
     * current length.
     */
    private List<StockCheckDetail> list;

    private Context mContext;
    TextView tvdeletenum;
    DishItemEditDialog itemdialog;
    private Handler handler;

    /**
     * Index of the row getView draws in red; callers need notifyDataSetChanged or another data
     * change before the new colour shows.
     */
    public int getCurrenPosition() {
        return CurrenPosition;

    }

    public void setCurrenPosition(int currenPosition) {
        CurrenPosition = currenPosition;

    }

    /**
     * An int field starts at 0, so the first row is drawn in red until setCurrenPosition changes
     * it.
     */
    public int CurrenPosition;  //当前的明细

    /**
     * status 0 enables row editing and checkbox mode. list must be non-null because its size seeds
     * Selectedlist with one false per row, and since Selectedlist is static this resets the flags
     * every instance reads.
     */
    public OrderDetailItemAdapter(List<StockCheckDetail> list, Context mContext  ,Handler handler,int status) {
        super();
        this.status=status;
        this.list = list;
        this.mContext = mContext;
        this.handler=handler;
        Selectedlist =new ArrayList<>();
        for (int i = 0 ; i < list.size() ; i++){ //明细的个数
            Selectedlist.add(false);
        }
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


    int status;

    /**
     * Static, so notifyShowChange on one adapter switches checkbox mode for every instance.
     */
    public static boolean isShowed = false;
    /**
     * Static flags indexed by row position, shared by all instances and read and written by
     * getView, the checkbox listener and the notify methods.
     */
    public static List<Boolean> Selectedlist;

    /**
     * Reuses the ViewHoder tagged on a recycled view, so every text, colour, listener and
     * visibility is set again on each call to clear what the previous row left behind.
     */
    @Override
    public View getView(final int pos, View v, ViewGroup arg2) {
        ViewHoder hoder = null;
        if (v == null) {
            hoder = new ViewHoder();

            v = LayoutInflater.from(mContext).inflate(R.layout.order_detail_item, null);

            hoder.ly_order_proitem = v.findViewById(R.id.ly_order_proitem);
            hoder.tv_itemName = (TextView) v.findViewById(R.id.tv_itemName);
            hoder.tv_itemCode = (TextView) v.findViewById(R.id.tv_itemCode);
            hoder.tv_price = (TextView) v.findViewById(R.id.tv_price);
            hoder.tv_storknum = (TextView) v.findViewById(R.id.tv_storknum);
            hoder.tv_dishnum = (TextView) v.findViewById(R.id.tv_dishnum);
            hoder.tv_dishpkg = (TextView) v.findViewById(R.id.tv_dishpkg);
            hoder.cbox = (CheckBox) v.findViewById(R.id.cbox);
            hoder.V_view=v.findViewById(R.id.V_view);
            v.setTag(hoder);

        } else {
            hoder = (ViewHoder) v.getTag();
        }
        final StockCheckDetail item = list.get(pos);
        hoder.tv_itemName.setText(((pos+1)+". "+item.ItemName));
        hoder.tv_itemCode.setText(item.ItemCode);
        hoder.tv_price.setText("价格:￥" + item.SalePrice);
        // Empty, the literal "null" or "未指定" show the stock label prefix; any other unit name is
        // appended after the quantity instead.
        if (("".equals(item.UnitName))|("null".equals(item.UnitName))|("未指定".equals(item.UnitName))){
            hoder.tv_storknum.setText("库存:"+item.StockQty);
        }else{
            hoder.tv_storknum.setText(item.StockQty+item.UnitName);
        }
        hoder.tv_dishnum.setText(""+item.CheckQty);
        hoder.tv_dishpkg.setText(item.LargeQty+"箱");

        //编辑当前选中项明细
        hoder.tv_itemName.setTextColor(mContext.getResources().getColor(R.color.black_color));
        // Colours are reset to black before the red check, because a recycled view may still carry
        // red from the highlighted row it last showed.
        hoder.tv_dishnum.setTextColor(mContext.getResources().getColor(R.color.black_color));
        hoder.tv_dishpkg.setTextColor(mContext.getResources().getColor(R.color.black_color));
        if (CurrenPosition == pos) {
            hoder.tv_itemName.setTextColor(mContext.getResources().getColor(R.color.red_color));
            hoder.tv_dishnum.setTextColor(mContext.getResources().getColor(R.color.red_color));
            hoder.tv_dishpkg.setTextColor(mContext.getResources().getColor(R.color.red_color));
        }

        // DiffQty and DiffAmtSale are written back into the item on every draw; for example,
        // CheckQty 8, StockQty 10 and SalePrice 3.5 give DiffQty -2 and -7.0 passed to
        // ExtFunc.round0d00 with 2.
        item.DiffQty=item.CheckQty-item.StockQty;
        item.DiffAmtSale=ExtFunc.round0d00((item.DiffQty*item.SalePrice),2);

        if (status == 0) {//未审核状态
            // The dialog gets the row's own item, the Handler and code 201, so edits made there
            // reach the caller through that Handler.
            hoder.ly_order_proitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemdialog = new DishItemEditDialog(mContext, R.style.dialog, item,handler,201);
                    itemdialog.show();
                    // After a 200 ms delay the timer asks the dialog to show the soft keyboard and
                    // then cancels itself, so it fires once per tap.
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

        // Checkboxes appear only while the sheet is in status 0 and isShowed is true; otherwise
        // the else branch hides them.
        if (status == 0 && isShowed) {//未审核状态
            hoder.cbox.setVisibility(View.VISIBLE);
            hoder.V_view.setVisibility(View.INVISIBLE);
            hoder.tv_dishpkg.setEllipsize(TextUtils.TruncateAt.END);
            // The listener is attached before setChecked, so the call below fires this row's
            // listener and not one left from the row the view showed before; it writes the flag
            // back unchanged and sends message 204 with the checked count.
            hoder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    OrderDetailItemAdapter.Selectedlist.set(pos, isChecked);
                    int count = 0;
                    // The count is rebuilt by scanning every flag, so the message always carries
                    // the total number of checked rows, not a change.
                    for (int i = 0; i < OrderDetailItemAdapter.Selectedlist.size(); i++) {
                        if (OrderDetailItemAdapter.Selectedlist.get(i)) {
                            count++;
                        }
                    }
                    Message ms=Message.obtain();
                    ms.obj=count;
                    ms.what =204;
                    handler.sendMessage(ms);
                }
            });
            // Restores this position's saved flag onto the recycled checkbox.
            hoder.cbox.setChecked(OrderDetailItemAdapter.Selectedlist.get(pos));
        } else {
            hoder.cbox.setVisibility(View.GONE);
            hoder.V_view.setVisibility(View.GONE);
            hoder.tv_dishpkg.setEllipsize(null);
        }

        return v;
    }

    //显示清单
    public void notifyShowChange(boolean isShowed) {
        // Stores the flag in the shared static field and redraws so getView shows or hides the
        // checkboxes.
        OrderDetailItemAdapter.isShowed = isShowed;
        notifyDataSetChanged();
    }

    //新增商品
    public void notifySelectedChange() {
        // Inserts an unchecked flag at index 0 and shifts all existing flags down by one; this
        // keeps the flags aligned only if the new detail also sits at index 0 of list.
        Selectedlist.add(0,false);
        notifyDataSetChanged();
    }

    public void notifySelectedAll( boolean isSelected) {

        // Sets every flag, then sends message 205 carrying the chosen boolean before redrawing.
        for (int i = 0; i < Selectedlist.size(); i++) {
            Selectedlist.set(i, isSelected);
        }
        Message ms=Message.obtain();
        ms.obj=isSelected;
        ms.what =205;
        handler.sendMessage(ms);
        notifyDataSetChanged();
    }

    //删除商品
    public void notifyDeleteSelected() {
        // Clears every flag without shortening Selectedlist, then redraws.
        for (int i = 0; i < Selectedlist.size(); i++) {
                Selectedlist.set(i, false);
        }
        notifyDataSetChanged();
    }

    //删除商品
    public void notifyDeleteSelected(List<StockCheckDetail> list) {
        // Replaces the row list and clears every flag; Selectedlist keeps its previous length
        // whatever the size of the new list.
        this.list =list;
        for (int i = 0; i < Selectedlist.size(); i++) {
            Selectedlist.set(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row view is first inflated.
     */
    class ViewHoder {
        View ly_order_proitem;
        TextView tv_itemName;
        TextView tv_itemCode;
        TextView tv_price;
        TextView tv_storknum;
        TextView tv_dishnum;
        TextView tv_dishpkg;
        CheckBox cbox;
        View V_view;

    }


}
