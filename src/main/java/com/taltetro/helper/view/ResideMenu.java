/*
 * The panel is built hidden, attachToActivity adds it to a window's decor view, and openMenu and
 * closeMenu switch its visibility while the opened flag records which state it is in.
 */
package com.taltetro.helper.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltetro.tdhelper.R;

/**
 * 侧滑菜单: a panel (layout residemenu) over the left 60% of the activity's window. Hidden until
 * openMenu; closeMenu hides it again.
 */
public class ResideMenu extends FrameLayout {

    private final Activity activity;
    private boolean opened = false;

    public ResideMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        // The layout's views become children of this FrameLayout.
        LayoutInflater.from(activity).inflate(R.layout.residemenu, this);
        setVisibility(GONE);
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // 60% of the screen width in pixels: 1080 px gives a 648 px panel.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.6);
        // Adds this view to the decor view; calling it a second time fails, because the view then
        // already has a parent.
        decor.addView(this, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void openMenu() {
        opened = true;
        setVisibility(VISIBLE);
        // Raised above siblings added to the decor view after it.
        bringToFront();
    }

    public void closeMenu() {
        opened = false;
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * While open, every touch is consumed so it does not reach the content below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touches on the open menu stay in it
        return opened || super.onTouchEvent(event);
    }
}
