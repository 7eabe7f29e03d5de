/* Stand-in for the calmetix print/scan demo SDK, which cannot be had here: its serial scan head, which reads nothing: it never posts to the handler. */
package com.calmetix.printdemo;

import android.content.Context;
import android.os.Handler;

public class ScanConnect {
    public ScanConnect(Context context, Handler handler) {
    }

    public void scan() {
    }

    public void stop() {
    }
}
