/*
 * A RelativeLayout that animates its own vertical scroll with a linear Scroller and, when the
 * animation ends, tells the LiveModeListener which direction it went. scrollByOffset starts the
 * scroll and sets the state, and computeScroll steps scrollTo on each draw pass and reports
 * completion once. isScrollFinished is true only after that report resets the state.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class ScrollerRelativeLayout extends RelativeLayout {
	private Scroller scroller = null;
	/**
	 * Milliseconds; applies to the next scrollByOffset only.
	 */
	private int duration = 500;
	private LiveModeListener listener = null;
	/**
	 * Public, and written by scrollByOffset and computeScroll; RESET means no finished scroll is
	 * waiting to be reported.
	 */
	public ScrollState state = ScrollState.RESET;

	public ScrollerRelativeLayout(Context context) {
		super(context);
		initScroller(context);
	}

	public ScrollerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	public ScrollerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}

	private void initScroller(Context context) {
		scroller = new Scroller(context, new LinearInterpolator());
	}

	public void setScrollDuration(int duration) {
		this.duration = duration;
	}

	public void setLiveModeListener(LiveModeListener listener) {
		this.listener = listener;
	}

	public boolean isScrollFinished() {
		return state == ScrollState.RESET;
	}

	public void scrollByOffset(int y) {
		// Positive y raises scrollY and reports UP; zero or negative reports DOWN. The scroll is
		// relative: at scrollY 100, scrollByOffset(-100) returns to 0.
		if (y > 0) {
			state = ScrollState.UP;
		} else {
			state = ScrollState.DOWN;
		}
		scroller.startScroll(0, getScrollY(), 0, y, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else {
			// Reached on the first draw after the Scroller finishes; the reset below keeps later
			// draws from calling the listener again.
			if (state == ScrollState.UP) {
				if (listener != null) {
					listener.showLiveMode();
				}

			} else if (state == ScrollState.DOWN) {
				if (listener != null) {
					listener.showReadyMode();
				}
			}
			state = ScrollState.RESET;
		}
		super.computeScroll();
	}
}
