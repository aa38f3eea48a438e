package com.norbelix.mobile.lbs.location.indoor;

import org.json.JSONObject;

/**
 * Stand-in for the location SDK's indoor scene (the SDK is not served by any registry): the scene
 * that indoor positioning recognised, kept as the JSON it was read from. No indoor positioning
 * runs here.
 */
public class IndoorScene {
    private final JSONObject json;

    private IndoorScene(JSONObject json) {
        this.json = json;
    }

    /** A scene read from its JSON form. */
    public static IndoorScene a(JSONObject json) {
        return new IndoorScene(json == null ? new JSONObject() : json);
    }

    /** The scene in its JSON form. */
    public JSONObject toJSON() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
