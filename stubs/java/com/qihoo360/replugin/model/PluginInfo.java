package com.qihoo360.replugin.model;

/**
 * Stand-in for the plugin host framework's record of one installed plugin: whether the plugin has
 * been used (loaded) since it was installed. The host stand-in installs none, so none is made.
 */
public class PluginInfo {
    private final boolean used;

    public PluginInfo(boolean used) {
        this.used = used;
    }

    public boolean isUsed() {
        return used;
    }

    /** The plugin's version: the stand-in records none. */
    public int getVersion() {
        return 0;
    }
}
