package com.bralefen.beauty.manager;

import android.content.Context;

/**
 * Owns the database of the locally saved beauty parameters.
 */
public class LocalParamManager {
    private static Context appContext;
    private static LocalParamManager instance;

    private LocalParamHelper helper;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static synchronized LocalParamManager getInstance() {
        if (instance == null) {
            instance = new LocalParamManager();
        }
        return instance;
    }

    /** Opens the named database; a second call with the same helper open keeps it. */
    public synchronized void initDatabase(String name) {
        if (helper == null && appContext != null) {
            helper = new LocalParamHelper(appContext, name);
        }
    }

    /** Null until init and initDatabase ran. */
    public synchronized LocalParamHelper getHelper() {
        return helper;
    }
}
