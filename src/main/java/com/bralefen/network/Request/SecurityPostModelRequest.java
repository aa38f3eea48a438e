package com.bralefen.network.Request;

/**
 * A POST (by default) whose parameters may be of any type; each is sent as text in the form.
 * The answer is parsed as by ModelRequest.
 */
public class SecurityPostModelRequest<T> extends ModelRequest<T> {

	public SecurityPostModelRequest(String url, ModelRequestListener<T> listener) {
		super(METHOD_POST, url, listener);
	}

	public SecurityPostModelRequest(int method, String url, ModelRequestListener<T> listener) {
		super(method, url, listener);
	}

	public void addSecurityPostParameter(String key, Object value) {
		addPostParameter(key, value == null ? "" : String.valueOf(value));
	}
}
