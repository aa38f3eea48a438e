package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

/** Stand-in of the co-host WebRTC engine (the SDK's own WebRTC is not served): its audio route, kept as set. */
public class GPWebrtcAudioManager {
    public enum AudioDevice {
        SPEAKER_PHONE, EARPIECE
    }

    private static final GPWebrtcAudioManager INSTANCE = new GPWebrtcAudioManager();
    private AudioDevice audioDevice = AudioDevice.SPEAKER_PHONE;

    public static GPWebrtcAudioManager getAudioManager() {
        return INSTANCE;
    }

    public AudioDevice getAudioDevice() {
        return audioDevice;
    }

    public void setAudioDevice(AudioDevice device) {
        audioDevice = device;
    }
}
