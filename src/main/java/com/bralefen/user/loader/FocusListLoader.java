package com.bralefen.user.loader;

import android.app.Activity;
import android.os.Handler;

import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

/**
 * Loads one page of the users one user follows (Login/FOLLOWINGS, posted uid and offset as the
 * profile's follow list asks) for the follow dialog.
 */
public class FocusListLoader extends UserListPageLoader {

	public FocusListLoader(Activity activity, Handler handler, String uid, int offset) {
		super(handler, uid, offset);
	}

	@Override
	JsonRequest request(JsonRequestListener listener) {
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.Login.FOLLOWINGS, listener);
		request.addPostParameter("uid", uid);
		request.addPostParameter("offset", String.valueOf(offset));
		return request;
	}
}
