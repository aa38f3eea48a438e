package com.zego.zegoavkit2.callback;

import com.zego.zegoavkit2.entity.ZegoAudioFrame;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface IZegoAudioPostpCallback {
    default ZegoAudioFrame onAudioPostp(ZegoAudioFrame arg0, String arg1) { return arg0; }
}
