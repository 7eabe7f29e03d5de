/*
 * Runs the home screen of the point-of-sale app: a header with store and operator details, a grid
 * of daily figures, and tiles that open the other modules once role checks pass. In
 * onActivityCreated, initHeadData reads a '0'-separated list of figure names and either fills
 * every figure with a "- -" placeholder or fetches real values on a background thread through
 * getData. Both paths end in getDataInfo, which posts the finished list to stockQueryHandler, and
 * only that handler swaps the grid adapter. The same reload runs when the chooser activity returns
 * a changed list and when the pull-to-refresh header fires.
 */
package com.taltetro.cloud.pos.notifymsg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.callback.IAuthCallback;
import com.iboxpay.cashbox.minisdk.exception.ConfigErrorException;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.PrintPreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.goodsmanager.GoodsListActivity;
import com.taltetro.cloud.pos.goodsmanager.LsGoodsListAty;
import com.taltetro.cloud.pos.member.SingleMemberActivity;
import com.taltetro.cloud.pos.posmain.DataDownLoadDialog;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.possecond.AccountInfoActivity;
import com.taltetro.cloud.pos.possecond.ChooseMainKeyActivity;
import com.taltetro.cloud.pos.possecond.ManageSystemActivity;
import com.taltetro.cloud.pos.purcharse.PurcharseDirectActivity;
import com.taltetro.cloud.pos.report.ReportMainActivity;
import com.taltetro.cloud.pos.storemanager.LsStoremanagerActivity;
import com.taltetro.cloud.pos.storemanager.StoremanagerActivity;
import com.taltetro.cloud.pos.transfer.TransferDirectAty;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.KeyUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.wholesale.WholeSaleAty;
import com.taltetro.helper.view.CircleImageView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.pullrefresh.OverScrollView;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MainKey;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.MainkeyAdapter;
import com.taltetro.tdhelper.model.PosEnumRoleGrant;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.payservicelib.SunmiPayService;

/**
 * Fragment that owns the home screen, its background figure request, a draggable service button
 * and the pull-to-refresh arrow; it relies on onAttach storing the host activity before any other
 * callback runs.
 */
public class MainFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, OverScrollView.OverScrollListener, OverScrollView.OverScrollTinyListener {

    /**
     * Message code posted when building the request throws JSONException; the handler shows
     * msg.obj as an alert.
     */
    private final static int InfoException = -1;
    /**
     * Message code carrying a finished List<MainKey> in msg.obj; the handler installs it in the
     * grid.
     */
    private final static int InfoSuccessed = 0;
    /**
     * Instance field, so it takes the runtime class name; it is used only as the log tag of the
     * lifecycle logs.
     */
    public String TAG = this.getClass().getSimpleName();

    /**
     * Base address of the customer-service page; goCustomService appends its query parameters to
     * it on each call.
     */
    private static String onlineUrl= "http://www16.53kf.com/webCompany.php?arg=YOUR_COMPANY_ID&style=1&timestamp=1497922823532&zdkf_type=1&";

    private ApplicationExt mAppcts;
    private CloudUtil mCloudUtil;  //云平台共用函数
    /**
     * Host activity, set in onAttach; used as the context for dialogs, toasts, intents and the
     * progress bar.
     */
    private Activity mContext;     //上下文

    private MainkeyAdapter adapter;
    private CircleImageView ivImg;

    private ImageView ivService;

    /**
     * Shared intent slot reused by several onClick branches; each branch builds a fresh Intent
     * before starting it.
     */
    private Intent intent;
    DataDownLoadDialog ddlDia;
    /**
     * Same '0'-separated figure list that initHeadData and onActivityResult use as the default for
     * the stored "key" parameter.
     */
    private final String key = "TodaySaleAmount0TodayBillCount0"+"TodayCashInAmount0TodaySavingAmount0"+ "TodayMemberAddCount0TodayReturnAmount0" +
    "YesterdaySaleAmount0YesterdayBillCount";
    /**
     * Figure list last loaded into the grid; onActivityResult compares it with the stored value so
     * the grid reloads only on a real change.
     */
    private String currentKey;
    private GridView gvKey;

    public View llwholesale,llMore;
    public TextView tv_wholesaletx;

    public View lltransfer_order;
    public TextView tv_transfer_order;

    /**
     * Request code for the camera permission prompt raised by the handler;
     * onRequestPermissionsResult matches on it.
     */
    public static final int REQUEST_CAMERA = 0;
    ImageView iv_pur;
    ImageView iv_item;
    private boolean isDisConnectService = true;
    private SunmiPayService.ConnCallback connCallback;
    private SunmiPayService sunmiPayService;

    private TextView tvDescription;//刷新控件下拉的状态描述
    private ImageView arrow;//刷新控件下拉过程中的箭头

    /**
     * Handler built with the no-arg constructor, so it runs on the looper of the thread creating
     * the fragment; getData's worker thread posts here so grid and dialog work stays on that
     * thread.
     */
    private final Handler stockQueryHandler  = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // Replaces listkey and builds a new adapter rather than changing the old list in
                // place, then closes the progress bar that getData opened.
                case InfoSuccessed:
                    listkey = (List<MainKey>) msg.obj;
                    adapter= new MainkeyAdapter(listkey,mContext);
                    gvKey.setAdapter(adapter);
                    ProgressBarUtil.dismissBar(mContext);
                    // Asks for camera permission after each successful load while it is not yet
                    // granted; the answer arrives in onRequestPermissionsResult with
                    // REQUEST_CAMERA.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
                    }
                    String name = Build.MODEL;
                    break;
                // The exception code and 1001/1002 all close the progress bar and show msg.obj as
                // alert text, so any sender of these codes must put a non-null object in msg.obj.
                case InfoException:
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates the connection callback up front; connectPayService hands it to the payment service
     * only on the device models checked in onActivityCreated.
     */
    public MainFragment() {
        connCallback = new SunmiPayService.ConnCallback() {
            @Override
            public void onServiceConnected() {
                // On connection, copies the service's hardware handle into the static
                // ApplicationExt.mHardwareOpt so other screens can reach it.
                ApplicationExt.mHardwareOpt = sunmiPayService.mHardwareOpt;
            }

            @Override
            public void onServiceDisconnected() {

            }
        };
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA){
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                Toast.makeText(mContext, "相机授权成功", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(mContext, "相机授权失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "fgment onCreateView");
        View view = inflater.inflate(R.layout.activity_main, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "fgment onActivityCreated");

        dm = mContext.getResources().getDisplayMetrics();//获取屏幕的高度和宽度
        initHeadData();
        String systemUrl = SysParm.getSystem("posType", "0");
        // When the stored posType is "300", runs the cashbox sign-in in initDatad.
        if(systemUrl.equals("300")){
            initDatad();
        }

        String phoneType = android.os.Build.BRAND;
        String PhoneModel = android.os.Build.MODEL;
        Log.d("MainActivity", "BRAND = " + phoneType + ",MODEL = " + PhoneModel);
        // Connects the payment service only for the brand and the two model names listed here.
        if ("SUNMI".equals(phoneType) && ("P1N".equals(PhoneModel) || "P1_4G".equals(PhoneModel))) {
            connectPayService();
        }
        // An empty local item table means no data has been downloaded yet, so the download dialog
        // opens in its initial mode.
        long count = Item.count(Item.class);
        if(count==0){
            downloadata(true);
        }
    }

    /**
     * Opens the data download dialog; touching outside does not close it. isInit is true for the
     * first download and false when the user taps the download tile.
     */
    private void downloadata(boolean isInit){
        ddlDia = new DataDownLoadDialog(mContext, R.style.dialog, null, isInit);
        ddlDia.setCanceledOnTouchOutside(false);
        ddlDia.show();
    }

    /**
     * Picks the figure source by role: without the CriticalData grant the figures get placeholders
     * and no request is sent; with it they are fetched from the server.
     */
    private void initHeadData() {
        String[] str=null;
        currentKey = SysParm.getSystem("key",
                "TodaySaleAmount0TodayBillCount0" + "TodayCashInAmount0TodaySavingAmount0" +
                "TodayMemberAddCount0TodayReturnAmount0" + "YesterdaySaleAmount0YesterdayBillCount");
        if (!currentKey.equals("")){
            // Splits the stored list on '0', so figure names cannot contain that digit; the
            // default gives 8 names, from TodaySaleAmount through YesterdayBillCount. An empty
            // stored value leaves str null, and the grid then holds only the trailing chooser
            // tile.
            str = currentKey.split("0");
        }
        boolean isNotGrant = !ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.CriticalData.getValue());
        if (isNotGrant) {
            makeData( str);
        }
        else {
            getData(str);
        }
    }



    /**
     * Screen size in pixels, set in onActivityCreated; onTouch uses it to keep the dragged button
     * on screen.
     */
    private DisplayMetrics dm;
    //平移触摸监听
    private int lastX;
    private int lastY;

    /**
     * Looks up and wires the views; it must run after onAttach because it uses mContext for the
     * application, CloudUtil and adapter.
     */
    private void initView(View view) {
        arrow = (ImageView) view.findViewById(R.id.arrow);
        tvDescription = (TextView) view.findViewById(R.id.description);
        OverScrollView scrollView = (OverScrollView) view.findViewById(R.id.olPush);
        scrollView.setOverScrollListener(this);
        scrollView.setOverScrollTinyListener(this);
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        mCloudUtil = new CloudUtil(mContext);

        iv_pur = (ImageView) view.findViewById(R.id.iv_pur);
        iv_item = (ImageView) view.findViewById(R.id.iv_item);

        iv_item.setImageDrawable(getResources().getDrawable(R.drawable.product));
        llMore = view.findViewById(R.id.llMore);
        // The wholesale and transfer entries are shown and wired only when isLsPro is set;
        // otherwise llwholesale, lltransfer_order and their text fields stay null.
        if(Constant.isLsPro) {
            llwholesale = view.findViewById(R.id.llwholesale);
            tv_wholesaletx = (TextView) view.findViewById(R.id.tv_wholesaletx);
            llwholesale.setVisibility(View.VISIBLE);
            tv_wholesaletx.setVisibility(View.VISIBLE);

            view.findViewById(R.id.llwholesale).setOnClickListener(this);
            view.findViewById(R.id.tv_wholesaletx).setOnClickListener(this);

            lltransfer_order = view.findViewById(R.id.lltransfer_order);
            tv_transfer_order = (TextView) view.findViewById(R.id.tv_transfer_order);
            lltransfer_order.setVisibility(View.VISIBLE);
            tv_transfer_order.setVisibility(View.VISIBLE);
            view.findViewById(R.id.lltransfer_order).setOnClickListener(this);
            view.findViewById(R.id.tv_transfer_order).setOnClickListener(this);


        }
        gvKey = (GridView) view.findViewById(R.id.gvKey);
        ivImg = (CircleImageView) view.findViewById(R.id.ivImg);

        view.findViewById(R.id.lloadata).setOnClickListener(this);
        view.findViewById(R.id.lloadataTV).setOnClickListener(this);
        view.findViewById(R.id.llShouyin).setOnClickListener(this);
        view.findViewById(R.id.llShouyinTV).setOnClickListener(this);
        view.findViewById(R.id.rlInfo).setOnClickListener(this);
        view.findViewById(R.id.llSet).setOnClickListener(this);
        view.findViewById(R.id.llSetTV).setOnClickListener(this);
        view.findViewById(R.id.llReport).setOnClickListener(this);
        view.findViewById(R.id.ivService).setOnClickListener(this);
        view.findViewById(R.id.llPurchase).setOnClickListener(this);
        view.findViewById(R.id.llPurchaseTV).setOnClickListener(this);
        view.findViewById(R.id.llStock).setOnClickListener(this);
        view.findViewById(R.id.llStockTV).setOnClickListener(this);
        view.findViewById(R.id.llItem).setOnClickListener(this);
        view.findViewById(R.id.llItemTV).setOnClickListener(this);
        view.findViewById(R.id.llMember).setOnClickListener(this);
        view.findViewById(R.id.llMemberTV).setOnClickListener(this);

        view.findViewById(R.id.llPromotion).setOnClickListener(this);

        // The store title is the tenant name, plus the branch in brackets when one is stored; for
        // example "Shop" and "North" give "Shop[North]".
        String tenantStr = SysParm.getSystem("TenantName", "");
        String branchStr = SysParm.getSystem("BranchName", "");
        if (!branchStr.equals(""))
            tenantStr += "[" + branchStr + "]";

        ((TextView) view.findViewById(R.id.tvStore)).setText(tenantStr);
        ((TextView) view.findViewById(R.id.tvOperator)).setText( "用    户:  " + Constant.OperatorCode);
        ((TextView) view.findViewById(R.id.tvTeant)).setText("商户ID:  " + SysParm.getSystem("TenantCode", ""));
        ((TextView) view.findViewById(R.id.tvEndTime)).setText("有效期:  " + SysParm.getSystem("ValidDate", ""));
        // Starts the grid on the list as it is now, which is empty on first creation; the handler
        // later installs a new adapter with the loaded figures.
        adapter= new MainkeyAdapter(listkey,mContext);
        gvKey.setAdapter(adapter);
        gvKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, the blank MainKey that getDataInfo appends, opens the
                // chooser; with an empty list size()-1 is -1, so no cell matches. Code 356 is what
                // onActivityResult waits for.
                if(position==listkey.size()-1){
                    Intent intnet = new Intent(mContext,ChooseMainKeyActivity.class);
                    startActivityForResult(intnet,356);
                }
            }
        });

        //头像显示
        ImageLoader loder = ImageLoader.getInstance();
        String uriStr = SysParm.getSystem("headUrl", "");
        // The avatar is loaded only when a head image address is stored; otherwise the view keeps
        // its layout image.
        if(!"".equals(uriStr)){
            loder.displayImage(uriStr, ivImg);
        }
    }
    /**
     * Binds to the payment service with the application context; connCallback fills
     * ApplicationExt.mHardwareOpt once connected.
     */
    private void connectPayService() {
        sunmiPayService = SunmiPayService.getInstance();
        sunmiPayService.connectPayService(mContext.getApplicationContext(), connCallback);
    }

    /**
     * Shows a progress bar, then builds the request on a new thread so the network call stays off
     * the main thread; the result reaches the grid only through stockQueryHandler.
     */
    private void getData(final String[] key) {
        ProgressBarUtil.showBar(mContext, "请稍等");
        Thread thread =new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject param = new JSONObject();
                    param.put("AppName", mCloudUtil.AppName());
                    param.put("PKV", mCloudUtil.PKV());
                    param.put("TenantCode", mCloudUtil.RequestTenantCode());
                    param.put("SessionKey", mCloudUtil.RequestSessionKey());

                    // Sends BranchId only when the stored value is neither empty nor the text
                    // "null"; the value must parse as a long.
                    if (!"".equals(SysParm.getSystem("BranchId", ""))&&!"null".equals(SysParm.getSystem("BranchId", ""))) {
                        long branchid = Long.parseLong(SysParm.getSystem("BranchId", ""));
                        param.put("BranchId", branchid);
                    }
                    // For an administrator BranchId is set to 0 afterwards, replacing any branch
                    // written above.
                    if (ApplicationExt.IsAdministrator)
                        param.put("BranchId", 0);

                    // The handler is passed to the request helper too; a null response leaves the
                    // figures unchanged.
                    JSONObject infoResponse = HttpHelper.RequestWithReturn(mContext, "client/clientreport/home", param, stockQueryHandler);
                    if (infoResponse != null)
                    {
                        getDataInfo(infoResponse,key,0);
                    }
                }catch (JSONException e) {
                    // A JSON build error is sent as InfoException so the handler closes the
                    // progress bar and shows the message.
                    Message msg = new Message();
                    msg.what = InfoException;
                    msg.obj = e.getMessage();
                    stockQueryHandler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    private List<MainKey> listkey = new ArrayList<MainKey>();
    /**
     * Turns the figure names into MainKey rows: type 1 puts "- -" in every value and never reads
     * infoResponse, so it may be null; type 0 reads each name with optString, so a field missing
     * from the response gives an empty string.
     */
    private void getDataInfo(JSONObject infoResponse,String[] str,int type)
    {
        // Built into a fresh list so a refresh never duplicates entries.
        List<MainKey> list = new ArrayList<MainKey>();
        if (str!=null){
            for (int i = 0; i < str.length; i++) {
                MainKey key = new MainKey();
                key.sName = str[i];
                key.name = KeyUtil.getName(str[i]);
                if (type==1){
                    key.value="- -";
                }else {
                    key.value = infoResponse.optString(str[i]);
                }
                list.add(key);
            }
        }
        // A blank MainKey is always appended last; the grid click listener treats that last cell
        // as the chooser entry.
        MainKey key = new MainKey();
        list.add(key);

        // Hands the list to the handler instead of touching the grid here, because getData calls
        // this from its worker thread.
        Message msg = new Message();
        msg.what = InfoSuccessed;
        msg.obj = list;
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

    @Override
    public void onClick(View v) {
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.rlInfo:
                    intent = new Intent();
                    intent.setClass(mContext, AccountInfoActivity.class);
                    mContext.startActivity(intent);
                    break;
                case R.id.ivService:
                    goCustomService();
                    break;
                case R.id.llItem:
                case R.id.llItemTV:
                    // Goods, purchase, stock and member entries all need the administrator or
                    // shop-owner flag; otherwise the no-permission message is shown.
                    boolean isNotGrant = !ApplicationExt.IsAdministrator & !ApplicationExt.IsShopowner;
                    if (isNotGrant) {
                        ShowAlertMessage.ShowAlertDialog(mContext,mContext.getString(R.string.grant_no_msg));
                    }else {
                        // isLsPro chooses which goods list screen opens; the stock branch below
                        // makes the same choice for its screen.
                        if(!Constant.isLsPro){
                            final Intent it_goods=new Intent(mContext,GoodsListActivity.class);
                            startActivity(it_goods);
                        }
                        else {
                            Intent it_lsgoods=new Intent(mContext,LsGoodsListAty.class);
                            startActivity(it_lsgoods);
                        }
                    }
                    break;
                case R.id.llShouyin:
                case R.id.llShouyinTV:
                    ApplicationExt application = (ApplicationExt) mContext.getApplication();
                    // The cashier entry is gated on Constant.IsCashier alone, not on the
                    // administrator or shop-owner flags.
                    if (!Constant.IsCashier) {
                        ShowAlertMessage.ShowAlertDialog(mContext,mContext.getString(R.string.grant_no_msg));
                    } else {
                        intent = new Intent();
                        intent.setClass(mContext, PosMainActivity.class);
                        mContext.startActivity(intent);
                    }
                    break;
                case R.id.llPurchase:
                case R.id.llPurchaseTV:
                    boolean isNotGrantPur = !ApplicationExt.IsAdministrator & !ApplicationExt.IsShopowner;
                    if (isNotGrantPur) {
                       ShowAlertMessage.ShowAlertDialog(mContext,mContext.getString(R.string.grant_no_msg));
                    }else {
                        Intent purIntent = new Intent(mContext,PurcharseDirectActivity.class);
                        startActivity(purIntent);
                    }
                    break;
                case R.id.llStock:
                case R.id.llStockTV:
                    boolean isNotGrantStock = !ApplicationExt.IsAdministrator & !ApplicationExt.IsShopowner;
                    if (isNotGrantStock) {
                        ShowAlertMessage.ShowAlertDialog(mContext,mContext.getString(R.string.grant_no_msg));
                    }else {
                        if(!Constant.isLsPro){
                            final Intent it_store=new Intent(mContext,StoremanagerActivity.class);
                            startActivity(it_store);
                        }
                        else{
                            final Intent it_store=new Intent(mContext,LsStoremanagerActivity.class);
                            startActivity(it_store);
                        }

                    }
                    break;
                case R.id.llMember:
                case R.id.llMemberTV:
                    boolean isNotGrantMem = !ApplicationExt.IsAdministrator & !ApplicationExt.IsShopowner;
                    if (isNotGrantMem) {
                        ShowAlertMessage.ShowAlertDialog(mContext,mContext.getString(R.string.grant_no_msg));
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SingleMemberActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.lloadata:
                case R.id.lloadataTV:
                    downloadata(false);
                    break;
                case R.id.lltransfer_order:
                case R.id.tv_transfer_order:
                    Intent transfer_intent=new Intent(mContext,TransferDirectAty.class);
                    startActivity(transfer_intent);
                    break;

                case R.id.llwholesale:
                case R.id.tv_wholesaletx:
                    Intent wsintent=new Intent(mContext,WholeSaleAty.class);
                    startActivity(wsintent);
                    break;

                case R.id.llReport:
                    // Reports use the same CriticalData grant that decides between fetched figures
                    // and placeholders.
                    boolean isNotGrantRep = !ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.CriticalData.getValue());
                    if (isNotGrantRep) {
                        ShowAlertMessage.ShowAlertDialog(mContext,"没有权限");
                    }
                    else {
                        intent = new Intent();
                        intent.setClass(mContext, ReportMainActivity.class);
                        mContext.startActivity(intent);
                    }
                    break;
                case R.id.llPromotion:
                    ShowAlertMessage.ShowAlertDialog(mContext, "敬请期待");
                    break;
                case R.id.llSet:
                case R.id.llSetTV:
                    intent = new Intent();
                    intent.setClass(mContext, ManageSystemActivity.class);
                    mContext.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Opens the customer-service page in a viewer chosen by ACTION_VIEW, passing the stored
     * service code, tenant code and "[code]name". Each value goes through Uri.encode; tenant "T1"
     * named "Shop" sends "[T1]Shop" encoded as u_cust_name.
     */
    private void goCustomService(){
        String tenantcode = SysParm.getSystem("TenantCode","");
        String tenantname = SysParm.getSystem("TenantName","");

        String code =SysParm.getSystem("ExclusiveKfCode","");
        // build from the base address each time so parameters are not appended repeatedly
        String url = onlineUrl+ "kf="+ Uri.encode(code)+"&u_cust_id="+Uri.encode(tenantcode)+"&u_cust_name="+Uri.encode("["+tenantcode+"]"+tenantname);
        Uri uri = Uri.parse(url.trim());
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==356&resultCode==357){
            String nowKey = SysParm.getSystem("key",
                    "TodaySaleAmount0TodayBillCount0" + "TodayCashInAmount0TodaySavingAmount0" +
                            "TodayMemberAddCount0TodayReturnAmount0" + "YesterdaySaleAmount0YesterdayBillCount");
            // Reloads only when the saved list differs from currentKey, and updates currentKey
            // first so the same result does not trigger a second load.
            if (!nowKey.equals(currentKey)){
                currentKey=nowKey;
                // Empties the list the current adapter holds; the rows come back when the handler
                // installs the new list.
                listkey.clear();
                String[] str=null;
                if (!nowKey.equals("")){
                    str = nowKey.split("0");
                }
                boolean isNotGrant = !ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.CriticalData.getValue());
                if (isNotGrant) {
                    makeData( str);
                }
                else {
                    getData(str);
                }
            }
        }
    }
    /**
     * Placeholder path for users without the CriticalData grant: it runs getDataInfo on the
     * calling thread with no response and type 1.
     */
    private void makeData(String[] key) {
        getDataInfo(null,key,1);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "fgment onResume");
        super.onResume();
    }


    /* 初始化签到参数*/
    private void initDatad() {
        // Sets up the print preference and cashbox config, then starts the SDK sign-in. It stops
        // early only when both the app code and the merchant code are empty; if just one is set,
        // sign-in still runs.
        final PrintPreference printPreference = new PrintPreference();
        printPreference.setDisplayIBoxPaySaleSlip(1);
        String appcode =SysParm.getSystem("iBoxPayAppCode","");
        String paycode =SysParm.getSystem("iBoxPayCode","");
        if(appcode.equals("")&&paycode.equals("")){
            ShowAlertMessage.ShowAlertDialog(mContext,"签到失败,请在后台先设置盒子支付号");
        }else {
            Config.config = new Config(appcode, printPreference);
            Config.config.setIboxMchtNo(paycode);
            try {
                // The auth callbacks show their toasts through runOnUiThread, so they work
                // whichever thread calls them back.
                CashboxProxy.getInstance(mContext).initAppInfo(Config.config, new IAuthCallback() {
                    @Override
                    public void onAuthSuccess() {
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mContext.getApplicationContext(), "签到成功", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onAuthFail(final ErrorMsg msg) {
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mContext.getApplicationContext(), "签到失败:" + msg.getErrorCode() + " ," + msg.getErrorMsg(), Toast.LENGTH_LONG).show();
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
     * Set once a drag actually moves the service button, so the ACTION_UP that ends the drag does
     * not also open the service page.
     */
    private Boolean move = false;
    /**
     * True while the pull distance is past the threshold; it makes the arrow turn once per
     * crossing instead of on every scroll event.
     */
    private Boolean isPushing = false;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int ea = event.getAction();
        // Bounds come from the full display, not the parent view, so clamping keeps the button
        // within the screen area.
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        switch (v.getId()){
            case R.id.ivService:
                switch (ea) {
                    case MotionEvent.ACTION_DOWN:
                        move = false;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        // Any move event with a displacement marks a drag, so the ACTION_UP that
                        // ends it does not open the service page.
                        if (dx != 0 || dy != 0) {
                            move = true;
                        }

                        // Moves all four edges by the step, then clamps each side and keeps the
                        // size. For a 1080-pixel-wide screen and a 100-pixel-wide view whose left
                        // is 1000, dx 50 gives l 1050 and r 1150; r is clamped to 1080, so l
                        // becomes 980.
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;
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

                        // Stores the new raw position so the next move event measures only its own
                        // step.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                    // A tap with no movement opens the service page, matching the click listener
                    // on the same view.
                    case MotionEvent.ACTION_UP:
                        if (!move) {
                           goCustomService();
                        }
                        break;
                    default:
                        break;
                }
            break;
        }
        return true;
    }
    /**
     * 顶部刷新操作
     */
    @Override
    public void headerScroll() {
        // A pull on the header runs the same reload as startup, including the role check and the
        // progress bar.
        initHeadData();
    }

    /**
     * 底部滑动，不做处理
     */
    @Override
    public void footerScroll() {
    }


    /**
     * 拉动刷新过程中，到达指定距离会有弹起状态，可以进行图片的替换操作
     * @param tinyDistance 下拉过程中的瞬时距离
     * @param totalDistance 上次刷新完成后距离现在的下拉总距离
     */
    @Override
    public void scrollDistance(int tinyDistance, int totalDistance) {
        // Crosses at an absolute total of 120 in either direction. A total of 130 turns the arrow
        // 0 to 180 and shows the release text, and going back to 100 turns it 180 to 360. A value
        // of exactly 120 changes nothing, because both tests are strict.
        Log.e(TAG, "Distance " + totalDistance);
        if (!isPushing && Math.abs(totalDistance) > 120) {  //到达指定距离后切换箭头的指向方向
            rotateArrow(0);
            isPushing = true;
            tvDescription.setText(mContext.getString(R.string.release_to_refresh));
        } else if (isPushing && Math.abs(totalDistance) < 120){
            rotateArrow(1);
            isPushing = false;
            tvDescription.setText(mContext.getString(R.string.pull_to_refresh));
        }
    }

    /**
     * 松开时回调，不做处理
     */
    @Override
    public void scrollLoosen() {
    }


    /**
     * 给箭头做旋转动画
     * @param type 旋转的类型，1="pull_to_refresh"，0="release_to_refresh"
     */
    private void rotateArrow(int type) {
        // Rotates about the arrow's centre; setFillAfter keeps the final angle after the 100 ms
        // animation. A type other than 0 or 1 leaves both angles at 0, so the arrow does not move.
        float centerX = arrow.getWidth() / 2.0f;
        float centerY = arrow.getHeight() / 2.0f;
        float degreesFrom = 0, degreesTo = 0;
        switch (type) {
            case 1:
                degreesFrom = 180;
                degreesTo = 360;
                break;
            case 0:
                degreesFrom = 0;
                degreesTo = 180;
                break;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(degreesFrom, degreesTo, centerX, centerY);
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);
        arrow.startAnimation(rotateAnimation);
    }

}
