package com.hw.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DecodeCacheTest {

    /** One frame is held back; target times advance one output frame (40 ms at 25 fps) per delivery. */
    @Test
    public void holdsOneFrameAndStepsTargetTimes() {
        DecodeCache cache = new DecodeCache();
        cache.set_fps(25);
        assertEquals(-1, cache.pop_cache_idx());

        cache.cache_info(3, 1000L);
        assertEquals(3, cache.pop_cache_idx());
        assertEquals(1000L, cache.get_cache_time());
        assertEquals(-1, cache.pop_cache_idx());

        assertEquals(0L, cache.get_dst_time());
        cache.after_deliver();
        cache.after_deliver();
        assertEquals(80000L, cache.get_dst_time());
    }
}
