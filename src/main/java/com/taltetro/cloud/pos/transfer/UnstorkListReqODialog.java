/*
 * Shows a confirmation dialog that lists the given detail items through an ErrorReqOItemAdapter
 * under a fixed prompt asking whether to delete these non-managed-stock items. Confirm calls the
 * listener's sure() and then closes the dialog. Cancel only closes it.
 */
package com.taltetro.cloud.pos.transfer;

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
import com.taltetro.tdhelper.adapter.ErrorReqOItemAdapter;
import com.taltetro.tdhelper.chainSheetDetailDto;

import java.util.List;

public class UnstorkListReqODialog extends Dialog {

    /**
     * The caller must assign this before the confirm button is tapped, because confirm calls
     * sure() on it directly.
     */
    public DialogLiatenner listenner;
    private Handler handler;
    private Context mContext;
    public List<chainSheetDetailDto> list;

    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.lv_itemlist)
    ListView lvItemlist;
    @BindView(R.id.tv_add_doc)
    TextView tvAddDoc;


    private ListView lv_itemlist;

    public UnstorkListReqODialog(@NonNull Context context) {
        super(context);
    }

    /**
     * This is the only constructor that sets the list and context which onCreate uses to fill the
     * list view.
     */
    public UnstorkListReqODialog(@NonNull Context context, int themeResId, List<chainSheetDetailDto> list, Handler handler) {
        super(context, themeResId);
        this.handler = handler;
        this.mContext = context;
        this.list = list;
    }

    protected UnstorkListReqODialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scanlist);
        // Binding must come after setContentView, because the bound views are looked up in the
        // content that was just set.
        ButterKnife.bind(this);
        tvCode.setText("以下为非管理库存商品，是否确定删除此商品？");
        lv_itemlist = (ListView) findViewById(R.id.lv_itemlist);
        lv_itemlist.setAdapter(new ErrorReqOItemAdapter(list, mContext));
        // The layout's add-document button is hidden, so it plays no part in this dialog.
        tvAddDoc.setVisibility(View.GONE);
    }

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
                    // sure() runs before dismiss(), so the listener acts while the dialog is still
                    // showing.
                    listenner.sure();
                dismiss();
                break;
        }
    }

    public interface DialogLiatenner {
        void cancel();
        void sure();
    }

}
