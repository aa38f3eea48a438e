package com.bralefen;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.engine.logfile.LogManagerLite;

/**
 * The running environment of the app, set up at the end of the application's start: the
 * application and the installed version, which init writes to the log.
 */
public class AppEnvironment {

    private static final AppEnvironment INSTANCE = new AppEnvironment();

    private Application application;

    private AppEnvironment() {
    }

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        this.application = application;
        String version = BuildConfig.VERSION_NAME;
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // the build's version stands
        }
        LogManagerLite.getInstance().log("AppEnvironment", "start " + application.getPackageName() + " " + version
                + " (" + BuildConfig.BUILD_TYPE + ")");
    }
}
