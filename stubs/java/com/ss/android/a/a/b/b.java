package com.ss.android.a.a.b;

/** Stand-in of the ad download SDK's internals (not served; its obfuscated names kept): downloads nothing, holds only what the app calls. */
public class b {
}
