package com.aldania.utils;

/** One segment of a timeline: its duration and where it starts on the whole timeline (milliseconds). */
public class SUTimeObj {
    private int m_nSegDuration;
    private int m_nSegStartOffset;

    public int getSegDuration() {
        return m_nSegDuration;
    }

    public void setSegDuration(int duration) {
        m_nSegDuration = duration;
    }

    public int getSegStartOffset() {
        return m_nSegStartOffset;
    }

    public void setSegStartOffset(int offset) {
        m_nSegStartOffset = offset;
    }
}
