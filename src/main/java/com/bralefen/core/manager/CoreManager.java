package com.bralefen.core.manager;

import android.app.Application;
import android.content.Context;

import com.bralefen.base.BaseApplication;
import com.bralefen.core.manager.util.NetworkMonitor;
import com.bralefen.utils.DisplayUtils;

/**
 * Starts the core of the app once, from the application's onCreate: the application holder
 * ({@link BaseApplication}), the screen metrics and the network monitor, which is registered for
 * connectivity broadcasts for the life of the process.
 */
public class CoreManager {

    private static NetworkMonitor networkMonitor;
    private static Context registeredWith;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app instanceof Application) {
            BaseApplication.init((Application) app);
        }
        DisplayUtils.refreshScreenSize(app);
        if (networkMonitor == null || registeredWith != app) {
            networkMonitor = new NetworkMonitor();
            networkMonitor.register(app);
            registeredWith = app;
        }
    }

    /** The registered network monitor (null before init). */
    public static NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }
}
