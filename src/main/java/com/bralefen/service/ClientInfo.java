package com.bralefen.service;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

/**
 * Who this client is, as the communication layer presents it to the server: package, version,
 * channel and device. One instance per process, read from the app when first asked for.
 */
public class ClientInfo {

	private static ClientInfo instance;

	public final String packageName;
	public final String versionName;
	public final int versionCode;
	public final String channel;
	public final String deviceId;

	private ClientInfo(Context context) {
		packageName = context.getPackageName();
		versionName = AppEnvLite.getVersionName();
		versionCode = AppEnvLite.getVersionCode();
		channel = AppEnvLite.getChannel();
		deviceId = AppEnvLite.getDeviceId();
	}

	public static synchronized ClientInfo get(Context context) {
		if (instance == null) {
			instance = new ClientInfo(context.getApplicationContext() == null ? context : context.getApplicationContext());
		}
		return instance;
	}
}
