package com.bralefen.user;

import android.app.Activity;

/** Plays a screen's own enter and exit animations in place of the system's. */
class ActivityTransition {

	private final Activity activity;

	ActivityTransition(Activity activity) {
		this.activity = activity;
	}

	/** The next change of screens of target animates in with enterAnim and out with exitAnim. */
	void apply(Activity target, int enterAnim, int exitAnim) {
		(target != null ? target : activity).overridePendingTransition(enterAnim, exitAnim);
	}
}
