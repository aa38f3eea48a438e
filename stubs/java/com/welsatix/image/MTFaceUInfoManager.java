package com.welsatix.image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the media engine's face sticker config reader (a native part, like
 * MTGiftInfoManager): it reads no config (-1), so it has no textures and no image lists.
 */
public class MTFaceUInfoManager {
    public int initWithLocalConfig(String configPath) {
        return -1;
    }

    public int getTextureNum(int faceIndex) {
        return 0;
    }

    /** The image url lists of each sticker part, by part name. */
    public HashMap<String, List<List<String>>> getGiftUrlListArray() {
        return new HashMap<>();
    }

    /** The image urls of texture index of face faceIndex. */
    public List<String> getPropertyImageUrlList(int faceIndex, int index) {
        return new ArrayList<>();
    }

    public int getTextureMaxFrameCount() {
        return 0;
    }

    /** The placement values of texture index of face faceIndex: none is read, so all are 0. */
    public int getTextureRadiusType(int faceIndex, int index) {
        return 0;
    }

    public int getTextureMidType(int faceIndex, int index) {
        return 0;
    }

    public int getTextureScaleType(int faceIndex, int index) {
        return 0;
    }

    public float getTextureRadius(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureScaleRatio(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureX(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureY(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureW(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureH(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureMidX(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureMidY(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureNewMidX(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureNewMidY(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureLandNewMidX(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureLandNewMidY(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureLandScaleRatio(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureLandAnchorOffsetX(int faceIndex, int index) {
        return 0f;
    }

    public float getTextureLandAnchorOffsetY(int faceIndex, int index) {
        return 0f;
    }

    public void clear() {
    }

    public void release() {
    }
}
