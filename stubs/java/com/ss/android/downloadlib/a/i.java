package com.ss.android.downloadlib.a;

import org.json.JSONObject;

/** Stand-in of the ad download SDK's internals (not served; its obfuscated names kept): downloads nothing, holds only what the app calls. */
public class i {
    /** The SDK's settings: none. */
    public static JSONObject g() {
        return new JSONObject();
    }
}
