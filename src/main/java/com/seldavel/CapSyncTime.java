package com.seldavel;

/**
 * The capture clock of a recording controller: each captured frame records its time (kind 0:
 * video, with its channel; kind 1: audio, with its sample rate), and get_cap_time gives the latest
 * time captured, which gifts are synchronised to.
 */
public class CapSyncTime {
    public static final int KIND_VIDEO = 0;
    public static final int KIND_AUDIO = 1;

    private long m_videoTime = 0;
    private long m_audioTime = 0;
    private int m_videoChannel = 0;
    private int m_audioSampleRate = 0;

    public synchronized void set_cap_time(long time, int kind, int value) {
        if (kind == KIND_VIDEO) {
            m_videoTime = time;
            m_videoChannel = value;
        } else if (kind == KIND_AUDIO) {
            m_audioTime = time;
            m_audioSampleRate = value;
        }
    }

    /** The latest capture time of either kind; 0 before anything was captured. */
    public synchronized long get_cap_time() {
        return Math.max(m_videoTime, m_audioTime);
    }

    public synchronized void reset() {
        m_videoTime = 0;
        m_audioTime = 0;
        m_videoChannel = 0;
        m_audioSampleRate = 0;
    }

    public void release() {
        reset();
    }
}
