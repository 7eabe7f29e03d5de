/*
 * Dialog for entering one stock item's counted quantity, as CheckQty and as LargeQty, kept in step
 * through LargeQty = CheckQty / PackFactor. onCreate fills both fields from the item, then
 * attaches two watchers that rewrite each field when the other one changes. Confirm parses the
 * fields back into the same item object and posts it to the caller's handler with what set to the
 * given code, and with arg1 set to the position when one was passed. onCreate reads the item, so
 * the dialog must be built with a constructor that takes one.
 */
package com.taltetro.cloud.pos.storemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockCheckDetailDto;

/**
 * 单品录入对话框
 */

public class LsDishItemEditDialog extends Dialog {
    @BindView(R.id.tv_itemName)
    TextView tvItemName;
    @BindView(R.id.tv_itemCode)
    TextView tvItemCode;
    @BindView(R.id.tv_PackFactor)
    TextView tvPackFactor;
    @BindView(R.id.tv_unitName)
    TextView tvUnitName;
    @BindView(R.id.et_dishNum)
    EditText etDishNum;
    @BindView(R.id.et_dishpkg)
    EditText etDishpkg;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    private StockCheckDetailDto item;
    private Handler handler;
    private Context mContext;
    private int whatflag;
    /**
     * Shared by both watchers so they do not echo each other: a watcher that writes the other
     * field sets it, and the other field's watcher, finding it set, only clears it.
     */
    boolean ischange;
    /**
     * -1 means no position was given; arg1 is then left at 0 from Message.obtain.
     */
    private int position = -1;

    public LsDishItemEditDialog(@NonNull Context context) {
        super(context);
    }

    public LsDishItemEditDialog(@NonNull Context context, int themeResId, StockCheckDetailDto item, Handler handler, int what) {
        super(context, themeResId);
        this.item = item;
        this.handler = handler;
        this.whatflag = what;
        mContext = context;

    }

    public LsDishItemEditDialog(@NonNull Context context, int themeResId, StockCheckDetailDto item, Handler handler, int what, int position) {
        super(context, themeResId);
        this.item = item;
        this.handler = handler;
        this.whatflag = what;
        mContext = context;
        this.position = position;
    }

    /**
     * This constructor stores no item, handler or code, and it ignores what.
     */
    protected LsDishItemEditDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, int what) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lsdish_item_edit);
        ButterKnife.bind(this);
        tvItemName.setText(item.ItemName);
        tvItemCode.setText(item.ItemCode);
        tvPackFactor.setText("规格:" + item.PackFactor);
        tvUnitName.setText("单位:" + item.UnitName);
        // A zero quantity shows as the hint "0" with empty text, so confirming without typing
        // leaves the item's value unchanged.
        if (item.CheckQty == 0) {
            etDishNum.setHint("0");
            etDishNum.setText("");
        } else {
            etDishNum.setText(item.CheckQty + "");
        }
        if (item.LargeQty == 0) {
            etDishpkg.setHint("0");
            etDishpkg.setText("");
        } else {
            etDishpkg.setText(item.LargeQty + "");
        }
        // The listeners are added after the prefill, so the initial setText calls do not trigger a
        // conversion.
        etDishNum.addTextChangedListener(mNumWatcher);
        etDishpkg.addTextChangedListener(mPkgWatcher);


    }


    /**
     * The fields are bound in onCreate, so this only has an effect once the dialog has been shown.
     */
    public void showSoftInputFromWindow() {
        if (etDishNum != null) {
            etDishNum.setFocusable(true);
            etDishNum.setFocusableInTouchMode(true);
            etDishNum.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) etDishNum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(etDishNum, 0);

        }
    }


    @Override
    public void dismiss() {
        super.dismiss();

    }

    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Empty fields are skipped, which keeps the item's current value.
                if (!"".equals(etDishNum.getText() + "")) {
                    item.CheckQty = Double.parseDouble((etDishNum.getText() + "").trim());
                }
                if (!"".equals(etDishpkg.getText() + "")) {
                    item.LargeQty = Double.parseDouble((etDishpkg.getText() + "").trim());
                }
                // The item is changed in place and also sent as obj, so the receiver and the
                // caller hold the same object.
                Message ms = Message.obtain();
                ms.obj = item;
                ms.what = whatflag;
                if(position!=-1){
                    ms.arg1=position;
                }
                handler.sendMessage(ms);
                dismiss();
                break;
        }
    }

    TextWatcher mNumWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example with PackFactor 12: typing 30 sets the other field to 30 / 12 = 2.5, passed
            // through ExtFunc.round0d00. That write fires mPkgWatcher, which finds ischange set
            // and only clears it. A lone "." is skipped because parseDouble would throw on it.
            if (!"".equals(s + "") && !".".equals(s + "") && !ischange) {
                ischange = true;
                etDishpkg.setText(ExtFunc.round0d00(Double.parseDouble(s.toString()) / item.PackFactor, 1) + "");
            } else if ("".equals(s + "") && !ischange) {
                ischange = true;
                etDishpkg.setText("");
            } else {
                ischange = false;
            }
        }
    };
    TextWatcher mPkgWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirror of mNumWatcher in the other direction: 2 with PackFactor 12 sets the count
            // field from 2 × 12 = 24, passed through ExtFunc.round0d00.
            if (!"".equals(s + "") && !".".equals(s + "") && !ischange) {
                ischange = true;
                etDishNum.setText(ExtFunc.round0d00(Double.parseDouble(s.toString()) * item.PackFactor, 1) + "");
            } else if ("".equals(s + "") && !ischange) {
                ischange = true;
                etDishNum.setText("");
            } else {
                ischange = false;
            }
        }
    };

}
