/*
 * Shows wheel pickers for year, month, day and quarter, and turns the user's choice into a begin
 * and end date string for a report range. Tapping a mode tab calls dealTime, which stores
 * chooseType, highlights that tab and shows only the wheels the mode uses. The OK button dismisses
 * the dialog and then calls getTime. getTime reads all four wheels, fills the begin and end month
 * and day fields for the current mode, and checks the begin date. It then passes year-month-day
 * strings to the listenner field, or shows a toast. chooseType and the range fields persist across
 * calls, and the caller sets listenner before the user confirms.
 */
package com.taltetro.cloud.pos.report;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.enm.OverViewTimeType;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.DateObject;
import kankan.wheel.widget.StringWheelAdapter;
import kankan.wheel.widget.WheelView;

/**
 * 日历框
 *
 */
public class ChooseTimeDialog extends Dialog implements View.OnClickListener {

    /**
     * Scratch holder reused by the month and day loops in initView; each iteration stores a new
     * instance here before adding it to its list.
     */
    private DateObject dateObject = null;
    private Context mContext = null;
    /**
     * Mode tabs; dealTime gives the tapped one a blue background with white text and resets the
     * other three.
     */
    private TextView tvDay, tvMouth, tvYear, tvQuarter;
    /**
     * One wheel per list: wYear shows yearsList, wMouth mouthList, wDay dateList and wQuarter
     * quarterList; getTime uses each wheel's current index into its paired list, so a wheel and
     * its list must stay in step.
     */
    private WheelView wYear = null, wMouth = null, wDay = null, wQuarter = null;
    // 为 1 时隐藏类型选择，年份从 1955 起
    private int type = 0;
    /**
     * Pixel size applied to the llMain root in initView.
     */
    private int width;
    private int height;
    private LinearLayout ll_type_select = null;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Wheel entries; getTime strips the trailing 年, 月, 日 or 季度 from the chosen label and parses
     * the rest as an int, so it relies on each label being digits plus that suffix.
     */
    private ArrayList<DateObject> dateList = new ArrayList<DateObject>();
    private ArrayList<DateObject> mouthList = new ArrayList<DateObject>();
    private ArrayList<DateObject> yearsList = new ArrayList<DateObject>();
    private ArrayList<DateObject> quarterList = new ArrayList<DateObject>();
    /**
     * Range parts written by getTime; begin month and day start as today's in initView, and an
     * endMouth of 0 marks a single-day range whose end equals its begin.
     */
    private int beginMouth = 0, beginDay = 0, endDay = 0, endMouth = 0;
    /**
     * Last formatted range, year-month-day without zero padding, e.g. 2019-3-5.
     */
    private String finalBeginDay = "", finalEndDay = "";
    /**
     * Mode read by getTime; it stays Day until a tab is tapped, while the visible wheels until
     * then are whatever the layout declares.
     */
    private OverViewTimeType chooseType = OverViewTimeType.Day;
    private Calendar c = Calendar.getInstance();
    /**
     * Receives the range on a valid OK; when it is null a valid choice produces no callback at
     * all.
     */
    public onTimeChooseListenner listenner = null;

    /**
     * height and width size the root layout once onCreate runs; type 1 hides the mode row and
     * offers years 1955 to 2019, any other value keeps the row and offers 2014 to 2020.
     */
    public ChooseTimeDialog(Context context, int height, int width, int type) {
        super(context, R.style.TimePikeDialog);
        mContext = context;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    /**
     * The layout must be set before initView, which looks up every view by id and would otherwise
     * get null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_time_report);
        initView();
    }

    private void initView() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.llMain);
        ll.setOnClickListener(this);
        // The root takes the size passed to the constructor, which sets the area where a tap on
        // llMain closes the dialog.
        ViewGroup.LayoutParams param = ll.getLayoutParams();
        param.width = width;
        param.height = height;
        ll.setLayoutParams(param);
        tvDay = (TextView) findViewById(R.id.tvDay);
        tvQuarter = (TextView) findViewById(R.id.tvQuarter);
        tvMouth = (TextView) findViewById(R.id.tvMouth);
        tvYear = (TextView) findViewById(R.id.tvYear);
        ll_type_select = (LinearLayout) findViewById(R.id.ll_type_select);
        tvDay.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        tvMouth.setOnClickListener(this);
        tvQuarter.setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        wYear = (WheelView) findViewById(R.id.wYear);
        wMouth = (WheelView) findViewById(R.id.wMouth);
        wDay = (WheelView) findViewById(R.id.wDay);
        wQuarter = (WheelView) findViewById(R.id.wQuarter);
        String year = calendar.get(Calendar.YEAR) + "";
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        beginMouth = month;
        beginDay = day;
        // Twelve entries, the first built from the current month value.
        for (int i = 0; i < 12; i++) {
            dateObject = new DateObject(month + i, -1, 1);
            mouthList.add(dateObject);
        }
        // Thirty-one entries, the first built from today's day value.
        for (int i = 0; i < 31; i++) {
            dateObject = new DateObject(-1, day + i, 0);
            dateList.add(dateObject);
        }
        // addYears stops before its end bound, so this yields 1955 through 2019.
        if (type == 1) {
            ll_type_select.setVisibility(View.GONE);
            addYears(1955, 2020);
        } else {
            ll_type_select.setVisibility(View.VISIBLE);
            // Seven fixed years, 2014 to 2020.
            yearsList.add(new DateObject(2014, 1));
            yearsList.add(new DateObject(2015, 1));
            yearsList.add(new DateObject(2016, 1));
            yearsList.add(new DateObject(2017, 1));
            yearsList.add(new DateObject(2018, 1));
            yearsList.add(new DateObject(2019, 1));
            yearsList.add(new DateObject(2020, 1));
        }

        // Quarters 1 to 4; getTime maps each to fixed month and day bounds.
        quarterList.add(new DateObject(1, 2));
        quarterList.add(new DateObject(2, 2));
        quarterList.add(new DateObject(3, 2));
        quarterList.add(new DateObject(4, 2));
        wYear.setAdapter(new StringWheelAdapter(yearsList, 7));
        wYear.setVisibleItems(3);
        wYear.setCyclic(true);
        // Selects the entry whose label minus 年 equals the current year; if the year is not in the
        // list, no item is set and the wheel keeps its default position.
        for (int i = 0; i < yearsList.size(); i++) {
            if (year.equals(yearsList.get(i).listItem.replace("年", ""))) {
                wYear.setCurrentItem(i);
                break;
            }
        }
        wMouth.setAdapter(new StringWheelAdapter(mouthList, 12));
        wMouth.setVisibleItems(3);
        wMouth.setCyclic(true);
        wDay.setAdapter(new StringWheelAdapter(dateList, 31));
        wDay.setVisibleItems(3);
        wDay.setCyclic(true);
        wQuarter.setAdapter(new StringWheelAdapter(quarterList, 4));
        wQuarter.setVisibleItems(3);
        wQuarter.setCyclic(true);

    }

    /**
     * 添加年份
     *
     * @param beginYears
     * @param endYears
     */
    private void addYears(int beginYears, int endYears) {
        // End bound is exclusive: addYears(1955, 2020) adds 65 entries, 1955 to 2019.
        for (int i = beginYears; i < endYears; i++) {
            yearsList.add(new DateObject(i, 1));
        }
    }

    @Override
    public void onClick(View v) {
        // Mode tabs only change chooseType and the visible wheels; nothing is reported until OK.
        switch (v.getId()) {
            case R.id.tvDay:
                dealTime(OverViewTimeType.Day);
                break;
            case R.id.tvMouth:
                dealTime(OverViewTimeType.Month);
                break;
            case R.id.tv_cancel:
            // llMain is the sized root, so a tap on it outside any child that takes the click
            // closes the dialog just like cancel.
            case R.id.llMain:
                this.dismiss();
                break;
            case R.id.tv_ok:
                // The dialog closes before getTime runs, so an invalid date shows its toast with
                // the dialog already gone and no callback fires.
                this.dismiss();
                getTime();
                break;
            case R.id.tvQuarter:
                dealTime(OverViewTimeType.Quarter);
                break;
            case R.id.tvYear:
                dealTime(OverViewTimeType.Year);
                break;
            default:
                break;
        }
    }

    /**
     * Callback for a confirmed range; both strings are year-month-day with unpadded numbers, and
     * in Day mode they are equal.
     */
    public interface onTimeChooseListenner {
        /**
         * 确认选择的时间
         *
         * @param beginDay 开始时间
         * @param endDay   结束时间
         * @param timeType 选择的时间类型
         */
        void choose(String beginDay, String endDay, OverViewTimeType timeType);
    }

    /**
     * 获得选择的时间
     */
    private void getTime() {
        // Each wheel's current index picks its list entry, and the unit suffix is removed before
        // parsing; a label that does not reduce to digits makes Integer.parseInt throw
        // NumberFormatException.
        int day = Integer.parseInt(dateList.get(wDay.getCurrentItem()).listItem.replace("日", ""));
        int mouth = Integer.parseInt(mouthList.get(wMouth.getCurrentItem()).listItem
                .replace("月", ""));
        int quarter = Integer.parseInt(quarterList.get(wQuarter.getCurrentItem()).listItem
                .replace("季度", ""));
        int year = Integer.parseInt(yearsList.get(wYear.getCurrentItem()).listItem
                .replace("年", ""));
        // All four wheels are read in every mode, even hidden ones, but only the wheels the mode
        // needs shape the range.
        switch (chooseType) {
            // Fixed calendar-quarter bounds, e.g. quarter 2 gives month 4 day 1 to month 6 day 30.
            case Quarter:
                switch (quarter) {
                    case 1:
                        // 第一季度
                        beginMouth = 1;
                        beginDay = 1;
                        endMouth = 3;
                        endDay = 31;
                        break;
                    case 2:
                        // 第二季度
                        beginMouth = 4;
                        beginDay = 1;
                        endMouth = 6;
                        endDay = 30;
                        break;
                    case 3:
                        // 第三季度
                        beginMouth = 7;
                        beginDay = 1;
                        endMouth = 9;
                        endDay = 30;
                        break;
                    case 4:
                        // 第四季度

                        beginMouth = 10;
                        beginDay = 1;
                        endMouth = 12;
                        endDay = 31;
                        break;
                    default:
                        break;
                }
                break;
            case Day:
                // endMouth 0 marks a single day, so the end string below copies the begin string.
                endMouth = 0;
                beginDay = day;
                beginMouth = mouth;
                break;
            // Whole month from day 1 to the last day from getCurrentEndDay, e.g. year 2016 with
            // month 2 gives 2016-2-1 to 2016-2-29.
            case Month:
                beginMouth = mouth;
                endMouth = mouth;
                beginDay = 1;
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, mouth);
                endDay = getCurrentEndDay(year, mouth);
                break;
            // Whole chosen year, 1-1 to 12-31.
            case Year:
                beginMouth = 1;
                beginDay = 1;
                endDay = 31;
                endMouth = 12;
                break;
            default:
                break;
        }
        // Only the begin date is checked; end days come from the fixed tables or getCurrentEndDay.
        // E.g. Day mode with 2019, month 2, day 30 fails because 2019 % 4 is 3, so a toast
        // replaces the callback.
        if (checkDayRight(year, beginMouth, beginDay)) {
            if (endMouth == 0) {
                finalBeginDay = year + "-" + beginMouth + "-" + beginDay;
                finalEndDay = finalBeginDay;
            } else {
                finalBeginDay = year + "-" + beginMouth + "-" + beginDay;
                finalEndDay = year + "-" + endMouth + "-" + endDay;
            }
            if (listenner != null) {
                listenner.choose(finalBeginDay, finalEndDay, chooseType);
            }
        } else {
            Toast.makeText(mContext, "选择的日期不正确，请重新选择", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查日子是否正确
     *
     * @param year
     * @param month
     * @param day
     */
    private boolean checkDayRight(int year, int month, int day) {
        // Rejects only days past the end of February or of the 30-day months 4, 6, 9 and 11; any
        // other month value passes unchecked, and a year counts as leap when it divides by 4.
        boolean right = true;
        switch (month) {
            case 2:
                if (year % 4 == 0) {
                    if (day > 29) {
                        right = false;
                    }
                } else {
                    if (day > 28) {
                        right = false;
                    }
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                if (day > 30) {
                    right = false;
                }
                break;
        }
        return right;
    }

    /**
     * 返回指定月份的天数
     *
     * @param currentYear
     * @param currentMouth
     */
    private int getCurrentEndDay(int currentYear, int currentMouth) {
        // Starts at 31 for any month not listed; February gets 29 when the year divides by 4, e.g.
        // 2016 gives 29 and 2019 gives 28, matching the rule in checkDayRight.
        int endDay = 31;
        switch (currentMouth) {
            case 2:
                if (currentYear % 4 == 0) {
                    endDay = 29;
                } else {
                    endDay = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                endDay = 30;
                break;
        }
        return endDay;
    }

    /**
     * 处理时间选择
     */
    private void dealTime(OverViewTimeType chooseType) {
        // Stored first, so getTime uses the last tapped mode even if no wheel is moved.
        this.chooseType = chooseType;
        switch (chooseType) {
            // Month mode shows the year and month wheels.
            case Month:
                tvDay.setBackgroundResource(R.color.white_color);
                tvDay.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                tvMouth.setBackgroundResource(R.color.blue_color);
                tvMouth.setTextColor(mContext.getResources().getColor(R.color.white_color));
                tvYear.setBackgroundResource(R.color.white_color);
                tvYear.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                tvQuarter.setBackgroundResource(R.color.white_color);
                tvQuarter.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                wQuarter.setVisibility(View.GONE);
                wMouth.setVisibility(View.VISIBLE);
                wDay.setVisibility(View.GONE);
                wYear.setVisibility(View.VISIBLE);
                break;
            // Day mode shows the year, month and day wheels.
            case Day:
                tvDay.setBackgroundResource(R.color.blue_color);
                tvDay.setTextColor(mContext.getResources().getColor(R.color.white_color));
                tvMouth.setBackgroundResource(R.color.white_color);
                tvMouth.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                tvYear.setBackgroundResource(R.color.white_color);
                tvYear.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                tvQuarter.setBackgroundResource(R.color.white_color);
                tvQuarter.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                wQuarter.setVisibility(View.GONE);
                wMouth.setVisibility(View.VISIBLE);
                wDay.setVisibility(View.VISIBLE);
                wYear.setVisibility(View.VISIBLE);
                break;
            // Year mode shows the year wheel only.
            case Year:
                tvDay.setBackgroundResource(R.color.white_color);
                tvDay.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                tvMouth.setBackgroundResource(R.color.white_color);
                tvMouth.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                tvYear.setBackgroundResource(R.color.blue_color);
                tvYear.setTextColor(mContext.getResources().getColor(R.color.white_color));
                tvQuarter.setBackgroundResource(R.color.white_color);
                tvQuarter.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                wMouth.setVisibility(View.GONE);
                wDay.setVisibility(View.GONE);
                wQuarter.setVisibility(View.GONE);
                wYear.setVisibility(View.VISIBLE);
                break;
            // Quarter mode shows the year and quarter wheels; the hidden month and day wheels are
            // still read by getTime.
            case Quarter:
                tvDay.setBackgroundResource(R.color.white_color);
                tvDay.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                tvMouth.setBackgroundResource(R.color.white_color);
                tvMouth.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                tvYear.setBackgroundResource(R.color.white_color);
                tvYear.setTextColor(mContext.getResources().getColor(R.color.textc_l));
                tvQuarter.setBackgroundResource(R.color.blue_color);
                tvQuarter.setTextColor(mContext.getResources().getColor(R.color.white_color));
                wQuarter.setVisibility(View.VISIBLE);
                wMouth.setVisibility(View.GONE);
                wDay.setVisibility(View.GONE);
                wYear.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
