/*
 * Builds start and end date strings for reporting ranges from a Calendar: today, yesterday, and
 * the current and previous week, month, quarter and year. It also supplies calendars and formatted
 * times in the service or client time zone. Every range string comes from dateOfToday as unpadded
 * year-month-day text. The methods that take a Calendar, other than dateOfToday, move it in place
 * while computing, so any later use of that Calendar sees the shifted date.
 */
package com.taltetro.cloud.pos.util;

import com.taltetro.tdhelper.SysParm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    private final static String TAG = "DateUtil";

    /**
     * Public and not final, so it can be reassigned; it is read on every service-time call as the
     * fallback passed to SysParm.getSystem.
     */
    public static String DEFAULT_TIMEZONE = "GMT+08:00";//GMT+08 = CST 北京、新加坡

    //yyyy-M-d
    public static String dateOfToday(Calendar cld) {
        int day = cld.get(Calendar.DAY_OF_MONTH);
        int month = cld.get(Calendar.MONTH) + 1; //注意月份值0-11
        int year = cld.get(Calendar.YEAR);

        // Fields are joined without zero padding, so single-digit months and days give
        // one-character parts; isValid relies on this dash-separated shape.
        String today = year + "-" + month + "-" + day;
        return today;
    }

    //yyyy-M-d
    public static String dateOfYesterday(Calendar cld) {
        // Changes the caller's Calendar; adding -1 to the day rolls back across month and year
        // boundaries.
        cld.add(Calendar.DAY_OF_MONTH, -1);
        return dateOfToday(cld);
    }


    //本周第一天--今天
    //yyyy-M-d
    public static String[] dateOfCurrentWeek(Calendar cld) {
        // The end is captured before the Calendar is moved back.
        String end = dateOfToday(cld);
        int today = cld.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the week starts on Sunday: on
        // Wednesday (4) the calendar steps back 3 days, and on Sunday it stays put.
        int week = (today - 1);
        cld.add(Calendar.DAY_OF_MONTH, -week);
        String start = dateOfToday(cld);
        return new String[]{start, end};
    }

    //上周第一天--上周最后一天
    public static String[] dateOfLastWeek(Calendar cld) {
        int today = cld.get(Calendar.DAY_OF_WEEK);
        // Stepping back by the full DAY_OF_WEEK lands on the previous Saturday, e.g. Wednesday (4)
        // minus 4 days; that Saturday is the end.
        cld.add(Calendar.DAY_OF_MONTH, -(today));
        String end = dateOfToday(cld);
        // Saturday is 7, so this steps back 6 more days to that week's Sunday.
        int lastWeek = (cld.get(Calendar.DAY_OF_WEEK) - 1);
        cld.add(Calendar.DAY_OF_MONTH, -(lastWeek));
        String start = dateOfToday(cld);
        return new String[]{start, end};
    }

    //本月第一天--今天
    public static String[] dateOfCurrentMonth(Calendar cld) {
        String end = dateOfToday(cld);
        // Setting day 1 keeps the year and month.
        cld.set(Calendar.DAY_OF_MONTH, 1);
        String start = dateOfToday(cld);
        return new String[]{start, end};
    }

    //上月第一天--上月最后一天
    public static String[] dateOfLastMonth(Calendar cld) {
        int today = cld.get(Calendar.DAY_OF_MONTH);
        // Subtracting the day of month lands on the last day of the previous month, e.g. the 15th
        // minus 15 days, whatever that month's length.
        cld.add(Calendar.DAY_OF_MONTH, -(today));
        String end = dateOfToday(cld);
        // From that last day, going back (day - 1) days reaches day 1 of the same month.
        cld.add(Calendar.DAY_OF_MONTH, -(cld.get(Calendar.DAY_OF_MONTH) - 1));
        String start = dateOfToday(cld);
        return new String[]{start, end};
    }


    //本季第一天--今天
    public static String[] dateOfCurrentSeason(Calendar cld) {
        String end = dateOfToday(cld);
        int year = cld.get(Calendar.YEAR);
        int month = cld.get(Calendar.MONTH);
        // MONTH is 0-based, so 0-2, 3-5, 6-8 and 9-11 are the four quarters. The start is day 1 of
        // the quarter's first month, with time-of-day fields left as they were.
        if (month < 3) {
            cld.set(year, 0, 1);
        } else if (month < 6) {
            cld.set(year, 3, 1);
        } else if (month < 9) {
            cld.set(year, 6, 1);
        } else {
            cld.set(year, 9, 1);
        }
        String start = dateOfToday(cld);
        return new String[]{start, end};
    }

    //上季第一天--上季最后一天
    public static String[] dateOfLastSeason(Calendar cld) {
        String start;
        String end;
        int year = cld.get(Calendar.YEAR);
        int month = cld.get(Calendar.MONTH);
        // The quarter before months 0-2 is October to December of the prior year. The start is
        // formatted before the Calendar is set again for the end, and each end day is the last day
        // of that month (31 or 30).
        if (month < 3) {
            cld.set(year - 1, 9, 1);
            start = dateOfToday(cld);
            cld.set(year - 1, 11, 31);
            end = dateOfToday(cld);
        } else if (month < 6) {
            cld.set(year, 0, 1);
            start = dateOfToday(cld);
            cld.set(year, 2, 31);
            end = dateOfToday(cld);
        } else if (month < 9) {
            cld.set(year, 3, 1);
            start = dateOfToday(cld);
            cld.set(year, 5, 30);
            end = dateOfToday(cld);
        } else {
            cld.set(year, 6, 1);
            start = dateOfToday(cld);
            cld.set(year, 8, 30);
            end = dateOfToday(cld);
        }
        return new String[]{start, end};
    }

    //本年第一天--今天
    public static String[] dateOfCurrentYear(Calendar cld) {
        String end = dateOfToday(cld);
        // Month 0, day 1 of the current year.
        cld.set(cld.get(Calendar.YEAR), 0, 1);
        String start = dateOfToday(cld);
        return new String[]{start, end};
    }

    /**
     * 获取地方时间日历实例
     *
     * @param timezone 时区
     * @return
     */
    private static Calendar getCalendarByTimeZone(String timezone) {
        Calendar cld;
        // A null zone means the JVM default time zone, used as the client zone; an unrecognized id
        // string makes TimeZone.getTimeZone return GMT.
        if (timezone == null) {
            // 获取客户端时区
            cld = Calendar.getInstance();
        } else {
            // 使用指定时区
            cld = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        }
        return cld;
    }

    /**
     * 获取服务时间日历实例
     *
     * @return
     */
    public static Calendar getServiceCalendar() {
        //从参数表获取时区
        String timezone = SysParm.getSystem("TimeZone", DEFAULT_TIMEZONE);
        return getCalendarByTimeZone(timezone);
    }

    /**
     * 获取客户端时间日历实例
     *
     * @return
     */
    public static Calendar getClientCalendar() {
        return getCalendarByTimeZone(null);
    }

    /**
     * 获取格式化日期（根据服务器时区）
     *
     * @param sdf
     * @return
     */
    public static String getDateTimebyTimeZone(SimpleDateFormat sdf) {
        TimeZone curTimeZone = TimeZone.getDefault();
        TimeZone serviceTimeZone = TimeZone.getTimeZone(SysParm.getSystem("TimeZone", DEFAULT_TIMEZONE));

        //毫秒值
        Long curTimeMillis = getCalendarByTimeZone(null).getTimeInMillis();//客户端时间
        // The epoch instant is shifted by the difference of the two raw (standard-time) offsets.
        // If sdf formats in the default zone, it then shows the service zone's wall-clock time;
        // e.g. client GMT+00:00 and service GMT+08:00 add 8 hours.
        long timestamp = curTimeMillis - curTimeZone.getRawOffset() + serviceTimeZone.getRawOffset();
        String timezoneTime = sdf.format(new Date(timestamp));
        return timezoneTime;
    }

    /**
     * 获取格式化日期（根据客户端时区）
     *
     * @param sdf
     * @return
     */
    public static String getLocalDateTime(SimpleDateFormat sdf) {
        Calendar cld = getCalendarByTimeZone(null);
        // Formats the current instant in whatever zone sdf carries.
        String datetime = sdf.format(cld.getTime());
        return datetime;
    }

    /**
     * 获取当前时刻指定时区日期时间
     *
     * @param timezone GMT时区
     * @return */
    public static String[] nowOfCalendarTimeZone(String timezone) {
        Calendar cld = getCalendarByTimeZone(timezone);
        // Parts are unpadded, e.g. 9:05:07 becomes 9:5:7, and HOUR_OF_DAY gives the 0-23 clock in
        // the chosen zone.
        String date = cld.get(Calendar.YEAR) + "-" + (cld.get(Calendar.MONTH) + 1) + "-" + cld.get(Calendar.DATE);
        String time = cld.get(Calendar.HOUR_OF_DAY) + ":" + cld.get(Calendar.MINUTE) + ":" + cld.get(Calendar.SECOND);
        return new String[]{date, time};
    }

    /**
     * 检查输入日期，早于当天时返回true
     *
     * @param inputDate
     * @return
     */
    public static boolean isValid(String inputDate) {
        //默认客户端当前时区
        Calendar cld = Calendar.getInstance();
        // Today is taken in the default zone and split into year, month and day strings.
        String[] arr = dateOfToday(cld).split("-");
        // A null inputDate throws NullPointerException here, outside the try.
        String[] inputArr = inputDate.split("-");

        // Inputs with fewer than three dash-separated parts return false; parts after the third
        // are ignored.
        if (arr.length > 2 && inputArr.length > 2) {
            try {
                int cyear = Integer.parseInt(arr[0]);
                int inpyear = Integer.parseInt(inputArr[0]);
                // Compares year, then month, then day, numerically, so padded and unpadded parts
                // compare alike. Only a strictly earlier date returns true; today returns false.
                if (inpyear < cyear) {
                    return true;
                } else if (inpyear == cyear) {
                    int cmonth = Integer.parseInt(arr[1]);
                    int inpmonth = Integer.parseInt(inputArr[1]);
                    if (inpmonth < cmonth) {
                        return true;
                    } else if (inpmonth == cmonth) {
                        int cday = Integer.parseInt(arr[2]);
                        int inpday = Integer.parseInt(inputArr[2]);
                        if (inpday < cday) {
                            return true;
                        } else
                            return false;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                // A non-numeric part throws NumberFormatException, which is printed before falling
                // through to false.
                e.printStackTrace();
            }

        }

        return false;
    }
}
