/*
 * Builds a log line from the caller's method name, a colon and the comma-joined arguments, then
 * passes it to printChunks, which splits it into pieces of at most 2000 characters. The static
 * debug, log(tag, …) and logTagged share this path; an instance's log also puts the joinLogs
 * output in front of the arguments. While the static enabled flag is false, each formatting step
 * returns "RELEASE" and printChunks returns before splitting.
 */
package com.bralefen.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Logger {
	private static boolean enabled=false;
	private static final String[] IGNORED_CLASSES = new String[]{
        "dalvik.system.VMStack",
        "java.lang.Thread",
        "com.bralefen.utils.Logger"
};
	private String tag = "Logger";
	private long startTime = 0, lastTime = 0;
	private int count = 0;
	private boolean flag = false;
	private List<String> logs = new ArrayList<String>();
	private String joinedLogs = "";

	public Logger(String tag) {
		this.tag = tag;
		reset();
	}

	private static void printChunks(String tag, String msg) {
		if(!enabled)
			return;
		final List<String> chunks = splitChunks(msg);
		// Chunks are not written anywhere
		for (final String c : chunks) {
		}
	}
    public static void debug(Object... args){
        logTagged("Logger", args);
    }

    public static void log(String tag, Object... args){
        logTagged(tag, args);
    }

    public static void logTagged(String tag, Object... args){
        printChunks(tag, callerName() + ": " + formatArgs(args));
    }

	private String joinLogs() {
		if(!enabled)
			return "RELEASE";
		if (joinedLogs == null) {
			final StringBuilder sb = new StringBuilder("");
			for (final String log : logs) {
				sb.append(log);
				sb.append(", ");
			}
			joinedLogs = sb.toString();
		}
		return joinedLogs;
	}

	private static String methodLabel(StackTraceElement s) {
		if (null == s) {
			return "null";
		}
		return s.getMethodName() + "()";
	}

	/**
	 * 获取上一个调用者的名字
	 */
	public static String callerName() {
		if(!enabled)
			return "RELEASE";
		// The frame at index 4 is taken. debug and log(tag, …) add one frame above logTagged, so
		// that index lands at a different depth for them than for a direct logTagged call or the
		// instance log. With fewer than five frames the last frame is used.
		final StackTraceElement[] methods = Thread.currentThread()
				.getStackTrace();
		if ((null == methods) && methods.length == 0) {
			return "null";
		} else if (methods.length < 5) {
			return methodLabel(methods[methods.length - 1]);
		}
		return methodLabel(methods[4]);
	}

	private static String formatArgs(Object[] args) {
		if(!enabled)
			return "RELEASE";
		final StringBuilder sb = new StringBuilder();
		if ((null != args) && (args.length > 0)) {
			// Null elements print as "null", so (1, null, "a") gives "1, null, a"; a null or empty
			// array gives an empty string.
			for (int i = 0; i < args.length; i++) {
				Object obj = args[i];
				if (null == obj) {
					obj = "null";
				}
				sb.append(obj);
				if (i != (args.length - 1)) {
					sb.append(", ");
				}
			}
		}
		return sb.toString();
	}

	private String formatWithPrefix(Object[] args) {
		if(!enabled)
			return "RELEASE";
		final String m = formatArgs(args);
		final String timing = joinLogs();
		return timing + m;
	}

	/**
	 * Cuts the text into consecutive 2000-character pieces, so 4500 characters gives 2000, 2000
	 * and 500. The loop body runs before the test, so an empty string still yields one empty
	 * piece.
	 */
	private static final List<String> splitChunks(String str) {
		final List<String> ret = new LinkedList<String>();
		do {
			final int len = Math.min(2000, str.length());
			final String part = str.substring(0, len);
			ret.add(part);
			str = str.substring(len);
		} while (str.length() > 0);
		return ret;
	}

	public void log(Object... args) {
		printChunks(tag, callerName() + ": " + formatWithPrefix(args));
	}

	public void reset() {
		startTime = lastTime = System.currentTimeMillis();
	}

	/**
	 * A null class gives a null tag.
	 */
	public Logger(Class clazz) {
		this(clazz == null ? null : clazz.getSimpleName());
	}
}
