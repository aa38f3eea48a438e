package com.qihoo.antispam.holmes.data;

import org.json.JSONObject;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class ConfigConstants {
    public static String CONFIG_JSON = "{}";
}
