package com.bralefen.h5plugin.utils;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the answers that native code hands back to a page's JS bridge call:
 * {"errno": code, "errmsg": message, "data": data}. Data that is a JSON object or array goes in as
 * it is, a string holding JSON goes in parsed (any other string as the string), any other object
 * as its JSON form; without data the answer has none.
 */
public class JSBridgeUtil {

    private JSBridgeUtil() {
    }

    public static JSONObject buildResult(int errno, String errmsg, Object data) {
        JSONObject result = new JSONObject();
        try {
            result.put("errno", errno);
            result.put("errmsg", errmsg == null ? "" : errmsg);
            Object value = toJsonValue(data);
            if (value != null) {
                result.put("data", value);
            }
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which toJsonValue never hands over
        }
        return result;
    }

    /** The same answer as its JSON text. */
    public static String buildResultString(int errno, String errmsg, Object data) {
        return buildResult(errno, errmsg, data).toString();
    }

    private static Object toJsonValue(Object data) {
        if (data == null) {
            return null;
        }
        if (data instanceof JSONObject || data instanceof JSONArray || data instanceof Boolean
                || data instanceof Number) {
            return data;
        }
        if (data instanceof String) {
            String text = ((String) data).trim();
            if (TextUtils.isEmpty(text)) {
                return data;
            }
            try {
                if (text.startsWith("{")) {
                    return new JSONObject(text);
                }
                if (text.startsWith("[")) {
                    return new JSONArray(text);
                }
            } catch (JSONException e) {
                // not JSON after all: handed over as the string
            }
            return data;
        }
        String json = JSONUtils.toJsonString(data);
        if (json == null) {
            return null;
        }
        try {
            return json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json);
        } catch (JSONException e) {
            return json;
        }
    }
}
