/*
 * Shows one requisition or transfer line in a dialog so the user can edit its base quantity,
 * package quantity and memo, then hands the edited item back to the caller's Handler. The
 * constructor wires a myHandler and a ReqOrderHttp. onCreate starts a background query for price
 * and stock, and handlerMsArg receives the reply, stores the price on the item and allows
 * confirmation. Two TextWatchers convert between the quantity fields through PackFactor and share
 * the ischange flag, so one edit does not bounce between them. On confirm, the checked values are
 * written into the same item object, ChangeAmount is recomputed and the item is sent as a Message
 * with the caller's what code.
 */
package com.taltetro.cloud.pos.transfer;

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
import com.taltetro.cloud.pos.util.HandlerMsArg;
import com.taltetro.cloud.pos.util.myHandler;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.chainSheetDetailDto;
import com.taltetro.tdhelper.db.ChainSheetItemDto;
import com.taltetro.tdhelper.net.ReqOrderHttp;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReqOItemEditDialog extends Dialog implements HandlerMsArg {

    /**
     * Values for dialogType. The chosen value is kept in mDialogType and forwarded to
     * ReqOrderHttp.setmDialogType; it stays 0 when the dialog is built without a type.
     */
    public  static final int  TYPE_REQ_ORDER = 1;
    public  static final int  TYPE_TRANS_ORDRE = 2;
    private int mDialogType = 0;

    @BindView(R.id.tv_itemName)
    TextView tvItemName;
    @BindView(R.id.tv_itemCode)
    TextView tvItemCode;
    @BindView(R.id.tv_specification)
    TextView tvSpecification;
    @BindView(R.id.et_qty)
    EditText etQty;
    @BindView(R.id.et_dishpkg)
    EditText etDishpkg;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_stork)
    TextView tvStork;
    @BindView(R.id.tv_saleprice)
    TextView tvSaleprice;
    @BindView(R.id.tv_memo)
    EditText tvMemo;
    /**
     * Edited in place: a successful query overwrites its Price, and confirm writes Qty, LargeQty,
     * Memo and ChangeAmount into this object before sending the same reference back.
     */
    private chainSheetDetailDto item;
    private Handler handler;
    /**
     * Copied into Message.what on confirm, so the caller's handler can tell this dialog's result
     * apart from its other messages.
     */
    private int whatflag;
    private Context mContext;
    private String DeliveryType;
    private long branchId, dBranchId;
    public  myHandler branchhandler;
    private ReqOrderHttp reqOrderHttp;
    /**
     * Set only after a successful price and stock reply; until then the confirm handler refuses to
     * save.
     */
    boolean isPriceStockGeted ;
    /**
     * Passed with the query and matched against msg.arg1 in handlerMsArg to recognise the reply.
     */
    public static final int FlagQueryItem = 301;
    public ReqOItemEditDialog(@NonNull Context context) {
        super(context);
    }

    public ReqOItemEditDialog(@NonNull Context context, int themeResId, chainSheetDetailDto item, Handler handler, int what, String DeliveryType, int dialogType) {
        super(context, themeResId);
        this.item = item;
        this.handler = handler;
        this.whatflag = what;
        this.mContext = context;
        this.DeliveryType = DeliveryType;
        this.mDialogType = dialogType;
        // Created here rather than in onCreate because onCreate's query thread already needs
        // reqOrderHttp, which is given branchhandler, whose messages reach handlerMsArg.
        branchhandler = new myHandler(mContext, this);
        reqOrderHttp = new ReqOrderHttp(mContext, branchhandler);
        reqOrderHttp.setmDialogType(mDialogType);

        // A null DeliveryType only triggers this notice here; onCreate then disables confirm and
        // skips the query.
        if (DeliveryType == null) {
            Toast.makeText(mContext, "要货门店获取失败，无法要货", Toast.LENGTH_LONG).show();
        }
    }

    protected ReqOItemEditDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, int what) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Read by the query thread started in onCreate, so both branch ids must be set before the
     * dialog is first shown, or the query goes out with 0.
     */
    public void setBranchId(long branchId) {
        this.branchId = branchId;
    }

    public void setdBranchId(long dBranchId) {
        this.dBranchId = dBranchId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reqo_item_edit);
        ButterKnife.bind(this);
        // Without a delivery type no query runs, so isPriceStockGeted stays false and confirm
        // stays disabled.
        if (DeliveryType == null)
            tvConfirm.setEnabled(false);
        else {
            // The price and stock request runs off the UI thread and its result is handled later
            // in handlerMsArg, so the fields below are filled before any price arrives.
            new Thread() {
                @Override
                public void run() {
                    reqOrderHttp.onQueryItemPriceStork(FlagQueryItem, DeliveryType, item.getItemId(), branchId, dBranchId);
                }
            }.start();
        }
        tvItemName.setText(item.ItemName);
        tvItemCode.setText(item.ItemCode);
        // Hides the specification row for null, empty, whitespace-only or literal "null" text; any
        // other value, for example "500g", is shown after the prefix.
        if (TextUtils.isEmpty(item.Specification) || "".equals(item.Specification.trim()) || ("null").equals(item.Specification)) {
            tvSpecification.setVisibility(View.GONE);
        } else {
            tvSpecification.setText("规格 " + item.Specification);
            tvSpecification.setVisibility(View.VISIBLE);
        }
        // A zero quantity is shown as a hint over empty text, so the user can type a value without
        // first deleting a 0.
        if (item.Qty == 0) {
            etQty.setHint("0");
            etQty.setText("");
        } else {
            etQty.setText(item.Qty + "");
        }

        if (item.LargeQty == 0) {
            etDishpkg.setHint("0");
            etDishpkg.setText("");
        } else {
            etDishpkg.setText(item.LargeQty + "");
        }
        // The watchers are attached after the initial values are set, so filling the fields above
        // does not trigger a conversion.
        etQty.addTextChangedListener(mNumWatcher);
        etDishpkg.addTextChangedListener(mPkgWatcher);

    }

    /*弹框时自动弹出软键盘*/
    public void showSoftInputFromWindow() {
        if (etQty != null) {
            etQty.setFocusable(true);
            etQty.setFocusableInTouchMode(true);
            etQty.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) etQty.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(etQty, 0);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Shared re-entry guard for both watchers: the watcher reacting to the user's edit sets it
     * before writing the other field, and the other watcher, called back by that write, only
     * clears it instead of converting again.
     */
    boolean ischange;

    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if(!isPriceStockGeted){
                    Toast.makeText(mContext, "要货商品价格，库存获取失败，无法要货！", Toast.LENGTH_LONG).show();
                    break;
                }
                // Text that is not a number shows a message and leaves the item and dialog as they are.
                try {
                    if (!"".equals("" + etQty.getText())) Double.parseDouble(("" + etQty.getText()).trim());
                    if (!"".equals("" + etDishpkg.getText())) Double.parseDouble(("" + etDishpkg.getText()).trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "输入的数量无效！", Toast.LENGTH_LONG).show();
                    break;
                }
                // An empty memo keeps the item's existing Memo; a trimmed memo over 30 characters
                // stops the save before any quantity is written.
                if (!"".equals(("" + tvMemo.getText()).trim())) {
                    if ((("" + tvMemo.getText()).trim()).length() > 30) {
                        Toast.makeText(mContext, "备注文本长度超过30，无法保存！", Toast.LENGTH_LONG).show();
                        break;
                    } else item.Memo = (("" + tvMemo.getText()).trim());
                }
                // The emptiness test uses the untrimmed text, so blank text such as "  " is not
                // skipped, but it has already failed the parse check above; empty text keeps the
                // current value.
                if (!"".equals("" + etQty.getText()))
                    item.Qty = Double.parseDouble(("" + etQty.getText()).trim());
                if (!"".equals("" + etDishpkg.getText())) {
                    item.LargeQty = Double.parseDouble(("" + etDishpkg.getText()).trim());
                }

                // The new line value minus the stored Amount; for example Price 2.5, Qty 4 and
                // Amount 6 give 10 - 6 = 4.
                item.ChangeAmount = item.Price * item.Qty - item.Amount;

                // Message.obtain takes a message from the pool. dismiss follows the send, so the
                // dialog closes only after a save that passed every check.
                Message ms = Message.obtain();
                ms.obj = item;
                ms.what = whatflag;
                handler.sendMessage(ms);
                dismiss();
                break;
        }
    }

    /**
     * Converts a base quantity typed by the user into packages by dividing by item.PackFactor, and
     * writes the result to etDishpkg.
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
            //现存包装数量和包装除的转化

            if(!"".equals(""+ s) && !ischange ){
                // Example: typing 12 with PackFactor 6 sets the package field from 12 / 6 = 2
                // passed through ExtFunc.round0d00. That write calls mPkgWatcher, which finds
                // ischange set and only clears it.
                ischange = true;
                try {
                    etDishpkg.setText(""+ ExtFunc.round0d00(Double.parseDouble(s.toString())/item.PackFactor, 1));
                } catch (NumberFormatException e) {
                    // The parse failed, so no write to the other field happened and no callback
                    // will clear the flag; it is cleared here instead.
                    ischange = false;
                }
            } else if("".equals(""+ s) && !ischange ){
                // Clearing the quantity also clears the package field, under the same guard.
                ischange = true;
                etDishpkg.setText("");
            } else{
                // Reached when this call is the echo of the other watcher's write; clearing the
                // flag lets the next user edit convert again.
                ischange = false;
            }

        }
    };
    /**
     * Mirror of mNumWatcher: a package count is multiplied by item.PackFactor into etQty. For
     * example, 2 packages with PackFactor 6 give 2 * 6 = 12 before rounding.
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
            if(!"".equals(""+ s) && !ischange ){
                ischange = true;
                try {
                    etQty.setText(""+ ExtFunc.round0d00(Double.parseDouble(s.toString())*item.PackFactor, 1));
                } catch (NumberFormatException e) {
                    // Same recovery as in mNumWatcher: a failed parse makes no write, so the flag
                    // is cleared here.
                    ischange = false;
                }
            } else if("".equals(""+ s) && !ischange ){
                ischange = true;
                etQty.setText("");
            } else{
                ischange = false;
            }
        }
    };

    @Override
    public void handlerMsArg(Message msg) {
        switch (msg.arg1) {
            //查询商品库存和价格
            case FlagQueryItem:
                try {
                    JSONObject jsobj = new JSONObject(msg.obj.toString());
                    int code = jsobj.optInt("Code");
                    String message = jsobj.optString("Message");
                    // Code 0 means success, and the first element of Items supplies the price and
                    // stock.
                    if (code == 0) {
                        JSONArray jsonArray = jsobj.optJSONArray("Items");
                        // An empty Items array makes getJSONObject(0) throw, which lands in the
                        // catch below, so the flag stays false just as when the array is missing.
                        if (jsonArray == null || jsonArray.getJSONObject(0) == null)
                            return;
                        // The mapped Price replaces item.Price, which confirm later uses for
                        // ChangeAmount; StockQty is only displayed.
                        ChainSheetItemDto chainSheetItemDto = new ChainSheetItemDto();
                        chainSheetItemDto = (ChainSheetItemDto) JSONUtils.fromJSON(jsonArray.getJSONObject(0),ChainSheetItemDto.class);
                        //设置价格库存
                        item.Price = chainSheetItemDto.Price;
                        tvStork.setText("库存 " + chainSheetItemDto.StockQty);
                        isPriceStockGeted = true;
                    } else {
                        // A non-zero code adds the returned Message text to the notice and
                        // disables confirm, so the dialog can then only be cancelled.
                        Toast.makeText(mContext, "要货商品价格，库存获取失败，无法要货！" + message, Toast.LENGTH_LONG).show();
                        tvConfirm.setEnabled(false);
                    }
                } catch (Exception e) {
                    // Any parse or mapping failure is only printed. isPriceStockGeted stays false,
                    // so confirm keeps refusing with a message.
                    e.printStackTrace();
                }
                break;
        }
    }

}
