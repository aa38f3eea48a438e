/*
 * Handles notification taps: the broadcast carries a "type" string and a target activity Intent
 * under "intent". onReceive first limits the target to an activity of this app, then checks which
 * screen is on top via getPageState, and either shows a toast and stops or starts the target. The
 * state constants overlap in value (STATE_IDLE and STATE_LIVING are both 1, STATE_BACKGROUND and
 * STATE_WATCHING both 2), so a result must only be compared with the constants of the method that
 * returned it: getPageState yields UNKNOWN, LIVING or WATCHING, and getAppState yields IDLE,
 * BACKGROUND or NOT_RUNNING.
 */
package com.bralefen.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bralefen.utils.ToastUtils;

import java.util.Iterator;
import java.util.List;

public class NotificationClick extends BroadcastReceiver {

	private final int STATE_UNKNOWN = 0;
	private final int STATE_IDLE = 1;
	private final int STATE_BACKGROUND = 2;
	public final int STATE_LIVING = 1;
	public final int STATE_NOT_RUNNING = -1;
	public final int STATE_WATCHING = 2;


	/**
	 * Looks at the top activity of the most recent task and maps it by exact class name to
	 * STATE_LIVING or STATE_WATCHING; anything else, or no system service or no task, returns
	 * STATE_UNKNOWN (0). Since API 21 getRunningTasks only reports the caller's own tasks.
	 */
	public int getPageState(Context ctx) {

		ActivityManager m = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		String currentActivity = "";
		int result = STATE_UNKNOWN;

		if (m == null)
			return result;

		List<ActivityManager.RunningTaskInfo> tasks = m.getRunningTasks(1);
		if (tasks.isEmpty())
			return result;

		currentActivity = tasks.get(0).topActivity.getClassName();

		if (currentActivity != null && currentActivity.length() >= 5) {

			if (currentActivity.equals("com.bralefen.living.LivingActivity"))
				result = STATE_LIVING;

			if (currentActivity.equals("com.bralefen.detail.ActivityPlay"))
				result = STATE_WATCHING;
		}
		return result;
	}

	/**
	 * Finds this app's process by package name: foreground importance gives STATE_IDLE, any other
	 * importance STATE_BACKGROUND, and no matching process STATE_NOT_RUNNING.
	 */
	public int getAppState(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

		Iterator<RunningAppProcessInfo> i = appProcesses.iterator();

		while (i.hasNext()) {
			RunningAppProcessInfo appProcess = (RunningAppProcessInfo) i.next();

			if (appProcess.processName.equals(ctx.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return STATE_BACKGROUND;
				} else {
					return STATE_IDLE;
				}
			}
		}

		return STATE_NOT_RUNNING;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String type = intent.getStringExtra("type");
		Intent destintent = (Intent) intent 
				.getParcelableExtra("intent");
		// A missing target or an empty type ends handling silently, without a toast.
		if (destintent == null || type == null || type.length() <= 0)
			return;

		// The target is launched only if it resolves to an activity in this app.
		if (!restrictToOwnPackage(context, destintent))
			return;

		int s = this.getPageState(context);

		// Types "0", "4", "1", "5" and "3" are blocked only while on the live screen; "2" is also
		// blocked while watching. For example type "2" with ActivityPlay on top shows the watching
		// toast and launches nothing, while an unlisted type such as "9" launches straight away.
		if (type.equals("0") || type.equals("4")) {

			if (s == STATE_LIVING) {
				ToastUtils.showText(context, "您正处于直播状态");
				return;
			}

		}else if (type.equals("1") || type.equals("5")) {

			if (s == STATE_LIVING) {
				ToastUtils.showText(context, "您正处于直播状态");
				return;
			}

		}else if (type.equals("2")) {

			if (s == STATE_LIVING) {
				ToastUtils.showText(context, "您正已经处于直播状态");
				return;
			}

			if (s == STATE_WATCHING) {
				ToastUtils.showText(context, "结束观看才能开始直播");
				return;
			}

		}else if (type.equals("3")) {

			if (s == STATE_LIVING) {
				ToastUtils.showText(context, "您正处于直播状态");
				return;
			}
		}

		if (destintent != null)
			context.startActivity(destintent);

	}

	/**
	 * Resolves the target once, rejects it when nothing resolves or the resolved package is not
	 * ours, then pins the explicit component so the launch cannot go to a different activity. The
	 * read and write URI grant flags are cleared so starting the target grants no URI access. The
	 * Intent is changed in place.
	 */
	private boolean restrictToOwnPackage(Context context, Intent destintent) {
		ComponentName component = destintent.resolveActivity(context.getPackageManager());
		if (component == null
				|| !context.getPackageName().equals(component.getPackageName()))
			return false;
		destintent.setComponent(component);
		destintent.setFlags(destintent.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		return true;
	}

}
