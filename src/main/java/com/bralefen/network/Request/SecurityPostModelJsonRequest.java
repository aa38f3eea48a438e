package com.bralefen.network.Request;

import org.json.JSONObject;

import okhttp3.RequestBody;

/** A model request that posts a JSON body (the JSON form of {@link SecurityPostModelRequest}). */
public class SecurityPostModelJsonRequest<T> extends ModelRequest<T> {

	private final JSONObject body;

	public SecurityPostModelJsonRequest(String url, ModelRequestListener<T> listener, JSONObject body) {
		super(METHOD_POST, url, listener);
		this.body = body == null ? new JSONObject() : body;
	}

	@Override
	public RequestBody getRequestBody() {
		return RequestBody.create(body.toString(), SecurityPostJsonRequest.BODY_FORMAT_JSON);
	}
}
