/*
 * A list view with a pull-down refresh header and a load-more footer, where a Scroller drives the
 * height of each. actionMove takes the finger delta, dampens it and applies it to the header or
 * the footer. actionUp picks a target height, records the transition in scrollBackState and starts
 * animateScroll. computeScroll then turns each Scroller step into a header or footer height, based
 * on scrollBackState, and runs the end action once the Scroller stops. Scroll callbacks resize the
 * footer according to footerVisibleType, and at idle at the bottom they call triggerLoadMore,
 * which stays latched until stopLoadMore.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.listview.FooterVisibleType;
import com.bralefen.views.listview.PauseOnScrollListener;
import com.bralefen.views.listview.PullType;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView$OnActionListener;
import com.bralefen.views.listview.ScrollBack;
import com.bralefen.views.listview.footer.AbsFooter;
import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.bralefen.views.listview.header.HeaderFactory;

public class FansGroupListView extends RefreshAbsListView implements AbsListView.OnScrollListener {
    private Context context = null;
    private Scroller scroller = null;

    /**
     * Y of the previous touch sample. actionDown sets it, and every move overwrites it, so
     * pullDelta is measured per event rather than from the start of the gesture.
     */
    private int lastTouchY;
    private int currentTouchY;
    /**
     * Finger movement since the last move event, in pixels, positive when moving down. It is
     * dampened before it reaches the header or footer, and isHeaderAtTop also reads it.
     */
    private int pullDelta;
    /**
     * Starts at -1 so the first onScroll call always passes the "row changed" check.
     */
    private int lastFirstVisibleItem = -1;

    AbsRefreshHeader headerView = null;
    private AbsFooter footerView = null;

    /**
     * Measured full height of the header. It is also the height the header settles at while
     * refreshing.
     */
    private int headerHeight = 0;
    private int footerHeight = 0;

    Handler handler = null;
    /**
     * Names the transition the current Scroller run performs. computeScroll uses it to choose
     * which view to resize, how to clamp, and what to do when the run ends.
     */
    ScrollBack scrollBackState = null;
    /**
     * Which end the current gesture is pulling. It is reset at the end of actionUp.
     */
    private PullType pullType = PullType.RESET;
    /**
     * Divisor for small pull deltas, where dampenPullDelta halves large ones. For example, 20 /
     * 1.3 = 15.38, which truncates to 15.
     */
    private static final float PULL_DAMPING = 1.3f;

    private FooterVisibleType footerVisibleType = FooterVisibleType.DEFAULT_NORMAL;

    private OnScrollListener scrollListener = null;

    private RefreshListView$OnActionListener actionListener = null;

    private boolean canLoadMore = true;

    private boolean headerTextEnabled = false;

    private PauseOnScrollListener pauseOnScrollListener = null;

    /**
     * When true, onScroll shows the no-more string in the footer and actionMove no longer switches
     * an idle footer to loading.
     */
    private boolean loadingDisabled = false;

    /**
     * When false, dispatchTouchEvent drops move events.
     */
    public boolean touchEnabled = true;

    /**
     * Latest item count from onScroll, read by isFooterAtBottom.
     */
    private int totalItemCount;

    public FansGroupListView(Context context) {
        this(context, null);
    }

    public FansGroupListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansGroupListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {

        // The layout preview skips all setup. computeScroll also returns early in edit mode, so
        // the null scroller and header are never touched there.
        if (isInEditMode()) {
            return;
        }

        if (Build.VERSION.SDK_INT > 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        // The view listens to its own scroll events. Outside listeners go through
        // setExternalScrollListener and get events forwarded, because another setOnScrollListener
        // call would replace this view as the listener.
        setOnScrollListener(this);

        this.context = context;
        handler = new Handler();
        scroller = new Scroller(this.context, new LinearInterpolator());

        pauseOnScrollListener = new PauseOnScrollListener(false, true);
        // parse attrs
        if (attrs != null) {
            // Attribute index 0 of the FansGroupListView styleable enables header text. It
            // defaults to false.
            TypedArray arr = this.context.obtainStyledAttributes(attrs, R.styleable.FansGroupListView);
            if (arr != null && arr.hasValue(0)) {
                headerTextEnabled = arr.getBoolean(0, false);
            }
            arr.recycle();
        }
        headerView = HeaderFactory.createHeader(context);
        // The header is measured before it is added so headerHeight is known. It is then collapsed
        // to 0 and grows only through pulls or animations.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerView.setRefreshHeight(headerHeight);
        addHeaderView(headerView);
        headerView.setHeaderHeight(0);
        headerView.setTextEnabled(headerTextEnabled);

        // Default footer. setFooter can replace it.
        footerView = new FansGroupListViewFooter(this.context);
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        footerView.setFullHeight(footerHeight);
        addFooterView(footerView);
        // The footer starts collapsed: setShownHeight(0) sets its content height to 0.
        footerView.setShownHeight(0);

    }

    /**
     * A null footer is ignored. The new footer is measured, its full height replaces footerHeight,
     * and it starts collapsed like the default one.
     */
    public void setFooter(AbsFooter footer) {
        if (footer == null) {
            return;
        }
        removeFooterView(footerView);
        footerView = footer;
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        footerView.setFullHeight(footerHeight);
        addFooterView(footerView);
        footerView.setShownHeight(0);
        requestLayout();
    }

    /**
     * Measures the child against the full screen width and a height spec that is EXACTLY 40 dp.
     * For standard layouts, the heights stored as headerHeight and footerHeight therefore come
     * from that spec rather than from the content's own wrap height.
     */
    @Override
    protected void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), MeasureSpec.EXACTLY), 0, p.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(DisplayUtils.dip2px(40), MeasureSpec.EXACTLY), 0, DisplayUtils.dip2px(40));
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Sets the footer's no-more text. setFooterHint below sets its loading text. Both do nothing
     * while footerView is null.
     */
    public void setFooterText(String text) {
        if (footerView != null) {
            footerView.setNoMoreText(text);
        }
    }


    public void setFooterHint(String text) {
        if (footerView != null) {
            footerView.setLoadingText(text);
        }
    }

    public TextView getHeaderTitleView() {
        return headerView == null ? null : headerView.getTitleView();
    }

    public TextView getHeaderSubtitleView() {
        return headerView == null ? null : headerView.getSubtitleView();
    }

    public void setHeaderTextEnabled(boolean enabled) {
        headerTextEnabled = enabled;
        if (headerView != null) {
            headerView.setTextEnabled(headerTextEnabled);
        }
    }

    /**
     * Returns the measured full height, not the height currently shown. getHeaderVisibleHeight
     * returns the shown height.
     */
    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * This listener receives each scroll event before the view's own footer handling.
     */
    public final void setExternalScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setPauseOnScrollListener(PauseOnScrollListener pauseOnScrollListener) {
        this.pauseOnScrollListener = pauseOnScrollListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        if (pauseOnScrollListener != null) {
            pauseOnScrollListener.onScrollStateChanged(view, scrollState);
        }

        // Load-more fires only once scrolling has settled with the footer at the bottom, not while
        // the list is still moving.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (getFooterRefreshEnable() && isFooterAtBottom()) {
                triggerLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored before the early return so isFooterAtBottom always sees the latest count.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // The footer logic runs only when the first visible row changes, not on every pixel of
        // scrolling.
        if (lastFirstVisibleItem == firstVisibleItem) {
            return;
        }
        lastFirstVisibleItem = firstVisibleItem;

        // loadingDisabled takes priority over footer sizing and replaces the footer text with the
        // no-more string.
        if (loadingDisabled) {
            setFooterStatus(StringUtils.getString(R.string.loadring_more_nomore));
        } else if (getFooterRefreshEnable() && footerView != null) {
            updateFooterVisibility();
        }
    }

    /**
     * Sets the footer height from footerVisibleType. At the bottom: FORCE_HIDDEN keeps it at 0,
     * and every other type raises it to at least getFullHeight(). Away from the bottom: DEFAULT_NORMAL
     * collapses it only once the list is back on row 0, FORCE_SHOW holds it at getFullHeight(), and
     * FORCE_HIDDEN holds it at 0.
     */
    private void updateFooterVisibility() {

        if (isFooterAtBottom()) {
            if (footerVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                if (footerView.getShownHeight() != 0) {
                    footerView.setShownHeight(0);
                }
            } else if (footerView.getShownHeight() < footerView.getFullHeight()) {
                footerView.setShownHeight(footerView.getFullHeight());
            }
            // At the bottom, an idle footer switches to loading even when FORCE_HIDDEN keeps its
            // height at 0.
            if (footerView.isIdle()) {
                footerView.switchToLoading();
            }
        } else {
            if (footerVisibleType == FooterVisibleType.DEFAULT_NORMAL) {
                if (getFirstVisiblePosition() == 0 && footerView.getShownHeight() != 0) {
                    footerView.setShownHeight(0);
                }
            } else if (footerVisibleType == FooterVisibleType.FORCE_SHOW) {
                if (footerView.getFullHeight() != footerView.getShownHeight()) {
                    footerView.setShownHeight(footerView.getFullHeight());
                }
            } else if (footerVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                if (footerView.getShownHeight() != 0) {
                    footerView.setShownHeight(0);
                }
            }
        }
    }

    /**
     * canLoadMore is a one-shot latch. It is cleared here and set again only in stopLoadMore(), so idle
     * events and touch releases fire one footerRefresh() per cycle.
     */
    protected void triggerLoadMore() {
        if (canLoadMore) {
            canLoadMore = false;
            if (mOnRefreshListener != null) {
                mOnRefreshListener.footerRefresh();
            }
        }
    }


    public void stopRefresh(final boolean canRefresh) {
        // Does nothing unless the header is refreshing and not in pull state, so a second call or
        // a call with no refresh in progress is ignored.
        if (!headerView.isRefreshing() || headerView.isPullState()) {
            return;
        }

        // Keeps the refresh state visible for at least getRefreshMinTime() ms after headerView.getRefreshStartTime(). For example,
        // with getRefreshMinTime() = 1000 and 300 ms elapsed, finishing waits 700 ms; once 1000 ms or more have
        // passed, it finishes at once.
        final long leftTime = System.currentTimeMillis() - headerView.getRefreshStartTime();
        long delay = getRefreshMinTime() - leftTime > 0 ? getRefreshMinTime() - leftTime : 0;
        if (delay > 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    finishRefresh(canRefresh);
                }
            }, delay);
        } else {
            finishRefresh(canRefresh);
        }
    }

    /**
     * Sets the header result, then after getFinishStayTime() ms animates the header from its current height down
     * to 0. When that animation ends, computeScroll calls hide() on the header.
     */
    final void finishRefresh(boolean canRefresh) {
        if (canRefresh) {
            headerView.finishRefresh(true);
        } else {
            headerView.finishRefresh(false);
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handler.removeCallbacks(this);
                scrollBackState = ScrollBack.HEADER_REFRESH_TO_HIDDEN;
                // The animation runs from the current header height down by that same amount,
                // ending at 0, and computeScroll clamps each step at 0.
                FansGroupListView.this.animateScroll(headerView.getHeaderHeight(), -headerView.getHeaderHeight());
            }
        }, getFinishStayTime());
    }

    /**
     * Current shown height of the header, as opposed to getHeaderHeight's full height. Returns 0
     * when there is no header.
     */
    public int getHeaderVisibleHeight() {
        if (headerView != null) {
            int visibleHeight = headerView.getHeaderHeight();
            return visibleHeight;
        }
        return 0;
    }

    public void stopLoadMore() {
        // Re-arms the load-more latch on every call. A footer in the no-more state keeps that
        // state.
        canLoadMore = true;
        if (footerView.isLoading() || footerView.isIdle()) {
            footerView.switchToIdle();

            // In DEFAULT_NORMAL, the footer animates closed only when the last row is visible and
            // the list is scrolled off row 0. FORCE_HIDDEN collapses it at once, and FORCE_SHOW
            // keeps its height.
            if (footerVisibleType == FooterVisibleType.DEFAULT_NORMAL) {
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (getFirstVisiblePosition() > 0) {
                        if (footerView.getShownHeight() > 0) {
                            scrollBackState = ScrollBack.FOOTER_CALL_BACK;
                            animateScroll(footerView.getShownHeight(), -footerView.getShownHeight());
                        }
                    }
                }
            } else if (footerVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                footerView.setShownHeight(0);
            }
        }

    }

    public void startRefresh() {
        // Jumps to row 0 and animates the header up to headerHeight. When the animation ends,
        // computeScroll starts the refresh and calls headerRefresh() only if the header reached full height and isPullState() still
        // holds.
        if (headerView.isPullState()) {
            if (getHeaderRefreshEnable()) {
                if (mFirstPullCallBackInterface != null) {
                    mFirstPullCallBackInterface.action();
                }
                scrollBackState = ScrollBack.HEADER_NORMAL_TO_REFRESH;
                // The list jumps to row 0 first so the growing header is on screen.
                setSelection(0);
                // The change is headerHeight minus the current height. For example, from 0 with
                // headerHeight 120, dy is 120, and computeScroll caps each step at 120.
                animateScroll(headerView.getHeaderHeight(), headerHeight - headerView.getHeaderHeight());
            }
        }

    }

    /**
     * true shows the no-more state and false returns the footer to idle. Neither changes its
     * height.
     */
    public void setNoMoreData(boolean show) {
        if (show) {
            footerView.switchToNoMore();
        } else {
            footerView.switchToIdle();
        }
    }

    /**
     * false goes back to DEFAULT_NORMAL, not FORCE_HIDDEN.
     */
    public void setFooterForceShow(boolean show) {
        if (show) {
            setFooterVisibleType(FooterVisibleType.FORCE_SHOW);
        } else {
            setFooterVisibleType(FooterVisibleType.DEFAULT_NORMAL);
        }
    }

    /**
     * Applies at once through updateFooterVisibility, which needs a non-null footerView.
     */
    public void setFooterVisibleType(FooterVisibleType footerVisibleType) {
        this.footerVisibleType = footerVisibleType;
        updateFooterVisibility();
    }


    @Override
    public void setFooterRefreshEnable(boolean refreshable) {
        super.setFooterRefreshEnable(refreshable);
        // Disabling collapses the footer. Enabling leaves its height for the next scroll or pull
        // to set.
        if (!refreshable) {
            footerView.setShownHeight(0);
        }
    }

    /**
     * Changes only visibility, not the shown height, so footer sizing keeps running while it is
     * GONE.
     */
    public void setFooterVisible(boolean visible) {
        if (footerView == null) {
            return;
        }
        footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The Scroller's Y serves as a height value, not a real scroll offset. from is the starting
     * height and dy is the change, and computeScroll applies each step.
     */
    final void animateScroll(int from, int dy) {
        startScroll(from, dy, getScrollBackTime());
    }

    private void startScroll(int scrollFrom, int dy, int duration) {
        // Force-finishing first means a new transition replaces any run still in progress.
        // invalidate() then triggers computeScroll.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }

        scroller.startScroll(0, scrollFrom, 0, dy, duration);
        invalidate();
    }

    /**
     * Halves deltas of 30 px or more, for example 40 becomes 20 and -40 becomes -20. Smaller ones
     * are divided by PULL_DAMPING and truncated toward zero, so 10 becomes 7, -10 becomes -7 and 1
     * becomes 0.
     */
    private void dampenPullDelta() {
        if (Math.abs(pullDelta) >= 30) {
            pullDelta = pullDelta / 2;
        } else {
            pullDelta = (int) (pullDelta / PULL_DAMPING);
        }
    }

    /**
     * True on row 0 when the header is already showing or the finger is moving down. An upward
     * move with the header collapsed therefore scrolls the list normally.
     */
    private boolean isHeaderAtTop() {
        return getFirstVisiblePosition() == 0 && (headerView.getHeaderHeight() > 0
                || pullDelta > 0);
    }

    /**
     * Requires the list to be scrolled past row 0, so a list that fits on one screen never counts
     * as at the bottom. For example, with one header view, one footer view and totalItemCount 22,
     * it holds once the last visible position reaches 20.
     */
    private boolean isFooterAtBottom() {
        return getFirstVisiblePosition() > 0 && getLastVisiblePosition() + getHeaderViewsCount() + getFooterViewsCount() >= totalItemCount;
    }


    @Override
    protected void actionDown(MotionEvent ev) {
        // Records the start Y of the first pointer for the first move's delta.
        lastTouchY = (int) ev.getY(0);
    }

    @Override
    protected void actionMove(MotionEvent ev) {
        currentTouchY = (int) ev.getY(0);
        // A stored 0 means no start point (actionUp(MotionEvent) resets it), so the first move gives a
        // delta of 0 rather than a jump measured from 0.
        if (lastTouchY == 0) {
            lastTouchY = currentTouchY;
        }
        // Positive when the finger moves down.
        pullDelta = currentTouchY - lastTouchY;

        if (actionListener != null) {
            // The action listener receives the raw delta, before dampening.
            actionListener.onTouchMove(pullDelta);
        }

        lastTouchY = currentTouchY;
        if (getHeaderRefreshEnable() && isHeaderAtTop()) {
            // The first-pull callback runs once on entering a header pull, not on every move.
            if (pullType != PullType.PULL_HEADER && mFirstPullCallBackInterface != null) {
                mFirstPullCallBackInterface.action();
            }
            pullType = PullType.PULL_HEADER;
            dampenPullDelta();
            // While the pull is locked, the header is not resized. It is only hidden once it
            // already has height 0.
            if (headerView.isPullLocked()) {
                if (headerView.getHeaderHeight() == 0) {
                    headerView.hide();
                }
            } else if (headerView.isRefreshing()) {
                headerView.onPullMove(pullDelta);
            } else {
                headerView.onPullMove(pullDelta);
                // Pins the list at row 0 while the header grows. A header that is refreshing
                // follows the finger without this.
                setSelection(0);
            }

            if (mOnTouchGestureMode != null) {
                // Both callbacks get the header height after the move. A zero delta counts as
                // moving toward the bottom.
                if (pullDelta >= 0) {
                    mOnTouchGestureMode.touchToBottom(headerView.getHeaderHeight());
                } else {
                    mOnTouchGestureMode.touchToTop(headerView.getHeaderHeight());
                }
            }
        }

        // This cannot hold together with isHeaderAtTop, which needs row 0 to be first visible, so
        // pullDelta is dampened at most once per move.
        if (getFooterRefreshEnable() && isFooterAtBottom()) {
            pullType = PullType.PULL_FOOTER;
            if (footerVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                footerView.setShownHeight(0);
            } else {
                dampenPullDelta();
                footerView.onPullMove(pullDelta);
            }

            // The footer shows loading as soon as it is pulled, but footerRefresh() waits for
            // actionUp.
            if (footerView.isIdle() && !loadingDisabled) {
                footerView.switchToLoading();
            }
        }
    }

    public void setFooterStatus(String statusText) {
        // Only the built-in footer class has a status text. Other footers ignore this call.
        if (footerView instanceof FansGroupListViewFooter) {
            ((FansGroupListViewFooter) footerView).setStatusText(statusText);
        }
    }

    /**
     * Requires the footer to be a FansGroupListViewFooter.
     */
    public void showFooterLoading() {
        ((FansGroupListViewFooter) footerView).showLoading();
    }

    public void setLoadingDisabled(boolean disabled) {
        loadingDisabled = disabled;
    }

    public void setOnActionListener(RefreshListView$OnActionListener l) {
        actionListener = l;
    }

    @Override
    protected void actionUp(MotionEvent ev) {
        if (mOnTouchGestureMode != null) {
            mOnTouchGestureMode.touchActionUp(headerView.getHeaderHeight());
        }
        // Clears the start point so the next gesture's first move begins from its own position.
        lastTouchY = 0;
        if (getHeaderRefreshEnable()) {
            // A header pull collapses any visible footer and returns it to idle unless it shows
            // no-more. FORCE_SHOW leaves the footer as it is.
            if (pullType == PullType.PULL_HEADER && footerVisibleType != FooterVisibleType.FORCE_SHOW) {
                if (footerView.getShownHeight() > 0) {
                    footerView.setShownHeight(0);
                    if (!footerView.isNoMore()) {
                        footerView.switchToIdle();
                    }
                }
            }
            // On release the header settles at exactly headerHeight when isReleaseState() holds, at 0 when isPullState()
            // holds, and back at headerHeight when isRefreshing() holds and the header was pulled past it.
            if (headerView.isReleaseState()) {
                scrollBackState = ScrollBack.HEADER_READY_TO_REFRESH;
                // For example, a header released at 180 with headerHeight 120 animates from 180 by
                // -60. The refresh callback fires right away, before the header settles.
                animateScroll(headerView.getHeaderHeight(), -(headerView.getHeaderHeight() - headerHeight));
                headerView.startRefresh(true);
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.headerRefresh();
                }
            } else if (headerView.isPullState()) {
                if (headerView.getHeaderHeight() > 0) {
                    scrollBackState = ScrollBack.HEADER_NORMAL_TO_HIDDEN;
                    animateScroll(headerView.getHeaderHeight(), -headerView.getHeaderHeight());
                }
            } else if (headerView.isRefreshing()) {
                if (headerView.getHeaderHeight() > headerHeight) {
                    scrollBackState = ScrollBack.HEADER_REFRESH_TO_REFRESH;
                    animateScroll(headerView.getHeaderHeight(), -(headerView.getHeaderHeight() - headerHeight));
                }
            }
        }

        if (getFooterRefreshEnable()) {
            if (pullType == PullType.PULL_FOOTER) {
                // A footer pull collapses any visible header at once, without animation.
                if (headerView.getHeaderHeight() > 0) {
                    headerView.setHeaderHeight(0);
                    headerView.hide();
                }
            }
            // With footerHeight 100, a footer shown at 160 springs back to 100 and one shown at 50
            // closes to 0. A footer at exactly 100 or at 0 stays put.
            if (footerView.getShownHeight() > footerHeight) {
                scrollBackState = ScrollBack.FOOTER_CALL_BACK;
                animateScroll(footerView.getShownHeight(), -(footerView.getShownHeight() - footerHeight));
            } else if (footerView.getShownHeight() > 0 && footerView.getShownHeight() < footerHeight) {
                scrollBackState = ScrollBack.FOOTER_CALL_BACK;
                animateScroll(footerView.getShownHeight(), -footerView.getShownHeight());
            }

            // A release while the footer is loading requests more data through the one-shot latch.
            if (footerView.isLoading()) {
                triggerLoadMore();
            }
        }

        // Resetting lets the first-pull callback fire again on the next header pull.
        pullType = PullType.RESET;

    }

    @Override
    public void computeScroll() {
        if (isInEditMode()) {
            return;
        }

        // While the Scroller runs, the header stays at or above headerHeight for the two
        // refresh-target states, at or above 0 for the two hiding states, and at or below
        // headerHeight for HEADER_NORMAL_TO_REFRESH.
        if (scroller.computeScrollOffset()) {

            if (getHeaderRefreshEnable()) {
                if (scrollBackState == ScrollBack.HEADER_READY_TO_REFRESH
                        || scrollBackState == ScrollBack.HEADER_REFRESH_TO_REFRESH) {
                    headerView.setHeaderHeight(Math.max(scroller.getCurrY(), headerHeight));
                } else if (scrollBackState == ScrollBack.HEADER_NORMAL_TO_HIDDEN
                        || scrollBackState == ScrollBack.HEADER_REFRESH_TO_HIDDEN) {
                    headerView.setHeaderHeight(Math.max(scroller.getCurrY(), 0));
                } else if (scrollBackState == ScrollBack.HEADER_NORMAL_TO_REFRESH) {
                    headerView.setHeaderHeight(Math.min(headerHeight, scroller.getCurrY()));
                }
            }

            if (getFooterRefreshEnable()) {
                if (scrollBackState == ScrollBack.FOOTER_CALL_BACK) {
                    footerView.setShownHeight(Math.max(0, scroller.getCurrY()));
                }
            }

            // Requests another frame so computeScroll keeps stepping until the Scroller finishes.
            postInvalidate();
        } else {
            if (getHeaderRefreshEnable()) {
                if (scrollBackState == ScrollBack.HEADER_REFRESH_TO_HIDDEN) {
                    // Resetting the state makes each end action run once. This branch runs on
                    // every computeScroll call after the Scroller has stopped.
                    scrollBackState = ScrollBack.RESET;
                    headerView.hide();
                } else if (scrollBackState == ScrollBack.HEADER_NORMAL_TO_REFRESH) {
                    scrollBackState = ScrollBack.RESET;
                    if (headerView.getHeaderHeight() >= headerHeight && headerView.isPullState()) {
                        headerView.startRefresh(false);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.headerRefresh();
                        }
                    }
                }
            }
        }

        super.computeScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        context = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only move events are swallowed, so down and up still reach actionDown and actionUp.
        if (!touchEnabled && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setFooterPadding(int height) {
        if (footerView != null) {
            // Passes the height to the footer's setBottomPadding.
            footerView.setBottomPadding(height);
        }
    }

}
