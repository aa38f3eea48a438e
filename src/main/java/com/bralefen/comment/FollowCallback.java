package com.bralefen.comment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.user.task.FollowTask;
import com.bralefen.utils.ToastUtils;

/**
 * Hands the end page's follow result to it: once done the host counts as followed and the
 * follow button gives way to the followed mark; a failure shows the server's message.
 */
public class FollowCallback extends Handler {

	private final FragmentFinish fragment;

	public FollowCallback(FragmentFinish fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != FollowTask.MSG_FOLLOW) {
			return;
		}
		if (msg.arg1 == 1) {
			if (fragment.playInfo != null) {
				fragment.playInfo.followState = 1;
			}
			if (fragment.focusLayout != null) {
				fragment.focusLayout.setVisibility(View.INVISIBLE);
				fragment.focusedLayout.setVisibility(View.VISIBLE);
			}
		} else if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
			ToastUtils.showToast(fragment.getActivity(), (String) msg.obj);
		}
	}
}
