package com.bralefen.imchat.imchatview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bralefen.imchat.ui.chatview.InterceptTouchEventListener;
import com.bralefen.views.listview.RefreshAbsListView;

/**
 * The chat message list. Its first row is a pull header: pulling the list down from its top
 * past the header's height loads older messages through the refresh listener, and
 * setHeaderRefreshFinish closes the header again. The chat view may take a touch from the list
 * (to close the keyboard or a panel) through its InterceptTouchEventListener.
 */
public class ImChatListview extends RefreshAbsListView {

    /** A pull moves the header by half the finger's travel. */
    private static final float PULL_RATIO = 0.5f;
    /** Wait before scrolling to the bottom, so that a layout change (keyboard) is done. */
    private static final int SCROLL_BOTTOM_DELAY = 100;

    private LinearLayout headerView;
    private int headerHeight;
    private float downY = -1;
    private boolean pulling;
    private boolean refreshing;
    private long refreshStart;
    private boolean touchTaken;
    private InterceptTouchEventListener interceptTouchEventListener;

    private final Runnable scrollBottomRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToBottom();
        }
    };

    public ImChatListview(Context context) {
        super(context);
        init(context);
    }

    public ImChatListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImChatListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        headerView = new LinearLayout(context);
        headerView.setGravity(android.view.Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        headerView.setPadding(0, pad, 0, pad);
        headerView.addView(new ProgressBar(context));
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        setHeaderPadding(-headerHeight);
        addHeaderView(headerView, null, false);
    }

    private void setHeaderPadding(int top) {
        headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(),
                headerView.getPaddingBottom());
    }

    public void setInterceptTouchEventListener(InterceptTouchEventListener listener) {
        interceptTouchEventListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchTaken = interceptTouchEventListener != null
                    && interceptTouchEventListener.onInterceptTouchEvent((int) ev.getRawY());
        }
        if (touchTaken) {
            // The chat view used this touch; the rest of the gesture does nothing in the list.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchTaken = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void actionDown(MotionEvent ev) {
        downY = ev.getY();
        pulling = false;
    }

    @Override
    protected void actionMove(MotionEvent ev) {
        if (!getHeaderRefreshEnable() || refreshing) {
            return;
        }
        if (downY < 0) {
            downY = ev.getY();
            return;
        }
        float dy = ev.getY() - downY;
        if (getFirstVisiblePosition() == 0 && dy > 0) {
            if (!pulling && mFirstPullCallBackInterface != null) {
                mFirstPullCallBackInterface.action();
            }
            pulling = true;
            setHeaderPadding((int) (dy * PULL_RATIO) - headerHeight);
        }
    }

    @Override
    protected void actionUp(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return;
        }
        downY = -1;
        if (!pulling) {
            return;
        }
        pulling = false;
        if (headerView.getPaddingTop() >= 0) {
            startHeaderRefresh();
        } else {
            setHeaderPadding(-headerHeight);
        }
    }

    /** Shows the header and asks the refresh listener for older rows. */
    public void startHeaderRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        refreshStart = SystemClock.uptimeMillis();
        setHeaderPadding(0);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.headerRefresh();
        }
    }

    /**
     * Ends a header refresh: the header stays at least the refresh minimum time from the pull
     * on, then the finish stay time, and is then hidden.
     */
    public void setHeaderRefreshFinish(boolean finish) {
        if (!finish) {
            return;
        }
        long shown = SystemClock.uptimeMillis() - refreshStart;
        long wait = Math.max(0, getRefreshMinTime() - shown) + getFinishStayTime();
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                setHeaderPadding(-headerHeight);
            }
        };
        if (wait <= 0) {
            hide.run();
        } else {
            postDelayed(hide, wait);
        }
    }

    /** Stops a running fling. */
    public void stopScroll() {
        smoothScrollBy(0, 0);
    }

    public void scrollToBottom() {
        if (getCount() > 0) {
            setSelection(getCount() - 1);
        }
    }

    public void scrollToBottomDelayed() {
        removeCallbacks(scrollBottomRunnable);
        postDelayed(scrollBottomRunnable, SCROLL_BOTTOM_DELAY);
    }

    /** True when the last row is shown with its bottom inside the list (or the list is empty). */
    public boolean isAtBottom() {
        int count = getCount();
        if (count == 0 || getChildCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        return last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
