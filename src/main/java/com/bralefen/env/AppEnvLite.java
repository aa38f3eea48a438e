package com.bralefen.env;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.bralefen.user.UserUtilsLite;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's environment as the shared code sees it: the application context, its package,
 * version and channel, the live-room state that rooms publish here, and which activities run
 * (followed from the first use on, to tell foreground from background and broadcasting).
 */
public class AppEnvLite {

	private static volatile Application application;

	/** Name of the app's own folder on shared and external storage. */
	public static String appFolderName = "bralefen";

	private static volatile boolean inLiveRoom;
	/** Set once any dynamic layout has built a scroll view. */
	public static volatile boolean dyScrollViewCreated;
	private static volatile boolean linking;
	private static volatile String liveAuthorId = "";
	private static volatile String liveRoomId = "";
	private static volatile String liveRelateId = "";

	/** The broadcaster's screen: while it exists the user is live. */
	static final String LIVING_ACTIVITY = "com.bralefen.living.LivingActivity";

	private static final List<WeakReference<Activity>> activities = new ArrayList<>();
	private static int startedActivities;

	/** The running Application (the process's current application). */
	public static Application getApplication() {
		Application current;
		try {
			current = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
			return application;
		}
		// A new application (a new process, or a test's) starts with no activities tracked.
		if (current != null && current != application) {
			synchronized (AppEnvLite.class) {
				if (current != application) {
					synchronized (activities) {
						activities.clear();
					}
					startedActivities = 0;
					current.registerActivityLifecycleCallbacks(new ActivityTracker());
					application = current;
				}
			}
		}
		return application;
	}

	private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			synchronized (activities) {
				activities.add(new WeakReference<>(activity));
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			startedActivities++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (startedActivities > 0) startedActivities--;
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			synchronized (activities) {
				for (int i = activities.size() - 1; i >= 0; i--) {
					Activity a = activities.get(i).get();
					if (a == null || a == activity) activities.remove(i);
				}
			}
		}
	}

	/** The newest activity that still exists, else the application. */
	public static Context getCurrentContext() {
		synchronized (activities) {
			for (int i = activities.size() - 1; i >= 0; i--) {
				Activity a = activities.get(i).get();
				if (a != null && !a.isFinishing()) return a;
			}
		}
		return getApplication();
	}

	/** No activity of the app is started (visible). */
	/** Whether restricted (child) mode is on. */
	public static boolean isRestrictedMode() {
		return com.bralefen.manager.PreferenceManagerLite.isChildModeOn();
	}

	public static boolean isBackground() {
		getApplication();
		return startedActivities == 0;
	}

	public static boolean isInBackground() {
		return isBackground();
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

	/** The app's version name, under the name RNLoadConfig reports it by. */
	public static String getAppVersion() {
		return getVersionName();
	}

	/** Whether this is the lite build; this tree builds only the full app. */
	public static boolean isLiteVersion() {
		return false;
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

	/** The user is broadcasting: the broadcaster's screen exists. */
	public static boolean isLiving() {
		synchronized (activities) {
			for (WeakReference<Activity> ref : activities) {
				Activity a = ref.get();
				if (a != null && !a.isFinishing() && a.getClass().getName().equals(LIVING_ACTIVITY)) return true;
			}
		}
		return false;
	}

	/** The app holds the microphone and speaker for a live: the user broadcasts or is linked to one. */
	public static boolean isAudioOccupied() {
		return isLiving() || isLinking();
	}

	/** The user is in a live room as a viewer (the room reports it with setInLiveRoom). */
	public static boolean isWatching() {
		return inLiveRoom;
	}

	public static boolean isWatchActive() {
		return inLiveRoom;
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

	/** The key that signs a request guid: this build sets none. */
	public static String guidKey = "";

	public static String getDeviceId() {
		Context context = getContext();
		if (context == null) return "";
		String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getUserId() {
		return UserUtilsLite.getUserId();
	}

	/** The app's files folder, ending with "/". */
	public static String getAppDir() {
		Context context = getContext();
		return context == null ? "" : context.getFilesDir().getAbsolutePath() + "/";
	}

	/** Notification channels exist from Android 8.0 on. */
	public static boolean isNotificationChannelEnabled() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	/**
	 * Compares dotted versions part by part as numbers ("7.0.10" > "7.0.9"): negative, 0 or
	 * positive; a missing or non-numeric part counts as 0.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(part(x, i), part(y, i));
			if (c != 0) return c;
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		if (i >= parts.length) return 0;
		try {
			return Long.parseLong(parts[i].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isReplaceStreamSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
