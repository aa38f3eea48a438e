package com.zego.zegoavkit2.audioprocessing;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoAudioProcessing {
    public static void setReverbPreset(ZegoVoiceReverbType arg0) {}
}
