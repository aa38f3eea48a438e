/*
 * Wraps the OkHttp Response of a synchronous call, exposing it and its body as a byte stream, or
 * null without a response.
 */
package com.bralefen.network;

import java.io.InputStream;

import okhttp3.Response;

public class HttpResponse {
	private final Response response;

	HttpResponse(Response response) {
		this.response = response;
	}

	public InputStream getBodyStream() {
		if (response == null) {
			return null;
		}

		InputStream in = response.body().byteStream();
		return in;
	}

	public Response getResponse() {
		return response;
	}
}
