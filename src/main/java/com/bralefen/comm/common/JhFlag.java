package com.bralefen.comm.common;

import com.bralefen.BuildConfig;

/**
 * Build flags of the communication layer.
 */
public class JhFlag {
	public static boolean isDebug() {
		return BuildConfig.DEBUG;
	}
}
