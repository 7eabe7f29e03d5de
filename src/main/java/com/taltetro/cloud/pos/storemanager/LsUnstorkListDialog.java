/*
 * Shows a dialog that lists stock-check detail rows and asks the user to confirm deleting them.
 * The four-argument constructor stores the context and the list. onCreate, which runs when the
 * dialog is first shown, passes both to LsErrorItemAdapter, so they must be supplied before
 * show(). A confirm tap calls the caller's listenner.sure() and then closes the dialog, and a
 * cancel tap only closes it. The message text is fixed, and the add-document view is hidden.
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
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockCheckDetailDto;
import com.taltetro.tdhelper.adapter.LsErrorItemAdapter;

import java.util.List;

public class LsUnstorkListDialog extends Dialog {
    private Context mContext;
    private Handler handler;
    /**
     * The list is read once, in onCreate. Assigning a new list to this field afterwards leaves the
     * adapter holding the old one.
     */
    public List<StockCheckDetailDto> list;
    /**
     * The caller must assign this before the confirm button is tapped, because onViewClicked calls
     * it without a null check.
     */
    public DialogLiatenner listenner;
    public String code;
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

    public LsUnstorkListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scanlist);
        // Binding runs after setContentView so the IDs resolve and the @OnClick handler is
        // attached to both buttons.
        ButterKnife.bind(this);
        tvCode.setText("以下为非管理库存商品，是否确定删除非盘点商品？");
        lv_itemlist = (ListView) findViewById(R.id.lv_itemlist);
        // Only the four-argument constructor sets mContext and list, so the rows shown come from a
        // dialog built that way.
        lv_itemlist.setAdapter(new LsErrorItemAdapter(list, mContext));
        tvAddDoc.setVisibility(View.GONE);
    }
    public LsUnstorkListDialog(@NonNull Context context, int themeResId, List<StockCheckDetailDto> list, Handler handler) {
        super(context, themeResId);
        this.handler=handler;
        mContext=context;
        this.list=list;
    }

    protected LsUnstorkListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface DialogLiatenner{
        void sure();
        void cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * sure() runs before dismiss(), so the listener acts while the dialog is still showing. A
     * cancel tap only dismisses.
     */
    @OnClick({R.id.tv_confirm, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                listenner.sure();
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
