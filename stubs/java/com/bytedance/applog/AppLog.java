// Stand-in for the analytics collector SDK's entry class (no registry serves the SDK). Events and
// profile values are written to the app's log (tag "AppLog") and handed to the registered event
// observers; nothing is sent anywhere. init() gives the device a random id, kept in the app's
// preferences, and reports it to the data observers; no A/B configuration is ever received.
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public final class AppLog {
    private static final String TAG = "AppLog";
    private static final List<IDataObserver> dataObservers = new CopyOnWriteArrayList<>();
    private static final List<IEventObserver> eventObservers = new CopyOnWriteArrayList<>();
    private static final Map<String, Object> headerInfo = new HashMap<>();
    private static volatile String userUniqueId;
    private static volatile InitConfig config;

    private AppLog() {
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        SharedPreferences prefs = context.getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        String did = prefs.getString("device_id", null);
        if (did == null) {
            did = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", did).apply();
        }
        String ssid = UUID.randomUUID().toString();
        for (IDataObserver o : dataObservers) {
            o.onIdLoaded(did, did, ssid);
        }
    }

    public static void setEncryptAndCompress(boolean enabled) { }

    public static void setOaidObserver(IOaidObserver observer) { }

    public static void addDataObserver(IDataObserver observer) { dataObservers.add(observer); }

    public static void addEventObserver(IEventObserver observer) { eventObservers.add(observer); }

    public static String getAbConfig(String key, String defaultValue) {
        return defaultValue;
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, event + " " + (params == null ? "{}" : params.toString())
                + (userUniqueId == null ? "" : " user " + userUniqueId));
        for (IEventObserver o : eventObservers) {
            o.onEventV3(event, params);
        }
    }

    public static void profileSet(JSONObject profile) {
        Log.i(TAG, "profile " + profile);
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        headerInfo.putAll(header);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }
}
