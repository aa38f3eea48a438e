package com.bralefen.comment;

import android.view.View;
import android.widget.TextView;

/** The tip above the praise button. */
class PraiseTipHelper {
	private final View layout;
	private final TextView text;

	PraiseTipHelper(View layout, TextView text) {
		this.layout = layout;
		this.text = text;
	}

	void hide() {
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
	}
}
