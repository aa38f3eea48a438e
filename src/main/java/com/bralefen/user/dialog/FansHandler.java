package com.bralefen.user.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands the dialog's fans list its pages (from FansListLoader, arg1 1 with the users or 0 on
 * failure) and the answers to its follow (MSG_FOCUS) and unfollow (MSG_UNFOCUS) taps (from
 * FansAdapter, arg1 1 when the server agreed, arg2 the uid).
 */
class FansHandler extends Handler {

	private final WeakReference<DialogFansFragment> fragment;

	FansHandler(DialogFansFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = new WeakReference<>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		DialogFansFragment f = fragment.get();
		if (f == null || f.getActivity() == null || f.listView == null) return;
		switch (msg.what) {
			case com.bralefen.user.FansHandler.MSG_FOCUS:
				f.onFocusChanged(msg, true);
				break;
			case com.bralefen.user.FansHandler.MSG_UNFOCUS:
				f.onFocusChanged(msg, false);
				break;
			default:
				f.onFansLoaded(msg, msg.arg1);
				break;
		}
	}
}
