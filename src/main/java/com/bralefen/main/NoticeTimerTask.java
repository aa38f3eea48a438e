package com.bralefen.main;

import java.util.TimerTask;

/**
 * Runs every second on the Timer's thread while the notice screen lives: it redraws the rows on the
 * main thread so their times stay current, and cancels itself once the screen is gone.
 */
class NoticeTimerTask extends TimerTask {

	private final NoticeActivity activity;

	NoticeTimerTask(NoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.visible) {
			cancel();
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.visible && activity.adapter != null) {
					activity.adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
