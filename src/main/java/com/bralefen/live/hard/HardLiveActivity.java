package com.bralefen.live.hard;

import com.bralefen.base.BaseActivity;

/**
 * The host's live screen (portrait). Its source is not in the tree yet; the gift panel's backpack
 * asks only whether it is shown inside it (a coupon can't be used while the host is live).
 */
public class HardLiveActivity extends BaseActivity {

	/** True while the host's live screen exists (pushes that would lead away from it are held back). */
	public static boolean isRunning;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}
}
