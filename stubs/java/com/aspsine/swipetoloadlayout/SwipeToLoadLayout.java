// Stand-in for the SwipeToLoadLayout library (com.aspsine, no registry serves it): a container of
// one scrolling content view, holding the OnRefreshListener that a pull would tell (nothing pulls
// here). setRefreshing(true) starts a refresh as the library does: its children that are
// SwipeTrigger headers are told onPrepare/onRelease and the listener onRefresh; setRefreshing(false)
// ends it (onComplete/onReset). g(int) and d(boolean) are the library's shrunk names as the first
// commit calls them; what they stand for is not read from them, so here they change nothing. Y
// keeps the square's check whether a pull may refresh (no library member takes such a check).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    OnRefreshListener onRefreshListener;

    public SwipeToLoadLayout(Context context) {
        super(context);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private kotlin.jvm.functions.Function0<Boolean> refreshCondition;

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refresh) {
        if (refresh == refreshing) {
            return;
        }
        refreshing = refresh;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SwipeTrigger) {
                SwipeTrigger header = (SwipeTrigger) getChildAt(i);
                if (refresh) {
                    header.onPrepare();
                    header.onRelease();
                } else {
                    header.onComplete();
                    header.onReset();
                }
            }
        }
        if (refresh && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /** The check whether a pull may start a refresh (the square's). */
    public void Y(kotlin.jvm.functions.Function0<Boolean> condition) {
        refreshCondition = condition;
    }

    /** Shrunk library name; its meaning is not known here. */
    public void g(int value) {
    }

    /** Shrunk library name; its meaning is not known here. */
    public void d(boolean value) {
    }

    /** Told the scroll offset of the content; the first commit calls none of its members. */
    public interface OnScrollOffset {
    }
}
