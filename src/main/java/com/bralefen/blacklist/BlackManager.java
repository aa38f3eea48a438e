package com.bralefen.blacklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.BaseBean;

import java.util.HashSet;
import java.util.Set;

/**
 * The users the signed-in user has blocked. addBlack asks the server to block a user
 * (USER/ADD_BLACK, uid posted) and, once it agrees, keeps the uid in the preferences
 * "blacklist" under the signed-in user's id, so the check holds across starts.
 */
public class BlackManager {

	static final String PREFS = "blacklist";

	private static final BlackManager INSTANCE = new BlackManager();

	public static BlackManager getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs() {
		Context context = AppEnvLite.getContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String key() {
		String me = UserUtilsLite.getUserId();
		return "uids_" + (me == null ? "" : me);
	}

	/** Whether uid is on the signed-in user's blacklist. */
	public boolean isBlacked(String uid) {
		if (TextUtils.isEmpty(uid)) return false;
		SharedPreferences prefs = prefs();
		return prefs != null && prefs.getStringSet(key(), new HashSet<String>()).contains(uid);
	}

	public boolean isBlacklisted(String uid) {
		return isBlacked(uid);
	}

	public boolean isBlocked(String uid) {
		return isBlacked(uid);
	}

	/** Asks the server to block uid; kept locally once the server agrees. */
	public void addBlack(final String uid) {
		if (TextUtils.isEmpty(uid)) return;
		ModelRequest<BaseBean> request = new ModelRequest<>(HttpRequest.METHOD_POST, HttpConstant.USER.ADD_BLACK,
				new ModelRequestListener<BaseBean>() {
					@Override
					public void onAsyncResponse(BaseBean bean) {
						remember(uid);
					}

					@Override
					public void onResponse(BaseBean bean) {
					}

					@Override
					public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
					}
				});
		request.setModelClass(BaseBean.class);
		request.addPostParameter("uid", uid);
		HttpClient.executeAsync(request);
	}

	synchronized void remember(String uid) {
		SharedPreferences prefs = prefs();
		if (prefs == null) return;
		Set<String> uids = new HashSet<>(prefs.getStringSet(key(), new HashSet<String>()));
		uids.add(uid);
		prefs.edit().putStringSet(key(), uids).apply();
	}
}
