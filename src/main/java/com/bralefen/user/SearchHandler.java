package com.bralefen.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralefen.user.task.SearchLoadTask;

import java.lang.ref.WeakReference;

/**
 * Hands the search screen its results (SearchLoadTask.MSG_RESULT: arg1 1 with the users, 0 when
 * the search failed) and the answers to follow and unfollow taps (FansHandler.MSG_FOCUS /
 * MSG_UNFOCUS, from SearchAdapter).
 */
class SearchHandler extends Handler {

	private final WeakReference<ActivitySearch> activity;

	SearchHandler(ActivitySearch activity) {
		super(Looper.getMainLooper());
		this.activity = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		ActivitySearch a = activity.get();
		if (a == null || a.isFinishing()) return;
		switch (msg.what) {
			case SearchLoadTask.MSG_RESULT:
				if (msg.arg1 == 1) {
					ActivitySearch.access$2500(a, msg);
				} else {
					a.showEmptyState();
				}
				break;
			case FansHandler.MSG_FOCUS:
				a.onFollowResult(msg, true);
				break;
			case FansHandler.MSG_UNFOCUS:
				a.onFollowResult(msg, false);
				break;
			default:
				break;
		}
	}
}
