package com.bralefen.imchat.utils;

/**
 * Small string checks of the chat code.
 */
public class JhUtil {

    /** True for null and "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
