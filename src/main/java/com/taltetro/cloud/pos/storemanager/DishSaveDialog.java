/*
 * Asks for a memo before a batch is saved. onCreate shows the branch name from the system
 * parameters and, when a batch was passed in, fills the memo from it. Confirming reads the memo
 * text, posts it to the caller's Handler with what 110 and closes the dialog, while the cancel
 * icon only closes it. The confirm path sends to the handler, so the dialog needs one of the
 * constructors that take it.
 */
package com.taltetro.cloud.pos.storemanager;

import android.app.Dialog;
import android.content.Context;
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

import com.taltetro.tdhelper.LsdishBatch;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

public class DishSaveDialog extends Dialog {
    @BindView(R.id.tv_branch)
    TextView tvBranch;
    @BindView(R.id.et_memo)
    EditText etMemo;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    /**
     * Holds the memo text. It is refreshed from the field on confirm, and that is the value sent.
     */
    String memo = "";
    private Handler handler;
    private LsdishBatch mLsDishBatch;

    public DishSaveDialog(@NonNull Context context) {
        super(context);
    }

    public DishSaveDialog(@NonNull Context context, int themeResId, Handler valuehandler) {
        super(context, themeResId);
        handler = valuehandler;
    }

    protected DishSaveDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DishSaveDialog(@NonNull Context context, int themeResId, Handler valuehandler, LsdishBatch lsDishBatch) {
        super(context, themeResId);
        handler = valuehandler;
        mLsDishBatch = lsDishBatch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dishsave);
        ButterKnife.bind(this);
        tvBranch.setText(SysParm.getSystem("BranchName", ""));
        // This read runs before initMemo, so memo here holds the layout's initial text, not the
        // batch memo.
        if (etMemo.getText() != null) {
            memo = etMemo.getText().toString();
        }
        initMemo();
    }

    /**
     * With no batch the field keeps its layout text. With a batch, its memo is shown and the
     * cursor is placed at the end so the user can append to it.
     */
    private void initMemo() {
        if(mLsDishBatch != null){
            etMemo.setText(mLsDishBatch.getMemo());
            etMemo.setSelection(etMemo.getText().length());
        }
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
                memo = etMemo.getText().toString();
                Message ms = Message.obtain();
                // The memo string travels in obj, and the fixed what value 110 is how the receiver
                // tells this message apart.
                ms.obj = memo;
                ms.what = 110;
                handler.sendMessage(ms);
                dismiss();
                break;
        }
    }
}
