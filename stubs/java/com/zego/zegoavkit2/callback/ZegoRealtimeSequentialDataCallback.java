package com.zego.zegoavkit2.callback;

import java.nio.ByteBuffer;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface ZegoRealtimeSequentialDataCallback {
    default void onRecvRealtimeSequentialData(ByteBuffer arg0, String arg1) {}
    default void onSendRealtimeSequentialData(int arg0, int arg1) {}
}
