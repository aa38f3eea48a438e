/*
 * A ListView with its own touch handling turned off, so the list never scrolls by touch and
 * gestures are left to its parent.
 */
package com.bralefen.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewComment extends ListView {
	/**
	 * 列表屏蔽掉手势操作,并且直接返回false
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false reports the event as unhandled, so the rest of that gesture is not
		// delivered here.
		return false;
	}

	public ListViewComment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewComment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewComment(Context context) {
		super(context);
	}
}
