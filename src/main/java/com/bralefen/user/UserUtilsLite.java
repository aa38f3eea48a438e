package com.bralefen.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

/**
 * The signed-in user as the shared code reads it: the account record that the login flow keeps
 * in the "user_info" preferences (uid, token, nickname, avatar, level, verification flags).
 * Without a token nobody is signed in.
 */
public class UserUtilsLite {

	public static final String PREFS = "user_info";
	public static final String KEY_UID = "uid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_EXP = "exp";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_REAL_NAME_VERIFIED = "real_name_verified";
	public static final String KEY_VERIFIED = "verified";
	public static final String KEY_SIGN = "sign";
	public static final String KEY_ROLE_ICON = "role_icon";

	/** The stored account record (for signing out). */
	public static SharedPreferences accountPrefs() {
		return prefs();
	}

	static SharedPreferences prefs() {
		Context context = AppEnvLite.getContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String string(String key) {
		SharedPreferences p = prefs();
		String value = p == null ? null : p.getString(key, "");
		return value == null ? "" : value;
	}

	private static int integer(String key) {
		SharedPreferences p = prefs();
		return p == null ? 0 : p.getInt(key, 0);
	}

	private static boolean bool(String key) {
		SharedPreferences p = prefs();
		return p != null && p.getBoolean(key, false);
	}

	/** The live-start reminder switch of the push settings: a preference of its own name, off by default. */
	public static boolean getLivePush() {
		return bool("live_push");
	}

	public static String getUserId() {
		return string(KEY_UID);
	}

	/** Whether the signed-in user's uid is one of uids (blanks around each ignored). */
	public static boolean isInList(String[] uids) {
		String uid = getUserId();
		if (uid == null || uid.isEmpty() || uids == null) {
			return false;
		}
		for (String item : uids) {
			if (item != null && uid.equals(item.trim())) {
				return true;
			}
		}
		return false;
	}

	/** The visitor id of this install: the fallback id where no uid or device id can be had. */
	public static String getGuestUid() {
		return com.bralefen.utils.youke.YoukeHelper.getGuestUid();
	}

	public static String getUserIdOrYouKeId() {
		return isLogin() ? getUserId() : com.bralefen.utils.youke.YoukeHelper.getGuestUid();
	}

	public static String getUid() {
		return getUserId();
	}

	public static String getMyUid() {
		return getUserId();
	}

	public static String currentUid() {
		return getUserId();
	}

	public static String getToken() {
		return string(KEY_TOKEN);
	}

	public static String getUserToken() {
		return getToken();
	}

	/** The uid that web pages get in their "userId" cookie. */
	public static String uploadUserNumInfo() {
		return getUserId();
	}

	/** The token that web pages get in their "token" cookie. */
	public static String uploadTokenInfo() {
		return getToken();
	}

	/** Signed in: a token and a uid are stored. */
	public static boolean isLogin() {
		return !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(getUserId());
	}

	/** The viewer's state on the empty pages: 1 signed in, 0 a guest. */
	public static int getUserState() {
		return isLogin() ? 1 : 0;
	}

	public static boolean isUserLogin() {
		return isLogin();
	}

	public static boolean isLoggedIn() {
		return isLogin();
	}

	public static String getUserNickname() {
		return string(KEY_NICKNAME);
	}

	public static String getNickname() {
		return getUserNickname();
	}

	public static String getUserName() {
		return getUserNickname();
	}

	/**
	 * The signed-in user's shown name, chosen as AuchorBean.getVerifiedName chooses a user's: the
	 * verified real name when there is one, else the nickname, each without line breaks.
	 */
	public static String getUserVerifiedName() {
		String realName = getVerifiedRealName();
		if (!TextUtils.isEmpty(realName)) {
			return realName.replace("\n", "");
		}
		String nickname = getUserNickname();
		return TextUtils.isEmpty(nickname) ? "" : nickname.replace("\n", "");
	}

	public static String getUserAvatar() {
		return string(KEY_AVATAR);
	}

	public static int getUserLevel() {
		return integer(KEY_LEVEL);
	}

	public static int getLevel() {
		return getUserLevel();
	}

	public static int getUserExp() {
		return integer(KEY_EXP);
	}

	/** The gender as the server sends it ("F" or "M", as AuchorBean.gender), or "" when none is stored. */
	public static String getUserGender() {
		return string(KEY_GENDER);
	}

	public static boolean isRealNameVerified() {
		return bool(KEY_REAL_NAME_VERIFIED);
	}

	public static boolean isUserVerified() {
		return bool(KEY_VERIFIED);
	}

	static void putString(String key, String value) {
		SharedPreferences p = prefs();
		if (p != null) p.edit().putString(key, value).apply();
	}

	/** Stores the token the server handed out (after a password change or reset). */
	public static void setToken(String token) {
		putString(KEY_TOKEN, token);
	}

	public static String getSign() {
		return string(KEY_SIGN);
	}

	/** Stores the request signature key the server handed out with the token. */
	public static void setSign(String sign) {
		putString(KEY_SIGN, sign);
	}

	/** Stores the role icon that a room's refresh-user-info chat hands out for this user. */
	public static void setRoleIcon(String roleIcon) {
		SharedPreferences p = prefs();
		if (p != null) {
			p.edit().putString(KEY_ROLE_ICON, roleIcon).apply();
		}
	}

	public static String getFakeUid() {
		return string("fake_uid");
	}

	public static String getDisplayUid() {
		return string("display_uid");
	}

	public static String getUserAvatarM() {
		return string("avatar_m");
	}

	public static String getUserAvatarL() {
		return string("avatar_l");
	}

	public static String getUserAstro() {
		return string("astro");
	}

	public static String getUserLocation() {
		return string("location");
	}

	public static boolean isNewbie() {
		return bool("newbie");
	}

	public static int getVerifiedType() {
		return integer("verified_type");
	}

	public static String getVerifiedRealName() {
		return string("verified_realname");
	}

	public static String getVerifiedCredentials() {
		return string("verified_credentials");
	}

	public static boolean isVerifiedOfficial() {
		return bool("verified_official");
	}

	/** Whether roleIcon is the role icon stored for this user (see setRoleIcon). */
	public static boolean isRoleIconMatched(String roleIcon) {
		return TextUtils.equals(string(KEY_ROLE_ICON), roleIcon == null ? "" : roleIcon);
	}

	/** Whether the signed-in user may comment where the comment check applies ("comment_allowed" of the user info). */
	public static boolean isCommentAllowed() {
		return bool("comment_allowed");
	}

	/**
	 * Whether the emperor worship effect may show in this live: not once it was turned off for the
	 * live ("emperor_worship_off_" + liveId).
	 */
	public static boolean needShowEmperorWorship(String liveId) {
		SharedPreferences p = prefs();
		return p == null || !p.getBoolean("emperor_worship_off_" + liveId, false);
	}

	/** Whether the me page shows the game center entry (the server's show_game_center, kept). */
	public static boolean isShowGameCenter() {
		SharedPreferences p = prefs();
		return p != null && p.getBoolean("show_game_center_" + getUserId(), false);
	}

	public static void setShowGameCenter(boolean show) {
		SharedPreferences p = prefs();
		if (p != null) p.edit().putBoolean("show_game_center_" + getUserId(), show).apply();
	}
}
