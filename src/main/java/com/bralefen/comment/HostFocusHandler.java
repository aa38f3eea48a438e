package com.bralefen.comment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.main.me.UserBean;
import com.bralefen.user.task.FetchUserInfoTask;
import com.bralefen.user.task.FollowTask;
import com.bralefen.user.task.UnfollowTask;
import com.bralefen.utils.ToastUtils;

/**
 * Hands the host view's task results to it: a follow or unfollow that is done switches its
 * button, a failed one shows the server's message, and the host's profile fills its counts.
 */
public class HostFocusHandler extends Handler {

	private final HostFocusView view;

	public HostFocusHandler(HostFocusView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case FollowTask.MSG_FOLLOW:
		case UnfollowTask.MSG_UNFOLLOW:
			if (msg.arg1 == 1) {
				view.updateFollowState(msg.what == FollowTask.MSG_FOLLOW ? 1 : 0);
			} else if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
				ToastUtils.showToast(view.getContext(), (String) msg.obj);
			}
			break;
		case FetchUserInfoTask.MSG_USER_INFO:
			UserBean host = (UserBean) msg.obj;
			view.host = host;
			view.updateCounts(host.getSignature(), host.getFansNum(), host.getPraises());
			break;
		default:
			break;
		}
	}
}
