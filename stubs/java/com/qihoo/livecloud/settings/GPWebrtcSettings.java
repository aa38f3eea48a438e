package com.qihoo.livecloud.settings;

/**
 * Stand-in for the live-cloud SDK's media switches (the SDK is not served by any registry). Each
 * switch is 1 (on) or 0 (off); all start off until the app turns them on.
 */
public class GPWebrtcSettings {
    private static final GPWebrtcSettings INSTANCE = new GPWebrtcSettings();

    private volatile int enableHwEncodeH264;
    private volatile int enableLiveHwEncodeH264;
    private volatile int enableLiveHwDecodeH264;
    private volatile int enableLiveHwDecodeH265;
    private volatile int enableBeauty;
    private volatile int enableFaceU;

    public static GPWebrtcSettings getInstance() {
        return INSTANCE;
    }

    public int getEnableHwEncodeH264() { return enableHwEncodeH264; }
    public void setEnableHwEncodeH264(int v) { enableHwEncodeH264 = v; }
    public int getEnableLiveHwEncodeH264() { return enableLiveHwEncodeH264; }
    public void setEnableLiveHwEncodeH264(int v) { enableLiveHwEncodeH264 = v; }
    public int getEnableLiveHwDecodeH264() { return enableLiveHwDecodeH264; }
    public void setEnableLiveHwDecodeH264(int v) { enableLiveHwDecodeH264 = v; }
    public int getEnableLiveHwDecodeH265() { return enableLiveHwDecodeH265; }
    public void setEnableLiveHwDecodeH265(int v) { enableLiveHwDecodeH265 = v; }
    public int getEnableBeauty() { return enableBeauty; }
    public void setEnableBeauty(int v) { enableBeauty = v; }
    public int getEnableFaceU() { return enableFaceU; }
    public void setEnableFaceU(int v) { enableFaceU = v; }
}
