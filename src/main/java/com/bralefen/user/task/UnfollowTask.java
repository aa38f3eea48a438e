package com.bralefen.user.task;

import android.content.Context;
import android.os.Handler;

import com.bralefen.user.net.UserNetHelper;

/**
 * Stops following a user (USER/UNFOLLOW) for an old-room screen: what = {@link #MSG_UNFOLLOW},
 * arg1 = 1 when it is done, or arg1 = 0 with the server's message as obj.
 */
public class UnfollowTask {

	public static final int MSG_UNFOLLOW = 10031;

	private final Handler handler;
	private final String uid;

	public UnfollowTask(Context context, Handler handler, String uid) {
		this.handler = handler;
		this.uid = uid;
	}

	public void start() {
		UserNetHelper.unfollow(uid, FollowTask.answerTo(handler, MSG_UNFOLLOW));
	}
}
