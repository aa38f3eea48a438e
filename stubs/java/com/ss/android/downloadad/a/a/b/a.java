package com.ss.android.downloadad.a.a.b;

import com.ss.android.a.a.b.b;

/** Stand-in of the ad download SDK's internals (not served; its obfuscated names kept): downloads nothing, holds only what the app calls. */
public class a {
    public a a(String label) { return this; }
    public a b(String label) { return this; }
    public a k(String label) { return this; }
    public a l(String label) { return this; }
    public a m(String label) { return this; }
    public a n(String label) { return this; }
    public a o(String label) { return this; }
    public a q(String label) { return this; }
    public a a(int type) { return this; }
    public a a(boolean flag) { return this; }
    public a b(boolean flag) { return this; }
    public a d(boolean flag) { return this; }
    public b a() { return new b(); }
}
