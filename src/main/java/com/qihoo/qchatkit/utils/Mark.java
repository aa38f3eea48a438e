package com.qihoo.qchatkit.utils;

/**
 * Marks a point that the chat rows pass; like the adapter's ALog, it records nothing.
 */
public class Mark {

    public static void mark() {
    }
}
