/*
 * Shows one stock-check line item in a dialog where the user enters its counted quantity in base
 * units or in packages, and keeps the two fields in step through the item's PackFactor. onCreate
 * fills the labels and fields from the item, and only then attaches the two text watchers. The
 * watchers share the ischange flag, so text that one watcher writes into the other field is not
 * converted back again. Confirming writes the parsed numbers into the same item object, posts that
 * object to the caller's Handler with the caller's what code, and closes the dialog.
 */
package com.taltetro.cloud.pos.storemanager;

import android.app.Dialog;
import android.content.Context;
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
import com.taltetro.tdhelper.StockCheckDetail;

public class DishItemEditDialog extends Dialog {
    @BindView(R.id.tv_itemName)
    TextView tvItemName;
    @BindView(R.id.tv_itemCode)
    TextView tvItemCode;
    @BindView(R.id.tv_saleprice)
    TextView tvSaleprice;
    @BindView(R.id.tv_unitName)
    TextView tvUnitName;
    @BindView(R.id.et_dishNum)
    EditText etDishNum;
    @BindView(R.id.et_dishpkg)
    EditText etDishpkg;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    private Handler handler;
    /**
     * Shared by both watchers. It is set just before a watcher writes into the other field, so
     * that field's watcher skips its conversion and clears the flag again.
     */
    boolean ischange;
    private StockCheckDetail item;
    private int whatflag;
    private Context mContext;

    public DishItemEditDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The dialog relies on this constructor, because onCreate and the confirm click use the item,
     * handler and what code stored here.
     */
    public DishItemEditDialog(@NonNull Context context, int themeResId, StockCheckDetail item, Handler valuehandler, int what) {
        super(context, themeResId);
        this.item = item;
        handler = valuehandler;
        whatflag = what;
        mContext = context;
    }

    protected DishItemEditDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener, int what) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dish_item_edit);
        ButterKnife.bind(this);
        tvItemName.setText(item.ItemName);
        tvItemCode.setText(item.ItemCode);
        tvSaleprice.setText("价格:￥" + item.SalePrice);
        tvUnitName.setText("单位:" + item.UnitName);
        // A zero quantity shows as an empty field with hint 0. Any other value is shown as its
        // double text, so a CheckQty of 3 appears as 3.0.
        if (item.CheckQty == 0) {
            etDishNum.setHint("0");
            etDishNum.setText("");
        } else {
            etDishNum.setText("" + item.CheckQty);
        }
        if (item.LargeQty == 0) {
            etDishpkg.setHint("0");
            etDishpkg.setText("");
        } else {
            etDishpkg.setText("" + item.LargeQty);
        }
        // The watchers are attached after the fields are filled, so the initial setText calls run
        // no conversion.
        etDishNum.addTextChangedListener(mNumWatcher);
        etDishpkg.addTextChangedListener(mPkgWatcher);


    }

    public void showSoftInputFromWindow() {
        // The null check skips this when it is called before onCreate has bound the views.
        // Otherwise the base-quantity field takes focus and the input method is asked to show the
        // keyboard for it.
        if (etDishNum != null) {
            etDishNum.setFocusable(true);
            etDishNum.setFocusableInTouchMode(true);
            etDishNum.requestFocus();
            //打开软键盘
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
                // An empty field leaves the item's existing value unchanged. Non-empty text is
                // trimmed and parsed with Double.parseDouble, and no catch surrounds the parse
                // here.
                if (!"".equals("" + etDishNum.getText())) {
                    item.CheckQty = Double.parseDouble(("" + etDishNum.getText()).trim());
                }
                if (!"".equals("" + etDishpkg.getText())) {
                    item.LargeQty = Double.parseDouble(("" + etDishpkg.getText()).trim());
                }
                // The message carries the item instance itself, so the receiver sees the fields
                // that were just written.
                Message ms = Message.obtain();
                ms.obj = item;
                ms.what = whatflag;
                handler.sendMessage(ms);
                dismiss();

                break;
        }
    }

    TextWatcher mNumWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Worked example with a PackFactor of 12: typing 24 sets ischange and writes
            // round0d00(2.0, 1) into the package field. That field's watcher then sees the flag,
            // takes the else branch and resets it.
            if (!"".equals(s + "") && !ischange) {
                try {
                    double value = Double.parseDouble(s.toString());
                    ischange = true;
                    etDishpkg.setText(ExtFunc.round0d00(value / item.PackFactor, 1) + "");
                } catch (NumberFormatException e) {
                    // Text that is not yet a number leaves the other field as it is.
                }
            } else if ("".equals(s + "") && !ischange) {
                // Clearing this field clears the other one too, and the flag is set first so the
                // echo from that change is ignored.
                ischange = true;
                etDishpkg.setText("");
            } else {
                // This branch runs when the change came from the other watcher. Resetting the flag
                // here lets the user's next edit convert again.
                ischange = false;
            }
        }

    };
    TextWatcher mPkgWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // This is the reverse direction, packages times PackFactor. With a factor of 12,
            // typing 2 writes round0d00(24.0, 1) into the base-quantity field.
            if (!"".equals(s + "") && !ischange) {
                try {
                    double value = Double.parseDouble(s.toString());
                    ischange = true;
                    etDishNum.setText(ExtFunc.round0d00(value * item.PackFactor, 1) + "");
                } catch (NumberFormatException e) {
                    // Text that is not yet a number leaves the other field as it is.
                }
            } else if ("".equals(s + "") && !ischange) {
                ischange = true;
                etDishNum.setText("");
            } else {
                ischange = false;
            }
        }

    };


}
