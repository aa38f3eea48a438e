package com.lorriro.media.json;

import com.ralrito.utils.LogDebug;
import com.lorriro.utils.SLJSONUtils;
import com.lorriro.utils.SLUtils;

/** What the native loader reports of a loaded stream: its size, audio bitrate and tracks. */
public class LorriRoJsonInfo {
    private final static String TAG = LorriRoJsonInfo.class.getSimpleName();

    public int width = 0;
    public int height = 0;
    public int audBitRt = 0;
    public boolean haveAudio = false;
    public boolean haveVideo = false;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getAudBitRt() { return audBitRt; }
    public boolean isHaveAudio() { return haveAudio; }
    public boolean isHaveVideo() { return haveVideo; }

    /** Null for an empty or unparsable text. */
    public static LorriRoJsonInfo deserialInfo(String content) {
        if (!SLUtils.isValidString(content)) {
            return null;
        }
        try {
            return SLJSONUtils.fromJson(content, LorriRoJsonInfo.class);
        } catch (Exception e) {
            LogDebug.e(TAG, "deserialInfo failed");
            return null;
        }
    }
}
