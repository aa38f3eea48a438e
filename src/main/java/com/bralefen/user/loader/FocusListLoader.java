package com.bralefen.user.loader;

import android.app.Activity;
import android.os.Handler;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.task.UserPageLoadTask;

import org.json.JSONObject;

/**
 * Loads one page of the users one user follows (Login/FOLLOWINGS, posted uid and offset as the profile's follow list asks) for the follow dialog and hands it to the dialog's handler: what =
 * 10020 for offset 0 and 10021 further on, arg1 = 1 with the users (data.users) as obj, or 0 with
 * no users when the page could not be had.
 */
public class FocusListLoader {

	private final Handler handler;
	private final String uid;
	private final int offset;

	public FocusListLoader(Activity activity, Handler handler, String uid, int offset) {
		this.handler = handler;
		this.uid = uid;
		this.offset = offset;
	}

	public void start() {
		final int requestType = offset == 0 ? UserPageLoadTask.REQUEST_REFRESH : UserPageLoadTask.REQUEST_MORE;
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.Login.FOLLOWINGS, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject answer) {
				handler.sendMessage(handler.obtainMessage(requestType, 1, 0, UserPageLoadTask.usersOf(answer)));
			}

			@Override
			public void onFailure(HttpError e, int errno, String errmsg, JSONObject answer) {
				handler.sendMessage(handler.obtainMessage(requestType, 0, 0));
			}
		});
		request.addPostParameter("uid", uid);
		request.addPostParameter("offset", String.valueOf(offset));
		HttpClient.executeAsync(request);
	}
}
