package com.lorriro.utils;

import com.welsatix.base.MTJSONUtils;

/** The media layer's name for the engine layer's JSON conversion (MTJSONUtils): same Gson rules. */
public final class SLJSONUtils {

    private SLJSONUtils() {
    }

    public static String toJson(Object object) {
        return MTJSONUtils.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return MTJSONUtils.fromJson(json, clazz);
    }
}
