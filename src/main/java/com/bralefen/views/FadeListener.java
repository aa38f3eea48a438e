package com.bralefen.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * When a SmartToast has faded out it is hidden, and the next queued message (if any) is shown for
 * its own duration.
 */
class FadeListener implements Animation.AnimationListener {

	private final SmartToast toast;

	FadeListener(SmartToast toast) {
		this.toast = toast;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		toast.setVisibility(View.INVISIBLE);
		String next = toast.messageQueue.poll();
		if (next != null) {
			Long duration = toast.messageTimes.remove(next);
			toast.show(next, duration == null ? 0 : duration);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
