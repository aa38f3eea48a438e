package com.ss.android.downloadlib.d;

import org.json.JSONObject;

/** Stand-in of the ad download SDK's internals (not served; its obfuscated names kept): downloads nothing, holds only what the app calls. */
public class f {
    /** The long under the key, 0 when missing. */
    public static long a(JSONObject json, String key) {
        return json.optLong(key);
    }
}
