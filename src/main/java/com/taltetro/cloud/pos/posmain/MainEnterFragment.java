/*
 * Runs the point-of-sale home screen, which shows sales figures for a chosen date range, a menu
 * grid, and tiles that open the cashier, purchase, stock, goods, member, transfer, wholesale and
 * data-download screens. Figures flow from initHeadData, which reads the saved key list, to
 * getData, which posts a JSON request on a worker thread, then to getDataInfo, which builds
 * MainKey entries, and finally to stockQueryHandler, which swaps them into listkey on the main
 * thread. The date range is held only as the text of tv_startTime and tv_endTime. The quick-range
 * buttons, the popup date picker and pull-to-refresh (headerScroll) each rewrite that text and
 * reload. mContext is set in onAttach, and onCreateView must wire the views before
 * onActivityCreated loads the header.
 */
package com.taltetro.cloud.pos.posmain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.callback.IAuthCallback;
import com.iboxpay.cashbox.minisdk.exception.ConfigErrorException;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.PrintPreference;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.goodsmanager.GoodsListActivity;
import com.taltetro.cloud.pos.goodsmanager.LsGoodsListAty;
import com.taltetro.cloud.pos.member.SingleMemberActivity;
import com.taltetro.cloud.pos.possecond.ChooseMainKeyActivity;
import com.taltetro.cloud.pos.purcharse.PurcharseDirectActivity;
import com.taltetro.cloud.pos.storemanager.LsStoremanagerActivity;
import com.taltetro.cloud.pos.storemanager.StoremanagerActivity;
import com.taltetro.cloud.pos.transfer.TransferDirectAty;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DataDownLoadUtil;
import com.taltetro.cloud.pos.util.KeyUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.RandomHelper;
import com.taltetro.cloud.pos.util.TimeUtil;
import com.taltetro.cloud.pos.wholesale.WholeSaleAty;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.loopview.LoopView;
import com.taltetro.helper.view.loopview.OnItemSelectedListener;
import com.taltetro.pullrefresh.OverScrollView;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MainKey;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.MainMenuAdapter;
import com.taltetro.tdhelper.adapter.MainkeyAdapter;
import com.taltetro.tdhelper.net.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.payservicelib.SunmiPayService;

public class MainEnterFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, OverScrollView.OverScrollListener, OverScrollView.OverScrollTinyListener {
    /**
     * Holds the runtime simple class name, so a subclass logs under its own name.
     */
    public String TAG = this.getClass().getSimpleName();
    /**
     * Set in onAttach and used as the context, resource source and runOnUiThread target by every
     * other method.
     */
    private Activity mContext;

    /**
     * Replaced by a new dialog on each call to downloadata.
     */
    DataDownLoadDialog ddlDia;
    /**
     * Screen size read by onTouch as the bounds for dragging a view.
     */
    private DisplayMetrics dm;
    View view;
    /**
     * Message codes for stockQueryHandler: -1 carries error text in obj, and 0 carries the new
     * List<MainKey> in obj.
     */
    private static final int InfoException = -1;
    private static final int InfoSuccessed = 0;
    /**
     * Backing list of the figures grid. After a load, its last entry is the blank chooser cell. It
     * is changed only on the main thread.
     */
    private List<MainKey> listkey = new ArrayList<>();
    private GridView gvKey;
    private MainkeyAdapter adapter;
    /**
     * Uses the same 0-joined form as key; split on "0" it yields eight names, from TodaySaleAmount
     * to YesterdayBillCount.
     */
    private final String key2 = "TodaySaleAmount0TodayBillCount0" +
            "TodayCashInAmount0TodaySavingAmount0TodayMemberAddCount" +
            "0TodayReturnAmount" +
            "0YesterdaySaleAmount0YesterdayBillCount";
    /**
     * Default for the "key" setting. Split on "0" it yields six names: GMV, BillCount,
     * PerCustomerTransaction, GrossAmount, SaleAmt and GrossSaleAmount. Because "0" is the
     * separator, a key name containing that digit would be cut in two.
     */
    public static final String key = "GMV0BillCount0PerCustomerTransaction0GrossAmount0SaleAmt0GrossSaleAmount";
    String[] currentKeystr;
    /**
     * Last key setting loaded; onActivityResult compares against it to skip a reload when the
     * chooser changed nothing.
     */
    private String currentKey;

    public TextView tvStore;

    private boolean isDisConnectService = true;
    private Intent intent;

    /**
     * The text of tv_startTime and tv_endTime, in yyyy-MM-dd form, is the only store of the date
     * range; getData sends it and refreshTimeBt compares it.
     */
    public TextView tv_yesterday, tv_today, tv_thisweek, tv_thismonth, tv_startTime, tv_endTime;
    ImageView iv_arrowStart, iv_arrowEnd;
    SimpleDateFormat sdf;
    /**
     * Raw screen coordinates of the previous touch event, used by onTouch to work out each drag
     * step.
     */
    private int lastX;
    private int lastY;
    /**
     * Date-picker selection. initData seeds it with today, the wheel listeners from initEvent
     * update it, and the confirm button reads it; mooth runs from 1 to 12.
     */
    int day, mooth, year;
    LoopView loopView_day, loopView_year, loopView_mooth;
    TextView tv_cancel, tv_confirm;
    String curtime;
    /**
     * A new popup is built only when none is showing; an open one is left as is.
     */
    PopupWindow popWnd; //弹窗变量
    /**
     * One request code shared by both camera permission requests and checked in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA = 0;

    ImageView iv_pur;
    public View llMore, lltransfer_order, llwholesale;

    private CloudUtil mCloudUtil;
    /**
     * Base address for the customer service page; goCustomService appends kf, u_cust_id and
     * u_cust_name parameters before opening it.
     */
    private static String onlineUrl = "http://www16.53kf.com/webCompany.php?arg=YOUR_53KF_ARG&style=1&timestamp=1497922823532&zdkf_type=1&";

    private GridView gv_main_menu;
    private MainMenuAdapter menuAdapter;
    /**
     * Menu grid labels, filled in onCreateView according to the feature flags.
     */
    private List<String> listMenu = new ArrayList<>();

    /**
     * Becomes true once the current gesture has moved, so ACTION_UP does not treat a drag as a
     * tap.
     */
    private Boolean move = false;
    /**
     * Created on the first tap on the store name and reused after that.
     */
    UserInfoDialog uinfoDiag;
    /**
     * True while the pull distance exceeds 120; it stops the arrow from being rotated again on
     * every scroll event.
     */
    private Boolean isPushing = false;
    private TextView tvDescription;
    private ImageView arrow,ivService;
    private ApplicationExt mAppcts;

    /**
     * Stores the activity before any view is created, so every later callback can use mContext.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Handles only REQUEST_CAMERA. Success needs exactly one result and it granted; anything else,
     * including the empty result of an interrupted request, shows the failure toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "相机授权成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "相机授权失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inflates the layout, wires the views and builds the menu labels in a fixed order. With only
     * PosView and VipView set, for example, the grid shows 收银, 商品, 会员, 下传, because 商品 and 下传 are
     * always added.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "fgment onCreateView");
        view = inflater.inflate(R.layout.fg_main_enter, container, false);
        // Must run before the adapter is set, since initView assigns gv_main_menu.
        initView(view);

        if (Constant.PosView){
            listMenu.add("收银");
        }
        if (Constant.PurchaseView){
            listMenu.add("采购");
        }
        if (Constant.StoreView){
            listMenu.add("库存");
        }
        listMenu.add("商品");
        if (Constant.VipView){
            listMenu.add("会员");
        }
        listMenu.add("下传");
        if (Constant.ChainView){
            listMenu.add("连锁");
        }
        if (Constant.WholeSaleView){
            listMenu.add("批发");
        }

        menuAdapter = new MainMenuAdapter(listMenu, mContext);
        gv_main_menu.setAdapter(menuAdapter);

        return view;
    }

    /**
     * Runs after onCreateView, so the views that initHeadData and getData read already exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "fgment onActivityCreated");
        // Needed by onTouch to keep dragged views on screen.
        dm = mContext.getResources().getDisplayMetrics();
        initHeadData();
        // Box-payment sign-in runs only when the posType setting is "300".
        if (SysParm.getSystem("posType", "0").equals("300")) {
            initDatad();
        }
        String BRAND = Build.BRAND;         // 获取当前手机品牌
        String MODEL = Build.MODEL;         // 获取手机型号
        Log.d("MainActivity", "BRAND = " + BRAND + ",MODEL = " + MODEL);
        // The pay service is bound only for this brand and these two model names.
        if ("SUNMI".equals(BRAND) && ("P1N".equals(MODEL) || "P1_4G".equals(MODEL))) {
            // 请先确认下载了商米支付服务，且当前的设备是商米的P1N、P1_4G设备
            connectPayService();
        }
        // Counts the locally stored Item rows; the two static download counters are zeroed before
        // any download dialog opens here.
        long itemcount = Item.count(Item.class);
        DataDownLoadUtil.FlagItemStartId = 0;
        DataDownLoadUtil.FlagItemtotal = 0;
        // An empty local item table forces an initial download with isInit set to true.
        if (itemcount == 0) {
            downloadata(true);
        }
    }

    /**
     * 开始下载数据
     */
    private void downloadata(boolean isInit) {
        // isInit is true for the first-run download and false for a manual tap on lloadata.
        // Blocking outside taps keeps the dialog open until it closes itself.
        ddlDia = new DataDownLoadDialog(mContext, R.style.dialog, null, isInit);
        ddlDia.setCanceledOnTouchOutside(false);
        ddlDia.show();
    }
    /**
     * The header reload path. It reads the configured key list, splits it on "0" and requests the
     * figures for the selected date range. An empty setting gives a null array and only the
     * chooser cell.
     */
    private void initHeadData() {
        // Reset first, so a blank setting leaves null instead of the previous array.
        currentKeystr = null;
        currentKey = SysParm.getSystem("key", "GMV0BillCount0PerCustomerTransaction0GrossAmount0SaleAmt0GrossSaleAmount");
        Log.i(TAG, "currentKey " + currentKey);
        if (!currentKey.equals("")) {
            // For example, "GMV0BillCount" yields {"GMV", "BillCount"}.
            currentKeystr = currentKey.split("0");
        }
        getData(currentKeystr);
    }

    private void initView(View view) {
        view.findViewById(R.id.iv_itemScan).setOnClickListener(this);

        tv_yesterday = (TextView) view.findViewById(R.id.tv_yesterday);
        tv_today = (TextView) view.findViewById(R.id.tv_today);
        // Today starts bold because the range below defaults to today.
        tv_today.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tv_thisweek = (TextView) view.findViewById(R.id.tv_thisweek);
        tv_thismonth = (TextView) view.findViewById(R.id.tv_thismonth);
        tv_yesterday.setOnClickListener(this);
        tv_today.setOnClickListener(this);
        tv_thisweek.setOnClickListener(this);
        tv_thismonth.setOnClickListener(this);

        tv_startTime = (TextView) view.findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) view.findViewById(R.id.tv_endTime);
        tv_startTime.setOnClickListener(this);
        tv_endTime.setOnClickListener(this);

        iv_arrowStart = (ImageView) view.findViewById(R.id.iv_arrowStart);
        iv_arrowStart.setOnClickListener(this);
        iv_arrowEnd = (ImageView) view.findViewById(R.id.iv_arrowEnd);
        iv_arrowEnd.setOnClickListener(this);

        // The same pattern is used by getData, refreshTimeBt and the preset buttons, so string
        // comparisons between them line up.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        curtime = sdf.format(new Date());
        tv_startTime.setText(curtime);
        tv_endTime.setText(curtime);
        arrow = (ImageView) view.findViewById(R.id.arrow);
        tvDescription = (TextView) view.findViewById(R.id.description);
        // The pull-to-refresh view reports back through headerScroll and scrollDistance.
        OverScrollView osv = (OverScrollView) view.findViewById(R.id.olPush);
        osv.setOverScrollListener(this);
        osv.setOverScrollTinyListener(this);
        mAppcts =(ApplicationExt) mContext.getApplicationContext();
        mCloudUtil = new CloudUtil(mContext);
        iv_pur = (ImageView) view.findViewById(R.id.iv_pur);
        llMore = view.findViewById(R.id.llMore);
        // The wholesale and transfer tiles are shown and wired only when isLsPro is set; otherwise
        // they keep their layout state and get no listener.
        if (Constant.isLsPro){
            llwholesale=view.findViewById(R.id.llwholesale);
            llwholesale.setVisibility(View.VISIBLE);
            view.findViewById(R.id.llwholesale).setOnClickListener(this);

            lltransfer_order=view.findViewById(R.id.lltransfer_order);
            lltransfer_order.setVisibility(View.VISIBLE);
            view.findViewById(R.id.lltransfer_order).setOnClickListener(this);
        }
        gvKey = (GridView) view.findViewById(R.id.gvKey);
        gv_main_menu = (GridView) view.findViewById(R.id.gv_main_menu);

        view.findViewById(R.id.lloadata).setOnClickListener(this);
        view.findViewById(R.id.llShouyin).setOnClickListener(this);
        view.findViewById(R.id.llPurchase).setOnClickListener(this);
        view.findViewById(R.id.llStock).setOnClickListener(this);
        view.findViewById(R.id.llItem).setOnClickListener(this);
        view.findViewById(R.id.llMember).setOnClickListener(this);

        tvStore = (TextView) view.findViewById(R.id.tvStore);
        // The store label is "Tenant[Branch]", or "[Branch]" when the tenant name is empty or the
        // text "null"; nothing is set when the branch is empty. Example: tenant "A" and branch "B"
        // give "A[B]".
        String TenantName = SysParm.getSystem("TenantName", "");
        String BranchName = SysParm.getSystem("BranchName", "");
        if (!BranchName.equals("")) {
            if (TenantName == null | "null".equals(TenantName) | "".equals(TenantName)) {
                tvStore.setText("[" + BranchName + "]");
            } else {
                tvStore.setText(TenantName + "[" + BranchName + "]");
            }
        }
        tvStore.setOnClickListener(this);
        // Starts empty; stockQueryHandler fills the grid after the first load.
        adapter = new MainkeyAdapter(listkey, mContext);
        gvKey.setAdapter(adapter);
        gvKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the blank entry added by getDataInfo. Tapping it opens the key
                // chooser with request code 356, which onActivityResult checks.
                if (position == listkey.size() - 1) {
                    Intent intnet = new Intent(mContext, ChooseMainKeyActivity.class);
                    startActivityForResult(intnet, 356);
                }
            }
        });
    }

    /**
     * Binds through the application context, which outlives this fragment; the callback below
     * handles the outcome.
     */
    private void connectPayService() {
        sunmiPayService = SunmiPayService.getInstance();
        sunmiPayService.connectPayService(mContext.getApplicationContext(), connCallback);
    }

    private SunmiPayService sunmiPayService;
    /**
     * On connect, publishes the service's hardware handle into the static
     * ApplicationExt.mHardwareOpt. A disconnect does nothing, so that field keeps its last value.
     */
    private SunmiPayService.ConnCallback connCallback = new SunmiPayService.ConnCallback() {
        @Override
        public void onServiceConnected() {
            // connection succeed
            ApplicationExt.mHardwareOpt = sunmiPayService.mHardwareOpt;
        }

        @Override
        public void onServiceDisconnected() {
            // connection failed
        }
    };


    /**
     * 请求后台数据
     */
    private void getData(final String[] key) {
        // The bar is shown on the main thread before the worker starts, and stockQueryHandler
        // dismisses it for success and for each error code it handles.
        ProgressBarUtil.showBar(mContext, "请稍等");
        // The request call returns its reply synchronously, so it runs on a worker thread instead
        // of the main thread.
        Thread t = new Thread() {
            public void run() {
                try {
                    JSONObject jorequest = new JSONObject();
                    jorequest.put("AppName", mCloudUtil.AppName());
                    jorequest.put("PKV", mCloudUtil.PKV());
                    jorequest.put("TenantCode", mCloudUtil.RequestTenantCode());
                    jorequest.put("SessionKey", mCloudUtil.RequestSessionKey());
                    // BranchId is sent only when the stored value is neither empty nor the text
                    // "null".
                    if (!"".equals(SysParm.getSystem("BranchId", "")) & !"null".equals(SysParm.getSystem("BranchId", ""))) {
                        long branch_id = Long.parseLong(SysParm.getSystem("BranchId", ""));
                        jorequest.put("BranchId", branch_id);
                    }
                    // For an administrator, put overwrites any branch id already set with 0.
                    if (ApplicationExt.IsAdministrator){
                        jorequest.put("BranchId", 0);
                    }

                    jorequest.put("StartDate", "" + tv_startTime.getText());
                    // StartDate stays a bare day, while EndDate gets the last second of its day,
                    // so a one-day range covers the whole day.
                    jorequest.put("EndDate", "" + tv_endTime.getText() + " 23:59:59");
                    // The handler is passed along; its 1001 and 1002 cases show msg.obj as an
                    // alert, the same way as InfoException.
                    JSONObject jret = HttpHelper.RequestWithReturn(mContext, "client/clientreport/HomeData", jorequest, stockQueryHandler);
                    // With no reply, the grid is still rebuilt, filled with "- -" placeholders.
                    if (jret == null) {
                        getDataInfo(null, key, 1);
                    } else {
                        getDataInfo(jret, key, 0);
                    }
                } catch (JSONException ex) {
                    // A JSON failure is reported to the handler, which dismisses the bar and shows
                    // the message.
                    Message ms = new Message();
                    ms.what = InfoException;
                    ms.obj = ex.getMessage();
                    stockQueryHandler.sendMessage(ms);
                }
            }
        };
        t.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * worker messages run on that thread, where views may be changed.
     */
    private final Handler stockQueryHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case InfoException:
                case 1001:
                case 1002: {
                    ProgressBarUtil.dismissBar(mContext);
                    // msg.obj must be non-null here, because toString is called on it.
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                }
                break;
                case InfoSuccessed: {
                    // Clearing and refilling keeps the same list object that onItemClick measures.
                    listkey.clear();
                    listkey.addAll((List<MainKey>) msg.obj);
                    for (int i = 0; i < listkey.size(); i++) {
                        Log.i(TAG, "listkey" + listkey.get(i));
                    }
                    // A fresh adapter makes the grid redraw with the new entries.
                    adapter = new MainkeyAdapter(listkey, mContext);
                    gvKey.setAdapter(adapter);
                    ProgressBarUtil.dismissBar(mContext);
                    // Asks for the camera permission after a successful load. This request goes
                    // through the activity, while the scan button requests through the fragment.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    }
                    String model=Build.MODEL;
                }
                break;

                default: {

                }
                break;
            }
        }

    };

    /**
     * type 1 fills every value with "- -". Any other type reads each value from jret by the key
     * name, and optString yields "" for a missing field. A blank entry always ends the list, so a
     * null key array leaves only that entry, and success is still signalled.
     */
    private void getDataInfo(JSONObject jret, String[] key, int type) {
        // Logs each requested key name; a null array skips the loop.
        for (int i = 0; key != null && i < key.length; i++) {
            Log.i(TAG, "listkey " + key[i]);
        }
        // A fresh list is built here and swapped into listkey on the handler thread, so repeated
        // refreshes never stack duplicate entries.
        List<MainKey> newList = new ArrayList<>();

        if (key != null) {

            for (int i = 0; i < key.length; i++) {
                // sName keeps the raw key, name gets its display label from KeyUtil, and value
                // gets the figure or a placeholder.
                MainKey mk = new MainKey();
                mk.sName = key[i];
                mk.name = KeyUtil.getName(key[i]);
                if (type == 1) {
                    mk.value = "- -";
                } else {
                    // This branch needs a non-null jret; getData passes type 1 whenever the reply
                    // is null.
                    mk.value = jret.optString(key[i]);
                }
                newList.add(mk);
            }
        }
        // The trailing empty MainKey is the chooser cell handled in onItemClick.
        newList.add(new MainKey());
        Message msg = new Message();
        msg.what = InfoSuccessed;
        msg.obj = newList;
        // Sent from the worker thread and handled on the handler's thread.
        stockQueryHandler.sendMessage(msg);

    }

    @Override
    public void onPause() {
        Log.e(TAG, "fgment onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.e(TAG, "fgment onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "fgment onDestroy");
        super.onDestroy();
    }


    /**
     * 选中样式
     *
     * @param selectedTv
     * @param UnselectedTv1
     * @param UnselectedTv2
     * @param UnselectedTv3
     */
    public void setSelectStyleText(TextView selectedTv, TextView UnselectedTv1, TextView UnselectedTv2, TextView UnselectedTv3) {
        // Gives the selected view the blue background drawable and bold text, and makes the other
        // three transparent with normal text. Callers pass all four range buttons, so exactly one
        // ends up highlighted.
        selectedTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_whiteline_bt));
        selectedTv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        UnselectedTv1.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        UnselectedTv1.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        UnselectedTv2.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        UnselectedTv2.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        UnselectedTv3.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        UnselectedTv3.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }

    @Override
    public void onClick(View v) {
        // Ignores the tap when ButtonUtil reports a rapid repeat, so one double tap does not open
        // a screen twice.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvStore:
                // The dialog is created on first use and shown again only when hidden.
                if (uinfoDiag == null) {
                    uinfoDiag = new UserInfoDialog(mContext, R.style.dialog);
                    uinfoDiag.show();
                } else if (uinfoDiag != null && !uinfoDiag.isShowing()) {
                    uinfoDiag.show();
                }
                break;
            case R.id.llItem:
                // Only an administrator or shop owner may open goods. On booleans, & evaluates
                // both sides and gives the same result as &&.
                if (!ApplicationExt.IsAdministrator&!ApplicationExt.IsShopowner){
                    ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.grant_no_msg));
                }else {
                    RandomHelper.MenuCount("商品主菜单");
                    if (!Constant.isLsPro){
                        Intent it_goods = new Intent(mContext, GoodsListActivity.class);
                        startActivity(it_goods);
                    }else {
                        Intent it_lsgoods = new Intent(mContext, LsGoodsListAty.class);
                        startActivity(it_lsgoods);
                    }
                }
                break;
            case R.id.iv_itemScan:
                // This request goes through the fragment, so this class's
                // onRequestPermissionsResult shows the toast, and the user must tap scan again
                // after granting.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else {
                    Intent intent = new Intent(mContext, ScanActivity.class);
                    // The scan result is recognised in onActivityResult by
                    // ScanActivity.RESULT_CODE, not by this request code.
                    startActivityForResult(intent, 0x160);
                }
                break;

            case R.id.tv_yesterday:
                // Subtracts 86,400,000 ms (24 × 60 × 60 × 1000, which fits in an int) from now and
                // formats the result as a day.
                String yesterday = sdf.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
                tv_startTime.setText(yesterday);
                tv_endTime.setText(yesterday);
                // Reloads the figures for the new range before restyling the buttons.
                headerScroll();
                setSelectStyleText(tv_yesterday, tv_today, tv_thisweek, tv_thismonth);
                break;
            case R.id.tv_today:
                curtime = sdf.format(new Date());
                tv_startTime.setText(curtime);
                tv_endTime.setText(curtime);
                headerScroll();
                setSelectStyleText(tv_today, tv_yesterday, tv_thisweek, tv_thismonth);
                break;
            case R.id.tv_thisweek:
                // The week runs from the Sunday on or before today through the Saturday six days
                // later.
                String BeginDayOfWeek = sdf.format(getBeginDayOfWeek());
                String EndDayOfWeek = sdf.format(getEndDayOfWeek());
                tv_startTime.setText(BeginDayOfWeek);
                tv_endTime.setText(EndDayOfWeek);
                headerScroll();
                setSelectStyleText(tv_thisweek, tv_today, tv_yesterday, tv_thismonth);
                break;
            case R.id.tv_thismonth:
                String BeginDayOfMonth = sdf.format(getBeginDayOfMonth());
                String EndDayOfMonth = sdf.format(getEndDayOfMonth());
                tv_startTime.setText(BeginDayOfMonth);
                tv_endTime.setText(EndDayOfMonth);
                headerScroll();
                setSelectStyleText(tv_thismonth, tv_thisweek, tv_today, tv_yesterday);
                break;
            case R.id.tv_startTime:
            case R.id.iv_arrowStart:
                // The order matters: initViewTime assigns the wheel views, then initData fills
                // them with today, and initEvent attaches the listeners. If the popup is already
                // open, only the wheels are reset.
                initViewTime(tv_startTime, view);
                initData();
                initEvent();
                break;
            case R.id.tv_endTime:
            case R.id.iv_arrowEnd:
                initViewTime(tv_endTime, view);
                initData();
                initEvent();
                break;
            case R.id.llShouyin:
                ApplicationExt app = (ApplicationExt) mContext.getApplication();
                // Cashier access depends on Constant.IsCashier, not on the administrator or
                // shop-owner roles.
                if (!Constant.IsCashier) {
                    ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.grant_no_msg));
                } else {
                    RandomHelper.MenuCount("收银主菜单");
                    intent = new Intent();
                    intent.setClass(mContext, PosMainActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.llPurchase:
                // Same role rule as goods: administrator or shop owner.
                if (!ApplicationExt.IsAdministrator&!ApplicationExt.IsShopowner){
                    ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.grant_no_msg));
                } else {
                    RandomHelper.MenuCount("采购主菜单");
                    Intent purIntent = new Intent(mContext, PurcharseDirectActivity.class);
                    startActivity(purIntent);
                }
                break;
            case R.id.llStock:
                if (!ApplicationExt.IsAdministrator & !ApplicationExt.IsShopowner) {
                    ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.grant_no_msg));
                } else {
                    RandomHelper.MenuCount("库存主菜单");
                    if (!Constant.isLsPro) {
                        Intent it_store = new Intent(mContext, StoremanagerActivity.class);
                        startActivity(it_store);
                    } else {
                        Intent it_store = new Intent(mContext, LsStoremanagerActivity.class);
                        startActivity(it_store);
                    }
                }
                break;
            case R.id.llMember:
                if (!ApplicationExt.IsAdministrator&!ApplicationExt.IsShopowner){
                    ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.grant_no_msg));
                } else {
                    RandomHelper.MenuCount("会员主菜单");
                    Intent intent = new Intent();
                    intent.setClass(mContext, SingleMemberActivity.class);
                    startActivity(intent);
                }
                break;
            // Transfer and wholesale open without any role check.
            case R.id.lltransfer_order:
                RandomHelper.MenuCount("调拨主菜单");
                Intent transfer_intent = new Intent(mContext, TransferDirectAty.class);
                startActivity(transfer_intent);
                break;
            case R.id.llwholesale:
            case R.id.tv_wholesaletx:
                RandomHelper.MenuCount("批发主菜单");
                Intent wsintent = new Intent(mContext, WholeSaleAty.class);
                startActivity(wsintent);
                break;
            case R.id.lloadata:
                // A manual download passes isInit false.
                downloadata(false);
                break;
        }
    }

    /**
     * 客服跳转
     */
    private void goCustomService() {

        // Builds the query from the tenant code, the tenant name and the service code, each
        // URI-encoded. The customer name takes the form "[code]name", so code "T1" and name "Shop"
        // give "[T1]Shop" before encoding. ACTION_VIEW then opens the page in whatever app handles
        // it.
        String tenantCode = SysParm.getSystem("TenantCode", "");
        String TenantName = SysParm.getSystem("TenantName", "");
        String strcode = SysParm.getSystem("ExclusiveKfCode", "");
        onlineUrl = onlineUrl + "kf=" + Uri.encode(strcode) + "&u_cust_id=" + Uri.encode(tenantCode) + "&u_cust_name=" + Uri.encode("[" + tenantCode + "]" + TenantName);

        Uri uri = Uri.parse(onlineUrl.trim());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 356 with result 357 comes back from ChooseMainKeyActivity. The grid reloads only
        // if the saved key string differs from currentKey, which avoids a needless network call.
        if (requestCode == 356 & resultCode == 357) {
            String nowKey = SysParm.getSystem("key", "GMV0BillCount0PerCustomerTransaction0GrossAmount0SaleAmt0GrossSaleAmount");
            if (!nowKey.equals(currentKey)) {
                currentKey = nowKey;
                listkey.clear();
                String[] str = null;
                if (!nowKey.equals("")) {
                    str = nowKey.split("0");
                }
                getData(str);
            }
        } else if (resultCode == ScanActivity.RESULT_CODE) {
            List<Item> listItem = (List<Item>) data.getExtras().getSerializable("list");

            Intent posmainIntent = new Intent(mContext, PosMainActivity.class);
            posmainIntent.putParcelableArrayListExtra("itemlists", (ArrayList<? extends Parcelable>) listItem);
            mContext.startActivity(posmainIntent);
        }
    }

    /**
     * Builds a placeholder grid with "- -" values and no network call.
     */
    private void makeData(String[] key) {
        getDataInfo(null, key, 1);
    }


    @Override
    public void onResume() {
        Log.e(TAG, "fgment onResume");
        super.onResume();
    }


    /**
     * Signs in to box payment when at least one of the two stored codes is set. The alert appears
     * only when both are empty, so app code "" with pay code "X" still proceeds.
     */
    private void initDatad() {
        PrintPreference printPreference = new PrintPreference();
        //非必要功能：打印界面显示盒子支付订单交易数据,1：显示 0：不显示
        printPreference.setDisplayIBoxPaySaleSlip(1);
        String appcode = SysParm.getSystem("iBoxPayAppCode", "");
        String paycode = SysParm.getSystem("iBoxPayCode", "");
        if (appcode.equals("") & paycode.equals("")) {
            ShowAlertMessage.ShowAlertDialog(mContext, "签到失败,请在后台先设置盒子支付号");
        } else {
            //获取后台申请的appCode
            Config.config = new Config(appcode, printPreference);
            //商户号,客户在盒子App上的商户号,以文本格式展现
            Config.config.setIboxMchtNo(paycode);
            try {
                //该方法，在程序初始化时，初始化盒子支付
                CashboxProxy.getInstance(mContext).initAppInfo(Config.config, new IAuthCallback() {
                    @Override
                    public void onAuthSuccess() {
                        // Both callbacks post their toasts through runOnUiThread, whatever thread
                        // the callback arrives on.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext.getApplicationContext(), "签到成功", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onAuthFail(final ErrorMsg errorMsg) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext.getApplicationContext(), "签到失败:" + errorMsg.getErrorCode() + " ," + errorMsg.getErrorMsg(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            } catch (ConfigErrorException e) {
                e.printStackTrace();
                ShowAlertMessage.ShowAlertDialog(mContext, "签到失败:" + e.getMessage());
            }
        }
    }

    /**
     * Lets a view be dragged within the screen and treats a touch that never moves as a tap.
     * Returning true consumes every event for each view this listener is attached to.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int ea = event.getAction();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        switch (v.getId()) {
            case R.id.ivService:
                switch (ea) {
                    case MotionEvent.ACTION_DOWN:         //按下
                        move = false;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:      //移动
                        // Moves the view by the change since the last event, then clamps it.
                        // Example: screen width 1080, view width 100, left 1000 and dx 50 give l
                        // 1050 and r 1150; r is clamped to 1080, so l becomes 980.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        // Any non-zero step in either axis marks the gesture as a drag.
                        if (dx != 0 | dy != 0) {
                            move = true;
                        }
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;
                        //下面判断移动是否超出屏幕
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (r > screenWidth) {
                            r = screenWidth;
                            l = r - v.getWidth();
                        }
                        if (b > screenHeight) {
                            b = screenHeight;
                            t = b - v.getHeight();
                        }
                        v.layout(l, t, r, b);
                        // Updating the last point after each move keeps the next step relative, so
                        // the view follows the finger without jumping.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:      //停止移动
                        // Only a release with no movement opens the customer service page.
                        if (move)
                            break;
                        goCustomService();
                        break;
                }
                break;
        }
        return true;
    }


    @Override
    public void headerScroll() {
        initHeadData();
    }

    @Override
    public void footerScroll() {
    }

    @Override
    public void scrollDistance(int tinyDistance, int totalDistance) {
        Log.e(TAG, "Distance " + totalDistance);
        if (isPushing == false & Math.abs(totalDistance) > 120) {
            rotateArrow(0);
            isPushing = true;
            tvDescription.setText(mContext.getString(R.string.release_to_refresh));
        } else if (isPushing == true & Math.abs(totalDistance) < 120) {
            rotateArrow(1);
            isPushing = false;
            tvDescription.setText(mContext.getString(R.string.pull_to_refresh));
        }
    }

    @Override
    public void scrollLoosen() {
    }

    /**
     * Direction 0 turns 0→180 and direction 1 turns 180→360; any other value animates 0→0.
     * fillAfter keeps the final angle after the 100 ms run, and the pivot is the arrow's centre.
     */
    private void rotateArrow(int direction) {
        float pivotX = arrow.getWidth() / 2f;
        float pivotY = arrow.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (direction == 1) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (direction == 0) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }

        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrow.startAnimation(animation);
    }

    /**
     * tv is the start or end field that the confirm button writes into. The popup is not built or
     * shown again while one is open.
     */
    private void initViewTime(final TextView tv, View view) {
        if (null == popWnd || !popWnd.isShowing()) {
            popWnd = new PopupWindow(mContext);
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.poptime, null);
            popWnd.setContentView(contentView);
            //设置宽度
            popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置高度
            popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popWnd.setBackgroundDrawable(null);
            loopView_year = (LoopView) contentView.findViewById(R.id.loopView_year);
            loopView_mooth = (LoopView) contentView.findViewById(R.id.loopView_mooth);
            loopView_day = (LoopView) contentView.findViewById(R.id.loopView_day);
            tv_confirm = (TextView) contentView.findViewById(R.id.tv_confirm);
            tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popWnd.dismiss();
                }
            });
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar cal = Calendar.getInstance();
                    // Calendar months start at 0, hence mooth - 1. Day 1 is set so that
                    // getActualMaximum reads the chosen month without rolling over.
                    cal.set(year, mooth - 1, 1);
                    // Clamps the day to the month length and zero-pads month and day. Example:
                    // mooth 2 in a non-leap year with day 31 gives d 28, written with month "02".
                    int d = Math.min(day, cal.getActualMaximum(Calendar.DATE));
                    tv.setText(year + "-" + (mooth < 10 ? ("0" + mooth) : mooth) + "-" + (d < 10 ? ("0" + d) : d));
                    // Reloads for the new range, then highlights a preset button if the range now
                    // matches one.
                    headerScroll();
                    refreshTimeBt();
                    popWnd.dismiss();
                }
            });
            // Anchored to the bottom of R.id.main in the fragment's own view.
            popWnd.showAtLocation((View) view.findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Recomputes today, yesterday, this week and this month, then highlights the preset that
     * matches both range ends; when none matches, all four are cleared to transparent with normal
     * text.
     */
    private void refreshTimeBt() {
        String startTimeStr = ("" + tv_startTime.getText());
        String endTimeStr = ("" + tv_endTime.getText());
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        curtime = sdf.format(new Date());
        String yesterday = sdf.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));

        String BeginDayOfWeek = sdf.format(getBeginDayOfWeek());
        String EndDayOfWeek = sdf.format(getEndDayOfWeek());
        String BeginDayOfMonth = sdf.format(getBeginDayOfMonth());
        String EndDayOfMonth = sdf.format(getEndDayOfMonth());
        if (startTimeStr.equals(curtime) & endTimeStr.equals(curtime)) {
            setSelectStyleText(tv_today, tv_thismonth, tv_thisweek, tv_yesterday);
        } else if (startTimeStr.equals(yesterday) & endTimeStr.equals(yesterday)) {
            setSelectStyleText(tv_yesterday, tv_today, tv_thismonth, tv_thisweek);
        } else if (startTimeStr.equals(BeginDayOfWeek) & endTimeStr.equals(EndDayOfWeek)) {
            setSelectStyleText(tv_thisweek, tv_yesterday, tv_today, tv_thismonth);
        } else if (startTimeStr.equals(BeginDayOfMonth) & endTimeStr.equals(EndDayOfMonth)) {
            setSelectStyleText(tv_thismonth, tv_thisweek, tv_yesterday, tv_today);
        } else {
            tv_today.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            tv_yesterday.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            tv_thisweek.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            tv_thismonth.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            tv_today.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            tv_yesterday.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            tv_thisweek.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            tv_thismonth.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    // 获取本周的第一天
    public static Date getBeginDayOfWeek() {
        Date date = new Date();
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.SUNDAY);// 代表一个星期的第一天也就是从那一天开始
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek()); // 星期日是一个星期的第一天
        return cal.getTime();
    }

    // 获取当前时间的本周的最后的结束日期
    public static Date getEndDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getBeginDayOfWeek());
        // Adding 6 days to that Sunday gives the Saturday of the same week.
        cal.add(Calendar.DAY_OF_WEEK, 6);
        Date weekEndSta = cal.getTime();
        return weekEndSta;
    }

    public static Date getBeginDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // getNowMonth is 1-based, so subtracting 1 gives the Calendar month. The result is the 1st
        // of this month, at the current time of day.
        calendar.set(getNowYear(), getNowMonth() - 1, 1);
        return calendar.getTime();
    }

    public static Date getEndDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(getNowYear(), getNowMonth() - 1, 1);
        // getActualMaximum returns the length of this month, from 28 to 31.
        int day = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(getNowYear(), getNowMonth() - 1, day);
        return calendar.getTime();
    }

    public static Integer getNowYear() {
        Date date = new Date();
        GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
        gc.setTime(date);
        // Field 1 is Calendar.YEAR. The cast assumes Calendar.getInstance returns a
        // GregorianCalendar for the default locale.
        return Integer.valueOf(gc.get(1));
    }

    public static int getNowMonth() {
        Date date = new Date();
        GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
        gc.setTime(date);
        // Field 2 is Calendar.MONTH, which starts at 0, so 1 is added.
        return gc.get(2) + 1;
    }

    /**
     * Wheel contents; initEvent's listeners map a selected index back to its number through these
     * lists.
     */
    ArrayList<String> list_year = new ArrayList<>();
    ArrayList<String> list_mooth = new ArrayList<>();
    ArrayList<String> list_day = new ArrayList<>();

    /**
     * Fills 31 years from 2000 to 2030, months 1–12 and days 1–31 for every month; confirm later
     * clamps the day. The year wheel is positioned at index year − 2000, and only when the current
     * year falls in that range.
     */
    private void initData() {
        year = getYear();
        mooth = getMooth();
        day = getDay();
        list_year.clear();
        list_mooth.clear();
        list_day.clear();
        for (int i = 2000; i < 2031; i++) {
            list_year.add(i + "");
        }
        loopView_year.setItems(list_year);
        // Scans for the current year and sets the wheel to it.
        for (int j = 0; j < list_year.size(); j++) {
            if (Integer.parseInt(list_year.get(j)) == getYear()) {
                loopView_year.setCurrentPosition(j);
            }
        }
        for (int j = 1; j < 13; j++) {
            list_mooth.add(j + "");
        }
        loopView_mooth.setItems(list_mooth);
        // The month list starts at 1, so month m sits at index m − 1; the day wheel is positioned
        // the same way.
        loopView_mooth.setCurrentPosition(getMooth() - 1);

        for (int j = 1; j < 32; j++) {
            list_day.add(j + "");
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);
    }

    public int getDay() {
        return TimeUtil.getTimeInt("d");
    }

    public int getMooth() {
        return TimeUtil.getTimeInt("M");
    }

    public int getYear() {
        return TimeUtil.getTimeInt("yyyy");
    }

    /**
     * Each listener turns the selected index into its number, such as month index 0 into 1. Only
     * confirm reads these values, so cancel keeps the existing range.
     */
    private void initEvent() {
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
}
