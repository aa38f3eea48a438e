package com.bralefen.env;

import android.content.Context;

/**
 * The app's environment for code that names AppEnv; the same facts as AppEnvLite.
 */
public class AppEnv {
	public static Context getContext() {
		return AppEnvLite.getContext();
	}

	public static String getVersionName() {
		return AppEnvLite.getVersionName();
	}
}
