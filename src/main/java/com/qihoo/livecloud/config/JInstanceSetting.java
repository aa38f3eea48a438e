/*
 * Per-instance playback tuning values with defaults, converted to and from JSON through JSONUtils
 * and copied with clone. Gson reads and writes the fields directly, so the field names are the
 * JSON keys, and fields that have only setters still appear in the JSON. deserialInfo and
 * serialInfo return null for missing input and for conversion failures instead of throwing.
 */
package com.qihoo.livecloud.config;

public class JInstanceSetting implements Cloneable {
    static final String TAG = "JInstanceSetting";

    /**
     * The audio thresholds default to 5000 and 3000, so the max starts above the min, with a speed
     * factor of 1.2.
     */
    int audFastMaxThreshold = 5000;
    int audFastMinThreshold = 3000;
    float audFastSpeed = 1.2F;
    boolean audUseSpeed = true;
    int audSpeedEngine = 0;
    boolean avDropPackets = true;
    //check diff max threshold
    int avDropMaxThreshold = 10000;
    //check diff min Threshold.  min Threshold < max Threshold
    int avDropMinThreshold = 5000;
    //the max YUV count that ready to draw the control
    int yuvDropThreshold = 10000;
    //open mediacodec short close
    boolean mediacodecShortClose = true;
    // video msg len check
    boolean videoDropErrorMsg = false;
    boolean videoSyncSimple = false;
    boolean avSyncV3 = true;
    int avSyncOffset = 0;
    boolean audioRenderV2 = true;
    int streamGapThreshold = 1000;
    boolean autoDelayEnable = true;
    //sync delay offset
    int cacheTargetDuration = 3000;
    //cache buffer time margin of error
    int cacheLimitedRange = 2000;
    //stutter checksum
    float stutterRatioMax = 0.03F;
    float stutterRatioDelta = 0.005F;
    float stutterFactorMax = 3.0F;
    int observeTime = 15000;
    boolean audioBufferingV2 = true;
    boolean bTransmitSEIDecode = true;      //是否传递解码SEI
    boolean bTransmitSEIEncode = true;      //是否传递编码SEI


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Works because the class implements Cloneable. Object.clone copies each field, and every
        // instance field is a primitive, so the copy shares no mutable state with the original.
        return super.clone();
    }

    public static JInstanceSetting deserialInfo(String value) {
        // A null or empty string returns null without reaching Gson.
        if (!JUtils.isValidString(value)) {
            return null;
        }
        JInstanceSetting tmpObj = null;
        try {
            // Keys missing from the JSON keep their initializer defaults, because Gson can use the
            // implicit no-argument constructor. JSONUtils.fromJson already catches parse errors
            // and returns null, so malformed JSON also ends up as null.
            tmpObj = JSONUtils.fromJson(value, JInstanceSetting.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpObj;
    }

    public static String serialInfo(JInstanceSetting tmp) {
        // A null object returns null.
        if (tmp == null) {
            return null;
        }
        String value = null;
        try {
            // Gson writes every instance field but skips the static TAG by default.
            value = JSONUtils.toJson(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public int getAudFastMaxThreshold() {
        return audFastMaxThreshold;
    }

    public void setAudFastMaxThreshold(int audFastMaxThreshold) {
        this.audFastMaxThreshold = audFastMaxThreshold;
    }

    public int getAudFastMinThreshold() {
        return audFastMinThreshold;
    }

    /**
     * No check against audFastMaxThreshold; keeping the min below the max is the caller's job.
     */
    public void setAudFastMinThreshold(int audFastMinThreshold) {
        this.audFastMinThreshold = audFastMinThreshold;
    }

    public float getAudFastSpeed() {
        return audFastSpeed;
    }

    public void setAudFastSpeed(float audFastSpeed) {
        this.audFastSpeed = audFastSpeed;
    }

    public boolean isAudUseSpeed() {
        return audUseSpeed;
    }

    public void setAudUseSpeed(boolean audUseSpeed) {
        this.audUseSpeed = audUseSpeed;
    }

    public int getAudSpeedEngine() {
        return audSpeedEngine;
    }

    public void setAudSpeedEngine(int audSpeedEngine) {
        this.audSpeedEngine = audSpeedEngine;
    }

    public boolean isAvDropPackets() {
        return avDropPackets;
    }

    public void setAvDropPackets(boolean avDropPackets) {
        this.avDropPackets = avDropPackets;
    }

    public int getAvDropMaxThreshold() {
        return avDropMaxThreshold;
    }

    public void setAvDropMaxThreshold(int avDropMaxThreshold) {
        this.avDropMaxThreshold = avDropMaxThreshold;
    }

    public int getAvDropMinThreshold() {
        return avDropMinThreshold;
    }

    /**
     * No check against avDropMaxThreshold, although the field note asks for min below max.
     */
    public void setAvDropMinThreshold(int avDropMinThreshold) {
        this.avDropMinThreshold = avDropMinThreshold;
    }

    public int getYuvDropThreshold() {
        return yuvDropThreshold;
    }

    public void setYuvDropThreshold(int yuvDropThreshold) {
        this.yuvDropThreshold = yuvDropThreshold;
    }

    public boolean isMediacodecShortClose() {
        return mediacodecShortClose;
    }

    public void setMediacodecShortClose(boolean mediacodecShortClose) {
        this.mediacodecShortClose = mediacodecShortClose;
    }

    public boolean isVideoDropErrorMsg() {
        return videoDropErrorMsg;
    }

    public void setVideoDropErrorMsg(boolean videoDropErrorMsg) {
        this.videoDropErrorMsg = videoDropErrorMsg;
    }

    public boolean isVideoSyncSimple() {
        return videoSyncSimple;
    }

    public void setVideoSyncSimple(boolean videoSyncSimple) {
        this.videoSyncSimple = videoSyncSimple;
    }

    /**
     * From avSyncV3 down, fields have setters but no getters. Outside this package their values
     * can be seen only through the JSON from serialInfo.
     */
    public void setAvSyncV3(boolean avSyncV3) {
        this.avSyncV3 = avSyncV3;
    }

    public void setAvSyncOffset(int avSyncOffset) {
        this.avSyncOffset = avSyncOffset;
    }

    public void setAudioRenderV2(boolean audioRenderV2) {
        this.audioRenderV2 = audioRenderV2;
    }

    public void setStreamGapThreshold(int streamGapThreshold) {
        this.streamGapThreshold = streamGapThreshold;
    }

    public void setAutoDelayEnable(boolean autoDelayEnable) {
        this.autoDelayEnable = autoDelayEnable;
    }

    /**
     * cacheTargetDuration and cacheLimitedRange are stored independently, and nothing here relates
     * one to the other.
     */
    public void setCacheTargetDuration(int cacheTargetDuration) {
        this.cacheTargetDuration = cacheTargetDuration;
    }

    public void setCacheLimitedRange(int cacheLimitedRange) {
        this.cacheLimitedRange = cacheLimitedRange;
    }

    /**
     * The stutter values are floats with defaults 0.03, 0.005 and 3.0, and the setters accept any
     * float, including NaN.
     */
    public void setStutterRatioMax(float stutterRatioMax) {
        this.stutterRatioMax = stutterRatioMax;
    }

    public void setStutterRatioDelta(float stutterRatioDelta) {
        this.stutterRatioDelta = stutterRatioDelta;
    }

    public void setStutterFactorMax(float stutterFactorMax) {
        this.stutterFactorMax = stutterFactorMax;
    }

    public void setObserveTime(int observeTime) {
        this.observeTime = observeTime;
    }

    public void setAudioBufferingV2(boolean audioBufferingV2) {
        this.audioBufferingV2 = audioBufferingV2;
    }

    /**
     * The setter name drops the b prefix, but the JSON key stays bTransmitSEIDecode, because that
     * key comes from the field.
     */
    public void setTransmitSEIDecode(boolean transmitSEIDecode) {
        bTransmitSEIDecode = transmitSEIDecode;
    }

    /**
     * Likewise, the JSON key stays bTransmitSEIEncode.
     */
    public void setTransmitSEIEncode(boolean transmitSEIEncode) {
        bTransmitSEIEncode = transmitSEIEncode;
    }
}
