/*
 * Controls a recorder: it starts and stops a recording at a path, starts and stops video encoding
 * with output size, frame rate, maximum bitrate and encode type, accepts AAC buffers and extra
 * data, and reports through a listener.
 */
package com.bralefen.video_render;

import java.nio.ByteBuffer;

public interface IVideoRenderRecorder
{
    void setRecordOffsetY(int offsetY);

    void start(String path, int recordType);

    void startRecordVideo(int hw_out_width, int hw_out_height, int hw_out_fps, int hw_vid_bitrate_max,int hw_encode_type);

    void onCapAudioAAC(ByteBuffer esBuffer, int esType, long pts, int es_flag);

    int onExtraReady(ByteBuffer extraBuffer, int extraType);

    void stopRecordVideo(boolean saveRecordInfo);

    void stop(boolean aborted ,int recordType);

    void setAACStyle(int aacStyle);

    void setEncoderType(int encoderType);

    void setListener(IVideoRenderRecorderListener listener);
}
