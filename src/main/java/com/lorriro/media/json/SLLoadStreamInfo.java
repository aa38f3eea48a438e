/*
 * Holds the settings for loading one stream: a URL, a codec style number, a low-delay flag and a
 * start time. It converts them to and from a JSON string through SLJSONUtils, and both conversions
 * return null instead of throwing.
 */
package com.lorriro.media.json;

import com.ralrito.utils.LogDebug;
import com.lorriro.utils.SLJSONUtils;
import com.lorriro.utils.SLUtils;

public class SLLoadStreamInfo {
    // Log tag
    private final static String TAG = SLLoadStreamInfo.class.getSimpleName();

    /**
     * The public fields default to an empty URL, zero and false, so a new instance has a non-null
     * URL until something assigns null.
     */
    public String url = "";
    public int codecStyle = 0;
    public boolean isLowDelay = false;

    public int startTime = 0;

    /**
     * Returns null both when SLUtils.isValidString rejects the text and when parsing throws, so
     * callers cannot tell the two cases apart.
     */
    public static SLLoadStreamInfo deserialInfo(String content) {
        if (!SLUtils.isValidString(content)) {
            return null;
        }

        SLLoadStreamInfo info = null;
        try {
            info = SLJSONUtils.fromJson(content, SLLoadStreamInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }

        return info;
    }

    /**
     * A null argument or a failing toJson call yields null; on failure the exception's stack trace
     * is printed and an error is logged.
     */
    public static String serialInfo(SLLoadStreamInfo info) {
        if (info == null) {
            return null;
        }

        String content = null;
        try {
            content = SLJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return content;
    }

    public int getCodecStyle() {
        return codecStyle;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the lowDelay
     */
    public boolean isLowDelay() {
        return isLowDelay;
    }

    public void setCodecStyle(int style) {
        codecStyle = style;
    }

    public void setLowDelay(boolean lowDelay) {
        isLowDelay = lowDelay;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }


}
