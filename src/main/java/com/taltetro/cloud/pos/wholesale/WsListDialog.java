/*
 * Shows wholesale customers in a dialog, with a search field that filters them, and gives the list
 * adapter the caller's Handler and flag. onCreate binds the views, attaches a text watcher and
 * starts an unfiltered query. The watcher waits until typing has paused for 200 ms, then queries
 * again with the trimmed text. Queries run on a single background worker through WholesaleHttp,
 * and its replies arrive in vendorhandler. A reply with Code 0 refills the shared static Whslelist
 * and sets a new adapter, and the cancel and confirm buttons call the listener before closing the
 * dialog.
 */
package com.taltetro.cloud.pos.wholesale;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.MaxHeightListView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.WhsleCustomerDto;
import com.taltetro.tdhelper.adapter.WserItemAdapter;
import com.taltetro.tdhelper.net.WholesaleHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class WsListDialog extends Dialog {

    private MaxHeightListView lv_itemlist;
    /**
     * Tag passed with each customer query and matched against msg.arg1 in vendorhandler to
     * recognise the reply.
     */
    public static final int FlayGetWhsle = 11011;
    private Context mContext;
    public int flag;
    public String code;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.lv_itemlist)
    ListView lvItemlist;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_search)
    TextView etSearch;
    WholesaleHttp wholesaleHttp;
    /**
     * Static, so one list is shared by every instance of this dialog and keeps its rows after the
     * dialog closes; each successful reply clears and refills it in place, and the adapter is
     * built on this same list.
     */
    public static List<WhsleCustomerDto> Whslelist = new ArrayList<>();
    /**
     * The caller's Handler, passed unchanged to WserItemAdapter; this dialog's own query replies
     * go to vendorhandler instead.
     */
    private Handler handler;
    /**
     * Called without a null check when cancel or confirm is pressed, so it must be assigned before
     * either button can be used.
     */
    public DialogLiatenner listenner;

    public WsListDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor sets handler, mContext and flag, which onCreate, the reply handling
     * and the adapter all depend on.
     */
    public WsListDialog(@NonNull Context context, int themeResId, Handler handler, int flag) {
        super(context, themeResId);
        this.handler = handler;
        mContext = context;
        this.flag = flag;
    }

    protected WsListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vendorlist);
        ButterKnife.bind(this);
        tvTitle.setText("批发客户选择");
        etSearch.setHint("输入批发客户编码/名称查询");
        etSearch.addTextChangedListener(mTextWatcher);
        // Same view as lvItemlist, looked up again as a MaxHeightListView; this reference is the
        // one that receives the adapter.
        lv_itemlist = (MaxHeightListView) findViewById(R.id.lv_itemlist);
        // Must exist before searchWsor runs, since the background task calls wholesaleHttp; its
        // replies are routed to vendorhandler.
        wholesaleHttp = new WholesaleHttp(mContext, vendorhandler);
        // An empty filter loads customers as soon as the dialog opens, before anything is typed.
        searchWsor("");
    }

    /**
     * Runs queries one at a time in submission order, so the newest query's answer arrives last.
     * The single worker thread ends when idle.
     */
    private final ExecutorService searchExecutor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    //批发客户查询
    private void searchWsor(final String str) {
        searchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Sends the FlayGetWhsle tag that vendorhandler checks, the fixed arguments 0 and
                // 20, and the search text.
                wholesaleHttp.onQuerryWholeSaler("client/clientwhslesheet/QuerySelectCustomerList", FlayGetWhsle, 0, 20, str);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Handles query outcomes. what 1000 with arg1 FlayGetWhsle carries a reply body, while 1001,
     * 1002 and 1007 are failure kinds. Each failure kind closes the progress bar and shows msg.obj
     * in an alert, which reads "null" when obj is absent.
     */
    @SuppressLint("HandlerLeak")
    public Handler vendorhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsobj;
            int Code;
            String Message;
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayGetWhsle:
                            ProgressBarUtil.dismissBar(mContext);

                            // The delete icon is set to match the current text whenever a reply
                            // lands: it is shown for "ab" and hidden for an empty or all-space
                            // field.
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {

                                ivDelete.setVisibility(View.VISIBLE);

                            } else {
                                ivDelete.setVisibility(View.GONE);
                            }
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                Code = jsobj.getInt("Code");
                                Message = jsobj.getString("Message");
                                // Code 0 means success. Any other code leaves the old list and
                                // adapter in place and only shows the server Message.
                                if (Code == 0) {
                                    JSONArray Customers = jsobj.getJSONArray("Customers");
                                    // Cleared only after Customers was read, so a reply without
                                    // that array throws first, keeps the old rows and ends in the
                                    // catch toast.
                                    Whslelist.clear();
                                    for (int i = 0; i < Customers.length(); i++) {
                                        WhsleCustomerDto Whsle = new WhsleCustomerDto();
                                        JSONObject orderjso = Customers.getJSONObject(i);
                                        // optLong, optInt and optString fill missing fields with 0
                                        // or an empty string instead of throwing, so a customer
                                        // with sparse data still gets a row.
                                        Whsle.Id = orderjso.optLong("Id");
                                        Whsle.Code = orderjso.optString("Code");
                                        Whsle.Name = orderjso.optString("Name");
                                        Whsle.AppointPrice = orderjso.optInt("AppointPrice");
                                        Whsle.Status = orderjso.optString("Status");
                                        Whsle.Phone = orderjso.optString("Phone");
                                        Whsle.AreaId = orderjso.optLong("AreaId");
                                        Whsle.AreaName = orderjso.optString("AreaName");
                                        Whsle.Contacts = orderjso.optString("Contacts");
                                        Whsle.Address = orderjso.optString("Address");
                                        Whsle.Memo = orderjso.optString("Memo");
                                        Whsle.BranchId = orderjso.optLong("BranchId");
                                        Whsle.BranchName = orderjso.optString("BranchName");

                                        Whslelist.add(Whsle);
                                    }
                                    // A new adapter is set on every successful reply; it receives
                                    // the outer handler and flag, not vendorhandler.
                                    WserItemAdapter adapter = new WserItemAdapter(Whslelist, mContext, handler, flag);
                                    lv_itemlist.setAdapter(adapter);

                                } else {
                                    Toast.makeText(mContext, "批发客户查询失败," + Message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "批发客户查询失败," + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
            }
        }
    };
    public interface DialogLiatenner {
        void cancel();

        void sure();
    }

    /**
     * Clearing the text fires the watcher, which after the delay reloads the unfiltered list and
     * hides the delete icon.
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

    //根据输入条件选择项目
    private Handler handler_t = new Handler();
    /**
     * Uptime in milliseconds of the latest edit, written by afterTextChanged and read by webthread
     * to tell whether typing has paused.
     */
    long cur_time;
    //delaytime之内不在输入则执行查询动作
    int delaytime = 200;

    /**
     * Each edit records cur_time, cancels the pending webthread and posts it again 200 ms ahead.
     * Typing "a" at uptime 1000 schedules a run at 1200. Typing "b" at 1100 cancels that run and
     * schedules one at 1300, where 1300 - 1100 = 200 passes the check and "ab" is searched once.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence string, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence string, int start, int before,
                                  int count) {
            temp = string;
        }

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
     * Posted to handler_t as a Runnable and never started, so run executes on handler_t's thread;
     * the network call itself happens on the worker in searchWsor.
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long time = SystemClock.uptimeMillis();
            // Extra guard on top of removeCallbacks that skips the search if another edit came
            // less than delaytime ago.
            if (time - cur_time >= delaytime) {
                textSearch();
            }
        }
    });

    /**
     * Blank or all-space text is sent as an empty filter, so "  " lists the same customers as when
     * the dialog opens.
     */
    private void textSearch() {

        CharSequence likeStr = etSearch.getText();
        if (likeStr == null || "".equals(likeStr.toString().trim())) {
            ivDelete.setVisibility(View.GONE);
            searchWsor("");
        } else {
            String likeStr2 = likeStr.toString().trim();
            ivDelete.setVisibility(View.VISIBLE);
            searchWsor(likeStr2);
        }

    }
}
