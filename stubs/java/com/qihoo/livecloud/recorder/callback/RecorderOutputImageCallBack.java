package com.qihoo.livecloud.recorder.callback;

/** Stand-in for the live-cloud recorder's output-image callback (the SDK is not served by any registry). */
public interface RecorderOutputImageCallBack {
    void onOutputImage(byte[] data, int format, int width, int height);
}
