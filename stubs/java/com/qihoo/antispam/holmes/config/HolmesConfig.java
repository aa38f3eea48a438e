// Stand-in for the anti-fraud SDK's settings (com.qihoo.antispam.holmes, not served by any
// registry): the fields HolmesHelper fills.
package com.qihoo.antispam.holmes.config;

public class HolmesConfig {
    public String mAppkey;
    public String mChannel;
    public boolean mDebugMode;
    public boolean mEnableLog;
    public boolean mTestServerMode;
    public String mTestServerUrl;
}
