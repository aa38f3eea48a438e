package com.engine.utils;

import android.text.TextUtils;

import com.engine.gson.Ignore;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gson mapping between JSON text and beans. Empty text, malformed JSON or a value of the wrong
 * type gives null instead of an exception. Fields marked {@link Ignore} are left out both ways.
 * (Written from another list with only the members the bean and push files need.)
 */
public class JSONUtils {

    private static final ExclusionStrategy SKIP_IGNORED = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Ignore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(SKIP_IGNORED).create();

    /**
     * The bean that this JSON text describes, or null.
     */
    public static <T> T d(Class<T> clazz, String json) {
        if (clazz == null || TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Same as {@link #d(Class, String)}.
     */
    public static <T> T fromJson(Class<T> clazz, String json) {
        return d(clazz, json);
    }

    /**
     * The bean that this parsed JSON tree describes, or null.
     */
    public static <T> T c(Class<T> clazz, JsonElement json) {
        if (clazz == null || json == null || json.isJsonNull()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The JSON text of an object ("null" for null).
     */
    public static String i(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Same as {@link #i(Object)}.
     */
    public static String toJson(Object object) {
        return i(object);
    }

    /**
     * The elements of a JSON array as a modifiable list, or null when the text is not an array of
     * that type.
     */
    public static <T> List<T> f(Class<T[]> arrayClass, String json) {
        T[] array = d(arrayClass, json);
        if (array == null) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Same as {@link #f(Class, String)}.
     */
    public static <T> List<T> fromJsonArray(Class<T[]> arrayClass, String json) {
        return f(arrayClass, json);
    }
}
