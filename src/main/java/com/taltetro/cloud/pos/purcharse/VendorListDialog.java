/*
 * A dialog that lists vendors matching a search box. Each query asks for page 1 with 20 rows
 * through VendorHttp on a single-thread executor. vendorhandler parses the JSON reply into the
 * shared static list and hands it to an SVendorItemAdapter together with the caller's handler and
 * flag. Edits to the search box are debounced by 200 ms, and the cancel and confirm buttons report
 * to listenner before dismissing.
 */
package com.taltetro.cloud.pos.purcharse;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.MaxHeightListView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.adapter.SVendorItemAdapter;
import com.taltetro.tdhelper.net.VendorHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorListDialog extends Dialog {

    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.et_search)
    TextView etSearch;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_itemlist)
    ListView lvItemlist;
    /**
     * Same id as lvItemlist, looked up again in onCreate as a MaxHeightListView; adapters are set
     * through this reference.
     */
    private MaxHeightListView lv_itemlist;
    VendorHttp vendorHttp;


    public static final int FlayInitquery = 101;
    public String code;

    /**
     * Static, so it is shared by all dialogs; each successful reply clears and refills it.
     */
    public static List<Vendor> list = new ArrayList<>();

    /**
     * Must be assigned before the cancel or confirm button is tapped, since both call it without a
     * null check.
     */
    public DialogLiatenner listenner;

    public interface DialogLiatenner {
        void cancel();

        void sure();
    }

    public VendorListDialog(@NonNull Context context) {
        super(context);
    }

    private Context mContext;
    private Handler handler;

    public int flag;

    /**
     * The only constructor that sets mContext, handler and flag. onCreate passes mContext to
     * VendorHttp and every reply passes handler and flag to the adapter, so the other constructors
     * leave those null.
     */
    public VendorListDialog(@NonNull Context context, int themeResId, Handler handler, int flag) {
        super(context, themeResId);
        this.handler = handler;
        this.mContext = context;
        this.flag = flag;
    }

    protected VendorListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vendorlist);
        ButterKnife.bind(this);
        etSearch.addTextChangedListener(mTextWatcher);
        lv_itemlist = (MaxHeightListView) findViewById(R.id.lv_itemlist);
        // vendorHttp must exist before searchVendor runs, since the executor task dereferences it.
        vendorHttp = new VendorHttp(mContext, vendorhandler);

        searchVendor("");
    }

    /**
     * Runs queries one at a time in submission order, so the newest query's answer arrives last.
     * The single worker thread ends when idle.
     */
    private final ExecutorService searchExecutor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Always asks for page 1 with 20 rows; the dialog does no paging.
     */
    private void searchVendor(String searchStr) {
        searchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                vendorHttp.onQueryVendor("client/ClinentVendor/VendorLists", FlayInitquery, 1, 20, searchStr, false);
            }
        });
    }

    /**
     * Created on the main thread during construction, so replies are handled there. Only a
     * FlayInitquery result is acted on; 1001, 1002 and 1007 dismiss the progress bar and show an
     * alert with msg.obj as its text.
     */
    public Handler vendorhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.VISIBLE);
                            } else {
                                ivDelete.setVisibility(View.GONE);
                            }
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                JSONArray vendorsjso = jsobj.getJSONArray("Vendors");
                                // If a row lacks a key, the exception is only printed: the list
                                // holds the rows parsed so far and no new adapter is set.
                                list.clear();
                                for (int i = 0; i < vendorsjso.length(); i++) {
                                    Vendor vendor = new Vendor();
                                    JSONObject orderjso = vendorsjso.getJSONObject(i);
                                    vendor.VendorId = orderjso.getLong("Id");
                                    vendor.Code = orderjso.getString("Code");
                                    vendor.Name = orderjso.getString("Name");
                                    vendor.Mnemonic = orderjso.getString("Mnemonic");
                                    vendor.Type = orderjso.getString("Type");
                                    vendor.Status = orderjso.getString("Status");
                                    vendor.Contacts = orderjso.getString("Contacts");
                                    vendor.Phone = orderjso.getString("Phone");
                                    vendor.Address = orderjso.getString("Address");
                                    vendor.Memo = orderjso.getString("Memo");
                                    list.add(vendor);
                                }

                                // The adapter receives the caller's handler and flag, not
                                // vendorhandler.
                                SVendorItemAdapter adapter = new SVendorItemAdapter(list, mContext, handler, flag);
                                lv_itemlist.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", Gravity.NO_GRAVITY);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", Gravity.NO_GRAVITY);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", Gravity.NO_GRAVITY);
                    break;

            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();

    }

    /**
     * Time of the last edit, read by webthread to confirm the debounce interval has passed.
     */
    long cur_time;
    /**
     * Main-thread handler that delays webthread.
     */
    private Handler handler_t = new Handler();

    /**
     * Clearing the box through iv_delete runs the watcher, which reloads the unfiltered list after
     * the debounce.
     */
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
    TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int size, int arg3) {
        }

        // Each edit cancels the pending search and schedules another one delaytime later. With
        // edits at 0 ms and 120 ms, one search runs at 320 ms.
        @Override
        public void afterTextChanged(Editable s) {
            cur_time = SystemClock.uptimeMillis();
            if (handler_t != null) {
                handler_t.removeCallbacks(webthread);
                handler_t.postDelayed(webthread, delaytime);
            }
        }

    };
    /**
     * Posted to handler_t as a Runnable, so run() executes on the main thread and the Thread is
     * never started; it rechecks the elapsed time before searching.
     */
    private Thread webthread = new Thread(new Runnable() {
        public void run() {
            long time = SystemClock.uptimeMillis();
            if (time - cur_time >= delaytime) {
                textSearch();
            }
        }
    });

    /**
     * Blank or whitespace-only text hides the delete icon and searches with an empty string;
     * otherwise the trimmed text is searched and the icon is shown. Example: "  ab " searches
     * "ab".
     */
    private void textSearch() {
        CharSequence likeStr = etSearch.getText();
        if (null == likeStr || "".equals(likeStr.toString().trim())) {
            ivDelete.setVisibility(View.GONE);
            searchVendor("");
        } else {
            String likeStr2 = likeStr.toString().trim();
            ivDelete.setVisibility(View.VISIBLE);
            searchVendor(likeStr2);
        }
    }

}
