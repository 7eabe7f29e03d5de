/*
 * Dialog that edits one memo string and writes it back when the confirm view is tapped. Depending
 * on type, the target is either PayActivity's memberSavingMemo or the Memo of the given BillInfo.
 * Only the confirm tap writes anything, so closing the dialog any other way leaves the target
 * unchanged.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.R;

public class PayMemoDialog extends Dialog {

    private Context context;
    private PayActivity payActivity;
    private int type;
    private String memberSavingMemo;
    private BillInfo billInfo;

    public PayMemoDialog(@NonNull Context context, PayActivity payActivity, int type, BillInfo billInfo, String memberSavingMemo) {
        // Uses the DialogMorePay style from resources.
        super(context, R.style.DialogMorePay);
        this.context = context;
        this.payActivity = payActivity;
        this.type = type;
        this.billInfo = billInfo;
        this.memberSavingMemo = memberSavingMemo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_memo);
        initView();
    }

    private void initView() {
        final EditText etMemo = (EditText) findViewById(R.id.et_memo);
        TextView tvSure = (TextView) findViewById(R.id.tvSure);
        // types 0 and 2 edit the member saving memo, all others the bill memo
        if (type == 0 || type == 2) {
            etMemo.setText(memberSavingMemo);
        } else if (billInfo != null) {
            etMemo.setText(billInfo.Memo);
            // Puts the cursor after existing text so that typing appends to it.
            if (!TextUtils.isEmpty(billInfo.Memo)) {
                etMemo.setSelection(etMemo.getText().length());
            }
        }
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0 || type == 2) {
                    // Writes the trimmed text straight into the PayActivity field.
                    payActivity.memberSavingMemo = etMemo.getText().toString().trim();
                } else if (billInfo != null) {
                    billInfo.Memo = etMemo.getText().toString().trim();
                }
                dismiss();
            }
        });
    }
}
