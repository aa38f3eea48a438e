package com.engine.logfile;

import android.util.Log;

/**
 * The app's log: each line goes to the Android log under its tag.
 */
public class LogManagerLite {

	private static final LogManagerLite INSTANCE = new LogManagerLite();

	public static LogManagerLite getInstance() {
		return INSTANCE;
	}

	public void log(String tag, String msg) {
		Log.i(tag == null ? "LogManagerLite" : tag, msg == null ? "null" : msg);
	}
}
