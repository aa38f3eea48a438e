package com.bralefen.network;

/**
 * Server addresses of the app. Every host points at one backend, named by the system property
 * {@code bralefen.backend} (default {@code http://127.0.0.1:18080}); the hosts hold its
 * "host:port" because callers write "https://" + HOST + path, and {@link #toBackend} gives such a
 * URL the backend's own scheme. Each endpoint constant is "https://" + HOST + "/Group/NAME", so a
 * stand-in backend finds it under that path.
 */
public class HttpConstant {

	/** The backend base URL (scheme://host:port). */
	public static final String BACKEND = stripSlash(System.getProperty("bralefen.backend", "http://127.0.0.1:18080"));

	/** host:port of the backend. */
	public static final String BACKEND_AUTHORITY = BACKEND.substring(BACKEND.indexOf("://") + 3);

	private static String stripSlash(String s) {
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	/**
	 * A URL on the backend's host:port with the backend's scheme (callers hard-code "https://");
	 * other URLs are returned unchanged.
	 */
	public static String toBackend(String url) {
		if (url == null) return null;
		for (String scheme : new String[]{"https://", "http://"}) {
			if (url.startsWith(scheme + BACKEND_AUTHORITY)) {
				return BACKEND + url.substring(scheme.length() + BACKEND_AUTHORITY.length());
			}
		}
		return url;
	}

	/** The test-environment switches: this build talks to the configured backend only. */
	public static final boolean DEBUG = false;
	public static final boolean IS_TEST = false;
	public static final boolean IS_TEST_ENV = false;
	public static final boolean TEST_ENV = false;
	public static final boolean a = false;
	public static final boolean enabled = false;
	public static final boolean isTestEnv = false;
	public static final boolean testEnv = false;

	public static final String environment = "online";
	public static final String env = "online";
	public static final String RN_VERSION_NAME = "1.0.0";

	public static final String API_HOST = BACKEND_AUTHORITY;
	public static final String CLUB_HOST = BACKEND_AUTHORITY;
	public static final String DOMAIN = BACKEND_AUTHORITY;
	public static final String FEEDS_HOST = BACKEND_AUTHORITY;
	public static final String FEED_HOST = BACKEND_AUTHORITY;
	public static final String GIFT_HOST = BACKEND_AUTHORITY;
	public static final String GROUP_HOST = BACKEND_AUTHORITY;
	public static final String H5_HOST = BACKEND_AUTHORITY;
	public static final String HOST = BACKEND_AUTHORITY;
	public static final String LINK_HOST = BACKEND_AUTHORITY;
	public static final String LIVE_HOST = BACKEND_AUTHORITY;
	public static final String MESSAGE_HOST = BACKEND_AUTHORITY;
	public static final String PAYMENT_HOST = BACKEND_AUTHORITY;
	public static final String SYNC_HOST = BACKEND_AUTHORITY;
	public static final String TOKEN_HOST = BACKEND_AUTHORITY;
	public static final String UPLOAD_HOST = BACKEND_AUTHORITY;
	public static final String USER_HOST = BACKEND_AUTHORITY;
	public static final String c = BACKEND_AUTHORITY;
	public static final String j = BACKEND_AUTHORITY;

	public static final String CAN_SHARE_URL = "https://" + HOST + "/CAN_SHARE_URL";
	public static final String TITLE_SIGN_REPORT = "https://" + HOST + "/TITLE_SIGN_REPORT";
	public static final String USER_INTIMACY_URL = "https://" + HOST + "/USER_INTIMACY_URL";

	public static class Login {
		public static final String AVATAR_MOTION_APPLY = "https://" + HOST + "/Login/AVATAR_MOTION_APPLY";
		public static final String FOLLOWINGS = "https://" + HOST + "/Login/FOLLOWINGS";
		public static final String GET_USER_INFO = "https://" + HOST + "/Login/GET_USER_INFO";
		public static final String UPDATE_PROFILES = "https://" + HOST + "/Login/UPDATE_PROFILES";
		public static final String USERS_INFO = "https://" + HOST + "/Login/USERS_INFO";
		public static final String USER_INFO = "https://" + HOST + "/Login/USER_INFO";
		public static final String BIND_MOBILE = "https://" + HOST + "/Login/BIND_MOBILE";
		public static final String BIND_THIRD_PARTY_MOBILE = "https://" + HOST + "/Login/BIND_THIRD_PARTY_MOBILE";
		public static final String MOBILE_CODE = "https://" + HOST + "/Login/MOBILE_CODE";
		public static final String IMAGE_CAPTCHA = "https://" + HOST + "/Login/IMAGE_CAPTCHA";
	}

	public static class Sync {
		public static final String URL = "https://" + HOST + "/Sync/URL";
	}

	public static class RANK {
		public static final String GIFT_RANK = "https://" + HOST + "/RANK/GIFT_RANK";
		public static final String a = "https://" + HOST + "/RANK/a";
	}

	public static class WALLET {
		public static final String ANCHOR_GIFT_FILTER = "https://" + HOST + "/WALLET/ANCHOR_GIFT_FILTER";
		public static final String ANCHOR_INCOME = "https://" + HOST + "/WALLET/ANCHOR_INCOME";
		public static final String BACKPACK_LIST = "https://" + HOST + "/WALLET/BACKPACK_LIST";
		public static final String BACKPACK_USE = "https://" + HOST + "/WALLET/BACKPACK_USE";
		public static final String CHIP_GIFT_OPEN = "https://" + HOST + "/WALLET/CHIP_GIFT_OPEN";
		public static final String FAST_GIFT = "https://" + HOST + "/WALLET/FAST_GIFT";
		public static final String COUPON_LIST = "https://" + HOST + "/WALLET/COUPON_LIST";
		public static final String DISCOUNT_CALCULATION = "https://" + HOST + "/WALLET/DISCOUNT_CALCULATION";
		public static final String FLY_SCREEN_LIST = "https://" + HOST + "/WALLET/FLY_SCREEN_LIST";
		public static final String GET_WALLET = "https://" + HOST + "/WALLET/GET_WALLET";
		public static final String GIFT_EXTRA_TITLE = "https://" + HOST + "/WALLET/GIFT_EXTRA_TITLE";
		public static final String GIFT_FILTER = "https://" + HOST + "/WALLET/GIFT_FILTER";
		public static final String GIFT_FILTER_LIST = "https://" + HOST + "/WALLET/GIFT_FILTER_LIST";
		public static final String GIFT_PICTORIAL_TITLE = "https://" + HOST + "/WALLET/GIFT_PICTORIAL_TITLE";
		public static final String GIFT_WALL_ENTRANCE = "https://" + HOST + "/WALLET/GIFT_WALL_ENTRANCE";
		public static final String GIFT_WALL_INFO = "https://" + HOST + "/WALLET/GIFT_WALL_INFO";
		public static final String IM_ACTIVITY_GIFT_RULE = "https://" + HOST + "/WALLET/IM_ACTIVITY_GIFT_RULE";
		public static final String N = "https://" + HOST + "/WALLET/N";
		public static final String PROXY_SENT_LIST = "https://" + HOST + "/WALLET/PROXY_SENT_LIST";
		public static final String PROXY_SENT_RECORDS = "https://" + HOST + "/WALLET/PROXY_SENT_RECORDS";
		public static final String RED_PACKET_DETAIL = "https://" + HOST + "/WALLET/RED_PACKET_DETAIL";
		public static final String RED_PACKET_OPEN = "https://" + HOST + "/WALLET/RED_PACKET_OPEN";
		public static final String RED_PACKET_RULE = "https://" + HOST + "/WALLET/RED_PACKET_RULE";
		public static final String REPEAT_CONFIG = "https://" + HOST + "/WALLET/REPEAT_CONFIG";
		public static final String REPEAT_ITEM_CALLBACK = "https://" + HOST + "/WALLET/REPEAT_ITEM_CALLBACK";
		public static final String SEND_GIFT = "https://" + HOST + "/WALLET/SEND_GIFT";
		public static final String SEND_GIFT_REPEAT_END = "https://" + HOST + "/WALLET/SEND_GIFT_REPEAT_END";
		public static final String SEND_SINGLE_RED_PACKET = "https://" + HOST + "/WALLET/SEND_SINGLE_RED_PACKET";
		public static final String url = "https://" + HOST + "/WALLET/url";
	}

	public static class VirtualImage {
		public static final String CART_BUY = "https://" + HOST + "/VirtualImage/CART_BUY";
		public static final String CART_GIVE = "https://" + HOST + "/VirtualImage/CART_GIVE";
		public static final String GET_ROLE_LIST = "https://" + HOST + "/VirtualImage/GET_ROLE_LIST";
		public static final String GET_VERSION = "https://" + HOST + "/VirtualImage/GET_VERSION";
		public static final String GOODS_LIST = "https://" + HOST + "/VirtualImage/GOODS_LIST";
		public static final String HALL_IMAGE_INFO = "https://" + HOST + "/VirtualImage/HALL_IMAGE_INFO";
		public static final String MINE_VIRTUAL_LIST = "https://" + HOST + "/VirtualImage/MINE_VIRTUAL_LIST";
	}

	public static class TitleCategory {
		public static final String URL = "https://" + HOST + "/TitleCategory/URL";
	}

	public static class Proom {
		public static final String AVATAR_FRAME = "https://" + HOST + "/Proom/AVATAR_FRAME";
		public static final String C = "https://" + HOST + "/Proom/C";
		public static final String CHECK_JOIN_FAMILY = "https://" + HOST + "/Proom/CHECK_JOIN_FAMILY";
		public static final String D = "https://" + HOST + "/Proom/D";
		public static final String GET_BACKGROUNDS = "https://" + HOST + "/Proom/GET_BACKGROUNDS";
		public static final String GET_MIC_LIST = "https://" + HOST + "/Proom/GET_MIC_LIST";
		/** What the signed-in user may do in a party room (room_id): manage links, edit the settings. */
		public static final String GET_MY_PERMISSION = "https://" + HOST + "/Proom/GET_MY_PERMISSION";
		/** A public room's settings (room_id): its room info as the setting dialog shows it. */
		public static final String GET_ROOM_SETTINGS = "https://" + HOST + "/Proom/GET_ROOM_SETTINGS";
		public static final String GET_TOPICS = "https://" + HOST + "/Proom/GET_TOPICS";
		public static final String GET_NEARBY_PARTY_ROOMS = "https://" + HOST + "/Proom/GET_NEARBY_PARTY_ROOMS";
		/** A page of the public voice rooms (mode, local, num, offset), with the name of their section. */
		public static final String GET_PUBLIC_ROOMS = "https://" + HOST + "/Proom/GET_PUBLIC_ROOMS";
		public static final String CREATE_PARTY_ROOM = "https://" + HOST + "/Proom/CREATE_PARTY_ROOM";
		public static final String DELETE_LINK_APPLY = "https://" + HOST + "/Proom/DELETE_LINK_APPLY";
		public static final String MODIFY_AVATAR = "https://" + HOST + "/Proom/MODIFY_AVATAR";
		public static final String MODIFY_BACKGROUND = "https://" + HOST + "/Proom/MODIFY_BACKGROUND";
		public static final String MODIFY_COVER = "https://" + HOST + "/Proom/MODIFY_COVER";
		public static final String S = "https://" + HOST + "/Proom/S";
		public static final String UPDATE_ANCHOR_PROOM_NAME = "https://" + HOST + "/Proom/UPDATE_ANCHOR_PROOM_NAME";
		public static final String UPDATE_AVATAR = "https://" + HOST + "/Proom/UPDATE_AVATAR";
		public static final String UPDATE_COVER = "https://" + HOST + "/Proom/UPDATE_COVER";
		/** The low-latency watch info of a party room's live (requestLowLatencyInfo). */
		public static final String LOW_LATENCY_INFO = "https://" + HOST + "/Proom/LOW_LATENCY_INFO";
		public static final String a = "https://" + HOST + "/Proom/a";
		public static final String b = "https://" + HOST + "/Proom/b";
		public static final String c = "https://" + HOST + "/Proom/c";
		public static final String d = "https://" + HOST + "/Proom/d";
		public static final String e = "https://" + HOST + "/Proom/e";
		public static final String f = "https://" + HOST + "/Proom/f";
		public static final String n = "https://" + HOST + "/Proom/n";
		public static final String o = "https://" + HOST + "/Proom/o";
		public static final String p = "https://" + HOST + "/Proom/p";
		public static final String s = "https://" + HOST + "/Proom/s";
		public static final String v = "https://" + HOST + "/Proom/v";
	}

	public static class Program {
		public static final String ORDER_CREATE = "https://" + HOST + "/Program/ORDER_CREATE";
		public static final String ORDER_SUBMIT = "https://" + HOST + "/Program/ORDER_SUBMIT";
		public static final String PROGRAM_ADD = "https://" + HOST + "/Program/PROGRAM_ADD";
		public static final String PROGRAM_DATA = "https://" + HOST + "/Program/PROGRAM_DATA";
		public static final String PROGRAM_LIST = "https://" + HOST + "/Program/PROGRAM_LIST";
		public static final String PROGRAM_TEMPLATES = "https://" + HOST + "/Program/PROGRAM_TEMPLATES";
		public static final String PROGRAM_UPDATE = "https://" + HOST + "/Program/PROGRAM_UPDATE";
	}

	public static class Personal {
		public static final String AUTHOR_VERIFY_INFO = "https://" + HOST + "/Personal/AUTHOR_VERIFY_INFO";
		public static final String LIVE_STOP_INFO = "https://" + HOST + "/Personal/LIVE_STOP_INFO";
		public static final String PREPARE_INFO = "https://" + HOST + "/Personal/PREPARE_INFO";
		public static final String SHOW_PERSONAL = "https://" + HOST + "/Personal/SHOW_PERSONAL";
		public static final String STOP_LIVE = "https://" + HOST + "/Personal/STOP_LIVE";
		public static final String START_LIVE = "https://" + HOST + "/Personal/START_LIVE";
		public static final String n = "https://" + HOST + "/Personal/n";
	}

	public static class Nearby {
		public static final String CLOSE_ACCOST_TIP = "https://" + HOST + "/Nearby/CLOSE_ACCOST_TIP";
		public static final String LIKE_USER = "https://" + HOST + "/Nearby/LIKE_USER";
		public static final String NEARBY_LIKE_USERS = "https://" + HOST + "/Nearby/NEARBY_LIKE_USERS";
		public static final String SEND_RANDOM_ACCOST = "https://" + HOST + "/Nearby/SEND_RANDOM_ACCOST";
		public static final String d = "https://" + HOST + "/Nearby/d";
		public static final String h = "https://" + HOST + "/Nearby/h";
		public static final String nearbyPeople = "https://" + HOST + "/Nearby/nearbyPeople";
	}

	public static class Mission {
		public static final String GET_REWARD = "https://" + HOST + "/Mission/GET_REWARD";
		public static final String RECEIVE_AWARD = "https://" + HOST + "/Mission/RECEIVE_AWARD";
		public static final String REPORT_SCROLL = "https://" + HOST + "/Mission/REPORT_SCROLL";
		public static final String START_WATCH_TASK = "https://" + HOST + "/Mission/START_WATCH_TASK";
		public static final String TASK_LIST = "https://" + HOST + "/Mission/TASK_LIST";
		public static final String USER_EXP_MAP = "https://" + HOST + "/Mission/USER_EXP_MAP";
		public static final String b = "https://" + HOST + "/Mission/b";
	}

	public static class GRPC {
		public static final String Behavior = "https://" + HOST + "/GRPC/Behavior";
	}

	public static class FEED {
		public static final String ADD_COLLECTION = "https://" + HOST + "/FEED/ADD_COLLECTION";
		public static final String AUTHOR_COLLECTIONS = "https://" + HOST + "/FEED/AUTHOR_COLLECTIONS";
		public static final String BATCH_SECRET_ACK = "https://" + HOST + "/FEED/BATCH_SECRET_ACK";
		/** A page of a banner's videos (categoryid, tagid, offset, size). */
		public static final String BANNER_VIDEOS = "https://" + HOST + "/FEED/BANNER_VIDEOS";
		public static final String BatchCheckLiveStatus = "https://" + HOST + "/FEED/BatchCheckLiveStatus";
		/** The live a user holds now (uid): data.feed, absent when the user is not live. */
		public static final String CHECK_USER_IS_LIVING = "https://" + HOST + "/FEED/CHECK_USER_IS_LIVING";
		public static final String CHANGE_LIVE_MODE = "https://" + HOST + "/FEED/CHANGE_LIVE_MODE";
		public static final String COLLECTIONS = "https://" + HOST + "/FEED/COLLECTIONS";
		public static final String COLLECTION_FEEDS = "https://" + HOST + "/FEED/COLLECTION_FEEDS";
		public static final String COLLECTION_LIST = "https://" + HOST + "/FEED/COLLECTION_LIST";
		public static final String DELETE = "https://" + HOST + "/FEED/DELETE";
		public static final String DELETE_BARRAGE = "https://" + HOST + "/FEED/DELETE_BARRAGE";
		public static final String DELETE_COLLECTION = "https://" + HOST + "/FEED/DELETE_COLLECTION";
		public static final String DETAIL = "https://" + HOST + "/FEED/DETAIL";
		public static final String DYNAMIC_DETAIL = "https://" + HOST + "/FEED/DYNAMIC_DETAIL";
		/** Posts a dynamic: its text (content), media kind (type) and the uploaded files' addresses (urls, comma-separated). */
		public static final String PUBLISH_DYNAMIC = "https://" + HOST + "/FEED/PUBLISH_DYNAMIC";
		public static final String Event = "https://" + HOST + "/FEED/Event";
		public static final String FEEDS_BY_NAME = "https://" + HOST + "/FEED/FEEDS_BY_NAME";
		public static final String FEED_INFO = "https://" + HOST + "/FEED/FEED_INFO";
		public static final String FEED_POPULARIZE = "https://" + HOST + "/FEED/FEED_POPULARIZE";
		public static final String FOCUS = "https://" + HOST + "/FEED/FOCUS";
		public static final String FOLLOWS_FEED = "https://" + HOST + "/FEED/FOLLOWS_FEED";
		public static final String GUESS_LIKE = "https://" + HOST + "/FEED/GUESS_LIKE";
		public static final String GetFeed = "https://" + HOST + "/FEED/GetFeed";
		public static final String GetNewUserLiveFeeds = "https://" + HOST + "/FEED/GetNewUserLiveFeeds";
		public static final String HOT_FEED = "https://" + HOST + "/FEED/HOT_FEED";
		public static final String HOT_NEW_FEEDS = "https://" + HOST + "/FEED/HOT_NEW_FEEDS";
		public static final String TANGRAM_HOT = "https://" + HOST + "/FEED/TANGRAM_HOT";
		public static final String LIVE_GUIDE_STATISTICS = "https://" + HOST + "/FEED/LIVE_GUIDE_STATISTICS";
		public static final String MY_FOLLOW_LIVE = "https://" + HOST + "/FEED/MY_FOLLOW_LIVE";
		public static final String NAMED_FEED = "https://" + HOST + "/FEED/NAMED_FEED";
		/** A page of feeds near the user's last stored location (num, gender, offset, loc, refresh). */
		public static final String NEARBY_FEED = "https://" + HOST + "/FEED/NEARBY_FEED";
		/** A page of feeds at the given coordinates (lat, lng, gender, num, offset, refresh). */
		public static final String LOCATED_FEED = "https://" + HOST + "/FEED/LOCATED_FEED";
		/** A page of videos shot near the user (offset, size). */
		public static final String NEARBY_VIDEOS = "https://" + HOST + "/FEED/NEARBY_VIDEOS";
		public static final String NEW_HOT_FEED = "https://" + HOST + "/FEED/NEW_HOT_FEED";
		public static final String PAL_ROOM_FEED = "https://" + HOST + "/FEED/PAL_ROOM_FEED";
		public static final String PARTY_ROOM_FEED = "https://" + HOST + "/FEED/PARTY_ROOM_FEED";
		public static final String PARTY_ROOM_CATEGORIES = "https://" + HOST + "/FEED/PARTY_ROOM_CATEGORIES";
		/** Publishes a text with pictures (content, images: the uploaded addresses, comma-separated). */
		public static final String RECALL_MESSAGE = "https://" + HOST + "/FEED/RECALL_MESSAGE";
		public static final String RELATED = "https://" + HOST + "/FEED/RELATED";
		public static final String RELATE_ACTION = "https://" + HOST + "/FEED/RELATE_ACTION";
		public static final String RELATE_CANCEL = "https://" + HOST + "/FEED/RELATE_CANCEL";
		public static final String RELATED_FEED = "https://" + HOST + "/FEED/RELATED_FEED";
		public static final String RELATE_FEED = "https://" + HOST + "/FEED/RELATE_FEED";
		public static final String RELATE_INFO = "https://" + HOST + "/FEED/RELATE_INFO";
		public static final String RELATE_VIDEO = "https://" + HOST + "/FEED/RELATE_VIDEO";
		public static final String SEND_BARRAGE = "https://" + HOST + "/FEED/SEND_BARRAGE";
		public static final String SEND_COMMENT = "https://" + HOST + "/FEED/SEND_COMMENT";
		public static final String SEND_KEFU_MESSAGE = "https://" + HOST + "/FEED/SEND_KEFU_MESSAGE";
		public static final String SEND_MESSAGE = "https://" + HOST + "/FEED/SEND_MESSAGE";
		public static final String SEND_TEXT = "https://" + HOST + "/FEED/SEND_TEXT";
		public static final String SHARE_IMAGE = "https://" + HOST + "/FEED/SHARE_IMAGE";
		public static final String SORT_COLLECTIONS = "https://" + HOST + "/FEED/SORT_COLLECTIONS";
		public static final String TAG_FEEDS = "https://" + HOST + "/FEED/TAG_FEEDS";
		public static final String USER_EVENT = "https://" + HOST + "/FEED/USER_EVENT";
		public static final String USER_FEEDS = "https://" + HOST + "/FEED/USER_FEEDS";
		/** The feeds of a comma-separated list of video ids (ids). */
		public static final String VIDEOS_BY_IDS = "https://" + HOST + "/FEED/VIDEOS_BY_IDS";
		public static final String f = "https://" + HOST + "/FEED/f";
		public static final String t = "https://" + HOST + "/FEED/t";
		public static final String url = "https://" + HOST + "/FEED/url";
	}

	public static class Audit {
		public static final String HOT_FEED = "https://" + HOST + "/Audit/HOT_FEED";
		public static final String MEET_INDEX_URL = "https://" + HOST + "/Audit/MEET_INDEX_URL";
		public static final String NEARBY_DISCOVERY = "https://" + HOST + "/Audit/NEARBY_DISCOVERY";
		public static final String NEARBY_PEOPLE_AUDIT = "https://" + HOST + "/Audit/NEARBY_PEOPLE_AUDIT";
	}

	public static class ACTIVITY {
		public static final String LIVE_ROOM_CONFIG = "https://" + HOST + "/ACTIVITY/LIVE_ROOM_CONFIG";
		public static final String LUCKY_BAG_CONFIG = "https://" + HOST + "/ACTIVITY/LUCKY_BAG_CONFIG";
		public static final String TAKE_TAG = "https://" + HOST + "/ACTIVITY/TAKE_TAG";
		public static final String g = "https://" + HOST + "/ACTIVITY/g";
	}

	public static class p2p {
		public static final String ANCHOR_ACCEPT = "https://" + HOST + "/p2p/ANCHOR_ACCEPT";
		public static final String ANCHOR_REJECT = "https://" + HOST + "/p2p/ANCHOR_REJECT";
		public static final String AUTHOR_DETAIL = "https://" + HOST + "/p2p/AUTHOR_DETAIL";
		public static final String GET_LIST = "https://" + HOST + "/p2p/GET_LIST";
		public static final String GET_SETTING = "https://" + HOST + "/p2p/GET_SETTING";
		public static final String MENU_SETTING = "https://" + HOST + "/p2p/MENU_SETTING";
		public static final String P2P_COMMENT = "https://" + HOST + "/p2p/P2P_COMMENT";
		public static final String P2P_END = "https://" + HOST + "/p2p/P2P_END";
		public static final String P2P_INVITE = "https://" + HOST + "/p2p/P2P_INVITE";
		public static final String SYNC_SETTING = "https://" + HOST + "/p2p/SYNC_SETTING";
		public static final String SYNC_INVITE = "https://" + HOST + "/p2p/SYNC_INVITE";
		public static final String USER_CANCEL = "https://" + HOST + "/p2p/USER_CANCEL";
		public static final String USER_RECONFIRM = "https://" + HOST + "/p2p/USER_RECONFIRM";
	}

	public static class ZhifubaoVerification {
		public static final String FETCH_CERTIFY_ID = "https://" + HOST + "/ZhifubaoVerification/FETCH_CERTIFY_ID";
		public static final String NOTIFY_VERIFICATION_RESULT = "https://" + HOST + "/ZhifubaoVerification/NOTIFY_VERIFICATION_RESULT";
	}

	public static class Wall {
		public static final String CHANGE_AVATAR = "https://" + HOST + "/Wall/CHANGE_AVATAR";
		/** Saves the picture wall: pics, a JSON array of {img, width, height}. */
		public static final String SAVE_WALL = "https://" + HOST + "/Wall/SAVE_WALL";
	}

	public static class Vote {
		public static final String URL = "https://" + HOST + "/Vote/URL";
	}

	public static class VoiceLive {
		public static final String GET_BACKGROUNDS = "https://" + HOST + "/VoiceLive/GET_BACKGROUNDS";
		public static final String SET_BACKGROUND = "https://" + HOST + "/VoiceLive/SET_BACKGROUND";
	}

	public static class VirtualPK {
		public static final String PK_INFO = "https://" + HOST + "/VirtualPK/PK_INFO";
	}

	public static class UploadS3 {
		public static final String a = "https://" + HOST + "/UploadS3/a";
		public static final String b = "https://" + HOST + "/UploadS3/b";
		public static final String c = "https://" + HOST + "/UploadS3/c";
		public static final String UPLOAD = "https://" + HOST + "/UploadS3/UPLOAD";
	}

	public static class UploadOBS {
		public static final String a = "https://" + HOST + "/UploadOBS/a";
		public static final String b = "https://" + HOST + "/UploadOBS/b";
	}

	public static class USER {
		public static final String ADD_BLACK = "https://" + HOST + "/USER/ADD_BLACK";
		/** The user's new avatar (MeFragment's picker): the picture as base64 in "avatar". */
		public static final String AVATAR_UPLOAD = "https://" + HOST + "/USER/AVATAR_UPLOAD";
		public static final String BATCH_USER_INFO = "https://" + HOST + "/USER/BATCH_USER_INFO";
		public static final String BLACK_LIST = "https://" + HOST + "/USER/BLACK_LIST";
		public static final String CHECK_FOLLOW_STATUS = "https://" + HOST + "/USER/CHECK_FOLLOW_STATUS";
		public static final String CHECK_FRIENDS = "https://" + HOST + "/USER/CHECK_FRIENDS";
		public static final String FANS = "https://" + HOST + "/USER/FANS";
		public static final String FOLLOW = "https://" + HOST + "/USER/FOLLOW";
		public static final String FRIENDS = "https://" + HOST + "/USER/FRIENDS";
		public static final String PUSH_SETTING = "https://" + HOST + "/USER/PUSH_SETTING";
		public static final String REMOVE_BLACK = "https://" + HOST + "/USER/REMOVE_BLACK";
		public static final String UNFOLLOW = "https://" + HOST + "/USER/UNFOLLOW";
	}

	public static class TvRoom {
		public static final String ROOM_LIST = "https://" + HOST + "/TvRoom/ROOM_LIST";
	}

	public static class Tags {
		public static final String CHECK_VOICE_LABELS = "https://" + HOST + "/Tags/CHECK_VOICE_LABELS";
		public static final String GET_MY_LABELS = "https://" + HOST + "/Tags/GET_MY_LABELS";
		public static final String GET_USER_LABELS = "https://" + HOST + "/Tags/GET_USER_LABELS";
		public static final String SET_IMPRESSION_LABEL = "https://" + HOST + "/Tags/SET_IMPRESSION_LABEL";
		public static final String SET_MY_LABELS = "https://" + HOST + "/Tags/SET_MY_LABELS";
		public static final String SET_USER_LABELS = "https://" + HOST + "/Tags/SET_USER_LABELS";
	}

	public static class TOPIC {
		public static final String POST_VIDEO = "https://" + HOST + "/TOPIC/POST_VIDEO";
		public static final String PREPARE_LIVE = "https://" + HOST + "/TOPIC/PREPARE_LIVE";
		public static final String PUBLISH_VIDEO = "https://" + HOST + "/TOPIC/PUBLISH_VIDEO";
		public static final String RANK_FEED = "https://" + HOST + "/TOPIC/RANK_FEED";
		public static final String TAG_LIST = "https://" + HOST + "/TOPIC/TAG_LIST";
	}

	public static class Sun {
		public static final String a = "https://" + HOST + "/Sun/a";
		public static final String TASK_REWARD = "https://" + HOST + "/Sun/TASK_REWARD";
	}

	public static class SubscribePush {
		public static final String GET_SUBSCRIBE_PUSH = "https://" + HOST + "/SubscribePush/GET_SUBSCRIBE_PUSH";
		public static final String LIVE_REMIND = "https://" + HOST + "/SubscribePush/LIVE_REMIND";
		public static final String SUBSCRIBE_PUSH = "https://" + HOST + "/SubscribePush/SUBSCRIBE_PUSH";
	}

	public static class SquareWorldChat {
		public static final String GET_WORLD_CHAT_LIST = "https://" + HOST + "/SquareWorldChat/GET_WORLD_CHAT_LIST";
		public static final String GET_WORLD_CHAT_ROLL = "https://" + HOST + "/SquareWorldChat/GET_WORLD_CHAT_ROLL";
		public static final String URL = "https://" + HOST + "/SquareWorldChat/URL";
	}

	public static class SUD {
		public static final String GET_CODE = "https://" + HOST + "/SUD/GET_CODE";
	}

	public static class SHARE {
		public static final String QRCODE = "https://" + HOST + "/SHARE/QRCODE";
	}

	public static class SEARCH {
		public static final String CLICK_REPORT = "https://" + HOST + "/SEARCH/CLICK_REPORT";
		public static final String REPORT_CLICK = "https://" + HOST + "/SEARCH/REPORT_CLICK";
		public static final String SEARCH_ALL = "https://" + HOST + "/SEARCH/SEARCH_ALL";
		public static final String SEARCH_URL = "https://" + HOST + "/SEARCH/SEARCH_URL";
		public static final String SEARCH_USER = "https://" + HOST + "/SEARCH/SEARCH_USER";
		public static final String SUGGEST = "https://" + HOST + "/SEARCH/SUGGEST";
		public static final String SearchUser = "https://" + HOST + "/SEARCH/SearchUser";
		public static final String TAGS_BANNER = "https://" + HOST + "/SEARCH/TAGS_BANNER";
		public static final String URL = "https://" + HOST + "/SEARCH/URL";
		public static final String USER_SEARCH = "https://" + HOST + "/SEARCH/USER_SEARCH";
	}

	public static class RN {
		public static final String CHECK_UPDATE = "https://" + HOST + "/RN/CHECK_UPDATE";
	}

	public static class REPLY {
		public static final String ADD_COMMENT = "https://" + HOST + "/REPLY/ADD_COMMENT";
		public static final String COMMENTS = "https://" + HOST + "/REPLY/COMMENTS";
		public static final String DELETE_COMMENT = "https://" + HOST + "/REPLY/DELETE_COMMENT";
		public static final String FAVORITE_COMMENT = "https://" + HOST + "/REPLY/FAVORITE_COMMENT";
		public static final String UNFAVORITE_COMMENT = "https://" + HOST + "/REPLY/UNFAVORITE_COMMENT";
	}

	public static class PengPeng {
		public static final String PUBLISH_VIDEO = "https://" + HOST + "/PengPeng/PUBLISH_VIDEO";
	}

	public static class PartyRoom {
		public static final String b = "https://" + HOST + "/PartyRoom/b";
		public static final String c = "https://" + HOST + "/PartyRoom/c";
		public static final String d = "https://" + HOST + "/PartyRoom/d";
		public static final String e = "https://" + HOST + "/PartyRoom/e";
		public static final String f = "https://" + HOST + "/PartyRoom/f";
	}

	public static class Other {
		public static final String ANDROID_ID_STATISTIC = "https://" + HOST + "/Other/ANDROID_ID_STATISTIC";
		public static final String CHAT_HISTORY = "https://" + HOST + "/Other/CHAT_HISTORY";
		/** The cloud-control settings (CloudControlLoader): data holds each key with its value. */
		public static final String CLOUD_CONTROL = "https://" + HOST + "/Other/CLOUD_CONTROL";
		public static final String HISTORY_MESSAGE = "https://" + HOST + "/Other/HISTORY_MESSAGE";
		public static final String MODULE_CONFIG = "https://" + HOST + "/Other/MODULE_CONFIG";
		public static final String REPORT_PROBLEMS = "https://" + HOST + "/Other/REPORT_PROBLEMS";
		public static final String SHARE_CONTENT = "https://" + HOST + "/Other/SHARE_CONTENT";
		public static final String TIPS_GUIDE_URL = "https://" + HOST + "/Other/TIPS_GUIDE_URL";
	}

	public static class NewUser {
		public static final String CHARGE_ACTIVITY = "https://" + HOST + "/NewUser/CHARGE_ACTIVITY";
		public static final String PACKAGE_INFO = "https://" + HOST + "/NewUser/PACKAGE_INFO";
	}

	public static class NETGRPC {
		public static final String Address = "https://" + HOST + "/NETGRPC/Address";
	}

	public static class MultiPk {
		public static final String CHANGE_LAYOUT = "https://" + HOST + "/MultiPk/CHANGE_LAYOUT";
		public static final String CONNECT = "https://" + HOST + "/MultiPk/CONNECT";
		public static final String END = "https://" + HOST + "/MultiPk/END";
		public static final String LINK_FAIL = "https://" + HOST + "/MultiPk/LINK_FAIL";
		/** The anchor's answer to a PK prompt (LinkPkAuchorManager): accept 1 or 0. */
		public static final String PK_TIP_ANSWER = "https://" + HOST + "/MultiPk/PK_TIP_ANSWER";
		/** The PK fight dialog's lists (LinkNetUtils): anchors to invite, past opponents. */
		public static final String PK_CANDIDATES = "https://" + HOST + "/MultiPk/PK_CANDIDATES";
		public static final String PK_RECORDS = "https://" + HOST + "/MultiPk/PK_RECORDS";
		/** Its anchor search (PKFightResultView), the invitation settings and the rules page. */
		public static final String PK_SEARCH = "https://" + HOST + "/MultiPk/PK_SEARCH";
		public static final String PK_OPTIONS = "https://" + HOST + "/MultiPk/PK_OPTIONS";
		public static final String PK_RULE = "https://" + HOST + "/MultiPk/PK_RULE";
		/** The gift PK invite dialog's friends (LinkNetUtils.getFriendLinks). */
		public static final String PK_FRIENDS = "https://" + HOST + "/MultiPk/PK_FRIENDS";
	}

	public static class MobileCheck {
		public static final String GET_CODE = "https://" + HOST + "/MobileCheck/GET_CODE";
		public static final String VERIFY_CODE = "https://" + HOST + "/MobileCheck/VERIFY_CODE";
	}

	public static class MemberCenter {
		public static final String CONFIG_VERSION = "https://" + HOST + "/MemberCenter/CONFIG_VERSION";
		public static final String LEVEL_LIST = "https://" + HOST + "/MemberCenter/LEVEL_LIST";
		public static final String PRIVILEGE_CONFIG = "https://" + HOST + "/MemberCenter/PRIVILEGE_CONFIG";
	}

	public static class MAP {
		public static final String FEEDS_BY_RELATE_IDS = "https://" + HOST + "/MAP/FEEDS_BY_RELATE_IDS";
		public static final String FEED_INFOS = "https://" + HOST + "/MAP/FEED_INFOS";
		public static final String NEARBY_PERSON = "https://" + HOST + "/MAP/NEARBY_PERSON";
	}

	public static class LiveCover {
		public static final String COVER_INFO = "https://" + HOST + "/LiveCover/COVER_INFO";
		public static final String COVER_SYNC = "https://" + HOST + "/LiveCover/COVER_SYNC";
	}

	public static class Laboratory {
		public static final String EVALUATE = "https://" + HOST + "/Laboratory/EVALUATE";
	}

	public static class LIVE {
		public static final String ADD_TEXT_STICKER = "https://" + HOST + "/LIVE/ADD_TEXT_STICKER";
		public static final String AUDIENCES = "https://" + HOST + "/LIVE/AUDIENCES";
		/** What a room that ended shows its viewer (NewFinishBean). */
		public static final String FINISH = "https://" + HOST + "/LIVE/FINISH";
		/** Hot words (ready-made comments) and the riddle offered above a room's input. */
		public static final String HOT_WORDS = "https://" + HOST + "/LIVE/HOT_WORDS";
		/** The AR red packet's schedule of a host (ARRedpacketManager.fetchSchedule). */
		public static final String AR_RED_PACKET_SCHEDULE = "https://" + HOST + "/LIVE/AR_RED_PACKET_SCHEDULE";
		/** The claim of a caught AR red packet (ARRedpacketManager.requestRedPacket). */
		public static final String AR_RED_PACKET_REQUEST = "https://" + HOST + "/LIVE/AR_RED_PACKET_REQUEST";
		public static final String LINK_ROOM_MODE = "https://" + HOST + "/LIVE/LINK_ROOM_MODE";
		public static final String LIVE_DURATION = "https://" + HOST + "/LIVE/LIVE_DURATION";
		public static final String PRAISE = "https://" + HOST + "/LIVE/PRAISE";
		/** The viewer's support of a played room (detail/SubmitTask): roomid, fav (1 after a sign-in). */
		public static final String SUPPORT = "https://" + HOST + "/LIVE/SUPPORT";
		/** A viewer's action on a host (service/UserActionReporter): action, uid. */
		public static final String USER_ACTION = "https://" + HOST + "/LIVE/USER_ACTION";
		/** The stream settings of the anchor's next live (PrepareMainFragment): sn, sig, playKey, relayId, servers, location. */
		public static final String PREPARE_UPLOAD = "https://" + HOST + "/LIVE/PREPARE_UPLOAD";
		/** The anchor's live started (LivingActivity): room, title, place; answers the live's room id. */
		public static final String START_UPLOAD = "https://" + HOST + "/LIVE/START_UPLOAD";
		/** The anchor's live ended: answers its figures (viewers, likes, follows). */
		public static final String STOP_UPLOAD = "https://" + HOST + "/LIVE/STOP_UPLOAD";
		/** A live announced for a picked time (PickToTimeImgActivity): title, start_time, cover, share_weibo. */
		public static final String PICK_TIME_SUBMIT = "https://" + HOST + "/LIVE/PICK_TIME_SUBMIT";
		/** The anchor blew a kiss back to the room. */
		public static final String KISS_UPLOAD = "https://" + HOST + "/LIVE/KISS_UPLOAD";
		/** A comment sent into a live room. */
		public static final String SEND_COMMENT = "https://" + HOST + "/LIVE/SEND_COMMENT";
		public static final String REPORT_STICKER = "https://" + HOST + "/LIVE/REPORT_STICKER";
		public static final String RIDDLE_GUESS = "https://" + HOST + "/LIVE/RIDDLE_GUESS";
		/** A live room forwarded to the viewer's fans (ForwardTask): answers data.fans_num. */
		public static final String FORWARD = "https://" + HOST + "/LIVE/FORWARD";
		/** A live room reported by a viewer (ReportTask). */
		public static final String REPORT = "https://" + HOST + "/LIVE/REPORT";
		public static final String WORLD_CHAT_LIST = "https://" + HOST + "/LIVE/WORLD_CHAT_LIST";
	}

	public static class LASHOU {
		public static final String ENTER_ROOM = "https://" + HOST + "/LASHOU/ENTER_ROOM";
		public static final String JOIN_REPORT = "https://" + HOST + "/LASHOU/JOIN_REPORT";
		public static final String JOIN_ROOM = "https://" + HOST + "/LASHOU/JOIN_ROOM";
		public static final String RANK_HIDE_URL = "https://" + HOST + "/LASHOU/RANK_HIDE_URL";
	}

	public static class ImPresetCopywriter {
		public static final String ADD_PRESET = "https://" + HOST + "/ImPresetCopywriter/ADD_PRESET";
		public static final String BY_CONTENT = "https://" + HOST + "/ImPresetCopywriter/BY_CONTENT";
		public static final String BY_ID = "https://" + HOST + "/ImPresetCopywriter/BY_ID";
		public static final String LIST = "https://" + HOST + "/ImPresetCopywriter/LIST";
		public static final String REPLACE = "https://" + HOST + "/ImPresetCopywriter/REPLACE";
	}

	public static class HotCard {
		public static final String DISLIKECOVER = "https://" + HOST + "/HotCard/DISLIKECOVER";
		public static final String HOT_CARD = "https://" + HOST + "/HotCard/HOT_CARD";
	}

	public static class HOME {
		public static final String BANNER = "https://" + HOST + "/HOME/BANNER";
		public static final String STARTUP_ACTIONS = "https://" + HOST + "/HOME/STARTUP_ACTIONS";
	}

	public static class Hailiao {
		/** The "sea chat" guide: how many are online and the users being matched (HailiaoManager). */
		public static final String GUIDE_INFO = "https://" + HOST + "/Hailiao/GUIDE_INFO";
		/** Joins the sea chat from the live room of liveid. */
		public static final String JOIN = "https://" + HOST + "/Hailiao/JOIN";
	}

	public static class Guard {
		public static final String GUARDIAN_INFO = "https://" + HOST + "/Guard/GUARDIAN_INFO";
	}

	public static class Faceu {
		public static final String UPLOAD_STICKER_INFO = "https://" + HOST + "/Faceu/UPLOAD_STICKER_INFO";
		public static final String FACEU_LIST_GET = "https://" + HOST + "/Faceu/FACEU_LIST_GET";
	}

	public static class DEVICE {
		public static final String REPORT_URL = "https://" + HOST + "/DEVICE/REPORT_URL";
	}

	public static class CommentSet {
		public static final String addUrl = "https://" + HOST + "/CommentSet/addUrl";
		public static final String getFuncUrl = "https://" + HOST + "/CommentSet/getFuncUrl";
		public static final String getUrl = "https://" + HOST + "/CommentSet/getUrl";
	}

	public static class ChatMsg {
		public static final String INVITE_PUBLISH_FEED = "https://" + HOST + "/ChatMsg/INVITE_PUBLISH_FEED";
	}

	public static class Chat {
		public static final String GIF_ALBUM_LIST = "https://" + HOST + "/Chat/GIF_ALBUM_LIST";
		public static final String GIF_SEARCH = "https://" + HOST + "/Chat/GIF_SEARCH";
		public static final String USER_STATUS = "https://" + HOST + "/Chat/USER_STATUS";
	}

	public static class CharmLevel {
		public static final String URL = "https://" + HOST + "/CharmLevel/URL";
	}

	public static class Battle {
		public static final String a = "https://" + HOST + "/Battle/a";
		public static final String b = "https://" + HOST + "/Battle/b";
	}

	public static class BarGame {
		public static final String ACCEPT_GAME_INVITE = "https://" + HOST + "/BarGame/ACCEPT_GAME_INVITE";
		public static final String GAME_END = "https://" + HOST + "/BarGame/GAME_END";
		public static final String GAME_INVITE = "https://" + HOST + "/BarGame/GAME_INVITE";
		public static final String GAME_LIST = "https://" + HOST + "/BarGame/GAME_LIST";
		public static final String GET_GAME = "https://" + HOST + "/BarGame/GET_GAME";
		public static final String INVITE_GAME = "https://" + HOST + "/BarGame/INVITE_GAME";
		public static final String QUIT_GAME = "https://" + HOST + "/BarGame/QUIT_GAME";
		public static final String REJECT_GAME_INVITE = "https://" + HOST + "/BarGame/REJECT_GAME_INVITE";
		public static final String START_GAME = "https://" + HOST + "/BarGame/START_GAME";
	}

	public static class Bar {
		public static final String ACCEPT_DRINK = "https://" + HOST + "/Bar/ACCEPT_DRINK";
		public static final String ADD_VOICE = "https://" + HOST + "/Bar/ADD_VOICE";
		public static final String ANSWER_QUESTION = "https://" + HOST + "/Bar/ANSWER_QUESTION";
		public static final String BAR_CONFIG = "https://" + HOST + "/Bar/BAR_CONFIG";
		public static final String BAR_LIST = "https://" + HOST + "/Bar/BAR_LIST";
		public static final String BAR_OPTIONS = "https://" + HOST + "/Bar/BAR_OPTIONS";
		public static final String BAR_USERS = "https://" + HOST + "/Bar/BAR_USERS";
		public static final String BUY_PICKUP_CARD = "https://" + HOST + "/Bar/BUY_PICKUP_CARD";
		public static final String CANCEL_DRINK = "https://" + HOST + "/Bar/CANCEL_DRINK";
		public static final String CANCEL_INVITE = "https://" + HOST + "/Bar/CANCEL_INVITE";
		public static final String CHECK_INVITE = "https://" + HOST + "/Bar/CHECK_INVITE";
		public static final String CONFIG = "https://" + HOST + "/Bar/CONFIG";
		public static final String EDIT_INVITE = "https://" + HOST + "/Bar/EDIT_INVITE";
		public static final String EXPLAIN_URL = "https://" + HOST + "/Bar/EXPLAIN_URL";
		public static final String GET_INVITE = "https://" + HOST + "/Bar/GET_INVITE";
		public static final String HEART_LIST = "https://" + HOST + "/Bar/HEART_LIST";
		public static final String PICKUP_TASK = "https://" + HOST + "/Bar/PICKUP_TASK";
		public static final String REJECT_DRINK = "https://" + HOST + "/Bar/REJECT_DRINK";
		public static final String REJECT_INVITE = "https://" + HOST + "/Bar/REJECT_INVITE";
		public static final String ANSWER_SECRET = "https://" + HOST + "/Bar/ANSWER_SECRET";
		public static final String SECRET_URL = "https://" + HOST + "/Bar/SECRET_URL";
		public static final String SECRET_SHOW = "https://" + HOST + "/Bar/SECRET_SHOW";
		public static final String SEND_DRINK = "https://" + HOST + "/Bar/SEND_DRINK";
		public static final String SEND_BAR_REQUEST = "https://" + HOST + "/Bar/SEND_BAR_REQUEST";
		public static final String SEND_HEART = "https://" + HOST + "/Bar/SEND_HEART";
		public static final String SEND_INVITE_MESSAGE = "https://" + HOST + "/Bar/SEND_INVITE_MESSAGE";
		public static final String SEND_STAR = "https://" + HOST + "/Bar/SEND_STAR";
		public static final String SEND_WINE = "https://" + HOST + "/Bar/SEND_WINE";
		public static final String SET_ACOUSTICS = "https://" + HOST + "/Bar/SET_ACOUSTICS";
		public static final String SUID_INFO = "https://" + HOST + "/Bar/SUID_INFO";
		public static final String UPDATE_INVITE_DATA = "https://" + HOST + "/Bar/UPDATE_INVITE_DATA";
		public static final String UPDATE_USER_DATA = "https://" + HOST + "/Bar/UPDATE_USER_DATA";
		public static final String USER_CONFIG = "https://" + HOST + "/Bar/USER_CONFIG";
		public static final String USER_INFO = "https://" + HOST + "/Bar/USER_INFO";
		public static final String VOICE_TOPIC = "https://" + HOST + "/Bar/VOICE_TOPIC";
		public static final String WINE_STATUS_PAGE = "https://" + HOST + "/Bar/WINE_STATUS_PAGE";
	}

	public static class AudioAnalyze {
		public static final String CHECK_LIMIT = "https://" + HOST + "/AudioAnalyze/CHECK_LIMIT";
	}

	public static class AreaController {
		public static final String e = "https://" + HOST + "/AreaController/e";
	}

	public static class ActiveDialogPop {
		public static final String LIVE_POP = "https://" + HOST + "/ActiveDialogPop/LIVE_POP";
		public static final String REPORT_CLOSE = "https://" + HOST + "/ActiveDialogPop/REPORT_CLOSE";
		public static final String REPORT_POP = "https://" + HOST + "/ActiveDialogPop/REPORT_POP";
		public static final String UNLIVE_POP = "https://" + HOST + "/ActiveDialogPop/UNLIVE_POP";
	}

	public static class AchievementWall {
		public static final String ACHIEVEMENT_WALL = "https://" + HOST + "/AchievementWall/ACHIEVEMENT_WALL";
		public static final String MEDAL_LIST = "https://" + HOST + "/AchievementWall/MEDAL_LIST";
		public static final String a = "https://" + HOST + "/AchievementWall/a";
	}

	public static class PlayerSong {
		public static final String ORDERABLE_LIST = "https://" + HOST + "/PlayerSong/ORDERABLE_LIST";
		public static final String PLAY_CLOSE = "https://" + HOST + "/PlayerSong/PLAY_CLOSE";
		public static final String PLAY_FLASH = "https://" + HOST + "/PlayerSong/PLAY_FLASH";
		public static final String PLAY_NEXT = "https://" + HOST + "/PlayerSong/PLAY_NEXT";
		public static final String PLAY_PAUSE = "https://" + HOST + "/PlayerSong/PLAY_PAUSE";
		public static final String PLAY_REPORT = "https://" + HOST + "/PlayerSong/PLAY_REPORT";
		public static final String PLAY_START = "https://" + HOST + "/PlayerSong/PLAY_START";
		public static final String SONG_URL = "https://" + HOST + "/PlayerSong/SONG_URL";
	}
}
