/*
 * Shows a searchable list of vendors read from the local Vendor table, one query page at a time.
 * onCreate and onResume each load the first page with an empty filter. Typing in the search box
 * restarts a 200 ms delay on a shared Handler. When the delay runs out, refreshVendor queries
 * again with the trimmed text and replaces the list adapter. vendorhandler is passed to every
 * VendorItemAdapter and answers what=1000 messages with end-of-list or top-of-list toasts,
 * finishing the pull layout when one is set.
 */
package com.taltetro.cloud.pos.purcharse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.adapter.VendorItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class LsVendorActivity extends Activity {
    public Context mContext;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.lv_vendor)
    ListView lvVendor;
    public static String Tag = "LsVendorActivity";
    /**
     * Passed straight in as the first LIMIT argument, so it works as a row offset rather than a
     * page index: 0 with pagesize 200 returns rows 0 to 199.
     */
    private int currentPage = 0;//第几页
    private int TotalPages = 0;  //多少页
    private boolean IsUp = false;
    private boolean isRefresh = false;   //是否刷新
    int pagesize = 200;

    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_addvendor)
    ImageView ivAddvendor;
    @BindView(R.id.v_title)
    View vTitle;

    MyPullToRefreshLayout pullToRefreshLayout;
    /**
     * Compared against msg.arg1 in vendorhandler to pick which toast and which finish call to
     * make.
     */
    public static final int FlayLoadMoreEnd = 104;
    public static final int FlayRefreshTop = 109;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.aty_ls_vendor);
        ButterKnife.bind(this);

        String countstr = "" + Vendor.count(Vendor.class);
        int count = Integer.parseInt(countstr);
        refreshVendor("", currentPage, pagesize);
        etSearch.addTextChangedListener(mTextWatcher);
    }

    /**
     * Debounce window in milliseconds, used both as the postDelayed delay and as the minimum quiet
     * time that webthread checks.
     */
    int delaytime = 200;
    /**
     * Replaces vendorslist with one page of matches and rebuilds the adapter. The search text is
     * wrapped in % and matched with LIKE against Name, Code and Mnemonic, so it may appear
     * anywhere. An empty string gives "%%", which matches any non-null value. Offset and size are
     * bound as strings into "limit ?,?".
     */
    private void refreshVendor(String SearchStr, int currentPage, int pagesize) {
        vendorslist.clear();
        vendorslist = Vendor.find(Vendor.class, "(Name like ? or Code like ? or Mnemonic like ?) limit ?,?", "%" + SearchStr + "%", "%" + SearchStr + "%", "%" + SearchStr + "%", "" + currentPage, "" + pagesize);
        String ItemCode = etSearch.getText().toString().trim();
        // The delete icon follows the text in the field rather than SearchStr, so it matches what
        // the user sees.
        if (!TextUtils.isEmpty(ItemCode)) {
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
        }
        lvVendor.setAdapter(new VendorItemAdapter(vendorslist, mContext,vendorhandler));

    }

    /**
     * Uptime of the last text change, written by the watcher and read by webthread.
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
            Log.i(Tag, "afterTextChanged " + s.toString());
            // Each change records its time and re-posts webthread, cancelling any pending run, so
            // only the last change in a burst runs a query. Example: keys at 0 ms and 150 ms give
            // one search at about 350 ms.
            cur_time = SystemClock.uptimeMillis();
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }

        }
    };
    /**
     * Static, so one Handler serves every instance of the activity. Because webthread is posted
     * here and not started, its run() executes on this Handler's looper thread.
     */
    private static Handler handler = new Handler();


    /**
     * Used only as a Runnable. The Handler calls run() directly and the Thread itself is never
     * started.
     */
    private Thread webthread = new Thread(new Runnable() {//延时发送
        @Override
        public void run() {
            long TempTime = SystemClock.uptimeMillis();
            Log.i(Tag, (TempTime - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // Runs the search only if at least delaytime has passed since the last change, so a
            // run left over from an earlier keystroke does nothing.
            if ((TempTime - cur_time) >= delaytime) {
                String Str = etSearch.getText().toString().trim();
                // Always searches from offset currentPage, which nothing here changes, so every
                // search starts at the first page.
                refreshVendor(Str, currentPage, pagesize);
            }
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        // Setting empty text also fires the watcher, which schedules a second empty search after
        // the delay, in addition to the direct refresh below.
        etSearch.setText("");
        ivDelete.setVisibility(View.GONE);
        refreshVendor("", currentPage, pagesize);
    }

    /**
     * Only iv_back and iv_delete have cases; clicks on the other bound ids reach the switch and do
     * nothing.
     */
    @OnClick({R.id.iv_back, 2131559263, R.id.iv_delete, R.id.iv_addvendor})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.iv_delete:
                // Clearing the text triggers the watcher, which runs an empty-filter search after
                // the delay.
                etSearch.setText("");
                break;
        }
    }

    /**
     * Static, so the current results are shared by all instances and outlive the activity.
     */
    public static List<Vendor> vendorslist = new ArrayList<>();
    public Handler vendorhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                // Only what=1000 is handled. pullToRefreshLayout is null-checked because this
                // class never assigns it.
                case 1000:
                    switch (msg.arg1) {
                        case FlayLoadMoreEnd:
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                            break;
                        case FlayRefreshTop:
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.refreshFinish(1);
                            }
                            break;
                    }
            }
        }
    };


}
