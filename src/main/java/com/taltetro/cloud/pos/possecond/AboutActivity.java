/*
 * Shows the app's version screen and, when a newer version is known, lets the user download and
 * install it. initView sets isneedUpdate once. A click on the version row goes through doUpdate
 * and a confirm dialog to downNewLoadApk, which streams the APK on a worker thread into the public
 * Downloads folder. The worker posts progress, failure and completion messages to mHandler2, which
 * runs on the main thread, updates the progress bar through cancelCloseDownload and, on
 * completion, passes the file to installapk. fullFilename and fileLength are written before the
 * thread starts and are read by both the worker and the handler.
 */
package com.taltetro.cloud.pos.possecond;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.MessageLeftDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * 关于界面
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set only in initView; doUpdate reads it to choose between offering the download and saying
	 * the app is current.
	 */
	private Boolean isneedUpdate = false;
	/**
	 * Target path in the Downloads folder, set before the worker starts; the handler reopens it to
	 * install.
	 */
	public String fullFilename;
	/**
	 * Expected size in bytes, taken from Constant.size; it is the denominator of the progress
	 * percentage.
	 */
	public int fileLength ;
	
	  /**
	   * Message codes sent from the download thread to mHandler2.
	   */
	  public final int UPDATE_DOWNLOAD_APK_PROGRESS = 99;
	  public final int UPDATE_DOWNLOAD_APK_OK = 100;
	  public final int DOWNLOAD_NEW_APK_FAILED = 101;
	  private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTColor(AboutActivity.this, getResources().getColor(R.color.blue_color));
		initView();

	}

	private void initView() {
		mContext = this;
		findViewById(R.id.tvHelp).setOnClickListener(this);
		findViewById(R.id.rlVersion).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvCooperation).setOnClickListener(this);
		((TextView) findViewById(R.id.tvNewV)).setText(Constant.newVresion);
		((TextView) findViewById(R.id.tvOldV)).setText("版本号" + Constant.nowVersion);
		// An empty newVresion means no newer version is known, so the markers stay hidden and
		// isneedUpdate stays false; otherwise the versions are compared trimmed and
		// case-insensitively, so " 2.1 " and "2.1" count as equal.
		if (!Constant.newVresion.equals("")) {
			if (!Constant.nowVersion.trim().equalsIgnoreCase(Constant.newVresion.trim())) {
				isneedUpdate = true;
				findViewById(R.id.tvNew).setVisibility(View.VISIBLE);
				findViewById(R.id.tvNewV).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvHelp:
			Intent intent_help = new Intent(mContext,HelpActivity.class);
			startActivity(intent_help);
			break;
		case R.id.tvCooperation:
			Intent intent = new Intent(mContext, CooperationActivity.class);
			startActivity(intent);
			break;
		case R.id.rlVersion:
			doUpdate();
			break;
		default:
			break;
		}

	}

	private void doUpdate() {
		if (isneedUpdate) {
			String brand = Build.BRAND;
			String model = Build.MODEL;
			// Devices of this brand only get a notice pointing to their own app store; no download
			// starts.
			if ("SUNMI".equals(brand)) {
				com.taltetro.helper.view.ShowAlertMessage.ShowAlertDialog(mContext,
						"商米设备请到商米应用市场下载更新");
			} else {
				MessageLeftDialog dialog = new MessageLeftDialog(mContext,
						mContext.getString(R.string.navigation_version) + "\n" + Constant.message, "确定",
						"取消", 0);

				// Only confirming starts the download with Constant.url and Constant.size;
				// cancelling does nothing.
				dialog.listenner = new MessageLeftDialog.DialogLiatenner() {
					@Override
					public void sure() {
						downNewLoadApk(Constant.url,Constant.size);
					}

					@Override
					public void cancel() {
					}
				};
				dialog.show();
			}

		} else {
			ShowAlertMessage.ShowAlertDialog(mContext, "已经是最新版本");
		}
	}

	// 下载APP
	public void downNewLoadApk(final String downUrl, int length) {

		Uri uri = Uri.parse(downUrl);
		// The saved name is the URL's last path segment, e.g. ".../app-v2.apk" becomes
		// Downloads/app-v2.apk.
		String filename = uri.getLastPathSegment();

		// When external storage is not mounted, nothing happens at all, not even the progress bar.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
					.getAbsolutePath();
			fullFilename = path + File.separator + filename;

			fileLength =length;
			// 消息进度条
			ProgressBarUtil.showBar(this, getString(R.string.ProgressDownloading) + "    0%");
			new Thread() {
				public void run() {
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						URL url = new URL(downUrl);

						URLConnection conn = url.openConnection();
						conn.setConnectTimeout(5000);
						is = conn.getInputStream();

						File file = new File(fullFilename);
						// Removing an older file of the same name makes each download start from
						// an empty file.
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						BufferedInputStream bis = new BufferedInputStream(is);
						fos = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = 0;
						int sum = 0;

						// Every read of up to 1024 bytes posts the running total in arg1, and the
						// handler turns it into a percentage.
						while ((len = bis.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							sum = sum + len;
							
							Message msg = mHandler2.obtainMessage();
							msg.what = UPDATE_DOWNLOAD_APK_PROGRESS;
							msg.arg1 = sum;
							mHandler2.sendMessage(msg);
						}
						bis.close();
						fos.close();
						is.close();
						Message msg = mHandler2.obtainMessage();
						msg.what = UPDATE_DOWNLOAD_APK_OK;
						mHandler2.sendMessage(msg);
						// Returning here keeps the success path from falling into the failure
						// handling.
						return;
					}

					catch (Exception e) {
						e.printStackTrace();
						closeQuietly(fos);
						closeQuietly(is);
						Message msg = mHandler2.obtainMessage();
						msg.what = DOWNLOAD_NEW_APK_FAILED;
						msg.obj = e.getMessage();
						mHandler2.sendMessage(msg);
						ProgressBarUtil.dismissBar();
					}
				}
			}.start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_DOWNLOAD_APK_PROGRESS) {
				// The cast to double keeps integer division from truncating; e.g. 512000 of
				// 2048000 bytes gives 25.
				int progress = (int) ((double) msg.arg1 / fileLength * 100);
				String message = getString(R.string.ProgressDownloading)+"    "+String.valueOf(progress)+"%";
				cancelCloseDownload(2,message);
			} else if (msg.what == DOWNLOAD_NEW_APK_FAILED) {
				cancelCloseDownload(1,null);
				String SError = msg.obj == null ? "" : msg.obj.toString();
				ShowAlertMessage.ShowAlertDialog(mContext, SError);
			} else if (msg.what == UPDATE_DOWNLOAD_APK_OK) {
				// On completion the bar is dismissed before the installer is launched.
				cancelCloseDownload(1,null);
				File file = new File(fullFilename);
				installapk(file);
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Launches the system installer only when the file exists and passes isSignedAsThisApp; a file
	 * that fails the check is deleted and an alert is shown.
	 */
	private boolean installapk(File file) {
		if (file.exists()) {
			if (!isSignedAsThisApp(file)) {
				file.delete();
				ShowAlertMessage.ShowAlertDialog(mContext, "安装包校验失败");
				return true;
			}
			Intent intentApk = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri contentUri = FileProvider.getUriForFile(mContext, "com.taltetro.tdhelper.fileProvider", file);
				intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentApk.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intentApk.addCategory(Intent.CATEGORY_DEFAULT);
				intentApk.setDataAndType(contentUri, "application/vnd.android.package-archive");
			} else {
				intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentApk.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
			}
			this.startActivity(intentApk);
			finish();
		}
		return true;
	}

	/**
	 * True only when the archive parses, declares this app's package name, carries at least one
	 * signature, and its signature array equals the installed app's element by element in order.
	 */
	private boolean isSignedAsThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Closes c and ignores IOException; null is accepted so callers can pass streams that were
	 * never opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	// 更新
	public synchronized void cancelCloseDownload(int type, String msg) {
		// Type 1 dismisses the progress bar and type 2 replaces its text with msg; any other type
		// does nothing.
		switch (type) {
			case 1:
				ProgressBarUtil.dismissBar();
				break;
			case 2:
				ProgressBarUtil.setMessage(msg);
				break;
		}
	}
}
