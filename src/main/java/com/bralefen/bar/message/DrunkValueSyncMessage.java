package com.bralefen.bar.message;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/** A bar room sync push that BarChatManager hands to its listener; it names the linked guest. */
public class DrunkValueSyncMessage extends BasePushMessage {
	public String invitedid;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		invitedid = json.optString("invitedid");
	}

	@Override
	public String toString() {
		return "DrunkValueSyncMessage{invitedid='" + invitedid + "'}";
	}
}
