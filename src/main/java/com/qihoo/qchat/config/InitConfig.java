/*
 * Holds the four startup settings and converts them to and from a JSON string keyed by the static
 * key fields, so toJson output can be read back by restore.
 */
package com.qihoo.qchat.config;

import com.qihoo.qchat.s3.tools.LogUtil;

import org.json.JSONObject;

public class InitConfig {
	private static String mKeyAppID = "InitConfig_AppID";
	private static String mKeyAppPackageName = "InitConfig_AppPackageName";
	private static String mKeyDeviceID = "InitConfig_DeviceID";
	private static String mKeyLogDirPath = "InitConfig_LogDirPath";

	public int appID;
	public String appPackageName;
	public String deviceID;
	public String logDirPath;

	/**
	 * Building an instance also points LogUtil at logDirPath, so restore has the same side effect.
	 */
	public InitConfig(int appID, String appPackageName, String deviceID, String logDirPath) {
		this.appID = appID;
		this.appPackageName = appPackageName;
		this.deviceID = deviceID;
		this.logDirPath = logDirPath;

		LogUtil.setLogDir(this.logDirPath);
	}

	/**
	 * A missing key reads as 0 for appID and as an empty string for the text fields; input that
	 * fails to parse gives null instead of throwing.
	 */
	public static InitConfig restore(String json) {
		try {
			JSONObject obj = new JSONObject(json);

			int appID = obj.optInt(mKeyAppID);
			String appPackageName = obj.optString(mKeyAppPackageName);
			String deviceID = obj.optString(mKeyDeviceID);
			String logDirPath = obj.optString(mKeyLogDirPath);

			return new InitConfig(appID, appPackageName, deviceID, logDirPath);
		} catch (Throwable throwable) {

		}

		return null;
	}

	/**
	 * A failure while filling the object is swallowed, and the keys put before it are still
	 * returned.
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();

		try {
			obj.put(mKeyAppID, this.appID);
			obj.put(mKeyAppPackageName, this.appPackageName);
			obj.put(mKeyDeviceID, this.deviceID);
			obj.put(mKeyLogDirPath, this.logDirPath);
		} catch (Throwable throwable) {

		}

		return obj.toString();
	}

	@Override
	public String toString() {
		return String.format("InitConfig --> appID:%s, appPackageName:%s, deviceID:%s, logDirPath:%s", this.appID, this.appPackageName, this.deviceID, this.logDirPath);
	}
}
