// Stand-in for the recording and stream-pushing SDK's recorder (obfuscated class com.qihoo.biubiu.d.e),
// which the first commit's living screen drives and no registry serves. Its native encoder and
// pusher are not in the build: the recorder keeps the camera, video and audio settings and the
// listeners it is given, reports start and stop to them, and encodes and sends nothing.
package com.qihoo.biubiu.d;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;

public class e {

    /** Told when recording fails (code). */
    public interface ErrorListener {
        void onError(int code);
    }

    /** Told when recording starts. */
    public interface StartListener {
        void onStart();
    }

    /** Told when recording stops. */
    public interface StopListener {
        void onStop();
    }

    /** Told of the stream's state (event, value). */
    public interface StreamListener {
        void onStreamEvent(int event, int value);
    }

    private final Context context;
    private final String path;
    private ErrorListener errorListener;
    private StartListener startListener;
    private StopListener stopListener;
    private StreamListener streamListener;
    private Camera camera;
    private int rotation, width, height, outWidth, outHeight, frameRate, bitRate, sampleRate;
    private long startedAt;
    private boolean paused;

    public e(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public void a(ErrorListener listener) {
        errorListener = listener;
    }

    public void a(StartListener listener) {
        startListener = listener;
    }

    public void a(StopListener listener) {
        stopListener = listener;
    }

    public void a(StreamListener listener) {
        streamListener = listener;
    }

    /** Binds the camera and the video settings; the first binding starts the recording. */
    public void a(Camera camera, int rotation, int width, int height, int outWidth, int outHeight, int frameRate, int bitRate) {
        this.camera = camera;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        if (startedAt == 0) {
            startedAt = SystemClock.elapsedRealtime();
            if (startListener != null) {
                startListener.onStart();
            }
        }
    }

    /** The audio sample rate. */
    public void a(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** Stops the recording. */
    public void a() {
        if (startedAt != 0) {
            startedAt = 0;
            if (stopListener != null) {
                stopListener.onStop();
            }
        }
    }

    /** Goes on after the camera was switched. */
    public void b() {
        paused = false;
    }

    /** Holds while the camera is switched. */
    public void c() {
        paused = true;
    }

    /** Releases the recorder. */
    public void f() {
        camera = null;
        errorListener = null;
        startListener = null;
        stopListener = null;
        streamListener = null;
    }

    /** Seconds recorded so far. */
    public int g() {
        return startedAt == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
    }
}
