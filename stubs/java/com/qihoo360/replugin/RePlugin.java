package com.qihoo360.replugin;

import com.qihoo360.replugin.model.PluginInfo;

/**
 * Stand-in for the plugin host framework's entry class, which no registry serves. Its plugins are
 * installed at run time and the tree holds none, so the host knows of no plugin: every lookup
 * answers null.
 */
public class RePlugin {

    public static PluginInfo getPluginInfo(String name) {
        return null;
    }
}
