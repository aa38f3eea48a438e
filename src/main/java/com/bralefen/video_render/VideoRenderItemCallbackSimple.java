/*
 * Relays playback callbacks from one render item to its owning plugin. Most events go to whichever
 * video render listener the plugin holds at that moment, byte-array PCM goes to the plugin's
 * recorder listener, ByteBuffer PCM goes to its audio mixer, and player errors go to its warning
 * listener. If the target is missing at call time, the event is dropped. Completion, blur, CDN SEI
 * and network-stats callbacks are left empty here, so subclasses can override them.
 */
package com.bralefen.video_render;

import android.text.TextUtils;

import java.nio.ByteBuffer;

class VideoRenderItemCallbackSimple implements IVideoRenderItemCallback {
    /**
     * Position of this item within the plugin, passed back on size changes.
     */
    protected int index;
    protected VideoRenderSurfaceViewPlugin plugin;
    protected IVideoRenderItem item;

    VideoRenderItemCallbackSimple(int index, VideoRenderSurfaceViewPlugin plugin, IVideoRenderItem item) {
        this.index = index;
        this.plugin = plugin;
        this.item = item;
    }

    /**
     * Buffering start, stop and progress events are forwarded only while the item exists and has
     * render info.
     */
    @Override
    public void onBufferingProgress(int percent) {
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null && item != null) {
            RenderItemInfo renderItemInfo = item.getRenderItemInfo();
            if (renderItemInfo != null) {
                listener.onBufferingProgress(percent);
            }
        }
    }

    @Override
    public void onBufferingStop() {
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null && item != null) {
            RenderItemInfo renderItemInfo = item.getRenderItemInfo();
            if (renderItemInfo != null) {
                listener.onBufferingStop();
            }
        }
    }

    @Override
    public void onBufferingStart() {
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null && item != null) {
            RenderItemInfo renderItemInfo = item.getRenderItemInfo();
            if (renderItemInfo != null) {
                listener.onBufferingStart();
            }
        }
    }

    @Override
    public void onByteEffectError(int status, Object extras) {
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null) {
            listener.onByteEffectError(status, extras);
        }
    }

    @Override
    public void onCapAudioPCM(byte[] pcm, int samplerate, int channels, int bits) {
        RenderRecorderListener listener = plugin.getRenderRecorderListener();
        if (listener != null) {
            listener.onCapAudioPCM(pcm, samplerate, channels, bits);
        }
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onCustomizeSeiMeta(int type, byte[] meta, byte[] param) {
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null) {
            listener.onCustomizeSeiMeta(type, meta, param);
        }
    }

    /**
     * Errors are reported per stream: they reach the warning listener only when the item's render
     * info carries a non-empty sn, which is passed along with the code.
     */
    @Override
    public void onError(int code, long param) {
        IWarningListener warningListener = plugin.getWarningListener();
        if (warningListener != null && item != null) {
            RenderItemInfo renderItemInfo = item.getRenderItemInfo();
            if (renderItemInfo != null && !TextUtils.isEmpty(renderItemInfo.sn)) {
                warningListener.onPlayerError(renderItemInfo.sn, code, param);
            }
        }
    }

    @Override
    public void onInfo(int what, long infoSelf) {
        // Info code 2001 starts audio recording on the item, but only if the plugin currently has
        // an audio mixer. The check and the start happen under AudioMixer.LOCK, so they are not
        // interleaved with other code holding that lock.
        if (2001 == what) {
            synchronized (AudioMixer.LOCK) {
                if (plugin.getAudioMixer() != null) {
                    item.startRecordAudio();
                }
            }
        }
    }

    @Override
    public void onSeiMeta(String streamid, int last, long pts, byte[] meta) {
        // The stream id is not passed on; the listener gets only the flag, pts and payload.
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null) {
            listener.onSeiMeta(last, pts, meta);
        }
    }

    @Override
    public void onCDNPlayerSeiMeta(String streamid, int last, String streamUrl, byte[] data, boolean isFromWarning) {
    }

    @Override
    public void onBlurStarted() {
    }

    @Override
    public void onBlurStoped() {
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The item stores its new size before the plugin is told, identified by index.
        item.setVideoSize(width, height);
        plugin.onItemSizeChanged(index, width, height);
    }

    @Override
    public void onTargetFrame(byte[] content, int width, int height) {
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null) {
            listener.onTargetFrame(content, width, height);
        }
    }

    @Override
    public void onPlayerNetStats(int cdnload, long streamProfileID, long currentDNSTime, long currentConnectTime,
                                 long currentReponseTime, long currentReconnectOverTime, long totalReconnectErrorTime,
                                 long currentReadSpeed, long currentAskSpeed, long currentTcpSpeed, int videocbps,
                                 int audiocbps, String jsonStr) {
    }

    @Override
    public void onCapAudioPCM(int sampleRate, int channels, ByteBuffer data, long timestamp, int len, int type, int signedValue) {
        // Audio from this item is fed to the plugin's mixer when one exists.
        AudioMixer audioMixer = plugin.getAudioMixer();
        if (audioMixer != null) {
            audioMixer.mixAudio(sampleRate, channels, data, timestamp, len, type, signedValue);
        }
    }
}
