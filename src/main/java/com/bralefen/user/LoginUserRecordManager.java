package com.bralefen.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bralefen.env.AppEnvLite;

/**
 * The mobile accounts that signed in on this device, newest first, kept in the preferences
 * "login_user_record" so that the login screen can offer them again: region code, mobile number and
 * avatar. A number signs in once in the list; signing in again moves it to the front.
 */
public class LoginUserRecordManager {

	static final String PREFS = "login_user_record";
	static final String KEY_RECORDS = "records";
	static final int MAX_RECORDS = 5;

	private static final LoginUserRecordManager INSTANCE = new LoginUserRecordManager();

	public static LoginUserRecordManager getInstance() {
		return INSTANCE;
	}

	public synchronized void saveRecord(String mbcode, String mobile, String avatar) {
		if (TextUtils.isEmpty(mobile)) return;
		Context context = AppEnvLite.getContext();
		if (context == null) return;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		JSONArray old;
		try {
			old = new JSONArray(prefs.getString(KEY_RECORDS, "[]"));
		} catch (JSONException e) {
			old = new JSONArray();
		}
		JSONArray records = new JSONArray();
		try {
			JSONObject record = new JSONObject();
			record.put("mbcode", mbcode == null ? "" : mbcode);
			record.put("mobile", mobile);
			record.put("avatar", avatar == null ? "" : avatar);
			records.put(record);
			for (int i = 0; i < old.length() && records.length() < MAX_RECORDS; i++) {
				JSONObject item = old.optJSONObject(i);
				if (item != null && !mobile.equals(item.optString("mobile"))) records.put(item);
			}
		} catch (JSONException e) {
			return;
		}
		prefs.edit().putString(KEY_RECORDS, records.toString()).apply();
	}
}
