package com.qihoo.livecloud.livekit.api;

/**
 * Stand-in for the live-cloud SDK's media settings: the values the app sets through the builder,
 * read back by the live kit. Unset values stay 0.
 */
public class QHVCMediaSettings {
    private final int inputVideoFormat;
    private final int outputVideoFormat;
    private final int inputAudioFormat;
    private final int outputAudioFormat;
    private final int codecWidth;
    private final int codecHeight;
    private final int fps;
    private final int targetBitrate;
    private final int sampleRate;
    private final int channelConfig;
    private final int cropMode;
    private final int iFrameInterval;

    private QHVCMediaSettings(Builder b) {
        inputVideoFormat = b.inputVideoFormat;
        outputVideoFormat = b.outputVideoFormat;
        inputAudioFormat = b.inputAudioFormat;
        outputAudioFormat = b.outputAudioFormat;
        codecWidth = b.codecWidth;
        codecHeight = b.codecHeight;
        fps = b.fps;
        targetBitrate = b.targetBitrate;
        sampleRate = b.sampleRate;
        channelConfig = b.channelConfig;
        cropMode = b.cropMode;
        iFrameInterval = b.iFrameInterval;
    }

    public int getInputVideoFormat() { return inputVideoFormat; }
    public int getOutputVideoFormat() { return outputVideoFormat; }
    public int getInputAudioFormat() { return inputAudioFormat; }
    public int getOutputAudioFormat() { return outputAudioFormat; }
    public int getCodecWidth() { return codecWidth; }
    public int getCodecHeight() { return codecHeight; }
    public int getFps() { return fps; }
    public int getTargetBitrate() { return targetBitrate; }
    public int getSampleRate() { return sampleRate; }
    public int getChannelConfig() { return channelConfig; }
    public int getCropMode() { return cropMode; }
    public int getIFrameInterval() { return iFrameInterval; }

    public static class Builder {
        private int inputVideoFormat;
        private int outputVideoFormat;
        private int inputAudioFormat;
        private int outputAudioFormat;
        private int codecWidth;
        private int codecHeight;
        private int fps;
        private int targetBitrate;
        private int sampleRate;
        private int channelConfig;
        private int cropMode;
        private int iFrameInterval;

        public Builder setInputVideoFormat(int v) { inputVideoFormat = v; return this; }
        public Builder setOutputVideoFormat(int v) { outputVideoFormat = v; return this; }
        public Builder setInputAudioFormat(int v) { inputAudioFormat = v; return this; }
        public Builder setOutputAudioFormat(int v) { outputAudioFormat = v; return this; }
        public Builder setCodecWidth(int v) { codecWidth = v; return this; }
        public Builder setCodecHeight(int v) { codecHeight = v; return this; }
        public Builder setFps(int v) { fps = v; return this; }
        public Builder setTargetBitrate(int v) { targetBitrate = v; return this; }
        public Builder setSampleRate(int v) { sampleRate = v; return this; }

        public QHVCMediaSettings build() {
            return new QHVCMediaSettings(this);
        }
    }
}
