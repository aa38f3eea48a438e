package com.dalvalor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;

import java.util.HashSet;
import java.util.Set;

/** The ids of the materials whose resources are downloaded, kept in a preference set. */
public class ToffeeResourceCacheManager {
    private static final String PREFS = "toffee_resource_cache";
    private static final String KEY = "cached_ids";
    private static ToffeeResourceCacheManager instance;

    public static synchronized ToffeeResourceCacheManager getInstance() {
        if (instance == null) instance = new ToffeeResourceCacheManager();
        return instance;
    }

    private SharedPreferences prefs() {
        return AppEnvLite.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private Set<String> ids() {
        return new HashSet<>(prefs().getStringSet(KEY, new HashSet<String>()));
    }

    public synchronized boolean isCached(String id) {
        return id != null && ids().contains(id);
    }

    public synchronized void addCache(String id) {
        if (id == null) return;
        Set<String> ids = ids();
        ids.add(id);
        prefs().edit().putStringSet(KEY, ids).apply();
    }

    public synchronized void removeCache(String id) {
        Set<String> ids = ids();
        ids.remove(id);
        prefs().edit().putStringSet(KEY, ids).apply();
    }

    public synchronized void clearCache() {
        prefs().edit().remove(KEY).apply();
    }
}
