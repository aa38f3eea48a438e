package com.qihoo.livecloud.recorder.hc;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.play.VideoRecordConfig;

import java.nio.ByteBuffer;

/**
 * Stand-in for the SDK's hardware recorder of a player's picture and sound. The encoder is not in
 * the build: a started recording fails at once (the result callback hears -1) and nothing records.
 */
public class QHVCRecorderSDK {
    private static final QHVCRecorderSDK INSTANCE = new QHVCRecorderSDK();

    private SurfaceTextureListener surfaceTextureListener;
    private RecordResultCallBack resultCallBack;

    public interface SurfaceTextureListener {
        void onFrameAvailable();

        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
    }

    public interface RecordResultCallBack {
        void onRecordFailed(int errCode);

        void onRecordSuccess();
    }

    public static QHVCRecorderSDK getInstance() {
        return INSTANCE;
    }

    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        this.surfaceTextureListener = listener;
    }

    public void setRecordResultCallback(RecordResultCallBack callBack) {
        this.resultCallBack = callBack;
    }

    public void startRecord(Context context, String dir, String fileName, VideoRecordConfig config) {
        if (resultCallBack != null) {
            resultCallBack.onRecordFailed(-1);
        }
    }

    public void writeAudioData(ByteBuffer data, int size, long pts, int channels, int bitsPerSample, int sampleRate) {
    }

    public boolean isRecording() { return false; }

    public void pauseRecording() { }

    public void resumeRecording() { }

    public void stopRecording() { }
}
