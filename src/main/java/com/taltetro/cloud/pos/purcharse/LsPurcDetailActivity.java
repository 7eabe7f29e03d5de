/*
 * Shows one purchase sheet and lets the user build or edit its lines, then save, audit, delete or
 * print it. onCreate reads the intent extras "status", "sheetid", "addorder" and the "bd" bundle.
 * For an existing sheet it fetches the data through LsPurchaseHttp on a worker thread, and the
 * reply is parsed in stockdishHandler under what 1000 with arg1 106. Line edits build up in the
 * static addlist, modifiedlist and deletelist, which the save request sends and a successful save
 * clears; auditing is refused while any of them holds entries. Scanned or typed codes reach
 * searchText directly or through the debounced text watcher, with the scanner path chosen by the
 * "posType" system parameter. onResume and onPause acquire and release that scanner, and onDestroy
 * empties the static lists.
 */
package com.taltetro.cloud.pos.purcharse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calmetix.printdemo.ScanConnect;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.ScanInitBaseActivity;
import com.taltetro.cloud.pos.storemanager.DishAuditDialog;
import com.taltetro.cloud.pos.storemanager.ScanstorkActivity;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ConstantUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.InScroListView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.MessageDialog.DialogLiatenner;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.presenter.LDScanPresenter;
import com.taltetro.presenter.Scanview;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheet;
import com.taltetro.tdhelper.StockSheetDetail;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.PurDetailItemAdapter;
import com.taltetro.tdhelper.adapter.PurItemAdapter;
import com.taltetro.tdhelper.net.LsPurchaseHttp;
import com.taltetro.tdhelper.print.BluetoothCommunication;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.print.Printer;
import com.taltetro.tdhelper.scan.BeepManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base class supplies blueComm, pref, connectBluetoothPrinterHandler and initIMachinePrinter,
 * which are used here but not declared in this class.
 */
public class LsPurcDetailActivity extends ScanInitBaseActivity
{
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    public String Tag = getClass().getSimpleName();
    @BindView(R.id.tv_recOret)
    TextView tvRecOret;
    @BindView(R.id.iv_set)
    ImageView ivSet;
    @BindView(R.id.iv_wback_q)
    ImageView iv_wback_q;
    @BindView(R.id.iv_print)
    ImageView iv_print;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_audit)
    TextView tvAudit;
    @BindView(R.id.tv_sheetno)
    TextView tvSheetno;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.lv_dish_proitem)
    InScroListView lvDishProitem;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.sv_detail)
    ScrollView svDetail;
    @BindView(R.id.iv_delete_title)
    ImageView ivDeleteTitle;
    @BindView(R.id.tv_delete_cancel)
    TextView tvDeleteCancel;
    @BindView(R.id.ly_querytitle)
    RelativeLayout lyQuerytitle;
    @BindView(R.id.ly_et_title)
    LinearLayout lyEtTitle;
    /**
     * Static, and set by findViewById in onCreate rather than by ButterKnife; the adapter side can
     * reach the selection badge through it. onDestroy clears it only if it still points at this
     * activity's own view.
     */
    public static TextView tvDeleteSize;
    @BindView(R.id.ly_empty)
    LinearLayout lyEmpty;
    @BindView(R.id.v_empty)
    View vEmpty;
    @BindView(R.id.rl_head)
    View rlHead;
    /**
     * Bottom button bar; it is shown only when the sheet can be edited and has lines, and it is
     * toggled in onCreate and in the FlayItemAdd case.
     */
    View ly_bt;
    // 选择返回键值
    public static final int FlayPrecisequery = 101;//精准查询
    /**
     * Codes shared with the dialogs and with LsPurchaseHttp. FlayItemUpdate, FlayItemAdd,
     * FlaySelecteCount, FlaySelecteAll, FlayOrderAudit and FlayBackpress arrive in
     * stockdishHandler as msg.what. FlayPrecisequery, FlayDishSave, FlayOrderDelete and
     * FlayOrderAuditResult arrive as msg.arg1 under what 1000.
     */
    public static final int FlayItemUpdate = 201;//商品编辑
    public static final int FlayOrderDelete = 202;//单据删除
    public static final int FlayDishSave = 107;//单据保存
    public static final int FlayItemAdd = 203;//添加
    public static final int FlaySelecteCount = 204;//已经选择的商品个数
    public static final int FlaySelecteAll = 205;//全选返回
    public static final int FlayOrderAudit = 206;//提交单据
    public static final int FlayOrderAuditResult = 207;//提交，审核结果
    public static final int FlayBackpress = 208;//返回
    /**
     * Sheet type code sent with the approve request; AuditOrder sets it to "PI" or "RO" from
     * TransNo.
     */
    String sheetype;
    /**
     * True while the search row is shown through the popup's edit entry; the back arrow resets it.
     */
    boolean isEdit = false;
    /**
     * Select-all state; each tap on tvSave in delete mode flips it and swaps the label between
     * "全选" and "取消全选".
     */
    boolean isSelectedAll;
    private Context mContext;
    private LsPurchaseHttp purhttp;
    /**
     * Saved lines (Id != 0) that the user removed. Like the next two lists it is static, so it
     * outlives this instance until a successful save or onDestroy clears it.
     */
    public static List<StockSheetDetail> deletelist = new ArrayList<>();
    /**
     * Saved lines (Id != 0) whose quantity or price was edited; at most one entry per ItemId,
     * because the update handler replaces an existing match.
     */
    public static List<StockSheetDetail> modifiedlist = new ArrayList<>();
    /**
     * Lines not yet on the server (Id == 0), either added in this session or passed in through the
     * "bd" bundle.
     */
    public static List<StockSheetDetail> addlist = new ArrayList<>();
    /**
     * 1 when a new sheet is being created from the bundle; -1 (the intent default) when an
     * existing sheet is opened by id.
     */
    int addorder;//1 为添加单据
    /**
     * Sheet total as first loaded from the server, captured before any local edit changes order's
     * amount.
     */
    double OriginalAmount;//单据原金额
    /**
     * Created once in onCreate and reused each time the settings icon opens the menu.
     */
    PopupWindow popWnd;
    private BeepManager beepManager;
    /**
     * Static, so it is shared by every instance; connectDevice replaces it and disconnect sets it
     * to null.
     */
    private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
    /**
     * Sum of the server Amount values of the printed lines, rebuilt by initPrintData before each
     * print.
     */
    public double mTotalNeedPay;
    private BatteryInfoBroadcastReceiver receiver;
    /**
     * Created in connectDevice; used to beep when hander receives scan message 2.
     */
    private BeepManager NLbeepManager;
    /**
     * Operator code printed on the bill when non-empty; otherwise printThread falls back to
     * Constant.OperatorCode.
     */
    public String workname;
    public static final String KEY_ACTION = "KEY_ACTION";
    /**
     * Extra value attached to intentService in initS900 under the key "KEY_ACTION", the same text
     * as KEY_ACTION.
     */
    public static final String TONE = "TONE=100";
    // 打印机
    private Printer mPrinter;
    /**
     * Lines of an audited sheet (status "1"), appended while the sheet is parsed and used as the
     * source for printing.
     */
    public List<StockSheetDetail> items_print = new ArrayList<>();
    /**
     * Print buffers handed to mPrinter; initPrintData refills the bill header and the sale lines,
     * and the pay-flow list is passed as it stands.
     */
    private BillInfo mPrintBillInfo = new BillInfo();
    private ArrayList<Item> mPrintSaleFlow = new ArrayList<>();
    private ArrayList<PayFlow> mPrintPayFlow = new ArrayList<>();

    /**
     * Receives results from printThread. Every message first dismisses the progress bar. Code 11
     * (success) then needs nothing more, 1212 shows the print error, and 1001/1002 show msg.obj in
     * a plain message dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                case 1212: {//打印小票上出现异常
                    ProgressBarUtil.dismissBar();
                    String err1 = mContext.getString(R.string.pospay_Message1008);
                    String err2 = mContext.getString(R.string.posmain_Message0020);
                    // The printer's error text goes between the two resource strings unless
                    // msg.obj is null or the literal "null"; for "paper out" the text reads err1,
                    // "paper out", err2 on three lines.
                    String message = err1 + "\r\n" + ((msg.obj != null && !msg.obj.toString().equalsIgnoreCase("null")) ? msg.obj.toString() : "") + "\r\n" + err2;
                    String cancel = mContext.getString(R.string.posmain_Message0021);
                    String print = mContext.getString(R.string.posmain_Message0022);
                    MessageDialog dialog = new MessageDialog(mContext, message, print, cancel, 0);
                    // Neither button of the error dialog triggers any further action from this
                    // listener.
                    dialog.listenner = new DialogLiatenner() {

                        @Override
                        public void sure() {

                        }

                        @Override
                        public void cancel() {

                        }
                    };
                    dialog.show();
                    break;
                }
                case 1001:
                case 1002: {
                    MessageDialog dialog = new MessageDialog(mContext, msg.obj.toString());
                    dialog.show();
                    break;
                }
            }
        }
    };
    /**
     * Registered for "com.jl.codedata" (posType "500") or "action_barcode_broadcast" (posType
     * "6"). Setting etSearch also fires the text watcher, so the same code is searched again 200
     * ms later. The isShowing checks in the exact-query case keep that repeat from opening a
     * second dialog.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jl.codedata")) {
                // beepManager is created in onResume only for posType "500", the only branch that
                // registers this action.
                beepManager.playBeepSoundAndVibrate();
                String stringExtra = intent.getStringExtra("msg");
                Log.i("code1", stringExtra);
                etSearch.setText(stringExtra);
                searchText(stringExtra);
            }
            if (intent.getAction().equals("action_barcode_broadcast")) {
                String codestrBarcode = intent.getExtras().getString("key_barcode_string");
                // Strips carriage returns from the scanned text so it can match item codes in the
                // LIKE query.
                codestrBarcode = codestrBarcode.replace("\r", "");
                Log.i("code2", codestrBarcode);
                etSearch.setText(codestrBarcode);
                searchText(codestrBarcode);
            }
        }
    };
    /**
     * Copy of the sheet id taken in onCreate.
     */
    long feildId;
    boolean isScan = false;
    @Override
    public void setRzEtSearchTxt(final String result)
    {
        // Posts to the UI thread because EditText may only be touched there; the resulting text
        // change starts the debounced search.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                etSearch.setText(result);
            }
        });
    }

    @Override
    public void setD5500EtSearchTxt(String result)
    {
        // Sets the text on the calling thread directly, so callers must already be on the UI
        // thread; the text watcher then runs the search.
        etSearch.setText(result);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // ButterKnife.bind must come before any bound view is used; the views set by findViewById
        // below are static and not bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_order_detail);
        ButterKnife.bind(this);
        // Starts the detail scroll view at its top.
        svDetail.smoothScrollTo(0, 0);
        tvDeleteSize = (TextView) findViewById(R.id.tv_deleteSize);
        etSearch.addTextChangedListener(mTextWatcher);
        lv_likequery = (ListView) findViewById(R.id.lv_likequery);
        tvRecOret.setText("");
        // The clear button resets the search state: it empties the text and the candidate list and
        // brings back the scan icon.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
                lv_likequery.setVisibility(View.GONE);
                likelist.clear();
                ivScan.setVisibility(View.VISIBLE);
            }
        });
        ly_bt = findViewById(R.id.ly_bt);
        // mContext must be set before purhttp and the dialogs are created, since they all receive
        // it.
        mContext = this;
        // Server replies from purhttp are delivered to stockdishHandler, so all network results
        // are handled there on the UI thread.
        purhttp = new LsPurchaseHttp(mContext, stockdishHandler);
        addorder = getIntent().getIntExtra("addorder", -1);//-1 代表查看详情 ，1 代表添加单据

        //解析单据,传递用户选择的单据id
        status = getIntent().getStringExtra("status");
        // -1 means no existing sheet to load. Note that status is required: a missing "status"
        // extra would fail at the trim below.
        id = getIntent().getLongExtra("sheetid", -1L);
        //初始化单据状态，已审核？隐藏保存，修改删除功能按钮
        int statusValue = ExtFunc.ParseInt(status.trim());
        // Status 0 opened by id can be edited (menu and button bar, no print); status 1 is
        // read-only with printing; every other case hides all three. A new sheet (status 0,
        // addorder 1) lands in the last branch, and the add-mode block below may show the bar
        // again.
        if (statusValue == 0 && addorder == -1)
        {
            ivSet.setVisibility(View.VISIBLE);
            ly_bt.setVisibility(View.VISIBLE);
            iv_print.setVisibility(View.GONE);
        } else if (statusValue == 1)
        {
            ivSet.setVisibility(View.GONE);
            ly_bt.setVisibility(View.GONE);
            iv_print.setVisibility(View.VISIBLE);
            iv_print.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // items_print is filled only while parsing a status "1" sheet, so printing
                    // relies on the load reply having arrived.
                    initPrintData();
                    printWsOrder();
                }
            });
        } else
        {
            ivSet.setVisibility(View.GONE);
            ly_bt.setVisibility(View.GONE);
            iv_print.setVisibility(View.GONE);
        }

        // Initial title text; the TransNo in the server's reply replaces it once the sheet loads.
        TransNo = getIntent().getStringExtra("TransNo");
        if (TransNo != null)
        {
            tvRecOret.setText(TransNo);
        }
        feildId = id;
        if (id != -1L)
        {
            // The progress bar is dismissed by stockdishHandler, which hides it on every message,
            // including the 106 reply or an error.
            ProgressBarUtil.showBar(mContext, "稍等...");
            new Thread() {
                public void run()
                {
                    // Runs on a worker thread because it performs network I/O; the reply comes
                    // back as what 1000, arg1 106.
                    purhttp.onQuerryDetail("client/clientpurchase/getsheet", 106, id);
                }
            }.start();
        }

        if (addorder == 1)
        {
            // Add mode starts with the header and button bar hidden and the search row plus empty
            // placeholder shown, until at least one line exists.
            rlHead.setVisibility(View.GONE);
            lyEtTitle.setVisibility(View.VISIBLE);
            lyQuerytitle.setVisibility(View.GONE);
            ivDeleteTitle.setVisibility(View.GONE);
            vEmpty.setVisibility(View.VISIBLE);
            ly_bt.setVisibility(View.GONE);
            tvSheetno.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            lyEmpty.setVisibility(View.VISIBLE);

            //解析上个页面传递过来的参数
            Serializable slobj = getIntent().getBundleExtra("bd").getSerializable("stockSheet");
            // The "bd" bundle must carry a "stockSheet" header; without it order stays null and
            // later vendor and amount reads fail.
            order = (StockSheet) slobj;
            gua_items = getIntent().getBundleExtra("bd").getParcelableArrayList("stockSheetDetail");

            if (gua_items != null && !gua_items.isEmpty())
            {
                // Each passed-in line is pending in addlist and is inserted at the top of items,
                // so [A, B, C] becomes items [C, B, A] while addlist keeps [A, B, C].
                for (int i = 0; i < gua_items.size(); i++)
                {

                    addlist.add(gua_items.get(i));
                    items.add(0, gua_items.get(i));
                }

                // The initial total comes from the passed header, not from summing the lines.
                setTextMoneyD00(tvAmount, order.getAmount());
                orderDetailAdapter = new PurDetailItemAdapter(items, mContext, stockdishHandler, "未审核");
                lvDishProitem.setAdapter(orderDetailAdapter);
            }
            // Any lines present switch the add-mode layout to the populated view: header, sheet
            // number, time and button bar.
            if (items.size() > 0)
            {
                ivDeleteTitle.setVisibility(View.VISIBLE);
                vEmpty.setVisibility(View.GONE);
                ly_bt.setVisibility(View.VISIBLE);
                rlHead.setVisibility(View.VISIBLE);
                tvSheetno.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                lyEmpty.setVisibility(View.GONE);
            }

        }
        // Scanner and printer setup run after the views exist. initS900 also registers the posType
        // "6" receiver, which onResume then skips through barcodeReceiverRegistered.
        popWnd = new PopupWindow(mContext);
        initS900();
        initPrinter();
    }

    private void initPrinter() {
        mPrinter = new Printer(mContext);
        // printerType 2 is the Bluetooth printer; otherwise posType "02" uses the built-in printer
        // set up by the base class.
        if(mPrinter.printerType == 2){
            initBluePrint();
        }else{
            if("02".equals(SysParm.getSystem("posType", ""))){
                initIMachinePrinter();
            }
        }
    }

    @Override
    protected void initBluePrint() {
        // Connects only when no Bluetooth link exists or the link reports STATE_NONE, so resuming
        // an open connection does nothing.
        if (blueComm == null || blueComm.getState() == BluetoothCommunication.STATE_NONE) {
            connectBluetoothPrinterHandler();
        }
    }

    /**
     * Requires order to be loaded, since it reads the sheet number and date from it.
     */
    private void initPrintData(){

        mPrintBillInfo.OperDate= order.getOperDate();
        mPrintBillInfo.BillNo= order.getSheetNo();
        // The total and the line list are reset first, so printing the same sheet twice does not
        // double them.
        mTotalNeedPay = 0;
        mPrintSaleFlow.clear();

        for(int i=0; i<items_print.size(); i++) {

            Item item = new Item();
            item.ItemId = items_print.get(i).ItemId;
            item.ItemCode = items_print.get(i).ItemCode;
            item.ItemName = items_print.get(i).ItemName;
            item.SaleQty = items_print.get(i).Qty;
            item.SalePrice = items_print.get(i).Price;
            // Line money is recomputed as price times quantity (2.5 × 3 = 7.5), while the bill
            // total below sums the server's Amount fields.
            item.saleMoney = item.SalePrice*item.SaleQty;
            mTotalNeedPay += items_print.get(i).Amount;
            item.Specification = items_print.get(i).Specification;
            item.UnitName = items_print.get(i).UnitName;
            mPrintSaleFlow.add(item);
        }
    }
    private void printWsOrder() {
        int printerType = mPrinter.printerType;
        String pos = SysParm.getSystem("posType", "0");
        if (!pos.equals("900") && !pos.equals("500") && !pos.equals("80") && !pos.equals("300")
                && !pos.equals("8610") && !pos.equals("02")
                && !pos.equals(ApplicationExt.WISENET5) && pos.equals(ApplicationExt.R330)) {
            String isAidlPrintOpenedStr = pref.getShare().getString(SharedPreUtil.isAidlPrintOpened, "on");
            if ("on".equals(isAidlPrintOpenedStr)) {
            }
        }
        // An empty Bluetooth address blocks printing with a toast; with an address, printerType 0
        // does nothing.
        if ("".equals(mPrinter.getBluetoothAddress())) {
            Toast.makeText(mContext, "请连接蓝牙打印机", Toast.LENGTH_LONG).show();
        } else {
            if (printerType != 0) {
                printThread();
            }
        }
    }

    private void printThread() {//开启线程
        // Printing runs on a worker thread; the result is posted to myMessageHandler, which shows
        // any failure on the UI thread.
        Thread thread = new Thread() {
            public void run() {
                Message msg = myMessageHandler.obtainMessage();
                StringBuilder errMessage = new StringBuilder();
                if (!TextUtils.isEmpty(workname)) {
                    mPrintBillInfo.OperatorCode = workname;
                } else {
                    mPrintBillInfo.OperatorCode = Constant.OperatorCode;
                }
                String printVendorNameLine = "采购商名称 " +  order.getVendorName();
                String printVendorCodeLine = "采购商编号 " +  order.getVendorCode();
                String vendorText = "收货单";

                // Returns false on failure and writes the reason into errMessage, which becomes
                // msg.obj for the 1212 dialog.
                boolean rtn = mPrinter.printLsPureBill(mContext,blueComm, mTotalNeedPay,
                        Constant.FlagSavePayChange,false,mPrintBillInfo,
                        mPrintSaleFlow, mPrintPayFlow,errMessage, printVendorNameLine, printVendorCodeLine, vendorText);
                if (rtn) {//打印正常
                    msg.what = 11;
                } else {//打印异常
                    msg.what = 1212;
                    msg.obj = errMessage.toString();
                }
                myMessageHandler.sendMessage(msg);
            }
        };
        thread.start();
    }

    private void ToastMessage(String messages) {
        // Custom toast using the toast_style layout, centred with a 12 by 20 pixel offset; used
        // for the audit outcome.
        View view = getLayoutInflater().inflate(R.layout.toast_style, null);
        TextView tv_auditok = (TextView) view.findViewById(R.id.tv_auditok);
        tv_auditok.setText(messages);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 12, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Holds either a code ("PI", "RO") from the server or a label from the intent; AuditOrder
     * accepts both forms.
     */
    String TransNo;

    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit cancels the pending search and re-posts it, so only the last keystroke
            // within the delay triggers a query. With keys at 0 ms and 150 ms, the search runs
            // once, at about 350 ms.
            Log.i(Tag, "afterTextChanged " + s.toString());
            //输入结束后,结合延时线程,判断延时内没有其它字符输入,则做最终操作
            cur_time = SystemClock.uptimeMillis();
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };
    /**
     * Debounce delay in milliseconds used both for posting webthread and for the elapsed-time
     * check in it.
     */
    int delaytime = 200;
    long cur_time;
    private Handler handler = new Handler();
    /**
     * Only ever posted to handler and not started, so run executes on the main thread, which lets
     * it read etSearch directly.
     */
    private Thread webthread = new Thread(new Runnable() {

        @Override
        public void run() {
            long time = SystemClock.uptimeMillis();
            Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // A second check that at least delaytime has passed since the last edit before
            // searching.
            if (time - cur_time >= delaytime) {
                String ItemStr = etSearch.getText().toString().trim();
                searchText(ItemStr);
            }
        }
    });

    private void searchText(String ItemStr) {
        // An empty search only swaps the clear icon back to the scan icon and runs no query.
        if (TextUtils.isEmpty(ItemStr))
        {
            ivDelete.setVisibility(View.GONE);
            ivScan.setVisibility(View.VISIBLE);
        } else
        {
            ivDelete.setVisibility(View.VISIBLE);
            ivScan.setVisibility(View.GONE);

            //根据输入条件进行，模糊查询
            String like = "%" + ItemStr + "%";
            // Matches code, name or mnemonic, plus any alternate barcode in ItemMultcodes through
            // the left join. DISTINCT removes the duplicates the join creates, and results are
            // capped at 30 rows. The input is wrapped in %...% and bound as parameters, not
            // concatenated.
            String sql = "select  distinct  a.* from Items a left join ItemMultcodes b on b.Item_id = a.Item_id where a.Item_code like ? or a.Item_name like ? or a.Mnemonic like ? or b.Code like ? limit ?";
            List<Item> itemslist = Item.findWithQuery(Item.class, sql, like, like, like, like, "30");

            likelist.clear();
            for (int i = 0; i < itemslist.size(); i++)
            {
                // Items flagged IsStock "N" are skipped unless their ItemType is "P": (N, P) is
                // kept, (N, other) dropped, and any other IsStock kept.
                if ("N".equals(itemslist.get(i).IsStock)&&!"P".equals(itemslist.get(i).ItemType))
                {
                    continue;
                } else
                {
                    StockSheetDetail scdetail = new StockSheetDetail();
                    scdetail.ItemId = itemslist.get(i).ItemId;
                    scdetail.ItemCode = itemslist.get(i).ItemCode;
                    scdetail.ItemName = itemslist.get(i).ItemName;
                    scdetail.ItemType = itemslist.get(i).ItemType;
                    scdetail.UnitName = itemslist.get(i).UnitName;
                    scdetail.PackFactor = itemslist.get(i).PackFactor;
                    scdetail.Specification = itemslist.get(i).Specification;
                    scdetail.IsStock = itemslist.get(i).IsStock;
                    scdetail.ItemType = itemslist.get(i).ItemType;
                    scdetail.UnitId = itemslist.get(i).UnitId;
                    scdetail.OriginalPrice = itemslist.get(i).OriginalPrice;
                    scdetail.PurcPrice = itemslist.get(i).PurcPrice;
                    likelist.add(scdetail);
                }
            }

            // No match gives a toast, and a single match goes straight to the exact-query
            // handling. Several matches fill the pick list, whose adapter receives
            // stockdishHandler.
            if (likelist.size() < 1)
            {
                Toast.makeText(mContext, "商品不存在", Toast.LENGTH_LONG).show();
            } else if (likelist.size() == 1)
            {
                // Reuses the what 1000 / arg1 FlayPrecisequery path, so a single match is handled
                // exactly like a choice from the list.
                Message msg = Message.obtain();
                msg.obj = likelist.get(0);
                msg.what = 1000;
                msg.arg1 = FlayPrecisequery;
                stockdishHandler.sendMessage(msg);
            } else
            {
                lv_likequery.setAdapter(new PurItemAdapter(likelist, mContext, stockdishHandler));
                lv_likequery.setVisibility(View.VISIBLE);
                // In add mode the empty placeholder is hidden so the pick list is visible.
                if (addorder == 1)
                {
                    lyEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    public List<StockSheetDetail> gua_items;
    /**
     * Lines offered for removal in UnstorkListPurDialog before saving; cleared at the start of
     * each save attempt.
     */
    public List<StockSheetDetail> erroritems = new ArrayList<>();
    /**
     * Kept so the "item already on the sheet" prompt is not stacked when the same code is searched
     * twice.
     */
    MessageDialog dialog = null;
    @SuppressLint("HandlerLeak")
    private Handler stockdishHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            ProgressBarUtil.dismissBar(mContext);
            final String ItemCode = etSearch.getText().toString().trim();

            switch (msg.what) {
                // Message 110 carries the memo text. The three change lists are sent by reference,
                // and the save reply (FlayDishSave) clears them only on success. Delete mode is
                // left immediately.
                case 110://保存单据，备注
                    if (order == null) order = new StockSheet();
                    order.setMemo(msg.obj.toString());
                    ProgressBarUtil.showBar(mContext, "稍等..");
                    new Thread() {
                        public void run() {
                            purhttp.onDishUpdate("client/clientpurchase/save", FlayDishSave, order, addlist, modifiedlist, deletelist);
                        }
                    }.start();
                    deleteCancel();
                    break;

                // An edited line comes back from LsPurItemEditDialog. The search UI is reset, then
                // the line is filed as pending: it replaces a matching entry in modifiedlist, else
                // replaces or joins addlist when Id is 0, else joins modifiedlist. The total moves
                // by the line's ChangeAmount in each case.
                case FlayItemUpdate:

                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();
                    etSearch.setText("");
                    ivDelete.setVisibility(View.GONE);
                    ivScan.setVisibility(View.VISIBLE);
                    if (modifiedlist != null)
                    {
                        if (modifiedlist.size() > 0)
                        {
                            boolean hasId = false;
                            for (int i = 0; i < modifiedlist.size(); i++)
                            {
                                // Matches by ItemId, so each item appears at most once in
                                // modifiedlist; the replacement is appended at the end.
                                if (modifiedlist.get(i).ItemId == ((StockSheetDetail) msg.obj).ItemId)
                                {
                                    modifiedlist.remove(i);
                                    modifiedlist.add((StockSheetDetail) msg.obj);
                                    hasId = true;
                                    refreshUpdateAmount((StockSheetDetail) msg.obj);
                                    break;
                                }
                            }
                            if (!hasId)
                            {
                                // Id 0 means the line was never saved, so it belongs in addlist
                                // rather than modifiedlist.
                                if (((StockSheetDetail) msg.obj).Id == 0)
                                {
                                    for (int j = 0; j < addlist.size(); j++)
                                    {
                                        if (addlist.get(j).ItemId == ((StockSheetDetail) msg.obj).ItemId)
                                        {
                                            isExist = true;
                                            addlist.remove(j);
                                            addlist.add((StockSheetDetail) msg.obj);
                                            refreshUpdateAmount((StockSheetDetail) msg.obj);
                                            break;
                                        }
                                    }
                                    if (!isExist)
                                    {
                                        addlist.add((StockSheetDetail) msg.obj);
                                        refreshAddAmount((StockSheetDetail) msg.obj);
                                    }
                                    // isExist is a field, so it must be reset here or the next
                                    // update would skip adding a new line.
                                    isExist = false;
                                } else
                                {
                                    modifiedlist.add((StockSheetDetail) msg.obj);
                                    refreshUpdateAmount((StockSheetDetail) msg.obj);
                                }
                            }
                        } else
                        {
                            // Same filing rules as above for when modifiedlist is empty.
                            if (((StockSheetDetail) msg.obj).Id == 0)
                            {
                                for (int j = 0; j < addlist.size(); j++)
                                {
                                    if (addlist.get(j).ItemId == ((StockSheetDetail) msg.obj).ItemId)
                                    {
                                        isExist = true;
                                        addlist.remove(j);
                                        addlist.add((StockSheetDetail) msg.obj);
                                        refreshUpdateAmount((StockSheetDetail) msg.obj);
                                        break;
                                    }
                                }
                                if (!isExist)
                                {
                                    addlist.add((StockSheetDetail) msg.obj);
                                    refreshAddAmount((StockSheetDetail) msg.obj);
                                }
                                isExist = false;
                            } else
                            {
                                modifiedlist.add((StockSheetDetail) msg.obj);
                                refreshUpdateAmount((StockSheetDetail) msg.obj);
                            }
                        }

                    }
                    //刷新界面
                    ((BaseAdapter) (lvDishProitem.getAdapter())).notifyDataSetChanged();

                    break;
                // A new line comes back from the add dialog. In add mode the first line switches
                // the layout to the populated view; the line is then put at the top of items and
                // into addlist, and its ChangeAmount is added to the total.
                case FlayItemAdd://商品添加
                    if (addorder == 1)
                    {
                        ivDeleteTitle.setVisibility(View.VISIBLE);
                        vEmpty.setVisibility(View.GONE);
                        ly_bt.setVisibility(View.VISIBLE);
                        rlHead.setVisibility(View.VISIBLE);
                        tvSheetno.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.VISIBLE);

                    }
                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();
                    etSearch.setText("");
                    ivDelete.setVisibility(View.GONE);
                    ivScan.setVisibility(View.VISIBLE);
                    addlist.add((StockSheetDetail) msg.obj);
                    items.add(0, (StockSheetDetail) msg.obj);
                    // With the first line there may be no adapter yet (new sheet without bundle
                    // lines), so one is created; otherwise the existing adapter is told of the
                    // change.
                    if (items.size() == 1)
                    {
                        orderDetailAdapter = new PurDetailItemAdapter(items, mContext, stockdishHandler, "未审核");
                        lvDishProitem.setAdapter(orderDetailAdapter);
                    } else
                    {
                        ((PurDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedChange();
                    }
                    refreshAddAmount((StockSheetDetail) msg.obj);

                    break;
                // msg.obj is the boxed selected-row count; 0 hides the badge.
                case FlaySelecteCount:

                    tvDeleteSize.setVisibility(View.VISIBLE);
                    tvDeleteSize.setText("" + ((int) msg.obj));
                    if ((int) msg.obj == 0)
                    {
                        tvDeleteSize.setVisibility(View.GONE);
                    }
                    break;
                case FlaySelecteAll:
                    // msg.obj is the boxed select-all state; the badge shows the size of the
                    // adapter's selection flag list, which equals the row count when all are
                    // selected.
                    if ((boolean) msg.obj)
                    {
                        tvDeleteSize.setVisibility(View.VISIBLE);
                        tvDeleteSize.setText("" + PurDetailItemAdapter.purSelectedlist.size());
                    } else
                    {
                        tvDeleteSize.setVisibility(View.GONE);
                    }
                    break;
                // Audit request posted through this handler, handled the same way as the audit
                // button.
                case FlayOrderAudit:

                    AuditOrder(order);
                    break;

                case FlayBackpress:
                    // Only leaves the screen when the save was started from the leave-with-changes
                    // prompt, which sets isBack.
                    if(isBack){
                        onBackPressed();
                    }
                    break;

                // Server failure codes 1001, 1002 and 1007 each show an alert with msg.obj as
                // detail.
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "访问网络异常", "" + msg.obj, 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
                // Replies and exact-query results share what 1000 and are told apart by arg1.
                case 1000:
                    switch (msg.arg1) {
                        case FlayPrecisequery://精准查询
                            lv_likequery.setVisibility(View.GONE);
                            // Exact results are ignored if the search box has been cleared;
                            // scanner paths fill the box before searching, so their codes pass.
                            if (TextUtils.isEmpty(ItemCode))
                            {
                                ivDelete.setVisibility(View.GONE);
                                ivScan.setVisibility(View.VISIBLE);
                            } else
                            {
                                ivDelete.setVisibility(View.VISIBLE);
                                ivScan.setVisibility(View.GONE);
                                try {
                                    final StockSheetDetail detail = (StockSheetDetail) msg.obj;
                                    int index = -1;
                                    // If the item is already on the sheet, the user is asked
                                    // whether to edit that line, using FlayItemUpdate; only the
                                    // first matching row is used.
                                    for (int i = 0; i < items.size(); i++)
                                    {
                                        if (items.get(i).ItemId == detail.ItemId)
                                        {
                                            index = i;
                                            if (dialog == null || !dialog.isShowing())
                                            {
                                                dialog = new MessageDialog(mContext, "该商品在单据中存在，是否编辑单据？", "确定", "取消", 0);
                                                final int finalIndex = index;
                                                dialog.listenner = new DialogLiatenner() {
                                                    @Override
                                                    public void sure() {
                                                        // Needs order to be set, for the vendor id; in add
                                                        // mode it comes from the bundle, otherwise from the
                                                        // 106 reply.
                                                        final LsPurItemEditDialog itemdialog = new LsPurItemEditDialog(mContext, R.style.dialog, items.get(finalIndex), stockdishHandler, FlayItemUpdate, false, order.getVendorId());
                                                        itemdialog.show();
                                                        // The keyboard is requested 200 ms after the dialog
                                                        // shows, from the Timer's own thread, and the timer
                                                        // cancels itself after that one run.
                                                        final Timer timer = new Timer();
                                                        timer.schedule(new TimerTask() {
                                                            @Override
                                                            public void run() {
                                                                itemdialog.showSoftInputFromWindow();
                                                                timer.cancel();
                                                            }
                                                        }, 200);
                                                        if (addorder == 1) {
                                                            lyEmpty.setVisibility(View.GONE);
                                                        }
                                                    }
                                                    @Override
                                                    public void cancel() {
                                                    }
                                                };
                                                dialog.show();
                                            }
                                            break;
                                        }
                                    }
                                    // A new item opens the add dialog, unless an item dialog is
                                    // already showing.
                                    if (index == -1)
                                    {
                                        if (itemdialog == null)
                                        {
                                            showItemDialog(detail);
                                        } else if (!itemdialog.isShowing())
                                        {
                                            showItemDialog(detail);
                                        }

                                    }
                                }

                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "操作失败", Toast.LENGTH_LONG).show();
                                }

                            }
                            break;
                        case 106:
                            try {
                                // Parses the sheet reply. Master.VendorCode, Master.Id and each
                                // line's Id and ItemId are read with get* and throw if missing,
                                // which lands in the catch and leaves the list unchanged. The
                                // other fields are optional.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                JSONObject master = jsobj.getJSONObject("Master");
                                order = new StockSheet();

                                order.setVendorCode(master.getString("VendorCode"));
                                order.setId(master.getLong("Id"));
                                order.setSheetNo(master.optString("SheetNo"));
                                order.setOperDate(master.optString("OperDate"));
                                tvTime.setText("时间 " + order.getOperDate());
                                order.setAmount(master.optDouble("Amount"));
                                OriginalAmount = order.getAmount();
                                setTextMoneyD00(tvAmount, order.getAmount());//赋值之前记录原单金额
                                order.setBranchName(SysParm.getSystem("BranchName", ""));
                                order.setStatus(master.optString("Status"));//0 保存（未审核）
                                order.setWorkerName(master.optString("WorkerName"));
                                order.setVendorName(master.optString("VendorName"));
                                order.setTransNo(master.optString("TransNo"));
                                if (order.TransNo != null)
                                {
                                    TransNo = order.TransNo;//此处以order 中的值为准TransNo
                                    // "PI" shows the receipt title and prefix and "RO" the return
                                    // ones; any other code leaves the titles as set in onCreate.
                                    if ("PI".equals(TransNo.trim()))
                                    {
                                        tvRecOret.setText("采购收货单");
                                        tvSheetno.setText("收货单 " + order.getSheetNo());
                                    } else if ("RO".equals(TransNo.trim())) {
                                        tvRecOret.setText("采购退货单");
                                        tvSheetno.setText("退货单 " + order.getSheetNo());
                                    }
                                }
                                order.setMemo(master.optString("Memo"));
                                String validate = master.optString("ValidDate");
                                // optString gives the text "null" for a JSON null, which is
                                // skipped so no such value is stored.
                                if (!"null".equals(validate))
                                {
                                    order.setValidDate(validate);
                                }
                                order.setWorkerId(master.optLong("WorkerId"));
                                order.setVendorId(master.optLong("VendorId"));
                                order.setModifiedCount(master.optInt("ModifiedCount"));
                                JSONArray Itemsjson = jsobj.getJSONArray("Items");

                                // Lines are rebuilt from scratch, but items_print is only appended
                                // to.
                                items.clear();
                                for (int i = 0; i < Itemsjson.length(); i++)
                                {
                                    StockSheetDetail pro = new StockSheetDetail();
                                    JSONObject projso = Itemsjson.getJSONObject(i);
                                    pro.Id = projso.getLong("Id");
                                    pro.ItemId = projso.getLong("ItemId");
                                    pro.ItemCode = projso.optString("ItemCode");
                                    pro.ItemName = projso.optString("ItemName");
                                    pro.ItemType = projso.optString("ItemType");
                                    pro.Qty = projso.optDouble("Qty");
                                    pro.OtherQty = projso.optDouble("OtherQty");
                                    pro.LargeQty = projso.optDouble("LargeQty");
                                    pro.Specification = projso.optString("Specification");
                                    pro.PackFactor = projso.optDouble("PackFactor");
                                    pro.UnitName = projso.optString("UnitName");
                                    pro.Price = projso.optDouble("Price");
                                    pro.Amount = projso.optDouble("Amount");
                                    pro.UnitId = projso.optLong("UnitId");
                                    pro.OriginalQty = projso.optDouble("OriginalQty");
                                    pro.OriginalPrice = projso.optDouble("OriginalPrice");
                                    pro.Memo = projso.optString("Memo");
                                    items.add(pro);
                                    if(status.trim().equals("1")){
                                        items_print.add(pro);
                                    }
                                }
                                // Status "0" passes the unaudited label to the adapter; any other
                                // status is passed as its raw text.
                                if ("0".equals(status.trim()))
                                {
                                    orderDetailAdapter = new PurDetailItemAdapter(items, mContext, stockdishHandler, "未审核");
                                } else
                                {
                                    orderDetailAdapter = new PurDetailItemAdapter(items, mContext, stockdishHandler, status);
                                }
                                lvDishProitem.setAdapter(orderDetailAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case FlayDishSave://保存
                            try
                            {
                                Log.i(Tag, "FlayDishSave " + msg.obj);
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                // Code 0 with a Master object means success; anything else shows
                                // "保存失败" plus the server's Message.
                                int code = jsobj.getInt("Code");
                                String Message1 = jsobj.getString("Message");

                                if (code == 0) {//保存成功，用Detail Id 覆盖ItemsId

                                    JSONObject master = jsobj.optJSONObject("Master");//master 为空是保存失败
                                    if (master != null)
                                    {

                                        if (order == null) order = new StockSheet();
                                        order.setId(master.getLong("Id"));
                                        JSONArray jsonArray = jsobj.optJSONArray("Detail");
                                        // Copies the server's detail Ids onto matching rows by
                                        // ItemId. A new row with Id 0 then carries its server Id,
                                        // so later edits go to modifiedlist and deletions to
                                        // deletelist.
                                        for (int i = 0; i < jsonArray.length(); i++)
                                        {
                                            StockSheetDetail pro = new StockSheetDetail();
                                            JSONObject projso = jsonArray.getJSONObject(i);
                                            pro.Id = projso.getLong("Id");
                                            pro.ItemId = projso.getLong("ItemId");
                                            for (int j = 0; j < items.size(); j++)
                                            {
                                                if (pro.ItemId == items.get(j).ItemId)
                                                {
                                                    items.get(j).Id = pro.Id;
                                                }
                                            }
                                        }
                                        order.setSheetNo(master.optString("SheetNo"));
                                        order.setOperDate(master.optString("OperDate"));
                                        order.setAmount(master.optDouble("Amount"));
                                        order.setBranchName(master.optString("BranchName"));
                                        order.setStatus(master.optString("Status"));//0 保存（未审核）
                                        order.setWorkerName(master.optString("WorkerName"));
                                        order.setVendorName(master.optString("VendorName"));
                                        order.setTransNo(master.optString("TransNo"));
                                        order.setMemo(master.optString("Memo"));
                                        order.setValidDate(master.optString("ValidDate"));
                                        // VoucherNo is stored only when the server sent a real
                                        // value rather than JSON null.
                                        if (!"null".equals(master.optString("VoucherNo")))
                                        {
                                            order.setVoucherNo(master.optString("VoucherNo"));
                                        }
                                        order.setWorkerId(master.optLong("WorkerId"));

                                        order.setVendorId(master.optLong("VendorId"));//供应商id
                                        order.setModifiedCount(master.optInt("ModifiedCount"));
                                        // In add mode the header now shows the server-assigned
                                        // date, total and "TransNo: SheetNo".
                                        if (addorder == 1)
                                        {

                                            tvTime.setText("时间:" + order.getOperDate());
                                            setTextMoneyD00(tvAmount, order.getAmount());
                                            tvSheetno.setText(order.TransNo + ": " + order.getSheetNo());
                                        }

                                        String msgStr = "保存成功是否继续审核？\n审核后,将按此收货结果\n调整系统库存。";
                                        // After a successful save the user is offered to continue
                                        // straight to the audit.
                                        new DishAuditDialog(mContext, R.style.dialog, stockdishHandler, msgStr).show();
                                        // The lists are emptied only here, so AuditOrder's
                                        // pending-changes check passes only after a confirmed
                                        // save.
                                        addlist.clear();
                                        modifiedlist.clear();
                                        deletelist.clear();
                                    } else
                                    {
                                        Toast.makeText(mContext, "保存失败," + Message1, Toast.LENGTH_LONG).show();
                                    }

                                } else
                                {
                                    Toast.makeText(mContext, "保存失败," + Message1, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            break;
                        case FlayOrderDelete:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String Message1 = jsobj.getString("Message");

                                // Code 0 closes the screen after the sheet is deleted; a JSON
                                // parse error is swallowed without a message.
                                if (code == 0)
                                {
                                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                                    finish();
                                } else
                                {
                                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case FlayOrderAuditResult:
                            Log.i(Tag, "msg.obj_OK=" + msg.obj);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                // Code 0 reads the approver fields. If any is missing, getString
                                // throws and the catch ends handling without a toast.
                                int code = jsobj.getInt("Code");
                                String Message1 = jsobj.getString("Message");

                                if (code == 0)
                                {
                                    String ApproverId = jsobj.getString("ApproverId");
                                    String ApproverName = jsobj.getString("ApproverName");
                                    String ApproveDate = jsobj.getString("ApproveDate");

                                    if (ApproverId != null && ApproveDate != null)
                                    {//审核成功
                                        ToastMessage("提交并审核成功");
                                        finish();
                                    }
                                    // When the audit came from the leave-with-changes flow, the
                                    // screen is also backed out of.
                                    if(isBack){
                                        onBackPressed();
                                    }
                                } else
                                {
                                    ToastMessage("审核失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Scratch flag shared by both addlist searches in the FlayItemUpdate case.
     */
    boolean isExist;//判断该变更项是否已在添加列表中

    /**
     * ChangeAmount is the difference set on the line by the edit dialog; adding it keeps the
     * header total in step without summing all lines.
     */
    public void refreshAddAmount(StockSheetDetail ssd)
    {

        //添加添加金额到单据
        order.setAmount(order.getAmount() + ssd.ChangeAmount);

        setTextMoneyD00(tvAmount, order.getAmount());
    }

    /**
     * Same arithmetic as refreshAddAmount, kept separate for the update path.
     */
    public void refreshUpdateAmount(StockSheetDetail ssd) {
        //refresh amount
        order.setAmount(order.getAmount() + ssd.ChangeAmount);
        setTextMoneyD00(tvAmount, order.getAmount());
    }

    public void refreshDeleteAmount(StockSheetDetail ssd) {

        // Recomputes and overwrites the line's Amount before subtracting it. With price 4 and
        // quantity 2.5, Amount becomes 10 and a total of 100 drops to 90.
        ssd.Amount = ssd.Price * ssd.Qty;
        //refresh amount
        order.setAmount(order.getAmount() - ssd.Amount);
        setTextMoneyD00(tvAmount, order.getAmount());
    }

    /**
     * 审核
     *
     * @param order
     */
    private void AuditOrder(final StockSheet order)
    {
        // The single | evaluates all three checks. Any pending change blocks the audit and, after
        // one second, clicks the save button on the user's behalf.
        if ((!addlist.isEmpty() | !modifiedlist.isEmpty() | !deletelist.isEmpty()))
        {
            Toast.makeText(mContext, "单据未保存,请先保存", Toast.LENGTH_LONG).show();
            tvAudit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvSave.performClick();
                }
            }, 1000);
        } else
        {
            new Thread() {
                public void run()
                {
                    // TransNo may still be null if the sheet never loaded; the toast must be
                    // posted to the UI thread because this runs on a worker thread.
                    if (TransNo == null)
                    {
                        // Toast 需在主线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "单据类型未识别", Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    } else
                    {
                        // Both the labels ("收货单", "退货单") and the codes ("PI", "RO") map to the
                        // same type code. If neither matches, sheetype keeps its earlier value.
                        if ("收货单".equals(TransNo.trim()))
                        {
                            sheetype = "PI";
                        } else if ("退货单".equals(TransNo.trim()))
                        {
                            sheetype = "RO";
                        }
                    }

                    if ("PI".equals(TransNo.trim()))
                    {
                        sheetype = "PI";
                    } else if ("RO".equals(TransNo.trim()))
                    {
                        sheetype = "RO";
                    }
                    // ModifiedCount from the last load or save goes with the request; the reply
                    // arrives as arg1 FlayOrderAuditResult.
                    purhttp.onAuditOrder("client/clientpurchase/approve", order.getId(),
                            order.getModifiedCount(), FlayOrderAuditResult, sheetype);
                }
            }.start();
        }
    }



    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

    }

    /**
     * Sheet status string from the intent: "0" is editable, "1" is audited and printable.
     */
    String status;
    private ScanConnect scan;
    /**
     * Handles scanner and connection messages: 1451 and 2 fill the search box and search (2 also
     * beeps), 3 reports a lost connection, 4 shows msg.obj as a toast.
     */
    private Handler hander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //自定义消息执行相关操作
                case 1451:
                    etSearch.setText("" + msg.obj);
                    searchText("" + msg.obj);
                    break;

                case 2:
                    NLbeepManager.playBeepSoundAndVibrate();
                    etSearch.setText("" + msg.obj);
                    searchText("" + msg.obj);
                    break;
                case 3:
                    ShowToast.Showtoast(mContext, "设备链接异常断开！");
                    break;
                case 4:
                    ShowToast.Showtoast(mContext, msg.obj.toString());
                    break;
            }
        }

    };
    /**
     * Barcode service intent started in initS900 for posType "6", with TONE attached.
     */
    private Intent intentService = new Intent(
            "com.hyipc.core.service.barcode.BarcodeService2D");
    /**
     * posType is read once, when the activity object is constructed; it selects the scanner and
     * printer branches in initS900, onResume and onPause.
     */
    private String isN900 = SysParm.getSystem("posType", "0");
    /**
     * Tracks whether mReceiver is registered for posType "6", so initS900 and onResume do not
     * register it twice and onPause can reset it.
     */
    private boolean barcodeReceiverRegistered = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Each branch here has a matching release in onPause: "500" registers mReceiver, "900"
        // connects the device on a worker thread, "6" registers the barcode receiver if needed,
        // and "960" binds the presenter.
        if (isN900.equals("500")) {
          beepManager = new BeepManager((Activity) mContext);
          // 广播
          IntentFilter intentFilter = new IntentFilter();
          intentFilter.addAction("com.jl.codedata");
          registerReceiver(mReceiver, intentFilter);
        } else if (isN900.equals("900")) {
          new Thread(new Runnable() {

            @Override
            public void run() {
              connectDevice();
            }
          }).start();
        } else if (isN900.equals("6")) {

          IntentFilter filter = new IntentFilter();
          filter.addAction("action_barcode_broadcast");
          if (!barcodeReceiverRegistered) {
            registerReceiver(mReceiver, filter);
            barcodeReceiverRegistered = true;
          }
        } else if (isN900.equals("960")) {
          ldPresenter.bindDeviceService(this);
        }
    }

    public void disconnect() {
        // Runs on a worker thread and nulls the static manager so the next connectDevice starts
        // fresh; errors while disconnecting are ignored.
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

    @Override
    protected void onPause() {
        super.onPause();
        if (isN900.equals("500")) {
          unregisterReceiver(mReceiver);
        } else if (isN900.equals("900")) {
          disconnect();
        } else if (isN900.equals("6")) {
          unregisterReceiver(mReceiver);
          barcodeReceiverRegistered = false;
        } else if (isN900.equals("960")) {
          ldPresenter.unbindDeviceService();
        }
    }

    public void connectDevice() {
        try {
          // Gets the manager, initialises it with the driver class name, connection parameters and
          // a close-event listener, then connects. Any exception is swallowed, leaving scanning
          // unavailable without notice.
          deviceManager = ConnUtils.getDeviceManager();
          NLbeepManager = new BeepManager((Activity) mContext);
          deviceManager
              .init(
                  mContext, "com.newland.me.K21Driver", new NSConnV100ConnParams(),
                  new DeviceEventListener<ConnectionCloseEvent>() {

                    @Override
                    public void onEvent(ConnectionCloseEvent event, Handler handler) {
                      if (event.isSuccess()) {
                      }
                      if (event.isFailed())
                      {
                        ShowToast.Showtoast(mContext, "设备链接异常断开！");
                      }
                    }

                    @Override
                    public Handler getUIHandler() {
                      // Returns no UI handler, so close events are delivered without one.
                      return null;
                    }
                  });
          deviceManager.connect();

          deviceManager.getDevice().setBundle(new NSConnV100ConnParams());
        } catch (Exception e1) {
        }
    }

    private void initS900() {
        // Runs once from onCreate. "80" binds the printer service, "8610" starts battery tracking
        // and ScanConnect, and "6" starts the barcode service and registers its receiver.
        if (isN900.equals("80")) {
          LklPrinter.bindService(mContext);
        }
        if (isN900.equals("8610")) {
          IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
          receiver = new BatteryInfoBroadcastReceiver();
          registerReceiver(receiver, batteryLevelFilter);
          scan = new ScanConnect(this, hander);
        }
        if (isN900.equals("6")) {
          // 注册扫码广播
          intentService.putExtra("KEY_ACTION", TONE);
          startService(intentService);
          IntentFilter filter = new IntentFilter();
          filter.addAction("action_barcode_broadcast");
          registerReceiver(mReceiver, filter);
          barcodeReceiverRegistered = true;
        }
        if (isN900.equals("960")) {
          // ldPresenter must exist before onResume binds it, which this call guarantees because
          // onCreate runs first.
          ldPresenter = new LDScanPresenter(scanView);
        }
    }
    private LDScanPresenter ldPresenter;
    private Scanview scanView = new Scanview() {

        @Override
        public void success(String result) {
            Log.i("code1", result);
            etSearch.setText(result);
            searchText(result);
        }

        @Override
        public void fail() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from ScanstorkActivity (request 6) with result code 8561 are used; the code
        // arrives in the "code" extra.
        if (requestCode == reqCode && resultCode == 8561) {
            String code = data.getStringExtra("code");
            etSearch.setText(code);
            searchText(code);
        }
    }
    public void setTextMoneyD00(TextView tv, Double money)
    {
        // Shows the amount rounded to two decimals, or "--" when Constant.HasInPriceCreateGrant is
        // "N".
        tv.setText("" + ExtFunc.round0d00(money, 2));
        if ("N".equals(Constant.HasInPriceCreateGrant))
        {
            tv.setText("--");
        }
    }

    int reqCode = 6;

    /**
     * ButterKnife routes clicks on the listed views here; tvSave and tvAudit each do two jobs
     * depending on their current label.
     */
    @OnClick({R.id.iv_wback, R.id.tv_save, R.id.iv_scan, R.id.iv_wback_q, R.id.iv_delete_title
            , R.id.tv_audit, R.id.iv_set, R.id.tv_delete_cancel, R.id.iv_search, 2131558949})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                // Outside add mode with no pending change, this only leaves edit or delete mode
                // and restores the title and labels. Otherwise, with nothing pending it goes back,
                // and with lines present it asks whether to save first.
                if(!(addorder == 1 | !addlist.isEmpty() | !modifiedlist.isEmpty() | !deletelist.isEmpty()))
                {
                    isEdit = false;
                    // The click runs deleteCancel, which clears the delete-mode labels and
                    // checkboxes.
                    tvDeleteCancel.performClick();
                    tvDeleteCancel.setVisibility(View.GONE);
                    ivDeleteTitle.setVisibility(View.VISIBLE);
                    tvDeleteSize.setVisibility(View.GONE);
                    lyEtTitle.setVisibility(View.GONE);
                    lyQuerytitle.setVisibility(View.VISIBLE);
                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();
                    tvSave.setText("保存");
                    tvAudit.setText("审核");
                    if (orderDetailAdapter != null) orderDetailAdapter.notifyShowChange(false);

                }else
                {
                    if(addlist.isEmpty()&modifiedlist.isEmpty()&deletelist.isEmpty()){onBackPressed(); break;}
                    if (items.size() > 0)
                    {
                        MessageDialog dialog = new MessageDialog(mContext, "存在新建单据或单据存在编辑，是否保存？", "确定", "取消", 0);
                        dialog.listenner = new DialogLiatenner() {
                            @Override
                            public void sure() {
                                // isBack makes the save and audit replies back out of the screen
                                // once they complete.
                                isBack = true;
                                savedialog = new PurSaveDialog(mContext, R.style.dialog, stockdishHandler);
                                savedialog.show();
                            }

                            @Override
                            public void cancel() {
                                  // Leaving without saving drops delete mode; the pending lists
                                  // stay static until onDestroy clears them.
                                  deleteCancel();
                                onBackPressed();
                            }
                        };
                        dialog.show();
                    } else
                    {
                        onBackPressed();
                    }
                }
                break;
            case R.id.tv_save:
//                保存或者全选
                if (tvSave.getText().toString().equals("保存"))
                {
                    // The single & evaluates all three checks; with nothing pending the save is
                    // refused.
                    if (addlist.isEmpty() & modifiedlist.isEmpty() & deletelist.isEmpty())
                    {
                        Toast.makeText(mContext, "单据未发生修改", Toast.LENGTH_LONG).show();
                        break;
                    }
                    erroritems.clear();
                    for (int i = 0; i < items.size(); i++)
                    {
                    }
                    // With no error lines the memo dialog opens; its result comes back as message
                    // 110.
                    if (erroritems.size() == 0)
                    {
                        savedialog = new PurSaveDialog(mContext, R.style.dialog, stockdishHandler);
                        savedialog.show();
                        break;
                    } else
                    {
                        UnstorkListPurDialog udialog = new UnstorkListPurDialog(mContext, R.style.dialog, erroritems, stockdishHandler);
                        udialog.listenner = new UnstorkListPurDialog.DialogLiatenner() {
                            @Override
                            public void sure() {

                                if (erroritems.size() > 0)
                                {
                                    for (int i = 0; i < erroritems.size(); i++)
                                    {
                                        for (int j = 0; j < items.size(); j++)
                                        {
                                            // Each error line is removed from items, and the
                                            // adapter's selection flag list shrinks by one per
                                            // removed row so both stay the same length.
                                            if (erroritems.get(i).ItemId == items.get(j).ItemId)
                                            {
                                                items.remove(j);
                                                PurDetailItemAdapter.purSelectedlist.remove(0);
                                                break;
                                            }
                                        }
                                    }
                                    ((PurDetailItemAdapter) (lvDishProitem.getAdapter())).notifyDeleteSelected();
                                    // ssize counts entries in deletelist with the same ItemId, so
                                    // each error line is queued for deletion and subtracted from
                                    // the total only once.
                                    int size = deletelist.size();
                                    int ssize = 0;
                                    for (int i = 0; i < erroritems.size(); i++)
                                    {
                                        for (int j = 0; j < size; j++)
                                        {
                                            if (erroritems.get(i).ItemId == deletelist.get(j).ItemId)
                                            {
                                                ssize++;
                                            }

                                        }
                                        if (ssize == 0)
                                        {
                                            deletelist.add(erroritems.get(i));
                                            refreshDeleteAmount(erroritems.get(i));
                                        }
                                        ssize = 0;
                                    }

                                }
                                savedialog = new PurSaveDialog(mContext, R.style.dialog, stockdishHandler);
                                savedialog.show();
                            }

                            @Override
                            public void cancel() {
                            }
                        };
                        udialog.show();
                    }


                }else//全选
                {
                    // In delete mode this button toggles selecting all rows and tells the adapter.
                    if (isSelectedAll)
                    {
                        isSelectedAll = false;
                        tvSave.setText("全选");

                    }else
                    {
                        isSelectedAll = true;
                        tvSave.setText("取消全选");
                    }
                    ((PurDetailItemAdapter)lvDishProitem.getAdapter()).notifySelectedAll(isSelectedAll);
                }
                break;
            case R.id.iv_scan:
                // Camera scan screen; its result comes back in onActivityResult under reqCode.
                Intent intent = new Intent(this, ScanstorkActivity.class);
                startActivityForResult(intent, reqCode);
                break;
            case R.id.iv_wback_q:
                // Same leave-with-changes flow as the else branch of iv_wback.
                if (addlist.isEmpty()& modifiedlist.isEmpty()& deletelist.isEmpty()){
                    onBackPressed();
                }else {
                    if (items.size() > 0) {
                        MessageDialog dialog = new MessageDialog(mContext, "存在新建单据或单据存在编辑，是否保存？", "确定", "取消", 0);
                        dialog.listenner = new DialogLiatenner() {
                            @Override
                            public void sure() {
                                isBack = true;
                                savedialog = new PurSaveDialog(mContext, R.style.dialog, stockdishHandler);
                                savedialog.show();
                            }

                            @Override
                            public void cancel() {
                                deleteCancel();
                                onBackPressed();
                            }
                        };
                        dialog.show();
                    } else {
                        onBackPressed();
                    }
                }
                break;
            case R.id.iv_delete_title:
                // Enters delete mode: the adapter shows checkboxes, tvSave becomes select-all and
                // tvAudit becomes delete.
                tvDeleteCancel.setVisibility(View.VISIBLE);
                tvSave.setText("全选");
                tvAudit.setText("删除");
                if (orderDetailAdapter != null) orderDetailAdapter.notifyShowChange(true);
                ivDeleteTitle.setVisibility(View.GONE);
                break;
            case R.id.tv_audit:
                //审核或批量删除
                if (tvAudit.getText().toString().equals("审核"))
                {
                    AuditOrder(order);
                } else
                {
                    // The selection flag list is empty only when there are no rows, so this blocks
                    // deletion on an empty sheet.
                    if (PurDetailItemAdapter.purSelectedlist.size() < 1)
                    {
                        Toast.makeText(mContext, "请最少选择一个删除！", Toast.LENGTH_LONG).show();
                        break;
                    } else
                    {
                        MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此商品，确定吗？", "确定", "取消", 0);
                        dialog.listenner = new DialogLiatenner() {
                            @Override
                            public void sure() {
                                // Index i of the flag list matches row i of items, so rows are not
                                // removed inside this loop. Their ItemIds are collected and
                                // removed afterwards, keeping the indices valid while scanning.
                                int size = PurDetailItemAdapter.purSelectedlist.size();
                                List<Long> ItemIds = new ArrayList<>();
                                for (int i = 0; i < size; i++)
                                {
                                    if (PurDetailItemAdapter.purSelectedlist.get(i))
                                    {
                                        // An unsaved row (Id 0) is just dropped from addlist. A
                                        // saved row leaves modifiedlist and joins deletelist so
                                        // the server removes it. Both cases subtract the row's
                                        // Price × Qty from the total.
                                        if (items.get(i).Id == 0)
                                        {
                                            for (int j = 0; j < addlist.size(); j++)
                                            {
                                                if (addlist.get(j).ItemId == items.get(i).ItemId)
                                                {
                                                    refreshDeleteAmount(addlist.get(j));
                                                    addlist.remove(j);
                                                    ItemIds.add(items.get(i).ItemId);
                                                }
                                            }
                                        } else
                                        {
                                            for (int k = 0; k < modifiedlist.size(); k++)
                                            {
                                                if (modifiedlist.get(k).ItemId == items.get(i).ItemId)
                                                {
                                                    modifiedlist.remove(k);
                                                    ItemIds.add(items.get(i).ItemId);
                                                }
                                            }
                                            deletelist.add(items.get(i));
                                            ItemIds.add(items.get(i).ItemId);
                                            refreshDeleteAmount(items.get(i));
                                        }
                                    }
                                }
                                for (int d = 0; d < ItemIds.size(); d++)
                                {
                                    for (int i = 0; i < items.size(); i++)
                                    {
                                        // ItemIds holds Long objects; comparing one with the
                                        // primitive ItemId unboxes it, so values, not references,
                                        // are compared.
                                        if (ItemIds.get(d) == items.get(i).ItemId)
                                        {
                                            items.remove(i);
                                            PurDetailItemAdapter.purSelectedlist.remove(0);
                                            break;
                                        }
                                    }
                                }
                                ((PurDetailItemAdapter) (lvDishProitem.getAdapter())).notifyDeleteSelected();
                                // Leaves delete mode after the rows are removed.
                                tvDeleteCancel.performClick();

                            }

                            @Override
                            public void cancel() {
                            }
                        };
                        dialog.show();

                    }
                }
                break;
            case R.id.iv_set:
                // A second tap while the menu is open closes it and restores the window
                // brightness.
                if (!popWnd.isShowing())
                {
                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.popselect, null);
                    View ly_delete = contentView.findViewById(R.id.ly_delete);
                    View ly_edit = contentView.findViewById(R.id.ly_edit);
                    View ly_selectitem = contentView.findViewById(R.id.ly_selectitem);

                    ly_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此单，确定吗？", "确定", "取消", 0);
                            dialog.listenner = new DialogLiatenner() {
                                @Override
                                public void sure() {
                                    // The delete request runs on a worker thread; the reply
                                    // arrives as arg1 FlayOrderDelete and closes the screen on
                                    // success.
                                    backgroundAlpha(1f);
                                    new Thread() {
                                        public void run() {
                                            purhttp.onOrderDelete("client/clientpurchase/delete", FlayOrderDelete, id);
                                        }
                                    }.start();
                                    popWnd.dismiss();
                                }

                                @Override
                                public void cancel() {
                                    backgroundAlpha(1f);
                                    popWnd.dismiss();
                                }
                            };
                            dialog.show();
                        }
                    });
                    ly_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backgroundAlpha(1f);
                            // Toggles between the title bar and the search row; leaving the search
                            // row also clears the pick list.
                            if (!isEdit)
                            {
                                isEdit = true;
                                lyQuerytitle.setVisibility(View.GONE);
                                lyEtTitle.setVisibility(View.VISIBLE);
                            } else
                            {
                                isEdit = false;
                                lyQuerytitle.setVisibility(View.VISIBLE);
                                lyEtTitle.setVisibility(View.GONE);
                                lv_likequery.setVisibility(View.GONE);
                                likelist.clear();
                            }

                            popWnd.dismiss();
                        }
                    });
                    ly_selectitem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backgroundAlpha(1f);
                            popWnd.dismiss();

                        }
                    });

                    //设置popwindow显示位置
                    popWnd.setContentView(contentView);
                    //设置popwindow的宽和高
                    popWnd.setWidth(ExtFunc.dip2px(mContext, 110));
                    // The menu is 110 by 120 dp. Outside touches close it, and the dismiss
                    // listener always restores full window alpha.
                    popWnd.setHeight(ExtFunc.dip2px(mContext, 120));
                    //设置popwindow点击外边可消失
                    popWnd.setOutsideTouchable(true);
                    popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss()
                        {

                            backgroundAlpha(1f);


                        }
                    });
                    //设置popwindow的焦点
                    popWnd.setFocusable(true);
                    //设置popwindow背景透明
                    popWnd.setBackgroundDrawable(new ColorDrawable(0));
                    // Dims the window while the menu is open; it is shown below the settings icon
                    // with a -50, 10 pixel offset.
                    backgroundAlpha(0.7f);
                    //设置popwindow位置
                    popWnd.showAsDropDown(ivSet, -50, 10);
                } else
                {
                    backgroundAlpha(1f);
                    popWnd.dismiss();
                }
                break;
            case R.id.tv_delete_cancel:
                deleteCancel();

                break;
            case R.id.iv_search:
                // Searches the current text at once, without waiting for the debounce.
                String ItemStr = etSearch.getText().toString().trim();
                searchText(ItemStr);
                break;
            default:
                break;
        }
    }

    private void deleteCancel()
    {
        // Leaves delete mode by restoring the labels and badge and hiding the adapter checkboxes;
        // the selection flags themselves are not reset here.
        tvDeleteSize.setVisibility(View.GONE);
        ivDeleteTitle.setVisibility(View.VISIBLE);
        tvSave.setText("保存");
        tvAudit.setText("审核");
        if (orderDetailAdapter != null) orderDetailAdapter.notifyShowChange(false);
        tvDeleteCancel.setVisibility(View.GONE);
    }


    /**
     * Memo dialog for saving; its text returns as message 110.
     */
    PurSaveDialog savedialog;
    public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Stores the charge as a percentage in ConstantUtil.level; level 3 on scale 4 gives 3
            // × 100 / 4 = 75 with integer division.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) { // 只处理来自系统的电池广播
                ConstantUtil.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);// 当前电量
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);// 总电量
                ConstantUtil.level = ConstantUtil.level * 100 / total;
            }
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     * 设置popwindow时背景变暗
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window: 0.7 dims the screen behind the menu and 1
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Set when the user chose to save before leaving, so later replies back out of the screen.
     */
    boolean isBack=false;

    private void showItemDialog(final StockSheetDetail detail) {
        // Opens the edit dialog in add mode, replying with FlayItemAdd, and requires order for the
        // vendor id.
        itemdialog = new LsPurItemEditDialog(mContext, R.style.dialog, detail,
                stockdishHandler, FlayItemAdd, true, order.getVendorId());
        itemdialog.show();
        final Timer timer = new Timer();
        // The keyboard is requested 200 ms after the dialog shows; the timer cancels itself after
        // one run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                itemdialog.showSoftInputFromWindow();
                timer.cancel();
            }
        }, 200);
        if (addorder == 1) {
            lyEmpty.setVisibility(View.GONE);
        }
    }
    /**
     * Kept so the exact-query case can check whether an add dialog is already open.
     */
    LsPurItemEditDialog itemdialog;
    /**
     * Static so other classes can reach it; onDestroy clears it only if it still refers to this
     * activity's view.
     */
    public static ListView lv_likequery;
    PurDetailItemAdapter orderDetailAdapter;
    /**
     * Candidates from the last fuzzy search, shown in lv_likequery when there is more than one.
     */
    private List<StockSheetDetail> likelist = new ArrayList<>();
    /**
     * Rows on screen, newest first when added locally; row index i matches flag i of the adapter's
     * selection list.
     */
    public List<StockSheetDetail> items = new ArrayList<>();
    /**
     * Sheet header: from the bundle in add mode, from the 106 reply when opened by id, and updated
     * by each save reply.
     */
    StockSheet order;
    /**
     * Server id of the sheet from "sheetid", or -1 when none was passed; used for loading and
     * deleting.
     */
    long id;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The battery receiver exists only for posType "8610".
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // The change lists are static, so they are emptied here to keep a closed sheet's edits out
        // of the next one.
        items.clear();
        deletelist.clear();
        likelist.clear();
        modifiedlist.clear();
        addlist.clear();
        erroritems.clear();
        if (lv_likequery == findViewById(R.id.lv_likequery)) {
            lv_likequery = null;
        }
        if (tvDeleteSize == findViewById(R.id.tv_deleteSize)) {
            tvDeleteSize = null;
        }
    }
}
