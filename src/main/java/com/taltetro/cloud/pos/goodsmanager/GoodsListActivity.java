/*
 * Shows a store's goods as a paged server list beside a category column, with a search box,
 * barcode scanning and an advanced filter panel whose choices are saved in shared preferences.
 * onCreate fetches the category list on a worker thread. goodsHandler receives each server reply
 * on the main thread as a what-1000 message whose arg1 picks the branch; the category reply binds
 * the left column and starts the first goods load. Every goods request is filled in by
 * setAdance_filter from the search text, the saved filters and the current category. Pulling down
 * reloads page 1, pulling up moves to the next page or rolls into the next category, and a scan
 * that finds nothing starts a cloud lookup that offers to create the item.
 */
package com.taltetro.cloud.pos.goodsmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
 * The two scanner text hooks below override ScanInitActivity; MyPullToRefreshLayout calls
 * onRefresh for a pull-down and onLoadMore for a pull-up.
 */
public class GoodsListActivity extends ScanInitActivity implements
        MyPullToRefreshLayout.OnRefreshListener {

    public Context mContext;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;
    @BindView(R.id.loadstate_tv)
    TextView loadstateTv;
    @BindView(R.id.bt_clear)
    TextView btClear;
    @BindView(R.id.pullableListView)
    PullableListView pullableListView;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @BindView(R.id.lv_category)
    ListView lvCategory;
    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.loadstate_iv)
    ImageView loadstateIv;
    @BindView(R.id.pullup_icon)
    ImageView pullupIcon;
    @BindView(R.id.loading_icon)
    ImageView loadingIcon;
    @BindView(R.id.loadmore_view)
    RelativeLayout loadmoreView;
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.refresh_view)
    MyPullToRefreshLayout refreshView;
    @BindView(R.id.ly_brand)
    FlowLayout lyBrand;
    @BindView(R.id.ivaddgoods)
    ImageView ivaddgoods;
    @BindView(R.id.tvaddgoods)
    TextView tvaddgoods;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.layoutcontent)
    RelativeLayout layoutcontent;
    @BindView(R.id.ivbatchet)
    ImageView ivbatchet;
    @BindView(R.id.tvbatchet)
    TextView tvbatchet;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_highSearch)
    ImageView ivHighSearch;
    @BindView(R.id.main)
    FrameLayout main;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.iv_arraw_Status)
    ImageView ivArrawStatus;
    @BindView(R.id.ly_status)
    FlowLayout lyStatus;
    @BindView(R.id.tv_salestatus)
    TextView tvSalestatus;
    @BindView(R.id.iv_arraw_salestatus)
    ImageView ivArrawSalestatus;
    @BindView(R.id.ly_salestatus)
    FlowLayout lySalestatus;
    @BindView(R.id.tv_valuate)
    TextView tvValuate;
    @BindView(R.id.iv_arraw_Valuate)
    ImageView ivArrawValuate;
    @BindView(R.id.ly_valuate)
    FlowLayout lyValuate;
    @BindView(R.id.ly_frameLy)
    FrameLayout lyFrameLy;
    @BindView(R.id.tv_catego)
    TextView tvCatego;
    @BindView(R.id.iv_arraw_catego)
    ImageView ivArrawCatego;
    @BindView(R.id.ly_category)
    FlowLayout lyCategory;
    @BindView(R.id.tv_brand)
    TextView tvBrand;
    @BindView(R.id.iv_arraw_brand)
    ImageView ivArrawBrand;
    @BindView(R.id.lv_likequery)
    ListView lvLikequery;
    @BindView(R.id.ly_advance_query)
    ScrollView lyAdvanceQuery;
    @BindView(R.id.iv_addgoods)
    ImageView iv_Addgoods;
    @BindView(R.id.iv_addgoods2)
    ImageView iv_Addgoods2;
    @BindView(R.id.ly_addgoods)
    LinearLayout lyAddgoods;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    /**
     * Log tag, taken from the runtime class's simple name.
     */
    public String Tag = this.getClass().getSimpleName();
    public Vibrator mVibrator;
    StorkQueryHttp storkhttp;
    GoodsManagerHttp goodsMhttp;
    @BindView(R.id.head_view)
    RelativeLayout headView;
    /**
     * True while the advanced filter panel is showing; the back icon and the filter icon check it
     * so they close the panel instead of leaving or reopening.
     */
    private boolean isAdvanced;
    /**
     * Set only around the tv.setChecked call in setChildClickListener, so a chip restored from
     * preferences is restyled without writing its preference again or turning the filter icon red.
     */
    private boolean isRestoringChip;
    /**
     * Filled by searchFromCloud when the server returns a created item; showIfAdd builds a bare
     * Item holding only the code when it is still null.
     */
    private Item searchItem;
    /**
     * Page of the last goods request. Fresh loads set it to 1 but send PageIndex 0, and onLoadMore
     * increments it before sending, so successive pull-ups send 2, 3 and so on.
     */
    private  int currentPage = 1;
    /**
     * Category id sent as CategoryId when no category filter is saved.
     */
    private long currentCategoryId = 0;
    /**
     * TotalPages from the latest goods reply; onLoadMore compares currentPage against it to decide
     * between another page, ending, or rolling over.
     */
    private int TotalPages=0;
    /**
     * Index into categorylist of the category being paged; goodsHandler uses it to move the
     * highlight in the left column.
     */
    private int CategoryPosition = 0;
    /**
     * True for a pull-down refresh and false for a pull-up; the reply branch uses it to choose
     * refreshFinish or loadmoreFinish.
     */
    private boolean IsUp=false;
    MyPullToRefreshLayout pullToRefreshLayout;

    /**
     * Labels and ids are paired by index and turned into Obj lists in onCreate. The -2 entries
     * stand for "all", which setAdance_filter leaves out of the request.
     */
    public String[] proStatus = {"全部", "正常", "停购", "停售", "淘汰"};
    public long[] proStatusIds = {-2L, 0L, 1L, 2L, 3L};
    public String[] denominate = {"普通", "计重", "计数"};
    /**
     * setAdance_filter maps 4, 5 and 6 to MeasureFlag P, Z and S.
     */
    public long[] denominateIds = {4, 5, 6};
    public String[] saleStatus = {"全部", "畅销", "滞销"};
    /**
     * setAdance_filter maps 7 to SaleTypes TOP and 8 to Dull; -2 sends nothing.
     */
    public long[] saleStatusIds = {-2, 7, 8};
    public List<Obj> obj_proStatus = new ArrayList<Obj>();
    public List<Obj> obj_denominate = new ArrayList<Obj>();
    public List<Obj> obj_saleStatus = new ArrayList<Obj>();
    /**
     * Shared item list: each goods reply clears it and refills it from that reply alone, so a new
     * page replaces what was shown rather than adding to it.
     */
    List<Item> itemlist = new ArrayList<Item>();
    /**
     * Local brand and category lists that feed the filter chips, each with an extra id -4 entry at
     * the front; the left column uses categorylist instead.
     */
    List<Brand> brands;
    List<Category> categories;
    SharedPreUtil pref;


    /**
     * Time of the last edit to the search box, read by webthread to tell whether typing has
     * paused.
     */
    long cur_time;
    /**
     * Debounces the search box: each finished edit cancels the pending reload and schedules a new
     * one delaytime ms later.
     */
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
            Log.i(Tag,"afterTextChanged "+s.toString());
            // Example: edits at 0 ms and 150 ms. The second edit removes the first post, so only
            // the run at 350 ms stays, which sees 200 ms elapsed and reloads once.
            cur_time = System.currentTimeMillis();
            if(handler!=null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);// 每次输入完后发送一个延时操作
            }
        }
    };

    /**
     * Milliseconds used both as the post delay and as the minimum quiet time checked in webthread.
     */
    int delaytime = 200;
    private Handler handler = new Handler();
    /**
     * Handed to handler as a Runnable, so run() executes on the main looper; refresh starts its
     * own thread for the network call.
     */
    private Thread webthread = new Thread (new Runnable() {
        @Override
        public void run()  {
            long ms1 = System.currentTimeMillis();
            Log.i(Tag , (ms1-cur_time)+"<------------------Thread id "+Thread.currentThread().getId());
            // Reloads only if at least delaytime ms have passed since the last edit; a run that
            // comes sooner does nothing and leaves the work to the later post.
            if (ms1-cur_time >= delaytime){
                refresh();
            }
        }
    });

    boolean isFirstCreate = true;
    /**
     * categorylist holds the server categories in the order received and is what CategoryPosition
     * indexes; categorylist_copy holds the single category shown after a confirmed filter.
     */
    private List<Category> categorylist = new ArrayList<Category>();
    private List<Category> categorylist_copy = new ArrayList<Category>();

    /**
     * Recreated on every goods reply; kept so the picture toggle can call notifyDataSetChanged on
     * the current one.
     */
    ItemPicAdapter itemPicAdapter;

    /**
     * Posts to the UI thread before touching the EditText; the new text then fires the watcher and
     * a debounced search.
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

    /**
     * Sets the text directly, so this hook has to be called on the main thread, where views may be
     * touched.
     */
    @Override
    public void setD5500EtSearchTxt(String result) {
        etSearch.setText(result);
    }

    /**
     * Views must be bound before any listener or helper uses them. Both HTTP helpers are given
     * goodsHandler for their replies, and the first goods load waits for the category reply
     * instead of starting here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e("Main","aty1 onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_goodslist);
        ButterKnife.bind(this);
        mContext = this;
        mVibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        refreshView.setOnRefreshListener(this);
        pref = new SharedPreUtil(this);
        storkhttp = new StorkQueryHttp(mContext, goodsHandler);
        goodsMhttp = new GoodsManagerHttp(mContext,goodsHandler);

        // Puts a -4 entry first, which setAdance_filter treats as no brand filter; this happens
        // only when listAll returns a list.
        brands = Brand.listAll(Brand.class);
        if(brands!=null) {
            Brand brand = new Brand();
            brand.BrandId = -4;
            brand.Name = "全部";
            brands.add(0, brand);
        }
        // Same -4 front entry for categories, which means no CategoryId is sent at all.
        categories = Category.listAll(Category.class);
        if(categories!=null) {
            Category category = new Category();
            category.setCategoryId(-4);
            category.setName("全部");
            categories.add(0,category);
        }

        // Builds one Obj per label, using the id at the same index.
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
        for(int i=0;i<saleStatus.length;i++) {
            Obj obj = new Obj();
            obj.setId(saleStatusIds[i]);
            obj.setName(saleStatus[i]);
            obj_saleStatus.add(obj);
        }

        // Registered after setup; from here on every text change, including scanned text,
        // schedules a debounced reload.
        etSearch.addTextChangedListener(mTextWatcher);
        // Closed by goodsHandler when the first what-1000 reply arrives.
        ProgressBarUtil.showBar(mContext, "稍等..");
        new Thread() {

            @Override
            public void run() {
                storkhttp.onQuerryCategory("client/clientitems/GetCategorieList", FlayInitCategoquery);
            }
        }.start();
    }


    /**
     * Counts load-more calls; it is only logged.
     */
    int index = 0;
    /**
     * A pull-down keeps the layout so the reply can finish it; IsUp true makes the reply call
     * refreshFinish and re-highlight CategoryPosition.
     */
    @Override
    public void onRefresh(MyPullToRefreshLayout pullToRefreshLayout) {
        IsUp = true;
        this.pullToRefreshLayout = pullToRefreshLayout;
        refresh();
    }
    /**
     * Reloads the first page (page 1) for the category at CategoryPosition with the current
     * filters. It needs categorylist to already hold that position.
     */
    private void refresh() {
        new Thread() {

            @Override
            public void run() {
                // Runs on the worker thread. PageIndex 0 is paired with currentPage 1, so the next
                // pull-up asks for PageIndex 2.
                currentCategoryId = categorylist.get(CategoryPosition).getCategoryId();
                currentPage = 1;

                // The map becomes the request parameters: the fixed page size plus whatever
                // setAdance_filter adds.
                HashMap m = new HashMap();
                m.put("PageIndex", 0);
                m.put("PageSize", 30);
                setAdance_filter(m);
                goodsMhttp.QuerryGoodsbyFilter("client/clientitems/ItemsList",
                        FlayInitquery,m);


            }
        }.start();
    }



    /**
     * A pull-up either fetches the next page of the same query, sends FlayLoadMoreEnd through
     * goodsHandler when nothing is left, or, in the single-condition case, moves on to the next
     * category.
     */
    @Override
    public void onLoadMore(final MyPullToRefreshLayout pullToRefreshLayout) {
        IsUp = false;
        this.pullToRefreshLayout = pullToRefreshLayout;
        Log.i(Tag,"<--count-->"+index);
        index++;
        new Thread() {

            @Override
            public void run() {

                // Incremented before the checks. Example with TotalPages 3: pull-ups ask for 2,
                // then 3, and the next one finds 4 greater than 3.
                currentPage++;
                // A non-empty value under the literal key "类别" counts as the multi-condition case,
                // where paging ends at TotalPages instead of moving to another category.
                String categoryIds = pref.getShare().getString("类别", "");
                if(!"".equals(categoryIds)){ //多条件的情况
                    if(currentPage<=TotalPages) {
                        HashMap m = new HashMap();
                        m.put("PageIndex", currentPage);
                        m.put("PageSize", 30);
                        setAdance_filter(m);
                        goodsMhttp.QuerryGoodsbyFilter("client/clientitems/ItemsList",
                                FlayInitquery,m);
                    } else {
                        // Pulls currentPage back to TotalPages so each further pull-up goes over
                        // the limit again and ends again.
                        currentPage = TotalPages;
                        Log.i(Tag,"<--end-->");
                        // The end notice uses the same what 1000 / arg1 form as network replies,
                        // so goodsHandler handles it on the main thread.
                        Message msg = Message.obtain();
                        msg.what = 1000;
                        msg.arg1 = FlayLoadMoreEnd;
                        goodsHandler.sendMessage(msg);
                    }
                } else { //单条件
                    if (currentPage<=TotalPages) {
                        HashMap m = new HashMap();
                        m.put("PageIndex", currentPage);
                        m.put("PageSize", 30);
                        setAdance_filter(m);
                        goodsMhttp.QuerryGoodsbyFilter("client/clientitems/ItemsList",
                                FlayInitquery, m);
                    } else if (CategoryPosition>=categorylist.size()-1 && currentPage>TotalPages){
                        CategoryPosition = categorylist.size()-1;
                        currentPage = TotalPages;
                        Log.i(Tag,"<--end-->");
                        Message msg = Message.obtain();
                        msg.what = 1000;
                        msg.arg1 = FlayLoadMoreEnd;
                        goodsHandler.sendMessage(msg);
                    } else {
                        // Otherwise paging rolls over into the next category from its page 1. The
                        // FlayLoadMoreCategoryChange reply also moves the left-list highlight.
                        CategoryPosition++;
                        // This rollover request sends PageIndex 1 with currentPage 1, while fresh
                        // loads send 0.
                        currentPage = 1;
                        currentCategoryId = categorylist.get(CategoryPosition).getCategoryId();
                        HashMap m = new HashMap();
                        m.put("PageIndex", currentPage);
                        m.put("PageSize", 30);
                        setAdance_filter(m);
                        goodsMhttp.QuerryGoodsbyFilter("client/clientitems/ItemsList",
                                FlayLoadMoreCategoryChange,m);
                    }
                }
            }
        }.start();
    }

    /**
     * Adds filter keys to a request map from the search box and the five saved preferences. An
     * empty preference means unset; the -4 and -2 "all" ids add nothing except in the category
     * rule, where -4 sends no CategoryId at all.
     */
    private void setAdance_filter(HashMap m) {
        String LikeStr = etSearch.getText().toString().trim();
        // The same trimmed text is sent as code, name and mnemonic, and nothing is added when the
        // box is blank.
        if (!"".equals(LikeStr)) {
            m.put("ItemCode", LikeStr);
            m.put("ItemName", LikeStr);
            m.put("Mnemonic", LikeStr);
        }

        // A saved category wins over the left column. Example: saved "12" sends CategoryId "12";
        // saved "-4" sends none; nothing saved sends currentCategoryId as a long.
        String CategoryId = pref.getShare().getString(pref.category, "");
        if (!"".equals(CategoryId)) {
            if (!"-4".equals(CategoryId))     //全部
                m.put("CategoryId", CategoryId);
        } else
            m.put("CategoryId", currentCategoryId);
        // A saved brand other than -4 is sent as text; an empty or -4 value sends no BrandId.
        String BrandId = pref.getShare().getString(pref.brank, "");
        if (!"".equals(BrandId)) {
            if (!"-4".equals(BrandId)) {
                m.put("BrandId", BrandId);
            }
        }
        // A saved status other than -2 (all) is sent as Status.
        String proStatuStr = pref.getShare().getString(pref.ProStatus, "");
        if (!"".equals(proStatuStr)) {
            if (!"-2".equals(proStatuStr))       //全部
                m.put("Status", proStatuStr);
        }

        // Only the ids 4, 5 and 6 produce a MeasureFlag; any other saved value adds nothing.
        String ValuateTypeStr = pref.getShare().getString(pref.ValuateType, "");
        if (!"".equals(ValuateTypeStr)) {

            if (ValuateTypeStr.equals("4")) {  //普通
                m.put("MeasureFlag", "P");
            } else if (ValuateTypeStr.equals("5")) {
                m.put("MeasureFlag", "Z");
            } else if (ValuateTypeStr.equals("6")) {
                m.put("MeasureFlag", "S");
            }
        }

        // Only 7 and 8 produce SaleTypes; -2 and any other value add nothing.
        String SaleStatusStr = pref.getShare().getString(pref.SaleStatus, "");
        if (!"".equals(SaleStatusStr)) {
            if (!"-2".equals(SaleStatusStr))     //全部
                if (SaleStatusStr.equals("7")) {  //畅销
                    m.put("SaleTypes", "TOP");
                } else if (SaleStatusStr.equals("8")) {
                    m.put("SaleTypes", "Dull");
                }
        }
    }
    /**
     * A scan result fills the search box, and the watcher then schedules the reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ScanRequest){
            if (resultCode == ScanstorkActivity.RESULT_CODE){
                String code = data.getStringExtra("code");
                etSearch.setText(code);
                // Set right after setText but before the debounced reply, which comes at least
                // delaytime ms later, so FlayInitquery sees it and can start a cloud lookup when
                // the list is empty.
                isScan = true;
            }
        }
    }

    /**
     * Request code 0 matches the camera request made from the scan icon; the scanner opens only
     * when that one permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0){
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(mContext, "相机授权成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, ScanstorkActivity.class);
                startActivityForResult(intent, ScanRequest);
            }else {
                Toast.makeText(mContext, "相机授权失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles every clickable control in the header, the filter panel and the add-goods prompt.
     */
    @OnClick({R.id.iv_wback,
                R.id.bt_clear,
                R.id.bt_confirm,
                R.id.iv_scan,
                R.id.iv_delete,
                R.id.iv_highSearch,
                R.id.iv_search,
                R.id.iv_addgoods,
                R.id.ivaddgoods,
                R.id.tvaddgoods,
                R.id.ivbatchet, R.id.tvbatchet, R.id.iv_addgoods2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                // With the filter panel open, back closes the panel and stays on the screen.
                if (!isAdvanced) {
                    onBackPressed();
                } else {
                    isAdvanced = false;
                    lyAdvanceQuery.setVisibility(View.GONE);
                }
                break;
            // Resets all filters to empty strings rather than removing them. onResume and
            // setAdance_filter treat "" as unset, and the "-2" restore default in
            // setChildClickListener no longer matches, so no chip is checked on the next open.
            case R.id.bt_clear:
                tvCatego.setText("");
                tvBrand.setText("");
                tvStatus.setText("");
                tvValuate.setText("");
                tvSalestatus.setText("");
                SharedPreferences.Editor edit = pref.getShare().edit();
                edit.putString(pref.category, "");
                edit.putString(pref.brank, "");
                edit.putString(pref.ProStatus, "");
                edit.putString(pref.ValuateType, "");
                edit.putString(pref.SaleStatus, "");
                edit.commit();
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
                // Rebinds the full category list in place of the single-category copy shown after
                // a confirm.
                InitCategory(categorylist);
                ProgressBarUtil.showBar(mContext, "稍等..");
                new Thread() {
                    @Override
                    public void run() {
                        // This reload also starts paging over from the first category.
                        CategoryPosition = 0;
                        currentCategoryId = categorylist.get(0).getCategoryId();
                        currentPage = 1;
                        HashMap m = new HashMap();
                        m.put("PageIndex", 0);
                        m.put("PageSize", 30);
                        // This request goes straight to the first category and skips
                        // setAdance_filter, so no search text or filters are sent.
                        m.put("CategoryId",currentCategoryId);
                        goodsMhttp.QuerryGoodsbyFilter("client/clientitems/ItemsList",
                                FlayInitquery, m);
                    }
                }.start();
                lyAdvanceQuery.setVisibility(View.GONE);
                isAdvanced = false;
                break;
            case R.id.bt_confirm:  //高级查询逻辑
                lyAdvanceQuery.setVisibility(View.GONE);
                isAdvanced = false;
                // Works on a thread; the view changes inside are posted back with runOnUiThread.
                new Thread(){
                    @Override
                    public void run() {

                            // Finds the saved category in categorylist by comparing ids as text
                            // and shows only that entry, with a red filter icon. The loop stops at
                            // the first match; with no match the left column is left as it was.
                            categorylist_copy = new ArrayList<Category>();
                            String categoryIds = pref.getShare().getString(pref.category, "");
                            for (int i = 0; i < categorylist.size(); i++) {
                                long caid = categorylist.get(i).getCategoryId();

                                if (categoryIds.equals(caid + "")) {
                                    Category category = new Category();
                                    category.setCategoryId(categorylist.get(i).getCategoryId());
                                    category.setCode(categorylist.get(i).getCode());
                                    category.setName(categorylist.get(i).getName());
                                    categorylist_copy.add(0,category);
                                    ((Activity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                                            final SimpleCategoryItemAdapter adapter_cate = new SimpleCategoryItemAdapter(categorylist_copy,
                                                    mContext);
                                            lvCategory.setAdapter(adapter_cate);
                                        }
                                    });
                                    break;
                                }
                            }

                        // Loads page 1 with all saved filters; the saved category, when present,
                        // replaces currentCategoryId in the request.
                        currentPage = 1;
                        HashMap m = new HashMap();
                        m.put("PageIndex", 0);
                        m.put("PageSize", 30);
                        setAdance_filter(m);
                        goodsMhttp.QuerryGoodsbyFilter("client/clientitems/ItemsList",
                                FlayInitquery, m);
                    }
                }.start();
                break;
            case R.id.iv_scan:
                // 申请相机权限

                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 0 is the one checked in onRequestPermissionsResult, which opens
                    // the scanner once access is granted.
                    ActivityCompat.requestPermissions((Activity) mContext,
                            new String[]{Manifest.permission.CAMERA}, 0);
                    return;
                } else {
                    Intent intent = new Intent(this, ScanstorkActivity.class);
                    startActivityForResult(intent, ScanRequest);
                }
                break;
            // Clearing the text also fires the watcher, so the list reloads without a search term.
            case R.id.iv_delete:
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                ivScan.setVisibility(View.VISIBLE);
                break;
            // Each opening rebuilds every chip group from scratch, so the chips reflect the saved
            // preferences through setChildClickListener.
            case R.id.iv_highSearch:
                if (!isAdvanced) {
                    isAdvanced = true;

                    lvLikequery.setVisibility(View.GONE);
                    lyAdvanceQuery.setVisibility(View.VISIBLE);
                    try {
                        LayoutInflater inflater = LayoutInflater.from(mContext);

                        // Category and brand chips appear only when the local lists were loaded;
                        // the three fixed groups are always built.
                        if(categories!=null) {
                            FlowLayout ly_category = (FlowLayout) findViewById(R.id.ly_category);
                            ly_category.removeAllViews();
                            ImageView iv_catego = (ImageView) findViewById(R.id.iv_arraw_catego);
                            setArrawClickListener(iv_catego, ly_category);

                            for (int i = 0; i < categories.size(); i++) {
                                RadioButton tv = (RadioButton) inflater.inflate(R.layout.advance_search_tv, ly_category, false);
                                setChildClickListener(ly_category, categories.get(i), tv, SharedPreUtil.category);
                                ly_category.addView(tv);
                            }
                        }

                        if(brands!=null) {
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
            // All three add-goods controls open the editor with isCreate 101.
            case R.id.iv_addgoods:
            case R.id.tvaddgoods:
            case R.id.ivaddgoods:
                Intent it_addgoods = new Intent(mContext, AddGoodsActivity.class);
                it_addgoods.putExtra("isCreate", 101);
                startActivity(it_addgoods);
                break;
            case R.id.tvbatchet:
            // ItemPicAdapter.isShowed is read through the class rather than the instance, so the
            // toggle affects every adapter, including those built by later replies.
            case R.id.ivbatchet:  //显示或隐藏itempic
                if (ItemPicAdapter.isShowed) {
                    ItemPicAdapter.isShowed = false;
                } else {
                    ItemPicAdapter.isShowed = true;
                }
                if (itemPicAdapter != null) {
                    itemPicAdapter.notifyDataSetChanged();
                }
                break;
            // Hides the add-goods prompt.
            case R.id.iv_addgoods2:
                lyAddgoods.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Turns one Brand, Category or Obj into a filter chip for groupName. Checking a chip saves its
     * id under that group, so the latest check is the group's value; unchecking only restores the
     * gray style and leaves the saved id in place.
     */
    private void setChildClickListener(FlowLayout fly, Object obj, RadioButton tv, final String groupName) throws JSONException {
        String childname = null;
        long searchId = -1;
        if(obj instanceof  Category) {
            childname = ((Category) obj).getName();
            searchId = ((Category) obj).getCategoryId();
        } else if(obj instanceof Brand) {
            childname = ((Brand) obj).Name;
            searchId = ((Brand) obj).BrandId;
        } else if (obj instanceof  Obj) {
            childname = ((Obj) obj).getName();
            searchId = ((Obj) obj).getId();
        }
        // An object that is none of the three types leaves searchId at -1 and gets no text, hint,
        // listener or restore.
        if(searchId!=-1) {
            Log.i(Tag, "childname" + childname);
            tv.setText(childname);
            // The hint carries the data the listener needs. Example: brand id 7 in group g gives
            // "7 # g", which is split back into 7 and g.
            tv.setHint(searchId + " # " + groupName);
            tv.setId(View.generateViewId());
            tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    String tv_text = v.getText().toString();
                    String hint = v.getHint().toString();
                    long searchId = Long.parseLong(hint.split(" # ")[0]);
                    String groupname = hint.split(" # ")[1];
                    if (isChecked) {
                        // Skipped while restoring, so opening the panel changes neither the
                        // preference nor the icon.
                        if (!isRestoringChip) {
                            SharedPreferences.Editor edit = pref.getShare().edit();
                            edit.putString(groupname, searchId + "");
                            edit.commit();
                        }
                        v.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                        v.setTextColor(getResources().getColor(R.color.white));
                        if (!isRestoringChip) {
                            ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
                        }
                        // Copies the chip's label into its group's summary text; Obj chips are
                        // told apart by group name.
                        if (obj instanceof Category) {
                            tvCatego.setText(tv_text);
                        } else if (obj instanceof Brand) {
                            tvBrand.setText(tv_text);
                        } else if (obj instanceof  Obj) {
                            if (SharedPreUtil.ProStatus.equals(groupname)) {
                                tvStatus.setText(tv_text);
                            } else if (SharedPreUtil.ValuateType.equals(groupname)) {
                                tvValuate.setText(tv_text);
                            } else if (SharedPreUtil.SaleStatus.equals(groupname)) {
                                tvSalestatus.setText(tv_text);
                            }
                        }
                    } else {
                        // Only the look changes on uncheck.
                        v.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                        v.setTextColor(getResources().getColor(R.color.black_color));
                    }
                }
            });

            // Missing keys default to "-2". Example: with no status saved, the "all" status entry
            // (id -2) shows checked, and so does the "all" sale-status entry; a key cleared to ""
            // matches nothing.
            if(pref.getShare().getString(groupName,"-2").equals("" + searchId)) {
                isRestoringChip = true;
                tv.setChecked(true);
                isRestoringChip = false;
            }
        }
    }

    /**
     * Each open of the panel makes a new listener whose isOpen starts false, so the first tap
     * always expands the group and turns the arrow down.
     */
    private void setArrawClickListener(ImageView iv, final FlowLayout flowLayout ) {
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
     * Reads TotalPages and the Items array from the reply text and rebuilds the list and its
     * adapter. A missing field drops into the catch, which leaves the old list and isScan
     * untouched.
     */
    private void FlayInitquery(Message msg) {
        try {
            JSONObject jsobj = new JSONObject(msg.obj.toString());
            TotalPages = jsobj.getInt("TotalPages");
            JSONArray ItemsJsoA = jsobj.getJSONArray("Items");

            itemlist.clear();
            for (int i = 0; i < ItemsJsoA.length(); i++) {
                Item item = new Item();
                JSONObject jso = ItemsJsoA.getJSONObject(i);
                item.ItemCode = jso.optString("ItemCode");
                item.ItemName = jso.optString("ItemName");
                item.ItemId = jso.optLong("Id");
                item.ImagePath = jso.optString("ImagePath");
                item.SalePrice = jso.optDouble("SalePrice");
                item.UnitName=jso.optString("UnitName");
                itemlist.add(item);
            }
            itemPicAdapter = new ItemPicAdapter(itemlist, mContext, goodsHandler);
            pullableListView.setAdapter(itemPicAdapter); //刷新列表
            // An empty result for scanned text starts the cloud lookup; isScan is then cleared
            // after every parsed reply, so typed searches never do this.
            if (itemlist.size() == 0 && isScan) {
                searchFromCloud(etSearch.getText() + "");
            }
            isScan = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Queries the cloud item service on a worker thread and reports back through myMessageHandler:
     * ItemType "0" means the item already exists, "1" carries a created item, and anything else
     * means none was found.
     */
    public  void searchFromCloud(final String searchStr) {
        searchItem = null;
        ProgressBarUtil.showBar(mContext, R.string.PosAddSaleDialog_query);

        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject param = HttpHelper.getPostJson(mContext);
                    param.put("ItemCode", searchStr);
                    JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,
                            "client/clientitems/CloudItemQuery", param, myMessageHandler);

                    if (jsonResponse != null) {
                        // Only the "0" branch closes the progress bar itself; the other outcomes
                        // go through myMessageHandler, which closes it.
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
                            // Gson fills the fields that match Item; the id is then read
                            // separately from "Id", and a missing one only prints the error.
                            searchItem = gson.fromJson(obj.toString(), Item.class);
                            try {
                                searchItem.ItemId = obj.getLong("Id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The original price starts equal to the sale price.
                            searchItem.OriginalPrice = searchItem.SalePrice;
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG2;
                            myMessageHandler.sendMessage(msg);

                        } else {
                            // Any other ItemType still offers creation, with searchItem left null.
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG3;
                            myMessageHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors, including a missing ItemType, reach the user as a 1001 dialog on
                    // myMessageHandler.
                    myMessageHandler.sendMessage(
                            myMessageHandler.obtainMessage(1001, "查询错误"));
                }
            }
        }.start();
    }
    /**
     * Asks whether to create the missing item. Confirming opens the editor with isCreate 104 and
     * the item in the extras.
     */
    public void showIfAdd( final String searchStr) {
        MessageDialog dialog = new MessageDialog(mContext, "货号为" + searchStr + "的商品不存在，是否立即建档？", "建档", "不建档",
                0);
        dialog.show();
        dialog.listenner = new MessageDialog.DialogLiatenner() {
            @Override
            public void sure() {
                Intent itent = new Intent();
                Bundle b = new Bundle();
                // Without a cloud result only the searched code is passed on.
                if (null == searchItem) {
                    searchItem = new Item();
                    searchItem.ItemCode = searchStr;
                }
                b.putSerializable("item", searchItem);
                itent.setClass(mContext, AddGoodsActivity.class);
                itent.putExtras(b);
                itent.putExtra("isCreate", 104);
                mContext.startActivity(itent);
            }

            @Override
            public void cancel() {
                // Declining clears the search box, which in turn reloads the list without a search
                // term.
                etSearch.setText("");
            }
        };
    }

    /**
     * Binds the category column; a tap highlights it and reloads the first page of that category
     * with the current filters.
     */
    private void InitCategory(final List<Category> calist) {
        final SimpleCategoryItemAdapter adapter_cate = new SimpleCategoryItemAdapter(calist, mContext);
        lvCategory.setAdapter(adapter_cate);
        lvCategory.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                                    long id) {
                // The highlight moves right away, before the request is made; the reply then
                // replaces the list.
                adapter_cate.setSelectItem(position);
                new Thread() {
                    @Override
                    public void run() {

                        CategoryPosition =position;
                        currentPage = 1;
                        currentCategoryId = calist.get(position).getCategoryId();
                        HashMap m = new HashMap();
                        m.put("PageIndex", 0);
                        m.put("PageSize", 30);

                            setAdance_filter(m);
                            goodsMhttp.QuerryGoodsbyFilter("client/clientitems/ItemsList",
                                    FlayInitquery, m);
                    }
                }.start();
            }
        });
    }

    /**
     * ScanRequest is a request code for startActivityForResult; the 12 and 13 values are what
     * codes for myMessageHandler.
     */
    public static final int ADD_ITEM_ACTION_MSG2 = 12, ADD_ITEM_ACTION_MSG3 = 13, ScanRequest = 5;

    /**
     * Values of arg1 in what-1000 messages to goodsHandler; the same constants are the flags
     * passed to the query calls.
     */
    public static final int FlayInitquery = 3,FlayInitCategoquery=4,FlayLoadMoreEnd=5,FlayLoadMoreCategoryChange=6
                         ,FlayRefreshTop=8,FlayRefreshCategoryChange=9;

    /**
     * Runs on the main thread and handles network replies and the local end notice. what 1000 is a
     * result, split by arg1; 1001, 1002 and 1007 show an error dialog.
     */
    private final Handler goodsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000://命令集合
                    // Every result closes the progress bar first, whatever arg1 is.
                    ProgressBarUtil.dismissBar(mContext);
                    Log.i(Tag, "msg.obj_OK=" + msg.obj );
                    etSearch.getText().toString().trim();
                    switch (msg.arg1) {
                        case FlayInitquery:
                            // With text in the box the clear icon replaces the scan icon; with an
                            // empty box the scan icon comes back.
                            if(!"".equals(etSearch.getText()+"")){
                                ivDelete.setVisibility(View.VISIBLE);
                                ivScan.setVisibility(View.GONE);}
                            else if("".equals(etSearch.getText()+"")){
                                ivDelete.setVisibility(View.GONE);
                                ivScan.setVisibility(View.VISIBLE);}
                            FlayInitquery(msg);
                            // The layout is kept from the last gesture, so replies to later
                            // queries, such as a category tap, also finish it using that gesture's
                            // IsUp.
                            if(pullToRefreshLayout!=null) {
                                if(IsUp==true) {
                                    ((SimpleCategoryItemAdapter) lvCategory.getAdapter()).setSelectItem(CategoryPosition);
                                    pullToRefreshLayout.refreshFinish(0);
                                } else {
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }
                            }
                            break;
                        case FlayInitCategoquery:
                            try {
                                // Appends the categories in server order, binds the left column,
                                // then loads the first page of the first category. That get(0)
                                // needs at least one category, and parse errors are dropped
                                // silently.
                                JSONObject Datajs = new JSONObject(msg.obj.toString());
                                JSONArray Categories = Datajs.getJSONArray("Categories");
                                for (int i = 0; i < Categories.length(); i++) {
                                    JSONObject list = Categories.getJSONObject(i);
                                    long id = list.getLong("Id");
                                    String code = list.getString("Code");
                                    String name = list.getString("Name");
                                    Category caeggory = new Category();
                                    caeggory.setCategoryId(id);
                                    caeggory.setCode(code);
                                    caeggory.setName(name);
                                    categorylist.add(caeggory);
                                }

                                InitCategory(categorylist);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        currentCategoryId = categorylist.get(0).getCategoryId();
                                        HashMap m = new HashMap();
                                        m.put("PageIndex", 0);
                                        m.put("PageSize", 30);
                                        setAdance_filter(m);
                                        goodsMhttp.QuerryGoodsbyFilter("client/clientitems/ItemsList",
                                                FlayInitquery,m);
                                    }
                                }.start();
                            } catch (Exception e) {
                            }
                            break;
                        // Finishes with 1 rather than 0 after telling the user there is nothing
                        // more.
                        case FlayLoadMoreEnd:
                            Toast.makeText(mContext,"没有更多数据了",Toast.LENGTH_LONG).show();
                            if(pullToRefreshLayout!=null) {
                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                            break;
                        case FlayLoadMoreCategoryChange:
                            // The rollover reply shows the new category's items and moves the
                            // highlight to the position onLoadMore stepped to.
                            FlayInitquery(msg); //刷新商品
                             ((SimpleCategoryItemAdapter)lvCategory.getAdapter()).setSelectItem(CategoryPosition);
                                if(pullToRefreshLayout != null) {
                                    if(IsUp==true)
                                        pullToRefreshLayout.refreshFinish(0);
                                    else
                                        pullToRefreshLayout.loadmoreFinish(0);
                                }
                            break;
                        case FlayRefreshTop:
                            Toast.makeText(mContext,"已经是顶部了",Toast.LENGTH_LONG).show();
                            if(pullToRefreshLayout != null) {
                                // Ends the pull-down with 1, after a toast saying the top has been
                                // reached.
                                pullToRefreshLayout.refreshFinish(1);
                            }
                            break;
                        case FlayRefreshCategoryChange:
                            try {
                                // Sets currentPage to TotalPages from this reply and fetches that
                                // last page, whose reply goes through the
                                // FlayLoadMoreCategoryChange branch.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                TotalPages = jsobj.getInt("TotalPages");
                                currentPage = TotalPages;

                                new Thread() {
                                    @Override
                                    public void run() {
                                        HashMap m = new HashMap();
                                        m.put("PageIndex", currentPage);
                                        m.put("PageSize", 30);
                                        setAdance_filter(m);
                                        goodsMhttp.QuerryGoodsbyFilter("client/clientitems/ItemsList",
                                                FlayLoadMoreCategoryChange,m);
                                    }
                                }.start();
                                    // Leaves the switch once the thread has started; the break
                                    // below is reached only after an exception.
                                    break;
                            } catch (Exception e) {

                            }
                            break;
                        // Upload replies use Code 0 for success; otherwise the server's Message is
                        // added to the failure toast.
                        case AddGoodsActivity.FLAG_UPLOADIMG:
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                if (0 == jsobj.optInt("Code")) {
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
                // 1001 shows msg.obj under an operation-failed title; 1002 and 1007 do the same
                // for network errors and timeouts.
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                    break;
                case 1002://网络访问错误
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                    break;

                case 1007://网络访问超时
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; it is not overridden
            // here.
            return false;
        }
    });

    /**
     * Handles the outcome of searchFromCloud on the main thread and closes its progress bar in
     * every branch.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001://响应失败
                case 1002:
                    ProgressBarUtil.dismissBar();
                    MessageDialog dDialog = new MessageDialog(
                            mContext, msg.obj.toString());
                    dDialog.show();
                    break;
                // A found item and a missing item both lead to showIfAdd; they differ only in
                // whether searchItem has been filled.
                case ADD_ITEM_ACTION_MSG2:
                    ProgressBarUtil.dismissBar();
                    showIfAdd(etSearch.getText() + "");
                    break;
                case ADD_ITEM_ACTION_MSG3:
                    ProgressBarUtil.dismissBar();
                    showIfAdd(etSearch.getText() + "");

                    break;
            }
        }
    };
    /**
     * Sets the filter icon from the saved preferences: gray when all five are empty, red
     * otherwise.
     */
    @Override
    protected void onResume() {
        Log.e("Main","aty1 onResume");
        super.onResume();

        if (ivHighSearch != null) {
            String categoryIds = pref.getShare().getString(pref.category, "");
            String BrandIds = pref.getShare().getString(pref.brank, "");
            String ProStatusStr = pref.getShare().getString(pref.ProStatus, "");
            String ValuateTypeStr = pref.getShare().getString(pref.ValuateType, "");
            String SaleStatusStr = pref.getShare().getString(pref.SaleStatus, "");

            if ("".equals(categoryIds) && "".equals(BrandIds) && "".equals(ProStatusStr)
                    && "".equals(ValuateTypeStr) && "".equals(SaleStatusStr))
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter));
            else
                ivHighSearch.setImageDrawable(getResources().getDrawable(R.drawable.advance_filter_red));
        }
        // The first resume is skipped because onCreate's category reply does the first load; later
        // resumes, for example back from the editor, reload page 1 of CategoryPosition.
        if (!isFirstCreate) {
            refresh();
        }
        isFirstCreate = false;
    }

    /**
     * Removes the pending debounced search first so it cannot reload after the screen is gone,
     * then empties the shared lists.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(webthread);
        super.onDestroy();

        categories.clear();
        brands.clear();
        categorylist.clear();
        categorylist_copy.clear();
        itemlist.clear();
        obj_proStatus.clear();
        obj_denominate.clear();
        obj_saleStatus.clear();

        mVibrator.cancel();
    }

    /**
     * Set when a scan fills the search box and cleared by FlayInitquery after the next parsed
     * goods reply.
     */
    boolean isScan;


}
