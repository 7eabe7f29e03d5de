/*
 * Runs a camera barcode scanner inside a fragment, finds each scanned code in the local item store
 * or else through a cloud query, shows the item, and feeds quantity or weight changes into the
 * host activity's sale list. Surface callbacks and resume() open the camera through initCamera,
 * which creates the capture handler and the crop rectangle. handleDecode then starts a chain of
 * myMessageHandler messages: 1258 runs searchCode, which leads to showItem (1256) or to
 * searchFromCloud (1257), whose worker thread answers with ADD_ITEM_ACTION_MSG codes. The fields
 * item, rawResult, searchItem, etCurrent and the saved number strings tie these steps and the
 * keypad callbacks together.
 */
package com.taltetro.tdassistant.frags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.taltetro.cloud.pos.posmain.AddItemActivity;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.KeyBoardView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.scan.BeepManager;
import com.taltetro.tdhelper.scan.CameraManager;
import com.taltetro.tdhelper.scan.CaptureActivityHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeFrag extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = ScanCodeFrag.class.getSimpleName();

	/**
	 * Created in initCamera only while null, and cleared in pause() and resume(); the 1256 and
	 * 1257 message cases call continuScan on it.
	 */
	private CaptureActivityHandler handler;
	private CameraManager cameraManager;
	/**
	 * Last decoded result, stored by handleDecode and read afterwards by searchCode, the 1257 case
	 * and showIfAdd.
	 */
	private Result rawResult;
	private BeepManager beepManager;
	private RelativeLayout scanContainer;
	private RelativeLayout scanCropView;
	private ImageView scanLine;
	private SurfaceView scanPreview = null;
	/**
	 * Crop area in camera-resolution coordinates, built by initCrop. It stays null until the
	 * camera has opened once.
	 */
	private Rect mCropRect = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether resume() opens the camera
	 * at once or waits for the surface callback.
	 */
	private boolean isHasSurface = false;
	private Context mContext;
	private View view;
	/**
	 * Set only by the one-argument constructor; the sale-list and input calls below use it without
	 * null checks.
	 */
	private PosMainActivity activity;
	public Boolean isFirst = true;
	public Boolean isOpen = true;
	private LinearLayout llItem;
	private LinearLayout llFun;
	private LinearLayout llKey;
	private LinearLayout llWeight;

	private TextView tvName;
	private TextView tvCode;
	private TextView tvPrice;
	private TextView tvDes;
	private TextView tvAdd;
	private EditText etNum;
	private EditText etKg;
	private EditText etAmount;

	private KeyBoardView keyView;
	/**
	 * Last confirmed values. The keypad's sure() measures its change against them, and close()
	 * restores the fields from them.
	 */
	private String numStr = "1";
	private String kgStr = "";
	private String amountStr = "";
	private StringBuffer mInputString = new StringBuffer("");
	/**
	 * Field that keypad input edits, set by clicks and by fouseListenner; it must be non-null
	 * before onNumberClicked or delete runs.
	 */
	private EditText etCurrent = null;
	/**
	 * Outcomes of the cloud query: MSG1 saves and shows the found item, while MSG2 and MSG3 both
	 * ask whether to create a record.
	 */
	public static final int ADD_ITEM_ACTION_MSG1 = 11;
	public static final int ADD_ITEM_ACTION_MSG2 = 12;
	public static final int ADD_ITEM_ACTION_MSG3 = 13;
	private Item item = null;
	/**
	 * Written on the cloud worker thread and read on the handler's thread once the matching
	 * message arrives.
	 */
	private Item searchItem;
	/**
	 * Previous scan text, so that scanning the same code again leaves the item panel visible.
	 */
	private String scanStr = "";
	private MessageDialog dialog;

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * No-argument constructor for framework re-creation; it leaves activity null.
	 */
	public ScanCodeFrag() {

	}

	@SuppressLint({ "NewApi", "ValidFragment" })
	public ScanCodeFrag(PosMainActivity saleActivity) {
		this.activity = saleActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later casts of mContext to Activity depend on it being set here before initialize runs.
		mContext = getActivity();
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		view = inflater.inflate(R.layout.frag_scan_code, container, false);
		initialize(view);
		return view;
	}

	private void initialize(View view) {
		scanPreview = (SurfaceView) view.findViewById(R.id.capture_preview);
		// Registering the callback is what makes surfaceCreated open the camera.
		scanPreview.getHolder().addCallback(this);
		scanContainer = (RelativeLayout) view
				.findViewById(R.id.capture_container);
		scanCropView = (RelativeLayout) view.findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) view.findViewById(R.id.capture_scan_line);
		beepManager = new BeepManager((Activity) mContext);

		// 启动移动动画
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.80f);
		animation.setDuration(4000);// 动画持续时间
		animation.setRepeatCount(Animation.INFINITE);// 重复次数
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);

		llItem = (LinearLayout) view.findViewById(R.id.llItem);
		llFun = (LinearLayout) view.findViewById(R.id.llFun);
		llKey = (LinearLayout) view.findViewById(R.id.llKey);
		llWeight = (LinearLayout) view.findViewById(R.id.llWeight);
		keyView = (KeyBoardView) view.findViewById(R.id.keyView);

		tvName = (TextView) view.findViewById(R.id.tvName);
		tvCode = (TextView) view.findViewById(R.id.tvCode);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		tvAdd = (TextView) view.findViewById(R.id.tvAdd);
		tvDes = (TextView) view.findViewById(R.id.tvDes);

		etNum = (EditText) view.findViewById(R.id.etNum);
		etKg = (EditText) view.findViewById(R.id.etKg);
		etAmount = (EditText) view.findViewById(R.id.etAmount);

		tvAdd.setOnClickListener(this);
		tvDes.setOnClickListener(this);
		etNum.setOnClickListener(this);
		etKg.setOnClickListener(this);

		// Suppresses the system soft keyboard so that values come only from KeyBoardView.
		initEdittext(etAmount);
		initEdittext(etKg);
		initEdittext(etNum);
		etKg.setOnFocusChangeListener(fouseListenner);
		etNum.setOnFocusChangeListener(fouseListenner);
		etAmount.setOnFocusChangeListener(fouseListenner);

		keyView.inputListenner = new KeyBoardView.InputListenner() {

			// Applies only the difference from the last confirmed value. Example: numStr "3" and
			// the user enters 5, so changeNum(item, 2) runs and numStr becomes "5". Weighed items
			// use the kg difference in the same way.
			@Override
			public void sure() {
				if (item.MeasureFlag.equalsIgnoreCase("p")) {
					String nowStr = etNum.getText().toString().trim();
					changeNum(
							item,
							ExtFunc.parseDouble(nowStr)
									- ExtFunc.parseDouble(numStr));
					numStr = nowStr;
				} else {
					double kg = ExtFunc.parseDouble(etKg.getText().toString()
							.trim())
							- ExtFunc.parseDouble(kgStr);
					kgStr = etKg.getText().toString().trim();
					amountStr = etAmount.getText().toString().trim();
					changeNum(item, kg);
				}
				llKey.setVisibility(View.GONE);
				activity.closeInput();
				activity.caculate();
			}

			@Override
			public void input(String str) {
				onNumberClicked(str);
			}

			// Discards the edit by putting the saved strings back into the fields.
			@Override
			public void close() {
				llKey.setVisibility(View.GONE);
				activity.closeInput();
				if (item.MeasureFlag.equalsIgnoreCase("p")) {
					etNum.setText(numStr);
				} else {
					etKg.setText(kgStr);
					etAmount.setText(amountStr);
				}
			}

			// Removes the last character from the current field and updates the linked kg or
			// amount field; an empty field is left alone.
			@Override
			public void delete() {
				if (TextUtils.isEmpty(etCurrent.getText().toString()))

					return;

				mInputString.delete(0, mInputString.length());

				mInputString.append(etCurrent.getText().toString());

				mInputString.delete(mInputString.length() - 1,
						mInputString.length());

				etCurrent.setText(mInputString.toString());

				inputDeal(mInputString.toString());

			}
		};

	}

	/**
	 * Accepts a key only while the field holds at most 8 characters. It allows one decimal point
	 * and two digits after it. Example: "12." and "12.5" accept a digit, but "12.56" rejects
	 * further keys and any field with a dot rejects another ".".
	 */
	private void onNumberClicked(String num) {

		mInputString.delete(0, mInputString.length());

		mInputString.append(etCurrent.getText().toString());

		if (mInputString.length() > 8)
			return;
		int index = mInputString.indexOf(".");
		if (index < 0) {
			mInputString.append(num);
			etCurrent.setText(mInputString.toString());
			inputDeal(mInputString.toString());

		} else if (index + 1 == mInputString.length()
				|| mInputString.length() == index + 2) {
			if (!num.equalsIgnoreCase(".")) {
				mInputString.append(num);
				etCurrent.setText(mInputString.toString());
				inputDeal(mInputString.toString());
			}
		}

	}

	/**
	 * Keeps kg and amount linked through SalePrice. Example: 2 kg at 3.5 gives amount "7.0", and
	 * amount 7 gives kg "2.0". A SalePrice of 0 makes the double division produce Infinity or NaN
	 * text.
	 */
	private void inputDeal(String input) {
		if (etCurrent == etKg) {
			String amount = ExtFunc.parseDouble(input) * item.SalePrice + "";
			etAmount.setText(amount);
		} else if (etCurrent == etAmount) {
			String kg = ExtFunc.parseDouble(input) / item.SalePrice + "";
			etKg.setText(kg);
		}
	}

	/**
	 * Looks up the item in activity.list by ItemId. If it is found, num is added to that entry's
	 * SaleQty, or the entry is removed and the panel hidden when the total would be 0 or less (qty
	 * 1 with num -1 removes it). Otherwise num is added to mItem itself, which gets member pricing
	 * and is appended. The totals are recalculated every time.
	 */
	public void changeNum(Item mItem, double num) {
		boolean isInList = false;
		for (Item m : activity.list) {
			if (m.ItemId == mItem.ItemId) {
				isInList = true;
				break;
			}
		}

		if (isInList) {
			for (Item m : activity.list) {
				if (m.ItemId == mItem.ItemId) {
					if (m.SaleQty + num <= 0) {
						activity.removeItem(m);
						llItem.setVisibility(View.GONE);
					} else {
						m.SaleQty += num;
					}
					break;
				}
			}

		} else {
			mItem.SaleQty += num;
			activity.caMemberPrice(mItem);
			activity.addItem(mItem);
		}
		activity.caculate();
	}

	@Override
	public void onClick(View v) {
		// Ignores taps that ButtonUtil counts as a fast double click.
		if (ButtonUtil.isFastDoubleClick()) {
			return;
		}
		String numText = etNum.getText().toString();
		switch (v.getId()) {
		// Moves the cart, the visible field and numStr up together so that a later keypad delta is
		// taken against the right base.
		case R.id.tvAdd:// 增加
			changeNum(item, 1);
			etNum.setText(ExtFunc.parseMYDouble(ExtFunc.parseDouble(numText)
					+ 1 + ""));
			numStr = ExtFunc.parseDouble(numStr) + 1 + "";
			initEdittext(etNum);
			break;
		// numStr is left unchanged only when it is exactly the string "1".
		case R.id.tvDes:// 减少
			changeNum(item, -1);
			etNum.setText(ExtFunc.parseMYDouble(ExtFunc.parseDouble(numText)
					- 1 + ""));
			if (!numStr.equals("1"))
				numStr = ExtFunc.parseDouble(numStr) - 1 + "";
			initEdittext(etNum);
			break;
		// Tapping a field makes it the keypad target and opens the keypad.
		case R.id.etNum:
			etCurrent = etNum;
			activity.openInput();
			llKey.setVisibility(View.VISIBLE);
			break;
		case R.id.etKg:
			etCurrent = etKg;
			activity.openInput();
			llKey.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the item panel only when the code differs from the previous scan. The new thread
	 * merely posts 1258, so searchCode runs on the looper of the thread that created
	 * myMessageHandler.
	 */
	public void handleDecode(final Result rawResult, final Bundle bundle) {
		if (!scanStr.equals(rawResult.toString())) {
			llItem.setVisibility(View.GONE);
		}
		scanStr = rawResult.toString();
		this.rawResult = rawResult;
		beepManager.playBeepSoundAndVibrate();
		ProgressBarUtil.showBar(mContext, "正在查找");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 1258;
				myMessageHandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Uses the first local match for the code; an empty result sends the search to the cloud by
	 * posting 1257.
	 */
	private void searchCode() {
		item = null;
		List<Item> list = Item.find(Item.class, "Item_code =?",
				rawResult.toString());
		if (list.size() != 0)
			item = list.get(0);
		if (item != null) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 1256;
			myMessageHandler.sendMessage(msg);
		} else {// 查询服务器
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 1257;
			myMessageHandler.sendMessage(msg);
		}

	}

	/**
	 * For items with MeasureFlag "p", the field shows the quantity already in the list plus one,
	 * and that one unit is added. Example: 2 in the list becomes 3. Other items only reveal the
	 * weight row and leave the cart unchanged.
	 */
	public void showItem(Item mItem) {
		this.item = mItem;
		llItem.setVisibility(View.VISIBLE);
		tvName.setText(mItem.ItemName);
		tvCode.setText(mItem.ItemCode);
		tvPrice.setText(mItem.SalePrice + "");
		if (mItem.MeasureFlag.equalsIgnoreCase("p")) {
			llFun.setVisibility(View.VISIBLE);
			double num = 0;
			for (Item i : activity.list) {
				if (i.ItemId == mItem.ItemId) {
					num = i.SaleQty;
					break;
				}
			}
			numStr = ExtFunc.parseMYDouble(num + 1 + "");
			etNum.setText(numStr);
			changeNum(mItem, 1);
		} else {
			llWeight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A worker thread posts ItemCode to the cloud item query. ItemType "0" or "1" builds
	 * searchItem from CreatedItem with Gson, taking ItemId from "Id" and OriginalPrice from
	 * SalePrice; any other type sends MSG3. Exceptions are reported as message 1001 with an error
	 * text, and a null response sends nothing from here.
	 */
	public void searchFromCloud(final String searchStr) {
		searchItem = null;
		ProgressBarUtil.showBar(mContext, R.string.PosAddSaleDialog_query);
		new Thread() {
			public void run() {
				try {
					JSONObject data = HttpHelper.getPostJson(mContext);
					data.put("ItemCode", searchStr);

					JSONObject object = HttpHelper.RequestWithReturn(mContext,
							"client/clientitems/CloudItemQuery", data,
							myMessageHandler);
					if (object != null) {
						if (object.getString("ItemType").equalsIgnoreCase("0")) {
							Gson gson = new Gson();
							JSONObject obj = new JSONObject(object
									.get("CreatedItem").toString());
							searchItem = gson.fromJson(obj.toString(), Item.class);
							try {
								searchItem.ItemId = obj.getLong("Id");
								searchItem.OriginalPrice = searchItem.SalePrice;
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message msg = myMessageHandler.obtainMessage();
							msg.what = ADD_ITEM_ACTION_MSG1;
							myMessageHandler.sendMessage(msg);
						} else if (object.getString("ItemType").equalsIgnoreCase(
								"1")) {
							Gson gson = new Gson();
							JSONObject obj = new JSONObject(object
									.get("CreatedItem").toString());
							searchItem = gson.fromJson(obj.toString(), Item.class);
							try {
								searchItem.ItemId = obj.getLong("Id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							searchItem.OriginalPrice = searchItem.SalePrice;
							Message msg = myMessageHandler.obtainMessage();
							msg.what = ADD_ITEM_ACTION_MSG2;
							myMessageHandler.sendMessage(msg);

						} else {
							Message msg = myMessageHandler.obtainMessage();
							msg.what = ADD_ITEM_ACTION_MSG3;
							myMessageHandler.sendMessage(msg);
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1001,
									"查询错误"));
				}
			}
		}.start();

	}

	/**
	 * Processes the search chain on one thread. 1256 and 1257 also restart scanning, which needs a
	 * live capture handler. MSG1 saves the cloud item locally, so a later scan of the same code is
	 * found by searchCode. 1001 and 1002 show msg.obj in a dialog.
	 */
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1256:
				showItem(item);
				ProgressBarUtil.dismissBar();
				handler.continuScan();
				break;
			case 1257:
				ProgressBarUtil.dismissBar();
				searchFromCloud(rawResult.getText());
				handler.continuScan();
				break;
			case 1258:
				searchCode();
				break;
			case ADD_ITEM_ACTION_MSG1:
				ProgressBarUtil.dismissBar();
				Item.save(searchItem);
				item = searchItem;
				showItem(item);
				break;
			case ADD_ITEM_ACTION_MSG2:
				ProgressBarUtil.dismissBar();
				showIfAdd();
				break;
			case ADD_ITEM_ACTION_MSG3:
				ProgressBarUtil.dismissBar();
				showIfAdd();
				break;
			case 1001:
			case 1002:
				ProgressBarUtil.dismissBar();
				MessageDialog dDialog = new MessageDialog(mContext,
						msg.obj.toString());
				dDialog.show();
				break;

			}
		};
	};

	/**
	 * On confirm, opens AddItemActivity with request code 125, passing searchItem or a new empty
	 * Item when the cloud returned none.
	 */
	public void showIfAdd() {
		dialog = new MessageDialog(mContext, "货号为" + rawResult.toString()
				+ "的商品不存在，是否立即建档？", "建档", "不建档", 0);
		dialog.show();
		dialog.listenner = new MessageDialog.DialogLiatenner() {

			@Override
			public void sure() {
				Intent itent = new Intent();
				Bundle bundle = new Bundle();
				if (searchItem == null)
					searchItem = new Item();
				bundle.putSerializable("item", searchItem);
				itent.setClass(mContext, AddItemActivity.class);
				itent.putExtras(bundle);
				startActivityForResult(itent, 125);
			}

			@Override
			public void cancel() {
				dialog.dismiss();

			}
		};

	}

	/**
	 * Stops the capture handler before closing the camera driver. The surface callback is removed
	 * only when no surface exists.
	 */
	public void pause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		beepManager.close();
		cameraManager.closeDriver();
		if (!isHasSurface) {
			scanPreview.getHolder().removeCallback(this);
		}

	}

	/**
	 * Returns early before onCreateView has run. Each call builds a new CameraManager, then opens
	 * it now if a surface exists or otherwise waits for surfaceCreated.
	 */
	public void resume() {
		if (scanPreview == null)
			return;
		cameraManager = new CameraManager(((Activity) mContext).getApplication());
		handler = null;

		if (isHasSurface) {
			initCamera(scanPreview.getHolder());
		} else {
			scanPreview.getHolder().addCallback(this);
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The flag prevents a second open. A null holder is logged here, and initCamera then throws
	 * IllegalStateException for it.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		if (!isHasSurface) {
			isHasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		isHasSurface = false;

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Returns quietly if the camera is already open. The capture handler is created only once per
	 * resume, and the crop is computed after the driver opens because it reads the camera
	 * resolution.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (handler == null) {
				handler = new CaptureActivityHandler(this, cameraManager,
						768);
			}
			initCrop();
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}

	}

	/**
	 * Shows a "Camera error" dialog and leaves the fragment running.
	 */
	private void displayFrameworkBugMessageAndExit() {
		MessageDialog dialog = new MessageDialog(mContext, "Camera error");
		dialog.show();
	}

	/**
	 * Does nothing when no capture handler exists.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}

	public Rect getCropRect() {
		return mCropRect;
	}

	/**
	 * Maps the on-screen crop box into camera pixels. The resolution's x and y are swapped, so the
	 * camera's short side is treated as width. The screen-to-container width gap and the status
	 * bar height are subtracted to make the window position relative to the container. Example:
	 * container 1080 wide, cameraWidth 720 and cropLeft 240 give x = 160; integer division
	 * truncates.
	 */
	private void initCrop() {
		WindowManager wm = getActivity().getWindowManager();
		int widths = wm.getDefaultDisplay().getWidth();

		RelativeLayout scanContainer = (RelativeLayout) view
				.findViewById(R.id.capture_container);
		scanCropView = (RelativeLayout) view.findViewById(R.id.capture_crop_view);
		int entwidth = scanContainer.getWidth();

		int cameraWidth = cameraManager.getCameraResolution().y;
		int cameraHeight = cameraManager.getCameraResolution().x;

		/** 获取布局中扫描框的位置信息 */
		int[] location = new int[2];
		scanCropView.getLocationInWindow(location);

		int cropLeft = location[0] - (widths - entwidth);
		int cropTop = location[1] - getStatusBarHeight();

		int cropWidth = scanCropView.getWidth();
		int cropHeight = scanCropView.getHeight();

		/** 获取布局容器的宽高 */
		int containerWidth = scanContainer.getWidth();
		int containerHeight = scanContainer.getHeight();

		/** 计算最终截取的矩形的左上角顶点x坐标 */
		int x = cropLeft * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的左上角顶点y坐标 */
		int y = cropTop * cameraHeight / containerHeight;

		/** 计算最终截取的矩形的宽度 */
		int width = cropWidth * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的高度 */
		int height = cropHeight * cameraHeight / containerHeight;
		/** 生成最终的截取的矩形 */
		mCropRect = new Rect(x, y, width + x, height + y);

	}

	/**
	 * Reads the internal status_bar_height dimension by reflection; any failure returns 0, so the
	 * crop top is then not adjusted.
	 */
	private int getStatusBarHeight() {
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			return getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * API 10 and below get TYPE_NULL input. Newer versions hide the window's soft input and call
	 * setShowSoftInputOnFocus(false) reflectively, and a failed call is printed and ignored.
	 */
	private void initEdittext(EditText mEtInput) {
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt <= 10) {
			mEtInput.setInputType(InputType.TYPE_NULL);
		} else {
			((Activity) mContext).getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;

				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(mEtInput, false);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ties the camera startup in resume() to the fragment lifecycle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		resume();
	}

	/**
	 * Ties camera release in pause() to the fragment lifecycle.
	 */
	@Override
	public void onPause() {
		super.onPause();
		pause();
	}

	/**
	 * Opens the input on any focus gain; its switch has only the default branch.
	 */
	public class myFocusListenner implements View.OnFocusChangeListener {
		private EditText et;
		private int pos;

		public myFocusListenner(EditText et, int pos) {
			this.et = et;
			this.pos = pos;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				switch (v.getId()) {
				default:
					activity.openInput();
					break;
				}
			}
		}
	}

	/**
	 * The listener attached in initialize. Focusing a number field makes it etCurrent and shows
	 * the keypad.
	 */
	public View.OnFocusChangeListener fouseListenner = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {

				etCurrent = (EditText) v;
				activity.openInput();
				llKey.setVisibility(View.VISIBLE);
			}
		}
	};
}
