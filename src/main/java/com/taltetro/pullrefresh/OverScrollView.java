/*
 * Lets the ScrollView's content be dragged past its top or end by moving the child with
 * translationY. total holds the signed pull: positive downward at the top, negative upward at the
 * end, half the finger distance. pulling records whether a pull is under way. ACTION_MOVE updates
 * both and reports each step to the tiny listener; ACTION_UP or ACTION_CANCEL puts the child back,
 * informs both listeners and clears the state.
 */
package com.taltetro.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose content can be pulled past its top or end. While pulled it reports the
 * distance; let go after a pull of more than OVER_DISTANCE px it calls headerScroll (pulled down
 * at the top) or footerScroll (pulled up at the end); the content then goes back.
 */
public class OverScrollView extends ScrollView {

    public interface OverScrollListener {
        void headerScroll();

        void footerScroll();
    }

    public interface OverScrollTinyListener {
        void scrollDistance(int tinyDistance, int totalDistance);

        void scrollLoosen();
    }

    /**
     * Threshold in raw pixels, not scaled by density. The comparison is strict, so a pull of
     * exactly 120 triggers nothing.
     */
    static final int OVER_DISTANCE = 120;

    private OverScrollListener overScrollListener;
    private OverScrollTinyListener overScrollTinyListener;
    private float lastY;
    private int total = 0;
    private boolean pulling = false;

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOverScrollListener(OverScrollListener listener) {
        overScrollListener = listener;
    }

    public void setOverScrollTinyListener(OverScrollTinyListener listener) {
        overScrollTinyListener = listener;
    }

    private boolean atTop() {
        return getScrollY() <= 0;
    }

    private boolean atBottom() {
        View child = getChildAt(0);
        // With no child the view counts as at its end.
        return child == null || getScrollY() + getHeight() >= child.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                total = 0;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The move is truncated to whole pixels before halving, so a 1 px move adds
                // nothing to the pull.
                int dy = (int) (ev.getY() - lastY);
                lastY = ev.getY();
                if (pulling || (dy > 0 && atTop()) || (dy < 0 && atBottom())) {
                    int tiny = dy / 2;
                    // The product is taken in long so two large pulls cannot overflow int. For
                    // example, total 10 and a 30 px move up give tiny -15 and newTotal -5. The
                    // signs differ, so newTotal becomes 0, tiny becomes -10 and the pull ends.
                    int newTotal = total + tiny;
                    // a pull that turns back past its start ends there
                    if (pulling && (long) newTotal * total < 0)
                        newTotal = 0;
                    tiny = newTotal - total;
                    total = newTotal;
                    pulling = total != 0;
                    if (child != null)
                        child.setTranslationY(total);
                    if (overScrollTinyListener != null && tiny != 0)
                        overScrollTinyListener.scrollDistance(tiny, total);
                    // A move that pulls is consumed before the ScrollView sees it, so the content
                    // does not scroll; a move that ends the pull falls through to it.
                    if (pulling)
                        return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    if (child != null)
                        child.setTranslationY(0);
                    if (overScrollTinyListener != null)
                        overScrollTinyListener.scrollLoosen();
                    if (overScrollListener != null) {
                        if (total > OVER_DISTANCE)
                            overScrollListener.headerScroll();
                        else if (total < -OVER_DISTANCE)
                            overScrollListener.footerScroll();
                    }
                    total = 0;
                    pulling = false;
                    // Passing the release on as a cancel keeps the ScrollView and its children
                    // from treating it as a fling or a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
