/*
 * Collects the events a render item reports to its owner: buffering, completion, error and info
 * codes, SEI metadata, CDN network statistics, size changes, rendered frames, captured audio,
 * effect errors and blur state. Captured PCM arrives through one of two overloads, a ByteBuffer
 * with timestamp, track, mask and flags, or a byte array with sample bit depth. CameraLinkRender
 * uses onSizeChanged, onTargetFrame and the byte-array audio overload.
 */
package com.bralefen.video_render;

import java.nio.ByteBuffer;

public interface IVideoRenderItemCallback {
    void  onBufferingStart();

    void  onBufferingStop();

    public void onTargetFrame(byte[] targetFrame, int format, int drawTimes);

    void  onBufferingProgress( int percent);

    void  onCompletion();

    void  onError(int what,  long arg1);

    void  onInfo(int what,  long arg1);

    void  onSeiMeta(String streamid, int last, long pts, byte[] type10sei);

    void  onCustomizeSeiMeta(int type, byte[] key, byte[] value);

    void  onCDNPlayerSeiMeta(String streamid, int last, String streamUrl, byte[] data, boolean isFromWarning);

    /**
     * Reports one snapshot of DNS, connect, response and reconnect times, read and TCP speeds,
     * video and audio rates, and a JSON string.
     */
    void onPlayerNetStats(int cdnload,
                                 long streamProfileID,
                                 long currentDNSTime,
                                 long currentConnectTime,
                                 long currentReponseTime,
                                 long currentReconnectOverTime,
                                 long totalReconnectErrorTime,
                                 long currentReadSpeed,
                                 long currentAskSpeed,
                                 long currentTcpSpeed,
                                 int videocbps,
                                 int audiocbps,
                                 String jsonStr
                                );
   /**
    * CameraLinkRender calls this from start with the preview width and height read back from the
    * camera manager's config.
    */
   public void  onSizeChanged(int  width, int  height);

    /**
     * tencent
     * @param sampleRate
     * @param channelNum
     * @param audioDataFrame
     * @param pts
     * @param track
     * @param mask
     * @param flags
     */
    void  onCapAudioPCM(int sampleRate, int channelNum, ByteBuffer audioDataFrame,
                               long pts, int track, int mask, int flags);
    /**
     * ugc
     * @param audioDataFrame
     * @param sampleRate
     * @param channelNum
     * @param samplebit
     */
    public void onCapAudioPCM(byte[] audioDataFrame, int sampleRate, int channelNum , int samplebit);

   public void onByteEffectError(int errorCode, Object extraInfo);

    void onBlurStarted();
    void onBlurStoped();
}
