/*
 * Horizontal date picker made of three cyclic wheels for year, month and day, created in `init`
 * from the calendar's current date. Each wheel change stores its new index in the shared
 * `calendar` and then calls `change`. `change` reports the year, month and day taken from the
 * entries under the wheels' current items to an optional `OnChangeListener`. The context must be
 * an `Activity`, because `init` casts it to get the window manager.
 */
package com.taltetro.helper.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.DateObject;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.StringWheelAdapter;
import kankan.wheel.widget.WheelView;

public class DatePicker extends LinearLayout {
	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DatePicker(Context context, int width) {
		super(context);
		init(context);
	}

	/**
	 * Scratch reference that holds the most recently built `DateObject` while the lists are
	 * filled.
	 */
	private DateObject dateObject;
	private ArrayList<DateObject> dateList;
	private ArrayList<DateObject> mouthList;
	private ArrayList<DateObject> yearsList;
	/**
	 * Captured once, when the view is created, and shared by `init` and the three wheel listeners.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Right margin in pixels, applied after the year and month wheels but not after the day wheel.
	 */
	private final int MARGIN_RIGHT = 10;
	private WheelView newYears;
	private WheelView newMouths;
	private WheelView newDays;

	private int width;

	private void init(Context context) {
		WindowManager wm = ((Activity) context).getWindowManager();
		// Takes the default display width minus 50. For example, 1080 becomes 1030, and each wheel
		// gets 1030 / 4 = 257 pixels.
		int width = wm.getDefaultDisplay().getWidth() - 50;
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		dateList = new ArrayList<DateObject>();
		mouthList = new ArrayList<DateObject>();
		yearsList = new ArrayList<DateObject>();

		// The twelve month entries start at the current month and add i without wrapping, so in
		// October the constructor receives 10 through 21.
		for (int i = 0; i < 12; i++) {
			dateObject = new DateObject(month + i, -1, 1);
			mouthList.add(dateObject);
		}
		// The 31 day entries likewise start at today's day of the month and count upward.
		for (int i = 0; i < 31; i++) {
			dateObject = new DateObject(-1, day + i, 0);
			dateList.add(dateObject);
		}
		// The nine year entries run from the current year to the current year plus eight.
		for (int i = 0; i < 9; i++) {
			dateObject = new DateObject(year + i, 1);
			yearsList.add(dateObject);
		}
		newYears = new WheelView(context);
		LayoutParams newYears_param = new LayoutParams(width / 4, LayoutParams.WRAP_CONTENT);
		newYears_param.setMargins(0, 0, MARGIN_RIGHT, 0);
		newYears.setLayoutParams(newYears_param);
		newYears.setAdapter(new StringWheelAdapter(yearsList, 9));
		// Each wheel shows three items at a time and wraps around at either end.
		newYears.setVisibleItems(3);
		newYears.setCyclic(true);
		newYears.addChangingListener(onyearsChangedListener);
		addView(newYears);

		newMouths = new WheelView(context);
		LayoutParams newDays_param = new LayoutParams(width / 4, LayoutParams.WRAP_CONTENT);
		newDays_param.setMargins(0, 0, MARGIN_RIGHT, 0);
		newMouths.setLayoutParams(newDays_param);
		newMouths.setAdapter(new StringWheelAdapter(mouthList, 12));
		newMouths.setVisibleItems(3);
		newMouths.setCyclic(true);
		newMouths.addChangingListener(onMouthChangedListener);
		addView(newMouths);

		newDays = new WheelView(context);
		newDays.setLayoutParams(new LayoutParams(width / 4, LayoutParams.WRAP_CONTENT));
		newDays.setAdapter(new StringWheelAdapter(dateList, 31));
		newDays.setVisibleItems(3);
		newDays.setCyclic(true);
		newDays.addChangingListener(onDaysChangedListener);
		addView(newDays);
	}

	private OnChangeListener onChangeListener;

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Builds its result only from each wheel's current index into its own list. Does nothing when
	 * no listener is set.
	 */
	private void change() {
		if (null != onChangeListener) {
			onChangeListener.onChange(yearsList.get(newYears.getCurrentItem()).getYear(),
					mouthList.get(newMouths.getCurrentItem()).getMonth(), dateList.get(newDays.getCurrentItem()).getDay());
		}
	}

	public interface OnChangeListener {
		public void onChange(int years, int mouth, int date);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Stores the day wheel's new index plus one as the calendar's date, then reports the
			// change.
			calendar.set(Calendar.DATE, newValue + 1);
			change();
		}
	};

	private OnWheelChangedListener onMouthChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Stores the month wheel's new index as the calendar's month, then reports the change.
			calendar.set(Calendar.MONTH, newValue);
			change();
		}
	};

	private OnWheelChangedListener onyearsChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Stores the year wheel's new index as the calendar's year, then reports the change.
			calendar.set(Calendar.YEAR, newValue);
			change();
		}
	};

}
