/*
 * Lists a member's CardItems in one of two modes fixed by type: type 0 shows a return button per
 * card, and type 1 shows a purchase-count editor with minus and plus controls. Every bind fills
 * card name, shop, totals, usable count and validity. In type 1 it also resets the count field,
 * attaches a fresh TextWatcher and caches typed text per position in numMap. Plus, minus and
 * tapping the field go through MyListenner, which writes purCardNum, reports through
 * onReturnListenner.onNum and redraws. The return button calls onRerurn unless the member's Status
 * is something other than "0".
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;

import java.util.HashMap;
import java.util.List;

public class CardListAdapter extends BaseAdapter {
    private List<CardItem> list;
    /**
     * Optional callback; while it is null, counts are still written to the CardItems but nothing
     * is notified.
     */
    public onReturnListenner listenner;
    private Context mContext;
    /**
     * Set only in the constructor; 0 and 1 are the handled modes, and any other value hides the
     * return button and binds no count editor.
     */
    private int type;
    /**
     * Text last typed for each position; once present it overrides purCardNum on later binds of
     * that position and outlives view recycling.
     */
    private HashMap<Integer, String> numMap = new HashMap<Integer, String>();
    /**
     * May be null, in which case the return button skips the status check.
     */
    private MemberInfo member;

    public CardListAdapter(List<CardItem> list, Context mContext, int type, MemberInfo member) {
        this.list = list;
        this.type = type;
        this.member = member;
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
    public View getView(final int postion, View v, ViewGroup parent) {
        ViewHoder hoder;
        if (v == null) {
            hoder = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_cardnumlist, null);
            hoder.tvName1 = (TextView) v.findViewById(R.id.tvName1);
            hoder.tvName = (TextView) v.findViewById(R.id.tvName);
            hoder.tv1 = (TextView) v.findViewById(R.id.tv1);
            hoder.tv2 = (TextView) v.findViewById(R.id.tv2);
            hoder.tvNum = (TextView) v.findViewById(R.id.tvNum);
            hoder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            hoder.tvAllNum = (TextView) v.findViewById(R.id.tvAllNum);
            hoder.llOp = (LinearLayout) v.findViewById(R.id.llOp);
            hoder.llA = (LinearLayout) v.findViewById(R.id.llA);
            hoder.btnReturn = (Button) v.findViewById(R.id.btnReturn);
            // Mode-specific views are looked up and shown only when the row is inflated, which
            // holds because type never changes after construction.
            if (type == 1) {
                hoder.etBuyNum = (EditText) v.findViewById(R.id.etBuyNum);
                hoder.llDec = (LinearLayout) v.findViewById(R.id.llDec);
                hoder.llAdd = (LinearLayout) v.findViewById(R.id.llAdd);
                hoder.llOp.setVisibility(View.VISIBLE);
            }
            if (type == 0) {
                hoder.btnReturn.setVisibility(View.VISIBLE);
                hoder.tv1.setText("总次数：");
                hoder.tv2.setText("可用次数：");

            }
            v.setTag(hoder);
        } else {
            hoder = (ViewHoder) v.getTag();
        }
        final CardItem branch = list.get(postion);
        hoder.tvName.setText(branch.CardName);
        hoder.tvName1.setText(branch.ShopName);
        hoder.tvAllNum.setText("" + branch.TotalNum);
        hoder.tvNum.setText(branch.usableNum);
        // When DateUtil.isValid returns true the date gets a bracketed suffix; otherwise it is
        // shown as is.
        if (DateUtil.isValid(branch.validityDate)) {
            hoder.tvTime.setText(branch.validityDate + "(已过期)");
        } else {
            hoder.tvTime.setText(branch.validityDate);
        }
        // The one-argument listener carries no EditText or CardItem; of the click cases, only the
        // return case uses neither.
        hoder.btnReturn.setOnClickListener(new MyListenner(postion));
        if (type == 0) {
            hoder.btnReturn.setVisibility(View.VISIBLE);
        } else {
            hoder.btnReturn.setVisibility(View.GONE);
        }
        if (type == 1) {
            // The old watcher has to be removed first, or the setText calls below would also fire
            // it and write into numMap under the position this view showed before.
            if (hoder.watcher != null) {
                hoder.etBuyNum.removeTextChangedListener(hoder.watcher);
            }
            // Fresh listeners carry this bind's position, field and CardItem, so a recycled row
            // updates the right card.
            hoder.llDec.setOnClickListener(new MyListenner(postion, hoder.etBuyNum, branch));
            hoder.llAdd.setOnClickListener(new MyListenner(postion, hoder.etBuyNum, branch));
            final ViewHoder viewHolder = hoder;
            hoder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit, and the count set on each bind, stores the text under this
                    // position, points the tap-to-commit listener at this row and puts the cursor
                    // at the end.
                    numMap.put(postion, s.toString());
                    viewHolder.etBuyNum.setOnClickListener(new MyListenner(postion, viewHolder.etBuyNum, branch));
                    viewHolder.etBuyNum.setSelection(viewHolder.etBuyNum.length());
                }
            };
            hoder.etBuyNum.addTextChangedListener(hoder.watcher);
            // A count of 0 shows an empty field rather than "0". Only this row's new watcher
            // stores it, under this position.
            if (branch.purCardNum > 0) {
                hoder.etBuyNum.setText(branch.purCardNum + "");
            } else {
                hoder.etBuyNum.setText(null);
            }
            // Typed text wins over purCardNum, e.g. purCardNum 2 with numMap holding "5" shows 5;
            // purCardNum itself changes only through the listener's clicks.
            if (numMap.get(postion) != null) {
                hoder.etBuyNum.setText(numMap.get(postion));
            }

        }
        // isBuy is recomputed from purCardNum on every bind, in both modes, and decides the row
        // outline below.
        branch.isBuy = branch.purCardNum > 0;
        if (branch.isBuy && type == 1) {
            hoder.llA.setBackgroundResource(R.drawable.bg_kuang);
        } else {
            hoder.llA.setBackgroundResource(R.drawable.bg_kuang_white);
        }
        return v;
    }

    class ViewHoder {
        TextView tvName, tv1, tv2, tvNum, tvTime, tvAllNum, tvName1;
        Button btnReturn;
        LinearLayout llOp, llA;
        EditText etBuyNum;
        LinearLayout llDec, llAdd;
        TextWatcher watcher;
    }


    class MyListenner implements View.OnClickListener {
        private int pos;
        private EditText tvNum;
        private CardItem branch;

        public MyListenner(int pos, EditText tvNum, CardItem branch) {
            this.tvNum = tvNum;
            this.pos = pos;
            this.branch = branch;
        }

        public MyListenner(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Outside type 1 no count field is bound, so num stays 0.
            int num = 0;
            if (type == 1)
                num = ExtFunc.ParseInt(tvNum.getText().toString());

            switch (v.getId()) {
                // Plus: e.g. a field showing 2 gets 3 written to the field and to purCardNum, then
                // onNum(false, 3, pos, false), then a redraw so the outline updates.
                case R.id.llAdd:
                    num += 1;
                    tvNum.setText(num + "");
                    branch.purCardNum = num;
                    if (listenner != null)
                        listenner.onNum(false, num, pos, false);
                    notifyDataSetChanged();
                    break;
                // Tapping the field commits the number parsed above as purCardNum and reports it
                // with both flags true.
                case R.id.etBuyNum:
                    branch.purCardNum = num;
                    if (listenner != null) {
                        listenner.onNum(true, num, pos, true);
                    }
                    notifyDataSetChanged();
                    break;
                case R.id.llDec:
                    // Minus ignores taps at 0, so the count stays non-negative; e.g. 1 becomes 0,
                    // and the redraw turns the outline back to white.
                    if (num != 0) {
                        num -= 1;
                        branch.purCardNum = num;
                        tvNum.setText(num + "");
                        if (listenner != null) {
                            listenner.onNum(true, num, pos, false);
                        }
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.btnReturn:
                    if (member != null) {
                        // Any Status other than "0" shows the alert and leaves before onRerurn;
                        // Status must be non-null whenever member is set.
                        if (!member.Status.equals("0")) {
                            ShowAlertMessage.ShowAlertDialog(mContext, mContext.getResources().getString(R.string.membernotbuycard));
                            break;
                        }
                    }
                    if (listenner != null)
                        listenner.onRerurn(pos);
                    break;
            }
        }
    }

    /**
     * onNum's first flag is false only for plus, and isInput is true only when the count field
     * itself was tapped.
     */
    public interface onReturnListenner {
        void onRerurn(int pos);

        void onNum(boolean isFormEdit, int num, int pos, boolean isInput);
    }

}
