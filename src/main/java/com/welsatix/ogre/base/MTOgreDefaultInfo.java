package com.welsatix.ogre.base;

import com.ralrito.utils.LogDebug;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;

/**
 * A layer's default config as the PNG generator reads it: the seconds between generated frames
 * ("frameGap") and the thumbnail sequence's folder and file prefix ("thumbnail").
 */
public class MTOgreDefaultInfo {
    private static final String TAG = "MTOgreDefaultInfo";
    public float frameGap;
    public MTThumbnailSeq thumbnail;

    public float getFrameGap() {
        return frameGap;
    }

    public MTThumbnailSeq getThumbnail() {
        return thumbnail;
    }

    /** null for input rejected by isValidString or JSON that cannot be parsed. */
    public static MTOgreDefaultInfo deserialInfo(String parameter) {
        if (!MTUtils.isValidString(parameter)) {
            return null;
        }
        try {
            return MTJSONUtils.fromJson(parameter, MTOgreDefaultInfo.class);
        } catch (Exception e) {
            LogDebug.e(TAG, "deserialInfo failed");
            return null;
        }
    }

    public static class MTThumbnailSeq {
        public String thumbnailPath = "";
        public String thumbnailPrefix = "";

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public String getThumbnailPrefix() {
            return thumbnailPrefix;
        }
    }
}
