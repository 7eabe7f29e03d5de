/*
 * Lists stocktake batch sheets and lets the user filter them by sheet number, date range, audit
 * status, check range, maker, approver and memo. Each filter choice is written to SharedPreUtil
 * preferences as soon as it changes, and setAdance_filter turns the stored values into the request
 * map m_query just before each query. Queries run on short-lived background threads through
 * LsDishHttp, which is built with stockdishHandler, and that handler decodes the replies; a
 * success with arg1 FlayInitquery rebuilds batchlist and the list adapter. Typing in the search
 * box is debounced through a delayed runnable, while onResume, the confirm button and the search
 * icon query directly.
 */
package com.taltetro.cloud.pos.storemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.ScanInitActivity;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.TimeUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.loopview.LoopView;
import com.taltetro.helper.view.loopview.OnItemSelectedListener;
import com.taltetro.tdhelper.LsdishBatch;
import com.taltetro.tdhelper.Operator;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.BatchItemAdapter;
import com.taltetro.tdhelper.net.LsDishHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LsdishbatchActivity extends ScanInitActivity {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String Tag = getClass().getSimpleName();
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.iv_sarrow)
    ImageView ivSarrow;
    @BindView(R.id.tv_stime)
    TextView tvStime;
    @BindView(R.id.iv_earrow)
    ImageView ivEarrow;
    @BindView(R.id.tv_etime)
    TextView tvEtime;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.iv_addorder)
    ImageView ivAddorder;
    @BindView(R.id.rb_all)
    RadioButton rbAll;
    @BindView(R.id.rb_audited)
    RadioButton rbAudited;
    @BindView(R.id.rb_unaudit)
    RadioButton rbUnaudit;
    @BindView(R.id.iv_m_arrow)
    ImageView ivMArrow;
    @BindView(R.id.tv_makesheet)
    TextView tvMakesheet;
    @BindView(R.id.rb_singledish)
    RadioButton rbSingledish;
    @BindView(R.id.rb_alldish)
    RadioButton rbAlldish;
    @BindView(R.id.tv_dishscope)
    TextView tvDishscope;
    @BindView(R.id.iv_scope_arrow)
    ImageView ivScope_arrow;
    @BindView(R.id.rg_scope)
    RadioGroup rgScope;
    @BindView(R.id.rb_categorydish)
    RadioButton rbCategorydish;
    @BindView(R.id.rb_brandish)
    RadioButton rbBrandish;
    @BindView(R.id.iv_audit_arrow)
    ImageView ivAuditArrow;
    @BindView(R.id.tv_auditsheet)
    TextView tvAuditsheet;
    @BindView(R.id.et_memo)
    EditText eTmemo;
    @BindView(R.id.bt_clear)
    TextView btClear;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    @BindView(R.id.ly_ad_filter)
    View lyAdFilter;
    /**
     * True while the advanced filter panel lyAdFilter is shown; onViewClicked and onBackPressed
     * toggle and read it.
     */
    boolean isAdvanced;
    /**
     * Request code passed to onQuerryBatch; stockdishHandler only parses a success message whose
     * arg1 equals it.
     */
    public static final int FlayInitquery = 103;
    public LsDishHttp dishhttp;
    SharedPreUtil pref;
    //获取每日日期
    TextView tv_confirm, tv_cancel;
    /**
     * Current picker selection; mooth is 1-based (1 to 12), so the confirm handler subtracts one
     * for GregorianCalendar.
     */
    int year, mooth, day;
    LoopView loopView_year, loopView_mooth, loopView_day;
    private Context mContext;
    /**
     * Request map shared by every query path; each writer clears and refills it inside
     * synchronized (m_query), so two background queries cannot mix their keys.
     */
    HashMap m_query = new HashMap();
    /**
     * Debounce delay in milliseconds between the last edit and the text search.
     */
    int delaytime = 200;
    /**
     * Time of the most recent text change, read by webthread to decide whether the pause was long
     * enough.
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

        // Every edit restarts the timer: the pending webthread post is removed and a fresh one
        // queued, so only the last edit in a burst searches. Example: edits at 0, 100 and 250 ms
        // lead to one search at about 450 ms.
        @Override
        public void afterTextChanged(Editable s) {
            Log.i(Tag, "afterTextChanged " + s.toString());
            cur_time = System.currentTimeMillis();
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };
    /**
     * Static, so it is shared by every instance of this activity; webthread is only ever posted to
     * it.
     */
    private static Handler handler = new Handler();
    /**
     * Never started as a thread; it is posted to handler as a Runnable, so run executes on the
     * handler's thread and then starts textSearch's own worker thread.
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // Second guard besides removeCallbacks: if a newer edit moved cur_time less than
            // delaytime ago, this run does nothing.
            if ((time - cur_time) >= delaytime) {
                textSearch();
            }
        }
    });
    /**
     * Rows backing the list adapter; cleared and refilled on each successful reply.
     */
    private List<LsdishBatch> batchlist = new ArrayList<>();
    /**
     * Operators loaded in onCreate; each becomes one maker button and one approver button in the
     * advanced panel.
     */
    private List<Operator> manlist = new ArrayList<>();
    /**
     * Decodes replies by msg.what: 1000 is success, 1001 an operation failure, 1002 a network
     * error and 1007 a timeout. Each case dismisses the progress bar, and the failure cases show
     * msg.obj in a dialog.
     */
    private final Handler stockdishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK" + "=" + msg.obj);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            // The clear icon is only ever shown here, never hidden; iv_delete
                            // hides it.
                            String ItemCode = etSearch.getText().toString().trim();
                            if (!TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.VISIBLE);
                            }
                            try {
                                // getLong, getString and getInt throw when a key is missing or
                                // mistyped. One bad item ends the loop; the items read so far are
                                // shown and an error dialog is raised.
                                JSONObject orderjson = new JSONObject(msg.obj.toString());
                                JSONArray batchsjson = orderjson.getJSONArray("Data");
                                batchlist.clear();
                                for (int i = 0; i < batchsjson.length(); i++) {
                                    LsdishBatch batch = new LsdishBatch();
                                    JSONObject orderjso = batchsjson.getJSONObject(i);
                                    batch.setId(orderjso.getLong("Id"));
                                    batch.setSheetNo(orderjso.getString("SheetNo"));
                                    batch.setOperDate(orderjso.getString("OperDate"));
                                    batch.setCheckRange(orderjso.getInt("CheckRange"));
                                    batch.setStatus(orderjso.getInt("Status"));
                                    batch.setOperName(orderjso.getString("OperName"));
                                    batch.setApproveName(orderjso.getString("ApproverName"));
                                    batch.setMemo(orderjso.getString("Memo"));
                                    // The branch name comes from system parameters rather than the
                                    // reply, with "本门店" as the default.
                                    batch.setBranchName(SysParm.getSystem("BranchName", "本门店"));
                                    batchlist.add(batch);
                                }
                                // The adapter is handed the same handler that LsDishHttp uses.
                                lvOrder.setAdapter(new BatchItemAdapter(batchlist, mContext, stockdishHandler));
                            } catch (Exception e) {
                                Log.e(Tag, "batch list parse failed", e);
                                // The adapter is rebuilt on failure too, so the rows parsed before
                                // the error replace the old list.
                                lvOrder.setAdapter(new BatchItemAdapter(batchlist, mContext, stockdishHandler));
                                ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", e.getMessage() + "", 0);
                            }
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
            }
        }
    };

    /**
     * Posts setText to the UI thread. Setting the text fires mTextWatcher, so a code put in here
     * leads to a debounced sheet-number search.
     */
    @Override
    public void setRzEtSearchTxt(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etSearch.setText(result);
            }
        });
    }

    //重写EditText获取焦点时对其赋值
    @Override
    public void setD5500EtSearchTxt(String result) {
        // Sets the text on the caller's thread; as above, this also starts the debounced search.
        etSearch.setText(result);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_lsdishbatch);
        // Views are bound here, so no bound field may be used before this call.
        ButterKnife.bind(this);
        pref = new SharedPreUtil(this);
        mContext = this;
        // mContext must be set first because both LsDishHttp and the handler use it.
        dishhttp = new LsDishHttp(mContext, stockdishHandler);
        etSearch.setHint("请输入盘点批号查询");
        etSearch.addTextChangedListener(mTextWatcher);
        //设置初始日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curtime = sdf.format(new Date());
        // substring(0, 8) keeps the "yyyy-MM-" prefix of the formatted date, so the start becomes
        // the first of the current month and the end becomes today.
        tvStime.setText(curtime.substring(0, 8) + "01");
        tvEtime.setText(curtime);
        //日期保存到本地
        pref.putString(pref.stime, curtime.substring(0, 8) + "01");
        pref.putString(pref.etime, curtime);
        pref.commit();
        // Listeners are attached before the saved status is restored, so the setChecked calls
        // below also rewrite the preference and apply the selected style. Values: "2" all, "1"
        // audited, "0" unaudited.
        setRb(rbAll, SharedPreUtil.audit_status, "2");
        setRb(rbAudited, SharedPreUtil.audit_status, "1");
        setRb(rbUnaudit, SharedPreUtil.audit_status, "0");
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "2");
        // An empty status falls back to rbAll; any value other than "0", "1" or "2" leaves every
        // status button unchecked.
        if (!"".equals(Status)) {
            if ("1".equals(Status)) {
                rbAudited.setChecked(true);
            } else if ("0".equals(Status)) {
                rbUnaudit.setChecked(true);
            } else if ("2".equals(Status)) {
                rbAll.setChecked(true);
            }
        } else {
            rbAll.setChecked(true);
        }

        // Check-range codes 0 to 3 map to single item, category, brand and whole-store stocktake;
        // no saved range is restored, so these buttons start unchecked.
        setRb(rbSingledish, SharedPreUtil.dishscope, "0");
        setRb(rbCategorydish, SharedPreUtil.dishscope, "1");
        setRb(rbBrandish, SharedPreUtil.dishscope, "2");
        setRb(rbAlldish, SharedPreUtil.dishscope, "3");
        ivScope_arrow.setOnClickListener(new View.OnClickListener() {
            // Per-listener flag, so the first tap always opens rgScope whatever its current
            // visibility.
            boolean isOpen = false;

            @Override
            public void onClick(View v) {
                if (isOpen) {
                    isOpen = false;
                    rgScope.setVisibility(View.GONE);
                    ((ImageView) v).setImageResource(R.drawable.arrawright);
                } else {
                    isOpen = true;
                    ((ImageView) v).setImageResource(R.drawable.arrawdown);
                    rgScope.setVisibility(View.VISIBLE);
                }
            }
        });
        // Operators are read only here; the panel sees later changes only after the activity is
        // created again.
        manlist = Operator.listAll(Operator.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including the first start, re-runs the filtered query
        // without a sheet number.
        refresh();
    }

    /**
     * Only this path adds SheetNo, so refresh and confirm query without the typed number. An empty
     * box still sends SheetNo as "".
     */
    private void textSearch() {
        new Thread() {
            @Override
            public void run() {
                String CodeStr = etSearch.getText().toString().trim();
                synchronized (m_query) {
                    m_query.clear();
                    m_query.put("SheetNo", CodeStr);
                    setAdance_filter(m_query);
                    dishhttp.onQuerryBatch("client/clientbatchno/querybatchno", FlayInitquery, m_query);
                }
            }
        }.start();
    }

    //设置监听
    public void setRb(RadioButton rb, final String flag, final String value) {
        // When checked, stores value under flag and paints the button blue; on uncheck it turns
        // gray. For the check-range key the value also picks the tvDishscope label; only "0" to
        // "3" are passed for that key, so parseInt gets a digit.
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    pref.putString(flag, value);
                    pref.commit();
                    if (!SharedPreUtil.audit_status.equals(flag)) {
                        if (SharedPreUtil.dishscope.equals(flag)) {
                            switch (Integer.parseInt(value)) {
                                case 0:
                                    tvDishscope.setText("单品盘点");
                                    break;
                                case 1:
                                    tvDishscope.setText("类别盘点");
                                    break;
                                case 2:
                                    tvDishscope.setText("品牌盘点");
                                    break;
                                case 3:
                                    tvDishscope.setText("全场盘点");
                                    break;
                            }
                        }
                    }
                    v.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    v.setTextColor(getResources().getColor(R.color.white));
                    // Any choice except "all" on the audit-status key turns the advanced-filter
                    // icon red to mark a non-default filter.
                    if (!("2".equals(value) && (flag.equals(SharedPreUtil.audit_status)))) {
                        ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                    }
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    v.setTextColor(getResources().getColor(R.color.text_gray));
                }
            }
        });
    }

    //设置右侧箭头动机监听
    private void setArrawClickListener(ImageView iv, final FlowLayout flowLayout) {
        // A fresh listener with isOpen false is made on every call, and iv_highSearch calls this
        // each time the panel opens, so the first tap after reopening shows the flow layout.
        iv.setOnClickListener(new View.OnClickListener() {
            boolean isOpen = false;

            @Override
            public void onClick(View v) {
                if (isOpen) {
                    isOpen = false;
                    flowLayout.setVisibility(View.GONE);
                    ((ImageView) v).setImageResource(R.drawable.arrawright);
                } else {
                    isOpen = true;
                    ((ImageView) v).setImageResource(R.drawable.arrawdown);
                    flowLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //设置子view点击监听
    private void setChildClickListener(Operator man, RadioButton rb, final TextView tv, final String prefstr) {
        final String childname = man.Name;
        final long searchId = man.OperatorId;
        Log.i(Tag, "childname" + childname);
        // The OperatorId travels in the tag and is read back as a string on check, so the stored
        // preference is the decimal id. Example: id 42 is stored as "42".
        rb.setTag(searchId);
        rb.setText(childname);
        // Generated ids keep the buttons inflated from the same layout from sharing one id.
        rb.setId(View.generateViewId());
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    String rb_text = "" + ((RadioButton) v).getText();
                    tv.setText(rb_text);
                    String searchId = "" + ((RadioButton) v).getTag();
                    pref.putString(prefstr, searchId);
                    pref.commit();
                    v.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    v.setTextColor(getResources().getColor(R.color.white));
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    v.setTextColor(getResources().getColor(R.color.black_color));
                }
            }
        });
        // Restores the saved choice; the listener is already attached, so this also fills the
        // label and turns the icon red.
        if (pref.getShare().getString(prefstr, "").equals("" + searchId)) {
            rb.setChecked(true);
        }

    }

    @OnClick({R.id.iv_wback, R.id.iv_sarrow, R.id.iv_earrow, R.id.bt_clear, R.id.bt_confirm,
            R.id.iv_delete, R.id.iv_search, R.id.iv_highSearch, R.id.iv_addorder})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            case R.id.iv_sarrow:
                // initView must run first: it creates the popup and assigns the loop views that
                // initData and initEvent use.
                initView(tvStime);
                initData();
                initEvent();
                break;
            case R.id.iv_earrow:
                initView(tvEtime);
                initData();
                initEvent();
                break;
            case R.id.bt_clear:
                // Reset before the two clicks below. The first click opens the panel and rebuilds
                // the operator buttons from the cleared preferences, leaving none checked. The
                // delayed second click closes the panel again.
                isAdvanced = false;
                //设置初始日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String curtime = sdf.format(new Date());
                tvStime.setText(curtime.substring(0, 8) + "01");
                tvEtime.setText(curtime);
                pref.putString(SharedPreUtil.stime, curtime.substring(0, 8) + "01");
                pref.putString(SharedPreUtil.etime, curtime);
                pref.putString(SharedPreUtil.audit_status, "2");
                pref.putString(SharedPreUtil.Memo, "");
                // Check range, maker and approver are cleared to "", which setAdance_filter leaves
                // out of the request.
                pref.putString(SharedPreUtil.dishscope, "");
                pref.putString(SharedPreUtil.makeperson, "");
                pref.putString(SharedPreUtil.auditperson, "");
                pref.commit();
                // rbAll's listener stores "2" again; the unchecked scope buttons only restyle, and
                // tvDishscope keeps its text.
                rbAll.setChecked(true);
                rbSingledish.setChecked(false);
                rbAlldish.setChecked(false);
                rbCategorydish.setChecked(false);
                rbBrandish.setChecked(false);
                tvMakesheet.setText("请选择");
                tvAuditsheet.setText("请选择");
                eTmemo.setText("");
                ivHighSearch.performClick();
                ivHighSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivHighSearch.performClick();
                    }
                }, 50);
                // Clearing sends no query; the list keeps its old rows until confirm, a search or
                // onResume.
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                break;
            case R.id.bt_confirm:
                isAdvanced = false;
                if (eTmemo != null) {
                    pref.putString(SharedPreUtil.Memo, "" + eTmemo.getText());
                }
                // Dates are saved only here; picking a date in the popup changes only the text.
                pref.putString(SharedPreUtil.stime, "" + tvStime.getText());
                pref.putString(SharedPreUtil.etime, "" + tvEtime.getText());
                pref.commit();
                //设置初始日期
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String curtime2 = sdf2.format(new Date());
                // Compares every stored filter to the defaults written by bt_clear. The
                // non-short-circuit & evaluates every read but gives the same result as &&. Any
                // difference turns the icon red.
                if (((curtime2.substring(0, 8) + "01").equals(pref.getShare().getString(SharedPreUtil.stime, ""))
                        & (curtime2.equals(pref.getShare().getString(SharedPreUtil.etime, "")))) &
                        ("2".equals(pref.getShare().getString(SharedPreUtil.audit_status, "2")))
                        & "".equals(pref.getShare().getString(SharedPreUtil.dishscope, ""))
                        & "".equals(pref.getShare().getString(SharedPreUtil.makeperson, ""))
                        & "".equals(pref.getShare().getString(SharedPreUtil.Memo, ""))
                        & "".equals(pref.getShare().getString(SharedPreUtil.auditperson, ""))
                        ) {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                } else {
                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                }
                // Queries with the stored filters only; no SheetNo key is added.
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (m_query) {
                            m_query.clear();
                            setAdance_filter(m_query);
                            dishhttp.onQuerryBatch("client/clientbatchno/querybatchno", FlayInitquery, m_query);
                        }
                    }
                }.start();
                lyAdFilter.setVisibility(View.GONE);
                break;
            case R.id.iv_delete:
                // Clearing the box fires mTextWatcher, so a search with an empty SheetNo follows
                // after the delay.
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                break;
            case R.id.iv_search:
                textSearch();
                break;
            case R.id.iv_highSearch:
                // Opening rebuilds both operator lists each time, and removeAllViews keeps
                // repeated openings from adding duplicate buttons. With no operators, the maker
                // and approver lists are left as they were.
                if (isAdvanced) {
                    isAdvanced = false;
                    lyAdFilter.setVisibility(View.GONE);
                } else {
                    isAdvanced = true;
                    lyAdFilter.setVisibility(View.VISIBLE);
                    //制单人
                    if (manlist != null && manlist.size() > 0) {
                        FlowLayout ly_make = (FlowLayout) findViewById(R.id.ly_make);
                        ly_make.removeAllViews();
                        ImageView iv_make = (ImageView) findViewById(R.id.iv_m_arrow);
                        setArrawClickListener(iv_make, ly_make);
                        //审核人
                        FlowLayout ly_audit = (FlowLayout) findViewById(R.id.ly_audit);
                        ly_audit.removeAllViews();
                        ImageView iv_audit = (ImageView) findViewById(R.id.iv_audit_arrow);
                        setArrawClickListener(iv_audit, ly_audit);
                        //填充数据
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        for (int i = 0; i < manlist.size(); i++) {
                            Operator man = manlist.get(i);
                            // Each operator gets two separate buttons: the maker one stores into
                            // makeperson and the approver one into auditperson.
                            RadioButton rbmake = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_make, false);
                            setChildClickListener(man, rbmake, tvMakesheet, pref.makeperson);
                            ly_make.addView(rbmake);
                            RadioButton rb_audit = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_audit, false);
                            setChildClickListener(man, rb_audit, tvAuditsheet, pref.auditperson);
                            ly_audit.addView(rb_audit);
                        }
                    }
                }
                break;
            case R.id.iv_addorder:
                // Opens the add-batch screen with extra "addorder" set to 1; on return, onResume
                // reloads the list.
                Intent it = new Intent(mContext, LsAddishbatchActivity.class);
                it.putExtra("addorder", 1);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    private void refresh() {
        new Thread() {
            @Override
            public void run() {
                synchronized (m_query) {
                    m_query.clear();
                    setAdance_filter(m_query);
                    dishhttp.onQuerryBatch("client/clientbatchno/querybatchno", FlayInitquery, m_query);
                }
            }
        }.start();
    }


    /**
     * Renames preference keys to request fields: dishscope becomes CheckRange, makeperson OperId,
     * auditperson ApproverId. Empty values are skipped, so an unset filter is absent rather than
     * sent empty. Dates become a full-day range: a start of "yyyy-MM-01" is sent as "yyyy-MM-01
     * 00:00:00", and the end day gets " 23:59:59". Status "2" is not empty, so it is sent.
     */
    private void setAdance_filter(HashMap m) {
        String StartDate = pref.getShare().getString(SharedPreUtil.stime, "");
        if (!"".equals(StartDate)) {
            m.put("BeginDate", StartDate + " 00:00:00");
        }
        String EndDate = pref.getShare().getString(SharedPreUtil.etime, "");
        if (!"".equals(EndDate)) {
            m.put("EndDate", EndDate + " 23:59:59");
        }
        String Memo = pref.getShare().getString(SharedPreUtil.Memo, "");
        if (!"".equals(Memo)) {
            m.put("Memo", Memo);
        }
        String dishscope = pref.getShare().getString(SharedPreUtil.dishscope, "");
        if (!"".equals(dishscope)) {
            m.put("CheckRange", dishscope);
        }
        String Status = pref.getShare().getString(SharedPreUtil.audit_status, "");
        if (!"".equals(Status)) {
            m.put("Status", Status);
        }
        String makeperson = pref.getShare().getString(SharedPreUtil.makeperson, "");
        if (!"".equals(makeperson)) {
            m.put("OperId", makeperson);
        }
        String auditperson = pref.getShare().getString(SharedPreUtil.auditperson, "");
        if (!"".equals(auditperson)) {
            m.put("ApproverId", auditperson);
        }
    }

    @Override
    public void onBackPressed() {
        // While the advanced panel is open, back only closes it.
        if (!isAdvanced) {
            super.onBackPressed();
        } else {
            isAdvanced = false;
            lyAdFilter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        batchlist.clear();
        manlist.clear();
    }

    /**
     * Option labels for the three loop views. initData refills them each time a picker opens, and
     * the listeners parse the selected label back into year, mooth and day.
     */
    ArrayList<String> list_year = new ArrayList<>();
    ArrayList<String> list_mooth = new ArrayList<>();
    ArrayList<String> list_day = new ArrayList<>();

    /**
     * Builds a bottom popup of three loop views for the date in tv. Confirm writes the picked date
     * back to tv as yyyy-MM-dd; cancel leaves tv unchanged.
     */
    private void initView(final TextView tv) {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.poptime, null);
        final PopupWindow popWnd = new PopupWindow(mContext);
        popWnd.setContentView(contentView);
        popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setBackgroundDrawable(null);
        loopView_year = (LoopView) contentView.findViewById(R.id.loopView_year);
        loopView_mooth = (LoopView) contentView.findViewById(R.id.loopView_mooth);
        loopView_day = (LoopView) contentView.findViewById(R.id.loopView_day);
        tv_confirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GregorianCalendar months are 0-based, hence mooth - 1. The day list always
                // offers 31 days, so an impossible day is clamped: month 4 with day 31 gives
                // maxDay 30, so day becomes 30.
                int maxDay = new GregorianCalendar(year, mooth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                if (day > maxDay) {
                    day = maxDay;
                }
                // Zero-pads month and day: year y, month 4 and day 7 give "y-04-07", the same
                // yyyy-MM-dd form that onCreate writes.
                tv.setText(year + "-" + (mooth < 10 ? "0" + mooth : mooth) + "-" + (day < 10 ? "0" + day : day));
                popWnd.dismiss();
            }
        });
        // Anchored at the bottom of the screen, against the view with id main.
        popWnd.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
    }

    private void initData() {
        // Resets the selection to today each time, so the picker ignores the date already in tv;
        // confirming without scrolling writes today.
        year = getYear();
        mooth = getMooth();
        day = getDay();
        list_year.clear();
        // Years 2000 to 2030 inclusive, 31 entries; if the current year is outside that range, no
        // year position is set.
        for (int i = 2000; i < 2031; i++) {
            list_year.add(i + "");
        }
        loopView_year.setItems(list_year);
        for (int i = 0; i < list_year.size(); i++) {
            if (Integer.parseInt(list_year.get(i)) == getYear()) {
                loopView_year.setCurrentPosition(i);
            }
        }
        list_mooth.clear();
        for (int i = 1; i < 13; i++) {
            list_mooth.add(i + "");
        }
        loopView_mooth.setItems(list_mooth);
        // Month and day positions are the value minus one because both lists start at 1.
        loopView_mooth.setCurrentPosition(getMooth() - 1);

        list_day.clear();
        for (int i = 1; i < 32; i++) {
            list_day.add(i + "");
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);
    }

    private void initEvent() {
        // These listeners only update the fields; tv changes only on confirm.
        loopView_year.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                year = Integer.parseInt(list_year.get(index));
            }
        });
        loopView_mooth.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mooth = Integer.parseInt(list_mooth.get(index));
            }
        });
        loopView_day.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                day = Integer.parseInt(list_day.get(index));
            }
        });
    }

    /**
     * These three give initData its starting selection; the month must be 1-based because initData
     * subtracts one for the list index.
     */
    public int getDay() {
        return TimeUtil.getTimeInt("d");
    }

    public int getMooth() {
        return TimeUtil.getTimeInt("M");
    }

    public int getYear() {
        return TimeUtil.getTimeInt("yyyy");
    }
}
