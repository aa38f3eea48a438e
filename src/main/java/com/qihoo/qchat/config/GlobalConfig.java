package com.qihoo.qchat.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide settings of the chat SDK: the application context, the debug and log switches, the
 * send time of the newest message seen, and the configuration of the last init. The init
 * configuration is also stored in the app's preferences, so that it can be read back after the
 * process restarts; destroy forgets it.
 */
public class GlobalConfig {

    /** The user id the SDK holds while nobody is logged in. */
    public static final String DEFAULT_USER_ID = "0";

    private static final String PREFS = "qchat_global_config";
    private static final String KEY_INIT_CONFIG = "init_config";

    public static Context appContext;
    public static boolean isDebug = false;
    public static boolean isLog = false;
    /** Send time, in seconds, of the newest message received. */
    public static long lastMsgTime;

    /** Device type and SDK version that the long link's login names. */
    public static int longLinkDevType = 1;
    public static String longLinkSDKVersion = "1.0";

    private static InitConfig initConfig;

    public static synchronized void setInitConfig(InitConfig config) {
        initConfig = config;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            if (config == null) {
                prefs.edit().remove(KEY_INIT_CONFIG).apply();
            } else {
                prefs.edit().putString(KEY_INIT_CONFIG, config.toJson()).apply();
            }
        }
    }

    /** The last init configuration; after a restart it is read back from the preferences. */
    public static synchronized InitConfig getInitConfig() {
        if (initConfig == null) {
            SharedPreferences prefs = prefs();
            String json = prefs == null ? null : prefs.getString(KEY_INIT_CONFIG, null);
            if (json != null) {
                initConfig = InitConfig.restore(json);
            }
        }
        return initConfig;
    }

    /** Forgets the init configuration (stored one included) and the newest message time. */
    public static synchronized void destroy() {
        setInitConfig(null);
        lastMsgTime = 0;
    }

    private static SharedPreferences prefs() {
        return appContext == null ? null : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
