/*
 * Reports the soft keyboard popping and closing by watching the gap between the screen height and
 * the bottom of the window's visible frame; the screen height is read once in the constructor.
 * onCreate attaches a global layout listener to the content view and onDestroy removes that same
 * listener instance, so the two must be called in pairs. Each layout pass compares the new gap
 * with the stored one and calls the listener only when it changed.
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起: the visible part of the window shrinks by the keyboard's height.
 */
public class KeyBoardHelper {

    public interface OnKeyBoardStatusChangeListener {
        void OnKeyBoardPop(int keyBoardheight);

        void OnKeyBoardClose(int oldKeyBoardheight);
    }

    private Activity activity;
    private OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener;
    private int screenHeight;
    /**
     * Gap below the visible frame at the last layout pass; it starts at 0, so any gap seen on the
     * first pass is reported as a pop.
     */
    private int blankHeight = 0;

    public KeyBoardHelper(Activity activity) {
        this.activity = activity;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }

    public void onCreate() {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void onDestroy() {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void setOnKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener listener) {
        this.onKeyBoardStatusChangeListener = listener;
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int newBlankheight = screenHeight - rect.bottom;
            if (newBlankheight != blankHeight && onKeyBoardStatusChangeListener != null) {
                // A growing gap reports the new height, while a shrinking one reports the old
                // height that has closed.
                if (newBlankheight > blankHeight) {
                    onKeyBoardStatusChangeListener.OnKeyBoardPop(newBlankheight);
                } else {
                    onKeyBoardStatusChangeListener.OnKeyBoardClose(blankHeight);
                }
            }
            // Updated even when no listener is set, so a listener added later compares against the
            // current gap.
            blankHeight = newBlankheight;
        }
    };
}
