package com.bralefen.utils;

import com.bralefen.env.AppEnvLite;

/**
 * String resources for code that has no Context at hand.
 */
public class StringUtilsLite {
	public static String getString(int resId) {
		return AppEnvLite.getContext().getString(resId);
	}
}
