package com.bralefen.comment;

/** Refreshes the praise count. */
class UpdateRunnable implements Runnable {
	private final FragmentComment fragment;

	UpdateRunnable(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.updateCountText(false);
	}
}

/** The stream is ready: recording follows the load state. */
class ReadyRunnable implements Runnable {
	private final FragmentComment fragment;

	ReadyRunnable(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.updateRecordButton();
	}
}

/** A follow went through: no follow is pending any more. */
class ResetFollowRunnable implements Runnable {
	private final FragmentComment fragment;

	ResetFollowRunnable(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.pendingFollow = false;
	}
}

/** Posts the praises tapped since the last post as one count. */
class SendPraiseRunnable implements Runnable {
	private final FragmentComment fragment;

	SendPraiseRunnable(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		int count = fragment.postCount;
		fragment.postCount = 0;
		fragment.postPending = false;
		fragment.reportCount(count);
	}
}

/** Still loading after the delay: the host's entering card (or the plain loading view) shows. */
class LoadingRunnable implements Runnable {
	private final FragmentComment fragment;

	LoadingRunnable(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.loadState == FragmentComment.STATE_LOADING) {
			fragment.showLoadingUser();
		}
	}
}
