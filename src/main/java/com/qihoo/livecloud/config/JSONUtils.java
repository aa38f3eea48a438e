package com.qihoo.livecloud.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps one shared Gson instance, which is safe to use from several threads. Only fromJsonType
 * lets parse errors reach the caller.
 */
public class JSONUtils<T> {
    public static Gson gson = new Gson();

    /**
     * 根据JSON生成实体对象
     *
     * @param respRet json格式的实体对象
     * @param c       实体对象类型
     * @param <T>     类型
     * @return 实体对象
     */
    public static <T> T fromJson(String respRet, Class<T> c) {
        // Returns null on malformed JSON and also for null or empty input, which Gson maps to
        // null.
        T t = null;
        try {
            t = gson.fromJson(respRet, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 生成实体对象
     *
     * @param jsonElement JSONObject对象
     * @param c           实体对象类型
     * @param <T>         类型
     * @return 实体对象
     */
    public static <T> T fromJson(JsonElement jsonElement, Class<T> c) {
        // A null jsonElement throws inside the try block, so the method returns null rather than
        // propagating the exception.
        T t = null;
        try {
            t = gson.fromJson(jsonElement.toString(), c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 把JSON的Array串转换成List
     *
     * @param respRet json对象
     * @param c       实体对象类型
     * @param <T>     类型
     * @return 实体对象list
     */
    public static <T> List<T> fromJsonArray(Class<T[]> c, String respRet) {
        // Never returns null. On failure, including null input where Arrays.asList rejects the
        // null array, the result is an empty list. On success it is a mutable copy.
        List<T> ts = new ArrayList<T>();
        try {
            T[] tarray = gson.fromJson(respRet, c);
            ts = new ArrayList<T>(Arrays.asList(tarray));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ts;
    }

    /**
     * No catch here: a JsonSyntaxException reaches the caller.
     */
    public static final <T> T fromJsonType(String json, Type c) {
        T ret = null;

        ret = gson.fromJson(json, c);

        return ret;
    }

    public static <T> String toJson(T object) {
        return gson.toJson(object);
    }
}
