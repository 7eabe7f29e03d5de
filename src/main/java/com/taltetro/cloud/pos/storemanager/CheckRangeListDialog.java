/*
 * Shows a searchable list of category or brand entries, chosen by checkrange, taken from a list
 * supplied by the caller. Text typed in the search box is debounced by 200 ms on handler_t.
 * textSearch then keeps entries whose code or name contains the trimmed text. Confirm notifies the
 * listener and closes the dialog; cancel only closes it.
 */
package com.taltetro.cloud.pos.storemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.helper.view.MaxHeightListView;
import com.taltetro.tdhelper.CheckDetail;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.RangeItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class CheckRangeListDialog extends Dialog{

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.et_search)
    TextView etSearch;
    @BindView(R.id.lv_itemlist)
    ListView lvItemlist;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    public String code;
    /**
     * Holds the current filter matches and is cleared at the start of each non-empty search.
     */
    public List<CheckDetail> templist = new ArrayList<>();
    private MaxHeightListView lv_itemlist;
    private Context mContext;
    private Handler handler_t = new Handler();

    /**
     * This constructor and the protected one leave list and mContext null, so onCreate would hand
     * RangeItemAdapter a null list.
     */
    public CheckRangeListDialog(@NonNull Context context) {
        super(context);
    }

    public List<CheckDetail> list;
    int checkrange;
    public CheckRangeListDialog(@NonNull Context context, int themeResId, List<CheckDetail> list,int checkrange) {
        super(context, themeResId);
        this.mContext = context;
        // Kept by reference, so the caller's later changes to the list show up in the next search.
        this.list = list;
        this.checkrange = checkrange;
    }

    protected CheckRangeListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public interface DialogLiatenner{
        void cancel();

        void sure();
    }
    public DialogLiatenner listenner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rangelist);
        ButterKnife.bind(this);
        // 1 selects category wording and 2 selects brand wording; any other value keeps the
        // layout's title and hint.
        if(checkrange ==1){
            tvTitle.setText("类别选择");
            etSearch.setHint("输入类别编号/名称查询");
        }else if(checkrange ==2){
            tvTitle.setText("品牌选择");
            etSearch.setHint("输入品牌编号/名称查询");
        }

        etSearch.addTextChangedListener(mTextWatcher);

        lv_itemlist = (MaxHeightListView) findViewById(R.id.lv_itemlist);
        lv_itemlist.setAdapter(new RangeItemAdapter(list, mContext));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Time of the last edit, used with delaytime to run only the final search of a burst of
     * typing.
     */
    long cur_time ;
    int delaytime = 200;
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            temp=s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

        @Override
        public void afterTextChanged(Editable s) {
            cur_time=System.currentTimeMillis();
            if(handler_t!=null){//通过定时器 不断更新 现在的时间 判断用户是否在指定时间段时间内 是否 移动光标更新内容
                // Replaces any pending search, so only the latest edit's search runs.
                handler_t.removeCallbacks(webthread);
                handler_t.postDelayed(webthread, delaytime);
            }
        }

    };

    /**
     * Only posted to handler_t and never started, so run executes on handler_t's thread.
     */
    private Thread webthread = new Thread(new Runnable() {
        @SuppressWarnings("static-access")
        @Override
        public void run() {

            long time= System.currentTimeMillis();
            // A post can run only after delaytime has passed since the latest edit.
            if((time-cur_time)>=delaytime){
                textSearch();
            }
        }
    });

    @OnClick({R.id.iv_delete, R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                etSearch.setText("");
                break;
            case R.id.tv_cancel:
                // Cancel does not notify the listener.
                dismiss();
                break;
            case R.id.tv_confirm:
                // listenner must be set beforehand, or confirm throws NullPointerException.
                listenner.sure();
                dismiss();
                break;
        }
    }


    private void textSearch() {
        CharSequence likeStr = etSearch.getText();
        // An empty query shows the whole caller list again and hides the clear icon.
        if (likeStr == null || "".equals(likeStr.toString().trim())) {
            ivDelete.setVisibility(View.GONE);
            lv_itemlist.setAdapter(new RangeItemAdapter(list, mContext));
        } else {

            String likeStr2 = likeStr.toString().trim();
            ivDelete.setVisibility(View.VISIBLE);
            templist.clear();
            for (int i = 0; i < list.size(); ++i) {
                boolean match = list.get(i).getCode().contains(likeStr2);
                boolean match2 = list.get(i).getName().contains(likeStr2);

                // The non-short-circuit | means both getCode and getName are called for every
                // entry. An entry is kept when either contains the text, matched case-sensitively.
                if (match2 | match) {
                    templist.add(list.get(i));
                }
            }
            lv_itemlist.setAdapter(new RangeItemAdapter(templist, mContext));
        }
    }
}
