/*
 * Lets the user choose an operator from all rows of the local Operator table, reusing the shared
 * range-list layout with its own title and search hint. The four-argument constructor stores a
 * Handler and a flag, and every OperatorsAdapter built here receives both. Typing is debounced by
 * 200 ms through handler_t before textSearch filters by name or code. Cancel and confirm notify
 * the listener and close the dialog, and closing empties the filtered results.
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
import com.taltetro.tdhelper.Operator;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.OperatorsAdapter;

import java.util.ArrayList;
import java.util.List;

public class OperatorListDialog extends Dialog {

    /**
     * Has to be assigned before cancel or confirm is tapped, since onViewClicked calls it without
     * checking.
     */
    public DialogLiatenner listenner;

    private MaxHeightListView lv_itemlist;
    public String code;
    List<Operator> list = new ArrayList<>();
    List<Operator> templist = new ArrayList<>();
    /**
     * handler comes only from the four-argument constructor and is passed to the adapters.
     * handler_t is created with the dialog and drives only the search delay.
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

    public OperatorListDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * 在列表中获得参数
     *
     * @param context
     * @param themeResId
     */
    public OperatorListDialog(@NonNull Context context, int themeResId,Handler handler, int flag) {
        super(context, themeResId);
        // handler and flag are not read here except to hand them to each OperatorsAdapter.
        this.handler = handler;
        mContext = context;
        this.flag = flag;
    }

    protected OperatorListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared, so the operator title and hint are set in code right after
        // binding.
        setContentView(R.layout.dialog_rangelist);
        ButterKnife.bind(this);
        tvTitle.setText("经手人选择");
        etSearch.setHint("输入经手人名称或编号查询");
        etSearch.addTextChangedListener(mTextWatcher);

        // Same view ButterKnife binds as lvItemlist. The cast needs the layout element to be a
        // MaxHeightListView.
        lv_itemlist = (MaxHeightListView) findViewById(R.id.lv_itemlist);
        // All operators are loaded at once. textSearch filters this list in memory and never
        // queries again.
        list = Operator.listAll(Operator.class);
        OperatorsAdapter adapter = new OperatorsAdapter(list, mContext,handler,flag);
        lv_itemlist.setAdapter(adapter);
    }

    @Override
    public void dismiss() {
        // Empties the filtered results when the dialog closes; the full list is kept.
        templist.clear();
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
                // Notifies the listener first and then closes; a listener that was never set
                // throws here.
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
            // Stamps the change time and replaces any pending post, so a burst of keystrokes leads
            // to one search 200 ms after the last one.
            cur_time = SystemClock.uptimeMillis();
            if (handler_t != null) {
                handler_t.removeCallbacks(webthread);
                handler_t.postDelayed(webthread, delaytime);
            }

        }
    };

    /**
     * Never started as a thread; handler_t calls run() directly, so the view updates in textSearch
     * happen on its looper thread.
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
     * Empty or whitespace-only input shows every operator and hides the delete icon. Otherwise
     * templist is refilled with the operators whose Name or Code contains the trimmed text,
     * case-sensitively. Example: "Li" matches a Name of "Li Ming" but not "li ming".
     */
    private void textSearch() {
        CharSequence likeStr = etSearch.getText();
        if (likeStr != null && !"".equals(likeStr.toString().trim())) {
            String liketmp = likeStr.toString().trim();
            ivDelete.setVisibility(View.VISIBLE);
            templist.clear();
            for (int i = 0; i < list.size(); i++) {
                boolean two = list.get(i).Name.contains(liketmp);
                boolean one = list.get(i).Code.contains(liketmp);
                // Both tests were already evaluated, so | behaves the same as || here. A null Name
                // or Code throws above.
                if (two|one) {
                    templist.add(list.get(i));
                }
            }
            lv_itemlist.setAdapter(new OperatorsAdapter(templist, mContext, handler, flag));
        } else {
            ivDelete.setVisibility(View.GONE);
            lv_itemlist.setAdapter(new OperatorsAdapter(list, mContext, handler, flag));
        }
    }


}
