package com.qihoo.livecloud.livekit.api;

import android.content.Context;

/**
 * Stand-in for the live-cloud SDK's publishing kit (camera capture, encoders and the push
 * connection). Its native recorder is not in the build: the kit keeps the settings it is given and
 * no stream is published.
 */
public class QHVCLiveKit {
    protected final Context context;
    private boolean enableAudio;
    private int encodeMethod;
    private int hardEncodeSize;
    private int autoAdjustState;
    private int bitrate;
    private String channelId;
    private String sn;
    private String rtmpPushAddr;

    protected QHVCLiveKit(Context context) {
        this.context = context;
    }

    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    public void setEncodeMethod(int encodeMethod) {
        this.encodeMethod = encodeMethod;
    }

    public void setHardEncodeSize(int encodeSize) {
        hardEncodeSize = encodeSize;
    }

    public void setAutoAdjustState(int open) {
        autoAdjustState = open;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setRtmpPushAddr(String rtmpPushAddr) {
        this.rtmpPushAddr = rtmpPushAddr;
    }
}
