package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Stand-in of the Xiaomi push SDK's internals (not served; its obfuscated names kept): sends nothing, holds only what the app calls. */
public class MiPushClient {
    public static Context sContext;
}
