/*
 * Couples a LinearLayout with a child TextView and a child MultModeButton, and reads its texts,
 * text colors and backgrounds from indices 9 to 16 of the styleable that MultModeButton reads
 * indices 0 to 8 from. setMode, setEnabled, setSelected and touches are forwarded to both
 * children, and the layout swaps its own text and background alongside. findChildren finds the
 * child references lazily, and they are dropped on detach, so the next measure or call finds them
 * again.
 */
package com.bralefen.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.Attrs;

public class ButtonLayout extends LinearLayout {
	private TextView textView = null;
	private MultModeButton modeButton = null;
	private String normalText;
	private String checkedText;
	private ColorStateList normalColor;
	private ColorStateList checkedColor;
	private String upText;
	private String downText;
	private Drawable normalBackground;
	private Drawable checkedBackground;

	public ButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, Attrs.modeButtonStyleable);
		normalText = a.getString(9);
		checkedText = a.getString(10);
		normalColor = a.getColorStateList(11);
		checkedColor = a.getColorStateList(12);
		upText = a.getString(13);
		downText = a.getString(14);

		normalBackground = a.getDrawable(15);
		checkedBackground = a.getDrawable(16);
		a.recycle();
	}

	/**
	 * Detaches the drawable's callback.
	 */
	private void releaseDrawable(Drawable drawable) {
		if (drawable != null) {
			drawable.setCallback(null);
		}
	}

	/**
	 * Scans every child; if several match, the last TextView and the last MultModeButton win. A
	 * MultModeButton is an ImageView, so it never lands in textView.
	 */
	private void findChildren() {
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				textView = (TextView) child;
			}

			if (child instanceof MultModeButton) {
				modeButton = (MultModeButton) child;
			}
		}

	}

	public int getMode() {
		if (modeButton == null) {
			findChildren();
		}
		return this.modeButton.getMode();
	}

	public void setMode(int mode) {
		if (modeButton == null) {
			findChildren();
		}

		modeButton.setMode(mode);

		String str = null;
		ColorStateList cl = null;
		Drawable drawable = null;

		// Only mode 0 picks the normal set and any other value picks the checked set. So
		// setMode(5) leaves MultModeButton unchanged, since it holds three modes, yet still
		// applies the checked text and background here.
		if (mode == 0) {
			str = normalText;
			cl = normalColor;
			drawable = normalBackground;
		} else {
			str = checkedText;
			cl = checkedColor;
			drawable = checkedBackground;
		}

		if (textView != null) {
			// A null text, color or drawable keeps whatever the view already shows.
			if (str != null) {
				textView.setText(str);
			}

			if (cl != null) {
				textView.setTextColor(cl);
			}
		}

		if (drawable != null) {
			setBackgroundDrawable(drawable);
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		textView = null;
		modeButton = null;
		// Both stored backgrounds lose their callback, so later changes to them no longer
		// invalidate this view.
		releaseDrawable(normalBackground);
		releaseDrawable(checkedBackground);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		findChildren();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = false;

		// A disabled layout still consumes every touch, returning true without any child or
		// pressed-state handling.
		if (!isEnabled()) {
			flag = true;
		} else {
			if (modeButton == null) {
				findChildren();
			}

			if (textView != null) {
				textView.dispatchTouchEvent(ev);
			}

			String str = null;
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					str = downText;
					break;
				case MotionEvent.ACTION_UP:
					str = upText;
					break;
			}

			if (str != null) {
				textView.setText(str);
			}

			// super runs before the event reaches the mode button, so MultModeButton's check of
			// this layout's pressed state on down and move sees the state this call left.
			flag = super.onTouchEvent(ev);
			modeButton.dispatchTouchEvent(ev);
		}

		return flag;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (modeButton == null) {
			findChildren();
		}

		modeButton.setEnabled(enabled);
		if (textView != null) {
			textView.setEnabled(enabled);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (textView != null) {
			textView.setSelected(selected);
		}

		if (modeButton != null) {
			modeButton.setSelected(selected);
		}
	}
}
