package com.bralefen.network.Request;

/**
 * A POST whose parameters may be of any type (each sent as text in the form), with its answer
 * parsed by the adapter's parser as by ModelAdapterRequest.
 */
public class SecurityPostModelAdapterRequest<T> extends ModelAdapterRequest<T> {

	public SecurityPostModelAdapterRequest(String url) {
		super(METHOD_POST, url);
	}

	public void addSecurityPostParameter(String key, Object value) {
		addPostParameter(key, value == null ? "" : String.valueOf(value));
	}
}
