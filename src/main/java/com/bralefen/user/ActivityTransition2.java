package com.bralefen.user;

import android.app.Activity;

/** The follows screen's name for {@link ActivityTransition}. */
class ActivityTransition2 extends ActivityTransition {

	ActivityTransition2(Activity activity) {
		super(activity);
	}

	void overrideTransition(Activity target, int enterAnim, int exitAnim) {
		apply(target, enterAnim, exitAnim);
	}
}
