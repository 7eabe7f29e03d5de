/*
 * Drives the scan loop: each request asks CameraManager for one frame, which returns as a DECODE
 * message, and decode rotates and crops it for the shared MultiFormatReader. A miss asks for the
 * next frame at once; a hit goes to handleDecode and asks for nothing, which pauses the loop. The
 * running flag gates every message.
 */
package com.taltetro.tdhelper.scan;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taltetro.tdassistant.frags.ScanCodeFrag;
import com.taltetro.tdhelper.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码的消息处理: asks the camera for preview frames, decodes each inside the scan frame and
 * hands a found code to the fragment's handleDecode. Scanning then waits for continuScan.
 * decodeMode: BARCODE_MODE (one-dimensional codes), QRCODE_MODE, or ALL_MODE (both).
 */
public class CaptureActivityHandler extends Handler {

    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;
    /**
     * The mode bits are independent, so ALL_MODE sets both and each bit adds its own format list.
     */
    public static final int ALL_MODE = 0x300;

    private static final int DECODE = 1;

    private final ScanCodeFrag fragment;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public CaptureActivityHandler(ScanCodeFrag fragment, CameraManager cameraManager, int decodeMode) {
        // Bound to the main looper, so messages are handled on the main thread whatever thread
        // builds the handler.
        super(Looper.getMainLooper());
        this.fragment = fragment;
        this.cameraManager = cameraManager;
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.ITF);
        }
        if ((decodeMode & QRCODE_MODE) != 0)
            formats.add(BarcodeFormat.QR_CODE);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        // If the camera is not yet previewing, no frame is asked for and the loop waits for
        // restart_preview or continuScan.
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // A frame callback arriving after quitSynchronously is dropped here.
        if (!running)
            return;
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE) {
            Result result = decode((byte[]) message.obj, message.arg1, message.arg2);
            if (result != null)
                fragment.handleDecode(result, new Bundle());
            else
                restartPreviewAndDecode();
        }
    }

    /** The preview is turned upright (portrait) and cut to the fragment's scan frame. */
    private Result decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[data.length];
        // Rotates the luminance plane 90 degrees clockwise: pixel (x, y) of a width by height
        // frame lands at row x, column height-1-y. Example: width 4, height 3, pixel (0, 0) goes
        // to index 0*3+3-0-1 = 2, the last column of the first row.
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                rotated[x * height + height - y - 1] = data[x + y * width];
        int w = height, h = width;
        Rect crop = fragment.getCropRect();
        // Falls back to the whole frame when the scan rect is missing, empty or reaches past the
        // right or bottom edge.
        if (crop == null || crop.width() <= 0 || crop.height() <= 0 || crop.right > w || crop.bottom > h)
            crop = new Rect(0, 0, w, h);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, w, h,
                crop.left, crop.top, crop.width(), crop.height(), false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            return null;
        } finally {
            // Reset after every attempt so nothing from one frame carries into the next.
            reader.reset();
        }
    }

    private void restartPreviewAndDecode() {
        cameraManager.requestPreviewFrame(this, DECODE);
    }

    /** Scans for the next code after one was handled. */
    public void continuScan() {
        running = true;
        restartPreviewAndDecode();
    }

    public void quitSynchronously() {
        running = false;
        removeMessages(DECODE);
        removeMessages(R.id.restart_preview);
    }
}
