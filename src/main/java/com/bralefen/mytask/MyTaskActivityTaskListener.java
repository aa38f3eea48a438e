/*
 * Reacts to a received reward reported by the task fragment; check-in events are ignored.
 */
package com.bralefen.mytask;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

class MyTaskActivityTaskListener implements ITaskSystemActivityStateListener {
	final MyTaskActivity activity;

	MyTaskActivityTaskListener(MyTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRewardReceived() {
		LivingLog.d(MyTaskActivity.TAG,"MyTaskActivity领取奖励成功!" );
		//所有任务的奖励均已领取后，需要清除tab上的提示
		if (PreferenceManager.getUnreceivedRewardCount(UserUtils.getUserId()) == 0
                && activity.taskTabIndex > -1) {
			activity.tabStrip.a(activity.taskTabIndex, false);
			activity.tabStrip.a();
		}
	}

	@Override
	public void onCheckinSuccess() {

	}
}
