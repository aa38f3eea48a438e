package com.bralefen.apmlibrary;

import com.bralefen.manager.PreferenceManager;

/** The app's performance monitoring: whether it may report (a stored setting, off by default). */
public class ApmManager {

    static final String KEY_ENABLED = "apm_enabled";

    private static final ApmManager INSTANCE = new ApmManager();

    public static ApmManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return PreferenceManager.getBoolean(KEY_ENABLED, false);
    }
}
