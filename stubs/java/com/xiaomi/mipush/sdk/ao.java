package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.push.hj;
import com.xiaomi.push.ii;

/** Stand-in of the Xiaomi push SDK's internals (not served; its obfuscated names kept): sends nothing, holds only what the app calls. */
public class ao {
    private static final ao INSTANCE = new ao();

    public static ao a(Context context) {
        return INSTANCE;
    }

    /** Sends the request to the push service: nothing is sent. */
    public void a(ii request, hj type, boolean encrypt, Object extra) {
    }
}
