/*
 * A ScrollView that, on each size change while a listener is set, starts a new thread running
 * LayoutChangeTask with itself and the new and old width and height; layout and measure simply
 * delegate to ScrollView.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HeightChangedLayout extends ScrollView {
	HeightChangedListener listener = null;

	public HeightChangedLayout(Context context) {
		super(context);
	}

	public HeightChangedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeightChangedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnHeightChangedListener(HeightChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (listener != null) {
			// One thread is started per size change, and nothing here waits for it or keeps a
			// reference to it.
			Thread t = new Thread(new LayoutChangeTask(this, w, h, oldw, oldh));
			t.start();
		}
	}
}
