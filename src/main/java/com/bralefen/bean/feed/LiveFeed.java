/*
 * Holds one live-room entry of a feed list and moves it between JSON, Android Parcels and
 * in-memory copies. fromJSON takes the root object and its nested "feed" object, and parseSubJSON
 * fills this class's fields from both. The string and boolean room flags are packed into the
 * bitmask server_st, which the is…/has… accessors test and createFeedJSON writes back out. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. Short-video
 * preview data comes from feed_ext, or from a mirror field after unparcelling.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.engine.gson.Ignore;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.PrivacyInfo;
import com.bralefen.bean.Relay;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.link.LinkBean;
import com.bralefen.kmusic.bean.control.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveFeed extends BaseFocusFeed {
	/**
	 * Bit flags packed into server_st, one per room capability, in bits 0 to 11 (IS_VR = 0x1 up to
	 * IS_PARTY_ROOM = 0x800).
	 */
	private static final int IS_VR = 1 << 0;
	private static final int IS_PRIVACY = 1 << 1;
	private static final int IS_FACEU = 1 << 2;
	private static final int IS_INTERACTIVE = 1 << 3;
	private static final int ALL_LINK = 1 << 4;
	private static final int IS_SONG = 1 << 5;
	private static final int IS_GAME = 1 << 6;
	private static final int IS_OUTDOORS = 1 << 7;
	private static final int SHARE_REDPACKET = 1 << 8;
	private static final int PAUSED = 1 << 9;
	private static final int PR_LAYOUT = 1 << 10;
	private static final int IS_PARTY_ROOM = 1 << 11;

	// 派对房分组玩法：平铺、draw、whospy
	public static final String GROUP_PARTYROOM_NORMAL = "normal";
	/**
	 * Values compared against the inherited pr_type by the isGroupPartyRoom… checks.
	 */
	public static final String GROUP_PARTYROOM_DRAW = "draw";
	public static final String GROUP_PARTYROOM_WHOSPY = "whospy";

	/**
	 * Starts at 4, so every isSupport… check below passes on a fresh instance. parseSubJSON
	 * overwrites it with optInt, which gives 0 when the key is absent, and then every one of those
	 * checks fails.
	 */
	public int feature_level = 4;

	// 由 parseStr2Bit 解析出的直播能力位
	public int server_st = 0;
	public String device;
	public String network;
	public String jump_toast;
	private String sn;
	private String sn_ext;
	private String pull_url;					//原始播放地址
	private String public_room_pull_url;		//公共房用的主播观看地址
	private String encode;

	public LinkBean link;
	public int special_room;
	public int auto_entry_live_seconds;
	public RenqiRedPacketInfo share_redpacket_info;
	public PrivacyInfo privacy_info;
	public int positionInList;
	public boolean isRedPacket;
	@Ignore
	public Setting setting;

	@Ignore
	@Nullable
	public Relay relay;

	@Nullable
	private String corner_left;

	@Nullable
	private String corner_left_id;

	@Nullable
	private String corner_upper_half;

	@Nullable
	private String corner_upper_half_id;

	public String feedPopularizeName;//推广id
	public boolean hasRedPacket;
	public boolean isPRoom = false;
	public PRoomBean publicroominfo;
	public int replay_status;
	public String corner_text; // 角标文案
	public String is_flow_card; //是否走流量卡直播间。
	public boolean isSimpleUI;
	public boolean playInTopCarousel = true;
	public String publicroom;
	public String is_link; // 是否是连麦链接
	public String business_level_1; // 'live',             // 业务级别1
	public String business_level_2; // 'tpl',              // 业务级别2
	public String business_level_3; // 'fks',              // 业务级别3
	public String background;
	private String callback;
	private boolean isCallbackDone;
	private boolean isAudioMode;


	public boolean isBig;

	public int pictureRatioNum;

	public PkStatus pkStatus;
	public String pkId;
    ModeSetting mode_setting;
	public String trace;

	@Nullable
	public VideoFeed sub_video;

    public int hot_degree;
    public String left_hot_degree_icon;

	public TalentVideoInfo talent_video_info;
	/**
	 * The PK opponent's uid, nickname and avatar, read from the root object's "pkStatus" in
	 * parseSubJSON.
	 */
	public static class PkStatus implements Parcelable {
		String uid;
		String nickname;
		String avatar;

		public PkStatus(){}
		protected PkStatus(Parcel in) {
			uid = in.readString();
			nickname = in.readString();
			avatar = in.readString();
		}

		/**
		 * Returns null only for a null object; keys that are missing become empty strings through
		 * optString.
		 */
		public static PkStatus fromJSON(JSONObject json) {
			if(json == null){
				return null;
			}
			PkStatus substatus = new PkStatus();
			substatus.uid = json.optString("uid");
			substatus.nickname = json.optString("nickname");
			substatus.avatar = json.optString("avatar");
			return substatus;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order uid, nickname, avatar must match the reads in the Parcel constructor
			// above.
			dest.writeString(uid);
			dest.writeString(nickname);
			dest.writeString(avatar);
		}

		public static final Creator<PkStatus> CREATOR = new Creator<PkStatus>() {
			@Override
			public PkStatus createFromParcel(Parcel in) {
				return new PkStatus(in);
			}

			@Override
			public PkStatus[] newArray(int size) {
				return new PkStatus[size];
			}
		};
	}

	public LiveFeed() {
		super();
		// Sets the inherited type to 1 for live feeds; cloneFeed copies whatever value is current.
		type = 1;
	}

	/**
	 * Returns null when the "feed" object is missing, even if "author" parsed. Author is read from
	 * the root, and parseJSON then gets both the root and feed objects.
	 */
	public static LiveFeed fromJSON(JSONObject json) {
		if (null == json) {
			return null;
		}
		LiveFeed feed = new LiveFeed();
		JSONObject authorObj = json.optJSONObject("author");
		if (authorObj != null) {
			feed.author = JSONUtils.fromJson(AuchorBean.class, authorObj.toString());
		}
		JSONObject feedObj = json.optJSONObject("feed");
		if (feedObj == null) {
			return null;
		}
		feed.parseJSON(json, feedObj);
		return feed;
	}

	/**
	 * Each "Y" string flag, compared case-insensitively, sets its bit. pr_layout and is_party_room
	 * are read as JSON booleans instead. For example, is_vr "y" plus paused "Y" gives 0x1 | 0x200
	 * = 0x201.
	 */
	private static int parseStr2Bit(JSONObject feedObj){
		int result = 0;
		if("Y".equalsIgnoreCase(feedObj.optString("is_vr"))){
			result |= IS_VR;
		}
		if("Y".equalsIgnoreCase(feedObj.optString("is_privacy"))){
			result |= IS_PRIVACY;
		}
		if("Y".equalsIgnoreCase(feedObj.optString("is_faceu"))){
			result |= IS_FACEU;
		}
		if("Y".equalsIgnoreCase(feedObj.optString("is_interactive"))){
			result |= IS_INTERACTIVE;
		}
		if("Y".equalsIgnoreCase(feedObj.optString("all_link"))){
			result |= ALL_LINK;
		}
		if("Y".equalsIgnoreCase(feedObj.optString("is_song"))){
			result |= IS_SONG;
		}
		if("Y".equalsIgnoreCase(feedObj.optString("is_game"))){
			result |= IS_GAME;
		}
		if("Y".equalsIgnoreCase(feedObj.optString("is_outdoors"))){
			result |= IS_OUTDOORS;
		}
		if("Y".equalsIgnoreCase(feedObj.optString("share_redpacket_v2"))){
			result |= SHARE_REDPACKET;
		}
		if("Y".equalsIgnoreCase(feedObj.optString("paused"))) {
			result |= PAUSED;
		}
		if(feedObj.optBoolean("pr_layout", false)) {
			result |= PR_LAYOUT;
		}
		if(feedObj.optBoolean("is_party_room", false)) {
			result |= IS_PARTY_ROOM;
		}
		return result;
	}

	/**
	 * Passes only when every bit in st is set in server_st, so a combined mask such as IS_VR |
	 * IS_GAME needs both flags.
	 */
	private boolean support(int st){
		return (server_st & st) == st;
	}

	public boolean isVR() {
		return support(IS_VR);
	}

	public boolean isPrivacy() {
		return support(IS_PRIVACY);
	}

	public boolean isFaceU() {
		return support(IS_FACEU);
	}

	public boolean isInteractive() {
		return support(IS_INTERACTIVE);
	}

	public boolean allLink() {
		// A stage-mode room (isMeta) reports false even when the all_link bit is set.
		return support(ALL_LINK) && !isMeta();
	}

	public boolean isSong() {
		return support(IS_SONG);
	}

	public boolean isGame() {
		return support(IS_GAME);
	}

	public boolean isOutdoors() {
		return support(IS_OUTDOORS);
	}

	public boolean hasShareRedpacket(){
		return support(SHARE_REDPACKET);
	}
	public boolean isPaused() {
		return support(PAUSED);
	}

	public boolean isPRLayout() {
		// Also true for a public room (isPRoom), whatever the PR_LAYOUT bit says.
		return support(PR_LAYOUT) || isPRoom;
	}

	public boolean isPartyRoom() {
		return support(IS_PARTY_ROOM);
	}

	public boolean isGroupPartyRoom() {
		// Needs the party-room bit and a pr_type equal to one of the three group values. Any other
		// pr_type gives false.
		return isPartyRoom() && (isGroupPartyRoomNormal() || isGroupPartyRoomDraw() || isGroupPartyRoomWhospy());
	}

	public boolean isGroupPartyRoomNormal() {
		return TextUtils.equals(GROUP_PARTYROOM_NORMAL, pr_type);
	}

	public boolean isGroupPartyRoomDraw() {
		return TextUtils.equals(GROUP_PARTYROOM_DRAW, pr_type);
	}

	public boolean isGroupPartyRoomWhospy() {
		return TextUtils.equals(GROUP_PARTYROOM_WHOSPY, pr_type);
	}


	/**
	 * 0xfdff has every one of the low 16 bits set except bit 9 (0x200, PAUSED). Clearing with it
	 * keeps the other flags, which all sit in bits 0 to 11.
	 */
	public void setPause(boolean isOn) {
		if (isOn) {
			server_st |= PAUSED;
		} else {
			server_st &= 0xfdff;
		}
	}

	/**
	 * A non-empty sn_ext takes priority over sn. For example, sn "a" with sn_ext "b" returns "b",
	 * and sn_ext "" returns "a".
	 */
	public String getSn() {
		if (TextUtils.isEmpty(sn_ext)) {
			return sn;
		}
		return sn_ext;
	}

	/**
	 * Writes only sn_ext, so a value set here overrides the parsed sn in getSn but not in
	 * getMixSn.
	 */
	public void setSn(String sn) {
		this.sn_ext = sn;
	}


	/**
	 * Priority is the reverse of getSn: sn "a" with sn_ext "b" returns "a", and sn "" falls back
	 * to sn_ext.
	 */
	public String getMixSn() {
		if (TextUtils.isEmpty(sn)) {
			return sn_ext;
		} else {
			return sn;
		}
	}

	public String getPull_url() {
		return pull_url;
	}

	public void setPull_url(String pull_url) {
		this.pull_url = pull_url;
	}

	public void setPublic_room_pull_url(String public_room_pull_url) {
		this.public_room_pull_url = public_room_pull_url;
	}

	public String getPublic_room_pull_url() {
		return public_room_pull_url;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public boolean isServerStValid(){
		// False whenever no flag bit is set, which includes a room whose flags all arrived as "N"
		// or were left out.
		return server_st != 0;
	}

	/**
	 * Copies field by field, so reference fields such as author, link and relay are shared with
	 * the original. Fields not assigned here, such as mode_setting, feed_ext, pkStatus and
	 * callback, keep their constructor defaults in the copy.
	 */
	public LiveFeed cloneFeed() {
		LiveFeed feed = new LiveFeed();
		feed.type = type;
		feed.relateid = relateid;
		feed.prohibit_play_in_list = prohibit_play_in_list;
		feed.force_play_in_list = force_play_in_list;
		feed.creatime = creatime;
		feed.author = author;
		feed.lat = lat;
		feed.lng = lng;
		feed.show_type = show_type;
		feed.distance = distance;
		feed.title = title;
		feed.image = image;
		feed.praises = praises;
		feed.watches = watches;
		feed.current_heat = current_heat;
		feed.reposts = reposts;
		feed.replies = replies;
		feed.favorited = favorited;
		feed.publishtime = publishtime;
		feed.location = location;
		feed.width = width;
		feed.height = height;
		feed.ss_width = ss_width;
		feed.ss_height = ss_height;
		feed.labels = labels;
		feed.sign = sign;
		feed.corner_big = corner_big;
		feed.corner_small = corner_small;
		feed.corner_full = corner_full;
		feed.corner_full_big = corner_full_big;
		feed.extra_tag = extra_tag;
		feed.live_cate = live_cate;
		feed.cate_icon = cate_icon;
		feed.recommend = recommend;
		feed.school = school;
		feed.pointType = pointType;
		feed.showDistance = showDistance;
		feed.is_hide = is_hide;

		feed.device = device;
		feed.network = network;
		feed.jump_toast = jump_toast;
		feed.sn = sn;
		feed.sn_ext = sn_ext;
		feed.pull_url = pull_url;
		feed.public_room_pull_url = public_room_pull_url;
		feed.encode = encode;
		feed.link = link;
		feed.special_room = special_room;
		feed.auto_entry_live_seconds = auto_entry_live_seconds;
		feed.feature_level = feature_level;
		feed.share_redpacket_info = share_redpacket_info;
		feed.privacy_info = privacy_info;
		feed.positionInList = positionInList;
		feed.isRedPacket = isRedPacket;
		feed.server_st = server_st;
		feed.setting = setting;
		feed.relay = relay;
		feed.publicroominfo = publicroominfo;
		feed.replay_status = replay_status;
		feed.corner_text = corner_text;
		feed.tjdot = tjdot;
		feed.is_flow_card = is_flow_card;
		feed.isSimpleUI = isSimpleUI;
		feed.isPRoom = isPRoom;
		feed.publicroom = publicroom;
		feed.is_link = is_link;
		feed.business_level_1 = business_level_1;
		feed.business_level_2 = business_level_2;
		feed.business_level_3 = business_level_3;
		feed.background = background;
		feed.trace = trace;
		feed.hot_degree = hot_degree;
		feed.left_hot_degree_icon = left_hot_degree_icon;
		feed.firstSource = firstSource;
		feed.secondSource = secondSource;
		feed.rankNum = rankNum;
		return feed;

	}
	@Deprecated
	public int getInviteType() {
		return inviteType;
	}

	@Deprecated
	public void setInviteType(int inviteType) {
		this.inviteType = inviteType;
	}

	@Deprecated
	public boolean isFromInvite() {
		return fromInvite;
	}

	@Deprecated
	public void setFromInvite(boolean fromInvite) {
		this.fromInvite = fromInvite;
	}


	private boolean fromInvite;
	private int inviteType;

	@Override
	protected JSONObject createFeedJSON() {
		// Rebuilds the feed keys that parseSubJSON reads, so the output can be parsed again. Flags
		// are written only when set, as "Y" or true.
		JSONObject json = super.createFeedJSON();
		try {
			json.put("device",device);
			json.put("network",network);
			json.put("jump_toast",jump_toast);
			json.put("sn",sn);
			json.put("sn_ext",sn_ext);
			json.put("pull_url",pull_url);
			json.put("public_room_pull_url",public_room_pull_url);
			json.put("encode",encode);
			json.put("special_room",special_room);
			json.put("auto_entry_live_seconds",auto_entry_live_seconds);
			json.put("feature_level",feature_level);
			if(isPrivacy()){
				json.put("is_privacy","Y");
			}
			if(isVR()){
				json.put("is_vr","Y");
			}
			if(isFaceU()){
				json.put("is_faceu","Y");
			}
			if(isInteractive()){
				json.put("is_interactive","Y");
			}
			// Goes through allLink(), so a stage-mode room writes no all_link even if the bit was
			// parsed.
			if(allLink()){
				json.put("all_link","Y");
			}
			if(isSong()){
				json.put("is_song","Y");
			}
			if(isGame()){
				json.put("is_game","Y");
			}
			if(isOutdoors()){
				json.put("is_outdoors","Y");
			}

			if(hasShareRedpacket()) {
				json.put("share_redpacket_v2","Y");
			}
			if(isPaused()) {
				json.put("paused","Y");
			}
			// Goes through isPRLayout(), so a public room writes pr_layout true and sets PR_LAYOUT
			// when the JSON is parsed again.
			if(isPRLayout()) {
				json.put("pr_layout",true);
			}

			if(isPartyRoom()) {
				json.put("is_party_room", true);
			}
			if(link != null){
				json.put("link", JSONUtils.toJson(link));
			}
			if(share_redpacket_info != null){
				json.put("share_redpacket_info", JSONUtils.toJson(share_redpacket_info));
			}
			if(privacy_info != null){
				json.put("privacy_info", JSONUtils.toJson(privacy_info));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject toJSON() {
		// relay and setting are read from the root object in parseSubJSON, so they are written
		// here rather than among the feed keys.
		JSONObject json = super.toJSON();
		try {
			if (relay != null) {
				json.put("relay", JSONUtils.toJson(relay));
			}
			if (setting != null) {
				json.put("setting", JSONUtils.toJson(setting));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void parseSubJSON(JSONObject rootJson, JSONObject feedJson) {
		device = feedJson.optString("device");
		network = feedJson.optString("network");
		// jump_toast is the one value here whose read is guarded by a null check on rootJson.
		if (rootJson != null){
			jump_toast = rootJson.optString("jump_toast");
		}
		sn = feedJson.optString("sn");
		sn_ext = feedJson.optString("sn_ext");
		pull_url = feedJson.optString("pull_url");
		public_room_pull_url = feedJson.optString("public_room_pull_url");
		encode = feedJson.optString("encode");
		special_room = feedJson.optInt("special_room");
		auto_entry_live_seconds = feedJson.optInt("auto_entry_live_seconds");
		feature_level = feedJson.optInt("feature_level");
		hot_degree = feedJson.optInt("hot_degree");
		left_hot_degree_icon = feedJson.optString("left_hot_degree_icon");
		// Rebuilds the whole bitmask from this JSON, so an earlier setPause value is replaced.
		server_st = parseStr2Bit(feedJson);
		link = LinkBean.fromJSON(feedJson.optJSONObject("link"));
		share_redpacket_info = RenqiRedPacketInfo.fromJSON(feedJson.optJSONObject("share_redpacket_info"));
		privacy_info = PrivacyInfo.fromJSON(feedJson.optJSONObject("privacy_info"));
		replay_status = feedJson.optInt("replay_status");
		relay = Relay.fromJSON(rootJson.optJSONObject("relay"));
		setting = Setting.fromJSON(rootJson.optJSONObject(("setting")));
		corner_text = feedJson.optString("corner_text");
		is_flow_card = feedJson.optString("is_flow_card");
		publicroominfo = PRoomBean.fromJSON(feedJson.optJSONObject("publicroominfo"));
		publicroom = feedJson.optString("publicroom");
		is_link = feedJson.optString("is_link");
		business_level_1 = feedJson.optString("business_level_1");
		business_level_2 = feedJson.optString("business_level_2");
		business_level_3 = feedJson.optString("business_level_3");
		background = feedJson.optString("background");
		isAudioMode = feedJson.optBoolean("audio_mode");
		// Marks a public room when either the info object or the publicroom string is present. It
		// only ever sets the field to true here.
		if (publicroominfo != null || !TextUtils.isEmpty(publicroom)) {
			isPRoom = true;
		}
		isSimpleUI = rootJson.optBoolean("isSimpleUI");
		pkStatus = PkStatus.fromJSON(rootJson.optJSONObject("pkStatus"));
		JSONObject mode_Obj = feedJson.optJSONObject("mode_setting");
		if (mode_Obj != null) {
			mode_setting = JSONUtils.fromJson(ModeSetting.class, mode_Obj.toString());
		}

		trace = feedJson.optString("trace");
        // After parsing, getShortVideoPreviewContent, getSubIcon and getSubTitle read from this
        // object.
        feed_ext = LiveFeedExtKt.parseLiveFeedExt(feedJson.optJSONObject("feed_ext"));
		feedPopularizeName = feedJson.optString("feed_popularize_name");
		isBig = feedJson.optBoolean("is_big");
		pictureRatioNum = feedJson.optInt("picture_ratio_num");
		try {
			// sub_video is kept only when the parsed feed is a VideoFeed. On an exception the
			// stack trace is printed and any previous sub_video stays.
			if (rootJson.has("sub_video")) {
				BaseFeed bf = BaseFeed.fromJSON(rootJson.optJSONObject("sub_video"));
				if (bf != null && bf instanceof VideoFeed) {
					sub_video = (VideoFeed) bf;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		corner_upper_half = feedJson.optString("corner_upper_half");
		// Unlike the neighbouring corner keys, this one names an explicit empty default.
		corner_left = feedJson.optString("corner_left", "");
		corner_upper_half_id = feedJson.optString("corner_upper_half_id");
		corner_left_id = feedJson.optString("corner_left_id");
		talent_video_info = JSONUtils.fromJson(TalentVideoInfo.class, feedJson.optString("talent_video_info"));
	}

	/**
	 * Reads fields in exactly the same order as writeToParcel below. A field added to one method
	 * must be added at the same position in the other, or every later read shifts.
	 */
	protected LiveFeed(Parcel in, int flags) {
		super(in,flags);
		device = in.readString();
		network = in.readString();
		jump_toast = in.readString();
		sn = in.readString();
		sn_ext = in.readString();
		pull_url = in.readString();
		public_room_pull_url = in.readString();
		encode = in.readString();
		link = in.readParcelable(LinkBean.class.getClassLoader());
		special_room = in.readInt();
		auto_entry_live_seconds = in.readInt();
		feature_level = in.readInt();
		share_redpacket_info = in.readParcelable(RenqiRedPacketInfo.class.getClassLoader());
		privacy_info = in.readParcelable(PrivacyInfo.class.getClassLoader());
		positionInList = in.readInt();
		isRedPacket = in.readByte() != 0;
		server_st = in.readInt();
		setting = in.readParcelable(Setting.class.getClassLoader());
		relay = in.readParcelable(Relay.class.getClassLoader());
		publicroominfo = in.readParcelable(PRoomBean.class.getClassLoader());
		replay_status = in.readInt();
		corner_text = in.readString();
		tjdot = in.readString();
		is_flow_card = in.readString();
		isSimpleUI = in.readByte() != 0;
		isPRoom = in.readByte() != 0;
		publicroom = in.readString();
		is_link = in.readString();
		business_level_1 = in.readString();
		business_level_2 = in.readString();
		business_level_3 = in.readString();
		background = in.readString();
		callback = in.readString();
		isCallbackDone = in.readByte() != 0;
		isAudioMode = in.readByte() != 0;
		mode_setting = in.readParcelable(ModeSetting.class.getClassLoader());
		trace = in.readString();
		isDistributeUser = in.readInt();
		hot_degree = in.readInt();
		left_hot_degree_icon = in.readString();
		fromWhere = in.readString();
		clearFromAfterUse = in.readByte() != 0;
		talent_video_info = in.readParcelable(TalentVideoInfo.class.getClassLoader());
		// Fills the mirror rather than feed_ext, which is not carried in the parcel, so the
		// preview survives when an object crosses a Parcel.
		shortVideoPreviewContentParcelMirror = in.readParcelable(ShortVideoPreviewContent.class.getClassLoader());

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass fields come first, matching the super(in, flags) call in the constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(this.device);
		dest.writeString(this.network);
		dest.writeString(this.jump_toast);
		dest.writeString(this.sn);
		dest.writeString(this.sn_ext);
		dest.writeString(this.pull_url);
		dest.writeString(this.public_room_pull_url);
		dest.writeString(this.encode);
		dest.writeParcelable(this.link, flags);
		dest.writeInt(this.special_room);
		dest.writeInt(this.auto_entry_live_seconds);
		dest.writeInt(this.feature_level);
		dest.writeParcelable(this.share_redpacket_info, flags);
		dest.writeParcelable(this.privacy_info, flags);
		dest.writeInt(this.positionInList);
		dest.writeByte(this.isRedPacket ? (byte) 1 : (byte) 0);
		dest.writeInt(this.server_st);
		dest.writeParcelable(this.setting, flags);
		dest.writeParcelable(this.relay, flags);
		dest.writeParcelable(this.publicroominfo, flags);
		dest.writeInt(this.replay_status);
		dest.writeString(this.corner_text);
		dest.writeString(this.tjdot);
		dest.writeString(this.is_flow_card);
		dest.writeByte(this.isSimpleUI ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isPRoom ? (byte) 1 : (byte) 0);
		dest.writeString(this.publicroom);
		dest.writeString(this.is_link);
		dest.writeString(this.business_level_1);
		dest.writeString(this.business_level_2);
		dest.writeString(this.business_level_3);
		dest.writeString(this.background);
		dest.writeString(this.callback);
		dest.writeByte(this.isCallbackDone ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isAudioMode ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.mode_setting, flags);
		dest.writeString(this.trace);
		dest.writeInt(this.isDistributeUser);
		dest.writeInt(this.hot_degree);
		dest.writeString(this.left_hot_degree_icon);
		dest.writeString(this.fromWhere);
		dest.writeByte(this.clearFromAfterUse ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.talent_video_info,flags);
		// Writes the resolved preview (feed_ext first, otherwise the mirror), so a preview taken
		// from feed_ext is still there after unparcelling.
		dest.writeParcelable(getShortVideoPreviewContent(),flags);
	}

	public static final Creator<LiveFeed> CREATOR = new Creator<LiveFeed>() {
		@Override
		public LiveFeed createFromParcel(Parcel source) {
			// Reads one int ahead of the fields and hands it to the constructor as its flags
			// argument.
			return new LiveFeed(source,source.readInt());
		}

		@Override
		public LiveFeed[] newArray(int size) {
			return new LiveFeed[size];
		}
	};

	@Override
	public String getListId() {
		// Live feeds use relateid as their list identity.
		return relateid;
	}

	@Override
	public boolean filterLiveFeed() {
		return true;
	}
	public boolean isEmptyPullUrlRoom(){
		// optString yields "" rather than null for missing keys, so in practice the null checks
		// only matter for values set directly. The result is true only for business levels "live"
		// and "tpl".
		return business_level_1 != null
				&& business_level_2 != null
				&& business_level_1.equals("live")
				&& business_level_2.equals("tpl");
	}

	@Nullable
	public String getCorner_left() {
		return corner_left;
	}

	@Nullable
	public String getCorner_left_id() {
		return corner_left_id;
	}

	@Nullable
	public String getCorner_upper_half() {
		return corner_upper_half;
	}

	@Nullable
	public String getCorner_upper_half_id() {
		return corner_upper_half_id;
	}

	public boolean isMeta() {
		// True only when mode_setting, its ar and an ar_type equal to "stage" are all present.
		return null != mode_setting && null != mode_setting.ar && TextUtils.equals(mode_setting.ar.ar_type, "stage");
	}

	public String getArType() {
		// Gives "" when either mode_setting or its ar is missing.
		return mode_setting == null ? "" : mode_setting.ar == null ? "" : mode_setting.ar.ar_type;
	}

	@Nullable
	private LiveFeedExt feed_ext;

	/**
	 * 从 Parcel 恢复的短视频预览，feed_ext 为空时使用
	 */
	@Nullable
	private ShortVideoPreviewContent shortVideoPreviewContentParcelMirror;

	@Nullable
	public ShortVideoPreviewContent getShortVideoPreviewContent() {
		// feed_ext wins when present. The mirror is used only after unparcelling, when feed_ext is
		// null.
		return feed_ext != null ? feed_ext.getShort_video_preview() : shortVideoPreviewContentParcelMirror;
	}
	public String getSubIcon() {
		return feed_ext != null ? feed_ext.getSub_title_icon() : null;
	}
	@Nullable
	public String getSubTitle() {
		return feed_ext != null ? feed_ext.getSub_title_name() : null;
	}

	@Nullable
	public LiveFeedExt getFeed_ext() {
		return feed_ext;
	}

	public void setFeed_ext(@Nullable LiveFeedExt feed_ext) {
		this.feed_ext = feed_ext;

		// Drops the parcel mirror so a stale preview cannot resurface. Setting null here leaves no
		// preview at all.
		this.shortVideoPreviewContentParcelMirror = null;
	}

	public String getCallback() {
        return callback;
    }

	public void setCallback(String callback) {
		this.callback = callback;
    }

	public boolean isCallbackDone() {
		return isCallbackDone;
	}

	public void setCallbackDone(boolean callbackDone) {
		isCallbackDone = callbackDone;
	}


	public boolean isAudioMode() {
		return isAudioMode;
	}

	public boolean isSpecial(){
		// Only the exact value 1 counts. Any other value, including 0 from a missing key, means
		// not special.
		return special_room == 1;
	}

	public boolean enableActivityFold(){
		// Folding is disabled exactly when the room is a public room.
		return !isPRoom;
	}

    /**
     * 是否支持3D特效
     */
    public boolean isSupport3DGift() {
        // The feature_level thresholds form a ladder: over 0 allows Tuya gifts, over 1 3D, over 2
        // virtual gifts, and over 3 watching render. For example, level 2 passes the first two
        // checks only.
        return feature_level > 1;
    }
    /**
     * 是否支持虚拟礼物
     */
    public boolean isSupportVirtualGift() {
        return feature_level > 2;
    }

    /**
     * 是否支持看播渲染
     */
    public boolean isWatchingRender() {
        return feature_level > 3;
    }

    public boolean isSupportTuyaGift() {
        // The lowest rung, so any positive feature_level passes.
        return feature_level > 0;
    }
}
