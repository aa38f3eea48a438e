package com.bralefen.search.bean;

import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.IParser;
import com.engine.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a search found (the answer's data.users), as the search pages and the backpack's
 * receiver search read them; the PK search also reads the lives and public rooms it found, whether
 * more pages follow and the offset of the next one.
 */
public class SearchInfo {

	public List<AuchorBean> users;
	public List<JSONObject> lives;
	public List<AnchorProomBean> publicrooms;
	public boolean more;
	public String offset;
	public int errno;

	public SearchInfo() {
	}

	/** Reads data.users; entries that are not user objects are skipped, and no array leaves users null. */
	public static final class SearchInfoParser implements IParser<SearchInfo> {
		@Override
		public SearchInfo parse(JSONObject json) {
			SearchInfo info = new SearchInfo();
			info.users = usersOf(json);
			info.errno = json.optInt("errno");
			info.more = json.optBoolean("more");
			info.offset = json.optString("offset", null);
			JSONArray lives = json.optJSONArray("lives");
			if (lives != null) {
				info.lives = new ArrayList<>();
				for (int i = 0; i < lives.length(); i++) {
					JSONObject one = lives.optJSONObject(i);
					if (one != null) {
						info.lives.add(one);
					}
				}
			}
			JSONArray rooms = json.optJSONArray("publicrooms");
			if (rooms != null) {
				info.publicrooms = new ArrayList<>();
				for (int i = 0; i < rooms.length(); i++) {
					JSONObject one = rooms.optJSONObject(i);
					AnchorProomBean room = one == null ? null : JSONUtils.fromJson(AnchorProomBean.class, one.toString());
					if (room != null) {
						info.publicrooms.add(room);
					}
				}
			}
			return info;
		}
	}

	public int errno() {
		return errno;
	}

	/** The user objects of json's users array (other entries skipped), or null without the array. */
	public static List<AuchorBean> usersOf(JSONObject json) {
		JSONArray array = json.optJSONArray("users");
		if (array == null) {
			return null;
		}
		List<AuchorBean> users = new ArrayList<>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.optJSONObject(i);
			AuchorBean user = one == null ? null : JSONUtils.fromJson(AuchorBean.class, one.toString());
			if (user != null) {
				users.add(user);
			}
		}
		return users;
	}
}
