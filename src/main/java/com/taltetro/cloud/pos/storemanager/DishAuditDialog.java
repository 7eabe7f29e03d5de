/*
 * Shows a message with a close icon and a confirm button, and reports which one was pressed to the
 * constructor's Handler. The close icon sends an empty message with what 208 and confirm sends
 * 206; the dialog closes in both cases.
 */
package com.taltetro.cloud.pos.storemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.tdhelper.R;

public class DishAuditDialog extends Dialog {
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.tv_msg)
    TextView tvMsg;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    String msg;

    /**
     * This constructor and the protected one leave handler and msg null. A button click would then
     * throw NullPointerException.
     */
    public DishAuditDialog(@NonNull Context context) {
        super(context);
    }

    private Handler handler;

    public DishAuditDialog(@NonNull Context context, int themeResId, Handler handler, String msg) {
        super(context, themeResId);
        this.handler = handler;
        this.msg = msg;
    }

    protected DishAuditDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dishaudit);
        ButterKnife.bind(this);
        tvMsg.setText(msg);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @OnClick({R.id.iv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                // Sends before dismiss, so the message is queued even though the dialog closes
                // right away.
                handler.sendEmptyMessage(208);
                dismiss();
                break;
            case R.id.tv_confirm:
                handler.sendEmptyMessage(206);
                dismiss();
                break;
        }
    }
}
