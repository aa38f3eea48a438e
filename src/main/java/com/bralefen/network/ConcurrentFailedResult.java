package com.bralefen.network;

/**
 * Why one request of a ConcurrentDataLoader batch failed: the error, the server's errno and
 * message, and the data that came with the failure.
 */
public class ConcurrentFailedResult {
	public final HttpError error;
	public final int errorCode;
	public final String errorMessage;
	public final Object errorData;

	public ConcurrentFailedResult(HttpError error, int errorCode, String errorMessage, Object errorData) {
		this.error = error;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorData = errorData;
	}
}
