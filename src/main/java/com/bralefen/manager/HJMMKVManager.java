package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's key-value stores. A store has an id and the name of the shared preferences file
 * it was kept in before; this build keeps every store in that shared preferences file, so values
 * written under either name are the same.
 */
public class HJMMKVManager {

    public static SharedPreferences getPreferences(Context context, String storeId, String preferencesName) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }
}
