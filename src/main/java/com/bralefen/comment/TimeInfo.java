package com.bralefen.comment;

/** The live's current time as the player reports it (0: none). */
public class TimeInfo {
	public long time;
}
