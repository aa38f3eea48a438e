package com.bralefen.network;

/**
 * A failed request: a transport exception, an HTTP status other than 2xx, or an answer that could
 * not be read. {@link #code} is 1 for HTTP status failures, the server's errno for refused
 * requests, and 0 when unknown.
 */
public class HttpError extends Exception {

	public int code;

	public HttpError(Exception cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public HttpError(String message) {
		super(message);
	}

	public HttpError(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
