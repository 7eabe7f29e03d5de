/*
 * Shows each CardItem as a row with its names, totals, validity and a count of uses for this
 * checkout. Only the add and minus buttons change that count. A click changes the card's useTimes
 * in place, keeping it between 0 and the card's usable count, passes the new count and row
 * position to listenner, and redraws the list. Rows are recycled through the ViewHoder tag, so
 * every bind rewrites all texts and click listeners.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.R;

import java.util.List;

/**
 * 选择次卡抵扣：每张卡可用次数内加减本次使用次数，变动通过 listenner 回报。
 */
public class ChooseCardAdapter extends BaseAdapter {
    private List<CardItem> list;
    private Context mContext;
    /**
     * Optional callback, read at click time; when it is null, clicks only update the cards.
     */
    public onOperateListenner listenner;

    public ChooseCardAdapter(List<CardItem> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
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
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            // Inflated without a parent. The labels and button bar are the same in every row, so
            // they are set once here.
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_cardnumlist, null);
            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.tvName1 = (TextView) v.findViewById(R.id.tvName1);
            hoder.tvNum = (TextView) v.findViewById(R.id.tvNum);
            hoder.tvAllNum = (TextView) v.findViewById(R.id.tvAllNum);
            hoder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            hoder.etBuyNum = (EditText) v.findViewById(R.id.etBuyNum);
            hoder.llDec = (LinearLayout) v.findViewById(R.id.llDec);
            hoder.llAdd = (LinearLayout) v.findViewById(R.id.llAdd);
            ((LinearLayout) v.findViewById(R.id.llOp)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.tv1)).setText("总次数：");
            ((TextView) v.findViewById(R.id.tv2)).setText("可用次数：");
            // The count field cannot take focus, so only the buttons change it.
            hoder.etBuyNum.setFocusable(false);
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        final CardItem card = list.get(position);
        hoder.tvName.setText(card.CardName);
        hoder.tvName1.setText(card.ShopName);
        hoder.tvAllNum.setText(card.TotalNum);
        hoder.tvNum.setText(card.usableNum);
        hoder.tvTime.setText(card.validityDate);
        // useTimes is turned into a string first, because an int passed to setText is read as a
        // resource id.
        hoder.etBuyNum.setText(card.useTimes + "");
        // A new listener is bound on each call, so a recycled row acts on its current card and
        // position.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = card.useTimes;
                if (view.getId() == R.id.llAdd) {
                    // For example, with usableNum "3" and useTimes 3, an add click does nothing. A
                    // minus click at 0 does nothing either, and neither case calls the listener.
                    if (num >= usable(card)) {
                        return;
                    }
                    num++;
                } else {
                    if (num <= 0) {
                        return;
                    }
                    num--;
                }
                card.useTimes = num;
                if (listenner != null) {
                    listenner.onOperate(num, position);
                }
                // Rebinding the rows shows the new count in etBuyNum.
                notifyDataSetChanged();
            }
        };
        hoder.llAdd.setOnClickListener(click);
        hoder.llDec.setOnClickListener(click);
        return v;
    }

    /**
     * Any parse failure gives 0, including a null usableNum, whose trim throws; the add button
     * then never raises the count.
     */
    private static int usable(CardItem card) {
        try {
            return Integer.parseInt(card.usableNum.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    class ViewHoder {
        TextView tvName, tvName1, tvNum, tvAllNum, tvTime;
        EditText etBuyNum;
        LinearLayout llDec, llAdd;
    }

    public interface onOperateListenner {
        void onOperate(int num, int pos);
    }
}
