/*
 * Shows a searchable list of batch numbers taken from the static list, and reports confirm or
 * cancel to a listener. Typing in the search box starts a 200 ms debounce on handler_t. When it
 * fires, textSearch builds templist from entries whose sheet number contains the trimmed text and
 * swaps in a new BatchNoAdapter. Every adapter is given the same handler and flag passed to the
 * constructor.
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
import com.taltetro.tdhelper.LsdishBatch;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.BatchNoAdapter;

import java.util.ArrayList;
import java.util.List;

public class BatchListDialog extends Dialog {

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
     * Static, so all instances share it. It must be filled before the dialog is shown, because
     * onCreate builds the first adapter from it.
     */
    public static List<LsdishBatch> list = new ArrayList();
    /**
     * Holds the current search matches. It is rebuilt on each search and emptied on dismiss.
     */
    public List<LsdishBatch> templist = new ArrayList();
    private MaxHeightListView lv_itemlist;
    private Context mContext;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the dialog.
     * webthread is only posted as a Runnable, never started, so its run executes on that thread.
     */
    private Handler handler_t = new Handler();
    private Handler handler;

    /**
     * This constructor and the protected one leave mContext and handler null and flag 0.
     */
    public BatchListDialog(@NonNull Context context) {
        super(context);
    }

    public BatchListDialog(@NonNull Context context, int themeResId, Handler handler, int flag) {
        super(context, themeResId);
        this.handler = handler;
        this.mContext = context;
        this.flag = flag;
    }

    protected BatchListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface DialogLiatenner {
        void sure();
        void cancel();
    }
    public DialogLiatenner listenner;
    public int flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rangelist);
        ButterKnife.bind(this);
        tvTitle.setText("盘点批号选择");
        etSearch.setHint("输入盘点批号查询");
        etSearch.addTextChangedListener(mTextWatcher);

        lv_itemlist = (MaxHeightListView) findViewById(R.id.lv_itemlist);
        BatchNoAdapter adapter = new BatchNoAdapter(list, mContext, handler, flag);
        lv_itemlist.setAdapter(adapter);
        // The first row starts out selected.
        adapter.setDefSelect(0);
    }

    @Override
    public void dismiss() {
        templist.clear();
        super.dismiss();
    }

    /**
     * Time of the last text change, compared against delaytime milliseconds in webthread.
     */
    long cur_time;
    int delaytime = 200;
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit cancels the pending search and posts a new one. For keystrokes at 0 and
            // 150 ms, only the second post runs, at 350 ms. At that point the elapsed 200 ms meets
            // delaytime, so the search happens once.
            cur_time = System.currentTimeMillis();
            if (handler_t != null) {//通过定时器 不断更新 现在的时间 判断用户是否在指定时间段时间内 是否 移动光标更新内容
                handler_t.removeCallbacks(webthread);
                handler_t.postDelayed(webthread, delaytime);
            }
        }

    };

    private Thread webthread = new Thread(new Runnable() {
        @SuppressWarnings("static-access")
        @Override
        public void run() {

            long time = System.currentTimeMillis();
            // Skips the search if another edit arrived less than delaytime ago.
            if ((time - cur_time) >= delaytime) {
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
                // listenner must be set before either button is clicked, or this throws
                // NullPointerException.
                listenner.cancel();
                dismiss();
                break;
            case R.id.tv_confirm:
                listenner.sure();
                dismiss();
                break;
        }
    }


    private void textSearch() {
        CharSequence likeStr = etSearch.getText();
        // A blank or whitespace-only query restores the full list and hides the clear icon.
        if (likeStr == null || "".equals(likeStr.toString().trim())) {
            ivDelete.setVisibility(View.GONE);
            BatchNoAdapter adapter = new BatchNoAdapter(list, mContext, handler, flag);
            lv_itemlist.setAdapter(adapter);
        } else {

            String likeStr2 = likeStr.toString().trim();
            ivDelete.setVisibility(View.VISIBLE);
            templist.clear();
            for (int i = 0; i < list.size(); ++i) {
                // Case-sensitive substring match on the sheet number only.
                boolean match = list.get(i).getSheetNo().contains(likeStr2);

                if (match) {
                    templist.add(list.get(i));
                }
            }
            BatchNoAdapter adapter = new BatchNoAdapter(templist, mContext, handler, flag);
            lv_itemlist.setAdapter(adapter);
        }
    }
}
