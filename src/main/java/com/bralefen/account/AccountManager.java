package com.bralefen.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;
import com.bralefen.router.UserRouterWrapper;
import com.bralefen.user.UserUtilsLite;

/**
 * The signed-in account as the screens read it. The user's own values come from the account
 * record that UserUtilsLite reads ("user_info" preferences); how the user signed in and the
 * settings toggles are kept beside it in the "account" preferences.
 */
public class AccountManager {

	private static final String PREFS = "account";
	private static final String KEY_LOGIN_TYPE = "login_type";
	private static final String KEY_LOGIN_PLATFORM = "login_platform";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_USER_TYPE = "user_type";
	private static final String KEY_FOCUS_TOGGLE = "focus_toggle";
	private static final String KEY_TROUBLE_TOGGLE = "trouble_toggle";
	private static final String KEY_FIRST_TIPS = "first_tips";
	/** The user type of a visitor who has not signed in. */
	private static final String GUEST = "youke";

	private static AccountManager instance;

	private final Context context;
	private final SharedPreferences prefs;

	public AccountManager(Context context) {
		this.context = context.getApplicationContext();
		this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager(AppEnvLite.getContext());
		}
		return instance;
	}

	/** The signed-in user as the me page shows it: id, name, avatar and signature from the account record. */
	public com.bralefen.main.me.UserBean getUser(Context context) {
		com.bralefen.main.me.UserBean user = new com.bralefen.main.me.UserBean();
		try {
			user.setUid(Integer.parseInt(UserUtilsLite.getUserId()));
		} catch (NumberFormatException e) {
			// a visitor has no numeric id
		}
		user.setNickname(UserUtilsLite.getUserNickname());
		user.setAvatar(UserUtilsLite.getUserAvatar());
		user.setSignature(UserUtilsLite.getSign());
		return user;
	}

	public String getUserId() {
		return UserUtilsLite.getUserId();
	}

	public String getUid() {
		return UserUtilsLite.getUserId();
	}

	public String getToken() {
		return UserUtilsLite.getToken();
	}

	public String getNickname() {
		return UserUtilsLite.getUserNickname();
	}

	public String getNickName() {
		return UserUtilsLite.getUserNickname();
	}

	public String getUserName() {
		return UserUtilsLite.getUserNickname();
	}

	public String getAvatar() {
		return UserUtilsLite.getUserAvatar();
	}

	public boolean isLogin() {
		return UserUtilsLite.isLogin();
	}

	public boolean isLoggedIn() {
		return UserUtilsLite.isLogin();
	}

	/** "youke" for a visitor; otherwise the type the login stored. */
	public String getUserType() {
		return isLogin() ? prefs.getString(KEY_USER_TYPE, "") : GUEST;
	}

	public String getAccountType() {
		return getUserType();
	}

	/** How the user signed in ("sina", "weixin", "phone", ...); empty before a login. */
	public String getLoginType() {
		return prefs.getString(KEY_LOGIN_TYPE, "");
	}

	public String getLoginPlatform() {
		return prefs.getString(KEY_LOGIN_PLATFORM, "");
	}

	/**
	 * The signed-in user's token: the living screen's prepare page reads an empty one as "no user
	 * signed in" and asks for a login first.
	 */
	public String getAccessToken() {
		return getToken();
	}

	public boolean isFocusToggleOn() {
		return prefs.getBoolean(KEY_FOCUS_TOGGLE, true);
	}

	public void setFocusToggleOn(boolean on) {
		prefs.edit().putBoolean(KEY_FOCUS_TOGGLE, on).apply();
	}

	public boolean isTroubleToggleOn() {
		return prefs.getBoolean(KEY_TROUBLE_TOGGLE, false);
	}

	public void setTroubleToggleOn(boolean on) {
		prefs.edit().putBoolean(KEY_TROUBLE_TOGGLE, on).apply();
	}

	public void setFirstTips(String value) {
		prefs.edit().putString(KEY_FIRST_TIPS, value).apply();
	}

	/** "false" once the go-live tip (main.home.ToLivingActivity) has been closed; null before. */
	public String getFirstTips() {
		return prefs.getString(KEY_FIRST_TIPS, null);
	}

	/** Forgets the account: the user record, how the user signed in and whom the user follows. */
	public void logout() {
		context.getSharedPreferences(UserUtilsLite.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
		context.getSharedPreferences(UserRouterWrapper.FOLLOW_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
		prefs.edit().remove(KEY_LOGIN_TYPE).remove(KEY_LOGIN_PLATFORM).remove(KEY_ACCESS_TOKEN).remove(KEY_USER_TYPE).apply();
	}
}
