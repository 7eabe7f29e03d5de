/*
 * Shows one purchase stock sheet and lets the user search items, add, edit and delete lines, save
 * the sheet to the server and then audit it. Search text comes from the search box, from hardware
 * scanners chosen by the posType system parameter, or from a camera-scan screen. searchText
 * matches it against the local Items table, and a single match is posted to stockdishHandler as
 * what 1000 with arg1 FlayPrecisequery, which opens an edit dialog. Dialog results come back as
 * FlayItemAdd or FlayItemUpdate and update items, the static addlist/modifiedlist/deletelist and
 * the running total in order. Saving sends those three lists through PurchaseHttp on a worker
 * thread, and server replies return to stockdishHandler, where a successful save clears the lists
 * and offers auditing.
 */
package com.taltetro.cloud.pos.purcharse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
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
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.ScanInitActivity;
import com.taltetro.cloud.pos.goodsmanager.AddGoodsActivity;
import com.taltetro.cloud.pos.storemanager.DishAuditDialog;
import com.taltetro.cloud.pos.storemanager.ScanstorkActivity;
import com.taltetro.cloud.pos.util.ConstantUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.InScroListView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.presenter.LDScanPresenter;
import com.taltetro.presenter.Scanview;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheet;
import com.taltetro.tdhelper.StockSheetDetail;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.PurDetailItemAdapter;
import com.taltetro.tdhelper.adapter.PurItemAdapter;
import com.taltetro.tdhelper.net.PurchaseHttp;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.scan.BeepManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends ScanInitActivity and overrides its setRzEtSearchTxt and setD5500EtSearchTxt hooks.
 * Scanner input only fills etSearch. Nearly all state changes happen on the main thread inside
 * stockdishHandler or click listeners, while every server call runs on a separate short-lived
 * thread.
 */
public class PorderDetailActivity extends ScanInitActivity {
    /**
     * Extra key sent with TONE to the barcode service that initS900 starts when posType is "6".
     */
    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String TONE =  "TONE=100";
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    public String Tag=getClass().getSimpleName();
    /**
     * Bottom button bar, found by id in onCreate rather than bound. It is shown for an unaudited
     * existing sheet, and for a new sheet once it has at least one line.
     */
    View ly_bt;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.rl_head)
    View rlHead;
    @BindView(R.id.tv_recOret)
    TextView tvRecOret;
    @BindView(R.id.iv_set)
    ImageView ivSet;
    @BindView(R.id.ly_querytitle)
    RelativeLayout lyQuerytitle;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_delete_title)
    ImageView ivDeleteTitle;
    @BindView(R.id.tv_sheetno)
    TextView tvSheetno;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ly_empty)
    LinearLayout lyEmpty;
    @BindView(R.id.lv_dish_proitem)
    InScroListView lvDishProitem;
    @BindView(R.id.sv_detail)
    ScrollView svDetail;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_audit)
    TextView tvAudit;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.ly_et_title)
    LinearLayout lyEtTitle;
    @BindView(R.id.v_empty)
    View vEmpty;
    @BindView(R.id.tv_delete_cancel)
    TextView tvDeleteCancel;
    /**
     * Last add-line dialog from showItemDialog. While it is showing, the FlayPrecisequery branch
     * opens no second one.
     */
    PurItemEditDialog itemdialog;
    /**
     * Created once in onCreate and reused on every iv_set tap; its content view is rebuilt each
     * time it opens.
     */
    PopupWindow popWnd;
    private Context mContext;
    /**
     * Debounces typing. Each edit stamps cur_time and re-posts webthread delaytime ms later.
     * removeCallbacks drops the run still pending from the previous keystroke, so a burst of
     * typing causes a single search of the final text.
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
            // uptimeMillis is used because it does not jump when the wall clock changes, so the
            // difference checked in webthread is always the real elapsed time.
            cur_time=SystemClock.uptimeMillis();
            if(handler!=null){
                handler.removeCallbacks(webthread);

                handler.postDelayed(webthread, delaytime);
            }
        }
    };
    /**
     * Milliseconds used both as the post delay in mTextWatcher and as the minimum quiet time
     * checked in webthread.
     */
    int delaytime=200;
    private Handler handler=new Handler();
    /**
     * Sheet id from the "sheetid" extra, -1 when absent. A value other than -1 triggers the detail
     * query in onCreate, and the same value is sent by the popup's delete action.
     */
    long id;
    long feildId;
    /**
     * Sheet-type label from the "TransNo" extra. It is shown as the screen title, prefixed to the
     * sheet number, and mapped to the "PI" or "RO" code in AuditOrder.
     */
    String TransNo;
    String sheetype;
    long cur_time;
    /**
     * Never started as a thread. Handler.postDelayed only calls its run() on the main looper, so
     * reading etSearch and touching views in searchText happen on the UI thread.
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long time = SystemClock.uptimeMillis();
            Log.i(Tag,time - cur_time + "<------------------Thread id "+ Thread.currentThread().getId());
            // Example: a keystroke at uptime 1000 schedules this run for 1200, where 1200 - 1000
            // >= 200 passes. If cur_time moved to 1100 in the meantime, the difference would be
            // 100 and the stale search is skipped.
            if (time - cur_time >= delaytime) {
                String ItemStr = etSearch.getText().toString().trim();
                searchText(ItemStr);

            }
        }
    });

    /**
     * Lines of ItemType "D" found in items at save time, rebuilt on each save click and shown in
     * UnstorkListPurDialog.
     */
    public List<StockSheetDetail> erroritems=new ArrayList<StockSheetDetail>();
    /**
     * Rows of the current fuzzy search. It is cleared whenever the suggestion list is hidden, so
     * the suggestion adapter never outlives a reset.
     */
    private List<StockSheetDetail> likelist=new ArrayList<>();

    /**
     * Pending server changes: lines removed from the sheet. Together with modifiedlist and
     * addlist, it is what FlayPriceChange sends to the save call. A reply with Code 0 clears all
     * three, and so does onDestroy. They are static, so every instance of this activity and any
     * other class share the same lists.
     */
    public static List<StockSheetDetail> deletelist=new ArrayList<>();
    /**
     * Edited lines that already have a server Id. FlayItemUpdate keeps at most one entry per
     * ItemId by replacing the older entry.
     */
    public static List<StockSheetDetail> modifiedlist=new ArrayList<>();
    /**
     * Lines not yet saved. FlayItemAdd, the prefilled gua_items and FlayItemUpdate (for lines with
     * Id 0) append here.
     */
    public static List<StockSheetDetail> addlist=new ArrayList<>();
    /**
     * Lines handed in through the "bd" bundle when a new sheet is opened with addorder 1.
     */
    public List<StockSheetDetail> gua_items;
    /**
     * Message codes. FlayPrecisequery, FlayQueryById, FlayDishSave, FlayOrderDelete and
     * FlayOrderAuditResult arrive in arg1 under what 1000. The other codes arrive as what itself.
     */
    public static final int FlayPrecisequery=101;
    public static final int FlayItemUpdate=201;
    //订单删除
    public static final int FlayOrderDelete=202;
    public static final int FlayItemAdd=203;
    public static final int FlaySelecteCount=204;
    public static final int FlaySelecteAll=205;
    public static final int FlayOrderAudit=206;
    public static final int FlayOrderAuditResult=207;
    public static final int FlayBackpress=208;
    public static final int FlayDishSave=107;
    /**
     * Replaced whenever items is reloaded from the server, and when the first line is added to a
     * sheet that had none.
     */
    PurDetailItemAdapter orderDetailAdapter;
    private PurchaseHttp purhttp;
    MessageDialog mdialog;
    /**
     * Lines on screen, with new lines inserted at index 0. Row positions here must match the
     * positions in PurDetailItemAdapter.purSelectedlist, because the delete and error-removal
     * loops use the same index in both.
     */
    public List<StockSheetDetail> items =new ArrayList<StockSheetDetail>();
    /**
     * Toggled by the popup's edit entry to switch between the plain title and the search title.
     */
    boolean isEdit;
    /**
     * Select-all state while delete mode is active. tv_save flips it and passes it to the adapter.
     */
    boolean isSelectedAll;
    /**
     * Static so other classes can reach the suggestion list. onDestroy clears it only while it
     * still points at this instance's view.
     */
    public static  ListView lv_likequery;
    /**
     * From the "addorder" extra, -1 when absent. A value of 1 means a new sheet built from the
     * bundle: header hidden, empty placeholder shown, and header details filled in after the first
     * save.
     */
    int addorder;
    /**
     * Status text from the intent. It is passed to the adapter for loaded sheets, and only the
     * unaudited status shows the menu and the bottom bar in onCreate.
     */
    String status;
    public static TextView tvDeleteSize;
    /**
     * Request code for AddGoodsActivity. It is matched in onActivityResult together with
     * AddGoodsActivity.CREATE_ITEM_RZ.
     */
    private static int CREATE_ITEM = 12434;

    @BindView(R.id.iv_wback_q)
    ImageView iv_wback_q;
    /**
     * Central dispatcher, created on the main thread and handed to PurchaseHttp, the detail
     * adapter and the dialogs. Worker-thread results land here, so every view update in this
     * handler runs on the UI thread.
     */
    private Handler stockdishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag,"msg.obj_OK="+msg.obj);
            // Read before the switch. It is used only by the FlayPrecisequery branch, to drop a
            // hit that arrives after the box has been cleared.
            String ItemCode=etSearch.getText().toString().trim();
            switch (msg.what) {
                // Save request carrying the memo in msg.obj. The network call runs on a new
                // thread, and its reply comes back as FlayDishSave. deleteCancel runs at once and
                // does not wait for the reply.
                case FlayPriceChange:
                    // For a loaded sheet, order is null until the FlayQueryById reply arrives. A
                    // save sent before then goes out with a fresh, empty header.
                    if (order == null) {
                        order = new StockSheet();
                    }
                    order.setMemo(msg.obj.toString());
                    new Thread() {
                        @Override
                        public void run() {
                            purhttp.onDishUpdate("client/ClientPurchaseIn/save", FlayDishSave, order, addlist, modifiedlist, deletelist);
                        }
                    }.start();
                    deleteCancel();
                    break;
                case FlayItemAdd:
                    // For a new sheet, the first added line reveals the header, the bottom bar and
                    // the delete icon, which onCreate hid while the sheet was empty.
                    if (addorder == 1) {
                        ivDeleteTitle.setVisibility(View.VISIBLE);
                        vEmpty.setVisibility(View.GONE);
                        ly_bt.setVisibility(View.VISIBLE);
                        rlHead.setVisibility(View.VISIBLE);
                        tvSheetno.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.VISIBLE);
                    }
                    // Resets the search area so the next scan starts from an empty box. Setting
                    // the text to "" also fires the watcher, whose search then only resets the
                    // icons.
                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();
                    etSearch.setText("");
                    ivDelete.setVisibility(View.GONE);
                    ivScan.setVisibility(View.VISIBLE);
                    addlist.add((StockSheetDetail) msg.obj);
                    items.add(0,(StockSheetDetail) msg.obj);
                    // Size 1 means this is the first line, and a new sheet may still have no
                    // adapter on the list. Later adds only ask the existing adapter to refresh its
                    // selection state.
                    if (items.size() == 1) {
                        orderDetailAdapter = new PurDetailItemAdapter(items, mContext, stockdishHandler, "未审核");
                        lvDishProitem.setAdapter(orderDetailAdapter);
                    } else {
                        ((PurDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedChange();
                    }
                    // Example: with an order total of 100.00 and a line ChangeAmount of 15.50,
                    // tvAmount shows 115.5 after rounding to two places. order must be non-null
                    // here.
                    refreshAddAmount((StockSheetDetail) msg.obj);
                    break;
                // An edited line is recorded once per ItemId. If modifiedlist already has that
                // ItemId, the entry is replaced and moved to the end. Otherwise a line with Id 0
                // replaces its entry in addlist, or is appended there if none is found. A line
                // with an Id goes to modifiedlist. Each path adds the line's ChangeAmount to the
                // total.
                case FlayItemUpdate:
                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();
                    etSearch.setText("");
                    ivDelete.setVisibility(View.GONE);
                    ivScan.setVisibility(View.VISIBLE);

                    if (modifiedlist != null) {
                        if (modifiedlist.size() > 0) {
                            boolean hasId = false;
                            for (int i = 0; i < modifiedlist.size(); i++) {
                                // Example: a saved line with Id 57 and ItemId 9, edited twice. The
                                // first edit falls through to the Id-not-0 branch and is appended.
                                // The second edit finds ItemId 9 here and replaces it, so the save
                                // sends one entry for item 9.
                                if (modifiedlist.get(i).ItemId == ((StockSheetDetail) msg.obj).ItemId) {
                                    modifiedlist.remove(i);
                                    modifiedlist.add((StockSheetDetail) msg.obj);
                                    hasId = true;
                                    refreshUpdateAmount((StockSheetDetail) msg.obj);
                                    break;
                                }
                            }
                            if (!hasId) {
                                if (((StockSheetDetail) msg.obj).Id==0) {
                                    for (int i = 0; i < addlist.size(); i++) {
                                        if (addlist.get(i).ItemId == ((StockSheetDetail) msg.obj).ItemId) {
                                            isExist = true;
                                            addlist.remove(i);
                                            addlist.add((StockSheetDetail) msg.obj);
                                            refreshUpdateAmount((StockSheetDetail) msg.obj);
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        addlist.add((StockSheetDetail) msg.obj);
                                        refreshAddAmount( (StockSheetDetail) msg.obj);
                                    }
                                    // isExist is a field, so it must be reset after every use.
                                    // Otherwise the next update would skip the append for a line
                                    // that is missing from addlist.
                                    isExist=false;
                                } else {
                                    modifiedlist.add((StockSheetDetail) msg.obj);
                                    refreshUpdateAmount( (StockSheetDetail) msg.obj);
                                }
                            }
                        } else {
                            // Same handling as above, for when modifiedlist is empty and no
                            // replacement lookup is needed.
                            if (((StockSheetDetail) msg.obj).Id==0) {
                                    for (int i = 0; i < addlist.size(); i++) {
                                        if (addlist.get(i).ItemId == ((StockSheetDetail) msg.obj).ItemId) {
                                            isExist = true;
                                            addlist.remove(i);
                                            addlist.add((StockSheetDetail) msg.obj);
                                            refreshUpdateAmount((StockSheetDetail) msg.obj);
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        addlist.add((StockSheetDetail) msg.obj);
                                        refreshAddAmount( (StockSheetDetail) msg.obj);
                                    }
                                    isExist=false;

                            } else {
                                modifiedlist.add((StockSheetDetail) msg.obj);
                                refreshUpdateAmount((StockSheetDetail) msg.obj);
                            }
                        }
                    }


                    ((BaseAdapter) lvDishProitem.getAdapter()).notifyDataSetChanged();
                    break;
                // msg.obj is the selected-row count as an Integer. A count of 0 hides the badge
                // again right after it was made visible.
                case FlaySelecteCount:
                    tvDeleteSize.setVisibility(View.VISIBLE);
                tvDeleteSize.setText(""+(int)msg.obj);
                if(((int)msg.obj)==0){

                    tvDeleteSize.setVisibility(View.GONE);

                }
            break;
                // msg.obj is the select-all flag as a Boolean. When true, the badge shows the size
                // of the adapter's static selection list.
                case FlaySelecteAll:
                    if((boolean)msg.obj){
                        tvDeleteSize.setVisibility(View.VISIBLE);
                    tvDeleteSize.setText(""+ PurDetailItemAdapter.purSelectedlist.size());
                }else{

                    tvDeleteSize.setVisibility(View.GONE);
                }
                    break;
                case FlayOrderAudit:
                    AuditOrder(order);
                    break;
                // Acts only after a save that the user started from one of the leave-screen
                // prompts, which set isBack.
                case FlayBackpress:
                    if(isBack) {
                        onBackPressed();
                    }
                    break;
                case 1000:
                    switch (msg.arg1) {
                        // A single search hit or a newly created item. Items of type "D" are
                        // rejected. An item already on the sheet asks for confirmation and then
                        // edits the existing line with FlayItemUpdate. Any other item opens the
                        // add dialog, which replies with FlayItemAdd.
                        case FlayPrecisequery:
                            try {
                                lv_likequery.setVisibility(View.GONE);
                                // An empty box means the user cleared the search after this
                                // message was queued, so the hit is dropped and only the icons are
                                // reset.
                                if (TextUtils.isEmpty(ItemCode)){
                                ivDelete.setVisibility(View.GONE);
                                ivScan.setVisibility(View.VISIBLE);
                                }else{
                                    ivDelete.setVisibility(View.VISIBLE);
                                    ivScan.setVisibility(View.GONE);
                                    StockSheetDetail ssd = (StockSheetDetail) msg.obj;
                                    if ("D".equals(ssd.ItemType)) {
                                        Toast.makeText(mContext, "非管理库存商品，无法入库出库", Toast.LENGTH_LONG).show();
                                    } else {

                                        for (int i = 0; i < items.size(); i++) {
                                            if (items.get(i).ItemId == ssd.ItemId) {
                                                final int index = i;
                                                // The existing confirmation is still open, so this
                                                // repeated hit is ignored rather than stacking a
                                                // second dialog.
                                                if (dialog!=null&&dialog.isShowing()){
                                                    return;
                                                }
                                                dialog = new MessageDialog(mContext, "该商品在单据中存在，是否编辑单据？", "确定", "取消", 0);
                                                dialog.listenner = new MessageDialog.DialogLiatenner() {
                                                    @Override
                                                    public void sure() {
                                                        final PurItemEditDialog itemdialog = new PurItemEditDialog(mContext, R.style.dialog, items.get(index), stockdishHandler, FlayItemUpdate, false);
                                                        itemdialog.show();
                                                        // Runs once, 200 ms after the edit dialog is shown,
                                                        // to raise the soft keyboard. The task then cancels
                                                        // its own Timer so the timer thread ends.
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
                                                // Returns from handleMessage, so an item that is
                                                // already present never reaches the add-dialog code
                                                // below.
                                                return;
                                            }
                                        }
                                        // Opens a new add dialog only when none exists or the last
                                        // one has closed, so repeated scans do not stack dialogs.
                                        if (itemdialog == null) {
                                            showItemDialog(ssd);
                                        }else if(!itemdialog.isShowing()){
                                            showItemDialog(ssd);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        // Detail reply for the sheet opened in onCreate. It rebuilds order and
                        // items from "Master" and "Items" and keeps the loaded total in
                        // OriginalAmount. A missing required key throws getLong or getJSONObject
                        // into the catch, leaving the screen partly filled.
                        case FlayQueryById:
                            try {
                                JSONObject jsobj=new JSONObject(msg.obj.toString());
                                JSONObject master = jsobj.getJSONObject("Master");
                                order = new StockSheet();
                                order.setId(master.getLong("Id"));
                                order.setSheetNo(master.optString("SheetNo"));
                                tvSheetno.setText(TransNo+": " + order.getSheetNo());
                                order.setOperDate(master.optString("OperDate"));
                                tvTime.setText("时间: " + order.getOperDate());
                                order.setAmount(master.optDouble("Amount"));
                                OriginalAmount=order.getAmount();
                                setTextMoneyD00(tvAmount,order.getAmount());
                                order.setBranchName(master.optString("BranchName"));
                                order.setStatus(master.optString("Status"));
                                order.setWorkerName(master.optString("WorkerName"));
                                order.setVendorName(master.optString("VendorName"));
                                order.setTransNo(master.optString("TransNo"));
                                order.setMemo(master.optString("Memo"));
                                String validate=master.optString("ValidDate");
                                // optString returns the text "null" for a JSON null, so that value
                                // is filtered out here instead of being stored as a date.
                                if(!"null".equals(validate)){
                                    order.setValidDate(validate);
                                }
                                order.setVoucherNo(master.optString("VoucherNo"));
                                order.setWorkerId(master.optLong("WorkerId"));
                                order.setVendorId(master.optLong("VendorId"));
                                order.setModifiedCount(master.optInt("ModifiedCount"));
                                JSONArray  Itemsjson = jsobj.getJSONArray("Items");
                                StockSheetDetail pro;
                                // Cleared before refilling, so a repeated reply replaces the lines
                                // rather than doubling them.
                                items.clear();
                                for (int i=0;i<Itemsjson.length();i++){
                                    pro=new StockSheetDetail();
                                    JSONObject projso=Itemsjson.getJSONObject(i);
                                    pro.Id=projso.getLong("Id");
                                    pro.ItemId=projso.getLong("ItemId");
                                    pro.ItemCode=projso.optString("ItemCode");
                                    pro.ItemName=projso.optString("ItemName");
                                    pro.Qty=projso.optDouble("Qty");
                                    pro.OtherQty=projso.optDouble("OtherQty");
                                    pro.LargeQty=projso.optDouble("LargeQty");
                                    pro.Specification=projso.optString("Specification");
                                    pro.PackFactor=projso.optDouble("PackFactor");
                                    pro.UnitName=projso.optString("UnitName");
                                    pro.Price=projso.optDouble("Price");
                                    pro.Amount=projso.optDouble("Amount");
                                    pro.UnitId=projso.optLong("UnitId");
                                    pro.OriginalQty=projso.optDouble("OriginalQty");
                                    pro.OriginalPrice=projso.optDouble("OriginalPrice");


                                    pro.Memo=projso.optString("Memo");
                                    items.add(pro);
                                }
                                // A new adapter gets the intent status, and the adapter decides
                                // how rows behave from it.
                                orderDetailAdapter = new PurDetailItemAdapter(items,mContext,stockdishHandler,status);
                                lvDishProitem.setAdapter(orderDetailAdapter);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }



                            break;
                        // Save reply. On Code 0, the server Ids in "Detail" are copied onto
                        // matching items by ItemId. Later edits of those lines then go to
                        // modifiedlist instead of addlist. The change lists are cleared and the
                        // audit prompt is shown. Any other code shows the server message.
                        case FlayDishSave:
                            try {
                                Log.i(Tag,"FlayDishSave "+msg.obj);
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String Message = jsobj.getString("Message");
                                if (code == 0) {
                                    JSONObject master = jsobj.getJSONObject("Master");
                                    if(order==null)
                                    order = new StockSheet();
                                    order.setId(master.getLong("Id"));
                                    JSONArray jsonArray = jsobj.optJSONArray("Detail");
                                    StockSheetDetail pro;
                                    // optJSONArray returns null when "Detail" is absent. The loop
                                    // then throws into the catch before the lists are cleared, so
                                    // those changes would be sent again on the next save.
                                    for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                        pro = new StockSheetDetail();
                                        JSONObject projso = jsonArray.getJSONObject(i1);
                                        pro.Id = projso.getLong("Id");
                                        pro.ItemId = projso.getLong("ItemId");
                                        for (int i = 0; i < items.size(); i++) {
                                            if (pro.ItemId == items.get(i).ItemId) {
                                                items.get(i).Id = pro.Id;
                                            }
                                        }
                                    }
                                    order.setSheetNo(master.optString("SheetNo"));
                                    order.setOperDate(master.optString("OperDate"));
                                    order.setAmount(master.optDouble("Amount"));
                                    order.setBranchName(master.optString("BranchName"));
                                    order.setStatus(master.optString("Status"));
                                    order.setWorkerName(master.optString("WorkerName"));
                                    order.setVendorName(master.optString("VendorName"));
                                    order.setTransNo(master.optString("TransNo"));
                                    order.setMemo(master.optString("Memo"));
                                    String validate = master.optString("ValidDate");
                                    if(!"null".equals(validate)){
                                        order.setValidDate(validate);
                                    }
                                    order.setVoucherNo(master.optString("VoucherNo"));
                                    order.setWorkerId(master.optLong("WorkerId"));
                                    order.setVendorId(master.optLong("VendorId"));
                                    order.setModifiedCount(master.optInt("ModifiedCount"));
                                    // Only a new sheet refreshes the header views here, because a
                                    // loaded sheet already showed its number and time from
                                    // FlayQueryById.
                                    if (addorder == 1) {
                                        tvTime.setText("时间:" + order.getOperDate());
                                        setTextMoneyD00(tvAmount, order.getAmount());
                                        tvSheetno.setText(TransNo+": " + order.getSheetNo());
                                    }
                                    String msgStr = "保存成功是否继续审核？\n"+
                                            "审核后,将按此收货结果\n"+
                                            "调整系统库存。";



                                    // The audit dialog gets stockdishHandler and is passed the
                                    // message text built above. FlayOrderAudit is the code this
                                    // handler turns into AuditOrder.
                                    DishAuditDialog adialog = new DishAuditDialog(mContext, R.style.dialog, stockdishHandler, msgStr);
                                    adialog.show();
                                    addlist.clear();
                                    modifiedlist.clear();
                                    deletelist.clear();
                                } else {
                                    Toast.makeText(mContext, "保存失败," + Message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            break;
                        // Delete reply. Code 0 closes the screen. Any other code, or a reply that
                        // cannot be parsed, shows the failure toast and keeps the screen open.
                        case FlayOrderDelete:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String Message = jsobj.getString("Message");
                                if (code == 0) {
                                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                                        finish();
                                } else {
                                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                            }

                            break;
                        // Audit reply. getString throws when a key is missing, which ends in the
                        // catch with no message. So the null check passes whenever all three keys
                        // are present, and the screen then closes.
                        case FlayOrderAuditResult:
                            Log.i(Tag,"msg.obj_OK="+msg.obj);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String Message = jsobj.getString("Message");
                                if (code==0) {
                                    String ApproverId = jsobj.getString("ApproverId");
                                    String ApproverName = jsobj.getString("ApproverName");
                                    String ApproveDate = jsobj.getString("ApproveDate");
                                    if(ApproverId!=null&&ApproveDate!=null){
                                    ToastMessage("提交并审核成功");
                                        finish();
                                    }
                                    // If the audit came from a leave-screen save, the screen also
                                    // leaves through onBackPressed.
                                    if (isBack) {
                                        onBackPressed();
                                    }
                                }else{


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
                // Error codes from PurchaseHttp. Each one dismisses the progress bar and shows
                // msg.obj in a tip dialog with its own title.
                case FlayError:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);

                    break;
                case FlayWebConnException:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "访问网络异常", "" + msg.obj, 0);
                    break;
                case FlayWebTimeOutException:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
            }

        }

    };
    /**
     * Holds the "already on the sheet" confirmation, so the FlayPrecisequery branch can tell
     * whether one is still showing.
     */
    MessageDialog dialog=null;
    /**
     * Sheet total as loaded from the server. Edits then change order's amount through the refresh
     * methods.
     */
    double OriginalAmount;
    /**
     * Handler for scanner devices. It is given to ScanConnect for posType 8610, and connectDevice
     * uses it to report failures. Message 2 beeps and then searches msg.obj, 1451 searches without
     * a beep, 4 toasts msg.obj, and 3 reports a lost device connection.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 2:
                    NLbeepManager.playBeepSoundAndVibrate();
                    // Setting the text fires mTextWatcher, so the same code is searched again
                    // about 200 ms after this direct search.
                    etSearch.setText(""+msg.obj);
                    searchText(""+msg.obj);

                    break;
                case 4:
                    ShowToast.Showtoast(mContext, msg.obj.toString());
                    break;
                case 3:
                    ShowToast.Showtoast(mContext, "设备链接异常断开！");
                    break;
                case 1451:
                    etSearch.setText(""+msg.obj);
                    searchText(""+msg.obj);

                    break;

            }

        }
    };
    private static final int FlayPriceChange=110;
    private static final int FlayQueryById=106;
    private static final int FlayError=1001;

    private static final int FlayWebConnException = 1002;
    private static final int FlayWebTimeOutException = 1007;
    /**
     * posType system parameter, default "0". It is read once per instance and selects which
     * scanner setup initS900, onResume and onPause perform.
     */
    private String isN900=SysParm.getSystem("posType", "0");
    /**
     * Current sheet header. The refresh methods and AuditOrder dereference it, so it must be set
     * first: from the bundle for a new sheet, or from FlayQueryById or the save reply.
     */
    StockSheet order;
    PurSaveDialog savedialog;
    private Intent intentService;
    private ScanConnect scan;

    /**
     * Scan callback for the posType 960 presenter. The result goes into the box and is searched
     * immediately.
     */
    private Scanview scanView = new Scanview() {
        @Override
        public void success(String result)
        {
            Log.i("code1",result);
            etSearch.setText(result);
            searchText(result);

        }

        @Override
        public void fail()
        {

        }
    };
    boolean isScan = false;
    /**
     * Request code for ScanstorkActivity. onActivityResult accepts its reply only with result code
     * 8561 and reads the scanned text from the "code" extra.
     */
    int reqCode = 6;
    /**
     * Static and shared by all instances. It is fetched at class load, fetched again in
     * connectDevice and set to null in disconnect.
     */
    private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
    /**
     * A single thread, so connect and disconnect tasks run one at a time in the order they were
     * queued. A pause queued right after a resume therefore disconnects only after the connect has
     * finished.
     */
    private static final ExecutorService deviceExecutor = Executors.newSingleThreadExecutor();
    private LDScanPresenter ldPresenter;
    /**
     * beepManager is created for posType 500. NLbeepManager is created for posType 8610 in
     * initS900 and for 900 in connectDevice.
     */
    private BeepManager beepManager;
    private BeepManager NLbeepManager;
    /**
     * Battery receiver registered for posType 8610. onDestroy unregisters it only if it was
     * created.
     */
    private BatteryInfoBroadcastReceiver receiver;
    /**
     * Receives scanner broadcasts. "com.jl.codedata" is registered for posType 500 and carries the
     * code in "msg". "action_barcode_broadcast" is registered for posType 6 and carries it in
     * "key_barcode_string". Carriage returns are stripped from the latter.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            if (intent.getAction().equals("com.jl.codedata"))
            {
                beepManager.playBeepSoundAndVibrate();
                String stringExtra = intent.getStringExtra("msg");
                Log.i("code1",stringExtra);
                etSearch.setText(stringExtra);
                searchText(stringExtra);
            }
            if (intent.getAction().equals("action_barcode_broadcast")) {
                String codestrBarcode = intent.getExtras().getString("key_barcode_string");
                codestrBarcode = codestrBarcode.replace("\r","");
                Log.i("code2",codestrBarcode);
                etSearch.setText(codestrBarcode);
                searchText(codestrBarcode);
            }
        }
    };
    /**
     * Set when the user chooses to save from a leave-screen prompt. Together with FlayBackpress or
     * a successful audit, it makes the screen leave after the flow ends.
     */
    boolean isBack=false;

    /**
     * runOnUiThread lets this be called from any thread. Only the text is set, and the search
     * follows from mTextWatcher after the debounce delay.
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
     * Sets the text directly, so callers must already be on the main thread. The search again
     * comes from the watcher.
     */
    @Override
    public void setD5500EtSearchTxt(String result){
        etSearch.setText(result);

    }

    /**
     * Order matters here. Views are bound and the watcher is attached before mContext and purhttp
     * are set, and purhttp must exist before the detail-query thread starts. A new sheet (addorder
     * 1) requires the "bd" bundle, with a "stockSheet" header and optional "stockSheetDetail"
     * lines.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_order_detail);
        ButterKnife.bind(this);
        svDetail.smoothScrollTo(0,0);
        tvDeleteSize=(TextView)findViewById(R.id.tv_deleteSize);
        etSearch.addTextChangedListener(mTextWatcher);
        lv_likequery=(ListView)findViewById(R.id.lv_likequery);
        tvRecOret.setText("");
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
        ly_bt=findViewById(R.id.ly_bt);
        mContext = this;
        purhttp=new PurchaseHttp(mContext,stockdishHandler);
        addorder=getIntent().getIntExtra("addorder",-1);
        status=getIntent().getStringExtra("status");
        id=getIntent().getLongExtra("sheetid",-1);
        // Only an unaudited existing sheet (addorder still -1) gets the menu and the bottom bar.
        // Any other status hides both.
        if(status!=null&&"未审核".equals(status.trim())&&addorder==-1){
            ivSet.setVisibility(View.VISIBLE);
            ly_bt.setVisibility(View.VISIBLE);
        }else{
        ivSet.setVisibility(View.INVISIBLE);
            ly_bt.setVisibility(View.GONE);
        }
        TransNo=getIntent().getStringExtra("TransNo");
        if(TransNo!=null)
        tvRecOret.setText(TransNo);
        feildId=id;
        // The detail query runs off the main thread, and its reply arrives as what 1000 with arg1
        // FlayQueryById.
        if(id!=-1) {
            new Thread(){
            @Override
            public void run() {
                purhttp.onQuerryDetail("client/ClientPurchaseReturn/SheetGet",FlayQueryById,id);

            }
        }.start();
    }
        if(addorder==1){
            rlHead.setVisibility(View.GONE);
            lyEtTitle.setVisibility(View.VISIBLE);
            lyQuerytitle.setVisibility(View.GONE);
            ivDeleteTitle.setVisibility(View.GONE);
            vEmpty.setVisibility(View.VISIBLE);
            ly_bt.setVisibility(View.GONE);
            tvSheetno.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            lyEmpty.setVisibility(View.VISIBLE);
            Bundle bd = getIntent().getBundleExtra("bd");
            // getBundleExtra returns null when "bd" is missing, and this line then throws, so
            // callers that pass addorder 1 must always include the bundle.
            Serializable slobj = bd.getSerializable("stockSheet");
            order=(StockSheet)slobj;
        gua_items = getIntent().getBundleExtra("bd").getParcelableArrayList("stockSheetDetail");
            if(gua_items!=null&&!gua_items.isEmpty()){
            // Each line is inserted at index 0, so the order is reversed on screen. For example,
            // bundle lines [A, B, C] show as C, B, A. Every line also goes into addlist so the
            // first save creates it on the server.
            for(int i=0;i<gua_items.size();i++){
                addlist.add(gua_items.get(i));
                items.add(0,gua_items.get(i));
                setTextMoneyD00(tvAmount,order.getAmount());
            }
                    orderDetailAdapter = new PurDetailItemAdapter(items,mContext,stockdishHandler,"未审核");
                    lvDishProitem.setAdapter(orderDetailAdapter);
            }
            // A prefilled new sheet shows the header and bottom bar right away. An empty one waits
            // for the first FlayItemAdd.
            if(items.size()>0){
            ivDeleteTitle.setVisibility(View.VISIBLE);
            vEmpty.setVisibility(View.GONE);
                ly_bt.setVisibility(View.VISIBLE);
                rlHead.setVisibility(View.VISIBLE);
                tvSheetno.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                lyEmpty.setVisibility(View.GONE);
            }
        }

        popWnd=new PopupWindow(mContext);
        initS900();

       }
    /**
     * Long toast with a custom layout, centered with an offset of 12 px right and 20 px down, used
     * for audit outcomes.
     */
    private void ToastMessage(String messages) {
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
     * Reused across searches to carry the searched code into AddGoodsActivity when the user
     * chooses to create the missing item.
     */
    private Item searchItem;
    /**
     * Matches the text as a substring of item code, name, mnemonic or any extra code, capped at 30
     * rows. DISTINCT removes repeats caused by the join when an item has several extra codes.
     * Items of type "D" only raise a toast. No usable match offers to create the item, one match
     * goes straight to the precise-hit path, and several fill the suggestion list.
     */
    private void searchText(String ItemStr) {
        if (TextUtils.isEmpty(ItemStr)){
            ivDelete.setVisibility(View.GONE);
            ivScan.setVisibility(View.VISIBLE);
        }else {
            ivDelete.setVisibility(View.VISIBLE);
            ivScan.setVisibility(View.GONE);
            Class<Item> c = Item.class;
            // Example: input 123 becomes %123%, which matches codes such as 0012345 as well as
            // names containing 123.
            String like = "%" + ItemStr + "%";
            String sql="select  distinct  a.* from Items a left join ItemMultcodes b on b.Item_id = a.Item_id where a.Item_code like ? or a.Item_name like ? or a.Mnemonic like ? or b.Code like ? limit ?";
            List<Item> itemslist = Item.findWithQuery(c, sql, like, like, like, like, "30");

            likelist.clear();
            // Reset on each search. It is set when a type "D" item matched, which suppresses the
            // create-item offer even though likelist stays empty.
            isServicePro=false;
            StockSheetDetail scdetail;
            for(int i=0;i<itemslist.size();i++) {
                if("D".equals(itemslist.get(i).ItemType)){
                    Toast.makeText(mContext,"商品名“"+itemslist.get(i).ItemName+"”属于服务商品，无法出入库",Toast.LENGTH_LONG).show();
                    isServicePro=true;
                }else{

                scdetail = new StockSheetDetail();
                    scdetail.ItemId = itemslist.get(i).ItemId;
                    scdetail.ItemCode = itemslist.get(i).ItemCode;
                    scdetail.ItemName = itemslist.get(i).ItemName;
                    scdetail.UnitName = itemslist.get(i).UnitName;
                    scdetail.PackFactor = itemslist.get(i).PackFactor;
                    scdetail.Specification = itemslist.get(i).Specification;
                    scdetail.ItemType = itemslist.get(i).ItemType;
                    scdetail.UnitId = itemslist.get(i).UnitId;
                    scdetail.OriginalPrice = itemslist.get(i).OriginalPrice;
                    scdetail.PurcPrice = itemslist.get(i).PurcPrice;
                    likelist.add(scdetail);

                }


            }

            if (likelist.size() < 1&&!isServicePro) {
                // The dialog object is created once and reused. Its message and listener are
                // replaced on each show, so "sure" always uses the text of the latest failed
                // search.
                if (mdialog == null) {
                    mdialog = new MessageDialog(mContext, "货号为" + ItemStr + "的商品不存在，是否立即建档？", "建档", "不建档", 0);
                }
                if(mdialog!=null&&!mdialog.isShowing()){
                    mdialog.setMessage("货号为" + ItemStr + "的商品不存在，是否立即建档？");
                    mdialog.show();
                    mdialog.listenner=new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {

                            Intent itent=new Intent();
                            Bundle b=new Bundle();
                            if(searchItem==null){
                                searchItem=new Item();
                            }
                            searchItem.ItemCode = ItemStr;
                            b.putSerializable("item",searchItem);
                            itent.setClass(mContext,AddGoodsActivity.class);
                            itent.putExtras(b);
                            itent.putExtra("isCreate",104);
                            itent.putExtra("needResult","needResult");
                            // The created item returns through onActivityResult with CREATE_ITEM
                            // and AddGoodsActivity.CREATE_ITEM_RZ.
                            startActivityForResult(itent,CREATE_ITEM);
                            mdialog.dismiss();
                        }

                        @Override
                        public void cancel() {

                        }
                    };
                }

            } else if(likelist.size()==1){
                Message msg=Message.obtain();
                msg.obj=likelist.get(0);
                msg.what=1000;
                msg.arg1=FlayPrecisequery;
                stockdishHandler.sendMessage(msg);
            } else {
                // The suggestion adapter gets stockdishHandler, so a picked row can feed the same
                // add or update flow as a single hit.
                PurItemAdapter adapter=new PurItemAdapter(likelist,mContext,stockdishHandler);
                lv_likequery.setAdapter(adapter);
                lv_likequery.setVisibility(View.VISIBLE);
                if (addorder == 1) {
                    lyEmpty.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Opens the add dialog for a new line; it reports back with FlayItemAdd. The dialog is stored
     * in itemdialog so the FlayPrecisequery branch can see whether it is still open.
     */
    private void showItemDialog(StockSheetDetail ssd) {
        itemdialog = new PurItemEditDialog(mContext, R.style.dialog, ssd, stockdishHandler, FlayItemAdd, true);
        itemdialog.show();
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

    /**
     * Auditing requires a saved sheet. With pending changes, the user is told to save, and one
     * second later tv_save is clicked to open the save dialog. Otherwise a worker thread maps
     * TransNo to a sheet code and sends the approval with the sheet's ModifiedCount. The reply
     * arrives as FlayOrderAuditResult.
     */
    private void AuditOrder(StockSheet order) {

        boolean bl = !addlist.isEmpty();
        bl |= !modifiedlist.isEmpty();
        bl |= !deletelist.isEmpty();
        if (bl) {
            Toast.makeText(mContext, "单据未保存,请先保存", Toast.LENGTH_LONG).show();
            tvAudit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvSave.performClick();
                }
            }, 1000);

        } else {
            new Thread() {
                @Override
                public void run() {
                    if(TransNo==null){
                        // Toasts must be shown from the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext,"单据类型未识别",Toast.LENGTH_LONG).show();
                            }
                        });
                    }else {
                        // Both the display labels and the bare codes "PI" and "RO" are accepted.
                        // Any other TransNo leaves sheetype at its previous value, which is null
                        // on the first audit.
                        if ("收货单".equals(TransNo.trim())) {
                            sheetype="PI";
                        } else if ("退货单".equals(TransNo.trim())) {
                            sheetype="RO";
                        }
                        if ("PI".equals(TransNo.trim())) {
                            sheetype="PI";
                        } else if ("RO".equals(TransNo.trim())) {
                            sheetype="RO";
                        }

                        purhttp.onAuditOrder("client/ClientPurchaseReturn/approve", order.getId(), order.getModifiedCount(), FlayOrderAuditResult,sheetype);
                    }
                }




            }.start();
        }


    }

    /**
     * Only delegates, so every leave path above ends in the default activity finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One-time device setup chosen by posType. "80" binds the printer service. "8610" registers
     * the battery receiver and starts ScanConnect feeding hander. "6" starts the barcode service
     * with the TONE extra. "960" creates the presenter that onResume binds.
     */
    private void initS900() {

        if (isN900.equals("80")) {
            LklPrinter.bindService(mContext);
        }
        if (isN900.equals("8610")) {
            // 注册广播
            IntentFilter batteryLevelFilter = new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED);
            receiver = new BatteryInfoBroadcastReceiver();
            registerReceiver(receiver, batteryLevelFilter);
            NLbeepManager = new BeepManager((Activity) mContext);
            scan = new ScanConnect(this, hander);
        }
        if (isN900.equals("6")) {
            intentService = new Intent(
                    "com.hyipc.core.service.barcode.BarcodeService2D");
            intentService.putExtra(KEY_ACTION, TONE);
            startService(intentService);
        }

        if (isN900.equals("960")) {
            ldPresenter = new LDScanPresenter(scanView);


        }

    }
    /**
     * Adds the line's ChangeAmount as it stands on the detail and does not recompute it. For
     * example, a total of 80.00 with a ChangeAmount of -12.5 shows 67.5.
     */
    public void refreshAddAmount(StockSheetDetail ssd){
        order.setAmount(order.getAmount()+ssd.ChangeAmount);
        setTextMoneyD00(tvAmount,order.getAmount());
    }
    /**
     * Same arithmetic as refreshAddAmount. The update paths in FlayItemUpdate call it after
     * replacing or adding an entry.
     */
    public void refreshUpdateAmount(StockSheetDetail ssd){

        order.setAmount(order.getAmount()+ssd.ChangeAmount);
        setTextMoneyD00(tvAmount,order.getAmount());
    }
    /**
     * Overwrites the line's Amount with Price × Qty before subtracting it. For example, price 2.5
     * × qty 4 = 10, so a total of 105.50 becomes 95.5.
     */
    public void refreshDeleteAmount(StockSheetDetail ssd){

        ssd.Amount=ssd.Price*ssd.Qty;
        order.setAmount(order.getAmount()-ssd.Amount);
        setTextMoneyD00(tvAmount,order.getAmount());
    }
    /**
     * Rounds to two decimals through ExtFunc.round0d00. When Constant.HasInPriceCreateGrant is
     * "N", the amount is then replaced by "--".
     */
    public void setTextMoneyD00(TextView tv,Double money){

        tv.setText(""+ ExtFunc.round0d00(money,2));
        if("N".equals(Constant.HasInPriceCreateGrant)){
            tv.setText("--");
        }
    }

    /**
     * Per-posType start of scanning, undone branch for branch in onPause. Receivers are registered
     * for 500 and 6, the device is connected on deviceExecutor for 900, and the presenter service
     * is bound for 960.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isN900.equals("500")) {
            beepManager = new BeepManager((Activity) mContext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jl.codedata");
            registerReceiver(mReceiver, intentFilter);
        } else if (isN900.equals("900")) {

            // Connecting runs on a worker thread so onResume returns at once. A failure is
            // reported with a toast.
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
        }else if (isN900.equals("960")) {

            ldPresenter.bindDeviceService(this);
        }
    }

    /**
     * Queued on deviceExecutor, so it runs after any connect still in progress. Setting the field
     * to null makes the next connectDevice fetch a fresh manager. Exceptions during disconnect are
     * ignored.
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

    /**
     * Mirrors onResume for the same posType values, so every register or bind there has its
     * matching unregister, disconnect or unbind here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isN900.equals("500")) {
            unregisterReceiver(mReceiver);
        } else if (isN900.equals("900")) {

            disconnect();


        } else if (isN900.equals("6")) {
            unregisterReceiver(mReceiver);


        }else if (isN900.equals("960")) {
            ldPresenter.unbindDeviceService();
        }

    }

    /**
     * Runs on the deviceExecutor thread from onResume. It initialises the manager with a driver
     * name, connection parameters and a close listener, then connects and attaches parameters to
     * the device. Any exception sends message 3 to hander, which shows the disconnect toast on the
     * main thread.
     */
    public void connectDevice() {
       try {
            deviceManager = ConnUtils.getDeviceManager();
            NLbeepManager = new BeepManager((Activity) mContext);
            deviceManager.init(mContext, "com.newland.me.K21Driver",
                    new NSConnV100ConnParams(),
                    new DeviceEventListener<ConnectionCloseEvent>() {
                        @Override
                        public void onEvent(ConnectionCloseEvent event,
                                            Handler handler) {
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
        } catch (Exception e) {
            e.printStackTrace();
            hander.sendEmptyMessage(3);
        }
    }
    /**
     * Stores the battery level as a percentage in ConstantUtil.level. For example, level 45 with
     * scale 50 gives 45 × 100 / 50 = 90. An intent whose scale is 0 makes the integer division
     * throw ArithmeticException.
     */
    public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

                ConstantUtil.level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);
                ConstantUtil.level = ConstantUtil.level * 100 / scale;

            }
        }
    }

    /**
     * A camera-scan result (reqCode with 8561) is put in the box and searched. A newly created
     * item is turned into a detail line and posted straight to the FlayPrecisequery branch without
     * a local search. That branch still reads etSearch, so a cleared box drops it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 在extras标签里放着扫描完成后返回的二维码的内容
        if (requestCode == reqCode && resultCode == 8561) {

            String code = data.getStringExtra("code");

            etSearch.setText(code);
            searchText(code);
        }else if(requestCode==CREATE_ITEM&&resultCode==AddGoodsActivity.CREATE_ITEM_RZ){

            Item it=(Item)data.getExtras().getSerializable("item");
           StockSheetDetail scdetail = new StockSheetDetail();

            scdetail.ItemId=it.ItemId;
            scdetail.ItemCode=it.ItemCode;
            scdetail.ItemName=it.ItemName;
            scdetail.UnitName=it.UnitName;
            scdetail.PackFactor=it.PackFactor;
            scdetail.Specification=it.Specification;
            scdetail.ItemType=it.ItemType;
            scdetail.UnitId=it.UnitId;
            scdetail.OriginalPrice=it.OriginalPrice;
            scdetail.PurcPrice=it.PurcPrice;
            Message msg=Message.obtain();
            msg.obj=scdetail;
            msg.what=1000;
            msg.arg1=FlayPrecisequery;
            stockdishHandler.sendMessage(msg);
        }
    }
    /**
     * Set by searchText when a type "D" item matched, so the create-item prompt is not shown.
     */
    boolean isServicePro;
    /**
     * Scratch flag for FlayItemUpdate's addlist lookup, reset to false after each use.
     */
    boolean isExist;
    @OnClick({R.id.iv_wback, R.id.tv_save, R.id.iv_scan,R.id.iv_wback_q, R.id.iv_delete_title,R.id.tv_audit, R.id.iv_set, R.id.tv_delete_cancel,R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // True for any new sheet or when changes are pending. With no pending changes it just
            // leaves. With changes and lines, it asks whether to save first. "Sure" saves and
            // leaves afterwards through isBack, "cancel" leaves without saving. For an existing
            // sheet without changes, this button only exits edit and delete mode and restores the
            // normal title.
            case R.id.iv_wback:
                boolean bl=addorder==1;
                bl|=!addlist.isEmpty();
                bl|=!modifiedlist.isEmpty();
                bl|=!deletelist.isEmpty();
                if(bl){

                    if(addlist.isEmpty()&modifiedlist.isEmpty()&deletelist.isEmpty()){
                        onBackPressed();
                    }else{
                        if(items.size()>0){
                            final MessageDialog dialog = new MessageDialog(mContext, "存在新建单据或单据存在编辑，是否保存？", "确定", "取消", 0);
                            dialog.listenner = new MessageDialog.DialogLiatenner() {
                                @Override
                                public void sure() {

                                    isBack=true;
                                        savedialog = new PurSaveDialog(mContext, R.style.dialog, stockdishHandler);
                                        savedialog.show();



                                }

                                @Override
                                public void cancel() {
                                    // Leaving without saving keeps the pending changes in the
                                    // static lists until onDestroy clears them.
                                    deleteCancel();
                                    onBackPressed();
                                }
                            };
                            dialog.show();
                        }else{
                            onBackPressed();
                        }


                    }
                }else {

                    isEdit=false;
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
                    if(orderDetailAdapter!=null)
                    orderDetailAdapter.notifyShowChange(false);


                }
                break;

            // Enters delete mode. The bottom buttons become select-all and delete, and the adapter
            // shows its selection controls until deleteCancel restores them.
            case R.id.iv_delete_title:
                tvDeleteCancel.setVisibility(View.VISIBLE);
                tvSave.setText("全选");
                tvAudit.setText("删除");
                if(orderDetailAdapter!=null)
                    orderDetailAdapter.notifyShowChange(true);
                ivDeleteTitle.setVisibility(View.GONE);
                break;
            case R.id.iv_set:

                // The popup is built each time it opens. Its three entries delete the whole sheet,
                // toggle the search title, or just close. The window is dimmed to 0.7 while it
                // shows, and the dismiss listener restores full opacity.
                if(!popWnd.isShowing()) {

                    View contentView = LayoutInflater.from(mContext).inflate(
                            R.layout.popselect, null);
                    View ly_delete = contentView.findViewById(R.id.ly_delete);
                    View ly_edit = contentView.findViewById(R.id.ly_edit);
                    View ly_selectitem=contentView.findViewById(R.id.ly_selectitem);
                    ly_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此单，确定吗？", "确定", "取消", 0);
                            dialog.listenner = new MessageDialog.DialogLiatenner() {
                                @Override
                                public void sure() {
                                    backgroundAlpha(1f);
                                    // The delete call runs off the main thread, and its reply
                                    // arrives as what 1000 with arg1 FlayOrderDelete.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            purhttp.onOrderDelete("client/ClientPurchaseReturn/delete", FlayOrderDelete, id);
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
                            if (!isEdit) {
                                isEdit = true;
                                lyQuerytitle.setVisibility(View.GONE);
                                lyEtTitle.setVisibility(View.VISIBLE);
                            } else {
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
                    // Popup size of 110 × 120 dp, converted to pixels for the current screen
                    // density.
                    popWnd.setWidth(ExtFunc.dip2px(mContext, 110));
                    popWnd.setHeight(ExtFunc.dip2px(mContext, 120));
                    popWnd.setOutsideTouchable(true);
                    popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                        }
                    });
                    popWnd.setFocusable(true);
                    // Fully transparent background, so only the popselect layout is visible.
                    popWnd.setBackgroundDrawable(new ColorDrawable(0));

                    backgroundAlpha(0.7f);
                    popWnd.showAsDropDown(ivSet, -50, 10);
                }else{

                    backgroundAlpha(1f);
                    popWnd.dismiss();

                }

                break;
            case R.id.tv_audit:
                // The label decides the action: "审核" audits, while in delete mode the same button
                // deletes the selected lines.
                if (tvAudit.getText().toString().equals("审核")) {
                    AuditOrder(order);
                } else {
                    if(PurDetailItemAdapter.purSelectedlist.size()<1){
                        Toast.makeText(mContext,"请最少选择一个删除！",Toast.LENGTH_LONG).show();
                    }else {
                        MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此商品，确定吗？", "确定", "取消", 0);
                        dialog.listenner = new MessageDialog.DialogLiatenner() {
                            @Override
                            public void sure() {
                                int k;
                                // Index i walks purSelectedlist and items together. A selected
                                // unsaved line (Id 0) is taken out of addlist. A selected saved
                                // line is dropped from modifiedlist and queued in deletelist.
                                // Either way its amount is subtracted and its ItemId recorded for
                                // removal below.
                                int size = PurDetailItemAdapter.purSelectedlist.size();
                                List<Long> ItemIds=new ArrayList<Long>();
                                for (int i = 0; i < size; i++) {
                                    if (PurDetailItemAdapter.purSelectedlist.get(i)) {
                                        if (items.get(i).Id == 0) {
                                            for (k = 0; k < addlist.size(); k++) {
                                                if (addlist.get(k).ItemId == items.get(i).ItemId) {
                                                    refreshDeleteAmount(addlist.get(k));
                                                    addlist.remove(k);
                                                    ItemIds.add(items.get(i).ItemId);
                                                }
                                            }
                                        } else {
                                            for (k = 0; k < modifiedlist.size(); k++) {
                                                if (modifiedlist.get(k).ItemId == items.get(i).ItemId) {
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
                                // Each recorded ItemId removes the first matching line from items
                                // and pops one entry from the front of purSelectedlist. This keeps
                                // both lists the same length before notifyDeleteSelected. For
                                // example, removing 2 of 5 lines leaves 3 rows and 3 selection
                                // entries.
                                for (int i=0;i<ItemIds.size();i++){
                                    for (int j=0;j<items.size();j++){
                                       if(ItemIds.get(i)==items.get(j).ItemId){
                                           items.remove(j);
                                           PurDetailItemAdapter.purSelectedlist.remove(0);
                                           break;
                                       }
                                    }
                                }
                                ((PurDetailItemAdapter) lvDishProitem.getAdapter()).notifyDeleteSelected();
                                // Clicking cancel runs deleteCancel, which leaves delete mode
                                // after the removal.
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
            case R.id.iv_scan:
                // Camera scan; the code returns through onActivityResult with reqCode.
                Intent intent = new Intent(this, ScanstorkActivity.class);
                startActivityForResult(intent, reqCode);

                break;
            case R.id.tv_save:

                // In normal mode this saves. Nothing pending only shows a toast. Otherwise any
                // lines of type "D" must be removed first: UnstorkListPurDialog lists them, and
                // confirming takes them off the sheet and opens the save dialog. In delete mode
                // the same button toggles select-all instead.
                if (tvSave.getText().toString().equals("保存")) {
                    bl = !addlist.isEmpty();
                    bl |= !modifiedlist.isEmpty();
                    bl |= !deletelist.isEmpty();

                    if (!bl) {
                        Toast.makeText(mContext, "单据未发生修改", Toast.LENGTH_LONG).show();
                    } else {
                        erroritems.clear();
                        for (int i = 0; i < items.size(); i++) {
                            if ("D".equals(items.get(i).ItemType)) {
                                erroritems.add(items.get(i));
                            }
                        }

                        if (erroritems.size() == 0) {
                            savedialog = new PurSaveDialog(mContext, R.style.dialog, stockdishHandler);
                            savedialog.show();
                        } else {
                            UnstorkListPurDialog udialog = new UnstorkListPurDialog(mContext, R.style.dialog, erroritems, stockdishHandler);
                            udialog.listenner = new UnstorkListPurDialog.DialogLiatenner() {
                                @Override
                                public void sure() {

                                    // Removes each flagged line from items, popping one
                                    // purSelectedlist entry per removal to keep both lists the
                                    // same length, just like the delete action.
                                    if (erroritems.size() > 0) {
                                        for (int i = 0; i < erroritems.size(); i++) {
                                            for (int j = 0; j < items.size(); j++) {
                                                if (erroritems.get(i).ItemId == items.get(j).ItemId) {
                                                    items.remove(j);
                                                    PurDetailItemAdapter.purSelectedlist.remove(0);
                                                    break;
                                                }
                                            }
                                        }
                                        ((PurDetailItemAdapter) lvDishProitem.getAdapter()).notifyDeleteSelected();
                                        // size is read before the loop, so lines appended during
                                        // this loop are not compared. index counts how many
                                        // deletelist entries already carry this ItemId. Only a
                                        // count of 0 queues the line and subtracts its amount, so
                                        // a line is never deleted twice.
                                        int size = deletelist.size();
                                        int index = 0;
                                        for (int i = 0; i < erroritems.size(); i++) {
                                            for (int j = 0; j < size; j++) {
                                                if (erroritems.get(i).ItemId == deletelist.get(j).ItemId) {
                                                    index++;
                                                }
                                            }
                                            if (index == 0) {
                                                deletelist.add(erroritems.get(i));
                                                refreshDeleteAmount(erroritems.get(i));
                                            }
                                            index = 0;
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
                    }
                } else {
                    if(isSelectedAll){
                        isSelectedAll = false;
                        tvSave.setText("全选");
                    }else{
                        isSelectedAll = true;
                        tvSave.setText("取消全选");
                    }
                    ((PurDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedAll(isSelectedAll);

                }
                break;
            case R.id.iv_search:
                // Searches at once without waiting for the debounce, using the trimmed box text.
                String ItemStr= etSearch.getText().toString().trim();
                searchText(ItemStr);
                break;
            case R.id.tv_delete_cancel:
                deleteCancel();
                break;

            // Second back control. Unlike iv_wback, it has no new-sheet check and no edit-mode
            // reset. Without pending changes, or without lines, it simply leaves. Otherwise it
            // offers the same save-or-discard choice.
            case R.id.iv_wback_q:
                boolean bo=!addlist.isEmpty();
                bo|=!modifiedlist.isEmpty();
                bo|=!deletelist.isEmpty();
                if(bo){
                        if(items.size()>0){
                            final MessageDialog dialog1 = new MessageDialog(mContext, "存在新建单据或单据存在编辑，是否保存？", "确定", "取消", 0);
                            dialog1.listenner = new MessageDialog.DialogLiatenner() {
                                @Override
                                public void sure() {

                                    isBack=true;
                                    savedialog = new PurSaveDialog(mContext, R.style.dialog, stockdishHandler);
                                    savedialog.show();



                                }

                                @Override
                                public void cancel() {
                                    deleteCancel();
                                    onBackPressed();
                                }
                            };
                            dialog1.show();
                        }else{
                            onBackPressed();
                        }


                }else{
                    onBackPressed();
                }

                break;
            default:
                break;


        }
    }

    /**
     * Restores normal mode: hides the count badge and the cancel control, restores the save and
     * audit labels and the delete icon, and turns off the adapter's selection controls. It also
     * runs right after a save request.
     */
    private void deleteCancel() {
        tvDeleteSize.setVisibility(View.GONE);
        ivDeleteTitle.setVisibility(View.VISIBLE);
        tvSave.setText("保存");
        tvAudit.setText("审核");
        if(orderDetailAdapter!=null)
            orderDetailAdapter.notifyShowChange(false);
        tvDeleteCancel.setVisibility(View.GONE);
    }

    /**
     * Dims or restores the whole activity window. 0.7 is used while the popup shows and 1.0
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Clears the static change lists along with the instance lists, so the next instance starts
     * with no pending changes. The static views are set to null only when they still point at this
     * instance's views. A newer instance that has already replaced them keeps its own.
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
        if (lv_likequery == findViewById(R.id.lv_likequery)) {
            lv_likequery = null;
        }
        if (tvDeleteSize == findViewById(R.id.tv_deleteSize)) {
            tvDeleteSize = null;
        }
    }
}
