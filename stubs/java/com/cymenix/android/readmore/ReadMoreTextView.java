package com.cymenix.android.readmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the read-more text view library: a TextView that shows its text in a few lines and
 * all of it after a tap, telling its listener when it expands or collapses.
 */
public class ReadMoreTextView extends TextView {
    private static final int COLLAPSED_LINES = 2;

    public interface OnStateChangeListener {
        void onStateChange(boolean expanded);
    }

    private OnStateChangeListener listener;
    private boolean expanded;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        super.setOnClickListener(v -> toggle());
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    private void toggle() {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        if (listener != null) {
            listener.onStateChange(expanded);
        }
    }
}
