/*
 * Turns an HttpRequest into an OkHttp request and runs it on one lazily created shared
 * OkHttpClient. The request is either enqueued through an HttpTask that reports back to the
 * request, or executed on the calling thread. Both paths return null for a null request or an
 * invalid URL. Connection-type failures are counted per host in HostErrorCounter when isGrayUser
 * or isLocalSwitch holds and the device has a network.
 */
package com.bralefen.network;

import android.text.TextUtils;

import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation;
import com.bralefen.env.AppEnvLite;
import com.bralefen.host.HostErrorCounter;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientNative {
	private static HttpClientNative instance;
	private static final Boolean falseValue = false;

	private OkHttpClient client = createOkHttpClient();

	public static HttpClientNative getInstance() {
		if (instance == null) {
			synchronized (HttpClientNative.class) {
				if (instance == null) {
					instance = new HttpClientNative();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the HttpTask that owns the enqueued call and can cancel it later; the result arrives
	 * through the request's own callbacks.
	 */
	public static HttpTask executeAsync(HttpRequest httpRequest) {

		if (httpRequest == null) {
			return null;
		}


		if (!HttpUtils.isValidUrl(httpRequest.getUrl())) {
			return null;
		}

		Request request = buildOkHttpRequest(httpRequest);

		Call newCall = getInstance().getClient().newCall(request);
		new StringBuilder().append("url--->").append(request.url());
		HttpTask httpTask = new HttpTask();
		httpTask.setRequest(httpRequest);
		httpTask.enqueue(newCall);

		return httpTask;
	}

	/**
	 * Blocks until the response arrives; returns null on a null request, an invalid URL or any
	 * exception, so callers must check for null before reading the body.
	 */
	public static HttpResponse executeSync(HttpRequest httpRequest) {

		if (httpRequest == null) {
			return null;
		}


		if (!HttpUtils.isValidUrl(httpRequest.getUrl())) {
			return null;
		}

		Request request = buildOkHttpRequest(httpRequest);

		Call newCall = getInstance().getClient().newCall(request);

		HttpResponse httpResponse = null;
		try {
			Response response = newCall.execute();
			httpResponse = new HttpResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
			HostErrorCounter instance = HostErrorCounter.INSTANCE;
			// Only UnknownHost, Connect, SSL and socket timeout errors are counted, and only for
			// hosts checkHost accepts while the network is available.
			if (instance.isGrayUser() || instance.isLocalSwitch()) {
				// 检查连接类错误
				if (e instanceof UnknownHostException ||
						e instanceof ConnectException ||
						e instanceof SSLException ||
						e instanceof SocketTimeoutException) {
					String host = newCall.request().url().host();
					if (!TextUtils.isEmpty(host)) {
						new StringBuilder().append("httptask check e: ").append(e.toString());
						if (instance.checkHost(host)) {
							if (HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
								instance.countFailure(host);
							}
						}
					}
				}
			}

		}
		return httpResponse;
	}


	/**
	 * Method 0 builds a GET with the query from GetParameterForGet appended to the URL. Method 1
	 * builds a POST whose body comes from getRequestBodyFile for file or stream posts and from
	 * getRequestBody otherwise. Any other value throws.
	 */
	public static Request buildOkHttpRequest(HttpRequest httpRequest) {

		if (httpRequest == null) {
			return null;
		}


		okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

		String url = httpRequest.getUrl();
		if (httpRequest.mMethod == 0) {
			url = url + httpRequest.GetParameterForGet();
		}

		builder.url(HttpConstant.toBackend(url));
		builder.tag(httpRequest.getTag());
		builder.headers(httpRequest.getRequestHeaders());
		if (httpRequest.noCache) {
			builder.cacheControl(CacheControl.FORCE_NETWORK);
		}
		switch (httpRequest.mMethod) {
			case 0:
				builder.get();
				break;
			case 1:
				if (!httpRequest.isFilePost() && !httpRequest.isStreamPost()) {
					builder.post(httpRequest.getRequestBody());
				} else {
					builder.post(httpRequest.getRequestBodyFile());
				}
				break;
			default:
				throw new RuntimeException("Unsupported http method.");
		}

		return builder.build();
	}

	/**
	 * Each timeout is 10000 ms and retry on connection failure is off; the builder is finished
	 * through an instrumentation wrapper instead of builder.build().
	 */
	private static OkHttpClient createOkHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
		builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
		builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
		builder.retryOnConnectionFailure(false);
		builder.addInterceptor(new TrafficIntercept());
		return OkHttp3Instrumentation.build(builder);
	}



	public OkHttpClient getClient() {
		return client;
	}

	/** Sends the request on the app's client, answering through its listener. */
	public static HttpTask send(HttpRequest request) {
		// Goes through HttpClient, so the common URL params and headers are added, which calling
		// executeAsync here directly skips.
		return HttpClient.executeAsync(request);
	}
}
