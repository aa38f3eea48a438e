package com.welsatix.ogre.base;

import com.ralrito.utils.LogDebug;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The resources a layer reports as picked up, parsed from the engine's JSON ({"resbeans":[...]});
 * each resource stays as the engine describes it (its JSON fields by name).
 */
public class MTPickResHolder {
    private static final String TAG = "MTPickResHolder";
    public List<Map<String, Object>> resbeans = new ArrayList<>();

    public List<Map<String, Object>> getResbeans() {
        return resbeans;
    }

    /** The holder of json, or null for an empty or unparsable text. */
    public static MTPickResHolder deserialInfo(String json) {
        if (!MTUtils.isValidString(json)) {
            return null;
        }
        try {
            return MTJSONUtils.fromJson(json, MTPickResHolder.class);
        } catch (Exception e) {
            LogDebug.e(TAG, "deserialInfo failed");
            return null;
        }
    }
}
