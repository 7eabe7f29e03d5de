/*
 * Tells MyPullToRefreshLayout when this list sits at its very start or end, so a drag there
 * becomes a pull. An empty list allows both directions.
 */
package com.taltetro.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside MyPullToRefreshLayout: it can be pulled down at its top and up at its end.
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0)
            return true;
        // True only when the first item is shown and its top is not above the top padding.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0)
            return true;
        // A pull up needs the last item shown, with its bottom inside the bottom padding.
        if (getLastVisiblePosition() != getCount() - 1)
            return false;
        int last = getChildCount() - 1;
        return last < 0 || getChildAt(last).getBottom() <= getHeight() - getPaddingBottom();
    }
}
