package com.bralefen.apmlibrary;

import com.bralefen.manager.PreferenceManager;

/** Whether the performance monitoring service is switched on (a stored setting, off by default). */
public class HuoshanConfig {

    static final String KEY_ENABLED = "huoshan_apm_enabled";

    public static boolean isEnabled() {
        return PreferenceManager.getBoolean(KEY_ENABLED, false);
    }
}
