package com.qihoo.antispam.holmes.battery;

import android.content.Context;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class BatteryInfoCollector {
    public BatteryInfoCollector(java.util.List<String> attrs, org.json.JSONObject out) {
    }

    public void collect(Context arg0) {}
}
