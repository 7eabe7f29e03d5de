/*
 * Shows a paged list of goods fetched from the server and narrows it by search text, a side list
 * of top-level categories, and an advanced filter panel whose choices are kept in shared
 * preferences. Each query runs on a new worker thread: it fills a map with PageIndex and PageSize,
 * and setAdance_filter adds the search text, the stored filter keys and currentCategoryId before
 * GoodsManagerHttp sends it. Replies reach goodsHandler on the main thread with what 1000 and an
 * arg1 flag that picks how the reply is applied; FlayInitquery parses it, recomputes TotalPages
 * and replaces the list adapter. The paging state (currentPage, TotalPages, CategoryPosition) is
 * shared by the UI thread and those workers, and load-more walks the pages of one category before
 * moving to the next. A scanned code that returns no goods starts a cloud lookup, which can lead
 * to the add-goods screen.
 */
package com.taltetro.cloud.pos.goodsmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.taltetro.cloud.pos.ScanInitActivity;
import com.taltetro.cloud.pos.storemanager.FlowLayout;
import com.taltetro.cloud.pos.storemanager.ScanstorkActivity;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.pullrefresh.PullableListView;
import com.taltetro.tdhelper.Brand;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.Obj;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.ItemPicAdapter;
import com.taltetro.tdhelper.adapter.LsItemPicAdapter;
import com.taltetro.tdhelper.adapter.SimpleCategoryItemAdapter;
import com.taltetro.tdhelper.net.GoodsManagerHttp;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.net.StorkQueryHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with refreshView in onCreate, so a pull-down gesture calls onRefresh and a pull-up
 * gesture calls onLoadMore.
 */
public class LsGoodsListAty extends ScanInitActivity implements MyPullToRefreshLayout.OnRefreshListener {

    public String Tag = getClass().getSimpleName();

    public Vibrator mVibrator;
    public Context mContext;

    StorkQueryHttp storkhttp;
    /**
     * Both HTTP helpers are built with goodsHandler, so the server replies to the list queries
     * made in this class arrive on the main thread through that handler.
     */
    GoodsManagerHttp goodsMhttp;

    @BindView(R.id.tv_catego)
    TextView tvCatego;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.ly_category)
    FlowLayout lyCategory;
    @BindView(R.id.iv_arraw_catego)
    ImageView ivArrawCatego;
    @BindView(R.id.tv_brand)
    TextView tvBrand;
    @BindView(R.id.iv_arraw_brand)
    ImageView ivArrawBrand;
    @BindView(R.id.ly_brand)
    FlowLayout lyBrand;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.iv_arraw_Status)
    ImageView ivArrawStatus;
    @BindView(R.id.ly_status)
    FlowLayout lyStatus;
    @BindView(R.id.tv_valuate)
    TextView tvValuate;
    @BindView(R.id.iv_arraw_Valuate)
    ImageView ivArrawValuate;
    @BindView(R.id.ly_valuate)
    FlowLayout lyValuate;
    @BindView(R.id.tv_salestatus)
    TextView tvSalestatus;
    @BindView(R.id.iv_arraw_salestatus)
    ImageView ivArrawSalestatus;
    @BindView(R.id.ly_salestatus)
    FlowLayout lySalestatus;
    @BindView(R.id.lv_category)
    ListView lvCategory;
    @BindView(R.id.pullableListView)
    PullableListView pullableListView;
    @BindView(R.id.refresh_view)
    MyPullToRefreshLayout refreshView;
    @BindView(R.id.loading_icon)
    ImageView loadingIcon;
    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.pullup_icon)
    ImageView pullupIcon;
    @BindView(R.id.loadstate_iv)
    ImageView loadstateIv;
    @BindView(R.id.loadstate_tv)
    TextView loadstateTv;
    @BindView(R.id.loadmore_view)
    RelativeLayout loadmoreView;
    @BindView(R.id.layoutcontent)
    RelativeLayout layoutcontent;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @BindView(R.id.lv_likequery)
    ListView lvLikequery;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.ly_frameLy)
    FrameLayout lyFrameLy;
    @BindView(R.id.head_view)
    RelativeLayout headView;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.bt_clear)
    TextView btClear;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;
    @BindView(R.id.ly_advance_query)
    ScrollView lyAdvanceQuery;
    @BindView(R.id.main)
    FrameLayout main;
    @BindView(R.id.iv_addgoods)
    ImageView iv_Addgoods;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.ly_addgoods)
    LinearLayout lyAddgoods;
    @BindView(R.id.iv_addgoods2)
    ImageView iv_Addgoods2;
    @BindView(R.id.tvaddgoods)
    TextView tvaddgoods;
    @BindView(R.id.ivaddgoods)
    ImageView ivaddgoods;
    @BindView(R.id.tvbatchet)
    TextView tvbatchet;
    @BindView(R.id.ivbatchet)
    ImageView ivbatchet;

    /**
     * True while the advanced filter panel lyAdvanceQuery is visible; iv_highSearch, iv_wback,
     * bt_clear and bt_confirm read or reset it.
     */
    private boolean isAdvanced;
    /**
     * Set only around the programmatic setChecked in setChildClickListener, so the check listener
     * recolours the button and sets the label without writing the preference or turning the filter
     * icon red.
     */
    private boolean isRestoringChip;

    MyPullToRefreshLayout pullToRefreshLayout;
    /**
     * Zero-based index of the last page requested for the current category; load-more increments
     * it and every fresh query sets it back to 0.
     */
    private int currentPage = 0;
    /**
     * Sent as CategoryId only when no category is stored in preferences; see setAdance_filter.
     */
    private long currentCategoryId = 0;
    /**
     * Derived in FlayInitquery by rounding up Total divided by PageSize: 61 goods at 30 per page
     * give 3 pages, and 60 goods give 2.
     */
    private int TotalPages = 0;
    private int TotalCounts = 0;
    private int PageSize = 30;
    /**
     * Index into categorylist of the highlighted category. Index 0 is the "全部" entry with id -4
     * that onCreate inserts.
     */
    private int CategoryPosition = 0;
    /**
     * True after a pull-down and false after a pull-up. The reply handler uses it to choose
     * between refreshFinish and loadmoreFinish.
     */
    private boolean IsUp = false;

    /**
     * Each label array lines up index by index with the id array below it. In setAdance_filter the
     * id -2 ("全部") adds no filter, 4/5/6 become MeasureFlag P/Z/S, and 7/8 become SaleTypes
     * TOP/Dull.
     */
    public String[] proStatus = {"全部", "正常", "停购", "停售", "淘汰"};
    public long[] proStatusIds = {-2, 0, 1, 2, 3};
    public String[] denominate = {"普通", "计重", "计数"};
    public long[] denominateIds = {4, 5, 6};
    public String[] saleStatus = {"全部", "畅销", "滞销"};
    public long[] saleStatusIds = {-2, 7, 8};

    /**
     * Filled in onCreate from the parallel arrays above. iv_highSearch turns them into filter
     * buttons, just as it does with categories and brands.
     */
    public List<Obj> obj_proStatus = new ArrayList<Obj>();
    public List<Obj> obj_denominate = new ArrayList<Obj>();
    public List<Obj> obj_saleStatus = new ArrayList<Obj>();

    /**
     * Replaced by a new adapter on every list reply. The batch toggle only needs it to redraw the
     * rows.
     */
    LsItemPicAdapter itemPicAdapter;
    /**
     * Cleared and refilled by each reply, so the list holds one page at a time; a load-more reply
     * replaces the shown page rather than appending to it.
     */
    List<Item> itemlist = new ArrayList<>();
    /**
     * Set by searchFromCloud when the cloud returns a created item. It is null otherwise, and
     * showIfAdd then builds one holding only the code.
     */
    private Item searchItem;
    List<Brand> brands;
    SharedPreUtil pref;
    /**
     * Time of the latest edit to the search box, read by webthread to debounce.
     */
    long cur_time;
    /**
     * Each edit to the search box reschedules webthread for delaytime ms later, so typing turns
     * into a single query after a short pause.
     */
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
            Log.i(Tag, "afterTextChanged " + s.toString());
            // Record the edit time before rescheduling, so the delayed check measures the gap from
            // this edit.
            cur_time = System.currentTimeMillis();
            if (handler != null) {
                // Removing the pending callback before posting keeps only the latest edit's run:
                // three characters typed within 200 ms lead to one refresh, 200 ms after the
                // third.
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }

        }
    };
    /**
     * Debounce delay in milliseconds, shared by the watcher and webthread.
     */
    int delaytime = 200;
    /**
     * Created during field initialisation on the main thread, so webthread's run executes on the
     * main thread, and refresh moves the network work to its own worker.
     */
    private Handler handler = new Handler();

    // Debounced search: only refreshes when no further text change arrived within delaytime
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            Log.i(Tag, time - cur_time + "<------------------" + "Thread id " + Thread.currentThread().getId());
            // An edit at 1000 ms and a run at 1200 ms give 200 >= 200, so the list refreshes; a
            // run that comes earlier than delaytime after the last edit does nothing.
            if (time - cur_time >= delaytime) {
                refresh();
            }
        }
    });

    /**
     * Counts load-more gestures for the log only.
     */
    int index = 0;

    /**
     * Scanner callback from ScanInitActivity. Setting the text fires the watcher and therefore a
     * debounced refresh. The write is posted to the UI thread because views must be changed on the
     * main thread.
     */
    @Override
    public void setRzEtSearchTxt(final String result) {

        LsGoodsListAty.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                etSearch.setText(result);

            }
        });
    }

    /**
     * Sets the text directly, so callers must already be on the main thread. It triggers the same
     * debounced refresh.
     */
    @Override
    public void setD5500EtSearchTxt(String result) {
        etSearch.setText(result);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e("Main", "aty1 onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_goodslist);
        // Views must be bound before any of the fields below them are used, starting with
        // refreshView on the next lines.
        ButterKnife.bind(this);
        mContext = this;
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        refreshView.setOnRefreshListener(this);
        pref = new SharedPreUtil(this);

        storkhttp = new StorkQueryHttp(mContext, goodsHandler);
        goodsMhttp = new GoodsManagerHttp(mContext, goodsHandler);
        // Brands come from the local store. When the list exists, a "全部" entry with id -4 goes
        // first; setAdance_filter sends no BrandId for -4.
        brands = Brand.listAll(Brand.class);
        if (brands != null) {
            Brand brand = new Brand();
            brand.BrandId=-4;
            brand.Name="全部";
            brands.add(0, brand);
        }
        // Only top-level categories (Parent_id 0) feed the side list. The "全部" entry with id -4 at
        // index 0 makes CategoryPosition 0 mean every category.
        categorylist = Category.find(Category.class, "Parent_id = ?", "0");
        if (categorylist != null){
            Category category = new Category();
            category.setCategoryId(-4);
            category.setName("全部");
            categorylist.add(0, category);
        }
        for (int i = 0; i < proStatus.length; i++) {
            Obj obj = new Obj();
            obj.setId(proStatusIds[i]);
            obj.setName(proStatus[i]);
            obj_proStatus.add(obj);
        }
        for (int i = 0; i < denominate.length; i++) {
            Obj obj = new Obj();
            obj.setId(denominateIds[i]);
            obj.setName(denominate[i]);
            obj_denominate.add(obj);
        }
        for (int i = 0; i < saleStatus.length; i++) {
            Obj obj = new Obj();
            obj.setId(saleStatusIds[i]);
            obj.setName(saleStatus[i]);
            obj_saleStatus.add(obj);
        }

        // The watcher is attached before the first query, so later edits to the text always
        // schedule a refresh.
        etSearch.addTextChangedListener(mTextWatcher);
        // The side list is set up before the worker starts, because the reply handler casts
        // lvCategory's adapter to SimpleCategoryItemAdapter.
        InitCategory(categorylist);
        // Initial load: page 0 of the first category, with any stored filters applied. onResume
        // skips its own refresh on this first pass, so only one query is sent.
        new Thread() {
            public void run() {
                currentCategoryId = categorylist.get(0).getCategoryId();
                HashMap m = new HashMap();
                m.put("PageIndex", 0);
                m.put("PageSize", PageSize);
                setAdance_filter(m);
                goodsMhttp.LsQuerryGoodsbyFilter("client/clientitems/ItemList", FlayInitquery, m);
            }
        }.start();

    }

    /**
     * Pull-down reloads page 0 of the highlighted category. IsUp makes the reply handler call
     * refreshFinish and re-highlight that category's row.
     */
    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        IsUp = true;
        this.pullToRefreshLayout = pullToRefreshLayout;
        refresh();


    }

    /**
     * Pull-up asks for the next page on a worker. When the current category has no pages left and
     * no value is stored under "类别", it moves on to page 0 of the next category in the side list.
     * When nothing is left it sends FlayLoadMoreEnd straight to goodsHandler.
     */
    @Override
    public void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout) {
        IsUp = false;
        this.pullToRefreshLayout = pullToRefreshLayout;
        Log.i(Tag, "<--count-->" + index);

        index++;

        new Thread() {
            public void run() {
                currentPage++;
                String categoryIds = pref.getShare().getString("类别", "");

                // A non-empty value under "类别" keeps paging inside the current filter; an empty
                // one lets paging continue into the following categories.
                if (!"".equals(categoryIds)) {
                    // With TotalPages 3, pull-ups request pages 1 and 2, and the next one reaches
                    // 3 and goes to the else branch.
                    if (currentPage < TotalPages) {
                        HashMap m = new HashMap();
                        m.put("PageIndex", currentPage);
                        m.put("PageSize", PageSize);
                        setAdance_filter(m);
                        goodsMhttp.LsQuerryGoodsbyFilter("client/clientitems/ItemList", FlayInitquery, m);
                    } else {
                        // Clamps to the last valid page (2 when TotalPages is 3), so each further
                        // pull-up reaches TotalPages again and reports the end again.
                        currentPage = TotalPages - 1;
                        Log.i(Tag, "<--end-->");
                        Message msg = Message.obtain();
                        msg.what = 1000;
                        msg.arg1 = FlayLoadMoreEnd;
                        goodsHandler.sendMessage(msg);
                    }


                } else {
                    if (currentPage < TotalPages) {
                        HashMap m = new HashMap();
                        m.put("PageIndex", currentPage);
                        m.put("PageSize", PageSize);
                        setAdance_filter(m);
                        goodsMhttp.LsQuerryGoodsbyFilter("client/clientitems/ItemList", FlayInitquery, m);

                    } else {
                        // Move on to the next category once the current one has no more pages
                        if (CategoryPosition < categorylist.size() - 1 || currentPage < TotalPages) {
                            // From position 0 in a four-entry list this moves to position 1 and
                            // requests its page 0. The FlayLoadMoreCategoryChange flag makes the
                            // handler highlight the new row.
                            CategoryPosition++;
                            currentPage = 0;
                            currentCategoryId = categorylist.get(CategoryPosition).getCategoryId();
                            HashMap m = new HashMap();
                            m.put("PageIndex", currentPage);
                            m.put("PageSize", PageSize);
                            setAdance_filter(m);
                            goodsMhttp.LsQuerryGoodsbyFilter("client/clientitems/ItemList", FlayLoadMoreCategoryChange, m);
                        } else {
                            // Clamps to the last category and page, so repeated pull-ups keep
                            // reporting the end without running past the list.
                            CategoryPosition = categorylist.size() - 1;
                            currentPage = TotalPages - 1;
                            Log.i(Tag, "<--end-->");
                            Message msg = Message.obtain();
                            msg.what = 1000;
                            msg.arg1 = FlayLoadMoreEnd;
                            goodsHandler.sendMessage(msg);

                        }
                    }
                }
            }
        }.start();


    }

    /**
     * Always requests page 0 of the category at CategoryPosition with the current text and stored
     * filters, and sets currentPage back to 0, so the next load-more asks for page 1. It is
     * called from the debounce runnable, pull-down and onResume, and starts a new worker on each
     * call.
     */
    private void refresh() {
        new Thread() {
            public void run() {
                // CategoryPosition may have been moved by load-more or a row click, so refresh
                // reloads whichever category is highlighted now.
                currentCategoryId = categorylist.get(CategoryPosition).getCategoryId();
                currentPage = 0;
                HashMap m = new HashMap();
                m.put("PageIndex", 0);
                m.put("PageSize", PageSize);
                setAdance_filter(m);
                goodsMhttp.LsQuerryGoodsbyFilter("client/clientitems/ItemList", FlayInitquery, m);
            }
        }.start();
    }

    /**
     * Adds a key to the request map only when a value is set. Stored preference values go in as
     * strings, while the fallback category id goes in as a long. Every query path except bt_clear
     * calls this method.
     */
    private void setAdance_filter(HashMap m) {
        String LikeStr = etSearch.getText().toString().trim();
        // Trimmed search text goes in as Filter only when it is not empty.
        if (!"".equals(LikeStr)) m.put("Filter", LikeStr);

        // A stored category such as "12" is sent as CategoryId "12" and replaces the clicked
        // side-list category. A stored "-4" sends no CategoryId. An empty value falls back to
        // currentCategoryId, which is -4 itself while "全部" is highlighted.
        String CategoryId = pref.getShare().getString(SharedPreUtil.category, "");
        if (!"".equals(CategoryId)){
            if (!"-4".equals(CategoryId)) {
                m.put("CategoryId", CategoryId);
            }
        }else{
            m.put("CategoryId", currentCategoryId);
        }
        // Brand -4 ("全部") and an empty value both add no BrandId.
        String BrandId = pref.getShare().getString(SharedPreUtil.brank, "");
        if (!"".equals(BrandId)&&!"-4".equals(BrandId)){
            m.put("BrandId", BrandId);
        }
        // Status -2 ("全部") and an empty value add no Status; 0 to 3 are sent as stored.
        String proStatuStr = pref.getShare().getString(SharedPreUtil.ProStatus, "");
        if (!"".equals(proStatuStr)&&!"-2".equals(proStatuStr)){
            m.put("Status", proStatuStr);
        }
        // Maps the weighing-type ids 4, 5 and 6 to MeasureFlag P, Z and S; any other stored value
        // adds nothing.
        String ValuateTypeStr = pref.getShare().getString(SharedPreUtil.ValuateType, "");
        if (!"".equals(ValuateTypeStr)){
            if (ValuateTypeStr.equals("4")){
                m.put("MeasureFlag", "P");
            }else if(ValuateTypeStr.equals("5")){
                m.put("MeasureFlag", "Z");
            }else if(ValuateTypeStr.equals("6")){
                m.put("MeasureFlag", "S");
            }
        }
        // Maps 7 to SaleTypes TOP and 8 to Dull; -2, an empty value and any other value add
        // nothing.
        String SaleStatusStr = pref.getShare().getString(SharedPreUtil.SaleStatus, "");
        if (!"".equals(SaleStatusStr)&&!"-2".equals(SaleStatusStr)){
            if (SaleStatusStr.equals("7")){
                m.put("SaleTypes", "TOP");
            }else if(SaleStatusStr.equals("8")){
                m.put("SaleTypes", "Dull");
            }
        }
    }

    /**
     * Set when a scanned code is put in the search box. FlayInitquery reads it once to decide on a
     * cloud lookup and then clears it.
     */
    boolean isScan;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // setText only schedules a debounced refresh, so isScan is already true when that
        // refresh's reply reaches FlayInitquery.
        if (requestCode == ScanRequest) {
                if (resultCode == ScanstorkActivity.RESULT_CODE) {
                    String code = data.getStringExtra("code");
                    etSearch.setText(code);
                    isScan = true;
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 is the camera request made by iv_scan. When the permission is granted,
        // the scanner opens exactly as iv_scan would have opened it.
        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限通过
                Toast.makeText(mContext, "相机授权成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, ScanstorkActivity.class);
                startActivityForResult(intent, ScanRequest);
            } else {
                Toast.makeText(mContext, "相机授权失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One handler for every clickable view in the header, the filter panel and the add-goods and
     * batch controls, told apart by view id.
     */
    @OnClick({R.id.iv_wback, R.id.bt_confirm, R.id.iv_scan, R.id.iv_delete
            , R.id.iv_highSearch, R.id.iv_addgoods, R.id.bt_clear
            , R.id.ivaddgoods, R.id.tvaddgoods, R.id.iv_addgoods2
            , R.id.tvbatchet, R.id.ivbatchet
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                // While the filter panel is open, back closes the panel instead of leaving the
                // screen.
                if (!isAdvanced) {
                    onBackPressed();
                } else {
                    isAdvanced = false;
                    lyAdvanceQuery.setVisibility(View.GONE);
                }
                break;
            // Resets every filter. It blanks the labels, writes "" for all five keys so no button
            // is re-checked later, restores the plain icon, rebuilds the full category list and
            // loads page 0 of the first category. The search text is not sent because
            // setAdance_filter is not called here.
            case R.id.bt_clear:
                tvCatego.setText("");
                tvBrand.setText("");
                tvStatus.setText("");
                tvValuate.setText("");
                tvSalestatus.setText("");
                SharedPreferences.Editor edit = pref.getShare().edit();
                edit.putString(SharedPreUtil.category, "");
                edit.putString(SharedPreUtil.brank, "");
                edit.putString(SharedPreUtil.ProStatus, "");
                edit.putString(SharedPreUtil.ValuateType, "");
                edit.putString(SharedPreUtil.SaleStatus, "");
                // commit writes synchronously, so later reads of these keys in this class see the
                // cleared values.
                edit.commit();
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                InitCategory(categorylist);
                ProgressBarUtil.showBar(mContext, "稍等..");
                new Thread() {
                    public void run() {
                        CategoryPosition = 0;
                        currentPage = 0;
                        currentCategoryId = categorylist.get(0).getCategoryId();
                        HashMap m = new HashMap();
                        m.put("PageIndex", 0);
                        m.put("PageSize", PageSize);
                        m.put("CategoryId", currentCategoryId);
                        goodsMhttp.LsQuerryGoodsbyFilter("client/clientitems/ItemList", FlayInitquery, m);
                    }
                }.start();

                lyAdvanceQuery.setVisibility(View.GONE);
                isAdvanced = false;
                break;

            // Applies the stored filters. With no stored category the side list returns to the
            // full category list; otherwise the list shows only the matching category. In both
            // cases page 0 is requested with setAdance_filter.
            case R.id.bt_confirm:
                lyAdvanceQuery.setVisibility(View.GONE);
                isAdvanced = false;
                new Thread() {
                    public void run() {

                        categorylist_copy = new ArrayList<>();
                        String categoryIds = pref.getShare().getString(SharedPreUtil.category, "");
                        if ("".equals(categoryIds)) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The filter icon turns red here even when no category is
                                    // stored.
                                    ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));

                                    InitCategory(categorylist);
                                }
                            });
                        } else {
                            // Takes the first category whose id string equals the stored value.
                            // When nothing matches, the side list is left as it is.
                            for (int i = 0; i < categorylist.size(); i++) {
                                long caid = categorylist.get(i).getCategoryId();
                                // Compares as text, so a stored "12" matches the category with id
                                // 12.
                                if (categoryIds.equals(caid + "")) {
                                    Category category = new Category();
                                    category.setCategoryId(categorylist.get(i).getCategoryId());
                                    category.setCode(categorylist.get(i).getCode());
                                    category.setName(categorylist.get(i).getName());
                                    categorylist_copy.add(0, category);

                                    ((Activity) mContext).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                                            SimpleCategoryItemAdapter adapter_cate = new SimpleCategoryItemAdapter(categorylist_copy, mContext);
                                            lvCategory.setAdapter(adapter_cate);
                                        }
                                    });
                                    break;
                                }
                            }


                        }
                        // Only currentPage is reset. CategoryPosition keeps its value, so a later
                        // pull-down still reloads the row that was highlighted before.
                        currentPage = 0;
                        HashMap m = new HashMap();
                        m.put("PageIndex", 0);
                        m.put("PageSize", PageSize);
                        setAdance_filter(m);
                        goodsMhttp.LsQuerryGoodsbyFilter("client/clientitems/ItemList", FlayInitquery, m);
                    }
                }.start();
                break;

            // Without the camera permission, the request uses code 0, which
            // onRequestPermissionsResult handles.
            case R.id.iv_scan:
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    //没有获得相机授权
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 0);
                } else {
                    Intent intent = new Intent(this, ScanstorkActivity.class);
                    startActivityForResult(intent, ScanRequest);
                }
                break;
            case R.id.iv_delete:
                // Clearing the text fires the watcher, which refreshes the list with no Filter.
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                ivScan.setVisibility(View.VISIBLE);
                break;
            // Each opening of the panel rebuilds all five button groups. For each group it clears
            // the group, rebinds its arrow and adds one button per entry, and
            // setChildClickListener re-checks the stored choice. Any exception is printed and the
            // panel stays visible.
            case R.id.iv_highSearch:
                if (!isAdvanced) {
                    isAdvanced = true;
                    lvLikequery.setVisibility(View.GONE);
                    lyAdvanceQuery.setVisibility(View.VISIBLE);
                    try {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        if (categorylist != null) {
                            // Looks up the same view that is bound to lyCategory.
                            FlowLayout ly_category = (FlowLayout) findViewById(R.id.ly_category);
                            ly_category.removeAllViews();
                            ImageView iv_catego = (ImageView) findViewById(R.id.iv_arraw_catego);
                            setArrawClickListener(iv_catego, ly_category);
                            for (int i = 0; i < categorylist.size(); i++) {

                                RadioButton tv = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_category, false);
                                setChildClickListener(ly_category, categorylist.get(i), tv, SharedPreUtil.category);
                                ly_category.addView(tv);
                            }
                        }


                        if (brands != null) {
                            FlowLayout ly_brand = (FlowLayout) findViewById(R.id.ly_brand);
                            ly_brand.removeAllViews();
                            ImageView iv_brand = (ImageView) findViewById(R.id.iv_arraw_brand);
                            setArrawClickListener(iv_brand, ly_brand);
                            for (int i = 0; i < brands.size(); i++) {
                                RadioButton tv = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_brand, false);
                                setChildClickListener(ly_brand, brands.get(i), tv, SharedPreUtil.brank);
                                ly_brand.addView(tv);
                            }
                        }


                        FlowLayout ly_status = (FlowLayout) findViewById(R.id.ly_status);
                        ly_status.removeAllViews();
                        ImageView iv_status = (ImageView) findViewById(R.id.iv_arraw_Status);
                        setArrawClickListener(iv_status, ly_status);
                        for (int i = 0; i < obj_proStatus.size(); i++) {
                            RadioButton tv = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_status, false);
                            setChildClickListener(ly_status, obj_proStatus.get(i), tv, SharedPreUtil.ProStatus);
                            ly_status.addView(tv);
                        }


                        FlowLayout ly_valuate = (FlowLayout) findViewById(R.id.ly_valuate);
                        ly_valuate.removeAllViews();
                        ImageView iv_valuate = (ImageView) findViewById(R.id.iv_arraw_Valuate);
                        setArrawClickListener(iv_valuate, ly_valuate);
                        for (int i = 0; i < obj_denominate.size(); i++) {
                            RadioButton tv = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_valuate, false);
                            setChildClickListener(ly_valuate, obj_denominate.get(i), tv, SharedPreUtil.ValuateType);
                            ly_valuate.addView(tv);
                        }


                        FlowLayout ly_salestatus = (FlowLayout) findViewById(R.id.ly_salestatus);
                        ly_salestatus.removeAllViews();
                        ImageView iv_salestatus = (ImageView) findViewById(R.id.iv_arraw_salestatus);
                        setArrawClickListener(iv_salestatus, ly_salestatus);
                        for (int i = 0; i < obj_saleStatus.size(); i++) {
                            RadioButton tv = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_salestatus, false);
                            setChildClickListener(ly_salestatus, obj_saleStatus.get(i), tv, SharedPreUtil.SaleStatus);
                            ly_salestatus.addView(tv);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    isAdvanced = false;
                    lyAdvanceQuery.setVisibility(View.GONE);
                }
                break;
            // Three views open the add-goods screen with isCreate 101; showIfAdd opens the same
            // screen with 104 and an item.
            case R.id.iv_addgoods:
            case R.id.tvaddgoods:
            case R.id.ivaddgoods:
                Intent it_addgoods = new Intent(mContext, LsAddGoodsActivity.class);
                it_addgoods.putExtra("isCreate", 101);
                startActivity(it_addgoods);
                break;
            case R.id.tvbatchet:
            case R.id.ivbatchet:
                // Flips the static flag ItemPicAdapter.isShowed, then notifies the current adapter
                // so its rows are bound again.
                if (ItemPicAdapter.isShowed) {
                    ItemPicAdapter.isShowed = false;
                }else{
                    ItemPicAdapter.isShowed = true;
                }
                if (itemPicAdapter != null) {
                    itemPicAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_addgoods2:
                // Hides the add-goods banner; no other code here shows it again.
                lyAddgoods.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a category, brand or Obj into a filter button. The text is the entry's name, and the
     * hint holds the id together with the preference key to write. Objects of other types, and
     * entries with id -1, return early and leave the button blank.
     */
    private void setChildClickListener(FlowLayout fly, final Object obj, RadioButton tv, final String groupName) throws JSONException {
        String childname = null;
        long searchId = -1;
        if (obj instanceof Category) {
            childname = ((Category) obj).getName();
            searchId = ((Category) obj).getCategoryId();
        }
        else if(obj instanceof Brand){
            childname = ((Brand) obj).Name;
            searchId = ((Brand) obj).BrandId;
        }
        else if(obj instanceof Obj){
            childname = ((Obj) obj).getName();
            searchId = ((Obj) obj).getId();
        }
        if (searchId==-1)return;
        Log.i(Tag, "childname" + childname);

        tv.setText(childname);
        // The hint carries "<id> # <group>" so the listener can recover both
        tv.setHint(searchId + " # " + groupName);
        // Every button is inflated from the same layout, so each one gets its own generated id.
        tv.setId(View.generateViewId());
        tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                final String tv_text = v.getText().toString();
                String hint = v.getHint().toString();
                // A hint of "12 # <key>" gives the id 12 and the preference key that the check
                // writes to.
                long searchId = Long.parseLong(hint.split(" # ")[0]);
                final String groupname = hint.split(" # ")[1];
                if (isChecked) {
                    // Picking the "全部" category (-4) stores "" so that setAdance_filter falls back
                    // to currentCategoryId. Any other choice stores its id, for example "-4" for
                    // the brand "全部" or "-2" for status "全部", and setAdance_filter skips those.
                    if (!isRestoringChip && obj instanceof Category&&searchId==-4){
                        SharedPreferences.Editor edit = pref.getShare().edit();
                        edit.putString(groupname, "");
                        edit.commit();
                    }else if (!isRestoringChip) {
                        SharedPreferences.Editor edit = pref.getShare().edit();
                        edit.putString(groupname, "" + searchId);
                        edit.commit();
                    }
                    // The checked look is applied even while restoring, so a restored choice looks
                    // the same as one picked by hand.
                    v.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    v.setTextColor(getResources().getColor(R.color.white));
                    if (!isRestoringChip) {
                        ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                    }

                    // Copies the button text into the summary label of its group. The Obj groups
                    // are told apart by the preference key taken from the hint.
                    if(obj instanceof Category){
                        tvCatego.setText(tv_text);
                    } else if(obj instanceof Brand){
                        tvBrand.setText(tv_text);
                    }
                    else if(obj instanceof Obj){
                        if(SharedPreUtil.ProStatus.equals(groupname)){
                            tvStatus.setText(tv_text);
                        }
                        else if(SharedPreUtil.ValuateType.equals(groupname)){
                            tvValuate.setText(tv_text);
                        }
                        else if(SharedPreUtil.SaleStatus.equals(groupname)){
                            tvSalestatus.setText(tv_text);
                        }
                    }

                } else {
                    // Unchecking only greys the button; the stored value is left as it is.
                    v.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    v.setTextColor(getResources().getColor(R.color.black_color));

                }
            }
        });

        // Restores the stored choice. An absent key defaults to "-2", which preselects the "全部"
        // entry of the status and sale groups. After bt_clear the key holds "", which matches no
        // button. setChecked runs after the listener is attached; while restoring, the listener
        // only colours the button and sets the label.
        if (pref.getShare().getString(groupName, "-2").equals(""+searchId)) {
            isRestoringChip = true;
            tv.setChecked(true);
            isRestoringChip = false;
        }

    }

    /**
     * Toggles a group's button area between shown and hidden and swaps the arrow icon. isOpen
     * belongs to this listener, so it starts false each time the panel is rebuilt.
     */
    private void setArrawClickListener(ImageView iv, final FlowLayout flowLayout) {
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

    /**
     * Values passed as arg1 through GoodsManagerHttp and returned in 1000 replies, where they
     * select how goodsHandler applies the reply.
     */
    public static final int FlayRefreshTop = 8;
    public static final int FlayLoadMoreCategoryChange = 6;
    public static final int FlayRefreshCategoryChange = 9;
    public static final int FlayLoadMoreEnd = 5;
    public static final int FlayInitquery = 3;
    /**
     * Result codes that searchFromCloud sends to myMessageHandler.
     */
    public static final int ADD_ITEM_ACTION_MSG2 = 12;
    public static final int ADD_ITEM_ACTION_MSG3 = 13;
    /**
     * Request code for the scanner activity; onActivityResult checks it.
     */
    public static final int ScanRequest = 5;
    /**
     * Top-level categories with "全部" at index 0. The UI thread reads this list, and so do the
     * query workers through CategoryPosition.
     */
    private List<Category> categorylist = new ArrayList<>();
    /**
     * Holds only the chosen category, shown in the side list after bt_confirm.
     */
    private List<Category> categorylist_copy = new ArrayList<>();
    /**
     * Runs on the main thread because it is created during field initialisation. what 1000 carries
     * the response text in obj, with arg1 selecting the handling. 1001, 1007 and 1002 show
     * failure, timeout and network-error dialogs with msg.obj as the message. Returning false lets
     * the handler's own handleMessage run as well.
     */
    private final Handler goodsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    Log.i(Tag, "msg.obj_OK=" + msg.obj);
                    etSearch.getText().toString().trim();
                    switch (msg.arg1) {
                        // Shows the delete icon when the search box has text and the scan icon
                        // when it is empty, then applies the reply.
                        case FlayInitquery://初始化
                            ProgressBarUtil.dismissBar();
                            if (!"".equals("" + etSearch.getText())) {
                                ivDelete.setVisibility(View.VISIBLE);
                                ivScan.setVisibility(View.GONE);
                            } else if ("".equals("" + etSearch.getText())) {
                                ivDelete.setVisibility(View.GONE);
                                ivScan.setVisibility(View.VISIBLE);
                            }

                            FlayInitquery(msg);
                            // pullToRefreshLayout stays null until the first pull gesture, so the
                            // initial, filter and row-click queries skip finishing a gesture.
                            if (pullToRefreshLayout != null) {
                                if (IsUp) {
                                    ((SimpleCategoryItemAdapter) lvCategory.getAdapter()).setSelectItem(CategoryPosition);
                                    pullToRefreshLayout.refreshFinish(0);
                                } else {
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }
                            }
                            break;
                        case FlayRefreshTop://已经是顶部了
                            Toast.makeText(mContext, "已经是顶部了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                // Ends the refresh animation with 1 instead of the 0 used after a
                                // successful load.
                                pullToRefreshLayout.refreshFinish(1);
                            }
                            break;
                        case FlayLoadMoreCategoryChange://加载更多更换分类
                            // The reply is the first page of a new category, so the list is
                            // replaced and the new category row is highlighted.
                            FlayInitquery(msg);
                            ((SimpleCategoryItemAdapter) lvCategory.getAdapter()).setSelectItem(CategoryPosition);
                            if (pullToRefreshLayout != null) {
                                if (IsUp) {
                                    pullToRefreshLayout.refreshFinish(0);
                                } else {
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }
                            }
                            break;
                        case FlayLoadMoreEnd://加载更多（到底部了)
                            // Ends the pull-up with 1 and shows a toast saying there is no more
                            // data.
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                            break;
                        case FlayRefreshCategoryChange: //下拉刷新更换分类后加载
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                // Sets currentPage to the reply's TotalPages and requests that
                                // page index with the category-change flag; a reply with
                                // TotalPages 4 leads to a request for PageIndex 4. Parse errors
                                // are dropped silently.
                                TotalPages = jsobj.getInt("TotalPages");
                                currentPage = TotalPages;
                                new Thread() {
                                    public void run() {
                                        HashMap m = new HashMap();
                                        m.put("PageIndex", currentPage);
                                        m.put("PageSize", PageSize);
                                        setAdance_filter(m);
                                        goodsMhttp.LsQuerryGoodsbyFilter("client/clientitems/ItemList", FlayLoadMoreCategoryChange, m);
                                    }
                                }.start();
                            } catch (Exception e) {
                            }
                            break;
                        // goodsHandler is also passed to LsItemPicAdapter. A reply with this flag
                        // and Code 0 shows a success toast, and any other Code shows the server's
                        // Message.
                        case LsAddGoodsActivity.FLAG_UPLOADIMG:
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                if (jsobj.optInt("Code") == 0) {
                                    Toast.makeText(mContext, "图片保存成功！", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, "图片保存失败" + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                case 1001:
                    // On failure the progress bar is dismissed first, so it does not stay on
                    // screen under the dialog.
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
            }
            return false;
        }
    });

    /**
     * Receives results of the cloud lookup on the main thread. Both create codes lead to showIfAdd
     * with the current search text, and 1001 and 1002 show msg.obj in a dialog.
     */
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_ITEM_ACTION_MSG2:
                    ProgressBarUtil.dismissBar();
                    showIfAdd("" + etSearch.getText());
                    break;
                case ADD_ITEM_ACTION_MSG3:
                    ProgressBarUtil.dismissBar();
                    showIfAdd("" + etSearch.getText());
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar();
                    MessageDialog dDialog = new MessageDialog(mContext, msg.obj.toString());
                    dDialog.show();
                    break;
            }
        }
    };

    /**
     * Looks up a scanned code in the cloud catalogue. ItemType "0" means the goods already exist,
     * and a toast says so. "1" fills searchItem from CreatedItem and asks whether to create it.
     * Any other type asks the same with searchItem null. Exceptions send 1001. A null response
     * sends nothing from here.
     */
    public void searchFromCloud(final String searchStr) {
        // Cleared first, so a stale item from an earlier lookup cannot reach showIfAdd.
        searchItem = null;
        ProgressBarUtil.showBar(mContext, R.string.PosAddSaleDialog_query);
        new Thread() {
            @Override
            public void run() {

                try {
                    JSONObject param = HttpHelper.getPostJson(mContext);
                    param.put("ItemCode", searchStr);
                    JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/CloudItemQuery", param,
                            myMessageHandler);
                    if (jsonResponse != null) {
                        if (jsonResponse.getString("ItemType").equalsIgnoreCase("0")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBarUtil.dismissBar();
                                    Toast.makeText(mContext, "商户后台已有商品,无需创建", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else if (jsonResponse.getString("ItemType").equalsIgnoreCase("1")) {

                                Gson gson = new Gson();
                                JSONObject obj = new JSONObject(jsonResponse.get("CreatedItem").toString());
                                // Gson fills the fields whose names match. The lines below copy
                                // the fields whose JSON names or types differ, such as Id into
                                // ItemId and the "Y"/"N" IsScore into a boolean.
                                searchItem = gson.fromJson(obj.toString(), Item.class);
                            try{
                                // getLong throws when Id is missing, which skips the remaining
                                // copies, but the item is still offered for creation.
                                searchItem.ItemId = obj.getLong("Id");
                                searchItem.IsStock = obj.optString("IsStock");
                                searchItem.AllowchangePrice = obj.optBoolean("AllowChangePrice");
                                String IsScore = obj.optString("IsScore");

                                // An IsScore value other than "Y" or "N" keeps whatever Gson set.
                                if ("Y".equals(IsScore)) {
                                    searchItem.IsScore = true;
                                } else if ("N".equals(IsScore)) {
                                    searchItem.IsScore = false;
                                }
                                searchItem.AllowDiscount = obj.optBoolean("AllowDiscount");
                                searchItem.AllowGive = obj.optBoolean("AllowGive");
                                searchItem.AllowPromotion = obj.optBoolean("AllowPromotion");
                                searchItem.AllowMemberDiscount = obj.optBoolean("AllowMemberDiscount");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                            // The original price starts equal to the sale price taken from the
                            // cloud item.
                            searchItem.OriginalPrice = searchItem.SalePrice;

                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG2;
                            myMessageHandler.sendMessage(msg);

                        } else {
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG3;
                            myMessageHandler.sendMessage(msg);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, "查询错误"));
                }

            }
        }.start();

    }

    /**
     * Asks whether to create goods for a code that was not found. Confirming opens the add screen
     * with isCreate 104 and either the cloud item or a new Item holding only the code. Cancelling
     * clears the search box, which refreshes the list with no Filter.
     */
    public void showIfAdd(final String searchStr) {
        MessageDialog dialog = new MessageDialog(mContext, "货号为" + searchStr + "的商品不存在，是否立即建档？", "建档", "不建档", 0);
        dialog.show();
        dialog.listenner = new MessageDialog.DialogLiatenner() {
            @Override
            public void sure() {
                Intent itent = new Intent();
                Bundle b = new Bundle();
                if (searchItem == null) {
                    searchItem = new Item();
                    searchItem.ItemCode = searchStr;
                }
                b.putSerializable("item", searchItem);
                itent.setClass(mContext, LsAddGoodsActivity.class);
                itent.putExtras(b);
                itent.putExtra("isCreate", 104);
                mContext.startActivity(itent);
            }

            @Override
            public void cancel() {
                etSearch.setText("");
            }
        };
    }

    /**
     * Installs a new adapter over calist. Clicking a row highlights it and loads page 0 of that
     * category, and sets CategoryPosition so load-more continues from there. A category stored in
     * preferences still overrides the clicked one in setAdance_filter.
     */
    private void InitCategory(final List<Category> calist) {
        final SimpleCategoryItemAdapter adapter_cate = new SimpleCategoryItemAdapter(calist, mContext);
        lvCategory.setAdapter(adapter_cate);
        // A transparent selector leaves the highlight to the adapter's setSelectItem.
        lvCategory.setSelector(new ColorDrawable(0));
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                adapter_cate.setSelectItem(position);
                new Thread() {
                    public void run() {
                        CategoryPosition = position;
                        currentPage = 0;
                        currentCategoryId = calist.get(position).getCategoryId();
                        HashMap m = new HashMap();
                        m.put("PageIndex", 0);
                        m.put("PageSize", PageSize);
                        setAdance_filter(m);
                        goodsMhttp.LsQuerryGoodsbyFilter("client/clientitems/ItemList", FlayInitquery, m);
                    }
                }.start();
            }
        });
    }

    /**
     * Parses a list reply. It takes Total, derives TotalPages by ceiling division (45 goods at 30
     * per page give 2), and copies each entry's basic fields into a new Item before replacing the
     * list adapter. Errors while parsing are printed, and the adapter is then not replaced.
     */
    private void FlayInitquery(final Message msg) {
        try {
            JSONObject jsobj = new JSONObject(msg.obj.toString());
            TotalCounts = jsobj.getInt("Total");
            TotalPages = (TotalCounts % PageSize == 0) ? TotalCounts / PageSize : TotalCounts / PageSize + 1;

            JSONArray ItemsJsoA = jsobj.getJSONArray("Items");
            itemlist.clear();
            for (int i = 0; i < ItemsJsoA.length(); i++) {
                Item item = new Item();
                JSONObject jso = ItemsJsoA.getJSONObject(i);
                item.ItemCode = jso.optString("ItemCode");
                item.ItemName = jso.optString("ItemName");
                item.ItemType = jso.optString("ItemType");
                item.ItemId = jso.optLong("ItemId");
                item.ImagePath = jso.optString("ImagePath");
                item.SalePrice = jso.optDouble("SalePrice");
                item.UnitName = jso.optString("UnitName");
                itemlist.add(item);
            }
            itemPicAdapter = new LsItemPicAdapter(itemlist, mContext, goodsHandler);
            pullableListView.setAdapter(itemPicAdapter);
            // Only an empty result that followed a scan starts the cloud lookup. isScan is cleared
            // in every case, so a later typed search that finds nothing does not start one.
            if (itemlist.size()==0&&isScan) {//且是扫描进来，进行联网查询
               searchFromCloud(etSearch.getText()+"");
            }
            isScan = false;
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Lets onResume skip its refresh on the first pass, because onCreate already sent the initial
     * query.
     */
    boolean isFirstCreate = true;
    /**
     * Colours the filter icon red when any of the five keys holds a value. On every resume after
     * the first, it reloads page 0 of the highlighted category, so the list shows changes made on
     * screens opened from here.
     */
    @Override
    protected void onResume() {
        Log.e("Main", "aty1 onResume");
        super.onResume();
        if (ivHighSearch != null) {
            String categoryIds = pref.getShare().getString(SharedPreUtil.category, "");
            String BrandIds = pref.getShare().getString(SharedPreUtil.brank, "");
            String ProStatusStr = pref.getShare().getString(SharedPreUtil.ProStatus, "");
            String ValuateTypeStr = pref.getShare().getString(SharedPreUtil.ValuateType, "");
            String SaleStatusStr = pref.getShare().getString(SharedPreUtil.SaleStatus, "");

            if ("".equals(categoryIds)&&"".equals(BrandIds)&&"".equals(ProStatusStr)&&"".equals(ValuateTypeStr)&&"".equals(SaleStatusStr)) {
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
            } else {
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
            }
        }
        if (!isFirstCreate){
            refresh();
        }
        isFirstCreate =false;
    }

    /**
     * The pending debounce callback is removed first, so a refresh cannot start after teardown;
     * the cached lists are then emptied and any vibration is cancelled.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(webthread);
        super.onDestroy();
        brands.clear();
        categorylist.clear();
        categorylist_copy.clear();
        itemlist.clear();
        obj_proStatus.clear();
        obj_denominate.clear();
        obj_saleStatus.clear();
        mVibrator.cancel();
    }
}
