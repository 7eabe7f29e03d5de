/*
 * Each wheel is built by wheel() and added side by side with equal width. Both start on the
 * current hour and minute. Any change calls the listener with both current values.
 */
package com.taltetro.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelAdapter;
import kankan.wheel.widget.WheelView;

/**
 * Two cyclic wheels for hour (0-23) and minute (0-59), the time counterpart of DatePicker; they
 * start at the current time.
 */
public class TimePicker extends LinearLayout {

    public interface OnChangeListener {
        void onChange(int hour, int minute);
    }

    private WheelView hours;
    private WheelView minutes;
    private OnChangeListener onChangeListener;

    public TimePicker(Context context) {
        super(context);
        init(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Calendar calendar = Calendar.getInstance();
        hours = wheel(context, 24, "时");
        // The start values are set before the listeners are added, so setting them calls no
        // onChange.
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        minutes = wheel(context, 60, "分");
        minutes.setCurrentItem(calendar.get(Calendar.MINUTE));
        OnWheelChangedListener changed = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Both wheels are read whatever moved, so the listener always gets a full hour and
                // minute.
                if (onChangeListener != null)
                    onChangeListener.onChange(hours.getCurrentItem(), minutes.getCurrentItem());
            }
        };
        hours.addChangingListener(changed);
        minutes.addChangingListener(changed);
    }

    private WheelView wheel(Context context, final int count, final String unit) {
        WheelView w = new WheelView(context);
        w.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return count;
            }

            @Override
            public String getItem(int index) {
                // Index below 10 gets a leading zero: 5 becomes "05时" and 12 becomes "12分".
                return (index < 10 ? "0" : "") + index + unit;
            }

            @Override
            public int getMaximumLength() {
                // Two digits plus the one-character unit.
                return 3;
            }
        });
        w.setVisibleItems(3);
        // Cyclic, so scrolling past 23 or 59 wraps back to 0.
        w.setCyclic(true);
        addView(w, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return w;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
}
