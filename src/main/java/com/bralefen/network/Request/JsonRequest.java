package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A request that hands the whole JSON answer to a JsonRequestListener. errno other than 0 is a
 * failure (with the answer); an answer that is not a JSON object is a failure with HttpError code
 * 2 and errno -1. The listener may be null (fire-and-forget requests).
 */
public class JsonRequest extends HttpRequest<JSONObject> {

	protected JsonRequestListener mJsonListener;

	public JsonRequest(int method, String url, JsonRequestListener listener) {
		super(method, url);
		this.mJsonListener = listener;
	}

	public JsonRequest(String url, JsonRequestListener listener) {
		this(METHOD_GET, url, listener);
	}

	public void setJsonListener(JsonRequestListener listener) {
		this.mJsonListener = listener;
	}

	/** The answer's body as a JSON object, or null when it is missing or not JSON. */
	protected JSONObject parseJsonObj(Response response) {
		try {
			ResponseBody body = response.body();
			String text = body == null ? null : body.string();
			return text == null ? null : new JSONObject(text);
		} catch (IOException | JSONException e) {
			return null;
		} finally {
			response.close();
		}
	}

	@Override
	public void onResponse(Response response) {
		if (mJsonListener == null || isCanceled()) {
			response.close();
			return;
		}
		JSONObject json = parseJsonObj(response);
		if (json == null) {
			onFailure(new HttpError("malformed answer", 2), -1, "malformed answer", null);
			return;
		}
		int errno = json.optInt("errno");
		if (errno != 0) {
			String errmsg = json.optString("errmsg");
			onFailure(new HttpError(errmsg, errno), errno, errmsg, json);
			return;
		}
		onResponse(json);
	}

	@Override
	protected void parseResponse(String text) {
		// Answers are read by onResponse(Response).
	}

	/** Hands the answer to the listener: first on this thread if it wants it, then on the main thread. */
	public void onResponse(final JSONObject json) {
		final JsonRequestListener listener = mJsonListener;
		if (listener == null) return;
		if (listener instanceof JsonAsyncRequestListener) {
			((JsonAsyncRequestListener) listener).onAsyncResponse(json);
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(json);
			}
		});
	}

	/** Hands a failure to the listener on the main thread. */
	public void onFailure(final HttpError error, final int errno, final String msg, final JSONObject json) {
		final JsonRequestListener listener = mJsonListener;
		if (listener == null) return;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(error, errno, msg, json);
			}
		});
	}

	@Override
	protected void deliverFailure(HttpError error) {
		onFailure(error, error.code, error.getMessage(), null);
	}
}
