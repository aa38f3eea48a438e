/*
 * Carries the encoder and output configuration for pushing raw audio and video: video frame size,
 * rates and tuning strings, audio input and output format, which tracks are present, and the
 * destination URL. The object is filled through setters, turned into a JSON string by serialInfo,
 * and rebuilt from such a string by deserialInfo, both going through SLJSONUtils. Both static
 * methods catch exceptions, log them and return null, so callers must check for null.
 */
package com.lorriro.media.json;

import com.ralrito.utils.LogDebug;
import com.lorriro.utils.SLJSONUtils;
import com.lorriro.utils.SLUtils;

public class SLRawPusherInfo {
    // Log tag
    private final static String TAG = SLRawPusherInfo.class.getSimpleName();

    /**
     * The track constants work as bit flags: TRACK_VIDEO_AUDIO (0x3) equals TRACK_ONLY_AUDIO (0x1)
     * | TRACK_ONLY_VIDEO (0x2), so a mask test such as (trackInfo & TRACK_ONLY_VIDEO) != 0 is true
     * for both 0x2 and 0x3.
     */
    public final static int TRACK_ONLY_AUDIO = 0x1;
    public final static int TRACK_ONLY_VIDEO = 0x2;
    public final static int TRACK_VIDEO_AUDIO = 0x3;

    /**
     * video encoder related configuration
     */
    private int vidWidth = 0;        // width of video frame
    private int vidHeight = 0;        // height of video frame
    private int vidFrameRt = 30;    // frame rate
    /**
     * With the defaults of 3000000 bits per second at 30 frames per second, the average budget is
     * 3000000 / 30 = 100000 bits, about 12.5 KB, per frame.
     */
    private int vidBitRt = 3000000;    // bit rate
    private int vidCodecType = 0;
    private int vidBFrameSize = 0;    //> number of B frames
    private int vidGopSize = 0;        //> gop size
    private int vidLookahead = 40;
    private int vidThreads = 0;        //> encoding threads
    private int vidColorSpaceRectify = 0;
    /**
     * String settings default to empty strings rather than null, so their getters return non-null
     * values unless a setter or deserialized JSON stores null.
     */
    private String vidPreset = "";    //> preset
    private String vidProfile = "";    //> profile
    private String vidRC = "";        //> rate control mode
    private float vidVBVFactor = 1.0F;    //> vbv buffer factor
    private String vidCert = "";

    /**
     * The literal 00000000 has a leading zero, so Java reads it as octal, but its value is still
     * 0. This field and adaptiveCpuUsage are written by setVidDebugFlags and
     * setVidAdaptiveCpuUsage, and this class has no getter for either of them.
     */
    private int debugFlags = 00000000;
    private boolean adaptiveCpuUsage = false;    //> adaptive cpu usage control

    /**
     * audio encoder related configuration
     */
    private int audBitRt = 64000;
    /**
     * With the defaults, 44100 samples per second × 2 channels × 16 bits gives 1411200 bits per
     * second of input samples, compared with the 64000 default held in audBitRt.
     */
    private int audSampleRate = 44100;
    private int audChannels = 2;
    private int audBitsPerSample = 16;
    private int audFormat = 0;    //> format of input audio

    // output audio sample rate and channels
    private int audOutSampleRate = 44100;
    /**
     * The output rate and channel count default to the same values as the input, 44100 and 2, but
     * they are stored and set independently of the input values.
     */
    private int audOutChannels = 2;

    /**
     * Track information
     */
    private int trackInfo = TRACK_VIDEO_AUDIO;

    /**
     * output specification
     */
    private String dstUrl = "";

    /**
     * Returns null when SLUtils.isValidString rejects the input or when SLJSONUtils.fromJson
     * throws. In the second case the stack trace is printed and an error is logged under TAG.
     */
    public static SLRawPusherInfo deserialInfo(String content) {
        if (!SLUtils.isValidString(content)) {
            return null;
        }

        SLRawPusherInfo info = null;
        try {
            info = SLJSONUtils.fromJson(content, SLRawPusherInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }

        return info;
    }

    /**
     * Returns null for a null argument or when SLJSONUtils.toJson throws, so a null result does
     * not tell which of the two happened.
     */
    public static String serialInfo(SLRawPusherInfo info) {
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

    public int getAudBitRt() {
        return audBitRt;
    }

    public int getAudBitsPerSample() {
        return audBitsPerSample;
    }

    public int getAudChannels() {
        return audChannels;
    }

    public int getAudFormat() {
        return audFormat;
    }

    public int getAudOutChannels() {
        return audOutChannels;
    }

    public int getAudOutSampleRate() {
        return audOutSampleRate;
    }

    public int getAudSampleRate() {
        return audSampleRate;
    }

    public String getDstUrl() {
        return dstUrl;
    }

    public int getTrackInfo() {
        return trackInfo;
    }

    public int getVidBFrameSize() {
        return vidBFrameSize;
    }

    public int getVidBitRt() {
        return vidBitRt;
    }

    public String getVidCert() {
        return vidCert;
    }

    public int getVidCodecType() {
        return vidCodecType;
    }

    public int getVidColorSpaceRectify() {
        return vidColorSpaceRectify;
    }

    public int getVidFrameRt() {
        return vidFrameRt;
    }

    public int getVidGopSize() {
        return vidGopSize;
    }

    public int getVidHeight() {
        return vidHeight;
    }

    public int getVidLookahead() {
        return vidLookahead;
    }

    public String getVidPreset() {
        return vidPreset;
    }

    public String getVidProfile() {
        return vidProfile;
    }

    public String getVidRC() {
        return vidRC;
    }

    public int getVidThreads() {
        return vidThreads;
    }

    public float getVidVBVFactor() {
        return vidVBVFactor;
    }

    public int getVidWidth() {
        return vidWidth;
    }

    public void setAudBitRt(int audBitRt) {
        this.audBitRt = audBitRt;
    }

    public void setAudBitsPerSample(int audBitsPerSample) {
        this.audBitsPerSample = audBitsPerSample;
    }

    public void setAudChannels(int audChannels) {
        this.audChannels = audChannels;
    }

    public void setAudFormat(int audFormat) {
        this.audFormat = audFormat;
    }

    public void setAudOutChannels(int audOutChannels) {
        this.audOutChannels = audOutChannels;
    }

    public void setAudOutSampleRate(int audOutSampleRate) {
        this.audOutSampleRate = audOutSampleRate;
    }

    public void setAudSampleRate(int audSampleRate) {
        this.audSampleRate = audSampleRate;
    }

    public void setDstUrl(String dstUrl) {
        this.dstUrl = dstUrl;
    }

    /**
     * Takes any int; the value is not checked against the TRACK_ constants.
     */
    public void setTrackInfo(int trackInfo) {
        this.trackInfo = trackInfo;
    }

    public void setVidAdaptiveCpuUsage(boolean adaptiveCpuUsage) {
        this.adaptiveCpuUsage = adaptiveCpuUsage;
    }

    public void setVidBFrameSize(int vidBFrameSize) {
        this.vidBFrameSize = vidBFrameSize;
    }

    public void setVidBitRt(int vidBitRt) {
        this.vidBitRt = vidBitRt;
    }

    public void setVidCert(String vidCert) {
        this.vidCert = vidCert;
    }

    public void setVidCodecType(int vidCodecType) {
        this.vidCodecType = vidCodecType;
    }

    public void setVidColorSpaceRectify(int vidColorSpaceRectify) {
        this.vidColorSpaceRectify = vidColorSpaceRectify;
    }

    /**
     * Writes the field debugFlags, although the setter's name carries a Vid prefix.
     */
    public void setVidDebugFlags(int debugFlags) {
        this.debugFlags = debugFlags;
    }

    public void setVidFrameRt(int vidFrameRt) {
        this.vidFrameRt = vidFrameRt;
    }

    public void setVidGopSize(int vidGopSize) {
        this.vidGopSize = vidGopSize;
    }

    public void setVidHeight(int vidHeight) {
        this.vidHeight = vidHeight;
    }

    public void setVidLookahead(int vidLookahead) {
        this.vidLookahead = vidLookahead;
    }

    public void setVidPreset(String vidPreset) {
        this.vidPreset = vidPreset;
    }

    public void setVidProfile(String vidProfile) {
        this.vidProfile = vidProfile;
    }

    public void setVidRC(String vidRC) {
        this.vidRC = vidRC;
    }

    public void setVidThreads(int vidThreads) {
        this.vidThreads = vidThreads;
    }

    public void setVidVBVFactor(float vidVBVFactor) {
        this.vidVBVFactor = vidVBVFactor;
    }

    public void setVidWidth(int vidWidth) {
        this.vidWidth = vidWidth;
    }


}
