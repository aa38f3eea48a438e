package com.bralefen.network.Request;

import com.bralefen.network.HttpError;

/**
 * Listener of a request whose answer is parsed into a model T. onAsyncResponse gets the model on
 * the network thread (for caching), then onResponse on the main thread. onFailure (main thread)
 * gets the error, the server's errno and message, and the model when the server refused the
 * request with one.
 */
public interface ModelRequestListener<T> {
	void onAsyncResponse(T bean);

	void onFailure(HttpError e, int errno, String msg, T bean);

	void onResponse(T bean);
}
