package com.taltetro.helper.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same full-height list as InScroListView, under the name the report screens use.
 */
public class MyListView extends InScroListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
