package com.qihoo.livecloud.tools.jsonSign;

import org.json.JSONObject;

/**
 * Stand-in for the live-cloud SDK's JSON helper of its signing code (the SDK is not served by any
 * registry): writes a JSON object again without one key, or with one key added. Keys keep their
 * order, so removing a key that was added last gives back the text it was added to.
 */
public class JSONFormatter {

    /** The object without key (unchanged when it has none). */
    public static String removeKey(String json, String key) throws JSONException {
        JSONObject object = parse(json);
        object.remove(key);
        return object.toString();
    }

    /** The object with key set to value (a key it had is replaced). */
    public static String addKey(String json, String key, String value) throws JSONException {
        JSONObject object = parse(json);
        try {
            object.put(key, value);
        } catch (org.json.JSONException e) {
            throw new JSONException("cannot add " + key, e);
        }
        return object.toString();
    }

    private static JSONObject parse(String json) throws JSONException {
        try {
            return new JSONObject(json);
        } catch (org.json.JSONException | NullPointerException e) {
            throw new JSONException("not a JSON object", e);
        }
    }
}
