/*
 * Shows a confirmation dialog that lists WhsleSheetDetailDto items through ErrorWsItemAdapter
 * under a fixed prompt, and hides the add-document button. The prompt asks whether to delete these
 * goods, which are not under stock management. Tapping confirm calls listenner.sure() and then
 * dismisses; tapping cancel only dismisses. Only the four-argument constructor supplies the list
 * and context the adapter needs, and listenner must be assigned before confirm is tapped.
 */
package com.taltetro.cloud.pos.wholesale;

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
import com.taltetro.tdhelper.WhsleSheetDetailDto;
import com.taltetro.tdhelper.adapter.ErrorWsItemAdapter;

import java.util.List;

public class UnstorkListWsDialog extends Dialog {

    /**
     * Of the two callbacks, this dialog only ever calls sure(); cancel() is not invoked anywhere
     * in this class.
     */
    public interface DialogLiatenner {
        void sure();
        void cancel();
    }
    //确认点击
    public DialogLiatenner listenner;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.lv_itemlist)
    ListView lvItemlist;

    @BindView(R.id.tv_add_doc)
    TextView tvAddDoc;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    private ListView lv_itemlist;
    public String code;

    public List<WhsleSheetDetailDto> list;
    private Context mContext;
    private Handler handler;


    public UnstorkListWsDialog(@NonNull Context context) {
        super(context);
    }

    public UnstorkListWsDialog(@NonNull Context context, int themeResId, List<WhsleSheetDetailDto> list, Handler handler) {
        super(context, themeResId);
        this.handler = handler;
        this.mContext = context;
        this.list = list;

    }

    protected UnstorkListWsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_scanlist);
        ButterKnife.bind(this);
        // In English, the prompt says the items below are not stock-managed goods and asks whether
        // to delete them.
        tvCode.setText("以下为非管理库存商品，是否确定删除此商品？");
        // Looks up the same view that ButterKnife already bound to lvItemlist.
        lv_itemlist = (ListView) findViewById(R.id.lv_itemlist);
        // With the two- or three-argument constructors, list and mContext are still null at this
        // point.
        lv_itemlist.setAdapter(new ErrorWsItemAdapter(list, mContext));
        tvAddDoc.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @OnClick({R.id.tv_confirm, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // sure() runs before dismiss(), so the callback fires while the dialog is still
                // showing.
                listenner.sure();
                dismiss();
                break;
            case R.id.tv_cancel:
                // Cancel closes the dialog without notifying listenner at all.
                dismiss();
                break;
        }
    }
}
