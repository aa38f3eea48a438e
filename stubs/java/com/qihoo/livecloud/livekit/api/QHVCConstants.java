package com.qihoo.livecloud.livekit.api;

/** Publishing kit's setting types. */
public class QHVCConstants {

    /** The TS stream's push address and audio format. */
    public static class TransSetting {
        public String rtmpAddress;
        public int sampleRate;
        public int numOfChannels;
    }
}
