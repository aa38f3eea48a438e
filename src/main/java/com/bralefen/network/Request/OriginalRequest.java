package com.bralefen.network.Request;

import com.bralefen.network.HttpError;

import okhttp3.Response;

/**
 * A GET that hands the raw OkHttp Response (body unread) to its listener on the main thread; the
 * listener reads and closes it.
 */
public class OriginalRequest extends ModelRequest<Response> {

	public OriginalRequest(String url, ModelRequestListener<Response> listener) {
		super(METHOD_GET, url, listener);
	}

	@Override
	public void onResponse(final Response response) {
		if (isCanceled() || listener == null) {
			response.close();
			return;
		}
		listener.onAsyncResponse(response);
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(response);
			}
		});
	}

	@Override
	protected void parseResponse(String text) {
		// The body is handed over unread; see onResponse.
	}
}
