package com.zego.zegoavkit2.mixstream;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoStreamMixer {
    public void mixStreamEx(ZegoMixStreamConfig arg0, String arg1) {}
    public void setMixStreamExCallback(IZegoMixStreamExCallback arg0) {}
}
