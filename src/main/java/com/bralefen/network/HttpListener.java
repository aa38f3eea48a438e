package com.bralefen.network;

/**
 * Listener of a request with a plain result (a downloaded file, a text); both calls come on the
 * main thread.
 */
public interface HttpListener<T> {
	void onResponse(T response);

	void onFailure(HttpError error);
}
