package com.bralefen.cloudcontrol.info;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * Reads back a cloud-control switch. DefaultControlProcessor keeps each delivered value as a
 * string preference under its key; "1"/"true" turn the switch on, "0"/"false" off, and a key that
 * never arrived (or any other value) gives the caller's default.
 */
public class CloudControlManager {

    public static boolean getBoolean(String key, boolean defValue) {
        String value = PreferenceManagerLite.getStringPref(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        value = value.trim();
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defValue;
    }
}
