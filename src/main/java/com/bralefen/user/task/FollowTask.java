package com.bralefen.user.task;

import android.content.Context;
import android.os.Handler;

import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * Follows a user (USER/FOLLOW) for an old-room screen and hands the answer to its handler:
 * what = {@link #MSG_FOLLOW}, arg1 = 1 when it is done, or arg1 = 0 with the server's message as obj.
 */
public class FollowTask {

	public static final int MSG_FOLLOW = 10030;

	private final Handler handler;
	private final String uid;

	public FollowTask(Context context, Handler handler, String uid) {
		this.handler = handler;
		this.uid = uid;
	}

	public void start() {
		UserNetHelper.follow(uid, null, null, answerTo(handler, MSG_FOLLOW));
	}

	static ModelRequestListener<UserBean> answerTo(final Handler handler, final int what) {
		return new ModelRequestListener<UserBean>() {
			@Override
			public void onAsyncResponse(UserBean bean) {
			}

			@Override
			public void onResponse(UserBean bean) {
				handler.sendMessage(handler.obtainMessage(what, 1, 0));
			}

			@Override
			public void onFailure(HttpError e, int errno, String msg, UserBean bean) {
				handler.sendMessage(handler.obtainMessage(what, 0, errno, msg));
			}
		};
	}
}
