package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

/** Stand-in of the co-host WebRTC engine (the SDK's own WebRTC is not served): joins no room, sends and receives nothing. */
public class GPLog {
    public static void GPLOG(Class<?> arg0, String arg1) {}
}
