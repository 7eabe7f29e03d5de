/*
 * Shows a dialog for choosing how many units of one sold item to return. It displays the item's
 * name and sold quantity. The minus and plus buttons step the quantity field by one and keep the
 * cursor at the end. Confirm checks the number against the quantity still returnable and against
 * zero, then passes the item and number to the public listenner before closing. Cancel closes
 * without calling it. The Context must be an Activity, because initView casts it.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

/**
 * 选择退货数量的Dialog
 */
public class ChooseReturnNumDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be an Activity; initView casts it to reach the window manager for the screen width.
     */
    private Context mContext;
    private Item item;
    private EditText etNum;

    public ChooseReturnNumDialog(Context context, Item item) {
        super(context, R.style.DialogMorePay);
        // Touches outside the dialog do not close it, so the user has to use Sure or Cancel.
        setCanceledOnTouchOutside(false);
        this.mContext = context;
        this.item = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choosereturnnum);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    private void initView() {
        // The panel is made as wide as the screen minus 70 dp (converted to pixels), leaving a
        // margin on both sides.
        WindowManager wm = ((Activity) mContext).getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        ViewGroup.LayoutParams param = ll.getLayoutParams();
        param.width = width - ExtFunc.dip2px(mContext, 70);
        ll.setLayoutParams(param);
        etNum = (EditText) findViewById(R.id.etNum);
        findViewById(R.id.tvDes).setOnClickListener(this);
        findViewById(R.id.tvAdd).setOnClickListener(this);
        findViewById(R.id.tvSure).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvName)).setText(item.ItemName);
        ((TextView) findViewById(R.id.tvNum)).setText(item.SaleQty + "");
        // Moves the cursor to the end of whatever starting text the layout puts in the field.
        change(etNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDes:
                double num1 = ExtFunc.parseDouble(etNum.getText().toString());
                // Decrements only while the parsed value is positive, so a field showing 0 stays
                // at 0.
                if (num1 > 0) {
                    etNum.setText(ExtFunc.parseMYDouble((num1 - 1) + ""));
                    change(etNum);
                }
                break;
            case R.id.tvAdd:
                double num = ExtFunc.parseDouble(etNum.getText().toString());
                etNum.setText(ExtFunc.parseMYDouble((num + 1) + ""));
                change(etNum);
                break;
            case R.id.tvSure:
                // Remaining returnable quantity: with SaleQty 5 and ReturnQty 2 the limit is 3, so
                // entering 4 shows a toast and leaves the dialog open.
                double num2 = item.SaleQty - item.ReturnQty;
                if (ExtFunc.parseDouble(etNum.getText().toString()) > num2) {
                    ShowToast.Showtoast(mContext, "退货数量不能超过" + num2);
                    return;
                }
                // Zero or negative amounts are refused too; only a value in (0, limit] reaches the
                // listener.
                if (ExtFunc.parseDouble(etNum.getText().toString()) <= 0) {
                    ShowToast.Showtoast(mContext, "退货数量必须大于0");
                    return;
                }
                // The listener is optional; without one, a valid confirm just closes the dialog.
                if (listenner != null) {
                    listenner.sure(item, ExtFunc.parseDouble(etNum.getText().toString()));
                }
                dismiss();
                break;
            case R.id.tvCancel:
                dismiss();
                break;
        }

    }

    /**
     * 光标始终在最后
     *
     * @param editText
     */
    public void change(EditText editText) {
        // Putting the selection at the text length makes new typing append rather than insert.
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Called once on a valid confirm, with the original item and the chosen return quantity.
     */
    public interface DialogLiatenner {
        void sure(Item item, double newNum);
    }

    /**
     * Public field the caller assigns after construction; it is read only when Sure is pressed.
     */
    public DialogLiatenner listenner;
}
