/*
 * Receives encoded elementary-stream buffers with type, presentation time, duration and flag, plus
 * pre-encode, flag, error and end-of-stream notifications.
 */
package com.bralefen.video_render;

import java.nio.ByteBuffer;

public interface IVideoRecordListener {
    public static final int ERROR_CAP_H264_AAC_ERR=0;
    public static final int ERROR_OPEN_RECORDER_ERR=1;
    public static final int ERROR_RECORDER_ERR=2;
    void onCapEs(ByteBuffer esBuffer, int esType, long pts, long duration, int es_flag);
    void onPreEncodeNotify(long time);
    void onError(int error);
    int onFlag(int flag);
    void onEof();
}
