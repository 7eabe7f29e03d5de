/*
 * A dialog for editing one purchase line's quantity, large-package count, other quantity and
 * purchase price; it returns the edited StockSheetDetail to the caller's Handler under the `what`
 * code given to the constructor. onCreate fills the fields from the item. When
 * Constant.HasInPriceCreateGrant is "Y" and the sheet is new, it finds the vendor locally and
 * requests the price on a worker thread; the reply arrives through handler_dialog, which fills the
 * price text. Two TextWatchers keep quantity and package count in step through the shared ischange
 * flag. Confirm parses the fields into the item, derives ChangeAmount, sends the item and
 * dismisses.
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
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheetDetail;
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.net.LsPurchaseHttp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  采购商品录入弹窗
 */
public class LsPurItemEditDialog extends Dialog {

    @BindView(R.id.et_dishpkg)
    EditText etDishpkg;
    @BindView(R.id.et_OtherQty)
    EditText etOtherQty;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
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
    @BindView(R.id.tv_saleprice)
    TextView tvSaleprice;
    @BindView(R.id.llprice)
    LinearLayout llprice;
    /**
     * The detail row being edited. Confirm writes the parsed values straight into this object and
     * sends the same reference, so the caller sees the changes on its own instance.
     */
    private StockSheetDetail item;
    private Handler handler;
    private int whatflag;
    private Context mContext;
    private long VendorId ;
    private boolean isCreate;
    LsPurchaseHttp purchaseHttp;
    /**
     * Passed as the request code to QueryPurItemPrice and compared with msg.arg1 in handler_dialog
     * to recognise the price reply.
     */
    public final static int PURPRICE = 123454 ;
    /**
     * Leaves item, handler and the other fields unset, while onCreate reads item; the
     * seven-argument constructor is the one that sets them.
     */
    public LsPurItemEditDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * whatflag is the message code used when confirm sends the item back. isCreate chooses between
     * fetching the vendor price and showing the item's stored Price.
     */
    public LsPurItemEditDialog(@NonNull Context context, int themeResId, StockSheetDetail item, Handler handler, int what,boolean isCreate,long VendorId) {
        super(context, themeResId);
        this.item = item;
        this.handler = handler;
        this.whatflag = what;
        mContext = context;
        this.isCreate = isCreate ;
        this.VendorId = VendorId ;
    }

    protected LsPurItemEditDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, int what) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pur_item_edit);
        ButterKnife.bind(this);
        // handler_dialog is a field initializer, so it already exists here; every reply from
        // purchaseHttp is delivered to it.
        purchaseHttp = new LsPurchaseHttp(mContext , handler_dialog );
        tvItemName.setText(item.ItemName);
        tvItemCode.setText(item.ItemCode);
        // A blank value hides the row instead of showing an empty label; for example, a
        // Specification of "  " trims to "" and is hidden.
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
        // A zero quantity shows only the hint "0" with empty text. If the field stays empty,
        // confirm skips it and the item keeps its 0.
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
        // Without the grant the whole price row is hidden and tvSaleprice stays empty, so confirm
        // leaves item.Price unchanged.
        tvSaleprice.setHint("0");
        if("Y".equals(Constant.HasInPriceCreateGrant)){
            if(isCreate){
                // The vendor is matched on its Vendor_id column using VendorId as a string, and
                // the first match is used; AppointPrice from that vendor goes with the request.
                List<Vendor> vendors = Vendor.find(Vendor.class, "Vendor_id = ?", "" + VendorId);
                final Vendor vendor = (vendors == null || vendors.isEmpty()) ? null : vendors.get(0);
                if(vendor!=null){
                    // The request runs off the UI thread; its result reaches handler_dialog, which
                    // writes the price into tvSaleprice.
                    new Thread(){
                        @Override
                        public void run() {
                            purchaseHttp.QueryPurItemPrice("client/clientpurchaseitem/getprice" , PURPRICE ,vendor.AppointPrice  , new Long[]{item.ItemId});
                        }
                    }.start();
                }else{
                    Toast.makeText(mContext,"本地数据找不到采购单供应商的信息，进货价格没法引入！",Toast.LENGTH_LONG).show();
                }
            }else{
                tvSaleprice.setText(item.Price+"");
            }

        }else{
           llprice.setVisibility(View.GONE);
        }

        // The watchers are attached only after the initial setText calls, so filling the fields
        // from the item does not trigger cross-updates between quantity and package count.
        etQty.addTextChangedListener(mNumWatcher);
        etDishpkg.addTextChangedListener(mPkgWatcher);
    }
    /**
     * Moves focus to the quantity field and asks the input method to show the keyboard. The null
     * check covers a call made before ButterKnife has bound the views in onCreate.
     */
    public void showSoftInputFromWindow() {
        if(etQty != null){
            etQty.setFocusable(true);
            etQty.setFocusableInTouchMode(true);
            etQty.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) etQty.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(etQty, 0);
        }
    }
    /**
     * Codes 1007, 1002 and 1001 close the progress bar and show msg.obj in an alert. Code 1000 is
     * handled only when arg1 is PURPRICE.
     */
    public Handler handler_dialog = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1007: //网络访问超时
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
                case 1002: //网络异常
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
                case 1001: //操作失败
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1000:  //操作成功
                    switch (msg.arg1) {
                        case PURPRICE :    //获取到进货价
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                // Code 0 means success. The loop takes the first entry in Items
                                // whose ItemId equals this item's. If no entry matches, the price
                                // text stays as it was.
                                if (code == 0) {
                                    JSONArray jsA = jsobj.optJSONArray("Items");
                                    if(jsA!=null){
                                        for (int i=0;i<jsA.length();i++){
                                            long ItemId = jsA.getJSONObject(i).optLong("ItemId");
                                            double PurPrice = jsA.getJSONObject(i).optDouble("Price");
                                            if(item.getItemId() == ItemId){
                                                tvSaleprice.setText(""+PurPrice);
                                                break;
                                            }
                                         }
                                    }else{
                                        Toast.makeText(mContext, "采购进货价获取为空！", Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Toast.makeText(mContext, "采购进货价获取失败！", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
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
                // An empty field keeps the item's previous value. Text that is not a number shows
                // a message and leaves the dialog open.
                try {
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
                    Toast.makeText(mContext, "输入的数量无效！", Toast.LENGTH_LONG).show();
                    break;
                }
                // Only Price and Qty enter the new total; LargeQty and OtherQty do not. Example:
                // Price 5, Qty 10 and an existing Amount of 40 give 50 - 40 = 10.
                item.ChangeAmount = item.Price * item.Qty - item.Amount;
                Message ms = Message.obtain();
                ms.obj = item;
                ms.what = whatflag;
                Handler handler = this.handler;
                // The item goes back before the dialog closes. The message uses the caller's
                // handler field, not handler_dialog.
                handler.sendMessage(ms);
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Shared by both watchers to stop an update loop. Typing "24" in quantity sets it to true and
     * writes the package field. That write fires the package watcher, which sees true, resets it
     * to false and does not write quantity back.
     */
    boolean ischange;
    TextWatcher mNumWatcher = new TextWatcher() {
        private CharSequence temp;//temp:用来保存输入的字符
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!"".equals(s + "") && !ischange) {
                ischange = true;
                // Package count is the quantity divided by PackFactor, e.g. 24 / 12 = 2. With a
                // PackFactor of 0 this double division gives Infinity, or NaN for 0 / 0. A lone
                // "." is not converted.
                try {
                    etDishpkg.setText(ExtFunc.round0d00(Double.parseDouble(s.toString()) / item.PackFactor, 1) + "");
                } catch (NumberFormatException e) {
                    ischange = false;
                }
            } else if ("".equals(s + "")&& !ischange) {
                ischange = true;
                etDishpkg.setText("");
            } else {
                ischange = false;
            }
        }
    };
    /**
     * The reverse of mNumWatcher: it sets quantity from the package count times PackFactor, for
     * example 2 × 12 = 24.
     */
    TextWatcher mPkgWatcher = new TextWatcher() {
        private CharSequence temp;//temp:用来保存输入的字符

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A non-empty package count rewrites quantity only when this change was not itself
            // caused by the quantity watcher.
            if (!"".equals(s + "") && !ischange) {
                ischange = true;
                try {
                    etQty.setText(ExtFunc.round0d00(Double.parseDouble(s.toString()) * item.PackFactor, 1) + "");
                } catch (NumberFormatException e) {
                    // On a value that does not parse, such as a lone ".", the flag is reset so the
                    // next edit still propagates.
                    ischange = false;
                }
            } else if ("".equals(s + "")&& !ischange) {
                ischange = true;
                etQty.setText("");
            } else {
                ischange = false;
            }
        }
    };
}
