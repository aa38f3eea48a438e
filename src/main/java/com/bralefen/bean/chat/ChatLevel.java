/*
 * Parses a level chat message by reading its author from the JSON and keeping the raw JSON in
 * mJson; the parse succeeds only when an author is found.
 */
package com.bralefen.bean.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatLevel extends BaseChatText {

	private JSONObject mJson;
	public static final String TAG = "ChatLevel";
	public int mRankType;
	public String mDistrictRankDesc;
	public int mDistrictRank;

	@Override
	protected boolean parse(JSONObject json) {
		mJson = json;
		try {
			mAuthorBean = ChatJsonUtils.parseAuchorBean(json);
			if (mAuthorBean != null) {

				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

}
