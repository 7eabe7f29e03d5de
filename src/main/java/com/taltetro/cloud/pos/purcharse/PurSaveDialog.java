/*
 * Dialog showing the branch name from system settings and a memo box. Confirm sends the memo to
 * the owner's Handler and closes; cancel only closes.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

public class PurSaveDialog extends Dialog {

    @BindView(R.id.tv_branch)
    TextView tvBranch;
    @BindView(R.id.et_memo)
    EditText etMemo;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    /**
     * Set only by the three-argument constructor, the one confirm relies on to deliver the memo.
     */
    private Handler handler;
    String memo = "";
    public PurSaveDialog(@NonNull Context context) {
        super(context);
    }

    public PurSaveDialog(@NonNull Context context, int themeResId, Handler handler) {
        super(context, themeResId);
        this.handler = handler;
    }

    protected PurSaveDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dishsave);
        ButterKnife.bind(this);
        // Falls back to an empty label when no BranchName setting exists.
        tvBranch.setText(SysParm.getSystem("BranchName", ""));
    }


    @Override
    public void dismiss() {
        super.dismiss();

    }

    @OnClick({R.id.iv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // hand the memo back to the owner as message 110
                Message ms = Message.obtain();
                // memo keeps its last value (initially empty) when the field has no text object.
                if (etMemo.getText() != null) {
                    memo = etMemo.getText() + "";
                }
                ms.obj = memo;
                ms.what = 110;
                // The memo is delivered before the dialog closes, so the owner gets it even though
                // the dialog is gone.
                handler.sendMessage(ms);
                dismiss();
                break;
        }
    }
}
