/*
 * Acts as a single shared entry point to the device scanner and forwards every scanner call to one
 * of two delegate implementations of the same interface. The constructor picks the delegate from
 * the Android version: API level 28 (Android 9) and above uses the new action delegate, anything
 * older uses the old one. Before forwarding, most methods call setScanner, which on its first
 * usable call reads the scanner service's version name from system settings and switches to the
 * new delegate if the major version is 7 or higher. Three methods skip this step and always go to
 * the new delegate.
 */
package com.obmeren.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.obmeren.IScanner;

public class ScannerUtility implements IScanner {
	String TAG = "DeviceAPI_ScannerUtil";
	/**
	 * Marked volatile so the double-checked locking in getScannerInerface never hands another
	 * thread a reference to a partly built instance.
	 */
	private static volatile ScannerUtility scannerInerface = null;

	/**
	 * Field initializers run before the constructor body, so both delegates already exist when the
	 * constructor chooses between them.
	 */
	private IScanner oldActionUtility = ScannerOldActionUtility
			.getScannerInerface();
	private IScanner newActionUtility = ScannerNewActionUtility.getScannerInerface();
	/**
	 * The delegate every forwarding method calls. Only the constructor and setScanner70 assign it,
	 * and nothing switches it back to the old delegate once it points at the new one.
	 */
	private IScanner iScanner = null;
	/**
	 * Limits the settings lookup to one attempt. It is only cleared when that attempt runs with a
	 * non-null context, so calls with a null context leave the lookup pending.
	 */
	private boolean isFirst = true;

	private ScannerUtility() {
		if (isNewScanner()) {
			iScanner = newActionUtility;
		} else {
			iScanner = oldActionUtility;
		}
	}

	/**
	 * Public so callers can force the new path. Once this runs, the first check in setScanner
	 * fails, and the settings lookup is skipped for good.
	 */
	public void setScanner70() {
		Log.d(TAG, "setScanner70");
		iScanner = newActionUtility;
	}

	/**
	 * Checks twice: once without the lock for speed, and again inside it so two threads racing
	 * past the first check build only one instance.
	 */
	public static ScannerUtility getScannerInerface() {

		if (scannerInerface == null) {
			synchronized (ScannerUtility.class) {
				if (scannerInerface == null) {
					scannerInerface = new ScannerUtility();
				}
			}
		}

		return scannerInerface;
	}

	// On first use, switches to the new action interface if the installed
	// scanner service reports a major version of 7 or higher.
	private void setScanner(Context mContext) {
		if (iScanner != newActionUtility) {
			Log.d(TAG, "iScanner != newActionUtility");
			// The version code is read and logged but plays no part in the decision, which rests
			// only on the version name.
			int verCode = 0;
			if (isFirst && mContext != null) {
				try {
					String strName = Settings.System.getString(
							mContext.getContentResolver(), "Scanner_versionName");
					verCode = Settings.System.getInt(
							mContext.getContentResolver(), "Scanner_versionCode", 0);
					Log.d(TAG, "strName=" + strName + " code=" + verCode);
					// Example: "7.1.3" splits into "7", "1", "3"; the major version is 7, and
					// since 7 >= 7 it switches to the new delegate. "6.9" stays on the current
					// delegate, and a name with no dot is ignored.
					if (strName != null && strName.contains(".")
							&& strName.length() >= 2) {
						String arrays[] = strName.split("\\.");
						// A non-numeric first part throws NumberFormatException, which the catch
						// below logs, leaving the delegate unchanged.
						int mainVer = Integer.parseInt(arrays[0]);
						if (mainVer >= 7) {
							setScanner70();
						}
					}
				} catch (Exception e) {
					Log.d(TAG, "setScanner ex=" + e.toString());
				}
				// Reached after a failure too, so a bad or missing setting is read once rather
				// than on every call.
				isFirst = false;
			}
		}
	}

	/**
	 * Only the SDK level decides: 28 or higher gives true, lower gives false.
	 */
	private static boolean isNewScanner() {
		boolean isNewScanner = true;
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= Build.VERSION_CODES.P) { // p
			isNewScanner = true;
		} else {
			isNewScanner = false;
		}
		return isNewScanner;
	}

	@Override
	public void Open(Context mContext) {
		// Each forwarding method resolves the delegate before using it, so whichever method is
		// called first triggers the version check.
		setScanner(mContext);
		iScanner.Open(mContext);
	}

	@Override
	public void Close(Context mContext) {
		setScanner(mContext);
		iScanner.Close(mContext);
	}

	@Override
	public void enableFunction(Context mContext, int function) {
		setScanner(mContext);
		iScanner.enableFunction(mContext, function);
	}

	@Override
	public void disableFunction(Context mContext, int function) {
		setScanner(mContext);
		iScanner.disableFunction(mContext, function);
	}

	@Override
	public void startScan(Context mContext, int function) {
		setScanner(mContext);
		iScanner.startScan(mContext, function);
	}

	@Override
	public void stopScan(Context mContext, int function) {
		setScanner(mContext);
		iScanner.stopScan(mContext, function);
	}

	@Override
	public void enablePlaySuccessSound(Context mContext, boolean isPlay) {
		setScanner(mContext);
		iScanner.enablePlaySuccessSound(mContext, isPlay);
	}

	@Override
	public void enablePlayFailureSound(Context mContext, boolean isPlay) {
		setScanner(mContext);
		iScanner.enablePlayFailureSound(mContext, isPlay);
	}

	@Override
	public void enableVibrate(Context mContext, boolean isVibrate) {
		setScanner(mContext);
		iScanner.enableVibrate(mContext, isVibrate);
	}

	@Override
	public void setOutputMode(Context mContext, int mode) {
		setScanner(mContext);
		iScanner.setOutputMode(mContext, mode);
	}

	@Override
	public void setBarcodeEncodingFormat(Context mContext, int format) {
		setScanner(mContext);
		iScanner.setBarcodeEncodingFormat(mContext, format);
	}

	@Override
	public void setRFIDEncodingFormat(Context mContext, int format) {
		setScanner(mContext);
		iScanner.setRFIDEncodingFormat(mContext, format);
	}

	@Override
	public void enableEnter(Context mContext, boolean isEnter) {
		setScanner(mContext);
		iScanner.enableEnter(mContext, isEnter);
	}

	@Override
	public void enableTAB(Context mContext, boolean isTAB) {
		setScanner(mContext);
		iScanner.enableTAB(mContext, isTAB);
	}

	@Override
	public void setSuffix(Context mContext, String suffix) {
		setScanner(mContext);
		iScanner.setSuffix(mContext, suffix);
	}

	@Override
	public void setPrefix(Context mContext, String prefix) {
		setScanner(mContext);
		iScanner.setPrefix(mContext, prefix);
	}

	@Override
	public void interceptTrimLeft(Context mContext, int trimlenth) {
		setScanner(mContext);
		iScanner.interceptTrimLeft(mContext, trimlenth);
	}

	@Override
	public void interceptTrimRight(Context mContext, int trimlenth) {
		setScanner(mContext);
		iScanner.interceptTrimRight(mContext, trimlenth);
	}

	@Override
	public void setScanOutTime(Context mContext, int time) {
		setScanner(mContext);
		iScanner.setScanOutTime(mContext, time);
	}

	@Override
	public void filterCharacter(Context mContext, String filterCharacter) {
		setScanner(mContext);
		iScanner.filterCharacter(mContext, filterCharacter);
	}

	@Override
	public void setContinuousScanRFID(Context mContext, boolean isContinuous) {
		setScanner(mContext);
		iScanner.setContinuousScanRFID(mContext , isContinuous);
	}

	@Override
	public void setContinuousScanIntervalTimeRFID(Context mContext,
			int intervalTime) {
		setScanner(mContext);
		iScanner.setContinuousScanIntervalTimeRFID(mContext , intervalTime);
	}

	@Override
	public void setContinuousScanTimeOutRFID(Context mContext, int timeOut) {
		setScanner(mContext);
		iScanner.setContinuousScanTimeOutRFID(mContext , timeOut);
	}

	@Override
	public void setUHFPower(Context mContext, int power) {
		setScanner(mContext);
		iScanner.setUHFPower(mContext , power);
	}

	@Override
	public void setContinuousScan(Context mContext, boolean isContinuous) {
		setScanner(mContext);
		iScanner.setContinuousScan(mContext , isContinuous);
	}

	@Override
	public void setContinuousScanIntervalTime(Context mContext, int intervalTime) {
		setScanner(mContext);
		iScanner.setContinuousScanIntervalTime(mContext , intervalTime);
	}

	@Override
	public void setContinuousScanTimeOut(Context mContext, int timeOut) {
		setScanner(mContext);
		iScanner.setContinuousScanTimeOut(mContext , timeOut);
	}

	@Override
	public void resetScan(Context mContext) {
		setScanner(mContext);
		iScanner.resetScan(mContext);
	}

	@Override
	public void setScanKey(Context mContext, int keyType, int[] keyCodeArray) {
		setScanner(mContext);
		iScanner.setScanKey(mContext , keyType , keyCodeArray);
	}

	@Override
	public void setScanFailureBroadcast(Context mContext, boolean allow) {
		setScanner(mContext);
		iScanner.setScanFailureBroadcast(mContext , allow);
	}

	@Override
	public void setScanResultBroadcast(Context mContext, String broadcastAction,
			String key) {
		setScanner(mContext);
		iScanner.setScanResultBroadcast(mContext ,
				broadcastAction, key);
	}

	/**
	 * setScanResultBroadcastRFID
	 *
	 * @param broadcastAction
	 * @param key
	 *            Scan content key
	 */
	@Override
	public void setScanResultBroadcastRFID(Context mContext, String broadcastAction,
			String key) {
		setScanner(mContext);
		iScanner.setScanResultBroadcastRFID(mContext ,
				broadcastAction, key);
	}

	@Override
	public void setGroupSeparator(Context mContext, boolean disable) {
		setScanner(mContext);
		iScanner.setGroupSeparator(mContext , disable);
	}

	@Override
	public void setReleaseScan(Context mContext, boolean releaseScan) {
		setScanner(mContext);
		iScanner.setReleaseScan(mContext , releaseScan);
	}


	@Override
	public void enableAuxiliaryLight(Context mContext, boolean enable) {
		setScanner(mContext);
		iScanner.enableAuxiliaryLight(mContext , enable);
	}

	@Override
	public void enableBarcodeNotRepeat(Context mContext, boolean enable) {
		setScanner(mContext);
		iScanner.enableBarcodeNotRepeat(mContext , enable);
	}

	@Override
	public void setParam_zebra(Context mContext, int num, int value) {
		setScanner(mContext);
		iScanner.setParam_zebra(mContext, num, value);
	}

	@Override
	public void setBarcodeContinuousMode(Context mContext, int value) {
		// Bypasses setScanner and iScanner, so this reaches the new delegate even on a device
		// where every other call goes to the old one.
		newActionUtility.setBarcodeContinuousMode(mContext, value);
	}

	@Override
	public void setUHFMode(Context mContext, int value) {
		// Like setBarcodeContinuousMode, this always uses the new delegate whatever iScanner
		// holds.
		newActionUtility.setUHFMode(mContext, value);
	}

	@Override
	public void enableBlockScankey(Context ctx, boolean enable) {
		// Always sent to the new delegate; the delegate choice and the settings lookup are not
		// involved.
		newActionUtility.enableBlockScankey(ctx,enable);
	}
}
