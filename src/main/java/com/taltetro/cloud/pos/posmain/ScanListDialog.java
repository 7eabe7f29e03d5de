/*
 * Shows the products found for an entered item code and lets the user pick one. Confirm sends the
 * chosen item to the caller's handler under the caller's what code. The add button sends what 15
 * instead. The adapter sets the selection, and dismiss clears it.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.LikeProAdapter;

import org.json.JSONArray;

public class ScanListDialog extends Dialog {


    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_add_doc)
    TextView tvAddDoc;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.lv_itemlist)
    ListView lvItemlist;
    @BindView(R.id.tv_code)
    TextView tvCode;
    private Context mContext;
    public JSONArray jsoArray;
    public DialogLiatenner listenner;
    private ListView lv_itemlist;
    private int whatflag;
    public String code;
    private Handler handler;

    public ScanListDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The only constructor that sets the handler, what code, array and code that onCreate and the
     * buttons use.
     */
    public ScanListDialog(@NonNull Context context, int themeResId,JSONArray jsoArray,Handler handler,int what,String code) {
        super(context, themeResId);
        this.handler=handler;
        this.whatflag=what;
        this.mContext = context;
        this.jsoArray=jsoArray;
        this.code =code;
    }

    protected ScanListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener,int what) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scanlist);
        ButterKnife.bind(this);
        tvCode.setText("货号"+code+"搜索到以下商品");
        // Looks up the same list view again by id and gives it an adapter built from the array and
        // handler.
        lv_itemlist = (ListView) findViewById(R.id.lv_itemlist);
        lv_itemlist.setAdapter(new LikeProAdapter(jsoArray,mContext,handler));
    }

    public interface DialogLiatenner {
        void sure();

        void cancel();
    }

    @Override
    public void dismiss() {
        // The selection is cleared after closing, so the next dialog opens with nothing chosen.
        super.dismiss();
        LikeProAdapter.selecteditem=null;
    }

    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // The selection is held in the static LikeProAdapter.selecteditem, shared by every
                // dialog. It is cleared whenever the dialog is dismissed.
                if (LikeProAdapter.selecteditem!=null){
                    Message ms=Message.obtain();
                    ms.obj=LikeProAdapter.selecteditem;
                    ms.what=whatflag;
                    handler.sendMessage(ms);
                    dismiss();
                    LikeProAdapter.selecteditem=null;
                }else{
                    Toast.makeText(mContext, "请选中一个栏目再确定", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Sends what 15 with no obj and closes; dismiss also clears any selection.
     */
    @OnClick(R.id.tv_add_doc)
    public void onViewClicked() {
        Message ms=Message.obtain();
        ms.what=15;
        handler.sendMessage(ms);
        dismiss();
    }
}
