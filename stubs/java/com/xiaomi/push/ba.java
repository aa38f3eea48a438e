package com.xiaomi.push;

import android.content.Context;

import java.util.Map;

/** Stand-in of the Xiaomi push SDK's internals (not served; its obfuscated names kept): sends nothing, holds only what the app calls. */
public class ba {
    private static final ba INSTANCE = new ba();

    public static ba a(Context context) {
        return INSTANCE;
    }

    /** Whether extra device info may be collected: no. */
    public boolean a() {
        return false;
    }

    public void a(Map<String, String> info) {
    }
}
