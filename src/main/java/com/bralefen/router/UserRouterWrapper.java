package com.bralefen.router;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.account.AccountManager;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api2.ImSessionManager;
import com.bralefen.profile.watchhistory.helper.WatchHistoryHelperImpl;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;

/**
 * Holds the app's UserRouter. Until the app sets its own, the router is the account's preferences:
 * a cleared login forgets the account ("user_info"), an updated user stores uid, token and profile,
 * a finished login stores how the user signed in and starts the user's message sessions, and follow states are kept in "user_follow".
 */
public class UserRouterWrapper {

	public static final String FOLLOW_PREFS = "user_follow";

	private static volatile UserRouter router = new PreferencesRouter();

	public static UserRouter getRouter() {
		return router;
	}

	public static void setRouter(UserRouter userRouter) {
		router = userRouter;
	}

	/** Whether the signed-in user follows uid, as the last follow or unfollow answer left it. */
	public static boolean isFollowed(String uid) {
		SharedPreferences prefs = followPrefs();
		return prefs != null && uid != null && prefs.getBoolean(uid, false);
	}

	private static SharedPreferences followPrefs() {
		Context context = AppEnvLite.getContext();
		return context == null ? null : context.getSharedPreferences(FOLLOW_PREFS, Context.MODE_PRIVATE);
	}

	static class PreferencesRouter implements UserRouter {

		@Override
		public void clearLoginInfo() {
			Context context = AppEnvLite.getContext();
			if (context != null) new AccountManager(context).logout();
		}

		@Override
		public void updateUser(AuchorMeBean user) {
			if (user == null) return;
			SharedPreferences prefs = UserUtilsLite.accountPrefs();
			if (prefs != null && !TextUtils.isEmpty(user.uid)) {
				prefs.edit().putString(UserUtilsLite.KEY_UID, user.uid).apply();
			}
			if (!TextUtils.isEmpty(user.token)) UserUtilsLite.setToken(user.token);
			UserHttpManager.saveAuthorInfo(user);
		}

		@Override
		public void onLoginSuccess(AuchorMeBean user, String source, boolean isSubstitute) {
			if (!TextUtils.isEmpty(source)) UserUtils.setSource(source);
			// The signed-in user's message sessions start (or restart for another account).
			ImSessionManager.INSTANCE.onLogin(WatchHistoryHelperImpl.INSTANCE);
			// The push connection opens for the signed-in user.
			com.bralefen.push.core.PushInitManager.getInstance().reInit();
		}

		@Override
		public void setFollowed(String uid, boolean followed) {
			SharedPreferences prefs = followPrefs();
			if (prefs != null && uid != null) prefs.edit().putBoolean(uid, followed).apply();
		}
	}
}
