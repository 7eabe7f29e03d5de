/*
 * A read-only dialog for one MainKey that shows its name, its value rounded to two places, and the
 * text KeyUtil.getDefiniteBySName returns for its sName. The cancel icon dismisses it.
 */
package com.taltetro.cloud.pos.goodsmanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.KeyUtil;
import com.taltetro.tdhelper.MainKey;
import com.taltetro.tdhelper.R;

public class DefinitDialog extends Dialog {

    private MainKey mainKey;
    @BindView(R.id.tv_definite)
    TextView tvDefinite;
    @BindView(R.id.tv_itemName)
    TextView tvItemName;
    @BindView(R.id.tv_value)
    TextView tvValue;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;

    public DefinitDialog(@NonNull Context context, int themeResId, MainKey mainKey) {
        super(context, themeResId);
        this.mainKey = mainKey;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_definite);
        ButterKnife.bind(this);
        // mainKey.value must be a string Double.parseDouble accepts, or onCreate throws; the ""
        // prefix turns the rounded number into text.
        tvValue.setText("" + ExtFunc.round0d00(Double.parseDouble(mainKey.value), 2));
        tvItemName.setText(mainKey.name);
        tvDefinite.setText(KeyUtil.getDefiniteBySName(mainKey.sName));
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only iv_cancel is bound, so the default branch is never reached.
     */
    @OnClick(R.id.iv_cancel)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }
}
