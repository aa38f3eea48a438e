package com.bralefen.views.listview.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.views.listview.FooterState;

/**
 * Base of a refreshing list's load-more footer. It keeps the footer's state (idle, loading, no
 * more), its full and shown heights, and the no-more and loading texts; a subclass sizes itself
 * in setShownHeight(int)/onPullMove(int) and draws each state in the show hooks that the state
 * changes call.
 */
public abstract class AbsFooter extends LinearLayout {
    /** The shown height. */
    protected int shownHeight;
    private int fullHeight;
    private FooterState state = FooterState.NORMAL;
    private String noMoreText;
    private String loadingText;

    public AbsFooter(Context context) {
        this(context, null);
    }

    public AbsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        noMoreText = context.getString(R.string.loadring_more_nomore);
        loadingText = context.getString(R.string.footer_loading);
    }

    /** Sets the shown height. */
    public abstract void setShownHeight(int height);

    /** The finger moved by delta pixels over the footer. */
    public abstract void onPullMove(int delta);

    public abstract void showLoadingState();

    public abstract void showNoMoreAfterLoading();

    public abstract void showIdleAfterLoading();

    public abstract void showNoMoreState();

    public abstract void showIdleState();

    public abstract void showLoadingAfterNoMore();

    /** Sets the full height. */
    public void setFullHeight(int height) {
        fullHeight = height;
    }

    public int getFullHeight() {
        return fullHeight;
    }

    public int getShownHeight() {
        return shownHeight;
    }

    /** Sets the no-more text. */
    public void setNoMoreText(String text) {
        noMoreText = text;
    }

    /** Sets the text shown while loading. */
    public void setLoadingText(String text) {
        loadingText = text;
    }

    /** Pads the footer's bottom by height pixels. */
    public void setBottomPadding(int height) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), height);
    }

    public String getNoMoreText() {
        return noMoreText;
    }

    public String getLoadingText() {
        return loadingText;
    }

    /** Back to idle. */
    public void switchToIdle() {
        FooterState old = state;
        state = FooterState.NORMAL;
        if (old == FooterState.REFRESH) {
            showIdleAfterLoading();
        } else {
            showIdleState();
        }
    }

    public boolean isIdle() {
        return state == FooterState.NORMAL;
    }

    /** Starts loading. */
    public void switchToLoading() {
        FooterState old = state;
        state = FooterState.REFRESH;
        if (old == FooterState.NO_MORE) {
            showLoadingAfterNoMore();
        } else {
            showLoadingState();
        }
    }

    public boolean isLoading() {
        return state == FooterState.REFRESH;
    }

    /** Nothing more to load. */
    public void switchToNoMore() {
        FooterState old = state;
        state = FooterState.NO_MORE;
        if (old == FooterState.REFRESH) {
            showNoMoreAfterLoading();
        } else {
            showNoMoreState();
        }
    }

    public boolean isNoMore() {
        return state == FooterState.NO_MORE;
    }
}
