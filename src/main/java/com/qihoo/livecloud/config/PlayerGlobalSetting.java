/*
 * A plain bean of player-wide switches and counts, mostly int flags that start at 0, with getters
 * and setters that store values as given. The fields are package-private, so classes in this
 * package can also read and write them directly without the accessors. Nothing here checks ranges
 * or relationships between fields, so any int, including a negative one, is kept.
 */
package com.qihoo.livecloud.config;

public class PlayerGlobalSetting {
    static final String TAG = "CloudControl";

    /**
     * Flags are ints rather than booleans, and nothing restricts them to 0 and 1.
     */
    int mUseSoftFirstFrame = 0;
    int mUseHeartbeat = 0;
    int mUseKeyPushOut = 0;
    int mUsePreExtraData = 0;
    int mUsePreCodecPool = 0;
    /**
     * These two counts default to 4 and 1, unlike the 0 defaults of the flags around them.
     */
    int mPreCodecAVCCnt = 4;
    int mPreCodecHEVCCnt = 1;
    /**
     * The only boolean fields; their accessors use the is prefix instead of get.
     */
    boolean useTLSPool = false;
    boolean useHTTPPool = false;
    int urlLinkMax = 0;
    /**
     * urlLinkTimeout defaults to 15 while urlLinkMax defaults to 0.
     */
    int urlLinkTimeout = 15;

    int mStartImmediately = 0;
    int mUsePreDisplay = 0;
    int useDelayCloseAudio = 0;

    //url connect timeout
    int urlConnectTimeout = 1000 * 3000;
    //open demux once
    int useDemuxOnce = 0;

    /**
     * Defaults to 0 like the other int flags; only its accessors below change it from outside the
     * package.
     */
    int useDecoderErrProcess = 0;

    int enableWriteStats = 0;

    public int getUseSoftFirstFrame() {
        return mUseSoftFirstFrame;
    }
    /**
     * Setters in this class store the argument directly, with no side effects and no notification
     * to other objects.
     */
    public void setUseSoftFirstFrame(int mUseSoftFirstFrame) {
        this.mUseSoftFirstFrame = mUseSoftFirstFrame;
    }
    public int getUseHeartbeat() {
        return mUseHeartbeat;
    }
    public void setUseHeartbeat(int mUseHeartbeat) {
        this.mUseHeartbeat = mUseHeartbeat;
    }
    public int getUseKeyPushOut() {
        return mUseKeyPushOut;
    }
    public void setUseKeyPushOut(int mUseKeyPushOut) {
        this.mUseKeyPushOut = mUseKeyPushOut;
    }
    public int getUsePreExtraData() {
        return mUsePreExtraData;
    }
    public void setUsePreExtraData(int mUsePreExtraData) {
        this.mUsePreExtraData = mUsePreExtraData;
    }
    public int getUsePreCodecPool() {
        return mUsePreCodecPool;
    }
    public void setUsePreCodecPool(int mUsePreCodecPool) {
        this.mUsePreCodecPool = mUsePreCodecPool;
    }

    public boolean isUseTLSPool() {
        return useTLSPool;
    }

    public void setUseTLSPool(boolean useTLSPool) {
        this.useTLSPool = useTLSPool;
    }

    public boolean isUseHTTPPool() {
        return useHTTPPool;
    }

    public void setUseHTTPPool(boolean useHTTPPool) {
        this.useHTTPPool = useHTTPPool;
    }

    public int getUrlLinkMax() {
        return urlLinkMax;
    }

    public void setUrlLinkMax(int urlLinkMax) {
        this.urlLinkMax = urlLinkMax;
    }

    public int getUrlLinkTimeout() {
        return urlLinkTimeout;
    }

    public void setUrlLinkTimeout(int urlLinkTimeout) {
        this.urlLinkTimeout = urlLinkTimeout;
    }

    /**
     * The accessor names drop the m prefix that the field names keep.
     */
    public int getPreCodecAVCCnt() {
        return mPreCodecAVCCnt;
    }

    public void setPreCodecAVCCnt(int mPreCodecAVCCnt) {
        this.mPreCodecAVCCnt = mPreCodecAVCCnt;
    }

    public int getPreCodecHEVCCnt() {
        return mPreCodecHEVCCnt;
    }

    public void setPreCodecHEVCCnt(int mPreCodecHEVCCnt) {
        this.mPreCodecHEVCCnt = mPreCodecHEVCCnt;
    }

    public int getStartImmediately() {
        return mStartImmediately;
    }

    public void setStartImmediately(int mStartImmediately) {
        this.mStartImmediately = mStartImmediately;
    }

    public int getUsePreDisplay() {
        return mUsePreDisplay;
    }

    public void setUsePreDisplay(int mUsePreDisplay) {
        this.mUsePreDisplay = mUsePreDisplay;
    }

    public int getUseDelayCloseAudio() {
        return useDelayCloseAudio;
    }

    public void setUseDelayCloseAudio(int useDelayCloseAudio) {
        this.useDelayCloseAudio = useDelayCloseAudio;
    }

    public int getUrlConnectTimeout() {
        return urlConnectTimeout;
    }

    /**
     * Accepts any int. The default set in the field declaration is the product 1000 * 3000, which
     * is 3,000,000.
     */
    public void setUrlConnectTimeout(int urlConnectTimeout) {
        this.urlConnectTimeout = urlConnectTimeout;
    }

    public int getUseDemuxOnce() {
        return useDemuxOnce;
    }

    public void setUseDemuxOnce(int useDemuxOnce) {
        this.useDemuxOnce = useDemuxOnce;
    }

    public int getUseDecoderErrProcess() {
        return useDecoderErrProcess;
    }

    public void setUseDecoderErrProcess(int useDecoderErrProcess) {
        this.useDecoderErrProcess = useDecoderErrProcess;
    }

    public int getEnableWriteStats() {
        return enableWriteStats;
    }

    /**
     * Like every setter here, this accepts any int; nothing limits enableWriteStats to 0 or 1.
     */
    public void setEnableWriteStats(int enableWriteStats) {
        this.enableWriteStats = enableWriteStats;
    }
}
