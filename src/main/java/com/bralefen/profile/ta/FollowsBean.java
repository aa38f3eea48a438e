package com.bralefen.profile.ta;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.me.bean.FollowInfo;

/**
 * The first page of a user's follows tab: the users he follows and the first page of their feed,
 * as FollowsDataLoader loads them together.
 */
public class FollowsBean {

	public final FollowInfo followInfo;
	public final FocusData focusData;

	public FollowsBean(FollowInfo followInfo, FocusData focusData) {
		this.followInfo = followInfo;
		this.focusData = focusData;
	}

	/** Whether the user follows anyone; without followings the tab shows its empty view. */
	public boolean hasFollows() {
		return followInfo != null && followInfo.users != null && !followInfo.users.isEmpty();
	}
}
