package com.bralefen.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands the follows screen its pages (what 10020/10021, arg1 1 with the users or 0 on failure,
 * from FocusLoadTask) and the answers to follow and unfollow taps (FansHandler.MSG_FOCUS /
 * MSG_UNFOCUS, arg1 1 when the server agreed, arg2 the uid, from FocusAdapter).
 */
class FocusHandler extends Handler {

	private final WeakReference<ActivityFocus> activity;

	FocusHandler(ActivityFocus activity) {
		super(Looper.getMainLooper());
		this.activity = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		ActivityFocus a = activity.get();
		if (a == null || a.isFinishing()) return;
		switch (msg.what) {
			case FansHandler.MSG_FOCUS:
				ActivityFocus.access$2700(a, msg, true);
				break;
			case FansHandler.MSG_UNFOCUS:
				ActivityFocus.access$2700(a, msg, false);
				break;
			default:
				if (msg.arg1 == 1) {
					ActivityFocus.access$2600(a, msg, msg.what);
				} else {
					ActivityFocus.access$2500(a, msg.what);
				}
				break;
		}
	}
}
