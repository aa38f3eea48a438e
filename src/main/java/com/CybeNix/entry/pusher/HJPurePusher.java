/*
 * A thin Java wrapper over a native stream pusher. create hands a listener to native code, start
 * passes the target URL with the video, audio and GOP settings, the push methods forward audio and
 * video buffers with their sizes and timestamps, and stop and destroy end the native side. Every
 * method passes its arguments to native code unchanged, and all except destroy return its int
 * status.
 */
package com.CybeNix.entry.pusher;

import com.CybeNix.entry.HJBaseNativeInstance;
import com.CybeNix.utils.HJBaseListener;
import com.CybeNix.utils.HJLog;

import java.nio.ByteBuffer;

public class HJPurePusher extends HJBaseNativeInstance {
    private static final String TAG = "HJPurePusher";

    static {
        // A failed load is only logged, so the class still loads, but any native method called
        // later throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("HJMediaPlayer");
        } catch (Throwable e) {
            HJLog.e(TAG, "loadLibrary HJMediaPlayer failed: " + e.getMessage());
        }
    }

    public int create(HJBaseListener listener) {
        return nativeCreate(listener);
    }

    /**
     * enableMuxedStream is an int, not a boolean, and reaches native code exactly as given.
     */
    public int start(String url,
                     int videoWidth, int videoHeight, int videoBitrate, int videoFps,
                     int audioSampleRate, int audioChannels, int audioBitrate,
                     int gopDurationMs, int enableMuxedStream) {
        return nativeStart(url,
                videoWidth, videoHeight, videoBitrate, videoFps,
                audioSampleRate, audioChannels, audioBitrate,
                gopDurationMs, enableMuxedStream);
    }

    /**
     * The size is passed apart from the buffer, so native code is told how many bytes to read and
     * does not have to take it from the buffer's own position or limit.
     */
    public int pushAudio(ByteBuffer data, int size, long pts, int sampleRate) {
        return nativePushAudio(data, size, pts, sampleRate);
    }

    public int pushAudioExtra(ByteBuffer data, int size) {
        return nativePushAudioExtra(data, size);
    }

    /**
     * Video gets both pts and dts, unlike audio, and the frame type is forwarded as a raw int.
     */
    public int pushVideo(ByteBuffer data, int size, long pts, long dts, int type) {
        return nativePushVideo(data, size, pts, dts, type);
    }

    public int pushVideoExtra(ByteBuffer data, int size) {
        return nativePushVideoExtra(data, size);
    }

    public int stop() {
        return nativeStop();
    }

    /**
     * Returns nothing, so the caller cannot learn whether the native teardown succeeded.
     */
    public void destroy() {
        nativeDestroy();
    }

    private native int nativeCreate(HJBaseListener listener);

    private native int nativeStart(String url,
                                   int videoWidth, int videoHeight, int videoBitrate, int videoFps,
                                   int audioSampleRate, int audioChannels, int audioBitrate,
                                   int gopDurationMs, int enableMuxedStream);

    private native int nativePushAudio(ByteBuffer data, int size, long pts, int sampleRate);

    private native int nativePushAudioExtra(ByteBuffer data, int size);

    private native int nativePushVideo(ByteBuffer data, int size, long pts, long dts, int type);

    private native int nativePushVideoExtra(ByteBuffer data, int size);

    private native int nativeStop();

    private native void nativeDestroy();
}
