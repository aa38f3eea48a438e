package com.bralefen.utils;

import android.os.Build;

/**
 * Device helpers.
 */
public class Utils {
	/** The board platform (e.g. "kirin980"), as the build reports its hardware board. */
	public static String getBoardPlatform() {
		return Build.BOARD == null ? "" : Build.BOARD.toLowerCase(java.util.Locale.ROOT);
	}
}
