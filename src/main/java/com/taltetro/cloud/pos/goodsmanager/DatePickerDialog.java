/*
 * A year/month/day picker dialog built from three cyclic wheels, with its root layout sized to the
 * given width and height. initData parses a "year-month-day" string, or uses today when the string
 * is "-". It fills 12 month entries, 31 day entries and the years from 1970 onward, then selects
 * the starting year. On OK, getTime reads each selected label, strips its 年/月/日 suffix, checks the
 * date with checkDayRight, and passes "year-month-day" to the listener or shows a toast. Tapping
 * the root layout or cancel just dismisses.
 */
package com.taltetro.cloud.pos.goodsmanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltetro.tdhelper.R;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.DateObject;
import kankan.wheel.widget.StringWheelAdapter;
import kankan.wheel.widget.WheelView;

public class DatePickerDialog extends Dialog implements View.OnClickListener {
    private WheelView wYear;
    private WheelView wMouth;
    private WheelView wDay;
    private DateObject dateObject;
    /**
     * Captured when the dialog is created; it supplies today's date and the last year offered.
     */
    private Calendar calendar = Calendar.getInstance();
    private ArrayList<DateObject> dateList = new ArrayList<DateObject>();
    private ArrayList<DateObject> mouthList = new ArrayList<DateObject>();
    private ArrayList<DateObject> yearsList = new ArrayList<>();
    private Context mContext;
    /**
     * Start month and day, overwritten with the chosen values in getTime.
     */
    private int beginMouth = 0;
    private int beginDay = 0;
    /**
     * Optional; when null, a valid OK choice only closes the dialog.
     */
    public onTimeChooseListenner listenner = null;
    private int width, height;
    private String mCurrentDate;

    /**
     * Note the order is height then width. mCurrentDate is "-" for today, or "year-month-day".
     */
    public DatePickerDialog(Context context, int height, int width, String mCurrentDate) {
        super(context, R.style.TimePikeDialog);
        this.mContext = context;
        this.width = width;
        this.height = height;
        this.mCurrentDate = mCurrentDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_picker);
        initView();
    }

    private void initView() {
        LinearLayout rootView = (LinearLayout) findViewById(R.id.llMain);
        ViewGroup.LayoutParams param = rootView.getLayoutParams();
        param.width = width;
        param.height = height;
        rootView.setLayoutParams(param);
        rootView.setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        wYear = (WheelView) findViewById(R.id.wYear);
        wMouth = (WheelView) findViewById(R.id.wMouth);
        wDay = (WheelView) findViewById(R.id.wDay);
        initData(mCurrentDate);
    }

    /**
     * init
     */
    private void initData(String currentDate) {
        int mouth;
        int day;
        String[] time;
        String years;
        // Any other string must split into at least three parts, with numeric month and day, or
        // this throws. Example: "2021-3-5" gives years "2021", month 3, day 5.
        if (!"-".equals(currentDate)) {
            time = currentDate.split("-");
            years = time[0];
            mouth = Integer.parseInt(time[1]);
            day = Integer.parseInt(time[2]);
        } else {
            years = "" + calendar.get(Calendar.YEAR);
            mouth = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        beginMouth = mouth;
        beginDay = day;
        // Entries are built from mouth to mouth+11; getTime reads the month back from each entry's
        // label, not from this index.
        for (int i = 0; i < 12; i++) {
            dateObject = new DateObject(mouth + i, -1, 1);
            mouthList.add(dateObject);
        }

        // Likewise built from day to day+30, read back from the label in getTime.
        for (int i = 0; i < 31; i++) {
            dateObject = new DateObject(-1, day + i, 0);
            dateList.add(dateObject);
        }
        // Years 1970 to the current year inclusive, or to the given year if that is later.
        int endYear = calendar.get(Calendar.YEAR);
        // Only a four-digit year can push the end of the range past the current year.
        if (years.matches("\\d{4}")) {
            endYear = Math.max(endYear, Integer.parseInt(years));
        }
        addYears(1970, endYear);

        wYear.setAdapter(new StringWheelAdapter(yearsList, 7));
        wYear.setVisibleItems(3);
        wYear.setCyclic(true);
        // Matched by label without 年; if no label matches, the year wheel stays at its default
        // item. The month and day wheels are not positioned here.
        for (int i = 0; i < yearsList.size(); i++) {
            if (years.equals(yearsList.get(i).listItem.replace("年", ""))) {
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
    }

    /**
     * Both ends are inclusive, so 1970 to 2000 adds 31 entries.
     */
    private void addYears(int beginYear, int endYear) {
        for (int i = beginYear; i <= endYear; i++) {
            yearsList.add(new DateObject(i, 1));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMain:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // The dialog closes before validation, so an invalid date shows its toast after
                // the dialog is gone.
                dismiss();
                getTime();
                break;
            default:
                break;
        }
    }

    /**
     * 确定选择的时间
     */
    private void getTime() {
        // Each label must be digits followed by the stripped suffix, or parseInt throws.
        int day = Integer.parseInt(dateList.get(wDay.getCurrentItem()).listItem.replace("日", ""));
        int mouth = Integer.parseInt(mouthList.get(wMouth.getCurrentItem()).listItem.replace("月", ""));
        int year = Integer.parseInt(yearsList.get(wYear.getCurrentItem()).listItem.replace("年", ""));
        beginDay = day;
        beginMouth = mouth;
        if (checkDayRight(year, beginMouth, beginDay)) {
            // No zero padding: month 3, day 5 gives "y-3-5", the same shape initData accepts.
            String completedDay = year + "-" + beginMouth + "-" + beginDay;
            if (listenner != null) {
                listenner.choose(completedDay);
            }
        } else {
            Toast.makeText(mContext, "选择的日期不正确，请重新选择", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only February and the 30-day months are capped; other months accept any day the wheel
     * offers. Example: 2019-2-29 fails, 2020-2-29 passes. Within 1970 to 2099 the divisible-by-4
     * test matches the Gregorian leap rule, since 2000 is a leap year.
     */
    private boolean checkDayRight(int year, int mouth, int day) {
        boolean b = true;

        switch (mouth) {
            case 2:
                if (year % 4 == 0) {
                    if (day > 29) {
                        b = false;
                    }
                } else {
                    if (day > 28) {
                        b = false;
                    }
                }
                break;
            case 4:
                if (day > 30) {
                    b = false;
                }
                break;
            case 6:
                if (day > 30) {
                    b = false;
                }
                break;
            case 9:
                if (day > 30) {
                    b = false;
                }
                break;
            case 11:
                if (day > 30) {
                    b = false;
                }
        }
        return b;
    }

    /**
     * 选定时间监听事件接口
     */
    public interface onTimeChooseListenner {
        public void choose(String time);
    }
}
