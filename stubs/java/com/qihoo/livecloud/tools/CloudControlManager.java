// Stand-in for the live-cloud SDK's cloud-control store, which no registry serves. The SDK keeps
// the JSON configuration its server hands out; here the configuration is whatever was last given
// to setConfigJson (kept in the app's preferences), and none is there until then.
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class CloudControlManager {
    private static final String PREFS = "livecloud_cloud_control";
    private static final String KEY = "config";
    private static final CloudControlManager INSTANCE = new CloudControlManager();

    private Context context;
    private String configJson;

    public static CloudControlManager getInstance() {
        return INSTANCE;
    }

    /** The configuration, read from the preferences of the given context on first use. */
    public synchronized String getConfigJson(Context context) {
        if (context != null && this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            configJson = prefs().getString(KEY, null);
        }
        return configJson;
    }

    public synchronized String getConfigJson() {
        return configJson;
    }

    public synchronized void setConfigJson(Context context, String json) {
        getConfigJson(context);
        configJson = json;
        if (this.context != null) {
            prefs().edit().putString(KEY, json).apply();
        }
    }

    /** A boolean of the configuration; def when there is no configuration or no such key. */
    public static boolean getBoolean(String key, boolean def) {
        String json = getInstance().getConfigJson();
        if (json == null || json.isEmpty()) {
            return def;
        }
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) ? object.optBoolean(key, def) : def;
        } catch (Exception e) {
            return def;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
