/*
 * Stores a region of interest for the video encoder as four integer edges plus a float offset. It
 * converts the region to and from a JSON string through SLJSONUtils and returns null instead of
 * throwing when a conversion fails.
 */
package com.lorriro.media.json;

import com.ralrito.utils.LogDebug;
import com.lorriro.utils.SLJSONUtils;
import com.lorriro.utils.SLUtils;

public class SLVidEncRoiInfo {
    // Log tag
    private final static String TAG = SLVidEncRoiInfo.class.getSimpleName();

    /**
     * The edges default to 0, and no setter checks that left is below right or top below bottom,
     * so an empty or inverted region can be stored.
     */
    private int roiLeft = 0;
    private int roiRight = 0;
    private int roiTop = 0;
    private int roiBottom = 0;
    private float roiOffset = 0.0F;

    /**
     * Returns null for text that SLUtils.isValidString rejects or that fromJson fails to parse; on
     * a parse failure the exception is printed and logged.
     */
    public static SLVidEncRoiInfo deserialInfo(String content) {
        if (!SLUtils.isValidString(content)) {
            return null;
        }

        SLVidEncRoiInfo info = null;
        try {
            info = SLJSONUtils.fromJson(content, SLVidEncRoiInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }

        return info;
    }

    /**
     * Returns null for a null argument or when toJson throws.
     */
    public static String serialInfo(SLVidEncRoiInfo info) {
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

    public int getRoiBottom() {
        return roiBottom;
    }

    public int getRoiLeft() {
        return roiLeft;
    }

    public float getRoiOffset() {
        return roiOffset;
    }

    public int getRoiRight() {
        return roiRight;
    }

    public int getRoiTop() {
        return roiTop;
    }

    public void setRoiBottom(int roiBottom) {
        this.roiBottom = roiBottom;
    }

    public void setRoiLeft(int roiLeft) {
        this.roiLeft = roiLeft;
    }

    public void setRoiOffset(float roiOffset) {
        this.roiOffset = roiOffset;
    }

    public void setRoiRight(int roiRight) {
        this.roiRight = roiRight;
    }

    public void setRoiTop(int roiTop) {
        this.roiTop = roiTop;
    }

}
