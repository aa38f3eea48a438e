package com.bralefen.video_render;

/**
 * Takes the PCM audio that the render items capture while a recording runs.
 */
public interface RenderRecorderListener {
    void onCapAudioPCM(byte[] pcm, int samplerate, int channels, int bits);
}
