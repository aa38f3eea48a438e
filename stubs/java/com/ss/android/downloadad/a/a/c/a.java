package com.ss.android.downloadad.a.a.c;

import com.ss.android.a.a.b.c;

import java.util.Map;

/** Stand-in of the ad download SDK's internals (not served; its obfuscated names kept): downloads nothing, holds only what the app calls. */
public class a {
    public a a(long adId) { return this; }
    public a b(long extValue) { return this; }
    public a a(String logExtra) { return this; }
    public a d(String downloadUrl) { return this; }
    public a b(String packageName) { return this; }
    public a e(String appName) { return this; }
    public a f(String mimeType) { return this; }
    public a a(Map<String, String> headers) { return this; }
    public c a() { return new c(); }
}
