/*
 * Edits the quantities and price of one wholesale sheet line in a dialog. onCreate fills the
 * fields from item. For a new line, it requests the wholesale price on a background thread through
 * wshttp, whose handler_dialog writes the returned price into tvSaleprice. Two text watchers keep
 * the unit quantity and the package count in step using item.PackFactor, and they share the
 * ischange flag. Confirm writes the parsed fields back into item, recomputes ChangeAmount and
 * posts item to the caller's handler under whatflag.
 */
package com.taltetro.cloud.pos.wholesale;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.WhsleSheetDetailDto;
import com.taltetro.tdhelper.net.WholesaleHttp;

import org.json.JSONArray;
import org.json.JSONObject;

public class WsItemEditDialog extends Dialog {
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
    @BindView(R.id.et_dishpkg)
    EditText etDishpkg;
    @BindView(R.id.tv_saleprice)
    TextView tvSaleprice;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    private Context mContext;
    /**
     * Edited in place on confirm and then sent as the message object, so the caller receives the
     * same instance it passed in.
     */
    private WhsleSheetDetailDto item;
    private Handler handler;
    /**
     * Copied into Message.what on confirm so the caller's handler can tell this dialog's result
     * apart.
     */
    private int whatflag;
    /**
     * When true, the price is requested from the server; when false, item.Price is shown as
     * stored.
     */
    private boolean isCreate;
    public WholesaleHttp wshttp;
    private long CustomerId;

    public WsItemEditDialog(@NonNull Context context) {
        super(context);
    }

    protected WsItemEditDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, int what) {
        super(context, cancelable, cancelListener);
    }

    public WsItemEditDialog(@NonNull Context context, int themeResId, WhsleSheetDetailDto item, Handler handler, int what, boolean isCreate, long CustomerId) {
        super(context, themeResId);
        this.item = item;
        this.handler = handler;
        this.whatflag = what;
        this.mContext = context;
        this.isCreate = isCreate;
        this.CustomerId = CustomerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pur_item_edit);
        ButterKnife.bind(this);
        // Created here, before the price thread below starts, because that thread calls wshttp;
        // wshttp is given handler_dialog for its replies.
        wshttp = new WholesaleHttp(mContext, handler_dialog);
        tvItemName.setText(item.ItemName);
        tvItemCode.setText(item.ItemCode);
        // Specification is hidden when it is empty, blank, or exactly the text null.
        if (TextUtils.isEmpty(item.Specification) || "".equals(item.Specification.trim()) || "null".equals(item.Specification)) {
            tvSpecification.setVisibility(View.GONE);
        } else {
            tvSpecification.setText("规格 " + item.Specification);
        }
        if (item.UnitName == null || "".equals(item.UnitName.trim())) {
            tvUnitName.setVisibility(View.GONE);
        } else {
            tvUnitName.setText("单位 " + item.UnitName);
        }
        // A zero quantity leaves the field empty with a 0 hint, so the user types a value instead
        // of editing a zero; if it stays empty, confirm keeps the old value.
        if (item.Qty == 0) {
            etQty.setHint("0");
            etQty.setText("");
        } else {
            etQty.setText(item.Qty + "");
        }
        if (item.OtherQty == 0) {
            etOtherQty.setHint("0");
            etOtherQty.setText("");
        } else {
            etOtherQty.setText(item.OtherQty + "");
        }
        if (item.LargeQty == 0) {
            etDishpkg.setHint("0");
            etDishpkg.setText("");
        } else {
            etDishpkg.setText(item.LargeQty + "");
        }
        tvSaleprice.setHint("0");
        if (isCreate) {
            new Thread() {
                @Override
                public void run() {
                    // The item id is sent as a one-element array, and handler_dialog looks for the
                    // reply under arg1 123454, the same value passed here.
                    wshttp.QueryWSPrice("client/clientwhslesheet/queryitemprice", 123454, CustomerId, new Long[]{item.ItemId});
                }
            }.start();
        } else {
            tvSaleprice.setText(item.Price + "");
        }
        // Watchers are attached only after the fields are prefilled, so the initial setText calls
        // do not convert between quantity and packages.
        etQty.addTextChangedListener(mNumWatcher);
        etDishpkg.addTextChangedListener(mPkgWatcher);
    }

    /**
     * Works only after onCreate has bound etQty; before that, the null check makes it do nothing.
     */
    public void showSoftInputFromWindow() {
        if (etQty != null) {
            etQty.setFocusable(true);
            etQty.setFocusableInTouchMode(true);
            etQty.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) etQty.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(etQty, 0);
        }
    }

    // guards against the two quantity watchers re-triggering each other
    boolean ischange;

    TextWatcher mNumWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Calling setText inside a watcher fires the other field's watcher at once. ischange
            // is set before that call, so the other watcher lands in its final else branch, clears
            // the flag and does not write back. This stops the two fields from updating each other
            // endlessly.
            if (!"".equals("" + s) && !ischange) {
                ischange = true;
                try {
                    // Packages are the quantity divided by PackFactor, with 0 treated as 1: typing
                    // 12 with PackFactor 6 passes 2.0 to round0d00.
                    etDishpkg.setText("" + ExtFunc.round0d00(Double.parseDouble(s.toString()) / (item.PackFactor == 0 ? 1 : item.PackFactor), 1));
                } catch (NumberFormatException e) {
                    // Text that is not a number leaves the package field unchanged and resets the
                    // flag, so the next edit is converted.
                    ischange = false;
                }

            } else if ("".equals("" + s) && !ischange) {
                ischange = true;
                // Clearing the quantity also clears the packages, again guarded by ischange.
                etDishpkg.setText("");
            } else {
                // Reached only when this change was caused by the other watcher; it resets the
                // flag for the next user edit.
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
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!"".equals("" + s) && !ischange) {
                ischange = true;
                double parseDouble;
                try {
                    parseDouble = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                    ischange = false;
                    return;
                }
                // Quantity is packages times PackFactor: 3 packages with PackFactor 6 passes 18.0
                // to round0d00.
                etQty.setText(("" + ExtFunc.round0d00((item.PackFactor == 0 ? 1 : item.PackFactor) * parseDouble, 1)));
            } else if ("".equals("" + s) && !ischange) {
                ischange = true;
                etQty.setText("");
            } else {
                ischange = false;
            }
        }
    };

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
                // An empty field leaves the item's previous value unchanged instead of setting it
                // to zero. Text that is not a number shows a message and leaves the dialog open.
                try {
                // If a later field fails to parse, the fields parsed before it have already been
                // written into item.
                if (!"".equals(""+etQty.getText()))
                    item.Qty = Double.parseDouble((""+etQty.getText()).trim());
                if (!"".equals(""+etDishpkg.getText()))
                    item.LargeQty = Double.parseDouble((""+etDishpkg.getText()).trim());
                if (!"".equals(""+etOtherQty.getText()))
                    item.OtherQty = Double.parseDouble((""+etOtherQty.getText()).trim());
                if (!"".equals(""+tvSaleprice.getText()))
                    item.Price = Double.parseDouble((""+tvSaleprice.getText()).trim());
                } catch (NumberFormatException e) {
                    // break leaves the switch without sending a message or dismissing the dialog.
                    Toast.makeText(mContext, "输入的数字无效", Toast.LENGTH_SHORT).show();
                    break;
                }
                // ChangeAmount is the new Price times Qty minus item.Amount: a price of 2.5 and a
                // quantity of 4 against an Amount of 8 give 2.0.
                item.ChangeAmount = item.Price * item.Qty - item.Amount;
                Message ms = Message.obtain();
                ms.obj = item;
                ms.what = whatflag;
                // The caller's handler receives the edited item before the dialog closes.
                handler.sendMessage(ms);
                dismiss();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler_dialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case 123454:
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                // getString throws when Message is absent, so a reply without it
                                // falls to the catch and leaves the price unchanged.
                                jsobj.getString("Message");
                                if (code == 0) {
                                    JSONArray jsA = jsobj.optJSONArray("Items");
                                    if (jsA != null) {
                                        // Only the first entry whose ItemId equals item's id sets
                                        // the price; if none match, the price field keeps its 0
                                        // hint.
                                        for (int i = 0; i < jsA.length(); i++) {
                                            long ItemId = jsA.getJSONObject(i).optLong("ItemId");
                                            double wsPrice = jsA.getJSONObject(i).optDouble("Price");
                                            if (item.getItemId() == ItemId) {
                                                tvSaleprice.setText("" + wsPrice);
                                                break;
                                            }
                                        }
                                    } else {
                                        Toast.makeText(mContext, "批发价获取为空！", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, "批发价获取失败！", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Any JSON error is only logged; the dialog stays open with
                                // whatever price it already showed.
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                    break;
            }
        }
    };

}
