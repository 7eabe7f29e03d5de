/*
 * Draws a looping wheel of strings and turns it by drag. items, currentPosition and offset are the
 * shared state. onTouchEvent moves offset with the finger, and each time offset passes half an
 * item height it shifts currentPosition by one and pulls offset back. onDraw paints seven rows
 * around currentPosition, shifted by offset. On ACTION_UP or ACTION_CANCEL the offset snaps to
 * zero and the listener receives currentPosition.
 */
package com.taltetro.helper.view.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: a wheel of text items that loops round. Dragging turns it; on release it settles
 * on the item in its middle and tells the listener that item's index.
 */
public class LoopView extends View {

    /**
     * Rows the measured height is made for; onDraw paints one extra row above and one below these.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<String>();
    private int currentPosition = 0;
    /**
     * Pixel shift of the middle item from the centre line; after each move it stays within plus or
     * minus half an item height.
     */
    private float offset = 0;
    private float lastY;
    private OnItemSelectedListener listener;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Row height in pixels. At density 2 this is 72 px, so onMeasure asks for 360 px of height
        // and 144 px of width.
        itemHeight = 36 * density;
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextSize(18 * density);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(Color.GRAY);
        outerPaint.setTextSize(15 * density);
        outerPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A null list becomes an empty one, and the wheel goes back to the first item with no shift.
     */
    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        currentPosition = 0;
        offset = 0;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        // Out-of-range positions are ignored, and so is every position while the list is empty.
        if (position >= 0 && position < items.size()) {
            currentPosition = position;
            offset = 0;
            invalidate();
        }
    }

    public int getSelectedItem() {
        return currentPosition;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Maps any index, negative ones too, into 0..n-1: for n = 5, -1 gives (-1 + 5) % 5 = 4, and 7
     * gives (2 + 5) % 5 = 2. With no items n is zero and the modulo throws, so onDraw and
     * onTouchEvent return early on an empty list.
     */
    private int wrap(int i) {
        int n = items.size();
        return ((i % n) + n) % n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        int w = resolveSize((int) (itemHeight * 2), widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty())
            return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // half is 3, so rows k = -3..3 are drawn; the outer two fill the edges while a drag slides
        // rows in.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            float y = cy + k * itemHeight + offset;
            // Only the row whose centre lies within half an item of the middle gets the larger
            // black paint.
            Paint p = Math.abs(y - cy) < itemHeight / 2 ? centerPaint : outerPaint;
            // ascent is negative, so subtracting half of ascent plus descent centres the text
            // vertically on y.
            canvas.drawText(items.get(wrap(currentPosition + k)), cx, y - (p.ascent() + p.descent()) / 2, p);
        }
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, outerPaint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, outerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's movement since the last event. For example, with itemHeight 72
                // and offset 20, a 30 px move down makes offset 50. That is above 36, so the first
                // loop makes it -22 and selects the previous item.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // moving down by one item height shows the previous item in the middle
                while (offset > itemHeight / 2) {
                    offset -= itemHeight;
                    currentPosition = wrap(currentPosition - 1);
                }
                // Dragging up mirrors this and brings the next item to the middle. Both loops
                // repeat, so one fast event that crosses several rows moves several items.
                while (offset < -itemHeight / 2) {
                    offset += itemHeight;
                    currentPosition = wrap(currentPosition + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel settles exactly on the middle item. ACTION_CANCEL also reports, so the
                // listener fires for an aborted gesture too.
                offset = 0;
                invalidate();
                if (listener != null)
                    listener.onItemSelected(currentPosition);
                return true;
            default:
                // Other actions are still consumed, so the gesture keeps coming to this view.
                return true;
        }
    }
}
