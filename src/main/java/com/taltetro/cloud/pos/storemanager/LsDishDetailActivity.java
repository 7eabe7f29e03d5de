/*
 * Shows one stock-check sheet, lets the user add, edit and delete its item rows, and saves the
 * changes to the server. Codes come from the search box, from ScanstorkActivity or from a device
 * scanner picked by the posType setting, and they all end in searchText, which queries the local
 * Items table and posts a single match to stockdishHandler. That handler is the hub: it takes
 * LsDishHttp replies and row edits from the adapter and dialogs, and it keeps the static addlist,
 * modifiedlist and deletelist that the save request sends. A successful save or onDestroy empties
 * those lists.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.taltetro.cloud.pos.ScanInitActivity;
import com.taltetro.cloud.pos.util.ConstantUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ToastUtils;
import com.taltetro.helper.view.InScroListView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.presenter.LDScanPresenter;
import com.taltetro.presenter.Scanview;
import com.taltetro.tdhelper.CheckDetail;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.LsdishBatch;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockCheckDetailDto;
import com.taltetro.tdhelper.StockCheckDto;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.LsLikeItemAdapter;
import com.taltetro.tdhelper.adapter.LsOrderDetailItemAdapter;
import com.taltetro.tdhelper.net.LsDishHttp;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.scan.BeepManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/*盘点单详情*/

public class LsDishDetailActivity extends ScanInitActivity {
    public  String Tag = this.getClass().getSimpleName();
    /**
     * KEY_ACTION and TONE form the extra that initS900 puts on intentService before starting the
     * barcode service for posType "6".
     */
    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String TONE = "TONE=100";
    /**
     * Message.what codes handled by stockdishHandler. FlayItemAdd and FlayItemUpdate also go to
     * LsDishItemEditDialog as its reply code. FlayOrderDelete is the request code for the delete
     * call, so its reply arrives under what 1000 with the code in arg1, as does
     * FlayOrderAuditResult.
     */
    public final static int FlayItemAdd = 203;
    public final static int FlayItemUpdate = 201;
    public final static int FlayOrderDelete = 202;
    public final static int FlaySelecteCount = 204;
    public final static int FlaySelecteAll = 205;
    public final static int FlayOrderAuditResult = 207;
    public static final int FlayBackpress = 208;

    /**
     * Intent extra key for the LsdishBatch that onCreate reads when addorder is 1, meaning a new
     * sheet is being built for that batch.
     */
    public static String Dishbatch = "dishbatch";
    /**
     * Sheet id from the "sheetid" extra, -1 when absent. A value other than -1 starts the detail
     * query in onCreate, and the delete menu item sends it.
     */
    long id;
    /**
     * Toggled by the edit item of the iv_set menu and cleared by the back arrow; it decides which
     * title bar is visible.
     */
    boolean isEdit;
    /**
     * Time of the latest text change in etSearch. webthread compares the current time against it
     * so that only a pause in typing runs a search.
     */
    long cur_time;
    @BindView(R.id.ly_save)
    LinearLayout lySave;
    @BindView(R.id.tv_sheetno)
    TextView tvSheetno;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ly_et_title)
    LinearLayout lyEtTitle;
    @BindView(R.id.ly_querytitle)
    LinearLayout lyQuerytitle;
    @BindView(R.id.iv_delete_title)
    ImageView ivDeleteTitle;
    @BindView(R.id.tv_selectall)
    TextView tvSelectall;
    /**
     * Static and looked up with findViewById rather than bound; it shows how many rows are
     * selected for deletion and is hidden when that count is zero.
     */
    public static TextView tvDeleteSize;
    @BindView(R.id.tv_delete_cancel)
    TextView tvDeleteCancel;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tv_batchno)
    TextView tvBatchno;
    @BindView(R.id.iv_set)
    ImageView ivSet;
    /**
     * Sheet header. For a new sheet it is built from the batch in onCreate, reply 106 replaces it
     * with the server copy, and reply 107 writes the new id, number, version and date into it.
     */
    StockCheckDto order;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    /**
     * Static list of search matches, shown only when searchText finds more than one item; the
     * adapter it gets posts back to stockdishHandler.
     */
    public static ListView lv_likequery;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.lv_dish_proitem)
    InScroListView lvDishProitem;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.ly_empty)
    LinearLayout lyEmpty;
    @BindView(R.id.v_empty)
    View vEmpty;
    @BindView(R.id.sv_detail)
    ScrollView svDetail;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.iv_wback_q)
    ImageView iv_wback_q;
    /**
     * Debounces the search box: each change stamps cur_time and re-posts webthread delaytime ms
     * later, cancelling the pending post, so a burst of keystrokes or a scanner filling the box
     * leads to one search.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;//监听前的文本

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i(Tag, "afterTextChanged " + s.toString());
            // The stamp must be taken before posting so that webthread sees the latest edit time
            // when it runs.
            cur_time = System.currentTimeMillis();
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };
    /**
     * Used both as the post delay and as the minimum quiet time that webthread requires before it
     * searches.
     */
    int delaytime = 200;
    /**
     * Created on the thread that builds the activity, so runnables posted to it, webthread
     * included, run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Only ever posted to handler as a Runnable and never started, so run executes on the main
     * thread and may touch etSearch directly.
     */
    private Thread webthread = new Thread(new Runnable() {

        @Override
        public void run() {
            long curtime = System.currentTimeMillis();
            Log.i(Tag,
                    (curtime - cur_time) + "<------------------Thread id "
                            + Thread.currentThread().getId());
            // Searches only if no edit came within delaytime. Example: edits at 0 ms and 150 ms
            // leave one post due at 350 ms; it finds 350 - 150 = 200, which is not below 200, so
            // the search runs.
            if (curtime - cur_time >= delaytime) {
                String ItemStr = etSearch.getText().toString().trim();
                searchText(ItemStr);

            }
        }
    });

    /**
     * Rows listed in LsUnstorkListDialog before a save. When it is non-empty the save button shows
     * that dialog first, and accepting it drops those rows and queues them for deletion.
     */
    public List<StockCheckDetailDto> erroritems = new ArrayList<>();
    /**
     * Current search matches turned into detail rows; cleared whenever the match list is hidden.
     */
    private List<StockCheckDetailDto> likelist = new ArrayList<>();
    /**
     * Rows shown in lvDishProitem, with the newest additions at index 0. Its positions are meant
     * to follow those of LsOrderDetailItemAdapter.Selectedlist.
     */
    public List<StockCheckDetailDto> items = new ArrayList<>();
    /**
     * Pending changes sent by the save request: saved rows to delete, saved rows edited, and
     * unsaved rows (Id 0) added. Being static, they are shared by every instance until a save with
     * Code 0 or onDestroy clears them.
     */
    public static List<StockCheckDetailDto> deletelist = new ArrayList<>();
    public static List<StockCheckDetailDto> modifiedlist = new ArrayList<>();
    public static List<StockCheckDetailDto> addlist = new ArrayList<>();
    /**
     * Allowed categories (feild_checkrange 1) or brands (2) by id; searchText keeps only items
     * that match one of them. Any other range value means no filter.
     */
    public List<CheckDetail> feild_checkDetails;
    public int feild_checkrange;
    private LsDishHttp dishhttp;
    LsDishItemEditDialog itemdialog;
    LsOrderDetailItemAdapter orderDetailAdapter;
    /**
     * 1 when a new sheet is being created from a batch, -1 when the extra is missing. Several
     * steps show or hide the empty-state and header views based on it.
     */
    int addorder;
    /**
     * Sheet status from the intent. Only 0, on an existing sheet, shows the menu and save bar, and
     * the value is passed to the row adapter.
     */
    int status;
    PopupWindow popWnd;
    View ly_bt;
    private Context mContext;
    private LsdishBatch batch;
    /**
     * Preference read in initSharePreUtil, default "0". With "0" every match opens an edit dialog;
     * any other value counts one unit straight away.
     */
    private String scanWithDailogStatus;
    /**
     * Runs on the main thread and takes three kinds of message: server replies (what 1000 with the
     * request code in arg1, or 1001, 1002 and 1007 for errors), row events from the adapter and
     * dialogs, and the save trigger 110.
     */
    private final Handler stockdishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            // Read before the switch so that case 101 can tell whether the box was cleared after
            // the search began.
            String ItemCode = etSearch.getText().toString().trim();
            JSONObject jsobj;
            String Message1 = "";
            int code;
            switch (msg.what) {
                // The save request runs on a new thread because LsDishHttp does network work; its
                // reply comes back as what 1000 with arg1 107. A missing order is created so the
                // memo has somewhere to go.
                case 110:
                    //保存盘点单，msg.obj为备注
                    if (order == null) order = new StockCheckDto();
                    order.setMemo(msg.obj.toString());
                    ProgressBarUtil.showBar(mContext, "正在保存...");
                    new Thread() {
                        @Override
                        public void run() {
                            dishhttp.onDishUpdate("client/clientstockcheck/savesheet",
                                    107, order, addlist, modifiedlist, deletelist);
                        }
                    }.start();
                    break;
                // Records an edited row in the right pending list. A row already in modifiedlist
                // is swapped for the new object and moves to the end. Otherwise a row with Id 0
                // (never saved) replaces its addlist entry or is appended, and a saved row is
                // appended to modifiedlist. Example: a new row with ItemId 7 edited twice leaves
                // exactly one addlist entry for 7.
                case FlayItemUpdate:
                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();
                    etSearch.setText("");
                    ivDelete.setVisibility(View.GONE);
                    ivScan.setVisibility(View.VISIBLE);
                    // The empty-modifiedlist branch below repeats the same addlist or modifiedlist
                    // rule, just without first scanning modifiedlist.
                    if (modifiedlist != null) {
                        if (modifiedlist.size() > 0) {
                            boolean hasId = false;
                            int i;
                            for (i = 0; i < modifiedlist.size(); i++) {
                                if (modifiedlist.get(i).ItemId == ((StockCheckDetailDto) msg.obj).ItemId) {
                                    modifiedlist.remove(i);
                                    modifiedlist.add(((StockCheckDetailDto) msg.obj));
                                    hasId = true;
                                    break;
                                }
                            }
                            if (!hasId) {
                                if (((StockCheckDetailDto) msg.obj).Id == 0) {
                                    for (i = 0; i < addlist.size(); i++) {
                                        if (addlist.get(i).ItemId == ((StockCheckDetailDto) msg.obj).ItemId) {
                                            // isExist is a field used as a scratch flag, so it
                                            // must be reset to false after each use or the next
                                            // update would skip its add.
                                            isExist = true;
                                            addlist.remove(i);
                                            addlist.add(((StockCheckDetailDto) msg.obj));
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        addlist.add(((StockCheckDetailDto) msg.obj));
                                    }
                                    isExist = false;
                                } else {
                                    modifiedlist.add((StockCheckDetailDto) msg.obj);
                                }
                            }
                        } else {
                            if (((StockCheckDetailDto) msg.obj).Id == 0) {
                                for (int i = 0; i < addlist.size(); i++) {
                                    if (addlist.get(i).ItemId == ((StockCheckDetailDto) msg.obj).ItemId) {
                                        isExist = true;
                                        addlist.remove(i);
                                        addlist.add(((StockCheckDetailDto) msg.obj));
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    addlist.add(((StockCheckDetailDto) msg.obj));
                                }
                                isExist = false;
                            } else {
                                modifiedlist.add((StockCheckDetailDto) msg.obj);
                            }

                        }
                    }
                    // msg.arg1 is the row position. The adapter marks it current, then the list
                    // refreshes and scrolls to it.
                    orderDetailAdapter.setCurrenPosition(msg.arg1);
                    ((BaseAdapter) lvDishProitem.getAdapter()).notifyDataSetChanged();
                    lvDishProitem.setSelection(msg.arg1);
                    lvDishProitem.smoothScrollToPosition(msg.arg1);
                    // Focus goes back to the search box after one second so that the next scan
                    // lands there.
                    etSearch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etSearch.requestFocus();
                        }
                    }, 1000);
                    break;
                // Error replies: each first dismisses the progress bar the request showed, then
                // shows msg.obj in a dialog whose title names the failure (operation failed,
                // network error or timeout).
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败",
                            "" + msg.obj, 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "访问网络异常",
                            "" + msg.obj, 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时",
                            "" + msg.obj, 0);
                    break;
                // Successful replies, dispatched on arg1, which carries the request code given to
                // LsDishHttp or 101 from searchText.
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    switch (msg.arg1) {
                        // A single search match. If the box is already empty, only the icons are
                        // reset. An item already in items is, with scanWithDailogStatus "0",
                        // offered for editing; otherwise its CheckQty rises by one and goes
                        // through FlayItemUpdate. An item not yet on the sheet is added.
                        case 101:
                            lv_likequery.setVisibility(View.GONE);
                            if(TextUtils.isEmpty(ItemCode)){
                                ivDelete.setVisibility(View.GONE);
                                ivScan.setVisibility(View.VISIBLE);
                                break;
                            }
                            ivDelete.setVisibility(View.VISIBLE);
                            ivScan.setVisibility(View.GONE);
                            try {
                                StockCheckDetailDto scDetail = (StockCheckDetailDto) msg.obj;
                                int index = -1;
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).ItemId == scDetail.ItemId) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index != -1) {
                                    if ("0".equals(scanWithDailogStatus)) {
                                        showEditRepeatProduct(index);
                                    } else {
                                        Message ms = Message.obtain();
                                        // LargeQty is recomputed as CheckQty / PackFactor and
                                        // passed to ExtFunc.round0d00 with 1. Example: CheckQty 11
                                        // with PackFactor 12 becomes 12, giving 12 / 12 = 1 before
                                        // rounding.
                                        items.get(index).CheckQty++;
                                        items.get(index).LargeQty = ExtFunc.round0d00(items.get(index).CheckQty
                                                / items.get(index).PackFactor, 1);
                                        ms.obj = items.get(index);
                                        ms.arg1 = index;
                                        ms.what = FlayItemUpdate;//更新
                                        stockdishHandler.sendMessage(ms);
                                        // For a new sheet the empty-state view is hidden once a
                                        // row exists.
                                        if (addorder == 1) {
                                            lyEmpty.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // While the item edit dialog is showing, a further scan of a
                                    // new item is dropped instead of opening a second dialog.
                                    if (itemdialog == null) AddOneDishItem(scDetail);
                                    else if (!itemdialog.isShowing()) AddOneDishItem(scDetail);
                                }
                            } catch (Exception o) {
                            }

                            break;
                        // Reply to the detail query from onCreate. On Code 0 it rebuilds order
                        // from Master, maps the CheckRange label to feild_checkrange (category 1,
                        // brand 2), loads the allowed ids from CheckDetail when that string is
                        // neither empty nor "null", then rebuilds items from Detail. Code 1 shows
                        // the server message.
                        case 106:
                            //设置盘点商品
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                code = jsobj.getInt("Code");
                                Message1 = jsobj.getString("Message");
                                if (code == 0) {
                                    JSONObject orderjso = jsobj.getJSONObject("Master");
                                    order = new StockCheckDto();
                                    order.setId(orderjso.getLong("Id"));
                                    order.setCheckId(orderjso.getLong("CheckId"));
                                    order.setCheckBatchNo(orderjso.getString("CheckBatchNo"));
                                    order.setModifiedCount(orderjso.getInt("ModifiedCount"));
                                    order.setSheetNo(orderjso.getString("SheetNo"));
                                    order.setStatus(orderjso.getInt("Status"));
                                    order.setOperName(orderjso.getString("OperName"));
                                    order.setOperDate(orderjso.getString("OperDate"));
                                    order.setApproveName(orderjso.optString("ApproveName"));
                                    order.setApproveDate(orderjso.getString("ApproveDate"));
                                    order.setMemo(orderjso.getString("Memo"));
                                    order.setCheckRange(orderjso.getString("CheckRange"));
                                    if ("类别盘点".equals(orderjso.getString("CheckRange"))) {
                                        feild_checkrange = 1;
                                    } else if ("品牌盘点".equals(orderjso.getString("CheckRange"))) {
                                        feild_checkrange = 2;
                                    }
                                    String jsoAstr = orderjso.getString("CheckDetail");
                                    if (!TextUtils.isEmpty(jsoAstr) && !"null".equals(jsoAstr)) {
                                        JSONArray jsoA = new JSONArray(jsoAstr);

                                        for (int i = 0; i < jsoA.length(); i++) {
                                            CheckDetail checkDetail = new CheckDetail();
                                            checkDetail.setId(jsoA.getJSONObject(i).getLong("Id"));
                                            checkDetail.setCode(jsoA.getJSONObject(i).getString("Code"));
                                            checkDetail.setName(jsoA.getJSONObject(i).getString("Name"));
                                            order.checkDetails.add(checkDetail);
                                        }
                                        feild_checkDetails = order.checkDetails;
                                    }
                                    tvSheetno.setText("盘点单号: " + order.getSheetNo());
                                    tvBatchno.setText(order.getCheckRange() + ": " + order.getCheckBatchNo());
                                    tvTime.setText("制单时间: " + order.getOperDate());
                                    // items is cleared first so that a repeated load does not
                                    // duplicate rows. The adapter is then recreated with status,
                                    // which controls how the rows behave.
                                    JSONArray Itemsjson = jsobj.getJSONArray("Detail");
                                    items.clear();
                                    for (int i = 0; i < Itemsjson.length(); i++) {
                                        StockCheckDetailDto pro = new StockCheckDetailDto();
                                        JSONObject projso = Itemsjson.getJSONObject(i);
                                        pro.Id = projso.getLong("Id");
                                        pro.ItemId = projso.getLong("ItemId");
                                        pro.PackFactor = projso.getDouble("PackFactor");
                                        pro.LargeQty = projso.getDouble("LargeQty");
                                        pro.CheckQty = projso.getDouble("CheckQty");
                                        pro.ItemCode = projso.getString("ItemCode");
                                        pro.ItemName = projso.getString("ItemName");
                                        pro.UnitName = projso.getString("UnitName");
                                        items.add(pro);
                                    }
                                    orderDetailAdapter = new LsOrderDetailItemAdapter(items, mContext, stockdishHandler,status);
                                    lvDishProitem.setAdapter(orderDetailAdapter);
                                } else if (code == 1) {
                                    Toast.makeText(mContext, Message1, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Reply to the save request. On Code 0 the header takes the server's id,
                        // number, version and date. A usable SheetNo shows success and closes the
                        // screen; otherwise the server message is shown. Either way the pending
                        // lists are cleared, because the server now holds them.
                        case 107:
                            try {
                                Log.i(Tag, "FlayDishSave " + msg.obj);
                                jsobj = new JSONObject(msg.obj.toString());
                                code = jsobj.getInt("Code");
                                Message1 = jsobj.getString("Message");
                                if (code == 0) {
                                    long SheetId = jsobj.getLong("SheetId");
                                    String SheetNo = jsobj.optString("SheetNo");
                                    String OperDate = jsobj.optString("OperDate");
                                    int verNo = jsobj.getInt("ModifiedCount");
                                    if (order == null) order = new StockCheckDto();
                                    tvSheetno.setText("盘点单号:" + SheetNo);
                                    tvTime.setText("制单时间:" + OperDate);
                                    order.setId(SheetId);
                                    order.setSheetNo(SheetNo);
                                    order.setModifiedCount(verNo);
                                    order.setOperDate(OperDate);
                                    if (!"".equals(SheetNo) && !"null".equals(SheetNo)) {
                                        ToastUtils.ToastMessage(LsDishDetailActivity.this, "保存成功");
                                        finish();
                                    } else {
                                        Toast.makeText(mContext, Message1, Toast.LENGTH_LONG).show();
                                    }
                                    addlist.clear();
                                    modifiedlist.clear();
                                    deletelist.clear();
                                } else if (code == 1) {
                                    Toast.makeText(mContext, Message1, Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // The delete succeeded, so the screen closes.
                        case FlayOrderDelete:
                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        // getString throws when a key is missing, so success is shown and the
                        // screen closes only when both ApproverId and ApproveDate are present.
                        // isBack is checked afterwards even when parsing failed.
                        case FlayOrderAuditResult:
                            Log.i(Tag, "msg.obj_OK=" + msg.obj);
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                String ApproverId = jsobj.getString("ApproverId");
                                jsobj.getString("ApproverName");
                                String ApproveDate = jsobj.getString("ApproveDate");
                                if (!(ApproverId == null) && !(ApproveDate == null)) {
                                    ToastMessage("提交并审核成功");
                                    finish();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isBack) onBackPressed();
                            break;
                        default:
                            break;
                    }
                    break;

                // Adds a new row. For a new sheet the first add reveals the header, save bar and
                // delete icon (the icon only outside multi-select). The row goes into addlist and
                // to the top of items.
                case FlayItemAdd:
                    //添加单品
                    if (addorder == 1) {//盘点单
                        if (!tvDeleteCancel.isShown())
                            ivDeleteTitle.setVisibility(View.VISIBLE);
                        vEmpty.setVisibility(View.GONE);
                        lySave.setVisibility(View.VISIBLE);
                        tvSheetno.setVisibility(View.VISIBLE);
                        tvBatchno.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.VISIBLE);
                        tvBatchno.setText("盘点批号:" + order.getCheckBatchNo());

                    }
                    lv_likequery.setVisibility(View.GONE);
                    likelist.clear();
                    etSearch.setText("");
                    ivDelete.setVisibility(View.GONE);
                    ivScan.setVisibility(View.VISIBLE);
                    addlist.add((StockCheckDetailDto) msg.obj);
                    items.add(0, (StockCheckDetailDto) msg.obj);
                    // The first row creates the adapter with status 0, since none existed before;
                    // later rows only refresh the existing one.
                    if(items.size()==1){
                        orderDetailAdapter = new LsOrderDetailItemAdapter(items, mContext, stockdishHandler,0);
                        lvDishProitem.setAdapter(orderDetailAdapter);
                    }else{
                        ((LsOrderDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedChange();
                    }
                    etSearch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etSearch.requestFocus();
                        }
                    }, 1000);
                    break;
                // msg.obj is the boxed selection count. Example: 3 shows "3", and 0 hides the
                // badge.
                case FlaySelecteCount:
                    tvDeleteSize.setVisibility(View.VISIBLE);
                    tvDeleteSize.setText((int) msg.obj + "");
                    if(((int) msg.obj == 0)){
                        tvDeleteSize.setVisibility(View.GONE);
                    }
                    break;
                // msg.obj is a boxed boolean. When all rows are selected the badge shows the
                // adapter's Selectedlist size; otherwise it is hidden.
                case FlaySelecteAll:
                    if ((boolean) msg.obj) {
                        tvDeleteSize.setVisibility(View.VISIBLE);
                        tvDeleteSize.setText(LsOrderDetailItemAdapter.Selectedlist.size() + "");
                    } else {
                        tvDeleteSize.setVisibility(View.GONE);
                    }
                    break;
                // isBack is set only when the user chose to save while leaving, so the back
                // navigation happens after that save's flow.
                case FlayBackpress:
                    if (isBack) onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
    DishSaveDialog savedialog;
    /**
     * The dialog from showEditRepeatProduct, kept so that repeated scans of the same item do not
     * stack several dialogs.
     */
    MessageDialog dialog = null;
    boolean isExist;
    boolean isSelectedAll;
    /**
     * Request code for ScanstorkActivity, matched in onActivityResult.
     */
    int reqCode = 6;
    /**
     * Set by the save-on-exit prompts; the audit-result and FlayBackpress cases then go back once
     * they finish.
     */
    boolean isBack = false;

    /**
     * Static, so shared by all instances. connectDevice replaces it and disconnect sets it to
     * null. Both run on the single-thread deviceExecutor, so a disconnect from onPause and a
     * connect from onResume happen in order.
     */
    private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
    private static final ExecutorService deviceExecutor = Executors.newSingleThreadExecutor();

    long feildId;
    /**
     * Receives scanner events from ScanConnect and connectDevice. 1451 and 2 put the code in the
     * box and search (2 also beeps through NLbeepManager, which connectDevice creates); 3 and 4
     * show a toast.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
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
                default:
                    break;
            }
        }
    };
    /**
     * Explicit action of the barcode service started in initS900 for posType "6".
     */
    private Intent intentService = new Intent("com.hyipc.core.service.barcode.BarcodeService2D");
    private BatteryInfoBroadcastReceiver receiver;
    private ScanConnect scan;
    private LDScanPresenter ldPresenter;
    /**
     * Callback handed to LDScanPresenter for posType "960". A result fills the box and searches; a
     * failure is ignored.
     */
    private Scanview scanView = new Scanview() {

        @Override
        public void success(String result) {
            // 显示条码信息
            Log.i("code1", result);
            etSearch.setText(result);
            searchText(result);
        }

        @Override
        public void fail() {
        }
    };
    /**
     * posType from SysParm, default "0". initS900, onResume and onPause compare it with fixed
     * values to pick one scanner path; "0" matches none of them.
     */
    private String isN900 =SysParm.getSystem("posType","0");

    /**
     * Registered in onResume for posType "500" (action com.jl.codedata) or "6"
     * (action_barcode_broadcast) and unregistered in onPause. Both actions fill the box and
     * search.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jl.codedata")) {
                beepManager.playBeepSoundAndVibrate();
                String stringExtra = intent.getStringExtra("msg");
                Log.i("code1", stringExtra);
                etSearch.setText(stringExtra);
                searchText(stringExtra);
            }

            if (intent.getAction().equals("action_barcode_broadcast")) {
                Bundle bundle = intent.getExtras();
                String codestrBarcode = bundle.getString("key_barcode_string");
                // Carriage returns are stripped so the code matches the LIKE search exactly.
                codestrBarcode = codestrBarcode.replace("\r","");
                Log.i("code2", codestrBarcode);
                etSearch.setText(codestrBarcode);
                searchText(codestrBarcode);
            }
        }
    };
    private  BeepManager beepManager;
    private  BeepManager NLbeepManager;

    /**
     * Measures the first five rows with unspecified size specs and sums their heights, then adds
     * one divider per gap between all the adapter's rows. Example: eight rows of 40 px with a 1 px
     * divider give 200 + 7 = 207 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        if (listView != null) {

            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                int index = 0;
                for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                    View listItem = listAdapter.getView(i, null, listView);
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                    index++;
                    if (index == 5) break;
                }

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                // listView.getDividerHeight()获取子项间分隔符占用的高度
                listView.setLayoutParams(params);
            }
        }

    }

    @Override
    public void setRzEtSearchTxt(String result) {
        // The text is set through runOnUiThread. No search is called here; mTextWatcher reacts to
        // the new text and schedules it.
        final String newTxt = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etSearch.setText(newTxt);

            }
        });
    }


    @Override
    public void setD5500EtSearchTxt(String result) {
        // Sets the text on the calling thread and leaves the search to mTextWatcher's debounce.
        etSearch.setText(result);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Steps run in this order: bind views, attach the watcher and clear button, then set
        // mContext and create dishhttp, which need the context and the handler. Intent extras are
        // read next, the query is started, and initS900 sets up the scanner last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_lsdishdetail);
        ButterKnife.bind(this);
        svDetail.smoothScrollTo(0, 0);

        tvDeleteSize = (TextView) this.findViewById(R.id.tv_deleteSize);

        etSearch.addTextChangedListener(mTextWatcher);
        lv_likequery = (ListView) this.findViewById(R.id.lv_likequery);
        // The scan-dialog preference is read before any scan or query reply can arrive.
        initSharePreUtil();
        // The clear button empties the box and hides the match list; clearing the text also
        // triggers the watcher, whose search only resets the icons.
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
        ly_bt = this.findViewById(R.id.ly_bt);
        this.mContext = this;
        dishhttp = new LsDishHttp(mContext, stockdishHandler);
        // For a new sheet the editable title and empty state are shown and the header stays hidden
        // until the first row is added. The batch extra is required here, and order takes its
        // check id, batch number and allowed range from it.
        addorder = getIntent().getIntExtra("addorder", -1);
        if (addorder == 1) {
            lyEtTitle.setVisibility(View.VISIBLE);
            lyQuerytitle.setVisibility(View.GONE);
            ivDeleteTitle.setVisibility(View.GONE);
            vEmpty.setVisibility(View.VISIBLE);
            lySave.setVisibility(View.GONE);
            tvSheetno.setVisibility(View.GONE);
            tvBatchno.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            lyEmpty.setVisibility(View.VISIBLE);
            Serializable bd = getIntent().getExtras().getSerializable(Dishbatch);
            batch = (LsdishBatch) bd;
            if (order == null) order = new StockCheckDto();
            order.setCheckId(batch.getId());
            order.setCheckBatchNo(batch.getSheetNo());
            feild_checkrange = batch.getCheckRange();
            feild_checkDetails = batch.checkDetails;
        }
        id = getIntent().getLongExtra("sheetid", -1);
        status = getIntent().getIntExtra("status", 0);
        // Only an existing sheet (addorder -1) whose status is 0 gets the settings menu and save
        // bar.
        if (status == 0 && addorder == -1) {
            ivSet.setVisibility(View.VISIBLE);
            lySave.setVisibility(View.VISIBLE);
        } else {
            ivSet.setVisibility(View.INVISIBLE);
            lySave.setVisibility(View.GONE);
        }
        feildId = id;
        // The query runs on its own thread; its reply comes back as what 1000 with arg1 106 and
        // fills the screen.
        if (id != -1) {
            new Thread() {
                @Override
                public void run() {
                    dishhttp.onQuerryDetail("client/clientstockcheck/querysheet", 106, id);
                }
            }.start();
        }

        // Created once; the menu click sets its content each time it opens.
        popWnd = new PopupWindow(mContext);
        initS900();
    }

    /**
     * 根据条件查询数据
     *
     * @param ItemStr
     */
    private void searchText(String ItemStr) {
        // An empty string only resets the icons. Otherwise a LIKE query matches code, name,
        // mnemonic or any extra code, distinct, at most 30 rows. The sheet's range filter and a
        // stock filter come next, and the outcome is a toast for no match, a 101 message for one,
        // or a match list for several.
        if (TextUtils.isEmpty(ItemStr)) {
            ivDelete.setVisibility(View.GONE);
            ivScan.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            ivScan.setVisibility(View.GONE);

            // The 30-row limit applies before the range filter. Example: 30 rows found but only 4
            // in allowed categories leaves 4.
            List<Item> itemslist = Item.findWithQuery(Item.class,
                    "select  distinct  a.* " +
                            "from Items a left join ItemMultcodes b on " +
                            "b.Item_id = a.Item_id "
                            + "where a.Item_code like ? or a.Item_name like ? or " +
                            "a.Mnemonic like ? or b.Code like ? limit ?", "%" + ItemStr + "%", "%" + ItemStr + "%", "%" + ItemStr + "%", "%" + ItemStr + "%", "30");
            List<Item> itemslistfilter = new ArrayList<Item>();
            // The filter loops over the allowed ids first, so the kept items follow the order of
            // feild_checkDetails, not the query order.
            if (feild_checkrange == 1) {//类别
                for (int i = 0; i < feild_checkDetails.size(); i++) {
                    for (int j = 0; j < itemslist.size(); j++) {
                        if (feild_checkDetails.get(i).getId() == itemslist.get(j).CategoryId) {
                            itemslistfilter.add(itemslist.get(j));
                        }
                    }
                }
                itemslist = itemslistfilter;
            } else if (feild_checkrange == 2) {//品牌
                for (int i = 0; i < feild_checkDetails.size(); i++) {
                    for (int j = 0; j < itemslist.size(); j++) {
                        if (feild_checkDetails.get(i).getId() == itemslist.get(j).BrandId) {
                            itemslistfilter.add(itemslist.get(j));
                        }
                    }
                }
                itemslist = itemslistfilter;
            }
            likelist.clear();
            for (int i = 0; i < itemslist.size(); i++) {
                // Items with IsStock "N" are skipped unless ItemType is "P".
                if("N".equals(itemslist.get(i).IsStock)
                        && !("P".equals(itemslist.get(i).ItemType)))
                {
                    continue;
                }
                StockCheckDetailDto scdetail = new StockCheckDetailDto();
                scdetail.ItemId = itemslist.get(i).ItemId;
                scdetail.ItemCode = itemslist.get(i).ItemCode;
                scdetail.ItemName = itemslist.get(i).ItemName;
                scdetail.UnitName = itemslist.get(i).UnitName;
                scdetail.PackFactor = itemslist.get(i).PackFactor;
                scdetail.IsStock = itemslist.get(i).IsStock;
                likelist.add(scdetail);
            }
            // A single match goes through stockdishHandler as 1000/101 rather than straight to the
            // row code, so it takes the same path as other handler messages.
            if (likelist.size() < 1) {
                Toast.makeText(mContext, "商品不存在", Toast.LENGTH_LONG).show();
            } else if (likelist.size() == 1) {

                Message msg = Message.obtain();
                msg.obj = likelist.get(0);
                msg.what = 1000;
                msg.arg1 = 101;
                stockdishHandler.sendMessage(msg);
            } else {
                lv_likequery.setAdapter(new LsLikeItemAdapter(likelist, mContext, stockdishHandler));
                lv_likequery.setVisibility(View.VISIBLE);
                if (addorder == 1) {
                    lyEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    private void ToastMessage(String messages) {

        // Custom-layout toast centred on screen, shifted 12 and 20 pixels and shown briefly; used
        // for the audit success message.
        View view = getLayoutInflater().inflate(
                R.layout.toast_style, null);

        TextView tv_auditok = (TextView) view
                .findViewById(R.id.tv_auditok);
        tv_auditok.setText(messages);// 设置提示内容
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(
                Gravity.CENTER | Gravity.CENTER_HORIZONTAL,
                12, 20);//确定toast的位置（x，y）
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();

    }

    /**
     * Asks whether to edit an item that is already on the sheet; confirming opens the edit dialog
     * for that row, which replies with FlayItemUpdate and the row index.
     */
    private void showEditRepeatProduct(final int index) {

        // A new dialog is built only when none is showing, so rapid repeat scans give one prompt.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new MessageDialog(mContext, "该商品在盘点单中存在，是否编辑盘点单？",
                    "确定", "取消", 0);
            dialog.listenner = new MessageDialog.DialogLiatenner() {
                @Override
                public void sure() {
                    // This local dialog shadows the itemdialog field, so the check in case 101
                    // does not see it.
                    LsDishItemEditDialog itemdialog = new LsDishItemEditDialog(
                            mContext, R.style.dialog, items.get(index), stockdishHandler, FlayItemUpdate, index);
                    itemdialog.show();
                    final LsDishItemEditDialog finalDishitemdialog = itemdialog;
                    // The keyboard is requested 200 ms after show from a Timer thread, giving the
                    // dialog time to appear.
                    java.util.Timer timer = new java.util.Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            finalDishitemdialog.showSoftInputFromWindow();
                        }
                    }, 200);
                    if(addorder==1){
                        lyEmpty.setVisibility(View.GONE);
                    }
                }

                @Override
                public void cancel() {

                }
            };
            dialog.show();
        }
    }

    /**
     * 显示商品信息
     *
     * @param scDetail
     */
    private void AddOneDishItem(StockCheckDetailDto scDetail) {
        // With scanWithDailogStatus "0" the edit dialog opens. Otherwise the row starts at
        // CheckQty 1 with LargeQty 1 / PackFactor passed to round0d00, and it is posted as
        // FlayItemAdd.
        if ("0".equals(scanWithDailogStatus)) {
            showDishItemDialog(scDetail);
        } else {
            Message ms = Message.obtain();
            scDetail.CheckQty = 1;
            scDetail.LargeQty = ExtFunc.round0d00(
                    scDetail.CheckQty / scDetail.PackFactor, 1);
            ms.obj = scDetail;
            ms.what = FlayItemAdd;
            stockdishHandler.sendMessage(ms);
            if (addorder == 1) {
                lyEmpty.setVisibility(View.GONE);
            }
        }

    }

    private void initSharePreUtil() {
        // A missing key gives "0", the dialog-per-scan mode.
        SharedPreUtil pref = new SharedPreUtil(this);
        scanWithDailogStatus = pref.getShare().getString(SharedPreUtil.scanWithDailog, "0");
    }

    /**
     * 显示单品编辑dialog
     *
     * @param scDetail
     */
    private void showDishItemDialog(StockCheckDetailDto scDetail) {
        // Stored in the field so that case 101 can refuse a second new-item dialog while this one
        // is showing. The dialog replies with FlayItemAdd.
        itemdialog = new LsDishItemEditDialog(mContext, R.style.dialog, scDetail, stockdishHandler, FlayItemAdd);
        itemdialog.show();
        java.util.Timer timer = new java.util.Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                itemdialog.showSoftInputFromWindow();
            }
        }, 200);
        if(addorder==1){
            lyEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick({R.id.iv_wback,R.id.tv_delete, R.id.tv_save,R.id.iv_scan,R.id.iv_wback_q,R.id.iv_delete_title, R.id.iv_set, R.id.tv_delete_cancel, R.id.iv_search, R.id.tv_selectall})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // For a new sheet, or when changes are pending, leaving may prompt to save. With
            // nothing pending the screen goes back directly. For an existing sheet with nothing
            // pending, the arrow only leaves edit mode and restores the query title instead of
            // closing.
            case R.id.iv_wback://返回

                if(addorder == 1||!addlist.isEmpty()||!modifiedlist.isEmpty()||!deletelist.isEmpty())
                        {
                            if(addlist.isEmpty()&modifiedlist.isEmpty()&deletelist.isEmpty())
                            {
                                onBackPressed();
                            }else{
                                // With no rows and no pending deletions there is nothing to save, so it goes straight back.
                                if(items.size()>0||!deletelist.isEmpty()) {
                                    MessageDialog dialog = new MessageDialog(mContext, "存在新建盘点单/盘点单存在编辑，是否保存？",
                                            "确定", "取消", 0);
                                    dialog.listenner = new MessageDialog.DialogLiatenner() {
                                        @Override
                                        public void sure() {

                                            // isBack makes the save flow's completion go back once
                                            // it ends. Cancel leaves without saving.
                                            isBack = true;
                                            savedialog = new DishSaveDialog(mContext, R.style.dialog, stockdishHandler, batch);
                                            savedialog.show();
                                        }
                                        @Override
                                        public void cancel() {
                                            onBackPressed();
                                        }
                                    };
                                    dialog.show();
                                }else{
                                    onBackPressed();
                                }
                            }

                } else{
                            isEdit = false;
                            lyEtTitle.setVisibility(View.GONE);
                            lyQuerytitle.setVisibility(View.VISIBLE);
                            lv_likequery.setVisibility(View.GONE);
                            likelist.clear();
                        lySave.setVisibility(View.VISIBLE);
                        ly_bt.setVisibility(View.GONE);
                     if(orderDetailAdapter!=null) orderDetailAdapter.notifyShowChange(false);
                }

                break;
            // Opens a drop-down menu under iv_set with delete, edit toggle and a close-only item,
            // dimming the window to 0.7 while it shows. The dismiss listener restores full opacity
            // however it closes.
            case R.id.iv_set:
                if (!popWnd.isShowing()) {
                    //获取视图
                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.popselect, null);
                    View ly_delete = contentView.findViewById(R.id.ly_delete);
                    View ly_edit = contentView.findViewById(R.id.ly_edit);
                    View ly_selectitem = contentView.findViewById(R.id.ly_selectitem);
                    ly_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting the whole sheet sends id on a new thread; the reply arrives
                            // as FlayOrderDelete under 1000 and closes the screen.
                            MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此盘点单，确定吗？",
                                    "确定", "取消", 0);
                            dialog.listenner = new MessageDialog.DialogLiatenner() {
                                @Override
                                public void sure() {
                                    backgroundAlpha(1f);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            List<Long> list = new ArrayList<Long>();
                                            list.add(id);
                                            dishhttp.onOrderDelete("client/clientstockcheck/deletesheet",
                                                    FlayOrderDelete, list);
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
                            // Edit mode swaps the query title for the editable search title;
                            // leaving it also hides any match list.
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
                    //设置弹出窗体的View
                    popWnd.setContentView(contentView);
                    //设置弹出窗体的宽
                    popWnd.setWidth(ExtFunc.dip2px(mContext, 110));
                    //设置弹出窗体的高
                    popWnd.setHeight(ExtFunc.dip2px(mContext, 120));
                    //设置弹出窗体外部可点击
                    popWnd.setOutsideTouchable(true);
                    popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                        }
                    });
                    popWnd.setFocusable(true);
                    popWnd.setBackgroundDrawable(new ColorDrawable(0));
                    //设置背景半透明

                    backgroundAlpha(0.7f);
                    // Shown below the icon, shifted 50 px left and 10 px down.
                    popWnd.showAsDropDown(ivSet, -50, 10);

                } else {
                    backgroundAlpha(1f);
                    popWnd.dismiss();
                }
                break;
            case R.id.tv_delete_cancel:
                // Leaves multi-select: hides the badge and delete bar, brings back the save bar
                // and delete icon, and tells the adapter to hide its selection marks.
                tvDeleteSize.setVisibility(View.GONE);
                ivDeleteTitle.setVisibility(View.VISIBLE);
                ly_bt.setVisibility(View.GONE);//取消多选用时隐藏布局
                lySave.setVisibility(View.VISIBLE);
         if(orderDetailAdapter!=null)orderDetailAdapter.notifyShowChange(false);
                tvDeleteCancel.setVisibility(View.GONE);
                break;

            case R.id.tv_save:
                // Non-short-circuit & still gives the logical AND here; nothing pending shows a
                // toast instead of saving.
                if (addlist.isEmpty()&modifiedlist.isEmpty()&deletelist.isEmpty()) {
                    Toast.makeText(mContext, "单据未发生修改", Toast.LENGTH_LONG).show();
                } else {
                    erroritems.clear();
                    for (int i = 0; i < items.size(); i++) {
                    }
                    // Sending happens in stockdishHandler case 110, which takes the memo and
                    // starts the save request.
                    if (erroritems.size() == 0) {
                        savedialog = new DishSaveDialog(mContext, R.style.dialog, stockdishHandler, batch);
                        savedialog.show();
                    } else {
                        LsUnstorkListDialog udialog = new LsUnstorkListDialog(mContext, R.style.dialog, erroritems, stockdishHandler);
                        udialog.listenner = new LsUnstorkListDialog.DialogLiatenner() {
                            @Override
                            public void sure() {
                                // Each listed row is removed from items, and Selectedlist drops
                                // its first entry so both lists keep the same length. Each is then
                                // queued in deletelist unless that ItemId is already there.
                                if(erroritems.size()>0){
                                    for (int i = 0; i < erroritems.size(); i++) {
                                        for (int j = 0; j < items.size(); j++) {
                                            if(erroritems.get(i).ItemId == items.get(j).ItemId){
                                                items.remove(j);
                                                LsOrderDetailItemAdapter.Selectedlist.remove(0);
                                                break;
                                            }
                                        }

                                    }
                                    (( LsOrderDetailItemAdapter) lvDishProitem.getAdapter()).notifyDeleteSelected();
                                    // size is taken before the loop, so only entries that existed
                                    // beforehand are compared. Example: deletelist holds ItemId 5,
                                    // and erroritems 5 and 8 add only 8.
                                    int size=deletelist.size();
                                    int index=0;
                                    for (int i = 0; i < erroritems.size(); i++) {
                                        for (int j =0; j < size; j++) {
                                            if(erroritems.get(i).ItemId == deletelist.get(j).ItemId){
                                                index=index+1;
                                            }
                                        }
                                        if(index==0){
                                            deletelist.add(erroritems.get(i));
                                        }
                                        index=0;
                                    }

                                }

                                savedialog = new DishSaveDialog(mContext, R.style.dialog, stockdishHandler, batch);
                                savedialog.show();
                            }

                            @Override
                            public void cancel() {

                            }
                        };
                        udialog.show();
                    }

                }
                break;
            case R.id.tv_selectall:
                // Flips the label between select all and cancel; the adapter then marks or clears
                // every row and reports the count back as FlaySelecteAll.
                if (isSelectedAll) {
                    isSelectedAll = false;
                    tvSelectall.setText("全选");
                } else {
                    isSelectedAll = true;
                    tvSelectall.setText("取消全选");
                }
                ((LsOrderDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedAll(isSelectedAll);
                break;
            case R.id.iv_delete_title:
                // Enters multi-select: shows the cancel text and delete bar, hides the save bar,
                // and tells the adapter to show selection marks.
                tvDeleteCancel.setVisibility(View.VISIBLE);
                ly_bt.setVisibility(View.VISIBLE);
                lySave.setVisibility(View.GONE);
                if(orderDetailAdapter!=null)orderDetailAdapter.notifyShowChange(true);
                ivDeleteTitle.setVisibility(View.GONE);
                break;
            case R.id.iv_search:
                String ItemStr = etSearch.getText().toString().trim();
                searchText(ItemStr);
                break;

            case R.id.tv_delete:
                boolean hasChose = false;
                // Any true entry in Selectedlist counts; with none, a toast appears and no dialog
                // opens.
                for (int i = 0; i < LsOrderDetailItemAdapter.Selectedlist.size(); i++) {
                    if (LsOrderDetailItemAdapter.Selectedlist.get(i)) {
                        hasChose = true;
                        break;
                    }
                }
                if (!hasChose) {
                    Toast.makeText(mContext, "请选择删除的商品", Toast.LENGTH_LONG).show();
                    return;
                }
                MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此商品，确定吗？",
                        "确定", "取消", 0);
                dialog.listenner = new MessageDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        int size = LsOrderDetailItemAdapter.Selectedlist.size();
                        List<Long> ItemIds = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            // Selectedlist positions are assumed to match items positions. Rows
                            // with Id 0 are only dropped from addlist. Saved rows are dropped from
                            // modifiedlist and queued in deletelist, which keeps earlier
                            // deletions until the next save.
                            if (LsOrderDetailItemAdapter.Selectedlist.get(i)) {
                                if (items.get(i).Id == 0) {//未上传的直接删除
                                    for (int j = 0; j < addlist.size(); j++) {
                                        if (addlist.get(j).ItemId == items.get(i).ItemId) {
                                            addlist.remove(j);
                                            ItemIds.add(items.get(i).ItemId);
                                        }
                                    }
                                } else {//已存在的添加到删除列表中
                                    for (int k = 0; k < modifiedlist.size(); k++) {
                                        if (modifiedlist.get(k).ItemId == items.get(i).ItemId) {
                                            modifiedlist.remove(k);
                                            ItemIds.add(items.get(i).ItemId);
                                        }
                                    }
                                    deletelist.add(items.get(i));
                                    ItemIds.add(items.get(i).ItemId);
                                }
                            }
                        }
                        // For each collected ItemId, the first row in items with that id is
                        // removed and Selectedlist shrinks by one. The adapter then refreshes, and
                        // performClick on the cancel text leaves multi-select.
                        for (int i = 0; i < ItemIds.size(); i++) {
                            for (int j = 0; j < items.size(); j++) {
                                if (ItemIds.get(i) == items.get(j).ItemId) {
                                    items.remove(j);
                                    LsOrderDetailItemAdapter.Selectedlist.remove(0);
                                    break;
                                }
                            }
                        }
                        ((LsOrderDetailItemAdapter) lvDishProitem.getAdapter()).notifyDeleteSelected();
                        tvDeleteCancel.performClick();
                    }

                    @Override
                    public void cancel() {

                    }
                };
                dialog.show();
                break;
            // default sits before the last two cases; Java matches cases by value, so they are
            // still reached.
            default:
                break;
            case R.id.iv_scan:
                // The scanned code returns through onActivityResult with reqCode.
                Intent intent=new Intent(this, ScanstorkActivity.class);
                startActivityForResult(intent,reqCode);
                break;
            case R.id.iv_wback_q:
                // Same save-on-exit prompt as iv_wback, except that with nothing pending it always
                // goes back instead of leaving edit mode.
                if(addlist.isEmpty()&modifiedlist.isEmpty()&deletelist.isEmpty())
                {
                    onBackPressed();
                }else{


                if(items.size()>0||!deletelist.isEmpty()) {
                    MessageDialog backDialog = new MessageDialog(mContext, "存在新建盘点单/盘点单存在编辑，是否保存？",
                            "确定", "取消", 0);
                    backDialog.listenner = new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {

                            isBack = true;
                            savedialog = new DishSaveDialog(mContext, R.style.dialog, stockdishHandler, batch);
                            savedialog.show();
                        }
                        @Override
                        public void cancel() {
                            onBackPressed();
                        }
                    };
                    backDialog.show();
                }else{
                    onBackPressed();
                }
                }
                break;
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole window, 0.0 to 1.0; 0.7 dims it behind the popup and 1
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;  //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static pending lists are cleared too, so the next instance does not inherit this
        // sheet's edits. Only the battery receiver is unregistered here; mReceiver is paired with
        // onPause.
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
     * Stores the battery charge as a percent in ConstantUtil.level, computed as level * 100 /
     * scale in integer maths. Example: level 45 and scale 50 give 90.
     */
    public class BatteryInfoBroadcastReceiver  extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                ConstantUtil.level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);
                ConstantUtil.level = ConstantUtil.level*100/scale;
            }
        }
    }
    private void initS900() {
        // One-time setup per posType, run once from onCreate. "80" binds the printer service;
        // "8610" registers the battery receiver and creates ScanConnect with hander; "960" creates
        // the presenter that onResume and onPause later bind and unbind.
        if (isN900.equals("80")){
            //绑定打印服务
            LklPrinter.bindService(mContext);
        }
        if (isN900.equals("8610")) {
            IntentFilter batteryLevelFilter = new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED);
            receiver = new BatteryInfoBroadcastReceiver();
            this.registerReceiver(receiver, batteryLevelFilter);

            scan = new ScanConnect(this, hander);
        }
        if (isN900.equals("6")) {
            // Starts the barcode service with the tone option; its scan broadcasts are received
            // through the receiver registered in onResume.
            intentService.putExtra(KEY_ACTION, TONE);
            startService(intentService);
        }
        if (isN900.equals("960")) {
            ldPresenter = new LDScanPresenter(scanView);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Per posType, pairs with onPause: "500" and "6" register mReceiver for their action,
        // "900" queues connectDevice on deviceExecutor, and "960" binds the presenter's device
        // service.
        if (isN900.equals("500")){
            beepManager = new BeepManager((Activity) mContext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jl.codedata");
            this.registerReceiver(mReceiver, intentFilter);
        }else if (isN900.equals("900")){
            // Connecting runs on the single worker thread, kept off the main thread and ordered
            // behind any earlier disconnect.
            deviceExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            });
        } else if (isN900.equals("6")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_barcode_broadcast");
            this.registerReceiver(mReceiver, filter);
        } else if (isN900.equals("960")) {
            ldPresenter.bindDeviceService(this);
        }
    }

    public void disconnect() {
        // Queued on the same executor as connectDevice, so it runs after any connect still
        // pending. Setting the manager to null makes the next connectDevice fetch a fresh one, and
        // failures are ignored.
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
        // Undoes onResume for the same posType, so each register or bind has a matching unregister
        // or unbind.
        super.onPause();
        if (isN900.equals("500")){
            unregisterReceiver(mReceiver);
        } else if(isN900.equals("900")){
            disconnect();
        } else if (isN900.equals("6")) {
            this.unregisterReceiver(mReceiver);
        } else if (isN900.equals("960")) {
            ldPresenter.unbindDeviceService();
        }
    }
    /**
     * Runs on the device worker thread after any earlier disconnect. NLbeepManager, which case 2 of hander uses,
     * is created here. The device is initialised, then connected, then given its connection
     * params, and any exception stops the sequence and is reported through hander.
     */
    public void connectDevice() {
        try {
            deviceManager = ConnUtils.getDeviceManager();
            NLbeepManager = new BeepManager((Activity) mContext);
            // The listener only reacts to a failed connection close, showing a toast; getUIHandler
            // returns null.
            deviceManager.init(mContext, "com.newland.me.K21Driver",
                    new NSConnV100ConnParams(),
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
            // The connection params are set on the device only after connect, since getDevice is
            // used only once connect has returned.
            deviceManager.connect();
            deviceManager.getDevice().setBundle(new NSConnV100ConnParams());
        } catch (Exception e1) {
            hander.obtainMessage(4, "设备连接失败！").sendToTarget();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for reqCode carrying ScanstorkActivity.RESULT_CODE is used; its "code"
        // extra fills the box and is searched at once.
        if(requestCode == reqCode && resultCode == ScanstorkActivity.RESULT_CODE){
            String code=data.getStringExtra("code");
            etSearch.setText(code);
            searchText(code);
        }
    }
}
