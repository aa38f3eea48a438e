package com.ss.android.socialbase.downloader.f;

/** Stand-in of the ad download SDK's internals (not served; its obfuscated names kept): downloads nothing, holds only what the app calls. */
public class c {
    private String extra;

    /** The download's extra JSON. */
    public String w() {
        return extra;
    }
}
