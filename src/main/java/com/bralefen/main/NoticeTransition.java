package com.bralefen.main;

import android.app.Activity;

/** The slide with which a screen enters: set as the pending transition of the given activity. */
class NoticeTransition {

	private final Activity owner;

	NoticeTransition(Activity owner) {
		this.owner = owner;
	}

	void apply(Activity activity, int enterAnim, int exitAnim) {
		(activity != null ? activity : owner).overridePendingTransition(enterAnim, exitAnim);
	}
}
