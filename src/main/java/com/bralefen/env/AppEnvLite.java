package com.bralefen.env;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The app's environment as the shared code sees it: the application context, its package,
 * version and channel, and the live-room state that players and rooms publish here.
 */
public class AppEnvLite {

	private static volatile Application application;

	private static volatile boolean inLiveRoom;
	private static volatile boolean linking;
	private static volatile String liveAuthorId = "";
	private static volatile String liveRoomId = "";
	private static volatile String liveRelateId = "";

	/** The running Application (the process's current application). */
	public static Application getApplication() {
		if (application == null) {
			try {
				application = (Application) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return application;
	}

	public static Context getContext() {
		return getApplication();
	}

	public static Context getAppContext() {
		return getApplication();
	}

	public static String getPackageName() {
		Context context = getContext();
		return context == null ? "com.bralefen" : context.getPackageName();
	}

	private static PackageInfo packageInfo() {
		Context context = getContext();
		if (context == null) return null;
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName() {
		PackageInfo info = packageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/** The distribution channel, from the manifest meta-data "CHANNEL" (empty when unset). */
	public static String getChannel() {
		Context context = getContext();
		if (context == null) return "";
		try {
			android.os.Bundle meta = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			String channel = meta == null ? null : meta.getString("CHANNEL");
			return channel == null ? "" : channel;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isLiving() {
		return inLiveRoom && liveAuthorId != null && !liveAuthorId.isEmpty();
	}

	public static boolean isInLiveRoom() {
		return inLiveRoom;
	}

	public static void setInLiveRoom(boolean in) {
		inLiveRoom = in;
	}

	public static void setLinking(boolean isLinking) {
		linking = isLinking;
	}

	public static boolean isLinking() {
		return linking;
	}

	public static void setLiveAuthorId(String authorId) {
		liveAuthorId = authorId == null ? "" : authorId;
	}

	public static String getLiveAuthorId() {
		return liveAuthorId;
	}

	public static void setLiveRoomId(String roomId) {
		liveRoomId = roomId == null ? "" : roomId;
	}

	public static void setLiveRelateId(String relateId) {
		liveRelateId = relateId == null ? "" : relateId;
	}

	public static String getDeviceId() {
		Context context = getContext();
		if (context == null) return "";
		String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static boolean isReplaceStreamSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
