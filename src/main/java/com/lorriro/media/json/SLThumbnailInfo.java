/*
 * Describes a thumbnail job: a magic number, a frame width and height, a working directory, a
 * source URL, how many thumbnails to make and a seek step. It converts the job to and from JSON
 * through SLJSONUtils, and both directions return null on bad input or failure.
 */
package com.lorriro.media.json;

import com.ralrito.utils.LogDebug;
import com.lorriro.utils.SLJSONUtils;
import com.lorriro.utils.SLUtils;

public class SLThumbnailInfo {
    // Log tag
    private final static String TAG = SLThumbnailInfo.class.getSimpleName();

    /**
     * Fields have package-private access, so code outside com.lorriro.media.json reaches them only
     * through the accessors below.
     */
    int magicNum = 0;
    int width = 0;
    int height = 0;
    String workDir = "";
    String url = "";
    /**
     * count and seekStep default to 0, and their setters accept any int, including negative
     * values.
     */
    int count = 0;          ///>number of thumbnails
    int seekStep = 0;       ///>seek step

    /**
     * Returns null when SLUtils.isValidString rejects the text or when parsing throws. The
     * exception is printed and logged, not rethrown.
     */
    public static SLThumbnailInfo deserialInfo(String content) {
        if (!SLUtils.isValidString(content)) {
            return null;
        }

        SLThumbnailInfo info = null;
        try {
            info = SLJSONUtils.fromJson(content, SLThumbnailInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }

        return info;
    }

    /**
     * A null argument gives a null result. A toJson exception also gives null, after the exception
     * is printed and logged.
     */
    public static String serialInfo(SLThumbnailInfo info) {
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

    public int getCount() {
        return this.count;
    }

    public int getHeight() {
        return this.height;
    }

    public int getMagicNum() {
        return this.magicNum;
    }

    public int getSeekStep() {
        return this.seekStep;
    }

    public String getUrl() {
        return this.url;
    }

    public int getWidth() {
        return this.width;
    }

    public String getWorkDir() {
        return this.workDir;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMagicNum(int magicNum) {
        this.magicNum = magicNum;
    }

    public void setSeekStep(int seekStep) {
        this.seekStep = seekStep;
    }

    /**
     * Accepts null, which replaces the empty-string default.
     */
    public void setUrl( String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWorkDir(String workDir) {
        this.workDir = workDir;
    }

}
