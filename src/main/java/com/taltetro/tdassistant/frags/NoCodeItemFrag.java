/*
 * Keypad fragment that builds a decimal amount as text in tvAmount from digit, dot and cancel
 * keys. On add, it prices the item whose code is 99999999 at that amount with quantity 1, appends
 * it to the host PosMainActivity's list and recalculates. Views are bound by ButterKnife in
 * onCreateView and released through the stored Unbinder in onDestroyView.
 */
package com.taltetro.tdassistant.frags;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class NoCodeItemFrag extends Fragment {

   private  View view;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_7)
    TextView tv7;
    @BindView(R.id.tv_8)
    TextView tv8;
    @BindView(R.id.tv_9)
    TextView tv9;
    @BindView(R.id.tv_4)
    TextView tv4;
    @BindView(R.id.tv_5)
    TextView tv5;
    @BindView(R.id.tv_6)
    TextView tv6;
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.tv_2)
    TextView tv2;
    @BindView(R.id.tv_3)
    TextView tv3;
    @BindView(R.id.tv_0)
    TextView tv0;
    @BindView(R.id.tv_dot)
    TextView tvDot;
    @BindView(R.id.tv_add)
    TextView tvAdd;

    /**
     * Comes from the constructor, or from getActivity when the fragment was created through the
     * no-arg constructor.
     */
    private PosMainActivity activity;

    public NoCodeItemFrag() {
    }

    @SuppressLint("ValidFragment")
    public NoCodeItemFrag(PosMainActivity activity) {
        this.activity=activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (PosMainActivity) getActivity();
        }
        view=inflater.inflate(R.layout.frag_no_code_item,container,false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }
    /**
     * Set in onCreateView and released in onDestroyView, so onDestroyView relies on onCreateView
     * having run first.
     */
    Unbinder unbinder;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.tv_cancel, R.id.tv_7, R.id.tv_8, R.id.tv_9, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_0, R.id.tv_dot, R.id.tv_add})
    public void onViewClicked(View view) {
        // A lone "0" is cleared before any key other than add is handled, so the first digit
        // replaces it. For example, "0" then 7 gives "7", not "07".
        if ("0".equals("" + tvAmount.getText()) && view.getId() != R.id.tv_add) {
            tvAmount.setText("");
        }
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Cancel resets the display to "0" rather than to an empty string.
                tvAmount.setText("" + 0);
                break;
            case R.id.tv_7:
                // Each digit key appends its digit, and the length of the text is not limited.
                tvAmount.setText(tvAmount.getText() + "" + 7);
                break;
            case R.id.tv_8:
                tvAmount.setText(tvAmount.getText() + "" + 8);
                break;
            case R.id.tv_9:
                tvAmount.setText(tvAmount.getText() + "" + 9);
                break;
            case R.id.tv_4:
                tvAmount.setText(tvAmount.getText() + "" + 4);
                break;
            case R.id.tv_5:
                tvAmount.setText(tvAmount.getText() + "" + 5);
                break;
            case R.id.tv_6:
                tvAmount.setText(tvAmount.getText() + "" + 6);
                break;
            case R.id.tv_1:
                tvAmount.setText(tvAmount.getText() + "" + 1);
                break;
            case R.id.tv_2:
                tvAmount.setText(tvAmount.getText() + "" + 2);
                break;
            case R.id.tv_3:
                tvAmount.setText(tvAmount.getText() + "" + 3);
                break;
            case R.id.tv_0:
                tvAmount.setText(tvAmount.getText() + "" + 0);
                break;
            case R.id.tv_dot:
                // Only one dot is allowed. An empty display becomes "0."; for example, "0"
                // followed by dot is first cleared to "" and then shown as "0.".
                if (!("" + tvAmount.getText()).contains(".")) {
                    tvAmount.setText("".equals("" + tvAmount.getText()) ? "0." : tvAmount.getText() + ".");
                }
                break;
            case R.id.tv_add:
                try {
                    // A trailing dot still parses, so "12." gives 12.0. The first item matching
                    // code 99999999 receives the amount as both sale and original price.
                    Double amount = Double.parseDouble(tvAmount.getText() + "");
                    List<Item> items = Item.find(Item.class, "Item_code = 99999999");
                    items.get(0).SalePrice = amount;
                    items.get(0).OriginalPrice = amount;
                    items.get(0).SaleQty = 1.0;
                    activity.list.add(items.get(0));
                    activity.adapter.notifyDataSetChanged();
                    activity.caculate();
                    tvAmount.setText("0");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }
}
