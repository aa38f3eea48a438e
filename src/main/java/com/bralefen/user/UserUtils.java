package com.bralefen.user;

import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;

/**
 * The signed-in user for the app's screens: the account record of UserUtilsLite ("user_info"
 * preferences), plus the updates the app makes to it (level).
 */
public class UserUtils {

	public static String getUserId() {
		return UserUtilsLite.getUserId();
	}

	public static String getUid() {
		return UserUtilsLite.getUserId();
	}

	public static String getCurrentUserId() {
		return UserUtilsLite.getUserId();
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

	public static int getUserLevel() {
		return UserUtilsLite.getUserLevel();
	}

	/** Stores the user's new level (after a level-up message or an answer). */
	public static void setUserLevel(int level) {
		SharedPreferences prefs = UserUtilsLite.prefs();
		if (prefs != null) prefs.edit().putInt(UserUtilsLite.KEY_LEVEL, level).apply();
	}

	public static boolean isRealNameVerified() {
		return UserUtilsLite.isRealNameVerified();
	}

	public static String getChannel() {
		return AppEnvLite.getChannel();
	}
}
