/*
 * Wraps a native audio engine that takes PCM either as a raw pointer to external memory or as a
 * ByteBuffer. init hands native code this object, not the caller's listener, so every notification
 * passes through onNotify, which logs it and forwards it to the caller's listener, held only
 * weakly. flush, reset and done map straight to native calls; done drops the listener first, and
 * release is an alias for done.
 */
package com.CybeNix.entry.player;

import com.CybeNix.entry.HJBaseNativeInstance;
import com.CybeNix.utils.HJBaseListener;
import com.CybeNix.utils.HJLog;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;

public class HJAudioKitJni extends HJBaseNativeInstance implements HJBaseListener {
    private static final String TAG = HJAudioKitJni.class.getSimpleName();

    /**
     * AV_SAMPLE_FMT_S16 doubles as the default HJAudioMixerInputDesc.sampleFmt; these values
     * differ from the AUDIO_FORMAT_* codes of HJInferenceSingingJni.
     */
    public static final int AV_SAMPLE_FMT_S16 = 1;
    public static final int AV_SAMPLE_FMT_FLT = 3;

    /**
     * Key names for the params map handed to nativeInit; this class reads none of them itself.
     */
    public static final String PARAM_SAMPLE_RATE = "sample_rate";
    public static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_SAMPLE_FMT = "sample_fmt";

    public static final String PARAM_MODEL_PATH = "model_path";
    public static final String PARAM_MODEL_FILE = "model_file";
    public static final String PARAM_LABELS_FILE = "labels_file";
    public static final String PARAM_DISPLAY_NAMES_LOCALE = "display_names_locale";
    public static final String PARAM_TARGET_LABELS = "target_labels";
    public static final String PARAM_MODEL_TYPE = "model_type";
    public static final String PARAM_CLASSIFICATION_HEAD_INDEX = "classification_head_index";
    public static final String PARAM_HEAD_LABELS_PATHS = "head_labels_paths";
    public static final String PARAM_CATEGORY_ALLOWLIST = "category_allowlist";
    public static final String PARAM_CATEGORY_DENYLIST = "category_denylist";

    /* Notify */
    public static final int NOTIFY_RESULT = 1;
    public static final int NOTIFY_ERROR = -1;

    /**
     * Weak so this wrapper never keeps the caller's listener alive; once it is collected,
     * notifications return 0.
     */
    private WeakReference<HJBaseListener> mListenerWtr;

    private native int nativeInit(Map<String, Object> params, HJBaseListener listener);

    private native int nativePushPcmPtr(long pcmAttach, int size, int samples, int channel, int sampleRate, int sampleFormat, long timestampMs);

    private native int nativePushPcmBuffer(ByteBuffer pcmBuffer, int size, int samples, int channel, int sampleRate, int sampleFormat, long timestampMs);

    private native int nativeFlush();

    private native int nativeReset();

    private native void nativeDone();

    public int init(Map<String, Object> params, HJBaseListener listener) {
        // A null listener is allowed: native code still gets this object, so notifications are
        // logged but answered with 0.
        mListenerWtr = listener == null ? null : new WeakReference<>(listener);
        return nativeInit(params, this);
    }

    // value is a pointer of external memory
    public int pushNativePcm(long value, int size, int samples, int channel, int sampleRate, int sampleFormat, long timestampMs) {
        return nativePushPcmPtr(value, size, samples, channel, sampleRate, sampleFormat, timestampMs);
    }

    public int pushPcm(ByteBuffer pcmBuffer, int size, int samples, int channel, int sampleRate, int sampleFormat, long timestampMs) {
        return nativePushPcmBuffer(pcmBuffer, size, samples, channel, sampleRate, sampleFormat, timestampMs);
    }

    public int flush() {
        return nativeFlush();
    }

    public int reset() {
        return nativeReset();
    }

    public void done() {
        // Cleared before nativeDone so notifications arriving during or after teardown are not
        // forwarded.
        mListenerWtr = null;
        nativeDone();
    }

    public void release() {
        done();
    }

    @Override
    public int onNotify(int what, long timestamp, String msg) {
        // Logged for every notification, whether or not a listener is present.
        HJLog.i(TAG, "onNotify id:" + what + " value:" + timestamp + " desc:" + msg);

        // Copied to a local because done may null the field from another thread; get() also yields
        // null once the listener is collected.
        WeakReference<HJBaseListener> listenerRef = mListenerWtr;
        if (listenerRef != null) {
            HJBaseListener listener = listenerRef.get();
            if (listener != null) {
                return listener.onNotify(what, timestamp, msg);
            }
        }
        // Returned when no listener was given, done has run, or the listener has been collected.
        return 0;
    }
}
