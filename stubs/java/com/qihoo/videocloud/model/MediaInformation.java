package com.qihoo.videocloud.model;

/** The player SDK's description of the media being played, filled in by the native core. */
public class MediaInformation {
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private String videoDecodeName;
    private String videoDecodePixFmt;
    private String audioDecodeName;
    private int audioChannel;
    private int audioSampleRate;
    private int bitrate;
    private int audioBitrate;
    private String hwCodecName;

    public int getVideoWidth() { return videoWidth; }

    public int getVideoHeight() { return videoHeight; }

    public void setVideoWxH(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public int getVideoFps() { return videoFps; }

    public void setVideoFps(int videoFps) { this.videoFps = videoFps; }

    public String getVideoDecodeName() { return videoDecodeName; }

    public void setVideoDecodeName(String name) { this.videoDecodeName = name; }

    public String getVideoDecodePixFmt() { return videoDecodePixFmt; }

    public void setVideoDecodePixFmt(String fmt) { this.videoDecodePixFmt = fmt; }

    public String getAudioDecodeName() { return audioDecodeName; }

    public void setAudioDecodeName(String name) { this.audioDecodeName = name; }

    public int getAudioChannel() { return audioChannel; }

    public void setAudioChannel(int audioChannel) { this.audioChannel = audioChannel; }

    public int getAudioSampleRate() { return audioSampleRate; }

    public void setAudioSampleRate(int audioSampleRate) { this.audioSampleRate = audioSampleRate; }

    public int getBitrate() { return bitrate; }

    public void setBitrate(int bitrate) { this.bitrate = bitrate; }

    public int getAudioBitrate() { return audioBitrate; }

    public void setAudioBitrate(int audioBitrate) { this.audioBitrate = audioBitrate; }

    public String getHwCodecName() { return hwCodecName; }

    public void setHwCodecName(String hwCodecName) { this.hwCodecName = hwCodecName; }
}
