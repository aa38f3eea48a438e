package com.hw.filter;

/**
 * Holds back one decoded frame for constant-frame-rate output. The decoder caches each new output
 * buffer (cache_info) and releases the one cached before it (pop_cache_idx, then get_cache_time
 * gives that frame's time). The encoder side walks target times at the output frame rate:
 * get_dst_time is the time of the next frame to deliver and after_deliver moves it one frame on.
 * Times are in microseconds.
 */
public class DecodeCache {
    private static final long US_PER_SECOND = 1000000L;

    private int m_cache_idx = -1;
    private long m_cache_time;
    private long m_dst_time;
    private long m_frame_us = US_PER_SECOND / 25;

    /** Output frame rate; a non-positive rate keeps the current one (25 at first). */
    public synchronized void set_fps(int fps) {
        if (fps > 0) {
            m_frame_us = US_PER_SECOND / fps;
        }
    }

    public synchronized void cache_info(int idx, long timeUs) {
        m_cache_idx = idx;
        m_cache_time = timeUs;
    }

    /** The cached buffer index, or -1 when none is held; the cache is empty afterwards. */
    public synchronized int pop_cache_idx() {
        int idx = m_cache_idx;
        m_cache_idx = -1;
        return idx;
    }

    /** Time of the frame cached last (still valid after pop_cache_idx). */
    public synchronized long get_cache_time() {
        return m_cache_time;
    }

    public synchronized long get_dst_time() {
        return m_dst_time;
    }

    public synchronized void after_deliver() {
        m_dst_time += m_frame_us;
    }
}
