package com.bralefen.me.bean;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.search.bean.SearchInfo;

import org.json.JSONObject;

import java.util.List;

/**
 * The users that one user follows (Login/FOLLOWINGS, the answer's data.users), as the personal
 * page's follows loader asks for them.
 */
public class FollowInfo {

	public List<AuchorBean> users;

	public FollowInfo() {
	}

	/** Reads data.users; entries that are not user objects are skipped, and no array leaves users null. */
	public static final class FollowInfoParser implements IParser<FollowInfo> {
		@Override
		public FollowInfo parse(JSONObject json) {
			FollowInfo info = new FollowInfo();
			info.users = SearchInfo.usersOf(json);
			return info;
		}
	}
}
