package com.bralefen.network.Request;

import com.bralefen.network.HttpListener;

/**
 * Listener of a download that also gets the saved file on the network thread (to unpack or move
 * it) before onResponse on the main thread.
 */
public interface FileRequestListener<T> extends HttpListener<T> {
	void onAsyncResponse(T response);
}
