package com.bralefen.xiehou.view;

import android.animation.Animator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.bralefen.xiehou.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The meet cards, stacked: the adapter's item at the current position is on top, the next one
 * under it. The top card is dragged sideways; let go past a third of the width it flies out to that
 * side (right is a like) and the next card comes up, else it springs back. A tap is a click on the
 * top card. A disabled stack takes no touch; with swiping off, a drag asks for login instead.
 */
public class SwipeStack extends FrameLayout {

    public interface SwipeStackListener {
        void onViewSwipedToRight(int position);

        void onViewSwipedToLeft(int position);

        void onTopViewClicked();

        void onStackEmpty();

        void onSwipeCompleted();

        void onNeedLogin();
    }

    public interface SwipeTopViewLifecycle {
        void onTopViewChanged(View view, int position);
    }

    public interface SwipeProgressListener {
        void onSwipeStart(int position);

        void onSwipeProgress(int position, float progress);

        void onSwipeEnd(int position);
    }

    private BaseAdapter adapter;
    private SwipeStackListener listener;
    private SwipeTopViewLifecycle topViewLifecycle;
    private SwipeProgressListener progressListener;
    private final SparseArray<View> views = new SparseArray<>();
    private int currentPosition;
    private boolean swipeEnabled = true;
    private boolean active = true;
    private boolean swiping;
    private View topView;
    private float downX;
    private boolean dragging;
    private boolean loginAsked;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillStack();
        }
    };

    public SwipeStack(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        resetStack();
    }

    public void setListener(SwipeStackListener listener) {
        this.listener = listener;
    }

    public void setTopViewLifecycle(SwipeTopViewLifecycle lifecycle) {
        this.topViewLifecycle = lifecycle;
    }

    public void setSwipeProgressListener(SwipeProgressListener listener) {
        this.progressListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Back to the first card, with every card view made anew. */
    public void resetStack() {
        currentPosition = 0;
        swiping = false;
        views.clear();
        removeAllViews();
        topView = null;
        fillStack();
    }

    /** Stops a swipe in flight; the card returns to its place. */
    public void stop() {
        swiping = false;
        if (topView != null) {
            topView.animate().cancel();
            topView.setTranslationX(0);
            topView.setRotation(0);
        }
    }

    public void swipeTopViewToRight() {
        swipeOut(true);
    }

    public void swipeTopViewToLeft() {
        swipeOut(false);
    }

    private void fillStack() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int last = Math.min(count, currentPosition + 2) - 1;
        List<View> wanted = new ArrayList<>();
        for (int position = last; position >= currentPosition; position--) {
            View view = adapter.getView(position, views.get(position), this);
            views.put(position, view);
            wanted.add(view);
        }
        // The cards are put in anew only when they changed, so a rebind keeps the playing card attached.
        boolean same = getChildCount() == wanted.size();
        for (int i = 0; same && i < wanted.size(); i++) {
            same = getChildAt(i) == wanted.get(i);
        }
        if (!same) {
            removeAllViews();
            for (View view : wanted) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        View newTop = currentPosition < count ? views.get(currentPosition) : null;
        if (newTop == null && topView != null) {
            topView = null;
            if (listener != null) {
                listener.onStackEmpty();
            }
        } else if (newTop != null && newTop != topView) {
            topView = newTop;
            if (topViewLifecycle != null) {
                topViewLifecycle.onTopViewChanged(newTop, currentPosition);
            }
        }
    }

    private void swipeOut(final boolean right) {
        if (topView == null || swiping || !active) {
            return;
        }
        swiping = true;
        final int position = currentPosition;
        final View view = topView;
        view.animate().cancel();
        view.animate().translationX((right ? 1 : -1) * getWidth() * 1.5f).rotation(right ? 15 : -15).setDuration(250)
                .setListener(new AnimationUtils.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        view.setTranslationX(0);
                        view.setRotation(0);
                        if (!swiping) {
                            return;
                        }
                        swiping = false;
                        views.remove(position);
                        currentPosition = position + 1;
                        if (listener != null) {
                            if (right) {
                                listener.onViewSwipedToRight(position);
                            } else {
                                listener.onViewSwipedToLeft(position);
                            }
                            listener.onSwipeCompleted();
                        }
                        if (adapter == null || currentPosition >= adapter.getCount()) {
                            removeAllViews();
                            topView = null;
                            if (listener != null) {
                                listener.onStackEmpty();
                            }
                        } else {
                            fillStack();
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && topView != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || topView == null || swiping) {
            return false;
        }
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                loginAsked = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    if (!swipeEnabled) {
                        if (!loginAsked && listener != null) {
                            listener.onNeedLogin();
                        }
                        loginAsked = true;
                        return false;
                    }
                    dragging = true;
                    if (progressListener != null) {
                        progressListener.onSwipeStart(currentPosition);
                    }
                }
                if (dragging) {
                    topView.setTranslationX(dx);
                    topView.setRotation(dx / Math.max(1, getWidth()) * 15);
                    if (progressListener != null) {
                        progressListener.onSwipeProgress(currentPosition, dx / Math.max(1, getWidth()));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null && !loginAsked) {
                        listener.onTopViewClicked();
                    }
                    return true;
                }
                dragging = false;
                if (progressListener != null) {
                    progressListener.onSwipeEnd(currentPosition);
                }
                if (active && Math.abs(dx) > getWidth() / 3f) {
                    swipeOut(dx > 0);
                } else {
                    topView.animate().translationX(0).rotation(0).setDuration(200);
                }
                return true;
            default:
                return true;
        }
    }
}
