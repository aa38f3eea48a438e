package com.xiaomi.push.service;

/** Stand-in of the Xiaomi push SDK's internals (not served; its obfuscated names kept): sends nothing, holds only what the app calls. */
public class bd {
    private static int next;

    /** A new request id. */
    public static synchronized String a() {
        return "req" + (++next);
    }
}
