/*
 * StreamingClient that pushes no media: the start, stop and video calls only write a debug log
 * when logging is on. Local PCM data is handed back unchanged. Mixed PCM data is passed to an
 * audio-frame callback if one has been set through setudioFrameCallback.
 */
package com.qihoo.livecloud.hostin.sdk.agora.extend;

import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.tools.Logger;

public class StubStreamingClient extends StreamingClient {
    private QHHostinAudioFrameCallback mAudioFrameCallback;

    @Override
    public void startStreaming() {
        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, startStreaming...");
        }
    }

    @Override
    public void stopStreaming() {
        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, stopStreaming...");
        }

    }

    @Override
    public void sendYUVData(byte[] frame, int width, int height) {
        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, sendYUVData...");
        }
    }

    @Override
    public byte[] sendLocalPCMData(byte[] pcmData, int size, int channel, int SampleByte, int sampleRate) {

        // Returns the caller's buffer as is, so any processing applied to local audio here is a
        // no-op.
        return pcmData;
    }

    @Override
    public void sendMixedPCMData(byte[] mixData, int size, int channel, int SampleByte, int sampleRate) {
        if (mAudioFrameCallback != null) {
            // The fourth argument is channel * 8, so a stereo frame (channel 2) is reported as 16;
            // SampleByte and sampleRate pass through unchanged.
            mAudioFrameCallback.onAudioFrame(mixData, sampleRate, SampleByte, channel * 8);
        }

    }

    public void setudioFrameCallback(QHHostinAudioFrameCallback callback) {
        mAudioFrameCallback = callback;
    }
}
