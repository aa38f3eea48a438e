package com.qihoo360.replugin;

import android.content.Context;

/**
 * Stand-in for the plugin host framework's event callbacks (the framework is not served): a
 * plugin's failed install and a started plugin activity. No framework calls them.
 */
public class RePluginEventCallbacks {
    /** Why a plugin's install failed. */
    public enum InstallResult {
        FAILED
    }

    protected final Context context;

    public RePluginEventCallbacks(Context context) {
        this.context = context;
    }

    /** A plugin's install failed. */
    public void a(String path, InstallResult result) {
    }

    /** A plugin's activity was started (or failed to start). */
    public void a(String plugin, String activity, boolean result) {
    }
}
