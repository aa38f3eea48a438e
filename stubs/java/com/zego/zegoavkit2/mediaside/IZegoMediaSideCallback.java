package com.zego.zegoavkit2.mediaside;

import java.nio.ByteBuffer;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface IZegoMediaSideCallback {
    default void onRecvMediaSideInfo(String streamID, ByteBuffer byteBuffer, int dataLen) {}
}
