package com.welsatix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.ByteBuffer;

import org.junit.Test;

public class MTByteBufferCacheTest {

    /** A buffer written, freed and handed out again starts at position 0 with its whole capacity. */
    @Test
    public void reusedBufferStartsEmpty() throws Exception {
        MTByteBufferCache cache = new MTByteBufferCache(MTByteBufferCache.CacheType.DIRECT, 0);
        ByteBuffer first = cache.alloc(16);
        first.put(new byte[10]);
        first.flip();
        cache.free(first);

        ByteBuffer again = cache.alloc(16);
        assertSame(first, again);
        assertEquals(0, again.position());
        assertEquals(16, again.limit());
        again.put(new byte[16]);
    }
}
