/*
 * Mutable holder for the names of a video codec and an audio codec; both stay null until their
 * setters are called.
 */
package com.qihoo.videocloud.model;

public class MediaCodecInfo {

    /**
     * 解码器--视频
     */
    private String videoCodec;

    /**
     * 解码器--音频
     */
    private String audioCodec;

    public MediaCodecInfo() {
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    /**
     * Wraps each value in single quotes, so an unset field prints as videoCodec='null'.
     */
    @Override
    public String toString() {
        return "MediaCodecInfo{" +
                "videoCodec='" + videoCodec + '\'' +
                ", audioCodec='" + audioCodec + '\'' +
                '}';
    }
}
