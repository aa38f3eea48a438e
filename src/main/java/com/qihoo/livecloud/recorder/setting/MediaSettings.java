/*
 * Holds the video and audio capture and encoding parameters for a recorder, with defaults set in
 * the field initialisers. Two comparison methods report whether another instance describes the
 * same audio capture or the same video capture. Each compares only a subset of the fields, so
 * settings that differ only in bitrates, crop mode or other fields can still compare equal. The
 * rest of the class is plain getters and setters plus a toString listing every field.
 */
package com.qihoo.livecloud.recorder.setting;

import android.hardware.Camera;

public class MediaSettings implements BaseSettings {

    /**
     * Null by default. CameraInput.init rejects settings without a camera, and equalsVideoCapture
     * returns false when either side has none.
     */
    private Camera camera = null;
    private int type = -1;

    private int inputVideoFormat = 4096;
    private int outputVideoFormat = 0;
    private int annexB = 0;
    /**
     * CameraInput takes its frame size from the camera's preview size, not from these source
     * dimensions.
     */
    private int sourceWidth = 1280;
    private int sourceHeight = 720;
    /**
     * The default codec size is taller than it is wide (360x640), while the default source is
     * wider than tall (1280x720).
     */
    private int codecWidth = 360;
    private int codecHeight = 640;
    private int rotate = 0;
    private int cropMode = 0;
    /**
     * 600*1024 = 614,400, and the peak below is 800*1024 = 819,200.
     */
    private int avgBitrate = 600*1024; // 600kb;
    private int peekBitrate = 800*1024; // 800kb;
    private int fps = 15; // 15 frames per second;

    private int inputAudioFormat = 4096;
    private int outputAudioFormat = 0;

    private int sampleRate = 44100;
    private int targetBitrate = 32 * 1024; // 32kb;
    private int channelConfig = 1; // 1 - mono; 2 - stereo;
    private int sampleDepth = 16; // 16bit;

    /**
     * Stored as 0 or 1 by the boolean setter, though setUseHwEncoderPriorly only writes through
     * that boolean form.
     */
    private int useHwEncoderPriorly = 0;   // 0 : not use; 1 : use priorly

    private int IDRInterval = 30;
    /**
     * Kept separate from rotate. Only rotate takes part in equalsVideoCapture.
     */
    private int actvityRotate = 0;

    private boolean isFrontCamera = false;

    /**
     * Compares only input format, sample rate, channel config and sample depth. Output audio
     * format and target bitrate are ignored, so settings that differ only there count as equal.
     * Returns false for a null argument.
     */
    public boolean equalsAudioCapture(MediaSettings targetSetting) {

        if (targetSetting == null) {
            return false;
        }

        if (inputAudioFormat != targetSetting.inputAudioFormat)
            return false;
        if (sampleRate != targetSetting.sampleRate)
            return false;
        if (channelConfig != targetSetting.channelConfig)
            return false;
        if (sampleDepth != targetSetting.sampleDepth)
            return false;


        return true;
    }

    public boolean equalsVideoCapture(MediaSettings targetSetting) {
        if (targetSetting == null) {
            return false;
        }

        // Either camera being null gives false, even when both are null.
        if (targetSetting.getCamera() == null || camera == null) {
            return false;
        }

        // Cameras are compared by identity, so two Camera objects for the same device still count
        // as different.
        if (camera != targetSetting.getCamera()) {
            return false;
        }
        // After the camera check, only formats, source and codec sizes, rotate and fps are
        // compared. Bitrates, annexB, cropMode, IDRInterval, actvityRotate and isFrontCamera do
        // not affect the result.
        if (inputVideoFormat != targetSetting.inputVideoFormat)
            return false;

        if (outputVideoFormat != targetSetting.outputVideoFormat)
            return false;

        if (sourceWidth != targetSetting.sourceWidth)
            return false;
        if (sourceHeight != targetSetting.sourceHeight)
            return false;

        if (codecWidth != targetSetting.codecWidth)
            return false;
        if (codecHeight != targetSetting.codecHeight)
            return false;

        if (rotate != targetSetting.rotate)
            return false;

        if (fps != targetSetting.fps)
            return false;

        return true;
    }

    public int getActvityRotate() {
        return actvityRotate;
    }

    public int getAnnexB() {
        return annexB;
    }

    public int getAvgBitrate() {
        return avgBitrate;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getCodecHeight() {
        return codecHeight;
    }

    public int getCodecWidth() {
        return codecWidth;
    }

    public int getCropMode() {
        return cropMode;
    }

    public int getFps() {
        return fps;
    }

    public int getIDRInterval() {
        return IDRInterval;
    }

    public int getInputAudioFormat() {
        return inputAudioFormat;
    }

    public int getInputVideoFormat() {
        return inputVideoFormat;
    }

    public int getOutputAudioFormat() {
        return outputAudioFormat;
    }

    public int getOutputVideoFormat() {
        return outputVideoFormat;
    }

    public int getPeekBitrate() {
        return peekBitrate;
    }

    public int getRotate() {
        return rotate;
    }

    public int getSampleDepth() {
        return sampleDepth;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getTargetBitrate() {
        return targetBitrate;
    }

    public int getType() {
        return type;
    }

    public int getUseHwEncoderPriorly() {
        return useHwEncoderPriorly;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public void setActvityRotate(int activityRotate) {
        this.actvityRotate = activityRotate;
    }

    public void setAnnexB(int annexB) {
        this.annexB = annexB;
    }

    public void setAvgBitrate(int avgBitrate) {
        this.avgBitrate = avgBitrate;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setCodecHeight(int codecHeight) {
        this.codecHeight = codecHeight;
    }

    public void setCodecWidth(int codecWidth) {
        this.codecWidth = codecWidth;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setFrontCamera(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }

    public void setIDRInterval(int IDRInterval) {
        this.IDRInterval = IDRInterval;
    }

    public void setInputAudioFormat(int inputAudioFormat) {
        this.inputAudioFormat = inputAudioFormat;
    }

    public void setInputVideoFormat(int inputVideoFormat) {
        this.inputVideoFormat = inputVideoFormat;
    }

    public void setOutputAudioFormat(int outputAudioFormat) {
        this.outputAudioFormat = outputAudioFormat;
    }

    public void setOutputVideoFormat(int outputVideoFormat) {
        this.outputVideoFormat = outputVideoFormat;
    }

    public void setPeekBitrate(int peekBitrate) {
        this.peekBitrate = peekBitrate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setSampleDepth(int sampleDepth) {
        this.sampleDepth = sampleDepth;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSourceHeight(int sourceHeight) {
        this.sourceHeight = sourceHeight;
    }

    public void setSourceWidth(int sourceWidth) {
        this.sourceWidth = sourceWidth;
    }

    public void setTargetBitrate(int targetBitrate) {
        this.targetBitrate = targetBitrate;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Maps the boolean onto the 0/1 int that getUseHwEncoderPriorly returns.
     */
    public void setUseHwEncoderPriorly(boolean flag) {
        if (true == flag)
            useHwEncoderPriorly = 1;
        else
            useHwEncoderPriorly = 0;
    }

    @Override
    public String toString() {
        // The camera is printed through its own toString; every other field is printed as its raw
        // value.
        return "MediaSettings{" +
                "camera=" + camera +
                ", type=" + type +
                ", inputVideoFormat=" + inputVideoFormat +
                ", outputVideoFormat=" + outputVideoFormat +
                ", annexB=" + annexB +
                ", sourceWidth=" + sourceWidth +
                ", sourceHeight=" + sourceHeight +
                ", codecWidth=" + codecWidth +
                ", codecHeight=" + codecHeight +
                ", rotate=" + rotate +
                ", cropMode=" + cropMode +
                ", avgBitrate=" + avgBitrate +
                ", peekBitrate=" + peekBitrate +
                ", fps=" + fps +
                ", inputAudioFormat=" + inputAudioFormat +
                ", outputAudioFormat=" + outputAudioFormat +
                ", sampleRate=" + sampleRate +
                ", targetBitrate=" + targetBitrate +
                ", channelConfig=" + channelConfig +
                ", sampleDepth=" + sampleDepth +
                ", useHwEncoderPriorly=" + useHwEncoderPriorly +
                ", IDRInterval=" + IDRInterval +
                ", actvityRotate=" + actvityRotate +
                ", isFrontCamera=" + isFrontCamera +
                '}';
    }
}
