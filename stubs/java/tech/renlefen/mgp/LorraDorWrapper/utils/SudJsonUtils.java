package tech.renlefen.mgp.LorraDorWrapper.utils;

import com.google.gson.Gson;

/** Stand-in for the mini-game SDK wrapper's JSON helper (Gson underneath). */
public class SudJsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
