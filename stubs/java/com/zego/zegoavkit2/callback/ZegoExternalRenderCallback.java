package com.zego.zegoavkit2.callback;

import java.nio.ByteBuffer;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface ZegoExternalRenderCallback {
    default int dequeueInputBuffer(int arg0, int arg1, int arg2) { return 0; }
    default void queueInputBuffer(int arg0, int arg1, int arg2, int arg3, int arg4) {}
    default ByteBuffer getInputBuffer(int index) { return null; }
}
