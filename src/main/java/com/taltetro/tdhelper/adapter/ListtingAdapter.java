/*
 * Shows a list of Items with name, price, quantity and plus and minus buttons. The buttons change
 * SaleQty directly in the list passed in, removing an item that would fall to zero or below. The
 * list is then redrawn, and PosMainActivity.caculate is called when the adapter was built with
 * that activity.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import java.util.List;

public class ListtingAdapter extends BaseAdapter {

    private Context mContext;
    private List<Item> list;
    /**
     * Null when built with the Context constructor, in which case no recalculation is triggered.
     */
    private PosMainActivity activity;

    public ListtingAdapter(PosMainActivity ctx, List<Item> list) {
        activity = ctx;
        this.list = list;
        mContext = ctx;
    }

    public ListtingAdapter(Context ctx, List<Item> list) {
        this.list = list;
        mContext = ctx;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int postion, View view, ViewGroup parent) {

        ViewHoder viewHoder = null;

        if (view == null) {
            viewHoder = new ViewHoder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_listting, null);
            viewHoder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewHoder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            viewHoder.tvDes = (TextView) view.findViewById(R.id.tvDes);
            viewHoder.tvNum = (TextView) view.findViewById(R.id.tvNum);
            viewHoder.tvAdd = (TextView) view.findViewById(R.id.tvAdd);
            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) view.getTag();
        }

        Item item = list.get(postion);

        viewHoder.tvName.setText(item.ItemName);
        // The price goes through ExtFunc.parseKeep2BitDouble and is prefixed with "¥".
        viewHoder.tvPrice.setText(String.format("¥%s", ExtFunc.parseKeep2BitDouble(String.valueOf(item.SalePrice))));
        viewHoder.tvNum.setText(ExtFunc.parseMYDouble(item.SaleQty + ""));

        // Listeners capture the row position, and the item is fetched again from the list at click
        // time.
        viewHoder.tvDes.setOnClickListener(new ClickListenner(postion));
        viewHoder.tvAdd.setOnClickListener(new ClickListenner(postion));

        return view;
    }

    public class ClickListenner implements View.OnClickListener {
        private int postion;

        public ClickListenner(int postion) {
            this.postion = postion;
        }

        @Override
        public void onClick(View view) {
            Item item = list.get(postion);
            switch (view.getId()) {
                case R.id.tvDes:
                    // Example: SaleQty 1 gives 0, so the item is removed; 0.5 is also removed; 3
                    // becomes 2.
                    if (item.SaleQty - 1 <= 0) {
                        // Removes the first element equal to the item from the shared list, so
                        // every later position shifts down by one.
                        list.remove(item);
                    } else {
                        item.SaleQty--;
                    }
                    break;
                case R.id.tvAdd:
                    // No upper limit is applied.
                    item.SaleQty++;
                    break;
            }
            // Redraws before recalculating, so the rows and the activity's totals reflect the same
            // list.
            notifyDataSetChanged();
            if(activity!=null)
            activity.caculate();
        }
    }

    public class ViewHoder {
        TextView tvName;
        TextView tvPrice;
        TextView tvDes;
        TextView tvNum;
        TextView tvAdd;
    }
}
