package com.bralefen.h5;

import com.bralefen.network.HttpConstant;

/**
 * Addresses of the app's web (H5) pages: each is "https://" + H5_HOST + "/h5/NAME", on the
 * configured backend (HttpConstant).
 */
public class H5UrlConstants {

	public static final String ANCHOR_ACHIEVEMENT = "https://" + HttpConstant.H5_HOST + "/h5/ANCHOR_ACHIEVEMENT";
	public static final String ANCHOR_RELATED = "https://" + HttpConstant.H5_HOST + "/h5/ANCHOR_RELATED";
	public static final String ANONYMOUS_RULE = "https://" + HttpConstant.H5_HOST + "/h5/ANONYMOUS_RULE";
	public static final String B = "https://" + HttpConstant.H5_HOST + "/h5/B";
	public static final String CONTRIBUTE_RANK = "https://" + HttpConstant.H5_HOST + "/h5/CONTRIBUTE_RANK";
	public static final String BOSS_CLUB_HELP = "https://" + HttpConstant.H5_HOST + "/h5/BOSS_CLUB_HELP";
	public static final String CREATE_KNIGHT_GROUP = "https://" + HttpConstant.H5_HOST + "/h5/CREATE_KNIGHT_GROUP";
	public static final String DYNAMIC_SHARE = "https://" + HttpConstant.H5_HOST + "/h5/DYNAMIC_SHARE";
	public static final String FANS_GROUP_DEFAULT_URL = "https://" + HttpConstant.H5_HOST + "/h5/FANS_GROUP_DEFAULT_URL";
	public static final String FANS_GROUP_TARGET_HELP_URL = "https://" + HttpConstant.H5_HOST + "/h5/FANS_GROUP_TARGET_HELP_URL";
	public static final String JIAOYOU_CARD_OPEN_URL = "https://" + HttpConstant.H5_HOST + "/h5/JIAOYOU_CARD_OPEN_URL";
	public static final String KNIGHT_GLORY_PALACE = "https://" + HttpConstant.H5_HOST + "/h5/KNIGHT_GLORY_PALACE";
	public static final String KNIGHT_PRIVILEGE_URL = "https://" + HttpConstant.H5_HOST + "/h5/KNIGHT_PRIVILEGE_URL";
	public static final String LIVE_RECORD_DETAIL = "https://" + HttpConstant.H5_HOST + "/h5/LIVE_RECORD_DETAIL";
	public static final String MALL = "https://" + HttpConstant.H5_HOST + "/h5/MALL";
	public static final String MY_ACHIEVEMENT = "https://" + HttpConstant.H5_HOST + "/h5/MY_ACHIEVEMENT";
	public static final String NOBLE_OPEN_URL = "https://" + HttpConstant.H5_HOST + "/h5/NOBLE_OPEN_URL";
	public static final String PROOM_RANK = "https://" + HttpConstant.H5_HOST + "/h5/PROOM_RANK";
	public static final String PROOM_TAI = "https://" + HttpConstant.H5_HOST + "/h5/PROOM_TAI";
	public static final String USER_SHOP = "https://" + HttpConstant.H5_HOST + "/h5/USER_SHOP";
	public static final String VIRTUAL_PK_SUBSCRIBE_URL = "https://" + HttpConstant.H5_HOST + "/h5/VIRTUAL_PK_SUBSCRIBE_URL";
	public static final String VOTE_SHARE = "https://" + HttpConstant.H5_HOST + "/h5/VOTE_SHARE";
	public static final String VOICE_SHARE = "https://" + HttpConstant.H5_HOST + "/h5/VOICE_SHARE";

	public static String getNobleUrl() {
		return "https://" + HttpConstant.H5_HOST + "/h5/NOBLE";
	}

	public static String getNoblePrivilegeUrl() {
		return "https://" + HttpConstant.H5_HOST + "/h5/NOBLE_PRIVILEGE";
	}
}
