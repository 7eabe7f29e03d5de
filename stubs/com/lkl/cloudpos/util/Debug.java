/* Stand-in for Lakala's SDK logger, which cannot be had here: writes to the Android log. */
package com.lkl.cloudpos.util;

import android.util.Log;

public class Debug {
    public static void d(String msg) {
        Log.d("lkl", msg);
    }
}
