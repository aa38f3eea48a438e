package com.bralefen.utils.youke;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import java.security.SecureRandom;

/**
 * The visitor (youke) id of this install: made once, kept in preferences, and used where nobody is
 * signed in. It is 18 digits long, the length by which other code tells a visitor's uid apart.
 */
public class YoukeHelper {

	private static final String PREFS = "youke_info";
	private static final String KEY_GUEST_UID = "guest_uid";
	private static final int LENGTH = 18;

	private static String sGuestUid;

	public static synchronized String getGuestUid() {
		if (!TextUtils.isEmpty(sGuestUid)) {
			return sGuestUid;
		}
		Context context = AppEnvLite.getContext();
		SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs == null ? null : prefs.getString(KEY_GUEST_UID, null);
		if (TextUtils.isEmpty(uid)) {
			SecureRandom random = new SecureRandom();
			StringBuilder sb = new StringBuilder(LENGTH);
			sb.append(1 + random.nextInt(9));
			while (sb.length() < LENGTH) {
				sb.append(random.nextInt(10));
			}
			uid = sb.toString();
			if (prefs != null) {
				prefs.edit().putString(KEY_GUEST_UID, uid).apply();
			}
		}
		sGuestUid = uid;
		return uid;
	}

	public static String getTouristId() {
		return getGuestUid();
	}
}
