/* Stand-in for the obmeren scanner SDK, a device SDK that cannot be had here: the scanner interface its utilities implement. */
package com.obmeren;

import android.content.Context;

public interface IScanner {
    void Open(Context mContext);
    void Close(Context mContext);
    void enableFunction(Context mContext, int function);
    void disableFunction(Context mContext, int function);
    void startScan(Context mContext, int function);
    void stopScan(Context mContext, int function);
    void enablePlaySuccessSound(Context mContext, boolean isPlay);
    void enablePlayFailureSound(Context mContext, boolean isPlay);
    void enableVibrate(Context mContext, boolean isVibrate);
    void setOutputMode(Context mContext, int mode);
    void setBarcodeEncodingFormat(Context mContext, int format);
    void setRFIDEncodingFormat(Context mContext, int format);
    void enableEnter(Context mContext, boolean isEnter);
    void enableTAB(Context mContext, boolean isTAB);
    void setSuffix(Context mContext, String suffix);
    void setPrefix(Context mContext, String prefix);
    void interceptTrimLeft(Context mContext, int trimlenth);
    void interceptTrimRight(Context mContext, int trimlenth);
    void setScanOutTime(Context mContext, int time);
    void filterCharacter(Context mContext, String filterCharacter);
    void setContinuousScanRFID(Context mContext, boolean isContinuous);
    void setContinuousScanIntervalTimeRFID(Context mContext, int intervalTime);
    void setContinuousScanTimeOutRFID(Context mContext, int timeOut);
    void setUHFPower(Context mContext, int power);
    void setContinuousScan(Context mContext, boolean isContinuous);
    void setContinuousScanIntervalTime(Context mContext, int intervalTime);
    void setContinuousScanTimeOut(Context mContext, int timeOut);
    void resetScan(Context mContext);
    void setScanKey(Context mContext, int keyType, int[] keyCodeArray);
    void setScanFailureBroadcast(Context mContext, boolean allow);
    void setScanResultBroadcast(Context mContext, String broadcastAction, String key);
    void setScanResultBroadcastRFID(Context mContext, String broadcastAction, String key);
    void setGroupSeparator(Context mContext, boolean disable);
    void setReleaseScan(Context mContext, boolean releaseScan);
    void enableAuxiliaryLight(Context mContext, boolean enable);
    void enableBarcodeNotRepeat(Context mContext, boolean enable);
    void setParam_zebra(Context mContext, int num, int value);
    void setBarcodeContinuousMode(Context mContext, int value);
    void setUHFMode(Context mContext, int value);
    void enableBlockScankey(Context ctx, boolean enable);
}
