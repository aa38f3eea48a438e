package com.qihoo.antispam.holmes.identifier.oaid;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class OaidFallbackProvider {
    public static String getFallbackOaid() { return null; }
}
