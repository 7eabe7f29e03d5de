/* Stand-in for Landi's built-in scanner (eptapi, a device), which can't be had here: only the members that the app calls. It never reads a code. */
package com.landicorp.android.eptapi.device;

public class InnerScanner {
    private static final InnerScanner INSTANCE = new InnerScanner();

    public static InnerScanner getInstance() {
        return INSTANCE;
    }

    public void setOnScanListener(OnScanListener listener) {
    }

    public void start(int timeout) {
    }

    public void stopListen() {
    }

    public void stop() {
    }

    public interface OnScanListener {
        void onScanSuccess(String result);

        void onScanFail(int error);

        void onCrash();
    }
}
