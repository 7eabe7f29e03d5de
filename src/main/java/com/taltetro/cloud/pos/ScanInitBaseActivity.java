/*
 * Adds barcode scanning to screens built on BluetoothPrintActivity, with the same lifecycle and
 * key handling as ScanInitActivity. onCreate and onResume bind the shared Rz scanner to this
 * screen. On the D5500 model, onResume also obtains and opens a Barcode2D or a Barcode2DWithSoft,
 * chosen by ApplicationExt.isNewChengWei_2DScanner. onPause closes and nulls that scanner so the
 * next screen reopens it. Codes reach the subclass only through setRzEtSearchTxt (volume-up held)
 * and setD5500EtSearchTxt (key code 139).
 */
package com.taltetro.cloud.pos;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.rscja.deviceapi.Barcode2D;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.taltetro.cloud.pos.posmain.BluetoothPrintActivity;
import com.taltetro.cloud.pos.util.SoundManage;
import com.sr.scan.sdk.ScanCodeCallback;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.io.UnsupportedEncodingException;

/**
 * 继承BluetoothPrintActivity的扫描界面
 */
public abstract class ScanInitBaseActivity extends BluetoothPrintActivity implements ScanCodeCallback, Barcode2DWithSoft.ScanCallback {
    /**
     * Guards against opening the Barcode2DWithSoft twice; cleared in onPause when the scanner is
     * closed.
     */
    public InitTask initTask;
    /**
     * Guard for the Barcode2D open task; reset whenever a new Barcode2D is obtained so that
     * instance gets opened.
     */
    public InitTask2 initTask2;

    /**
     * 设置扫描原始条形码的值(D5500)
     *
     * @param content
     */
    public abstract void setD5500EtSearchTxt(String content);

    /**
     * 获取瑞泽登的条形码值
     *
     * @param content
     */
    public abstract void setRzEtSearchTxt(String content);

    @SuppressLint("ShowToast")
    @Override
    protected void onResume() {
        super.onResume();
        // Re-creating the scanner and setting this screen as its callback means decode results
        // reach the most recently resumed screen.
        if (ApplicationExt.RzBarcodeScanner != null) {
            ApplicationExt.RzBarcodeScanner.destroyScanner();
            ApplicationExt.RzBarcodeScanner.initScanner();
            ApplicationExt.RzBarcodeScanner.setDecodeCallback(this);
        }
        String model = Build.MODEL;
        // Other models skip this block and use only the Rz scanner bound above.
        if ("D5500".equals(model)) {
            if (ApplicationExt.isNewChengWei_2DScanner) {
                if (ApplicationExt.mBarcode2D == null) {
                    try {
                        ApplicationExt.mBarcode2D = Barcode2D.getInstance();
                        initTask2 = null;
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when getInstance threw and mBarcode2D is null: the task then skips
                // open, returns false and shows the failure toast.
                if (initTask2 == null) {
                    initTask2 = new InitTask2(this, ApplicationExt.mBarcode2D);
                    initTask2.execute();
                }
            } else {
                if (ApplicationExt.barcode2DWithSoft == null) {
                    ApplicationExt.barcode2DWithSoft = Barcode2DWithSoft.getInstance();
                }
                // One InitTask per Barcode2DWithSoft instance, since onPause nulls both together.
                if (initTask == null) {
                    initTask = new InitTask(this, ApplicationExt.barcode2DWithSoft);
                    initTask.execute();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The scanners are process-wide statics. Closing and nulling them here lets the next
        // screen's onResume, which follows this onPause, open its own instance.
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

    /**
     * 瑞泽登扫描数据
     *
     * @param result
     */
    @Override
    public void scanCodeResult(final String result) {
        // The SDK result is moved onto the UI thread before the subclass updates its views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRzEtSearchTxt(result);
            }
        });
    }

    /**
     * @param i
     * @param length
     * @param bytes
     * D5500条形码获取
     */
    @Override
    public void onScanComplete(int i, int length, byte[] bytes) {
        // Negative or zero length signals no code: -1 is silent, 0 means timeout and other
        // negatives mean failure. A positive length counts the valid bytes.
        if (length < 1) {
            if (length == -1) {

            } else if (length == 0) {
                Toast.makeText(ScanInitBaseActivity.this, "扫描超时", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ScanInitBaseActivity.this, "扫描失败", Toast.LENGTH_LONG).show();
            }
        } else { // 扫描成功
            SoundManage.PlaySound(this, SoundManage.SoundType.SUCCESS);
            String barCode = "";
            try {
                // Decodes just the first length bytes, e.g. length 8 gives an 8-character ASCII
                // code. An encoding error leaves the empty string, which is still delivered.
                barCode = new String(bytes, 0, length, "UTF-8");

            } catch (UnsupportedEncodingException e) {
            }

            setD5500EtSearchTxt(barCode);
        }
    }

    @Override
    public void onBackPressed() {
        // The Rz scanner is torn down when leaving this screen and rebuilt when the next screen
        // resumes.
        super.onBackPressed();
        if (ApplicationExt.RzBarcodeScanner != null) {
            ApplicationExt.RzBarcodeScanner.destroyScanner();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 139) {
            if (event.getRepeatCount() == 0) { // 防止多个处理程序重复扫描
                if (ApplicationExt.isNewChengWei_2DScanner) {
                    if (ApplicationExt.mBarcode2D != null) {
                        // Synchronous scan: the code is returned directly, and null means nothing
                        // is set.
                        String result = ApplicationExt.mBarcode2D.scan();
                        if (result != null) {
                            setD5500EtSearchTxt(result);
                        }
                    }
                } else {
                    if (ApplicationExt.barcode2DWithSoft != null) {
                        // Asynchronous scan: the result arrives later through onScanComplete via
                        // the callback set next.
                        ApplicationExt.barcode2DWithSoft.scan();
                        ApplicationExt.barcode2DWithSoft.setScanCallback(this);
                    }
                }
                // Consumes only the first down of key 139; held-key repeats go on to super.
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    Log.e("TAG", "onKeyDown keycode_volume_up RepeatCount:" + event.getRepeatCount());
                    Log.e("TAG", "keyCode:" + keyCode);
                    if (event.getRepeatCount() == 0) { // 防止多个处理程序重复扫描
                        // Needed for the framework to raise onKeyLongPress on a held key.
                        // Resetting the flag keeps a short press from stopping anything.
                        event.startTracking();
                        isLongPressKey = false;
                    }
                    // Every volume-up down is swallowed, so the key does not change the volume
                    // here.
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
                        // Letting go of key 139 stops the active D5500 scanner.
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
                    // Stops the Rz scan only if a long press started it; a short press does
                    // nothing but is still consumed.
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
                    // Recorded so that onKeyUp stops the scan begun below.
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
        // The same rebinding as onResume, which follows onCreate and does it again.
        if (ApplicationExt.RzBarcodeScanner != null) {
            ApplicationExt.RzBarcodeScanner.destroyScanner();
            ApplicationExt.RzBarcodeScanner.initScanner();
            ApplicationExt.RzBarcodeScanner.setDecodeCallback(this);
        }
    }

    /**
     * Long-press state for volume-up: true between onKeyLongPress and the matching onKeyUp.
     */
    private boolean isLongPressKey;

}
