/*
 * Lets the user pick a vendor from all rows of the local Vendor table, filtering them in memory as
 * the user types. The four-argument constructor stores a Handler and a flag, and every
 * SVendorItemAdapter built here receives both. Text changes are debounced by 200 ms through
 * handler_t. After the delay, textSearch shows either the full list or a filtered copy. Cancel and
 * confirm call the listener and then dismiss.
 */
package com.taltetro.cloud.pos.purcharse;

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
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.adapter.SVendorItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class LsVendorListDialog extends Dialog {

    /**
     * Must be set before cancel or confirm is tapped, because onViewClicked calls it without a
     * null check.
     */
    public DialogLiatenner listenner;

    private MaxHeightListView lv_itemlist;
    public String code;
    /**
     * Static, so the loaded vendors are shared by every instance and replaced whenever any
     * instance runs onCreate.
     */
    public static List<Vendor> list = new ArrayList<>();
    public List<Vendor> templist = new ArrayList<>();
    /**
     * Only handler_t is created here. handler is set only by the four-argument constructor and
     * stays null with the other constructors.
     */
    private Handler handler, handler_t = new Handler();
    private Context mContext;
    public int flag;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_search)
    TextView etSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.lv_itemlist)
    ListView lvItemlist;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    public LsVendorListDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * 在列表中获得参数
     *
     * @param context
     * @param themeResId
     */
    public LsVendorListDialog(@NonNull Context context, int themeResId, Handler handler, int flag) {
        super(context, themeResId);
        // handler and flag are not used here beyond being passed on to every adapter.
        this.handler = handler;
        mContext = context;
        this.flag = flag;
    }

    protected LsVendorListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vendorlist);
        ButterKnife.bind(this);
        etSearch.addTextChangedListener(mTextWatcher);
        // Same view that ButterKnife binds to lvItemlist. The cast requires the layout element to
        // be a MaxHeightListView.
        lv_itemlist = (MaxHeightListView) findViewById(R.id.lv_itemlist);
        // Loads every vendor with no paging; textSearch filters this list and never reloads it.
        list = Vendor.listAll(Vendor.class);
        SVendorItemAdapter adapter = new SVendorItemAdapter(list, mContext, handler, flag);
        lv_itemlist.setAdapter(adapter);

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface DialogLiatenner {
        void cancel();

        void sure();
    }


    @OnClick({R.id.iv_delete, R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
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
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each change stamps the time and re-posts webthread, cancelling the pending post, so
            // textSearch runs only after a 200 ms pause in typing.
            cur_time = SystemClock.uptimeMillis();
            if (handler_t != null) {
                handler_t.removeCallbacks(webthread);
                handler_t.postDelayed(webthread, delaytime);
            }

        }
    };

    /**
     * Posted as a Runnable and never started, so textSearch runs on handler_t's looper thread,
     * which is the thread that created the dialog.
     */
    private Thread webthread = new Thread(new Runnable() {//延时发送
        @Override
        public void run() {
            long TempTime = SystemClock.uptimeMillis();
            if ((TempTime - cur_time) >= delaytime) {
                textSearch();
            }
        }
    });

    /**
     * Blank or whitespace-only text restores the full list and hides the delete icon. Otherwise
     * templist is rebuilt from the vendors whose Code or Name contains the trimmed text, with
     * case-sensitive matching. Example: " 01 " keeps vendors whose Code or Name contains "01".
     */
    private void textSearch() {
        CharSequence likeStr = etSearch.getText();
        if (likeStr != null && !"".equals(likeStr.toString().trim())) {
            String liketmp = likeStr.toString().trim();
            ivDelete.setVisibility(View.VISIBLE);
            templist.clear();
            for (int i = 0; i < list.size(); i++) {
                boolean one = list.get(i).Code.contains(liketmp);
                boolean two = list.get(i).Name.contains(liketmp);
                // Both contains calls have already run, so the non-short-circuit | gives the same
                // result as ||. A null Code or Name throws in the calls above.
                if (one | two) {
                    templist.add(list.get(i));
                }
            }
            lv_itemlist.setAdapter(new SVendorItemAdapter(templist, mContext, handler, flag));
        } else {
            ivDelete.setVisibility(View.GONE);
            lv_itemlist.setAdapter(new SVendorItemAdapter(list, mContext, handler, flag));
        }
    }


}
