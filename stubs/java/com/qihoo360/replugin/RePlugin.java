package com.qihoo360.replugin;

import com.qihoo360.replugin.model.PluginInfo;

/**
 * Stand-in for the plugin host framework's entry class, which no registry serves. Its plugins are
 * installed at run time and the tree holds none, so the host knows of no plugin: every lookup
 * answers null. Starting the host, adding a signature and the debugger switch change nothing.
 */
public class RePlugin {

    /** The host application's start-up hooks: no plugin framework runs. */
    public static class App {
        /** Attaches the framework to the application with its settings. */
        public static void a(android.app.Application application, RePluginConfig config) {
        }

        /** Starts the framework once the application is created. */
        public static void a() {
        }
    }

    public static boolean addCertSignature(String signature) {
        return false;
    }

    public static boolean enableDebugger(android.content.Context context, boolean enable) {
        return false;
    }

    public static PluginInfo getPluginInfo(String name) {
        return null;
    }
}
