/*
 * Confirmation dialog listing the given StockSheetDetail rows through ErrorPurItemAdapter, with a
 * fixed prompt and the add-document button hidden. Confirm calls the listener's sure() and then
 * closes, while cancel only closes without calling the listener.
 */
package com.taltetro.cloud.pos.purcharse;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheetDetail;
import com.taltetro.tdhelper.adapter.ErrorPurItemAdapter;

import java.util.List;

public class UnstorkListPurDialog extends Dialog {
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.lv_itemlist)
    ListView lvItemlist;
    @BindView(R.id.tv_add_doc)
    TextView tvAddDoc;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    private Handler handler;
    public List<StockSheetDetail> list;
    private Context mContext;
    public UnstorkListPurDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The constructor the dialog needs, since onCreate builds the adapter from list and mContext.
     */
    public UnstorkListPurDialog(@NonNull Context context, int themeResId, List<StockSheetDetail> list, Handler handler) {
        super(context, themeResId);
        this.handler = handler;
        this.mContext = context;
        this.list = list;

    }

    protected UnstorkListPurDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scanlist);
        ButterKnife.bind(this);
        tvCode.setText("以下为非管理库存商品，是否确定删除此商品？");
        // lv_itemlist refers to the same view as lvItemlist, which ButterKnife binds just above.
        lv_itemlist = (ListView) findViewById(R.id.lv_itemlist);
        lv_itemlist.setAdapter(new ErrorPurItemAdapter(list,mContext));
        tvAddDoc.setVisibility(View.GONE);
    }

    private ListView lv_itemlist;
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
                // listenner must be assigned by the owner before the user can confirm, since it is
                // read here without a check.
                listenner.sure();
                dismiss();
                break;
        }
    }


    /**
     * sure is called on confirm. cancel is not called from this class; the cancel button just
     * dismisses.
     */
    public interface DialogLiatenner{
        void sure();
        void cancel();
    }

    public DialogLiatenner listenner;
    public String code;

}
