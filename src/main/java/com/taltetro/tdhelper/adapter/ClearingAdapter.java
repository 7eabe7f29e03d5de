/*
 * Shows the items of a sale being cleared, one row each, and lets the cashier change quantities or
 * tick rows in place. Each row's plus, minus and check controls get a listener bound to that row's
 * position. The listener edits the Item in the list the activity passed in, redraws the list, then
 * asks the ClearingActivity to recompute its totals. The list reference is stored as given, so a
 * removal here also shrinks the caller's list.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.posmain.ClearingActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import java.text.DecimalFormat;
import java.util.List;

public class ClearingAdapter extends BaseAdapter {


    private List<Item> list;
    private Context mContext;
    /**
     * When true, every row shows its check area on its next bind; when false that area is hidden,
     * so rows cannot be ticked.
     */
    public Boolean show = false;
    /**
     * Receives refreshAmt after every row click so its totals follow quantity, selection and
     * removal changes.
     */
    private ClearingActivity dialog;

    public ClearingAdapter(List<Item> list, ClearingActivity dialog, Context mContext) {
        super();
        this.list = list;
        this.dialog = dialog;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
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
        final ViewHoder hoder;
        // A recycled row carries its holder in its tag, so the ten findViewById lookups run only
        // once per inflated row.
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_clearing, null);
            hoder.ivAdd = (ImageView) v.findViewById(R.id.ivAdd);
            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            hoder.tvAmount = (TextView) v.findViewById(R.id.tvAmount);
            hoder.tvNum = (TextView) v.findViewById(R.id.tvNum);
            hoder.ivDes = (ImageView) v.findViewById(R.id.ivDes);
            hoder.llCheck = (LinearLayout) v.findViewById(R.id.llC);
            hoder.ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
            hoder.tvOPrice = (TextView) v.findViewById(R.id.tvOPrice);
            hoder.tvCard = (TextView) v.findViewById(R.id.tvCard);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }

        Item item = list.get(postion);
        hoder.tvName.setText(item.ItemName);
        DecimalFormat df = new DecimalFormat();
        // Quantity shows two decimals with at least one integer digit, e.g. 3 becomes "3.00" and
        // 0.5 becomes "0.50".
        df.applyPattern("###0.00");

        // Sale price, subtotal and original price each pass through ExtFunc.parseKeep2BitDouble
        // before going into their labels.
        hoder.tvPrice.setText(String.format("售价: ¥%s", ExtFunc.parseKeep2BitDouble(String.valueOf(item.SalePrice))));
        hoder.tvAmount.setText(String.format("小计: ¥%s", ExtFunc.parseKeep2BitDouble(String.valueOf(item.saleMoney))));
        hoder.tvNum.setText(df.format(item.SaleQty));
        hoder.tvOPrice.setText(String.format("原价: ¥%s", ExtFunc.parseKeep2BitDouble(String.valueOf(item.OriginalPrice))));
        // New listeners are made on each bind so a recycled row acts on the position it now shows,
        // not the one it was inflated for.
        hoder.ivDes.setOnClickListener(new MyOnClickListener(postion));
        hoder.ivAdd.setOnClickListener(new MyOnClickListener(postion));
        hoder.llCheck.setOnClickListener(new MyOnClickListener(postion));
        // The check image follows item.check only while show is on; otherwise the whole area is
        // gone.
        if (show) {
            hoder.llCheck.setVisibility(View.VISIBLE);
            if (item.check)
                hoder.ivCheck.setBackgroundResource(R.drawable.check);
            else
                hoder.ivCheck.setBackgroundResource(R.drawable.check_n);
        } else {
            hoder.llCheck.setVisibility(View.GONE);
        }

        // The card label appears only for items flagged isCard, the same flag that locks their
        // quantity below.
        if (item.isCard) {
            hoder.tvCard.setVisibility(View.VISIBLE);
        } else {
            hoder.tvCard.setVisibility(View.GONE);
        }
        return v;
    }

    class ViewHoder {
        ImageView ivAdd, ivDes, ivCheck;
        LinearLayout llCheck;
        TextView tvName, tvPrice, tvNum, tvAmount, tvOPrice;
        TextView tvCard;
    }

    /**
     * Holds a position rather than the Item, so a click reads whatever object sits at that index
     * in the list at click time.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int pos;

        public MyOnClickListener(int pos) {
            super();
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            Item item = list.get(pos);
            switch (v.getId()) {
                case R.id.ivAdd:
                    // Items flagged isCard keep a fixed quantity; the user gets a dialog telling
                    // them to cancel the member first.
                    if (item.isCard) {
                        ShowAlertMessage.ShowAlertDialog(mContext, "次卡商品不允许编辑数量，请先取消会员后操作");
                    } else {
                        // Adding one recomputes the subtotal as quantity times unit price, e.g. 2
                        // at 3.50 becomes 3 with a subtotal of 10.50.
                        item.SaleQty += 1;
                        item.saleMoney = item.SaleQty * item.SalePrice;
                    }

                    break;
                case R.id.ivDes:
                    if (item.isCard) {
                        ShowAlertMessage.ShowAlertDialog(mContext, "次卡商品不允许编辑数量，请先取消会员后操作");
                    } else {
                        // Any quantity at or below 1 removes the item instead of reaching zero;
                        // e.g. 2 drops to 1 with its subtotal recomputed, while 1 or 0.5 removes
                        // the row and shifts later positions down by one.
                        if (item.SaleQty - 1 <= 0) {
                            list.remove(item);
                        } else {
                            item.SaleQty -= 1;
                            item.saleMoney = item.SaleQty * item.SalePrice;
                        }
                    }

                    break;
                case R.id.llC:
                    // Flips the selection flag that getView reads to choose the check image.
                    if (item.check) {
                        item.check = false;
                    } else {
                        item.check = true;
                    }
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            // Runs for every click, so the list redraws and refreshAmt sees the new quantity,
            // selection or removal.
            notifyDataSetChanged();
            dialog.refreshAmt();

        }
    }

}
