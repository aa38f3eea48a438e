/*
 * An EditText that uses the shared FontHelper typeface and reports its height to a HeightListener
 * whenever a draw finds it changed since the last draw.
 */
package com.bralefen.comment;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bralefen.FontHelper;

public class MyEditText extends EditText {
	HeightListener heightListener;
	private int lastHeight = 0;

	public MyEditText(Context context) {
		super(context);
		initTypeface();
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface();
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}

	private void initTypeface() {
		setTypeface(FontHelper.getTypeface());
	}

	/**
	 * 设置变高监听
	 * @param heightListener
	 */
	public void setHeightListener(HeightListener heightListener) {
		this.heightListener = heightListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int currentHeight = getHeight();
		// lastHeight starts at 0, so the first draw with a real height reports it; growing from 48
		// to 96 pixels reports 96 once, and later draws at 96 report nothing.
		if (currentHeight != lastHeight) {
			lastHeight = currentHeight;
			if (heightListener != null) {
				heightListener.onHeightChanged(lastHeight);
			}
		}
	}
}
