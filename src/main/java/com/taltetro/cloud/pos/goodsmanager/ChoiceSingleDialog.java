/*
 * A selection dialog that lists CheckDetail items through ChoiceItemAdapter and filters them as
 * the user types. onCreate picks the title and search hint from checkrange, attaches the text
 * watcher and shows the full list. Each text change reschedules a single delayed run on handler_t.
 * When that run fires, textSearch rebuilds templist from items whose code or name contains the
 * trimmed query, then swaps in a new adapter. Cancel and confirm call the listener and then
 * dismiss, so listenner must be assigned before either button is tapped.
 */
package com.taltetro.cloud.pos.goodsmanager;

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
import com.taltetro.tdhelper.adapter.ChoiceItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChoiceSingleDialog extends Dialog {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.et_search)
    TextView etSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.lv_itemlist)
    ListView lvItemlist;
    /**
     * Same view as lvItemlist, looked up again and cast to MaxHeightListView; every adapter is set
     * on this reference.
     */
    private MaxHeightListView lv_itemlist;
    private Context mContext;
    /**
     * Full item list, held by reference; filtering reads it but never changes it, while templist
     * is reused and cleared before each search.
     */
    public List<CheckDetail> list;
    /**
     * Chooses the title and hint in onCreate and is passed to every adapter this dialog creates.
     */
    int checkrange;
    public Handler handler;
    public String code;
    public List<CheckDetail> templist=new ArrayList<CheckDetail>();

    public DialogLiatenner listenner;

    /**
     * Only the five-argument constructor sets the list, checkrange, handler and context that
     * onCreate and textSearch read.
     */
    public ChoiceSingleDialog(@NonNull Context context) {
        super(context);
    }

    public ChoiceSingleDialog(@NonNull Context context, int themeResId, List<CheckDetail> list,int checkrange,Handler handler) {
        super(context, themeResId);
        this.mContext = context;
        this.list = list;
        this.checkrange=checkrange;
        this.handler=handler;
    }

    protected ChoiceSingleDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rangelist);
        ButterKnife.bind(this);
        // Any other value keeps the title and hint defined in the layout.
        if(checkrange== 10013){
            tvTitle.setText("类别选择");
            etSearch.setHint("输入类别编号/名称查询");
        }else if (checkrange == 10014){
            tvTitle.setText("品牌选择");
            etSearch.setHint("输入品牌编号/名称查询");
        }else if(checkrange == 10015){
            tvTitle.setText("供应商选择");
            etSearch.setHint("输入供应商编号/名称查询");
        }else if(checkrange == 10021){
            tvTitle.setText("单位选择");
            etSearch.setHint("输入单位编号/名称查询");
        }
        etSearch.addTextChangedListener(mTextWatcher);
        lv_itemlist = (MaxHeightListView) findViewById(R.id.lv_itemlist);
        // The first adapter shows the full list; later adapters come from textSearch.
        lv_itemlist.setAdapter(new ChoiceItemAdapter(list,mContext,handler,checkrange));
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @OnClick({R.id.iv_delete, R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                // Clearing the text fires the watcher, so after the delay the full list returns
                // and the delete icon is hidden.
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

    /**
     * 调用类实现此监听接口
     */
    public interface DialogLiatenner {

        void cancel();

        void sure();
    }

    /**
     * Time of the latest text change, compared against the clock when webthread runs.
     */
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
            // Debounce: each change removes the pending run and posts a new one, so only the run
            // that follows the last keystroke searches. webthread is only posted as a Runnable on
            // handler_t's looper and never started as a thread.
            cur_time = System.currentTimeMillis();
            if (handler_t != null) {
                handler_t.removeCallbacks(webthread);
                handler_t.postDelayed(webthread, delaytime);
            }
        }
    };
    private Handler handler_t = new Handler();
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            // Example: a change at t=1000 posts a run for about t=1200; 1200−1000=200 ≥ 200, so
            // the search runs. A run firing early skips the search.
            if (time - cur_time >= delaytime) {
                textSearch();
            }
        }
    });
    /**
     * Milliseconds, used both as the post delay and as the minimum quiet time before searching.
     */
    int delaytime = 200;

    private void textSearch() {
        CharSequence editTetxt= etSearch.getText();
        // Text made only of whitespace counts as empty and restores the full list.
        boolean isSearch = editTetxt != null && !"".equals(editTetxt.toString().trim());
        if(isSearch){
            String likeStr= editTetxt.toString().trim();
            ivDelete.setVisibility(View.VISIBLE);
            templist.clear();
            for(int i = 0;i<list.size();i++){
                String code = list.get(i).getCode();
                // Case-sensitive substring match; each item's code and name must be non-null or
                // contains throws.
                boolean codeMatch = code.contains(likeStr);
                String name = list.get(i).getName();
                boolean nameMatch = name.contains(likeStr);
                // Both flags are already computed, so the non-short-circuit | gives the same
                // result as ||.
                if(codeMatch | nameMatch){
                    templist.add(list.get(i));
                }
            }
            lv_itemlist.setAdapter(new ChoiceItemAdapter(templist,mContext,handler,checkrange));
        }else{
            ivDelete.setVisibility(View.GONE);
            lv_itemlist.setAdapter(new ChoiceItemAdapter(list,mContext,handler,checkrange));
        }
    }
}
