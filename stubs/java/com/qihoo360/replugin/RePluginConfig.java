package com.qihoo360.replugin;

/**
 * Stand-in for the plugin host framework's settings (the framework is not served): it keeps the
 * two switches and the event callbacks that the host sets; no framework reads them.
 */
public class RePluginConfig {
    private boolean first;
    private boolean second;
    private RePluginEventCallbacks callbacks;

    public RePluginConfig a(boolean value) {
        first = value;
        return this;
    }

    public RePluginConfig b(boolean value) {
        second = value;
        return this;
    }

    public RePluginConfig a(RePluginEventCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }
}
