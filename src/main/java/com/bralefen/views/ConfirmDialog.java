package com.bralefen.views;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog in the given style whose content is the given layout; callers look its views up after
 * show().
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
	}
}
