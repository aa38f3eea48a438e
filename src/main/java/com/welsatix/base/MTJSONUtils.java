package com.welsatix.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON conversion of the engine layer's info objects (effect configs, atlas descriptions, edit and
 * monitor options) through Gson: public fields are written and read under their own names.
 * Parse errors are thrown to the caller, which logs them and returns null.
 */
public final class MTJSONUtils {

    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private MTJSONUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
