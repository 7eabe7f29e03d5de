/*
 * Base screen that connects the device's barcode scanner to a subclass's search field. Codes reach
 * the subclass through two abstract setters: setRzEtSearchTxt for the Rz scanner, started by
 * holding volume-up, and setD5500EtSearchTxt on the D5500 model, scanned with key code 139. The
 * D5500 scanner is a Barcode2D or a Barcode2DWithSoft, chosen by
 * ApplicationExt.isNewChengWei_2DScanner. All scanner objects are static ApplicationExt fields
 * shared by every screen, so onResume opens them and binds them to this activity and onPause
 * closes them. Key handlers act only while the matching field is non-null.
 */
package com.taltetro.cloud.pos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.rscja.deviceapi.Barcode2D;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.taltetro.cloud.pos.util.SoundManage;
import com.sr.scan.sdk.ScanCodeCallback;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.io.UnsupportedEncodingException;

/**
 * activity需要初始化否安置，需要继承的界面
 */
public abstract class ScanInitActivity extends Activity implements ScanCodeCallback, Barcode2DWithSoft.ScanCallback {
    /**
     * Non-null once an open task has run for the current Barcode2DWithSoft; onPause clears it so
     * the next onResume opens again.
     */
    public InitTask initTask;
    /**
     * The same guard for the Barcode2D path, also cleared whenever a new Barcode2D instance is
     * obtained.
     */
    public InitTask2 initTask2;

    /**
     * 设置d5500原始条形码的值
     *
     * @param content
     */
    public abstract void setD5500EtSearchTxt(String content);

    /**
     * 瑞泽登获取值
     *
     * @param content
     */
    public abstract void setRzEtSearchTxt(String content);

    @SuppressLint("ShowToast")
    @Override
    protected void onResume() {
        super.onResume();
        // Destroying, re-initialising, then setting the callback rebinds the shared scanner to
        // this activity, so results go to the screen that resumed last.
        if (ApplicationExt.RzBarcodeScanner != null) {
            ApplicationExt.RzBarcodeScanner.destroyScanner();
            ApplicationExt.RzBarcodeScanner.initScanner();
            ApplicationExt.RzBarcodeScanner.setDecodeCallback(this);
        }
        // On any other model only the Rz branch above runs.
        String model = Build.MODEL;
        if ("D5500".equals(model)) {
            if (ApplicationExt.isNewChengWei_2DScanner) {
                if (ApplicationExt.mBarcode2D == null) {
                    try {
                        ApplicationExt.mBarcode2D = Barcode2D.getInstance();
                        // A fresh instance needs its own open task, so the guard is reset.
                        initTask2 = null;
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
                // If getInstance threw, mBarcode2D is still null but the task still runs: its
                // background step returns false and the failure toast appears.
                if (initTask2 == null) {
                    initTask2 = new InitTask2(this, ApplicationExt.mBarcode2D);
                    initTask2.execute();
                }
            } else {
                if (ApplicationExt.barcode2DWithSoft == null) {
                    ApplicationExt.barcode2DWithSoft = Barcode2DWithSoft.getInstance();
                }
                if (initTask == null) {
                    initTask = new InitTask(this, ApplicationExt.barcode2DWithSoft);
                    initTask.execute();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The scanners are static and shared between screens. Closing and nulling them here lets
        // the next screen's onResume, which runs after this onPause, open a fresh instance.
        super.onPause();
        String model = Build.MODEL;
        if ("D5500".equals(model)) {
            if (ApplicationExt.isNewChengWei_2DScanner) {
                if (ApplicationExt.mBarcode2D != null) {
                    ApplicationExt.mBarcode2D.close();
                    ApplicationExt.mBarcode2D = null;
                    initTask2 = null;
                }
            } else {
                if (ApplicationExt.barcode2DWithSoft != null) {
                    ApplicationExt.barcode2DWithSoft.close();
                    ApplicationExt.barcode2DWithSoft = null;
                    initTask = null;
                }
            }
        }
    }

    // 瑞泽登扫码数据接收
    @Override
    public void scanCodeResult(final String result) {
        // Posted to the UI thread so the subclass can touch views whatever thread the SDK calls
        // from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRzEtSearchTxt(result);
            }
        });
    }

    // D5500扫描数据接收
    @Override
    public void onScanComplete(int i, int length, byte[] bytes) {
        // A value of -1 is ignored silently, 0 shows a timeout toast and any other negative a
        // failure toast. A positive value is the count of valid bytes in the buffer.
        if (length < 1) {
            if (length == -1) {

            } else if (length == 0) {
                Toast.makeText(ScanInitActivity.this, "扫描超时", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ScanInitActivity.this, "扫描失败", Toast.LENGTH_LONG).show();
            }
        } else { // 扫描成功
            SoundManage.PlaySound(this, SoundManage.SoundType.SUCCESS);
            String barCode = "";
            try {
                // Only the first length bytes are decoded, e.g. length 13 in a larger buffer gives
                // 13 characters for an ASCII code. If decoding throws, the empty string is still
                // passed on.
                barCode = new String(bytes, 0, length, "UTF-8");

            } catch (UnsupportedEncodingException e) {
            }

            setD5500EtSearchTxt(barCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Destroys the shared Rz scanner on leaving. The next screen's onResume initialises it
        // again.
        super.onBackPressed();
        if (ApplicationExt.RzBarcodeScanner != null) {
            ApplicationExt.RzBarcodeScanner.destroyScanner();
        }
    }

    /**
     * 硬键盘点击
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 139) {
            if (event.getRepeatCount() == 0) { // 防止多个处理程序重复扫描
                // This path is synchronous: scan() returns the code, and null leaves the field
                // unchanged.
                if (ApplicationExt.isNewChengWei_2DScanner) {
                    if (ApplicationExt.mBarcode2D != null) {
                        String result = ApplicationExt.mBarcode2D.scan();
                        if (result != null) {
                            setD5500EtSearchTxt(result);
                        }
                    }
                } else {
                    if (ApplicationExt.barcode2DWithSoft != null) {
                        // Here scan() is asynchronous, and the callback set next delivers the code
                        // to onScanComplete.
                        ApplicationExt.barcode2DWithSoft.scan();
                        ApplicationExt.barcode2DWithSoft.setScanCallback(this);
                    }
                }
                // Only the first down of key 139 is consumed; repeats from holding the key fall
                // through to super.
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    Log.e("TAG", "onKeyDown keycode_volume_up RepeatCount:" + event.getRepeatCount());
                    Log.e("TAG", "keyCode:" + keyCode);
                    if (event.getRepeatCount() == 0) { // 防止多个处理程序重复扫描
                        // Tracking the first down lets the framework call onKeyLongPress if the
                        // key is held. Clearing the flag means a short press starts no scan.
                        event.startTracking();
                        isLongPressKey = false;
                    }
                    // Every volume-up down is consumed, so this key never changes the volume on
                    // these screens.
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == 139) {
            if (event.getRepeatCount() == 0) { // 防止多个处理程序重复扫描
                if (ApplicationExt.isNewChengWei_2DScanner) {
                    if (ApplicationExt.mBarcode2D != null) {
                        // Releasing key 139 stops whichever D5500 scanner is active.
                        ApplicationExt.mBarcode2D.stopScan();
                    }
                } else {
                    if (ApplicationExt.barcode2DWithSoft != null) {
                        ApplicationExt.barcode2DWithSoft.stopScan();
                    }
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    Log.e("TAG", "onKeyUp keycode_volume_up:" + isLongPressKey);
                    Log.e("TAG", "keyCode:" + keyCode);
                    // Only a release that follows a long press stops the Rz scanner; a short press
                    // is swallowed with no effect.
                    if (isLongPressKey) {
                        isLongPressKey = false;
                        if (ApplicationExt.RzBarcodeScanner != null) {
                            ApplicationExt.RzBarcodeScanner.stopScan();
                        }
                    }
                    return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    Log.e("TAG", "onKeyLongPress keycode_volume_up:" + isLongPressKey);
                    Log.e("TAG", "keyCode:" + keyCode);
                    // Marks the press as long so that onKeyUp stops the scan started here.
                    isLongPressKey = true;
                    if (ApplicationExt.RzBarcodeScanner != null) {
                        ApplicationExt.RzBarcodeScanner.setBeepEnabled(true);
                        ApplicationExt.RzBarcodeScanner.startScan();
                    }
                    return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the Rz scanner as onResume does; onResume runs next and repeats it.
        if (ApplicationExt.RzBarcodeScanner != null) {
            ApplicationExt.RzBarcodeScanner.destroyScanner();
            ApplicationExt.RzBarcodeScanner.initScanner();
            ApplicationExt.RzBarcodeScanner.setDecodeCallback(this);
        }
    }

    /**
     * Set by onKeyLongPress, then read and cleared by onKeyUp; it is also reset on each first
     * volume-up down.
     */
    private boolean isLongPressKey;

}
