package com.bralefen.user.loader;

import android.app.Activity;
import android.os.Handler;

import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

/** Loads one page of the fans of one user (USER/FANS, GET uid and offset) for the follow dialog. */
public class FansListLoader extends UserListPageLoader {

	public FansListLoader(Activity activity, Handler handler, String uid, int offset) {
		super(handler, uid, offset);
	}

	@Override
	JsonRequest request(JsonRequestListener listener) {
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_GET, HttpConstant.USER.FANS, listener);
		request.addGetParameter("uid", uid);
		request.addGetParameter("offset", String.valueOf(offset));
		return request;
	}
}
