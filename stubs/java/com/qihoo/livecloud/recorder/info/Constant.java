package com.qihoo.livecloud.recorder.info;

/** Stand-in for the live-cloud recorder's constants (the SDK is not served by any registry). */
public class Constant {
    /** What an encoded buffer holds (the SDK spells the audio kind AUDOI). */
    public enum DataType {
        AUDOI,
        VIDEO
    }

    /** Kind of an encoded video frame. */
    public enum VideoFrameType {
        keyFrame,
        deltaFrame
    }
}
