package com.norbelix.mobile.lbs.location.offline;

/** Stand-in of the location SDK's offline store (not served; its obfuscated names kept): keeps and finds nothing. */
public class a {
    /** The oldest time a record may have. */
    public static void a(long time) {
    }
}
