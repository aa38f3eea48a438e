package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Stand-in of the Xiaomi push SDK's internals (not served; its obfuscated names kept): sends nothing, holds only what the app calls. */
public class b {
    private static final b INSTANCE = new b();

    public static b a_11(Context context) {
        return INSTANCE;
    }

    /** The app id the push client registered with: none. */
    public String a_12() {
        return "";
    }
}
