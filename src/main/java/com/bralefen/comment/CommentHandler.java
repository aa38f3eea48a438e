package com.bralefen.comment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralefen.commentuser.UserListTask;
import com.bralefen.commentuser.stuUserItem;
import com.bralefen.detail.ForwardTask;
import com.bralefen.user.task.FollowTask;
import com.bralefen.user.task.UnfollowTask;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

/** Hands the comment panel's task results (audience, forward, follow) to the panel. */
class CommentHandler extends Handler {
	private final FragmentComment fragment;

	CommentHandler(FragmentComment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (fragment.isDestroyed) {
			return;
		}
		switch (msg.what) {
		case UserListTask.MSG_USERS:
			fragment.setUsers((ArrayList<stuUserItem>) msg.obj);
			fragment.showingUsers = true;
			break;
		case ForwardTask.MSG_FORWARD:
			fragment.isForwarding = false;
			if (msg.arg1 == 1) {
				fragment.isShared = true;
				fragment.shareCount = msg.arg2;
				fragment.showSharedDialog(true, fragment.shareCount, (String) msg.obj);
			} else if (msg.obj != null) {
				ToastUtils.showToast(fragment.context, String.valueOf(msg.obj));
			}
			break;
		case FollowTask.MSG_FOLLOW:
			if (msg.arg1 == 1) {
				fragment.setFollowing(null, true);
			}
			break;
		case UnfollowTask.MSG_UNFOLLOW:
			if (msg.arg1 == 1) {
				fragment.setFollowing(null, false);
			}
			break;
		default:
			break;
		}
	}
}
