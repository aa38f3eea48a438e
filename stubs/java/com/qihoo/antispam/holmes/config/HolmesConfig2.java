package com.qihoo.antispam.holmes.config;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class HolmesConfig2 {
    public String channel;
    public boolean sdkUserConfigEnable;
}
