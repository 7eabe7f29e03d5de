/*
 * A login screen that checks for an app update on a background thread, validates the entered
 * tenant, operator and password, and then runs four network steps on a worker thread: handshake,
 * login, client info and client settings. Each step reports failure by posting a message to
 * myMessageHandler, which runs on the main thread, shows a dialog and closes the wait bar. Code
 * 1000 means either a version answer or a finished login. State passes between steps through the
 * CloudUtil instance, static Constant fields and SysParm settings, so the steps must run in that
 * order. An update path downloads the package with progress shown through mHandler, then opens the
 * installer.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.DbHelper;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.KeyBoardHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.model.PosEnumRoleGrant;
import com.taltetro.tdhelper.net.HttpHelper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login activity; it is the click listener for the login button, the login-mode switch and the
 * authorize button.
 */
public class LstLoginActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The application object; it is set in initView.
	 */
	private ApplicationExt mAppcts = null;

	private View rlLogin;

	/**
	 * The four credential fields are written by onSure on the main thread and read by the login
	 * worker thread; mOperatorId is replaced by the handshake's hex operator id.
	 */
	private String mTenantCode = "";
	private long mOperatorId = 0;
	private String mOperatorCode = "";
	private String mPassword = "";

	private EditText etTenant;
	private EditText etUser;
	private EditText etPass;

	private CloudUtil mUtil = null;

	private KeyBoardHelper boardHelper;
	private View tvLogin;
	private View authorizeLogin;
	private View llNormal;

	private LinearLayout main;
	/**
	 * The login button's height plus 150 px, measured after first layout in onCreate; the keyboard
	 * listener compares it with the keyboard height.
	 */
	private int bottomHeight;

	/**
	 * Keeps the login button reachable while the soft keyboard is up, by hiding it or by pushing
	 * the main layout up.
	 */
	private KeyBoardHelper.OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener = new KeyBoardHelper.OnKeyBoardStatusChangeListener() {
		@Override
		public void OnKeyBoardPop(int keyBoardheight) {
			// If the reserved bottom area is taller than the keyboard, the button is only hidden;
			// otherwise main gets a negative top margin, e.g. bottomHeight 250 and keyboard 600
			// give topMargin -350.
			if (bottomHeight > keyBoardheight)
				tvLogin.setVisibility(View.GONE);
			else {
				int offset = bottomHeight - keyBoardheight;
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) main.getLayoutParams();
				lp.topMargin = offset;
				main.setLayoutParams(lp);
			}
		}

		@Override
		public void OnKeyBoardClose(int oldKeyBoardheight) {
			// Undoes both effects of OnKeyBoardPop; it only calls setLayoutParams when the margin
			// was changed, which avoids an extra layout pass.
			if (tvLogin.getVisibility() != View.VISIBLE)
				tvLogin.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) main.getLayoutParams();
			if (lp.topMargin != 0) {
				lp.topMargin = 0;
				main.setLayoutParams(lp);
			}
		}
	};
	private Context mContext;

	/**
	 * Main-thread dispatcher for results from the worker threads. Every case except 1000 calls
	 * msg.obj.toString(), so senders of those codes must set obj.
	 */
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case UPDATE_DATE_ACTION:
					ProgressBarUtil.dismissBar();
					MessageDialog dialog = new MessageDialog(mContext, msg.obj.toString());
					dialog.listenner = new MessageDialog.DialogLiatenner() {

						@Override
						public void sure() {
							Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
							startActivity(intent);
						}

						@Override
						public void cancel() {
						}
					};
					dialog.show();
					break;
				case 2: {
					closeResumeProgressBar(2, msg.obj.toString());
					break;
				}

				case 0: {
					closeResumeProgressBar(1, null);
					MessageDialog closeDialog = new MessageDialog(mContext, msg.obj.toString());
					closeDialog.show();
					break;
				}

				case 1: {
					closeResumeProgressBar(1, null);
					MessageDialog showDialog = new MessageDialog(mContext, msg.obj.toString());
					showDialog.show();
					break;
				}

				case 3: // 自动关闭等待窗口
				case 1001:
				case 1002: {
					closeResumeProgressBar(1, null);
					MessageDialog alertDialog = new MessageDialog(mContext, msg.obj.toString());
					alertDialog.show();
					break;
				}
				case 1000: {
					// Both GetApkVersion and operatorLogin send 1000 with no other marker, so the
					// last web API called decides: after the version request it is a version
					// result, otherwise login has finished and the home screen opens.
					if (HttpHelper.GetCurrentWebApi().equalsIgnoreCase("platform/api/clientsystem/version")) {
						checkVersion(msg);
					} else {
						ProgressBarUtil.dismissBar();
						Intent intent = new Intent();
						intent.setClass(mContext, home);
						mContext.startActivity(intent);
					}
					break;
				}
			}
		}
	};

	/**
	 * The code checkDateAndTimeZone sends when the device date or hour does not match the server;
	 * the handler then offers the system date settings.
	 */
	public static final int UPDATE_DATE_ACTION = 21;

	/** The screen a login opens. */
	protected Class<?> home = MainActivity.class;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before the keyboard helper and resetLoginInfo, because their code uses
		// the views it looks up.
		setContentView(R.layout.activity_lstlogin);
		setSColor(this, getResources().getColor(R.color.login_head));
		initView();

		boardHelper = new KeyBoardHelper(this);
		boardHelper.onCreate();
		boardHelper.setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener);
		// The height is read in a posted runnable because it is still 0 before the first layout
		// pass.
		tvLogin.post(new Runnable() {
			@Override
			public void run() {
				bottomHeight = tvLogin.getHeight() + 150;
			}
		});

		resetLoginInfo();
	}

	private void initView() {
		// mContext and mUtil are set before the version thread starts at the end of this method,
		// because GetApkVersion reads both.
		mAppcts = (ApplicationExt) getApplicationContext();
		mContext = this;
		mUtil = new CloudUtil(mContext);
		mUtil.doInit();

		main = findViewById(R.id.main);
		tvLogin = findViewById(R.id.tvLogin);
		authorizeLogin = findViewById(R.id.llAuthorize);
		rlLogin = findViewById(R.id.rlLogin);
		llNormal = findViewById(R.id.llNormal);
		tvLogin.setOnClickListener(this);
		findViewById(R.id.llChangeLogin).setOnClickListener(this);
		findViewById(R.id.tvAuthorizeLogin).setOnClickListener(this);

		etTenant = findViewById(R.id.etTenantCode);
		etUser = findViewById(R.id.etOperator);
		etPass = findViewById(R.id.etPassword);

		// The network call runs off the main thread; its result comes back as message 1000 or
		// 1002.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetApkVersion();
			}
		}).start();
	}

	/**
	 * Reads the installed versionName and asks the platform for the latest version. It then packs
	 * the answer into a Bundle under the keys checkVersion reads. A missing required key makes
	 * getString throw, which becomes a 1002 error dialog. A null response sends no message.
	 */
	private void GetApkVersion() {
		String versionname;
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionname = pi.versionName;

			JSONObject param = new JSONObject();
			param.put("AppName", mUtil.AppName() + ".v2");
			param.put("PKV", mUtil.PKV());

			JSONObject jsonResponse = HttpHelper.RequestToPlatform(mContext, "platform/api/clientsystem/version", param, myMessageHandler);
			if (jsonResponse != null) {
				Message msg = new Message();
				msg.what = 1000;

				Bundle bundle = new Bundle();
				bundle.putString("VersionName", versionname);
				bundle.putString("VersionNew", jsonResponse.getString("Version"));
				// The current and newest version strings are also kept in static Constant fields
				// for use outside this screen.
				Constant.nowVersion = versionname;// 赋全局变量
				Constant.newVresion = jsonResponse.getString("Version");
				bundle.putString("MinVersion", jsonResponse.getString("MinVersion"));
				// FileLength is optional, so "length" may be an empty string; checkVersion turns
				// that into a size of 0.
				bundle.putString("length", jsonResponse.optString("FileLength"));
				bundle.putString("URL", jsonResponse.getString("URL"));
				bundle.putString("msg", jsonResponse.getString("Message"));

				msg.setData(bundle);
				myMessageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = e.getMessage();
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	/**
	 * 显示键盘时滚动布局，使底部控件保持可见
	 */
	public void addLayoutListener(final View main, final View scroll) {

		// On each layout pass, the height of the window hidden below the visible frame is used to
		// guess whether a keyboard is open.
		main.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						// 获取root在窗体的可视区域
						main.getWindowVisibleDisplayFrame(rect);
						int rootInvisibleHeight = main.getRootView().getHeight()
								- rect.bottom;

						// A hidden height over 100 px counts as a keyboard. With root 1920 and
						// rect.bottom 1100, 820 px are hidden; if scroll's bottom sits at y 1300,
						// main scrolls up by 200 px.
						if (rootInvisibleHeight > 100) {// 显示键盘时
							int[] location = new int[2];
							// 获取scrollToView在窗体的坐标
							scroll.getLocationInWindow(location);
							// 计算main需要滚动的高度
							int srollHeight = (location[1] + scroll.getHeight())
									- rect.bottom;
							main.scrollTo(0, srollHeight);
						} else {// 隐藏键盘时
							main.scrollTo(0, 0);
						}
					}
				});

	}

	/**
	 * 重新登录
	 */
	public void resetLoginInfo() {

		SharedPreferences sharedPreferences = getSharedPreferences(
				"cloudPos", Context.MODE_PRIVATE);
		// The numeric tenant id of the last successful login, written by LoginRequest; it is 0 on
		// first run.
		Constant.TenantId = sharedPreferences.getLong(
				"LastLoginTenant", 0);
		String lastLoginTent = SysParm.getSystem("LastLoginTenant", "");
		String lastLoginCode = SysParm.getSystem("LastLoginCode", "");

		// The comparison is case-sensitive, so the lowercase default "y" selects the normal form
		// on a fresh install. The authorize panel shows only after LoginRequest has stored "Y".
		if (!TextUtils.equals(SysParm.getSystem("shortLogin", "y"), "Y")) {
			authorizeLogin.setVisibility(View.GONE);

			etUser.setHint(R.string.inpuoperatorcode);
			etUser.setInputType(InputType.TYPE_CLASS_PHONE);
			etTenant.setText(lastLoginTent);
			// A stored operator code longer than four characters is not prefilled; "123456" is
			// shown as "1001", while "1002" is shown as is.
			if (lastLoginCode.length() > 4)
				etUser.setText("1001");
			else
				etUser.setText(lastLoginCode);
		} else {
			authorizeLogin.setVisibility(View.VISIBLE);
		}
		// Enter in the operator field submits the form. The handler returns true so the key is
		// consumed even when isFastDoubleClick swallows a repeated press.
		etUser.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
					Log.v("enter键", keyCode + "");
					if (ButtonUtil.isFastDoubleClick())
						return true;
					else
						onSure(false);
					return true;
				}
				return false;
			}
		});
		// Same Enter handling for the password field.
		etPass.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
					Log.v("enter键", keyCode + "");
					if (ButtonUtil.isFastDoubleClick())
						return true;
					else
						onSure(false);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 确定
	 */
	private synchronized void onSure(boolean isDemo) {
		try {
			String Tenant = "";
			// The tenant is only read and required while its field is shown; in authorize mode it
			// stays "", and LoginRequest then uses the short operator-id form.
			if (etTenant.isShown())
				Tenant = etTenant.getText().toString().trim();
			// Fields are checked in order tenant, operator, password; the first empty one gets
			// focus and nothing is sent. A demo login skips all three checks.
			if (!isDemo && TextUtils.isEmpty(Tenant) && etTenant.isShown()) {
				etTenant.requestFocus();
			} else {
				// 获取用户名，密码，基本信息
				String Operator = etUser.getText().toString().trim();
				String pwd = etPass.getText().toString().trim();
				// These globals are written before the empty checks, so they hold the typed values
				// even when validation stops here.
				Constant.Operator = Operator;
				Constant.mPassword = pwd;
				if (!isDemo && Operator.length() == 0)
					etUser.requestFocus();
				else {
					String OperPass = etPass.getText().toString().trim();
					if (!isDemo && OperPass.length() == 0)
						etPass.requestFocus();
					else {
						// A login only starts while ProgressBarUtil.progressBar is null, which
						// blocks a second start from a repeated button press or Enter.
						if (ProgressBarUtil.progressBar == null) {
							ProgressBarUtil.showBar(mContext, "请稍等");
							if (isDemo) {
								mTenantCode = "80000106";
								mOperatorId = 0;
								mOperatorCode = "1001";
								mPassword = "111111";
							} else {
								mTenantCode = Tenant;
								mOperatorId = 0;
								mOperatorCode = Operator;
								mPassword = OperPass;
							}
							operatorLogin(0);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Compares the installed version with the minimum and the newest version, dot segment by
	 * segment. Below the minimum, the download starts without asking; below only the newest, the
	 * user is asked first.
	 */
	private void checkVersion(Message msg) {
		Bundle bundle = msg.getData();
		final String VersionName = bundle.getString("VersionName");
		String MinVersion = bundle.getString("MinVersion");
		String VersionNew = bundle.getString("VersionNew");
		final String message = bundle.getString("msg");
		ExtFunc.d("", "VersionName:%s,MinVersion:%s,VersionNew:%s", VersionName, MinVersion, VersionNew);
		String[] versionC = VersionName.split("\\.");
		String[] versionM = MinVersion.split("\\.");
		String[] versionN = VersionNew.split("\\.");

		boolean updateNow = false;
		boolean updateCound = false;
		final String url = msg.getData().getString("URL");
		String length = msg.getData().getString("length");
		// An empty length gives 0; Integer.parseInt throws on any other non-numeric text.
		final int size = TextUtils.isEmpty(length) ? 0 : Integer.parseInt(length);
		Constant.size = size;
		Constant.url = url;
		Constant.message = message;

		// The segment loops run only when all three versions have the same number of segments,
		// because they index each array with the same i.
		if (versionC.length == versionM.length && versionC.length == versionN.length && versionM.length == versionN.length) {
			// Stops at the first segment that differs. Current 2.3.1 against minimum 2.4.0 passes
			// 2=2, then 3<4 sets updateNow and breaks. Against 2.2.9 it breaks on 3>2 with
			// updateNow false, and equal versions end false.
			for (int i = 0; i < versionM.length; i++) {
				if (ExtFunc.ParseInt(versionC[i]) < ExtFunc.ParseInt(versionM[i]))
					updateNow = true;
				else
					updateNow = false;
				if (updateNow || ExtFunc.ParseInt(versionC[i]) > ExtFunc.ParseInt(versionM[i]))
					break;
			}

			// The same comparison against the newest version; 2.3.1 against 2.3.2 sets updateCound
			// only at the last segment.
			for (int i = 0; i < versionN.length; i++) {
				if (ExtFunc.ParseInt(versionC[i]) < ExtFunc.ParseInt(versionN[i]))
					updateCound = true;
				else
					updateCound = false;
				if (updateCound || ExtFunc.ParseInt(versionC[i]) > ExtFunc.ParseInt(versionN[i]))
					break;
			}
		} else {
			// 版本号段数不一致时直接升级
			updateNow = true;
			updateCound = true;
		}
		if (updateNow) {
			downNewLoadApk(url, size);
		} else if (updateCound) {
			MessageDialog dialog = new MessageDialog(mContext, mContext.getString(R.string.navigation_version) + "\n"
					+ message, "确定", "取消", View.VISIBLE);
			// 确定下载
			dialog.listenner = new MessageDialog.DialogLiatenner() {

				@Override
				public void sure() {
					downNewLoadApk(url, size);
				}

				@Override
				public void cancel() {
				}
			};
			dialog.show();

		}
	}

	/**
	 * 关闭、暂停、继续 等待窗口
	 */
	public synchronized void closeResumeProgressBar(int state, String message) {
		switch (state) {
			case 0: {// 暂停，继续时
				if (mDownloading) {
					ProgressBarUtil.showBar(this, "请稍等");
				}
				break;
			}

			case 1: { // 关闭时
				// Closing also drops the keep-screen-on flag, so the screen can sleep again.
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mDownloading = false;
				ProgressBarUtil.dismissBar();
				break;
			}

			case 2: {// 更新进度条的文本
				if (mDownloading) { // 如果等待窗口还未关闭（还在下载数据）
					ProgressBarUtil.setMessage(message);
				}
				break;
			}
		}
	}

	/**
	 * Clears the tenant, branch and grant globals first, so values from an earlier login cannot
	 * leak into a failed one. It then runs the steps in order on a worker thread.
	 */
	public void operatorLogin(int type) {
		Constant.TenantId = 0L;
		Constant.BranchId = 0L;
		Constant.PosGrant = 0;
		Constant.SheetGrant = 0;
		if (type == 0)
			ProgressBarUtil.showBar(mContext, "请稍等");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each step returns false after reporting its own error through myMessageHandler,
				// so the chain stops at the first failure. Only a full success sends 1000, which
				// opens the home screen.
				if (ShankeHands(mTenantCode, mOperatorCode)) {
					// An empty tenant code selects the short form, which sends the operator id
					// from the handshake instead of the typed code.
					if (LoginRequest(mTenantCode.equalsIgnoreCase(""), mTenantCode, mOperatorId, mOperatorCode, mPassword)) {
						if (GetClientInfo()) {
							if (GetSystemParm()) {
								new Message();
								Message msg = new Message();
								msg.what = 1000;
								myMessageHandler.sendMessage(msg);
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Sends the tenant and operator code joined by a tab and encrypted. It stores the returned
	 * host URL and product type in Constant, and the returned handshake in mUtil. It returns true
	 * only when the host is non-empty and SetShakehands accepts the handshake.
	 */
	private boolean ShankeHands(String TenantCode, String operatorCode) {
		try {
			String s = (TenantCode == null ? "" : TenantCode);

			JSONObject param = new JSONObject();
			param.put("AppName", mUtil.AppName() + "_https_support");
			param.put("PKV", mUtil.PKV());
			param.put("TenantCode",
					mUtil.Encrypt(s + "\t" + operatorCode));

			JSONObject jsonResponse = HttpHelper.RequestToPlatform(mContext, "platform/api/clientsystem/shakehands",
					param, myMessageHandler);
			if (jsonResponse == null)
				return false;

			String Shakehands = jsonResponse.getString("Shakehands");
			String HexOperatorId = jsonResponse.getString("HexOperatorId");
			// The operator id comes back as hex text; "1A" parses to 26, and an empty value gives
			// 0.
			mOperatorId = TextUtils.isEmpty(HexOperatorId) ? 0 : Long.parseLong(
					HexOperatorId, 16);

			String httpurl = jsonResponse.getString("HostName");
			Constant.HTTPURL = httpurl;
			String productType = jsonResponse.optString("ProductType");
			// Only the exact string "10" sets isLsPro; a missing key gives "" and false.
			Constant.isLsPro = "10".equals(productType);
			if (TextUtils.isEmpty(Constant.HTTPURL)) {
				Message msg = new Message();
				msg.what = 1002;
				msg.obj = "获取主机信息失败!";
				myMessageHandler.sendMessage(msg);
			} else {
				// The host is trimmed and lowercased before use and before LoginRequest stores it.
				String tmpURL = Constant.HTTPURL.trim().toLowerCase();
				Constant.HTTPURL = tmpURL;

				Log.d("Http Url:", Constant.HTTPURL);

				if (!mUtil.SetShakehands(Shakehands)) {
					Message msg = new Message();
					msg.what = 1002;
					msg.obj = "SetShakehands失败!";
					myMessageHandler.sendMessage(msg);
				} else {
					return true;
				}
			}

		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = e.getMessage();
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Needs the handshake stored by ShankeHands, because SessionKey and TenantCode are read back
	 * from mUtil. Every required key must be present, since getString throws, and the error is
	 * shown as a 1002 dialog.
	 */
	private boolean LoginRequest(boolean isShort, String tenantCode,
								 long operatorId, String operatorCode, String password) {

		try {
			JSONObject param = new JSONObject();
			mUtil.SetOperatorCode(operatorCode);
			param.put("AppName", mUtil.AppName());
			param.put("PKV", mUtil.PKV());
			param.put("SessionKey", mUtil.RequestShakehands());
			param.put("TenantCode", mUtil.RequestTenantCode());
			param.put(
					"OperatorCode",
					mUtil.Encrypt(isShort ? "Y" + Long.toHexString(operatorId)
							: "N" + operatorCode));

			param.put("Password", mUtil.Encrypt(password));
			JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/login", param,
					myMessageHandler);
			if (jsonResponse == null)
				return false;
			String TenantId = jsonResponse.getString("TenantId");
			String TenantName = jsonResponse.getString("TenantName");
			if (TenantName == null)
				TenantName = "";
			String TenantCode = jsonResponse.getString("TenantCode");
			String LoginCode = jsonResponse.getString("LoginCode");
			String TenantKey = jsonResponse.getString("TenantKey");
			String BranchId = jsonResponse.getString("BranchId");
			String BranchCode = jsonResponse.getString("BranchCode");
			String BranchName = jsonResponse.getString("BranchName");
			// TimeZone is the only optional field here; a missing or JSON-null value keeps
			// DateUtil.DEFAULT_TIMEZONE.
			String timeZone = DateUtil.DEFAULT_TIMEZONE;
			if (jsonResponse.has("TimeZone") && !jsonResponse.isNull("TimeZone")) {
				timeZone = jsonResponse.getString("TimeZone");
			}
			String ValidDate = jsonResponse.getString("ValidDate");
			String OperatorId = jsonResponse.getString("OperatorId");
			String OperatorCode = jsonResponse.getString("OperatorCode");
			String OperatorName = jsonResponse.getString("OperatorName");
			String IsCashier = jsonResponse.getString("IsCashier");
			int nPosGant = jsonResponse.getInt("PosGrant");
			int nDiscountLimit = jsonResponse.getInt("DiscountLimit");
			int nSheetGant = jsonResponse.getInt("SheetGrant");
			mUtil.SetOperatorCode(OperatorCode);
			// The user key and check code must both be accepted by mUtil before anything is saved;
			// a failure stops the login with a message.
			if (!mUtil.SetUserKey(TenantKey)) {
				Message msg = new Message();
				msg.what = 1002;
				msg.obj = getString(R.string.SetUserKeyError);
				myMessageHandler.sendMessage(msg);
			} else if (!mUtil.SetCheckCode(LoginCode)) {
				Message msg = new Message();
				msg.what = 1002;
				msg.obj = getString(R.string.SetCheckCodeError);
				myMessageHandler.sendMessage(msg);

			} else {
				// 保存商户，门店基本信息
				mUtil.SetBranchCode(BranchCode);
				mUtil.SetOperatorCode(OperatorCode);

				String chgTenantCode = SysParm.getSystem("ChangeTenantCode", "");
				// The local database is cleared whenever the tenant differs from the last saved
				// one, including the first login when nothing is saved yet; the new tenant is
				// written after the comparison.
				if (!TenantCode.equalsIgnoreCase(chgTenantCode)) {
					DbHelper.clearDbwithMsg();
				}
				SysParm.setSystem("ChangeTenantCode", TenantCode);

				// 保存登录基本信息
				SysParm.setSystem("TenantCode", TenantCode);
				SysParm.setSystem("OperatorCode", OperatorCode);
				// Long.valueOf throws if the server sends a non-numeric id, which ends the login
				// as a 1002 error.
				Constant.TenantId = Long.valueOf(TenantId);
				Constant.BranchId = Long.valueOf(BranchId);
				Constant.OperatorCode = OperatorCode;
				Constant.IsCashier = IsCashier.equalsIgnoreCase("Y");
				Constant.PosGrant = nPosGant;
				Constant.RoleGrant = jsonResponse.optInt("RoleGrant");
				// setRoleFlags reads IsCashier and RoleGrant, so both must be assigned before this
				// call.
				setRoleFlags();
				Constant.DiscountLimit = (short) nDiscountLimit;
				Constant.SheetGrant = nSheetGant;
				// 门店变化时清空LastBillNo
				String tempBranchCode = SysParm.getSystem("BranchCode", "");
				// Moving to a different branch clears LastBillNo.
				if (!BranchCode.equalsIgnoreCase(tempBranchCode))
					SysParm.setSystem("LastBillNo", "");

				SharedPreferences sharedPreferences = mContext
						.getSharedPreferences("cloudPos",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putLong("LastLoginTenant", Constant.TenantId);
				editor.commit();
				SysParm.setSystem("LastLoginTenant", TenantCode);
				// This stores the code the user typed (the method parameter), not the code the
				// server returned; resetLoginInfo prefills from it.
				SysParm.setSystem("LastLoginCode", operatorCode);
				SysParm.setSystem("OperatorPwd", password);

				SysParm.setSystem("HTTPURL", Constant.HTTPURL);

				// After a successful login the next visit to this screen shows the authorize
				// panel.
				SysParm.setSystem("shortLogin", "Y");

				SysParm.setSystem("TenantCode", TenantCode);
				SysParm.setSystem("TenantName", TenantName);
				SysParm.setSystem("BranchId", BranchId);
				SysParm.setSystem("BranchCode", BranchCode);
				SysParm.setSystem("BranchName", BranchName);
				SysParm.setSystem("ValidDate", ValidDate);
				SysParm.setSystem("DiscountLimit", nDiscountLimit + "");
				SysParm.setSystem("PosGrant", nPosGant + "");
				SysParm.setSystem("OperatorId", OperatorId);
				SysParm.setSystem("OperatorCode", OperatorCode);
				SysParm.setSystem("OperatorName", OperatorName);
				SysParm.setSystem("TimeZone", timeZone);

				return true;
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = e.getMessage();
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fetches the client settings and writes each Code and Value pair, trimmed, into storage. A
	 * missing Settings array or field throws and ends as a 1002 error.
	 */
	private boolean GetSystemParm() {
		try {
			JSONObject param = new JSONObject();
			param.put("AppName", mUtil.AppName());
			param.put("PKV", mUtil.PKV());
			param.put("SessionKey", mUtil.RequestSessionKey());
			param.put("TenantCode", mUtil.RequestTenantCode());

			JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,
					"client/clientsystem/clientsetting", param,
					myMessageHandler);
			if (jsonResponse == null)
				return false;

			JSONArray setArray = jsonResponse.getJSONArray("Settings");
			int Count = setArray.length();
			for (int Index = 0; Index < Count; Index++) {
				JSONObject obj = setArray.getJSONObject(Index);
				String settingCode = obj.getString("Code").trim();
				String settingValue = obj.getString("Value").trim();

				// 密钥类参数单独保存
				if (settingCode.equalsIgnoreCase("AliPayMd5Key")
						|| settingCode.equalsIgnoreCase("RFRWPASS")) {
					mUtil.SetUserData(settingCode, settingValue);
				} else

					SysParm.setSystem(settingCode, settingValue);
			}
			return true;
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = e.getMessage();
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Registers this device with the server and loads bill numbering. It fails, with the message
	 * already sent, if the server's date or hour does not match the device.
	 */
	private boolean GetClientInfo() {
		try {
			JSONObject param = new JSONObject();
			String devId = SysParm.getSystem("GUID", "");
			// The device GUID is created once and then reused on every later login; the cast holds
			// because mContext is this activity.
			if (devId.isEmpty()) {
				devId = ExtFunc.createGuid((Activity) mContext);
				SysParm.setSystem("GUID", devId);
			}
			param.put("AppName", mUtil.AppName());
			param.put("PKV", mUtil.PKV());
			param.put("TenantCode", mUtil.RequestTenantCode());
			param.put("SessionKey", mUtil.RequestSessionKey());
			param.put("GUID", devId);
			param.put("ClientName", android.os.Build.BRAND + android.os.Build.MODEL);

			JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,
					"client/clientsystem/clientinfo", param,
					myMessageHandler);
			if (jsonResponse == null)
				return false;
			String serviceDate = jsonResponse.getString("BillDate");
			String serviceTime = jsonResponse.getString("Time");
			Constant.isRecharge = jsonResponse.optString("HasMemberSavingGrant");
			Constant.HasInPriceCreateGrant = jsonResponse.optString("HasInPriceCreateGrant");
			if (!checkDateAndTimeZone(mContext, myMessageHandler, serviceDate,
					serviceTime))
				return false;

			SysParm.setSystem("ClientCode", jsonResponse.getString("ClientCode"));
			SysParm.setSystem("BillDate", serviceDate);
			SysParm.setSystem("BillMaxNo", jsonResponse.getString("BillMaxNo"));
			SysParm.setSystem("BillTime", serviceTime);
			// LastBillNo is cleared on every login, not only when the branch changes.
			SysParm.setSystem("LastBillNo", "");

			return true;
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = e.getMessage();
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		return false;
	}

	/** 按角色权限设置首页菜单: the role and menu flags, from the logged-in operator's IsCashier and RoleGrant. */
	static void setRoleFlags() {
		// Administrator needs every bit of 511 set: RoleGrant 1023 passes, 510 fails.
		ApplicationExt.IsAdministrator = (Constant.RoleGrant & 511) == 511;
		ApplicationExt.IsShopowner = ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.BranchManager.getValue());
		Constant.PosView = Constant.IsCashier;
		Constant.PurchaseView = Constant.StoreView = Constant.ChainView = Constant.WholeSaleView = ApplicationExt.IsAdministrator || ApplicationExt.IsShopowner;
		// It reads StoreView from the line above, so the two lines must keep this order.
		Constant.VipView = Constant.IsCashier || Constant.StoreView;
		Constant.ReportView = Constant.HeadPageView = ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.CriticalData.getValue());
		Constant.TendorInfoView = ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.TenantInfo.getValue());
		Constant.UserMsgView = ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.OperatorManager.getValue());
		Constant.RoleMsgView = ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.RoleManager.getValue());
		Constant.BranchInfoView = ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.BranchManager.getValue());
		Constant.TerminalView = ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.PosClientManager.getValue());
	}

	public static boolean checkDateAndTimeZone(Context context, Handler handler, String serviceDate, String serviceTime) {
		// The device hour comes from SimpleDateFormat in the default time zone. The server hour is
		// the first two characters of serviceTime, so serviceTime must be at least five characters
		// long, since the message uses substring(0, 5).
		SimpleDateFormat f = new SimpleDateFormat("HH");
		String clientTime = f.format(new Date()).toString();
		int clientTimeInt = Integer.valueOf(clientTime);
		String serveicHour = serviceTime.substring(0, 2);
		int serveicInt = Integer.valueOf(serveicHour);
		String clientDate = DateFormat.format("yyyy-MM-dd", DateUtil.getClientCalendar()).toString();
		// A different date fails at once. On the same date, hours more than one apart fail: client
		// 14 and server "12:30:00" differ by 2, while server 13 passes. Either failure sends
		// UPDATE_DATE_ACTION with the server date and time.
		if (!serviceDate.equals(clientDate)) {
			handler.sendMessage(handler.obtainMessage(UPDATE_DATE_ACTION, context.getResources().getString(R.string.tips_time_is_not_right, (serviceDate + " " + serviceTime.substring(0, 5)))));
			return false;
		} else if (Math.abs(clientTimeInt - serveicInt) > 1) {
			handler.sendMessage(handler.obtainMessage(UPDATE_DATE_ACTION, context.getResources().getString(R.string.tips_time_is_not_right, (serviceDate + " " + serviceTime.substring(0, 5)))));
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The password is cleared each time the screen comes back into view.
		etPass.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvLogin:
				onSure(false);
				break;
			case R.id.llChangeLogin:
				// Toggles between the authorize panel and the normal form. Switching to the normal
				// form empties all three fields and restores the phone-keypad operator input.
				if (authorizeLogin.getVisibility() == View.VISIBLE) {
					authorizeLogin.setVisibility(View.GONE);
					llNormal.setVisibility(View.VISIBLE);
					etTenant.setText(null);
					etPass.setText(null);
					etUser.setHint(R.string.inpuoperatorcode);
					etUser.setInputType(InputType.TYPE_CLASS_PHONE);
					etUser.setText(null);
				} else {
					authorizeLogin.setVisibility(View.VISIBLE);
					llNormal.setVisibility(View.GONE);
				}
				break;
			case R.id.tvAuthorizeLogin:
				// The authorize request runs on its own thread; rapid repeat taps are ignored.
				if (!ButtonUtil.isFastDoubleClick()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpHelper.HttpGetAuthorizeRequest("platform/api/clientsystem/getopenplatformalilstauthorizedurl?styleType=wap", mContext);
						}
					}).start();
				}
				break;
		}
	}

	/**
	 * Download state: fullFilename is read by mHandler when the download ends, and fileLength is
	 * the expected size used for the percentage.
	 */
	public String fullFilename;
	public int fileLength;
	public boolean mDownloading = false;
	public final int UPDATE_DOWNLOAD_APK_PROGRESS = 99;
	public final int UPDATE_DOWNLOAD_APK_OK = 100;
	public final int DOWNLOAD_NEW_APK_FAILED = 101;

	// 进度条处理
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == UPDATE_DOWNLOAD_APK_PROGRESS) {
				double progress = msg.arg1;
				// arg1 is the number of bytes written so far; 512000 of a 1024000-byte file shows
				// 50%.
				int ii = (int) ((progress / fileLength) * 100);
				String strShowMsg = getString(R.string.ProgressDownloading)
						+ "    " + String.valueOf(ii) + "%";
				cancelCloseDownload(2, strShowMsg);
			} else if (msg.what == DOWNLOAD_NEW_APK_FAILED) {
				cancelCloseDownload(1, null);
				String exceptionMessage = msg.obj.toString();
				ShowAlertMessage.ShowAlertDialog(mContext, exceptionMessage);
			} else if (msg.what == UPDATE_DOWNLOAD_APK_OK) {
				cancelCloseDownload(1, null);
				File file = new File(fullFilename);
				if (file.exists()) {
					// Opens the system package installer on the downloaded file, then finishes
					// this screen.
					Intent intentApk = new Intent(Intent.ACTION_VIEW);
					intentApk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentApk.setDataAndType(
							Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intentApk);
					finish();
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 新版升级文件下载
	 */
	public void downNewLoadApk(String downUrl, int length) {
		Uri uri = Uri.parse(downUrl);
		String filename = uri.getLastPathSegment();
		// 检测扩展存储是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath();
			path = path + "/Download/";
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}

			fullFilename = f.getAbsolutePath() + "/" + filename;
			fileLength = length;
			ProgressBarUtil.showBar(this, getString(R.string.ProgressDownloading) + "    0%");
			new Thread() {
				@Override
				public void run() {
					InputStream is = null;
					BufferedInputStream bis = null;
					FileOutputStream fos = null;
					try {
						URL url = new URL(downUrl);
						URLConnection conn = url.openConnection();
						// Only the connect timeout is set; reads use the connection's default
						// timeout.
						conn.setConnectTimeout(5000);
						is = conn.getInputStream();

						File f = new File(fullFilename);
						// An existing file is not an error; FileOutputStream then truncates and
						// overwrites it.
						boolean newFile = f.createNewFile();
						if (!newFile) {
							System.out.println("File already exists");
						}
						bis = new BufferedInputStream(
								is);
						fos = new FileOutputStream(f);
						byte[] buffer = new byte[1024];
						int len;
						int total = 0;
						// Reads 1 KB at a time and sends one progress message per read, each with
						// the running total.
						while ((len = bis.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							total += len;

							// 通知当前下载量
							Message msg = mHandler.obtainMessage();
							msg.what = UPDATE_DOWNLOAD_APK_PROGRESS;
							msg.arg1 = total;

							mHandler.sendMessage(msg);
						}
						bis.close();
						fos.close();
						is.close();
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_DOWNLOAD_APK_OK;
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandler.obtainMessage();
						msg.what = DOWNLOAD_NEW_APK_FAILED;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
						ProgressBarUtil.dismissBar();
					} finally {
						// The finally block closes the streams on the exception path; on success
						// they were already closed above.
						closeQuietly(bis);
						closeQuietly(fos);
						closeQuietly(is);
					}
				}
			}.start();
		}
	}

	/**
	 * Closes c when it is not null and logs an IOException instead of throwing it.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like closeResumeProgressBar, but it ignores mDownloading and leaves the window flags alone.
	 */
	public synchronized void cancelCloseDownload(int state, String message) {
		switch (state) {
			case 1: { // 关闭时
				ProgressBarUtil.dismissBar();
				break;
			}
			case 2: {// 更新进度条的文本
				ProgressBarUtil.setMessage(message);
				break;
			}
		}
	}

}
