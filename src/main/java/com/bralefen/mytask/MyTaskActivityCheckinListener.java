/*
 * Reacts to check-in success by passing false for the activity's check-in tab index to tabStrip.a
 * and then calling tabStrip.a(). It is skipped when the tab is absent, and reward events are
 * ignored.
 */
package com.bralefen.mytask;

class MyTaskActivityCheckinListener implements ITaskSystemActivityStateListener{
	final MyTaskActivity activity;

	MyTaskActivityCheckinListener(MyTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckinSuccess() {
		if (activity.checkinTabIndex > -1) {
			activity.tabStrip.a(activity.checkinTabIndex, false);
			activity.tabStrip.a();
		}
	}

	@Override
	public void onRewardReceived() {

	}
}
