package com.bralefen.user.loader;

import android.os.Handler;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.task.UserPageLoadTask;

import org.json.JSONObject;

/**
 * Loads one page of a user list for the follow dialog and hands it to the dialog's handler: what =
 * 10020 for offset 0 and 10021 further on, arg1 = 1 with the users (data.users) as obj, or 0 with
 * no users when the page could not be had. Subclasses name the request and add uid and offset.
 */
abstract class UserListPageLoader {

	private final Handler handler;
	protected final String uid;
	protected final int offset;

	UserListPageLoader(Handler handler, String uid, int offset) {
		this.handler = handler;
		this.uid = uid;
		this.offset = offset;
	}

	/** The page's request, answering to listener, with uid and offset added. */
	abstract JsonRequest request(JsonRequestListener listener);

	public void start() {
		final int requestType = offset == 0 ? UserPageLoadTask.REQUEST_REFRESH : UserPageLoadTask.REQUEST_MORE;
		HttpClient.executeAsync(request(new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject answer) {
				handler.sendMessage(handler.obtainMessage(requestType, 1, 0, UserPageLoadTask.usersOf(answer)));
			}

			@Override
			public void onFailure(HttpError e, int errno, String errmsg, JSONObject answer) {
				handler.sendMessage(handler.obtainMessage(requestType, 0, 0));
			}
		}));
	}
}
