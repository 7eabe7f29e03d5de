/*
 * Passes the tag and message unchanged to Android's info-level Log.i.
 */
package com.taltetro.cloud.pos.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Mylog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
