/*
 * One animator at a time writes the progress field, and each change triggers a redraw and a
 * listener call. onDraw reads the field to draw a grey full ring, then the coloured arc over it.
 * destroy releases the animator.
 */
package com.taltetro.helper.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a ring filled to the progress (0-100). startAnimProgress moves it from one value
 * to another over a time, telling the listener each value on the way.
 */
public class CircleProgressView extends View {

    public interface OnAnimProgressListener {
        void valueUpdate(int progress);
    }

    private int progress = 0;
    private ValueAnimator animator;
    private OnAnimProgressListener listener;
    /**
     * Both rings use the same stroke width, set in the constructor.
     */
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A 6 dp stroke in pixels: on a density-2 screen it is 12 px.
        float stroke = 6 * context.getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xff3a8ee6);
    }

    public void setOnAnimProgressListener(OnAnimProgressListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void startAnimProgress(int from, int to, int duration) {
        // Any running animation is cancelled so two animators never write progress at the same
        // time.
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Frames that repeat the last value are skipped, so the listener hears each
                // integer step only once.
                if (value == progress)
                    return;
                progress = value;
                invalidate();
                if (listener != null)
                    listener.valueUpdate(progress);
            }
        });
        animator.start();
    }

    /**
     * Removes the listeners before cancelling, so the listener gets no more calls; a later
     * startAnimProgress builds a new animator.
     */
    public void destroy() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the ring's outer edge stays inside the view's bounds.
        float inset = backPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // Starts at the top (-90°) and sweeps clockwise, 3.6° per point: progress 25 draws a 90°
        // arc.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
