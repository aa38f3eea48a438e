package com.welsatix.ogre.edit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the 3D engine's screen-coordinates message of an edit scene: a point on the screen,
 * serialised as JSON for the engine's command.
 */
public class EDScreenCoordsInfo {
    private float screenX;
    private float screenY;

    public void setScreenX(float screenX) {
        this.screenX = screenX;
    }

    public void setScreenY(float screenY) {
        this.screenY = screenY;
    }

    public static String serialInfo(EDScreenCoordsInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("screenX", info.screenX);
            json.put("screenY", info.screenY);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
