package com.bralefen.cloudcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.CloudControlState;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The stored cloud-control records, one per key, kept in the app's preferences file
 * "cloud_control": processors save what they resolved, read the record they saved before, and
 * callers ask for a key's record through a processor. A saved value that differs from the stored
 * one is announced on the event bus as a changed {@link CloudControlState}.
 */
public class ControlManager {

    private static final String FILE = "cloud_control";

    private static volatile ControlManager instance;

    public static ControlManager getInstance() {
        if (instance == null) {
            synchronized (ControlManager.class) {
                if (instance == null) {
                    instance = new ControlManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppEnvLite.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The record stored under key, or null. */
    public synchronized ControlDBInfo getInfo(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            ControlDBInfo info = new ControlDBInfo();
            info.key = key;
            info.value = obj.isNull("value") ? null : obj.optString("value");
            info.type = obj.optInt("type");
            info.savetime = obj.optLong("savetime");
            info.expiretime = obj.optLong("expiretime");
            info.expand = obj.isNull("expand") ? null : obj.optString("expand");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the record under its key, replacing the one stored before. */
    public void save(ControlDBInfo info) {
        if (info == null || TextUtils.isEmpty(info.key)) {
            return;
        }
        boolean changed;
        synchronized (this) {
            ControlDBInfo old = getInfo(info.key);
            changed = old == null || !TextUtils.equals(old.value, info.value);
            try {
                JSONObject obj = new JSONObject();
                obj.put("value", info.value == null ? JSONObject.NULL : info.value);
                obj.put("type", info.type);
                obj.put("savetime", info.savetime);
                obj.put("expiretime", info.expiretime);
                obj.put("expand", info.expand == null ? JSONObject.NULL : info.expand);
                prefs().edit().putString(info.key, obj.toString()).apply();
            } catch (Exception e) {
                return;
            }
        }
        if (changed) {
            EventBusManager.getInstance().getEventBus().post(new CloudControlState(true));
        }
    }

    /** Hands the record stored under key (null when there is none) to the processor. */
    public void getConfig(String key, ControlProcessor processor) {
        if (processor != null) {
            processor.apply(getInfo(key));
        }
    }

    /**
     * The payment settings arrive as one object of key/value entries; each entry is stored as a
     * record of its own and its value kept under its key.
     */
    public static void applyPaymentConfig(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(value);
            DefaultControlProcessor processor = new DefaultControlProcessor();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ControlDBInfo info = processor.resolve(key, obj.optString(key));
                if (info != null) {
                    getInstance().save(info);
                    processor.apply(info);
                }
            }
        } catch (Exception e) {
            // Not a JSON object: the stored payment settings stay as they were.
        }
    }
}
