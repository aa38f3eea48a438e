package com.bralefen.comm.common;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

/**
 * Switches of the communication layer's optional features, kept in the "comm_feature_switch"
 * preferences (off unless set).
 */
public class FeatureSwitch {

	public static final String PREFS = "comm_feature_switch";
	public static final String KEY_LOG = "log_enabled";
	public static final String KEY_LONG_LINK_DIAGNOSTICS = "long_link_diagnostics_enabled";

	private static boolean get(String key) {
		Context context = AppEnvLite.getContext();
		return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static boolean isLogEnabled() {
		return get(KEY_LOG);
	}

	public static boolean isLongLinkDiagnosticsEnabled() {
		return get(KEY_LONG_LINK_DIAGNOSTICS);
	}
}
