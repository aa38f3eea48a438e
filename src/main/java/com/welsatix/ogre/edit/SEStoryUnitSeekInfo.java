package com.welsatix.ogre.edit;

import com.ralrito.utils.LogDebug;
import com.welsatix.base.MTJSONUtils;

/** The story-unit seek command of a cartoon: the segment to seek to, serialized to JSON. */
public class SEStoryUnitSeekInfo {
    private static final String TAG = "SEStoryUnitSeekInfo";
    public int seekSegIdx;

    public void setSeekSegIdx(int seekSegIdx) {
        this.seekSegIdx = seekSegIdx;
    }

    /** The JSON of info, or null for a null info or a failed conversion. */
    public static String serialInfo(SEStoryUnitSeekInfo info) {
        if (info == null) {
            return null;
        }
        try {
            return MTJSONUtils.toJson(info);
        } catch (Exception e) {
            LogDebug.e(TAG, "serialInfo failed");
            return null;
        }
    }
}
