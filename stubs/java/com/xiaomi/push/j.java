package com.xiaomi.push;

import android.content.Context;

/** Stand-in of the Xiaomi push SDK's internals (not served; its obfuscated names kept): sends nothing, holds only what the app calls. */
public class j {
    /** The device id: none is read. */
    public static String d(Context context) {
        return null;
    }

    /** The other device ids: none. */
    public static String f(Context context) {
        return null;
    }

    /** The space (user profile) id: none. */
    public static int a() {
        return -1;
    }
}
