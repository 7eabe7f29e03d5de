/*
 * Shows a fixed message layout with a single confirm button. After setContentView, ButterKnife
 * binds the button and routes its clicks to onViewClicked, which closes the dialog. The theme
 * comes from the caller, and nothing is returned on closing.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.tdhelper.R;

/**
 * 电子秤连接失败
 */

public class EleWeightDialog extends Dialog {
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    public EleWeightDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ele_weight);
        // Binding must follow setContentView, since the annotated views are looked up in that
        // layout.
        ButterKnife.bind(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @OnClick(R.id.tv_confirm)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                dismiss();
                break;
        }
    }
}
