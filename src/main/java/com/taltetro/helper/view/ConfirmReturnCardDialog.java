/*
 * Modal confirmation dialog that shows a card name and a count followed by "次" in the
 * `dialog_return_card_confirm` layout. Cancel only dismisses. Sure first calls the public
 * `sureListener`, if one is assigned, and then dismisses. The caller assigns `sureListener` before
 * the user taps. A null listener makes Sure behave like Cancel.
 */
package com.taltetro.helper.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltetro.tdhelper.R;

public class ConfirmReturnCardDialog extends Dialog {
    private String cardName;
    private String returnCardTimes;
    public ConfirmReturnCardDialog(Context context, String cardName, String returnCardTimes) {
        // Uses the `R.style.DialogMorePay` theme and keeps both strings for display in `onCreate`.
        super(context, R.style.DialogMorePay);
        this.cardName = cardName;
        this.returnCardTimes = returnCardTimes;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_return_card_confirm);
        // Taps outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) findViewById(R.id.tv_sure);
        TextView tv_card_name = (TextView) findViewById(R.id.tv_card_name);
        TextView tv_times = (TextView) findViewById(R.id.tv_times);
        tv_card_name.setText(cardName);
        // The count is concatenated as text, so "3" is shown as "3次".
        tv_times.setText(returnCardTimes + "次");
        tv_cancel.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The `isShowing()` guard avoids dismissing a dialog that is already
                        // closed.
                        if (isShowing())
                            dismiss();
                    }
                }
        );
        tv_sure.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The listener runs before `dismiss`, while the dialog is still showing.
                        if (sureListener != null) {
                            sureListener.sure();
                        }
                        if (isShowing())
                            dismiss();
                    }
                }
        );
    }
    public SureListener sureListener = null;

    public interface SureListener {
        void sure();
    }

}
