/*
 * Lends direct PCM byte buffers to a caller's block and keeps up to maxRetainedBuffers idle ones
 * for reuse. withBuffer leases a buffer, runs the block, then returns the buffer, all under one
 * lock shared with reset and preallocate. An idle buffer is reused when its capacity is big
 * enough; otherwise a new one is allocated outside the lock. Each lease records the epoch at which
 * it was taken, so reset can invalidate buffers that are still in use.
 */
package com.bralefen.live.hard.song

import java.nio.ByteBuffer
import java.util.ArrayDeque

class RtcDirectPcmBufferPool(
    private val maxRetainedBuffers: Int = 2,
    private val allocator: (Int) -> ByteBuffer = { capacity -> ByteBuffer.allocateDirect(capacity) }
) {
    init {
        require(maxRetainedBuffers > 0)
    }

    private data class Lease(
        val buffer: ByteBuffer,
        val epoch: Long
    )

    private val lock = Any()
    private val freeBuffers = ArrayDeque<ByteBuffer>()
    private var epoch = 0L

    private fun acquireLease(capacity: Int): Lease {
        var reusedLease: ByteBuffer? = null
        val leaseEpoch: Long
        synchronized(lock) {
            val iterator = freeBuffers.iterator()
            while (iterator.hasNext()) {
                val buffer = iterator.next()
                if (buffer.capacity() >= capacity) {
                    iterator.remove()
                    reusedLease = buffer
                    break
                }
            }
            // When nothing fits and the pool is full, the oldest idle buffer is dropped to make
            // room for the one that will come back. With a maximum of 2, idle buffers [8K, 8K] and
            // a 16K request, the first 8K buffer goes and a new 16K buffer is allocated.
            if (reusedLease == null && freeBuffers.size >= maxRetainedBuffers) {
                freeBuffers.pollFirst()
            }
            // The epoch is read under the lock, so releaseLease can tell whether reset ran while
            // the buffer was out.
            leaseEpoch = epoch
        }
        val lease = Lease(
            buffer = reusedLease ?: allocator(capacity),
            epoch = leaseEpoch
        )
        return lease
    }

    private fun releaseLease(lease: Lease) {
        lease.buffer.clear()
        synchronized(lock) {
            // Buffers leased before the last reset are not returned to the pool.
            if (lease.epoch != epoch) {
                return
            }
            // Surplus buffers are left for the garbage collector, which keeps the pool at
            // maxRetainedBuffers or fewer.
            if (freeBuffers.size >= maxRetainedBuffers) {
                return
            }
            freeBuffers.addLast(lease.buffer)
        }
    }

    fun reset() {
        synchronized(lock) {
            epoch += 1L
            freeBuffers.clear()
        }
    }

    fun preallocate(capacity: Int) {
        if (capacity <= 0) {
            return
        }
        synchronized(lock) {
            if (freeBuffers.any { it.capacity() >= capacity }) {
                return
            }
            if (freeBuffers.size >= maxRetainedBuffers) {
                freeBuffers.pollFirst()
            }
            freeBuffers.addLast(allocator(capacity))
        }
    }

    fun <T> withBuffer(capacity: Int, block: (ByteBuffer) -> T): T {
        require(capacity > 0)
        val lease = acquireLease(capacity)
        val buffer = lease.buffer
        // The buffer may be larger than requested, and the block always starts with position 0 and
        // limit equal to the full capacity.
        buffer.clear()
        return try {
            block(buffer)
        } finally {
            // The buffer goes back to the pool even if the block throws, so the block must not
            // keep the buffer after it returns.
            releaseLease(lease)
        }
    }
}
