/*
 * Handles clicks on the top bar's right image by logging the click and asking the activity to open
 * its rule page.
 */
package com.bralefen.mytask;

import android.view.View;

import com.bralefen.utils.LivingLog;

class MyTaskActivityTopBarListener implements View.OnClickListener {
	final MyTaskActivity activity;

	MyTaskActivityTopBarListener(MyTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LivingLog.d("mytask","MyTask-TopBar-mRightImage被点击了");
		activity.openRuleDescription();
	}
}
