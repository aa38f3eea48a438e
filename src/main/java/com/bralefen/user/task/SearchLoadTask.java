package com.bralefen.user.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONObject;

/**
 * Searches users by keyword (SEARCH/SEARCH_USER, "keyword" posted) and hands the result to the search
 * screen's handler: what = MSG_RESULT, arg1 = 1 with the users (data.users) as obj, or 0 when the
 * search failed.
 */
public class SearchLoadTask {

	public static final int MSG_RESULT = 30001;

	private final Handler handler;
	private final String keyword;

	public SearchLoadTask(Activity activity, Handler handler, String keyword) {
		this.handler = handler;
		this.keyword = keyword;
	}

	public void start() {
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.SEARCH.SEARCH_USER, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject answer) {
				Message msg = handler.obtainMessage(MSG_RESULT, 1, 0, UserPageLoadTask.usersOf(answer));
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpError e, int errno, String errmsg, JSONObject answer) {
				handler.sendMessage(handler.obtainMessage(MSG_RESULT, 0, 0));
			}
		});
		request.addPostParameter("keyword", keyword == null ? "" : keyword);
		HttpClient.executeAsync(request);
	}
}
