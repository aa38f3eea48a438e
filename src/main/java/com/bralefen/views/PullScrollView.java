/*
 * A ScrollView that, when the finger moves down at the top of its content, drags its first child
 * and a separate innerView downward by relayout and springs both back on release.
 * onInterceptTouchEvent records the down position and innerView bounds, then onTouchEvent sends
 * moves to doPull and ups or cancels to animateBack. The listener's onPullComplete fires when
 * innerView moved more than PULL_THRESHOLD pixels. setInnerView must be called before the first
 * touch, since the down event reads innerView.
 */
package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.bralefen.Attrs;

public class PullScrollView extends ScrollView {
	private final static float DRAG_RATIO = 0.25F;
	private int topHeight;
	private int bottomHeight;
	private static final int PULL_THRESHOLD = 50;

	private float downY;
	private View innerView;

	private Rect originalRect = new Rect();
	private boolean canPull = false;
	private boolean isMoving = false;
	private boolean atTop = false;

	private int initialTop;
	private int initialBottom;
	private int currentTop;
	private int currentBottom;

	private PullListener listener;
	private View scrollChild;
	private PullState state = PullState.NORMAL;

	public PullScrollView(Context context) {
		super(context);
		this.init(context, null);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	private void animateBack() {
		// Each animation starts at the dragged offset and ends at zero while the layout is reset
		// at once, so the views appear to slide back over 200 ms.
		TranslateAnimation ta = new TranslateAnimation(0F, 0F, Math.abs(initialTop - currentTop), 0F);

		ta.setDuration(200);
		innerView.startAnimation(ta);
		innerView.layout(innerView.getLeft(), initialTop, innerView.getRight(), initialBottom);

		ta = new TranslateAnimation(0F, 0F, scrollChild.getTop(), originalRect.top);

		ta.setDuration(200);
		scrollChild.startAnimation(ta);
		scrollChild.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

		// Emptying the rect makes the next drag capture the child's resting bounds again.
		originalRect.setEmpty();
		// With both scalings innerView moves an eighth of the finger travel; a drag of 408 px
		// gives currentTop = initialTop + 51, the first value above the threshold.
		if (currentTop > (initialTop + PULL_THRESHOLD) && listener != null) {
			listener.onPullComplete();
		}
	}

	private void init(Context context, AttributeSet attrs) {
		setOverScrollMode(OVER_SCROLL_NEVER);

		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, Attrs.pullScrollStyleable);
			if (ta != null) {
				// Attribute dimensions fall back to -1 and are truncated to int; without
				// attributes both stay 0.
				topHeight = (int) ta.getDimension(1, -1);
				bottomHeight = (int) ta.getDimension(2, -1);

				ta.recycle();
			}
		}
	}

	private void handleTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (shouldAnimateBack()) {
				animateBack();
			}

			if (getScrollY() == 0) {
				this.state = PullState.NORMAL;
			}
			isMoving = false;
			canPull = false;
			break;
		case MotionEvent.ACTION_MOVE:
			doPull(ev);
			break;
		}
	}

	private void doPull(MotionEvent ev) {
		if (getScrollY() == 0) {
			this.state = PullState.NORMAL;
		}

		float offset = ev.getY() - downY;
		Log.i("PullScrollView", "mState" + this.state);

		// From NORMAL the sign of offset picks UP or DOWN. Because state returns to NORMAL
		// whenever scrollY is 0, the direction is chosen again on every move while at the top.
		if (offset < 0F && this.state == PullState.NORMAL) {
			this.state = PullState.UP;
		} else if (offset > 0F && this.state == PullState.NORMAL) {
			this.state = PullState.DOWN;
		}

		if (this.state == PullState.UP) {
			if (offset >= 0F) {
				offset = 0F;
			}
			isMoving = false;
			canPull = false;
		} else if (this.state == PullState.DOWN) {
			// Pulling starts once the finger has moved further down than the content is scrolled;
			// at scrollY 0 any positive offset qualifies.
			if (getScrollY() <= offset) {
				canPull = true;
				isMoving = true;
			}
			if (offset < 0F) {
				offset = 0F;
			}
		}

		if (isMoving) {
			if (originalRect.isEmpty()) {
				originalRect.set(scrollChild.getLeft(), scrollChild.getTop(), scrollChild.getRight(), scrollChild.getBottom());
			}

			// the inner view moves half as far as the scroll child
			offset *= DRAG_RATIO;
			currentTop = (int) (initialTop + offset * 0.5F);
			currentBottom = (int) (initialBottom + offset * 0.5F);

			// Example: downY 100, finger at 300: offset 200 scales to 50, currentTop becomes
			// initialTop + 25 and the child's top becomes originalRect.top + 50. Both are laid out
			// again only while that top does not pass currentBottom minus bottomHeight.
			int sImageH = (int) (currentBottom - bottomHeight);
			int offsetTop = (int) (originalRect.top + offset);
			int offsetBottom = (int) (originalRect.bottom + offset);

			if (offsetTop <= sImageH) {
				scrollChild.layout(originalRect.left, offsetTop, originalRect.right, offsetBottom);

				innerView.layout(innerView.getLeft(), currentTop, innerView.getRight(), currentBottom);
			}
		}
	}

	private boolean shouldAnimateBack() {
		return !originalRect.isEmpty() && isMoving;
	}

	public void setInnerView(View inner) {
		this.innerView = inner;
	}

	public void setListener(PullListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			scrollChild = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// Captured on ACTION_DOWN so doPull measures offset from this y and moves innerView
			// relative to these bounds.
			currentTop = initialTop = innerView.getTop();
			currentBottom = initialBottom = innerView.getBottom();
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		Log.i("PullScrollView", "**********getScrollY() " + getScrollY());
		if (getScrollY() == 0) {
			atTop = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = false;

		if (scrollChild != null) {
			handleTouch(ev);
		}

		Log.i("PullScrollView0", "isMoving: " + isMoving + "  action: " + ev.getAction());

		// While a pull is moving, a new down or second-pointer down is refused. Otherwise canPull
		// short-circuits super, so ScrollView does not scroll while the content is being pulled.
		if (isMoving && (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)) {
			flag = false;
		} else if ((canPull || super.onTouchEvent(ev))) {
			flag = true;
		}

		return flag;
	}
}
