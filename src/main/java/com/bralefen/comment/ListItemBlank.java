/*
 * A RelativeLayout that adds one child sized to the full display width and height in pixels, so it
 * covers at least a screen's area wherever it is placed.
 */
package com.bralefen.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class ListItemBlank extends RelativeLayout {
	public ListItemBlank(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFullScreenSize(context);
	}

	public ListItemBlank(Context context) {
		super(context);

		setFullScreenSize(context);
	}

	/**
	 * 赋于全屏的高度
	 * 
	 * @param context
	 */
	public void setFullScreenSize(Context context) {
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		RelativeLayout child = new RelativeLayout(context);
		LayoutParams lp = new LayoutParams(dm.widthPixels, dm.heightPixels);
		// Each call adds another full-size child, so calling the method again adds a second one.
		addView(child, lp);

	}
}
