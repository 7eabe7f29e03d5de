/*
 * Home screen of the point-of-sale app: it shows store and operator details, a grid of key
 * figures, and tiles that open the other screens after permission checks. Figure names come from
 * the "key" system parameter as one string joined by "0". getDataInfo turns them into MainKey
 * rows, and stockQueryHandler then rebuilds the grid adapter. Rows hold server values when the
 * CriticalData grant is held and placeholders otherwise. The grid's trailing empty cell opens a
 * chooser, and a 357 result reloads the figures if the stored string changed. On start it may also
 * sign in to the cashbox SDK, connect a pay service on some devices and show a download dialog,
 * and a draggable icon opens an online service page.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import com.taltetro.cloud.pos.possecond.AccountInfoActivity;
import com.taltetro.cloud.pos.possecond.ChooseMainKeyActivity;
import com.taltetro.cloud.pos.possecond.ManageSystemActivity;
import com.taltetro.cloud.pos.purcharse.PurcharseDirectActivity;
import com.taltetro.cloud.pos.report.ReportMainActivity;
import com.taltetro.cloud.pos.storemanager.LsStoremanagerActivity;
import com.taltetro.cloud.pos.storemanager.StoremanagerActivity;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.KeyUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.CircleImageView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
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
 * 主界面
 *
 */

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MainActivity extends BluetoothPrintActivity implements
		View.OnClickListener, View.OnTouchListener {
	public String TAG = getClass().getSimpleName();
	private Context mContext;
	private ImageView ivService;
	private CircleImageView ivImg;
	private ApplicationExt mAppcts;
	private Intent intent;
	private CloudUtil mCloudUtil;
	/**
	 * What codes handled by stockQueryHandler: InfoSuccessed rebuilds the grid, while
	 * InfoException has no break and falls into the 1001 case.
	 */
	private static final int InfoSuccessed = 0x00;
	private static final int InfoException = -1;
	/**
	 * Base address that goCustomService extends with the service code and tenant values before
	 * opening it.
	 */
	private static String onlineUrl = "http://www16.53kf.com/webCompany.php?arg=YOUR_53KF_ARG&style=1&timestamp=1497922823532&zdkf_type=1&";

	private final String key = "TodaySaleAmount0TodayBillCount0TodayCashInAmount0TodaySavingAmount0TodayMemberAddCount0TodayReturnAmount0YesterdaySaleAmount0YesterdayBillCount";
	/**
	 * Rows shown in the grid. getDataInfo only appends, so a reload must clear the list first, as
	 * onActivityResult does; the last row is an empty entry that opens the chooser.
	 */
	private List<MainKey> listkey = new ArrayList<>();
	private GridView gvKey;
	private MainkeyAdapter adapter;
	/**
	 * Key string last loaded, compared with the stored one in onActivityResult so an unchanged
	 * choice triggers no reload.
	 */
	private String currentKey;
	/**
	 * Set once a drag actually moves the service icon, so ACTION_UP opens the service page only
	 * for a plain tap.
	 */
	private Boolean move = false;
	/**
	 * Raw screen coordinates of the previous touch event, used to compute each drag step.
	 */
	private int lastX, lastY;
	// 获取屏幕的dpi信息
	private DisplayMetrics dm;
	DataDownLoadDialog ddlDia;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "aty onCreate");
		setContentView(R.layout.activity_main);
		mContext = this;
		dm = getResources().getDisplayMetrics();
		initView();
		String[] keys = null;
		// Names are joined by "0", so the default splits into eight names, TodaySaleAmount through
		// YesterdayBillCount. An empty stored value leaves keys null, and getDataInfo then adds
		// only the chooser entry.
		currentKey = SysParm
				.getSystem(
						"key",
						"TodaySaleAmount0TodayBillCount0TodayCashInAmount0TodaySavingAmount0TodayMemberAddCount0TodayReturnAmount0YesterdaySaleAmount0YesterdayBillCount");
		if (!currentKey.equals("")) {
			keys = currentKey.split("0");
		}
		// 判断是不是有权限查看关键数据
		if (!ExtFunc.checkGrant(Constant.RoleGrant,
				PosEnumRoleGrant.CriticalData.getValue())) {
			// Without the CriticalData grant no request is made; makeData fills every figure with
			// a placeholder.
			makeData(keys);
		} else {
			getData(keys);
		}
		
		// The cashbox sign-in runs only when posType is "300".
		if(SysParm.getSystem("posType", "0").equals("300")){
			initDatad();
		}
		initImmersionBar();
		// 商米P1N/P1_4G启动时连接一次支付服务
		final String deviceBrand = android.os.Build.BRAND;
		final String deviceModel = android.os.Build.MODEL;
		Log.d("MainActivity","BRAND = "+deviceBrand+",MODEL = "+deviceModel);
		// Only these brand and model values connect the pay service here; connCallback picks up
		// its hardware handle once the connection is made.
		if("SUNMI".equals(deviceBrand) && ("P1N".equals(deviceModel) || "P1_4G".equals(deviceModel))) {
			connectPayService();
		}
		//加入数据下载的等待界面(判断是否有本地商品数据)
		if(Item.count(Item.class)==0){
			ddlDia = new DataDownLoadDialog(mContext, R.style.dialog,null,true);
			ddlDia.setCanceledOnTouchOutside(false);//点击外部不消失
			ddlDia.show();
		}
	}

	/**
	 * Binds views and listeners and fills the store and operator labels from system parameters. It
	 * installs an adapter over the still-empty listkey, which stockQueryHandler later replaces.
	 * mContext must already be set, because CloudUtil and the adapter are built with it.
	 */
	private void initView() {
		mAppcts = (ApplicationExt) getApplicationContext();
		mCloudUtil = new CloudUtil(mContext);
		iv_pur = (ImageView) findViewById(R.id.iv_pur);
		iv_item = (ImageView) findViewById(R.id.iv_item);
		if (!Constant.isLsPro) {
			iv_item.setImageDrawable(getResources().getDrawable(R.drawable.product));

		} else {
			iv_item.setImageDrawable(getResources().getDrawable(R.drawable.product));

		}

		gvKey = (GridView) findViewById(R.id.gvKey);
		ivImg = (CircleImageView) findViewById(R.id.ivImg);
		findViewById(R.id.llShouyin).setOnClickListener(this);
		findViewById(R.id.rlInfo).setOnClickListener(this);
		findViewById(R.id.llSet).setOnClickListener(this);
		findViewById(R.id.llReport).setOnClickListener(this);
		findViewById(R.id.ivService).setOnClickListener(this);
		findViewById(R.id.llPurchase).setOnClickListener(this);
		findViewById(R.id.llStock).setOnClickListener(this);
		findViewById(R.id.llItem).setOnClickListener(this);

		findViewById(R.id.llMember).setOnClickListener(this);
		findViewById(R.id.llPromotion).setOnClickListener(this);

		findViewById(R.id.ivService).setOnTouchListener(
				this);

		String TenantName = SysParm.getSystem("TenantName", "");
		String BranchName = SysParm.getSystem("BranchName", "");
		// A branch name is shown in brackets after the tenant, e.g. "Shop" and "East" give
		// "Shop[East]".
		if (!BranchName.equals("")) {
			TenantName = TenantName + "[" + BranchName + "]";
		}
		((TextView) findViewById(R.id.tvStore)).setText(TenantName);
		((TextView) findViewById(R.id.tvOperator)).setText("用    户:  "
				+ Constant.OperatorCode);
		((TextView) findViewById(R.id.tvTeant)).setText("商户ID:  "
				+ SysParm.getSystem("TenantCode", ""));
		((TextView) findViewById(R.id.tvEndTime)).setText("有效期:  "
				+ SysParm.getSystem("ValidDate", ""));
		adapter = new MainkeyAdapter(listkey, mContext);
		gvKey.setAdapter(adapter);
		gvKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the trailing empty row reacts; it opens the chooser with request code 356,
				// which onActivityResult checks for.
				if (position == listkey.size() - 1) {
					Intent intnet = new Intent(mContext,
							ChooseMainKeyActivity.class);
					startActivityForResult(intnet, 356);
				}
			}
		});
		ImageLoader loder = ImageLoader.getInstance();
		loder.displayImage(SysParm.getSystem("headUrl", ""), ivImg);
	}

	private SunmiPayService sunmiPayService;
	/**
	 * 连接支付服务
	 */
	private void connectPayService() {
		sunmiPayService = SunmiPayService.getInstance();
		sunmiPayService.connectPayService(this.getApplicationContext(), connCallback);
	}

	private SunmiPayService.ConnCallback connCallback = new SunmiPayService.ConnCallback() {
		@Override
		public void onServiceConnected() {
			// ApplicationExt.mHardwareOpt is assigned only here, after the connection completes.
			ApplicationExt.mHardwareOpt = sunmiPayService.mHardwareOpt;
		}

		@Override
		public void onServiceDisconnected() {
		}
	};

	/**
	 * Shows a progress bar, then builds the request on a worker thread from the session values in
	 * CloudUtil and calls the home report endpoint. A non-null response is turned into rows back
	 * on the UI thread. A JSONException while building the parameters reaches stockQueryHandler as
	 * InfoException, with the exception message as obj.
	 */
	private void getData(final String[] key) {
		ProgressBarUtil.showBar(mContext, "请稍等");
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					JSONObject param = new JSONObject();
					param.put("AppName", mCloudUtil.AppName());
					param.put("PKV", mCloudUtil.PKV());
					param.put("TenantCode", mCloudUtil.RequestTenantCode());
					param.put("SessionKey", mCloudUtil.RequestSessionKey());
					final JSONObject infoResponse = HttpHelper.RequestWithReturn(
							mContext, "client/clientreport/home", param,
							stockQueryHandler);
					if (infoResponse != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Type 0 makes getDataInfo read each figure from the response by
								// its key name.
								getDataInfo(infoResponse, key, 0);
							}
						});
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = InfoException;
					msg.obj = e.getMessage();
					stockQueryHandler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	/**
	 * Appends one MainKey per key name, labelled through KeyUtil, then one empty MainKey for the
	 * chooser cell, and signals InfoSuccessed. Type 1 puts "- -" in every value and never reads
	 * infoResponse, which is why makeData can pass null; otherwise optString gives "" for a name
	 * missing from the response. Example: keys {"TodaySaleAmount","TodayBillCount"} yield three
	 * rows, the last one empty. Both callers run this on the UI thread.
	 */
	private void getDataInfo(JSONObject infoResponse, String[] keys, int type) {
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				MainKey key = new MainKey();
				key.sName = keys[i];
				key.name = KeyUtil.getName(keys[i]) + KeyUtil.getName2(keys[i]); // a key is in one group; the other gives ""
				if (type == 1) {
					key.value = "- -";
				} else {
					key.value = infoResponse.optString(keys[i]);
				}

				listkey.add(key);
			}
		}
		MainKey key = new MainKey();
		listkey.add(key);
		Message msg = new Message();
		msg.what = InfoSuccessed;

		stockQueryHandler.sendMessage(msg);
	}

	/**
	 * Created while the activity is constructed, so it is bound to the UI thread's looper and its
	 * messages run there. InfoException falls through to the 1001 case, which dismisses the bar
	 * and shows msg.obj as text; the 1001 and 1002 cases need obj to be set.
	 */
	private final Handler stockQueryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InfoSuccessed: { // 获取成功
				// A new adapter is set instead of notifying the old one, so the grid shows the
				// rows just added to listkey.
				adapter = new MainkeyAdapter(listkey, mContext);
				gvKey.setAdapter(adapter);
				ProgressBarUtil.dismissBar(mContext);
				break;
			}
			case InfoException: { // 组装请求参数异常

			}
			case 1001: {
				ProgressBarUtil.dismissBar(mContext);
				// 显示提示信息
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());

				break;
			}
			case 1002: {
				ProgressBarUtil.dismissBar(mContext);
				// 显示提示信息
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());

				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		Log.e(TAG, "aty onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "aty onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.e(TAG, "aty onDestroy");
		// 蓝 牙
		if ("02".equals(SysParm.getSystem("posType", ""))) {
			disconnectPrint();
		}

	}

	@Override
	public void onClick(View v) {

		// ButtonUtil ignores a tap that comes too soon after the previous one, so a tile cannot
		// open its screen twice.
		if (!ButtonUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.llShouyin:// 收银
				// 判断是不是有收银权限
				ApplicationExt application = (ApplicationExt) this
						.getApplication();
				// Cashier access comes from Constant.IsCashier, not from the role grant bits.
				if (!Constant.IsCashier) {
					ShowAlertMessage.ShowAlertDialog(mContext,
							mContext.getString(R.string.grant_no_msg));
					return;
				}
				intent = new Intent();
				intent.setClass(mContext, PosMainActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.rlInfo:// 个人信息
				intent = new Intent();
				intent.setClass(mContext, AccountInfoActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.llPurchase:// 采购
				Intent  purIntent = new Intent(this,PurcharseDirectActivity.class);
				startActivity(purIntent);
				break;
			case R.id.llStock:// 库存
				// 判断是否为管理员或者店长 ，有权限进入
				if (!ApplicationExt.IsAdministrator & !ApplicationExt.IsShopowner) {
					ShowAlertMessage.ShowAlertDialog(mContext,
							mContext.getString(R.string.grant_no_msg));
					return;
				}
				// The isLsPro flag picks which stock screen opens.
				if(!Constant.isLsPro){
					Intent it_store = new Intent(this,StoremanagerActivity.class);
					startActivity(it_store);
				}else{
					Intent it_store = new Intent(this,LsStoremanagerActivity.class);
					startActivity(it_store);
				}
				break;
			case R.id.llSet:// 设置
				intent = new Intent();
				intent.setClass(mContext, ManageSystemActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.llReport:// 报表
				// Reports need the same CriticalData grant that decides whether the home figures
				// are fetched.
				if (!ExtFunc.checkGrant(Constant.RoleGrant,
						PosEnumRoleGrant.CriticalData.getValue())) {
					ShowAlertMessage.ShowAlertDialog(mContext, "没有权限");
					return;
				}
				intent = new Intent();
				intent.setClass(mContext, ReportMainActivity.class);
				mContext.startActivity(intent);
				break;

			case R.id.ivService:// 客服
				this.goCustomService();
				break;
			case R.id.llMember://会员
				ShowAlertMessage.ShowAlertDialog(mContext, "敬请期待");
				break;
			case R.id.llPromotion:// 促销
				ShowAlertMessage.ShowAlertDialog(mContext, "敬请期待");
				break;
			case R.id.llItem:// 商品
				// 判断是否为管理员或者店长 ，有权限进入
				if (!ApplicationExt.IsAdministrator & !ApplicationExt.IsShopowner) {
					ShowAlertMessage.ShowAlertDialog(mContext,
							mContext.getString(R.string.grant_no_msg));
					return;
				}
				if (!Constant.isLsPro) {
					Intent it_goods = new Intent(mContext,
							GoodsListActivity.class);
					startActivity(it_goods);
				} else {
					Toast.makeText(this, "敬请期待！", Toast.LENGTH_LONG).show();
				}

				break;
			}
		}

	}

	/**
	 * Builds the service page address from stored tenant values and opens it with ACTION_VIEW.
	 * Example: code "K1", tenant "T9" and name "Shop" add
	 * kf=K1&u_cust_id=T9&u_cust_name=%5BT9%5DShop.
	 */
	private void goCustomService() {
		String tenantCode = SysParm.getSystem("TenantCode", "");
		String tenantName = SysParm.getSystem("TenantName", "");
		String code = SysParm.getSystem("ExclusiveKfCode", "");
		String url = onlineUrl;
		// onlineUrl ends with "&", so the parameters are appended directly. The values are
		// URL-encoded.
		url += "kf=" + Uri.encode(code);
		url += "&u_cust_id=" + Uri.encode(tenantCode);
		url += "&u_cust_name=" + Uri.encode("[" + tenantCode + "]" + tenantName);
		Uri uri = Uri.parse(url.trim());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		MessageDialog dialog = new MessageDialog(mContext, "确定退出程序？", "确定",
				"取消", Gravity.NO_GRAVITY);
		// Confirming finishes every activity registered in Constant.listActivity, not only this
		// one; cancelling leaves all of them open.
		dialog.listenner = new MessageDialog.DialogLiatenner() {

			@Override
			public void sure() {
				for (int i = 0; i < Constant.listActivity.size(); i++) {
					Constant.listActivity.get(i).finish();
				}
			}

			@Override
			public void cancel() {

			}
		};
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only when the chooser started with request 356 returns result 357. It reloads
		// only if the stored key string differs from currentKey, and clears listkey first because
		// getDataInfo appends. The grant check repeats onCreate's choice between placeholders and
		// a server request.
		if (requestCode == 356 && resultCode == 357) {
			String nowKey = SysParm
					.getSystem("key",
							"TodaySaleAmount0TodayBillCount0TodayCashInAmount0TodaySavingAmount0TodayMemberAddCount0TodayReturnAmount0YesterdaySaleAmount0YesterdayBillCount");
			if (!nowKey.equals(currentKey)) {
				String[] keys = null;
				currentKey = nowKey;
				listkey.clear();
				if (!nowKey.equals("")) {
					keys = nowKey.split("0");
				}
				if (!ExtFunc.checkGrant(Constant.RoleGrant,
						PosEnumRoleGrant.CriticalData.getValue())) {
					makeData(keys);
				} else {
					getData(keys);
				}

			}
		}
	}

	private void makeData(String[] key) {
		getDataInfo(null, key, 1);
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so a validity date or service setting changed
		// elsewhere appears without recreating the activity.
		super.onResume();
		Log.e(TAG, "aty onResume");
		((TextView) findViewById(R.id.tvEndTime)).setText("有效期:  "
				+ SysParm.getSystem("ValidDate", ""));
		// 是否显示客服
		String isShowService = SysParm.getSystem("isShowService", "N");
		ImageView ivService = (ImageView) findViewById(R.id.ivService);
		String posType = SysParm.getSystem("posType", "");
		// The icon is hidden when isShowService is "N", which is also the default when unset, or
		// when posType is "80".
		if (isShowService.equals("N") || posType.equals("80")) {
			ivService.setVisibility(View.GONE);
		} else {
			ivService.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Signs in to the cashbox SDK with the stored app code and merchant number. The alert appears
	 * only when both are empty; if just one is set, setup still runs with the other one empty.
	 * Both IAuthCallback results post their toast through runOnUiThread, so the toast runs on the
	 * UI thread whichever thread calls back.
	 */
	private void initDatad(){
			// 初始化打印配置
			PrintPreference printPreference = new PrintPreference();
			printPreference.setDisplayIBoxPaySaleSlip(1);
			String appcode = SysParm.getSystem("iBoxPayAppCode","");//接入的appCode
			String paycode = SysParm.getSystem("iBoxPayCode", "");//接入的商户号
			if(appcode.equals("") && paycode.equals("")){
				ShowAlertMessage.ShowAlertDialog(mContext, "签到失败,请在后台先设置盒子支付号");
				
			}else{
			//appCode
			Config.config = new Config(appcode , printPreference);

			Config.config.setIboxMchtNo(paycode);
			
			 try {
				CashboxProxy.getInstance(this).initAppInfo(Config.config,new IAuthCallback() {
					@Override
					public void onAuthSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),"签到成功",Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void onAuthFail(final ErrorMsg msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),"签到失败:"+msg.getErrorCode() + " ,"+msg.getErrorMsg() , Toast.LENGTH_LONG).show();
							}
						});
					}
				});
			} catch (ConfigErrorException e) {
				// A configuration error is logged and shown to the user.
				e.printStackTrace();
				ShowAlertMessage.ShowAlertDialog(mContext, "签到失败:" + e.getMessage());
			}
			}
	}

	/**
	 * Both are bound in initView.
	 */
	ImageView iv_pur;
	ImageView iv_item;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();

		// layout(l,t,r,b)
		// l Left position, relative to parent
		// t Top position, relative to parent
		// r Right position, relative to parent
		// b Bottom position, relative to parent

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		if (v.getId() == R.id.ivService) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Reset on each press so an earlier drag cannot suppress this tap.
				move = false;
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;

				if (dx != 0 || dy != 0) {
					move = true;
				}
				int l = v.getLeft() + dx;
				int b = v.getBottom() + dy;
				int r = v.getRight() + dx;
				int t = v.getTop() + dy;

				// Each clamp keeps the view's width or height. Example: with screen width 1080 and
				// view width 100, a new right edge of 1130 becomes right 1080 and left 980.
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
				// Updated after every move, so dx and dy are steps since the last event, not
				// totals since the press.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				v.postInvalidate();
				break;
			case MotionEvent.ACTION_UP:
				if (!move)
					goCustomService();
				break;
			}
		}
		return true;
	}

}
