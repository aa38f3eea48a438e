/*
 * A RelativeLayout that passes each touch event reaching it to an optional listener before normal
 * dispatch, so the listener sees events even when a child then consumes them. The listener cannot
 * stop or change dispatch.
 */
package com.bralefen.live.guesslike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchAwareRelativeLayout extends RelativeLayout {

    private OnDispatchTouchEvent listener;

    public TouchAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnDispatchTouchEvent listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener runs first, and its call has no return value; the result always comes from
        // the base dispatch.
        if (this.listener != null) {
            listener.onDispatchTouchEvent(ev);
        }
        new StringBuilder().append("dispatchTouchEvent() called with: ev = [").append(ev).append("]");
        return super.dispatchTouchEvent(ev);
    }

    public TouchAwareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnDispatchTouchEvent {

        void onDispatchTouchEvent(MotionEvent ev);

    }
}
