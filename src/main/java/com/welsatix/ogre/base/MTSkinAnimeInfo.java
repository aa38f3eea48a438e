/*
 * Holds skin animation settings: a loop interval, a version, a material index and a nested
 * animation tree. It turns them into a string and back through MTJSONUtils.toJson and fromJson. In
 * the tree, SkinAnimate lists SkinAnimateList entries, and each of those lists timeCtrlList items
 * with a time and a parentIdx. Both static converters return null rather than throw when input is
 * null or invalid or when conversion fails.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.ralrito.utils.LogDebug;
import java.util.ArrayList;
import java.util.List;

public class MTSkinAnimeInfo {

	private static final String TAG = "MTSkinAnimeInfo";
	
	public float loopInterval = 0f;

	public float getLoopInterval() {
		return loopInterval;
	}

	public void setLoopInterval(float loopInterval) {
		this.loopInterval = loopInterval;
	}

	public String version = "";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int materialIdx = 0;

	public int getMaterialIdx() {
		return materialIdx;
	}

	public void setMaterialIdx(int materialIdx) {
		this.materialIdx = materialIdx;
	}

	public SkinAnimate animate;

	public SkinAnimate getAnimate() {
		return animate;
	}

	public void setAnimate(SkinAnimate animate) {
		this.animate = animate;
	}

	public static class SkinAnimate {

		/**
		 * Starts as an empty list, so a newly built SkinAnimate never has a null list.
		 */
		public List<SkinAnimateList> animateList = new ArrayList<>();
	}

	public static class SkinAnimateList {

		public List<timeCtrlList> subanimateList = new ArrayList<>();
	}

	public static class timeCtrlList {

		public float time;

		public int parentIdx;
	}

	public static String serialInfo(MTSkinAnimeInfo info) {
		if (info == null) {
			return null;
		}
		// Stays null if toJson throws, so a failed conversion is logged and returns null.
		String jsonstr = null;
		try {
			jsonstr = MTJSONUtils.toJson(info);
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.e(TAG, "serialGameInfo failed");
		}
		return jsonstr;
	}

	public static MTSkinAnimeInfo deserialInfo(String jsonInfo) {
		if (!MTUtils.isValidString(jsonInfo)) {
			return null;
		}
		// Stays null if fromJson throws, so callers get null for malformed input.
		MTSkinAnimeInfo list = null;
		try {
			list = MTJSONUtils.fromJson(jsonInfo, MTSkinAnimeInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.e(TAG, "deserialGameInfo failed");
		}
		return list;
	}
}
