package com.bralefen.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.user.UserUtilsLite;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * URL building and the common parameters and headers that HttpClient adds to every request.
 */
public class HttpUtils {

	/** url with each parameter appended to its query string (values URL-encoded). */
	public static String appendParams(String url, Map<String, String> params) {
		if (url == null) return null;
		if (params == null || params.isEmpty()) return url;
		StringBuilder sb = new StringBuilder(url);
		char sep = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? 0 : '&') : '?';
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() == null) continue;
			if (sep != 0) sb.append(sep);
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			sep = '&';
		}
		return sb.toString();
	}

	public static String buildUrl(String url, Map<String, String> params) {
		return appendParams(url, params);
	}

	public static String buildUrlWithParams(String url, Map<String, String> params) {
		return appendParams(url, params);
	}

	public static String appendQueryParams(String url, Map<String, String> params) {
		return appendParams(url, params);
	}

	private static String encode(String s) {
		if (s == null) return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** The parameters every request carries: user, app version, channel and platform. */
	public static Map<String, String> getCommonParamsMap() {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("uid", UserUtilsLite.getUid());
		params.put("version", AppEnvLite.getVersionName());
		params.put("channel", AppEnvLite.getChannel());
		params.put("platform", "android");
		return params;
	}

	/** The common parameters as a query string starting with "?". */
	/** The user, device, network, version, a random number and the time (seconds) of a signed request. */
	public static com.bralefen.utils.ExtraInfo getExtraInfo() {
		com.bralefen.utils.ExtraInfo info = new com.bralefen.utils.ExtraInfo();
		info.userid = UserUtilsLite.getUserId();
		info.deviceId = AppEnvLite.getDeviceId();
		info.network = String.valueOf(HttpUtilsLite.getNetworkType());
		info.version = AppEnvLite.getVersionName();
		info.rand = String.valueOf(new java.util.Random().nextInt(100000));
		info.time = String.valueOf(System.currentTimeMillis() / 1000);
		return info;
	}

	/** The guid that signs the values of info (as the android-id statistic's query carries it). */
	public static String encodeExtraInfo(com.bralefen.utils.ExtraInfo info) {
		return com.bralefen.utils.Security.init(AppEnvLite.getContext(), info, AppEnvLite.guidKey);
	}

	public static String getCommonUrlParams() {
		return appendParams("", getCommonParamsMap());
	}

	public static String getCommonParams() {
		return getCommonUrlParams();
	}

	public static String getUserAgent() {
		return "bralefen/" + AppEnvLite.getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/** True for an http or https URL that OkHttp can parse. */
	public static boolean isValidUrl(String url) {
		return !TextUtils.isEmpty(url) && HttpUrl.parse(url) != null;
	}

	/** The domain that cookies of [url] are set for: its host. */
	public static String getCookieDomain(String url) {
		return getHost(url);
	}

	public static String getHost(String url) {
		HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
		return parsed == null ? "" : parsed.host();
	}

	public static boolean isNetworkAvailable(Context context) {
		return HttpUtilsLite.isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return HttpUtilsLite.isNetworkConnected(context);
	}

	public static int getNetworkType(Context context) {
		return HttpUtilsLite.getNetworkType(context);
	}
}
