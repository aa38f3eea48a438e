package com.bralefen.network.Request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A POST whose body is the given JSON text; the answer goes to a JsonRequestListener.
 */
public class JsonPostRequest extends JsonRequest {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private final String jsonBody;

	public JsonPostRequest(String url, JsonRequestListener listener, String jsonBody) {
		super(METHOD_POST, url, listener);
		this.jsonBody = jsonBody;
	}

	@Override
	public RequestBody getRequestBody() {
		return RequestBody.create(jsonBody == null ? "" : jsonBody, JSON);
	}
}
