/*
 * Shows a dialog of branches, filters them by code or name as the user types, and returns the
 * result through two channels. BranchItemAdapter receives the caller's handler and flag to report
 * the item picked, while the confirm and cancel buttons call the DialogLiatenner's sure and
 * cancel. Typing is debounced: each text change reschedules webthread on handler_t, and textSearch
 * then rebuilds the adapter over either the filtered templist or the full list.
 */
package com.taltetro.cloud.pos.transfer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.BranchItemAdapter;
import com.taltetro.tdhelper.db.ChainSheetBranchDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店列表对话框
 */

public class BranchListDialog extends Dialog {

    /**
     * Must be set before cancel or confirm is tapped, since onViewClicked calls it without a null
     * check.
     */
    public DialogLiatenner listenner;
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
    private MaxHeightListView lv_itemlist;
    public List<ChainSheetBranchDto> templist = new ArrayList<ChainSheetBranchDto>();
    private Handler handler_t = new Handler();
    /**
     * Debounce window in milliseconds.
     */
    int delaytime=200;//刷限制时间
    /**
     * uptimeMillis of the most recent text change, compared with the current time in webthread.
     */
    long cur_time;
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // Records the time and reschedules. For example, keys pressed at 0 ms and 150 ms
            // cancel the first post, so the search runs once, near 350 ms.
            cur_time=SystemClock.uptimeMillis();
            //控制延时刷新
            if (handler_t!=null) {
                handler_t.removeCallbacks(webthread);
                handler_t.postDelayed(webthread, delaytime);
            }
        }
    };
    /**
     * Posted to handler_t as a Runnable, so run executes on handler_t's looper and no new thread
     * is started; it searches only if at least delaytime has passed since the last change.
     */
    private Thread webthread=new Thread(new Runnable() {
        @Override
        public void run() {
            long time=SystemClock.uptimeMillis();
            if (time-cur_time>=delaytime) {
                textSearch();

            }
        }
    });
    private Handler handler;
    public int flag;
    public String code;
    private Context mContext;
    public List<ChainSheetBranchDto> list;
    public BranchListDialog(@NonNull Context context) {
        super(context);
    }
    /**
     * The list is held by reference, not copied; flag is given to every adapter as the code for
     * reporting a pick.
     */
    public BranchListDialog(@NonNull Context context, int themeResId, List<ChainSheetBranchDto> list, Handler handler, int flag) {
        super(context, themeResId);
        this.mContext = context;
        this.list = list;
        this.handler = handler;
        this.flag = flag;
    }
    protected BranchListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rangelist);
        ButterKnife.bind(this);
        tvTitle.setText("门店选择");
        etSearch.setHint("输入门店编号/名称查询");
        etSearch.addTextChangedListener(mTextWatcher);
        lv_itemlist = (MaxHeightListView) findViewById(R.id.lv_itemlist);
        // The adapter starts with the full list, before any search text is entered.
        lv_itemlist.setAdapter(new BranchItemAdapter(list, mContext,handler,flag));
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }
    @OnClick({R.id.iv_delete, R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                etSearch.setText("");
                break;
            case R.id.tv_cancel:
                // Cancel always dismisses the dialog, while confirm leaves the decision to dismiss
                // to the listener's sure.
                listenner.cancel();
                dismiss();
                break;
            case R.id.tv_confirm:
                    listenner.sure();

                break;
        }
    }
    //查询
    private void textSearch() {
        CharSequence likeStr = etSearch.getText();
        // A blank or whitespace-only query shows the full list again and hides the clear icon.
        if (likeStr!=null&&!"".equals(likeStr.toString().trim())) {
            String likeStr2 = likeStr.toString().trim();
            ivDelete.setVisibility(View.VISIBLE);
            templist.clear();
            for (int i = 0; i < list.size(); i++) {
                // A case-sensitive substring test on code or name; e.g. "01" matches code "B010".
                // templist is rebuilt on each search.
                boolean contains =list.get(i).getBranchCode().contains(likeStr2);
                boolean contains1 =list.get(i).getBranchName().contains(likeStr2);

                if (contains|contains1) {
                    templist.add(list.get(i));
                }
            }
            lv_itemlist.setAdapter(new BranchItemAdapter(templist, mContext,handler,flag));
        } else {
            ivDelete.setVisibility(View.GONE);
            lv_itemlist.setAdapter(new BranchItemAdapter(list, mContext,handler,flag));
        }
    }
    /**
     * Callbacks for the confirm and cancel buttons.
     */
    public interface DialogLiatenner{
        void sure();
        void cancel();
    };
}
