package com.qihoo.livecloud.tools;

import android.util.Base64;

/** Stand-in for the live cloud SDK's URL-safe Base64 helper (the SDK is not served). */
public final class URLSafeBase64 {
    private URLSafeBase64() {
    }

    public static byte[] decode(String text, int flags) {
        return text == null ? null : Base64.decode(text, flags | Base64.URL_SAFE);
    }
}
