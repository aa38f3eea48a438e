package com.bralefen.live.hard;

import com.bralefen.base.BaseActivity;

/**
 * The host's live screen (portrait). Its source is not in the tree yet; the gift panel's backpack
 * asks only whether it is shown inside it (a coupon can't be used while the host is live).
 */
public class HardLiveActivity extends BaseActivity {
}
