package com.bralefen.linkmanager;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

/**
 * Stand-in for the link (co-streaming) SDK layer that the bar room's RenderManager drives (the
 * SDK is not rebuilt): it keeps its settings and callback; no link is made, so a join is told as
 * failed and the callback hears of no stream, engine or volume.
 */
public class LinkSdkManager {

    public interface LinkSdkCallback {
        void onGetSn(String sn);

        void onJoinSuccess(String channel, String uid, int elapsed);

        void onJoinError();

        void onStopLink();

        void onUserOffline(String uid);

        void onVideoSizeChanged(String uid, int width, int height, int extra);

        void onSurfaceTextureReady(SurfaceTexture surface, int width, int height);

        void onHostInEngineReady(QHLiveCloudHostInEngine engine);

        void onAudioVolumeIndication(QHLiveCloudEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
    }

    public static class Builder {
        final String business;
        final String app;
        final String uid;
        String param;

        public Builder(String business, String app, String uid) {
            this.business = business;
            this.app = app;
            this.uid = uid;
        }

        public Builder setParam(String param) {
            this.param = param;
            return this;
        }
    }

    private final Builder builder;
    private LinkSdkCallback callback;
    private boolean audioEnabled = true;

    public LinkSdkManager(Builder builder) {
        this.builder = builder;
    }

    public void setCallback(LinkSdkCallback callback) {
        this.callback = callback;
    }

    public void joinChannel(String channel) {
        if (callback != null) {
            callback.onJoinError();
        }
    }

    public void enableAudio(boolean enable) {
        audioEnabled = enable;
    }

    public void stopLink() {
    }
}
