package com.zego.zegoavkit2;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoExternalVideoCapture {
    public static void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channel) {}
}
