package com.welsatix.image;

import java.util.List;

/**
 * Stand-in for the media engine's gift config reader (a native part that is not in the build): it
 * reads no gift video config, so initWithLocalVideoConfig answers -1 and the video surface reports
 * a bad config; the getters answer for an empty config.
 */
public class MTGiftInfoManager {

    /** Reads the gift video config of folder path; 0 when read, -23 when missing, else another error. Here: -1. */
    public int initWithLocalVideoConfig(String path) {
        return -1;
    }

    public String getVideoUrl(int index) {
        return null;
    }

    public String getVideoName(int index) {
        return null;
    }

    public int getRepeatNum(int index, int part) {
        return 0;
    }

    public int getGiftImageWidth(int index) {
        return 0;
    }

    public int getGiftImageHeight(int index) {
        return 0;
    }

    public int getGiftImageType(int index) {
        return -1;
    }

    public double getGiftImageStartY(int index) {
        return 0;
    }

    public double getGiftLandscapeStartY(int index) {
        return 0;
    }

    public double getGiftPortraitStartY(int index) {
        return 0;
    }

    public int getGiftImageInverse(int index) {
        return 0;
    }

    /** Whether the gift's images repeat; 0 when taken. */
    public int setRepeatFlags(boolean repeat) {
        return 0;
    }

    /** Reads the gift image config of folder path; 0 when read. Here: -1. */
    public int initWithLocalConfig(String path) {
        return -1;
    }

    public List<String> getImageUrlList() {
        return null;
    }

    public void clear() {
    }

    public void release() {
    }
}
