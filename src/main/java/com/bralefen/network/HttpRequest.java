package com.bralefen.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request as HttpClient and HttpClientNative send it: method (0 = GET, 1 = POST), URL,
 * query and form parameters, headers. The answer is read on OkHttp's thread; subclasses turn its
 * text into T ({@link #parseResponse}) and report to their listener on the main thread.
 */
public abstract class HttpRequest<T> {

	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public int mMethod;
	public boolean noCache;
	private String mUrl;
	private final LinkedHashMap<String, String> getParameters = new LinkedHashMap<>();
	private final LinkedHashMap<String, String> postParameters = new LinkedHashMap<>();
	private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
	private Object tag;
	private volatile boolean canceled;

	public HttpRequest(int method, String url) {
		this.mMethod = method;
		this.mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void addGetParameter(String key, String value) {
		if (key != null) getParameters.put(key, value == null ? "" : value);
	}

	public void addPostParameter(String key, String value) {
		if (key != null) postParameters.put(key, value == null ? "" : value);
	}

	/** A parameter sent the way the request's method sends them: in the body for POST, else in the query. */
	public void addParam(String key, String value) {
		if (mMethod == METHOD_POST) {
			addPostParameter(key, value);
		} else {
			addGetParameter(key, value);
		}
	}

	/** {@link #addParam(String, String)} for a value of any type, sent as its text. */
	public void addParam(String key, Object value) {
		addParam(key, value == null ? "" : String.valueOf(value));
	}

	/**
	 * The same for a value of any type (callers pass strings cast to Object, or lists): it goes
	 * through addSecurityPostParameter, so requests that post JSON keep its type.
	 */
	public void addPostParameter(String key, Object value) {
		addSecurityPostParameter(key, value);
	}

	/**
	 * A POST parameter of any type, sent as its text; requests that post JSON
	 * (SecurityPostJsonRequest) keep its type.
	 */
	public void addSecurityPostParameter(String key, Object value) {
		addPostParameter(key, value == null ? "" : String.valueOf(value));
	}

	/** Replaces the GET parameters with the given ones (none for null). */
	public void setGetParameter(Map<String, String> parameters) {
		getParameters.clear();
		if (parameters != null) {
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				addGetParameter(e.getKey(), e.getValue());
			}
		}
	}

	public void setPostParameters(Map<String, String> parameters) {
		postParameters.clear();
		if (parameters != null) postParameters.putAll(parameters);
	}

	public Map<String, String> getPostParameters() {
		return postParameters;
	}

	public void addHeader(String key, String value) {
		if (key != null && value != null) headers.put(key, value);
	}

	public Headers getRequestHeaders() {
		return Headers.of(headers);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Accepted for callers that turn retries off; HttpClientNative's client never retries a
	 * failed connection, so every request already behaves so.
	 */
	public void setRetry(boolean retry) {
	}

	/**
	 * Whether a retry switched this request to a backup url. HttpClientNative sends each request
	 * once, to its own url, so it never does.
	 */
	public boolean getHasResetUrlOnRetry() {
		return false;
	}

	public void setShouldCache(boolean shouldCache) {
		this.noCache = !shouldCache;
	}

	/**
	 * A refresh the user asked for goes to the network, never to a cached answer.
	 */
	public void setRefresh(boolean refresh) {
		if (refresh) {
			this.noCache = true;
		}
	}

	/**
	 * The GET parameters as a query string to append to the URL: starts with "?" when the URL
	 * has none yet, else with "&"; "" without parameters.
	 */
	public String GetParameterForGet() {
		if (getParameters.isEmpty()) return "";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : getParameters.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		String url = mUrl == null ? "" : mUrl;
		String sep = !url.contains("?") ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
		return sep + sb;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public boolean isFilePost() {
		return false;
	}

	public boolean isStreamPost() {
		return false;
	}

	/** The form body of a POST. */
	public RequestBody getRequestBody() {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> e : postParameters.entrySet()) {
			builder.add(e.getKey(), e.getValue());
		}
		return builder.build();
	}

	/** The body of a file or stream POST; requests that send files override it. */
	public RequestBody getRequestBodyFile() {
		return getRequestBody();
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/** Called on OkHttp's thread with a 2xx answer. */
	public void onResponse(Response response) {
		String text;
		try {
			ResponseBody body = response.body();
			text = body == null ? null : body.string();
		} catch (IOException e) {
			onFailure(new HttpError(e));
			return;
		} finally {
			response.close();
		}
		if (canceled) return;
		parseResponse(text);
	}

	/** Called on OkHttp's thread when the request failed. */
	public void onFailure(HttpError error) {
		if (canceled) return;
		deliverFailure(error);
	}

	/** Turns the answer's text into T and reports it to the listener. */
	protected abstract void parseResponse(String text);

	/** Reports a transport or HTTP failure to the listener (on the main thread). */
	protected abstract void deliverFailure(HttpError error);

	/** Runs r on the main thread, unless the request was cancelled by then. */
	protected void runOnMain(final Runnable r) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!canceled) r.run();
			}
		});
	}

	protected static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}
}
