/*
 * Edits one stock sheet line. It shows the item's name, code, specification and unit, and prefills
 * quantity, other quantity and package count. The price row appears only when
 * Constant.HasInPriceCreateGrant is "Y". Two watchers that share the ischange flag link quantity
 * and package count through item.PackFactor, so editing one rewrites the other. Confirm parses the
 * fields into the item, sets ChangeAmount, sends the item to the caller's Handler under the given
 * what code, and closes; a number that fails to parse stops this with a toast.
 */
package com.taltetro.cloud.pos.purcharse;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheetDetail;

public class PurItemEditDialog extends Dialog {
    /**
     * Edited in place. Fields parsed before a failed parse stay changed even though no message is
     * sent.
     */
    private StockSheetDetail item;
    private Context mContext;
    private Handler handler;

    @BindView(R.id.tv_itemName)
    TextView tvItemName;
    @BindView(R.id.tv_itemCode)
    TextView tvItemCode;
    @BindView(R.id.tv_specification)
    TextView tvSpecification;
    @BindView(R.id.tv_unitName)
    TextView tvUnitName;
    @BindView(R.id.et_qty)
    EditText etQty;
    @BindView(R.id.et_OtherQty)
    EditText etOtherQty;
    @BindView(R.id.tv_saleprice)
    TextView tvSaleprice;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.llprice)
    LinearLayout llprice;
    @BindView(R.id.et_dishpkg)
    EditText etDishpkg;

    private boolean isCreate;
    /**
     * what code of the Message sent on confirm, so the caller can tell which dialog replied.
     */
    private int whatflag;


    public PurItemEditDialog(@NonNull Context context) {
        super(context);
    }

    public PurItemEditDialog(@NonNull Context context, int themeResId, StockSheetDetail items,
                             Handler handler, int what, boolean isCreate) {
        super(context, themeResId);
        item = items;
        this.handler = handler;
        whatflag = what;
        mContext = context;
        this.isCreate = isCreate;

    }

    protected PurItemEditDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, int what) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pur_item_edit);
        ButterKnife.bind(this);

        tvItemName.setText(item.ItemName);
        tvItemCode.setText(item.ItemCode);
        if (item.Specification != null && !"".equals(item.Specification.trim())) {
            tvSpecification.setText("规格 " + item.Specification);
        } else {
            tvSpecification.setVisibility(View.GONE);
        }
        if (item.UnitName != null && !"".equals(item.UnitName.trim())) {
            tvUnitName.setText("单位 " + item.UnitName);
        } else {
            tvUnitName.setVisibility(View.GONE);
        }


        // A zero shows as an empty field with hint "0". If the field is still empty at confirm,
        // the stored 0 is left as it is.
        if (item.Qty == 0) {
            etQty.setHint("0");
            etQty.setText("");
        } else {
            etQty.setText("" + item.Qty);
        }

        if (item.OtherQty == 0) {
            etOtherQty.setHint("0");
            etOtherQty.setText("");
        } else {
            etOtherQty.setText("" + item.OtherQty);

        }
        if (item.LargeQty == 0){
            etDishpkg.setHint("0");
            etDishpkg.setText("");
        }else {
            etDishpkg.setText(""+item.LargeQty);
        }

        tvSaleprice.setHint("0");
        // Only the value "Y" shows the price row. isCreate picks PurcPrice for a new line and
        // Price for an existing one.
        if ("Y".equals(Constant.HasInPriceCreateGrant)) {
            if (isCreate) {
                tvSaleprice.setText("" + item.PurcPrice);
            } else {
                tvSaleprice.setText("" + item.Price);
            }
        } else {
            llprice.setVisibility(View.GONE);
        }
        // Attached after prefilling, so setting the initial texts does not start the cross-update
        // between the two fields.
        etQty.addTextChangedListener(mNumWatcher);
        etDishpkg.addTextChangedListener(mPkgWatcher);
    }

    /**
     * Focuses the quantity field and asks the input method to show the keyboard. Does nothing
     * before onCreate, since etQty is bound only there.
     */
    public void showSoftInputFromWindow() {
        if (etQty != null) {
            etQty.setFocusable(true);
            etQty.setFocusableInTouchMode(true);
            etQty.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) etQty.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(etQty, 0);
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
                try {
                // The emptiness test uses the untrimmed text. Whitespace-only input therefore
                // reaches parseDouble as "" after trimming, throws, and shows the invalid-number
                // toast.
                if (!"".equals("" + etQty.getText())) {
                    item.Qty = Double.parseDouble(("" + etQty.getText()).trim());
                }
                if (!"".equals("" + etDishpkg.getText())) {
                    item.LargeQty = Double.parseDouble(("" + etDishpkg.getText()).trim());
                }
                if (!"".equals("" + etOtherQty.getText())) {
                    item.OtherQty = Double.parseDouble(("" + etOtherQty.getText()).trim());
                }
                if (!"".equals("" + tvSaleprice.getText())) {
                    item.Price = Double.parseDouble(("" + tvSaleprice.getText()).trim());
                }
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), "输入的数字无效", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Example: Price 2.5, Qty 4 and Amount 8 give ChangeAmount 2.
                item.ChangeAmount = item.Price * item.Qty - item.Amount;

                Message ms = Message.obtain();
                ms.obj = item;
                ms.what = whatflag;
                // handler is set only by the six-argument constructor; the caller receives the
                // same StockSheetDetail object, not a copy.
                handler.sendMessage(ms);

                dismiss();
                break;
        }
    }

    /**
     * Converts quantity to package count by dividing by PackFactor and passing the result through
     * ExtFunc.round0d00 with 1. Example: 24 with PackFactor 12 gives 2. A PackFactor of 0 gives
     * Infinity or NaN rather than an exception.
     */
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
            // ischange keeps the other watcher from writing the value back
            if (!"".equals("" + s) && !ischange) {
                // The flag is set before setText because setText fires mPkgWatcher at once. That
                // watcher sees the flag, takes its else branch and clears the flag instead of
                // writing back.
                ischange = true;
                try {
                    etDishpkg.setText("" + ExtFunc.round0d00(Double.valueOf(Double.parseDouble(s.toString()) / item.PackFactor), 1));
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as ".", leaves the package field alone and
                    // clears the flag.
                    ischange = false;
                }
            } else if ("".equals("" + s) && !ischange) {
                // Clearing the quantity also clears the package count, with the same guard against
                // an echo.
                ischange = true;
                etDishpkg.setText("");
            } else {
                ischange = false;
            }
        }
    };

    /**
     * Shared by both watchers. It is true only between one watcher's setText and the other
     * watcher's callback.
     */
    boolean ischange;
    /**
     * Converts package count back to quantity by multiplying by PackFactor and passing the result
     * through round0d00. Example: 2 packages with PackFactor 12 gives 24.
     */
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
            // ischange keeps the other watcher from writing the value back
            if (!"".equals("" + s) && !ischange) {
                ischange = true;
                try {
                    etQty.setText("" + ExtFunc.round0d00(Double.valueOf(Double.parseDouble(s.toString()) * item.PackFactor), 1));
                } catch (NumberFormatException e) {
                    // A value that cannot be parsed leaves the quantity untouched and clears the
                    // flag so later edits still propagate.
                    ischange = false;
                }
            } else if ("".equals("" + s) && !ischange) {
                ischange = true;
                // An empty package count empties the quantity field too.
                etQty.setText("");
            } else {
                ischange = false;
            }
        }
    };


}
