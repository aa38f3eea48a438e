// Stand-in for the SwipeToLoadLayout library (com.aspsine, no registry serves it): a container of
// one scrolling content view, holding the OnRefreshListener that a pull would tell (nothing pulls
// here). g(int)
// and d(boolean) are the library's shrunk names as the first commit calls them; what they stand
// for is not read from them, so here they change nothing.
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
