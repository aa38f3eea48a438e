/*
 * A RelativeLayout that calls hideToolbar on its CommentListener when it shrinks and showToolbar
 * when it grows by more than 200 pixels.
 */
package com.bralefen.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyListenerRelativeLayout extends RelativeLayout {
	/**
	 * 布局变小后的高度
	 */
	private int lastHeight = 0;
	private CommentListener keyboardListener;

	public MyListenerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListenerRelativeLayout(Context context) {
		super(context);
	}

	public void setKeyboardListener(CommentListener l) {
		keyboardListener = l;
	}

	/**
	 * 这个方法是布局变化的时候回调，主要用于监听弹出软件键盘和软件键盘退出
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (keyboardListener != null) {
			// Any shrink hides; growing by 200 pixels or less is ignored. Example: 1800 to 1000
			// hides, 1000 to 1800 shows. On the first layout oldh is 0, so any height above 200
			// shows if a listener is already set.
			if (oldh > h) {
				keyboardListener.hideToolbar();
				lastHeight = h;
			} else if (h - oldh > 200) {
				keyboardListener.showToolbar();
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
