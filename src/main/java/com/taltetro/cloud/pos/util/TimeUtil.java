package com.taltetro.cloud.pos.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间的字符串
 */
public class TimeUtil {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** 当前日期 yyyy-MM-dd */
    public static String getDateTimeString() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss; the part before the space is getDateTimeString() */
    public static String getTimeString() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    /** 当前时间 yyyy-MM-dd HH:mm */
    public static String getTimeStringShort() {
        return format("yyyy-MM-dd HH:mm", System.currentTimeMillis());
    }

    /** 当前日期 yyyy-MM-dd */
    public static String getTimeStringShort2() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    /** The day of time as yyyy-MM-dd, the date part of a message's DateTime */
    public static String getMDTimeString(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** 当前时间 yyyyMMddHHmmss */
    public static String getTimeyyyyMMddhhmmss() {
        return format("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /** The current time's field given by pattern ("yyyy", "M", "d"...) as a number */
    public static int getTimeInt(String pattern) {
        return Integer.parseInt(format(pattern, System.currentTimeMillis()));
    }
}
