package com.bralefen.network.Request;

import com.bralefen.network.HttpError;

import org.json.JSONObject;

/**
 * Listener of a request that hands over the answer as JSON (the whole answer: errno, errmsg,
 * data). Both calls come on the main thread.
 */
public interface JsonRequestListener {
	void onFailure(HttpError e, int errno, String msg, JSONObject jsonObject);

	void onResponse(JSONObject jsonObject);
}
