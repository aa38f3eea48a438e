package com.xiaomi.push;

/** Stand-in of the Xiaomi push SDK's internals (not served; its obfuscated names kept): sends nothing, holds only what the app calls. */
public class m {
    /** Whether the client runs in a restricted (no-upload) mode: no. */
    public static boolean d_5() {
        return false;
    }
}
