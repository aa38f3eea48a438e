/*
 * Builds chat entries created on the device instead of parsed from server JSON: each static
 * factory sets a fixed type code and the matching text or values, and parse accepts any input.
 */
package com.bralefen.bean.chat;

import com.bralefen.constant.ConstConfig;
import com.bralefen.manager.PreferenceManager;

import org.json.JSONObject;

public class ChatLocalTips extends BaseChatText {

	public String liveIntroduceTime = "";

	public String liveIntroduceLocation = "";

	public String liveIntroduceContent = "";

	public long peopleup;

	public static BaseChatText createNoticeTip(String text) {
		ChatLocalTips tips = new ChatLocalTips();
		tips.type = 102;
		tips.text = text;
		return tips;
	}

	public static BaseChatText createSafeTip() {
		ChatLocalTips tips = new ChatLocalTips();
		tips.type = -101;
		// The safe-tip text comes from stored preferences and, like the H5 tip, goes through
		// ConstConfig.passThrough; the notice and live-title tips keep their text exactly as
		// given.
		tips.text = ConstConfig.passThrough(PreferenceManager.getSafeTip());
		return tips;
	}

	public static ChatLocalTips createH5Tip(String text) {
		ChatLocalTips tips = new ChatLocalTips();
		tips.type = -105;
		tips.text = ConstConfig.passThrough(text);
		return tips;
	}

	public static ChatLocalTips createLiveTitleTip(String text) {
		ChatLocalTips tips = new ChatLocalTips();
		tips.type = -102;
		tips.text = text;
		return tips;
	}

	/**
	 * Only the count is set, so text stays at its inherited default.
	 */
	public static BaseChatText createPeopleUp(long peopleup) {
		ChatLocalTips tips = new ChatLocalTips();
		tips.type = 11;
		tips.peopleup = peopleup;
		return tips;
	}

	/**
	 * The three introduce strings are stored as passed, so a null argument replaces the
	 * empty-string default.
	 */
	public static BaseChatText createLiveIntroduceInfo(String liveIntroduceTime, String liveIntroduceLocation, String liveIntroduceContent) {

		ChatLocalTips tips = new ChatLocalTips();

		tips.type = -103;

		tips.liveIntroduceTime = liveIntroduceTime;

		tips.liveIntroduceLocation = liveIntroduceLocation;

		tips.liveIntroduceContent = liveIntroduceContent;

		return tips;
	}

	@Override
	protected boolean parse(JSONObject json) {
		return true;
	}

}
