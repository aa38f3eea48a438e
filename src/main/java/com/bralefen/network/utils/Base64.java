package com.bralefen.network.utils;

/** Standard Base64 (with padding, no line breaks) of byte data. */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** The bytes of text; line breaks and surrounding white space are ignored. */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
