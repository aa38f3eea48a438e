package com.bralefen.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralefen.env.AppEnvLite;

/**
 * Network state and time helpers for the request layer.
 */
public class HttpUtilsLite {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;
	public static final int NETWORK_OTHER = 3;

	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) return null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE or NETWORK_OTHER. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) return NETWORK_NONE;
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NETWORK_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return NETWORK_MOBILE;
			default:
				return NETWORK_OTHER;
		}
	}

	public static int getNetworkType() {
		return getNetworkType(AppEnvLite.getContext());
	}

	/** Server clock minus device clock, in ms, learned from the "time" of answers. */
	private static volatile long serverTimeOffset;

	/** Records the server's time (seconds, as answers carry it). */
	public static void setServerTime(long serverSeconds) {
		serverTimeOffset = serverSeconds * 1000 - System.currentTimeMillis();
	}

	/** The server's current time in ms (the device clock until an answer told the server's). */
	public static long getServerTime() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	public static long currentServerTimeMillis() {
		return getServerTime();
	}

	public static long currentTimeMillis() {
		return getServerTime();
	}

	public static long getCurrentTimeMillis() {
		return getServerTime();
	}
}
