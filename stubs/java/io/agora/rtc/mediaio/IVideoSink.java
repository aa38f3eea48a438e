package io.agora.rtc.mediaio;

/** Stand-in for Agora 3.x's custom video sink: a consumer of remote frames with a life cycle. */
public interface IVideoSink extends IVideoFrameConsumer {
    boolean onInitialize();

    boolean onStart();

    void onStop();

    void onDispose();

    long getEGLContextHandle();

    int getBufferType();

    int getPixelFormat();
}
