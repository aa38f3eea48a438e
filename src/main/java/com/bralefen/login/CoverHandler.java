package com.bralefen.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The splash's handler. Every message it gets (not logged in, login done, login failed, splash
 * timeout) leads on to the main screen once; later messages find finishedFlag set and do nothing.
 */
class CoverHandler extends Handler {
	private final WeakReference<CoverActivity> activity;

	CoverHandler(CoverActivity activity) {
		super(Looper.getMainLooper());
		this.activity = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		CoverActivity cover = activity.get();
		if (cover == null || cover.finishedFlag || cover.leftCover) {
			return;
		}
		cover.finishedFlag = true;
		cover.navigateNext(false);
	}
}
