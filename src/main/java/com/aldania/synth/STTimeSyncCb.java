package com.aldania.synth;

/**
 * Clock of a synthesis or playback: the reference time (ms) of a stream, whether the frame at a
 * time should be rendered, when a video frame was rendered, and the playback speed (tempo and its
 * ratio) at a time.
 */
public interface STTimeSyncCb {
    long GetReferenceTime(int index);

    int IsRend(long timeMs, int frame);

    int VidRenderTime(int frame, long renderTime, long pts);

    int GetSpeedTempo(long timeMs);

    int GetSpeedTempoRatio(long timeMs);
}
