package com.bralefen.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands the fans screen its pages (what 10020/10021, arg1 1 with the users or 0 on failure, from
 * FansLoadTask) and the answers to follow (MSG_FOCUS) and unfollow (MSG_UNFOCUS) taps (arg1 1
 * when the server agreed, arg2 the uid, from FansAdapter).
 */
public class FansHandler extends Handler {

	public static final int MSG_FOCUS = 20001;
	public static final int MSG_UNFOCUS = 20002;

	private final WeakReference<ActivityFans> activity;

	FansHandler(ActivityFans activity) {
		super(Looper.getMainLooper());
		this.activity = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		ActivityFans a = activity.get();
		if (a == null || a.isFinishing()) return;
		switch (msg.what) {
			case MSG_FOCUS:
				ActivityFans.deliverFocusResult(a, msg, true);
				break;
			case MSG_UNFOCUS:
				ActivityFans.deliverFocusResult(a, msg, false);
				break;
			default:
				if (msg.arg1 == 1) {
					ActivityFans.deliverUserList(a, msg, msg.what);
				} else {
					ActivityFans.notifyRequestFailed(a, msg.what);
				}
				break;
		}
	}
}
