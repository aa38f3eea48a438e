/*
 * Contract for turning a JSON object into a T; implementations may throw JSONException.
 */
package com.bralefen.bean.feed;

import org.json.JSONException;
import org.json.JSONObject;

public interface IParser<T> {
    T parse(JSONObject json) throws JSONException;
}
