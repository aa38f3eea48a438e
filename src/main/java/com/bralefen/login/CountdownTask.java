package com.bralefen.login;

import com.bralefen.R;

import java.util.TimerTask;

/**
 * One second of the code button's countdown. It runs on the timer's thread and moves the count on
 * the main thread: the button shows the seconds left, and at 0 the countdown ends and the button
 * is ready again for a valid number.
 */
class CountdownTask extends TimerTask {
	private static final int SECONDS = 60;

	private final MobileLoginActivity activity;

	CountdownTask(MobileLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				tick();
			}
		});
	}

	private void tick() {
		if (activity.countdownTask != this) {
			return;
		}
		activity.countdownSeconds--;
		if (activity.countdownSeconds > 0) {
			activity.getCodeButton.setText(activity.getString(R.string.login_code_countdown, activity.countdownSeconds));
		} else {
			reset(activity);
		}
	}

	/** Ends the countdown: the button reads "get code" again and is ready for a valid number. */
	static void reset(MobileLoginActivity activity) {
		activity.stopCountdown();
		activity.codeSent = false;
		activity.countdownSeconds = SECONDS;
		activity.getCodeButton.setText(R.string.login_get_code);
		activity.setCodeButtonEnabled(MobileInputWatcher.isPhoneNumber(activity.phone));
	}
}
