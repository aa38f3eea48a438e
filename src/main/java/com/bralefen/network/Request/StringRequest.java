package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;

/**
 * A request that hands the answer's text, unparsed, to its listener on the main thread; transport
 * and HTTP failures go to onFailure, also on the main thread.
 */
public class StringRequest extends HttpRequest<String> {

	protected final HttpListener<String> listener;

	public StringRequest(int method, String url, HttpListener<String> listener) {
		super(method, url);
		this.listener = listener;
	}

	@Override
	protected void parseResponse(final String text) {
		if (listener == null) return;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(text);
			}
		});
	}

	@Override
	protected void deliverFailure(final HttpError error) {
		if (listener == null) return;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(error);
			}
		});
	}
}
