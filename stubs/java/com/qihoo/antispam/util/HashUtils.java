package com.qihoo.antispam.util;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class HashUtils {
    public static String hash(String arg0) { return null; }
}
