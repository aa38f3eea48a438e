/*
 * Immersion is fixed off, and both entry points have empty bodies, so calling them has no effect.
 */
package com.bralefen.main.immersion;

import android.app.Activity;
import android.content.Context;

public class ImmManager {

	public static final boolean enabled = false;

	public static void setActivityImmersion(Activity activity) {
	}

	public static void setContextImmersion(Context cxt) {
	}

}
