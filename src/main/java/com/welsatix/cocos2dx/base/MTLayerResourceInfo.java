package com.welsatix.cocos2dx.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;

/**
 * One resource entry that a game layer hands to its native code, in the JSON form that
 * serialInfo writes (public fields under their own names).
 */
public class MTLayerResourceInfo {
    private static final String TAG = "MTLayerResourceInfo";

    /** Null for a null entry or when serialization fails (logged). */
    public static String serialInfo(MTLayerResourceInfo info) {
        if (info == null) {
            return null;
        }
        try {
            return MTJSONUtils.toJson(info);
        } catch (Exception e) {
            MTLog.e(TAG, "serialInfo failed");
            return null;
        }
    }
}
