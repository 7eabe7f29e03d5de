package com.taltetro.cloud.pos.util;

/**
 * 防止按钮连续点击
 */
public class ButtonUtil {

    private static long lastClickTime;

    /**
     * A click within 500 ms of the previous one counts as a fast double click.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
