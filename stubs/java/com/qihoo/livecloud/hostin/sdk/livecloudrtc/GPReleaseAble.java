package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

/** Stand-in of the co-host WebRTC engine (the SDK's own WebRTC is not served): a part that is released with the engine. */
public interface GPReleaseAble {
    void release();
}
