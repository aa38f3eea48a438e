package com.zego.zegoavkit2.mediaside;

import java.nio.ByteBuffer;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoMediaSideInfo {
    public void sendMediaSideInfo(ByteBuffer arg0, int arg1, boolean arg2, int arg3) {}
    public void setMediaSideFlags(boolean arg0, boolean arg1, int arg2) {}
    public void setMediaSideFlags(boolean arg0, boolean arg1, int arg2, int arg3, int arg4) {}
    public void setZegoMediaSideCallback(IZegoMediaSideCallback arg0) {}
    public void setZegoMediaSideCallback(Object arg0) {}
}
