/*
 * Shows a single-choice list dialog whose title and adapter behaviour are picked by a checkrange
 * code. The code, list and handler supplied at construction go to a ChoiceSimpleAdapter in
 * onCreate, which handles the row picks. The close, cancel and confirm buttons report to the
 * public listenner callback and then dismiss the dialog, so a caller sets listenner before showing
 * it.
 */
package com.taltetro.cloud.pos.goodsmanager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.helper.view.MaxHeightListView;
import com.taltetro.tdhelper.Obj;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.ChoiceSimpleAdapter;

import java.util.List;

public class ChoiceSimpleSingleDialog extends Dialog {
    private MaxHeightListView lv_itemlist;

    private Context mContext;
    public List<Obj> list;
    /**
     * Code chosen by the caller; onCreate maps some values to a title and also passes it on to the
     * adapter.
     */
    int checkrange;
    public Handler handler;
    public String code;
    /**
     * Assigned by the caller after construction; every button branch calls it without a null
     * check.
     */
    public DialogLiatenner listenner;

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.lv_itemlist)
    ListView lvItemlist;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    public ChoiceSimpleSingleDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The only constructor that fills list, mContext, checkrange and handler, all four of which
     * onCreate reads to build the adapter.
     */
    public ChoiceSimpleSingleDialog(@NonNull Context context, int themeResId, List<Obj> list, int checkrange, Handler handler) {
        super(context, themeResId);
        this.mContext = context;
        this.list = list;
        this.checkrange = checkrange;
        this.handler = handler;

    }

    protected ChoiceSimpleSingleDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_simplelist);
        // Binding must follow setContentView, because ButterKnife searches the dialog's window for
        // the annotated ids.
        ButterKnife.bind(this);

        // Any checkrange outside these six values leaves the title as the layout defines it.
        if (checkrange == 10016) {
            tvTitle.setText("商品类型");
        } else if (checkrange == 10017) {
            tvTitle.setText("计价方式");
        }else if(checkrange==10018){
            tvTitle.setText("提成方式");
        }else if (checkrange==10019){
            tvTitle.setText("商品状态");
        }else if (checkrange==106){
            tvTitle.setText("约定价格");
        }else if (checkrange==1001912){
            tvTitle.setText("允许折扣");
        }
        // The list is fetched again as the concrete type, so the layout's view under this id must
        // be a MaxHeightListView or this cast throws.
        lv_itemlist=(MaxHeightListView)findViewById(R.id.lv_itemlist);
        // The adapter gets the handler and checkrange as well, so how a row choice is reported is
        // decided there, not in this dialog.
        lv_itemlist.setAdapter(new ChoiceSimpleAdapter(list,mContext,handler,checkrange));


    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    /**
     * Close and cancel behave the same, calling cancel and then dismissing; confirm calls sure and
     * then dismisses, so the callback always runs while the dialog is still showing.
     */
    @OnClick({R.id.iv_delete, R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                listenner.cancel();
                dismiss();
                break;
            case R.id.tv_cancel:
                listenner.cancel();
                dismiss();
                break;
            case R.id.tv_confirm:
                listenner.sure();

                dismiss();
                break;
        }
    }

    public interface DialogLiatenner {
        void sure();

        void cancel();
    }

}
