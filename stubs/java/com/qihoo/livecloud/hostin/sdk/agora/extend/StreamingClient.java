package com.qihoo.livecloud.hostin.sdk.agora.extend;

/**
 * Stand-in for the co-hosting (host-in) SDK's streaming client (the SDK is not served by any
 * registry): the calls through which the engine starts and stops a stream and hands it local YUV
 * frames and PCM audio, local audio coming back possibly changed, mixed audio going out.
 */
public abstract class StreamingClient {

    public abstract void startStreaming();

    public abstract void stopStreaming();

    public abstract void sendYUVData(byte[] frame, int width, int height);

    public abstract byte[] sendLocalPCMData(byte[] pcmData, int size, int channel, int SampleByte, int sampleRate);

    public abstract void sendMixedPCMData(byte[] mixData, int size, int channel, int SampleByte, int sampleRate);
}
