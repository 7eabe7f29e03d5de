/* Stand-in for the sr scan SDK's scanner, which cannot be had here: a scanner that starts and reads nothing: it never calls back. */
package com.sr.scan.sdk;

public class BarcodeScanner {
    public void initScanner() {
    }

    public void destroyScanner() {
    }

    public void setDecodeCallback(ScanCodeCallback callback) {
    }

    public void setBeepEnabled(boolean enabled) {
    }

    public void startScan() {
    }

    public void stopScan() {
    }
}
