package com.bralefen.user.task;

import android.app.Activity;
import android.os.Handler;

import com.bralefen.network.HttpConstant;

/** Loads one page of the signed-in user's blacklist (USER/BLACK_LIST) for the blacklist screen. */
public class BlackListLoadTask extends UserPageLoadTask {

	public BlackListLoadTask(Activity activity, Handler handler, int page) {
		super(HttpConstant.USER.BLACK_LIST, handler, page);
	}
}
