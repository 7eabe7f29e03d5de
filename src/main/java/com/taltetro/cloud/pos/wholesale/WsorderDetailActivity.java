/*
 * Shows one wholesale sheet and lets the user add, edit and delete its lines, save, audit, delete
 * the whole sheet and print it. Requests run on worker threads through WholesaleHttp, which is
 * built with wsHandler; the cases of wsHandler parse the replies by the request code handed to
 * each call and also take the results of the item dialogs and the line adapter. Barcodes from the
 * scanner picked by the posType setting, the camera scan screen and typing all lead to searchText,
 * which opens an item dialog or a list of matches. The list items holds the lines shown, and order
 * holds the header and running total; the handler and click code keep both in step with the
 * pending lists. Approved sheets print through Printer on a worker thread that reports to
 * myMessageHandler, and an audit with automatic settlement opens a quick-pay dialog that prints
 * its own receipt.
 */
package com.taltetro.cloud.pos.wholesale;

import android.annotation.SuppressLint;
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
import android.os.Parcel;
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
import com.taltetro.cloud.pos.goodsmanager.AddGoodsActivity;
import com.taltetro.cloud.pos.goodsmanager.LsAddGoodsActivity;
import com.taltetro.cloud.pos.purcharse.PurSaveDialog;
import com.taltetro.cloud.pos.storemanager.DishAuditDialog;
import com.taltetro.cloud.pos.storemanager.ScanstorkActivity;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ConstantUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.InScroListView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.presenter.LDScanPresenter;
import com.taltetro.presenter.Scanview;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.WhsleSheetDetailDto;
import com.taltetro.tdhelper.WhsleSheetMasterDto;
import com.taltetro.tdhelper.adapter.WsDetailItemAdapter;
import com.taltetro.tdhelper.adapter.WsItemAdapter;
import com.taltetro.tdhelper.net.WholesaleHttp;
import com.taltetro.tdhelper.print.BoxPrinter;
import com.taltetro.tdhelper.print.JLPrinter;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.print.NewLandPrinter;
import com.taltetro.tdhelper.print.ObamaPrinter;
import com.taltetro.tdhelper.print.Printer;
import com.taltetro.tdhelper.print.WANPosPrinter;
import com.taltetro.tdhelper.scan.BeepManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import recieptservice.com.recieptservice.PrinterInterface;

/**
 * Detail screen for one wholesale sheet (sale "sw" or return "sr"). It can open an existing sheet,
 * or start a new one when the intent carries addorder == 1. Edits are not sent line by line. They
 * collect in the static addlist, modifiedlist and deletelist, go out together on save; the sent
 * entries leave them after a successful save, and all are cleared in onDestroy.
 */
public class WsorderDetailActivity extends ScanInitBaseActivity {
    public String Tag = getClass().getSimpleName();
    /* 列表详情，删除item*/
    public static List<WhsleSheetDetailDto> deletelist = new ArrayList<WhsleSheetDetailDto>();
    /* 列表详情，修改item(已存在的，服务器响应的数据),获取当前修改数据的id*/
    public static List<WhsleSheetDetailDto> modifiedlist = new ArrayList<WhsleSheetDetailDto>();
    /* 模糊查询，新增列表，在EditText获取焦点搜索后的数据，然后
    点击相应的数据，直接将由EditText获取的数据添加到addlist中*/
    public static List<WhsleSheetDetailDto> addlist = new ArrayList<WhsleSheetDetailDto>();
    // Copies of the three lists as sent by the save in flight.
    private List<WhsleSheetDetailDto> sentAdd, sentModified, sentDelete;
    /* 基本信息*/
    @BindView(R.id.tv_sheetno)
    TextView tvSheetno;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    /* 添加单据，绑定控件*/
    @BindView(R.id.ly_empty)
    LinearLayout lyEmpty;
    @BindView(R.id.rl_head)
    View rlHead;
    @BindView(R.id.ly_querytitle)
    LinearLayout lyQuerytitle;
    @BindView(R.id.iv_set)
    ImageView ivSet;
    @BindView(R.id.iv_delete_title)
    ImageView ivDeleteTitle;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.iv_print)
    ImageView iv_print;
    @BindView(R.id.iv_wback_q)
    ImageView iv_wback_q;
    @BindView(R.id.v_empty)
    View vEmpty;

    @BindView(R.id.sv_detail)
    ScrollView svDetail;
    @BindView(R.id.lv_dish_proitem)
    InScroListView lvDishProitem;
    @BindView(R.id.tv_recOret)
    TextView tvRecOret;
    @BindView(R.id.ly_et_title)
    LinearLayout lyEtTitle;
    @BindView(R.id.tv_delete_cancel)
    TextView tvDeleteCancel;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_search)
    ImageView ivSearch;

    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_audit)
    TextView tvAudit;
    /**
     * Static, so it outlives the activity: onCreate points it at this screen's match list, and
     * onDestroy clears it only while it still refers to this instance's view, so a newer instance
     * keeps its own.
     */
    public static ListView lv_likequery;
    /**
     * Badge with the number of rows selected for deletion; static, with the same lifetime rule as
     * lv_likequery.
     */
    public static TextView tvDeleteSize;

    /**
     * Bottom bar view, looked up by id in onCreate rather than bound; it is shown for an
     * unapproved existing sheet and, on a new sheet, once the first line exists.
     */
    View ly_bt;
    PopupWindow popWnd;
    PurSaveDialog savedialog;
    MessageDialog mdialog;
    private LDScanPresenter ldPresenter;
    private ScanConnect scan;
    private WholesaleHttp wholesaleHttp;
    String sheetype;

    long feildId;

    WsDetailItemAdapter orderDetailAdapter;
    /**
     * Last add dialog opened by showItemDialog; the precise-query branch checks it so a second add
     * dialog is not opened over one still showing.
     */
    WsItemEditDialog itemdialog;
    /**
     * Sheet header. A new sheet takes it from the intent's stockSheet, an existing one from the
     * query reply's Master, and a save updates it; its Amount is the running total that the
     * refresh methods adjust and show.
     */
    WhsleSheetMasterDto order;
    /**
     * Lines handed in with a new sheet under "stockSheetDetail"; onCreate moves them into items
     * and addlist.
     */
    public List<WhsleSheetDetailDto> gua_items;
    /**
     * Lower-case sheet kind, "sw" or "sr", derived from TransNo in onCreate and sent with every
     * query, save, audit and delete request.
     */
    String SheetType;
    /**
     * Whether the search bar is showing instead of the query title on an existing sheet; the
     * popup's edit entry toggles it and iv_wback resets it.
     */
    boolean isEdit;

    /**
     * Sheet id from the "sheetid" extra, -1 when absent; -1 skips the initial query, and this id
     * is also the one sent by the whole-sheet delete.
     */
    long id;
    /**
     * State of the select-all toggle in delete-selection mode; the save button flips it and passes
     * it to the adapter.
     */
    boolean isSelectedAll;
    public long CustomerId;
    public String CustomerNameStr;
    public String CustomerCodeStr;
    public String workname;
    /**
     * 1 when the screen starts a new sheet, -1 when the extra is missing; several branches reveal
     * or hide the header only for 1.
     */
    int addorder;
    /**
     * Scratch flag for the addlist lookup in FlayItemUpdate; set when a matching unsaved line is
     * replaced and reset to false right after each lookup.
     */
    boolean isExist;
    /**
     * Sheet status from the intent, -1 if absent. 0 shows the edit controls, 1 shows only the
     * print button and fills items_print; the value is also given to the line adapter as text.
     */
    int status = -1;

    /**
     * Extra key and value put on the barcode service intent before initS900 starts it.
     */
    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String TONE = "TONE=100";

    /**
     * Codes for wsHandler. FlayItemUpdate, FlayItemAdd, FlayOrderAudit, FlaySelecteCount,
     * FlaySelecteAll and FlayBackpress arrive as what; FlayPrecisequery, FlayDishSave,
     * FlayOrderDelete and FlayOrderAuditResult arrive as arg1 under what 1000. Several are handed
     * to dialogs or WholesaleHttp as the code to answer with.
     */
    public static final int FlayPrecisequery = 101;     //精确查询
    public static final int FlayItemUpdate = 201;        //更新列表item
    public static final int FlayOrderDelete = 202;     //删除单据
    public static final int FlayItemAdd = 203;           //添加item
    public static final int FlaySelecteCount = 204;     //多选数目改变
    public static final int FlaySelecteAll = 205;          //全选
    public static final int FlayOrderAudit = 206;        //审核
    public static final int FlayOrderAuditResult = 207;//审核结果
    public static final int FlayDishSave = 107;            //保存
    public static final int FlayBackpress = 208;            //返回

    /**
     * Wraps the write in runOnUiThread so it may be called from any thread; setting the text also
     * starts the delayed search through mTextWatcher.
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
     * Writes the search box directly, so the caller must already be on the main thread; the text
     * watcher then schedules the search.
     */
    @Override
    public void setD5500EtSearchTxt(final String result) {
        etSearch.setText(result);
    }


    /**
     * Quiet time in milliseconds after the last change before a search runs; webthread also uses
     * it as its minimum elapsed time.
     */
    int delaytime = 200;            //输入框字符串改变后的延迟时间

    double OriginalAmount;
    String TransNo;
    /**
     * Print total, the sum of the Amount of every print row; initPrintData resets and rebuilds it.
     */
    public double mTotalNeedPay;
    /**
     * Set when the user chose to save while leaving; after the save, FlayBackpress and a
     * successful audit read it to close the screen.
     */
    boolean isBack = false;
    /**
     * Main-thread dispatcher for the sheet. It takes the edited or added lines from the item
     * dialogs, selection counts from the adapter, and the parsed replies of the save, query,
     * delete and audit requests, and from them updates items, the pending lists, order and the
     * view states.
     */
    @SuppressLint("HandlerLeak")
    private Handler wsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            // Search text as it stands when the message arrives; only the precise-query branch
            // reads it, to choose between the clear icon and the scan icon.
            final String ItemCode = etSearch.getText().toString().trim();
            switch (msg.what) {
                //相当于一个入口，刷新相应的数据，不分增删改，
                case FlayItemUpdate:
                    // An edited line comes back from the dialog opened with FlayItemUpdate. The
                    // match list and search box are reset first, then the line is filed: a pending
                    // modification with the same ItemId is replaced; otherwise Id 0 means not
                    // saved yet, so it replaces its addlist twin or is appended; any other Id is a
                    // server row and joins modifiedlist. Editing server row Id 57 twice leaves one
                    // entry, the latest.
                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();
                    etSearch.setText("");
                    ivDelete.setVisibility(View.GONE);
                    ivScan.setVisibility(View.VISIBLE);
                    // The two branches file the line the same way; an empty modifiedlist only
                    // skips the scan for a pending modification.
                    if (modifiedlist != null) {
                        if (modifiedlist.size() > 0) {
                            boolean hasId = false;
                            for (int i = 0; i < modifiedlist.size(); i++) {
                                // Matching is by ItemId, so an item keeps one pending
                                // modification; remove then add moves the replaced entry to the
                                // end of the list.
                                if (modifiedlist.get(i).ItemId == ((WhsleSheetDetailDto) msg.obj).ItemId) {
                                    modifiedlist.remove(i);
                                    modifiedlist.add(((WhsleSheetDetailDto) msg.obj));
                                    hasId = true;
                                    // The total moves by the line's ChangeAmount field rather than
                                    // being summed again from all lines.
                                    refreshUpdateAmount((WhsleSheetDetailDto) msg.obj);
                                    break;
                                }
                            }
                            if (!hasId) {
                                if (((WhsleSheetDetailDto) msg.obj).Id == 0) {               //未保存的新添加商品，在addlist中查找
                                    for (int i = 0; i < addlist.size(); i++) {
                                        if (addlist.get(i).ItemId == ((WhsleSheetDetailDto) msg.obj).ItemId) {//如果存在的话，直接改变addlist中的数据
                                            isExist = true;
                                            addlist.remove(i);
                                            addlist.add(((WhsleSheetDetailDto) msg.obj));
                                            refreshUpdateAmount((WhsleSheetDetailDto) msg.obj);
                                            break;
                                        }
                                    }
                                    // No unsaved twin was found, so the line is new to addlist and
                                    // the add variant updates the total.
                                    if (!isExist) {
                                        addlist.add(((WhsleSheetDetailDto) msg.obj));
                                        refreshAddAmount((WhsleSheetDetailDto) msg.obj);
                                    }
                                    // Reset so the next message starts the lookup with the flag
                                    // clear.
                                    isExist = false;
                                } else {
                                    modifiedlist.add(((WhsleSheetDetailDto) msg.obj));  //返回数据，在服务器端存在,将数据加入到modify表中
                                    refreshUpdateAmount((WhsleSheetDetailDto) msg.obj);
                                }
                            }
                        } else {
                            if (((WhsleSheetDetailDto) msg.obj).Id == 0) {               //未保存的新添加商品，在addlist中查找
                                for (int i = 0; i < addlist.size(); i++) {
                                    if (addlist.get(i).ItemId == ((WhsleSheetDetailDto) msg.obj).ItemId) {//如果存在的话，直接改变addlist中的数据
                                        isExist = true;
                                        addlist.remove(i);
                                        addlist.add(((WhsleSheetDetailDto) msg.obj));
                                        refreshUpdateAmount((WhsleSheetDetailDto) msg.obj);
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    addlist.add(((WhsleSheetDetailDto) msg.obj));
                                    refreshAddAmount((WhsleSheetDetailDto) msg.obj);
                                }
                                isExist = false;
                            } else {
                                modifiedlist.add(((WhsleSheetDetailDto) msg.obj));  //返回数据，在服务器端存在,将数据加入到modify表中
                                refreshUpdateAmount((WhsleSheetDetailDto) msg.obj);
                            }
                        }
                    }
                    ((BaseAdapter) lvDishProitem.getAdapter()).notifyDataSetChanged();
                    break;


                //添加item，刷新用listitem，添加数据addlist
                case FlayItemAdd:
                    // A line confirmed in the add dialog. On a new sheet the first line reveals
                    // the header, total and bottom bar that onCreate hid.
                    if (addorder == 1) {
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
                    // The same object goes into addlist and to the top of items, so a later change
                    // made through the row also reaches the pending entry.
                    addlist.add(((WhsleSheetDetailDto) msg.obj));     //加入数据
                    items.add(0, (WhsleSheetDetailDto) msg.obj);
                    // On a new sheet with no adapter yet the first line creates it with the
                    // unapproved status text and the customer id; later lines only ask it to
                    // refresh.
                    if (items.size() == 1) {
                        orderDetailAdapter = new WsDetailItemAdapter(items, mContext,
                                wsHandler,"未审核",CustomerId);
                        lvDishProitem.setAdapter(orderDetailAdapter);
                    } else {
                        ((WsDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedChange();
                    }
                    refreshAddAmount((WhsleSheetDetailDto) msg.obj);
                    break;

                case FlayOrderAudit:      //审核
                    AuditOrder(order);
                    break;


                case FlayBackpress:
                    // Acts only after a save started from a back button, where isBack was set.
                    if (isBack){
                        onBackPressed();
                    }
                    break;


                //相应的一些数量相关的刷新，底下，删除单据等操作，图标的控制
                case FlaySelecteCount:
                    // msg.obj is the selection count as an Integer; a count of 0 hides the badge
                    // again.
                    tvDeleteSize.setVisibility(View.VISIBLE);
                    tvDeleteSize.setText("" + (int) msg.obj);
                    if ((int) msg.obj == 0) {
                        tvDeleteSize.setVisibility(View.GONE);
                    }
                    break;

                case FlaySelecteAll:
                    // Select all shows the size of the adapter's static selection list; clearing
                    // hides the badge.
                    if ((Boolean) msg.obj) {
                        tvDeleteSize.setVisibility(View.VISIBLE);
                        tvDeleteSize.setText("" + WsDetailItemAdapter.purSelectedlist.size());
                    } else {
                        tvDeleteSize.setVisibility(View.GONE);
                    }
                    break;


                //查询及网络请求结果
                case 1000:
                    // Replies under what 1000 carry the request code in arg1 and the payload in
                    // msg.obj.
                    switch (msg.arg1) {
                        case FlayPrecisequery:
                            // Precise query: msg.obj is one detail, built either from a single
                            // search hit or from an item just created; with an empty search box
                            // the branch only resets the icons.
                            lv_likequery.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.GONE);
                                ivScan.setVisibility(View.VISIBLE);
                            } else {
                                ivDelete.setVisibility(View.VISIBLE);
                                ivScan.setVisibility(View.GONE);
                                try {
                                    WhsleSheetDetailDto detail = (WhsleSheetDetailDto) msg.obj;       //精确查询 直接拿到相应的detail
                                    // An item already on the sheet is not added twice: the user is
                                    // asked to edit the existing row, and that dialog runs in
                                    // update mode so its result returns as FlayItemUpdate.
                                    for (int i = 0; i < items.size(); i++) {                   //判断当前详情列表中有重复的商品
                                        if (items.get(i).ItemId == detail.ItemId) {
                                            final int index = i;
                                            // A confirm dialog still on screen drops the repeat
                                            // hit; setText in the scan paths also fires the text
                                            // watcher, which searches the same code again 200 ms
                                            // later.
                                            if (dialog!=null&&dialog.isShowing()){
                                                return;
                                            }
                                            dialog = new MessageDialog(mContext, "该商品在单据中存在，是否编辑单据？",
                                                    "确定", "取消", 0);
                                            dialog.listenner = new MessageDialog.DialogLiatenner() {
                                                @Override
                                                public void sure() {
                                                    final WsItemEditDialog itemdialog = new WsItemEditDialog(mContext, R.style.dialog,
                                                            items.get(index),
                                                            wsHandler, FlayItemUpdate, false,CustomerId);
                                                    itemdialog.show();
                                                    // The keyboard is requested 200 ms after show, from
                                                    // a Timer thread; the timer cancels itself after its
                                                    // single run.
                                                    final Timer timer = new Timer();
                                                    timer.schedule(new TimerTask() {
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
                                            return;
                                        }
                                    }
                                    // Not on the sheet yet: the add dialog opens unless one is
                                    // already showing.
                                    if (itemdialog == null) {
                                        showItemDialog(detail);
                                    } else {
                                        if (!itemdialog.isShowing()) {
                                            showItemDialog(detail);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;


                        /**
                         * 获取原始单据
                         */
                        case 106:
                            // Reply to the initial query: order is rebuilt from Master and items
                            // from Detail, then a fresh adapter is set with the sheet status.
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                JSONObject master = jsobj.getJSONObject("Master");
                                order = new WhsleSheetMasterDto();
                                order.setId(master.getLong("Id"));
                                order.setSheetNo(master.optString("SheetNo"));
                                order.setVoucherNo(master.optString("VoucherNo"));
                                // TransNo may be the Chinese sheet name or the code sw or sr in
                                // any case; both set the same title, and only the code form sets
                                // StrTransNo, the title handed to the printer.
                                if ("销售单".equals(TransNo)) {
                                    tvSheetno.setText(TransNo + ": " + order.getSheetNo());
                                } else if ("退货单".equals(TransNo)) {
                                    tvSheetno.setText(TransNo + ": " + order.getSheetNo());
                                }
                                if ("SW".equals(TransNo.toUpperCase())) {
                                    tvSheetno.setText("销售单: " + order.getSheetNo());
                                    StrTransNo = "批发销售单";
                                } else if ("SR".equals(TransNo.toUpperCase())) {
                                    tvSheetno.setText("退货单: " + order.getSheetNo());
                                    StrTransNo = "批发退货单";
                                }
                                order.setCustomerId(master.optLong("CustomerId"));
                                order.setCustomerName(master.optString("CustomerName"));
                                order.setCustomerCode(master.optString("CustomerCode"));
                                CustomerNameStr = "客户名称 " + order.getCustomerName();
                                CustomerCodeStr = "客户编号 " + order.getCustomerCode();
                                order.setWorkerId(master.optLong("WorkerId"));
                                order.setWorkderName(master.optString("WorkerName"));
                                workname = order.getWorkderName();
                                order.setMemo(master.optString("Memo"));
                                order.setOperId(master.optLong("OperId"));
                                order.setOperName(master.optString("OperName"));
                                order.setOperDate(master.optString("OperDate"));
                                tvTime.setText("时间: " + order.getOperDate());
                                order.setApproverId(master.optLong("ApproverId"));
                                order.setApproverName(master.optString("ApproverName"));
                                // optString yields the text "null" for a JSON null, so that text
                                // becomes a real null here.
                                String ApproveDateStr = master.optString("ApproveDate");
                                order.setApproveDate("null".equals(ApproveDateStr) ? null : ApproveDateStr);
                                order.setTransNo(master.optString("TransNo"));
                                order.setModifiedCount(master.optInt("ModifiedCount"));
                                order.setStatus(master.optInt("Status"));
                                order.setAmount(master.optDouble("Amount"));
                                CustomerId=order.getCustomerId();
                                OriginalAmount = order.getAmount();
                                setTextMoneyD00(tvAmount, order.getAmount());

                                JSONArray Itemsjson = jsobj.getJSONArray("Detail");
                                // Cleared first so a repeated query replaces the lines instead of
                                // adding to them.
                                items.clear();
                                for (int i = 0; i < Itemsjson.length(); i++) {
                                    WhsleSheetDetailDto pro = new WhsleSheetDetailDto();
                                    JSONObject projso = Itemsjson.getJSONObject(i);
                                    pro.Id = projso.getLong("Id");
                                    pro.ItemId = projso.getLong("ItemId");
                                    pro.ItemCode = projso.optString("ItemCode");
                                    pro.ItemName = projso.optString("ItemName");
                                    pro.Qty = projso.optDouble("Qty");
                                    pro.OtherQty = projso.optDouble("OtherQty");
                                    pro.LargeQty = projso.optDouble("LargeQty");
                                    pro.OriginalPrice = projso.optDouble("OriginalPrice");
                                    pro.Price = projso.optDouble("Price");
                                    pro.Discount = projso.optDouble("Discount");
                                    pro.Specification = projso.optString("Specification");
                                    pro.UnitName = projso.optString("UnitName");
                                    pro.Amount = projso.optDouble("Amount");
                                    pro.Memo = projso.optString("Memo");
                                    pro.PackFactor = projso.optDouble("PackFactor");
                                    items.add(pro);

                                    // Approved sheets also get print rows. A line with OtherQty
                                    // above 0 adds an extra row with that quantity and amount 0:
                                    // Qty 10 with OtherQty 2 prints a row of 10 and a row of 2
                                    // that adds nothing to the total.
                                    if (status == 1) {
                                        items_print.add(pro);
                                        if (pro.OtherQty > 0) {
                                            WhsleSheetDetailDto pro_s = new WhsleSheetDetailDto();
                                            pro_s.setItemCode(pro.ItemCode);
                                            pro_s.setItemName(pro.ItemName);
                                            pro_s.setQty(pro.OtherQty);
                                            pro_s.setAmount(0);
                                            items_print.add(pro_s);
                                        }
                                    }
                                }
                                // The adapter gets the status as text, "0" or "1" for example,
                                // along with wsHandler and the customer id.
                                orderDetailAdapter = new WsDetailItemAdapter(items, mContext,
                                        wsHandler,status+"",CustomerId);
                                lvDishProitem.setAdapter(orderDetailAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        // Save reply: Code 0 is success, any other code shows the server's Message
                        // in a toast.
                        case FlayDishSave:      //保存
                            try {
                                Log.i(Tag, "FlayDishSave " + msg.obj);
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String Message = jsobj.getString("Message");
                                if (code == 0) {
                                    JSONObject master = jsobj.getJSONObject("Master");
                                    if (order == null) {
                                        order = new WhsleSheetMasterDto();
                                    }
                                    // Server row ids are copied onto items by ItemId. A line added
                                    // with Id 0 now carries its row id, so a later edit files it
                                    // under modifiedlist and a delete sends it in deletelist.
                                    order.setId(master.getLong("Id"));
                                    JSONArray jsonArray = jsobj.optJSONArray("Detail");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        WhsleSheetDetailDto pro = new WhsleSheetDetailDto();
                                        JSONObject projso = jsonArray.getJSONObject(i);
                                        pro.Id = projso.getLong("Id");
                                        pro.ItemId = projso.getLong("ItemId");
                                        for (int j = 0; j < items.size(); j++) {
                                            if (pro.ItemId == items.get(j).ItemId) {
                                                items.get(j).Id = pro.Id;
                                            }
                                        }
                                    }
                                    order.setSheetNo(master.optString("SheetNo"));
                                    order.setVoucherNo(master.optString("VoucherNo"));
                                    order.setCustomerId(master.optLong("CustomerId"));
                                    order.setCustomerName(master.optString("CustomerName"));
                                    order.setWorkerId(master.optLong("WorkerId"));
                                    order.setWorkderName(master.optString("WorkerName"));
                                    order.setMemo(master.optString("Memo"));
                                    order.setOperId(master.optLong("OperId"));
                                    order.setOperName(master.optString("OperName"));
                                    order.setOperDate(master.optString("OperDate"));
                                    order.setApproverId(master.optLong("ApproverId"));
                                    order.setApproverName(master.optString("ApproverName"));
                                    String ApproveDateStr2 = master.optString("ApproveDate");
                                    order.setApproveDate("null".equals(ApproveDateStr2) ? null : ApproveDateStr2);
                                    order.setTransNo(master.optString("TransNo"));
                                    order.setModifiedCount(master.optInt("ModifiedCount"));
                                    order.setStatus(master.optInt("Status"));
                                    order.setAmount(master.optDouble("Amount"));
                                    // A new sheet takes its time, total and number from this
                                    // reply; an existing sheet keeps what the query showed.
                                    if (addorder == 1) {
                                        tvTime.setText("时间:" + order.getOperDate());
                                        setTextMoneyD00(tvAmount,  order.getAmount());
                                        if ("销售单".equals(TransNo)) {
                                            tvSheetno.setText(TransNo + ": " + order.getSheetNo());
                                        } else if ("退货单".equals(TransNo)) {
                                            tvSheetno.setText(TransNo + ": " + order.getSheetNo());
                                        }
                                        if ("SW".equals(TransNo.toUpperCase())) {
                                            tvSheetno.setText("销售单: " + order.getSheetNo());
                                        } else if ("SR".equals(TransNo.toUpperCase())) {
                                            tvSheetno.setText("退货单: " + order.getSheetNo());
                                        }
                                    }
                                    String msgStr = "保存成功是否继续审核？\n审核后,将按此收货结果\n调整系统库存。";
                                    // The follow-up dialog gets wsHandler and offers to audit the
                                    // saved sheet at once.
                                    new DishAuditDialog(mContext, R.style.dialog, wsHandler, msgStr).show();
                                    // The entries sent with this save leave the pending lists
                                    // only after it succeeds. Changes made while it was in flight
                                    // stay pending for the next save.
                                    addlist.removeAll(sentAdd);
                                    modifiedlist.removeAll(sentModified);
                                    deletelist.removeAll(sentDelete);

                                } else {
                                    Toast.makeText(mContext, "保存失败," + Message,Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        // Whole-sheet delete reply: success closes the screen, failure shows a
                        // toast, and a reply that cannot be parsed is ignored.
                        case FlayOrderDelete:      //删除单据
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
                            }
                            break;

                        // Audit reply. With WhsleAutoSettle "Y" in Data, a sale sheet opens the
                        // quick-pay dialog, and the break leaves this case without the success
                        // toast or finish; other sheets and settings close the screen.
                        case FlayOrderAuditResult:
                            Log.i(Tag, "msg.obj_OK=" + msg.obj);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String Message = jsobj.getString("Message");

                                if (code == 0) {
                                    JSONObject data = jsobj.getJSONObject("Data");
                                    if (data != null) {
                                        String system = data.getString("WhsleAutoSettle");
                                        if ("Y".equalsIgnoreCase(system)) {
                                            // A reference comparison; it holds because SheetType
                                            // is only ever given the literal "sw" or "sr", and
                                            // equal literals share one interned String.
                                            if (SheetType == "sw") {
                                                showfastPayDialog();
                                                break;
                                            }
                                        }
                                    }
                                    ToastMessage("提交并审核成功");
                                    finish();
                                    // After finish, a back request left by the leave-and-save path
                                    // is honoured too.
                                    if (isBack){
                                        onBackPressed();
                                    }
                                } else {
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

                // 1001, 1002 and 1007 end a request with an error; each dismisses the progress bar
                // and shows msg.obj under its own title.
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

                // A save request: msg.obj is the memo text, stored on order, which is created here
                // if a new sheet has none yet.
                case 110:
                    if (order == null) {
                        order = new WhsleSheetMasterDto();
                    }
                    order.setMemo(msg.obj.toString());
                    // The request runs off the main thread with copies of the three pending
                    // lists. Its result comes back as what 1000 with arg1 FlayDishSave.
                    final List<WhsleSheetDetailDto> add = sentAdd = new ArrayList<WhsleSheetDetailDto>(addlist),
                            modified = sentModified = new ArrayList<WhsleSheetDetailDto>(modifiedlist),
                            delete = sentDelete = new ArrayList<WhsleSheetDetailDto>(deletelist);
                    new Thread() {
                        @Override
                        public void run() {
                            wholesaleHttp.onDishUpdate("client/clientwhslesheet/save", FlayDishSave,
                                    order, add, modified, delete, SheetType,isQuoteOrder());
                        }
                    }.start();
                    // Delete-selection mode is left at once, without waiting for the reply.
                    deleteCancel();                   //列表恢复
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * True when the new sheet's master already had a sheet number; the save request carries it.
     */
    public boolean isQuoteOrder() {
        return isQuoteOrder;
    }

    private boolean isQuoteOrder;

    /**
     * Binds the views, reads the mode from the extras, loads an existing sheet or seeds a new one,
     * then sets up the scanner and printer. mContext is set before WholesaleHttp is built because
     * the client takes it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_wsorder_detail);
        ButterKnife.bind(this);
        svDetail.smoothScrollTo(0,0);
        tvDeleteSize = (TextView) findViewById(R.id.tv_deleteSize);
        etSearch.addTextChangedListener(mTextWatcher);
        lv_likequery = (ListView) findViewById(R.id.lv_likequery);        //无数据时，模糊查询的list
        tvRecOret.setText("");

        // The clear icon empties the search box and closes the match list; setText also wakes the
        // text watcher, whose search on empty text only restores the scan icon.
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
        wholesaleHttp = new WholesaleHttp(mContext, wsHandler);
        // Missing extras default to -1, which the checks below read as not given.
        addorder = getIntent().getIntExtra("addorder", -1);
        status = getIntent().getIntExtra("status", -1);
        id = getIntent().getLongExtra("sheetid", -1);
        // Unapproved existing sheet (status 0, not new): settings menu and bottom bar. Approved
        // (1): no editing, only a print button that builds the print data and prints. Anything
        // else, a new sheet included, hides both until a line exists.
        if (status != -1&&status==0&&addorder==-1) {
            ivSet.setVisibility(View.VISIBLE);
            ly_bt.setVisibility(View.VISIBLE);
        } else if(status ==1){
            ivSet.setVisibility(View.GONE);
            ly_bt.setVisibility(View.GONE);
            iv_print.setVisibility(View.VISIBLE);
            iv_print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initPrintData();
                    printWsOrder();
                }
            });
        } else {
            ivSet.setVisibility(View.GONE);
            ly_bt.setVisibility(View.GONE);
        }
        // TransNo must be present, since toUpperCase is called on it; it may be the Chinese name
        // or the code, and SheetType stays null if neither matches.
        TransNo = getIntent().getStringExtra("TransNo");
        if ("销售单".equals(TransNo)) {
            tvRecOret.setText("销售单");
            SheetType = "sw";
        } else if ("退货单".equals(TransNo)) {
            tvRecOret.setText("退货单");
            SheetType = "sr";
        }
        if ("SW".equals(TransNo.toUpperCase())) {
            tvRecOret.setText("销售单");
            SheetType = "sw";
        } else if ("SR".equals(TransNo.toUpperCase())) {
            tvRecOret.setText("退货单");
            SheetType = "sr";
        }
        feildId = id;
        // Only an existing sheet is queried, off the main thread; its reply is handled under arg1
        // 106.
        if (id != -1) {
            new Thread() {
                @Override
                public void run() {
                    wholesaleHttp.onQuerryDetail("client/clientwhslesheet/query", 106, SheetType, id);
                }
            }.start();
        }
        // New sheet: start in search mode with the empty view and the header hidden. The Bundle
        // "bd" must carry the master under "stockSheet", since its customer id is read straight
        // away; the lines are optional.
        if (addorder == 1) {
            rlHead.setVisibility(View.GONE);
            lyEtTitle.setVisibility(View.VISIBLE);
            lyQuerytitle.setVisibility(View.GONE);
            ivDeleteTitle.setVisibility(View.GONE);
            vEmpty.setVisibility(View.VISIBLE);
            ly_bt.setVisibility(View.GONE);
            tvSheetno.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            lyEmpty.setVisibility(View.VISIBLE);
            Serializable slobj = getIntent().getBundleExtra("bd").getSerializable("stockSheet");
            order= (WhsleSheetMasterDto) slobj;
            // A master that already has a sheet number marks the sheet as quoting it.
            if (order!=null&&!TextUtils.isEmpty(order.getSheetNo())){
                isQuoteOrder=true;
            }else {
                isQuoteOrder=false;
            }
            CustomerId=order.getCustomerId();

            gua_items = getIntent().getBundleExtra("bd").<WhsleSheetDetailDto>getParcelableArrayList("stockSheetDetail");
            if (gua_items != null && !gua_items.isEmpty()) {
                // Each incoming line becomes a pending add and is put at the top, so [A, B, C]
                // shows as C, B, A; the total shown is the master's Amount, not a sum of the
                // lines.
                for (int i = 0; i < gua_items.size(); i++) {
                    addlist.add(gua_items.get(i));
                    items.add(0, gua_items.get(i));
                    setTextMoneyD00(tvAmount, (order.getAmount()));
                }
                orderDetailAdapter = new WsDetailItemAdapter(items, mContext,
                        wsHandler,"未审核",CustomerId);
                lvDishProitem.setAdapter(orderDetailAdapter);
            }
            // With lines present the new sheet starts in normal view instead of the empty one.
            if (items.size() > 0) {
                ivDeleteTitle.setVisibility(View.VISIBLE);
                vEmpty.setVisibility(View.GONE);
                ly_bt.setVisibility(View.VISIBLE);
                rlHead.setVisibility(View.VISIBLE);
                tvSheetno.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                lyEmpty.setVisibility(View.GONE);
            }
        }
        // One PopupWindow is reused for the settings menu; its content is rebuilt each time it
        // opens.
        popWnd = new PopupWindow(mContext);

        // The scanner setup here comes before onResume, which registers receivers or binds
        // services for the same posType values.
        initS900();
        initPrinter();
    }

    /***
     * 输入后延时再搜索
     */
    long cur_time;

    /**
     * Delays the search until typing stops: each change stamps cur_time and moves webthread
     * delaytime ms later, dropping the previous post. Changes at 1000 ms and 1150 ms lead to one
     * search at 1350 ms.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        public void afterTextChanged(Editable s) {
            Log.i(Tag, "afterTextChanged " + s.toString());
            cur_time = SystemClock.uptimeMillis();
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };

    /**
     * Created on the main thread along with the activity, so what it runs can touch the views.
     */
    private Handler handler = new Handler();
    /**
     * Used only as a Runnable: the handler calls its run method on the main thread, so the logged
     * id is the main thread's. The elapsed-time check makes sure delaytime has passed since the
     * last change.
     */
    private Thread webthread = new Thread(new Runnable() {
        public void run() {
            long time = SystemClock.uptimeMillis();
            Log.i(Tag,
                    (time-cur_time) + "<------------------Thread id "
                            + Thread.currentThread().getId());
            if (time-cur_time >= delaytime) {
                String ItemStr = etSearch.getText().toString().trim();
                searchText(ItemStr);
            }
        }
    });

    /**
     * Item handed to the create-item screen; it is reused, with the searched code written in, on
     * each offer.
     */
    private Item searchItem;
    public List<WhsleSheetDetailDto> erroritems = new ArrayList<WhsleSheetDetailDto>();

    /**
     * Current search hits shown in lv_likequery; cleared whenever that list is hidden.
     */
    private List<WhsleSheetDetailDto> likelist = new ArrayList<WhsleSheetDetailDto>();
    /**
     * Lines shown in the sheet list and the adapter's data; the delete code reads it in step with
     * WsDetailItemAdapter.purSelectedlist by position.
     */
    public List<WhsleSheetDetailDto> items = new ArrayList<WhsleSheetDetailDto>();

    /**
     * Print rows for an approved sheet, filled from the query reply and read by initPrintData.
     */
    public List<WhsleSheetDetailDto> items_print = new ArrayList<WhsleSheetDetailDto>();
    /*返回在edit中选择的条码搜索结果*/
    private void searchText(String ItemStr) {
        // Looks the text up in the local item table, matching code, name, Mnemonic or any extra
        // barcode by substring, distinct, at most 30 rows. Items with IsStock "N" are skipped
        // unless their ItemType is "P". No hit offers to create the item, one hit goes to the
        // precise-query branch, and several fill the match list.
        if (TextUtils.isEmpty(ItemStr)) {
            ivDelete.setVisibility(View.GONE);
            ivScan.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            ivScan.setVisibility(View.GONE);
            Class<Item> c = Item.class;
            // The text is wrapped in % for a substring LIKE and bound as a parameter; a % or _
            // typed or scanned still acts as a wildcard.
            String like = "%" + ItemStr + "%";
            String sql = "select  distinct  a.* from Items a left join ItemMultcodes b on b.Item_id = a.Item_id " +
                    "where a.Item_code like ? or a.Item_name like ? or a.Mnemonic like ? or b.Code like ? limit ?";
            List<Item> itemslist = Item.findWithQuery(c, sql, like, like, like, like, "30");
            likelist.clear();
            for (int i = 0; i < itemslist.size(); i++) {
                if ("N".equals(itemslist.get(i).IsStock)&&!"P".equals(itemslist.get(i).ItemType)){
                    continue;
                }
                WhsleSheetDetailDto scdetail = new WhsleSheetDetailDto();
                scdetail.ItemId = itemslist.get(i).ItemId;
                scdetail.ItemCode = itemslist.get(i).ItemCode;
                scdetail.ItemName = itemslist.get(i).ItemName;
                scdetail.UnitName = itemslist.get(i).UnitName;
                scdetail.PackFactor = itemslist.get(i).PackFactor;
                scdetail.Specification = itemslist.get(i).Specification;
                scdetail.OriginalPrice = itemslist.get(i).OriginalPrice;
                likelist.add(scdetail);
            }
            // No match: one MessageDialog is reused. If it is already showing nothing happens;
            // otherwise its text and listener are set for this code, and choosing to create starts
            // LsAddGoodsActivity for a result under CREATE_ITEM with the code filled in.
            if (likelist.size() < 1) {
                if (mdialog==null){
                    mdialog = new MessageDialog(mContext, "货号为" + ItemStr + "的商品不存在，是否立即建档？",
                        "建档", "不建档", 0);
                }
                if (!mdialog.isShowing()){
                    mdialog.setMessage("货号为" + ItemStr + "的商品不存在，是否立即建档？");
                    mdialog.show();
                    mdialog.listenner = new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                            Intent itent = new Intent();
                            Bundle b = new Bundle();
                            if (searchItem==null){
                                searchItem = new Item();
                            }
                            searchItem.ItemCode = ItemStr;
                            b.putSerializable("item",searchItem);
                            itent.setClass(mContext, LsAddGoodsActivity.class);
                            itent.putExtras(b);
                            itent.putExtra("isCreate", 104);
                            itent.putExtra("needResult", "needResult");
                            startActivityForResult(itent, CREATE_ITEM);
                            mdialog.dismiss();
                        }

                        @Override
                        public void cancel() {
                        }
                    };
                }
            } else if(likelist.size() == 1){
                // Exactly one hit is treated like a scan: it goes through wsHandler as a precise
                // query instead of into a list.
                Message msg = Message.obtain();
                msg.obj = likelist.get(0);
                msg.what = 1000;
                msg.arg1 = FlayPrecisequery;
                wsHandler.sendMessage(msg);
            } else {
                // Several hits fill the match list, whose adapter gets wsHandler; on a new sheet
                // the empty view is hidden to make room.
                lv_likequery.setAdapter(new WsItemAdapter(likelist, mContext,
                        wsHandler));
                lv_likequery.setVisibility(View.VISIBLE);
                if (addorder == 1) {
                    lyEmpty.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Request code for the create-item screen, matched in onActivityResult.
     */
    private static int CREATE_ITEM = 12434;
    /* 展示edit */
    private void showItemDialog(WhsleSheetDetailDto detail) {

        // The add dialog runs in add mode and answers with FlayItemAdd; the keyboard is raised 200
        // ms after it shows.
        itemdialog = new WsItemEditDialog(mContext, R.style.dialog,
                detail, wsHandler, FlayItemAdd, true,CustomerId);
        itemdialog.show();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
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
     * 订单审核，首先判断列表是否修改，addlist、modify、delete有元素
     * 如果有，那么获取所有修改，提交服务端，引导保存/审核
     */
    private void AuditOrder(final WhsleSheetMasterDto order) {
        // Pending changes block the audit: the user is told to save, and 1000 ms later tvSave is
        // clicked, whose handler acts on its current label.
        boolean isUpDate = !addlist.isEmpty() | !modifiedlist.isEmpty() | !deletelist.isEmpty();
        if (isUpDate) {
            Toast.makeText(mContext, "单据未保存,请先保存", Toast.LENGTH_LONG).show();
            tvAudit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvSave.performClick();
                }
            }, 1000);
        } else {
            // Nothing pending: the audit goes out on a worker thread with the sheet id and the
            // ModifiedCount from the last server reply, and its answer is handled under
            // FlayOrderAuditResult.
            new Thread() {
                @Override
                public void run() {
                    if (TransNo == null) {
                        Toast.makeText(mContext, "单据类型未识别", Toast.LENGTH_LONG).show();
                    } else {
                        wholesaleHttp.onAuditOrder("client/clientwhslesheet/approve",
                                order.getId(), order.getModifiedCount(),
                                FlayOrderAuditResult,  SheetType);
                    }
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private Intent intentService = new Intent("com.hyipc.core.service.barcode.BarcodeService2D");

    /**
     * Callback for LDScanPresenter. It sets the text and searches at once; setText also fires
     * mTextWatcher, so the code is searched again 200 ms later, and the isShowing checks stop that
     * pass from opening a second dialog.
     */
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

    /**
     * The "posType" setting picks the scanner and printer hookup: "80" binds the Lakala printer
     * service, "8610" listens to battery and scans through ScanConnect, "6" starts the barcode
     * service (onResume registers its broadcast), and "960" uses LDScanPresenter.
     */
    private void initS900() {
        if (isN900.equals("80")) {
            LklPrinter.bindService(mContext);
        }
        if (isN900.equals("8610")) {
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            receiver = new BatteryInfoBroadcastReceiver();
            registerReceiver(receiver, batteryLevelFilter);
            // ScanConnect is given hander to report through.
            scan = new ScanConnect(this, hander);
        }
        if (isN900.equals("6")) {
            intentService.putExtra(KEY_ACTION, TONE);//扫描提示声音
            startService(intentService);
        }

        if (isN900.equals("960")) {
            ldPresenter = new LDScanPresenter(scanView);
        }
    }


    /**
     * Adds the line's ChangeAmount to order's Amount and shows the result; order must already be
     * set. A total of 100.00 with ChangeAmount 12.50 becomes 112.50.
     */
    public void refreshAddAmount(WhsleSheetDetailDto ssd) {
        order.setAmount(order.getAmount()+ssd.ChangeAmount);
        setTextMoneyD00(tvAmount,  order.getAmount());
    }

    /**
     * Same arithmetic as refreshAddAmount: with ChangeAmount -5, 112.50 becomes 107.50.
     */
    public void refreshUpdateAmount(WhsleSheetDetailDto ssd) {
        order.setAmount(order.getAmount()+ssd.ChangeAmount);
        setTextMoneyD00(tvAmount,  order.getAmount());
    }

    /**
     * Overwrites the line's Amount with Price times Qty and subtracts it from the total: Price 2.5
     * and Qty 4 remove 10.0.
     */
    public void refreshDeleteAmount(WhsleSheetDetailDto ssd) {
        ssd.Amount=ssd.Price * ssd.Qty;
        order.setAmount(order.getAmount()-ssd.Amount);
        setTextMoneyD00(tvAmount,  order.getAmount());
    }


    /**
     * 显示保留两位小数的金额
     *
     * @param tv
     * @param money
     */
    public void setTextMoneyD00(TextView tv, Double money) {
        tv.setText(""+ExtFunc.round0d00(money, 2));
    }

    /**
     * Printer reads its configured type when built; type 2 gets the Bluetooth setup, and otherwise
     * posType "02" sets up the printer that preparPrint later uses through iMachinePrinter.
     */
    private void initPrinter() {
        mPrinter = new Printer(mContext);
        if (mPrinter.printerType == 2) {            //如果为蓝牙，才使用该方式打印
            initBluePrint();
        }else if ("02".equals(SysParm.getSystem("posType", ""))){
           initIMachinePrinter();
        }
    }
    /*保存/审核的toast*/
    private void ToastMessage(String messages) {
        View view = getLayoutInflater().inflate(R.layout.toast_style, null);

        TextView tv_auditok = (TextView) view.findViewById(R.id.tv_auditok);
        tv_auditok.setText(messages);
        Toast toast = new Toast(getApplicationContext());
        // The custom toast is centered with a small offset and uses the long duration.
        toast.setGravity(Gravity.CENTER, 12, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    boolean isScan = false;

    /**
     * posType setting, read once when the activity is built; it chooses the scanner paths in
     * initS900, onResume and onPause.
     */
    private String isN900 = SysParm.getSystem("posType", "0");
    private BeepManager beepManager;

    /**
     * Scan broadcasts. "com.jl.codedata" is registered only for posType "500", the same case that
     * creates beepManager, so the beep has a manager; "action_barcode_broadcast" comes for posType
     * "6", and its carriage returns are stripped before the search.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jl.codedata")) {
                beepManager.playBeepSoundAndVibrate();
                String stringExtra = intent.getStringExtra("msg");
                Log.i("code1", stringExtra);
                etSearch.setText(stringExtra);
                searchText(stringExtra);
            }
            if (intent.getAction().equals("action_barcode_broadcast")) {//pda扫描回传
                Bundle extras = intent.getExtras();
                String codestrBarcode = extras.getString("key_barcode_string");
                codestrBarcode = codestrBarcode.replace("\r", "");
                Log.i("code2", codestrBarcode);
                etSearch.setText(codestrBarcode);
                searchText(codestrBarcode);
            }
        }
    };

    /**
     * The setups here are undone by onPause for the same posType, so these receivers and device
     * links exist only while the screen is in front.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (isN900.equals("500")) {
            beepManager = new BeepManager((Activity) mContext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jl.codedata");
            registerReceiver(mReceiver, intentFilter);
        } else if (isN900.equals("900")) {   //新大陆
            // The device connect runs on a new thread so onResume returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            }).start();
        } else if (isN900.equals("6")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_barcode_broadcast");
            registerReceiver(mReceiver, filter);
        } else if (isN900.equals("960")) {
            ldPresenter.bindDeviceService(this);
        }
    }

    /**
     * Disconnects the shared DeviceManager on a worker thread and sets it to null; failures are
     * ignored.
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

    /**
     * Undoes onResume's setup for the same posType.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isN900.equals("500")) {
            unregisterReceiver(mReceiver);
        } else if (isN900.equals("900")) {   //新大陆
            disconnect();
        } else if (isN900.equals("6")) {
            unregisterReceiver(mReceiver);
        } else if (isN900.equals("960")) {
            ldPresenter.unbindDeviceService();
        }
    }

    //新大陆使用到的部分
    private BeepManager NLbeepManager;
    /**
     * Static, so all instances share it; connectDevice fetches it again and disconnect sets it to
     * null.
     */
    private static DeviceManager deviceManager = ConnUtils.getDeviceManager();

    /**
     * Initialises the driver named in the call with NSConnV100ConnParams, connects, then gives the
     * device the same parameters. A close event that reports failure shows a toast; getUIHandler
     * returns null. Any exception is swallowed, leaving no connection.
     */
    public void connectDevice() {
        try {
            deviceManager = ConnUtils.getDeviceManager();
            NLbeepManager = new BeepManager((Activity) mContext);
            deviceManager.init(mContext, "com.newland.me.K21Driver", new NSConnV100ConnParams(),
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
        } catch (Exception e1) {
        }
    }

    /* 手动确认的对话框 */
    MessageDialog dialog = null;

    /**
     * Handler given to ScanConnect: 3 shows a disconnect toast, 2 and 1451 put the code in the
     * search box and search, and 4 shows msg.obj as a toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler hander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    ShowToast.Showtoast(mContext, "设备链接异常断开！");
                    break;
                case 2:
                    /* 新大陆条码扫描接收 */
                    NLbeepManager.playBeepSoundAndVibrate();
                    etSearch.setText("" + msg.obj);
                    searchText("" + msg.obj);
                    break;
                case 4:
                    String message = msg.obj.toString();
                    ShowToast.Showtoast(mContext, message);
                    break;
                case 1451:
                    etSearch.setText("" + msg.obj);
                    searchText("" + msg.obj);
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Two results feed the search. The camera scan screen (reqCode, result 8561) returns "code";
     * the create-item screen returns the new Item, which becomes a detail and goes to the
     * precise-query branch as if it had been found.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==reqCode&&resultCode==8561){
            String code = data.getStringExtra("code");
            etSearch.setText(code);
            searchText(code);
        }else if (requestCode == CREATE_ITEM&&resultCode==AddGoodsActivity.CREATE_ITEM_RZ){
            Item item = (Item) data.getExtras().getSerializable("item");
            WhsleSheetDetailDto scdetail = new WhsleSheetDetailDto();
            scdetail.ItemId = item.ItemId;
            scdetail.ItemCode = item.ItemCode;
            scdetail.ItemName = item.ItemName;
            scdetail.UnitName = item.UnitName;
            scdetail.PackFactor = item.PackFactor;
            scdetail.Specification = item.Specification;
            scdetail.OriginalPrice = item.OriginalPrice;
            Message msg = Message.obtain();
            msg.obj = scdetail;
            msg.what = 1000;
            msg.arg1 = FlayPrecisequery;
            wsHandler.sendMessage(msg);
        }
    }

    /**
     * Request code for ScanstorkActivity, matched in onActivityResult.
     */
    int reqCode = 6;
    /**
     * One handler for the toolbar and bottom buttons. tv_save and tv_audit branch on their current
     * label text, so the labels that iv_delete_title and deleteCancel set are also their mode.
     */
    @OnClick({R.id.iv_wback, R.id.tv_save, R.id.iv_scan, R.id.iv_wback_q, R.id.iv_delete_title,
            R.id.tv_audit, R.id.iv_set,  R.id.tv_delete_cancel,R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                // A new sheet counts as changed even with nothing pending, and then simply goes
                // back. With pending lines and rows, the user is asked to save: yes sets isBack so
                // the screen closes after the save, no leaves selection mode and goes back.
                boolean isUpDate = (addorder == 1)|!addlist.isEmpty() | !modifiedlist.isEmpty() | !deletelist.isEmpty();
                if (isUpDate) {
                    if (addlist.isEmpty()&modifiedlist.isEmpty()&deletelist.isEmpty()){
                        onBackPressed();
                        break;
                    }
                    if (items.size() > 0) {
                        MessageDialog dialog = new MessageDialog(mContext, "存在新建单据或单据存在编辑，是否保存？", "确定", "取消", 0);
                        dialog.listenner = new MessageDialog.DialogLiatenner() {
                            @Override
                            public void sure() {

                                isBack = true;
                                savedialog = new PurSaveDialog(mContext, R.style.dialog, wsHandler);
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
                } else {
                    // An existing sheet with nothing pending: the button only leaves edit mode,
                    // restoring the query title, the labels and the list display, and the screen
                    // stays.
                    isEdit = false;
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
                    if (orderDetailAdapter != null) {
                        orderDetailAdapter.notifyShowChange(false);
                    }
                }

                break;
            case R.id.iv_scan:
                // Opens the camera scan screen; its code returns through onActivityResult.
                Intent intent = new Intent(this, ScanstorkActivity.class);
                startActivityForResult(intent, reqCode);

                break;
            case R.id.iv_wback_q:
                // Same leave-with-save flow as iv_wback, except a new sheet with nothing pending
                // is not treated as changed.
                boolean isUpDate2 = !addlist.isEmpty() | !modifiedlist.isEmpty() | !deletelist.isEmpty();
                if (isUpDate2) {
                    if (items.size() > 0) {
                        MessageDialog dialog = new MessageDialog(mContext, "存在新建单据或单据存在编辑，是否保存？", "确定", "取消", 0);
                        dialog.listenner = new MessageDialog.DialogLiatenner() {
                            @Override
                            public void sure() {

                                isBack = true;
                                savedialog = new PurSaveDialog(mContext, R.style.dialog, wsHandler);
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
                } else {
                    onBackPressed();
                }
                break;

            case R.id.iv_delete_title:
                // Enters delete-selection mode: the save button becomes select all, the audit
                // button becomes delete, and the adapter switches to its selection display.
                tvDeleteCancel.setVisibility(View.VISIBLE);
                tvSave.setText("全选");
                tvAudit.setText("删除");
                if (orderDetailAdapter != null) {
                    orderDetailAdapter.notifyShowChange(true);
                }
                ivDeleteTitle.setVisibility(View.GONE);
                break;

            case R.id.tv_save:
                // Save mode sends only pending changes; with none a toast says so. Memo text
                // "null" on added lines is cleared to empty before the save dialog opens with
                // wsHandler.
                if (tvSave.getText().toString().equals("保存")) {
                    if (addlist.isEmpty()&modifiedlist.isEmpty()&deletelist.isEmpty()) {
                        Toast.makeText(mContext, "单据未发生修改", Toast.LENGTH_LONG).show();
                    } else {
                        erroritems.clear();
                        for (int i = 0; i < items.size(); i++) {
                        }
                        for(int i = 0;i<addlist.size();i++){
                            WhsleSheetDetailDto sheetDetailDto = addlist.get(i);
                            if ("null".equals(sheetDetailDto.Memo)) {
                                sheetDetailDto.setMemo("");
                            }
                        }
                        if (erroritems.size() == 0) {
                            savedialog = new PurSaveDialog(mContext, R.style.dialog, wsHandler);
                            savedialog.show();
                        } else {
                            UnstorkListWsDialog udialog = new UnstorkListWsDialog(mContext, R.style.dialog, erroritems, wsHandler);
                            udialog.listenner = new UnstorkListWsDialog.DialogLiatenner() {
                                @Override
                                public void sure() {
                                    if (erroritems.size() > 0) {
                                        for (int i = 0; i < erroritems.size(); i++) {
                                            for (int j = 0; j < items.size(); j++) {
                                                if (erroritems.get(i).ItemId == items.get(j).ItemId) {
                                                    items.remove(j);
                                                    WsDetailItemAdapter.purSelectedlist.remove(0);
                                                    break;
                                                }
                                            }
                                        }
                                        ((WsDetailItemAdapter) lvDishProitem.getAdapter()).notifyDeleteSelected();
                                        int count = deletelist.size();
                                        int countedit = 0;
                                        for(int i = 0;i< erroritems.size();i++) {
                                            for (int j = 0; j < count; j++) {
                                                if (erroritems.get(i).ItemId == deletelist.get(j).ItemId) {
                                                    countedit++;
                                                }
                                            }
                                            if (countedit==0){
                                                deletelist.add(erroritems.get(i));
                                                refreshDeleteAmount(erroritems.get(i));
                                            }
                                            countedit = 0;
                                        }
                                    }
                                    savedialog = new PurSaveDialog(mContext, R.style.dialog, wsHandler);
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
                    // In selection mode the button toggles between select all and clear, and tells
                    // the adapter which.
                    if (isSelectedAll) {
                        isSelectedAll = false;
                        tvSave.setText("全选");
                    } else {
                        isSelectedAll = true;
                        tvSave.setText("取消全选");
                    }
                    ((WsDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedAll(isSelectedAll);

                }
                break;
            case R.id.tv_audit:                                //对应：  审核/删除
                // The audit label audits; in delete mode at least one selected row is required.
                if (tvAudit.getText().toString().equals("审核")) {
                    AuditOrder(order);
                } else if (WsDetailItemAdapter.purSelectedlist.size() < 1) {
                    Toast.makeText(mContext, "请最少选择一个删除！", Toast.LENGTH_LONG).show();
                } else {
                    MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此商品，确定吗？", "确定", "取消", 0);
                    dialog.listenner = new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                            // purSelectedlist is read as one flag per row in items order. A
                            // selected unsaved row (Id 0) leaves addlist with its amount
                            // subtracted; a saved row loses any pending modification, joins
                            // deletelist and has its amount subtracted. With A (Id 0) and B (Id
                            // 57) selected, A leaves addlist, B enters deletelist, and both rows
                            // go.
                            int count = WsDetailItemAdapter.purSelectedlist.size();
                            List<Long> ItemIds = new ArrayList<Long>();
                            for (int i = 0; i < count; i++) {
                                if (WsDetailItemAdapter.purSelectedlist.get(i)) {
                                    if (items.get(i).Id == 0) {
                                        for (int j = 0; j < addlist.size(); j++) {
                                            if (addlist.get(j).ItemId == items.get(i).ItemId) {
                                                refreshDeleteAmount(addlist.get(j));
                                                addlist.remove(j);
                                                ItemIds.add(items.get(i).ItemId);
                                            }
                                        }
                                    } else {
                                        for (int k = 0; k < modifiedlist.size(); k++) {
                                            if (modifiedlist.get(k).ItemId == items.get(i).ItemId) {        //如果之前有过编辑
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
                            // Rows are removed by ItemId only after the scan, so the positions
                            // read above stay valid; each removal also drops one flag from
                            // purSelectedlist.
                            for (int i = 0; i < ItemIds.size(); i++) {
                                for (int j = 0; j < items.size(); j++) {
                                    if (ItemIds.get(i) == items.get(j).ItemId) {
                                        items.remove(j);
                                        WsDetailItemAdapter.purSelectedlist.remove(0);
                                        break;
                                    }
                                }
                            }
                            ((WsDetailItemAdapter) lvDishProitem.getAdapter()).notifyDeleteSelected();
                            // Leaves delete-selection mode through the cancel button's handler.
                            tvDeleteCancel.performClick();
                        }

                        @Override
                        public void cancel() {

                        }
                    };
                    dialog.show();
                }

                break;

            case R.id.iv_set:
                // Toggles the settings popup. Opening dims the window to 0.7; any dismissal, an
                // outside touch included, restores 1.0 through the dismiss listener.
                if (!popWnd.isShowing()) {
                    View contentView = LayoutInflater.from(mContext).inflate(
                            R.layout.popselect, null);
                    View ly_delete = contentView.findViewById(R.id.ly_delete);
                    View ly_edit = contentView.findViewById(R.id.ly_edit);
                    View ly_selectitem = contentView.findViewById(R.id.ly_selectitem);
                    ly_delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此单，确定吗？", "确定", "取消", 0);
                            dialog.listenner = new MessageDialog.DialogLiatenner() {
                                @Override
                                public void sure() {
                                    // Deleting the whole sheet runs on a worker thread. It reports
                                    // as what 1000 with arg1 FlayOrderDelete.
                                    backgroundAlpha(1f);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            wholesaleHttp.onOrderDelete("client/clientwhslesheet/delete", FlayOrderDelete, id, SheetType);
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
                            // The edit entry switches between the search bar, for adding lines,
                            // and the query title.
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
                    popWnd.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    backgroundAlpha(0.7f);
                    popWnd.showAsDropDown(ivSet, -50, 10);
                } else {
                    backgroundAlpha(1f);
                    popWnd.dismiss();
                }
                break;
            case R.id.tv_delete_cancel:
                deleteCancel();
                break;
            case R.id.iv_search:
                String ItemStr = etSearch.getText().toString().trim();
                searchText(ItemStr);
                break;
            default:
                break;
        }
    }
    /**
     * Restores normal mode: labels back to save and audit, badge hidden, adapter out of selection
     * display; the pending lists are left as they are.
     */
    private void deleteCancel() {
        tvDeleteSize.setVisibility(View.GONE);
        ivDeleteTitle.setVisibility(View.VISIBLE);
        tvSave.setText("保存");
        tvAudit.setText("审核");
        if (orderDetailAdapter != null) {
            orderDetailAdapter.notifyShowChange(false);
        }
        tvDeleteCancel.setVisibility(View.GONE);
    }

    /**
     * Sets the window's alpha, 0 to 1, through its layout params; 0.7 dims the screen behind the
     * popup.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    //退出界面时清理数据和消息
    @Override
    protected void onDestroy() {
        // The pending lists are static, so they are cleared here, or the next screen would start
        // with this sheet's edits; handler queues are emptied so a late reply does not reach the
        // closed screen.
        super.onDestroy();
        items.clear();
        deletelist.clear();
        likelist.clear();
        modifiedlist.clear();
        addlist.clear();
        erroritems.clear();
        if (blueComm!=null)
            blueComm.stop();
        hander.removeCallbacksAndMessages(null);
        myMessageHandler.removeCallbacksAndMessages(null);
        wsHandler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Static views are released only if they still belong to this instance; a newer instance,
        // whose onCreate may already have run, keeps its own.
        if (lv_likequery == findViewById(R.id.lv_likequery)) {
            lv_likequery = null;
        }
        if (tvDeleteSize == findViewById(R.id.tv_deleteSize)) {
            tvDeleteSize = null;
        }
    }

    /******************** s900电池监听用 ********************/
    private BatteryInfoBroadcastReceiver receiver;

    /**
     * Stores the battery charge as a percent in ConstantUtil.level: level 45 of scale 50 gives 90.
     */
    public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                ConstantUtil.level = intent.getIntExtra("level", 0);
                int Scale = intent.getIntExtra("scale", 0);
                ConstantUtil.level = ConstantUtil.level * 100 / Scale;
            }
        }

    }

    private Printer mPrinter;

    private Context mContext;

    //打印交互,保存基本信息
    private BillInfo mPrintBillInfo = new BillInfo();

    /**
     * Sale rows handed to the printer; initPrintData clears and rebuilds them.
     */
    private ArrayList<Item> mPrintSaleFlow = new ArrayList<Item>();

    private ArrayList<PayFlow> mPrintPayFlow = new ArrayList<PayFlow>();

    /**
     * Printed sheet title; the query reply sets it only when TransNo is the code form.
     */
    public String StrTransNo;

    /**
     * 打印结果处理
     */
    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        // Print results. Each message first dismisses the progress bar; 1001 and 1002 show
        // msg.obj, 1212 shows a failure dialog, and the success code 11 needs nothing more.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBarUtil.dismissBar(mContext);
            String temp;
            MessageDialog dialog;
            switch (msg.what) {
                case 1001:
                case 1002:
                    dialog = new MessageDialog(mContext, msg.obj.toString());
                    dialog.show();
                    break;

                case 1212:                     //打印失败
                    ProgressBarUtil.dismissBar();
                    String Part1 = mContext.getString(R.string.pospay_Message1008);
                    String Part2 = mContext.getString(R.string.posmain_Message0020);
                    // msg.obj may be null or the text "null"; either is left out, leaving only the
                    // two fixed parts.
                    temp = Part1 + "\r\n" + (msg.obj != null && !msg.obj.toString().equalsIgnoreCase("null") ? msg.obj.toString() : "") + "\r\n" + Part2;
                    String str1 = mContext.getString(R.string.posmain_Message0021);
                    String str2 = mContext.getString(R.string.posmain_Message0022);
                    dialog = new MessageDialog(mContext, temp,str2,str1,0);
                    dialog.listenner = new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                        }

                        @Override
                        public void cancel() {
                        }
                    };
                    dialog.show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 填充打印数据
     */
    private void initPrintData() {
        // Copies the header and print rows into the printer's types. Each row's money is price
        // times quantity, while the total sums the stored Amount; extra-quantity rows have Amount
        // 0, so rows of 30 and 12 plus one such row total 42.
        mPrintBillInfo.OperDate = order.getOperDate();
        mPrintBillInfo.BillNo =  order.getSheetNo();
        mTotalNeedPay = 0;
        mPrintSaleFlow.clear();
        for (int i = 0; i < items_print.size(); i++) {
            Item item = new Item();
            item.ItemId = items_print.get(i).ItemId;
            item.ItemCode = items_print.get(i).ItemCode;
            item.ItemName = items_print.get(i).ItemName;
            item.SaleQty = items_print.get(i).Qty;
            item.SalePrice = items_print.get(i).Price;
            item.saleMoney = item.SalePrice * item.SaleQty;
            mTotalNeedPay += items_print.get(i).Amount;
            item.Specification = items_print.get(i).Specification;
            item.UnitName = items_print.get(i).UnitName;

            mPrintSaleFlow.add(item);
        }
    }

    /**
     * 打印
     */

    private void printWsOrder() {
        final int printerType = mPrinter.printerType;
        final String pos = SysParm.getSystem("posType","0");
        if (pos.equals("900")||
                pos.equals("500")||pos.equals("80")||pos.equals("300")
                || pos.equals("8610") || pos.equals("02") || pos.equals(ApplicationExt.WISENET5)){
        }else if (pos.equals(ApplicationExt.R330)){
            //判断前期使用那种打印机设置
            String isAidlPrintOpenedStr = pref.getShare().getString(
                    SharedPreUtil.isAidlPrintOpened,
                    "on");
            if ("on".equals(isAidlPrintOpenedStr)) {
            }
        }
        // With no Bluetooth address the user is asked to connect one; otherwise printThread runs
        // when the printer type is not 0.
        if ("".equals(mPrinter.getBluetoothAddress())) {
            Toast.makeText(mContext, "请连接蓝牙打印机", Toast.LENGTH_LONG).show();
        } else if (printerType != 0) {
            printThread();
        }
    }
    /**
     * 打印多线程
     */
    private void printThread() {
        // Prints on a worker thread and reports through myMessageHandler: 11 on success, 1212 with
        // errMessage on failure.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Message msg = myMessageHandler.obtainMessage();
                StringBuilder errMessage = new StringBuilder();

                // workname is the text "null" when the sheet had no worker name, since optString
                // turns a JSON null into that text; Constant.OperatorCode is printed then.
                mPrintBillInfo.OperatorCode=workname;
                if ("null".equals(workname)){
                    mPrintBillInfo.OperatorCode=Constant.OperatorCode;
                }
                boolean rtn = mPrinter.PrintWsOrderBill(mContext, blueComm,
                        mTotalNeedPay, Constant.FlagSavePayChange,false,
                        mPrintBillInfo,
                        mPrintSaleFlow, mPrintPayFlow, errMessage
                        , CustomerNameStr,CustomerCodeStr,StrTransNo);


                if (rtn) {
                    msg.what = 11;
                } else {
                    msg.what = 1212;
                    msg.obj = errMessage.toString();
                }
                myMessageHandler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /********************************   aidl  ************************************************************/
    PrinterInterface RzAidlprinter;
    private void R330Print(){
        if (aidlprinterRzClas.isConnected()){
            RzAidlprinter=aidlprinterRzClas.getRzAidlprinter();
        }
        if (RzAidlprinter==null){
            Toast.makeText(mContext, "aidl连接失败，未能打印", Toast.LENGTH_SHORT).show();
        }else{

            ProgressBarUtil.showBar(mContext, "正在打印,请稍等");

            new Thread(new Runnable() {
                @Override
                public void run() {

                    aidlprinterRzClas.needAmount = Math.abs(mTotalNeedPay);
                    aidlprinterRzClas.flagSaveChangeAmtData =  Constant.FlagSavePayChange;
                    aidlprinterRzClas.showPrintAgainText =  false;

                    mPrintBillInfo.OperatorCode=workname;
                    if ("null".equals(workname)){
                        mPrintBillInfo.OperatorCode=Constant.OperatorCode;
                    }

                    try {
                        aidlprinterRzClas.PrintBill(mPrintBillInfo,
                                mPrintSaleFlow,
                                mPrintPayFlow);

                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 11;
                        myMessageHandler.sendMessage(msg);

                    }catch (Exception e){
                        Message msg = myMessageHandler.obtainMessage();
                        msg.what = 1212;
                        myMessageHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Opens the quick-pay dialog for the audited sheet. Finishing a payment prints a receipt
     * through preparPrint, with the payment name and amount received as the payment text;
     * cancelling closes the screen.
     */
    private void showfastPayDialog() {
        fastPayDialog instance = fastPayDialog
                .getInstance(new fastPayDialog.ActionBlock() {


                    @Override
                    public void onPayFinished(String tenantName, String orderNo, String operator, String date, String pName, String payMoney, String discountMoney, String receiveMoney,Payment payment) {
                        preparPrint(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney,
                              payment.Name + " "+receiveMoney
                        );
                    }

                    @Override
                    public void cancel() {
                        finish();
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {

                    }
                },order);
        instance.show(getSupportFragmentManager(), null);
    }

    /**
     * Picks the receipt printer by posType; each device branch prints and returns. Branches that
     * do not return, posType "02" after an exception, ApplicationExt.R330 with AIDL printing off,
     * an exception in any branch, or any other type, fall through to the generic Printer at the
     * end.
     */
    private void preparPrint(final String tenantName, final String orderNo, final String operator, final String date, final String pName, final String payMoney, final String discountMoney, final String receiveMoney, final String payment) {

        try {
            String posType = SysParm.getSystem("posType", "0");
            if(posType.equals("900")) {    //新大陆

                final NewLandPrinter printer = new NewLandPrinter(mContext);
                printer.myInitPrint();
                // No printing while the status text reports no paper; retry calls this method
                // again with the same values.
                if (printer.getStatus().contains("缺纸")){
                    MessageDialog msg = new MessageDialog(mContext, "打印机缺纸","重试打印","取消打印",0);
                    msg.listenner = new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                            preparPrint(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney,
                                    payment);
                        }

                        @Override
                        public void cancel() {

                        }
                    };
                    msg.show();
                    return;
                }
                // The print runs on a new thread, and this path returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney,
                                    payment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                return;
            }else if(posType.equals("500")){

                JLPrinter printer = new JLPrinter(mContext);
                printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney,
                        payment);
                return;
            }else if(posType.equals("80")){

                LklPrinter printer = LklPrinter.getInstance(mContext);
                printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney,
                        payment);
                return;
            }else if(posType.equals("300")){
                BoxPrinter printer = BoxPrinter.getInstance(mContext);
                printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney,
                        payment);
                return;
            }else if(posType.equals("8610")){
                ObamaPrinter printer = new ObamaPrinter(mContext);
                printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney,
                        payment);
                return;
            }else if(posType.equals("02")) {
                try {
                    // Prints only if iMachinePrinter has its printer, and returns either way.
                    if (iMachinePrinter.getRtPrinter()!=null){
                        iMachinePrinter.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney,
                                payment);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(posType.equals(ApplicationExt.WISENET5)){
                WANPosPrinter printer = new WANPosPrinter(mContext);
                printer.setLatticePrinter(latticePrinter);
                printer.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney,
                        payment);
                return;
            }else if(posType.equals(ApplicationExt.R330)){
                String isAidlPrintOpenedStr = pref.getShare().getString(
                        SharedPreUtil.isAidlPrintOpened,
                        "on");
                // With AIDL printing on, the service printer is fetched if connected; without it a
                // toast reports the failure.
                if ("on".equals(isAidlPrintOpenedStr)) {
                    if (aidlprinterRzClas.isConnected()) {
                        RzAidlprinter = aidlprinterRzClas.getRzAidlprinter();
                    }
                    if (RzAidlprinter == null) {
                        Toast.makeText(mContext, "aidl连接失败，未能打印", Toast.LENGTH_SHORT).show();
                    } else {
                        aidlprinterRzClas.PrintFastPayContent(tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney,
                                payment);
                    }
                    return;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Generic path: a UsePrinter value of 0 skips printing.
        final int printerType = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0"));
        if (printerType != 0) {
            ProgressBarUtil.setMessage(mContext.getString(R.string.pospay_Message1019));
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Message msg = myMessageHandler.obtainMessage();
                    StringBuilder errMessage = new StringBuilder();

                    // The result goes to myMessageHandler in the same way as in printThread.
                    boolean rtn = mPrinter.PrintFastPayContent(mContext,
                            blueComm, tenantName, orderNo, operator, date, pName, payMoney, discountMoney, receiveMoney, payment);

                    if (rtn) {
                        msg.what = 11;
                    } else {
                        msg.what = 1212;
                        msg.obj = errMessage.toString();
                    }
                    myMessageHandler.sendMessage(msg);
                }
            };
            thread.start();
        }
    }
}
