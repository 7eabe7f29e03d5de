/*
 * Runs a screen for viewing, building, saving, auditing and deleting one stock-count sheet, whose
 * rows are looked up by typed text or by barcodes from several kinds of scanner. Network replies
 * and messages from dialogs and adapters all arrive at stockdishHandler, which parses JSON,
 * updates the items list and the views, and sends follow-up requests. Unsaved changes are tracked
 * in three static lists (addlist, modifiedlist, deletelist) that are sent together on save and
 * cleared after a successful save and in onDestroy. The posType system parameter read into isN900
 * selects the scanner setup done in onCreate, onResume and onPause.
 */
package com.taltetro.cloud.pos.storemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.taltetro.cloud.pos.ScanInitActivity;
import com.taltetro.cloud.pos.util.ConstantUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.presenter.LDScanPresenter;
import com.taltetro.presenter.Scanview;
import com.taltetro.tdhelper.ItemStockChecks;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockCheckDetail;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.LikeItemAdapter;
import com.taltetro.tdhelper.adapter.OrderDetailItemAdapter;
import com.taltetro.tdhelper.net.StorkDishHttp;
import com.taltetro.tdhelper.net.StorkQueryHttp;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.scan.BeepManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DishDetailActivity extends ScanInitActivity {
    /**
     * Extra value put under KEY_ACTION when the barcode service is started for posType "6".
     */
    public static final String TONE = "TONE=100";
    /**
     * Message codes handled by stockdishHandler; FlayOrderDelete and FlayOrderAuditResult are also
     * passed as request codes and come back as arg1 under what 1000.
     */
    public static final int FlayItemUpdate = 201;
    public static final int FlayOrderDelete = 202;
    public static final int FlayItemAdd = 203;
    public static final int FlaySelecteCount = 204;
    public static final int FlaySelecteAll = 205;
    public static final int FlayOrderAudit = 206;
    public static final int FlayOrderAuditResult = 207;
    public static final int FlayBackpress = 208;
    public static final String KEY_ACTION = "KEY_ACTION";
    public static String Tag = "DishDetailActivity";
    /**
     * Static change lists shared by every instance of this screen; each entry is keyed by ItemId,
     * and they are cleared after a save reply and in onDestroy.
     */
    public static List<StockCheckDetail> deletelist = new ArrayList();
    public static List<StockCheckDetail> modifiedlist = new ArrayList();
    public static List<StockCheckDetail> addlist = new ArrayList();
    /**
     * Static view references, assigned in onCreate.
     */
    public static TextView tvDeleteSize;
    public static ListView lv_likequery;
    /**
     * Static and filled when the class loads; connectDevice replaces it and the queued disconnect
     * sets it to null.
     */
    private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
    /**
     * Single worker thread, so a queued disconnect and a later connect run one after the other in
     * the order they were queued.
     */
    private static final ExecutorService deviceExecutor = Executors.newSingleThreadExecutor();
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.ly_querytitle)
    LinearLayout lyQuerytitle;
    @BindView(R.id.iv_delete_title)
    ImageView ivDeleteTitle;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_delete_cancel)
    TextView tvDeleteCancel;
    @BindView(R.id.ly_et_title)
    LinearLayout lyEtTitle;
    @BindView(R.id.lv_dish_proitem)
    ListView lvDishProitem;
    @BindView(R.id.ly_empty)
    LinearLayout lyEmpty;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_sheetno)
    TextView tvSheetno;
    @BindView(R.id.v_empty)
    View vEmpty;
    @BindView(R.id.tv_audit)
    TextView tvAudit;
    @BindView(R.id.iv_wback_q)
    ImageView iv_wback_q;
    @BindView(R.id.iv_set)
    ImageView ivSet;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    /**
     * Sheet header, built from the detail reply (106) or the save reply (107); audit and save read
     * its Id and ModifiedCount.
     */
    ItemStockChecks order;
    boolean isEdit;
    /**
     * Scratch flag for the FlayItemUpdate merge, set when an ItemId is found in addlist and reset
     * to false right after.
     */
    boolean isExist;
    boolean isSelectedAll;
    /**
     * 1 when the screen opens to build a new sheet, -1 when no extra was given.
     */
    int addorder;
    /**
     * Sheet status from the intent; 0 together with addorder -1 shows the settings icon and the
     * bottom bar.
     */
    int status;
    long id;
    long feildId;
    View ly_bt;
    PopupWindow popWnd;
    DishItemEditDialog itemdialog;
    DishSaveDialog savedialog;
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Each edit records the time and reposts webthread, so only the last edit in a burst leads
        // to a search; setText from scan paths also comes through here.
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
     * Quiet time in milliseconds that the debounced search waits for.
     */
    int delaytime = 200;
    long cur_time;

    /**
     * Posts the text change to the UI thread, so it can be called from any thread, unlike
     * setD5500EtSearchTxt below, which sets the text on the calling thread.
     */
    @Override
    public void setRzEtSearchTxt(final String result) {
        runOnUiThread(new Runnable() {
            public void run() {
                etSearch.setText(result);
            }
        });
    }

    @Override
    public void setD5500EtSearchTxt(final String result) {
        etSearch.setText(result);
    }

    /**
     * Created on the thread that builds the activity, so webthread runs on that thread's looper
     * and not as a separate thread.
     */
    private Handler handler = new Handler();
    // 输入停止 delaytime 毫秒后才发起模糊查询
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            // webthread is posted to handler as a Runnable and never started. Example: edits at 0
            // ms and 150 ms cancel the first post, so it runs at 350 ms with 200 ms elapsed and
            // searches.
            long time = System.currentTimeMillis();
            Log.i(Tag, time - cur_time + "<------------------Thread id " + Thread.currentThread().getId());
            if (time - cur_time >= delaytime) {
                searchText();
            }
        }
    });
    /**
     * Request code for the ScanstorkActivity result checked in onActivityResult.
     */
    int reqCode = 6;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_dishdetail);
        // Binds the @BindView fields; the views are used below only after this call.
        ButterKnife.bind(this);
        tvDeleteSize = (TextView) findViewById(R.id.tv_deleteSize);
        // 搜索文本变化监听
        etSearch.addTextChangedListener(mTextWatcher);

        lv_likequery = (ListView) findViewById(R.id.lv_likequery);
        // Clear button: empties the box, hides the suggestion list and drops its rows, and shows
        // the scan icon again.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                 ivDelete.setVisibility(View.GONE);
                lv_likequery.setVisibility(View.GONE);
                likelist.clear();

                ivScan.setVisibility(View.VISIBLE);
            }
        });
        ly_bt = findViewById(R.id.ly_bt);
        mContext = this;
        // Both HTTP helpers report to stockdishHandler, where each reply is matched by what and
        // arg1.
        dishhttp = new StorkDishHttp(mContext,stockdishHandler);
        storkhttp = new StorkQueryHttp(mContext,stockdishHandler);
        addorder = getIntent().getIntExtra("addorder",-1);
        // New-sheet layout: search bar shown, the query title, delete icon, bottom bar, sheet
        // number and time hidden, and the empty view shown until a row is added.
        if(addorder==1){
            lyEtTitle.setVisibility(View.VISIBLE);
            lyQuerytitle.setVisibility(View.GONE);
            ivDeleteTitle.setVisibility(View.GONE);
            vEmpty.setVisibility(View.VISIBLE);
            ly_bt.setVisibility(View.GONE);
            tvSheetno.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            lyEmpty.setVisibility(View.VISIBLE);
        }
        // -1 means no existing sheet, so no detail is loaded.
        id= getIntent().getLongExtra("sheetid",-1);
        status = getIntent().getIntExtra("status",0);

        if(status==0&&addorder==-1){
            ivSet.setVisibility(View.VISIBLE);
            ly_bt.setVisibility(View.VISIBLE);
        }else{
            ivSet.setVisibility(View.INVISIBLE);
            ly_bt.setVisibility(View.GONE);
        }
        feildId=id;
        // The detail request runs off the UI thread; its reply arrives as what 1000, arg1 106.
        if(id!=-1){
            new Thread(){
                @Override
                public void run() {
                    dishhttp.onQuerryDetail("client/ClientStockCheck/SheetGet",106,id);
                }
            }.start();
        }
        // One popup instance, reused each time the settings icon is tapped.
        popWnd = new PopupWindow(mContext);
        initS900();
    }
    /**
     * Sends the fuzzy query (request code 0) on a worker thread unless a scan set isScan; the flag
     * is reset afterwards, so one scan suppresses one debounced search.
     */
    private void searchText(){
        new Thread(){
            @Override
            public void run() {
                if(!isScan) {
                    String ItemCode = etSearch.getText().toString().trim();
                    storkhttp.onQuerry(SysParm.getSystem("BranchId",""),ItemCode,false,"client/clientitems/getItemsQty",0);
                }
                isScan=false;
            }
        }.start();
    }
    /**
     * Long toast with a custom layout, centred with offsets 12 and 20, used for the audit success
     * message.
     */
    private void ToastMessage(String messages){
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
     * Handler created during construction on the main thread, so every reply and dialog message is
     * handled on the UI thread.
     */
    private final Handler stockdishHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            // Read when the reply is handled, so a fuzzy reply that arrives after the box was
            // cleared only resets the icons.
            String ItemCode = etSearch.getText().toString().trim();
            switch (msg.what){
                // The codes passed to the request calls (0, 101, 106, 107, FlayOrderDelete,
                // FlayOrderAuditResult) are the arg1 values matched here.
                case 1000://请求成功，按 arg1 区分请求类型
                    switch (msg.arg1) {
                        case 0://模糊查询
                            if (TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.GONE);

                                ivScan.setVisibility(View.VISIBLE);
                            } else {
                                ivDelete.setVisibility(View.VISIBLE);
                                ivScan.setVisibility(View.GONE);
                                JSONObject jsobj;
                                try {
                                    jsobj = new JSONObject(msg.obj.toString());
                                    JSONArray stocks=jsobj.getJSONArray("StockQtyList");
                                    likelist.clear();
                                    for(int i=0;i<stocks.length();i++){
                                        JSONObject stock=stocks.getJSONObject(i);
                                        // Items of type D or P are dropped from suggestions; the
                                        // same two types are refused by the scan path and by save.
                                        boolean d = "D".equals(stock.optString("ItemType"));
                                        boolean isNStork = "P".equals(stock.optString("ItemType"));
                                        if(d|isNStork){
                                            continue;
                                        }
                                        StockCheckDetail scdetail=new StockCheckDetail();
                                        scdetail.ItemId=stock.optLong("ItemId");
                                        scdetail.ItemCode=stock.optString("ItemCode");
                                        scdetail.ItemName=stock.optString("ItemName");
                                        scdetail.SalePrice=stock.optDouble("SalePrice");
                                        scdetail.UnitName=stock.optString("UnitName");
                                        scdetail.ItemType=stock.optString("ItemType");

                                        likelist.add(scdetail);
                                    }

                                    // This break leaves the arg1 switch only. The suggestion
                                    // list, whose rows were just cleared, is hidden when nothing
                                    // matched.
                                    if (likelist.size() < 1) {
                                        lv_likequery.setVisibility(View.GONE);
                                        Toast.makeText(mContext,"商品不存在",Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    // Each reply gets a new adapter built on likelist, the sheet's
                                    // items and this handler.
                                    lv_likequery.setAdapter(new LikeItemAdapter(likelist,items,mContext,stockdishHandler));
                                    lv_likequery.setVisibility(View.VISIBLE);
                                    if(addorder==1){
                                        lyEmpty.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                            }
                            break;
                        // A scanned code fills likelist from Stocks and then either bumps the
                        // matching sheet row or adds the first hit as a new row.
                        case 101://精确查询（扫码）
                            // Hidden first, because likelist, which its adapter shows, is rebuilt
                            // below.
                            lv_likequery.setVisibility(View.GONE);
                            try {
                                if (TextUtils.isEmpty(ItemCode)) {
                                    ivDelete.setVisibility(View.GONE);
                                    ivScan.setVisibility(View.VISIBLE);
                                } else {
                                    ivDelete.setVisibility(View.VISIBLE);
                                    ivScan.setVisibility(View.GONE);

                                    JSONObject jsobj = new JSONObject(msg.obj.toString());
                                    JSONArray stocks = jsobj.optJSONArray("Stocks");
                                    likelist.clear();

                                    if (stocks != null && stocks.length() > 0) {
                                        for (int i = 0; i < stocks.length(); i++) {

                                            StockCheckDetail scdetail = new StockCheckDetail();
                                            JSONObject stock = stocks.optJSONObject(i);

                                            scdetail.ItemId = stock.optLong("ItemId");
                                            scdetail.ItemCode = stock.optString("ItemCode");
                                            scdetail.ItemName = stock.optString("ItemName");
                                            scdetail.SalePrice = stock.optDouble("SalePrice");
                                            scdetail.UnitName = stock.optString("UnitName");
                                            scdetail.StockQty = stock.optDouble("RemainQty");
                                            scdetail.PackFactor = stock.optDouble("PackFactor");
                                            scdetail.ItemType= stock.optString("ItemType");

                                            likelist.add(scdetail);
                                        }
                                    }
                                    if (likelist.size() < 1) {
                                        Toast.makeText(mContext, "商品不存在", Toast.LENGTH_LONG).show();
                                        // The return leaves handleMessage entirely, so nothing
                                        // else for this message runs.
                                        return;
                                    }
                                    boolean d = "D".equals(likelist.get(0).ItemType);
                                    boolean isNStork = "P".equals(likelist.get(0).ItemType);
                                    if(d|isNStork){

                                        Toast.makeText(mContext, "非管理库存商品，无法盘点", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Local flag that shadows the isExist field.
                                    boolean isExist=false;
                                    for(int i=0;i<items.size();i++){
                                        if(items.get(i).ItemId==likelist.get(0).ItemId){
                                            isExist = true;

                                            int index = i;
                                            Message ms = Message.obtain();
                                            // Example: CheckQty 11 becomes 12, and with PackFactor
                                            // 6 the value 12 / 6 = 2 is passed to round0d00 with
                                            // 1.
                                            items.get(index).CheckQty++;
                                            items.get(index).LargeQty = ExtFunc.round0d00(items.get(index).CheckQty / items.get(index).PackFactor, 1);
                                            ms.obj = items.get(index);
                                            ms.arg1 = index;
                                            ms.what = FlayItemUpdate;
                                            // The row change is sent back through this handler as
                                            // FlayItemUpdate, so it is recorded in the change
                                            // lists like a manual edit.
                                            stockdishHandler.sendMessage(ms);
                                            if (addorder == 1) {
                                                lyEmpty.setVisibility(View.GONE);
                                            }
                                            break;
                                        }
                                    }
                                    // A new row is added only when the item dialog is absent or
                                    // not showing.
                                    if(!isExist) {
                                        if(itemdialog == null){
                                            AddOneDishItem();
                                        }else if(!itemdialog.isShowing()){
                                            AddOneDishItem();
                                        }
                                    }
                                }
                            }catch (Exception e){

                            }
                            break;
                        case 106://盘点单详情
                            try {
                                // A failure anywhere in parsing drops into the catch, leaving
                                // items holding only the rows read before it and no new adapter
                                // set.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                JSONObject  master= jsobj.getJSONObject("Master");
                                order = new ItemStockChecks();
                                order.setId(master.optLong("Id"));
                                order.setSheetNo(master.optString("SheetNo"));
                                tvSheetno.setText("盘点单: "+order.getSheetNo());
                                order.setOperDate(master.optString("OperDate"));
                                tvTime.setText("时间: "+order.getOperDate());

                                order.setBranchID(master.optLong("BranchId"));
                                order.setBranchName(master.optString("BranchName"));
                                order.setStatus(master.optInt("Status"));
                                order.setOperName(master.optString("OperName"));
                                order.setApproveName(master.optString("ApproverName"));
                                order.setDiffAmtSale(master.optDouble("DiffAmtSale"));
                                order.setModifiedCount(master.optInt("ModifiedCount"));
                                JSONArray itemsjson = jsobj.optJSONArray("Items");
                                items.clear();
                                for (int i = 0;i<itemsjson.length();i++){
                                    StockCheckDetail pro = new StockCheckDetail();
                                    JSONObject projso = itemsjson.getJSONObject(i);
                                    pro.Id = projso.optLong("Id");
                                    pro.RowNo = projso.optInt("RowNo");
                                    pro.PackFactor = projso.optDouble("PackFactor");
                                    pro.ItemId = projso.optLong("ItemId");
                                    pro.ItemCode = projso.optString("ItemCode");
                                    pro.ItemName = projso.optString("ItemName");
                                    // StockQty is parsed from the field's text, so text that
                                    // Double.valueOf rejects throws and ends the loop through the
                                    // catch.
                                    pro.StockQty =Double.valueOf(projso.optString("StockQty"));
                                    pro.SalePrice = projso.optDouble("SalePrice");
                                    pro.UnitName = projso.optString("UnitName");
                                    pro.LargeQty = projso.optDouble("LargeQty");
                                    pro.CheckQty = projso.optDouble("CheckQty") ;
                                    pro.PackFactor = projso.optDouble("PackFactor");
                                    pro.ItemType=projso.optString("ItemType");
                                    items.add(pro);
                                }
                                // The adapter gets the sheet status and this handler along with
                                // the items.
                                orderDetailAdapter = new OrderDetailItemAdapter(items,mContext,stockdishHandler,status);
                                lvDishProitem.setAdapter(orderDetailAdapter);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 107://保存
                            try {
                                Log.i(Tag,"FlayDishSave "+msg.obj);
                                // getX calls throw JSONException when a field is missing, which
                                // skips the rest, including the clearing of the change lists.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                JSONObject master  = jsobj.getJSONObject("Master");
                                if(order==null) {
                                    order=new ItemStockChecks();
                                }
                                order.setId(master.getLong("Id"));
                                JSONArray jsonArray = jsobj.optJSONArray("Detail");
                                for (int i=0;i<jsonArray.length();i++){
                                    StockCheckDetail pro = new StockCheckDetail();
                                    JSONObject projso = jsonArray.getJSONObject(i);
                                    pro.Id=projso.getLong("Id");
                                    pro.ItemId=projso.getLong("ItemId");
                                    // Server Ids are copied onto rows matched by ItemId, so later
                                    // edits of these rows have Id != 0 and go to modifiedlist
                                    // instead of addlist.
                                    for (int j= 0;j<items.size();j++){
                                        if(pro.ItemId==items.get(j).ItemId){
                                            items.get(j).Id = pro.Id;
                                        }
                                    }
                                }
                                order.setSheetNo(master.getString("SheetNo"));
                                order.setOperDate(master.getString("OperDate"));
                                tvSheetno.setVisibility(View.VISIBLE);
                                tvTime.setVisibility(View.VISIBLE);
                                tvSheetno.setText("盘点单号:"+master.getString("SheetNo"));
                                tvTime.setText("制单时间:"+master.getString("OperDate"));

                                order.setBranchID(master.getLong("BranchId"));
                                order.setBranchName(master.getString("BranchName"));
                                order.setStatus(master.getInt("Status"));
                                order.setOperName(master.getString("OperName"));
                                order.setApproveName(master.getString("ApproverName"));
                                order.setDiffAmtSale(master.getDouble("DiffAmtSale"));
                                order.setModifiedCount(master.getInt("ModifiedCount"));
                                // Asks whether to audit now, noting that auditing adjusts system
                                // stock to this count.
                                String msgStr = "保存成功是否继续审核？\n审核后,将按此盘点结果\n调整系统库存。";
                                DishAuditDialog auditDialog = new DishAuditDialog(mContext,R.style.dialog,stockdishHandler,msgStr);
                                auditDialog.show();
                                // Cleared after a successful save, so back and audit no longer see
                                // pending changes.
                                addlist.clear();
                                modifiedlist.clear();
                                deletelist.clear();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case FlayOrderDelete:
                            // Sheet deleted on the server; the screen closes.
                            Toast.makeText(mContext,"删除成功",Toast.LENGTH_LONG).show();
                            DishDetailActivity.this.finish();
                            break;
                        case FlayOrderAuditResult:
                            Log.i(Tag,"msg.obj_OK="+msg.obj);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                // getString throws when a field is absent, so a reply without the
                                // three fields neither shows the toast nor finishes, and only the
                                // isBack check below runs.
                                String ApproverId = jsobj.getString("ApproverId");
                                String ApproverName = jsobj.getString("ApproverName");
                                String ApproveDate = jsobj.getString("ApproveDate");
                                if(ApproverId!=null&&ApproveDate!=null){
                                    ToastMessage("提交并审核成功");
                                    DishDetailActivity.this.finish();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // isBack is set when the user chose to save on leaving, so the screen
                            // also backs out after the audit reply.
                            if(isBack) {
                                DishDetailActivity.this.onBackPressed();
                            }
                            break;
                    }
                    break;
                case DishDetailActivity.FlayOrderAudit:
                    AuditOrder(order);
                    break;
                // Records an edited row. If its ItemId is already in modifiedlist, the old entry
                // is replaced and the row moves to the end. Otherwise a row with Id 0 (never
                // saved) replaces or is appended to its entry in addlist, and any other row is
                // appended to modifiedlist. Either way each ItemId is kept at most once per list.
                case FlayItemUpdate:
                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();

                    etSearch.setText("");
                    ivDelete.setVisibility(View.GONE);
                    ivScan.setVisibility(View.VISIBLE);
                    if (modifiedlist != null) {
                        if (modifiedlist.size() > 0) {
                            boolean isUpdate = false;
                            for (int i = 0; i < modifiedlist.size(); i++) {
                                if (modifiedlist.get(i).ItemId == ((StockCheckDetail)msg.obj).ItemId) {
                                    modifiedlist.remove(i);
                                    modifiedlist.add((StockCheckDetail)msg.obj);
                                    isUpdate = true;
                                    break;
                                }

                            }
                            if (!isUpdate) {
                                if(((StockCheckDetail)msg.obj).Id==0){
                                    for (int j = 0; j < addlist.size(); j++) {
                                        if(addlist.get(j).ItemId==((StockCheckDetail)msg.obj).ItemId){
                                            isExist = true;
                                            addlist.remove(j);
                                            addlist.add(((StockCheckDetail)msg.obj));
                                            break;
                                        }
                                    }
                                    if(!isExist){
                                        addlist.add(((StockCheckDetail)msg.obj));
                                    }
                                    isExist = false;
                                }else {
                                    modifiedlist.add(((StockCheckDetail)msg.obj));
                                }
                            }
                        } else {
                            if(((StockCheckDetail)msg.obj).Id==0){
                                for (int j = 0; j < addlist.size(); j++) {
                                    if(addlist.get(j).ItemId==((StockCheckDetail)msg.obj).ItemId){
                                        isExist = true;
                                        addlist.remove(j);
                                        addlist.add(((StockCheckDetail)msg.obj));
                                        break;
                                    }
                                }
                                if(!isExist){
                                    addlist.add(((StockCheckDetail)msg.obj));
                                }
                                isExist = false;
                            }else {
                                modifiedlist.add(((StockCheckDetail)msg.obj));
                            }
                        }
                    }
                    // The adapter marks arg1 as the current row, and the list redraws and scrolls
                    // to it.
                    orderDetailAdapter.setCurrenPosition(msg.arg1);
                    ((BaseAdapter) lvDishProitem.getAdapter()).notifyDataSetChanged();
                    lvDishProitem.setSelection(msg.arg1);
                    lvDishProitem.smoothScrollToPosition(msg.arg1);
                    // Focus goes back to the search box after one second, ready for the next
                    // entry.
                    etSearch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etSearch.requestFocus();

                        }
                    }, 1000);
                    break;

                case FlayBackpress:

                    if (isBack) {
                        DishDetailActivity.this.onBackPressed();

                    }
                    break;
                // Adds a row. A new sheet first gets its delete icon and bottom bar; then the row
                // goes into addlist and to the top of items.
                case FlayItemAdd:
                    if(addorder==1){
                        ivDeleteTitle.setVisibility(View.VISIBLE);
                        vEmpty.setVisibility(View.GONE);
                        ly_bt.setVisibility(View.VISIBLE);

                    }
                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();
                    etSearch.setText("");
                    ivDelete.setVisibility(View.GONE);
                    ivScan.setVisibility(View.VISIBLE);
                    addlist.add((StockCheckDetail) msg.obj);
                    items.add(0, (StockCheckDetail) msg.obj);
                    int addSize = items.size();
                    // The first row needs an adapter to be created (status 0); with two or more
                    // rows the existing adapter is told to refresh.
                    if (addSize == 1) {
                        orderDetailAdapter = new OrderDetailItemAdapter(items, mContext, stockdishHandler,0);
                        lvDishProitem.setAdapter(orderDetailAdapter);
                    } else {
                        ((OrderDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedChange();
                    }
                    etSearch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etSearch.requestFocus();

                        }
                    }, 1000);
                    break;
                // obj is the number of selected rows; 0 hides the counter.
                case FlaySelecteCount:
                    tvDeleteSize.setVisibility(View.VISIBLE);
                    tvDeleteSize.setText((int) msg.obj + "");
                    if ((int) msg.obj == 0) {
                        tvDeleteSize.setVisibility(View.GONE);
                    }
                    break;

                // obj tells whether all rows are now selected; the counter then shows the size of
                // the adapter's static Selectedlist.
                case FlaySelecteAll:
                    if ((boolean) msg.obj) {
                        tvDeleteSize.setVisibility(View.VISIBLE);
                        tvDeleteSize.setText(OrderDetailItemAdapter.Selectedlist.size() + "");
                    } else {
                        tvDeleteSize.setVisibility(View.GONE);
                    }

                    break;
                // Save request. obj becomes the sheet memo, check type is set to S, and the header
                // goes with all three change lists; the reply arrives as arg1 107.
                case 110:

                    if(order==null){
                        order =  new ItemStockChecks();
                    }
                    order.setMemo(msg.obj.toString());
                    order.setCheckType("S");
                    new Thread() {
                        @Override
                        public void run() {
                            dishhttp.onDishUpdate("client/ClientStockCheck/save", 107, order, addlist, modifiedlist, deletelist);
                        }
                    }.start();
                    break;
                // Failure codes 1001, 1002 and 1007 each dismiss the progress bar and show an
                // alert with the reply text.
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext,"操作失败", ""+msg.obj, 0);

                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext,"访问网络异常", ""+msg.obj, 0);

                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext,"网络访问超时", ""+msg.obj, 0);

                    break;
            }
        }
    };
    /**
     * Puts the first lookup hit on the sheet with a count of 1. Example: PackFactor 12 gives 1 /
     * 12, about 0.083, before round0d00. The row is posted as FlayItemAdd, so it is added when the
     * handler reaches that message.
     */
    private void AddOneDishItem(){
        Message ms = Message.obtain();
        likelist.get(0).CheckQty = 1;
        likelist.get(0).LargeQty = ExtFunc.round0d00(likelist.get(0).CheckQty/likelist.get(0).PackFactor,1);
        ms.obj = likelist.get(0);
        ms.what = FlayItemAdd;
        stockdishHandler.sendMessage(ms);


        if(addorder==1){
            lyEmpty.setVisibility(View.GONE);
        }
    }
    /**
     * Opens the item edit dialog for the first hit, then after 200 ms calls
     * showSoftInputFromWindow on the timer's thread and cancels the timer so it fires once.
     */
    private void showDishItemDialog(){
        itemdialog = new DishItemEditDialog(mContext,R.style.dialog,likelist.get(0),stockdishHandler,FlayItemAdd);
        itemdialog.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                itemdialog.showSoftInputFromWindow();
                timer.cancel();
            }
        }, 200);
        if(addorder==1){
            lyEmpty.setVisibility(View.GONE);
        }
    }


    /**
     * Auditing is refused while any change list holds entries, so unsaved work must be saved
     * first; otherwise the approve call carries the sheet Id and ModifiedCount, and its reply
     * comes back as arg1 FlayOrderAuditResult.
     */
    private void AuditOrder(ItemStockChecks order) {

        boolean isUpdate = !addlist.isEmpty();
        boolean isAdd = !modifiedlist.isEmpty();
        boolean isDelete = !deletelist.isEmpty();

        if (isAdd | isUpdate | isDelete) {
            Toast.makeText(mContext, "盘点单未保存", Toast.LENGTH_LONG).show();
        }else{
            new Thread(){
                @Override
                public void run() {
                    dishhttp.onAuditOrder("client/ClientStockCheck/approve",order.getId(),order.getModifiedCount(),FlayOrderAuditResult);
                }
            }.start();

        }
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
    MessageDialog dialog = null;
    /**
     * Receives scanner output from the device paths: 1451 and 2 put the code in the box and run
     * the exact lookup (2 also beeps with NLbeepManager, which connectDevice creates); 3 and 4
     * show toasts.
     */
    private Handler hander = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1451:
                    etSearch.setText("" + msg.obj);
                    PreciseRequest("" + msg.obj);
                    break;
                case 2:
                    NLbeepManager.playBeepSoundAndVibrate();
                    etSearch.setText("" + msg.obj);
                    PreciseRequest("" + msg.obj);
                    break;
                case 3:
                    ShowToast.Showtoast(mContext,"设备链接异常断开！");
                    break;
                case 4:
                    ShowToast.Showtoast(mContext,msg.obj.toString());

                    break;
            }
        }
    };

    private Intent intentService = new Intent("com.hyipc.core.service.barcode.BarcodeService2D");
    /**
     * posType is read once when the activity is built and selects every device branch below.
     */
    private String isN900 = SysParm.getSystem("posType", "0");
    private BeepManager beepManager;
    private BeepManager NLbeepManager;
    private ScanConnect scan;
    private BatteryInfoBroadcastReceiver receiver;
    /**
     * 二维设备广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jl.codedata")) {// A设备
                beepManager.playBeepSoundAndVibrate();
                // A设备设置好输出格式，即发送广播形式输出，广播键值为msg
                String iniString = intent.getStringExtra("msg");
                Log.i("code1", iniString);
                etSearch.setText(iniString);
                PreciseRequest(iniString);
            }
            if (intent.getAction().equals("action_barcode_broadcast")) {// B设备
                // B设备设置好输出格式，即发送广播形式输出，广播键值为key_barcode_string
                String codestrBarcode = intent.getExtras().getString("key_barcode_string").replace("\r", "");
                Log.i("code2", codestrBarcode);
                etSearch.setText(codestrBarcode);
                PreciseRequest(codestrBarcode);
            }
        }
    };
    private LDScanPresenter ldPresenter;
    /**
     * Scan callback for posType "960", passed to LDScanPresenter in initS900.
     */
    private Scanview scanView = new Scanview() {
        @Override
        public void success(String code) {
            Log.i("code1", code);
            etSearch.setText(code);
            PreciseRequest(code);
        }

        @Override
        public void fail() {

        }
    };
    /**
     * One-time device setup from onCreate: "80" binds the printer service; "8610" registers the
     * battery receiver (unregistered in onDestroy) and creates ScanConnect with hander; "6" starts
     * the barcode service; "960" creates the presenter bound in onResume.
     */
    private void initS900() {
        if (isN900.equals("80")) {
            LklPrinter.bindService(mContext);
        }
        if (isN900.equals("8610")) {
            IntentFilter batteryLevelFilter = new IntentFilter(
                    android.content.Intent.ACTION_BATTERY_CHANGED);
            receiver = new BatteryInfoBroadcastReceiver();
            registerReceiver(receiver, batteryLevelFilter);
            scan = new ScanConnect(this, hander);// 扫码头实例化
        }
        // For posType "6" the barcode service is started with TONE; its broadcasts are received
        // through the receiver registered in onResume.
        if (isN900.equals("6")) {
            intentService.putExtra(KEY_ACTION, TONE);
            startService(intentService);
        }
        if (isN900.equals("960")){
            ldPresenter = new LDScanPresenter(scanView);}
    }

    /**
     * Attaches the scanner for the current posType; onPause undoes the same four branches, so
     * registration and binding stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isN900.equals("500")) {
            beepManager = new BeepManager(
                    (Activity) mContext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jl.codedata");
            registerReceiver(mReceiver, intentFilter);
        } else if (isN900.equals("900")) {
            // Connecting runs on deviceExecutor, after any disconnect queued by an earlier
            // onPause.
            deviceExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connectDevice();

                }
            });
        } else if (isN900.equals("6")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_barcode_broadcast");
            registerReceiver(mReceiver, filter);
        } else if (isN900.equals("960")){
            ldPresenter.bindDeviceService(DishDetailActivity.this);
        }
    }

    /**
     * Runs on the device thread, before any later connect. Exceptions are swallowed, and the
     * static deviceManager is set to null so that connectDevice fetches a fresh one.
     */
    public void disconnect() {
        deviceExecutor.execute(new Runnable() {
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
        });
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
        } else if (isN900.equals("960")){
            ldPresenter.unbindDeviceService();        }
    }

    /**
     * Called on the device thread from onResume. A failed connection is reported through hander.
     */
    public void connectDevice() {

        try {
            deviceManager = ConnUtils.getDeviceManager();
            // Created here because hander's case 2 beeps with it.
            NLbeepManager = new BeepManager((Activity) mContext);
            deviceManager.init(mContext, "com.newland.me.K21Driver",
                    new NSConnV100ConnParams(),
                    new DeviceEventListener<ConnectionCloseEvent>() {
                        @Override
                        public Handler getUIHandler() {
                            return null;
                        }

                        @Override
                        public void onEvent(ConnectionCloseEvent event,
                                            Handler handler) {
                            if (event.isSuccess()) {
                            }
                            if (event.isFailed()) {
                                // A failed close event is shown as a disconnection toast.
                                ShowToast.Showtoast(mContext,"设备链接异常断开！");
                            }
                        }
                    });
            deviceManager.connect();
            deviceManager.getDevice().setBundle(new NSConnV100ConnParams());

        } catch (Exception e1) {
            // Any failure while building or connecting the device is reported as a toast through
            // hander's case 4.
            hander.obtainMessage(4, "设备连接失败！").sendToTarget();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera scan started from iv_scan is handled, and only with
        // ScanstorkActivity.RESULT_CODE; its code goes through the same exact lookup.
        if (requestCode == reqCode) {
            if (resultCode == ScanstorkActivity.RESULT_CODE) {
                String code = data.getStringExtra("code");
                etSearch.setText(code);
                PreciseRequest(code);

            }
        }
    }
    /**
     * Set by PreciseRequest so the debounced fuzzy search started by the setText before it is
     * skipped once.
     */
    boolean isScan=false;
    /**
     * Exact lookup on a worker thread; the reply is matched as arg1 101.
     */
    private  void PreciseRequest(final String code){
        isScan=true;
        new Thread(){
            @Override
            public void run() {
                storkhttp.onQuerry(SysParm.getSystem("BranchId",""),code,isScan,"client/clientitems/SelsectItemStockQty",101);
            }
        }.start();
    }
    @OnClick({R.id.iv_wback, R.id.tv_save,R.id.iv_scan,R.id.iv_wback_q, R.id.iv_delete_title, R.id.tv_audit,R.id.iv_set,R.id.tv_delete_cancel,R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The audit button doubles as the delete button in multi-select mode, chosen by its
            // label.
            case R.id.tv_audit:
                String audit = tvAudit.getText().toString();
                if (audit.equals("审核")) {
                    AuditOrder(order);
                    break;
                }

                MessageDialog dailog = new MessageDialog(mContext,
                        "注意：您将删除此盘点单，确定吗？", "确定", "取消", 0);
                dailog.listenner = new MessageDialog.DialogLiatenner() {

                    @Override
                    public void sure() {
                        // For each selected index: a never-saved row (Id 0) is taken out of
                        // addlist; a saved row is taken out of modifiedlist and added to
                        // deletelist. The ItemIds collected here are then removed from items.
                        int size = OrderDetailItemAdapter.Selectedlist.size();
                        // deletelist keeps deletions recorded earlier until the next save.
                        List<Long> ItemIds= new ArrayList<>();
                        for(int i=0;i<size;i++){
                            if(OrderDetailItemAdapter.Selectedlist.get(i)){
                                if(items.get(i).Id==0){//从新增列表中移除
                                    for(int j=0;j<addlist.size();j++){
                                        if(addlist.get(j).ItemId==items.get(i).ItemId){
                                            addlist.remove(j);
                                            ItemIds.add(items.get(i).ItemId);
                                        }
                                    }
                                }else{
                                    for(int k=0;k<modifiedlist.size();k++){
                                        if(modifiedlist.get(k).ItemId==items.get(i).ItemId){
                                            modifiedlist.remove(k);
                                            ItemIds.add(items.get(i).ItemId);
                                        }
                                    }
                                    deletelist.add(items.get(i));
                                    ItemIds.add(items.get(i).ItemId);

                                }

                            }

                        }
                        // Each removed row also drops the head of Selectedlist so its size follows
                        // items. Example: three rows with indexes 0 and 2 selected leave one row
                        // and one flag. An ItemId listed twice finds no row the second time and
                        // removes nothing.
                        for (int l=0;l<ItemIds.size();l++){
                            for(int j=0;j<items.size();j++){
                                if(ItemIds.get(l).longValue()==items.get(j).ItemId){
                                    items.remove(j);
                                    OrderDetailItemAdapter.Selectedlist.remove(0);
                                    break;
                                }
                            }
                        }
                        ((OrderDetailItemAdapter) lvDishProitem.getAdapter()).notifyDeleteSelected();
                    }

                    @Override
                    public void cancel() {

                    }
                };
                dailog.show();
                break;
            // Leaves multi-select mode: labels go back to save and audit, and the adapter hides
            // its checkboxes.
            case R.id.tv_delete_cancel:
                tvDeleteSize.setVisibility(View.GONE);
                ivDeleteTitle.setVisibility(View.VISIBLE);
                tvSave.setText("保存");
                tvAudit.setText("审核");
                if (orderDetailAdapter != null) {
                    orderDetailAdapter.notifyShowChange(false);
                }
                tvDeleteCancel.setVisibility(View.GONE);

                break;
            // With addorder 1 the first check is always true, so either the lists are all empty
            // and the screen goes back, or the save prompt follows; the edit-mode reset after this
            // block is reached only for an existing sheet with nothing pending.
            case R.id.iv_wback:
                boolean isUpdate = !addlist.isEmpty();
                boolean isAdd = !modifiedlist.isEmpty();
                boolean isDelete = !deletelist.isEmpty();


                if(addorder==1){
                    isUpdate = isUpdate|true;
                }
                if (isUpdate | isAdd | isDelete) {
                    if(addlist.isEmpty()&modifiedlist.isEmpty()&deletelist.isEmpty()){
                        onBackPressed();
                        break;
                    }
                    // The save prompt is offered when rows or pending deletions remain. Choosing
                    // to save sets isBack, so the screen leaves after the audit reply.
                    if (items.size() > 0 || !deletelist.isEmpty()) {
                        MessageDialog dialog  = new MessageDialog(mContext, "存在新建盘点单/盘点单存在编辑，是否保存？", "确定", "取消", 0);
                        dialog.listenner = new MessageDialog.DialogLiatenner() {
                            @Override
                            public void sure() {
                                isBack = true;
                                savedialog = new DishSaveDialog(mContext,R.style.dialog,stockdishHandler);
                                savedialog.show();
                            }

                            @Override
                            public void cancel() {
                                onBackPressed();
                            }
                        };
                        dialog.show();
                        break;
                    }
                    onBackPressed();

                    break;
                }
                // Leaves edit mode: the search bar is hidden, the sheet title is shown again and
                // the suggestions are dropped.
                isEdit = false;
                lyEtTitle.setVisibility(View.GONE);
                lyQuerytitle.setVisibility(View.VISIBLE);

                lv_likequery.setVisibility(View.GONE);
                likelist.clear();

                tvSave.setText("保存");
                tvAudit.setText("审核");
                if (orderDetailAdapter != null) {
                    orderDetailAdapter.notifyShowChange(false);
                }

                break;
            // Same save-before-leaving prompt as iv_wback, without the edit-mode reset.
            case R.id.iv_wback_q:
                if (!addlist.isEmpty() | !modifiedlist.isEmpty() | !deletelist.isEmpty()) {
                    if (items.size() > 0 || !deletelist.isEmpty()) {
                        MessageDialog dialog  = new MessageDialog(mContext, "存在新建盘点单/盘点单存在编辑，是否保存？", "确定", "取消", 0);
                        dialog.listenner = new MessageDialog.DialogLiatenner() {
                            @Override
                            public void sure() {
                                isBack = true;
                                savedialog = new DishSaveDialog(mContext,R.style.dialog,stockdishHandler);
                                savedialog.show();
                            }

                            @Override
                            public void cancel() {
                                onBackPressed();
                            }
                        };
                        dialog.show();
                        break;
                    }
                    onBackPressed();
                    break;
                }
                onBackPressed();
                break;

            case R.id.iv_scan:
                Intent intent = new Intent(this, ScanstorkActivity.class);
                startActivityForResult(intent, reqCode);
                break;
            // Enters multi-select mode: save becomes select-all, audit becomes delete, and the
            // adapter shows checkboxes.
            case R.id.iv_delete_title:
                tvDeleteCancel.setVisibility(View.VISIBLE);
                tvSave.setText("全选");
                tvAudit.setText("删除");
                if (orderDetailAdapter != null) {
                    orderDetailAdapter.notifyShowChange(true);
                }
                ivDeleteTitle.setVisibility(View.GONE);
                break;
            // Toggles the settings popup, which offers deleting the whole sheet, toggling edit
            // mode, and an item that only closes the popup.
            case R.id.iv_set:
                if (!popWnd.isShowing()) {
                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.popselect, null);
                    //删除盘点单
                    View ly_delete = contentView.findViewById(R.id.ly_delete);
                    //编辑盘点单
                    View ly_edit = contentView.findViewById(R.id.ly_edit);
                    //多选盘点项
                    View ly_selectitem = contentView.findViewById(R.id.ly_selectitem);


                    ly_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageDialog dailog = new MessageDialog(mContext,
                                    "注意：您将删除此盘点单，确定吗？", "确定", "取消", 0);
                            dailog.listenner = new MessageDialog.DialogLiatenner() {
                                @Override
                                public void sure() {

                                    backgroundAlpha(1f);
                                    new Thread(){
                                        @Override
                                        public void run() {
                                            // Deletes the sheet by the id from the intent; the
                                            // reply arrives as arg1 FlayOrderDelete and closes the
                                            // screen.
                                            dishhttp.onOrderDelete("client/ClientStockCheck/delete",FlayOrderDelete,id);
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
                            dailog.show();
                        }
                    });
                    ly_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backgroundAlpha(1f);
                            if(!isEdit){
                                isEdit = true;
                                lyQuerytitle.setVisibility(View.GONE);
                                lyEtTitle.setVisibility(View.VISIBLE);
                            }else{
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

                    popWnd.setContentView(contentView);
                    popWnd.setWidth(ExtFunc.dip2px(mContext, 110));
                    popWnd.setHeight(ExtFunc.dip2px(mContext, 120));
                    //设置触摸外面时消失
                    popWnd.setOutsideTouchable(true);

                    popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                        }
                    });
                    /**设置可以获得焦点*/
                    popWnd.setFocusable(true);
                    /**设置弹窗背景为透明*/
                    popWnd.setBackgroundDrawable(new ColorDrawable(0));
                    // The window is dimmed while the popup shows; every dismiss path restores
                    // alpha 1.
                    backgroundAlpha(0.7f);
                    /**设置弹窗位置*/
                    popWnd.showAsDropDown(ivSet, -50, 10);

                } else {
                    backgroundAlpha(1f);
                    popWnd.dismiss();

                }
                break;
            case R.id.tv_save:
                String save = tvSave.getText().toString();
                if (save.equals("保存")) {
                    // Rows of type D or P are collected into erroritems. With none, the save
                    // dialog opens directly; otherwise the user must confirm dropping them first.
                    erroritems.clear();

                    for(int w=0;w<items.size();w++) {
                        boolean d = "D".equals(items.get(w).ItemType);
                        boolean isNStork = "P".equals(items.get(w).ItemType);
                        if(d|isNStork){
                            erroritems.add(items.get(w));
                        }
                    }
                    if(erroritems.size()==0){
                        savedialog = new DishSaveDialog(mContext, R.style.dialog,stockdishHandler);
                        savedialog.show();
                    }else{
                        UnstorkListDialog udialog  =    new UnstorkListDialog(mContext,R.style.dialog,erroritems,stockdishHandler);
                        udialog.listenner = new UnstorkListDialog.DialogLiatenner() {
                            @Override
                            public void sure() {
                                // Confirmed rows are removed from items and Selectedlist as in the
                                // delete path, then added to deletelist unless an entry with the
                                // same ItemId is there already.
                                if(erroritems.size()>0){
                                    for(int e=0;e<erroritems.size();e++){
                                        for(int k=0;k<items.size();k++){
                                            if(erroritems.get(e).ItemId==items.get(k).ItemId){
                                                items.remove(k);
                                                OrderDetailItemAdapter.Selectedlist.remove(0);
                                                break;
                                            }
                                        }
                                    }
                                    ((OrderDetailItemAdapter) lvDishProitem.getAdapter()).notifyDeleteSelected();


                                    // m is fixed before the loop, so each error row is compared
                                    // only with the deletelist entries present before this pass.
                                    int m = deletelist.size();
                                    int k=0;
                                    for(int i=0;i<erroritems.size();i++){
                                        for(int j=0;j<m;j++){
                                            if(erroritems.get(i).ItemId==deletelist.get(j).ItemId){
                                                k=k+1;
                                            }
                                        }
                                            if(k==0){
                                                deletelist.add(erroritems.get(i));
                                            }
                                            k=0;

                                    }
                                }
                                savedialog = new DishSaveDialog(mContext, R.style.dialog,stockdishHandler);
                                savedialog.show();

                            }

                            @Override
                            public void cancel() {

                            }
                        };
                        udialog.show();
                    }

                    break;
                }
                // Select-all mode: the flag flips, the label changes, and the adapter is told to
                // select or clear every row.
                if(isSelectedAll){
                    isSelectedAll=false;
                    tvSave.setText("取消全选");
                }else{
                    isSelectedAll= true;
                    tvSave.setText("全选");
                }
                ((OrderDetailItemAdapter)lvDishProitem.getAdapter()).notifySelectedAll(isSelectedAll);
                break;
            // Runs the fuzzy query at once, without waiting for the debounce.
            case R.id.iv_search:
                searchText();
                break;

        }
    }
    /**
     * Sets the whole window's alpha; 0.7 dims it behind the popup and 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha)
    {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    /**
     * Keeps ConstantUtil.level as a percentage. Example: level 45 with scale 50 gives 45 * 100 /
     * 50 = 90.
     */
    public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (android.content.Intent.ACTION_BATTERY_CHANGED.equals(intent
                    .getAction())) {
                ConstantUtil.level = intent.getIntExtra("level", 0);// 当前电量信息
                int scale = intent.getIntExtra("scale", 0);// 总电量信息
                ConstantUtil.level = (ConstantUtil.level * 100) / scale;// 转成百分比
            }
        }
    }


    /**
     * The change lists are static, so clearing them here keeps them from carrying over into the
     * next instance of this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        items.clear();
        deletelist.clear();
        likelist.clear();
        modifiedlist.clear();
        addlist.clear();
        erroritems.clear();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    /**
     * Rows of type D or P found by the last save attempt.
     */
    public List<StockCheckDetail> erroritems = new ArrayList<>();
    /**
     * Results of the latest fuzzy or exact lookup; the scan path uses its first entry.
     */
    private List<StockCheckDetail> likelist = new ArrayList<>();
    OrderDetailItemAdapter orderDetailAdapter;
    private StorkDishHttp dishhttp;
    private StorkQueryHttp storkhttp;
    private Context mContext;
    /**
     * Sheet rows, shared with the list adapter, which reads and changes the same list.
     */
    public List<StockCheckDetail> items = new ArrayList<>();
    /**
     * Set when the user chooses to save on leaving, so the audit reply or FlayBackpress then
     * leaves the screen.
     */
    boolean isBack = false;

}
