package com.bralefen.user.task;

import android.content.Context;
import android.os.Handler;

import com.bralefen.main.me.UserBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Loads a user's profile (Login/USER_INFO, uid posted) for an old-room screen: what =
 * {@link #MSG_USER_INFO} with the user (data) as obj, or no message when it cannot be had.
 */
public class FetchUserInfoTask {

	public static final int MSG_USER_INFO = 10032;

	private final Handler handler;
	private final int uid;

	public FetchUserInfoTask(Context context, Handler handler, int uid) {
		this.handler = handler;
		this.uid = uid;
	}

	public void start() {
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.Login.USER_INFO, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject answer) {
				JSONObject data = answer == null ? null : answer.optJSONObject("data");
				UserBean user = data == null ? null : JSONUtils.fromJson(UserBean.class, data.toString());
				if (user != null) {
					handler.sendMessage(handler.obtainMessage(MSG_USER_INFO, user));
				}
			}

			@Override
			public void onFailure(HttpError e, int errno, String errmsg, JSONObject answer) {
			}
		});
		request.addPostParameter("uid", String.valueOf(uid));
		HttpClient.executeAsync(request);
	}
}
