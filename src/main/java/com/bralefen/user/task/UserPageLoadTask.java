package com.bralefen.user.task;

import android.os.Handler;
import android.os.Message;

import com.bralefen.main.me.UserBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.engine.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page ("page") of a list of users from url and hands it to a screen's handler:
 * what = 10020 for the first page and 10021 for a further one, arg1 = 1 with the users
 * (data.users) as obj, or arg1 = 0 when the page could not be had.
 */
public class UserPageLoadTask {

	public static final int REQUEST_REFRESH = 10020;
	public static final int REQUEST_MORE = 10021;

	private final String url;
	private final Handler handler;
	private final int page;

	protected UserPageLoadTask(String url, Handler handler, int page) {
		this.url = url;
		this.handler = handler;
		this.page = page;
	}

	public static ArrayList<UserBean> usersOf(JSONObject answer) {
		ArrayList<UserBean> users = new ArrayList<>();
		JSONObject data = answer == null ? null : answer.optJSONObject("data");
		JSONArray list = data == null ? null : data.optJSONArray("users");
		if (list == null) return users;
		for (int i = 0; i < list.length(); i++) {
			JSONObject one = list.optJSONObject(i);
			UserBean user = one == null ? null : JSONUtils.fromJson(UserBean.class, one.toString());
			if (user != null) users.add(user);
		}
		return users;
	}

	public void start() {
		final int requestType = page == 0 ? REQUEST_REFRESH : REQUEST_MORE;
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_GET, url, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject answer) {
				Message msg = handler.obtainMessage(requestType, 1, 0, usersOf(answer));
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpError e, int errno, String errmsg, JSONObject answer) {
				handler.sendMessage(handler.obtainMessage(requestType, 0, 0));
			}
		});
		request.addGetParameter("page", String.valueOf(page));
		HttpClient.executeAsync(request);
	}
}
