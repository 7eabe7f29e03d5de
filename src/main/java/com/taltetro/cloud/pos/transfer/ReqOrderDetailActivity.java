/*
 * Drives the sheet-detail screen. Text typed or scanned into the search box is looked up in the
 * local Items table, then in the cloud, and a single hit becomes a FlayPrecisequery message that
 * opens an add or edit dialog for one line. Network calls run on plain background threads through
 * ReqOrderHttp, BranchHttp and HttpHelper, and their results come back as Messages to wsHandler or
 * myMessageHandler on the UI thread. For what 1000, arg1 names the request. Opening a stored sheet
 * loads its detail first and then the branch list, which supplies DeliveryType, and the add and
 * edit dialogs refuse to open without it. Scanner input arrives through one of several device
 * paths chosen by the posType system setting, set up in initS900 and onResume and released in
 * onPause.
 */
package com.taltetro.cloud.pos.transfer;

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

import com.google.gson.Gson;
import com.calmetix.printdemo.ScanConnect;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.ScanInitActivity;
import com.taltetro.cloud.pos.goodsmanager.LsAddGoodsActivity;
import com.taltetro.cloud.pos.purcharse.PurSaveDialog;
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
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.ReqItemAdapter;
import com.taltetro.tdhelper.adapter.ReqOrderDetailItemAdapter;
import com.taltetro.tdhelper.chainSheetDetailDto;
import com.taltetro.tdhelper.chainSheetMasterDto;
import com.taltetro.tdhelper.db.ChainSheetBranchDto;
import com.taltetro.tdhelper.net.BranchHttp;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.net.ReqOrderHttp;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.scan.BeepManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one 要货单 or 调拨单, chosen by the TransNo extra, and lets the user add, edit and remove lines,
 * save, audit or delete the whole sheet. The items list is what the screen shows. addlist holds
 * lines the server has not stored yet (Id 0). modifiedlist holds stored lines that were edited,
 * and deletelist holds stored lines that were removed. The three lists are sent together on save,
 * and the sent entries are removed only when the save succeeds. Extras read in onCreate: addorder (1 means a new
 * sheet), status, sheetid, TransNo, and for new sheets also reqOBranchDto, SendBranchId and
 * validtime.
 */
public class ReqOrderDetailActivity extends ScanInitActivity {

    @BindView(R.id.iv_wback)
    ImageView ivWback;

    @BindView(R.id.iv_set)
    ImageView ivSet;
    @BindView(R.id.iv_delete_title)
    ImageView ivDeleteTitle;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ly_querytitle)
    RelativeLayout lyQuerytitle;
    @BindView(R.id.rl_head)
    View rlHead;
    @BindView(R.id.tv_sheetno)
    TextView tvSheetno;
    @BindView(R.id.tv_time)
    TextView tvTime;
    /**
     * The list's adapter is replaced on the first added line and on every detail load, so other
     * code reaches it through getAdapter() casts rather than through orderDetailAdapter alone.
     */
    @BindView(R.id.lv_dish_proitem)
    InScroListView lvDishProitem;
    @BindView(R.id.sv_detail)
    ScrollView svDetail;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.ly_empty)
    LinearLayout lyEmpty;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_audit)
    TextView tvAudit;
    @BindView(R.id.tv_delete_cancel)
    TextView tvDeleteCancel;
    @BindView(R.id.tv_generatTransfO)
    TextView tv_generatTransfO;
    @BindView(R.id.ly_generatTransfO)
    LinearLayout ly_generatTransfO;
    @BindView(R.id.ly_et_title)
    LinearLayout lyEtTitle;
    @BindView(R.id.v_empty)
    View vEmpty;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    /**
     * Built in onCreate with wsHandler. The request codes passed to its calls (FlayDishSave,
     * FlayOrderDelete, FlayOrderAuditResult, FlayPreQueryOrderDetail) are the arg1 values that
     * wsHandler switches on under what 1000.
     */
    private ReqOrderHttp reqOrderHttp;

    /**
     * Rebuilt with the current items list whenever lvDishProitem gets a new adapter. It is null
     * until the first line is added or the detail reply arrives, hence the null checks before
     * notifyShowChange.
     */
    ReqOrderDetailItemAdapter orderDetailAdapter;
    /**
     * These change lists are static, so every instance of this screen shares them. They are
     * emptied in onDestroy, and the sent entries are removed after a successful save. If a second instance were alive at the
     * same time, it would see and send the first one's pending changes.
     */
    public static List<chainSheetDetailDto> deletelist = new ArrayList<>();
    public static List<chainSheetDetailDto> modifiedlist = new ArrayList<>();
    public static List<chainSheetDetailDto> addlist = new ArrayList<>();
    /**
     * Copies of the three change lists, taken when message 110 starts a save. After a Code 0 reply
     * exactly these entries are removed from the live lists, so lines added or edited while the
     * request was in flight stay pending.
     */
    private List<chainSheetDetailDto> savingAddlist = new ArrayList<>();
    private List<chainSheetDetailDto> savingModifiedlist = new ArrayList<>();
    private List<chainSheetDetailDto> savingDeletelist = new ArrayList<>();
    /**
     * Sheet kind from the TransNo extra. Lower-cased "yh" selects the 要货单 labels and any other
     * non-null value the 调拨单 labels. AuditOrder also accepts the Chinese names.
     */
    String TransNo;
    /**
     * Sheet id from the sheetid extra, -1 when absent. Only a value other than -1 triggers the
     * detail query in onCreate, and the delete request sends this value as it is.
     */
    long id;
    long feildId;
    private Context mContext;
    /**
     * 1 for a new sheet, -1 by default. Only -1 starts the branch query after the detail reply,
     * and only 1 hides the header until the first line is added.
     */
    int addorder;
    /**
     * Scratch flag for the addlist scan in FlayItemUpdate. It is a field, so each branch resets it
     * to false after use; otherwise one match would mark the next unmatched line as found.
     */
    boolean isExist;
    /**
     * Master record shown and sent on save and audit. It is created in onCreate for new sheets and
     * replaced by the detail reply for stored ones. The refresh*Amount methods read it, so it must
     * exist before a line changes.
     */
    chainSheetMasterDto order;
    PopupWindow popWnd;
    /**
     * Last add dialog opened by showItemDialog. It is kept so that a repeated FlayPrecisequery
     * does not stack a second add dialog while one is showing.
     */
    ReqOItemEditDialog itemdialog;
    BranchHttp branchHttp;
    @BindView(R.id.iv_wback_q)
    ImageView iv_wback_q;
    ChainSheetBranchDto reqOBranchDto;
    //发货门店ID
    public long SendBranchId;
    double OriginalAmount;
    /**
     * Request code for LsAddGoodsActivity. onActivityResult pairs it with
     * LsAddGoodsActivity.CREATE_ITEM_RZ before it reads the created item.
     */
    private static final int CREATE_ITEM = 12434;
    /**
     * Toggled by the popup's edit entry: true shows the search input row (lyEtTitle), false shows
     * the title row (lyQuerytitle).
     */
    boolean isEdit;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    PurSaveDialog savedialog;
    @BindView(R.id.tv_recOret)
    TextView tvRecOret;

    /**
     * Tracks the select-all toggle while tv_save is in multi-select mode. Each click flips it and
     * the label between 全选 and 取消全选.
     */
    boolean isSelectedAll;
    /**
     * Price type passed to ReqOItemEditDialog. It is static, so onCreate resets it to null. It is
     * then set from the reqOBranchDto extra for new sheets, or from the matching branch in the
     * branch reply. While it is null, the add and edit dialogs show a toast instead of opening.
     */
    public static String DeliveryType;
    /**
     * 扫码连接
     */
    public static final String KEY_ACTION = "KEY_ACTION";
    /**
     * Value sent under KEY_ACTION when initS900 starts the barcode service for posType "6".
     */
    public static final String TONE = "TONE=100";
    /**
     * Type code sent with the audit request. It is derived from TransNo in AuditOrder and keeps
     * its previous value when TransNo matches none of the known forms.
     */
    String sheetype;
    //右上角显示多选框
    public static TextView tvDeleteSize;

    public String Tag = getClass().getSimpleName();
    /**
     * Status extra, -1 by default. Together with addorder it decides whether ivSet and the bottom
     * bar show, it is passed to the adapter as text after the detail loads, and status 1 allows
     * the generate-transfer button.
     */
    int status = -1;

    @Override
    public void setRzEtSearchTxt(String txt) {
        // Sets the box through runOnUiThread, so callers on any thread may use it. Changing the
        // text fires mTextWatcher, which starts the delayed search.
        final String result = txt;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etSearch.setText(result);
            }
        });
    }

    @Override
    public void setD5500EtSearchTxt(String txt) {
        // Sets the text directly, so the caller must be on the UI thread. As with the other
        // setter, the change fires mTextWatcher and its delayed search.
        etSearch.setText(txt);
    }

    /**
     * Handles replies from the cloud lookup. ADD_ITEM_ACTION_MSG2 and ADD_ITEM_ACTION_MSG3 both
     * offer to create the item, and messages 1001 and 1002 show the error text in a dialog.
     */
    private Handler myMessageHandler = new Handler() {
        // Created while the activity is constructed on the main thread, so this runs on the UI
        // thread. That is why searchFromCloud's worker thread reports here instead of touching
        // views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_ITEM_ACTION_MSG2:
                    ProgressBarUtil.dismissBar();
                    // msg.obj is the searched code, so the create-item prompt can show it and
                    // prefill the new item's code.
                    showIfAdd("" + msg.obj);
                    break;
                case ADD_ITEM_ACTION_MSG3:
                    ProgressBarUtil.dismissBar();
                    showIfAdd("" + msg.obj);
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar();
                    // Errors sent by searchFromCloud ("查询错误" on any exception) arrive here with
                    // text in msg.obj, which must be non-null for toString.
                    MessageDialog dDialog = new MessageDialog(mContext, msg.obj.toString());
                    dDialog.show();
                    break;
            }
        }
    };
    /**
     * Cleared before each save check. Lines in it are removed from items and added to deletelist
     * by the UnstorkListReqODialog path.
     */
    public List<chainSheetDetailDto> erroritems = new ArrayList<>();
    //查询结果集
    private List<chainSheetDetailDto> likelist = new ArrayList<>();
    //调拨单明细
    public List<chainSheetDetailDto> items = new ArrayList<>();
    /**
     * what codes for myMessageHandler. MSG2 means the cloud knows the item but did not create it,
     * MSG3 means it was not found. Both lead to showIfAdd.
     */
    public static final int ADD_ITEM_ACTION_MSG2 = 12;
    public static final int ADD_ITEM_ACTION_MSG3 = 13;
    /**
     * FlayPrecisequery, FlayOrderDelete, FlayOrderAuditResult and FlayDishSave arrive as arg1
     * under what 1000. FlayItemUpdate, FlayItemAdd, FlaySelecteCount, FlaySelecteAll,
     * FlayOrderAudit and FlayBackpress are handled as what directly.
     */
    public static final int FlayPrecisequery = 101;//精确查询
    public static final int FlayItemUpdate = 201;//修改商品（修改成功）
    public static final int FlayOrderDelete = 202;//删除要货单
    public static final int FlayItemAdd = 203;//新增商品
    public static final int FlaySelecteCount = 204;//多选数量
    public static final int FlaySelecteAll = 205;//多选全选
    public static final int FlayOrderAudit = 206;//审核要货单
    public static final int FlayOrderAuditResult = 207;//审核返回状态
    public static final int FlayBackpress = 208;//关闭页面
    public static final int FlayDishSave = 107;
    /**
     * Main dispatcher for dialogs, the adapter and network replies. It is created on the main
     * thread, so every case may touch views.
     */
    private Handler wsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            // Runs for every message, including selection counts, so any reply ends a progress bar
            // shown by searchFromCloud or AuditOrder.
            ProgressBarUtil.dismissBar();
            // Read before the switch because FlayPrecisequery only acts while the search box holds
            // text.
            String ItemCode = etSearch.getText().toString().trim();
            switch (msg.what) {
                case FlayBackpress:
                    // isBack is set only when the user chose to save from a back-button prompt, so
                    // this message closes the screen only in that flow.
                    if (isBack) {
                        onBackPressed();
                    }
                    break;
                case FlayItemUpdate:
                    // After an edit the search state is reset so the next scan starts from an
                    // empty box with the scan icon showing.
                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();
                    etSearch.setText("");
                    ivDelete.setVisibility(View.GONE);
                    ivScan.setVisibility(View.VISIBLE);
                    // Lookup order for an edited line: first modifiedlist by ItemId, then, for an
                    // unstored line (Id 0), addlist, and otherwise append to modifiedlist.
                    // Example: line ItemId 55, Id 0, already in addlist is removed and re-added at
                    // the end, and the total moves by its ChangeAmount.
                    if (modifiedlist != null) {
                        //修改列表不为空
                        if (modifiedlist.size() > 0) {
                            boolean isExistModified = false;
                            for (int i = 0; i < modifiedlist.size(); i++) {
                                // Replacing means removing the old copy and appending the new one,
                                // so the list holds one entry per ItemId but its order changes.
                                if (modifiedlist.get(i).ItemId == ((chainSheetDetailDto) msg.obj).ItemId) {
                                    isExistModified = true;
                                    modifiedlist.remove(i);
                                    modifiedlist.add((chainSheetDetailDto) msg.obj);
                                    refreshUpdateAmount((chainSheetDetailDto) msg.obj);
                                    break;
                                }
                            }
                            if (!isExistModified) {
                                // Id 0 marks a line the server has not stored yet. Its edits stay
                                // in addlist, so the save sends it as a new line rather than a
                                // modification.
                                if (((chainSheetDetailDto) msg.obj).Id == 0) {
                                    for (int i = 0; i < addlist.size(); i++) {
                                        if (addlist.get(i).ItemId == ((chainSheetDetailDto) msg.obj).ItemId) {
                                            isExist = true;
                                            addlist.remove(i);
                                            addlist.add((chainSheetDetailDto) msg.obj);
                                            refreshUpdateAmount((chainSheetDetailDto) msg.obj);
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        addlist.add((chainSheetDetailDto) msg.obj);
                                        refreshAddAmount((chainSheetDetailDto) msg.obj);
                                    }
                                    isExist = false;
                                } else {
                                    // First edit of a stored line: it enters modifiedlist here and
                                    // stays until a successful save removes it.
                                    modifiedlist.add((chainSheetDetailDto) msg.obj);
                                    refreshUpdateAmount((chainSheetDetailDto) msg.obj);
                                }
                            }
                        } else {
                            // Same rule as the branch above, minus the modifiedlist scan, which
                            // would find nothing in an empty list.
                            if (((chainSheetDetailDto) msg.obj).Id == 0) {
                                for (int i = 0; i < addlist.size(); i++) {
                                    if (addlist.get(i).ItemId == ((chainSheetDetailDto) msg.obj).ItemId) {
                                        isExist = true;
                                        addlist.remove(i);
                                        addlist.add((chainSheetDetailDto) msg.obj);
                                        refreshUpdateAmount((chainSheetDetailDto) msg.obj);
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    addlist.add((chainSheetDetailDto) msg.obj);
                                    refreshAddAmount((chainSheetDetailDto) msg.obj);
                                }
                                isExist = false;
                            } else {
                                modifiedlist.add((chainSheetDetailDto) msg.obj);
                                refreshUpdateAmount((chainSheetDetailDto) msg.obj);
                            }
                        }
                    }
                    ((BaseAdapter) lvDishProitem.getAdapter()).notifyDataSetChanged();
                    break;
                case FlayItemAdd:
                    if (addorder == 1) {
                        //可以新增单据，显示标题
                        ivDeleteTitle.setVisibility(View.VISIBLE);
                        // Reveals the header, bottom bar and delete icon hidden in onCreate for a
                        // new sheet, now that it has a line.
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
                    // The same object goes into addlist and items, so the Id later copied onto
                    // items by the save reply is visible through addlist too.
                    addlist.add((chainSheetDetailDto) msg.obj);
                    // New lines are inserted at index 0, so the most recent addition shows first.
                    items.add(0, (chainSheetDetailDto) msg.obj);
                    // With one line this is the first add on this screen, so the adapter is
                    // created here with status "0". Later adds only notify the existing adapter.
                    if (items.size() == 1) {
                        orderDetailAdapter = new ReqOrderDetailItemAdapter(items, mContext, wsHandler, "0");
                        lvDishProitem.setAdapter(orderDetailAdapter);
                    } else {
                        ((ReqOrderDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedChange();
                    }
                    // The total grows by the line's ChangeAmount as set by the dialog that
                    // produced it.
                    refreshAddAmount((chainSheetDetailDto) msg.obj);
                    break;
                case FlaySelecteCount:
                    // msg.obj is the selected count. Zero hides the badge again, so a count of 0
                    // never shows.
                    tvDeleteSize.setVisibility(View.VISIBLE);
                    tvDeleteSize.setText((int) msg.obj + "");
                    if ((int) msg.obj == 0) {
                        tvDeleteSize.setVisibility(View.GONE);
                    }
                    break;
                case FlaySelecteAll:
                    // msg.obj is true when all rows were selected. The badge then shows the size
                    // of the adapter's purSelectedlist.
                    if ((boolean) msg.obj) {
                        tvDeleteSize.setVisibility(View.VISIBLE);
                        tvDeleteSize.setText(ReqOrderDetailItemAdapter.purSelectedlist.size() + "");
                    } else {
                        tvDeleteSize.setVisibility(View.GONE);
                    }
                    break;
                case FlayOrderAudit:
                    // Audit request from a dialog. It goes through the same pending-change check
                    // as the tv_audit button.
                    AuditOrder(order);
                    break;
                case 110:
                    // order can still be null when saving a stored sheet whose detail reply has
                    // not arrived, so a bare one is made to carry the memo.
                    if (order == null) {
                        order = new chainSheetMasterDto();
                    }
                    order.setMemo(msg.obj.toString());
                    // Copies are sent so the thread sees a fixed snapshot. The same copies are
                    // kept in the saving* fields for removal once the server returns Code 0.
                    final List<chainSheetDetailDto> sendAdd = new ArrayList<>(addlist);
                    final List<chainSheetDetailDto> sendModified = new ArrayList<>(modifiedlist);
                    final List<chainSheetDetailDto> sendDelete = new ArrayList<>(deletelist);
                    savingAddlist = sendAdd;
                    savingModifiedlist = sendModified;
                    savingDeletelist = sendDelete;
                    // The request blocks, so it runs off the UI thread. Its reply comes back to
                    // wsHandler as what 1000 with arg1 FlayDishSave.
                    new Thread() {
                        @Override
                        public void run() {
                            reqOrderHttp.onDishUpdate("client/clientchainsheet/save", FlayDishSave, TransNo, order, sendAdd, sendModified, sendDelete);
                        }
                    }.start();
                    // Leaves multi-select mode right away. The save thread gets copies of the
                    // lists, so later UI actions do not change what is sent.
                    deleteCancel();
                    break;
                case 1000:
                    switch (msg.arg1) {
                        case FlayPrecisequery:
                            lv_likequery.setVisibility(View.GONE);
                            // An item arriving while the search box is empty is dropped, and only
                            // the icons are reset.
                            if (TextUtils.isEmpty(ItemCode)) {
                                ivDelete.setVisibility(View.GONE);
                                ivScan.setVisibility(View.VISIBLE);
                            } else {
                                ivDelete.setVisibility(View.VISIBLE);
                                ivScan.setVisibility(View.GONE);

                                try {
                                    chainSheetDetailDto obj = (chainSheetDetailDto) msg.obj;
                                    boolean isHasItem = false;
                                    // Lines are matched by ItemId, so one item can appear only
                                    // once on the sheet. A second hit offers to edit the existing
                                    // line instead of adding it again.
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i).ItemId == obj.ItemId) {
                                            isHasItem = true;
                                            final int index = i;
                                            // The text watcher repeats the search 200 ms after a
                                            // scan sets the box, so a second hit can arrive. This
                                            // guard keeps it from opening another confirmation
                                            // while one is showing.
                                            if (dialog == null || !dialog.isShowing()) {
                                                //若此商品已存在
                                                dialog = new MessageDialog(mContext, "该商品在单据中存在，是否编辑单据？", "确定", "取消", 0);
                                                dialog.listenner = new MessageDialog.DialogLiatenner() {
                                                    @Override
                                                    public void sure() {
                                                        // The edit dialog needs the price type, so without
                                                        // DeliveryType only a toast appears.
                                                        if (DeliveryType == null) {
                                                            Toast.makeText(mContext,"调拨价格类型获取失败！",Toast.LENGTH_LONG).show();
                                                        }else {
                                                            // The dialog reports back with FlayItemUpdate, which
                                                            // files the edited line into addlist or
                                                            // modifiedlist.
                                                            ReqOItemEditDialog itemdialog = new ReqOItemEditDialog(mContext, R.style.dialog, items.get(index), wsHandler, FlayItemUpdate, DeliveryType, 1);
                                                            itemdialog.show();
                                                            // The keyboard is raised 200 ms later from a Timer
                                                            // thread, after the dialog is on screen. The timer
                                                            // cancels itself after its single run so its thread
                                                            // ends.
                                                            final Timer timer = new Timer();
                                                            final ReqOItemEditDialog finalItemdialog = itemdialog;
                                                            timer.schedule(new TimerTask() {

                                                                @Override
                                                                public void run() {
                                                                    finalItemdialog.showSoftInputFromWindow();
                                                                    timer.cancel();
                                                                }
                                                            }, 200);
                                                            if (addorder == 1) {
                                                                lyEmpty.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void cancel() {
                                                    }
                                                };
                                                dialog.show();
                                            } else if (dialog != null && dialog.isShowing()) {
                                                // Leaves handleMessage at once while a confirmation
                                                // is already up, so this hit is ignored.
                                                return;
                                            }
                                            break;
                                        }
                                    }
                                    // Not on the sheet yet: the add dialog opens, unless an
                                    // earlier add dialog is still showing.
                                    if (!isHasItem) {

                                        if (itemdialog == null) {
                                            showItemDialog(obj);

                                        } else {
                                            if (!itemdialog.isShowing()) {
                                                showItemDialog(obj);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Delete reply: Code 0 closes the screen. A reply that does not parse is
                        // ignored silently.
                        case FlayOrderDelete:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                // The value is unused, but getString throws when Message is
                                // missing, so such a reply falls into the empty catch and shows no
                                // toast.
                                jsobj.getString("Message");
                                if (code == 0) {
                                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {

                            }
                            break;
                        // On Code 0 the screen finishes. If the audit came from the save-on-back
                        // flow (isBack), onBackPressed also runs.
                        case FlayOrderAuditResult:
                            Log.i(Tag, "msg.obj_OK=" + msg.obj);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                jsobj.getString("Message");
                                if (code == 0) {
                                    ToastMessage("提交并审核成功");
                                    finish();
                                    if (isBack) {
                                        onBackPressed();
                                    }
                                } else {
                                    ToastMessage("审核失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Save reply: only Code 0 updates order and line Ids and clears the sent
                        // changes. Any other code shows the server message, and everything stays
                        // pending for another save.
                        case FlayDishSave:
                            try {
                                Log.i(Tag, "FlayDishSave " + msg.obj);
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");

                                if (code == 0) {
                                    // getJSONObject throws if Master is missing, which sends the
                                    // reply to the catch, so nothing is cleared.
                                    JSONObject master = jsobj.getJSONObject("Master");
                                    if (order == null) {
                                        order = new chainSheetMasterDto();
                                    }
                                    order.setId(master.getLong("Id"));
                                    // optJSONArray returns null when Detail is absent. The loop
                                    // then throws and the catch skips the rest, so no pending
                                    // entries are cleared.
                                    JSONArray jsonArray = jsobj.optJSONArray("Detail");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        chainSheetDetailDto pro = new chainSheetDetailDto();
                                        JSONObject sltsso = jsonArray.getJSONObject(i);
                                        pro.Id = sltsso.getLong("Id");
                                        pro.ItemId = sltsso.getLong("ItemId");
                                        // Server Ids are copied onto displayed lines by ItemId.
                                        // Example: a new line with ItemId 55 and Id 0 comes back
                                        // with Id 901, so its next edit goes to modifiedlist
                                        // instead of addlist.
                                        for (int k = 0; k < items.size(); k++) {
                                            if (pro.ItemId == items.get(k).ItemId) {
                                                items.get(k).Id = pro.Id;
                                            }
                                        }
                                    }
                                    // The master fields are copied one by one, and optString,
                                    // optLong and optInt give defaults for keys the reply lacks.
                                    order.setSheetNo(master.optString("SheetNo"));
                                    order.setBranchId(master.optLong("BranchId"));
                                    order.setBranchName(master.optString("BranchName"));
                                    order.setDBranchId(master.optLong("DBranchId"));
                                    order.setDBbranchName(master.optString("DBranchName"));
                                    order.setDeliverStatus(master.optInt("DeliverStatus"));
                                    order.setReceiveStatus(master.optInt("ReceiveStatus"));
                                    order.setWorkerId(master.optLong("WorkerId"));
                                    order.setTwiceApproverId(master.optLong("TwiceApproverId"));
                                    order.setTwiceApproverName(master.optString("TwiceApproverName"));
                                    order.setWorkderName(master.optString("WorkerName"));
                                    order.setMemo(master.optString("Memo"));
                                    order.setOperId(master.optLong("OperId"));

                                    order.setOperName(master.optString("OperName"));
                                    order.setOperDate(master.optString("OperDate"));
                                    String ApproveDate = master.optString("ApproveDate");
                                    // The literal text "null" is stored as an empty string, so the
                                    // date never shows as the word null.
                                    if (ApproveDate == null | "null".equals(ApproveDate)) {
                                        order.setApproveDate("");
                                    } else {
                                        order.setApproveDate(ApproveDate);
                                    }
                                    order.setApproverId(master.optLong("ApproverId"));
                                    order.setApproverName(master.optString("ApproverName"));
                                    order.setTransNo(master.optString("TransNo"));
                                    order.setModifiedCount(master.optInt("ModifiedCount"));
                                    order.setStatus(master.optInt("Status"));
                                    String ValidDate = master.optString("ValidDate");
                                    if (ValidDate == null | "null".equals(ValidDate)) {
                                        order.setValidDate("");
                                    } else {
                                        order.setValidDate(ValidDate);
                                    }
                                    order.setAmount(master.optDouble("Amount"));
                                    // Only a new sheet fills its header here. A stored sheet got
                                    // its header from the detail reply.
                                    if (addorder == 1) {
                                        tvTime.setText("时间:" + order.getOperDate());
                                        setTextMoneyD00(tvAmount, order.getAmount());
                                        if ("yh".equals(TransNo.toLowerCase())) {
                                            tvSheetno.setText("要货单号: " + order.getSheetNo());
                                        } else {
                                            tvSheetno.setText("调拨单号: " + order.getSheetNo());
                                        }
                                    }
                                    String msgStr = "保存成功是否继续审核？\n" + "审核后,将按此单据提交" + "\n" + "要货单到发货门店。";
                                    // The audit prompt is shown before the removals below, but
                                    // they finish in this same handler call, so by the time a
                                    // button is pressed the change lists no longer hold the saved
                                    // entries.
                                    new DishAuditDialog(mContext, R.style.dialog, wsHandler, msgStr).show();
                                    // The sent changes are removed only after the server
                                    // returned Code 0. On failure they stay, so the user can save
                                    // again.
                                    addlist.removeAll(savingAddlist);
                                    // removeAll uses equals on the list elements, and the copies
                                    // hold the same objects as the live lists.
                                    modifiedlist.removeAll(savingModifiedlist);
                                    deletelist.removeAll(savingDeletelist);
                                } else {
                                    Toast.makeText(mContext, "保存失败," + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Detail reply. It replaces order and all displayed rows with the server
                        // copy. A PackFactor below 1 is stored as 1.
                        case FlayPreQueryOrderDetail:
                            // A parse failure anywhere below leaves order and items as they were
                            // and skips the adapter rebuild.
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                JSONObject master = jsobj.getJSONObject("Master");
                                // A fresh object replaces any earlier order, so no field from a
                                // previous state survives a reload.
                                order = new chainSheetMasterDto();
                                order.setId(master.getLong("Id"));
                                order.setSheetNo(master.optString("SheetNo"));
                                order.setBranchId(master.optLong("BranchId"));
                                order.setBranchName(master.optString("BranchName"));
                                order.setDBranchId(master.optLong("DBranchId"));
                                order.setDBbranchName(master.optString("DBranchName"));
                                order.setDeliverStatus(master.optInt("DeliverStatus"));
                                order.setReceiveStatus(master.optInt("ReceiveStatus"));
                                order.setWorkerId(master.optLong("WorkerId"));
                                order.setTwiceApproverId(master.optLong("TwiceApproverId"));
                                order.setTwiceApproverName(master.optString("TwiceApproverName"));
                                order.setWorkderName(master.optString("WorkerName"));
                                order.setMemo(master.optString("Memo"));
                                order.setOperId(master.optLong("OperId"));

                                order.setOperName(master.optString("OperName"));
                                String operdate = master.optString("OperDate");
                                order.setOperDate(operdate);
                                String ApproveDate = master.optString("ApproveDate");
                                if (ApproveDate == null | "null".equals(ApproveDate)) {
                                    order.setApproveDate("");
                                } else {
                                    order.setApproveDate(ApproveDate);
                                }
                                order.setApproverId(master.optLong("ApproverId"));
                                order.setApproverName(master.optString("ApproverName"));
                                order.setTransNo(master.optString("TransNo"));
                                order.setModifiedCount(master.optInt("ModifiedCount"));
                                order.setStatus(master.optInt("Status"));
                                String ValidDate = master.optString("ValidDate");
                                if (ValidDate == null | "null".equals(ValidDate)) {
                                    order.setValidDate("");
                                } else {
                                    order.setValidDate(ValidDate);
                                }
                                order.setAmount(master.optDouble("Amount"));
                                setTextMoneyD00(tvAmount, order.getAmount());
                                tvTime.setText("时间: " + order.getOperDate());
                                // Label rule: "yh" in any case gives 要货单 and any other non-null
                                // TransNo gives 调拨单. A null TransNo leaves the label unchanged.
                                if (TransNo != null && "yh".equals(TransNo.toLowerCase())) {
                                    tvSheetno.setText("要货单: " + order.getSheetNo());
                                } else if (TransNo != null) {
                                    tvSheetno.setText("调拨单: " + order.getSheetNo());
                                }
                                JSONArray Itemsjson = jsobj.getJSONArray("Detail");
                                // items is rebuilt from the server. The static change lists are
                                // not touched, so edits made before this reply stay pending.
                                items.clear();
                                for (int i = 0; i < Itemsjson.length(); i++) {
                                    chainSheetDetailDto pro = new chainSheetDetailDto();
                                    JSONObject projso = Itemsjson.getJSONObject(i);
                                    pro.Id = projso.getLong("Id");
                                    pro.ItemId = projso.getLong("ItemId");
                                    pro.Qty = projso.optDouble("Qty");
                                    pro.LargeQty = projso.optDouble("LargeQty");
                                    pro.Price = projso.optDouble("Price");
                                    pro.Amount = projso.optDouble("Amount");
                                    pro.ItemCode = projso.optString("ItemCode");
                                    pro.ItemName = projso.optString("ItemName");
                                    pro.Specification = projso.optString("Specification");
                                    double packfactor = projso.optDouble("PackFactor");
                                    if (packfactor < 1)
                                        packfactor = 1;
                                    pro.PackFactor = packfactor;
                                    pro.UnitName = projso.optString("UnitName");
                                    pro.Memo = projso.optString("Memo");
                                    items.add(pro);
                                }
                                // The adapter gets the status extra as text, for example "0" or
                                // "1", so it can present the lines according to that status.
                                orderDetailAdapter = new ReqOrderDetailItemAdapter(items, mContext, wsHandler, status + "");
                                lvDishProitem.setAdapter(orderDetailAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the try, so the branch query starts even when the detail
                            // failed to parse. The branch reply then checks order for null.
                            if (addorder == -1) {
                                branchHttp = new BranchHttp(mContext, wsHandler);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        branchHttp.QueryBranchs(FlayPreQueryBranchs, "client/clientchainsheet/QueryBranchList");
                                    }
                                }.start();
                            }
                            break;
                        // Branch reply: it sets DeliveryType and may reveal the generate-transfer
                        // action.
                        case FlayPreQueryBranchs:
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");

                                if (code == 0) {
                                    // order is null if the detail reply never produced one. Branch
                                    // data cannot be matched then, so the user gets a toast and
                                    // the reply is dropped.
                                    if (order == null) {
                                        Toast.makeText(mContext, "要货单详情没返回,获取不到门店信息" + message, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    JSONArray Branches = jsobj.getJSONArray("Branches");
                                    for (int i = 0; i < Branches.length(); i++) {
                                        // DeliveryType is taken from the branch whose BranchId
                                        // equals the sheet's DBranchId. If no branch matches, it
                                        // stays unset.
                                        if (order.getDBranchId() == Branches.getJSONObject(i).optLong("BranchId")) {
                                            // If several branches share the BranchId, the last
                                            // match wins.
                                            DeliveryType = Branches.getJSONObject(i).optString("DeliveryType");
                                        }
                                        // The action appears only for a branch with IsZb true
                                        // whose BranchName equals the BranchName system setting,
                                        // and only while status is 1.
                                        if (Branches.getJSONObject(i).optBoolean("IsZb") && Branches.getJSONObject(i).getString("BranchName").equals(SysParm.getSystem("BranchName", ""))) {
                                            if (status == 1) {
                                                ly_generatTransfO.setVisibility(View.VISIBLE);
                                                tv_generatTransfO.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // The new screen receives the whole order and
                                                        // todbPage true. This screen finishes so it is not
                                                        // left behind in the back stack.
                                                        Intent it = new Intent(mContext, AddTransOrderAty.class);
                                                        it.putExtra("sheetMaster", order);
                                                        it.putExtra("todbPage", true);
                                                        startActivity(it);
                                                        finish();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(mContext, "门店查询失败," + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Failure codes are shown as alerts with a title per kind: 1001 failed operation,
                // 1002 network error, 1007 timeout.
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "访问网络异常", msg.obj + "", 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
            }
        }
    };
    /**
     * Static so that code outside this class can reach the suggestion list. onDestroy clears it
     * only if it still points at this instance's view.
     */
    public static ListView lv_likequery;
    /**
     * Bottom bar with save and audit. onCreate shows it only for a stored sheet with status 0, and
     * the first added line shows it for a new one.
     */
    View ly_bt;

    /**
     * Toast with the toast_style layout. It is centered and shifted by 12 and 20 pixels, and used
     * for audit results.
     */
    private void ToastMessage(String messages) {
        View view = getLayoutInflater().inflate(R.layout.toast_style, null);
        TextView tv_auditok = (TextView) view.findViewById(R.id.tv_auditok);
        tv_auditok.setText(messages);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER | Gravity.CENTER, 12, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Order in onCreate: bind views and static references, read the extras, decide visibility,
     * start the detail query for a stored sheet, set up a new sheet's master, then the popup and
     * scanner setup.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_order_detail);
        ButterKnife.bind(this);
        // Starts the detail view scrolled to the top.
        svDetail.smoothScrollTo(0, 0);
        // The static badge reference is replaced by each new instance, so the adapter's messages
        // update the badge of the screen created last.
        tvDeleteSize = (TextView) findViewById(R.id.tv_deleteSize);
        etSearch.addTextChangedListener(mTextWatcher);
        lv_likequery = (ListView) findViewById(R.id.lv_likequery);
        tvRecOret.setText("");
        // Clearing the box also hides the suggestions and empties likelist, so no stale result can
        // be picked after the text is gone.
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
        mContext = ReqOrderDetailActivity.this;
        reqOrderHttp = new ReqOrderHttp(mContext, wsHandler);
        // Missing extras default to -1, which marks a stored sheet (addorder), an unknown status
        // and no sheet id.
        addorder = getIntent().getIntExtra("addorder", -1);
        status = getIntent().getIntExtra("status", -1);
        id = getIntent().getLongExtra("sheetid", -1);
        // DeliveryType is static, so a value from an earlier screen is cleared before this sheet's
        // own source sets it.
        DeliveryType = null;
        // Shown only when status is 0 and addorder is -1. Example: status 0 and addorder -1 show
        // the settings icon and bottom bar, while status 1, or a new sheet (addorder 1), hides
        // both.
        if (status == -1 || status != 0 || addorder != -1) {
            ivSet.setVisibility(View.GONE);
            ly_bt.setVisibility(View.GONE);
        } else {
            ivSet.setVisibility(View.VISIBLE);
            ly_bt.setVisibility(View.VISIBLE);

        }
        TransNo = getIntent().getStringExtra("TransNo");
        if (TransNo != null && "yh".equals(TransNo.toLowerCase())) {
            tvRecOret.setText("要货单");
        } else if (TransNo != null) {
            tvRecOret.setText("调拨单");
        }
        feildId = id;
        // Only a real sheet id starts the detail query. Its reply arrives as what 1000 with arg1
        // FlayPreQueryOrderDetail.
        if (id != -1) {
            new Thread() {
                @Override
                public void run() {
                    reqOrderHttp.onQuerryDetail("client/clientchainsheet/query", FlayPreQueryOrderDetail, TransNo, id);
                }
            }.start();
        }
        // New sheet: the header and bottom bar stay hidden until the first line is added, and the
        // search row shows straight away.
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
            if (order == null) {
                order = new chainSheetMasterDto();
            }
            reqOBranchDto = (ChainSheetBranchDto) getIntent().getSerializableExtra("reqOBranchDto");
            SendBranchId = getIntent().getLongExtra("SendBranchId", -1);
            String validtime = getIntent().getStringExtra("validtime");
            // The target branch comes from the reqOBranchDto extra. A missing one or BranchId -1
            // leaves DBranchId and DeliveryType unset, so no line dialog can open.
            if (reqOBranchDto != null && reqOBranchDto.getBranchId() != -1) {
                order.setDBranchId(reqOBranchDto.getBranchId());
                DeliveryType = reqOBranchDto.DeliveryType;
            } else {
                Toast.makeText(mContext, "要货门店为空", Toast.LENGTH_LONG).show();
            }
            // The sending branch becomes the master's BranchId. -1, the default for a missing
            // extra, only raises a toast.
            if (SendBranchId != -1) {
                order.setBranchId(SendBranchId);
            } else {
                Toast.makeText(mContext, "发货门店为空", Toast.LENGTH_LONG).show();
            }

            // validtime may be null when the extra is missing, and is stored as it comes.
            order.setValidDate(validtime);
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
        // Popup for the settings icon. Its content is inflated and wired each time it opens.
        popWnd = new PopupWindow(mContext);
        // Scanner and printer setup for the device type in posType, done once per creation.
        initS900();
    }

    /**
     * 关键字查询
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        // Holds the latest text from onTextChanged. The search itself reads the box again when it
        // runs.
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
            Log.i(Tag, "afterTextChanged " + s.toString());
            // Debounce: each change records the time and reschedules the search 200 ms out.
            // Example: keys at t=0 and t=150 cancel the first run, and only the run at t=350
            // searches.
            cur_time = SystemClock.uptimeMillis();
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };
    /**
     * Debounce delay in milliseconds, used for both the postDelayed delay and the elapsed-time
     * check.
     */
    int delaytime = 200;//监听延迟
    /**
     * handler ，跟New ，Thread 同时使用
     */
    private Handler handler = new Handler();
    /**
     * Uptime in milliseconds of the last text change, compared against the current time when the
     * delayed search runs.
     */
    long cur_time;
    /**
     * 继承 Runnable 借口
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {

            // The Thread object is only handed to handler.postDelayed, and a Thread's run calls
            // its Runnable. So this code runs on the main thread and the thread itself is never
            // started.
            long new_time = SystemClock.uptimeMillis();
            Log.i(Tag, (new_time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // After removeCallbacks the run normally fires a full delay after the last change.
            // This check drops a run that comes sooner after another change.
            if ((new_time - cur_time) >= delaytime) {
                String ItemStr = etSearch.getText().toString().trim();
                searchText(ItemStr);
            }
        }
    });

    /**
     * Also called directly by the search button, the scanners and onActivityResult. Those callers
     * also set the box, so the watcher repeats the search 200 ms later.
     */
    private void searchText(String ItemStr) {

        if (TextUtils.isEmpty(ItemStr)) {
            ivDelete.setVisibility(View.GONE);
            ivScan.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            ivScan.setVisibility(View.GONE);

            Class<Item> c = Item.class;
            // Example: "123" becomes "%123%" and matches code, name, mnemonic or any extra
            // barcode. DISTINCT collapses an item matched through several ItemMultcodes rows.
            String like = "%" + ItemStr + "%";
            String sql = "select  distinct  a.* from Items a left join ItemMultcodes b on b.Item_id = a.Item_id where a.Item_code like ? or a.Item_name like ? or a.Mnemonic like ? or b.Code like ? limit ?";
            // The limit of 30 is bound as a query argument, so at most 30 items come back.
            List<Item> itemslist = Item.findWithQuery(c, sql, like, like, like, like, "30");
            likelist.clear();
            for (int i = 0; i < itemslist.size(); i++) {
                // Kept when IsStock is anything but "N", or when ItemType is "P" whatever IsStock
                // says.
                if (!"N".equals(itemslist.get(i).IsStock) || "P".equals(itemslist.get(i).ItemType)) {
                    chainSheetDetailDto scdetail = new chainSheetDetailDto();
                    scdetail.ItemId = itemslist.get(i).ItemId;
                    scdetail.ItemCode = itemslist.get(i).ItemCode;
                    scdetail.ItemName = itemslist.get(i).ItemName;
                    scdetail.UnitName = itemslist.get(i).UnitName;
                    double packfactor = itemslist.get(i).PackFactor;
                    if (packfactor < 1)
                        packfactor = 1;
                    // A pack factor below 1 becomes 1. Example: 0 or 0.5 is stored as 1.
                    scdetail.PackFactor = packfactor;
                    scdetail.Specification = itemslist.get(i).Specification;
                    likelist.add(scdetail);
                }
            }
            // No local match goes to the cloud, one match is treated as an exact hit, and several
            // matches are offered in the suggestion list.
            if (likelist.size() < 1) {
                searchFromCloud(ItemStr);
            } else if (likelist.size() == 1) {
                Message msg = Message.obtain();
                msg.obj = likelist.get(0);
                msg.what = 1000;
                msg.arg1 = FlayPrecisequery;
                wsHandler.sendMessage(msg);
            } else {
                // The list adapter gets wsHandler, so a choice made in it is reported back through
                // that handler.
                lv_likequery.setAdapter(new ReqItemAdapter(likelist, mContext, wsHandler));
                lv_likequery.setVisibility(View.VISIBLE);
                if (addorder == 1) {
                    lyEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Item data for the create-item screen. searchFromCloud clears it at the start and fills it
     * only when the cloud knows the item.
     */
    private Item searchItem;

    /**
     * One prompt instance is reused. Its text and listener are refreshed on each call, and a call
     * while it is showing does nothing.
     */
    private void showIfAdd(final String searchStr) {
        // 提示新增

        if (mdialog == null) {
            mdialog = new MessageDialog(mContext, "货号为" + searchStr + "的商品不存在，是否立即建档？", "建档", "不建档",
                    0);
        }
        if (mdialog != null && !mdialog.isShowing()) {
            mdialog.setMessage("货号为" + searchStr + "的商品不存在，是否立即建档？");
            mdialog.show();
            mdialog.listenner = new MessageDialog.DialogLiatenner() {
                @Override
                public void sure() {
                    Intent itent = new Intent();
                    Bundle b = new Bundle();
                    // Without cloud data the new item carries only the searched code.
                    if (searchItem == null) {
                        searchItem = new Item();
                        searchItem.ItemCode = searchStr;
                    }
                    b.putSerializable("item", searchItem);
                    itent.setClass(mContext, LsAddGoodsActivity.class);
                    itent.putExtras(b);
                    // FlayAddGoodsReq and needResult are passed as extras with the request, and
                    // the result returns through onActivityResult with CREATE_ITEM.
                    itent.putExtra("isCreate", FlayAddGoodsReq);
                    itent.putExtra("needResult", "needResult");
                    startActivityForResult(itent, CREATE_ITEM);
                    mdialog.dismiss();
                }

                @Override
                public void cancel() {
                }
            };
        }
    }

    /**
     * 查询云端
     *
     * @param searchStr ： 条码值
     */
    public void searchFromCloud(final String searchStr) {
        // Cleared first so a prompt from this search cannot reuse the item from an earlier one.
        searchItem = null;
        ProgressBarUtil.showBar(mContext, R.string.PosAddSaleDialog_query);
        new Thread() {

            @Override
            public void run() {
                try {
                    JSONObject param = HttpHelper.getPostJson(mContext);
                    param.put("ItemCode", searchStr);
                    // A null result skips all branches below, so this thread sends no message of
                    // its own.
                    JSONObject object = HttpHelper.RequestWithReturn(mContext, "client/clientitems/CloudItemQuery", param, myMessageHandler);
                    if (object != null) {
                        String ItemType = object.getString("ItemType");
                        // "0": the cloud created the item, so its fields are built into a line and
                        // passed to FlayPrecisequery like a local hit.
                        if (ItemType.equalsIgnoreCase("0")) {
                            //云端开启了自动新增;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ProgressBarUtil.isShowing()) {
                                        ProgressBarUtil.dismissBar();
                                    }
                                }
                            });
                            JSONObject obj = new JSONObject(object.get("CreatedItem").toString());
                            chainSheetDetailDto scdetail = new chainSheetDetailDto();
                            scdetail.ItemId = obj.getLong("Id");
                            scdetail.ItemCode = obj.getString("ItemCode");
                            scdetail.ItemName = obj.getString("ItemName");
                            scdetail.UnitName = obj.getString("UnitName");
                            double packfactor = obj.getDouble("PackFactor");
                            if (packfactor < 1)
                                packfactor = 1;
                            scdetail.PackFactor = packfactor;
                            scdetail.Specification = obj.getString("Specification");

                            Message msg = Message.obtain();
                            msg.obj = scdetail;
                            msg.what = 1000;
                            msg.arg1 = FlayPrecisequery;
                            wsHandler.sendMessage(msg);
                        } else if (ItemType.equalsIgnoreCase("1")) {
                            // 云端查询到该商品，但未开启自动新增，弹出提示框提示是否立即新增
                            Gson gson = new Gson();
                            // "1": the cloud item is mapped onto Item with Gson for the
                            // create-item screen, and the user is asked whether to create it.
                            JSONObject obj = new JSONObject(object.get("CreatedItem").toString());
                            searchItem = gson.fromJson(obj.toString(), Item.class);
                            try {
                                // The cloud object names its key Id, while Item uses ItemId, so
                                // the id is copied by hand. A missing Id only logs.
                                searchItem.ItemId = obj.getLong("Id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // OriginalPrice starts equal to SalePrice for the item passed to the
                            // create screen.
                            searchItem.OriginalPrice = searchItem.SalePrice;
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG2;
                            msg.obj = searchStr;
                            myMessageHandler.sendMessage(msg);
                        } else {
                            // Besides the toast, ADD_ITEM_ACTION_MSG3 still opens the prompt to
                            // create the item.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBarUtil.dismissBar();
                                    Toast.makeText(mContext, "商户后台和云端未找到商品！", Toast.LENGTH_LONG).show();
                                }
                            });
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG3;
                            msg.obj = searchStr;
                            myMessageHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a malformed reply, ends in a 1001 message.
                    // myMessageHandler dismisses the bar and shows the text.
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, "查询错误"));
                }
            }
        }.start();


    }

    /**
     * Opens the add dialog for a line not yet on the sheet. It reports back with FlayItemAdd, and
     * without DeliveryType only a toast appears.
     */
    private void showItemDialog(chainSheetDetailDto obj) {
        if (DeliveryType == null) {
            Toast.makeText(mContext,"要货价格类型(要货门店)获取失败！",Toast.LENGTH_LONG).show();
        }else {
            itemdialog = new ReqOItemEditDialog(mContext, R.style.dialog, obj, wsHandler, FlayItemAdd, DeliveryType, 1);
            itemdialog.show();
            // As in the edit path, the keyboard is raised 200 ms later from a Timer thread that
            // cancels itself after one run.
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
    }

    /**
     * 审核要货单或调拨单
     *
     * @param order
     */
    private synchronized void AuditOrder(final chainSheetMasterDto order) {
        // Pending changes block the audit. Any entry in the three lists makes it save first.
        boolean isUpdate = !addlist.isEmpty();
        boolean isUpdate1 = !modifiedlist.isEmpty();
        boolean isUpdate2 = !deletelist.isEmpty();
        if (isUpdate | isUpdate1 | isUpdate2) {
            Toast.makeText(mContext, "单据未保存,请先保存", Toast.LENGTH_LONG).show();
            // After the toast, tv_save is clicked a second later. That starts a save only while
            // its label is 保存; in multi-select mode the click toggles select-all.
            tvAudit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvSave.performClick();
                }
            }, 1000);
        } else {
            ProgressBarUtil.showBar(mContext, "稍等..");
            new Thread() {
                @Override
                public void run() {//单据类型
                    // The audit needs a sheet type. When TransNo is null only a toast is shown,
                    // posted to the UI thread because this is a worker thread.
                    if (TransNo == null) {
                        // Toast 只能在主线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "单据类型未识别", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // Mapping examples: "要货单" or "yh" in any case gives "yh", and "调拨单" or
                        // "db" gives "db". The second check runs after the first, so a lower-case
                        // code wins if both could match.
                        if ("要货单".equals(TransNo.trim())) {
                            sheetype = "yh";
                        } else if ("调拨单".equals(TransNo.trim())) {
                            sheetype = "db";
                        }
                        if ("yh".equals(TransNo.trim().toLowerCase())) {
                            sheetype = "yh";
                        } else if ("db".equals(TransNo.trim().toLowerCase())) {
                            sheetype = "db";
                        }
                        // The request carries the sheet Id and its ModifiedCount from the last
                        // detail or save reply. The result returns under arg1
                        // FlayOrderAuditResult.
                        reqOrderHttp.onAuditOrder("client/clientchainsheet/approve", order.getId(), order.getModifiedCount(), FlayOrderAuditResult, sheetype);
                    }
                }
            }.start();

        }
    }

    MessageDialog mdialog;

    boolean isScan = false;
    /**
     * Request code for ScanstorkActivity. Only resultCode 8561 with this code is read in
     * onActivityResult.
     */
    int reqCode = 6;
    /**
     * Set when the user chooses to save from a back prompt. It lets FlayBackpress and a successful
     * audit also leave the screen.
     */
    boolean isBack = false;

    /**
     * Confirmation for editing an existing line. It is kept as a field so FlayPrecisequery can
     * tell whether it is still showing.
     */
    MessageDialog dialog = null;

    /**
     * tv_save and tv_audit act by their current label. 保存 and 审核 save and audit; any other label
     * means multi-select mode, where they select all and delete.
     */
    @OnClick({R.id.iv_wback, R.id.tv_save, R.id.iv_scan, R.id.iv_wback_q, R.id.iv_delete_title, R.id.tv_audit,
            R.id.iv_set, R.id.tv_delete_cancel, R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_scan: //扫码
                // Camera scan screen. Its code comes back through onActivityResult with reqCode.
                Intent intent = new Intent(this, ScanstorkActivity.class);
                startActivityForResult(intent, reqCode);
                break;

            case R.id.iv_set:
                // A second tap while the popup is open closes it, so the icon toggles the menu.
                if (!popWnd.isShowing()) {
                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.popselect, null);
                    View ly_delete = contentView.findViewById(R.id.ly_delete);
                    View ly_edit = contentView.findViewById(R.id.ly_edit);
                    View ly_selectitem = contentView.findViewById(R.id.ly_selectitem);
                    ly_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此单，确定吗？", "确定", "取消", 0);
                            dialog.listenner = new MessageDialog.DialogLiatenner() {
                                @Override
                                public void sure() {
                                    backgroundAlpha(1f);
                                    //删除单据
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // Deletes by the sheetid extra, not by order's Id, and
                                            // sends TransNo lower-cased and trimmed. The reply
                                            // arrives under arg1 FlayOrderDelete.
                                            reqOrderHttp.onOrderDelete("client/clientchainsheet/delete", FlayOrderDelete, id, TransNo.toLowerCase().trim());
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
                        public void onClick(View arg0) {
                            backgroundAlpha(1f);
                            // Each tap flips between the search row and the title row. Leaving
                            // edit mode also hides and empties the suggestions.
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
                        public void onClick(View arg0) {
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
                    ColorDrawable colordraw = new ColorDrawable(0);
                    popWnd.setBackgroundDrawable(colordraw);
                    // Dims the window while the popup is open. The dismiss listener and each menu
                    // entry restore full opacity.
                    backgroundAlpha(0.7f);
                    popWnd.showAsDropDown(ivSet, -50, 10);
                } else {
                    backgroundAlpha(1f);
                    popWnd.dismiss();
                }
                break;
            case R.id.iv_wback:
                // The prompt appears only with pending changes and at least one line. A new sheet
                // with nothing pending, or an empty sheet, just closes. A stored sheet with
                // nothing pending stays open and leaves edit and multi-select modes instead.
                boolean isAddOrder = addorder == 1;
                boolean isUpdate = !addlist.isEmpty();
                boolean isUpdate1 = !modifiedlist.isEmpty();
                boolean isUpdate2 = !deletelist.isEmpty();
                if (isAddOrder | isUpdate | isUpdate1 | isUpdate2) {
                    //有新增或有编辑
                    if (addlist.isEmpty() & modifiedlist.isEmpty() & deletelist.isEmpty()) {
                        // Reached only for a new sheet with no pending change, which closes
                        // without asking.
                        onBackPressed();
                    } else {
                        if (items.size() > 0) {
                            //判断如果有新增，弹出提示框提示是否保存
                            MessageDialog dialog = new MessageDialog(mContext, "存在新建单据或单据存在编辑，是否保存？", "确定", "取消", 0);
                            dialog.listenner = new MessageDialog.DialogLiatenner() {
                                @Override
                                public void sure() {
                                    // Marks the save-on-back flow, so the messages that follow can
                                    // close the screen.
                                    isBack = true;
                                    savedialog = new PurSaveDialog(mContext, R.style.dialog, wsHandler);
                                    savedialog.show();
                                }

                                @Override
                                public void cancel() {
                                    // Declining leaves multi-select mode and closes. The pending
                                    // lists are emptied in onDestroy.
                                    deleteCancel();
                                    onBackPressed();
                                }
                            };
                            dialog.show();
                        } else {
                            onBackPressed();
                        }
                    }
                } else {
                    // Nothing to save on a stored sheet: the first back tap resets the UI to the
                    // plain title view, with labels, badge, suggestions and row checkboxes all
                    // back to normal.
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

            case R.id.iv_wback_q:
                // Same prompt rules as iv_wback, except that a new sheet with nothing pending
                // closes at once.
                isUpdate = !addlist.isEmpty();
                isUpdate1 = !modifiedlist.isEmpty();
                isUpdate2 = !deletelist.isEmpty();
                if (isUpdate | isUpdate1 | isUpdate2) {
                    //有新增或有编辑
                    if (items.size() > 0) {
                        //判断如果有新增，弹出提示框提示是否保存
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
            case R.id.tv_save:
                if (tvSave.getText().toString().equals("保存")) {
                    // A save is offered only when at least one of the three change lists has an
                    // entry.
                    if (addlist.isEmpty() & modifiedlist.isEmpty() & deletelist.isEmpty()) {
                        Toast.makeText(mContext, "单据未发生修改", Toast.LENGTH_LONG).show();
                    } else {//保存要货单
                        erroritems.clear();
                        //先判断数量是否存在0
                        for (int i = 0; i < items.size(); i++) {
                            // A line with quantity 0 stops the save before the dialog opens. The
                            // user must fix or delete it first.
                            if (items.get(i).Qty == 0) {
                                ShowAlertMessage.ShowAlertDialog(this, "商品数量不能为0，请重新检查！");
                                return;
                            }
                        }
                        if (erroritems.size() == 0) {
                            Log.d("...", "items.size = " + items.size());
                            // The save dialog gets wsHandler, and message 110 there carries the
                            // memo text that starts the upload.
                            savedialog = new PurSaveDialog(mContext, R.style.dialog, wsHandler);
                            savedialog.show();
                        } else {
                            UnstorkListReqODialog udialog = new UnstorkListReqODialog(mContext, R.style.dialog, erroritems, wsHandler);
                            udialog.listenner = new UnstorkListReqODialog.DialogLiatenner() {
                                @Override
                                public void sure() {
                                    if (erroritems.size() > 0) {
                                        for (int i = 0; i < erroritems.size(); i++) {
                                            for (int j = 0; j < items.size(); j++) {
                                                if (erroritems.get(i).ItemId == items.get(j).ItemId) {
                                                    items.remove(j);
                                                    ReqOrderDetailItemAdapter.purSelectedlist.remove(0);
                                                    break;
                                                }
                                            }
                                        }
                                        ((ReqOrderDetailItemAdapter) lvDishProitem.getAdapter()).notifyDeleteSelected();
                                        int size = deletelist.size();
                                        int k1 = 0;
                                        for (int j = 0; j < erroritems.size(); j++) {
                                            for (int i = 0; i < size; i++) {
                                                if (erroritems.get(j).ItemId == deletelist.get(i).ItemId) {
                                                    k1++;
                                                }
                                            }
                                            if (k1 == 0) {//不存在 添加到删除列表
                                                deletelist.add(erroritems.get(j));
                                                refreshDeleteAmount(erroritems.get(j));
                                            }
                                            k1 = 0;
                                        }
                                    }

                                    //有异常单据提示，点击确定删除单据，并弹出保存框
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
                    //全选实现 加个标识位
                    if (isSelectedAll) {
                        // Select-all toggle: the label names the next action and the adapter marks
                        // or clears every row.
                        isSelectedAll = false;
                        tvSave.setText("全选");
                    } else {
                        isSelectedAll = true;
                        tvSave.setText("取消全选");
                    }

                    ((ReqOrderDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedAll(isSelectedAll);
                }

                break;
            case R.id.iv_delete_title:
                // Enters multi-select mode. tv_save and tv_audit become select-all and delete
                // until deleteCancel restores them.
                tvDeleteCancel.setVisibility(View.VISIBLE);
                tvSave.setText("全选");
                tvAudit.setText("删除");
                if (orderDetailAdapter != null) {
                    orderDetailAdapter.notifyShowChange(true);
                }
                ivDeleteTitle.setVisibility(View.GONE);
                break;

            case R.id.iv_search:
                // Searches at once with the current text, without waiting for the watcher delay.
                String ItemStr = etSearch.getText().toString().trim();
                searchText(ItemStr);
                break;
            case R.id.tv_delete_cancel:
                deleteCancel();
                break;
            case R.id.tv_audit:
                if (tvAudit.getText().toString().equals("审核")) {
                    AuditOrder(order);
                } else {//删除
                    // purSelectedlist holds one flag per row, indexed like items, so it must have
                    // at least one entry before anything can be deleted.
                    if (ReqOrderDetailItemAdapter.purSelectedlist.size() < 1) {
                        Toast.makeText(mContext, "请最少选择一个删除！", Toast.LENGTH_LONG).show();
                    } else {
                        MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此商品，确定吗？", "确定", "取消", 0);
                        dialog.listenner = new MessageDialog.DialogLiatenner() {

                            @Override
                            public void sure() {
                                // 要货单的逻辑删除
                                int size = ReqOrderDetailItemAdapter.purSelectedlist.size();
                                // First pass: the change lists and the total are updated without
                                // touching items, so the index i still matches the selection
                                // flags. Example: a selected new line (Id 0) leaves addlist, and a
                                // selected stored line (Id 77) enters deletelist, each subtracting
                                // Price times Qty.
                                List<Long> ItemIds = new ArrayList<Long>();
                                for (int i = 0; i < size; i++) {
                                    if (ReqOrderDetailItemAdapter.purSelectedlist.get(i)) {
                                        if (items.get(i).Id == 0) {
                                            // 说明选择的是新增商品的删除
                                            for (int j = 0; j < addlist.size(); j++) {
                                                if (addlist.get(j).ItemId == items.get(i).ItemId) {
                                                    refreshDeleteAmount(addlist.get(j));
                                                    addlist.remove(j);
                                                    ItemIds.add(items.get(i).ItemId);
                                                }
                                            }

                                        } else {
                                            // A stored line that was edited leaves modifiedlist,
                                            // so the save sends it only as a deletion.
                                            for (int k = 0; k < modifiedlist.size(); k++) {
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
                                // Second pass removes the collected ItemIds from items. Each
                                // removal also drops one entry from purSelectedlist, keeping its
                                // length equal to items.
                                for (int i = 0; i < ItemIds.size(); i++) {
                                    for (int j = 0; j < items.size(); j++) {
                                        if (ItemIds.get(i) == items.get(j).ItemId) {
                                            items.remove(j);
                                            ReqOrderDetailItemAdapter.purSelectedlist.remove(0);
                                            break;
                                        }
                                    }
                                }
                                ((ReqOrderDetailItemAdapter) lvDishProitem.getAdapter()).notifyDeleteSelected();
                                // Leaves multi-select mode through the same path as the cancel
                                // button.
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

            default:
                break;
        }
    }

    /**
     * 取消删除
     */
    private void deleteCancel() {
        // Restores the normal labels and hides the badge and row checkboxes. It does not touch the
        // change lists.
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
     * Sets the whole window's alpha, from 0 (fully transparent) to 1 (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // Overridden only to call the platform behaviour, which finishes the activity.
        super.onBackPressed();
    }

    /**
     * Request codes used as arg1 for the branch and detail replies, and the isCreate extra for the
     * create-item screen.
     */
    private static final int FlayPreQueryBranchs = 2131234;
    private static final int FlayPreQueryOrderDetail = 106;
    private static final int FlayAddGoodsReq = 104;//商品增加跳转界面传递标识
    /*
     * 收银机品牌判断进行扫码
     */
    private String isN900 = SysParm.getSystem("posType", "0");
    private BeepManager beepManager;
    /**
     * Handles two barcode broadcasts. The first plays a beep, uses the msg extra, and relies on
     * beepManager having been built in onResume. The second strips carriage returns from
     * key_barcode_string. Both fill the box and search.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jl.codedata")) {
                beepManager.playBeepSoundAndVibrate();
                String code = intent.getStringExtra("msg");
                Log.i("code1", code);
                etSearch.setText(code);
                searchText(code);
            }
            if (intent.getAction().equals("action_barcode_broadcast")) {
                String code2 = intent.getExtras().getString("key_barcode_string");
                code2 = code2.replace("\r", "");
                Log.i("code2", code2);
                etSearch.setText(code2);
                searchText(code2);
            }
        }
    };

    /**
     * Set-up per posType: "80" binds the printer service, "8610" registers the battery receiver
     * and opens ScanConnect with hander, "6" starts the barcode service, and "960" builds the scan
     * presenter used in onResume and onPause.
     */
    private void initS900() {
        if (isN900.equals("80")) {
            // 打印机
            LklPrinter.bindService(mContext);
        }
        if (isN900.equals("8610")) {
            // 广播接受服务
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Only this path registers the battery receiver, so onDestroy unregisters it only when
            // it is non-null.
            receiver = new BatteryInfoBroadcastReceiver();
            registerReceiver(receiver, batteryLevelFilter);
            // 绑定扫码服务
            scan = new ScanConnect(this, hander);
        }
        if (isN900.equals("6")) {//绑定扫码服务
            // The service receives TONE under KEY_ACTION. Its scans arrive as
            // action_barcode_broadcast, registered in onResume.
            intentService.putExtra(KEY_ACTION, TONE);
            startService(intentService);
        }
        if (isN900.equals("960")) {
            ldPresenter = new LDScanPresenter(scanView);
        }
    }

    /**
     * ChangeAmount is the signed change in the line's amount, as set by the dialog, so adding it
     * keeps the total correct for both new and edited lines.
     */
    public void refreshAddAmount(chainSheetDetailDto ssd) {
        order.setAmount(order.getAmount() + ssd.ChangeAmount);
        setTextMoneyD00(tvAmount, order.getAmount());
    }

    /**
     * Same arithmetic as for an added line. The separate name only marks where it is called from.
     */
    public void refreshUpdateAmount(chainSheetDetailDto ssd) {
        order.setAmount(order.getAmount() + ssd.ChangeAmount);
        setTextMoneyD00(tvAmount, order.getAmount());
    }

    /**
     * Recomputes the line amount before subtracting it. Example: Price 2.5 and Qty 4 give 10, so a
     * total of 30 drops to 20.
     */
    public void refreshDeleteAmount(chainSheetDetailDto ssd) {
        ssd.Amount = ssd.Price * ssd.Qty;
        order.setAmount(order.getAmount() - ssd.Amount);
        setTextMoneyD00(tvAmount, order.getAmount());
    }

    /**
     * Shows the value rounded to two decimals through ExtFunc.round0d00. When
     * HasInPriceCreateGrant is "N", the text is replaced by "--", so amounts stay hidden.
     */
    public void setTextMoneyD00(TextView tv, Double money) {
        tv.setText(ExtFunc.round0d00(money, 2) + "");
        if (("N").equals(Constant.HasInPriceCreateGrant)) {
            tv.setText("--");

        }
    }

    private LDScanPresenter ldPresenter;
    // 扫码回调
    private Scanview scanView = new Scanview() {

        // Scan result from the posType "960" presenter. It fills the box and searches at once.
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
    protected void onResume() {
        // Scanner hooks attached on every resume are released in onPause for the same posType, so
        // a receiver is never registered twice.
        super.onResume();
        if (isN900.equals("500")) {
            beepManager = new BeepManager((Activity) mContext);
            // 条形码广播接收
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jl.codedata");
            registerReceiver(mReceiver, intentFilter);
        } else if (isN900.equals("900")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Connecting blocks, so it runs on its own thread.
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
     * Static and shared by all instances. disconnect sets it to null and connectDevice fetches it
     * again, so each resume on posType "900" works with a fresh manager.
     */
    private static DeviceManager deviceManager = ConnUtils.getDeviceManager();

    /**
     * Disconnects on a worker thread and drops the reference. Errors are ignored because the
     * screen is going away.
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

    @Override
    protected void onPause() {
        // Undoes onResume's registration for the same posType. Each unregisterReceiver matches the
        // registerReceiver made there.
        super.onPause();
        if (isN900.equals("500")) {
            unregisterReceiver(mReceiver);
        } else if (isN900.equals("900")) {
            disconnect();
        } else if (isN900.equals("6")) {
            unregisterReceiver(mReceiver);
        } else if (isN900.equals("960")) {
            ldPresenter.unbindDeviceService();
        }
    }

    /**
     * Receives ScanConnect events for posType "8610". 2 is a scanned code with a beep, 3 a lost
     * link, 4 a toast text, and 1451 a code without a beep.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // NLbeepManager is built in connectDevice.
                    NLbeepManager.playBeepSoundAndVibrate();
                    etSearch.setText(msg.obj + ""); //商品条码
                    searchText(msg.obj + "");
                    break;
                case 3: // 设备链接异常断开
                    ShowToast.Showtoast(mContext, "设备链接异常断开！");
                    break;
                case 4: // 用于提示Toast信息
                    ShowToast.Showtoast(mContext, msg.obj.toString());
                    break;
                case 1451:
                    etSearch.setText(msg.obj + "");
                    searchText(msg.obj + "");
                    break;
            }
        }

    };


    private BeepManager NLbeepManager;
    private ScanConnect scan;

    /**
     * 连接设备
     */
    public void connectDevice() {
        // Exceptions from init and connect are swallowed, so a failed connection only means no
        // scans arrive.
        try {
            deviceManager = ConnUtils.getDeviceManager();
            NLbeepManager = new BeepManager((Activity) mContext);
            // The driver is named by class name, and the listener toasts when a connection-close
            // event reports failure.
            deviceManager.init(mContext,
                    "com.newland.me.K21Driver",
                    new NSConnV100ConnParams(), // 定义连接参数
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
                            // No UI handler is supplied to the listener.
                            return null;
                        }
                    });
            deviceManager.connect();
            deviceManager.getDevice().setBundle(new NSConnV100ConnParams());

        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two results are handled: a camera scan (reqCode with resultCode 8561) and a created item
        // (CREATE_ITEM with CREATE_ITEM_RZ). Other results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == reqCode && resultCode == 8561) {
			String code = data.getStringExtra("code");
			// Setting the text also fires the watcher. The direct searchText call gives an
			// immediate result, and the watcher repeats it 200 ms later.
			etSearch.setText(code);
			searchText(code);
        } else if (requestCode == CREATE_ITEM && resultCode == LsAddGoodsActivity.CREATE_ITEM_RZ) {
            // The created item becomes a line candidate and goes through FlayPrecisequery. It is
            // used only while the search box still holds text, and it opens the add dialog if the
            // item is not on the sheet.
            Item item = (Item) data.getExtras().getSerializable("item");
            chainSheetDetailDto scdetail = new chainSheetDetailDto();
            scdetail.ItemId = item.ItemId;
            scdetail.ItemCode = item.ItemCode;
            scdetail.ItemName = item.ItemName;
            scdetail.UnitName = item.UnitName;
            double packfactor = item.PackFactor;
            if (packfactor < 1)
                packfactor = 1;
            scdetail.PackFactor = packfactor;
            scdetail.Specification = item.Specification;
            Message msg = Message.obtain();
            msg.obj = scdetail;
            msg.what = 1000;
            msg.arg1 = FlayPrecisequery;
            wsHandler.sendMessage(msg);
        }
    }

    /**
     * Stores the battery level as a percentage in ConstantUtil.level. It is registered only for
     * posType "8610".
     */
    public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The level is scaled with integer arithmetic. Example: level 45 of scale 50 gives 45
            // * 100 / 50 = 90.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // 获取当前电量
                ConstantUtil.level = intent.getIntExtra("level", 0);
                // 电量的总刻度
                int scale = intent.getIntExtra("scale", 0);
                // 把它转成百分比
                ConstantUtil.level = ((ConstantUtil.level * 100) / scale);
            }
        }
    }

    private BatteryInfoBroadcastReceiver receiver;

    /**
     * Implicit intent for the barcode service, started with the TONE extra for posType "6".
     */
    private Intent intentService = new Intent(
            "com.hyipc.core.service.barcode.BarcodeService2D");

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The battery receiver exists only on the "8610" path, hence the null check.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // The change lists are static and shared with any other instance, so clearing them here
        // drops any unsaved changes along with this screen.
        items.clear();
        deletelist.clear();
        likelist.clear();
        modifiedlist.clear();
        addlist.clear();
        erroritems.clear();
        // Static view references are cleared only if they still point at this instance's views, so
        // a newer screen's references are kept.
        if (lv_likequery == findViewById(R.id.lv_likequery)) {
            lv_likequery = null;
        }
        if (tvDeleteSize == findViewById(R.id.tv_deleteSize)) {
            tvDeleteSize = null;
        }
    }
}
