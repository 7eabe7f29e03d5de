package com.taltetro.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside a ScrollView: it is as tall as all its rows, so the ScrollView scrolls them.
 */
public class InScroListView extends ListView {

    public InScroListView(Context context) {
        super(context);
    }

    public InScroListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InScroListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
