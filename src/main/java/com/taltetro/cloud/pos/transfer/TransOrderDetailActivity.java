/*
 * Shows one transfer or requisition sheet and lets the user view, edit, save, audit, print or
 * delete it. The sheet is either loaded from the server by its id or started from lines passed in
 * by the caller. Typed or scanned codes go through searchText, which searches the local item table
 * and falls back to a cloud query. A single match is routed through wsHandler into an edit dialog,
 * whose result comes back as FlayItemAdd or FlayItemUpdate. Pending edits are kept in the static
 * addlist, modifiedlist and deletelist: saving sends all three, and audit, print and leaving the
 * screen are blocked or questioned while any of them is non-empty. Network and printer work runs
 * on background threads and reports back through wsHandler and myMessageHandler, while the posType
 * system parameter picks which scanner, device connection or printer service is set up.
 */
package com.taltetro.cloud.pos.transfer;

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
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.ScanInitBaseActivity;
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
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.ReqItemAdapter;
import com.taltetro.tdhelper.adapter.TransOrderDetailItemAdapter;
import com.taltetro.tdhelper.chainSheetDetailDto;
import com.taltetro.tdhelper.chainSheetMasterDto;
import com.taltetro.tdhelper.db.ChainSheetBranchDto;
import com.taltetro.tdhelper.net.BranchHttp;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.net.ReqOrderHttp;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.print.Printer;
import com.taltetro.tdhelper.scan.BeepManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransOrderDetailActivity extends ScanInitBaseActivity {
	/**
	 * Sent as arg1 under what 1000 to ask wsHandler to handle one found item: it either offers to
	 * edit the existing line or opens the add dialog.
	 */
	public static final int FlayPrecisequery = 101;
	/**
	 * Request code given to onDishUpdate when saving. The save reply is handled in wsHandler as
	 * arg1 FlayDishSave under what 1000.
	 */
	public static final int FlayDishSave = 107;
	/**从客户端点击获取数据**/
	public static final int FlayItemUpdate = 201;
	/**
	 * Request code for deleting the whole sheet; a reply with Code 0 closes the screen.
	 */
	public static final int FlayOrderDelete= 202;
	/**
	 * Passed to ReqOItemEditDialog in showItemDialog for a new line. wsHandler's FlayItemAdd case
	 * puts the returned line at the top of items and into addlist.
	 */
	public static final int FlayItemAdd = 203;
	/**
	 * msg.what carrying the number of selected rows as an Integer; a count of 0 hides the badge.
	 */
	public static final int FlaySelecteCount = 204;
	/**
	 * msg.what carrying a boolean; true shows the size of the adapter's selection list as the
	 * badge.
	 */
	public static final int FlaySelecteAll = 205;
	/**
	 * msg.what that starts AuditOrder on the current order.
	 */
	public static final int FlayOrderAudit = 206;
	/**
	 * Request code given to onAuditOrder; its reply is handled under what 1000 with this arg1.
	 */
	public static final int FlayOrderAuditResult = 207;
	/**
	 * msg.what that leaves the screen, but only when isBack was set by a back-button save.
	 */
	public static final int FlayBackpress = 208;
	/**
	 * myMessageHandler codes that both end in showIfAdd. MSG2 is sent when the cloud knows the
	 * item, MSG3 when neither backend found it.
	 */
	public static final int ADD_ITEM_ACTION_MSG3 = 13;
	public static final int ADD_ITEM_ACTION_MSG2 = 12;

	/**
	 * Log tag; holds the simple name of the runtime class.
	 */
	public String Tag = getClass().getSimpleName();
	@BindView(R.id.lv_dish_proitem)
	InScroListView lvDishProitem;
	@BindView(R.id.tv_save)
	TextView tvSave;
	@BindView(R.id.tv_delete_cancel)
	TextView tvDeleteCancel;
	@BindView(R.id.tv_audit)
	TextView tvAudit;
	@BindView(R.id.iv_delete)
	ImageView ivDelete;
	@BindView(R.id.et_search)
	EditText etSearch;
	@BindView(R.id.tv_sheetno)
	TextView tvSheetno;
	@BindView(R.id.tv_time)
	TextView tvTime;
	PurSaveDialog savedialog;
	MessageDialog mdialog;
	TransOrderDetailItemAdapter orderDetailAdapter;
	PopupWindow popWnd;
	@BindView(R.id.iv_wback)
	ImageView ivWback;
	@BindView(R.id.iv_print)
	ImageView iv_print;
	@BindView(R.id.iv_wback_q)
	ImageView iv_wback_q;
	@BindView(R.id.iv_set)
	ImageView ivSet;
	@BindView(R.id.v_empty)
	View vEmpty;
	@BindView(R.id.tv_recOret)
	TextView tvRecOret;
	@BindView(R.id.iv_delete_title)
	ImageView ivDeleteTitle;
	/**
	 * Static and looked up in onCreate rather than bound. onDestroy clears it only if it still
	 * points at this instance's view.
	 */
	public static TextView tvDeleteSize;
	/**
	 * Static drop-down list for search results with more than one match, hidden again once an item
	 * is picked or the search is cleared.
	 */
	public static ListView lv_likequery;
	// 查询title
	@BindView(R.id.ly_querytitle)
	RelativeLayout lyQuerytitle;
	// ET搜索
	@BindView(R.id.ly_et_title)
	LinearLayout lyEtTitle;
	@BindView(R.id.tv_amount)
	TextView tvAmount;
	@BindView(R.id.sv_detail)
	ScrollView svDetail;// 明细
	double OriginalAmount;
	chainSheetMasterDto order;
	/**本页控件点击返回页面判断条件**/
	boolean isEdit, isSelectedAll,isExist;
	/**
	 * Intent extra; when true, back navigation and a successful audit open TransOrderActivity.
	 */
	boolean isDbPage;
	ReqOItemEditDialog itemdialog;
	BranchHttp branchHttp;
	private ReqOrderHttp reqOrderHttp;
	public List<chainSheetDetailDto> gua_items;
	/** 单据业务类型 yh：要货单 db：调拨单 **/
	String TransNo, sheetype;
	MessageDialog dialog = null;
	long feildId;
	/** 单据ID **/
	long id;
	/** 1 采购页添加单据--**/
	int addorder;
	private BatteryInfoBroadcastReceiver receiver;
	public static final String KEY_ACTION = "KEY_ACTION";
	public static final String TONE = "TONE=100";
	private ScanConnect scan;
	private BeepManager beepManager;
	/** 单据状态 **/
	int status = -1;
	/**是否是已提交和二次审核**/
	long TwiceApproverId = -1;
	/**
	 * Request code for ScanstorkActivity; onActivityResult accepts a scan only when this code
	 * comes back with result 8561.
	 */
	int reqCode = 6;
	boolean isScan = false;
	private BeepManager NLbeepManager;
	/**
	 * Set when the user chose to save from a back button, so that the audit result and
	 * FlayBackpress also leave the screen.
	 */
	boolean isBack = false;
	/**
	 * Intent extra "SheetNo"; when non-empty it is copied onto the order as VoucherNo just before
	 * each save.
	 */
	private String mSheetNo;
	public List<chainSheetDetailDto> items_print= new ArrayList<>();
	//打印控制
	private Printer mPrinter;
	private Context mContext;
	/**
	 * Header, line and payment data handed to the printer; lines and total are rebuilt by
	 * initPrintData before each print.
	 */
	private BillInfo mPrintBillInfo = new BillInfo();
	private ArrayList<Item> mPrintSaleFlow = new ArrayList<Item>();
	private ArrayList<PayFlow> mPrintPayFlow = new ArrayList<PayFlow>();
	/**
	 * Title passed as the last argument of PrintSelfOrderBill.
	 */
	public String StrTransNo = "调拨单号";
	/**
	 * Sum of the line Amount values, not of price times quantity; recomputed from zero in
	 * initPrintData.
	 */
	public double mTotalNeedPay;
	/**
	 * OrderStatus is set in onCreate from status. The two branch strings are set when the sheet
	 * detail (case 106) is parsed, so they stay null for a sheet that was never loaded.
	 */
	private String OrderStatus, BranchString, DBranchString;

	/**删除数量***/
	public static List<chainSheetDetailDto> deletelist = new ArrayList<chainSheetDetailDto>();
	/**修改列表***/
	public static List<chainSheetDetailDto> modifiedlist = new ArrayList<chainSheetDetailDto>();
	/**
	 * Lines with no server Id yet. These lists are static, so they are shared by every instance of
	 * this activity and survive until onDestroy clears them.
	 */
	public static List<chainSheetDetailDto> addlist = new ArrayList<chainSheetDetailDto>();
	/**
	 * Price type of the receiving branch, filled from the branch query (case 2131234) or from the
	 * intent for a new sheet. Both edit dialogs refuse to open while it is null; being static, it
	 * is not reset in onDestroy.
	 */
	public static String DeliveryType;
	/**经办人***/
	public String workname;
	/**
	 * Sending branch; only set from the intent on the new-sheet path, otherwise it stays 0 and is
	 * still passed to the add dialog.
	 */
	public long SendBranchId;
	/**
	 * Request code for LsAddGoodsActivity, started from showIfAdd to create a missing item.
	 */
	private static int CREATE_ITEM = 12434;
	/**
	 * Static, so it is shared across instances. disconnect sets it to null and connectDevice gets
	 * a new one.
	 */
	private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
	/**
	 * Receiving branch passed in for a new sheet; when present, showItemDialog prefers its
	 * BranchId over the order's DBranchId.
	 */
	ChainSheetBranchDto transfinBranchDto;
	@Override
	public void setRzEtSearchTxt(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				etSearch.setText(result);
			}
		});

	}

	@Override
	public void setD5500EtSearchTxt(String result) {
		etSearch.setText(result);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_order_detail);
		ButterKnife.bind(this);

		// Starts at the top of the detail scroll view.
		svDetail.smoothScrollTo(0, 0);// 滚动到某个位置
		tvDeleteSize = (TextView) findViewById(R.id.tv_deleteSize);

		// Every text change, typed, scanned or set in code, restarts the one-second debounce in
		// mTextWatcher.
		etSearch.addTextChangedListener(mTextWatcher);

		lv_likequery = (ListView) findViewById(R.id.lv_likequery);
		tvRecOret.setText("");

		// Clearing the search box also drops the current match list and shows the scan icon again.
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

		// Every request from this object reports back to wsHandler, so its replies are handled on
		// the main thread.
		reqOrderHttp = new ReqOrderHttp(mContext, wsHandler);
		isDbPage = getIntent().getBooleanExtra("isDbPage", false);
		addorder = getIntent().getIntExtra("addorder", -1);
		status = getIntent().getIntExtra("status", -1);
		TwiceApproverId = getIntent().getLongExtra("TwiceApproverId", -1);
		id = getIntent().getLongExtra("sheetid", -1);
		mSheetNo = getIntent().getStringExtra("SheetNo");
		// Printing is refused while any of the three edit lists is non-empty, so a printout only
		// reflects a saved sheet.
		iv_print.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isadd = !addlist.isEmpty();
				boolean ismodify = !modifiedlist.isEmpty();
				boolean isdelete = !deletelist.isEmpty();
				Boolean isSave = isadd | ismodify | isdelete;
				if (isSave) {
					Toast.makeText(mContext, "单据存在编辑信息，请保存！", Toast.LENGTH_LONG).show();
					return;
				}
				initPrintData();
				printWsOrder();
			}
		});
		// An unaudited sheet opened by id keeps the settings menu and bottom bar. So does a sheet
		// with status 1 that has a second approver; it is labelled as transferred out. Everything
		// else is shown read-only as audited.
		if (status == 0 && addorder == -1) {
			OrderStatus = "状态 未审核";
			ivSet.setVisibility(View.VISIBLE);
			ly_bt.setVisibility(View.VISIBLE);
		} else if (status == 1 && TwiceApproverId > 0 && addorder == -1) {
			OrderStatus = "状态 已调出";
			ivSet.setVisibility(View.VISIBLE);
			ly_bt.setVisibility(View.VISIBLE);
		} else {
			OrderStatus = "状态 已审核";
			ivSet.setVisibility(View.GONE);
			ly_bt.setVisibility(View.GONE);
		}
		TransNo = getIntent().getStringExtra("TransNo");
		// The type label is shown only when TransNo is present: "yh", in any case, means
		// requisition and any other value means transfer.
		if(TransNo!= null && "yh".equals(TransNo.toLowerCase())){
			tvRecOret.setText("要货单");
		}else if(TransNo!= null){
			tvRecOret.setText("调拨单");
		}
		feildId = id;
		// Only an id passed in starts the detail query. Its code 106 matches the case 106 in
		// wsHandler that rebuilds order and items from the reply.
		if (id != -1) {
			new Thread() {
				@Override
				public void run() {
					reqOrderHttp.onQuerryDetail("client/clientchainsheet/query", 106, TransNo, id);
				}
			}.start();
		}
		// New-sheet path: header, sheet number and buttons start hidden and only an empty hint is
		// shown, until the first line arrives.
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
			// The caller must pass the bundle "bd"; a missing bundle makes getSerializable throw.
			Bundle bd = getIntent().getBundleExtra("bd");
			Serializable slobj = bd.getSerializable("stockSheet");
			order= (chainSheetMasterDto) slobj;
			if(order== null){
				order = new chainSheetMasterDto();
			}
			transfinBranchDto= (ChainSheetBranchDto) getIntent().getSerializableExtra("transfinBranchDto");
			// A receiving branch with id 0 or no DTO only shows a toast. In that case DeliveryType
			// is not read from the intent and the order keeps its DBranchId.
			if(transfinBranchDto!= null && transfinBranchDto.getBranchId()!= 0){
				order.setDBranchId(transfinBranchDto.getBranchId());
				DeliveryType= getIntent().getStringExtra("deliveryType");
			}else {
				Toast.makeText(mContext, "要货门店为空",Toast.LENGTH_LONG).show();
			}
			SendBranchId= getIntent().getLongExtra("SendBranchId",0L);
			if(SendBranchId!= 0){
				order.setBranchId(SendBranchId);
			}else {
				Toast.makeText(mContext, "发货门店为空",Toast.LENGTH_LONG).show();
			}
			// Lines passed in count as pending additions. Inserting each at index 0 reverses their
			// order: [A, B, C] becomes items [C, B, A].
			gua_items = bd.getParcelableArrayList("stockSheetDetail");
			if (gua_items != null && !gua_items.isEmpty()) {
				for (int i = 0; i < gua_items.size(); i++) {
					addlist.add(gua_items.get(i));
					items.add(0, gua_items.get(i));
					setTextMoneyD00(tvAmount, order.getAmount());
				}
				orderDetailAdapter = new TransOrderDetailItemAdapter(items, mContext, wsHandler, "0",TwiceApproverId);
				lvDishProitem.setAdapter(orderDetailAdapter);
			}
			// At least one passed-in line reveals the header and bottom bar that were hidden
			// above.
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

		// Created once; iv_set fills and shows it on demand.
		popWnd = new PopupWindow(mContext);
		initS900();
		initPrinter();
	}

	private void initPrinter(){
		mPrinter = new Printer(mContext);
		// Printer type 2 uses a Bluetooth printer. Otherwise only posType "02" sets up the
		// built-in printer.
		if(mPrinter.printerType ==2){
			initBluePrint();
		}else{
			if ("02".equals(SysParm.getSystem("posType", ""))) {//一体机打印
				initIMachinePrinter();
			}
		}
	}

	private void initPrintData() {
		// Uses the order as last parsed or saved, so header fields reflect the server state, not
		// unsaved edits.
		mPrintBillInfo.OperDate = order.getOperDate();
		mPrintBillInfo.BillNo = order.getSheetNo();
		this.mTotalNeedPay = 0;
		this.mPrintSaleFlow.clear();
		for (int i = 0; i < items.size(); i++) {
			Item item = new Item();
			item.ItemId = items.get(i).ItemId;
			item.ItemCode = items.get(i).ItemCode;
			item.ItemName = items.get(i).ItemName;
			item.SaleQty = items.get(i).Qty;
			item.SalePrice = items.get(i).Price;
			// Example: Price 2.5 and Qty 4 give saleMoney 10. The total below adds the stored
			// Amount instead.
			item.saleMoney = (item.SalePrice * item.SaleQty);
			this.mTotalNeedPay += items.get(i).Amount;
			item.Specification = items.get(i).Specification;
			item.UnitName = items.get(i).UnitName;
			this.mPrintSaleFlow.add(item);
		}
	}

	/**
	 * 当前为打印机打印
	 */
	private void printWsOrder(){
		int printerType = mPrinter.printerType;
		String pos = SysParm.getSystem("posType", "0");

		if (pos.equals("900") || pos.equals("500") || pos.equals("80") || pos.equals("300")
				||pos.equals("8610")) {
		} else if (pos.equals("02")) {
		} else if (pos.equals(ApplicationExt.WISENET5)) {
		} else if (pos.equals(ApplicationExt.R330)) {
			//判断打印机开关状态
			String isAidlPrintOpenedStr = pref.getShare().getString(SharedPreUtil.isAidlPrintOpened, "on");
			if("on".equals(isAidlPrintOpenedStr)){
			}
		}

		// An empty Bluetooth address stops printing with a toast. Printer type 0 skips printing
		// without a message.
		if ("".equals(mPrinter.getBluetoothAddress())) {
			Toast.makeText(mContext , "请连接蓝牙打印机", Toast.LENGTH_LONG)
					.show();
		} else {
			if(printerType!=0){
				printThread();
			}
		}
	}

	/**
	 * 打印线程
	 */
	private void printThread() {
		// Printing blocks, so it runs off the main thread. The outcome goes to myMessageHandler:
		// what 11 on success, 1212 with the error text on failure.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = myMessageHandler.obtainMessage();
				StringBuilder errMessage = new StringBuilder();
				mPrintBillInfo.OperatorCode = workname;
				if("null".equals(workname)){//未返回经办人时使用当前操作员
					mPrintBillInfo.OperatorCode = Constant.OperatorCode;
				}
				boolean rtn = mPrinter.PrintSelfOrderBill(mContext,blueComm,mTotalNeedPay,
						Constant.FlagSavePayChange,false,
						mPrintBillInfo,
						mPrintSaleFlow,
						mPrintPayFlow,
						errMessage,
						new String[]{BranchString,DBranchString,OrderStatus},
						StrTransNo);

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

	private void ToastMessage(String messages) {
		View view = getLayoutInflater().inflate(R.layout.toast_style, null);
		TextView tv_auditok = (TextView) view.findViewById(R.id.tv_auditok);
		tv_auditok.setText(messages);
		Toast toast = new Toast(getApplicationContext());
		// Centers the custom toast, shifted 12 px right and 20 px down.
		toast.setGravity(Gravity.CENTER, 12, 20);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	private void searchText(String ItemStr) {
		// An empty query only restores the scan icon; no lookup is made.
		if (TextUtils.isEmpty(ItemStr)) {
			ivDelete.setVisibility(View.GONE);
			ivScan.setVisibility(View.VISIBLE);
		} else {
			ivDelete.setVisibility(View.VISIBLE);
			ivScan.setVisibility(View.GONE);
		  	Class<Item> c = Item.class;
			// Matches the text anywhere in item code, name, mnemonic or any alternate code.
			// DISTINCT stops an item with several matching codes from appearing more than once. At
			// most 30 rows are returned.
			String like="%"+ItemStr+"%";
			String sql = "select  distinct  a.* from Items a left join ItemMultcodes b " +
					"on b.Item_id = a.Item_id " +
				"where a.Item_code like ? or a.Item_name like ? " +
					"or a.Mnemonic like ? or b.Code like ? "+
					"limit ?";
			List<Item> itemslist =  Item.findWithQuery(c,sql, like,like,like,like, "30");
			likelist.clear();
			for (int i = 0; i < itemslist.size(); i++) {
					// Keeps items unless IsStock is "N", but keeps ItemType "P" even when IsStock
					// is "N".
					if (!("N".equals(itemslist.get(i).IsStock)) || "P".equals(itemslist.get(i).ItemType)) {
						chainSheetDetailDto scdetail = new chainSheetDetailDto();
						scdetail.ItemId = itemslist.get(i).ItemId;
						scdetail.ItemCode = itemslist.get(i).ItemCode;
						scdetail.ItemName = itemslist.get(i).ItemName;
						scdetail.UnitName = itemslist.get(i).UnitName;
						//包装数量进行计算
						double packfactor = itemslist.get(i).PackFactor;
						// A pack factor below 1 (0, missing or fractional such as 0.5) is stored
						// as 1, so later quantity math never uses a factor under one.
						if (packfactor < 1) {
							packfactor = 1;
						}
						scdetail.PackFactor = packfactor;//默认1
						scdetail.Specification = itemslist.get(i).Specification;
						likelist.add(scdetail);
					}
			}
			// No local match asks the cloud. Exactly one match goes straight to the precise-query
			// path. Several matches are listed for the user to pick.
			if (likelist.size() < 1) {
				searchFromCloud(ItemStr);
			} else if (likelist.size() == 1) {
				// // 直接添加
				Message msg = Message.obtain();
				msg.obj = (likelist.get(0));
				msg.what = 1000;
				msg.arg1 = FlayPrecisequery;
				wsHandler.sendMessage(msg);
			} else {
				lv_likequery.setAdapter(new ReqItemAdapter(likelist, mContext,
						wsHandler));
				lv_likequery.setVisibility(View.VISIBLE);
				if(addorder==1){
					lyEmpty.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//申请的请求码与本地的请求码相匹配
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scan activity's request code together with result 8561 is taken as a scan.
		// Setting the text also fires the debounce, which runs searchText again after delaytime.
		if ((requestCode == reqCode) && resultCode== 8561) {
			//获取扫描结果
			String code = data.getStringExtra("code");
			etSearch.setText(code);
			searchText(code);
			//将扫描出的信息显示出来
		}else if (requestCode== CREATE_ITEM && resultCode== LsAddGoodsActivity.CREATE_ITEM_RZ ){
			// A newly created item is converted like a local search hit, with the same pack-factor
			// floor, and then treated as a single match.
			Item item = (Item)data.getExtras().getSerializable("item");
			chainSheetDetailDto scdetail = new chainSheetDetailDto();
			scdetail.ItemId = item.ItemId;
			scdetail.ItemCode = item.ItemCode;
			scdetail.ItemName = item.ItemName;
			scdetail.UnitName = item.UnitName;
			//包装数量进行计算
			double packfactor = item.PackFactor;
			if (packfactor < 1) {
				packfactor = 1;
			}
			scdetail.PackFactor = packfactor;//默认1
			scdetail.Specification = item.Specification;
			Message msg = Message.obtain();
			msg.obj = (scdetail);
			msg.what = 1000;
			msg.arg1 = FlayPrecisequery;
			wsHandler.sendMessage(msg);
		}
	}

	/**
	 * Started in initS900 for posType "6", with KEY_ACTION set to TONE.
	 */
	private Intent intentService = new Intent(
			"com.hyipc.core.service.barcode.BarcodeService2D");

	/**
	 * Scan callback for posType "960"; a failed scan is ignored.
	 */
	private Scanview scanView = new Scanview() {

		@Override
		public void success(String result) {
			Log.i("code1",result);
			etSearch.setText(result);
			searchText(result);
		}

		@Override
		public void fail() {

		}
	};
	/**
	 * Read once when the activity object is created; posType changes made later do not affect this
	 * instance.
	 */
	private String isN900 = SysParm.getSystem("posType", "0");

	private android.content.BroadcastReceiver mReceiver = new android.content.BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "com.jl.codedata" is registered for posType "500" in onResume, where beepManager is
			// also created, so the beep here is safe to play.
			if (intent.getAction().equals(
					"com.jl.codedata")) {
				beepManager.playBeepSoundAndVibrate();
				String stringExtra = intent
						.getStringExtra("msg");
				Log.i("code1",stringExtra);
				etSearch.setText(stringExtra);
				searchText(stringExtra);
			}
			if (intent.getAction().equals(
					"action_barcode_broadcast")) {
				// posType "6" barcodes arrive with a trailing carriage return that is stripped
				// before searching.
				String codestrBarcode = intent.getExtras().getString(
						"key_barcode_string");
				codestrBarcode = codestrBarcode.replace("\r", "");
				Log.i("code2",codestrBarcode);
				etSearch.setText(codestrBarcode);
				searchText(codestrBarcode);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler wsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Runs for every message, so any reply or local event hides a progress bar left open
			// by a request.
			ProgressBarUtil.dismissBar();
			Log.i(Tag, "msg.obj_OK=" + msg.obj);
			int index;

			// Read before the switch; the precise-query case only acts while the search box holds
			// text.
			String ItemStr = etSearch.getText().toString().trim();

			switch (msg.what) {
				// 保存单据，msg.obj 为单据备注
				case 110:
					if (order == null) {
						order = new chainSheetMasterDto();
					}
					order.setMemo(msg.obj.toString());
					// The save runs in the background while deleteCancel leaves delete mode right
					// away. The three static lists are handed over as they are and cleared only
					// when the save reply succeeds.
					new Thread() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(mSheetNo)) {
								order.setVoucherNo(mSheetNo);
							}
							reqOrderHttp.onDishUpdate("client/clientchainsheet/save", FlayDishSave,
									TransNo, order, addlist, modifiedlist, deletelist);
						}
					}.start();
					deleteCancel();
					break;
				case FlaySelecteCount:
					tvDeleteSize.setVisibility(View.VISIBLE);
					tvDeleteSize.setText(msg.obj + "");
					// msg.obj must be an Integer here, since the cast unboxes it.
					if ((int) msg.obj == 0) {
						tvDeleteSize.setVisibility(View.GONE);
					}
					break;
				case FlaySelecteAll:
					boolean isAll = (boolean) msg.obj;
					if (isAll) {
						tvDeleteSize.setVisibility(View.VISIBLE);
						tvDeleteSize.setText(TransOrderDetailItemAdapter.purSelectedlist.size() + "");
					} else {
						tvDeleteSize.setVisibility(View.GONE);
					}
					break;
				case FlayItemUpdate:
					lv_likequery.setVisibility(View.GONE);
					likelist.clear();
					etSearch.setText("");
					ivDelete.setVisibility(View.GONE);
					ivScan.setVisibility(View.VISIBLE);
					// Lines are matched by ItemId. An entry already in modifiedlist is replaced.
					// Otherwise a line with Id 0, not yet saved on the server, replaces or joins
					// its addlist entry. Any other line joins modifiedlist.
					if(modifiedlist!= null) {
						if (modifiedlist.size() > 0) {
							boolean exist = false;
							for (int i = 0; i < modifiedlist.size(); i++) {
								if (modifiedlist.get(i).ItemId == ((chainSheetDetailDto) msg.obj).ItemId) {
									modifiedlist.remove(i);
									modifiedlist.add(((chainSheetDetailDto) msg.obj));
									exist = true;
									// Each path adds the line's ChangeAmount to the order total,
									// so the total tracks edits without a full recount.
									refreshUpdateAmount(((chainSheetDetailDto) msg.obj));
									break;
								}
							}
							if (!exist) {
								if (((chainSheetDetailDto) msg.obj).Id == 0) {
									for (int i = 0; i < addlist.size(); i++) {
										if (addlist.get(i).ItemId == ((chainSheetDetailDto) msg.obj).ItemId) {
											isExist = true;
											addlist.remove(i);
											addlist.add(((chainSheetDetailDto) msg.obj));
											refreshUpdateAmount(((chainSheetDetailDto) msg.obj));
											break;
										}
									}
									if (!isExist) {
										addlist.add(((chainSheetDetailDto) msg.obj));
										refreshAddAmount(((chainSheetDetailDto) msg.obj));
									}
									isExist = false;
								} else {
									modifiedlist.add(((chainSheetDetailDto) msg.obj));
									refreshUpdateAmount(((chainSheetDetailDto) msg.obj));
								}
							}
						} else {
							// 运行过程中，如果是不存在的，就当做是修改的
							if (((chainSheetDetailDto) msg.obj).Id == 0) {
								for (int i = 0; i < addlist.size(); i++) {
									if (addlist.get(i).ItemId == ((chainSheetDetailDto) msg.obj).ItemId) {
										isExist = true;
										addlist.remove(i);
										addlist.add(((chainSheetDetailDto) msg.obj));
										refreshUpdateAmount(((chainSheetDetailDto) msg.obj));
										break;
									}
								}
								if (!isExist) {
									addlist.add(((chainSheetDetailDto) msg.obj));
									refreshAddAmount(((chainSheetDetailDto) msg.obj));
								}
								isExist = false;
							} else {
								modifiedlist.add(((chainSheetDetailDto) msg.obj));
								refreshUpdateAmount(((chainSheetDetailDto) msg.obj));
							}
						}
					}
					((BaseAdapter) lvDishProitem.getAdapter())
							.notifyDataSetChanged();
					break;
				case FlayItemAdd:
					// For a new sheet the first added line reveals the header, sheet number and
					// bottom bar.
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
					addlist.add(((chainSheetDetailDto) msg.obj));
					items.add(0, (chainSheetDetailDto) msg.obj);
					// With one line after insertion a new adapter is built, because the list may
					// still have none. Otherwise the existing adapter is told to resync its
					// selection state.
					if (items.size() == 1) {
						orderDetailAdapter = new TransOrderDetailItemAdapter(items, mContext, wsHandler, "0", TwiceApproverId);
						lvDishProitem.setAdapter(orderDetailAdapter);
					} else {
						((TransOrderDetailItemAdapter) lvDishProitem.getAdapter()).notifySelectedChange();
					}
					refreshAddAmount(((chainSheetDetailDto) msg.obj));
					break;
				case FlayOrderAudit:
					AuditOrder(order);
					break;
				case FlayBackpress:
					if(isBack){
						onBackPressed();
					}
					break;
				case 1000:
					switch (msg.arg1) {
						case FlayPrecisequery:
							lv_likequery.setVisibility(View.GONE);
							// A match that arrives while the search box is empty is dropped and
							// only the icons are reset.
							if (!TextUtils.isEmpty(ItemStr)) {
								ivDelete.setVisibility(View.VISIBLE);
								ivScan.setVisibility(View.GONE);
								try {
									chainSheetDetailDto detail = (chainSheetDetailDto) msg
											.obj;
									index = 0;
									// 防止重复数据添加
									boolean isexist = false;
									// Finds the first line with the same ItemId, so the same item
									// is never added twice.
									for (int i = 0; i < items
											.size(); i++) {
										if (items.get(i).ItemId == detail.ItemId) {
											isexist = true;
											index = i;
											break;
										}
									}

									if (isexist) {
										// While the "already on the sheet" dialog is open, a
										// second match is ignored by returning from handleMessage.
										if (dialog != null
												&& dialog.isShowing()) {
											return;
										}
										dialog = new MessageDialog(mContext,
												"该商品在单据中存在，是否编辑单据？",
												"确定", "取消", 0);
										final int index1 = index;
										dialog.listenner = new MessageDialog.DialogLiatenner() {
											@Override
											public void sure() {
												// Editing needs the transfer price type; without it
												// only a toast is shown.
												if(DeliveryType== null){
													Toast.makeText(mContext,"调拨价格类型获取失败！",Toast.LENGTH_LONG).show();
												}else {
													ReqOItemEditDialog itemdialog = new ReqOItemEditDialog(
															mContext,
															R.style.dialog,
															items.get(index1), wsHandler,
															FlayItemUpdate, DeliveryType,2);
													itemdialog.show();
													// Waits 200 ms so the dialog is on screen before the
													// soft keyboard is requested; the timer cancels
													// itself after one run.
													final Timer timer = new Timer();
													final ReqOItemEditDialog itemdialog1 = itemdialog;
													timer.schedule(
															new TimerTask() {
																@Override
																public void run() {
																	itemdialog1.showSoftInputFromWindow();
																	timer.cancel();
																}
															},
															200);
													if(addorder== 1){
														lyEmpty.setVisibility(View.GONE);
													}
												}
											}

											@Override
											public void cancel() {

											}
										};
										dialog.show();
										break;
									}
									// The add dialog is reused only when it is not showing, so a
									// match arriving while one is open is dropped.
									if (itemdialog == null) {
										showItemDialog(detail);
									} else {
										if (!itemdialog
												.isShowing()) {
											showItemDialog(detail);
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}else {
								ivDelete.setVisibility(View.GONE);
								ivScan.setVisibility(View.VISIBLE);
							}
							break;
						case FlayDishSave:
							try{
								Log.i(Tag,"FlayDishSave "+ msg.obj);
								// The reply is JSON text with Code, Message, Master and Detail;
								// Code 0 means the save succeeded.
								JSONObject jsobj = new JSONObject(msg.obj.toString());
								int code = jsobj.getInt("Code");
								String Message = jsobj.getString("Message");
								if (code == 0) {
									JSONObject master = jsobj.getJSONObject("Master");
									if(order== null){
										order = new chainSheetMasterDto();
									}

									order.setId(master.getLong("Id"));

									JSONArray jsonArray =jsobj.optJSONArray("Detail");
									// Server ids are copied onto lines with the same ItemId.
									// Without them a just-saved line would still have Id 0 and a
									// later delete would only drop it from addlist instead of
									// sending it in deletelist.
									for (int i = 0; i < jsonArray.length(); i++) {
										chainSheetDetailDto pro = new chainSheetDetailDto();
										JSONObject projso = jsonArray.getJSONObject(i);
										pro.Id= projso.getLong("Id");
										pro.ItemId = (projso.getLong("ItemId"));
										for(int j=0;j<items.size();j++){
											if(pro.ItemId == items.get(j).ItemId){
												items.get(j).Id= pro.Id;//防止删除失败
											}
										}
									}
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
									order.setOperDate (master.optString("OperDate"));
									String ApproveDate = master.optString("ApproveDate");
									// optString returns "null" for a JSON null, so both null and
									// that text become an empty date.
									if(ApproveDate== null |"null".equals(ApproveDate)){
										order.setApproveDate("");
									}else{
										order.setApproveDate(ApproveDate);
									}
									order.setApproverId(master.optLong("ApproverId"));
									order.setApproverName(master.optString("ApproverName"));
									order.setTransNo(master.optString("TransNo"));
									order.setModifiedCount(master.optInt("ModifiedCount"));
									order.setStatus(master.optInt("Status"));
									String ValidDate = master.optString("ValidDate");
									if(ValidDate== null |"null".equals(ValidDate)){
										order.setValidDate("");
									}else {
										order.setValidDate(ValidDate);
									}
									order.setAmount(master.optDouble("Amount"));
									// Only a new sheet needs its number, time and total filled in
									// here; an opened sheet already shows them.
									if (addorder == 1) {
										tvTime.setText("时间:" + order.getOperDate());
										setTextMoneyD00(tvAmount, order.getAmount());
										if("yh".equals(TransNo.toLowerCase())){
											tvSheetno.setText("要货单号: " + order.getSheetNo());
										}else {
											tvSheetno.setText("调拨单号: " + order.getSheetNo());
										}
									}
												// After a successful save the user is offered to go
												// on and audit at once.
												String msgStr ="保存成功是否继续审核？\n审核后,将按此单据提交\n调拨单并且出库。";
												new DishAuditDialog(mContext, R.style.dialog, wsHandler, msgStr).show();
										// The pending edits are now on the server. Clearing them
										// lets audit, print and back proceed.
										addlist.clear();
										modifiedlist.clear();
										deletelist.clear();
									break;
								} else {
									Toast.makeText(mContext, "保存失败," + Message, Toast.LENGTH_LONG)
											.show();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
						case 106:
							try {
								JSONObject jsobj = new JSONObject(
										msg.obj.toString());
								JSONObject master = jsobj
										.getJSONObject("Master");
								// Builds a fresh order from the reply, replacing any earlier one.
								order = new chainSheetMasterDto();
								order.setId(master.getLong("Id"));
								order.setSheetNo(master
										.optString("SheetNo"));
								order.setBranchId(master
										.optLong("BranchId"));
								order.setBranchName(master
										.optString("BranchName"));
								order.setDBranchId(master
										.optLong("DBranchId"));
								String CurrentBranchId= SysParm.getSystem(
										"BranchId", "");
								order.setDBbranchName(master
										.optString("DBranchName"));
								BranchString = "调出门店 " + order.getBranchName();
								DBranchString = "调入门店 " +order.getDBbranchName();
								// On a transferred-out sheet opened from the sending branch the
								// edit controls are hidden again. Long.parseLong needs a numeric
								// BranchId parameter; otherwise the exception skips the rest of
								// this parsing, including the line list.
								if((status==1 && TwiceApproverId>0)
										&& (addorder==-1) && order.getBranchId() ==Long.parseLong(CurrentBranchId)){
									ivSet.setVisibility(View.GONE);
									ly_bt.setVisibility(View.GONE);
								}
								order.setDeliverStatus(master
										.optInt("DeliverStatus"));
								order.setReceiveStatus(master
										.optInt("ReceiveStatus"));
								order.setWorkerId(master
										.optLong("WorkerId"));
								order.setTwiceApproverId(master
										.optLong("TwiceApproverId"));
								order.setTwiceApproverName(master
										.optString("TwiceApproverName"));
								order.setWorkderName(master
										.optString("WorkerName"));
								workname= order.getWorkderName();
								order.setMemo(master.optString("Memo"));
								order.setOperId(master
										.optLong("OperId"));
								order.setOperName(master
										.optString("OperName"));
								String operdate = master
										.optString("OperDate");
								order.setOperDate(operdate);
								String ApproveDate = master
										.optString("ApproveDate");
								if (ApproveDate == null
										| "null".equals(ApproveDate)) {
									order.setApproveDate("");
								} else {
									order.setApproveDate(ApproveDate);
								}
								order.setApproverId(master
										.optLong("ApproverId"));
								order.setApproverName(master
										.optString("ApproverName"));
								order.setTransNo(master
										.optString("TransNo"));
								order.setModifiedCount(master
										.optInt("ModifiedCount"));
								order.setStatus(master
										.optInt("Status"));
								String ValidDate = master
										.optString("ValidDate");
								if (ValidDate == null
										| "null".equals(ValidDate)) {
									order.setValidDate("");
								} else {
									order.setValidDate(ValidDate);
								}
								order.setAmount(master
										.optDouble("Amount"));
								setTextMoneyD00(tvAmount, order.getAmount());
								tvTime.setText("时间: "
										+ order.getOperDate());
								if(TransNo!= null && "yh".equals(TransNo.toLowerCase())){
									tvSheetno.setText("要货单: "
											+ order.getSheetNo());
								}else if(TransNo!= null){
									tvSheetno.setText("调拨单: "
											+ order.getSheetNo());
								}
								JSONArray Itemsjson = jsobj
										.getJSONArray("Detail");
								// The line list is rebuilt from Detail, with the same pack-factor
								// floor of 1 as the search paths.
								items.clear();
								for (int i = 0; i < Itemsjson.length(); i++) {
									chainSheetDetailDto pro = new chainSheetDetailDto();
									JSONObject projso = Itemsjson
									.getJSONObject(i);
									pro.Id = (projso
											.getLong("Id"));
									pro.ItemId = (projso
											.getLong("ItemId"));
									pro.Qty = projso
											.optDouble("Qty");
									pro.LargeQty = projso
											.optDouble("LargeQty");
									pro.Price = projso
											.optDouble("Price");
									pro.Amount = projso
											.optDouble("Amount");
									pro.ItemCode = projso
											.optString("ItemCode");
									pro.ItemName = projso
											.optString("ItemName");
									pro.Specification = projso
											.optString("Specification");
									double packfactor = projso.optDouble("PackFactor");
									if(packfactor<1){
										packfactor=1;
									}
									pro.PackFactor = packfactor;
									pro.UnitName = projso
											.optString("UnitName");
									pro.Memo = projso
											.optString("Memo");
									items.add(pro);
								}
								// The adapter gets the sheet status so rows can follow it; passing
								// TwiceApproverId as well mirrors the new-sheet path.
								orderDetailAdapter = new TransOrderDetailItemAdapter(
										items, mContext, wsHandler,
										status + "",TwiceApproverId);
											lvDishProitem
												.setAdapter(orderDetailAdapter);
							}catch(Exception e){
								e.printStackTrace();
							}
							// Only an opened sheet with status other than -1 or 2 queries the
							// branch list. Its code 2131234 matches the case that reads
							// DeliveryType.
							if(!(status==-1||status==2)&& (addorder==-1)){
								branchHttp=new BranchHttp(mContext, wsHandler);
								new Thread(){
									@Override
									public void run() {
										branchHttp.QueryBranchs(2131234,"client/clientchainsheet/QueryBranchList");
									}
								}.start();
							}
							break;
						case FlayOrderDelete:
							try {
								JSONObject jsobj = new JSONObject(msg.obj.toString());
								int code = jsobj.getInt("Code");
								String Message = jsobj.getString("Message");
								if (code == 0) {
									Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
									// A deleted sheet cannot be shown any longer, so the screen
									// closes.
									finish();
								} else {
									Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
								}
							} catch (Exception ex) {
								Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
							}
							break;
						case FlayOrderAuditResult:
							Log.i(Tag, "msg.obj_OK="+ msg.obj);
							try {
								JSONObject jsobj = new JSONObject(msg.obj.toString());
								int code = jsobj.getInt("Code");
								String Message = jsobj.getString("Message");
								if (code == 0) {
									ToastMessage("提交并审核成功");
									// Reopens the sheet list only when not leaving through back;
									// when isBack is set, onBackPressed handles the navigation
									// instead.
									if (isDbPage && !isBack) {
										Intent it = new Intent(
												mContext,
												TransOrderActivity.class);
										mContext.startActivity(it);
									}
									finish();
									if(isBack){
										onBackPressed();
									}
								} else {
									ToastMessage( "审核失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						// 门店查询结果，取调入门店的调拨价格类型
						case 2131234:
							try {
								JSONObject jsobj = new JSONObject(msg.obj.toString());
								int code = jsobj.getInt("Code");
								String message = jsobj.getString("Message");
								if (code == 0) {
									if (order == null) {
										Toast.makeText(mContext, "调拨单详情没返回,获取不到门店信息" + message,
												Toast.LENGTH_LONG).show();
										break;
									}
									JSONArray Branches = jsobj.getJSONArray("Branches");
									for (int i = 0; i < Branches.length(); i++) {
										// Picks the first branch whose BranchId equals the order's
										// receiving branch. With no match DeliveryType keeps its
										// previous value.
										if (order.getDBranchId() == Branches.getJSONObject(i).optLong("BranchId")) {
											DeliveryType = Branches.getJSONObject(i).optString("DeliveryType");
											break;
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
				// Codes 1001, 1002 and 1007 all show an alert with msg.obj as the detail.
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
				default:
					break;
			}
		}
	};

	/**
	 * Opens the add dialog for a line not yet on the sheet. It needs DeliveryType, passes the
	 * sending branch, and takes the receiving branch from transfinBranchDto when present, else
	 * from the order.
	 */
	private void showItemDialog(chainSheetDetailDto detail){
		if(DeliveryType== null){
			Toast.makeText(mContext,"调拨价格类型(调拨门店)获取失败！",Toast.LENGTH_LONG).show();
		}else {
			itemdialog = new ReqOItemEditDialog(mContext,
					R.style.dialog, detail, wsHandler, FlayItemAdd, DeliveryType,2);
			itemdialog.setBranchId(SendBranchId);
			if (transfinBranchDto != null) {
				itemdialog.setdBranchId(transfinBranchDto.BranchId);
			} else {
				itemdialog.setdBranchId(order.getDBranchId());
			}
			itemdialog.show();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					itemdialog
							.showSoftInputFromWindow();
					timer.cancel();
				}
			}, 200);
			if(addorder== 1){
				lyEmpty.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * 同步锁机制
	 **/
	private synchronized void AuditOrder(
			final chainSheetMasterDto order) {

		// Unsaved edits block the audit. After a toast, the save button is clicked one second
		// later. If the screen is in delete mode at that moment, the button reads "全选" and the
		// click toggles select-all instead.
		boolean isadd = !addlist.isEmpty();
		boolean ismodify = !modifiedlist.isEmpty();
		boolean isdelete = !deletelist.isEmpty();
		Boolean isSave = isadd | ismodify | isdelete;
		if (isSave) {
			Toast.makeText(mContext, "单据未保存,请先保存", Toast.LENGTH_LONG).show();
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
				public void run() {
					if(TransNo== null){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ProgressBarUtil.dismissBar();
								Toast.makeText(mContext, "单据类型未识别", Toast.LENGTH_LONG).show();
							}
						});
					}else {
						// TransNo may be a Chinese label or a code; both forms map to "yh" or
						// "db". An unknown value leaves sheetype as it was, null on first use.
						if("要货单".equals(TransNo.trim())){
							sheetype = "yh";
						}else if("调拨单".equals(TransNo.trim())){
							sheetype= "db";
						}
					if("yh".equals(TransNo.trim().toLowerCase())){
						sheetype = "yh";
					}else if("db".equals(TransNo.trim().toLowerCase()))
					{
						sheetype= "db";
					}
						// The approve request sends the sheet id and ModifiedCount; the reply
						// comes to the FlayOrderAuditResult case.
						reqOrderHttp.onAuditOrder("client/clientchainsheet/approve", order
							.getId(), order.getModifiedCount(),FlayOrderAuditResult,sheetype);
					}
				}
			}.start();
		}
	}

	/**
	 * 商品不存在时提示建档
	 **/
	private void showIfAdd(final String searchStr) {
		// One dialog is reused. Its text is refreshed on each call and it is only shown when not
		// already showing.
		if (mdialog == null) {
			mdialog = new MessageDialog(mContext, "货号为" + searchStr
					+ "的商品不存在，是否立即建档？", "建档", "不建档", 0);
		}

		if (mdialog != null && !mdialog.isShowing()) {
			mdialog.setMessage("货号为" + searchStr + "的商品不存在，是否立即建档？");
			mdialog.show();
			mdialog.listenner = new MessageDialog.DialogLiatenner() {
				@Override
				public void sure() {
					Intent itent = new Intent();
					// 把返回数据存入Intent
					Bundle b = new Bundle();
					// A cloud item found earlier is handed over for creation; otherwise a new Item
					// holding only the searched code is passed.
					if (searchItem == null) {
						searchItem = new Item();
						searchItem.ItemCode = searchStr;
					}
					b.putSerializable("item", searchItem);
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
	}

	/**
	 * Set by the cloud query when the cloud knows the item (ItemType "1"); cleared at the start of
	 * each cloud search.
	 */
	private Item searchItem;

	/***
	 * 云端查询商品
	 **/
	public void searchFromCloud(final String searchStr) {
		// Clearing it first stops an item from an earlier search from being offered for the
		// current code.
		searchItem = null;
		ProgressBarUtil.showBar(mContext, R.string.PosAddSaleDialog_query);
		new Thread() {

			@Override
			public void run() {

				try {

					JSONObject jsonResponse = null;

					JSONObject param = HttpHelper.getPostJson(mContext);
					param.put("ItemCode", searchStr);
					jsonResponse = HttpHelper.RequestWithReturn(mContext,
							"client/clientitems/CloudItemQuery", param,
							myMessageHandler);

					// ItemType "0" means the item was created and can be used at once. "1" means
					// the cloud has it but it must be created first. Any other value means it was
					// not found.
					if (jsonResponse != null) {
						String itemType = jsonResponse.getString("ItemType");
						// 直接添加
						if (itemType.equalsIgnoreCase("0")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (ProgressBarUtil.isShowing()) {
										ProgressBarUtil.dismissBar();
									}
								}
							});
							JSONObject obj = new JSONObject(jsonResponse.get(
									"CreatedItem").toString());
							chainSheetDetailDto scdetail = new chainSheetDetailDto();
							scdetail.ItemId = (obj.getLong("Id"));
							scdetail.ItemCode = obj.getString("ItemCode");
							scdetail.ItemName = obj.getString("ItemName");
							scdetail.UnitName = obj.getString("UnitName");
							//包装数量进行计算
							double packfactor = obj.getDouble("PackFactor");
							if (packfactor < 1) {
								packfactor = 1;
							}
							scdetail.PackFactor = packfactor;//默认1
							scdetail.Specification = obj.getString("Specification");
							Message msg = Message.obtain();
							msg.obj = (scdetail);
							msg.what = 1000;
							msg.arg1 = FlayPrecisequery;
							wsHandler.sendMessage(msg);
						} else if (itemType.equalsIgnoreCase("1")) {
							Gson gson = new Gson();
							JSONObject obj = new JSONObject(jsonResponse.get(
									"CreatedItem").toString());
							// Gson fills the Item from the JSON. The server's "Id" is copied into
							// ItemId by hand, and OriginalPrice starts equal to SalePrice.
							searchItem = gson.fromJson(obj.toString(),
									Item.class);
							try {
								searchItem.ItemId = obj.getLong("Id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							searchItem.OriginalPrice = searchItem.SalePrice;
							Message msg = myMessageHandler.obtainMessage();
							msg.what = ADD_ITEM_ACTION_MSG2;
							msg.obj = searchStr;
							myMessageHandler.sendMessage(msg);
						} else {
							// 未找到商品
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ProgressBarUtil.dismissBar();
									Toast.makeText(mContext, "商户后台和云端未找到商品！",
											Toast.LENGTH_LONG).show();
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
					// Any parse or network exception is reported through what 1001, which shows
					// the text in a dialog.
					Message message1 = myMessageHandler.obtainMessage(
							1001, "查询错误");
					myMessageHandler.sendMessage(message1);
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private android.os.Handler myMessageHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 11://打印成功
					break;
				case 1001:
				case 1002:
					MessageDialog netDialog = new MessageDialog(
							mContext, msg.obj.toString());
					netDialog.show();
					break;
				case 1212://打印失败
					ProgressBarUtil.dismissBar();
					//打印失败提示信息
					String err1 = mContext.getString(R.string.pospay_Message1008);
					String err2 = mContext.getString(R.string.posmain_Message0020);
					// The error text goes between two resource messages and is left out when it is
					// null or the text "null".
					String message = err1+"\r\n"+((msg.obj!=null&&!msg.obj.toString().equalsIgnoreCase("null"))?msg.obj.toString():"")+"\r\n"+err2;

					String cancel = mContext.getString(R.string.posmain_Message0021);
					String print = mContext.getString(R.string.posmain_Message0022);
					MessageDialog dialog = new MessageDialog(mContext, message, print,cancel,0);
					// Both buttons of the print-failure dialog only close it.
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

				case ADD_ITEM_ACTION_MSG3:
				case ADD_ITEM_ACTION_MSG2:
					ProgressBarUtil.dismissBar();
					showIfAdd("" + msg.obj);
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// When opened from the sheet list flow, the list is started again before this activity
		// finishes.
		if (isDbPage) {
			Intent it = new Intent(mContext, TransOrderActivity.class);
			mContext.startActivity(it);
		}
		super.onBackPressed();
	}

	/**
	 * Set up once per instance from posType. "8610" registers a battery receiver, which onDestroy
	 * unregisters, and a scanner that reports to hander.
	 */
	private void initS900() {
		if (isN900.equals("80")) {
			LklPrinter.bindService(mContext);
		}
		if (isN900.equals("8610")) {
			IntentFilter batteryLevelFilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			receiver = new BatteryInfoBroadcastReceiver();
			registerReceiver(receiver, batteryLevelFilter);
			scan = new ScanConnect(TransOrderDetailActivity.this, hander);
		}
		if (isN900.equals("6")) {
			intentService.putExtra(KEY_ACTION, TONE);
			startService(intentService);
		}
		if (isN900.equals("960")) {
			ldPresenter = new LDScanPresenter(scanView);
		}
	}

	/**
	 * Adds the line's ChangeAmount to the order total and redraws it. refreshUpdateAmount below
	 * does the same.
	 */
	public void refreshAddAmount(chainSheetDetailDto ssd) {
		order.setAmount(order.getAmount()+ ssd.ChangeAmount);
		setTextMoneyD00(tvAmount, order.getAmount());
	}

	public void refreshUpdateAmount(chainSheetDetailDto ssd) {
		order.setAmount(order.getAmount() + ssd.ChangeAmount);
		setTextMoneyD00(tvAmount, order.getAmount());
	}

	/**
	 * Recomputes the line amount before taking it off the total. Example: Price 3 and Qty 2 remove
	 * 6.
	 */
	public void refreshDeleteAmount(chainSheetDetailDto ssd) {
		ssd.Amount =(ssd.Price * ssd.Qty);
		order.setAmount(order.getAmount() - ssd.Amount);
		setTextMoneyD00(tvAmount, order.getAmount());
	}

	/**
	 * Shows the value rounded to two places, or "--" when HasInPriceCreateGrant is "N".
	 */
	public void setTextMoneyD00(TextView tv, Double money) {
		tv.setText("" + ExtFunc.round0d00(money, 2));
		if ("N".equals(Constant.HasInPriceCreateGrant)) {
			tv.setText("--");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each posType registered or connected here is released in onPause, so the pair must stay
		// in step.
		if (isN900.equals("500")) {
			beepManager = new BeepManager((Activity) mContext);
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
			registerReceiver(mReceiver, filter);
		} else if (isN900.equals("960")) {

			ldPresenter.bindDeviceService(this);
		}

	}

	/**
	 * Runs off the main thread; errors are swallowed and the static manager is set to null so
	 * connectDevice gets a fresh one.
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
	 * Called on a background thread from onResume for posType "900". A connection that closes with
	 * a failure shows a toast; a failure while connecting is sent to hander as what 4.
	 */
	public void connectDevice() {
		try {
			deviceManager = ConnUtils.getDeviceManager();
			NLbeepManager = new BeepManager((Activity) mContext);
			deviceManager.init(mContext,
					"com.newland.me.K21Driver",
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
			hander.obtainMessage(4, "设备连接失败").sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// what 2 is a scan with a beep from NLbeepManager, which is created in
				// connectDevice; what 1451 is a scan without a beep.
				case 2:
					NLbeepManager.playBeepSoundAndVibrate();
					etSearch.setText(msg.obj + "");
					searchText(msg.obj + "");
					break;
				case 3:
					ShowToast.Showtoast(mContext, "设备链接异常断开！");
					break;

				case 4:
					ShowToast.Showtoast(mContext, msg.obj.toString());
					break;
				case 1451:
					etSearch.setText(msg.obj + "");
					searchText(msg.obj + "");
					break;
			}
		}
	};
	// 标题栏隐藏所有可操作按钮
	@BindView(R.id.rl_head)
	View rlHead;
	// 空列表提示
	@BindView(R.id.ly_empty)
	LinearLayout lyEmpty;
	// 底部布局
	View ly_bt;

	@BindView(R.id.iv_search)
	ImageView ivSearch;
	@BindView(R.id.iv_scan)
	ImageView ivScan;
	private LDScanPresenter ldPresenter;

	@OnClick( { R.id.iv_wback, R.id.tv_save,R.id.iv_scan,
			R.id.iv_wback_q ,R.id.iv_delete_title,
			R.id.tv_audit,R.id.iv_set,
			R.id.tv_delete_cancel,R.id.iv_search})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_search:
				String ItemStr = etSearch.getText().toString().trim();
				searchText(ItemStr);
				break;
			case R.id.iv_delete_title:
				// Delete mode: the save and audit buttons turn into select-all and delete, and the
				// adapter shows row checkboxes.
				tvDeleteCancel.setVisibility(View.VISIBLE);
				tvSave.setText("全选");
				tvAudit.setText("删除");
				if (orderDetailAdapter != null) {
					orderDetailAdapter.notifyShowChange(true);
				}
				ivDeleteTitle.setVisibility(View.GONE);
				break;
			case R.id.iv_scan:
				Intent intent = new Intent(TransOrderDetailActivity.this, ScanstorkActivity.class);
				//将扫描出的信息显示出来
				startActivityForResult(intent,reqCode);
				break;
			case R.id.tv_save:
				// 保存
				if (tvSave.getText().toString().equals("保存")) {
					// Proceeds when at least one of the three lists has pending changes.
					if (!(addlist.isEmpty() & modifiedlist.isEmpty() & deletelist
							.isEmpty())) {
						erroritems.clear();
						for (int i = 0; i < items.size(); i++) {
							// Any line with quantity 0 stops the save with an alert.
							if (items.get(i).Qty == 0) {
								ShowAlertMessage.ShowAlertDialog(this,
										"商品数量不能为0，请重新检查！");
								return;
							}
						}
						if (erroritems.size() == 0) {
							savedialog = new PurSaveDialog(mContext,
									R.style.dialog, wsHandler);
							savedialog.show();
						} else {
							UnstorkListReqODialog udialog = new UnstorkListReqODialog(
									mContext, R.style.dialog, erroritems, wsHandler);
							udialog.listenner = new UnstorkListReqODialog.DialogLiatenner() {
								@Override
								public void sure() {
									if (erroritems.size() > 0) {
										// 将erroritems从采购数据中删除
										int size;
										for (int i = 0; i < erroritems.size(); i++) {
											for (int j = 0; j < items.size(); j++) {
												if (erroritems.get(i).ItemId == items
														.get(j).ItemId) {
													items.remove(j);
													TransOrderDetailItemAdapter.purSelectedlist
															.remove(0);
													break;
												}
											}
										}
										((TransOrderDetailItemAdapter) lvDishProitem
												.getAdapter()).notifyDeleteSelected();
										/**判断交集有无数量**/
										size = deletelist.size();
										int same = 0;
										for (int i = 0; i < erroritems.size(); i++) {
											for (int j = 0; j < size; j++) {
												if (erroritems.get(i).ItemId == deletelist.get(j).ItemId) {
													same++;
												}
											}
											if (same == 0) {
												deletelist.add(erroritems.get(i));
												refreshDeleteAmount(erroritems.get(i));
											}
											same = 0;
										}
									}
									savedialog = new PurSaveDialog(mContext,
											R.style.dialog, wsHandler);
									savedialog.show();
								}

								@Override
								public void cancel() {

								}
							};
							udialog.show();
						}
					} else {
						Toast.makeText(mContext, "单据未发生修改", Toast.LENGTH_LONG)
								.show();
					}
				} else {// 全选
					if (isSelectedAll) {
						isSelectedAll = false;
						tvSave.setText("全选");
					} else {
						isSelectedAll = true;
						tvSave.setText("取消全选");
					}
					((TransOrderDetailItemAdapter) lvDishProitem.getAdapter())
							.notifySelectedAll(isSelectedAll);

				}
				break;
			case R.id.tv_audit:
					// The button text decides the mode: "审核" audits, otherwise the selected rows
					// are deleted.
					if (tvAudit.getText().toString().equals("审核")) {
						AuditOrder(order);
					} else {
						if (TransOrderDetailItemAdapter.purSelectedlist.size() < 1) {
							Toast.makeText(mContext, "请最少选择一个删除！",
									Toast.LENGTH_LONG).show();
							return;
						}
						MessageDialog dialog = new MessageDialog(mContext,
								"注意：您将删除此商品，确定吗？", "确定", "取消", 0);
						dialog.listenner = new MessageDialog.DialogLiatenner() {
							@Override
							public void sure() {
								int size = TransOrderDetailItemAdapter.purSelectedlist
										.size();
								int i = 0, j = 0,k=0;
								List<Long> ItemIds =new ArrayList<>();
								// purSelectedlist is read as one flag per row at the same index as
								// items. Unsaved lines are taken out of addlist. Saved lines are
								// taken out of modifiedlist, queued in deletelist and subtracted
								// from the total.
								for (; i < size; i++) {
									if (TransOrderDetailItemAdapter.purSelectedlist
											.get(i)) {
										if (items.get(i).Id == 0) {
											for(j=0;j<addlist.size();j++){
												if(addlist.get(j).ItemId == items.get(i).ItemId){
													refreshDeleteAmount(addlist.get(j));
													addlist.remove(j);
													ItemIds.add(items.get(i).ItemId);
												}
											}

										} else {
											for(k=0;k<modifiedlist.size();k++){
												if(modifiedlist.get(k).ItemId == items.get(i).ItemId){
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
								// Removes each collected item and one selection flag with it, so
								// the flag list stays the same length as items.
								for(i= 0 ; i< ItemIds.size(); i++){
									for(j=0; j< items.size(); j++){
										if(ItemIds.get(i) == items.get(j).ItemId){
											items.remove(j);
											TransOrderDetailItemAdapter.purSelectedlist.remove(0);
											break;
										}
									}
								}
								((TransOrderDetailItemAdapter) lvDishProitem
										.getAdapter()).notifyDeleteSelected();
								tvDeleteCancel.performClick();
							}

							@Override
							public void cancel() {

							}
						};
						dialog.show();
					}
					break;
			case R.id.iv_wback_q:
				// Back with pending edits on a non-empty sheet asks whether to save first.
				// Choosing save sets isBack so the save and audit flow ends by leaving the screen.
				boolean add = !addlist.isEmpty();
				boolean modefy = !modifiedlist.isEmpty();
				boolean del = !deletelist.isEmpty();
				Boolean isSave1 = add | modefy | del;
				if(isSave1){
						if (!(addlist.isEmpty()&modifiedlist.isEmpty()&deletelist.isEmpty())) {
						if (items.size() > 0) {
							MessageDialog dialog = new MessageDialog(
									mContext,
									"存在新建单据或单据存在编辑，是否保存？", "确定",
									"取消", 0);
							dialog.listenner = new MessageDialog.DialogLiatenner() {

								@Override
								public void sure() {
									isBack = true;
									savedialog = new PurSaveDialog(
											mContext, R.style.dialog,
											wsHandler);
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
				}else{
					onBackPressed();
				}

			break;
			case R.id.iv_wback:
				// A new sheet counts as having something to keep even with no pending edits.
				// Without edits it leaves directly; with none at all on an opened sheet the button
				// resets the screen to view mode.
				int flag = 0;
				if (addorder == 1) {
					flag = 1;
				}
				boolean add1 = !addlist.isEmpty();
				boolean modefy1 = !modifiedlist.isEmpty();
				boolean del1 = !deletelist.isEmpty();
				Boolean isSave = add1 | modefy1 | del1 |flag==1;

				if (isSave) {
					if(addlist.isEmpty()&modifiedlist.isEmpty()&deletelist.isEmpty()){
						onBackPressed();
					}else{
						if (items.size() > 0) {
							MessageDialog dialog = new MessageDialog(mContext,
									"存在新建单据或单据存在编辑，是否保存？", "确定", "取消", 0);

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
					}

				} else {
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
			case R.id.iv_set:
				// The first tap builds and shows the menu under the settings icon; a tap while it
				// is open closes it.
				if (!popWnd.isShowing()) {
					View contentView = LayoutInflater.from(mContext).inflate(
							R.layout.popselect, null);
					View ly_delete = contentView.findViewById(R.id.ly_delete);
					View ly_edit = contentView.findViewById(R.id.ly_edit);
					View ly_selectitem = contentView
							.findViewById(R.id.ly_selectitem);
					ly_delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MessageDialog dialog = new MessageDialog(
									mContext, "注意：您将删除此单，确定吗？", "确定",
									"取消", 0);
							dialog.listenner = new MessageDialog.DialogLiatenner() {
								@Override
								public void sure() {
									backgroundAlpha(1f);
									new Thread() {
										@Override
										public void run() {
											// Deletes the whole sheet by its id; TransNo must be
											// set here, since it is lowercased and trimmed.
											reqOrderHttp.onOrderDelete(
													"client/clientchainsheet/delete",
													FlayOrderDelete,
                                                    id ,TransNo.toLowerCase().trim());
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
							String branchName= SysParm.getSystem(
									"BranchName", "");
							// Editing is allowed only on a transferred-out sheet with a second
							// approver when the current branch name equals the receiving branch
							// name. Each tap toggles the search bar.
							if((status==1 && TwiceApproverId>0)&&
									(branchName.equals(order.getDBbranchName()))){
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
							}else{
								ShowAlertMessage.ShowAlertDialog(mContext,
										"抱歉，当前单据状态不能编辑！");
							}
							popWnd.dismiss();
						}
					});

					ly_selectitem
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									backgroundAlpha(1f);
									popWnd.dismiss();
								}
							});

					popWnd.setContentView(contentView);
					// Popup size is 110 by 120 dp; the background is dimmed to 0.7 while it shows
					// and restored when it closes.
					popWnd.setWidth(ExtFunc.dip2px(mContext, 110));
					popWnd.setHeight(ExtFunc.dip2px(mContext, 120));
					// 设置允许在外点击消失
					popWnd.setOutsideTouchable(true);
					// 消失时恢复背景透明度
					popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							backgroundAlpha(1f);
						}
					});
					popWnd.setFocusable(true);
					popWnd.setBackgroundDrawable(new ColorDrawable(0));
					backgroundAlpha(0.7f);
					// 设置好参数之后再show
					popWnd.showAsDropDown(ivSet, -50, 10);

				} else {
					backgroundAlpha(1f);
					popWnd.dismiss();
			}
			break;

			case R.id.tv_delete_cancel:
				deleteCancel();
			break;


			default:
			break;
						}
	}

	/**
	 * Leaves delete mode: hides the badge and cancel button, restores the save and audit labels
	 * and hides row checkboxes.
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
	 * Changes the alpha of the whole activity window, used to dim it behind the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	// 异常商品
	public List<chainSheetDetailDto> erroritems = new ArrayList<>();
	// 查询list
	private List<chainSheetDetailDto> likelist = new ArrayList<>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static lists are cleared here too, so the next instance starts with no pending
		// edits.
		items.clear();
		deletelist.clear();
		likelist.clear();
		modifiedlist.clear();
		addlist.clear();
		erroritems.clear();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// The static views are cleared only if they still belong to this instance, so a newer
		// instance's views are left alone.
		if (lv_likequery == findViewById(R.id.lv_likequery)) {
			lv_likequery = null;
		}
		if (tvDeleteSize == findViewById(R.id.tv_deleteSize)) {
			tvDeleteSize = null;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i(Tag, "afterTextChanged " + s.toString());
			// Each change stores the time and moves the pending search back by delaytime. Example:
			// changes at 0 ms and 400 ms cancel the first post, and the search runs once at 1400
			// ms.
			cur_time = SystemClock.uptimeMillis();
			if (handler != null) {
				handler.removeCallbacks(webthread);
				handler.postDelayed(webthread, delaytime);
			}
		}
	};
	// 延时输入
	// 延迟1秒，频繁调用会取消上次调用
	int delaytime = 1000;
	long cur_time;

	/**
	 * 采购搜索关键字延时启动线程
	 */
	private android.os.Handler handler = new android.os.Handler();
	/**
	 * Only used as a Runnable posted to handler, so run() executes on the main thread and no
	 * thread is started.
	 */
	private Thread webthread = new Thread(new Runnable() {
		public void run() {
			long currTime = SystemClock.uptimeMillis();
			Log.i(Tag, (currTime - cur_time) + "<------------------Thread id "
			+ Thread.currentThread().getId());
			// Searches only if no newer change arrived within delaytime.
			if ((currTime - cur_time) >= delaytime) {
				String ItemStr = etSearch.getText().toString().trim();
				searchText(ItemStr);
			}
		}
	});
	/***
	 * 存到采购数量***/
	public List<chainSheetDetailDto> items = new ArrayList<>();
	/**
	 * Stores the battery level as a percentage in ConstantUtil.level, using integer math: level 45
	 * of scale 50 gives 90.
	 */
	public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				ConstantUtil.level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);
				ConstantUtil.level = (ConstantUtil.level * 100) / scale;
			}
		}
	}
}
