package com.bralefen.apmlibrary;

import android.util.Log;

import java.util.Map;

/**
 * Reports app events (errors, timings) for monitoring. Each report is written to the log under
 * the tag "ReportManager" with its event name and parameters.
 */
public class ReportManager {

	private static final String TAG = "ReportManager";

	public static void report(String event) {
		report(event, null, null);
	}

	public static void report(String event, Map<String, String> params) {
		report(event, params, null);
	}

	public static void report(String event, Map<String, String> params, Object extra) {
		Log.i(TAG, event + " " + params + (extra == null ? "" : " " + extra));
	}
}
