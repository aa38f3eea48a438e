package com.bralefen.user.task;

import android.app.Activity;
import android.os.Handler;

import com.bralefen.network.HttpConstant;

/** Loads one page of the signed-in user's fans (USER/FANS) for the fans screen. */
public class FansLoadTask extends UserPageLoadTask {

	public FansLoadTask(Activity activity, Handler handler, int page) {
		super(HttpConstant.USER.FANS, handler, page);
	}
}
