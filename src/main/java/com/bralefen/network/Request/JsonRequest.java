package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that hands the whole JSON answer to a JsonRequestListener. errno other than 0 is a
 * failure (with the answer); an answer that is not a JSON object is a failure without one. The
 * listener may be null (fire-and-forget requests).
 */
public class JsonRequest extends HttpRequest<JSONObject> {

	protected JsonRequestListener listener;

	public JsonRequest(int method, String url, JsonRequestListener listener) {
		super(method, url);
		this.listener = listener;
	}

	public JsonRequest(String url, JsonRequestListener listener) {
		this(METHOD_GET, url, listener);
	}

	public void setJsonListener(JsonRequestListener listener) {
		this.listener = listener;
	}

	@Override
	protected void parseResponse(String text) {
		final JSONObject root;
		try {
			root = new JSONObject(text == null ? "" : text);
		} catch (JSONException e) {
			deliverFailure(new HttpError("malformed answer: " + e.getMessage(), -1));
			return;
		}
		if (listener == null) return;
		final int errno = root.optInt("errno");
		final String errmsg = root.optString("errmsg");
		if (errno != 0) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					listener.onFailure(new HttpError(errmsg, errno), errno, errmsg, root);
				}
			});
			return;
		}
		if (listener instanceof JsonAsyncRequestListener) {
			((JsonAsyncRequestListener) listener).onAsyncResponse(root);
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(root);
			}
		});
	}

	@Override
	protected void deliverFailure(final HttpError error) {
		if (listener == null) return;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(error, error.code, error.getMessage(), null);
			}
		});
	}
}
