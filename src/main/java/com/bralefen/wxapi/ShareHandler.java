package com.bralefen.wxapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralefen.detail.BitmapLoadTask;

import java.lang.ref.WeakReference;

/**
 * Receives the end of the image download that WBShareActivity starts: the progress dialog goes
 * away and the share goes out, with the cached image when the download succeeded (shareCachedImage
 * shares text alone when the cache has no image).
 */
class ShareHandler extends Handler {

	private final WeakReference<WBShareActivity> activityRef;

	ShareHandler(WBShareActivity activity) {
		super(Looper.getMainLooper());
		this.activityRef = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		WBShareActivity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (msg.what == BitmapLoadTask.MSG_LOADED || msg.what == BitmapLoadTask.MSG_FAILED) {
			activity.dismissProgressDialog();
			activity.shareCachedImage();
		}
	}
}
