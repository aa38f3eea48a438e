package com.engine.utils;

import org.json.JSONObject;

/**
 * Reads a server answer (a JSONObject or its text) into a bean of the class asked for, envelope
 * included (errno, errmsg, data), with JSONUtils' Gson. Answers from this app's backend come in
 * plain JSON, so nothing is decrypted; an answer that is no JSON object gives null.
 */
public class EncryptBean<T> {

	@SuppressWarnings("unchecked")
	public T parseString(Object response, Class<?> cls) {
		if (response == null || cls == null) return null;
		String text = response instanceof JSONObject ? response.toString() : String.valueOf(response).trim();
		if (!text.startsWith("{")) return null;
		return (T) JSONUtils.fromJson(cls, text);
	}

	/** As parseString, for answers the server sends in plain JSON. */
	public T parseStringNoDecrypt(Object response, Class<?> cls) {
		return parseString(response, cls);
	}
}
