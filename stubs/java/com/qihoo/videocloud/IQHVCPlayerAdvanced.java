package com.qihoo.videocloud;

import java.nio.ByteBuffer;

/**
 * Stand-in for the video-cloud SDK's advanced player interface: the audio, SEI and network
 * listener types that the app registers on {@link QHVCPlayer}.
 */
public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    interface OnAudioPCMListener {
        void onAudioPCM(int handle, int codecType, ByteBuffer data, long time, int channels, int sampleRate, int bitsPerSample);
    }

    interface OnAudioVolumeListener {
        void onAudioVolume(int handle, int volume);
    }

    interface OnSeiMetaListener {
        void onSeiMeta(int handle, long seiType, byte[] data);
    }

    interface OnCustomizeSeiMetaListener {
        void onCustomizeSeiMeta(int handle, byte[] seiMetaData, byte[] uuid);
    }

    interface OnTransferSeiDecodeListener {
        void onTransferSeiDecode(int handle, String uuid, ByteBuffer data, int length, boolean reliable);
    }

    interface OnPlayerNetStatsListener {
        void onPlayerNetStats(int handle, long cdnBytes, long cdnNetSpeed, long downloadSpeed, long playPos,
                              long bufferPos, long bufferDuration, long videoCacheFrames, long audioCacheFrames,
                              long videoCacheDuration);
    }

    interface DataCallBackListener {
        void OnFrameDataCallBack(int type, int width, int height, byte[] data);
    }
}
