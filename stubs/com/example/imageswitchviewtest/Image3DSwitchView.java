/* Stand-in for Image3DSwitchView (com.example.imageswitchviewtest), a small image carousel widget that is not served here: only the members that the app calls. It shows one child image at a time; a swipe shows the next or previous one. */
package com.example.imageswitchviewtest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class Image3DSwitchView extends FrameLayout {

    public interface OnImageSwitchListener {
        void onImageSwitch(int currentImage);
    }

    private OnImageSwitchListener listener;
    private int current = 0;
    private float downX;

    public Image3DSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageSwitchListener(OnImageSwitchListener listener) {
        this.listener = listener;
    }

    public void setCurrentImage(int index) {
        current = index;
        show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show();
    }

    private void show() {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = getChildCount();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && n > 0) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 5f) {
                current = ((current + (dx < 0 ? 1 : -1)) % n + n) % n;
                show();
                if (listener != null)
                    listener.onImageSwitch(current);
            }
        }
        return true;
    }

    /** Lets go of the images when the screen closes. */
    public void clear() {
        removeAllViews();
        listener = null;
    }
}
