// Stand-in for the live-cloud SDK's downloadable plugin base, which no registry serves. The SDK
// downloads and loads plugin libraries; this build has none, so no plugin is ever installed: an
// install check reports failure through the callback and loading fails.
package com.qihoo.livecloud.plugin;

import android.content.Context;

public abstract class ILiveCloudPlugin {
    public static final int ERROR_NOT_INSTALLED = -1;

    public interface PluginCallback {
        void onStart(Context context);

        void onProgress(Context context, int progress);

        void onComplete(Context context, boolean background, int ret);

        void onCancel(Context context);
    }

    private final String name;
    private final String version;
    private final String minVersion;
    private final long size;
    private boolean defaultPluginInstalled;

    protected ILiveCloudPlugin(String name, String version, String minVersion, long size) {
        this.name = name;
        this.version = version;
        this.minVersion = minVersion;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setDefaultPluginInstalled(boolean installed) {
        this.defaultPluginInstalled = installed;
    }

    public boolean isDefaultPluginInstalled() {
        return defaultPluginInstalled;
    }

    public boolean isPluginInstalled() {
        return false;
    }

    /** 0 when the plugin was loaded; without an installed plugin: ERROR_NOT_INSTALLED. */
    public int loadPlugin() {
        return ERROR_NOT_INSTALLED;
    }

    public String getPluginVersion() {
        return version;
    }

    /** Starts the install and reports its end; nothing can be downloaded here. */
    public void checkInstallPlugin(Context context, PluginCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onStart(context);
        callback.onComplete(context, false, ERROR_NOT_INSTALLED);
    }
}
