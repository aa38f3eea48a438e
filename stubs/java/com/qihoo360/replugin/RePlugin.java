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

    /** Installs the plugin file: the host stand-in installs none. */
    public static PluginInfo install(String path) {
        return null;
    }

    /** Loads an installed plugin ahead of use: none is installed. */
    public static boolean preload(PluginInfo info) {
        return false;
    }

    /** An intent for a plugin's activity, named by plugin and class. */
    public static android.content.Intent createIntent(String pluginName, String className) {
        return new android.content.Intent().setComponent(new android.content.ComponentName(pluginName, className));
    }

    /** Starts a plugin's activity: with no plugin, nothing starts. */
    public static boolean startActivity(android.content.Context context, android.content.Intent intent) {
        return false;
    }
}
