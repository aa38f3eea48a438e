/*
 * Prepares each outgoing request by appending the common URL parameters and adding the common
 * Cookie and User-Agent headers, then hands it to HttpClientNative for asynchronous or synchronous
 * execution; the Optional variants can skip the URL parameters.
 */
package com.bralefen.network;

import android.text.TextUtils;

import com.bralefen.user.UserUtilsLite;

import java.util.HashMap;
import java.util.Map;

public class HttpClient {
	private static HttpClient instance = new HttpClient();

	private static void appendUrlParams(HttpRequest request) {
		String url = request.getUrl();
		if (TextUtils.isEmpty(url)) return;
		if (!url.contains("?")) {
			url += "?";
		}

		if (!url.endsWith("&") && !url.endsWith("?")) {
			url += "&";
		}

		String params = HttpUtils.getCommonUrlParams();

		// A leading "?" is dropped so it is not doubled after the separator added above.
		if (params.indexOf("?") == 0) {
			params = params.substring(1);
		}

		url = url + params;

		request.setUrl(url);
	}

	private static void addHeaders(HttpRequest httpRequest) {
		HashMap<String, String> headers = getCommonHeaders();
		if (headers != null) {
			if (headers.isEmpty()) return;
			for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
				String key = stringStringEntry.getKey();
				if (TextUtils.isEmpty(key)) continue;
				String value = stringStringEntry.getValue();
				httpRequest.addHeader(key, value);
			}
		}
	}

	/**
	 * Changes the request in place, so preparing one request twice appends the common params
	 * twice.
	 */
	public static HttpRequest prepareRequest(HttpRequest httpRequest) {
		if (httpRequest == null) return null;
		appendUrlParams(httpRequest);
		addHeaders(httpRequest);
		return httpRequest;
	}

	private static HttpRequest prepareRequestOptional(HttpRequest httpRequest, boolean appendUrlParams) {
		if (httpRequest == null) return null;
		if(appendUrlParams) {
			appendUrlParams(httpRequest);
		}
		addHeaders(httpRequest);
		return httpRequest;
	}

	/**
	 * 异步执行http请求，结果通过HttpRequest回调给调用方；
	 */
	public static HttpTask executeAsync(HttpRequest httpRequest) {
		return HttpClientNative.executeAsync(prepareRequest(httpRequest));
	}

	/**
	 * 异步执行http请求，结果通过HttpRequest回调给调用方；
	 */
	public static HttpTask executeAsyncOptional(HttpRequest httpRequest, boolean appendUrlParams) {
		return HttpClientNative.executeAsync(prepareRequestOptional(httpRequest, appendUrlParams));
	}

	/**
	 * 同步执行HTTP网络请求，请求完成后返回HTTPResponse
	 */

	public static HttpResponse executeSyncOptional(HttpRequest httpRequest, boolean appendUrlParams) {
		return HttpClientNative.executeSync(prepareRequestOptional(httpRequest, appendUrlParams));
	}

	/**
	 * A Cookie header carrying the user token is added only when a token exists; User-Agent is
	 * always set.
	 */
	public static HashMap<String, String> getCommonHeaders() {
		HashMap<String, String> headers = new HashMap<>();
		if(!TextUtils.isEmpty(UserUtilsLite.getToken())) {
			headers.put("Cookie", "token=" + UserUtilsLite.getToken());
		}
		headers.put("User-Agent", HttpUtils.getUserAgent());
		return headers;
	}

	/**
	 * 同步执行HTTP网络请求，请求完成后返回HTTPResponse
	 */
	public static HttpResponse executeSync(HttpRequest httpRequest) {
		return HttpClientNative.executeSync(prepareRequest(httpRequest));
	}
}
