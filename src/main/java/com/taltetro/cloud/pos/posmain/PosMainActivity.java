/*
 * Runs the point-of-sale cart screen. Three fragments in a ViewPager (category picking, search and
 * no-barcode entry) add Item objects to the shared cart `list`, and caculate and cucalaterAmt
 * total that list into the bottom bar. Checkout splits member-card lines through checkCardItem and
 * editItem, then hands the list, bill and salesman to ClearingActivity. Its results, and those of
 * the member, held-bill, scan and add-item screens, return through onActivityResult. Barcodes
 * arrive by device-specific paths chosen by the stored posType (broadcast receivers, handlers, key
 * events or an LD presenter), and all of them end in mSearchNameFrag.onQuerry. The bill number is
 * persisted in SysParm and rebuilt by getNewBillNo.
 */
package com.taltetro.cloud.pos.posmain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calmetix.printdemo.ScanConnect;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.ScanInitBaseActivity;
import com.taltetro.cloud.pos.notifymsg.MainFragmentActivity;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ConstantUtil;
import com.taltetro.cloud.pos.util.DataDownLoadUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.DbHelper;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.Mylog;
import com.taltetro.cloud.pos.util.OperateUtil;
import com.taltetro.cloud.pos.util.PosGrantCheckUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.InputPwdDialog;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.PagerSlidingTabStrip;
import com.taltetro.helper.view.ResideMenu;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.presenter.LDScanPresenter;
import com.taltetro.presenter.Scanview;
import com.taltetro.tdassistant.frags.ChooseFrag;
import com.taltetro.tdassistant.frags.NoCodeItemFrag;
import com.taltetro.tdassistant.frags.SearchNameFrag;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Salesman;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.ListtingAdapter;
import com.taltetro.tdhelper.adapter.PosmainViewPagerAdapter;
import com.taltetro.tdhelper.boxpay.FileHelper;
import com.taltetro.tdhelper.enm.PosEnumSellWay;
import com.taltetro.tdhelper.model.PosEnumDiscountType;
import com.taltetro.tdhelper.model.PosEnumOperatorGrant;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.observable.DataObservable;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.scan.BeepManager;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because downloadHandler and hander are anonymous inner Handler
 * subclasses that hold a reference to this activity.
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PosMainActivity extends ScanInitBaseActivity implements OnClickListener, Observer {
    /**
     * Set to this activity in onCreate before initialize runs, so every dialog, intent and
     * preference lookup below uses it as its Context.
     */
    private Context mContext;
    private ApplicationExt mAppcts = null;

    /**
     * Request code passed to requestPermissions for the camera and matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA = 0x00;
    public static final String ItemList = "list";
    private String TAG = "SaleAOrderActivity";
    /**
     * Holds the sale way, the member and the bill number of the bill being built. A fetched held
     * bill replaces the whole object, so any earlier reference to it is not updated.
     */
    public BillInfo mBillInfo = new BillInfo();
    /**
     * Chosen in initPosMain or resetNewBill, mirrored into SysParm "currentNum" and sent to
     * ClearingActivity as the "no" extra.
     */
    public String mCurrentBillNo = "";
    /**
     * The field is final, so its Id, Code and Name are overwritten in place. Cart items keep their
     * own copies, which useSaleman and posmainMorefuncSaleManCleaned rewrite item by item.
     */
    public final Salesman mSalesmanInfo = new Salesman();
    /**
     * Tab titles in the same order as frags. Both are handed to PosmainViewPagerAdapter together,
     * so the two must stay aligned.
     */
    private String[] titles = {"选商品", "搜商品", "无码商品"};
    /**
     * Filled in initPosMain in the order ChooseFrag, SearchNameFrag, NoCodeItemFrag.
     * onPageSelected indexes it by pager position.
     */
    private List<Fragment> frags = new ArrayList<Fragment>();
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    public ListtingAdapter adapter;
    /**
     * The cart. ListtingAdapter is built on this same list object, so it must be cleared or
     * refilled in place rather than reassigned. Every total on the screen is recomputed from it.
     */
    public List<Item> list = new ArrayList<Item>();
    private PosmainViewPagerAdapter mViewPagerAdapter;
    View ivBack;
    private ResideMenu resideMenu;
    /**
     * Read in initPosMain. dispatchTouchEvent treats taps beyond 60 percent of this width as taps
     * outside the open side menu.
     */
    private int screenWidth;

    private DataDownLoadUtil dUtil;
    private ProgressBar downloadProgressBar;
    private TextView progressText;
    private ChooseFrag chooseFrag;
    public NoCodeItemFrag noCodeItemFrag;
    public SearchNameFrag mSearchNameFrag;
    private RelativeLayout rlReturn, rlCul;
    private ImageView ivreturn, ivCar, ivMore, ivMorePress, ivFetch, ivClear, ivClearAll, ivMember, ivCashier;

    private TextView tvCashierNo, tvMemberNo, tvReturnItem, tvFetchNo;
    private TextView tvMoney, tvNum, tvPay;
    private LinearLayout llContain, llListing;
    private RelativeLayout llMore;
    private ListView lvListting;
    private View line;
    private Intent intent = null;
    private OperateUtil util;
    private MemberActivity dialog;
    /**
     * downloadHandler switches on these what values. doDownload and getOperator hand that handler
     * to DataDownLoadUtil and HttpHelper.
     */
    public static final int MessageDownSuccess = 0;
    public static final int MessageDownFailed = 1;
    public static final int MessageProgressMsg = 2;
    public static final int MessageException = 3;
    /**
     * Posted by getOperator's worker thread once the salesman request has returned a non-null
     * response.
     */
    private static final int MessageSaleManQuerySuccessed = 123;
    PopupWindow popWnd;
    SharedPreUtil pref;
    /**
     * Taken from the launching intent's "itemlists" extra and merged into the cart 2000 ms after
     * onCreate. It stays null when the extra is absent.
     */
    List<? extends Parcelable> itemlists;
    /**
     * Created in onResume only for posType "500". mReceiver uses it to beep on "com.jl.codedata"
     * broadcasts.
     */
    private BeepManager beepManager;
    /**
     * Created in connectDevice, the posType "900" path. Case 2 of hander dereferences it.
     */
    private BeepManager NLbeepManager;
    /**
     * Read once, when the activity is constructed, from SysParm with default "0". onCreate,
     * onResume, onPause and onDestroy each branch on this value to decide which scanner or printer
     * hookup to set up or release.
     */
    private String posType = SysParm.getSystem("posType", "0");

    /**
     * Set true by progress messages and false by success, exception and 1001/1002 messages. While
     * it is true, a tap on llDownload does not start a second download.
     */
    private boolean isDownload = false;
    public static final String K21_DRIVER_NAME = "com.newland.me.K21Driver";
    /**
     * Broadcast action registered for posType "6". The barcode text is read from the
     * KEY_BARCODE_STR extra.
     */
    public static final String ACTION_BARCODE_SERVICE_BROADCAST = "action_barcode_broadcast";

    public static final String KEY_BARCODE_STR = "key_barcode_string";
    /**
     * Extra key on intentService. Its values are TONE at start-up, and UP then DOWN on key 137.
     */
    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String TONE = "TONE=100";


    /**
     * Callback given to LDScanPresenter for posType "960". A successful decode goes straight into
     * the search fragment, and a failure is ignored.
     */
    private Scanview scanView = new Scanview() {
        @Override
        public void success(String result) {
            Log.e("scan", "Scanview");
            mSearchNameFrag.onQuerry(result, true);

        }

        @Override
        public void fail() {

        }
    };

    /**
     * The same Intent object is reused, and each putExtra(KEY_ACTION, ...) overwrites the previous
     * value before startService is called again.
     */
    private Intent intentService = new Intent("com.hyipc.core.service.barcode.BarcodeService2D");
    public List<Category> listCategory = new ArrayList<Category>();

    /**
     * Registered in onResume and unregistered in onPause for posType "500" and "6". It reloads all
     * categories on every broadcast. When none are stored, it shows an alert and drops the
     * barcode, so scans do nothing until items have been downloaded.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listCategory = Category.listAll(Category.class);
            if (listCategory.size() == 0) {
                ShowAlertMessage.ShowAlertDialog(mContext, "请先进行下传商品");

                return;
            }

            String action = intent.getAction();
            // The "com.jl.codedata" path beeps first, then queries with the "msg" extra, and skips
            // the query when that extra is missing.
            if (action.equals("com.jl.codedata")) {
                beepManager.playBeepSoundAndVibrate();
                String codestr = intent.getStringExtra("msg");
                if (codestr != null) {
                    Log.e("scan", "com.jl.codedata");
                    mSearchNameFrag.onQuerry(codestr, true);
                }
            }
            if (action.equals(ACTION_BARCODE_SERVICE_BROADCAST)) {
                // The extras and the KEY_BARCODE_STR string are not null-checked, so a broadcast
                // of this action must carry that extra. Carriage returns are stripped before the
                // text reaches the search.
                String barcode = intent.getExtras().getString(KEY_BARCODE_STR);
                barcode = barcode.replace("\r", "");
                Log.e("scan", "ACTION_BARCODE_SERVICE_BROADCAST");
                mSearchNameFrag.onQuerry(barcode, true);
            }
        }
    };



    View ivMenu;

    /**
     * Counts held bills for the current TenantId through DbHelper. The badge is shown only when
     * that count is nonzero. ivMore and doFetch call this to refresh it.
     */
    public void showFetchNum() {
        int num = DbHelper.getFetchNo(Constant.TenantId + "");
        if (num != 0) {
            tvFetchNo.setVisibility(View.VISIBLE);
            tvFetchNo.setText("" + num);
        } else {
            tvFetchNo.setVisibility(View.GONE);
        }
    }

    /**
     * Checkout copy of the cart built by editItem, in which card items are split into
     * single-quantity lines. Result 17 from ClearingActivity merges it back into list, and result
     * 27 clears it.
     */
    private List<Item> listFen = new ArrayList<Item>();

    /**
     * The layout must be set before initialize looks up views. initialize also calls initPosMain,
     * so the fragments and the bill number exist before the delayed merge below runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posmain);
        setTColor(this, getResources().getColor(R.color.white_color));
        mContext = this;
        pref = new SharedPreUtil(mContext);
        initialize();


        getWindow().setFormat(PixelFormat.TRANSLUCENT);


        // Null when the activity was started without the "itemlists" extra. The delayed runnable
        // checks for that case.
        itemlists = getIntent().

                getParcelableArrayListExtra("itemlists");


        popWnd =

                new PopupWindow(mContext);


        // Runs on hander 2000 ms later. ScanCallbackDeal ends in caculate, which needs chooseFrag
        // and mSearchNameFrag to be in place by then.
        hander.

                postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (itemlists != null)

                        {
                            ScanCallbackDeal((List) itemlists);
                        }
                    }
                }

                        , 2000);

    }


    /**
     * Builds the pager fragments, decides the current bill number and starts the scanner or
     * printer hookup that matches posType. It runs once, from initialize, after all views are
     * found.
     */
    private void initPosMain() {


        Intent intent = this.getIntent();
        if (intent != null)

        {
            // A "new" extra equal to "1" starts a fresh bill. resetNewBill only needs tvReturnItem
            // and tvPay here, which initialize has already found.
            if (intent.getStringExtra("new") != null && intent.getStringExtra("new").

                    equals("1"))

            {
                resetNewBill();
            }
        }


        chooseFrag =

                new ChooseFrag(this);


        mSearchNameFrag =

                SearchNameFrag.getSearchNameFragInstance(this);


        noCodeItemFrag =

                new NoCodeItemFrag(this);


        frags.add(chooseFrag);

        frags.add(mSearchNameFrag);

        frags.add(noCodeItemFrag);

        mViewPagerAdapter =

                new PosmainViewPagerAdapter(getFragmentManager(), frags, titles);

        pager.setAdapter(mViewPagerAdapter);

        // With three pages, an offscreen limit of 2 keeps every fragment alive, so the adapters
        // that caculate and refreshItem notify exist whichever tab is showing.
        pager.setOffscreenPageLimit(2);

        pager.setOnPageChangeListener(listenner);

        tabs.setViewPager(pager);

        // When ChooseFrag opens or closes its input area, the activity expands the content
        // container or restores the cart bar.
        chooseFrag.inputListenner = new ChooseFrag.InputListenner() {
                    @Override
                    public void open() {
                        openInput();
                    }

                    @Override
                    public void close() {
                        closeInput();
                    }
                };

        // The value read from "currentNum" is replaced in every branch below. A non-empty BillNo
        // on the bill wins. Otherwise LastBillNo is reused only if it is exactly 21 characters
        // long and starts with today's BranchCode+ClientCode+yyMMdd. For example, a 5-character
        // branch+client prefix, the 12-digit yyMMddHHmmss stamp and the 4-digit counter from
        // getNewBillNo add up to 21. Anything else yields a new number.
        mCurrentBillNo =

                SysParm.getSystem("currentNum", "");
        if (mBillInfo.BillNo.

                length()

                > 0) {
            mCurrentBillNo = mBillInfo.BillNo;
            SysParm.setSystem("LastBillNo", mCurrentBillNo);
        } else

        {
            String LastBillNo = SysParm.getSystem("LastBillNo", "");
            if (LastBillNo.

                    length()

                    == 21) {
                String BranchCode = SysParm.getSystem("BranchCode", "");
                String ClientCode = SysParm.getSystem("ClientCode", "");
                // Formatting as yyyyMMdd and dropping 2 characters gives yyMMdd, the same leading
                // digits that getNewBillNo writes after the branch and client codes.
                String dateToday = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyyMMdd"));
                dateToday = dateToday.substring(2);
                if (!LastBillNo.

                        startsWith(BranchCode + ClientCode + dateToday)

                        )

                {
                    LastBillNo = "";
                }
            } else

            {
                LastBillNo = "";
            }
            if (LastBillNo.

                    length()


                    == 0)

            {
                mCurrentBillNo = getNewBillNo();
            } else

            {
                mCurrentBillNo = LastBillNo;
            }
        }

        // Persisted so that the next start of this screen reads the same bill number.
        SysParm.setSystem("currentNum", mCurrentBillNo);

        WindowManager wm = this.getWindowManager();
        findViewById(R.id.vv).

                setVisibility(View.VISIBLE);

        screenWidth =

                wm.getDefaultDisplay().

                        getWidth();

        // posType "80" binds the LklPrinter service here. onDestroy unbinds it under the same
        // condition.
        if (posType.equals("80")) {

            LklPrinter.bindService(mContext);
        }


        // For posType "8610", the battery receiver and ScanConnect are created once, here rather
        // than in onResume, so they live until onDestroy stops and unregisters them. ScanConnect
        // reports through hander.
        if (posType.equals("8610")) {
            IntentFilter batteryfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            receiver = new BatteryInfoBroadcastReceiver();
            registerReceiver(receiver, batteryfilter);
            scan = new ScanConnect(this, hander);
        }

        // For posType "6", the barcode service is started with the TONE action. Key 137 later
        // drives the same service.
        if (posType.equals("6")) {
            intentService.putExtra(KEY_ACTION, TONE);
            startService(intentService);
        }
        // The presenter exists only for posType "960". onResume, onPause and dispatchKeyEvent use
        // it under the same posType or behind a null check.
        if (posType.equals("960")) {
            ldPresenter = new LDScanPresenter(scanView);
        }
    }


    /**
     * Registers this activity as a DataObservable observer (removed in onDestroy), finds every
     * view and routes most clicks to onClick. It calls initPosMain last, because that method needs
     * pager, tabs and the labels found here.
     */
    private void initialize() {

        mAppcts = (ApplicationExt) getApplicationContext();
        DataObservable.getInstance().

                addObserver(this);
        ivBack = findViewById(R.id.ivBack);
        // Leaving is refused while the cart holds items, so an unfinished sale cannot be dropped
        // by the back arrow.
        ivBack.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {
                if (list.size() > 0) {

                    ShowAlertMessage.ShowAlertDialog(mContext, "当前有销售商品,不能退出");
                    return;

                }
                finish();

            }
        });
        rlCul =

                (RelativeLayout)

                        findViewById(R.id.rlCul);

        llContain =

                (LinearLayout)

                        findViewById(R.id.llContain);
        ivCar =

                (ImageView)

                        findViewById(R.id.ivCar);
        pager =

                (ViewPager)

                        findViewById(R.id.pager);

        tabs =

                (PagerSlidingTabStrip)

                        findViewById(R.id.tabs);

        ivMorePress =

                (ImageView)

                        findViewById(R.id.ivMorePress);
        ivMore =

                (ImageView)

                        findViewById(R.id.ivMore);

        ivMember =

                (ImageView)

                        findViewById(R.id.ivMember);
        ivCashier =

                (ImageView)

                        findViewById(R.id.ivCashier);

        tvCashierNo =


                (TextView)

                        findViewById(R.id.tvCashierNo);

        tvMemberNo =

                (TextView)

                        findViewById(R.id.tvMemberNo);

        tvReturnItem =


                (TextView)

                        findViewById(R.id.tvReturnItem);

        rlReturn =


                (RelativeLayout)

                        findViewById(R.id.rlReturn);

        rlReturn.setVisibility(View.VISIBLE);

        ivreturn =


                (ImageView)

                        findViewById(R.id.ivReturn);

        ivFetch =


                (ImageView)

                        findViewById(R.id.ivFetch);

        ivClear =


                (ImageView)

                        findViewById(R.id.ivClear);

        ivClearAll =


                (ImageView)

                        findViewById(R.id.ivClearAll);

        tvMoney =


                (TextView)

                        findViewById(R.id.tvMoney);

        tvFetchNo =


                (TextView)

                        findViewById(R.id.tvFetchNo);
        tvNum =


                (TextView)

                        findViewById(R.id.tvNum);

        tvPay =

                (TextView)

                        findViewById(R.id.tvPay);

        llListing =

                (LinearLayout)

                        findViewById(R.id.llListing);

        llMore =

                (RelativeLayout)

                        findViewById(R.id.llMore);
        lvListting =


                (ListView)

                        findViewById(R.id.lvListting);

        line =


                findViewById(R.id.line);

        // The adapter wraps the same list instance as the cart, so adapter.notifyDataSetChanged
        // reflects any in-place change to list.
        adapter =


                new ListtingAdapter(this, list);

        lvListting.setAdapter(adapter);

        llMore.setOnClickListener(this);

        llListing.setOnClickListener(this);

        ivCar.setOnClickListener(this);

        ivMore.setOnClickListener(this);

        ivMorePress.setOnClickListener(this);

        ivClearAll.setOnClickListener(this);

        tvPay.setOnClickListener(this);

        ivFetch.setOnClickListener(this);

        ivClear.setOnClickListener(this);

        ivCashier.setOnClickListener(this);

        ivMember.setOnClickListener(this);

        ivreturn.setOnClickListener(this);

        ivMenu =


                findViewById(R.id.ivMenu);


        ivMenu.setOnClickListener(this);

        findViewById(R.id.ivMain).

                setOnClickListener(this);
        // This call must come after the view lookups above, since initPosMain wires pager and tabs
        // and may call showSaleWay.
        initPosMain();
        FrameLayout flMember = (FrameLayout) findViewById(R.id.flMember);
        // Constant.VipView decides whether the member entry is shown at all.
        if (Constant.VipView) {
            flMember.setVisibility(View.VISIBLE);
        } else {
            flMember.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the soft input of the ChooseFrag or SearchNameFrag page when it becomes selected.
     * Selecting NoCodeItemFrag does nothing here.
     */
    public OnPageChangeListener listenner = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (frags.get(position) instanceof ChooseFrag) {
                ((ChooseFrag) frags.get(position)).closeInput();
            } else if (frags.get(position) instanceof SearchNameFrag) {
                ((SearchNameFrag) frags.get(position)).closeInput();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Gives the content container the full screen and hides the cart icon, totals, count, more
     * button and divider while an input area is open.
     */
    public void openInput() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        llContain.setLayoutParams(params);
        ivCar.setVisibility(View.GONE);
        rlCul.setVisibility(View.GONE);
        tvNum.setVisibility(View.GONE);
        ivMore.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    /**
     * Reverses openInput by restoring the 40 dp top and 50 dp bottom margins and showing the bar
     * views again.
     */
    public void closeInput() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = ExtFunc.dip2px(mContext, 50.0f);
        params.topMargin = ExtFunc.dip2px(mContext, 40.0f);

        llContain.setLayoutParams(params);
        ivCar.setVisibility(View.VISIBLE);
        ivMore.setVisibility(View.VISIBLE);
        rlCul.setVisibility(View.VISIBLE);
        tvNum.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);

    }

    /**
     * Changes only the list, so callers must call caculate afterwards for totals and adapters to
     * follow.
     */
    public void addItem(Item item) {
        list.add(item);

    }

    public void removeItem(Item item) {
        list.remove(item);
    }

    /**
     * Per-category quantity totals, indexed in parallel with chooseFrag.listCategory. caculate
     * only zeroes and adds to existing slots, so this list must be at least as long as that
     * category list, or listNum.get(i) throws.
     */
    public List<Double> listNum = new ArrayList<Double>();

    /**
     * Recomputes the cart count and money and the per-category counts, then refreshes the labels
     * and the fragment adapters. For example, an item with qty 2 at 3.5 plus a "Z" item with
     * saleMoney 4.2 and qty 0.6 gives money 11.2 and num 2.6. It does not notify the cart
     * ListtingAdapter.
     */
    public void caculate() {
        double num = 0, money = 0;
        int i;
        for (i = 0; i < listNum.size(); i++) {
            listNum.set(i, 0.0);
        }
        for (Item item : list) {
            num += item.SaleQty;
            // "Z" items contribute their stored saleMoney, while all other items contribute
            // SaleQty × SalePrice computed afresh.
            if (item.MeasureFlag.equals("Z")) {
                money += item.saleMoney;
            } else {
                money += item.SaleQty * item.SalePrice;
            }
            // An item adds its quantity to the slot of every category whose CategoryId matches.
            // Items without a matching category change only the overall count.
            for (i = 0; i < chooseFrag.listCategory.size(); i++) {
                Category cate = chooseFrag.listCategory.get(i);
                if (cate.CategoryId == item.CategoryId) {
                    double d = listNum.get(i);
                    d += item.SaleQty;
                    listNum.set(i, d);
                }
            }
        }
        chooseFrag.cAdapter.notifyDataSetChanged();
        // On a return bill the amount stays positive in the data and only the label gets a minus
        // sign.
        if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
            tvMoney.setText("¥ -" + (ExtFunc.parseKeep2BitDouble(money + "")));
        } else {
            tvMoney.setText("¥ " + (ExtFunc.parseKeep2BitDouble(money + "")));
        }
        if (money == 0) {
            tvMoney.setTextColor(getResources().getColor(R.color.textc_l));
        } else {
            tvMoney.setTextColor(getResources().getColor(R.color.blue_color));
        }
        // Both branches set the text, so a hidden count label still holds the current value when
        // it reappears.
        if (num == 0) {
            tvNum.setText(ExtFunc.parseMYDouble(num + ""));
            tvNum.setVisibility(View.GONE);
        } else {
            tvNum.setVisibility(View.VISIBLE);
            tvNum.setText(ExtFunc.parseMYDouble(num + ""));
        }
        if (list.size() == 0) {
            if (llListing.getVisibility() == View.VISIBLE) {
                llListing.setVisibility(View.GONE);
            }
        }
        chooseFrag.iAdapter.notifyDataSetChanged();
        mSearchNameFrag.iAdapter.notifyDataSetChanged();
    }

    /**
     * Each start tears down and re-creates the RzBarcodeScanner and points its decode callback at
     * this activity, then recomputes the money label.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (ApplicationExt.RzBarcodeScanner != null) {
            ApplicationExt.RzBarcodeScanner.destroyScanner();
            ApplicationExt.RzBarcodeScanner.initScanner();
            ApplicationExt.RzBarcodeScanner.setDecodeCallback(this);
        }
        cucalaterAmt();

    }

    /**
     * Unlike caculate, this sums saleMoney for every item regardless of MeasureFlag, and it fills
     * in a zero saleMoney as price × qty on the item itself. It ignores the return sign and the
     * count. For example, price 2.5 and qty 3 with saleMoney 0 stores 7.5 and shows "¥ 7.50". The
     * pattern "###0.00" shows 1234.5 as "1234.50", with no grouping.
     */
    public void cucalaterAmt() {
        double amt = 0;
        for (Item item : list) {

            if (item.saleMoney == 0f) {
                item.saleMoney = item.SalePrice * item.SaleQty;
            }

            amt += item.saleMoney;
        }

        DecimalFormat formater = new DecimalFormat();
        formater.applyPattern("###0.00");
        tvMoney.setText("¥ " + formater.format(amt));
        if (list.size() == 0) {
            if (llListing.getVisibility() == View.VISIBLE) {
                llListing.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshItem() {
        chooseFrag.iAdapter.notifyDataSetChanged();
        mSearchNameFrag.iAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        // Clicks that ButtonUtil reports as a fast double click are dropped entirely.
        if (ButtonUtil.isFastDoubleClick() == false) {
            switch (v.getId()) {
                case R.id.tvPay:
                    // An empty cart only shows a message. Checkout needs at least one item.
                    if (list.size() <= 0) {
                        MessageDialog dialog = new MessageDialog(mContext, "请先选择商品");
                        dialog.show();
                        break;
                    }

                    for (Item item : list) {
                        if (item.SalesmanId != 0) {
                            break;
                        }
                        // Non-"Z" items get price × qty rounded to 2 places by ExtFunc.round. "Z"
                        // items keep their weighed saleMoney unless it is still zero.
                        if (item.MeasureFlag.equals("Z") == false) {
                            item.saleMoney = ExtFunc.round(
                                    item.SalePrice * item.SaleQty, 2);
                        } else {
                            if (item.saleMoney == 0) {
                                item.saleMoney = item.SalePrice * item.SaleQty;
                            }
                        }
                        item.SalesmanId = mSalesmanInfo.Id;
                        item.SalesmanCode = mSalesmanInfo.Code;
                        item.SalesmanName = mSalesmanInfo.Name;
                    }

                    // checkCardItem runs only for a member bill. Without a member, hascard keeps
                    // whatever the last run of checkCardItem left.
                    if (mBillInfo.MemberInfo.MemberId != 0)
                        checkCardItem();
                    if (hascard) {
                        // When some item has more than one usable card, the cashier picks cards in
                        // ChooseCardItemActivity (request 596). Otherwise editItem splits the
                        // lines, and each card line takes one use from its item's first card.
                        if (listCardItem.size() > 0) {
                            intent = new Intent(mContext, ChooseCardItemActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("listitem", (Serializable) list);
                            b.putSerializable("listcard", (Serializable) listCardItem);
                            intent.putExtras(b);
                            startActivityForResult(intent, 596);
                        } else {
                            editItem();
                            for (Item flow : listFen) {
                                if (flow.isCard) {
                                    for (CardItem item : firstCardItems) {
                                        if (item.ItemCode.equals(flow.ItemCode)) {
                                            // The usable count is decremented only in memory. For
                                            // example, a card at "3" covering two single-quantity
                                            // lines ends at "1", and each of those lines gets
                                            // cardID and the MemberCard discount type. The inner
                                            // break stops at the first matching card that still
                                            // has uses.
                                            int i = ExtFunc.ParseInt(item.usableNum);
                                            if (i != 0) {
                                                i = i - 1;
                                                item.usableNum = i + "";
                                                flow.cardID = item.CardId;
                                                flow.DiscountType = PosEnumDiscountType.MemberCard;
                                                break;
                                            }
                                        }
                                    }
                                }

                            }
                            intent = new Intent(mContext, ClearingActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("list", (Serializable) listFen);
                            b.putSerializable("bill", mBillInfo);
                            b.putSerializable("saleman", mSalesmanInfo);
                            b.putString("no", mCurrentBillNo);
                            intent.putExtras(b);
                            startActivityForResult(intent, 7);
                        }

                    } else {
                        // Without card items the cart goes to ClearingActivity unchanged, and
                        // listFen stays empty, so result 17 leaves list untouched.
                        intent = new Intent(mContext, ClearingActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("list", (Serializable) list);
                        b.putSerializable("bill", mBillInfo);
                        b.putSerializable("saleman", mSalesmanInfo);
                        b.putString("no", mCurrentBillNo);
                        intent.putExtras(b);
                        startActivityForResult(intent, 7);
                    }

                    break;

                case R.id.ivCar:
                    // The cart panel toggles only when the cart has items, and the more button is
                    // hidden while the panel is open.
                    if (list.size() == 0) {
                        return;
                    }
                    adapter.notifyDataSetChanged();
                    if (llListing.getVisibility() == View.VISIBLE) {
                        llListing.setVisibility(View.GONE);
                        ivMore.setVisibility(View.VISIBLE);
                    } else {
                        llListing.setVisibility(View.VISIBLE);
                        ivMore.setVisibility(View.GONE);
                    }
                    break;

                case R.id.ivMore:
                    // Refreshes the held-bill badge and the member and salesman markers before
                    // showing the more panel.
                    showFetchNum();
                    if (mBillInfo.MemberInfo.MemberId != 0) {
                        tvMemberNo.setVisibility(View.VISIBLE);
                    } else {
                        tvMemberNo.setVisibility(View.GONE);
                    }
                    if (mSalesmanInfo.Id != 0) {
                        tvCashierNo.setVisibility(View.VISIBLE);
                    } else {
                        tvCashierNo.setVisibility(View.GONE);
                    }

                    llMore.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.GONE);
                    break;

                case R.id.ivMenu:
                    openMyPopMenu();
                    break;
                case R.id.ivMain:
                    // Without the camera permission, this asks for it first.
                    // onRequestPermissionsResult then opens the scanner with the same request code
                    // 352.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    } else {
                        Intent intent = new Intent(mContext, ScanActivity.class);
                        startActivityForResult(intent, 352);
                    }

                    break;
                case R.id.ib_back:
                    exitTip();
                    break;
                // Both clear actions empty the fragment's item data and the cart, then recompute.
                // ivClear closes the more panel, while ivClearAll closes the cart list panel.
                case R.id.ivClear:
                    chooseFrag.iAdapter.clearData();
                    list.clear();
                    caculate();
                    llMore.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                    break;

                case R.id.llReturnMain:
                    returnToMain();
                    break;

                // llDownload and llReturnMain live in the ResideMenu that openMyMenu builds, and
                // that method routes their clicks here.
                case R.id.llDownload:
                    if (!isDownload) {
                        doDownload();
                    }

                    break;

                case R.id.ivReturn:
                    llMore.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                    doItemReturn();
                    break;

                case R.id.ivCashier:
                    llMore.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                    chooseCashier();
                    break;

                case R.id.ivMember:

                    DoMember();
                    break;

                case R.id.ivFetch:

                    doFetch();

                    break;

                case R.id.ivMorePress:

                    llMore.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                    break;

                case R.id.ivClearAll:
                    chooseFrag.iAdapter.clearData();
                    list.clear();
                    caculate();
                    llListing.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);

                    break;

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Only a single granted result opens the scanner. A denial or an empty result just
                // shows a toast.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, "相机授权成功", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(mContext, ScanActivity.class);
                    startActivityForResult(intent, 352);
                } else {
                    Toast.makeText(mContext, "相机授权失败", Toast.LENGTH_SHORT).show();
                }
        }

    }

    /**
     * Builds listFen from list in two passes. The first pass clones the part of a card item's
     * quantity that its cards do not cover into a non-card MemberPrice line. For example, qty 5
     * with tempUseNum 3 becomes a qty 2 line, and the original item drops to qty 3. The second
     * pass copies non-card items and splits each card item into qty lines of 1. The first pass
     * changes the items in list itself.
     */
    private void editItem() {
        listFen.clear();

        for (Item flow : list) {
            if (flow.isCard) {
                int allUse = 0;
                // The cast truncates, so a card item with qty 2.5 is treated as qty 2 in both
                // passes.
                int qty = (int) flow.SaleQty;
                for (CardItem item : firstCardItems) {
                    if (item.ItemCode.equals(flow.ItemCode)) {
                        allUse = allUse + ExtFunc.ParseInt(item.tempUseNum);
                    }
                }
                // When allUse is 0, for example tempUseNum "0" with qty 5, the whole quantity
                // moves to the non-card clone, and the original drops to qty 0. The second pass
                // then adds no lines for it.
                if (qty > allUse) {
                    int num = qty - allUse;
                    try {
                        Item newItem = (Item) flow.clone();
                        newItem.SaleQty = num;
                        newItem.isCard = false;
                        newItem.saleMoney = newItem.SalePrice * newItem.SaleQty;
                        newItem.DiscountType = PosEnumDiscountType.MemberPrice;
                        listFen.add(newItem);

                        flow.SaleQty = allUse;
                        flow.saleMoney = flow.SalePrice * flow.SaleQty;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        for (Item item : list) {
            if (!item.isCard) {
                listFen.add(item);
                continue;
            }
            // A card line of exactly 1 is added as the original object. Larger quantities are
            // added as clones.
            if (item.SaleQty == 1) {
                listFen.add(item);
                continue;
            }
            int qty = (int) item.SaleQty;
            Item newItem = new Item();
            for (int i = 0; i < qty; i++) {
                try {
                    newItem = (Item) item.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                newItem.SaleQty = 1;
                newItem.saleMoney = newItem.SalePrice * newItem.SaleQty;
                listFen.add(newItem);
            }
        }
    }

    /**
     * Set by checkCardItem and read only by the tvPay checkout branch.
     */
    private boolean hascard;
    private List<CardItem> listCardItem = new ArrayList<CardItem>();
    private List<CardItem> firstCardItems = new ArrayList<CardItem>();

    /**
     * Rebuilds the card state for the whole list. firstCardItems holds one card per carded item,
     * and listCardItem holds every card of any item that has more than one.
     */
    public void checkCardItem() {
        // Every item's isCard flag is reset first, so the flags always match the current cart and
        // member.
        hascard = false;
        listCardItem.clear();
        firstCardItems.clear();
        for (Item flow : list) {
            flow.isCard = false;
            // Looks up the stored cards for this item whose usable_num is not the text '0'.
            List<CardItem> listI = CardItem.find(CardItem.class, "Item_code = ? and usable_num != '0'", flow.ItemCode);
            if (listI.size() > 0) {
                int size = listI.size();
                for (int i = 0; i < size; i++) {
                    CardItem card = listI.get(i);
                    // Cards for which DateUtil.isValid returns true are removed. Stepping size and
                    // i back keeps the loop from skipping the element that shifts into slot i. For
                    // example, with [a, b, c] and a removed at i = 0, b is checked next.
                    if (DateUtil.isValid(card.validityDate)) {
                        listI.remove(i);
                        size--;
                        i--;
                    }
                }
            }
            if (listI.size() > 0) {
                flow.isCard = true;
                hascard = true;
                firstCardItems.add(listI.get(0));
            }
            if (listI.size() > 1) {
                listCardItem.addAll(listI);
            }
        }

    }

    /**
     * Refuses to leave while the cart has items. Otherwise it opens MainFragmentActivity and
     * finishes this screen.
     */
    private void returnToMain() {
        if (list.size() > 0) {
            ShowAlertMessage.ShowAlertDialog(mContext, "当前有销售商品,不能退出");
        } else {
            Intent intent = new Intent(mContext, MainFragmentActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Hardware BACK keys are consumed in dispatchKeyEvent without calling super, so this runs only
     * when onBackPressed is called directly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (ButtonUtil.isFastDoubleClick() == false) {
            returnToMain();
        }

    }

    private LDScanPresenter ldPresenter;

    /**
     * The FOCUS key starts an LD scan on key down and stops it on any other action. BACK returns
     * to the main screen, and other keys go to super, so only those other keys can reach
     * onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_FOCUS) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (ldPresenter != null) {
                    ldPresenter.startScan();
                }
            } else {
                if (ldPresenter != null) {
                    ldPresenter.stopScan();
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (ButtonUtil.isFastDoubleClick() == false) {
                returnToMain();
                // Returning false after returnToMain reports the BACK event as not handled. A fast
                // double press falls through to return true.
                return false;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }

        return true;
    }

    /**
     * Without the grant, ExtFunc.grantOperation asks for authorisation, and its sure callback
     * re-enters this method with true, which opens CheckMoneyActivity.
     */
    private void onCashReport(Boolean isGrant) {
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_014, PosEnumOperatorGrant.CashierReport, new PosGrantCheckUtil.DialogLiatenner() {
                @Override
                public void sure() {
                    onCashReport(true);
                }
            });
        } else {
            goCheck();
        }
    }

    private void goCheck() {
        intent = new Intent();
        intent.setClass(mContext, CheckMoneyActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Same grant-then-retry pattern as onCashReport, opening SearchBillActivity once QueryBill is
     * granted.
     */
    private void onReturnBill(Boolean isGrant) {
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_016, PosEnumOperatorGrant.QueryBill, new PosGrantCheckUtil.DialogLiatenner() {
                @Override
                public void sure() {
                    onReturnBill(true);
                }
            });
        } else {
            goReturn();
        }
    }

    private void goReturn() {
        intent = new Intent();
        intent.setClass(mContext, SearchBillActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Toggles the drop-down menu and inflates its content anew on each open. The window is dimmed
     * to 0.7 while the menu is shown. Each entry and the dismiss listener restore alpha 1, so an
     * outside tap that closes the menu does not leave the screen dimmed.
     */
    private void openMyPopMenu() {
        if (!popWnd.isShowing()) {
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.popmenuselect, null);
            View ly_bankacount = contentView.findViewById(R.id.ly_bankacount);
            View ly_searchorder = contentView.findViewById(R.id.ly_searchorder);
            View ly_proinfo = contentView.findViewById(R.id.ly_proinfo);
            ly_bankacount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    backgroundAlpha(1f);
                    // The current grant comes from Constant.PosGrant. When it is false, the user
                    // is asked for authorisation instead.
                    onCashReport(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.CashierReport.getValue()));
                    popWnd.dismiss();
                }
            });
            ly_searchorder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    backgroundAlpha(1f);
                    onReturnBill(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.QueryBill.getValue()));
                    popWnd.dismiss();
                }
            });
            ly_proinfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    backgroundAlpha(1f);
                    intent = new Intent();
                    intent.setClass(mContext, SearchItemActivity.class);
                    mContext.startActivity(intent);
                    popWnd.dismiss();
                }
            });
            popWnd.setContentView(contentView);
            popWnd.setWidth(ExtFunc.dip2px(mContext, 128));
            popWnd.setHeight(ExtFunc.dip2px(mContext, 120));
            popWnd.setOutsideTouchable(true);
            popWnd.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
            popWnd.setFocusable(true);
            popWnd.setBackgroundDrawable(new ColorDrawable(0x0));

            backgroundAlpha(0.7f);
            popWnd.showAsDropDown(ivMenu, 50, 10);
        } else {
            backgroundAlpha(1f);
            popWnd.dismiss();
        }
    }

    /**
     * Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds and attaches the ResideMenu only on first use and caches its progress bar and text.
     * doDownload and refrshData dereference those cached views, so this method must have run
     * before either of them.
     */
    private void openMyMenu() {
        if (resideMenu == null) {
            resideMenu = new ResideMenu(this);
            resideMenu.attachToActivity(this);
            downloadProgressBar = ((ProgressBar) resideMenu
                    .findViewById(R.id.numberbar1));
            resideMenu.findViewById(R.id.llDownload).setOnClickListener(this);
            resideMenu.findViewById(R.id.llReturnMain).setOnClickListener(this);
            progressText = ((TextView) resideMenu.findViewById(R.id.tvP));
            resideMenu.openMenu();
        } else {
            resideMenu.openMenu();
        }
    }


    /**
     * Without the ReturnItem grant, ExtFunc.grantOperation asks for authorisation first, and
     * doreturn runs from its sure callback.
     */
    public void doItemReturn() {
        if (!ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.ReturnItem.getValue())) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_015, PosEnumOperatorGrant.ReturnItem, new PosGrantCheckUtil.DialogLiatenner() {
                @Override
                public void sure() {
                    doreturn();
                }
            });
        } else {
            doreturn();
        }
    }

    /**
     * Toggles the sale way. Leaving return mode empties the cart. Entering return mode is allowed
     * only with an empty cart, otherwise an alert is shown. Either way the totals and labels are
     * recomputed.
     */
    public void doreturn() {
        try {
            if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                list.clear();
                adapter.notifyDataSetChanged();
                mBillInfo.SaleWay = PosEnumSellWay.SALE;
            } else {
                if (list.size() > 0) {
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            getString(R.string.posmain_Message0026));
                    return;
                }
                mBillInfo.SaleWay = PosEnumSellWay.RETURN;
            }
            caculate();
            showSaleWay();
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString());
        }
    }

    /**
     * The two labels show the action that the buttons would now perform, which depends on the
     * current sale way.
     */
    private void showSaleWay() {
        if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
            tvReturnItem.setText("取消退货");
            tvPay.setText("退货");
        } else {
            tvReturnItem.setText("退货");
            tvPay.setText("结算");
        }
    }

    /**
     * Resets the progress display to 0 and starts DataDownLoadUtil, which reports through
     * downloadHandler. onDestroy stops it if it is still running.
     */
    private void doDownload() {
        downloadProgressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        dUtil = new DataDownLoadUtil(mContext, downloadHandler);
        downloadProgressBar.setProgress(0);
        progressText.setText("0%");
        dUtil.onDownload();
    }

    /**
     * Clears the salesman and copies the blanks onto each cart item. Unlike cancelSaleman, it
     * leaves the tvCashierNo marker as it is.
     */
    private void posmainMorefuncSaleManCleaned() {


        mSalesmanInfo.Id = 0;
         mSalesmanInfo.Code = "";
         mSalesmanInfo.Name = "";
        for (Item item : list) {
            item.SalesmanId = mSalesmanInfo.Id;
            item.SalesmanCode = mSalesmanInfo.Code;
            item.SalesmanName = mSalesmanInfo.Name;
        }

    }


    /**
     * Called after a successful download. It closes the side menu if it is open, hides the
     * progress views and reloads ChooseFrag.
     */
    private void refrshData() {
        if (resideMenu != null) {
            if (resideMenu.isOpened()) {
                resideMenu.closeMenu();
            }
        }
        downloadProgressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        chooseFrag.refrshData();
    }

    /**
     * With a salesman already set, confirming the dialog clears it. Otherwise the salesman list is
     * fetched from the server.
     */
    public void chooseCashier() {
        if (mSalesmanInfo.Id != 0) {
            MessageDialog dialog = new MessageDialog(mContext,
                    mContext.getString(R.string.posmain_morefunc_saleman_message_existed), "确定", "取消", 0);
            dialog.show();
            dialog.listenner = new MessageDialog.DialogLiatenner() {
                @Override
                public void sure() {
                    posmainMorefuncSaleManCleaned();
                }

                @Override
                public void cancel() {
                }
            };

        } else {
            getOperator();
        }
    }

    private void showChooseO() {
        InputPwdDialog dialog = new InputPwdDialog(mContext, "营业员", "确定", "取消", 1);
        dialog.show();
        dialog.listenner = new InputPwdDialog.DialogLiatenner() {
            @Override
            public void sure(Salesman sale) {
                tvCashierNo.setVisibility(View.VISIBLE);
                mSalesmanInfo.Id = sale.Id;
                mSalesmanInfo.Code = sale.Code;
                mSalesmanInfo.Name = sale.Name;
            }

            @Override
            public void sure(String value) {
            }
        };

    }

    /**
     * Shows a wait bar and makes the request on a worker thread, because HttpHelper is called
     * synchronously. A non-null response is stored in salesmanGetResponse and signalled to the
     * main thread. A JSON error posts 1001. A null response posts nothing from this thread, and
     * the bar is dismissed only by a downloadHandler message.
     */
    private void getOperator() {
        try {


            ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
            Thread queryThread = new Thread() {

                @Override
                public void run() {
                    JSONObject param = new JSONObject();
                    try {
                        CloudUtil mUtil = new CloudUtil(mContext);
                        param.put("AppName", mUtil.AppName());
                        param.put("PKV", mUtil.PKV());
                        param.put("TenantCode", mUtil.RequestTenantCode());
                        param.put("SessionKey", mUtil.RequestSessionKey());
                        salesmanGetResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/salesmangetlist", param,
                                downloadHandler);
                        if (salesmanGetResponse != null) {
                            Message msg = downloadHandler.obtainMessage();
                            msg.what = MessageSaleManQuerySuccessed;
                            downloadHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        Message msg = new Message();
                        msg.obj = e.toString();
                        msg.what = 1001;
                        downloadHandler.sendMessage(msg);
                    }

                }
            };
            queryThread.start();
        } catch (Exception e) {
            ShowAlertMessage.ShowAlertDialog(mContext, e.toString());
        }

    }

    /**
     * Copies the chosen salesman into mSalesmanInfo and onto every cart item, and stores the name
     * in SysParm.
     */
    private void useSaleman(Salesman salesman) {

        mSalesmanInfo.Id = salesman.Id;
        mSalesmanInfo.Code = salesman.Code;
        mSalesmanInfo.Name = salesman.Name;
        for (Item item : list) {
            item.SalesmanId = salesman.Id;
            item.SalesmanCode = salesman.Code;
            item.SalesmanName = salesman.Name;
        }
        SysParm.setSystem("SalesmanName", salesman.Name);
        tvCashierNo.setVisibility(View.VISIBLE);

    }

    private void cancelSaleman() {
        mSalesmanInfo.Id = 0;
        mSalesmanInfo.Code = "";
        mSalesmanInfo.Name = "";
        tvCashierNo.setVisibility(View.GONE);
    }

    /**
     * Opens MemberActivity with the current member. Result 49 applies a member and result 50
     * clears it, both handled in onActivityResult under request 39.
     */
    public void DoMember() {

        Intent intent = new Intent();
        intent.setClass(mContext, MemberActivity.class);
        intent.putExtra("member", mBillInfo.MemberInfo);
        startActivityForResult(intent, 39);
        llMore.setVisibility(View.GONE);
        ivMore.setVisibility(View.VISIBLE);
    }

    /**
     * With an empty cart, this opens the held-bill list when there is at least one held bill. With
     * items in the cart, it holds the current bill through OperateUtil.fetch and then resets the
     * member label, the panels and the salesman.
     */
    public void doFetch() {

        if (list.size() == 0) {
            int num = DbHelper.getFetchNo(Constant.TenantId + "");
            if (num == 0) {
                MessageDialog dialog = new MessageDialog(mContext, "当前没有挂单");
                dialog.show();
            } else {
                Intent intent = new Intent(mContext, FetchActivity.class);
                startActivityForResult(intent, 28);
                llMore.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
            }
        } else {
            util = OperateUtil.getInstance(mContext);

            // Only the salesman Id and Code are stamped before holding. The name on each item is
            // left as it was.
            for (Item item : list) {
                item.SalesmanId = mSalesmanInfo.Id;
                item.SalesmanCode = mSalesmanInfo.Code;

            }
            util.fetch(mBillInfo, list);
            showFetchNum();
            caculate();
            ((TextView) findViewById(R.id.tvMemberType)).setText("");
            llMore.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);
            posmainMorefuncSaleManCleaned();
        }

    }

    /**
     * A touch-down outside a focused EditText hides the keyboard. While the side menu is open, a
     * tap beyond 60 percent of the screen width closes it and is swallowed. For example, with a
     * width of 1080 the boundary is 648, so a tap at x = 700 closes the menu.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
            int x = (int) ev.getX();
            int all = (int) (screenWidth * 0.6);
            if (resideMenu != null && resideMenu.isOpened()) {
                if (x > all) {
                    resideMenu.closeMenu();
                    return false;
                }
            }
        }

        // While the menu is open, it gets the first chance to intercept every event, and the
        // activity handles only the events the menu declines.
        if (resideMenu != null && resideMenu.isOpened()) {
            return resideMenu.onInterceptTouchEvent(ev)
                    || super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * bounds. The strict comparisons count a touch exactly on the border as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null token, for example when no view has focus, skips the hide call.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Finishes without the cart check that returnToMain performs.
     */
    private void exitTip() {
        finish();

    }

    /**
     * Main-thread handler for download progress, download errors and the salesman query result.
     */
    private Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MessageDownSuccess:
                    isDownload = false;
                    // A success message must carry a non-null obj, because its text is shown in
                    // the dialog.
                    MessageDialog dialog = new MessageDialog(mContext, msg.obj.toString());
                    dialog.show();
                    refrshData();
                    break;

                case MessageDownFailed:
                    break;

                case MessageProgressMsg:
                    // obj carries the percent as text. "100" also shows a success dialog, and any
                    // progress message marks a download as running.
                    downloadProgressBar.setProgress(Integer.parseInt(msg.obj + ""));
                    progressText.setText(msg.obj + "%");
                    isDownload = true;
                    if ("100".equals(msg.obj.toString())) {
                        MessageDialog dialog0 = new MessageDialog(mContext, "成功!");
                        dialog0.show();
                    }
                    break;
                case MessageException:
                    isDownload = false;
                    ProgressBarUtil.dismissBar();
                    if (msg.obj != null) {
                        ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    }
                    break;

                case MessageSaleManQuerySuccessed: {
                    checkSaleman();
                    break;
                }

                // 1001 falls through to 1002, so both show obj as an error and end any running
                // download or wait bar.
                case 1001:

                case 1002: {
                    Mylog.i("devuser qingq", msg.toString());
                    ProgressBarUtil.dismissBar();
                    isDownload = false;
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                }

            }

        }

        // Reads the "SalesmanList" field as a string and parses it as a JSON array, mapping each
        // element to a Salesman with Gson. The local list here shadows the activity's cart list.
        // An empty result clears the stored name, and a choice in the dialog goes to useSaleman.
        private void checkSaleman() {
            try {
                String content = salesmanGetResponse.getString("SalesmanList");
                JSONArray salesManList = new JSONArray(content);
                Gson gson;
                Salesman sale;
                List<Salesman> list = new ArrayList<Salesman>();
                List<String> listName = new ArrayList<String>();
                ProgressBarUtil.dismissBar();

                for (int i = 0; i < salesManList.length(); i++) {
                    gson = new Gson();
                    sale = gson.fromJson(salesManList.get(i).toString(),
                            Salesman.class);
                    list.add(sale);
                    listName.add(sale.Name);
                }
                if (list.size() == 0) {
                    ShowToast.Showtoast(mContext, "当前没有营业员");
                    SysParm.setSystem("SalesmanName", "");
                } else {
                    InputPwdDialog dialog = new InputPwdDialog(mContext,
                            "营业员", "确定", "取消", 1, list, listName);

                    dialog.show();
                    dialog.listenner = new InputPwdDialog.DialogLiatenner() {
                        @Override
                        public void sure(Salesman sale) {
                            useSaleman(sale);
                        }

                        @Override
                        public void sure(String value) {
                        }
                    };
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ProgressBarUtil.dismissBar();
                ShowAlertMessage.ShowAlertDialog(mContext, e.toString());
            }
        }
    };
    /**
     * Written on the getOperator worker thread and read on the main thread in checkSaleman after
     * the success message arrives.
     */
    private JSONObject salesmanGetResponse = null;



    /**
     * Continues today's counter when the stored BillDate (yyyy-MM-dd) is today or later. Otherwise
     * it stores today and restarts the counter at 0. An empty BillDate compares as earlier, so it
     * restarts. The number is BranchCode+ClientCode+yyMMddHHmmss+4-digit counter. For example,
     * BillMaxNo "41" gives "...0042", and "9999" wraps to "...0001". Both the counter and the full
     * number are persisted.
     */
    @SuppressLint("SimpleDateFormat")
    public String getNewBillNo() {
        String BranchCode = SysParm.getSystem("BranchCode", "");
        String ClientCode = SysParm.getSystem("ClientCode", "");
        String BillDate = SysParm.getSystem("BillDate", "");
        String BillMaxNo = SysParm.getSystem("BillMaxNo", "");

        int intBillNo = 0;
        String no = "";
        String dateToday = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd"));
        String dataToday1 = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss"));
        int comp = dateToday.compareToIgnoreCase(BillDate);
        if (comp <= 0) {
            // Removing the dashes from yyyy-MM-dd-HH-mm-ss and dropping 2 characters gives the
            // same 12-digit yyMMddHHmmss stamp as the other branch.
            dateToday = dataToday1.replace("-", "");
            dateToday = dateToday.substring(2);
            intBillNo = ExtFunc.ParseInt(BillMaxNo);
        } else
        {
            SysParm.setSystem("BillDate", dateToday);
            dateToday = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyyMMddHHmmss"));
            dateToday = dateToday.substring(2);
            intBillNo = 0;
        }

        if (!TextUtils.isEmpty(no)) {
            int x = ExtFunc.ParseInt(no.substring(no.length() - 2));
            if (x > intBillNo) {
                intBillNo = x;
            }
        }

        intBillNo++;
        if (intBillNo > 9999) {
            intBillNo = 1;
        }
        String newBillNo = BranchCode + ClientCode + dateToday
                + String.format("%04d", intBillNo);
        SysParm.setSystem("BillMaxNo", String.valueOf(intBillNo));
        SysParm.setSystem("LastBillNo", newBillNo);
        return newBillNo;
    }

    /**
     * Starts a new bill number and resets the sale way and the member fields on the existing
     * MemberInfo object. It leaves the cart untouched, which resetNewBillDisplay clears
     * separately. The launching intent and DataObservable's "str" notification both trigger it.
     */
    public void resetNewBill() {
        try {
            System.err.println("zhengzai reset_------______________---");
            mCurrentBillNo = getNewBillNo();
            mBillInfo.SaleWay = PosEnumSellWay.SALE;
            showSaleWay();
            mBillInfo.BillNo = "";
            mBillInfo.SaleMoney = 0f;
            mBillInfo.SourceBillNo = "";
            mBillInfo.MemberInfo.MemberId = 0;
            mBillInfo.MemberInfo.MemberCode = "";
            mBillInfo.MemberInfo.MemberName = "";
            mBillInfo.MemberInfo.MemberCategoryId = 0;
            mBillInfo.MemberInfo.CategoryCode = "";
            mBillInfo.MemberInfo.CategoryName = "";
            mBillInfo.MemberInfo.Scheme = "N";
            mBillInfo.MemberInfo.DiscountRate = 0;
            mBillInfo.MemberInfo.IsCountScore = "N";
            mBillInfo.MemberInfo.AccountScore = 0;
            SysParm.setSystem("currentNum", mCurrentBillNo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the cart and recomputes every total and label.
     */
    public void resetNewBillDisplay() {
        list.clear();
        caculate();
    }

    private Item NItem;

    public void showIfAdd(final String searchStr, Item searchItem) {

        // The add-item offer appears unless the code looks like a balance barcode. That means it
        // starts with the stored BlanceSign and is 13 or 18 characters long. For example, with the
        // sign "AB", a 13-character "AB..." code gets no dialog, but a 12-character one does.
        // Codes shorter than 2 characters always get the dialog.
        if (searchStr == null || searchStr.length() < 2 || !searchStr.substring(0, 2).equals(pref.getShare().getString(SharedPreUtil.BlanceSign, ""))
                || (searchStr.length() != 13 && searchStr.length() != 18)) {
            // Kept in a field for the dialog callback. When no item was passed, the callback
            // creates one carrying only the searched code.
            NItem = searchItem;
            MessageDialog dialog = new MessageDialog(mContext, "货号为" + searchStr
                    + "的商品不存在，是否立即建档？", "建档", "不建档", 0);
            dialog.show();
            dialog.listenner = new MessageDialog.DialogLiatenner() {
                @Override
                public void sure() {
                    Intent itent = new Intent();
                    Bundle b = new Bundle();

                    if (NItem == null) {
                        NItem = new Item();
                        NItem.ItemCode = searchStr;
                    }
                    b.putSerializable("item", NItem);
                    itent.setClass(mContext, AddItemActivity.class);
                    itent.putExtras(b);
                    startActivityForResult(itent, 125);
                }

                @Override
                public void cancel() {
                }
            };

        }

    }


    private ScanConnect scan;

    /**
     * Releases whatever onResume set up for the same posType: the receiver for "500" and "6", the
     * device connection for "900" and the LD service for "960".
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (posType.equals("500")) {
            this.unregisterReceiver(mReceiver);

        } else if (posType.equals("900")) {
            disconnect();

        } else if (posType.equals("6")) {
            this.unregisterReceiver(mReceiver);
        } else if (posType.equals("960")) {
            ldPresenter.unbindDeviceService();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (posType.equals("500")) {
            // The "500" path creates a new BeepManager on each resume before registering the
            // receiver that uses it.
            beepManager = new BeepManager((Activity) mContext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jl.codedata");
            this.registerReceiver(mReceiver, intentFilter);

        } else if (posType.equals("900")) {
            // connectDevice blocks while it connects, so it runs on its own thread here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            }).start();
        } else if (posType.equals("6")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_BARCODE_SERVICE_BROADCAST);
            this.registerReceiver(mReceiver, filter);
        } else if (posType.equals("960")) {
            ldPresenter.bindDeviceService(this);
        }

    }

    /**
     * After a held bill is restored, this takes the salesman from the first cart item when that
     * item has one.
     */
    private void judgeSaleman() {
        if (list.size() > 0) {
            Item item = list.get(0);
            if (item.SalesmanId != 0) {
                mSalesmanInfo.Id = item.SalesmanId;
                mSalesmanInfo.Code = item.SalesmanCode;
                mSalesmanInfo.Name = item.SalesmanName;
            }
        }
    }

    /**
     * Releases each resource under the same condition that created it, before calling super.
     */
    @Override
    protected void onDestroy() {
        DataObservable.getInstance().deleteObserver(this);

        if (posType.equals("80")) {
            LklPrinter.unBind(mContext);
        }
        if (dUtil != null)
            dUtil.stopRun();
        if (scan != null) {
            scan.stop();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("dd", "onActivityResult  posmain");
        // This branch is chosen by resultCode 125 alone. It loads the first stored Item with the
        // returned "code", so that item must exist, and adds it at qty 1 with member pricing.
        if (resultCode == 125) {
            Item item = Item.find(Item.class, "Item_code = ?", data.getStringExtra("code")).get(0);
            item.SaleQty = 1;
            caMemberPrice(item);
            list.add(item);
            caculate();
        }
        if (requestCode == 12
                && resultCode == 214) {
            String id = data.getStringExtra("id");
            String paymentCode = data.getStringExtra("paymentCode");
            String all = data.getStringExtra("all");
            String charge = data.getStringExtra("charge");
            if (dialog != null) {
                dialog.search(id, paymentCode, all, charge);
            }
        }
        // Restoring a held bill replaces the cart in place, so ListtingAdapter keeps working. When
        // FileHelper finds the saved BillInfo, mBillInfo is replaced and the member pricing is
        // reapplied.
        if (requestCode == 28 && resultCode == 14) {
            list.clear();
            list.addAll((List<Item>) data.getSerializableExtra("list"));
            final String hangBillNo = data.getStringExtra("hangBillNo");
            caculate();
            judgeSaleman();
            FileHelper helper = new FileHelper(ApplicationExt.mContext, hangBillNo);
            BillInfo hangBill = helper.getBillInforObj();
            if (hangBill != null) {
                mBillInfo = hangBill;
                OperateUtil util = OperateUtil.getInstance(mContext);
                util.UseMember(null, mBillInfo, list);
                ((TextView) findViewById(R.id.tvMemberType))
                        .setText(mBillInfo.MemberInfo.CategoryName);
                cucalaterAmt();
                chooseFrag.load();
            }
        }
        // Applies the chosen member to the bill and the cart, shows its category name and reloads
        // ChooseFrag.
        if (requestCode == 39 && resultCode == 49) {
            MemberInfo info = (MemberInfo) data
                    .getSerializableExtra("member");
            OperateUtil util = OperateUtil.getInstance(mContext);
            util.UseMember(info, mBillInfo, list);
            ((TextView) findViewById(R.id.tvMemberType)).setText(info.category.Name);
            cucalaterAmt();
            chooseFrag.load();
        }

        // Clears the member from the bill and the cart and drops the card selections that belonged
        // to it.
        if (requestCode == 39 && resultCode == 50) {
            OperateUtil util = OperateUtil.getInstance(mContext);
            util.posmainMorefuncMemberCleaned(mBillInfo, list);
            ((TextView) findViewById(R.id.tvMemberType)).setText("");
            cucalaterAmt();
            listCardItem.clear();
            firstCardItems.clear();
            chooseFrag.load();
        }
        // Checkout returned 17, so the split listFen is merged back by ItemCode, with quantities
        // summed and saleMoney recomputed from the first line's price. For example, an item of qty
        // 5 with 3 covered uses came back as one qty 2 line and three qty 1 lines, and it merges
        // into a single qty 5 line. Clones keep list and listFen from sharing objects.
        if (requestCode == 7 && resultCode == 17) {

            if (listFen.size() == 0) {

            } else {
                // merge the split card lines back into one line per item
                list.clear();
                for (Item item : listFen) {
                    boolean hasItem = false;
                    if (list.size() == 0) {
                        try {
                            list.add((Item) item.clone());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        for (Item item2 : list) {
                            if (item2.ItemCode.equals(item.ItemCode)) {
                                hasItem = true;
                                item2.SaleQty += item.SaleQty;
                                item2.saleMoney = item2.SaleQty
                                        * item2.SalePrice;
                            }
                        }
                        if (hasItem == false) {
                            try {
                                list.add((Item) item.clone());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                listFen.clear();
            }
        }
        // Checkout returned 27, so the cart and the split list are cleared and the screen is
        // recomputed.
        if (requestCode == 7 && resultCode == 27) {
            list.clear();
            listFen.clear();
            adapter.notifyDataSetChanged();
            mViewPagerAdapter.notifyDataSetChanged();
            caculate();

        }

        // Forwards the lines with chosen cards, together with the card list, to ClearingActivity
        // under request 7.
        if (requestCode == 596 && resultCode == 596) {
            List<Item> listItem = (List<Item>) data.getExtras().getSerializable("list");
            intent = new Intent(mContext, ClearingActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("list", (Serializable) listItem);
            b.putSerializable("bill", mBillInfo);
            b.putSerializable("saleman", mSalesmanInfo);
            b.putSerializable("listcard", (Serializable) listCardItem);
            b.putString("no", mCurrentBillNo);
            intent.putExtras(b);
            startActivityForResult(intent, 7);
        }

        // Scan results come back with ScanActivity.RESULT_CODE whatever the request code was.
        if (resultCode == ScanActivity.RESULT_CODE) {
            // The scanned items are merged into the cart.
            List<Item> listItem = (List<Item>) data.getExtras().getSerializable("list");
            ScanCallbackDeal(listItem);
        }

    }

    /**
     * Matches scanned items to cart items by ItemId. n holds index + 1, so 0 means not found. New
     * items are priced for the member and appended. Matches only add quantity. For example, a cart
     * with ItemId 7 at qty 2 plus a scan of ItemId 7 at qty 1 gives qty 3. A second scan of the
     * same id merges into the line that was just added.
     */
    private void ScanCallbackDeal(List<Item> listItem) {
        for (Item item : listItem) {
            int n = 0;
            for (int i = 0; i < list.size(); i++) {
                Item mItem = list.get(i);
                if (mItem.ItemId == item.ItemId) {
                    n = i + 1;
                    break;
                }
            }
            if (n == 0) {
                caMemberPrice(item);
                list.add(item);
            } else {
                list.get(n - 1).SaleQty += item.SaleQty;
            }
        }
        caculate();
    }

    public void load() {
        chooseFrag.load();
    }



    /**
     * Member pricing comes first, then promotions. Schemes "P" and "2" to "5" use the matching
     * VipPrice only when it is nonzero and lower, but they set MemberPrice either way. Any other
     * scheme applies DiscountRate between 1 and 99 to OriginalPrice. For example, 20 at rate 85
     * gives 17.0, applied when it is lower and the item's discount flag is "Y". Without a member,
     * only promotions apply.
     */
    public void caMemberPrice(Item item) {
        if (mBillInfo.MemberInfo.MemberId == 0) {

        } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("N")) {

        } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("P")) {
            if (item.SalePrice > item.VipPrice && item.VipPrice != 0) {
                item.SalePrice = item.VipPrice;
            }
            item.DiscountType = PosEnumDiscountType.MemberPrice;
        } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("2")) {
            if (item.SalePrice > item.VipPrice2 && item.VipPrice2 != 0) {
                item.SalePrice = item.VipPrice2;
            }
            item.DiscountType = PosEnumDiscountType.MemberPrice;
        } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("3")) {
            if (item.SalePrice > item.VipPrice3 && item.VipPrice3 != 0) {
                item.SalePrice = item.VipPrice3;
            }

            item.DiscountType = PosEnumDiscountType.MemberPrice;
        } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("4")) {
            if (item.SalePrice > item.VipPrice4 && item.VipPrice4 != 0) {
                item.SalePrice = item.VipPrice4;
            }

            item.DiscountType = PosEnumDiscountType.MemberPrice;
        } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("5")) {
            if (item.SalePrice > item.VipPrice5 && item.VipPrice5 != 0) {
                item.SalePrice = item.VipPrice5;
            }

            item.DiscountType = PosEnumDiscountType.MemberPrice;
        } else {

            if ((mBillInfo.MemberInfo.DiscountRate > 0)
                    && (mBillInfo.MemberInfo.DiscountRate < 100)) {
                double p = ExtFunc.round(item.OriginalPrice * mBillInfo.MemberInfo.DiscountRate * 0.01f, 2);
                if (item.SalePrice > p) {
                    if (Constant.isLsPro) {
                        // Constant.isLsPro decides which item flag allows the member discount:
                        // ismemberdiscount or IsDiscount.
                        if ("Y".equals(item.ismemberdiscount))
                            item.SalePrice = p;
                    } else {
                        if ("Y".equals(item.IsDiscount))
                            item.SalePrice = p;
                    }

                }
                item.DiscountType = PosEnumDiscountType.MemberPrice;
            }
        }
        // A special promotion price for this item and member category takes precedence. Only when
        // none exists is the promotion discount percent used. For example, "90" on OriginalPrice
        // 20 gives 18, which replaces the price only when it is below the current SalePrice, so a
        // price of 17 stays. Only this promotion step updates saleMoney.
        String price = SysParm.GetPromotionMinSpecPrice(item.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
        if (TextUtils.isEmpty(price)) {
            String discount = SysParm.GetPromotionMinSpecDiscount(item.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
            if (!TextUtils.isEmpty(discount)) {
                double disPrice = (item.OriginalPrice * Double.parseDouble(discount)) / 100;
                if (disPrice < item.SalePrice) {
                    item.DiscountType = PosEnumDiscountType.PromotionsSpecDiscount;
                    item.SalePrice = disPrice;
                    item.saleMoney = ExtFunc.round(item.SalePrice * item.SaleQty, 2);
                }
            }
        } else {
            double pprice = Double.parseDouble(price);
            if (pprice < item.SalePrice) {
                item.DiscountType = PosEnumDiscountType.PromotionsSpecPrice;
                item.SalePrice = pprice;
                item.saleMoney = ExtFunc.round(item.SalePrice * item.SaleQty, 2);
            }
        }
    }


    /**
     * Starts a new bill when the observed data is the string "str" and ignores anything else.
     * java.util.Observable calls this on the thread that notifies.
     */
    @Override
    public void update(Observable observable, Object data) {
        DataObservable dataObservable = (DataObservable) observable;
        Object observed = dataObservable.getData();
        if (observed instanceof String) {
            if (observed.equals("str")) {
                resetNewBill();
            }
        }
    }




    /**
     * Static, so it is shared across instances. connectDevice fetches it again and disconnect sets
     * it to null.
     */
    private static DeviceManager deviceManager = ConnUtils.getDeviceManager();

    /**
     * Keeps ConstantUtil.level as a percentage computed with integer math. For example, level 45
     * at scale 50 gives 90. An intent without a scale extra gives temp 0, and the division then
     * throws ArithmeticException.
     */
    public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                ConstantUtil.level = intent.getIntExtra("level", 0);
                int temp = intent.getIntExtra("scale", 0);
                ConstantUtil.level = ConstantUtil.level * 100 / temp;
            }
        }
    }


    /**
     * Receives only the keys that dispatchKeyEvent passed on to super. Keys 223 and 224 are
     * consumed even when no ScanConnect exists, which is every posType except "8610".
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // scanner trigger keys
        if (keyCode == 223) {
            if (scan != null) {
                scan.scan();
            }
            return true;
        } else if (keyCode == 224){
            if (scan != null) {
                scan.scan();
            }
            return true;
        } else if (keyCode == 137) {
            // pulse the barcode service up and down to trigger a scan
            intentService.putExtra(KEY_ACTION, "UP");
            startService(intentService);
            try {
                // The 10 ms sleep runs on the main thread, between the UP and DOWN start requests
                // sent to the same service intent.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            intentService.putExtra(KEY_ACTION, "DOWN");
            startService(intentService);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs off the main thread for posType "900". It initialises the device manager with the K21
     * driver, shows a toast when the connection-close event reports failure, and connects. Any
     * exception is posted to hander as message 4, which shows its text as a toast.
     */
    public void connectDevice() {

        try {
            deviceManager = ConnUtils.getDeviceManager();
            NLbeepManager = new BeepManager((Activity) mContext);
            deviceManager.init(mContext, K21_DRIVER_NAME, new NSConnV100ConnParams(),

                    new DeviceEventListener<ConnectionCloseEvent>() {

                        @Override
                        public void onEvent(ConnectionCloseEvent event, Handler handler) {
                            if (event.isSuccess()) {

                            }
                            if (event.isFailed()) {
                                ShowToast.Showtoast(mContext, "设备链接异常断开！");

                            }

                        }

                        @Override
                        public Handler getUIHandler() {
                            return null;
                        }
                    });
            deviceManager.connect();
            deviceManager.getDevice().setBundle(new NSConnV100ConnParams());
            hander.sendMessageDelayed(hander.obtainMessage(5), 100);

        } catch (Exception e) {
            hander.sendMessage(hander.obtainMessage(4, e.getMessage()));
        }
    }

    /**
     * Disconnects on a background thread and sets the shared manager to null. Exceptions are
     * discarded, so a failed disconnect stays silent.
     */
    public void disconnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (deviceManager != null) {
                        deviceManager.disconnect();
                        deviceManager = null;
                    }
                } catch (Exception e) {

                }

            }
        }).start();

    }

    private BatteryInfoBroadcastReceiver receiver;

    /**
     * The menu must be built first, because doDownload uses the progress views that openMyMenu
     * caches.
     */
    public void openAndDownload() {
        openMyMenu();
        doDownload();
    }

    /**
     * Both base-class scanner callbacks send the decoded text straight to the search fragment.
     */
    @Override
    public void setRzEtSearchTxt(String result) {
        mSearchNameFrag.onQuerry(result, true);
    }

    @Override
    public void setD5500EtSearchTxt(String result) {
        mSearchNameFrag.onQuerry(result, true);
    }

    // scanner and device messages: 2 and 1451 carry a barcode, 3 a lost connection, 4 an error text
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 2:
                    // Case 2 depends on NLbeepManager, which only connectDevice creates.
                    NLbeepManager.playBeepSoundAndVibrate();
                    // searchType is set on the fragment before each device-sourced query, in case
                    // 2 and in case 1451.
                    mSearchNameFrag.searchType = true;
                    Log.e("scan", "hander");
                    mSearchNameFrag.onQuerry(msg.obj.toString(), true);
                    break;

                case 3:
                    ShowToast.Showtoast(mContext, "设备链接异常断开！");

                    break;
                case 4:
                    ShowToast.Showtoast(mContext, msg.obj.toString());
                    break;
                case 1451:

                    mSearchNameFrag.searchType = true;
                    Log.e("scan", "hander2");
                    mSearchNameFrag.onQuerry(msg.obj.toString(), true);
                    break;
                default:
                    break;
            }
        }
    };

}
