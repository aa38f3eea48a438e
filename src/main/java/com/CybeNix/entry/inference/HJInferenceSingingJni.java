/*
 * Bridges a native singing-inference engine: callers push video frames (RGBA, RGB, or NV12/NV21 as
 * separate Y and UV buffers) and PCM audio, and each HJSingingResult comes back through the
 * private onNativeSingingResult, which relays it to the callback stored by init. Push methods
 * return the native status, except that pushNv and both pushAudio overloads return -1 for an
 * unknown format code before native code runs. done clears the shared callback field before native
 * teardown, and close calls done so try-with-resources works.
 */
package com.CybeNix.entry.inference;

import com.CybeNix.entry.HJBaseNativeInstance;

import java.nio.ByteBuffer;
import java.util.Map;

public final class HJInferenceSingingJni extends HJBaseNativeInstance implements AutoCloseable {

    /**
     * pushNv accepts only the NV12 and NV21 codes as nvSubtype; the RGB and RGBA codes are checked
     * nowhere here, since pushRgb and pushRgba take no format argument.
     */
    public static final int VIDEO_FORMAT_NV12 = 1;
    public static final int VIDEO_FORMAT_NV21 = 2;
    public static final int VIDEO_FORMAT_RGB = 3;
    public static final int VIDEO_FORMAT_RGBA = 5;
    /**
     * These codes differ from HJAudioKitJni.AV_SAMPLE_FMT_* (S16 is 0 here but 1 there), so the
     * two sets must not be mixed.
     */
    public static final int AUDIO_FORMAT_S16 = 0;
    public static final int AUDIO_FORMAT_F32 = 1;

    public interface SingingResultCallback {
        void onSingingResult(HJSingingResult result);
    }

    /**
     * volatile so a thread delivering results sees the value written by init or cleared by done
     * without locking.
     */
    private volatile SingingResultCallback mResultCallback;

    private void onNativeSingingResult(HJSingingResult result) {
        // Read once into a local so a done() on another thread cannot null the field between the
        // check and the call.
        SingingResultCallback callback = mResultCallback;
        if (callback != null) {
            callback.onSingingResult(result);
        }
    }

    public int init(Map<String, Object> params, SingingResultCallback callback) {
        if (params == null || callback == null) return -1;
        int ret = nativeInit(params);
        // Stored only after nativeInit returns non-negative, so a failed init keeps any earlier
        // callback, and results produced during nativeInit go to that earlier value or are
        // dropped.
        if (ret >= 0) mResultCallback = callback;
        return ret;
    }

    public int pushRgba(ByteBuffer data, int width, int height, int rowStride, int angle, long timestampMs, long sourceFrameId, HJSingingFaceInfo faceInfo) {
        return nativePushRgba(data, width, height, rowStride, angle, timestampMs, sourceFrameId, faceInfo);
    }

    public int pushRgb(ByteBuffer data, int width, int height, int rowStride, int angle, long timestampMs, long sourceFrameId, HJSingingFaceInfo faceInfo) {
        return nativePushRgb(data, width, height, rowStride, angle, timestampMs, sourceFrameId, faceInfo);
    }

    public int pushNv(ByteBuffer y, ByteBuffer uv, int width, int height, int yRowStride, int uvRowStride, int nvSubtype, int angle, long timestampMs, long sourceFrameId, HJSingingFaceInfo faceInfo) {
        if (nvSubtype != VIDEO_FORMAT_NV12 && nvSubtype != VIDEO_FORMAT_NV21) return -1;
        return nativePushNv(y, uv, width, height, yRowStride, uvRowStride, nvSubtype, angle, timestampMs, sourceFrameId, faceInfo);
    }

    public int pushAudio(ByteBuffer data, int size, int numSamples, int sampleRate, int channels, int sampleFormat, long timestampMs) {
        if (sampleFormat != AUDIO_FORMAT_S16 && sampleFormat != AUDIO_FORMAT_F32) return -1;
        return nativePushAudio(data, size, numSamples, sampleRate, channels, sampleFormat, timestampMs);
    }

    /**
     * Same format check, but this overload carries sourceFrameId and goes to
     * nativePushAudioPosition instead of nativePushAudio.
     */
    public int pushAudio(ByteBuffer data, int size, int numSamples, int sampleRate, int channels, int sampleFormat, long timestampMs, long sourceFrameId) {
        if (sampleFormat != AUDIO_FORMAT_S16 && sampleFormat != AUDIO_FORMAT_F32) return -1;
        return nativePushAudioPosition(data, size, numSamples, sampleRate, channels, sampleFormat, timestampMs, sourceFrameId);
    }

    public int endVideo() {
        return nativeEndVideo();
    }

    public int endAudio() {
        return nativeEndAudio();
    }

    public int reset() {
        return nativeReset();
    }

    /**
     * synchronized serializes concurrent done and close calls; the callback is cleared first so no
     * result is relayed once teardown has begun.
     */
    public synchronized void done() {
        mResultCallback = null;
        nativeDone();
    }

    @Override
    public void close() {
        done();
    }

    private native int nativeInit(Map<String, Object> params);

    private native int nativePushRgba(ByteBuffer data, int width, int height, int rowStride, int angle, long timestampMs, long sourceFrameId, HJSingingFaceInfo faceInfo);

    private native int nativePushRgb(ByteBuffer data, int width, int height, int rowStride, int angle, long timestampMs, long sourceFrameId, HJSingingFaceInfo faceInfo);

    private native int nativePushNv(ByteBuffer y, ByteBuffer uv, int width, int height, int yRowStride, int uvRowStride, int nvSubtype, int angle, long timestampMs, long sourceFrameId, HJSingingFaceInfo faceInfo);

    private native int nativePushAudio(ByteBuffer data, int size, int numSamples, int sampleRate, int channels, int sampleFormat, long timestampMs);

    private native int nativePushAudioPosition(ByteBuffer data, int size, int numSamples, int sampleRate, int channels, int sampleFormat, long timestampMs, long sourceFrameId);

    private native int nativeEndVideo();

    private native int nativeEndAudio();

    private native int nativeReset();

    private native void nativeDone();
}
