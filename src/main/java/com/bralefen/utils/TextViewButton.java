/*
 * Makes a TextView act like a button. In normal mode it paints the pressed color on ACTION_DOWN,
 * restores the normal color on release or cancel, and calls the TouchListener on release.
 * setNormal(false) paints the disabled color and leaves touches to plain TextView handling.
 */
package com.bralefen.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewButton extends TextView {
	private boolean normal = true;
	private TouchListener listener = null;

	/**
	 * The color setters only store values; nothing is repainted until setNormal or the next touch
	 * uses them.
	 */
	private int normalColor = -1;
	private int pressedColor = -1;
	private int disabledColor = -1;

	public TextViewButton(Context context) {
		super(context);
	}

	public TextViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNormalColor(int color) {
		this.normalColor = color;
	}

	public void setListener(TouchListener listener) {
		this.listener = listener;
	}

	public void setNormal(boolean flag) {
		this.normal = flag;
		if (this.normal) {
			setTextColor(normalColor);
		} else {
			setTextColor(disabledColor);
		}
	}

	public void setPressedColor(int color) {
		this.pressedColor = color;
	}

	public void setDisabledColor(int color) {
		this.disabledColor = color;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = true;
		if (!normal) {
			flag = super.onTouchEvent(event);
		} else {
			// The color resets on ACTION_CANCEL and ACTION_UP; the listener fires only on ACTION_UP.
			if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				setTextColor(normalColor);
				if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
					listener.onTouch(this);
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setTextColor(pressedColor);
				// Returns true for ACTION_DOWN so the rest of the gesture keeps arriving, without
				// passing the down event on to TextView.
				return flag;
			}
			flag = super.onTouchEvent(event);
		}

		return flag;
	}
}
