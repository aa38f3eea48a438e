package com.bralefen.config;

import com.bralefen.network.HttpConstant;

/**
 * Addresses of the video cloud's scheduling service that the players and live kit ask for stream
 * addresses. They are on the configured backend (HttpConstant.BACKEND); HostErrorCounter may
 * rewrite them by its host rules.
 */
public class VideoRenderSurfaceViewPlugin {
	public static final String SCHEDULE_URL = HttpConstant.BACKEND + "/schedule";
	public static final String DEBUG_SCHEDULE_URL = HttpConstant.BACKEND + "/schedule";
	public static String scheduleUrl = SCHEDULE_URL;
	public static String scheduleUrlTest = DEBUG_SCHEDULE_URL;
	public static String testScheduleUrl = DEBUG_SCHEDULE_URL;
	public static String customScheduleUrl = "";
}
