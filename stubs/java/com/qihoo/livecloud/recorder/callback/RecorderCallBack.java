package com.qihoo.livecloud.recorder.callback;

import java.nio.ByteBuffer;

/** Stand-in for the live-cloud recorder's event callback (the SDK is not served by any registry). */
public interface RecorderCallBack {
    /** 1 asks the publisher to stop waiting (interrupt), 0 lets it go on. */
    int onCheckInterrupt(int sessionId);

    void onEncodedMessage(int sessionId, int type, ByteBuffer data, int size, long timestamp);

    void recorderState(int sessionId, int pubEvent, int param, String ctx);

    void scheduleCallback(int sessionId, int proto, String sn, String appKey, String mainAddr);

    /** The stream name the publisher was given; most listeners have no use for it. */
    default void snCallback(int sessionId, String sn) {
    }
}
