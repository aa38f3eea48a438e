package com.bralefen.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands the blacklist pages that BlackListLoadTask loads to the screen: what is the request type
 * (10020 first page, 10021 a further page), arg1 1 for a page (obj the users) and 0 for a failure.
 */
class BlackListHandler extends Handler {

	private final WeakReference<ActivityBlackList> activity;

	BlackListHandler(ActivityBlackList activity) {
		super(Looper.getMainLooper());
		this.activity = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		ActivityBlackList a = activity.get();
		if (a == null || a.isFinishing()) return;
		if (msg.arg1 == 1) {
			a.handleUserList(msg, msg.what);
		} else {
			ActivityBlackList.notifyRequestFailed(a, msg.what);
		}
	}
}
