/* Stand-in for the obmeren scanner SDK, a device SDK that cannot be had here: a scanner driver that reads nothing. */
package com.obmeren.utility;

import android.content.Context;

import com.obmeren.IScanner;

public class ScannerOldActionUtility implements IScanner {
    private static final ScannerOldActionUtility INSTANCE = new ScannerOldActionUtility();

    public static IScanner getScannerInerface() {
        return INSTANCE;
    }

    @Override
    public void Open(Context mContext) {
    }

    @Override
    public void Close(Context mContext) {
    }

    @Override
    public void enableFunction(Context mContext, int function) {
    }

    @Override
    public void disableFunction(Context mContext, int function) {
    }

    @Override
    public void startScan(Context mContext, int function) {
    }

    @Override
    public void stopScan(Context mContext, int function) {
    }

    @Override
    public void enablePlaySuccessSound(Context mContext, boolean isPlay) {
    }

    @Override
    public void enablePlayFailureSound(Context mContext, boolean isPlay) {
    }

    @Override
    public void enableVibrate(Context mContext, boolean isVibrate) {
    }

    @Override
    public void setOutputMode(Context mContext, int mode) {
    }

    @Override
    public void setBarcodeEncodingFormat(Context mContext, int format) {
    }

    @Override
    public void setRFIDEncodingFormat(Context mContext, int format) {
    }

    @Override
    public void enableEnter(Context mContext, boolean isEnter) {
    }

    @Override
    public void enableTAB(Context mContext, boolean isTAB) {
    }

    @Override
    public void setSuffix(Context mContext, String suffix) {
    }

    @Override
    public void setPrefix(Context mContext, String prefix) {
    }

    @Override
    public void interceptTrimLeft(Context mContext, int trimlenth) {
    }

    @Override
    public void interceptTrimRight(Context mContext, int trimlenth) {
    }

    @Override
    public void setScanOutTime(Context mContext, int time) {
    }

    @Override
    public void filterCharacter(Context mContext, String filterCharacter) {
    }

    @Override
    public void setContinuousScanRFID(Context mContext, boolean isContinuous) {
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context mContext, int intervalTime) {
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context mContext, int timeOut) {
    }

    @Override
    public void setUHFPower(Context mContext, int power) {
    }

    @Override
    public void setContinuousScan(Context mContext, boolean isContinuous) {
    }

    @Override
    public void setContinuousScanIntervalTime(Context mContext, int intervalTime) {
    }

    @Override
    public void setContinuousScanTimeOut(Context mContext, int timeOut) {
    }

    @Override
    public void resetScan(Context mContext) {
    }

    @Override
    public void setScanKey(Context mContext, int keyType, int[] keyCodeArray) {
    }

    @Override
    public void setScanFailureBroadcast(Context mContext, boolean allow) {
    }

    @Override
    public void setScanResultBroadcast(Context mContext, String broadcastAction, String key) {
    }

    @Override
    public void setScanResultBroadcastRFID(Context mContext, String broadcastAction, String key) {
    }

    @Override
    public void setGroupSeparator(Context mContext, boolean disable) {
    }

    @Override
    public void setReleaseScan(Context mContext, boolean releaseScan) {
    }

    @Override
    public void enableAuxiliaryLight(Context mContext, boolean enable) {
    }

    @Override
    public void enableBarcodeNotRepeat(Context mContext, boolean enable) {
    }

    @Override
    public void setParam_zebra(Context mContext, int num, int value) {
    }

    @Override
    public void setBarcodeContinuousMode(Context mContext, int value) {
    }

    @Override
    public void setUHFMode(Context mContext, int value) {
    }

    @Override
    public void enableBlockScankey(Context ctx, boolean enable) {
    }
}
