package com.bralefen.countdown.info;

/**
 * One countdown of a room, as a count-down chat announces it: its id and action, the target time
 * (seconds as given, and in ms), when it expires, and the elapsedRealtime at which it was started.
 */
public class TimerInfo {
	public String id;
	public String type;
	/** Expiry time in ms. */
	public long timeout;
	/** The target as the chat gives it (seconds). */
	public long totalTime;
	/** The countdown length in ms. */
	public long countdowntime;
	/** SystemClock.elapsedRealtime() when the countdown was started. */
	public long onceStartTime;
}
