package com.bralefen.user;

import android.content.SharedPreferences;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.NobleBean;
import com.bralefen.env.AppEnvLite;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user for the app's screens: the account record of UserUtilsLite ("user_info"
 * preferences), plus the updates the app makes to it (level).
 */
public class UserUtils {

	private static final UserUtils INSTANCE = new UserUtils();

	public static UserUtils getInstance() {
		return INSTANCE;
	}

	/** The region (country calling code) of the bound mobile number. */
	public String getMbRegion() {
		return string("mbregion");
	}

	public void setMbRegion(String region) {
		UserUtilsLite.putString("mbregion", region);
	}

	/** The name of the bound mobile number's region; empty until one is stored. */
	public String getMbRegionName() {
		return string("mbregion_name");
	}

	/** The bound mobile number. */
	public String getMbCode() {
		return string("mbcode");
	}

	public void setMbCode(String code) {
		UserUtilsLite.putString("mbcode", code);
	}

	public static String getUserId() {
		return UserUtilsLite.getUserId();
	}

	public static String getUid() {
		return UserUtilsLite.getUserId();
	}

	public static String getCurrentUserId() {
		return UserUtilsLite.getUserId();
	}

	/** Whether the user is the signed-in user (same uid); false when nobody or no uid is given. */
	public static boolean isSelf(com.bralefen.bean.AuchorBean user) {
		return user != null && isLogin() && !android.text.TextUtils.isEmpty(user.getUid())
				&& android.text.TextUtils.equals(user.getUid(), getUserId());
	}

	/**
	 * Whether the user hides the followings count: the privacy option "关注粉丝隐藏"
	 * (HiddenPrivilegeBean.OPTION_HIDDEN_FOLLOWINGS) is among the user's hidden profiles.
	 */
	public static boolean isFollowingsHidden(com.bralefen.bean.AuchorBean user) {
		return user != null && user.hidden_privilege != null && user.hidden_privilege.hidden_profiles != null
				&& user.hidden_privilege.hidden_profiles.containsKey(
						com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean.OPTION_HIDDEN_FOLLOWINGS);
	}

	/** The push settings' switches, each a preference of its own name, off by default. */
	public static boolean isPlaySound() {
		return com.bralefen.manager.PreferenceManagerLite.getBooleanPref("play_sound", false);
	}

	public static boolean isLiveRemindOpen() {
		return com.bralefen.manager.PreferenceManagerLite.getBooleanPref("live_remind_open", false);
	}

	public static boolean isLogin() {
		return UserUtilsLite.isLogin();
	}

	public static boolean isLoggedIn() {
		return UserUtilsLite.isLogin();
	}

	public static String getToken() {
		return UserUtilsLite.getToken();
	}

	public static String getUserName() {
		return UserUtilsLite.getUserNickname();
	}

	public static String getUserNickname() {
		return UserUtilsLite.getUserNickname();
	}

	public static String getUserAvatar() {
		return UserUtilsLite.getUserAvatar();
	}

	/** The chat bubble the user chose (empty: the default bubble). */
	public static String getChatBubble() {
		android.content.SharedPreferences p = UserUtilsLite.prefs();
		String value = p == null ? null : p.getString(KEY_CHAT_BUBBLE, "");
		return value == null ? "" : value;
	}

	static final String KEY_CHAT_BUBBLE = "chat_bubble";

	public static int getUserLevel() {
		return UserUtilsLite.getUserLevel();
	}

	/** Stores the user's exp (the gift panel's exp indicator adds a sent gift's exp). */
	public static void setUserExp(long exp) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		if (prefs != null) prefs.edit().putInt(UserUtilsLite.KEY_EXP, (int) exp).apply();
	}

	/** Stores the user's new level (after a level-up message or an answer). */
	public static void setUserLevel(int level) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		if (prefs != null) prefs.edit().putInt(UserUtilsLite.KEY_LEVEL, level).apply();
	}

	/** Stores how many level-1 fly screens (flying comments) the user may still send free. */
	public static void setFlyFreeNum(int freeNum) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		if (prefs != null) prefs.edit().putInt("fly_free_num", freeNum).apply();
	}

	/** How many fly-screen cards the user holds, as last stored. */
	public static int getFlyCardCount() {
		SharedPreferences prefs = UserUtilsLite.prefs();
		return prefs != null ? prefs.getInt("fly_card_count", 0) : 0;
	}

	/** Stores how many fly-screen cards the user holds (after a send uses some, or the server's answer). */
	public static void setFlyCardCount(int count) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		if (prefs != null) prefs.edit().putInt("fly_card_count", count).apply();
	}

	public static boolean isRealNameVerified() {
		return UserUtilsLite.isRealNameVerified();
	}

	/** Profile fields the user edits; each is stored under the key the server's answer uses. */
	public static void setNickname(String nickname) {
		UserUtilsLite.putString(UserUtilsLite.KEY_NICKNAME, nickname);
	}

	public static void setSignature(String signature) {
		UserUtilsLite.putString("signature", signature);
	}

	public static String getSignature() {
		return string("signature");
	}

	/** The user's shown tags (up to three texts, joined by commas). */
	public static void setMakingsTags(java.util.List<String> tags) {
		UserUtilsLite.putString("makings_tags", android.text.TextUtils.join(",", tags));
	}

	/** The tags shown when the user chose none: the first impressions others gave. */
	public static void setDefaultMakingsTags(java.util.List<String> tags) {
		UserUtilsLite.putString("default_makings_tags", android.text.TextUtils.join(",", tags));
	}

	/** The user's shown tags, as setMakingsTags kept them (empty when none). */
	public static java.util.List<String> getMakingsTags() {
		return tags("makings_tags");
	}

	/** The tags shown when the user chose none, as setDefaultMakingsTags kept them. */
	public static java.util.List<String> getDefaultTags() {
		return tags("default_makings_tags");
	}

	private static java.util.List<String> tags(String key) {
		String text = string(key);
		return text.isEmpty() ? new java.util.ArrayList<>() : java.util.Arrays.asList(text.split(","));
	}

	public static void setOccupation(String occupation) {
		UserUtilsLite.putString("occupation", occupation);
	}

	public static String getOccupation() {
		return string("occupation");
	}

	/** The account the "my info" page shows: the shown uid, else the user id. */
	public static String getAccountText() {
		String displayUid = UserUtilsLite.getDisplayUid();
		return android.text.TextUtils.isEmpty(displayUid) ? UserUtilsLite.getUserId() : displayUid;
	}

	/** The gender may be set once: not after the profile says it was set (is_modify_gender). */
	public static boolean canModifyGender() {
		return !bool("is_modify_gender");
	}

	/** The verification's review state (0 none, 1 in review, 2 refused, 3 passed, 5 expired). */
	public static int getVerifiedStatus() {
		SharedPreferences prefs = UserUtilsLite.prefs();
		return prefs != null ? prefs.getInt("verified_status", 0) : 0;
	}

	public static String getVerifiedApplyUrl() {
		return string("verified_apply_url");
	}

	public static String getCertificateUrl() {
		return string("certificate_url");
	}

	public static void setVerifiedCredentials(String credentials) {
		UserUtilsLite.putString("verified_credentials", credentials);
	}

	/** Whether a verified user's verification shows on the profile: a preference of its own name, off by default. */
	public static boolean isShowVerified() {
		return bool("show_verified");
	}

	public static void setShowVerified(boolean show) {
		putBoolean("show_verified", show);
	}

	/** Keeps what the "my info" page reads of the profile beside saveAuthorInfo's fields. */
	public static void updateAuthorInfo(com.bralefen.bean.AuchorMeBean bean) {
		if (bean == null) return;
		putBoolean("is_modify_gender", bean.is_modify_gender);
		com.bralefen.manager.PreferenceManagerLite.putBooleanPref(UserUtilsLite.getUserId() + "_is_voice_author", bean.is_voice_author);
	}

	/** Forgets both, before the tags are loaded again. */
	public static void clearMakingsTags() {
		UserUtilsLite.putString("makings_tags", "");
		UserUtilsLite.putString("default_makings_tags", "");
	}

	public static void setAstro(String astro) {
		UserUtilsLite.putString("astro", astro);
	}

	public static void setBirthday(String birthday) {
		UserUtilsLite.putString("birthday", birthday);
	}

	public static String getBirthday() {
		return string("birthday");
	}

	public static void setLocation(String location) {
		UserUtilsLite.putString("location", location);
	}

	/** The gender as the server sends it ("F" or "M"), read back by UserUtilsLite.getUserGender. */
	public static void setGender(String gender) {
		UserUtilsLite.putString(UserUtilsLite.KEY_GENDER, gender);
	}

	public static void setAvatar(String avatar) {
		UserUtilsLite.putString(UserUtilsLite.KEY_AVATAR, avatar);
	}

	public static void setAvatarM(String avatar) {
		UserUtilsLite.putString("avatar_m", avatar);
	}

	public static void setAvatarL(String avatar) {
		UserUtilsLite.putString("avatar_l", avatar);
	}

	public static void setAvatarO(String avatar) {
		UserUtilsLite.putString("avatar_o", avatar);
	}

	/** Whether the account has a password (set after a login, a password set, change or reset). */
	public static void setHasPassword(boolean hasPassword) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		if (prefs != null) prefs.edit().putBoolean("has_password", hasPassword).apply();
	}

	public static boolean hasPassword() {
		SharedPreferences prefs = UserUtilsLite.prefs();
		return prefs != null && prefs.getBoolean("has_password", false);
	}

	private static String string(String key) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		String value = prefs == null ? null : prefs.getString(key, "");
		return value == null ? "" : value;
	}

	/** The nearby page's default tab, as the server's nearby settings name it. */
	public static void setNearbyDefaultTab(String tab) {
		UserUtilsLite.putString("nearby_default_tab", tab);
	}

	public static String getChannel() {
		return AppEnvLite.getChannel();
	}

	/** Whether the account was created by its last login ("isnew" of the login answer). */
	public static void setIsNew(boolean isNew) {
		putBoolean("isnew", isNew);
	}

	public static boolean isNew() {
		SharedPreferences prefs = UserUtilsLite.prefs();
		return prefs != null && prefs.getBoolean("isnew", false);
	}

	/** Whether the account still counts as a newcomer ("newbiew" of the login answer). */
	public static void setNewbie(boolean newbie) {
		putBoolean("newbie", newbie);
	}

	/** How the user signed in: "mobile" or a platform's name. */
	public static void setSource(String source) {
		UserUtilsLite.putString("source", source);
	}

	public static String getSource() {
		return string("source");
	}

	/** The mobile number the user signed in with. */
	public static void setRid(String rid) {
		UserUtilsLite.putString("rid", rid);
	}

	/** Whether a mobile number is bound to the account. */
	public static void setHasMb(boolean hasMb) {
		putBoolean("hasmb", hasMb);
	}

	/** Whether a mobile number is bound to the account (as setHasMb kept it). */
	public static boolean hasBoundPhone() {
		return bool("hasmb");
	}

	/** When the account was created (seconds, "addtime" of the login answer). */
	public static void setAddTime(long addTime) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		if (prefs != null) prefs.edit().putLong("addtime", addTime).apply();
	}

	/** Preference holding the signed-in user's "noble" object (JSON text) from the login answer. */
	public static final String KEY_NOBLE = "noble";

	/** Stores the user's "noble" object; null removes it (a user without noble rank). */
	public static void setNoble(JSONObject noble) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		if (prefs == null) return;
		if (noble == null) prefs.edit().remove(KEY_NOBLE).apply();
		else prefs.edit().putString(KEY_NOBLE, noble.toString()).apply();
	}

	private static JSONObject noble() {
		SharedPreferences prefs = UserUtilsLite.prefs();
		String text = prefs == null ? null : prefs.getString(KEY_NOBLE, null);
		if (text == null || text.isEmpty()) return null;
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The signed-in user's noble id, or "" without noble rank. */
	public static String getNobleId() {
		JSONObject noble = noble();
		return noble == null ? "" : noble.optString("id", "");
	}

	/**
	 * The signed-in user as an author, as CreateAuthorBeanHelper builds it, with the noble rank of the
	 * login answer; an empty bean when nobody is signed in.
	 */
	public static AuchorBean getMyAuchorBean() {
		AuchorBean bean = CreateAuthorBeanHelper.createFromUser(false);
		JSONObject noble = noble();
		if (UserUtilsLite.isLogin() && noble != null) {
			NobleBean nobleBean = new NobleBean();
			nobleBean.id = noble.optString("id", "");
			nobleBean.icon = noble.optString("icon", "");
			nobleBean.mystery_online = noble.optBoolean("mystery_online");
			nobleBean.mystery_id = noble.optString("mystery_id", "");
			bean.noble = nobleBean;
		}
		return bean;
	}

	/** {@link #getMyAuchorBean} under the name the joined fans groups list calls. */
	public static AuchorBean getUserInfo() {
		return getMyAuchorBean();
	}

	/** {@link #getMyAuchorBean} under the name the chat rows and the live room call. */
	public static AuchorBean getCurrentUser() {
		return getMyAuchorBean();
	}

	/** True when the signed-in user holds a noble rank (an id other than empty or 0). */
	public static boolean isNoble() {
		String id = getNobleId();
		return !id.isEmpty() && !"0".equals(id);
	}

	/** Whether the signed-in noble has switched on mystery (hidden) online. */
	public static boolean getMysteryOnline() {
		JSONObject noble = noble();
		return noble != null && noble.optBoolean("mystery_online");
	}

	/** A noble who is mystery online does not see their own join shown in the room. */
	public static boolean shouldHideSelfJoin() {
		return isNoble() && getMysteryOnline();
	}

	/** The id the signed-in noble shows while mystery online, or "". */
	public static String getMysteryId() {
		JSONObject noble = noble();
		return noble == null ? "" : noble.optString("mystery_id", "");
	}

	/** Key of the invisible (hidden online state) option in the user options sent to the server. */
	public static final String KEY_INVISIBLE = "invisible";

	/** Whether users the signed-in user does not follow may still send private messages. */
	public static boolean isFollowedSixinOn() {
		return bool("option_followed_sixin");
	}

	public static void setFollowedSixinOn(boolean on) {
		putBoolean("option_followed_sixin", on);
	}

	/** Whether users the signed-in user does not follow may still send gifts in private chat. */
	public static boolean isFollowedGiftOn() {
		return bool("option_followed_gift");
	}

	public static void setFollowedGiftOn(boolean on) {
		putBoolean("option_followed_gift", on);
	}

	/** Whether the signed-in user turns say-hello messages away. */
	public static boolean isRejectSayHi() {
		return bool("rejectSayHi");
	}

	public static void setRejectSayHi(boolean reject) {
		putBoolean("rejectSayHi", reject);
	}

	/** The signed-in user's member grade code (the key of VipMemberManager's privilege configs), or "". */
	public static String getVipMember() {
		SharedPreferences prefs = UserUtilsLite.prefs();
		String grade = prefs == null ? null : prefs.getString("vip_member", "");
		return grade == null ? "" : grade;
	}

	/** Whether the signed-in user has switched on the low-key entry (option_hidden_room_access). */
	public static boolean isLowAccessOn() {
		return bool(HiddenPrivilegeBean.OPTION_HIDDEN_ROOM_ACCESS);
	}

	/** Whether the signed-in user has switched on mystery man (option_mystery_man). */
	public static boolean isMysteryManOn() {
		return bool(HiddenPrivilegeBean.OPTION_MYSTERY_MAN);
	}

	/** Whether the signed-in user hides the online state from others. */
	public static boolean isInvisible() {
		return bool(KEY_INVISIBLE);
	}

	public static void setInvisible(boolean invisible) {
		putBoolean(KEY_INVISIBLE, invisible);
	}

	/** Whether the box of a friend's PK invite is ticked (saved each time the box is set). */
	public static void setPkInviteChecked(boolean checked) {
		putBoolean("pk_invite_checked", checked);
	}

	private static boolean bool(String key) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		return prefs != null && prefs.getBoolean(key, false);
	}

	private static void putBoolean(String key, boolean value) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		if (prefs != null) prefs.edit().putBoolean(key, value).apply();
	}

	private static <T> T jsonPref(String key, Class<T> type) {
		String text = string(key);
		if (text.isEmpty()) return null;
		return com.engine.utils.JSONUtils.fromJson(type, text);
	}

	/** The equipments stored with the signed-in user, or null. */
	public static com.bralefen.bean.equipments.EquipmentsBean getEquipments() {
		return jsonPref("equipments", com.bralefen.bean.equipments.EquipmentsBean.class);
	}

	/** The hidden privileges stored with the signed-in user, or null. */
	public static com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean getHiddenPrivilege() {
		return jsonPref("hidden_privilege", com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean.class);
	}

	/** How the signed-in user's display uid is shown, or null. */
	public static com.bralefen.bean.DisplayUidInfoBean getDisplayUidInfo() {
		return jsonPref("display_uid_info", com.bralefen.bean.DisplayUidInfoBean.class);
	}

	/** The signed-in user's tuhao (big spender) medal level; 0 without one. */
	public static int getTuhaoLevel() {
		SharedPreferences prefs = UserUtilsLite.prefs();
		return prefs == null ? 0 : prefs.getInt("tuhao", 0);
	}

	/** The privacy options the signed-in noble has switched on (option key to Y or N), or null. */
	public static java.util.HashMap<String, String> getNobleOptions() {
		JSONObject noble = noble();
		JSONObject options = noble == null ? null : noble.optJSONObject("options");
		if (options == null) return null;
		java.util.HashMap<String, String> map = new java.util.HashMap<>();
		for (java.util.Iterator<String> keys = options.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, options.optString(key));
		}
		return map;
	}

	/** The mystery skin of the signed-in noble, or null. */
	public static com.bralefen.bean.MysterySkinBean getMysterySkin() {
		JSONObject noble = noble();
		JSONObject skin = noble == null ? null : noble.optJSONObject("high_mystery_man_skin_info");
		return skin == null ? null : com.engine.utils.JSONUtils.fromJson(com.bralefen.bean.MysterySkinBean.class, skin.toString());
	}

	/** The chat-bubble background that the signed-in user wears in private and group chats. */
	public static String getIMChatBgUrl() {
		return getMyAuchorBean().getIMChatBgUrl();
	}

	/** The signed-in user as an author bean, from what the account keeps (empty when signed out). */
	public static com.bralefen.bean.AuchorBean getMyAuthor() {
		return com.bralefen.bean.CreateAuthorBeanHelper.createFromUser(false);
	}

	/** Whether the signed-in user has checked in today (the day kept under checkin_signed_day_UID as yyyyMMdd). */
	public static boolean isSignedToday() {
		String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
		return today.equals(com.bralefen.manager.PreferenceManager.getString("checkin_signed_day_" + getUserId()));
	}

	/** Whether the signed-in user has opened today's check-in gift box. */
	public static boolean isGiftOpened() {
		return com.bralefen.manager.PreferenceManager.getBoolean("checkin_gift_opened_" + getUserId(), false);
	}

	/** How many level-1 fly screens the user may still send free (setFlyFreeNum stores it). */
	public static int getFreeFlyCount() {
		SharedPreferences prefs = UserUtilsLite.prefs();
		return prefs != null ? prefs.getInt("fly_free_num", 0) : 0;
	}

	/** The signed-in user's noble rank: its id as a number, 0 without noble rank. */
	public static int getNobleLevel() {
		try {
			return Integer.parseInt(getNobleId());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whether the signed-in user's noble rank is online as a mystery man. */
	public static boolean isMysteryOnline() {
		JSONObject noble = noble();
		return noble != null && noble.optBoolean("mystery_online");
	}

	/** Whether the signed-in user is a member (has a member grade). */
	public static boolean isVipEnabled() {
		return !android.text.TextUtils.isEmpty(getVipMember());
	}
}
