/* Stand-in for the zebra soft-decoder 2D scanner SDK, which cannot be had here: a scan head that opens and reads nothing: it never calls back. */
package com.zebra.adc.decoder;

import android.content.Context;

public class Barcode2DWithSoft {
    private static final Barcode2DWithSoft INSTANCE = new Barcode2DWithSoft();

    public interface ScanCallback {
        void onScanComplete(int i, int length, byte[] data);
    }

    public static Barcode2DWithSoft getInstance() {
        return INSTANCE;
    }

    public boolean open(Context context) {
        return true;
    }

    public void scan() {
    }

    public void stopScan() {
    }

    public void close() {
    }

    public void setScanCallback(ScanCallback callback) {
    }
}
