package com.bralefen.network.Request;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A POST whose parameters may be of any type (addSecurityPostParameter). Without a media type
 * they go as a form, each value as text; with one, as a JSON object in a body of that type.
 */
public class SecurityPostJsonRequest extends JsonRequest {

	public static final MediaType SECURITY_TYPE = MediaType.parse("application/json; charset=utf-8");
	/** The body as a JSON object of the security parameters. */
	public static final MediaType BODY_FORMAT_JSON = SECURITY_TYPE;
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
	/** The header that marks a security post's body as JSON. */
	public static final String HEADER_KEY = HEADER_CONTENT_TYPE;
	public static final String HEADER_VALUE = CONTENT_TYPE_JSON;

	private final MediaType mediaType;
	private final LinkedHashMap<String, Object> securityParameters = new LinkedHashMap<>();

	public SecurityPostJsonRequest(String url, JsonRequestListener listener) {
		this(url, listener, null);
	}

	public SecurityPostJsonRequest(String url, JsonRequestListener listener, MediaType mediaType) {
		super(METHOD_POST, url, listener);
		this.mediaType = mediaType;
	}

	@Override
	public void addSecurityPostParameter(String key, Object value) {
		if (key == null) return;
		securityParameters.put(key, value);
		addPostParameter(key, value == null ? "" : String.valueOf(value));
	}

	@Override
	public RequestBody getRequestBody() {
		if (mediaType == null) return super.getRequestBody();
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> e : securityParameters.entrySet()) {
				json.put(e.getKey(), JSONObject.wrap(e.getValue()));
			}
		} catch (Exception ignored) {
			// JSONObject.put refuses only non-finite numbers; such a value is left out.
		}
		return RequestBody.create(json.toString(), mediaType);
	}
}
