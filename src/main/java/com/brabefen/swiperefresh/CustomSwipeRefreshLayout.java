package com.brabefen.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The pull-to-refresh container whose header (DefaultCustomHeadView) is told each change of the
 * refresh state: 0 pull, 1 release, 2 refreshing, 3 done.
 */
public class CustomSwipeRefreshLayout extends FrameLayout {

    /** A header that shows the refresh state. */
    public interface CustomSwipeRefreshHeadLayout {
        void onStateChanged(State lastState, State nowState);
    }

    public static class State {
        private final int value;

        public State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
