/*
 * Adds one full-width empty View to this RelativeLayout to leave blank space above a list. The
 * height is fixed when the view is built: either passed in, or a density-scaled default.
 */
package com.bralefen.commentuser;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 空白的列表项，用于在listView上方留出空白
 */
public class ListItemBlankCommentUser extends RelativeLayout{

	private Context context;
	int height = 0;
	/**
	 * The third argument is used as the spacer height in pixels, not as a style, and it is not
	 * passed to the superclass.
	 */
	public ListItemBlankCommentUser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		this.height = defStyle;
		addSpacer(this.context);
	}

	public ListItemBlankCommentUser(Context context, int height) {
		super(context);
		this.context = context;
		this.height = height;
		addSpacer(this.context);
	}

	public ListItemBlankCommentUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addSpacer(this.context);
	}

	public ListItemBlankCommentUser(Context context) {
		super(context);
		this.context = context;
		addSpacer(this.context);
	}

	/**
	 * Only stores the value; a spacer that was already added keeps its size.
	 */
	private void setHeight(int height)
	{
		this.height = height;
	}
	/**
	 * 初始化spaceView子项
	 */
	public void addSpacer(Context context) {
		View v = new View(this.context);
		LayoutParams lp1 = null;
		DisplayMetrics dm =  this.context.getResources().getDisplayMetrics();
		// Zero means no height was given, so the spacer is 300 dp, e.g. 600 px at density 2.
		if(height != 0)
		{
			lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		}
		else
		{
			lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(300 * dm.density));
		}
		this.addView(v, lp1);
	}
}
