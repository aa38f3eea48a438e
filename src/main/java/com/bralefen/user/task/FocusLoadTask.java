package com.bralefen.user.task;

import android.app.Activity;
import android.os.Handler;

import com.bralefen.network.HttpConstant;

/** Loads one page of the users the signed-in user follows (Login/FOLLOWINGS) for the follows screen. */
public class FocusLoadTask extends UserPageLoadTask {

	public FocusLoadTask(Activity activity, Handler handler, int page) {
		super(HttpConstant.Login.FOLLOWINGS, handler, page);
	}
}
