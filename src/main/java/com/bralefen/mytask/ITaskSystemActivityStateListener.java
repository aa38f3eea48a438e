package com.bralefen.mytask;

/** Tells the task screen that the check-in page checked in or the task page received a reward, so it clears the tab's mark. */
public interface ITaskSystemActivityStateListener {
	void onCheckinSuccess();

	void onRewardReceived();
}
