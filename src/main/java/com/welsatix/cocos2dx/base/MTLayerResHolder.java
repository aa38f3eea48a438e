package com.welsatix.cocos2dx.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource entries of a game layer; serialInfo writes the whole list as one JSON object.
 */
public class MTLayerResHolder {
    private static final String TAG = "MTLayerResHolder";

    public List<MTLayerResourceInfo> resbeans = new ArrayList<>();

    /** Takes a copy of the other holder's entries in place of its own; null clears them. */
    public void set(MTLayerResHolder other) {
        if (other == this) {
            return;
        }
        resbeans.clear();
        if (other != null && other.resbeans != null) {
            resbeans.addAll(other.resbeans);
        }
    }

    /** Null for a null holder or when serialization fails (logged). */
    public static String serialInfo(MTLayerResHolder holder) {
        if (holder == null) {
            return null;
        }
        try {
            return MTJSONUtils.toJson(holder);
        } catch (Exception e) {
            MTLog.e(TAG, "serialInfo failed");
            return null;
        }
    }
}
