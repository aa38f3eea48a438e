package com.bralefen.imchat.pickimage;

import org.json.JSONObject;

/**
 * Image helpers of the private chat.
 */
public class ImageHelper {

    /** Size of a chat image, read from its JSON ({"url","width","height"}); 0 x 0 when unreadable. */
    public static class ImageParam {
        public float width;
        public float height;

        public ImageParam(String json) {
            try {
                JSONObject object = new JSONObject(json);
                width = (float) object.optDouble("width", 0d);
                height = (float) object.optDouble("height", 0d);
            } catch (Exception e) {
                width = 0f;
                height = 0f;
            }
        }
    }
}
