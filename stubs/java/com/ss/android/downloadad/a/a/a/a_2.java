package com.ss.android.downloadad.a.a.a;

/** Stand-in of the ad download SDK's internals (not served; its obfuscated names kept): downloads nothing, holds only what the app calls. */
public class a_2 {
    public a_2 a(int mode) { return this; }
    public a_2 b(int mode) { return this; }
    public a_2 a(boolean flag) { return this; }
    public a_2 b(boolean flag) { return this; }
    public a_2 c(boolean flag) { return this; }
    public a_2 d(boolean flag) { return this; }
    public com.ss.android.a.a.b.a_2 a() { return new com.ss.android.a.a.b.a_2(); }
}
