package com.bralefen.views;

/** Ends the display time of a SmartToast message: the toast fades out. */
class HideRunnable implements Runnable {

	private final SmartToast toast;

	HideRunnable(SmartToast toast) {
		this.toast = toast;
	}

	@Override
	public void run() {
		toast.startAnimation(toast.fadeAnimation);
	}
}
