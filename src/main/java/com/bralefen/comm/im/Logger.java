package com.bralefen.comm.im;

import android.util.Log;

import com.bralefen.comm.common.JhFlag;
import com.bralefen.comm.common.LoggerBase;

/**
 * Static facade over one shared logger of the long-lived connection, tagged "IM": log keeps the
 * line for the next flush to the connection's log file (and shows it in logcat in debug builds).
 * Callers decide themselves whether a line is wanted (the diagnostics check their switch first).
 */
public class Logger extends LoggerBase {
	private static final LoggerBase logger = new Logger();

	public Logger() {
		super("IM");
	}

	public static void flush(String path) {
		logger.log(path);
	}

	public static void log(String tag, String info) {
		if (JhFlag.isDebug()) {
			Log.i(tag, info);
		}
		logger.write(tag, info);
	}

	public static void i(String tag, String info) {
		log(tag, info);
	}

	/** A failure: always shown in logcat, and kept for the log file like every line. */
	public static void error(String tag, String info) {
		Log.e(tag, info);
		logger.write(tag, info);
	}
}
