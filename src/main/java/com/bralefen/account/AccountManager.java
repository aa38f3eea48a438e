package com.bralefen.account;

import android.content.SharedPreferences;

import com.bralefen.user.UserUtilsLite;

/**
 * The account signed in on this device: its state as UserUtilsLite keeps it, and signing out,
 * which forgets the stored account.
 */
public class AccountManager {

	private static final AccountManager INSTANCE = new AccountManager();

	public static AccountManager getInstance() {
		return INSTANCE;
	}

	public boolean isLogin() {
		return UserUtilsLite.isLogin();
	}

	public boolean isLoggedIn() {
		return UserUtilsLite.isLogin();
	}

	public String getToken() {
		return UserUtilsLite.getToken();
	}

	public String getNickname() {
		return UserUtilsLite.getUserNickname();
	}

	/** Signs out: the stored account (uid, token, profile) is removed. */
	public void logout() {
		SharedPreferences prefs = UserUtilsLite.accountPrefs();
		if (prefs != null) prefs.edit().clear().apply();
	}
}
