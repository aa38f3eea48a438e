package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value stores by name. The stores are the platform's SharedPreferences files named by
 * spName (mmkvName names the same store for an MMKV back end, which this build does not ship).
 */
public class HJMMKVManager {
	public static SharedPreferences getPreferences(Context context, String mmkvName, String spName) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}
}
