/*
 * Moves a content view, a header text above it and a footer text below it together by pullDownY +
 * pullUpY. dispatchTouchEvent changes these offsets and onLayout applies them. Pulling down steps
 * state from INIT to RELEASE_TO_REFRESH to REFRESHING; pulling up steps it from INIT to
 * RELEASE_TO_LOAD to LOADING, and each step changes the header or footer text. REFRESHING and
 * LOADING keep that text shown until refreshFinish or loadmoreFinish, which pass through DONE and
 * return to INIT with both offsets zero after RESULT_SHOW_MS. The content must be the first child
 * inflated from the layout file and must implement Pullable to be pulled.
 */
package com.taltetro.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局. Its one child from the layout file is the content (a Pullable).
 * Pulling the content down past the header's height and letting go calls
 * OnRefreshListener.onRefresh; pulling it up past the footer's height calls onLoadMore.
 * The caller ends the gesture with refreshFinish / loadmoreFinish (SUCCEED or FAIL), after
 * which the result shows briefly and the content goes back.
 */
public class MyPullToRefreshLayout extends RelativeLayout {

    /**
     * Values of state. A pull down cannot start in LOADING, a pull up cannot start in REFRESHING,
     * and neither offset moves in DONE.
     */
    public static final int INIT = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int RELEASE_TO_LOAD = 3;
    public static final int LOADING = 4;
    public static final int DONE = 5;

    /**
     * Results passed to refreshFinish and loadmoreFinish; any value other than SUCCEED shows the
     * failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /** how long the result stays before the content goes back, ms */
    static final int RESULT_SHOW_MS = 800;

    public interface OnRefreshListener {
        void onRefresh(MyPullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout);
    }

    private int state = INIT;
    private OnRefreshListener mListener;
    /**
     * Pull distances in pixels. pullDownY is never negative and pullUpY is never positive, and a
     * pull in one direction starts only while the other offset is zero.
     */
    private float pullDownY = 0;
    private float pullUpY = 0;
    private float lastY;
    /**
     * Cleared when a second finger goes down or up, so the rest of that gesture does not pull.
     */
    private boolean canPull = true;
    private int refreshDist;
    private int loadmoreDist;

    private TextView headView;
    private TextView loadmoreView;
    private View pullableView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MyPullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public MyPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyPullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Trigger distance and header height. At density 3 this is 180 px, and the footer uses the
        // same value.
        refreshDist = (int) (60 * density);
        loadmoreDist = refreshDist;
        headView = new TextView(context);
        headView.setGravity(Gravity.CENTER);
        loadmoreView = new TextView(context);
        loadmoreView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header and footer are added, so child 0 is the view from the layout
        // file.
        pullableView = getChildAt(0);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist));
        addView(loadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, loadmoreDist));
        changeState(INIT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public int getState() {
        return state;
    }

    private void changeState(int to) {
        // INIT rewrites both texts, which also clears a result text left from DONE. DONE changes
        // no text, so the result stays visible.
        state = to;
        switch (state) {
            case INIT:
                headView.setText("下拉刷新");
                loadmoreView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadmoreView.setText("释放立即加载");
                break;
            case LOADING:
                loadmoreView.setText("正在加载...");
                break;
            default:
                break;
        }
    }

    /** Ends a refresh: SUCCEED or FAIL shows briefly, then the content goes back. */
    public void refreshFinish(int refreshResult) {
        headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    /** Ends a load: SUCCEED or FAIL shows briefly, then the content goes back. */
    public void loadmoreFinish(int refreshResult) {
        loadmoreView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        finish();
    }

    private void finish() {
        // DONE stops dispatchTouchEvent from moving either offset while the result shows.
        changeState(DONE);
        // The handler runs on the main looper, so the reset touches the views on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullDownY = 0;
                pullUpY = 0;
                changeState(INIT);
                requestLayout();
            }
        }, RESULT_SHOW_MS);
    }

    private boolean canPullDown() {
        // Content that does not implement Pullable is never pulled.
        return pullableView instanceof Pullable && ((Pullable) pullableView).canPullDown();
    }

    private boolean canPullUp() {
        return pullableView instanceof Pullable && ((Pullable) pullableView).canPullUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                canPull = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                canPull = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger's movement since the last event; the pull moves by half of it.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (canPull && state != DONE) {
                    // Once pullDownY is above zero, the pull down follows the finger both ways,
                    // clamped at zero. It only starts on a downward move that the content allows.
                    // For example, with refreshDist 180, a 400 px finger move gives pullDownY 200
                    // and RELEASE_TO_REFRESH; moving back 60 px gives 170 and INIT again.
                    if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPullDown() && state != LOADING)) {
                        // the pull moves half as far as the finger
                        pullDownY = Math.max(0, pullDownY + dy / 2);
                        if (state == INIT && pullDownY >= refreshDist)
                            changeState(RELEASE_TO_REFRESH);
                        else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist)
                            changeState(INIT);
                    } else if (pullUpY < 0 || (pullDownY == 0 && dy < 0 && canPullUp() && state != REFRESHING)) {
                        // Mirrors the pull down: pullUpY is clamped at zero from above, and its
                        // size is compared with loadmoreDist.
                        pullUpY = Math.min(0, pullUpY + dy / 2);
                        if (state == INIT && -pullUpY >= loadmoreDist)
                            changeState(RELEASE_TO_LOAD);
                        else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist)
                            changeState(INIT);
                    }
                    // Moves made during REFRESHING or LOADING also reach here, because the offset
                    // is still nonzero.
                    if (pullDownY > 0 || pullUpY < 0) {
                        requestLayout();
                        // the content does not scroll while it is pulled
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing past the trigger holds the header fully shown at refreshDist while the
                // listener works.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    pullDownY = refreshDist;
                    if (mListener != null)
                        mListener.onRefresh(this);
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    pullUpY = -loadmoreDist;
                    if (mListener != null)
                        mListener.onLoadMore(this);
                } else if (state == INIT) {
                    // In INIT the content snaps back; in REFRESHING, LOADING or DONE the offsets
                    // are kept.
                    pullDownY = 0;
                    pullUpY = 0;
                }
                requestLayout();
                break;
            default:
                break;
        }
        // The event, possibly rewritten as a cancel, still reaches the children. Returning true
        // keeps every event of the gesture coming to this layout.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pullableView == null)
            return;
        // With pullDownY 180, the header spans 0 to 180 and the content starts at 180. With
        // pullUpY -180, the content is raised 180 px and the footer ends at the content's measured
        // height.
        int offset = (int) (pullDownY + pullUpY);
        int w = r - l;
        headView.layout(0, offset - refreshDist, w, offset);
        pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + pullableView.getMeasuredHeight());
        loadmoreView.layout(0, offset + pullableView.getMeasuredHeight(), w,
                offset + pullableView.getMeasuredHeight() + loadmoreDist);
    }
}
