package com.bralefen.user;

import android.app.Activity;

/** The list screens' name for {@link ActivityTransition}. */
class ActivityTransitionHelper extends ActivityTransition {

	ActivityTransitionHelper(Activity activity) {
		super(activity);
	}

	void applyTransition(Activity target, int enterAnim, int exitAnim) {
		apply(target, enterAnim, exitAnim);
	}
}
