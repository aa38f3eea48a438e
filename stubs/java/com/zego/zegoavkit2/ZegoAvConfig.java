package com.zego.zegoavkit2;

/**
 * Stand-in type of the classic Zego SDK (its native core is not in the build): the video settings
 * the co-host engine hands to ZegoAVKit, kept as set.
 */
public class ZegoAvConfig {
    public enum Level {
        VeryLow, Low, Generic, High, VeryHigh, SuperHigh
    }

    private int videoBitrate;
    private int videoFPS;
    private int captureWidth;
    private int captureHeight;
    private int encodeWidth;
    private int encodeHeight;

    public ZegoAvConfig(Level level) {
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public int getVideoFPS() {
        return videoFPS;
    }

    public void setVideoFPS(int fps) {
        videoFPS = fps;
    }

    public int getVideoCaptureResolutionWidth() {
        return captureWidth;
    }

    public int getVideoCaptureResolutionHeight() {
        return captureHeight;
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public int getVideoEncodeResolutionWidth() {
        return encodeWidth;
    }

    public int getVideoEncodeResolutionHeight() {
        return encodeHeight;
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }
}
