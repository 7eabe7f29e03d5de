/*
 * Shows a searchable list of customer areas in a dialog. onCreate binds the views and fills the
 * list with an AreaItemAdapter over the full list. Each edit of the search field is debounced on
 * handler_t, and textSearch then rebuilds the adapter over either the full list or the entries
 * whose code or name contains the trimmed query. The cancel and confirm buttons call the matching
 * DialogLiatenner method before dismissing, and list, handler and flag are passed unchanged to
 * every adapter.
 */
package com.taltetro.cloud.pos.wholesale;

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
import com.taltetro.tdhelper.WhsleCustomerAreaDto;
import com.taltetro.tdhelper.adapter.AreaItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class WsAreaListDialog extends Dialog{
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
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Must be assigned before the cancel or confirm button is tapped, because onViewClicked calls
     * it without a null check.
     */
    public DialogLiatenner listenner;
    private Handler handler_t = new Handler();
    /**
     * Same view as lvItemlist, looked up again with the MaxHeightListView type; every adapter is
     * set on this reference.
     */
    private MaxHeightListView lv_itemlist;
    public List<WhsleCustomerAreaDto> list;
    /**
     * Reused buffer for filtered results, cleared at the start of each non-empty search.
     */
    public List<WhsleCustomerAreaDto> templist = new ArrayList<>();
    public int flag;
    private Handler handler;
    private Context mContext;

    public WsAreaListDialog(@NonNull Context context) {
        super(context);
    }

    protected WsAreaListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor supplies the list, handler, flag and context that onCreate and
     * textSearch hand to the adapter.
     */
    public WsAreaListDialog(@NonNull Context context, int themeResId, List<WhsleCustomerAreaDto> list, Handler handler, int flag) {
        super(context, themeResId);
        this.mContext = context;
        this.list = list;
        this.handler = handler;
        this.flag = flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rangelist);
        ButterKnife.bind(this);
        tvTitle.setText("区域选择");
        etSearch.setHint("输入区域编号/名称查询");
        etSearch.addTextChangedListener(mTextWatcher);
        lv_itemlist = (MaxHeightListView) findViewById(R.id.lv_itemlist);
        lv_itemlist.setAdapter(new AreaItemAdapter(list, mContext, handler, flag));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @OnClick({R.id.iv_delete, R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                // Clearing the text fires the watcher, so the debounced search then restores the
                // full list and hides this icon.
                etSearch.setText("");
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

    int delaytime = 200;
    long cur_time;
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // debounce: run the search only after typing pauses for delaytime ms
            cur_time = SystemClock.uptimeMillis();
            if (handler_t != null) {
                // Cancelling the pending run before posting a new one means only the last edit in
                // a burst is searched: edits at 0 ms and 150 ms yield one search at about 350 ms.
                handler_t.removeCallbacks(webthread);
                handler_t.postDelayed(webthread, delaytime);
            }
        }
    };

    /**
     * Posted to handler_t as a Runnable, so run executes on the looper of the thread that
     * constructed the dialog, where it may touch the views.
     */
    private Thread webthread = new Thread(new Runnable() {

        @Override
        public void run() {
            long time = SystemClock.uptimeMillis();
            // Checks again against the latest edit time; with delaytime 200, a run at 350 ms after
            // an edit at 150 ms passes because 200 >= 200.
            if (time - cur_time >= delaytime) {
                textSearch();
            }
        }
    });

    private void textSearch() {

        CharSequence likeStr = etSearch.getText();
        if (likeStr == null || "".equals(likeStr.toString().trim())) {
            ivDelete.setVisibility(View.GONE);
            lv_itemlist.setAdapter(new AreaItemAdapter(list, mContext, handler, flag));
            return;
        }
        String likeStr2 = likeStr.toString().trim();
        ivDelete.setVisibility(View.VISIBLE);
        templist.clear();
        for (int i = 0; i < list.size(); i++) {
            // Matching is a plain case-sensitive substring test on code or name, so the query 01
            // keeps an area with code A01 or name Zone01.
            boolean code = list.get(i).getCode().contains(likeStr2);
            boolean name = list.get(i).getName().contains(likeStr2);
            if (name | code)
                templist.add(list.get(i));
        }

        lv_itemlist.setAdapter(new AreaItemAdapter(templist, mContext, handler, flag));
    }

    public String code;

    public interface DialogLiatenner {
        void cancel();

        void sure();

    }
}
