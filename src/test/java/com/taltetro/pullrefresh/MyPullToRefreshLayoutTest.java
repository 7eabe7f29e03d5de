/*
 * Drives MyPullToRefreshLayout with made-up touches over an empty PullableListView to check its
 * states and callbacks. A short pull leaves it at INIT, a long pull down enters REFRESHING and
 * calls onRefresh once, refreshFinish moves it to DONE and back to INIT after RESULT_SHOW_MS on
 * the main looper, and a long pull up enters LOADING and calls onLoadMore once.
 */
package com.taltetro.pullrefresh;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyPullToRefreshLayoutTest {

    /**
     * Counts of listener calls; each test run gets a fresh instance, so they start at zero.
     */
    private int refreshes, loads;

    /**
     * Down, one move and up share one time stamp, so the whole distance arrives in a single move.
     */
    private void drag(MyPullToRefreshLayout l, float from, float to) {
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, to, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void pullPastHeaderRefreshesUntilFinished() {
        MyPullToRefreshLayout layout = new MyPullToRefreshLayout(RuntimeEnvironment.getApplication());
        PullableListView list = new PullableListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<String>()));
        layout.addView(list);
        // Called by hand because the layout is built in code, not inflated, so the framework never
        // calls it.
        layout.onFinishInflate();
        layout.setOnRefreshListener(new MyPullToRefreshLayout.OnRefreshListener() {
            public void onRefresh(MyPullToRefreshLayout l) { refreshes++; }
            public void onLoadMore(MyPullToRefreshLayout l) { loads++; }
        });
        // Measuring and laying out at 400 by 800 gives the views real sizes before any drag.
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 800);

        drag(layout, 100, 110);  // a short pull springs back
        assertEquals(MyPullToRefreshLayout.INIT, layout.getState());
        assertEquals(0, refreshes);

        drag(layout, 100, 700);  // half of 600 px is past the header
        assertEquals(MyPullToRefreshLayout.REFRESHING, layout.getState());
        assertEquals(1, refreshes);

        layout.refreshFinish(MyPullToRefreshLayout.SUCCEED);
        assertEquals(MyPullToRefreshLayout.DONE, layout.getState());
        // Running the main looper for RESULT_SHOW_MS lets the delayed return to INIT happen.
        ShadowLooper.idleMainLooper(MyPullToRefreshLayout.RESULT_SHOW_MS, TimeUnit.MILLISECONDS);
        assertEquals(MyPullToRefreshLayout.INIT, layout.getState());

        // The same 600 px as before, now upward, on a list with no rows.
        drag(layout, 700, 100);  // an empty list can be pulled up: load more
        assertEquals(MyPullToRefreshLayout.LOADING, layout.getState());
        assertEquals(1, loads);
    }
}
