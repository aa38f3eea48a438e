/*
 * A ListView that never shows the over-scroll effect and always measures its height as tall as all
 * its rows together, so the whole list is laid out inside a scrolling parent.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyNoScrollListView extends ListView {

	public MyNoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 使用AT_MOST和极大的高度，使列表测量出全部item的高度（相当于wrap_content）
		int use_mode = View.MeasureSpec.AT_MOST;
		// A MeasureSpec keeps its mode in the top two bits, so the size must fit in the remaining
		// 30 bits, and shifting MAX_VALUE right by two gives the largest size that does.
		int size = Integer.MAX_VALUE >> 2;

		int height = MeasureSpec.makeMeasureSpec(size, use_mode);
		super.onMeasure(widthMeasureSpec, height);
	}

	public MyNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

}
